/*
 * Builds the settings screen: onCreate applies the theme, binds each row and switch to a key in
 * the app-wide shared preferences, sets each control from the stored value and writes changes back
 * from switch listeners or popup menus. Tapping a row goes through onClick, which toggles that
 * row's switch (so the switch listener does the work), opens a popup whose choice is saved and
 * shown, or starts another screen. Google Fit sync needs both a premium or free-access flag and
 * Fit permission; the permission is requested through Google Sign-In and settled in
 * onActivityResult. The static scrollY is updated on every scroll and reapplied in onResume, so
 * the position survives recreate().
 */
package org.valravel.deepmeditation.Tabs.Settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.HashMap;

import org.valravel.deepmeditation.AppClass;
import org.valravel.deepmeditation.Data.MeditationMusicTimerPreferenceData;
import org.valravel.deepmeditation.Paywall.PaywallDefaultActivity;
import org.valravel.deepmeditation.R;
import org.valravel.deepmeditation.Tools.AnalyticsTool;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code passed to GoogleSignIn.requestPermissions; onActivityResult matches it to
     * recognise the Fit permission result.
     */
    private static final int FIT_REQUEST_OAUTH_REQUEST_CODE = 3297;

    /**
     * Built in onCreate and shared by hasGoogleFitPermission and askGoogleFitPermission, so both
     * check and request the same single write scope for the activity summary type; neither may be
     * called before onCreate assigns it.
     */
    private FitnessOptions fitnessOptions;

    /**
     * Each holder is a whole settings row; all of them send taps to onClick, which picks the
     * action by view id.
     */
    private RelativeLayout sceneHolder, notificationsHolder, chimePreferenceHolder, darkModePreferenceHolder, meditationMusicPreferenceHolder, meditationMusicDurationPreferenceHolder, meditationGongPreferenceHolder, breatheVoicePreferenceHolder, streamPreferenceHolder, deleteContentHolder, googleFitHolder, privacyHolder, tosHolder;
    private ImageView close;
    private SwitchCompat chimeSwitch, meditationMusicSwitch, breatheVoiceSwitch, streamPreferenceSwitch, googleFitSwitch;
    private TextView darkModeValue, meditationMusicDurationValue, meditationGongValue;

    private ScrollView scrollView;
    /**
     * Static, so it outlives this instance: after recreate() or a later visit in the same process,
     * onResume scrolls back to the last recorded offset. Zero means no scroll is applied.
     */
    public static int scrollY;
    /**
     * Kept in a field so the same instance can be removed from the view tree observer in
     * onViewDetachedFromWindow.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollChangedListener;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The theme must be set before super.onCreate and setContentView, because views inflated
        // afterwards take their colours from the theme active at inflation time.
        int currentTheme = ((AppClass) getApplication()).getDefaultTheme();
        setTheme(currentTheme);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Logs one "Screen Viewed" event per onCreate, so a recreate() after a dark mode change
        // logs the screen again.
        HashMap<String, String> logState = new HashMap<>();
        logState.put("Screen Name", getClass().getSimpleName());
        new AnalyticsTool(getApplicationContext()).track("Screen Viewed", logState);

        close = findViewById(R.id.close);

        // Must be built before the Google Fit switch is initialised further down, since
        // hasGoogleFitPermission reads this field.
        fitnessOptions = FitnessOptions.builder()
                .addDataType(DataType.AGGREGATE_ACTIVITY_SUMMARY, FitnessOptions.ACCESS_WRITE)
                .build();

        /**
         * SETTINGS ACTIONS
         */
        sceneHolder = findViewById(R.id.sceneHolder);
        notificationsHolder = findViewById(R.id.notificationsHolder);
        chimePreferenceHolder = findViewById(R.id.chimePreferenceHolder);
        chimeSwitch = findViewById(R.id.chimeSwitch);
        darkModePreferenceHolder = findViewById(R.id.darkModePreferenceHolder);
        darkModeValue = findViewById(R.id.darkModeValue);

        // Missing key defaults to true, so the chime is on until the user turns it off.
        chimeSwitch.setChecked(AppClass.applicationPrefs.getBoolean("chime_on_open", true));
        chimeSwitch.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                AppClass.applicationPrefs.edit().putBoolean("chime_on_open", true).apply();
                // CompoundButton only notifies its listener when the state actually changes, so
                // setting the value the switch already has does not call this listener again.
                chimeSwitch.setChecked(true);
            }
            else {
                AppClass.applicationPrefs.edit().putBoolean("chime_on_open", false).apply();
                chimeSwitch.setChecked(false);
            }
        });

            // Only the three stored values are mapped; any other string leaves the label with
            // whatever text the layout gives it.
            String darkModePref = AppClass.applicationPrefs.getString("dark_mode", "automatic");
            switch (darkModePref) {
                case "automatic":
                    darkModeValue.setText("Automatic");
                    break;

                case "on":
                    darkModeValue.setText("Always on");
                    break;

                case "off":
                    darkModeValue.setText("Always off");
                    break;
            }

        meditationMusicPreferenceHolder = findViewById(R.id.meditationMusicPreferenceHolder);
        meditationMusicSwitch = findViewById(R.id.meditationMusicSwitch);
        meditationMusicDurationPreferenceHolder = findViewById(R.id.meditationMusicDurationPreferenceHolder);
        meditationMusicDurationValue = findViewById(R.id.meditationMusicDurationValue);
        meditationGongPreferenceHolder = findViewById(R.id.meditationGongPreferenceHolder);
        meditationGongValue = findViewById(R.id.meditationGongValue);
        // DURATION_EOM is both the value used when nothing is stored and one of the entries in the
        // duration menu, so an unset preference shows the same text as that entry.
        meditationMusicDurationValue.setText(MeditationMusicTimerPreferenceData.getMinutesDurationTextForMeditation(AppClass.applicationPrefs.getInt("meditation_music_preference_duration_mins", MeditationMusicTimerPreferenceData.DURATION_EOM)));
        try {
            // Stored values are lower case, so "gong" becomes "Gong" to match the popup titles in
            // onClick.
            String valueOfGong =  AppClass.applicationPrefs.getString("meditation_preference_ending_bell", "chime");
            String capitalizedValueOfGong = valueOfGong.substring(0, 1).toUpperCase() + valueOfGong.substring(1).toLowerCase();
            meditationGongValue.setText(capitalizedValueOfGong);
        } catch (Exception e) {
            // Any exception from the substring calls falls back to showing the default "Chime".
            meditationGongValue.setText("Chime");
        }

        breatheVoicePreferenceHolder = findViewById(R.id.breatheVoicePreferenceHolder);
        breatheVoiceSwitch = findViewById(R.id.breatheVoiceSwitch);
        breatheVoiceSwitch.setChecked(AppClass.applicationPrefs.getBoolean("breathe_voice_guidance", true));
        // Unlike the other switches, this listener only writes the preference and never sets the
        // switch again.
        breatheVoiceSwitch.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) AppClass.applicationPrefs.edit().putBoolean("breathe_voice_guidance", true).apply();
            else AppClass.applicationPrefs.edit().putBoolean("breathe_voice_guidance", false).apply();
        });

        streamPreferenceHolder = findViewById(R.id.streamPreferenceHolder);
        streamPreferenceSwitch = findViewById(R.id.streamPreferenceSwitch);

        deleteContentHolder = findViewById(R.id.deleteContentHolder);
        googleFitHolder = findViewById(R.id.googleFitHolder);
        googleFitSwitch = findViewById(R.id.googleFitSwitch);
        privacyHolder = findViewById(R.id.privacyHolder);
        tosHolder = findViewById(R.id.tosHolder);

        // Needed before the scroll listener below, which reads its offset on every scroll.
        scrollView = findViewById(R.id.scrollView);

        // remember the scroll position so it can be restored on resume
        scrollChangedListener = () -> scrollY = scrollView.getScrollY();

        // A view's tree observer can change when it is attached to a window, so the scroll
        // listener is added on attach and removed on detach rather than once here.
        scrollView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                try {
                    v.getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
                } catch (Exception e) {}
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                try {
                    v.getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
                } catch (Exception e) {}
            }
        });

        // turn meditation music on or off
        meditationMusicSwitch.setChecked(AppClass.applicationPrefs.getBoolean("meditation_music_preference", true));
        meditationMusicSwitch.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                AppClass.applicationPrefs.edit().putBoolean("meditation_music_preference", true).apply();
                meditationMusicSwitch.setChecked(true);
            }
            else {
                AppClass.applicationPrefs.edit().putBoolean("meditation_music_preference", false).apply();
                meditationMusicSwitch.setChecked(false);
            }
        });

        // turn stream over download on/off
        streamPreferenceSwitch.setChecked(AppClass.applicationPrefs.getBoolean("playback_download_over_stream", true));
        // Turning the switch on saves at once; turning it off only takes effect after the user
        // confirms in the dialog.
        streamPreferenceSwitch.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                Toast.makeText(getApplicationContext(), "Content will now be downloaded before starting", Toast.LENGTH_SHORT).show();
                AppClass.applicationPrefs.edit().putBoolean("playback_download_over_stream", true).apply();
                streamPreferenceSwitch.setChecked(true);
            }
            else {
                // While the dialog is open the switch already shows off but the stored value is
                // still true.
                new AlertDialog.Builder(SettingsActivity.this)
                        .setTitle("Are you sure?")
                        .setMessage("We don't recommend changing this because internet connection fluctuations during a session can lead to a premature ending of your meditation, music, or story.\n\nAny files that are downloaded for your mindful activity are temporary, and deleted immediately after your session ends so keeping this option enabled does not affect the amount of storage space on your device.\n\nIf you'd still like to continue, press confirm.")
                        .setOnCancelListener(dialogInterface -> {
                            // Back press or outside tap restores the setting. Because the switch
                            // is off at this moment, setChecked(true) calls the switch listener
                            // again with true, which writes true once more and shows the
                            // "downloaded" toast.
                            AppClass.applicationPrefs.edit().putBoolean("playback_download_over_stream", true).apply();
                            streamPreferenceSwitch.setChecked(true);
                        })
                        .setPositiveButton("Confirm", (dialogInterface, i) -> {
                            Toast.makeText(getApplicationContext(), "Content will now be streamed directly", Toast.LENGTH_SHORT).show();
                            // Confirm is the only path that stores false.
                            AppClass.applicationPrefs.edit().putBoolean("playback_download_over_stream", false).apply();
                            streamPreferenceSwitch.setChecked(false);
                        })
                        .setNegativeButton("Cancel", (dialog, which) -> {
                            // Same revert as cancelling, and likewise calls the switch listener
                            // again with true.
                            AppClass.applicationPrefs.edit().putBoolean("playback_download_over_stream", true).apply();
                            streamPreferenceSwitch.setChecked(true);
                        })
                        .show();
            }
        });

        // intialize Google Fit switch
        if (hasGoogleFitPermission() && (AppClass.applicationPrefs.getBoolean("active_premium_subscription", false) || AppClass.applicationPrefs.getBoolean("initial_free_access", false)))
            googleFitSwitch.setChecked(AppClass.applicationPrefs.getBoolean("sync_google_fit", false));
        else googleFitSwitch.setChecked(false);

        // set up switch
        googleFitSwitch.setOnCheckedChangeListener((compoundButton, b) -> {
            // Turning on runs three checks in order: entitlement, then existing permission, then a
            // permission request.
            if (b) {
                // Users with neither the premium flag nor the free-access flag are sent to the
                // paywall instead.
                if (!AppClass.applicationPrefs.getBoolean("active_premium_subscription", false) && !AppClass.applicationPrefs.getBoolean("initial_free_access", false)) {
                    // The switch was just turned on, so this change calls the listener again with
                    // false, which stores sync as false and signs out of Google.
                    googleFitSwitch.setChecked(false);
                    Toast.makeText(getApplicationContext(), "Upgrade your membership to sync with Google Fit ", Toast.LENGTH_SHORT).show();
                    Intent toPaywall = new Intent(getApplicationContext(), PaywallDefaultActivity.class);
                    startActivity(toPaywall);
                }
                else {
                    // With permission already granted, sync is stored at once; otherwise the
                    // switch stays on until onActivityResult sets both the stored value and the
                    // switch.
                    if (hasGoogleFitPermission()) {
                        AppClass.applicationPrefs.edit().putBoolean("sync_google_fit", true).apply();
                        googleFitSwitch.setChecked(true);
                    }
                    else askGoogleFitPermission();
                }
            }
            else {
                AppClass.applicationPrefs.edit().putBoolean("sync_google_fit", false).apply();
                googleFitSwitch.setChecked(false);
                // Turning sync off also signs the Google account out, so the next enable goes
                // through the permission request again.
                signOutGoogle();
            }
        });

        // assign click listeners to UI elements
        close.setOnClickListener(this);
        // Rows that wrap a switch toggle it from onClick, so a tap on the row runs the same
        // listener as a tap on the switch.
        sceneHolder.setOnClickListener(this);
        notificationsHolder.setOnClickListener(this);
        chimePreferenceHolder.setOnClickListener(this);
        darkModePreferenceHolder.setOnClickListener(this);
        meditationMusicPreferenceHolder.setOnClickListener(this);
        meditationMusicDurationPreferenceHolder.setOnClickListener(this);
        meditationGongPreferenceHolder.setOnClickListener(this);
        breatheVoicePreferenceHolder.setOnClickListener(this);
        streamPreferenceHolder.setOnClickListener(this);
        deleteContentHolder.setOnClickListener(this);
        googleFitHolder.setOnClickListener(this);
        privacyHolder.setOnClickListener(this);
        tosHolder.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (getApplicationContext() != null) {
            // Posted so it runs after layout; before that getTop() and smoothScrollTo would have
            // no laid-out positions to work with.
            scrollView.post(() -> {
                try {
                    // A caller can pass "jump_to_option" to land on a specific row; for the stream
                    // option the target becomes that row's top offset, overriding any remembered
                    // position.
                    String scrollOption = getIntent().getStringExtra("jump_to_option");
                    if (scrollOption != null) {
                        switch (scrollOption) {
                            case "playback_download_over_stream":
                                // Writing the static field means this offset is also remembered
                                // for later resumes until the user scrolls again.
                                scrollY = streamPreferenceHolder.getTop();
                                break;
                        }
                    }
                } catch (Exception e) {}
                // With a zero offset no scroll is made, so the view stays at the top.
                if (scrollY != 0) scrollView.smoothScrollTo(0, scrollY);
            });
        }
    }

    /**
     * GOOGLE FIT
     */
    private void askGoogleFitPermission() {
        // Signs out first so the permission request runs from a fresh sign-in rather than the
        // current session.
        signOutGoogle();
        // The result comes back through onActivityResult with FIT_REQUEST_OAUTH_REQUEST_CODE.
        GoogleSignIn.requestPermissions(
                SettingsActivity.this,
                FIT_REQUEST_OAUTH_REQUEST_CODE,
                GoogleSignIn.getLastSignedInAccount(getApplicationContext()),
                fitnessOptions);
    }

    private void signOutGoogle() {
        // Uses the default sign-in options only to get a client whose signOut clears the app's
        // Google session; the returned task is not awaited.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build();
        GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(getApplicationContext(), gso);
        googleSignInClient.signOut();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Sync is enabled only when the result is OK and comes from the Fit permission request.
        if (resultCode == RESULT_OK && requestCode == FIT_REQUEST_OAUTH_REQUEST_CODE) {
            AppClass.applicationPrefs.edit().putBoolean("sync_google_fit", true).apply();
            googleFitSwitch.setChecked(true);
        } else {
            Toast.makeText(getApplicationContext(), "Permission not granted to sync with Google Fit", Toast.LENGTH_SHORT).show();
            AppClass.applicationPrefs.edit().putBoolean("sync_google_fit", false).apply();
            googleFitSwitch.setChecked(false);
        }
    }

    private boolean hasGoogleFitPermission() {
        // Checks the last signed-in account against fitnessOptions, so true means that account
        // holds the activity summary write scope.
        return GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(getApplicationContext()), fitnessOptions);
    }

    /**
     * ON CLICK
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Rows are matched by view id in a single chain, so each tap runs exactly one branch.
        if (id == R.id.close) finish();
        else if (id == R.id.sceneHolder) startActivity(new Intent(getApplicationContext(), SceneSettingsActivity.class));
        else if (id == R.id.notificationsHolder) startActivity(new Intent(getApplicationContext(), NotificationsActivity.class));
        else if (id == R.id.chimePreferenceHolder) chimeSwitch.toggle();
        else if (id == R.id.darkModePreferenceHolder) {
            // Menu titles are also the label texts, so the chosen title can be shown directly and
            // matched in the switch below.
            PopupMenu popup = new PopupMenu(getApplicationContext(), darkModeValue);
            popup.getMenu().add("Automatic");
            popup.getMenu().add("Always on");
            popup.getMenu().add("Always off");
            popup.setOnMenuItemClickListener(item -> {
                String title = (String) item.getTitle();
                switch (title) {
                    case "Automatic":
                        // commit() writes synchronously so the new value is already saved when
                        // recreate() runs and onCreate reads "dark_mode" again.
                        AppClass.applicationPrefs.edit().putString("dark_mode", "automatic").commit();
                        break;

                    case "Always on":
                        AppClass.applicationPrefs.edit().putString("dark_mode", "on").commit();
                        break;

                    case "Always off":
                        AppClass.applicationPrefs.edit().putString("dark_mode", "off").commit();
                        break;
                }
                darkModeValue.setText(title);
                // Recreating restarts the activity so the theme chosen in onCreate applies; the
                // static scrollY brings the user back to the same place.
                recreate();
                return true;
            });
            popup.show();
        }
        else if (id == R.id.meditationMusicPreferenceHolder) meditationMusicSwitch.toggle();
        else if (id == R.id.meditationMusicDurationPreferenceHolder) {
            PopupMenu popup = new PopupMenu(getApplicationContext(), meditationMusicDurationValue);
            // The entries are added in the order the menu shows them: no limit, end of meditation,
            // then fixed durations from one minute up to two hours.
            popup.getMenu().add(MeditationMusicTimerPreferenceData.getMinutesDurationTextForMeditation(MeditationMusicTimerPreferenceData.DURATION_INF));
            popup.getMenu().add(MeditationMusicTimerPreferenceData.getMinutesDurationTextForMeditation(MeditationMusicTimerPreferenceData.DURATION_EOM));
            popup.getMenu().add(MeditationMusicTimerPreferenceData.getMinutesDurationTextForMeditation(MeditationMusicTimerPreferenceData.DURATION_1MIN));
            popup.getMenu().add(MeditationMusicTimerPreferenceData.getMinutesDurationTextForMeditation(MeditationMusicTimerPreferenceData.DURATION_2MIN));
            popup.getMenu().add(MeditationMusicTimerPreferenceData.getMinutesDurationTextForMeditation(MeditationMusicTimerPreferenceData.DURATION_5MIN));
            popup.getMenu().add(MeditationMusicTimerPreferenceData.getMinutesDurationTextForMeditation(MeditationMusicTimerPreferenceData.DURATION_10MIN));
            popup.getMenu().add(MeditationMusicTimerPreferenceData.getMinutesDurationTextForMeditation(MeditationMusicTimerPreferenceData.DURATION_15MIN));
            popup.getMenu().add(MeditationMusicTimerPreferenceData.getMinutesDurationTextForMeditation(MeditationMusicTimerPreferenceData.DURATION_30MIN));
            popup.getMenu().add(MeditationMusicTimerPreferenceData.getMinutesDurationTextForMeditation(MeditationMusicTimerPreferenceData.DURATION_45MIN));
            popup.getMenu().add(MeditationMusicTimerPreferenceData.getMinutesDurationTextForMeditation(MeditationMusicTimerPreferenceData.DURATION_1HOUR));
            popup.getMenu().add(MeditationMusicTimerPreferenceData.getMinutesDurationTextForMeditation(MeditationMusicTimerPreferenceData.DURATION_2HOUR));
            popup.setOnMenuItemClickListener(item -> {
                String title = (String) item.getTitle();
                // The chosen title is compared with the text of each constant in turn and the
                // first equal one is stored; if two constants gave the same text, the earlier one
                // would win.
                if (title.equals(MeditationMusicTimerPreferenceData.getMinutesDurationTextForMeditation(MeditationMusicTimerPreferenceData.DURATION_INF))) AppClass.applicationPrefs.edit().putInt("meditation_music_preference_duration_mins", MeditationMusicTimerPreferenceData.DURATION_INF).apply();
                else if (title.equals(MeditationMusicTimerPreferenceData.getMinutesDurationTextForMeditation(MeditationMusicTimerPreferenceData.DURATION_EOM))) AppClass.applicationPrefs.edit().putInt("meditation_music_preference_duration_mins", MeditationMusicTimerPreferenceData.DURATION_EOM).apply();
                else if (title.equals(MeditationMusicTimerPreferenceData.getMinutesDurationTextForMeditation(MeditationMusicTimerPreferenceData.DURATION_1MIN))) AppClass.applicationPrefs.edit().putInt("meditation_music_preference_duration_mins", MeditationMusicTimerPreferenceData.DURATION_1MIN).apply();
                else if (title.equals(MeditationMusicTimerPreferenceData.getMinutesDurationTextForMeditation(MeditationMusicTimerPreferenceData.DURATION_2MIN))) AppClass.applicationPrefs.edit().putInt("meditation_music_preference_duration_mins", MeditationMusicTimerPreferenceData.DURATION_2MIN).apply();
                else if (title.equals(MeditationMusicTimerPreferenceData.getMinutesDurationTextForMeditation(MeditationMusicTimerPreferenceData.DURATION_5MIN))) AppClass.applicationPrefs.edit().putInt("meditation_music_preference_duration_mins", MeditationMusicTimerPreferenceData.DURATION_5MIN).apply();
                else if (title.equals(MeditationMusicTimerPreferenceData.getMinutesDurationTextForMeditation(MeditationMusicTimerPreferenceData.DURATION_10MIN))) AppClass.applicationPrefs.edit().putInt("meditation_music_preference_duration_mins", MeditationMusicTimerPreferenceData.DURATION_10MIN).apply();
                else if (title.equals(MeditationMusicTimerPreferenceData.getMinutesDurationTextForMeditation(MeditationMusicTimerPreferenceData.DURATION_15MIN))) AppClass.applicationPrefs.edit().putInt("meditation_music_preference_duration_mins", MeditationMusicTimerPreferenceData.DURATION_15MIN).apply();
                else if (title.equals(MeditationMusicTimerPreferenceData.getMinutesDurationTextForMeditation(MeditationMusicTimerPreferenceData.DURATION_30MIN))) AppClass.applicationPrefs.edit().putInt("meditation_music_preference_duration_mins", MeditationMusicTimerPreferenceData.DURATION_30MIN).apply();
                else if (title.equals(MeditationMusicTimerPreferenceData.getMinutesDurationTextForMeditation(MeditationMusicTimerPreferenceData.DURATION_45MIN))) AppClass.applicationPrefs.edit().putInt("meditation_music_preference_duration_mins", MeditationMusicTimerPreferenceData.DURATION_45MIN).apply();
                else if (title.equals(MeditationMusicTimerPreferenceData.getMinutesDurationTextForMeditation(MeditationMusicTimerPreferenceData.DURATION_1HOUR))) AppClass.applicationPrefs.edit().putInt("meditation_music_preference_duration_mins", MeditationMusicTimerPreferenceData.DURATION_1HOUR).apply();
                else if (title.equals(MeditationMusicTimerPreferenceData.getMinutesDurationTextForMeditation(MeditationMusicTimerPreferenceData.DURATION_2HOUR))) AppClass.applicationPrefs.edit().putInt("meditation_music_preference_duration_mins", MeditationMusicTimerPreferenceData.DURATION_2HOUR).apply();
                // The label is set from the title whichever branch matched.
                meditationMusicDurationValue.setText(title);
                return true;
            });
            popup.show();
        }
        else if (id == R.id.meditationGongPreferenceHolder) {
            PopupMenu popup = new PopupMenu(getApplicationContext(), meditationGongValue);
            popup.getMenu().add("None");
            popup.getMenu().add("Gong");
            popup.getMenu().add("Chime");
            popup.getMenu().add("Bell");
            popup.setOnMenuItemClickListener(item -> {
                String title = (String) item.getTitle();
                // Choosing "None" only saves the setting; the other three also play their sound
                // once as a preview.
                if (title.equals("None")) AppClass.applicationPrefs.edit().putString("meditation_preference_ending_bell", "none").commit();
                else if (title.equals("Gong")){
                    AppClass.applicationPrefs.edit().putString("meditation_preference_ending_bell", "gong").commit();
                    try {
                        // MediaPlayer.create returns null if the sound cannot be prepared; the
                        // call on null then throws, which the empty catch absorbs, so the setting
                        // is still saved with no preview.
                        MediaPlayer mpBell = MediaPlayer.create(getApplicationContext(), R.raw.subtle_gong);
                        // Releasing on completion frees the player after the preview, since no
                        // field keeps a reference to it.
                        mpBell.setOnCompletionListener(MediaPlayer::release);
                        mpBell.start();
                    } catch (Exception e) {}
                }
                else if (title.equals("Chime")){
                    AppClass.applicationPrefs.edit().putString("meditation_preference_ending_bell", "chime").commit();
                    try {
                        MediaPlayer mpBell = MediaPlayer.create(getApplicationContext(), R.raw.gentle_chime);
                        mpBell.setOnCompletionListener(MediaPlayer::release);
                        mpBell.start();
                    } catch (Exception e) {}
                }
                else if (title.equals("Bell")) {
                    AppClass.applicationPrefs.edit().putString("meditation_preference_ending_bell", "bell").commit();
                    try {
                        MediaPlayer mpBell = MediaPlayer.create(getApplicationContext(), R.raw.meditation_bell);
                        mpBell.setOnCompletionListener(MediaPlayer::release);
                        mpBell.start();
                    } catch (Exception e) {}
                }
                meditationGongValue.setText(title);
                return true;
            });
            popup.show();
        }
        else if (id == R.id.breatheVoicePreferenceHolder) breatheVoiceSwitch.toggle();
        else if (id == R.id.streamPreferenceHolder) streamPreferenceSwitch.toggle();
        else if (id == R.id.deleteContentHolder) {
            // One listener serves both buttons, told apart by "which"; "No" does nothing.
            DialogInterface.OnClickListener onClickListener = (dialog, which) -> {
                switch (which){
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;

                    case DialogInterface.BUTTON_POSITIVE:
                        deleteAllContent();
                        // The snackbar appears whether or not every file was actually deleted.
                        Snackbar.make(deleteContentHolder, "Downloads removed", Snackbar.LENGTH_LONG).show();
                        break;
                }
            };
            new AlertDialog.Builder(SettingsActivity.this)
                    .setMessage("Delete all downloads?")
                    .setPositiveButton("Yes", onClickListener)
                    .setNegativeButton("No", onClickListener)
                    .show();
        }
        else if (id == R.id.googleFitHolder) {
            // Same entitlement check as in the switch listener, so users who lack it go to the
            // paywall before any toggle happens.
            if (!AppClass.applicationPrefs.getBoolean("active_premium_subscription", false) && !AppClass.applicationPrefs.getBoolean("initial_free_access", false)) {
                Toast.makeText(getApplicationContext(), "Upgrade your membership to sync with Google Fit ", Toast.LENGTH_SHORT).show();
                Intent toPaywall = new Intent(getApplicationContext(), PaywallDefaultActivity.class);
                startActivity(toPaywall);
            }
            else googleFitSwitch.toggle();
        }
        else if (id == R.id.privacyHolder) startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://meditation-app.example/legal/privacy")));
        else if (id == R.id.tosHolder) startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://meditation-app.example/legal/terms")));
    }

    private void deleteAllContent() {
        // Clears only plain files directly inside AppClass.ROOT_DIR; subdirectories and their
        // contents are left in place.
        File dir = new File(AppClass.ROOT_DIR);
        if (dir.isDirectory()) {
            // list() returns null when the path cannot be read, so that case deletes nothing.
            String[] children = dir.list();
            if (children != null) {
                for (String child : children) {
                    File contentFile = new File(dir, child);
                    if (!contentFile.isDirectory()) {
                        // The boolean result of delete() is ignored, so a file that cannot be
                        // removed is skipped silently.
                        contentFile.delete();
                    }
                }
            }
        }
    }
}
