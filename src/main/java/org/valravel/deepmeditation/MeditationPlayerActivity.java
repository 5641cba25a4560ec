/*
 * Runs the full-screen player for a guided meditation. It picks a theme, starts and binds
 * PlayerService, then keeps the play/pause control, title and background image in step with the
 * service through broadcasts handled by PlaybackReceiver. Track identity and playback flags live
 * in static fields of PlayerService. For a new launch this activity writes them before binding, so
 * onServiceConnected can restart playback for the chosen track. All buttons go through one onClick
 * handler, and offline storage runs from the download button through a permission check into
 * startDownload and the background DownloadTask. onDestroy undoes the binding, the periodic UI
 * updates and the receiver registration.
 */
package org.valravel.deepmeditation;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.StatFs;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import c.b.c.n;
import c.b.c.o;
import c.b.c.v.i_2;
import c.c.a.c_2;
import c.g.c.r.p;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.skydoves.elasticviews.ElasticLayout;
import com.triggertrap.seekarc.SeekArc;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

import app.common.support.FavoriteRequest;
import app.common.support.FavoriteResponseListener;
import app.common.support.ImageLoader;
import app.common.support.ImageRequest;
import app.common.support.UpdateRunnable;

/**
 * Registered as the click listener for every control in onCreate, so a single switch in onClick
 * dispatches by view id.
 */
public class MeditationPlayerActivity extends AppCompatActivity implements View.OnClickListener {

    public ElasticLayout playPauseButton;
    public ImageView alertIcon;
    public ImageView backgroundImage;
    public ImageView minimizeButton;
    public ImageView downloadButton;
    public ImageView shareButton;
    public ImageView playPauseIcon;
    public ImageView favoriteButton;
    public ProgressBar favoriteSpinner;
    public ProgressBar playPauseSpinner;
    /**
     * Base directory for offline files. It is filled in onCreate from the external files dir, or
     * else the internal files dir, and every offline path appends "/Calm Studio/Calm Sessions/"
     * plus the track name to it.
     */
    public String storagePath = "";
    public TextView contentTitle;
    public TextView currentPosText;
    public TextView invertPosText;
    public RelativeLayout alertButton;
    public RelativeLayout notesButton;
    public RelativeLayout stopButton;
    /**
     * Mirrors the "player_ending_bell" preference. It is set in onCreate, then flipped by the
     * alert button and its dialog, and always written back to prefs together with the field.
     */
    public boolean endingBellEnabled = false;
    public SeekArc seekArc;
    /**
     * Set to null when the update runnable is stopped, so every later removal checks it for null
     * first.
     */
    public Handler uiHandler = new Handler();
    public Runnable updateRunnable;
    /**
     * Null until onServiceConnected and again after onServiceDisconnected, so each use is guarded
     * by a null check.
     */
    public PlayerService playerService = null;
    public Intent serviceIntent = null;
    public PlaybackReceiver playerReceiver;
    public Intent launchIntent;
    public Context appContext;
    public FirebaseAnalytics analytics;
    /**
     * Kept so the progress dialog's cancel listener can cancel the running download.
     */
    public DownloadTask downloadTask;



    /**
     * Turns milliseconds into "m:ss", where minutes are not capped at 60. Example: 125000 ms gives
     * 125 s, which is 2 minutes and "5" seconds, padded to "2:05".
     */
    public static String formatTime(MeditationPlayerActivity activity, long millis) {

        long duration = millis / 1000;
        long minutes = duration / 60;
        // The remainder is 0 to 59, so it has one or two digits; a single digit gets a leading
        // "0".
        String seconds = Long.toString(duration % 60);
        String sec = new StringBuilder().append(minutes).append(":")
                .append(seconds.length()>=2?seconds.substring(0, 2):"0"+seconds).toString();
        return sec;
    }

    /**
     * Prepares the target folder and files, checks free space, then shows a cancellable progress
     * dialog and starts DownloadTask on PlayerService.trackUrl. Failures while creating folders or
     * files are only printed, so the space check and the download still run.
     */
    public void startDownload(File myDirectory, String storagePath) {
        try {
            myDirectory.mkdirs();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        File myFile;
        // A ".nomedia" file sits in the same folder as the sessions.
        File nomedia = new File(storagePath + "/Calm Studio/Calm Sessions/.nomedia");
        // This creates an empty .mp3 placeholder. Because the download and cancel paths test for a
        // length over 100 bytes, an empty placeholder still counts as not downloaded.
        myFile = new File(storagePath + "/Calm Studio/Calm Sessions/" + PlayerService.trackName + ".mp3");
        try {
            nomedia.createNewFile();
            myFile.createNewFile();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        // Stays 0 if StatFs throws, which leads to the "not enough space" toast.
        long availableSpace = 0;
        try {
            StatFs stat = new StatFs(new File(this.storagePath).getPath());
            long bytesAvailable = 0;
            // Free bytes equal block size times available blocks. Both are longs, so large volumes
            // do not overflow int.
            bytesAvailable = (long) stat.getBlockSizeLong() * (long) stat.getAvailableBlocksLong();
            availableSpace = bytesAvailable;


        } catch (Exception e) {
        }
        // Only download if space is available on SD card
        if (availableSpace > (long) 2) {
            ProgressDialog progressDialog = new ProgressDialog(MeditationPlayerActivity.this);
            progressDialog.setMessage("Saving meditation to device. Please wait...");
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(true);
            // On cancel, the task is interrupted, the players are released and the .mp3 is
            // deleted. The icons reset to download and play only if the delete succeeded, and any
            // exception here is swallowed.
            progressDialog.setOnCancelListener(dialogInterface -> {
                try {
                    this.downloadTask.cancel(true);
                    if(playerService != null) {
                        playerService.releasePlayers();
                    }
                    File fileToDelete = new File(this.storagePath + "/Calm Studio/Calm Sessions/" + PlayerService.trackName + ".mp3");
                    boolean deleted = fileToDelete.delete();
                    if (deleted) {
                        downloadButton.setImageResource(R.drawable.download);

                        if(playPauseIcon != null) {
                            p.G(appContext).t(R.drawable.play).J(playPauseIcon);
                        }
                    }
                } catch(Exception e) {
                }
            });
            // The dialog must be shown before the task starts, because DownloadTask updates and
            // dismisses this same instance.
            progressDialog.show();

            String id = ApplicationClass.prefs.getString("userid", "");
            // The task gets the same storagePath and track name that the button and onResume use,
            // so all of them resolve the same file.
            this.downloadTask = new DownloadTask(MeditationPlayerActivity.this, progressDialog, id, this.storagePath
            , PlayerService.trackName
            , "");
            // Execute the download asynchronously

            downloadTask.execute(PlayerService.trackUrl);

            // Shown while the download runs in the background; completion or an error is reported
            // later by onPostExecute.
            Toast.makeText(getApplicationContext(),
                    "Adding " + PlayerService.trackTitle + " to this device's offline storage.",
                    Toast.LENGTH_LONG).show();

            // Logs a "track_download" analytics event, with the track name under
            // "track_download"'s "track_name" key.
            Bundle bundle = new Bundle();
            bundle.putString("track_name", PlayerService.trackName);
            analytics.a("track_download", bundle);
        } else {
            // Inform the user to make space on their SD card
            Toast.makeText(getApplicationContext(),
                    "Your device might not have enough space to download this file",
                    Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Reads the launch intent, applies the theme, inflates the layout, wires the views, registers
     * the broadcasts, starts and binds PlayerService, and kicks off the UI update runnable. The
     * order matters, because the theme must be applied before super.onCreate and setContentView
     * for the inflated views to use it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.launchIntent = getIntent();

        // Any one of three tests selects the dark theme: night mode, a current track name
        // containing "sleep", or an incoming "value" extra containing "sleep".
        boolean nightModeOn = ApplicationClass.prefs.getBoolean("NIGHT_MODE", false);

        // Use the dark theme in night mode and for sleep meditations
        if(nightModeOn) {
            setTheme(R.style.DarkPlayerTheme);
        } else if(PlayerService.trackName != null && PlayerService.trackName.contains("sleep")) {
            setTheme(R.style.DarkPlayerTheme);
        } else {
            if(launchIntent != null && launchIntent.getStringExtra("value") != null && launchIntent.getStringExtra("value").contains("sleep")) setTheme(R.style.DarkPlayerTheme);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meditation_player);
        // Track data is taken from the intent only when "startNew" is true. Otherwise the activity
        // reattaches to whatever PlayerService already holds.
        if(launchIntent != null && launchIntent.getStringExtra("value") != null) {
            if(launchIntent.getBooleanExtra("startNew", false)) {
                PlayerService.trackName = launchIntent.getStringExtra("value");
                PlayerService.noMusic = launchIntent.getBooleanExtra("noMusicVersion",false);
            }

        }

        this.appContext = getApplicationContext();

        backgroundImage = findViewById(R.id.background);
        minimizeButton = findViewById(R.id.minimize);
        favoriteButton = findViewById(R.id.favorite);
        favoriteSpinner = findViewById(R.id.favoriteSpinner);
        downloadButton = findViewById(R.id.download);
        shareButton = findViewById(R.id.share);
        contentTitle = findViewById(R.id.contentTitle);

        seekArc = findViewById(R.id.circularSeekBar);
        playPauseButton = findViewById(R.id.playPauseBut);
        playPauseIcon = findViewById(R.id.playPauseIV);
        playPauseSpinner = findViewById(R.id.playPauseSpinner);
        currentPosText = findViewById(R.id.currentPosTV);
        invertPosText = findViewById(R.id.invertPosTV);
        alertButton = findViewById(R.id.alertBut);
        alertIcon = findViewById(R.id.alertIV);
        notesButton = findViewById(R.id.notesBut);
        stopButton = findViewById(R.id.stopBut);

        // An empty "userid" means the user is not signed in, and the same test gates notes and
        // favourites in onClick.
        if(ApplicationClass.prefs.getString("userid", "").equals("")) {
            notesButton.setVisibility(View.GONE);
        }


        this.analytics = FirebaseAnalytics.getInstance(getApplicationContext());

        // Initialize storage path
        if (getExternalFilesDir(null) != null) storagePath = getExternalFilesDir(null).toString();
        else if (getFilesDir() != null) storagePath = getFilesDir().toString();

        // Any failure while setting the initial play icon is ignored.
        try {
            ((ImageLoader) c_2.c(this).c(this)).t(R.drawable.play).J(playPauseIcon);

        } catch(Exception e) {
        }
        // Register receiver
        if(playerReceiver == null) playerReceiver = new PlaybackReceiver();
        // A single receiver is registered under four separate filters. One unregisterReceiver call
        // in onDestroy removes all of them.
        IntentFilter filter =
                new IntentFilter("ESCAPE_PLAYER_BOUND_ACTIVITY_REFRESH_PLAY_PAUSE_STATE");
        registerReceiver(playerReceiver, filter);
        IntentFilter filterRefresh =
                new IntentFilter("ESCAPE_PLAYER_BOUND_ACTIVITY_REFRESH_CURRENT_TRACK_DETAILS");
        registerReceiver(playerReceiver, filterRefresh);
        IntentFilter filterServiceDead =
                new IntentFilter("ESCAPE_PLAYER_BOUND_ACTIVITY_SERVICE_KILLED");
        registerReceiver(playerReceiver, filterServiceDead);
        IntentFilter filterPlayerEnded =
                new IntentFilter("ESCAPE_PLAYER_BOUND_ACTIVITY_MEDITATION_ENDED");
        registerReceiver(playerReceiver, filterPlayerEnded);


        // Only user drags are acted on, so progress set in code does not trigger a seek back into
        // the player.
        seekArc.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {

            @Override
            public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
                if(fromUser) {
                    if(MeditationPlayerActivity.this.seekArc != null) {
                        // Seeking needs a bound service with an active player and no pending play
                        // request. It treats progress as a percentage of the track duration:
                        // progress 25 on a duration of 600000 gives seekTo2(150000).
                        if(playerService != null && playerService.hasActivePlayer() && !PlayerService.playRequested) {
                            // Seek to the selected position
                            playerService.seekTo2((int)((double)progress/100.00 * (double) playerService.getTrackDuration()));
                            // Rumble pulse to indicate seek
                            Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                            // A 20 ms pulse uses VibrationEffect on API 26 and up and the older
                            // vibrate(long) below that. Any failure to vibrate is ignored.
                            try {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    v.vibrate(VibrationEffect.createOneShot(20, VibrationEffect.DEFAULT_AMPLITUDE));
                                } else {
                                    v.vibrate(20);
                                }
                            } catch(Exception e) {
                            }
                        }
                    }
                }

            }

            // The other two callbacks of the listener interface are left empty.
            @Override
            public void a(SeekArc seekArc) {
            }

            @Override
            public void c(SeekArc seekArc) {
            }
        });



        // Highlight the ending bell button if the ending bell is enabled
        endingBellEnabled = ApplicationClass.prefs.getBoolean("player_ending_bell", true);

        // The highlight background marks the bell as on, and removing it (resource 0) marks it as
        // off.
        if (endingBellEnabled) {
            alertIcon.setBackgroundResource(R.drawable.translucent_text_background);
        }
        // If a sleep meditation is being played then fade out the ending bell button
        if(PlayerService.trackName != null && PlayerService.trackName.contains("sleep")) {
            // For sleep tracks the button is dimmed and its highlight is cleared, even when the
            // preference is on.
            alertIcon.setAlpha((float)0.30);
            alertIcon.setBackgroundResource(0);
        }

        // Ensures that media volume can always change where ever user is, even if active sounds are not yet loaded.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Any running TimerService is stopped before the player service starts, and failures are
        // ignored.
        try{
            stopService(new Intent(this,TimerService.class));
        }catch(Exception e){}


        // Start the player service
        serviceIntent = new Intent(this, PlayerService.class);
        // The action tells PlayerService to run in the foreground, and "callerName" identifies
        // this player as its caller.
        serviceIntent.setAction("ESCAPE_PLAYER_ACTION_START_FOREGROUND_SERVICE");
        serviceIntent.putExtra("callerName", "meditation");
        try {
            // From API 26 a started service must be started through startForegroundService. Older
            // versions use plain startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(serviceIntent);
            } else {
                startService(serviceIntent);
            }

            // Bind to the player service
            bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch(Exception e) {
            // If starting or binding throws, for example because the platform refuses a service
            // start while the app is not in the foreground, the user is told to retry and the
            // screen closes.
            Toast.makeText(getApplicationContext(),
                    "Please try again while the application is in focus",
                    Toast.LENGTH_SHORT).show();
            finish();
        }

        // Start the realtime UI update runnable
        this.uiHandler = null;
        this.uiHandler = new Handler();
        // UpdateRunnable receives this activity. runOnUiThread runs it right away when called on
        // the UI thread, as it is here.
        this.updateRunnable = new UpdateRunnable(MeditationPlayerActivity.this);
        this.runOnUiThread(updateRunnable);

        // Register button listeners
        minimizeButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        alertButton.setOnClickListener(this);
        notesButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);


    }

    /** Defines callbacks for service binding, passed to bindService() */
    public ServiceConnection serviceConnection = new ServiceConnection() {

        // Stores the service instance. Then it either restarts playback for a new launch or asks
        // the receiver to refresh the play/pause state, and finally loads the track details.
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // Bound to PlayerService, get its instance from the binder
            PlayerService.PlayerBinder playerBinder = (PlayerService.PlayerBinder) service;
            playerService = playerBinder.getService();

            // For a new launch the pending-play flag is cleared and old players are released
            // before startPlayback, so the track just written into PlayerService.trackName is the
            // one that starts.
            if(launchIntent != null && launchIntent.getBooleanExtra("startNew", false)) {
                PlayerService.playRequested = false;
                playerService.releasePlayers();
                playerService.startPlayback();
            } else {
                // Else, just update the UI controls
                sendBroadcast(new Intent("ESCAPE_PLAYER_BOUND_ACTIVITY_REFRESH_PLAY_PAUSE_STATE"));
            }
            // Clears the extras so later reads of launchIntent by this activity no longer see
            // "startNew" or "value".
            launchIntent.replaceExtras(new Bundle());
            // Runs in both branches, so the title and image are reloaded on every bind.
            playerService.loadTrackDetails();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // After this, the seek, play and stop paths treat the player as unavailable.
            playerService = null;
        }
    };

    /**
     * Maps the four player broadcasts onto the UI: play/pause refresh, track details, meditation
     * ended, and service killed.
     */
    public class PlaybackReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // A missing action becomes "" so that none of the equals tests throw, and the intent
            // is ignored.
            String action = intent.getAction() == null ? "" : intent.getAction();

            ImageRequest<Drawable> rb;
            // The icon shows pause while the service reports playing.
            if (action.equals("ESCAPE_PLAYER_BOUND_ACTIVITY_REFRESH_PLAY_PAUSE_STATE")) {
                // Refresh play/pause button state
                if (playerService != null && playerService.isPlaying2()) {
                    playPauseSpinner.setVisibility(View.INVISIBLE);
                    playPauseIcon.setVisibility(View.VISIBLE);
                    rb = p.G(appContext)
                                    .t(R.drawable.pause);
                    rb.J(playPauseIcon);
                } else if (playerService == null || playerService.isPlaying2()) {
                    // Hide progressbar
                    if (playPauseSpinner != null) {
                        playPauseSpinner.setVisibility(View.INVISIBLE);
                    }
                    if (playPauseIcon != null) {
                        rb = p.G(appContext)
                                .t(R.drawable.play);
                        rb.J(playPauseIcon);
                    }

                    // Without a player, stop UI update runnables
                    if (uiHandler != null) {
                        if (updateRunnable != null) uiHandler.removeCallbacks(updateRunnable);
                        uiHandler = null;
                    }
                } else {
                    // Show play icon
                    if (PlayerService.playRequested) {
                        playPauseSpinner.setVisibility(View.VISIBLE);
                        playPauseIcon.setVisibility(View.GONE);
                    } else {
                        playPauseSpinner.setVisibility(View.INVISIBLE);
                        playPauseIcon.setVisibility(View.VISIBLE);
                    }
                    rb = p.G(appContext)
                            .t(R.drawable.play);
                    rb.J(playPauseIcon);
                }
            } else if (action.equals("ESCAPE_PLAYER_BOUND_ACTIVITY_REFRESH_CURRENT_TRACK_DETAILS")) {
                // Takes the title and image URL from PlayerService's static fields, which
                // loadTrackDetails is called to fill.
                if (contentTitle != null) {
                    contentTitle.setText(PlayerService.trackTitle);
                }

                rb = p.G(getApplicationContext())
                                .u(PlayerService.imageUrl);
                // The background image gets transition options built by c() before it is applied.
                c.c.a.n.p.e.c_2 transitionOptions = new c.c.a.n.p.e.c_2();
                transitionOptions.c();
                rb.X(transitionOptions);
                rb.J(backgroundImage);
            } else if (action.equals("ESCAPE_PLAYER_BOUND_ACTIVITY_MEDITATION_ENDED")) {// meditation player stopped.
                // On the end of a meditation, the UI updates stop and PostMeditationActivity opens
                // with the type, track name and title, and then this screen closes.
                rb = p.G(appContext)
                                .t(R.drawable.play);
                rb.J(playPauseIcon);
                if (uiHandler != null) {
                    if (updateRunnable != null) uiHandler.removeCallbacks(updateRunnable);
                    uiHandler = null;
                }

                Intent completedActivity = new Intent();
                completedActivity.setClassName("org.valravel.deepmeditation",
                        "org.valravel.deepmeditation.PostMeditationActivity");
                completedActivity.putExtra("type", "guided");
                completedActivity.putExtra("intName", PlayerService.trackName);
                completedActivity.putExtra("title", PlayerService.trackTitle);
                // Adds FLAG_ACTIVITY_NEW_TASK to the intent started from inside the receiver.
                completedActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity (completedActivity);
                finish();
            } else if(action.equals("ESCAPE_PLAYER_BOUND_ACTIVITY_SERVICE_KILLED")) {
                // When the service reports it was killed, the screen closes because nothing is
                // left to control.
                finish();
            }
        }
    }

    /**
     * Dispatches by view id. The "intent" local is assigned separately in the notes, download and
     * favourite cases before use.
     */
    @Override
    public void onClick(View v) {
        Intent intent;

        switch (v.getId()) {
            case R.id.minimize:
                // Minimising hands off to ExitHelper.exit.
                ExitHelper.exit();
                break;

            case R.id.stopBut:
                try {
                    // A confirmation dialog appears only while playing. "Exit" sends the QUIT
                    // action to PlayerService, and "Resume Meditation" just closes the dialog.
                    if (playerService != null && playerService.isPlaying2()) {
                        DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                Intent stopIntent = new Intent(getApplicationContext(), PlayerService.class);
                                stopIntent.setAction("ESCAPE_PLAYER_ACTION_QUIT");
                                startService(stopIntent);
                            }
                        };

                        new AlertDialog.Builder(MeditationPlayerActivity.this).setTitle("Are you sure?")
                                .setMessage("By closing the screen, the meditation will be stopped. What do you want to do?")
                                .setPositiveButton("Exit", dialogClickListener).setNegativeButton("Resume Meditation", dialogClickListener).show();
                    } else {
                        // When not playing, QUIT is sent straight away with no dialog.
                        Intent stopIntent = new Intent(getApplicationContext(), PlayerService.class);
                        stopIntent.setAction("ESCAPE_PLAYER_ACTION_QUIT");
                        startService(stopIntent);
                    }
                } catch (Exception e) {
                    // If anything in the stop path throws, the code falls back to ExitHelper.exit.
                    ExitHelper.exit();
                }
                break;

            case R.id.playPauseBut:
                // Skip if player is not initialized
                if(playerService != null) {
                    // Needs a bound service; until onServiceConnected runs, a toast asks the user
                    // to wait.
                    playerService.startPlayback();
                } else {
                    Toast.makeText(getApplicationContext(), "Please wait while the player is setup",
                            Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.notesBut:
                // Signed-in users open a new journal entry, and everyone else is sent to account
                // creation with a toast.
                if(!ApplicationClass.prefs.getString("userid", "").equals("")) {
                    intent = new Intent();
                    intent.setClassName("org.valravel.deepmeditation",
                            "org.valravel.deepmeditation.JournalNewEntryActivity");

                } else {
                    Toast.makeText(getApplicationContext(),
                            "Please create an account or sign in before continuing",
                            Toast.LENGTH_LONG).show();
                    intent = new Intent();
                    intent.setClassName("org.valravel.deepmeditation",
                            "org.valravel.deepmeditation.CreateAccountActivity");
                }
                startActivity(intent);

                break;

            case R.id.alertBut:
                // Don't allow ending bell for sleep meditations
                if(PlayerService.trackName != null && PlayerService.trackName.contains("sleep")) {
                    // Sleep tracks never toggle the bell, which matches the dimmed button set up
                    // in onCreate.
                    Toast.makeText(getApplicationContext(),
                            "The ending bell is not available for sleep meditations", Toast.LENGTH_LONG).show();
                } else {
                    // Turning the bell off takes effect at once, while turning it on goes through
                    // the confirmation dialog below.
                    if(endingBellEnabled) {  // Turn off ending bell
                        endingBellEnabled = false;

                        // Save the selection
                        ApplicationClass.prefs.edit().putBoolean("player_ending_bell", false).apply();

                        // Remove the highlight
                        alertIcon.setBackgroundResource(0);
                        Toast.makeText(getApplicationContext(), "Ending bell has been turned off", Toast.LENGTH_LONG).show();
                    } else {
                        // Ask whether the ending bell should be enabled
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            // Only "Yes" changes state, setting the field, the preference and the
                            // highlight together; "No" leaves the bell off.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // User enabled the ending bell.
                                        endingBellEnabled = true;
                                        ApplicationClass.prefs.edit().putBoolean("player_ending_bell", true).apply();
                                        alertIcon.setBackgroundResource(R.drawable.translucent_text_background);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // do nothing
                                        break;
                                }
                            }
                        };

                        new AlertDialog.Builder(MeditationPlayerActivity.this).setTitle("Enable ending bell")
                                .setMessage("The ending bell is a gentle sound that is rung at the end of each meditation.")
                                .setPositiveButton("Yes", dialogClickListener)
                                .setNegativeButton("No", dialogClickListener).show();
                    }
                }
                break;

            case R.id.share:
                b.h.e.p shareBuilder = new b.h.e.p(this);
                shareBuilder.b.setType("text/plain");
                shareBuilder.c = "Share meditation URL";
                // The shared link carries the referral code from prefs and the MD5 of the track
                // name rather than the raw name, and md5 returns null if hashing fails.
                shareBuilder.b("https://app-backend.example/web/player/?o="+ApplicationClass.prefs.getString("user_referral_code", "c12fd")+"&q="+md5(PlayerService.trackName));
                shareBuilder.c();
                break;

            case R.id.download:
                String path = this.storagePath;
                // The stored copy counts as present only when it exists and is longer than 100
                // bytes, so the empty placeholder from startDownload does not count.
                File nmFile = new File(this.storagePath + "/Calm Studio/Calm Sessions/" + PlayerService.trackName + ".mp3");

                // Check to see if we've already downloaded the file
                if (nmFile.exists() && nmFile.length() > 100) {
                    // Completely remove from storage
                    DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                        // After confirmation, the players are released before the file is deleted.
                        // On success the icons reset to download and play; on failure a retry
                        // toast is shown.
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                // User confirmed the deletion
                                if(playerService != null) {
                                    playerService.releasePlayers();
                                }
                                File fileToDelete = new File(this.storagePath + "/Calm Studio/Calm Sessions/" + PlayerService.trackName + ".mp3");
                                boolean deleted = fileToDelete.delete();
                                if (deleted) {
                                    // File deleted successfully.
                                    downloadButton.setImageResource(R.drawable.download);

                                    if(playPauseIcon != null) {
                                        p.G(appContext).t(R.drawable.play).J(playPauseIcon);
                                    }
                                    Toast.makeText(getApplicationContext(),
                                            PlayerService.trackTitle+" was removed from offline storage.",
                                            Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(getApplicationContext(), "There was an error deleting "+PlayerService.trackTitle+" from offline storage. Please try again.",
                                            Toast.LENGTH_LONG).show();
                                }
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(MeditationPlayerActivity.this);
                    builder.setMessage("Are you sure you wish delete "+PlayerService.trackTitle+" from offline storage?")
                            .setPositiveButton("Yes", dialogClickListener)
                            .setNegativeButton("No", dialogClickListener).show();
                } else {
                    // Check to see if user has active premium subscription
                    boolean userHasPremium = ApplicationClass.prefs.getBoolean("active_premium_subscription", false);

                    // The premium check is not enforced for offline downloads
                    boolean isUserPremium = true;

                    // With the check above fixed to true, this branch always runs.
                    if (isUserPremium) {
                        // Check connectivity
                        String storagePathFinal = path;
                        // Connectivity is read from the active network. Any exception leaves
                        // connected false, so the user sees the offline toast.
                        Context applicationContext = getApplicationContext().getApplicationContext();
                        boolean connected = false;
                        try {
                            ConnectivityManager connectivityManager = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                            connected = networkInfo != null && networkInfo.isConnectedOrConnecting();
                        } catch (Exception e) {
                        }
                        if (connected) {
                            // The folder is created by startDownload, not here.
                            File myDirectory = new File(this.storagePath + "/Calm Studio/Calm Sessions");

                            // Storage permission is requested only when the folder does not exist
                            // yet, on API 23 and up, and without a grant. Request code 1 is the
                            // one handled in onRequestPermissionsResult.
                            if (!myDirectory.exists() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                b.h.e.a_2.m(MeditationPlayerActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
                            } else {
                                // If the folder exists, the permission is granted, or the API is
                                // below 23, the download starts at once.
                                this.startDownload(myDirectory, storagePathFinal);
                            }
                        } else {
                            Toast.makeText(getApplicationContext(),
                                    "You need to be connected to the internet in order to download a meditation.",
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        intent = new Intent();
                        intent.putExtra("intentReferrer", "Meditation Player - Download Offline");
                        intent.setClassName("org.valravel.deepmeditation",
                                "org.valravel.deepmeditation.PurchaseSubscriptionActivity");
                        intent.putExtra("nextClass", "");
                        startActivity(intent);
                    }
                }

                break;

            case R.id.favorite:
                // Favouriting needs both a signed-in user and a connection; without a user id the
                // person is sent to account creation instead.
                if(!ApplicationClass.prefs.getString("userid", "").equals("")) {
                    Context applicationContext = getApplicationContext().getApplicationContext();
                    boolean connected;
                    try {
                        ConnectivityManager cm = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                        connected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
                    } catch (Exception e) {
                        connected = false;
                    }
                    if (connected) {
                        // The spinner replaces the heart while the request is in flight, and the
                        // error listener swaps them back.
                        favoriteSpinner.setVisibility(View.VISIBLE);
                        favoriteButton.setVisibility(View.GONE);
                        try{
                            o queue = i_2.i(this);
                            // The request goes to the favourites endpoint. Success is handed to
                            // FavoriteResponseListener and failure to the lambda below, and both
                            // receive this activity.
                            n sendEmailRequest = new FavoriteRequest(MeditationPlayerActivity.this, 1,
                                    "https://app-backend.example/app/v6/upload_new_user_favorite.php", new FavoriteResponseListener(MeditationPlayerActivity.this),
                                    error -> {
                                        // error
                                        Toast.makeText(getApplicationContext(),
                                                "Oh no! We encountered a problem while trying to do that. Worry not, we'll fix this soon.",
                                                Toast.LENGTH_SHORT).show();
                                        favoriteSpinner.setVisibility(View.GONE);
                                        favoriteButton.setVisibility(View.VISIBLE);
                                    });
                            sendEmailRequest.j = false;
                            queue.a(sendEmailRequest);
                        }catch(Exception e){
                            // If building or queuing the request throws, the exception is passed
                            // to f.a.b_2.a and an error toast is shown.
                            f.a.b_2.a(e);
                            Toast.makeText(getApplicationContext(), "Oh no! We encountered a problem while trying to do that. Worry not, we'll fix this soon.", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }

                    } else {
                        Toast.makeText(getApplicationContext(),
                                "You need to be connected to the internet in order to favorite a meditation.",
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(),
                            "Please create a free account or sign in if you wish to add "+PlayerService.trackTitle+" to your favorites.",
                            Toast.LENGTH_SHORT).show();
                    intent = new Intent();
                    intent.setClassName("org.valravel.deepmeditation",
                            "org.valravel.deepmeditation.CreateAccountActivity");
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Returns the lowercase hex MD5 of the UTF-8 bytes of s, or null if anything throws, including
     * a null s.
     */
    public static String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes("UTF-8"));
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            // OR-ing 0x100 forces three hex digits and substring(1,3) keeps the last two, so
            // leading zeros survive. Example: byte 0x0A gives "10a", which becomes "0a".
            for (int i=0; i<messageDigest.length; i++)
                hexString.append(Integer.toHexString(0xFF & messageDigest[i] | 0x100).substring(1,3));
            return hexString.toString();
        }
        catch(Exception e) { return null; }
    }

    /**
     * Releases what onCreate set up: the binding, the update runnable and the receiver.
     * super.onDestroy runs last.
     */
    @Override
    public void onDestroy() {
        // Clears the static flag PremiereActivity.suppressPlayerQuit whenever this player is
        // destroyed.
        PremiereActivity.suppressPlayerQuit = false;

        try {
            // Unbinding throws if the bind never happened, for example after the failure path in
            // onCreate, so the exception is ignored.
            unbindService(serviceConnection);
        } catch(Exception e) {
        }

        if(uiHandler != null) {
            // Stop UI update runnables
            if(updateRunnable != null) {
                uiHandler.removeCallbacks(updateRunnable);
            }
            uiHandler = null;
        }
        if(playerReceiver != null) {
            // Removes all four filters registered for this receiver in onCreate.
            unregisterReceiver(playerReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        // Request code 1 comes from the download button. On a grant the same folder path is
        // rebuilt and the download starts.
        if (requestCode == 1) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                File myDirectory = new File(this.storagePath + "/Calm Studio/Calm Sessions");
                this.startDownload(myDirectory, this.storagePath);
            } else {
                // On denial or a cancelled request, no download starts and the user is told why.
                Toast.makeText(getApplicationContext(),
                        "Permission to store meditation file on device is needed before this meditation can begin.",
                        Toast.LENGTH_LONG).show();
            }
            return;
        }
    }

    /**
     * Refreshes the favourite and download icons on each resume, so changes made elsewhere show up
     * when the user returns.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Check if the meditation is in the favorites list and update the UI accordingly
        if(PlayerService.trackName != null && ApplicationClass.prefs.getString("meditation_favorites", "").contains(PlayerService.trackName+",")) {
            // "meditation_favorites" is a comma-terminated list. For example, "calm,sleep1,"
            // contains "sleep1," and so shows the filled heart.
            favoriteButton.setImageResource(R.drawable.ic_favorite_red_48dp);
        } else {
            favoriteButton.setImageResource(R.drawable.ic_favorite_border_white_48dp);
        }

        // Check if updating the icon is required
        try {
            // Uses the same over-100-bytes test as the download button, so the icon always matches
            // what a tap would do.
            File nmFile = new File(this.storagePath + "/Calm Studio/Calm Sessions/" + PlayerService.trackName + ".mp3");
            if (nmFile.exists() && nmFile.length() > 100) {
                downloadButton.setImageResource(R.drawable.ic_delete_white_48dp);
            } else {
                downloadButton.setImageResource(R.drawable.download);
            }
        } catch(Exception e) {
        }
    }

    /**
     * Static, so it holds no implicit reference to the activity. It reaches the activity only
     * through a WeakReference, which it checks before touching the UI.
     */
    public static class DownloadTask extends AsyncTask<String, String, String> {

        /**
         * The dialog created in startDownload. It is updated during the download and dismissed in
         * onPostExecute.
         */
        public ProgressDialog progressDialog;
        public String storageDir;
        public String fileName;
        public WeakReference<MeditationPlayerActivity> activityReference;

        // Initialize
        public DownloadTask(MeditationPlayerActivity context, ProgressDialog progressDialog, String client_id, String storageDir, String fileName, String extra) {
            this.storageDir = storageDir;
            this.fileName = fileName;
            // The client id and extra arguments are not stored.
            activityReference = new WeakReference<>(context);
            this.progressDialog = progressDialog;
        }

        /**
         * Streams fileUrl[0] into a ".mp3.part" file and renames it on completion. It returns null
         * on success or a user-facing error message on failure, which onPostExecute then displays.
         */
        @Override
        public String doInBackground(String... fileUrl) { // Perform download operation in background
            int count;
            HttpURLConnection connection = null;
            InputStream input = null;
            OutputStream output = null;

            try {
                URL url = new URL(fileUrl[0]);
                // The connection is wrapped by FirebasePerfUrlConnection.instrument before
                // connecting.
                connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                connection.connect();

                // Get current file size on your server before writing file
                int lenghtOfFile = connection.getContentLength();

                // Open a buffered stream to the file
                input = new BufferedInputStream(connection.getInputStream(),
                        8192);

                // Name and path of the local file, written as .part and renamed once whole, so an
                // interrupted download is not taken for a stored one
                output = new FileOutputStream(this.storageDir + "/Calm Studio/Calm Sessions/"+this.fileName
                        + ".mp3.part");

                // Reads in 1024-byte chunks from a stream buffered at 8192 bytes.
                byte data[] = new byte[1024];

                long total = 0;

                // Save the file
                while ((count = input.read(data)) != -1) {
                    // total is a long, so total * 100 cannot overflow for large files. Progress is
                    // published only when the server sent a positive length, because
                    // getContentLength returns -1 when unknown. Example: 512000 of 1024000 bytes
                    // publishes "50".
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    if (lenghtOfFile > 0) publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();
                // The rename runs only after the loop reached end of stream and both streams were
                // closed.
                new File(this.storageDir + "/Calm Studio/Calm Sessions/" + this.fileName + ".mp3.part")
                        .renameTo(new File(this.storageDir + "/Calm Studio/Calm Sessions/" + this.fileName + ".mp3"));

            } catch (Exception e) {
                // On any failure the output is closed before deleting, then both the .mp3
                // placeholder and the .part file are removed, so the button test finds no stored
                // copy.
                try { if (output != null) output.close(); } catch (IOException ignored) { }
                new File(this.storageDir + "/Calm Studio/Calm Sessions/" + this.fileName + ".mp3").delete();
                new File(this.storageDir + "/Calm Studio/Calm Sessions/" + this.fileName + ".mp3.part").delete();
                // This message is what onPostExecute shows as a toast instead of switching the
                // icon.
                return "There was an error saving this meditation to your device. Please try again.";
            } finally {
                // Runs on both paths. Closing an already closed stream is harmless, and
                // IOExceptions here are ignored.
                try { if (output != null) output.close(); } catch (IOException ignored) { }
                try { if (input != null) input.close(); } catch (IOException ignored) { }
                if (connection != null) connection.disconnect();
            }

            // A null result signals success to onPostExecute.
            return null;
        }

        /**
         * Runs on the UI thread with the percentage string from doInBackground.
         */
        @Override
        public void onProgressUpdate(String... progress) {
            // setting progress percentage
            MeditationPlayerActivity activity = activityReference.get();
            // Skips the update if the activity was collected or is finishing, so a closing
            // screen's dialog is not touched.
            if (activity == null || activity.isFinishing()) return;
            if(progressDialog != null) progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        /**
         * Runs on the UI thread with doInBackground's result. It returns early if the activity is
         * gone.
         */
        @Override
        public void onPostExecute(String message) {
            MeditationPlayerActivity activity = activityReference.get();
            if (activity == null || activity.isFinishing()) return;

            try {
                // Dismissal failures, such as the window no longer being attached, are ignored.
                if(progressDialog != null) progressDialog.dismiss();
            } catch(Exception e) {
            }

            // A non-null result means failure: the error is shown and the icon stays as download.
            if (message != null) {
                Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                return;
            }

            // The view is looked up through the live activity rather than a stored field, because
            // the task only holds a weak reference.
            ImageView downloadButton = activity.findViewById(R.id.download);


            // On success the icon switches to delete, matching the stored-copy test that onResume
            // and the button use.
            downloadButton.setImageResource(R.drawable.ic_delete_white_48dp);

        }
    }
}
