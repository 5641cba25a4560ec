/*
 * Runs a meditation timer as an Android service that holds a partial wake lock, ticks every 50 ms
 * on a main-thread Handler, plays start, interval and end sounds, keeps an ongoing notification
 * current and broadcasts refresh intents to a bound activity. Session settings and the accumulated
 * elapsed time sit in static fields shared across the process. The start action in onStartCommand
 * creates the notification channel and enters the foreground, and startTimer first routes through
 * playStartSound, which calls startTimer again to begin ticking and looping music from a local
 * file or a stream. pauseTimer and a later startTimer pause and resume without losing elapsed
 * time. When elapsed time reaches totalDuration outside open-timer mode, the end sound plays, then
 * finishSession stores a statistics row, opens the post-meditation screen and shutdownService
 * tears everything down.
 */
package org.valravel.deepmeditation;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import b.h.e.n;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import app.core.tracking.AnalyticsTracker;

/**
 * Players, handler, wake lock and notification objects belong to this instance and are released on
 * shutdown, while settings and elapsedTime are static and outlive it.
 */
public class TimerService extends Service {

    // Lifecycle:

    public IBinder binder = new TimerBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public PowerManager.WakeLock wakeLock;

    /**
     * Loads a default gong, works out the storage directory once per process, then takes the wake
     * lock so the CPU stays awake even before the timer is started.
     */
    @Override
    public void onCreate() {

        super.onCreate();

        // The returned instance is not kept; the call only initialises analytics for later
        // tracking.
        FirebaseAnalytics.getInstance(getApplicationContext());

        // Created but never started here; playStartSound and the interval chime release it before
        // replacing it.
        mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.subtle_gong);

        // Update storage directory if not already set:

        if (storageDirectory == null || storageDirectory.equals("")) {

            // If possible use external storage:

            File theStorageDirectory;

            // getExternalFilesDir returns null when external storage is unavailable, so internal
            // storage is the fallback; if both are null the directory stays null and the music
            // lookup builds a path starting with "null", finds no file and falls back to
            // streaming.
            if (getExternalFilesDir(null) != null) {

                theStorageDirectory = getExternalFilesDir(null);
                storageDirectory = theStorageDirectory.toString();

            } else if (getFilesDir() != null) {

                // If there is no external storage, use internal storage:

                theStorageDirectory = getFilesDir();
                storageDirectory = theStorageDirectory.toString();

            }

        }

        // Partial wake lock:

        try {

            // Any failure leaves wakeLock null; the resume branch of startTimer retries the
            // acquire in that case.
            PowerManager powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running with the screen off, so the 50 ms Handler
            // ticks and the chimes continue. It is released in onDestroy, shutdownService and
            // pauseTimer and nulled afterwards, so a second release is skipped; resuming takes it
            // again.
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DeepMeditation::TimerMusicAlarmServiceWakeLockTag");
            wakeLock.acquire();

        } catch (Exception e) { }

    }

    /**
     * Releases the wake lock and both players, nulling each so later code that checks for null
     * skips them.
     */
    @Override
    public void onDestroy() {

        // Turn off partial wake lock:

        try {

            if(wakeLock!=null){
                wakeLock.release();
                wakeLock = null;
            }

        } catch (Exception e) { }

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (musicPlayer != null) {
            musicPlayer.release();
            musicPlayer = null;
        }

        super.onDestroy();

    }

    // BINDER:

    public class TimerBinder extends Binder {

    }

    // Timer:

    public static String timerMode = "openended";
    /**
     * Milliseconds, compared directly with elapsedTime at each tick.
     */
    public static long totalDuration;
    /**
     * Milliseconds; only tickRunnable changes it, by adding wall-clock deltas, and it is not reset
     * anywhere in this class.
     */
    public static long elapsedTime;
    /**
     * In seconds; 0 turns interval chimes off.
     */
    public static int chimeInterval;
    /**
     * Matched against fixed names: "Vibrate" vibrates, "None" stays silent, and any other
     * unmatched value, including this default "No Music", falls back to the gentle chime.
     */
    public static String startSound = "No Music";
    /**
     * "No Music" skips music entirely in startMusicPlayback.
     */
    public static String musicTrack = "No Music";
    public static String endSound = "No Music";
    /**
     * File name looked up under the storage directory's music folder before streaming from
     * streamUrl.
     */
    public static String musicFileName = "";
    public static String streamUrl = "";


    /**
     * Reset on resume so paused wall-clock time is not added to elapsedTime.
     */
    public long lastTickTime = System.currentTimeMillis();

    public static boolean timerFinished;

    public MediaPlayer mediaPlayer;

    public static String storageDirectory;
    /**
     * True from creating the music player until it is prepared, fails or is paused, so the
     * activity can show a loading state.
     */
    public boolean musicLoading = false;
    /**
     * Guards resume: a paused player is only restarted once preparation has finished.
     */
    private boolean musicPrepared = false;

    /**
     * isPlaying can throw on a player in an invalid state, so any exception simply reports not
     * playing.
     */
    public boolean isMusicPlaying() {
        boolean musicPlaying = false;
        try {
            if (musicPlayer!=null && musicPlayer.isPlaying()) {
                musicPlaying = true;
            }
        } catch (Exception ignored) { }
        return musicPlaying;
    }

    /**
     * Counts down in normal modes and up in open-timer mode; e.g. totalDuration 600000 and
     * elapsedTime 125400 give 474 s, so 0 h, 474/60 = 7 min and 474%60 = 54 s, giving "00:07:54".
     */
    public String formatRemainingTime() {
        // format remaining time into a String:
        String theRemainingTime;
        long displayedRemainingTime  = 0;
        long displayedRemainingTimeHours = 0;
        long displayedRemainingTimeMinutes = 0;
        long displayedRemainingTimeSeconds = 0;
        // Open-timer mode shows time counted up rather than time left.
        if (timerMode!=null && timerMode.equals("opentimer")) {
            // Open timer mode:
            displayedRemainingTime = elapsedTime/1000;
        } else {
            // Non-open-timer modes:
            displayedRemainingTime = (totalDuration-(elapsedTime))/1000;
        }
        // Hours:
        displayedRemainingTimeHours = (long) Math.ceil(displayedRemainingTime/3600);
        // Minutes:
        long theRemainingMinutes = displayedRemainingTime%3600;
        displayedRemainingTimeMinutes = (long) Math.ceil(theRemainingMinutes/60);
        // Seconds:
        displayedRemainingTimeSeconds = (long) Math.ceil(displayedRemainingTime%60);
        // format String
        theRemainingTime = String.format(Locale.ENGLISH, "%02d:%02d:%02d", displayedRemainingTimeHours, displayedRemainingTimeMinutes, displayedRemainingTimeSeconds);
        return theRemainingTime;
    }

    // SERVICE COMMUNICATION:

    public void shutdownService() {
        // TidyUp
        stopTicking();
        sendBroadcast(new Intent("TIMER_BOUND_ACTIVITY_SERVICE_KILLED"));
        stopForeground(true);
        try {
            // Created here as well because the start action in onStartCommand may never have run.
            if (notificationManager==null) {
                Context context = getApplicationContext();
                notificationManager = new n(context);
            }
            notificationManager.a(NOTIFICATION_ID);
        } catch (Exception ignored) { }
        // Release wake lock and stop service
        try {
            if(wakeLock!=null){
                wakeLock.release();
                wakeLock = null;
            }
        } catch (Exception ignored) { }
        // Triggers onDestroy, which releases the remaining players.
        stopSelf();
    }

    /**
     * Looping background music; kept while paused and only released by stopTicking or onDestroy.
     */
    public MediaPlayer musicPlayer = null;
    /**
     * Set once the start sound has played, so later startTimer calls resume instead of chiming
     * again.
     */
    public boolean started = false;
    /**
     * Cleared at the end so the end check in tickRunnable fires only once.
     */
    public boolean sessionRunning = true;

    // TIMER:

    public final void finishSession() {

        // Save session to db:

        ContentValues values = new ContentValues();

        // Whole seconds, truncated; 754300 ms stores 754.
        long extraDurationSeconds = (long)(elapsedTime/1000);
        int extraDurationInSeconds = Math.round(extraDurationSeconds);
        values.put("durationInS", extraDurationInSeconds);

        long timeInMSLong = System.currentTimeMillis();
        String timeInMSString = timeInMSLong+"";
        values.put("timeInMS", timeInMSString);

        values.put("extraone", "unguided");
        String extraTwoString = "Timer Session";
        values.put("extratwo", extraTwoString);

        // One row per finished session in the statistics table, with the timestamp stored as a
        // string.
        ApplicationClass.database.insert("statistics", null, values);

        // Finish:

        sendBroadcast(new Intent("TIMER_BOUND_ACTIVITY_SERVICE_KILLED"));

        AnalyticsTracker analyticsTracker = new AnalyticsTracker(getApplicationContext());
        analyticsTracker.trackSession();

        Intent postMeditationActivity = new Intent();
        postMeditationActivity.setClassName("org.valravel.deepmeditation", "org.valravel.deepmeditation.PostMeditationActivity");
        postMeditationActivity.putExtra("type", "unguided");
        postMeditationActivity.putExtra("intName", "");
        // Integer minutes, so 754 s gives "12 minute meditation".
        String durationInMinutesString = extraDurationSeconds/60 + " minute meditation";
        postMeditationActivity.putExtra("title", durationInMinutesString);
        // Needed because the activity is started from a service context rather than an activity.
        postMeditationActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(postMeditationActivity);

        // Runs last, after everything above has read elapsedTime and the context.
        shutdownService();

    }

    /**
     * Non-null exactly while the timer ticks; it is the only running flag, which isTicking reads.
     */
    public Handler handler;

    public boolean isTicking() {
        boolean isTicking;
        if (handler != null) {
            isTicking = true;
        } else {
            isTicking = false;
        }
        return isTicking;
    }

    // Stops the timer without killing the service:

    public void stopTicking() {
        if (isTicking()) {
            handler.removeCallbacks(tickRunnable);
            handler = null;
        }
        if (musicPlayer != null) {
            if (musicPlayer.isPlaying()) {
                musicPlayer.stop();
            }
            if (notificationManager != null) {
                // Refreshes the notification as the music stops, only if a manager already exists.
                showNotification(false);
            }
            // The player is fully released here, so a later startMusicPlayback builds a new one.
            musicPlayer.reset();
            musicPlayer.release();
            musicPlayer = null;
        }
        started = false;
    }

    // Pause or resume timer:

    public void startTimer(){
        if (!isTicking()) {
            if (!started) {
                playStartSound();
            }
            else {
                // Without this reset, the whole pause would be counted as elapsed time on the next
                // tick.
                lastTickTime = System.currentTimeMillis();
                try {
                    // pauseTimer releases and nulls the lock, so it is taken again here.
                    if (wakeLock == null) {
                        PowerManager powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
                        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DeepMeditation::TimerMusicAlarmServiceWakeLockTag");
                        wakeLock.acquire();
                    }
                } catch (Exception e) { }
                startMusicPlayback();

                // A no-argument Handler binds to the calling thread's looper, so ticks run on the
                // thread that started the timer.
                handler = new Handler();
                handler.postDelayed(tickRunnable, 50);
            }
        }
        // Sent even when already ticking; on the first start it is sent twice, once from the
        // nested call.
        sendBroadcast(new Intent("TIMER_BOUND_ACTIVITY_REFRESH_PLAY_PAUSE_STATE"));
    }

    /**
     * Pausing keeps the music player paused rather than released, so resuming continues the same
     * track.
     */
    public void pauseTimer() {
        if (isTicking()) {
            pauseMusic();

            handler.removeCallbacks(tickRunnable);
            handler = null;

            // Repaints the notification once with the frozen remaining time, since ticks no longer
            // do.
            showNotification(false);
            try {
                if(wakeLock!=null){
                    wakeLock.release();
                    wakeLock = null;
                }
            } catch (Exception ignored) { }
        }
        sendBroadcast(new Intent("TIMER_BOUND_ACTIVITY_REFRESH_PLAY_PAUSE_STATE"));
    }

    /**
     * Clears musicLoading even if preparation is still running; onPrepared then does not start
     * playback because the timer is not ticking.
     */
    public void pauseMusic() {
        musicLoading = false;
        if (musicPlayer != null && musicPlayer.isPlaying()) {
            musicPlayer.pause();
        }
        sendBroadcast(new Intent("TIMER_BOUND_ACTIVITY_REFRESH_CURRENT_MUSIC_PLAY_PAUSE_STATE"));
    }

    /**
     * Plays the end sound, or vibrates, and leads to finishSession; the end sound name uses the
     * same lookup and fallbacks as startSound.
     */
    public void onTimerEnded() {

        sendBroadcast(new Intent("BOUND_ACTIVITY_ENDING_SERVICE_HINT"));

        // Ticks keep running while the end sound plays, so this flag stops the end check from
        // calling this method again.
        sessionRunning = false;

        // Play end sound only if sound is defined:

        if (!endSound.equals("None")) {

            if (!endSound.equals("Vibrate")) {

                int soundID = R.raw.gentle_chime;

                if (endSound.equals("Gentle Chime")) {
                    soundID = R.raw.gentle_chime;
                } else if (endSound.equals("Gamelan Gong")) {
                    soundID = R.raw.gamelan_gong;
                } else if (endSound.equals("Subtle Gong")) {
                    soundID = R.raw.subtle_gong;
                } else if (endSound.equals("Meditation Bell")) {
                    soundID = R.raw.meditation_bell;
                } else if (endSound.equals("Tibetan Bell")) {
                    soundID = R.raw.tibetan_bell;
                } else if (endSound.equals("Zen Bell")) {
                    soundID = R.raw.zen_bell;
                }

                // finishSession waits for this sound to complete; meanwhile ticks keep adding to
                // elapsedTime, so the recorded duration includes the sound's length.
                mediaPlayer = MediaPlayer.create(getApplicationContext(), soundID);
                mediaPlayer.start();
                mediaPlayer.setOnCompletionListener(mp -> {
                    finishSession();
                });

            } else {

                // Vibrate:

                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        vibrator.vibrate(VibrationEffect.createOneShot(1000, VibrationEffect        .DEFAULT_AMPLITUDE));
                    } else {
                        vibrator.vibrate(1000);
                    }
                } catch (Exception e) { }

                // Vibration is not awaited; the session finishes straight away.
                finishSession();

            }

        } else {

            finishSession();

        }

    }

    // Ticks every 50 ms while the timer runs:

    public Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            long storedElapsedTime = elapsedTime;
            long currentTime = System.currentTimeMillis();
            // Adds the real time since the previous tick, so late Handler callbacks do not slow
            // the timer.
            elapsedTime = storedElapsedTime + (currentTime-lastTickTime);
            lastTickTime = System.currentTimeMillis();
            // Elapsed time is in milliseconds:
            elapsedSeconds = (int)(elapsedTime/1000);

            // Chime:

            if (chimeInterval!=0&& elapsedSeconds!=0) {
                // The 50 ms tick hits the same whole second about twenty times; e.g. chimeInterval
                // 300 at 600 s gives interval 2.
                if (elapsedSeconds % chimeInterval ==0) {
                    intervalCount = elapsedSeconds/chimeInterval;
                    // chimedIntervals holds entries like "1,2,", so the same interval chimes only
                    // once despite repeated ticks.
                    if (!chimedIntervals.contains(intervalCount+",")) {
                        // Keep track of which intervals were chimed:
                        chimedIntervals = chimedIntervals+intervalCount+",";
                        try {
                            // Interval chimes use the startSound setting, not a separate one.
                            if (!startSound.equals("Vibrate")) {
                                // Play sound.
                                int soundID = R.raw.gentle_chime;

                                if (startSound.equals("Gentle Chime")) {
                                    soundID = R.raw.gentle_chime;
                                } else if (startSound.equals("Gamelan Gong")) {
                                    soundID = R.raw.gamelan_gong;
                                } else if (startSound.equals("Subtle Gong")) {
                                    soundID = R.raw.subtle_gong;
                                } else if (startSound.equals("Meditation Bell")) {
                                    soundID = R.raw.meditation_bell;
                                } else if (startSound.equals("Tibetan Bell")) {
                                    soundID = R.raw.tibetan_bell;
                                } else if (startSound.equals("Zen Bell")) {
                                    soundID = R.raw.zen_bell;
                                }

                                // With "None" the lookup still ran but nothing is played.
                                if (!startSound.equals("None")) {
                                    // Releasing the previous player before replacing it avoids
                                    // keeping one per chime.
                                    if (mediaPlayer != null) {
                                        mediaPlayer.release();
                                    }
                                    mediaPlayer = MediaPlayer.create(getApplicationContext(), soundID);
                                    mediaPlayer.start();
                                }
                            } else {
                                // Vibrate
                                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                try {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        vibrator.vibrate(VibrationEffect.createOneShot(1000, VibrationEffect.DEFAULT_AMPLITUDE));
                                    } else {
                                        vibrator.vibrate(1000);
                                    }
                                } catch (Exception e) { }
                            }

                        } catch (Exception e) { }
                    }
                }

            }

            // Ticking stuff:

            showNotification(false);

            // Send broadcast to bound activity:

            sendBroadcast(new Intent("TIMER_BOUND_ACTIVITY_REFRESH_CURRENT_TIMER_TIME_DETAILS"));

            // In open-timer mode sessionRunning is just cleared, so counting goes on and this
            // branch never runs again.
            if (elapsedTime >= totalDuration && sessionRunning) {
                // Timer Ended
                // OPEN TIMER MODE:
                if (timerMode!=null && timerMode.equals("opentimer")) {
                    // In open timer mode, keep counting without ending the
                    // session
                    sessionRunning = false;
                } else {
                    // All other modes, end the timer session and start the post
                    // meditation activity
                    onTimerEnded();
                }
            }

            // shutdownService nulls handler during onTimerEnded when it finishes at once, so no
            // further tick is posted after teardown.
            if (handler != null) {
                handler.postDelayed(this, 50);
            }
        }
    };

    /**
     * Whole seconds derived each tick from elapsedTime.
     */
    public int elapsedSeconds;
    public int intervalCount;
    /**
     * Comma-separated list of interval numbers already chimed this session.
     */
    public String chimedIntervals = "";

    // NOTIFICATION HANDLING:

    public static final int NOTIFICATION_ID = 9482;

    /**
     * Created by the start action in onStartCommand, or lazily in showNotification and
     * shutdownService.
     */
    public n notificationManager;
    public NotificationCompat.Builder notificationBuilder;

    /**
     * Rebuilds the whole notification each call from the current remaining time; true enters the
     * foreground, false posts an update under the same NOTIFICATION_ID.
     */
    public final void showNotification(boolean showNotification) {
        // Get the remaining time as a formatted string:
        String theRemainingTimeAsAString = formatRemainingTime();
        // CREATE THE INTENTS
        // INTENT ONE - used to open the relevant activity:
        Intent thisPremiereActivityIntent = new Intent(getApplicationContext(), PremiereActivity.class);
        thisPremiereActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent thisNotificationIntent = new Intent(getApplicationContext(), TimerStatusActivity.class);
        // getActivities builds a back stack, so tapping opens TimerStatusActivity with
        // PremiereActivity beneath it.
        PendingIntent thisPendingIntent = PendingIntent.getActivities(getApplicationContext(), 0, new Intent[]{thisPremiereActivityIntent, thisNotificationIntent}, PendingIntent.FLAG_UPDATE_CURRENT);
        // Intent two used to stop play and kill service:
        Intent thisQuitIntent = new Intent(getApplicationContext(), TimerService.class);
        thisQuitIntent.setAction("TIMER_ACTION_QUIT");
        // Comes back to onStartCommand as TIMER_ACTION_QUIT, which shuts the service down.
        PendingIntent thisQuitPendingIntent = PendingIntent.getService(getApplicationContext(), 0, thisQuitIntent, 0);
        // BUILD NOTIFICATION
        notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "10013");
        notificationBuilder.f = thisPendingIntent;
        notificationBuilder.v.icon = R.drawable.notification_timer_icon;
        notificationBuilder.i = 2;
        notificationBuilder.f(2, true);
        notificationBuilder.f(16, false);
        notificationBuilder.q = 1;
        notificationBuilder.d("Meditation timer");
        // Past the end the remaining time goes negative, e.g. elapsed 601500 of 600000 gives -1 s
        // and "00:00:-1", and then no Cancel action is added.
        if (!theRemainingTimeAsAString.contains("-")) {
            // The API level decides which of the two close icon resources is used.
            if (Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP) {
                notificationBuilder.a(R.drawable.baseline_close_black_24_xml, "Cancel", thisQuitPendingIntent);
            } else {
                notificationBuilder.a(R.drawable.baseline_close_black_24, "Cancel", thisQuitPendingIntent);
            }
        }
        notificationBuilder.e(theRemainingTimeAsAString);
        notificationBuilder.f(8, true);
        // NOTIFY
        if (notificationManager==null) {
            Context context = getApplicationContext();
            notificationManager = new n(context);
        }
        // Only the start action passes true; ticks and pauses pass false to update the existing
        // notification.
        if (showNotification) {
            startForeground(NOTIFICATION_ID, notificationBuilder.b());
        } else {
            notificationManager.b(NOTIFICATION_ID, notificationBuilder.b());
        }
    }

    /**
     * Handles the foreground start and the stop and quit actions, then empties the intent's
     * extras.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            switch (action) {
                case ("TIMER_ACTION_START_FOREGROUND_SERVICE"): {
                    Context context = getApplicationContext();
                    notificationManager = new n(context);
                    // Notification channels exist only from Android O, so older versions skip
                    // creation.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        String NOTIFICATION_CHANNEL_ID = "10013";
                        String channelName = "Timer Channel";
                        int importance = NotificationManager.IMPORTANCE_LOW;
                        NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, importance);
                        notificationChannel.enableLights(false);
                        notificationChannel.enableVibration(false);
                        // Low importance with no lights, vibration or sound keeps the per-tick
                        // updates silent.
                        notificationChannel.setSound(null, null);
                        NotificationManager notificationManager = getSystemService(NotificationManager.class);
                        if (notificationManager != null) {
                            notificationManager.createNotificationChannel(notificationChannel);
                        }
                    }
                    showNotification(true);
                    break;
                }
                case ("TIMER_ACTION_STOP_FOREGROUND_SERVICE"):
                // The quit action from the notification's Cancel button shares the stop path.
                case ("TIMER_ACTION_QUIT"): {
                    shutdownService();
                    break;
                }
            }
            // Clears the extras once the action has been handled.
            intent.replaceExtras(new Bundle());
        }
        return super.onStartCommand(intent, flags, startId);
    }


    // Play start sound, then start the timer:

    public void playStartSound() {
        started = true;
        // Start chime and run timer
        if (!startSound.equals("Vibrate")) {
            // Play sound.
            int soundID = R.raw.gentle_chime;
            // Start sound
            if (startSound.equals("Gentle Chime")) {
                soundID = R.raw.gentle_chime;
            } else if (startSound.equals("Gamelan Gong")) {
                soundID = R.raw.gamelan_gong;
            } else if (startSound.equals("Subtle Gong")) {
                soundID = R.raw.subtle_gong;
            } else if (startSound.equals("Meditation Bell")) {
                soundID = R.raw.meditation_bell;
            } else if (startSound.equals("Tibetan Bell")) {
                soundID = R.raw.tibetan_bell;
            } else if (startSound.equals("Zen Bell")) {
                soundID = R.raw.zen_bell;
            }
            // With "None" nothing plays, but the timer still starts.
            if (!startSound.equals("None")) {
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                mediaPlayer = MediaPlayer.create(getApplicationContext(), soundID);
                mediaPlayer.start();
            }
        } else {
            // Vibrate
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(1000, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    vibrator.vibrate(1000);
                }
            } catch (Exception e) { }
        }
        // run timer
        startTimer();
    }

    /**
     * Builds a looping player from the downloaded file if present, otherwise from streamUrl when
     * online, or resumes the existing paused player.
     */
    public void startMusicPlayback() {

        // Start music:

        if (!musicTrack.equals("No Music")) {
            boolean ableToStream = true;

            // A new player is only built when none exists. After a pause, the existing paused
            // player is kept and resumed.
            if (musicPlayer == null) {
                musicLoading = true;
                sendBroadcast(new Intent("TIMER_BOUND_ACTIVITY_REFRESH_CURRENT_MUSIC_PLAY_PAUSE_STATE"));

                // The same path is used again below as the data source when the file qualifies.
                File theStreamFile = new File(storageDirectory + "/Deep Relax/Deep Meditation/Music/" + musicFileName);
                String musicURI = "";
                // Files of 100 bytes or less are treated as missing, so streaming is tried
                // instead.
                if (theStreamFile.exists() && theStreamFile.length()>100) {
                    // File exists use music file as stream file
                    musicURI = storageDirectory + "/Deep Relax/Deep Meditation/Music/" +
                            musicFileName;
                } else {
                    // File does not exist, check if there's internet connection
                    Context context = getApplicationContext().getApplicationContext();
                    // Any failure while querying connectivity counts as offline.
                    boolean isConnected = false;
                    try {
                        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                        isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
                    } catch (Exception ignored) { }
                    if (isConnected) {
                        musicURI = streamUrl;
                    } else {
                        // No local file and no connection
                        ableToStream = false;
                    }
                }
                // Neither a usable file nor a connection: clear loading, refresh the activity and
                // tell the user why.
                if (!ableToStream) {
                    musicLoading = false;
                    sendBroadcast(new Intent("TIMER_BOUND_ACTIVITY_REFRESH_CURRENT_MUSIC_PLAY_PAUSE_STATE"));
                    Toast.makeText(getApplicationContext(), "Please download music file again or connect to the internet in " +
                            "order to stream " + musicTrack, Toast.LENGTH_LONG).show();
                } else {
                    try {
                        // musicPrepared is cleared for the new player so the resume branch below
                        // waits until onPrepared has run.
                        musicPlayer = new MediaPlayer();
                        musicPrepared = false;
                        musicPlayer.setDataSource(musicURI);
                        musicPlayer.setLooping(true);
                        // Preparation finishes asynchronously, so the listeners attached just
                        // after are in place before the callback arrives.
                        musicPlayer.prepareAsync();         // prepare async to not block main thread
                        musicPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            public boolean onError(MediaPlayer mp, int what, int extra) {

                                musicLoading = false;

                                sendBroadcast(new Intent("TIMER_BOUND_ACTIVITY_REFRESH_CURRENT_MUSIC_PLAY_PAUSE_STATE"));
                                // Returning false leaves error handling to the player's defaults;
                                // only the loading flag and activity are updated here.
                                return false;
                            }
                        });
                        musicPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            public void onPrepared(MediaPlayer mp) {

                                musicLoading = false;
                                musicPrepared = true;

                                // If the timer was paused while preparing, the track stays
                                // prepared but silent until the next resume.
                                if (isTicking()) {
                                    mp.start();
                                }

                                musicPlayer.setLooping(true);
                                sendBroadcast(new Intent("TIMER_BOUND_ACTIVITY_REFRESH_CURRENT_MUSIC_PLAY_PAUSE_STATE"));
                            }
                        });
                    } catch (IOException e) {
                        // Each setup failure leaves musicLoading false, refreshes the notification
                        // and tells the activity, while the timer keeps running.
                        e.printStackTrace();
                        musicLoading = false;
                        showNotification(false);
                        sendBroadcast(new Intent("TIMER_BOUND_ACTIVITY_REFRESH_CURRENT_MUSIC_PLAY_PAUSE_STATE"));
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        musicLoading = false;
                        showNotification(false);
                        sendBroadcast(new Intent("TIMER_BOUND_ACTIVITY_REFRESH_CURRENT_MUSIC_PLAY_PAUSE_STATE"));
                    } catch (SecurityException e) {
                        e.printStackTrace();
                        musicLoading = false;
                        showNotification(false);
                        sendBroadcast(new Intent("TIMER_BOUND_ACTIVITY_REFRESH_CURRENT_MUSIC_PLAY_PAUSE_STATE"));
                    }
                }
            } else if (musicPrepared && !musicPlayer.isPlaying()) {
                // Resumes the player kept from a pause; a player still preparing is left for
                // onPrepared.
                musicPlayer.start();
                sendBroadcast(new Intent("TIMER_BOUND_ACTIVITY_REFRESH_CURRENT_MUSIC_PLAY_PAUSE_STATE"));
            }

        }

    }

}
