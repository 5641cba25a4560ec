/*
 * Plays two audio slots side by side with MediaPlayer: a voice slot for guided meditations and
 * stories, and a music slot for music and scene sounds. It also runs a silent meditation timer and
 * a timer that stops all playback. startVoice and startMusic copy a content4 row into the public
 * static fields, pick a downloaded, temporary or streamed source, and call the toggle methods;
 * these build a player, log the start and let the prepared callback call playVoice or playMusic.
 * Completion listeners apply the repeat preferences, and a finished guided meditation writes
 * statistics, may write a fitness session and opens the completion screen. Every state change is
 * announced by action-only broadcasts, so the static fields and getters hold the state itself. The
 * ongoing notification and foreground state come from onStartCommand, while
 * SERVICE_STOP_FOREGROUND or terminate releases players, timers and the wake lock.
 */
package org.valravel.deepmeditation;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.SessionInsertRequest;

import java.io.File;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.valravel.deepmeditation.Data.MeditationMusicTimerPreferenceData;
import org.valravel.deepmeditation.Tabs.Meditate.MeditationCompleteActivity;
import org.valravel.deepmeditation.Tools.AnalyticsTool;
import org.json.JSONArray;
import org.json.JSONObject;

public class AppService extends Service {

    /**
     * Held in static fields, so the players belong to the class rather than to one service
     * instance. A null player means nothing is loaded for that slot, and isVoiceInitialized and
     * isMusicInitialized test exactly that.
     */
    private static MediaPlayer voicePlayer = null, musicPlayer = null;

    /**
     * Voice-slot metadata copied from one content4 row by startVoice. The Path fields hold the
     * full source, either a file server URL or a local absolute path. resetVoicePlayer clears
     * these fields except fileAudioVoiceTwo, which only startVoice overwrites.
     */
    public static String fileTypeVoice, fileUIDVoice, fileTitleVoice, fileJSONVoice, fileTagsVoice,
            fileSubtitleVoice, fileAudioVoice, fileAudioPathVoice, fileImageVoice,
            fileImagePathVoice, fileVideoVoice, fileVideoPathVoice, fileAudioVoiceTwo;
    /**
     * fileDurationMinutesVoice sets the statistics row, at minutes times 60, so 20 becomes 1200
     * seconds. It also sets the length of the fitness session written when a meditation ends.
     */
    public static int fileDurationMinutesVoice, fileIntroSecondsVoice;
    public static boolean filePremiumVoice;

    /**
     * Same layout for the music slot, filled by startMusic and cleared by resetMusicPlayer.
     * fileUIDMusic is also what queue navigation and the scene-volume check compare against.
     */
    public static String fileTypeMusic, fileUIDMusic, fileTitleMusic, fileJSONMusic, fileTagsMusic,
            fileSubtitleMusic, fileAudioMusic, fileAudioPathMusic, fileImageMusic,
            fileImagePathMusic, fileVideoMusic, fileVideoPathMusic;
    public static int fileDurationMinutesMusic, fileIntroSecondsMusic;
    public static boolean filePremiumMusic;

    /**
     * Read from shared preferences when the class is first loaded, so AppClass.applicationPrefs
     * must exist by then. resetMusicPlayer reloads it from the same key with the same 0.66
     * default.
     */
    public static float volumeMusic = AppClass.applicationPrefs.getFloat("userMusicVolume", 0.66f);

    /**
     * Comma-separated list of content uids walked by nextMusic and previousMusic; null means no
     * queue. startMusic replaces it with whatever queue it is given, including null.
     */
    public static String musicQueue = null;
    /**
     * The same binder is returned to every client, so a screen in this process reaches this
     * instance through ContainsLocal.getInstance.
     */
    private final IBinder iBinder = new ContainsLocal();

    /**
     * Created in onCreate; the lock is held from then until onDestroy or until its timeout
     * elapses.
     */
    public PowerManager powerManager;
    public PowerManager.WakeLock wakeLock;

    /**
     * Broadcast as bare intents with no extras, so the state they announce lives only in this
     * class's static fields and getters.
     */
    public static final String ACTIVITY_CONTENT_ENDED = "ACTIVITY_CONTENT_ENDED",
            ACTIVITY_TIMER_ENDED = "ACTIVITY_TIMER_ENDED",
            ACTIVITY_REFRESH_CURRENT_TRACK_DETAILS = "ACTIVITY_REFRESH_CURRENT_TRACK_DETAILS",
            ACTIVITY_REFRESH_CURRENT_TIMER_DETAILS = "ACTIVITY_REFRESH_CURRENT_TIMER_DETAILS",
            ACTIVITY_ALERT_SERVICE_KILLED = "ACTIVITY_ALERT_SERVICE_KILLED";

    /**
     * Non-null exactly while a stop of all playback is pending, which isPlaybackTimerRunning
     * tests.
     */
    private Timer playbackTimer;
    /**
     * Wall-clock milliseconds at which the playback timer fires, or 0 once it has been cancelled
     * or has fired.
     */
    public static long playbackTimerCompletionTimestamp;

    public static String WAKELOCK_TAG = "DeepMeditation::MusicAlarmServiceWakeLockTag";

    /**
     * NOTIF_ID is used for both startForeground and notify, so each rebuild replaces the same
     * notification rather than adding a second one.
     */
    public static final int NOTIF_ID = 9481;
    public static final String NOTIFICATION_CHANNEL_ID = "10014";
    public static final String SERVICE_START_FOREGROUND = "SERVICE_START_FOREGROUND",
                                SERVICE_STOP_FOREGROUND = "SERVICE_STOP_FOREGROUND";

    public NotificationCompat.Builder builder;
    public NotificationManagerCompat notificationManager;

    /**
     * Timer thread of the silent meditation timer; null when it is not running and after it ends.
     */
    private Timer timerMeditation;
    /**
     * Seconds counted by the meditation timer, one per tick. It is static, written to statistics
     * when the timer ends, and zeroed afterwards.
     */
    public static int meditationTimerSecondsCompleted;
    /**
     * Cleared by stopMeditationTimer, which makes the next tick take the ending branch.
     */
    private boolean meditationTimerRunning;

    /**
     * Holds the most recent bell sound until its completion listener releases it and sets the
     * field back to null.
     */
    private MediaPlayer endingBellPlayer;

    /**
     * UI hints for each slot. Loading is set when preparation starts and cleared by play, pause or
     * error. Prepared gates position and duration queries. Playing follows the play and pause
     * calls, not the player itself.
     */
    public static boolean isLoadingHintVoice= false, isLoadingHintMusic= false, isPreparedHintVoice = false,
                                      isPreparedHintMusic = false, isPlayingHintVoice = false,
                                      isPlayingHintMusic = false;
    /**
     * Last percentage reported by each streaming player's buffering listener; reset to 0 when its
     * slot is reset.
     */
    public static int voiceBufferingPercentage = 0, musicBufferingPercentage = 0;


    /**
     * Binder used only within the process: it hands out the enclosing service object directly,
     * with no interprocess marshalling.
     */
    public class ContainsLocal extends Binder {
        public AppService getInstance(){
            return AppService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return iBinder;
    }

    /**
     * Private accessors over the static player fields, used by the position, duration and state
     * getters.
     */
    private MediaPlayer getVoiceMediaPlayer() {
        return voicePlayer;
    }

    private MediaPlayer getMusicMediaPlayer() {
        return musicPlayer;
    }

    /**
     * Runs once per service instance before any onBind or onStartCommand, so the noisy receiver
     * and wake lock are in place before playback can begin.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        notificationManager = NotificationManagerCompat.from(getApplicationContext());
        powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);

        // API 33 and above take an export flag. RECEIVER_NOT_EXPORTED stops other apps from
        // sending to this receiver, while the system's noisy-audio broadcast still arrives.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mNoisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY), RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mNoisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        }

        // The partial wake lock keeps the CPU running, so timers and playback continue with the
        // screen off.
        acquireWakeLock();
    }

    @Override
    public void onDestroy() {
        // A second teardown pass, as terminate can cause, finds the receiver already unregistered.
        // unregisterReceiver then throws IllegalArgumentException, which this catch absorbs.
        try {
            unregisterReceiver(mNoisyReceiver);
        } catch (Exception ignored) {}

        // Players are stopped and their metadata cleared, then any pending stop timer is cancelled
        // and the wake lock released. Each of these steps tolerates having already run, since each
        // checks for null first.
        resetAllPlayers();
        cancelPlaybackTimer();
        releaseWakeLock();

        // Passing true removes the ongoing notification together with the foreground state.
        stopForeground(true);

        // Announces that the service is gone, after playback has already been stopped.
        sendBroadcast(new Intent(ACTIVITY_ALERT_SERVICE_KILLED));

        super.onDestroy();
    }

    public void terminate() {
        // Runs the teardown callbacks directly: players, playback timer, wake lock, receiver and
        // notification. stopSelf then ends the started service, which runs onDestroy once more
        // when no screen is bound.
        onDestroy();
        stopSelf();
    }

    /**
     * SERVICE_START_FOREGROUND builds the notification and promotes the service.
     * SERVICE_STOP_FOREGROUND, also sent by the notification's Stop button, tears everything down.
     * A null intent, a null action or any other action changes nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null){
            String action = intent.getAction();
            if(action != null) {
                switch (action) {
                    case SERVICE_START_FOREGROUND:
                        updateNotificationUI(true);
                        break;
                    case SERVICE_STOP_FOREGROUND: {
                        terminate();
                        break;
                    }
                }
            }
            // Replaces the delivered intent's extras with an empty bundle once the action has been
            // handled.
            intent.replaceExtras(new Bundle());
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Builds the single player notification. With foreground true it promotes the service; with
     * false it only reposts the notification under the same ID. Only onStartCommand passes true,
     * while every player stop passes false.
     */
    private void updateNotificationUI(boolean foreground){

        // Channels exist only from API 26. Creating one with an ID that already exists leaves the
        // existing channel's importance in place, so repeated calls do not stack channels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    "Audio Player Notification",
                    NotificationManager.IMPORTANCE_LOW);

            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setSound(null, null);

            NotificationManager manager = getSystemService(NotificationManager.class);
            if(manager != null) manager.createNotificationChannel(channel);
        }

        // Tapping the notification opens the splash screen in a new task.
        Intent openAppIntent = new Intent(getApplicationContext(), SplashActivity.class);
        openAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Intent closeIntent = new Intent(getApplicationContext(), AppService.class);
        closeIntent.setAction(SERVICE_STOP_FOREGROUND);

        PendingIntent openAppPendingIntent, closePendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // API 31 and above demand an explicit mutability flag. FLAG_UPDATE_CURRENT refreshes
            // the pending intent stored under request code 0 on each rebuild.
            openAppPendingIntent = PendingIntent.getActivities(getApplicationContext(), 0, new Intent[]{openAppIntent, openAppIntent}, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        else{
            openAppPendingIntent = PendingIntent.getActivities(getApplicationContext(), 0, new Intent[]{openAppIntent, openAppIntent}, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // The Stop action sends SERVICE_STOP_FOREGROUND back to this service. FLAG_ONE_SHOT lets
        // that pending intent be sent only once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            closePendingIntent = PendingIntent.getService(getApplicationContext(), 0, closeIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);
        }
        else{
            closePendingIntent = PendingIntent.getService(getApplicationContext(), 0, closeIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);
        }

        builder = new NotificationCompat.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID);
        builder.setContentIntent(openAppPendingIntent);
        builder.setContentTitle("Deep Meditate");
        builder.setContentText("Take a deep breath");
        builder.setSmallIcon(R.drawable.logo_notification);
        builder.setColor(getResources().getColor(R.color.light));
        // From API 26 the channel's low importance governs how the notification behaves, and this
        // priority only applies on older versions.
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setOngoing(true);
        builder.setAutoCancel(false);
        builder.setColorized(true);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.addAction(R.drawable.icon_close_96, "Stop", closePendingIntent);
        builder.setOnlyAlertOnce(true);

        if(notificationManager == null) notificationManager = NotificationManagerCompat.from(getApplicationContext());

        // The notify branch runs on every player stop, so the ongoing notification is posted again
        // whether or not the service is currently in the foreground.
        if(foreground) {
            startForeground(NOTIF_ID, builder.build());
        }
        else {
            // Below API 33 the permission does not exist and notifications need no grant.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                notificationManager.notify(NOTIF_ID, builder.build());
            }
        }
    }

    /**
     * With a player loaded this flips between pause and play. With none, it builds a player from
     * the current voice fields and records the start, so startVoice must have filled those fields
     * first.
     */
    public void toggleVoicePlayback() {
        if(isVoiceInitialized()) {
            if(isVoicePlaying()){
                pauseVoice();
            }
            else {
                playVoice();
            }
        }
        else {
            stopVoicePlayer();
            initializeVoice();

            // The history row sits in its own try, so a database failure still lets the server log
            // and the analytics event go out.
            try {
                ContentValues values = new ContentValues();
                values.put("timestamp", String.valueOf(System.currentTimeMillis()));
                values.put("type", fileTypeVoice);
                values.put("uid", fileUIDVoice);
                AppClass.applicationDatabase.insert("history2", null, values);
            }
            catch (Exception ignore) {
            }

            // Reports the view to the backend with the uid as the only posted field.
            HashMap<String, String> postData = new HashMap<>();
            postData.put("uid", fileUIDVoice);
            new Sync(getApplicationContext()).send("https://mobile.app-backend.example/v1/log_view.php", postData);

            HashMap<String, String> eventProperties = new HashMap<>();
            eventProperties.put("Type", fileTypeVoice);
            eventProperties.put("UID", fileUIDVoice);
            AnalyticsTool analyticsTool = new AnalyticsTool(getApplicationContext());
            analyticsTool.track("Content Start", eventProperties);
        }
    }

    /**
     * Same flow as toggleVoicePlayback for the music slot. auto false, which startVoice passes for
     * suggested music, skips the history row, server log and analytics, and makes the track loop
     * on completion.
     */
    public void toggleMusicPlayback(boolean auto) {
        if(isMusicInitialized()) {
            if(isMusicPlaying()){
                pauseMusic();
            }
            else {
                playMusic();
            }
        }
        else {
            stopMusicPlayer();
            initializeMusic(auto);

            if(auto) {
                try {
                    ContentValues values = new ContentValues();
                    values.put("timestamp", String.valueOf(System.currentTimeMillis()));
                    values.put("type", fileTypeMusic);
                    values.put("uid", fileUIDMusic);
                    AppClass.applicationDatabase.insert("history2", null, values);
                } catch (Exception ignore) {
                }


                HashMap<String, String> postData = new HashMap<>();
                postData.put("uid", fileUIDMusic);
                new Sync(getApplicationContext()).send("https://mobile.app-backend.example/v1/log_view.php", postData);

                HashMap<String, String> eventProperties = new HashMap<>();
                eventProperties.put("Type", fileTypeMusic);
                eventProperties.put("UID", fileUIDMusic);
                AnalyticsTool analyticsTool = new AnalyticsTool(getApplicationContext());
                analyticsTool.track("Content Start", eventProperties);
            }
        }
    }

    /**
     * Builds a streaming player for fileAudioPathVoice and returns at once; a callback finishes
     * preparation, sets the prepared flag and starts playback. Any exception during setup is
     * swallowed, leaving whatever state existed when it was thrown.
     */
    private void initializeVoice() {
        try {
            isPreparedHintVoice = false;
            voicePlayer = new MediaPlayer();
            voicePlayer.setDataSource(fileAudioPathVoice);
            voicePlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            // prepareAsync returns before the source is ready. Until onPrepared runs,
            // isPreparedHintVoice stays false, so getVoicePosition and getVoiceDuration report 0.
            voicePlayer.prepareAsync();
            isLoadingHintVoice = true;
            sendBroadcast(new Intent(ACTIVITY_REFRESH_CURRENT_TRACK_DETAILS));

            voicePlayer.setOnPreparedListener(mp -> {
                isPreparedHintVoice = true;
                playVoice();
            });

            voicePlayer.setOnBufferingUpdateListener((mp, percent) -> voiceBufferingPercentage = percent);

            // On a player error the user sees a toast, the player is released, and the loading
            // flag is cleared so the UI stops showing progress.
            voicePlayer.setOnErrorListener((mp, what, extra) -> {
                Toast.makeText(getApplicationContext(), "There was an error, please try again", Toast.LENGTH_SHORT).show();
                stopVoicePlayer();
                isLoadingHintVoice = false;
                sendBroadcast(new Intent(ACTIVITY_REFRESH_CURRENT_TRACK_DETAILS));
                return false;
            });

            // Only "meditation" and "story" get a completion handler. Any other type plays once
            // and the player stays loaded at its end.
            switch (fileTypeVoice) {
                case "meditation":
                    voicePlayer.setOnCompletionListener(mp -> {
                        // The voice repeat preference decides each ending. "no_repeat" ends the
                        // session and "repeat" restarts from zero. "repeat_once" restarts and sets
                        // the preference back to "no_repeat", so the following ending is final.
                        // Any other value does nothing.
                        if (AppClass.applicationPrefs.getString("playback_preference_voice", "no_repeat").equals("no_repeat")) {
                            stopVoicePlayer();
                            // Ring the chosen ending bell one second after the meditation ends
                            if (!fileUIDVoice.contains("sleep")){
                                // After 1000 ms this runs on a new Timer thread, which builds the
                                // bell player. Any failure there is swallowed, and the rest of the
                                // ending does not wait for it.
                                new Timer().schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        try {
                                            Context con = getApplicationContext();
                                            if (con != null) {
                                                // The bell comes from its own preference, separate
                                                // from the timer bell; an unknown value plays
                                                // nothing.
                                                switch (AppClass.applicationPrefs.getString("meditation_preference_ending_bell", "chime")) {
                                                    case "chime":
                                                        endingBellPlayer = MediaPlayer.create(con, R.raw.gentle_chime);
                                                        endingBellPlayer.setOnCompletionListener(mp -> {
                                                            endingBellPlayer.release();
                                                            endingBellPlayer = null;
                                                        });
                                                        endingBellPlayer.start();
                                                        break;
                                                    case "bell":
                                                        endingBellPlayer = MediaPlayer.create(con, R.raw.meditation_bell);
                                                        endingBellPlayer.setOnCompletionListener(mp -> {
                                                            endingBellPlayer.release();
                                                            endingBellPlayer = null;
                                                        });
                                                        endingBellPlayer.start();
                                                        break;
                                                    case "gong":
                                                        endingBellPlayer = MediaPlayer.create(con, R.raw.subtle_gong);
                                                        endingBellPlayer.setOnCompletionListener(mp -> {
                                                            endingBellPlayer.release();
                                                            endingBellPlayer = null;
                                                        });
                                                        endingBellPlayer.start();
                                                        break;
                                                }
                                            }
                                        } catch (Exception ignore) {
                                        }
                                    }
                                }, 1000);
                            }

                            // DURATION_EOM: stop the music now, DURATION_INF: keep it playing, otherwise stop it after that many minutes
                            if (AppClass.applicationPrefs.getInt("meditation_music_preference_duration_mins", MeditationMusicTimerPreferenceData.DURATION_EOM) == MeditationMusicTimerPreferenceData.DURATION_EOM) {
                                resetMusicPlayer();
                            } else if (AppClass.applicationPrefs.getInt("meditation_music_preference_duration_mins", MeditationMusicTimerPreferenceData.DURATION_EOM) != MeditationMusicTimerPreferenceData.DURATION_INF) {
                                // Any other value is minutes until all playback stops: 15 becomes
                                // 60000 × 15 = 900000 ms on the playback timer.
                                setPlaybackTimer(60000L * AppClass.applicationPrefs.getInt("meditation_music_preference_duration_mins", MeditationMusicTimerPreferenceData.DURATION_EOM));
                            }

                            // One statistics row per finished guided meditation, credited with the
                            // catalogue duration rather than the time listened: 10 minutes becomes
                            // durationInS 600.
                            ContentValues values = new ContentValues();
                            values.put("durationInS", fileDurationMinutesVoice * 60);
                            values.put("timeInMS", "" + System.currentTimeMillis());
                            values.put("extraone", "guided");
                            values.put("extratwo", fileTitleVoice);
                            AppClass.applicationDatabase.insert("statistics", null, values);

                            // A fitness session is written only when the signed-in account already
                            // holds write access for activity summaries and the sync preference is
                            // on.
                            FitnessOptions fitnessOptions =
                                    FitnessOptions.builder()
                                            .addDataType(DataType.AGGREGATE_ACTIVITY_SUMMARY, FitnessOptions.ACCESS_WRITE)
                                            .build();

                            if (GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(this), fitnessOptions) &&  AppClass.applicationPrefs.getBoolean("sync_google_fit", false)) {

                                long endTime = System.currentTimeMillis();
                                // The session is back-dated from now by the content length: for 10
                                // minutes, startTime is endTime minus 600000 ms.
                                long startTime = endTime - (fileDurationMinutesVoice * 60 * 1000);

                                DataSource dataSource = new DataSource.Builder()
                                        .setAppPackageName(getPackageName())
                                        .setDataType(DataType.TYPE_ACTIVITY_SEGMENT)
                                        .setType(DataSource.TYPE_DERIVED)
                                        .build();

                                DataSet activityDataSet = DataSet.create(dataSource);

                                DataPoint activityDataPoint = DataPoint.create(dataSource)
                                        .setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS);

                                activityDataPoint.getValue(Field.FIELD_ACTIVITY).setActivity("meditation");
                                activityDataSet.add(activityDataPoint);

                                // The identifier carries the current time, so sessions inserted in
                                // different milliseconds get distinct identifiers.
                                Session session = new Session.Builder()
                                        .setActivity("meditation")
                                        .setStartTime(startTime, TimeUnit.MILLISECONDS)
                                        .setEndTime(endTime, TimeUnit.MILLISECONDS)
                                        .setIdentifier("Deep Meditate - Meditation - " + System.currentTimeMillis())
                                        .setName("Meditated for " + fileDurationMinutesVoice + " minutes")
                                        .setDescription("Meditated on the theme of " + fileTitleVoice + " for " + fileDurationMinutesVoice + " minutes")
                                        .build();

                                SessionInsertRequest sessionInsertRequest = new SessionInsertRequest.Builder()
                                        .setSession(session)
                                        .addDataSet(activityDataSet)
                                        .build();

                                // The insert runs asynchronously and success or failure is only
                                // logged, so the rest of the ending does not wait on it.
                                Fitness.getSessionsClient(this, GoogleSignIn.getAccountForExtension(this, fitnessOptions))
                                        .insertSession(sessionInsertRequest)
                                        .addOnSuccessListener(unused -> Log.e("debugger", "Session insert was successful!"))
                                        .addOnFailureListener(e -> Log.e("debugger", "There was a problem inserting the session", e));
                            }

                            // The end broadcast goes out before the completion screen starts.
                            sendBroadcast(new Intent(ACTIVITY_CONTENT_ENDED));

                            MainActivity.goingForward = true;
                            // Starting an activity from a service context requires
                            // FLAG_ACTIVITY_NEW_TASK.
                            startActivity(new Intent(getApplicationContext(), MeditationCompleteActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

                            new Sync(getApplicationContext()).syncUser();

                            HashMap<String, String> eventProperties = new HashMap<>();
                            eventProperties.put("Type", fileTypeVoice);
                            eventProperties.put("UID", fileUIDVoice);
                            AnalyticsTool analyticsTool = new AnalyticsTool(getApplicationContext());
                            analyticsTool.track("Content End", eventProperties);
                            // Must stay last in this branch: stopVoicePlayer above leaves the
                            // voice fields set, and the bell check, statistics row, Fit session,
                            // broadcast and end event all read fileUIDVoice, fileTitleVoice and
                            // fileDurationMinutesVoice before this call nulls them.
                            resetVoicePlayer();
                        } else if (AppClass.applicationPrefs.getString("playback_preference_voice", "no_repeat").equals("repeat")) {
                            mp.seekTo(0);
                            mp.start();
                        } else if (AppClass.applicationPrefs.getString("playback_preference_voice", "no_repeat").equals("repeat_once")) {
                            mp.seekTo(0);
                            mp.start();
                            // commit writes the preference synchronously, so the value already
                            // reads "no_repeat" by the time the refresh broadcast is sent.
                            AppClass.applicationPrefs.edit().putString("playback_preference_voice", "no_repeat").commit();
                            sendBroadcast(new Intent(ACTIVITY_REFRESH_CURRENT_TRACK_DETAILS));
                        }
                    });
                    break;
                case "story":
                    // Stories end with only the broadcast, the end event and the reset: no bell,
                    // music rule, statistics, fitness session or completion screen.
                    voicePlayer.setOnCompletionListener(mp -> {
                        if (AppClass.applicationPrefs.getString("playback_preference_voice", "no_repeat").equals("no_repeat")) {
                            sendBroadcast(new Intent(ACTIVITY_CONTENT_ENDED));
                            HashMap<String, String> eventProperties = new HashMap<>();
                            eventProperties.put("Type", fileTypeVoice);
                            eventProperties.put("UID", fileUIDVoice);
                            AnalyticsTool analyticsTool = new AnalyticsTool(getApplicationContext());
                            analyticsTool.track("Content End", eventProperties);
                            resetVoicePlayer();
                        } else if (AppClass.applicationPrefs.getString("playback_preference_voice", "no_repeat").equals("repeat")) {
                            mp.seekTo(0);
                            mp.start();
                        } else if (AppClass.applicationPrefs.getString("playback_preference_voice", "no_repeat").equals("repeat_once")) {
                            mp.seekTo(0);
                            mp.start();
                            AppClass.applicationPrefs.edit().putString("playback_preference_voice", "no_repeat").commit();
                            sendBroadcast(new Intent(ACTIVITY_REFRESH_CURRENT_TRACK_DETAILS));
                        }
                    });
                    break;
            }

        } catch (Exception ignore) {
        }
    }

    /**
     * Builds the music player; auto fixes the completion behaviour captured by the listener below.
     * The uid lake_bled plays the bundled raw sound, while every other uid uses
     * fileAudioPathMusic.
     */
    private void initializeMusic(boolean auto) {
        try {
            isPreparedHintMusic = false;
            if(fileUIDMusic.equals("lake_bled")) {
                // MediaPlayer.create returns an already prepared player, so there is no
                // prepareAsync and playback starts at once. No buffering listener is set here, so
                // musicBufferingPercentage stays 0.
                musicPlayer = MediaPlayer.create(getApplicationContext(), R.raw.default_escape_sound);
                musicPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                isLoadingHintMusic = true;
                isPreparedHintMusic = true;
                playMusic();
            }
            else {
                musicPlayer = new MediaPlayer();
                musicPlayer.setDataSource(fileAudioPathMusic);
                musicPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                musicPlayer.prepareAsync();
                isLoadingHintMusic = true;

                musicPlayer.setOnPreparedListener(mp -> {
                    isPreparedHintMusic = true;
                    playMusic();
                });
                musicPlayer.setOnBufferingUpdateListener((mp, percent) -> musicBufferingPercentage = percent);

            }

            // Same error handling as the voice slot; it covers both the bundled and the streamed
            // player.
            musicPlayer.setOnErrorListener((mp, what, extra) -> {
                Toast.makeText(getApplicationContext(), "There was an error, please try again",Toast.LENGTH_SHORT).show();
                stopMusicPlayer();
                isLoadingHintMusic = false;
                sendBroadcast(new Intent(ACTIVITY_REFRESH_CURRENT_TRACK_DETAILS));
                return false;
            });

            musicPlayer.setOnCompletionListener(mp -> {
                if(auto) {
                    if (AppClass.applicationPrefs.getString("playback_preference_music", "no_repeat").equals("no_repeat")) {
                        // With a queue the next entry starts, and nextMusic wraps from last back
                        // to first. A queued session therefore ends only when it is stopped or
                        // when the playback timer fires.
                        if(musicQueue != null){
                            nextMusic();
                        }
                        else {
                            sendBroadcast(new Intent(ACTIVITY_CONTENT_ENDED));

                            HashMap<String, String> eventProperties = new HashMap<>();
                            eventProperties.put("Type", fileTypeMusic);
                            eventProperties.put("UID", fileUIDMusic);
                            AnalyticsTool analyticsTool = new AnalyticsTool(getApplicationContext());
                            analyticsTool.track("Content End", eventProperties);
                            // After the event, which reads the fields this nulls.
                            resetMusicPlayer();
                        }
                    } else if (AppClass.applicationPrefs.getString("playback_preference_music", "no_repeat").equals("repeat")) {
                        mp.seekTo(0);
                        mp.start();
                    } else if (AppClass.applicationPrefs.getString("playback_preference_music", "no_repeat").equals("repeat_once")) {
                        mp.seekTo(0);
                        mp.start();
                        AppClass.applicationPrefs.edit().putString("playback_preference_music", "no_repeat").commit();
                        sendBroadcast(new Intent(ACTIVITY_REFRESH_CURRENT_TRACK_DETAILS));
                    }
                }
                else {
                    // Background music for a guided session loops until stopped
                    mp.seekTo(0);
                    mp.start();
                }
            });
        } catch (Exception ignore) {
        }
    }

    /**
     * Releases any held lock first, so repeated calls never stack locks. The new lock expires on
     * its own after 6 × 60 × 60 × 1000 = 21600000 ms.
     */
    private void acquireWakeLock() {
        releaseWakeLock();
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKELOCK_TAG);
        wakeLock.acquire(6 * 60 * 60 * 1000L /*6 hours*/);
    }

    private void releaseWakeLock() {
        // Releasing a lock whose timeout has already expired throws a RuntimeException, which this
        // catch absorbs.
        try {
            if (wakeLock != null) wakeLock.release();
            wakeLock = null;
        } catch (Exception ignore) {
        }
    }

    /**
     * Each half guards itself, so a missing player in one slot does not keep the other from
     * pausing.
     */
    public void pauseAll() {
        pauseVoice();
        pauseMusic();
    }

    public void pauseVoice() {
        // With no voice player the pause call throws, and the catch skips the flag updates and the
        // broadcast, so the hints keep their earlier values.
        try {
            voicePlayer.pause();
            isLoadingHintVoice = false;
            isPlayingHintVoice = false;
            sendBroadcast(new Intent(ACTIVITY_REFRESH_CURRENT_TRACK_DETAILS));
        }
        catch (Exception ignore) {
        }
    }

    /**
     * Unlike pauseVoice, this checks the player first, so the flags are cleared and the refresh
     * sent even when no music is loaded.
     */
    public void pauseMusic() {
        try {
            if(musicPlayer != null && musicPlayer.isPlaying()) {
                musicPlayer.pause();
            }
            isLoadingHintMusic = false;
            isPlayingHintMusic = false;
            sendBroadcast(new Intent(ACTIVITY_REFRESH_CURRENT_TRACK_DETAILS));
        }
        catch (Exception ignore) {
        }
    }

    /**
     * playVoice and playMusic each skip a player that is null or already playing.
     */
    public void playAll() {
        playVoice();
        playMusic();
    }

    /**
     * Called by the prepared callback and by the toggle. Starting either slot cancels a pending
     * playback timer, so resuming playback discards a scheduled stop.
     */
    public void playVoice() {
        if(voicePlayer != null && !voicePlayer.isPlaying()) {
            voicePlayer.start();
            sendBroadcast(new Intent(ACTIVITY_REFRESH_CURRENT_TRACK_DETAILS));
            isLoadingHintVoice = false;
            isPlayingHintVoice = true;
            cancelPlaybackTimer();
        }
    }

    /**
     * Volume is chosen at each start. If the current music uid equals the selected scene
     * preference, whose default is "lake_bled", the scene volume applies; otherwise the music
     * volume does. setMusicVolume writes the value back only for tracks that are not the scene.
     */
    public void playMusic() {
        if(musicPlayer != null && !musicPlayer.isPlaying()) {

            // Scene sounds and music keep separate volume settings
            if(AppClass.applicationPrefs.getString("selected_escape2", "lake_bled").equals(fileUIDMusic)) {
                setMusicVolume(AppClass.applicationPrefs.getFloat("userSceneVolume", 0.33f));
            }
            else {
                setMusicVolume(AppClass.applicationPrefs.getFloat("userMusicVolume", 0.66f));
            }
            musicPlayer.start();
            sendBroadcast(new Intent(ACTIVITY_REFRESH_CURRENT_TRACK_DETAILS));
            isLoadingHintMusic = false;
            isPlayingHintMusic = true;
            cancelPlaybackTimer();
        }
    }

    /**
     * Ten-second skips that act only while the slot is playing: at 42000 ms a rewind seeks to
     * 32000, and a forward skip seeks to 52000.
     */
    public void rewindVoice() {
        if (voicePlayer != null && voicePlayer.isPlaying()) {
            setVoicePosition(getVoicePosition() - 10000);
        }
    }

    public void forwardVoice() {
        if (voicePlayer != null && voicePlayer.isPlaying()) {
            setVoicePosition(getVoicePosition() + 10000);
        }
    }

    public void rewindMusic() {
        if (musicPlayer != null && musicPlayer.isPlaying()) {
            setMusicPosition(getMusicPosition() - 10000);
        }
    }

    /**
     * Moves to the queue entry before the current uid, wrapping to the last: for "a,b,c" with
     * current "a", previousIndex is -1 and "c" is chosen. A uid absent from the queue restarts
     * itself, and with repeated uids the last match decides.
     */
    public void previousMusic() {
        if (musicPlayer != null && musicQueue != null) {
            String [] filenames = musicQueue.split(",");
            String previous = fileUIDMusic;

            for(int i = 0; i < filenames.length; i++){
                if(filenames[i].equals(fileUIDMusic)){
                    int previousIndex = i - 1;
                    previous = previousIndex >= 0 ? filenames[previousIndex] : filenames[filenames.length - 1];
                }
            }

            // The voice slot is cleared first. Volume 1.0 is then set while fileUIDMusic still
            // names the old track, so if that track is not the scene, 1.0 is also saved as the
            // music volume that playMusic applies to the new track.
            resetVoicePlayer();
            setMusicVolume(1.0f);
            startMusic(previous, true, musicQueue);
        }
        else {
            Toast.makeText(getApplicationContext(), "No more tracks in queue", Toast.LENGTH_SHORT).show();
        }
    }

    public void forwardMusic() {
        if (musicPlayer != null && musicPlayer.isPlaying()) {
            setMusicPosition(getMusicPosition() + 10000);
        }
    }

    /**
     * Counterpart of previousMusic moving forward: for "a,b,c" with current "c", nextIndex 3
     * equals the length and "a" is chosen. It requires a loaded player, so after a reset the queue
     * cannot be advanced.
     */
    public void nextMusic() {
        if (musicPlayer != null && musicQueue != null) {
            String [] filenames = musicQueue.split(",");
            String next = fileUIDMusic;

            for(int i = 0; i < filenames.length; i++){
                if(filenames[i].equals(fileUIDMusic)){
                    int nextIndex = i + 1;
                    next = nextIndex != filenames.length ? filenames[nextIndex] : filenames[0];
                }
            }

            resetVoicePlayer();
            setMusicVolume(1.0f);
            startMusic(next, true, musicQueue);
        }
        else {
            Toast.makeText(getApplicationContext(), "No more tracks in queue", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The reset methods stop the player and clear the slot's metadata, while the stop methods only
     * release the player and keep the metadata. The completion handlers depend on that split when
     * they read fields after stopping.
     */
    public void resetAllPlayers() {
        resetVoicePlayer();
        resetMusicPlayer();
    }

    public void stopAllPlayers() {
        stopVoicePlayer();
        stopMusicPlayer();
    }

    /**
     * Leaves fileAudioVoiceTwo and fileIntroSecondsVoice unchanged; startVoice sets both again
     * from the next row.
     */
    public void resetVoicePlayer() {
        stopVoicePlayer();

        fileTypeVoice = null;
        fileUIDVoice = null;
        fileTitleVoice = null;
        fileJSONVoice = null;
        fileTagsVoice = null;
        fileSubtitleVoice = null;

        fileAudioVoice = null;
        fileAudioPathVoice = null;
        fileImageVoice = null;
        fileImagePathVoice = null;
        fileVideoVoice = null;
        fileVideoPathVoice = null;

        fileDurationMinutesVoice = 0;
        filePremiumVoice = false;

        voiceBufferingPercentage = 0;
    }

    /**
     * pauseVoice runs first so the hint flags and the refresh broadcast reflect the stop. The
     * notification is then reposted, and the player is stopped, reset and released. Nulling the
     * field last makes isVoiceInitialized report false.
     */
    public void stopVoicePlayer() {
        if(voicePlayer != null) {
            pauseVoice();
            updateNotificationUI(false);

            voicePlayer.stop();
            voicePlayer.reset();
            voicePlayer.release();
            voicePlayer = null;
        }
    }

    /**
     * Also restores volumeMusic from the saved music volume, replacing any scene volume set for
     * the cleared track. musicQueue is kept.
     */
    public void resetMusicPlayer() {
        stopMusicPlayer();

        fileTypeMusic = null;
        fileUIDMusic = null;
        fileTitleMusic = null;
        fileJSONMusic = null;
        fileTagsMusic = null;
        fileSubtitleMusic = null;

        fileAudioMusic = null;
        fileAudioPathMusic = null;
        fileImageMusic = null;
        fileImagePathMusic = null;
        fileVideoMusic = null;
        fileVideoPathMusic = null;

        fileDurationMinutesMusic = 0;
        filePremiumMusic = false;
        volumeMusic = AppClass.applicationPrefs.getFloat("userMusicVolume", 0.66f);

        musicBufferingPercentage = 0;
    }

    /**
     * Same release sequence as stopVoicePlayer, for the music slot.
     */
    public void stopMusicPlayer() {
        if(musicPlayer != null) {
            pauseMusic();
            updateNotificationUI(false);

            musicPlayer.stop();
            musicPlayer.reset();
            musicPlayer.release();
            musicPlayer = null;
        }
    }

    /**
     * Does nothing without a player; any exception thrown by seekTo is swallowed.
     */
    public void setVoicePosition(int msec) {
        if(getVoiceMediaPlayer() != null) {
            try{
                getVoiceMediaPlayer().seekTo(msec);
            }
            catch (Exception ignore) {
            }
        }
    }

    public void setMusicPosition(int msec) {
        if(getMusicMediaPlayer() != null) {
            try{
                getMusicMediaPlayer().seekTo(msec);
            }
            catch (Exception ignore) {
            }
        }
    }



    /**
     * State queries read the live players, and a player that throws counts as not playing.
     */
    public boolean isAnyPlaying() {
        return  isVoicePlaying() || isMusicPlaying();
    }

    public boolean isVoicePlaying() {
        if(getVoiceMediaPlayer() != null) {
            try {
                return getVoiceMediaPlayer().isPlaying();
            }
            catch (Exception ignore) {
            }
        }
        return false;
    }

    public boolean isMusicPlaying() {
        if(getMusicMediaPlayer() != null) {
            try {
                return getMusicMediaPlayer().isPlaying();
            }
            catch (Exception ignore) {
            }
        }
        return false;
    }

    public boolean isAnyInitialized() {
        return isVoiceInitialized() || isMusicInitialized();
    }

    /**
     * Loaded only means a player object exists, even while it is still preparing.
     */
    public boolean isVoiceInitialized() {
        return getVoiceMediaPlayer() != null;
    }

    public boolean isMusicInitialized() {
        return getMusicMediaPlayer() != null;
    }

    /**
     * Position and duration report 0 until the prepared callback has run, since querying a player
     * that is still preparing is not a valid call.
     */
    public int getVoicePosition() {
        if(getVoiceMediaPlayer() != null && isPreparedHintVoice) {
            try { return getVoiceMediaPlayer().getCurrentPosition(); }
            catch (Exception ignore) { }
        }
        return 0;
    }

    /**
     * Returns the stored buffering value only while a player exists, so after a stop it reads 0
     * even before a reset zeroes the field.
     */
    public int getVoiceBufferingPercentage() {

        if(getVoiceMediaPlayer() != null) {
            try { return voiceBufferingPercentage; }
            catch (Exception ignore) { }
        }
        return 0;
    }

    public int getMusicPosition() {
        if(getMusicMediaPlayer() != null && isPreparedHintMusic) {
            try { return getMusicMediaPlayer().getCurrentPosition(); }
            catch (Exception ignore) { }
        }
        return 0;
    }

    public int getMusicBufferingPercentage() {
        if(getMusicMediaPlayer() != null) {
            try { return musicBufferingPercentage; }
            catch (Exception ignore) { }
        }
        return 0;
    }

    public int getVoiceDuration() {
        if(getVoiceMediaPlayer() != null && isPreparedHintVoice) {
            try { return getVoiceMediaPlayer().getDuration(); }
            catch (Exception ignore) {
            }
        }
        return 0;
    }

    public int getMusicDuration() {
        if(getMusicMediaPlayer() != null && isPreparedHintMusic) {
            try {return getMusicMediaPlayer().getDuration(); }
            catch (Exception ignore) {
            }
        }
        return 0;
    }

    /**
     * Returns the last volume set or restored, which may be the scene volume rather than the saved
     * music volume.
     */
    public float getMusicVolume() {
        return volumeMusic;
    }

    /**
     * Applies the same value to both channels. The preference is written only when fileUIDMusic,
     * as it is at call time, is not the selected scene, so adjusting a scene never changes the
     * stored music volume.
     */
    public void setMusicVolume(float vol){
        volumeMusic = vol;
        if(musicPlayer != null){
            try{
                musicPlayer.setVolume(vol, vol);
            }
            catch (Exception ignore) {
            }
        }
        if(!AppClass.applicationPrefs.getString("selected_escape2", "lake_bled").equals(fileUIDMusic)) {
            AppClass.applicationPrefs.edit().putFloat("userMusicVolume", vol).apply();
        }
    }

    /**
     * Loads the row for uid into the voice fields, chooses a local or streamed source, replaces
     * any running music with the content's suggested music, and starts the voice. An unknown uid
     * leaves the voice slot reset with nothing playing.
     */
    public void startVoice(String uid) {
        resetVoicePlayer();

        // The uid is bound as a query argument, and LIMIT 1 means only the first matching row is
        // used.
        Cursor mCursor = AppClass.applicationDatabase.rawQuery("SELECT * FROM content4 WHERE uid = ? LIMIT 1", new String[] {uid});
        if (mCursor.moveToFirst()) {
            fileTypeVoice = mCursor.getString(mCursor.getColumnIndexOrThrow("type"));
            fileUIDVoice = mCursor.getString(mCursor.getColumnIndexOrThrow("uid"));
            fileTitleVoice = mCursor.getString(mCursor.getColumnIndexOrThrow("title"));
            fileJSONVoice = mCursor.getString(mCursor.getColumnIndexOrThrow("json"));
            fileTagsVoice = mCursor.getString(mCursor.getColumnIndexOrThrow("tags"));
            fileSubtitleVoice = mCursor.getString(mCursor.getColumnIndexOrThrow("subtitle"));
            fileAudioVoice = mCursor.getString(mCursor.getColumnIndexOrThrow("audio"));
            fileAudioVoiceTwo = mCursor.getString(mCursor.getColumnIndexOrThrow("audio_two"));
            // The default source is the file server prefix from preferences plus the stored audio
            // name; it is replaced below when a usable local copy exists.
            fileAudioPathVoice = AppClass.applicationPrefs.getString("fileserver", "https://files.app-backend.example/") + fileAudioVoice;
            fileImageVoice = mCursor.getString(mCursor.getColumnIndexOrThrow("image"));
            fileImagePathVoice = AppClass.applicationPrefs.getString("fileserver", "https://files.app-backend.example/") + fileImageVoice;
            fileVideoVoice = mCursor.getString(mCursor.getColumnIndexOrThrow("video"));
            fileVideoPathVoice = AppClass.applicationPrefs.getString("fileserver", "https://files.app-backend.example/") + fileVideoVoice;
            fileDurationMinutesVoice = mCursor.getInt(mCursor.getColumnIndexOrThrow("duration_minutes"));
            fileIntroSecondsVoice = mCursor.getInt(mCursor.getColumnIndexOrThrow("intro_seconds"));
            filePremiumVoice = mCursor.getInt(mCursor.getColumnIndexOrThrow("premium")) == 1;

            // With a second recording, use the one matching the preferred narrator
            File file;
            // Chooses between two recordings by the narrator uids in the JSON audio_metadata
            // array. A preference equal to the first narrator keeps audio. One equal to the second
            // switches both the local file and the stream URL to audio_two. Any other value keeps
            // audio, and missing or short metadata is ignored.
            if (fileAudioVoiceTwo != null && !fileAudioVoiceTwo.equals("")) {
                String narratorOne = "", narratorTwo = "";
                try {
                    JSONObject jsonROOT = new JSONObject(fileJSONVoice);
                    JSONArray types = jsonROOT.getJSONArray("audio_metadata");
                    if(types.length() >= 2) {
                        narratorOne = ((JSONObject) types.get(0)).getString("narrator_uid");
                        narratorTwo = ((JSONObject) types.get(1)).getString("narrator_uid");
                    }
                } catch (Exception ignore) {
                }

                if(AppClass.applicationPrefs.getString("preferred_" + fileTypeVoice + "_narrator", "").equals(narratorOne)) {
                    file = new File(AppClass.ROOT_DIR + fileAudioVoice);
                }
                else if (AppClass.applicationPrefs.getString("preferred_" + fileTypeVoice + "_narrator", "").equals(narratorTwo)) {
                    // Only this branch rewrites the stream URL, so when the second recording has
                    // no local copy, the second recording is streamed.
                    file = new File(AppClass.ROOT_DIR + fileAudioVoiceTwo);
                    fileAudioPathVoice = AppClass.applicationPrefs.getString("fileserver", "https://files.app-backend.example/") + fileAudioVoiceTwo;
                }
                else {
                    file = new File(AppClass.ROOT_DIR + fileAudioVoice);
                }
            }
            else {
                file = new File(AppClass.ROOT_DIR + fileAudioVoice);
            }

            // The temporary copy has one fixed path per content type. The preference
            // temporary_<type>_audio records which uid it holds, and that uid must match this one.
            File tempAudioFile = new File(AppClass.ROOT_DIR + "temporary/" + fileTypeVoice + "_audio.mp3");

            // Prefer a downloaded copy, then a temporary one, over streaming
            if (file.exists() && file.length() > 200000) {
                // A downloaded file counts only above 200000 bytes. Smaller or absent files fall
                // through to the temporary copy, and then to streaming.
                fileAudioPathVoice = file.getAbsolutePath();
            } else if (tempAudioFile.exists() && tempAudioFile.length() > 200000 && fileUIDVoice.equals(AppClass.applicationPrefs.getString("temporary_" + fileTypeVoice + "_audio", ""))) {
                if (AppClass.applicationPrefs.getBoolean("playback_download_over_stream", true)) {
                    fileAudioPathVoice = AppClass.ROOT_DIR + "temporary/" + fileTypeVoice + "_audio.mp3";
                }
            }

            // Music left from earlier is released here, before the suggested music is chosen.
            stopMusicPlayer();

            // With the music preference on, the first five suggested_music entries at most are
            // scanned, and each of type "music" starts in background mode. Every startMusic resets
            // the slot first, so only the last one remains: for music A, story B, music C, A
            // starts and is then replaced by C.
            try {
                if (AppClass.applicationPrefs.getBoolean("meditation_music_preference", true)) {
                    JSONObject jsonROOT = new JSONObject(fileJSONVoice);
                    JSONArray types = jsonROOT.getJSONArray("suggested_music");
                    for (int i = 0; i < Math.min(5, types.length()); i++) {
                        JSONObject medJSONData = (JSONObject) types.get(i);
                        if (medJSONData.getString("type").equals("music")) {
                            startMusic(medJSONData.getString("uid"), false, null);
                        }
                    }
                }
            } catch (Exception ignore) {
            }

            // The voice is toggled only after the music decision, so both players begin preparing
            // within this call.
            toggleVoicePlayback();
            sendBroadcast(new Intent(ACTIVITY_REFRESH_CURRENT_TRACK_DETAILS));
        }

        // Closed on both paths, whether or not a row was found.
        mCursor.close();
    }

    /**
     * Music counterpart of startVoice, without a narrator choice. auto true logs the start and
     * follows the repeat preference and the queue. auto false, as startVoice passes, loops the
     * track without logging.
     */
    public void startMusic(String uid, boolean auto, @Nullable String queue) {
        resetMusicPlayer();

        Cursor mCursor = AppClass.applicationDatabase.rawQuery("SELECT * FROM content4 WHERE uid = ? LIMIT 1", new String[] {uid});

        if (mCursor.moveToFirst()) {
            fileTypeMusic = mCursor.getString(mCursor.getColumnIndexOrThrow("type"));
            fileUIDMusic = mCursor.getString(mCursor.getColumnIndexOrThrow("uid"));
            fileTitleMusic = mCursor.getString(mCursor.getColumnIndexOrThrow("title"));
            fileJSONMusic = mCursor.getString(mCursor.getColumnIndexOrThrow("json"));
            fileTagsMusic = mCursor.getString(mCursor.getColumnIndexOrThrow("tags"));
            fileSubtitleMusic = mCursor.getString(mCursor.getColumnIndexOrThrow("subtitle"));
            fileAudioMusic = mCursor.getString(mCursor.getColumnIndexOrThrow("audio"));
            fileAudioPathMusic = AppClass.applicationPrefs.getString("fileserver", "https://files.app-backend.example/") + fileAudioMusic;
            fileImageMusic = mCursor.getString(mCursor.getColumnIndexOrThrow("image"));
            fileImagePathMusic = AppClass.applicationPrefs.getString("fileserver", "https://files.app-backend.example/") + fileImageMusic;
            fileVideoMusic = mCursor.getString(mCursor.getColumnIndexOrThrow("video"));
            fileVideoPathMusic = AppClass.applicationPrefs.getString("fileserver", "https://files.app-backend.example/") + fileVideoMusic;
            fileDurationMinutesMusic = mCursor.getInt(mCursor.getColumnIndexOrThrow("duration_minutes"));
            fileIntroSecondsMusic = mCursor.getInt(mCursor.getColumnIndexOrThrow("intro_seconds"));
            filePremiumMusic = mCursor.getInt(mCursor.getColumnIndexOrThrow("premium")) == 1;

            // Assigned even when queue is null, which ends any earlier queue.
            musicQueue = queue;

            File file = new File(AppClass.ROOT_DIR + fileAudioMusic);
            File tempAudioFile = new File(AppClass.ROOT_DIR + "temporary/" + fileTypeMusic + "_audio.mp3");

            // Same source order as the voice slot: a downloaded copy above 200000 bytes, then the
            // matching temporary copy when allowed, otherwise the stream URL.
            if (file.exists() && file.length() > 200000) {
                fileAudioPathMusic = file.getAbsolutePath();
            } else if (tempAudioFile.exists() && tempAudioFile.length() > 200000 && fileUIDMusic.equals(AppClass.applicationPrefs.getString("temporary_" + fileTypeMusic + "_audio", ""))) {
                if (AppClass.applicationPrefs.getBoolean("playback_download_over_stream", true)) {
                    fileAudioPathMusic = AppClass.ROOT_DIR + "temporary/" + fileTypeMusic + "_audio.mp3";
                }
            }

            toggleMusicPlayback(auto);
            sendBroadcast(new Intent(ACTIVITY_REFRESH_CURRENT_TRACK_DETAILS));

        }

        mCursor.close();
    }

    /**
     * Schedules a stop of both slots after millis and replaces any earlier stop: for 30 minutes,
     * millis is 1800000 and the timestamp is now plus that. Starting either player afterwards
     * cancels it.
     */
    public void setPlaybackTimer(long millis) {
        if(isPlaybackTimerRunning()) {
            cancelPlaybackTimer();
        }

        playbackTimerCompletionTimestamp = System.currentTimeMillis() + millis;

        playbackTimer = new Timer();

        playbackTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread. It clears both slots, announces the end, then
                // cancels its own timer, which also zeroes the timestamp and nulls the field.
                resetAllPlayers();

                sendBroadcast(new Intent(ACTIVITY_CONTENT_ENDED));
                cancelPlaybackTimer();
            }
        }, millis);
        sendBroadcast(new Intent(ACTIVITY_REFRESH_CURRENT_TRACK_DETAILS));
    }

    /**
     * Acts only while a timer exists: the timestamp goes to 0 before the cancel, and the refresh
     * broadcast removes the countdown.
     */
    public void cancelPlaybackTimer() {
        try{
            if(isPlaybackTimerRunning()) {
                playbackTimerCompletionTimestamp = 0;
                playbackTimer.cancel();
                playbackTimer = null;
                sendBroadcast(new Intent(ACTIVITY_REFRESH_CURRENT_TRACK_DETAILS));
            }
        }
        catch (Exception ignore){}
    }

    public boolean isPlaybackTimerRunning() {
        return playbackTimer != null;
    }

    /**
     * Rings the start bell, then a daemon Timer ticks every 980 ms. Each tick adds one while the
     * count is below the preferred minutes × 60. The first tick that finds the limit reached, or
     * the running flag cleared, ends the session.
     */
    public void startMeditationTimer(){
        meditationTimerRunning = true;

        timerMeditation = new Timer(true);

        ringBell();

        TimerTask fetchTask = new TimerTask() {
            @Override
            public void run() {

                // With a preference of 10 the limit is 600: starting from 0, 600 ticks count and
                // the 601st ends it. stopMeditationTimer clears the flag, so the next tick ends
                // early and logs the seconds counted so far.
                if(meditationTimerRunning && (AppClass.applicationPrefs.getInt("timer_duration_preferred", 1) * 60) > meditationTimerSecondsCompleted) {
                    meditationTimerSecondsCompleted++;
                    sendBroadcast(new Intent(ACTIVITY_REFRESH_CURRENT_TIMER_DETAILS));
                }
                else {
                    if (timerMeditation != null) {
                        timerMeditation.cancel();
                        timerMeditation.purge();
                        timerMeditation = null;
                    }

                    meditationTimerRunning = false;

                    // The same bell preference rings at both the start and the end of the timer.
                    ringBell();

                    sendBroadcast(new Intent(ACTIVITY_TIMER_ENDED));

                    // The row is written before the completion screen opens, as that screen
                    // shows the last statistics row.
                    ContentValues values = new ContentValues();
                    // Stores the seconds actually counted, unlike the guided ending, which stores
                    // the catalogue length. The count is zeroed only after the completion screen
                    // has been started.
                    values.put("durationInS", meditationTimerSecondsCompleted);
                    values.put("timeInMS", String.valueOf(System.currentTimeMillis()));
                    values.put("extraone", "unguided");
                    values.put("extratwo", "Timer Session");
                    AppClass.applicationDatabase.insert("statistics", null, values);

                    MainActivity.goingForward = true;
                    startActivity(new Intent(getApplicationContext(), MeditationCompleteActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

                    meditationTimerSecondsCompleted = 0;

                    HashMap<String, String> eventProperties = new HashMap<>();
                    eventProperties.put("Type", "timer");
                    // The end event reports the preferred minutes, not the counted seconds, so a
                    // timer stopped early still reports the full preference.
                    eventProperties.put("Duration Minutes", String.valueOf(AppClass.applicationPrefs.getInt("timer_duration_preferred", 1)));
                    AnalyticsTool analyticsTool = new AnalyticsTool(getApplicationContext());
                    analyticsTool.track("Content End", eventProperties);

                    new Sync(getApplicationContext()).syncUser();

                    // DURATION_EOM, the default, pauses the music, DURATION_INF leaves it playing,
                    // and any other value schedules a stop after that many minutes.
                    if (AppClass.applicationPrefs.getInt("meditation_music_preference_duration_mins", MeditationMusicTimerPreferenceData.DURATION_EOM) == MeditationMusicTimerPreferenceData.DURATION_EOM) {
                        pauseMusic();
                    } else if (AppClass.applicationPrefs.getInt("meditation_music_preference_duration_mins", MeditationMusicTimerPreferenceData.DURATION_EOM) != MeditationMusicTimerPreferenceData.DURATION_INF) {
                        // Same rule as the guided ending, except that DURATION_EOM only pauses the
                        // music here instead of resetting it.
                        setPlaybackTimer(60000L * AppClass.applicationPrefs.getInt("meditation_music_preference_duration_mins", MeditationMusicTimerPreferenceData.DURATION_EOM));
                    }
                }
            }
        };

        // Delay 0 makes the first tick run at once, counting one immediately.
        timerMeditation.schedule(fetchTask, 0, 980);
    }

    /**
     * Three values play a sound through a self-releasing player, "vibrate" vibrates for 1000 ms,
     * and any other value does nothing. Each sound replaces endingBellPlayer.
     */
    private void ringBell(){
        switch (AppClass.applicationPrefs.getString("meditation_timer_preference_ending_bell", "chime")) {
            case "chime":
                endingBellPlayer = MediaPlayer.create(getApplicationContext(), R.raw.gentle_chime);
                endingBellPlayer.setOnCompletionListener(mp -> {
                    endingBellPlayer.release();
                    endingBellPlayer = null;
                });
                endingBellPlayer.start();
                break;
            case "bell":
                endingBellPlayer = MediaPlayer.create(getApplicationContext(), R.raw.meditation_bell);
                endingBellPlayer.setOnCompletionListener(mp -> {
                    endingBellPlayer.release();
                    endingBellPlayer = null;
                });
                endingBellPlayer.start();
                break;
            case "gong":
                endingBellPlayer = MediaPlayer.create(getApplicationContext(), R.raw.subtle_gong);
                endingBellPlayer.setOnCompletionListener(mp -> {
                    endingBellPlayer.release();
                    endingBellPlayer = null;
                });
                endingBellPlayer.start();
                break;
            case "vibrate": ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(1000);
                break;
        }
    }

    /**
     * Only clears the flag; the timer thread ends the session on its next tick, with logging, bell
     * and completion screen.
     */
    public void stopMeditationTimer(){
        meditationTimerRunning = false;
    }

    /**
     * Cancels the timer thread directly, so no ending tick runs and there is no bell, statistics
     * row or completion screen. The count is zeroed and screens are refreshed.
     */
    public void stopMeditationTimerWithoutLogging(){
        if (timerMeditation != null) {
            timerMeditation.cancel();
            timerMeditation.purge();
            timerMeditation = null;
        }

        meditationTimerRunning = false;

        meditationTimerSecondsCompleted = 0;

        Toast.makeText(getApplicationContext(), "Timer cancelled", Toast.LENGTH_SHORT).show();

        sendBroadcast(new Intent(ACTIVITY_REFRESH_CURRENT_TIMER_DETAILS));
    }

    public boolean isMeditationTimerRunning(){
        return meditationTimerRunning;
    }

    // Pauses playback when headphones are unplugged
    private final BroadcastReceiver mNoisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Pauses both slots while the silent meditation timer keeps counting. The receiver is
            // registered in onCreate and unregistered in onDestroy.
            pauseAll();
        }
    };
}
