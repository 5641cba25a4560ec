/*
 * Hosts the app's tabbed home screen. It swaps fragments into one content frame in response to
 * five bottom tab buttons and a side navigation drawer, and keeps a small player box in step with
 * a bound background audio service. Tab navigation rests on per-tab string stacks held in
 * AppClass: addToNavigationStack pushes a sub-screen name onto the current tab's stack,
 * replaceFragment peeks that stack to choose which fragment to show, and onBackPressed pops it.
 * onStart starts and binds AppService and registers a receiver whose broadcasts drive
 * updatePlaybackMetadata. onStop unregisters the receiver and may end the service, unless
 * goingForward was set just before another app screen was launched. Public static fields such as
 * currentFragmentID, goingForward, showSplash, lastPoppedItem and recentlyRemoved are visible to
 * other classes.
 */
package org.valravel.deepmeditation;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.navigation.NavigationView;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.skydoves.elasticviews.ElasticLayout;

import java.util.Stack;

import org.valravel.deepmeditation.Custom.IOnAdapterItemReact;
import org.valravel.deepmeditation.Custom.IOnBackPressed;
import org.valravel.deepmeditation.Data.AchievementsData;
import org.valravel.deepmeditation.Tabs.AudioPlayerActivity;
import org.valravel.deepmeditation.Tabs.Breathe.BreatheFragment;
import org.valravel.deepmeditation.Tabs.Community.CommunityFragment;
import org.valravel.deepmeditation.Tabs.ContentListActivity;
import org.valravel.deepmeditation.Tabs.Journal.JournalFragment;
import org.valravel.deepmeditation.Tabs.Meditate.MeditationFragment;
import org.valravel.deepmeditation.Tabs.Meditate.Timer.MeditationTimerActivity;
import org.valravel.deepmeditation.Tabs.Music.MusicFragment;
import org.valravel.deepmeditation.Tabs.Profile.ProfileActivity;
import org.valravel.deepmeditation.Tabs.Profile.ProfileCreateActivity;
import org.valravel.deepmeditation.Tabs.Profile.ProfileSubscriptionActivity;
import org.valravel.deepmeditation.Tabs.Profile.StatisticsActivity;
import org.valravel.deepmeditation.Tabs.Search.SearchActivity;
import org.valravel.deepmeditation.Tabs.Settings.SettingsActivity;
import org.valravel.deepmeditation.Tabs.Sleep.SleepFragment;
import org.valravel.deepmeditation.Tabs.Today.TodayFragment;
import org.valravel.deepmeditation.Tools.StringTool;
import org.valravel.deepmeditation.Tools.TimeTool;

/**
 * A single onClick dispatches every registered view by its id. The IOnAdapterItemReact callback
 * lets list adapters ask for a tab change by name through onAdapterItemClick.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, IOnAdapterItemReact {

    private ElasticLayout createAccountButton;
    private ImageView profilePhoto;
    private TextView profileView, premiumLabel, nonPremiumLabel, profileTitle, profileSubtitle;
    private NavigationView navigationView;
    /**
     * Drawer entries. Each one is wired to onClick in onCreate and closes the drawer after acting.
     */
    private LinearLayout nav_journal, nav_favorites, nav_downloads, nav_statistics, nav_billing, nav_support, nav_problem,
            nav_feature_request;
    private ImageView nav_facebook, nav_instagram, nav_twitter, nav_settings;
    private RelativeLayout profileCreate, profileDetails, navigationBoxHolder;
    private DrawerLayout navigationDrawer;

    /**
     * The bottom tab bar. It is public, and setupFragmentSwitch shows it for the five tabs but
     * hides it for Journal and Community, and for Today while showSplash is true.
     */
    public LinearLayout navigation;
    private LinearLayout listen, music, today, breathe, sleep;
    private ImageView listenIV, musicIV, todayIV, breatheIV, sleepIV;
    private TextView listenTV, musicTV, todayTV, breatheTV, sleepTV;

    /**
     * Holds the tab name passed to replaceFragment, not the sub-screen actually drawn, so stack
     * operations can find the right stack. After addToNavigationStack("Journal") on Meditate it
     * stays "Meditate". Each onCreate resets it to "Today", while the stacks in AppClass keep
     * their contents.
     */
    public static String currentFragmentID;
    /**
     * Fetched in onResume before the first replaceFragment there. A switch attempted before that
     * throws, and the exception is swallowed by replaceFragment's catch.
     */
    private FragmentManager fragmentManager;
    /**
     * The fragment instance most recently committed. onBackPressed consults it first when it
     * implements IOnBackPressed.
     */
    private Fragment currentFragment;

    private ProgressBar playerBoxSpinner;
    private CircularProgressBar playerBoxProgressBar;
    private TextView playerBoxTitle, playerBoxSubtitle;
    /**
     * Public player box that summarises the service's current track or timer.
     * updatePlaybackMetadata decides whether it is visible.
     */
    public ElasticLayout playerBox;
    private ImageView playerBoxStop, playerBoxPause;

    /* Flag set when navigating to another activity of the app, so the service is kept alive */
    public static boolean goingForward;
    /**
     * When true, showing Today hides the bottom bar and skips the player box refresh. It is only
     * read here.
     */
    public static boolean showSplash;
    /**
     * Theme resource applied in onCreate. onResume compares it with the application's current
     * default and recreates the activity on a mismatch, so a theme changed while this screen was
     * hidden takes effect on return.
     */
    int currentTheme = 0;

    private boolean dontPlayEscapeSoundThisSession = false;

    /**
     * Bundle key under which askedForNotifications survives activity recreation.
     */
    private static final String STATE_ASKED_FOR_NOTIFICATIONS = "asked_for_notifications";
    private String[] postPermissionRequestCommands = new String[4];
    /**
     * True once the notification permission request has been launched during this activity's
     * lifetime. It is reset in onStop, except while a request is pending or during a configuration
     * change, so each fresh return to the app may ask again.
     */
    private boolean askedForNotifications = false;
    /**
     * True only between launching the permission dialog and receiving its result. While it is set,
     * onStop leaves askedForNotifications alone, so the next onStart does not launch a second
     * request.
     */
    private boolean askingForNotifications = false;

    /**
     * Registered as a field initializer so that registration happens before the activity is
     * started, as the Activity Result API requires. The grant result itself is ignored; the
     * callback only marks the dialog as closed.
     */
    private final ActivityResultLauncher<String> notificationPermission = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            isGranted -> askingForNotifications = false
    );

    /* Last item popped from a navigation stack */
    public static String lastPoppedItem;
    /* Flag that is set to true when an item is popped from a navigation stack and reset
     * when a fragment switch is carried out.
     */
    public static boolean recentlyRemoved;


    /**
     * The theme must be applied before super.onCreate and setContentView so the inflated layout
     * picks it up. The rest of this method only looks up views and attaches this activity as their
     * click listener; no screen is shown until onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        currentTheme = ((AppClass) getApplication()).getDefaultTheme();
        setTheme(currentTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Restores the flag after a rotation or other recreation, so the permission dialog is not
        // shown twice for one visit.
        if (savedInstanceState != null) {
            askedForNotifications = savedInstanceState.getBoolean(STATE_ASKED_FOR_NOTIFICATIONS, false);
        }
        // Every new instance starts on the Today tab, even if the previous instance was on another
        // tab.
        MainActivity.currentFragmentID = "Today";
        navigationDrawer = findViewById(R.id.navigationDrawer);
        navigationView = findViewById(R.id.navigationView);
        profileCreate = findViewById(R.id.profileCreate);
        profileDetails = findViewById(R.id.profileDetails);
        createAccountButton = findViewById(R.id.createAccountButton);
        profilePhoto = findViewById(R.id.profilePhoto);

        profileView = findViewById(R.id.profileView);
        premiumLabel = findViewById(R.id.premiumLabel);
        nonPremiumLabel = findViewById(R.id.nonPremiumLabel);
        profileTitle = findViewById(R.id.profileTitle);
        profileSubtitle = findViewById(R.id.profileSubtitle);

        nav_journal = findViewById(R.id.nav_journal);
        nav_favorites = findViewById(R.id.nav_favorites);
        nav_downloads = findViewById(R.id.nav_downloads);
        nav_statistics = findViewById(R.id.nav_statistics);
        nav_billing = findViewById(R.id.nav_billing);
        nav_support = findViewById(R.id.nav_support);
        nav_problem = findViewById(R.id.nav_problem);
        nav_feature_request = findViewById(R.id.nav_feature_request);

        nav_facebook = findViewById(R.id.nav_facebook);
        nav_instagram = findViewById(R.id.nav_instagram);
        nav_twitter = findViewById(R.id.nav_twitter);
        nav_settings = findViewById(R.id.nav_settings);

        navigation = findViewById(R.id.navigation);
        navigationBoxHolder = findViewById(R.id.navigationBoxHolder);
        listen = findViewById(R.id.listen);
        music = findViewById(R.id.music);
        today = findViewById(R.id.today);
        breathe = findViewById(R.id.breathe);
        sleep = findViewById(R.id.sleep);
        listenIV = findViewById(R.id.listenIV);
        musicIV = findViewById(R.id.musicIV);
        todayIV = findViewById(R.id.todayIV);
        breatheIV = findViewById(R.id.breatheIV);
        sleepIV = findViewById(R.id.sleepIV);
        listenTV = findViewById(R.id.listenTV);
        musicTV = findViewById(R.id.musicTV);
        todayTV = findViewById(R.id.todayTV);
        breatheTV = findViewById(R.id.breatheTV);
        sleepTV = findViewById(R.id.sleepTV);

        playerBox = findViewById(R.id.playerBox);
        playerBoxPause = findViewById(R.id.playerBoxPause);
        playerBoxSpinner = findViewById(R.id.playerBoxSpinner);
        playerBoxProgressBar = findViewById(R.id.playerBoxProgressBar);
        playerBoxStop = findViewById(R.id.playerBoxStop);
        playerBoxTitle = findViewById(R.id.playerBoxTitle);
        playerBoxSubtitle = findViewById(R.id.playerBoxSubtitle);

        createAccountButton.setOnClickListener(this);
        nav_journal.setOnClickListener(this);
        nav_favorites.setOnClickListener(this);
        nav_downloads.setOnClickListener(this);
        nav_statistics.setOnClickListener(this);
        nav_billing.setOnClickListener(this);
        nav_support.setOnClickListener(this);
        nav_problem.setOnClickListener(this);
        nav_feature_request.setOnClickListener(this);
        nav_facebook.setOnClickListener(this);
        nav_instagram.setOnClickListener(this);
        nav_twitter.setOnClickListener(this);
        nav_settings.setOnClickListener(this);

        profileView.setOnClickListener(this);

        today.setOnClickListener(this);
        listen.setOnClickListener(this);
        music.setOnClickListener(this);
        breathe.setOnClickListener(this);
        sleep.setOnClickListener(this);

        playerBoxStop.setOnClickListener(this);
        playerBoxPause.setOnClickListener(this);
        playerBox.setOnClickListener(this);

        // Makes the hardware volume keys adjust media volume while this screen is in front,
        // matching the streams the service plays.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }


    /**
     * Called on every onResume, so profile changes made in other screens appear on return. An
     * empty or absent "userid" preference means no account, and only the create-account box is
     * shown.
     */
    @SuppressWarnings("ConstantConditions")
    private void setupProfile() {
        /* User is not logged in, so show the create-account box */
        if (AppClass.applicationPrefs.getString("userid", "").equals("")) {
            profileCreate.setVisibility(View.VISIBLE);
            profileDetails.setVisibility(View.GONE);
        }
        /* User is logged in, make all the relevant labels visible */
        else {
            // Called only for its side effects; nothing it yields is used here.
            new AchievementsData(getApplicationContext()).getCurrentlyTrackingAchievement();
            profileCreate.setVisibility(View.GONE);
            profileDetails.setVisibility(View.VISIBLE);


            // A signature that changes on every call makes earlier cached results never match, and
            // disk caching is off, so the photo is fetched again on each resume and a newly
            // uploaded picture shows at once. An empty URL or a failed load leaves the grey
            // circle.
            Glide.with(getApplicationContext())
                    .load(AppClass.applicationPrefs.getString("userpictureURL", ""))
                    .signature(new ObjectKey(System.currentTimeMillis()))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .apply(RequestOptions.circleCropTransform())
                    .placeholder(R.drawable.circle_grey30)
                    .error(R.drawable.circle_grey30)
                    .into(profilePhoto);

            /* Show premium status */
            if (
                    (AppClass.applicationPrefs.getBoolean("active_premium_subscription", false)) ||
                            (AppClass.applicationPrefs.getBoolean("initial_free_access", false))) {
                // Either an active subscription or the initial free access flag counts as premium,
                // so exactly one of the two labels is visible.
                premiumLabel.setVisibility(View.VISIBLE);
                nonPremiumLabel.setVisibility(View.GONE);
            } else {
                premiumLabel.setVisibility(View.GONE);
                nonPremiumLabel.setVisibility(View.VISIBLE);
            }

            profileTitle.setText(AppClass.applicationPrefs.getString("username", ""));
            // An empty goal shows a prompt instead of a blank subtitle.
            if (AppClass.applicationPrefs.getString("goalText", "").equals("")) {
                profileSubtitle.setText("Edit profile to set a motivation for yourself");
            } else
                profileSubtitle.setText(AppClass.applicationPrefs.getString("goalText", ""));
        }
    }

    /**
     * Bind callback. The class-name check makes sure only AppService's binder is cast to
     * AppService.ContainsLocal. Once connected, the player box is refreshed and the default
     * background sound may start.
     */
    private final ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            if (className.getClassName().equals("org.valravel.deepmeditation.AppService")) {
                appService = ((AppService.ContainsLocal) service).getInstance();
                updatePlaybackMetadata();
                playDefaultSound();
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            // Clearing the reference sends every later appService use into its null branch, which
            // hides the player box.
            appService = null;
        }
    };

    /**
     * The service is started before it is bound, so it stays alive after this activity unbinds,
     * until onStop or something else terminates it. From API 26 it is started as a foreground
     * service.
     */
    @Override
    protected void onStart() {
        super.onStart();

        Intent intentStartService = new Intent(this, AppService.class);
        intentStartService.setAction("SERVICE_START_FOREGROUND");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Any exception from starting in the foreground is only printed. Binding still
            // follows, and BIND_AUTO_CREATE can create the service through the bind.
            try {
                startForegroundService(intentStartService);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            startService(intentStartService);
        }

        // Binding is asynchronous: appService stays null until mConnection.onServiceConnected
        // runs, so code in between sees no service.
        bindService(intentStartService,
                mConnection,
                Context.BIND_AUTO_CREATE);

        // Register receiver for playback updates
        dataUpdateReceiver = new MainActivity.DataUpdateReceiver();
        // One receiver instance is registered under five separate filters, and a single
        // unregisterReceiver in onStop removes all of them. From API 33 the not-exported flag
        // limits delivery to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(dataUpdateReceiver,
                    new IntentFilter("ACTIVITY_REFRESH_CURRENT_TRACK_DETAILS"), Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(dataUpdateReceiver,
                    new IntentFilter("ACTIVITY_CONTENT_ENDED"), Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(dataUpdateReceiver,
                    new IntentFilter("ACTIVITY_REFRESH_CURRENT_TIMER_DETAILS"), Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(dataUpdateReceiver,
                    new IntentFilter("ACTIVITY_TIMER_ENDED"), Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(dataUpdateReceiver,
                    new IntentFilter("ACTIVITY_ALERT_SERVICE_KILLED"), Context.RECEIVER_NOT_EXPORTED);
        }else{
            registerReceiver(dataUpdateReceiver,
                    new IntentFilter("ACTIVITY_REFRESH_CURRENT_TRACK_DETAILS"));
            registerReceiver(dataUpdateReceiver,
                    new IntentFilter("ACTIVITY_CONTENT_ENDED"));
            registerReceiver(dataUpdateReceiver,
                    new IntentFilter("ACTIVITY_REFRESH_CURRENT_TIMER_DETAILS"));
            registerReceiver(dataUpdateReceiver,
                    new IntentFilter("ACTIVITY_TIMER_ENDED"));
            registerReceiver(dataUpdateReceiver,
                    new IntentFilter("ACTIVITY_ALERT_SERVICE_KILLED"));
        }

        // Runs on every start, but askForNotifications returns at once once the flag is set or the
        // permission is held.
        askForNotifications();

    }

    /**
     * Only on API 33 and later, where posting notifications is a runtime permission. Both flags
     * are set before the launch; if the launch throws, only the pending flag is cleared, so no
     * retry happens during this activity's lifetime.
     */
    private void askForNotifications() {
        // If android API >= 33
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // If we have not already asked
            if (!askedForNotifications) {
                // Check if we have already granted permission
                if (ContextCompat.checkSelfPermission(MainActivity.this,
                        android.Manifest.permission.POST_NOTIFICATIONS)
                        != PackageManager.PERMISSION_GRANTED) {
                    askedForNotifications = true;
                    askingForNotifications = true;
                    try {
                        notificationPermission.launch(android.Manifest.permission.POST_NOTIFICATIONS);
                    } catch (Exception e) {
                        askingForNotifications = false;
                    }
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate.
        outState.putBoolean(STATE_ASKED_FOR_NOTIFICATIONS, askedForNotifications);
    }

    /**
     * Created fresh in each onStart and unregistered in onStop, so at most one registration is
     * active while the activity is started.
     */
    private DataUpdateReceiver dataUpdateReceiver;
    /**
     * Non-null only between onServiceConnected and onServiceDisconnected. Every caller checks for
     * null first.
     */
    public AppService appService = null;

    /* Release the appService connection and receiver */
    @Override
    public void onStop() {
        super.onStop();
        // A stop caused by a configuration change, or one that comes while the permission dialog
        // is pending, keeps the asked flag. Any other stop clears it so the next start may ask
        // again.
        if (!askingForNotifications) {
            if (!isChangingConfigurations()) {
                askedForNotifications = false;
            }
        }

        // The service is ended only when the user is leaving the app rather than opening another
        // of its screens, no voice track is playing, any music playing is just the selected
        // default background track, and no meditation timer runs. For example, if only the default
        // "lake_bled" track loops, the service is terminated; if the user picked another music
        // track, it keeps playing.
        if (!goingForward) {
            if (appService != null) {
                if (!appService.isVoicePlaying()) {
                    if
                    (
                            (!appService.isMusicPlaying()) ||
                                    (appService.isMusicPlaying() &&
                                            (AppClass.applicationPrefs.getString("selected_escape2", "lake_bled")).equals(AppService.fileUIDMusic))) {
                        if (!appService.isMeditationTimerRunning()) {
                            /* Release the appService connection and kill the service */
                            try {
                                // Unbinding comes before termination so this activity no longer
                                // holds the connection. Failures, such as a connection already
                                // released, are ignored.
                                unbindService(mConnection);
                                appService.terminate();
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
            }
        }


        // Unregister receiver
        try {
            // The try guards against unregistering a receiver that is not registered, which throws
            // an IllegalArgumentException.
            if (dataUpdateReceiver != null) {
                unregisterReceiver(dataUpdateReceiver);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * goingForward is cleared because the forward navigation it marked is over, so a later plain
     * stop may end the service again. The current tab is redrawn from its stack, then the profile
     * box and player box are refreshed.
     */
    @Override
    public void onResume() {
        super.onResume();
        goingForward = false;

        /* Get the fragment manager to use with this activity */
        fragmentManager = getSupportFragmentManager();
        /* Display the current screen */
        replaceFragment(MainActivity.currentFragmentID);

        setupProfile();
        updatePlaybackMetadata();

        //noinspection ConstantConditions
        if (currentTheme != ((AppClass) getApplication()).getDefaultTheme()) {
            // recreate runs onCreate again, which applies the new default theme.
            recreate();
        }
    }

    @Override
    protected void onDestroy() {
        // Errors from a connection already unbound in onStop are ignored.
        try {
            unbindService(mConnection);
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    /**
     * The details array is ignored; only the name is used, as in replaceFragment. A name matching
     * no tab falls to its default case.
     */
    @Override
    public void onAdapterItemClick(String searchType, String[] details) {
        replaceFragment(searchType);
    }

    /**
     * Entries that open another app screen set goingForward first, so onStop keeps the service
     * alive. The three external link entries do not set it, so leaving for a browser lets onStop
     * end an idle service. Tapping a tab that is already active empties its stack first, which
     * returns that tab to its root screen. Tapping a different tab keeps that tab's stack, which
     * restores its last sub-screen.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();
        // Navigation
        if (id == R.id.createAccountButton) {
            goingForward = true;
            startActivity(new Intent(getApplicationContext(), ProfileCreateActivity.class));
            closeNavigationDrawer();
        } else if (id == R.id.profileView) {
            goingForward = true;
            startActivity(new Intent(getApplicationContext(), ProfileActivity.class));
            closeNavigationDrawer();
        } else if (id == R.id.nav_journal) {
            // Journal is not a tab: it is pushed onto the current tab's stack, so that tab stays
            // highlighted and back returns to the tab's previous screen.
            addToNavigationStack("Journal");
            closeNavigationDrawer();
        } else if (id == R.id.nav_favorites) {
            goingForward = true;
            // Resets the shared list position statics so the list opens at the top rather than at
            // a previous scroll position.
            AppClass.contentDualRVPositionIndex = 0;
            AppClass.contentDualRVTopView = 0;
            startActivity(new Intent(getApplicationContext(), ContentListActivity.class).putExtra("lastListUID", "favorites"));
            closeNavigationDrawer();
        } else if (id == R.id.nav_downloads) {
            goingForward = true;
            AppClass.contentDualRVPositionIndex = 0;
            AppClass.contentDualRVTopView = 0;
            startActivity(new Intent(getApplicationContext(), ContentListActivity.class).putExtra("lastListUID", "downloads"));
            closeNavigationDrawer();
        } else if (id == R.id.nav_statistics) {
            goingForward = true;
            startActivity(new Intent(getApplicationContext(), StatisticsActivity.class));
            closeNavigationDrawer();
        } else if (id == R.id.nav_settings) {
            goingForward = true;
            startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
            closeNavigationDrawer();
        } else if (id == R.id.nav_billing) {
            goingForward = true;
            startActivity(new Intent(getApplicationContext(), ProfileSubscriptionActivity.class));
            closeNavigationDrawer();
        } else if (id == R.id.nav_twitter) {
            // External profile page opened in another app. goingForward is left false here.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.twitter.com/DeepMeditateApp")));
            closeNavigationDrawer();
        } else if (id == R.id.nav_facebook) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/DeepMeditateApp")));
            closeNavigationDrawer();
        } else if (id == R.id.nav_instagram) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/DeepMeditateApp/")));
            closeNavigationDrawer();
        } else if (id == R.id.nav_support) {
            goingForward = true;
            startActivity(new Intent(getApplicationContext(), SupportActivity.class));
            closeNavigationDrawer();
        } else if (id == R.id.nav_problem) {
            goingForward = true;
            startActivity(new Intent(getApplicationContext(), SupportActivity.class).putExtra("subject", "Bug report"));
            closeNavigationDrawer();
        } else if (id == R.id.nav_feature_request) {
            goingForward = true;
            startActivity(new Intent(getApplicationContext(), SupportActivity.class).putExtra("subject", "Feature request"));
            closeNavigationDrawer();
        } else if (id == R.id.listen) {
            if (currentFragmentID.equals("Meditate")) {
                emptyNavigationStack("Meditate");
            }
            replaceFragment("Meditate");
        } else if (id == R.id.music) {
            if (currentFragmentID.equals("Music")) {
                emptyNavigationStack("Music");
            }
            replaceFragment("Music");
        } else if (id == R.id.today) {
            if (currentFragmentID.equals("Today")) {
                emptyNavigationStack("Today");
            }
            replaceFragment("Today");
        } else if (id == R.id.breathe) {
            if (currentFragmentID.equals("Breathe")) {
                emptyNavigationStack("Breathe");
            }
            replaceFragment("Breathe");
        } else if (id == R.id.sleep) {
            if (currentFragmentID.equals("Sleep")) {
                emptyNavigationStack("Sleep");
            }
            replaceFragment("Sleep");
        } else if (id == R.id.playerBox) {
            // With a timer running, the timer screen opens. With a voice or music track loaded,
            // the full player opens. Otherwise the box is stale and is simply hidden.
            if (appService != null) {
                if (appService.isMeditationTimerRunning()) {
                    goingForward = true;
                    startActivity(new Intent(getApplicationContext(), MeditationTimerActivity.class));
                } else {
                    if ((AppService.fileUIDVoice == null) && (AppService.fileUIDMusic == null)) {
                        playerBox.setVisibility(View.GONE);
                    } else {
                        goingForward = true;
                        startActivity(new Intent(getApplicationContext(), AudioPlayerActivity.class));
                    }
                }
            } else {
                playerBox.setVisibility(View.GONE);
            }
        } else if (id == R.id.playerBoxPause) {
            if (appService != null) {
                // Acts as a toggle: any sound playing pauses everything, otherwise everything
                // resumes.
                if (appService.isAnyPlaying()) {
                    appService.pauseAll();
                } else {
                    appService.playAll();
                }
            } else {
                playerBox.setVisibility(View.GONE);
            }
        } else if (id == R.id.playerBoxStop) {
            if (appService != null) {
                // Stopping a timer from the box does not record the session. Stopping playback
                // resets every player and then restarts the default background sound, so the
                // screen does not fall silent.
                if (appService.isMeditationTimerRunning()) {
                    appService.stopMeditationTimerWithoutLogging();
                } else {
                    appService.resetAllPlayers();
                    playDefaultSound();
                }
            } else {
                playerBox.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Non-static inner class so it can reach the player box views and updatePlaybackMetadata. A
     * null action is mapped to an empty string because a switch on a null String throws a
     * NullPointerException.
     */
    private class DataUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction() != null ? intent.getAction() : "";
            switch (action) {
                // A killed service leaves nothing to control, so the box is hidden. The null check
                // covers a broadcast arriving before the views exist.
                case "ACTIVITY_ALERT_SERVICE_KILLED":
                    if (playerBox != null) {
                        playerBox.setVisibility(View.GONE);
                    }
                    break;
                case "ACTIVITY_CONTENT_ENDED":
                case "ACTIVITY_REFRESH_CURRENT_TRACK_DETAILS":
                case "ACTIVITY_REFRESH_CURRENT_TIMER_DETAILS":
                case "ACTIVITY_TIMER_ENDED":
                    updatePlaybackMetadata();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Picks one of three states. When a timer runs, the box shows the remaining time. When only
     * the default background track, or nothing, is loaded, the box is hidden. Otherwise it shows a
     * loading spinner or a play/pause button and the track's title. For the timer, remaining
     * seconds are the preferred minutes times 60 minus completed seconds: with 10 minutes and 125
     * seconds done, 600 - 125 = 475 seconds are passed to TimeTool.secondsToTime. When no duration
     * is stored, 1 minute is assumed.
     */
    @SuppressWarnings("ConstantConditions")
    private void updatePlaybackMetadata() {
        if (appService != null) {
            if (appService.isMeditationTimerRunning()) {
                playerBox.setVisibility(View.VISIBLE);
                playerBoxProgressBar.setVisibility(View.GONE);
                // The pause button is disabled during the timer and shows an up arrow instead; a
                // tap on the box itself opens the timer screen.
                playerBoxPause.setEnabled(false);
                playerBoxPause.setImageResource(R.drawable.ic_keyboard_arrow_up_black_24dp);
                playerBoxTitle.setText(TimeTool.secondsToTime((AppClass.applicationPrefs.getInt("timer_duration_preferred", 1) * 60L) - AppService.meditationTimerSecondsCompleted));
                playerBoxSubtitle.setText("Meditation timer");
            }
            /* If a voice track is not selected and a music track is either not selected or selected but is just the default track... */
            else if (
                    (AppService.fileUIDVoice == null) &&
                            ((AppService.fileUIDMusic == null) ||
                                    (AppClass.applicationPrefs.getString("selected_escape2", "lake_bled")).equals(AppService.fileUIDMusic))
            ) {
                playerBox.setVisibility(View.GONE);
            } else {
                playerBox.setVisibility(View.VISIBLE);
                playerBoxProgressBar.setVisibility(View.GONE);
                playerBoxPause.setEnabled(true);
                // While either player is still loading, the spinner replaces the pause button, so
                // it cannot be tapped mid-load.
                if (AppService.isLoadingHintVoice || AppService.isLoadingHintMusic) {
                    playerBoxSpinner.setVisibility(View.VISIBLE);
                    playerBoxPause.setVisibility(View.GONE);
                } else {
                    if (appService.isVoicePlaying()) {
                        playerBoxSpinner.setVisibility(View.INVISIBLE);
                        playerBoxPause.setVisibility(View.VISIBLE);
                        playerBoxPause.setImageResource(R.drawable.icon_pause_96);
                    } else {
                        if (appService.isMusicPlaying()) {
                            playerBoxSpinner.setVisibility(View.INVISIBLE);
                            playerBoxPause.setVisibility(View.VISIBLE);
                            playerBoxPause.setImageResource(R.drawable.icon_pause_96);
                        } else {
                            playerBoxSpinner.setVisibility(View.INVISIBLE);
                            playerBoxPause.setVisibility(View.VISIBLE);
                            playerBoxPause.setImageResource(R.drawable.icon_play_96);
                        }
                    }
                }

                // The voice track takes priority for the title. Music is shown only when no voice
                // track is loaded.
                if (AppService.fileUIDVoice != null) {
                    playerBoxTitle.setText(AppService.fileTitleVoice);
                    playerBoxSubtitle.setText(StringTool.capitalizeFirstLetter(AppService.fileTypeVoice));
                } else if (AppService.fileUIDMusic != null) {
                    playerBoxTitle.setText(AppService.fileTitleMusic);
                    playerBoxSubtitle.setText(StringTool.capitalizeFirstLetter(AppService.fileTypeMusic));
                }
            }
        } else {
            playerBox.setVisibility(View.GONE);
        }
    }

    /**
     * The drawer closes first. Otherwise the current fragment may consume the press. If it does
     * not, a non-empty tab stack is popped; an empty stack returns to Today; and on Today with an
     * empty stack the default back behaviour runs. A fragment that does not implement
     * IOnBackPressed skips the stack handling and gets the default behaviour directly.
     */
    @Override
    public void onBackPressed() {
        if (navigationDrawer.isDrawerVisible(GravityCompat.START)) {
            closeNavigationDrawer();
        } else {
            if (this.currentFragment instanceof IOnBackPressed) {
                if (!((IOnBackPressed) this.currentFragment).onBackPressed()) {
                    if (isCurrentScreenNavigationStackEmpty()) {
                        if (!MainActivity.currentFragmentID.equals("Today")) {
                            replaceFragment("Today");
                        } else {
                            super.onBackPressed();
                        }
                    } else {
                        // Safe to pop because the stack was just checked non-empty. Popping an
                        // empty Stack throws EmptyStackException.
                        popFromNavigationStack(MainActivity.currentFragmentID);
                    }
                }
            } else {
                super.onBackPressed();
            }
        }
    }

    /* Replace the content of the fragment and change the button appearances based on the button
     * that was pressed.
     */
    public void replaceFragment(String fragmentToReplace) {
        // The requested tab name, or "Today" when it is null, selects a stack. Its top, or the
        // tab's own name when empty, chooses the fragment, while the tab name becomes
        // currentFragmentID. Then the active tab is drawn at full opacity with a filled icon, the
        // others at half opacity, and the bars are coloured. Any exception, for instance from
        // fragmentManager not yet being fetched, is swallowed and leaves the previous screen in
        // place.
        try {
            if (fragmentToReplace == null) {
                fragmentToReplace = "Today";
            }

            String higherFragment;

            switch (fragmentToReplace) {
                case "Today":
                    // Each time Today is shown, an app sync is started before the fragment switch.
                    new Sync(getApplicationContext()).syncApp();
                    if (AppClass.todayTabStack.empty()) {
                        higherFragment = "Today";
                    } else {
                        higherFragment = AppClass.todayTabStack.peek();
                    }
                    setupFragmentSwitch(fragmentToReplace, higherFragment);
                    listen.setAlpha(0.5f);
                    music.setAlpha(0.5f);
                    today.setAlpha(1.0f);
                    breathe.setAlpha(0.5f);
                    sleep.setAlpha(0.5f);
                    listenIV.setImageResource(R.drawable.ic_meditate_empty);
                    musicIV.setImageResource(R.drawable.ic_music_empty);
                    todayIV.setImageResource(R.drawable.ic_home_filled);
                    breatheIV.setImageResource(R.drawable.ic_breathe);
                    sleepIV.setImageResource(R.drawable.ic_sleep_empty);
                    // Runs after setupFragmentSwitch, so the bar colours set here are the ones
                    // this tab ends with.
                    setupSystemBars("Default");
                    break;
                case "Meditate":
                    if (AppClass.meditateTabStack.empty()) {
                        higherFragment = "Meditate";
                    } else {
                        higherFragment = AppClass.meditateTabStack.peek();
                    }
                    setupFragmentSwitch(fragmentToReplace, higherFragment);
                    listen.setAlpha(1.0f);
                    music.setAlpha(0.5f);
                    today.setAlpha(0.5f);
                    breathe.setAlpha(0.5f);
                    sleep.setAlpha(0.5f);
                    listenIV.setImageResource(R.drawable.ic_meditate_filled);
                    musicIV.setImageResource(R.drawable.ic_music_empty);
                    todayIV.setImageResource(R.drawable.ic_home_empty);
                    breatheIV.setImageResource(R.drawable.ic_breathe);
                    sleepIV.setImageResource(R.drawable.ic_sleep_empty);
                    setupSystemBars("Default");
                    break;
                case "Music":
                    if (AppClass.musicTabStack.empty()) {
                        higherFragment = "Music";
                    } else {
                        higherFragment = AppClass.musicTabStack.peek();
                    }
                    setupFragmentSwitch(fragmentToReplace, higherFragment);
                    listen.setAlpha(0.5f);
                    music.setAlpha(1.0f);
                    today.setAlpha(0.5f);
                    breathe.setAlpha(0.5f);
                    sleep.setAlpha(0.5f);
                    listenIV.setImageResource(R.drawable.ic_meditate_empty);
                    musicIV.setImageResource(R.drawable.ic_music_filled);
                    todayIV.setImageResource(R.drawable.ic_home_empty);
                    breatheIV.setImageResource(R.drawable.ic_breathe);
                    sleepIV.setImageResource(R.drawable.ic_sleep_empty);
                    setupSystemBars("Default");
                    break;
                case "Breathe":
                    if (AppClass.breatheTabStack.empty()) {
                        higherFragment = "Breathe";
                    } else {
                        higherFragment = AppClass.breatheTabStack.peek();
                    }
                    setupFragmentSwitch(fragmentToReplace, higherFragment);
                    listen.setAlpha(0.5f);
                    music.setAlpha(0.5f);
                    today.setAlpha(0.5f);
                    breathe.setAlpha(1.0f);
                    sleep.setAlpha(0.5f);
                    listenIV.setImageResource(R.drawable.ic_meditate_empty);
                    musicIV.setImageResource(R.drawable.ic_music_empty);
                    todayIV.setImageResource(R.drawable.ic_home_empty);
                    breatheIV.setImageResource(R.drawable.ic_breathe);
                    sleepIV.setImageResource(R.drawable.ic_sleep_empty);
                    setupSystemBars("Default");
                    break;
                case "Sleep":
                    if (AppClass.sleepTabStack.empty()) {
                        higherFragment = "Sleep";
                    } else {
                        higherFragment = AppClass.sleepTabStack.peek();
                    }
                    setupFragmentSwitch(fragmentToReplace, higherFragment);
                    listen.setAlpha(0.5f);
                    music.setAlpha(0.5f);
                    today.setAlpha(0.5f);
                    breathe.setAlpha(0.5f);
                    sleep.setAlpha(1.0f);
                    listenIV.setImageResource(R.drawable.ic_meditate_empty);
                    musicIV.setImageResource(R.drawable.ic_music_empty);
                    todayIV.setImageResource(R.drawable.ic_home_empty);
                    breatheIV.setImageResource(R.drawable.ic_breathe);
                    sleepIV.setImageResource(R.drawable.ic_sleep_filled);
                    // Only the Sleep tab gets its own bar colour. Every other tab uses the theme
                    // default.
                    setupSystemBars("Sleep");
                    break;
                // Any other name uses Today's stack but keeps the given name as currentFragmentID.
                // For example, "Search" with an empty Today stack shows TodayFragment with Today
                // highlighted, and currentFragmentID becomes "Search", which
                // isCurrentScreenNavigationStackEmpty treats as empty.
                default:
                    if (AppClass.todayTabStack.empty()) {
                        higherFragment = "Today";
                    } else {
                        higherFragment = AppClass.todayTabStack.peek();
                    }
                    setupFragmentSwitch(fragmentToReplace, higherFragment);
                    listen.setAlpha(0.5f);
                    music.setAlpha(0.5f);
                    today.setAlpha(1.0f);
                    breathe.setAlpha(0.5f);
                    sleep.setAlpha(0.5f);
                    listenIV.setImageResource(R.drawable.ic_meditate_empty);
                    musicIV.setImageResource(R.drawable.ic_music_empty);
                    todayIV.setImageResource(R.drawable.ic_home_filled);
                    breatheIV.setImageResource(R.drawable.ic_breathe);
                    sleepIV.setImageResource(R.drawable.ic_sleep_empty);
                    setupSystemBars("Default");
                    break;
            }
        } catch (Exception ignored) {
        }
    }

    /* Go to the correct fragment based on stack status */
    private void setupFragmentSwitch(String recentFragmentToOpen, String fragmentToOpen) {
        // Maps a screen name to its fragment class and creates a new instance on every switch, so
        // no fragment state survives a tab change. Class.newInstance needs a public no-argument
        // constructor; failures are caught. A name matching no case changes nothing, so
        // currentFragment and currentFragmentID keep their old values. The dark branch is taken
        // when "dark_mode" is "on", or when it is "automatic", the default, and the system is in
        // night mode.
        try {
            switch (fragmentToOpen) {
                case "Meditate":
                    currentFragment = MeditationFragment.class.newInstance();
                    executeFragmentSwitch(recentFragmentToOpen);
                    navigation.setVisibility(View.VISIBLE);
                    if (((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES && AppClass.applicationPrefs.getString("dark_mode", "automatic").equals("automatic")) || AppClass.applicationPrefs.getString("dark_mode", "automatic").equals("on")) {
                        setupSystemBars("Dark");
                    } else {
                        setupSystemBars("Light");
                    }
                    break;
                case "Music":
                    currentFragment = MusicFragment.class.newInstance();
                    executeFragmentSwitch(recentFragmentToOpen);
                    navigation.setVisibility(View.VISIBLE);
                    if (((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES && AppClass.applicationPrefs.getString("dark_mode", "automatic").equals("automatic")) || AppClass.applicationPrefs.getString("dark_mode", "automatic").equals("on")) {
                        setupSystemBars("Dark");
                    } else {
                        setupSystemBars("Light");
                    }
                    break;
                case "Breathe":
                    currentFragment = BreatheFragment.class.newInstance();
                    executeFragmentSwitch(recentFragmentToOpen);
                    navigation.setVisibility(View.VISIBLE);
                    if (((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES && AppClass.applicationPrefs.getString("dark_mode", "automatic").equals("automatic")) || AppClass.applicationPrefs.getString("dark_mode", "automatic").equals("on")) {
                        setupSystemBars("Dark");
                    } else {
                        setupSystemBars("Light");
                    }
                    break;
                case "Sleep":
                    currentFragment = SleepFragment.class.newInstance();
                    executeFragmentSwitch(recentFragmentToOpen);
                    navigation.setVisibility(View.VISIBLE);
                    if (((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES && AppClass.applicationPrefs.getString("dark_mode", "automatic").equals("automatic")) || AppClass.applicationPrefs.getString("dark_mode", "automatic").equals("on")) {
                        setupSystemBars("Dark");
                    } else {
                        setupSystemBars("Light");
                    }
                    break;
                case "Today":
                    currentFragment = TodayFragment.class.newInstance();
                    executeFragmentSwitch(recentFragmentToOpen);

                    // During the splash, Today hides the tab bar and leaves the player box as it
                    // is.
                    if (showSplash) {
                        navigation.setVisibility(View.GONE);
                    } else {
                        navigation.setVisibility(View.VISIBLE);
                        updatePlaybackMetadata();
                    }
                    if (((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES && AppClass.applicationPrefs.getString("dark_mode", "automatic").equals("automatic")) || AppClass.applicationPrefs.getString("dark_mode", "automatic").equals("on")) {
                        setupSystemBars("Dark");
                    } else {
                        setupSystemBars("Light");
                    }

                    break;
                case "Journal":
                    currentFragment = JournalFragment.class.newInstance();
                    executeFragmentSwitch(recentFragmentToOpen);
                    // Journal and Community are full-screen sub-screens without the tab bar.
                    navigation.setVisibility(View.GONE);
                    if (((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES && AppClass.applicationPrefs.getString("dark_mode", "automatic").equals("automatic")) || AppClass.applicationPrefs.getString("dark_mode", "automatic").equals("on")) {
                        setupSystemBars("Dark");
                    } else {
                        setupSystemBars("Light");
                    }
                    break;
                case "Community":
                    currentFragment = CommunityFragment.class.newInstance();
                    executeFragmentSwitch(recentFragmentToOpen);
                    navigation.setVisibility(View.GONE);
                    if (((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES && AppClass.applicationPrefs.getString("dark_mode", "automatic").equals("automatic")) || AppClass.applicationPrefs.getString("dark_mode", "automatic").equals("on")) {
                        setupSystemBars("Dark");
                    } else {
                        setupSystemBars("Light");
                    }
                    break;
            }
        } catch (Exception ignored) {
        }
    }

    /* Carry out the fragment switch based on the provided parameters */
    private void executeFragmentSwitch(String recentFragmentToOpen) {
        // The transaction is committed asynchronously, so the new fragment is attached after this
        // method returns. currentFragmentID is updated straight away with the tab name, not with
        // the fragment drawn.
        fragmentManager
                .beginTransaction()
                .replace(R.id.content_frame, currentFragment)
                .commit();
        // Cleared on every completed switch, so recentlyRemoved is true only between a pop and the
        // switch that follows it.
        recentlyRemoved = false;
        MainActivity.currentFragmentID = recentFragmentToOpen;
    }

    /**
     * Clears the shared search term, pushes the sub-screen name onto the current tab's stack (a
     * null ID counts as Today), and redraws the current tab. A non-tab ID pushes nothing but still
     * redraws. For example, on Meditate, pushing "Journal" gives meditateTabStack ["Journal"], and
     * replaceFragment("Meditate") peeks "Journal" and shows JournalFragment with Meditate still
     * highlighted.
     */
    public void addToNavigationStack(String fragmentToOpen) {
        SearchActivity.search_term = "";

        if ((MainActivity.currentFragmentID == null) || (MainActivity.currentFragmentID.equals("Today"))) {
            AppClass.todayTabStack.push(fragmentToOpen);
        } else if (MainActivity.currentFragmentID.equals("Meditate")) {
            AppClass.meditateTabStack.push(fragmentToOpen);
        } else if (MainActivity.currentFragmentID.equals("Music")) {
            AppClass.musicTabStack.push(fragmentToOpen);
        } else if (MainActivity.currentFragmentID.equals("Breathe")) {
            AppClass.breatheTabStack.push(fragmentToOpen);
        } else if (MainActivity.currentFragmentID.equals("Sleep")) {
            AppClass.sleepTabStack.push(fragmentToOpen);
        }
        replaceFragment(MainActivity.currentFragmentID);
    }


    // Show, hide or colour the status and navigation bars depending on the parameter
    @SuppressWarnings("deprecation")
    public void setupSystemBars(String parameter) {
        // Only four parameter values act; any other string changes nothing. "Hidden" and "Shown"
        // need an insets controller and switch between edge-to-edge with hidden bars and normal
        // layout with visible bars. The two colour cases paint the status bar, the system
        // navigation bar and the app's tab bar the same colour.
        Window window = getWindow();
        WindowInsetsControllerCompat windowInsetsController =
                ViewCompat.getWindowInsetsController(getWindow().getDecorView());

        switch (parameter) {
            case "Hidden":
                if (windowInsetsController != null) {
                    WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
                    windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());
                }
                break;
            case "Shown":
                if (windowInsetsController != null) {
                    WindowCompat.setDecorFitsSystemWindows(getWindow(), true);
                    windowInsetsController.show(WindowInsetsCompat.Type.systemBars());
                }
                break;
            case "Default":
                // Uses the theme's colorPrimaryDark, falling back to black when the attribute
                // cannot be resolved.
                window.setStatusBarColor(MaterialColors.getColor(this, android.R.attr.colorPrimaryDark, Color.BLACK));
                window.setNavigationBarColor(MaterialColors.getColor(this, android.R.attr.colorPrimaryDark, Color.BLACK));
                navigation.setBackgroundColor(MaterialColors.getColor(this, android.R.attr.colorPrimaryDark, Color.BLACK));
                // From API 35 the window background is set as well, so it matches the bars.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    window.setBackgroundDrawable(new ColorDrawable(MaterialColors.getColor(this, android.R.attr.windowBackground, Color.BLACK)));
                }
                break;
            case "Sleep":
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.sleepStatusBar));
                window.setNavigationBarColor(ContextCompat.getColor(this, R.color.sleepStatusBar));
                navigation.setBackgroundColor(ContextCompat.getColor(this, R.color.sleepStatusBar));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    window.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.sleepStatusBar)));
                }
                break;
        }
    }

    /* Return whether the stack for the current screen is empty; screens without a stack
     * count as empty.
     */
    public boolean isCurrentScreenNavigationStackEmpty() {
        // A name other than the five tabs, such as a default-case name from replaceFragment,
        // counts as an empty stack. In onBackPressed that leads to Today.
        switch (MainActivity.currentFragmentID) {
            case "Meditate":
                return AppClass.meditateTabStack.empty();
            case "Music":
                return AppClass.musicTabStack.empty();
            case "Today":
                return AppClass.todayTabStack.empty();
            case "Breathe":
                return AppClass.breatheTabStack.empty();
            case "Sleep":
                return AppClass.sleepTabStack.empty();
        }
        return true;
    }

    /**
     * Replaces the stack with a new instance rather than clearing it, so code still holding the
     * old Stack reference keeps its old contents. An unknown name is ignored.
     */
    public void emptyNavigationStack(String fragmentToOpen) {
        switch (fragmentToOpen) {
            case "Meditate":
                AppClass.meditateTabStack = new Stack<>();
                break;
            case "Music":
                AppClass.musicTabStack = new Stack<>();
                break;
            case "Today":
                AppClass.todayTabStack = new Stack<>();
                break;
            case "Breathe":
                AppClass.breatheTabStack = new Stack<>();
                break;
            case "Sleep":
                AppClass.sleepTabStack = new Stack<>();
                break;
        }
    }

    /**
     * Records the popped name and sets recentlyRemoved before redrawing the current tab from its
     * shortened stack. Callers must make sure the stack is non-empty; onBackPressed checks this
     * first. An unknown name pops nothing but still redraws.
     */
    public void popFromNavigationStack(String currentFrag) {
        MainActivity.recentlyRemoved = true;
        switch (currentFrag) {
            case "Today":
                lastPoppedItem = AppClass.todayTabStack.pop();
                break;
            case "Meditate":
                lastPoppedItem = AppClass.meditateTabStack.pop();
                break;
            case "Music":
                lastPoppedItem = AppClass.musicTabStack.pop();
                break;
            case "Breathe":
                lastPoppedItem = AppClass.breatheTabStack.pop();
                break;
            case "Sleep":
                lastPoppedItem = AppClass.sleepTabStack.pop();
                break;
        }
        replaceFragment(MainActivity.currentFragmentID);
    }

    /**
     * Looks up the selected background track, by default "lake_bled", in content4, requiring
     * non-empty audio. Music starts only when such a row exists and no player is initialized yet,
     * so it never overrides sound already chosen. The cursor is closed on both paths.
     */
    private void playDefaultSound() {
        if (appService != null) {
            Cursor escape2 = AppClass.applicationDatabase.rawQuery("SELECT * FROM content4 WHERE audio != '' AND uid = ? LIMIT 1", new String[]{AppClass.applicationPrefs.getString("selected_escape2", "lake_bled")});
            if (escape2.moveToFirst()) {
                if (!appService.isAnyInitialized()) {
                    appService.startMusic(AppClass.applicationPrefs.getString("selected_escape2", "lake_bled"), false, null);
                }
            }
            escape2.close();
        }
    }

    /**
     * Opens the drawer from the start edge, which onBackPressed checks for before anything else.
     */
    public void openNavigationDrawer() {
        navigationDrawer.openDrawer(GravityCompat.START);
    }

    /**
     * Every drawer entry in onClick calls this after acting, so the drawer is closed when the user
     * comes back.
     */
    public void closeNavigationDrawer() {
        navigationDrawer.closeDrawer(GravityCompat.START);
    }
}
