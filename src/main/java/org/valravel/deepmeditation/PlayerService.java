/*
 * Plays the app's audio tracks as an Android service that can run in the foreground.
 * onStartCommand takes a category from the caller; the start-foreground action loads the track's
 * row from the local database into static fields, then posts a notification and enters the
 * foreground. The play action goes through startPlayback. It either toggles an existing player or
 * builds a new MediaPlayer from a downloaded file or a streamed URL, with completion, error and
 * prepared listeners that differ by category. Track details, category and folder are static fields
 * shared with the rest of the app; players, wake lock, cursor, sleep timer and notifier belong to
 * the instance. Screens learn of state changes through broadcasts with string actions, and
 * shutdown, the sleep timer's end and onDestroy each release players, wake lock and notification.
 */
package org.valravel.deepmeditation;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.PowerManager;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import b.h.e.n;

import com.google.firebase.analytics.FirebaseAnalytics;

import reporting.errors.ErrorLogger;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import app.tools.tracking.AnalyticsTracker;
import app.tools.tracking.UserTokenLogger;

//
// * PlayerService.java - Service that controls audio playback
//
//

public class PlayerService extends Service {

    /**
     * onBind returns this same instance for each bind; PlayerBinder declares no members of its
     * own.
     */
    public IBinder binder = new PlayerBinder();
    /**
     * Last duration in milliseconds read from the active player. getTrackDuration returns it when
     * the player cannot answer, for example once it has been released and nulled.
     */
    public int lastDuration = 0;
    /**
     * Chooses the player that getActivePlayer, hasActivePlayer, isPlaying2, getPosition and
     * seekTo2 act on; releasePlayers sets a value of 2 back to 1.
     */
    public int activePlayerIndex = 1; //1 = mainPlayer, 2 = endingBellPlayer
    /**
     * Partial wake lock held while audio plays. Each release site checks for null and then sets
     * the field to null, and the resume branch of startPlayback acquires a new lock only when this
     * is null.
     */
    public PowerManager.WakeLock wakeLock;
    /**
     * Player for the current track. startPlayback creates it and releasePlayers releases it and
     * sets it to null.
     */
    public MediaPlayer mainPlayer = null;
    /**
     * Plays the gong after a meditation completes. The meditation completion listener creates it,
     * and it is released by its own completion listener or by releasePlayers.
     */
    public MediaPlayer endingBellPlayer = null;
    /**
     * True from the moment a fresh start is requested until the player is prepared, setup fails,
     * no file or network is found, or shutdown runs; static, so its value outlives the service
     * instance.
     */
    public static boolean playRequested = false;
    /**
     * Holds the latest track query result; loadTrackDetails closes the previous cursor before
     * running each new query.
     */
    public Cursor cursor;

    //Sleep mode
    public CountDownTimer sleepTimer;
    /**
     * Milliseconds left on the sleep timer, updated on each tick and reset to 0 when the timer is
     * cancelled or finishes.
     */
    public long sleepRemaining = 0;
    //end Sleep mode

    public static String storageDir;
    /**
     * Content category, normally "music", "meditation" or "sleep". It picks the download folder,
     * the database table, the completion behaviour and the screen the notification opens.
     */
    public static String category = "music";
    /**
     * Subfolder under storageDir where a downloaded file for the category is looked for. It is set
     * only when a caller name arrives in onStartCommand, so it is null until then.
     */
    public static String folderPath;
    /**
     * Used only for sleep reads: "female" selects the winddown_url_2 column and any other value
     * keeps winddown_url.
     */
    public static String voiceGender = "male";
    /**
     * Used only for sleep stories: when true, the URL comes from the winddown_url_nointro column.
     */
    public static boolean skipIntro = false;
    /**
     * Used only for meditations: when true, the no-music URL replaces the normal one, provided
     * that column is not empty.
     */
    public static boolean noMusic = false;

    /**
     * Set true just before a new main player is built and set back to false by releasePlayers.
     */
    public static boolean playbackStarted = false;

    /**
     * Internal name that serves as the database key and as the local file name; these defaults
     * stay in place until loadTrackDetails replaces them.
     */
    public static String trackName = "Light_Rain";
    public static String trackTitle = "Light Rain";
    public static String trackSubtitle= "It is said that the world stays still, when one observes the rain";
    /**
     * Source given to MediaPlayer. loadTrackDetails fills it from the database, and startPlayback
     * overwrites it with the local file path when a downloaded copy is found.
     */
    public static String trackUrl = "https://files.calmapp.example/file/calmappbucket/Light_Rain.mp3";
    public static String imageUrl = "https://images.unsplash.com/photo-1509635022432-0220ac12960b?ixlib=rb-1.2.1&auto=format&fit=crop&w=1708&q=80https://images.unsplash.com/photo-1501186758051-167ca3c0fde8?ixlib=rb-1.2.1&ixid=eyJhcHBfaWQiOjEyMDd9&auto=format&fit=crop&w=1866&q=80";
    public static String videoUrl = "https://files.calmapp.example/file/calmappbucket/bonfire.mp4";
    /**
     * Whole minutes written to the statistics when a meditation completes; 0 makes the completion
     * listener derive the value from the player.
     */
    public static int trackDurationMins = 2;

    //Firebase Analytics
    public FirebaseAnalytics analytics;


    /**
     * Bindings
     **/

    public class PlayerBinder extends Binder  {

    }

    /**
     * Each bind gets the binder created at construction.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }



    /**
     * Chooses the storage root the first time a service instance is created in this process: the
     * app's external files directory, or the internal files directory when external storage is
     * unavailable.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // The root is filled only while unset, so a value already held in the static field is kept
        // across service restarts.
        if(storageDir == null || storageDir.equals("")) {
            if (getExternalFilesDir(null) != null) {
                File externalRoot = getExternalFilesDir(null);
                storageDir = externalRoot.toString();
            } else {
                if (getFilesDir() != null) {
                    File mInternalRoot = getFilesDir();
                    storageDir = mInternalRoot.toString();
                }
            }
        }

        // Obtain the FirebaseAnalytics instance.
        analytics = FirebaseAnalytics.getInstance(getApplicationContext());

        //Headphone unplug - receivers - disconnect
        IntentFilter myNoisyAudioStreamReceiver = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        // Registered here and unregistered in onDestroy; the receiver pauses playback when audio
        // output is about to switch to the speaker.
        registerReceiver(noisyReceiver, myNoisyAudioStreamReceiver);

    }


    /*
    Pauses playback when the audio output becomes noisy (e.g. headphones unplugged)
     */
    public BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        // Acts only while the active player is playing, so an unplug during a pause sends nothing.
        @Override
        public void onReceive(Context context, Intent intent) {
            // Pause the playback
            if (isPlaying2()) {
                // pausePlayback also releases the wake lock and refreshes the notification, so the
                // only extra work needed here is the broadcast.
                pausePlayback();

                // Tells bound screens to redraw their play/pause control.
                Intent i = new Intent("ESCAPE_PLAYER_BOUND_ACTIVITY_REFRESH_PLAY_PAUSE_STATE");
                sendBroadcast(i);
            }
        }
    };


    /**
     * Does the same teardown as shutdown apart from stopSelf, the sleep timer and playRequested.
     * It releases players, unregisters the receiver, leaves the foreground, passes notification id
     * 9481 to the notifier and drops the wake lock, then sends both state broadcasts.
     */
    @Override
    public void onDestroy() {

        releasePlayers();
        try {
            // unregisterReceiver throws when the receiver is not registered; the catch lets the
            // rest of the teardown run.
            unregisterReceiver(noisyReceiver); //Headphone disconnect receiver
        } catch (Exception e) {}
        stopForeground(true);

        try {
            // notifier is created only by the start-foreground action or by showNotification, so
            // it can still be null here.
            if (this.notifier == null) {
                notifier = new n(getApplicationContext());
            }
            // 9481 is the id that startForeground and each notification update in showNotification
            // use.
            notifier.a(9481);
        } catch (Exception e) {

        }

        // The null check and the reset to null together keep the lock from being released twice.
        try {
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }
        } catch (Exception e) {

        }

        // Both broadcasts go out after the players are gone, so screens that react to them find no
        // active player.
        Intent i = new Intent("ESCAPE_PLAYER_BOUND_ACTIVITY_REFRESH_PLAY_PAUSE_STATE");
        sendBroadcast(i);

        i = new Intent("ESCAPE_PLAYER_BOUND_ACTIVITY_SERVICE_KILLED");
        sendBroadcast(i);

        // The superclass call comes last, after the service's own resources are gone.
        super.onDestroy();
    }

    /**
     * Notification
     * **/

    public NotificationCompat.Builder notificationBuilder;
    /**
     * Created lazily where it is needed; 9481 is the only notification id this class passes to it.
     */
    public n notifier;

    /**
     * A caller name is applied before the action is handled, so the action already sees the new
     * category and folder. After handling, the intent's extras are replaced with an empty bundle,
     * and the superclass decides the return value.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        if(intent != null) {
            // Only "music" and "sleep" get folders of their own; any other name, for example
            // "meditation", uses the root folder.
            if(intent.getStringExtra("callerName")!=null) {
                category = intent.getStringExtra("callerName");
                if(category.equals("music")) {
                    folderPath = "/Calm Studio/Calm App/Music/";
                } else if(category.equals("sleep")) {
                    folderPath = "/Calm Studio/Calm App/Sleep/";
                } else {
                    folderPath = "/Calm Studio/Calm App/";
                }

            }

            String action = intent.getAction();
            // A null action becomes the empty string because switching on a null String throws;
            // the empty string and unknown actions match no case.
            switch (action == null ? "" : action) {
                case "ESCAPE_PLAYER_ACTION_START_FOREGROUND_SERVICE":

                    // Loads the track's metadata first, since showNotification reads trackName and
                    // category when it builds the notification.
                    loadTrackDetails();

                    //Initialize Notification
                    Context context = getApplicationContext();

                    // Each start-foreground action creates a fresh notifier, replacing any earlier
                    // one.
                    notifier = new n(context);
                    // Create the NotificationChannel, but only on API 26+ because
                    // the NotificationChannel class is new and not in the support library
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // Low importance and no lights, vibration or sound keep the ongoing
                        // playback notification quiet; as the comment above says, these settings
                        // are fixed once the channel exists.
                        int importance = NotificationManager.IMPORTANCE_LOW;
                        // Channel id "10014" must match the id given to NotificationCompat.Builder
                        // in showNotification.
                        NotificationChannel channel = new NotificationChannel("10014", "Music Channel", importance);
                        channel.enableLights(false);
                        channel.enableVibration(false);
                        channel.setSound(null, null);
                        // Register the channel with the system; you can't change the importance
                        // or other notification behaviors after this
                        NotificationManager notificationManager = getSystemService(NotificationManager.class);
                        if (notificationManager != null) {
                            notificationManager.createNotificationChannel(channel);
                        }
                    }
                    // Passing true makes showNotification call startForeground instead of updating
                    // an existing notification.
                    showNotification(true);

                    break;
                // Stop and quit both run shutdown; quit is the action sent by the notification's
                // Stop button.
                case "ESCAPE_PLAYER_ACTION_STOP_FOREGROUND_SERVICE":
                    shutdown();
                    break;
                // Accepted, but it does nothing beyond the caller-name handling above.
                case "ESCAPE_PLAYER_ACTION_START_BACKGROUND_SERVICE":

                    break;
                case "ESCAPE_PLAYER_ACTION_PLAY":
                    // startPlayback either starts a new track or toggles the current one; the
                    // refresh that follows reflects the resulting state.
                    startPlayback();
                    showNotification(false);

                    break;
                case "ESCAPE_PLAYER_ACTION_QUIT":
                    shutdown();
                    break;
                case "ESCAPE_ACTION_NOTHING":
                    // do nothing
                    break;
            }
            // The extras are cleared only after the caller name and the action have been handled.
            intent.replaceExtras(new Bundle());


        }
        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * shutdown()
     */
    public void shutdown() {
        // Clears the pending request before anything else is torn down.
        playRequested = false;
        // Cancelling here stops a later onFinish, which calls shutdown itself. When shutdown is
        // reached from onFinish, this clears the field first, which is why onFinish checks
        // sleepTimer for null afterwards.
        if (sleepTimer != null) {
            sleepTimer.cancel();
            sleepTimer = null;
            sleepRemaining = 0;
        }
        // Releases both players and sends the play/pause refresh before the killed broadcast
        // below.
        releasePlayers();

        // Screens first redraw their play/pause state and then learn that the service is ending.
        Intent i = new Intent("ESCAPE_PLAYER_BOUND_ACTIVITY_REFRESH_PLAY_PAUSE_STATE");
        sendBroadcast(i);

        i = new Intent("ESCAPE_PLAYER_BOUND_ACTIVITY_SERVICE_KILLED");
        sendBroadcast(i);

        // Passing true also removes the notification along with the foreground state.
        stopForeground(true);
        try {
            // notifier may never have been created if the service was stopped before the
            // start-foreground action arrived.
            if (this.notifier == null) {
                notifier = new n(getApplicationContext());


            }
            // Same id 9481 used throughout this class.
            notifier.a(9481);
        } catch (Exception e) {

        }

        // Each release site checks for null and then sets the field to null, so the lock is never
        // released twice.
        try {
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }
        } catch (Exception e) {

        }

        // Stops the service last, after everything it holds has been released. onDestroy then
        // repeats the teardown, and each of its steps checks or catches for state that is already
        // gone.
        stopSelf();
    }

    /**
     * startPlayback()
     */
    public void startPlayback() {

        // With no active player the call starts a fresh track; otherwise the else branch at the
        // end acts as a play/pause toggle.
        if(!hasActivePlayer()) {

            // Marks the request pending, then refreshes the notification and the screens before
            // any file or network check runs.
            playRequested = true;
            showNotification(false);

            Intent stateIntent = new Intent("ESCAPE_PLAYER_BOUND_ACTIVITY_REFRESH_PLAY_PAUSE_STATE");
            sendBroadcast(stateIntent);

            //Check if audio file exists
            File f = new File(storageDir + folderPath + PlayerService.trackName + ".mp3");
            // Starts true; only the network check below can set it to false.
            boolean fileState = true;

            // A local file counts as downloaded only when it is larger than 200000 bytes. For
            // example, a 150000-byte file is ignored and the URL from loadTrackDetails is
            // streamed, while a 3000000-byte file plays from disk.
            if (f.exists() && f.length() > 200000) {
                fileState = true;

                //Download is finished
                //Set local file as url

                trackUrl = storageDir + folderPath + PlayerService.trackName + ".mp3";

            } else {
                // No usable local file: streaming needs a network connection

                Context c = getApplicationContext();
                c = c.getApplicationContext();
                // Check connectivity

                try {
                    // Any failure during the check, including a null ConnectivityManager, counts
                    // as being offline.
                    ConnectivityManager cm =
                            (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);

                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                    // Only a missing or disconnected network blocks streaming; a network that is
                    // still connecting is allowed through.
                    if (activeNetwork == null || !activeNetwork.isConnectedOrConnecting()) {
                        fileState = false;
                    }

                } catch (Exception e) {
                    fileState = false;
                }

            }



            // With neither a usable file nor a network, the request is dropped: the pending flag
            // is cleared, screens are refreshed and the user gets a toast.
            if (fileState == false) {
                // Neither a local file nor a network connection is available
                playRequested = false;

                showNotification(false);

                Intent i = new Intent("ESCAPE_PLAYER_BOUND_ACTIVITY_REFRESH_PLAY_PAUSE_STATE");
                sendBroadcast(i);

                // The message names the track using the title from loadTrackDetails.
                Toast.makeText(getApplicationContext(), "Please download music file again or connect to the internet in order to stream " + PlayerService.trackTitle, Toast.LENGTH_LONG).show();
            } else {
                // Any earlier wake lock is released before a new one is taken, so repeated starts
                // keep at most one held. acquire has no timeout. For music tracks the lock is
                // otherwise let go only by pausing, shutdown, onDestroy or the next start.
                try {
                    if (wakeLock != null) {
                        wakeLock.release();
                        wakeLock = null;
                    }
                } catch (Exception e) {

                }
                //Now asynchronously: Start playback
                try {
                    // The partial lock keeps the CPU running while the screen is off. A failure to
                    // get it is swallowed, so playback still goes ahead without it.
                    PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                    wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CalmApp::MusicAlarmServiceWakeLockTag");
                    wakeLock.acquire();
                } catch (Exception e) {}

                try {
                    // Clears any earlier or leftover player before mainPlayer is replaced.
                    // releasePlayers also sets playbackStarted to false, which is why the flag is
                    // set after this call.
                    releasePlayers(); //from main player if required
                    playbackStarted = true;

                    mainPlayer = new MediaPlayer();
                    // trackUrl is either a local path or a remote URL. A failure here is handled
                    // by the IOException, IllegalArgumentException or SecurityException catches at
                    // the end.
                    mainPlayer.setDataSource(trackUrl);
                    mainPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                    // prepareAsync returns at once, and playback begins in the prepared listener
                    // set further down. Its callbacks arrive through this thread's looper, so
                    // listeners attached later in this method are in place before they fire.
                    mainPlayer.prepareAsync();

                    // Handling end of file (only meditation type plays ending):
                    if (category != null && category.equals("meditation")) {
                        mainPlayer.setOnCompletionListener(mp -> {
                            //Add meditation entry to statistics
                            ContentValues contentValues = new ContentValues();
                            // With no stored duration, the value is derived from the player's
                            // milliseconds. For example, 600000 ms gives 600000 / 60 / 1000 = 10
                            // minutes, while anything above 7200000 ms (two hours) is stored as 0.
                            if (trackDurationMins == 0) {
                                trackDurationMins = getTrackDuration() > 120 * 60 * 1000 ? 0 : (getTrackDuration() / 60) / 1000;
                            }

                            // Statistics are kept in seconds, so 10 minutes is stored as 600.
                            contentValues.put("durationInS", trackDurationMins * 60);
                            // The completion time is stored as a string of epoch milliseconds.
                            contentValues.put("timeInMS", "" + System.currentTimeMillis());
                            contentValues.put("extraone", "guided");
                            // Both extra columns mark the entry as a guided session with the
                            // track's title.
                            contentValues.put("extratwo", PlayerService.trackTitle);

                            ApplicationClass.database.insert("statistics", null, contentValues);

                            //Send broadcast to cause refresh
                            Intent j = new Intent("ESCAPE_PLAYER_BOUND_ACTIVITY_REFRESH_PLAY_PAUSE_STATE");
                            sendBroadcast(j);

                            // Screens learn separately that the meditation finished, after the
                            // play/pause refresh.
                            Intent i = new Intent("ESCAPE_PLAYER_BOUND_ACTIVITY_MEDITATION_ENDED");
                            sendBroadcast(i);

                            //play ending sound
                            releasePlayers();
                            // The players are released first, so the bell gets a fresh
                            // endingBellPlayer. It plays when the player_ending_bell preference is
                            // on (default true) and the track name does not contain "sleep".
                            if(ApplicationClass.prefs.getBoolean("player_ending_bell", true) && !PlayerService.trackName.contains("sleep")) {
                                // MediaPlayer.create returns an already prepared player, so start
                                // can follow directly.
                                endingBellPlayer = MediaPlayer.create(getApplicationContext(), R.raw.subtle_gong);
                                endingBellPlayer.start();

                                // When the gong ends, the bell player is released and screens are
                                // refreshed once more.
                                endingBellPlayer.setOnCompletionListener(mpend -> {
                                    releasePlayers();
                                });

                            }
                            // The wake lock is dropped once the meditation itself has ended,
                            // whether or not the bell plays.
                            try {
                                if (wakeLock != null) {
                                    wakeLock.release();
                                    wakeLock = null;
                                }
                            } catch (Exception e) {

                            }


                            //Stats
                            new AnalyticsTracker(getApplicationContext()).recordCompletion();


                            // Log event
                            try {
                                // analytics is obtained in onCreate; this fallback only runs if it
                                // is null.
                                if (analytics == null) {
                                    // Obtain the FirebaseAnalytics instance.
                                    analytics = FirebaseAnalytics.getInstance(getApplicationContext());
                                }
                                Bundle bundle = new Bundle();
                                bundle.putString("track_name", PlayerService.trackName);
                                bundle.putString("track_title", PlayerService.trackTitle);
                                analytics.logEvent("track_ended", bundle);
                            } catch (Exception e) {

                                // A failure to log is reported to ErrorLogger and does not reach
                                // the player.
                                ErrorLogger.log(e);
                            }

                        });
                    } else if (category != null && category.equals("sleep")) {
                        // Sleep tracks notify bound screens on completion and release the wake
                        // lock. No statistics are written.
                        mainPlayer.setOnCompletionListener(mp -> {
                            try {
                                if (wakeLock != null) {
                                    wakeLock.release();
                                    wakeLock = null;
                                }
                            } catch (Exception e) {

                            }

                            //Send broadcast to cause refresh
                            Intent j = new Intent("ESCAPE_PLAYER_BOUND_ACTIVITY_REFRESH_PLAY_PAUSE_STATE");
                            sendBroadcast(j);

                            Intent i = new Intent("ESCAPE_PLAYER_BOUND_ACTIVITY_MEDITATION_ENDED");
                            sendBroadcast(i);
                        });
                    } else if (category != null && category.equals("music")) {
                        // Music starts with an empty completion listener; the prepared listener
                        // replaces it with the looping one.
                        mainPlayer.setOnCompletionListener(mp -> {
                        });
                    } else {
                        // Any other category does nothing on completion, and the wake lock stays
                        // held until a pause, a new start or shutdown.
                        mainPlayer.setOnCompletionListener(mp -> {
                        });
                    }



                    // Returning true keeps MediaPlayer from calling the completion listener, so
                    // an error does not run the statistics and ending-bell path above.
                    mainPlayer.setOnErrorListener((mp, what, extra) -> {
                        // Clears the pending state, drops the wake lock and refreshes the screens;
                        // the player object itself is left for the next releasePlayers.
                        playRequested = false;
                        showNotification(false);
                        try {
                            if (wakeLock != null) {
                                wakeLock.release();
                                wakeLock = null;
                            }
                        } catch (Exception e) {

                        }

                        Intent j = new Intent("ESCAPE_PLAYER_BOUND_ACTIVITY_REFRESH_PLAY_PAUSE_STATE");
                        sendBroadcast(j);
                        return true;
                    });


                    // Runs once preparation finishes: it starts playback, clears the pending flag,
                    // records the duration for later fallback and, for music, installs the loop.
                    mainPlayer.setOnPreparedListener(mp -> {

                        mainPlayer.start();

                        playRequested = false;
                        showNotification(false);

                        if (notifier != null) {
                            showNotification(false); //update notification's state
                        }

                        Intent j = new Intent("ESCAPE_PLAYER_BOUND_ACTIVITY_REFRESH_PLAY_PAUSE_STATE");
                        sendBroadcast(j);
                        // Stored so that getTrackDuration still has a value after the player is
                        // released.
                        lastDuration = getTrackDuration();

                        // Music loops: each completion restarts playback from position 0.
                        if (category != null && category.equals("music")) {
                            mainPlayer.setOnCompletionListener(mpcompletion -> {
                                //Seek to beginning and play only if currently not playing
                                if (!mpcompletion.isPlaying()) mpcompletion.start();
                                mpcompletion.seekTo(0);
                                if (!mpcompletion.isPlaying()) mpcompletion.start();

                            });
                        }
                    });

                    // Log event
                    try {
                        // The track_played event is logged as soon as the player is set up, before
                        // preparation has finished.
                        if (analytics == null) {
                            // Obtain the FirebaseAnalytics instance.
                            analytics = FirebaseAnalytics.getInstance(getApplicationContext());
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("track_name", PlayerService.trackName);
                        bundle.putString("track_title", PlayerService.trackTitle);
                        analytics.logEvent("track_played", bundle);

                    } catch (Exception e) {

                    }
                } catch (IOException e) {
                    // If setup fails, the pending flag is cleared, the notification is refreshed
                    // and the screens are told to redraw.
                    e.printStackTrace();
                    playRequested = false;
                    showNotification(false);

                    Intent j = new Intent("ESCAPE_PLAYER_BOUND_ACTIVITY_REFRESH_PLAY_PAUSE_STATE");
                    sendBroadcast(j);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    playRequested = false;
                    showNotification(false);

                    Intent j = new Intent("ESCAPE_PLAYER_BOUND_ACTIVITY_REFRESH_PLAY_PAUSE_STATE");
                    sendBroadcast(j);
                } catch (SecurityException e) {
                    e.printStackTrace();
                    playRequested = false;
                    showNotification(false);

                    Intent j = new Intent("ESCAPE_PLAYER_BOUND_ACTIVITY_REFRESH_PLAY_PAUSE_STATE");
                    sendBroadcast(j);
                }
            }

            // The played-track report is posted on each fresh start request, including one refused
            // above for lack of a file and a network. Any failure is swallowed.
            try {
                HashMap<String, String> fields = new HashMap<>();

                fields.put("intName", PlayerService.trackName);

                // A category other than the three known ones sends no type field, only intName.
                if (category != null && category.equals("meditation")) {
                    fields.put("type", "meditation");
                } else if (category != null && category.equals("sleep")) {
                    fields.put("type", "sleep");
                } else if (category != null && category.equals("music")) {
                    fields.put("type", "music_audio");
                }

                UserTokenLogger u = new UserTokenLogger(getApplicationContext());
                // UserTokenLogger posts the fields to the server.
                u.post("https://calmapp.example/app/v6/track_played.php", fields);
            } catch (Exception e) {

            }

        } else {
            //Track is loaded and the user has clicked on the play pause toggle -> will either start or pause, based on playback status
            if(hasActivePlayer() && isPlaying2()) {
                // Pausing releases the wake lock and keeps the player, so a later call here can
                // resume from the same position.
                pausePlayback();

                Intent j = new Intent("ESCAPE_PLAYER_BOUND_ACTIVITY_REFRESH_PLAY_PAUSE_STATE");
                sendBroadcast(j);
            } else if(hasActivePlayer() && !isPlaying2()) {

                try {
                    // A lock is acquired only when none is held; pausePlayback releases it, so
                    // resuming after a pause takes a new one.
                    if (wakeLock == null) {
                        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CalmApp::MusicAlarmServiceWakeLockTag");
                        wakeLock.acquire();
                    }
                } catch (Exception e) {}
                // Resumes the player chosen by activePlayerIndex from where it was paused.
                getActivePlayer().start();
                // Refreshes the stored duration used as a fallback by getTrackDuration.
                lastDuration = getTrackDuration();
                if (notifier != null) {
                    showNotification(false); //update notification's state
                }
                Intent j = new Intent("ESCAPE_PLAYER_BOUND_ACTIVITY_REFRESH_PLAY_PAUSE_STATE");
                sendBroadcast(j);
            }

        }

    }

    /**
     * showNotification
     */

    public final void showNotification(boolean initialize) {
        // Tapping the notification opens a stack of two activities: PremiereActivity underneath,
        // with the chosen player screen on top.
        Intent mainIntent = new Intent(getApplicationContext(), PremiereActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Intent controlIntent;

        // Without a stored usertoken the notification leads to BeginActivity. Otherwise the
        // category picks the player screen, and meditation or any unknown category goes to
        // MeditationPlayerActivity.
        if (ApplicationClass.prefs.getString("usertoken", "").equals("")) {
            controlIntent = new Intent(getApplicationContext(), BeginActivity.class);
        } else if (category != null && category.equals("music")) {
            controlIntent = new Intent(getApplicationContext(), MusicPlayerActivity.class);
        } else if(category != null && category.equals("sleep")) {
            controlIntent = new Intent(getApplicationContext(), SleepPlayerActivity.class);
        } else {
            controlIntent = new Intent(getApplicationContext(), MeditationPlayerActivity.class);
        }
        // When the stopSceneOnExit preference is off (its default is on), each notification
        // refresh sets the static flag on PremiereActivity to true.
        if(!ApplicationClass.prefs.getBoolean("stopSceneOnExit", true)) {
            PremiereActivity.suppressPlayerQuit = true;
        }

        // The track name is sent under two extra keys, music_intName and value.
        controlIntent.putExtra("music_intName", trackName);
        controlIntent.putExtra("value", trackName);

        // Request code 0 together with FLAG_UPDATE_CURRENT means each refresh updates the extras
        // of the same PendingIntent rather than creating a new one.
        PendingIntent pendingIntent = PendingIntent.getActivities(getApplicationContext(),
                0, new Intent[]{mainIntent, controlIntent},
                PendingIntent.FLAG_UPDATE_CURRENT);

        // The Stop button sends ESCAPE_PLAYER_ACTION_QUIT back to this service, where
        // onStartCommand runs shutdown.
        Intent quitIntent = new Intent(getApplicationContext(), PlayerService.class);
        quitIntent.setAction("ESCAPE_PLAYER_ACTION_QUIT");

        PendingIntent pendingQuitIntent = PendingIntent.getService(getApplicationContext(),
                0, quitIntent,
                0);

        // Uses channel "10014", which onStartCommand creates on API 26 and above.
        notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "10014");
        notificationBuilder.f = pendingIntent;

        notificationBuilder.e("Calm App is open");
        notificationBuilder.d("Your audio is playing in the background");

        notificationBuilder.v.icon = R.drawable.logo_notification;
        notificationBuilder.p = getResources().getColor(R.color.colorPrimary);
        notificationBuilder.i = 2;
        notificationBuilder.f(2, true);
        notificationBuilder.f(16, false);
        notificationBuilder.m_2 = true;
        notificationBuilder.n = true;
        notificationBuilder.q = 1;

        // Stop action intent
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.a(R.drawable.baseline_close_black_24_xml, "Stop", pendingQuitIntent);
        } else {
            notificationBuilder.a(R.drawable.baseline_close_black_24, "Stop", pendingQuitIntent);
        }

        notificationBuilder.f(8, true);




        // Created here if needed, so later callers that check notifier for null will find it set.
        if(notifier == null) {
            notifier = new n(getApplicationContext());
        }

        // Only the start-foreground action passes true; every other caller updates the existing
        // notification under the same id.
        if(initialize == true) {
            int NOTIFICATION_ID = 9481;

            // Enters the foreground with id 9481, the id that shutdown and onDestroy pass to the
            // notifier.
            startForeground(NOTIFICATION_ID, notificationBuilder.b());
        } else {
            notifier.b(9481, notificationBuilder.b());
        }
    }

    /**
     * Stops, resets and releases whichever players exist and sets their fields to null, then
     * refreshes the notification and screens. It can run repeatedly because each player is checked
     * for null first.
     */
    public void releasePlayers() {
        if(mainPlayer != null) {
            // stop is called only on a playing player; reset and release follow in either case.
            if(mainPlayer.isPlaying()) {
                mainPlayer.stop();
            }
            // The notification is refreshed only if a notifier has already been created.
            if (notifier != null) {
                showNotification(false); //update notification's state
            }
            mainPlayer.reset();
            mainPlayer.release();
            mainPlayer = null;
        }
        if(endingBellPlayer != null) {
            if(endingBellPlayer.isPlaying()) {
                endingBellPlayer.stop();
            }
            if (notifier != null) {
                showNotification(false); //update notification's state
            }
            endingBellPlayer.reset();
            endingBellPlayer.release();
            endingBellPlayer = null;
        }
        // Resetting to 1 points getActivePlayer back at mainPlayer.
        if(activePlayerIndex == 2) {
            activePlayerIndex = 1;
        }
        // Cleared here, so each path that releases players also resets the flag.
        playbackStarted = false;

        Intent j = new Intent("ESCAPE_PLAYER_BOUND_ACTIVITY_REFRESH_PLAY_PAUSE_STATE");
        sendBroadcast(j);
    }

    /**
     * Returns the active player's duration in milliseconds. Any exception, such as the one thrown
     * when that player is null, falls back to lastDuration.
     */
    public int getTrackDuration() {
        try { return getActivePlayer().getDuration(); } catch (Exception e) { return lastDuration; }
    }

    /**
     * Has no fallback, unlike getTrackDuration, so callers need an active player.
     */
    public int getPosition() {
        return getActivePlayer().getCurrentPosition();
    }

    /**
     * Index 1 returns mainPlayer and any other value returns endingBellPlayer; the result may be
     * null.
     */
    public final MediaPlayer getActivePlayer() {
        if(activePlayerIndex == 1) {
            return mainPlayer;
        } else {
            return endingBellPlayer;
        }
    }

    /**
     * False after releasePlayers, which is what sends startPlayback down its fresh-start path.
     */
    public boolean hasActivePlayer() {
        return getActivePlayer() != null;
    }

    /**
     * Any exception while querying the player is reported as not playing.
     */
    public boolean isPlaying2() {
        try {
            return getActivePlayer() != null && getActivePlayer().isPlaying();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Every place that stops the timer also sets the field to null, so a non-null value means a
     * countdown is running.
     */
    public boolean isSleepTimerRunning() {
        return sleepTimer != null;
    }

    /**
     * Releases the wake lock first, then pauses whichever players are playing. Both players are
     * kept, so the toggle branch in startPlayback can resume them.
     */
    public void pausePlayback() {
        try {
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }
        } catch (Exception e) {

        }
        if(mainPlayer != null) {
            if(mainPlayer.isPlaying()) {
                mainPlayer.pause();
            }
        }
        if(endingBellPlayer != null) {
            if(endingBellPlayer.isPlaying()) {
                endingBellPlayer.pause();
            }
        }
        if (notifier != null) {
            showNotification(false); //update notification's state
        }
    }

    /**
     * Position in milliseconds; like getPosition, it needs an active player.
     */
    public void seekTo2(int currentPosition) {
        getActivePlayer().seekTo(currentPosition);
    }

    /*
        Track details
         */
    public void loadTrackDetails() {

        // Music tracks come from music3. An empty name or "null.mp3" falls back to the
        // default_startup_escape preference, which defaults to Light_Rain.
        if(category != null && category.equals("music")) {

            if (trackName == null || trackName.equals("") || trackName.equals("null.mp3")) {
                trackName = ApplicationClass.prefs.getString("default_startup_escape", "Light_Rain");
            }

            // A parameterized query; the previous cursor is closed and the new one kept in the
            // field.
            final String query = "SELECT * FROM music3 WHERE music_intName = ? LIMIT 1";
            // The name is passed as a bound argument, not spliced into the SQL text.
            String[] selectionArgs = new String[] {trackName};
            if (cursor != null) {
                cursor.close();
            }
            cursor = ApplicationClass.database.rawQuery(query, selectionArgs);
            try {
                // With no matching row, moveToFirst returns false and the getString calls that
                // follow throw, so the catch installs the default track.
                cursor.moveToFirst();

                // The stored name replaces the requested one.
                trackName = cursor.getString(cursor.getColumnIndex("music_intName"));

                String restrictToPlus = cursor.getString(cursor.getColumnIndex("music_restrict_to_plus"));
                boolean requiresPlus = restrictToPlus.equals("true");

                trackUrl = cursor.getString(cursor.getColumnIndex("music_downloadURL"));
                // An empty download URL is rebuilt from the bucket base URL plus trackName and
                // ".mp3"; Light_Rain, for example, becomes the base URL followed by
                // Light_Rain.mp3.
                if (trackUrl.equals("")) {
                    trackUrl = "https://files.calmapp.example/file/calmappbucket/" + trackName + ".mp3";
                }
                trackTitle = cursor.getString(cursor.getColumnIndex("music_title"));
                trackSubtitle = cursor.getString(cursor.getColumnIndex("music_subtitle"));
                imageUrl = cursor.getString(cursor.getColumnIndex("music_imageURL"));
                videoUrl = cursor.getString(cursor.getColumnIndex("music_videoURL"));
                String trackDurationsString = cursor.getString(cursor.getColumnIndex("music_duration"));


            } catch (Exception e) {
                // The error goes to ErrorLogger before the analytics event and the fallback below.
                ErrorLogger.log(e);

                // Log event
                try {
                    if (analytics == null) {
                        // Obtain the FirebaseAnalytics instance.
                        analytics = FirebaseAnalytics.getInstance(getApplicationContext());
                    }

                    Bundle bundle = new Bundle();
                    bundle.putString("location", "setCurrentTrackDetails");
                    bundle.putString("filename", trackName);
                    bundle.putString("message", e.getMessage());
                    // This query string is built only for the logged event and is never run.
                    bundle.putString("query", "SELECT * FROM music3 WHERE music_intName='" + trackName + "' LIMIT 1");
                    analytics.logEvent("cursor_error", bundle);
                } catch (Exception e2) {

                }

                e.printStackTrace();
                // Fallback track; trackDurationMins and videoUrl keep their previous values.
                trackName = "Light_Rain";
                trackUrl = "https://files.calmapp.example/file/calmappbucket/Light_Rain.mp3";
                trackTitle = "Light Rain";
                imageUrl = "https://images.unsplash.com/photo-1509635022432-0220ac12960b?ixlib=rb-1.2.1&auto=format&fit=crop&w=1708&q=80https://images.unsplash.com/photo-1501186758051-167ca3c0fde8?ixlib=rb-1.2.1&ixid=eyJhcHBfaWQiOjEyMDd9&auto=format&fit=crop&w=1866&q=80";
                trackSubtitle = "It is said that the world stays still, when one observes the rain";
            }

            // Switch to the alternate file host
            if (ApplicationClass.fileServerDown) {
                // When ApplicationClass.fileServerDown is set, the first host's prefix is swapped
                // for the alternate one; a local path or a URL on another host is left unchanged.
                trackUrl = trackUrl.replace("https://files.calmapp.example/file/calmappbucket/", "https://calmapp.example/files/contentfiles/");
            }
        } else if(category != null && category.equals("meditation")) {

            // Meditations come from meditations5, defaulting to breathe5 when no usable name was
            // given.
            if (trackName == null || trackName.equals("") || trackName.equals("null.mp3")) {
                trackName = "breathe5";
            }

            try {
                final String query = "SELECT * FROM meditations5 WHERE meditation_intName = ? LIMIT 1";
                String[] selectionArgs = new String[]{trackName};
                if (cursor != null) {
                    cursor.close();
                }
                cursor = ApplicationClass.database.rawQuery(query, selectionArgs);
                // As with music, a missing row makes the reads below throw and sends control to
                // the fallback.
                cursor.moveToFirst();

                trackName = cursor.getString(cursor.getColumnIndex("meditation_intName"));

                String restrictToPlus = cursor.getString(cursor.getColumnIndex("meditation_restrict_to_plus"));
                boolean requiresPlus = restrictToPlus.equals("true");

                trackUrl = cursor.getString(cursor.getColumnIndex("meditation_downloadURL"));
                if (trackUrl.equals("")) {
                    trackUrl = "https://files.calmapp.example/file/calmappbucket/" + trackName + ".mp3";
                }
                // The no-music URL is used only when noMusic is set and that column is not empty;
                // otherwise the normal URL stays.
                if (noMusic) {
                    String trackUrlNoMusic = cursor.getString(cursor.getColumnIndex("meditation_downloadURL_nomusic"));
                    if (!trackUrlNoMusic.equals("")) {
                        trackUrl = cursor.getString(cursor.getColumnIndex("meditation_downloadURL_nomusic"));
                    }
                }
                trackTitle = cursor.getString(cursor.getColumnIndex("meditation_title"));
                trackSubtitle = cursor.getString(cursor.getColumnIndex("meditation_subtitle"));
                imageUrl = cursor.getString(cursor.getColumnIndex("meditation_imageURL"));
                // The duration comes from an integer column; a value of 0 makes the completion
                // listener derive it from the player.
                trackDurationMins = cursor.getInt(cursor.getColumnIndex("meditation_duration_int"));

            } catch (Exception e) {
                ErrorLogger.log(e);

                e.printStackTrace();
                // Fallback meditation of 6 minutes, so the statistics still get a duration.
                trackName = "breathe5";
                trackUrl = "https://files.calmapp.example/file/calmappbucket/breathe5.mp3";
                trackUrl = "https://calmapp.example/files/contentfiles/breathe5.mp3";
                trackTitle = "6 Minutes of Breathing";
                trackSubtitle = "";
                imageUrl = "https://files.calmapp.example/file/calmappbucket/img_breathe5.jpeg";
                trackDurationMins = 6;
            }

            // Switch to the alternate file host
            if (ApplicationClass.fileServerDown) {
                trackUrl = trackUrl.replace("https://files.calmapp.example/file/calmappbucket/", "https://calmapp.example/files/contentfiles/");
            }
        } else if(category != null && category.equals("sleep")) {

            // Sleep tracks come from sleep_winddowns3, defaulting to winddown_nighttime_explorer.
            if (trackName == null || trackName.equals("") || trackName.equals("null.mp3")) {
                trackName = "winddown_nighttime_explorer";
            }

            try {
                final String query = "SELECT * FROM sleep_winddowns3 WHERE winddown_intName = ? LIMIT 1";
                String[] selectionArgs = new String[]{trackName};
                if (cursor != null) {
                    cursor.close();
                }
                cursor = ApplicationClass.database.rawQuery(query, selectionArgs);
                cursor.moveToFirst();

                trackName = cursor.getString(cursor.getColumnIndex("winddown_intName"));

                // winddown_url is the default, and the type column may override it.
                trackUrl = cursor.getString(cursor.getColumnIndex("winddown_url"));
                // For "sleepreads" the voice picks between the two URL columns, and for
                // "sleepstory" skipIntro picks the no-intro column; any other type keeps
                // winddown_url.
                if(cursor.getString(cursor.getColumnIndex("winddown_type")).equals("sleepreads")) {
                    //Case: sleepreads
                    if(voiceGender != null && voiceGender.equals("female")) {
                        trackUrl = cursor.getString(cursor.getColumnIndex("winddown_url_2"));
                    } else {
                        trackUrl = cursor.getString(cursor.getColumnIndex("winddown_url"));
                    }
                } else if(cursor.getString(cursor.getColumnIndex("winddown_type")).equals("sleepstory")) {
                    //Case: sleep story

                    if(skipIntro) {
                        //skip the intro of the audio
                        trackUrl = cursor.getString(cursor.getColumnIndex("winddown_url_nointro"));
                    } else {
                        trackUrl = cursor.getString(cursor.getColumnIndex("winddown_url"));

                    }
                }
                // The empty-URL check runs after the type choice, so an empty column picked for a
                // voice or for skipIntro is also rebuilt from the bucket URL.
                if (trackUrl.equals("")) {
                    trackUrl = "https://files.calmapp.example/file/calmappbucket/" + trackName + ".mp3";
                }
                String access = cursor.getString(cursor.getColumnIndex("winddown_access"));
                boolean isFree = access.equals("free");
                trackTitle = cursor.getString(cursor.getColumnIndex("winddown_title"));
                trackSubtitle = cursor.getString(cursor.getColumnIndex("winddown_subtitle"));
                String imageUrlSleep = cursor.getString(cursor.getColumnIndex("winddown_gifurl"));
                imageUrl = cursor.getString(cursor.getColumnIndex("winddown_imageurl"));

            } catch (Exception e) {
                ErrorLogger.log(e);

                e.printStackTrace();
                // Fallback sleep track; like the music fallback, it does not touch
                // trackDurationMins.
                trackName = "winddown_nighttime_explorer";
                trackUrl = "https://files.calmapp.example/file/calmappbucket/winddown_nighttime_explorer.mp3";
                trackTitle = "Nighttime Explorer";
                imageUrl = "https://images.unsplash.com/photo-1483450864178-e9bca6865bd8?ixlib=rb-1.2.1&auto=format&fit=crop&w=1950&q=80";
                trackSubtitle = "Sleepy in the silent city";
            }

            // Switch to the alternate file host
            if (ApplicationClass.fileServerDown) {
                trackUrl = trackUrl.replace("https://files.calmapp.example/file/calmappbucket/", "https://calmapp.example/files/contentfiles/");
            }
        }


        // Sent for any category, including the fallback paths and a category that matched no
        // branch above.
        Intent i = new Intent("ESCAPE_PLAYER_BOUND_ACTIVITY_REFRESH_CURRENT_TRACK_DETAILS");
        sendBroadcast(i);
    }

    /*
    Sleep Timer
     */
    public void startSleepTimer(long millis) {
        // One call either starts or cancels the timer: a running timer is cancelled and cleared,
        // otherwise a new one starts counting down from millis.
        if (isSleepTimerRunning()) {
            // Click = Stop
            sleepTimer.cancel();
            sleepTimer = null;
            sleepRemaining = 0;

            Intent i = new Intent("ESCAPE_PLAYER_BOUND_ACTIVITY_REFRESH_SLEEP_MODE_STATE");
            sendBroadcast(i);
        } else {
            // Launch the timer

            sleepTimer = new CountDownTimer(millis, 1000)
            {
                // Fires about once per second; each tick stores the time left and tells the
                // screens to redraw.
                public void onTick(long millisUntilFinished)
                {
                    sleepRemaining = millisUntilFinished;

                    Intent i = new Intent("ESCAPE_PLAYER_BOUND_ACTIVITY_REFRESH_SLEEP_MODE_STATE");
                    sendBroadcast(i);
                }

                // shutdown already cancels and clears the timer, so the lines after it find
                // sleepTimer null and only reset the remaining time and broadcast.
                public void onFinish()
                {
                    //END
                    shutdown();

                    if (sleepTimer != null) sleepTimer.cancel();
                    sleepTimer = null;
                    sleepRemaining = 0;

                    Intent i = new Intent("ESCAPE_PLAYER_BOUND_ACTIVITY_REFRESH_SLEEP_MODE_STATE");
                    sendBroadcast(i);
                }
            };
            // The countdown begins here; the analytics event below is logged only for starts, not
            // for cancels.
            sleepTimer.start();

            // Log event
            try {
                if (analytics == null) {
                    // Obtain the FirebaseAnalytics instance.
                    analytics = FirebaseAnalytics.getInstance(getApplicationContext());
                }

                Bundle bundle = new Bundle();
                bundle.putString("track_name", PlayerService.trackName);
                bundle.putString("track_title", PlayerService.trackTitle);

                // The cast comes before the division, and integer division drops the remainder:
                // 1800000 ms gives 30 and 90000 ms gives 1.
                bundle.putInt("timer_duration_mins", (int) millis / 60000);

                analytics.logEvent("sleep_timer_started", bundle);
            } catch (Exception e) {

                // A logging failure is reported to ErrorLogger and does not affect the running
                // timer.
                ErrorLogger.log(e);
            }
        }
    }



}
