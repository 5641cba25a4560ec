/*
 * End-to-end Robolectric tests of playback. They open content from detail screens, download or
 * stream it from a local backend, and play it through the bound AppService. They then check what
 * follows an ending: statistics, history and journal rows, analytics events, the complete screen
 * and the paywall. setUp points the app's file server and API at a fresh LocalBackend, gives
 * shadow media a length of five seconds unless a test overrides it, and binds a real AppService,
 * so advancing the main looper six seconds plays an item to its end. next() follows the chain of
 * started activities, while assertions read AppService's static fields, prefs and the database.
 */
package org.valravel.deepmeditation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.valravel.deepmeditation.CoreTest.count;
import static org.valravel.deepmeditation.LocalBackend.await;
import static org.valravel.deepmeditation.LocalBackend.received;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.valravel.deepmeditation.Paywall.PaywallDefaultActivity;
import org.valravel.deepmeditation.Tabs.AudioPlayerActivity;
import org.valravel.deepmeditation.Tabs.ContentLaunchActivity;
import org.valravel.deepmeditation.Tabs.Meditate.MeditationCompleteActivity;
import org.valravel.deepmeditation.Tabs.Meditate.MeditationCourseInfoActivity;
import org.valravel.deepmeditation.Tabs.Meditate.MeditationInfoActivity;
import org.valravel.deepmeditation.Tabs.Meditate.Timer.MeditationTimerActivity;
import org.valravel.deepmeditation.Tabs.Sleep.StoryInfoActivity;
import org.valravel.deepmeditation.Tools.ContentLaunchTool;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {
    private Backend backend;
    private Application app;
    private AppService service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = LocalBackend.start();
        // commit writes synchronously, so the file server and API base point at this run's backend
        // before any activity or the service reads them.
        AppClass.applicationPrefs.edit().putString("fileserver", backend.url() + "/files/").putString("api_base", backend.url()).commit();
        // The host's part: media the shadow MediaPlayer can play (5 s each), free space, the bound service.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        ShadowStatFs.registerStats(new File(AppClass.ROOT_DIR), 100000, 100000, 100000);
        service = Robolectric.setupService(AppService.class);
        // Binding AppService from the app now hands back this service's binder, so the activities
        // and the test drive the same instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AppService.class), service.onBind(null));
    }

    @After
    public void tearDown() {
        // service is still null if setUp failed before creating it. musicQueue is static and would
        // otherwise carry over into the next test.
        if (service != null) service.resetAllPlayers();
        AppService.musicQueue = null;
        backend.stop();
    }

    /** Starts the activity the given one started last and returns it (null when none). */
    private Activity next(Activity from) {
        // Activities launched through the application context land on the application's shadow
        // rather than the activity's, so both are checked. Each read consumes the intent it
        // returns.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) intent = shadowOf(app).getNextStartedActivity();
        if (intent == null) return null;
        Class<? extends Activity> type;
        try {
            // The started class is resolved by name so one helper can follow any screen; an
            // unknown name fails the test.
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        // The activity is built from the started intent itself, so its extras reach the new
        // screen.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Opens a screen whose single string extra names the item to show.
     */
    private static <T extends Activity> T open(Class<T> type, String extra, String uid) {
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra(extra, uid)).setup().get();
    }

    @Test
    public void freeMeditationPlaysFromItsDetailEndsLogsAndOpensTheCompleteScreen() throws Exception {
        Activity detail = open(MeditationInfoActivity.class, "lastMeditationUID", "journey_from_anxiety_to_relaxation");
        // Its share link names the item by the MD5 hex of its internal name.
        detail.findViewById(R.id.share).performClick();
        // The started intent wraps the share intent in EXTRA_INTENT, as a chooser does.
        Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // BigInteger with signum 1 keeps the digest positive, and %032x pads it back to 32 hex
        // digits whenever leading zero nibbles would otherwise be dropped.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest("journey_from_anxiety_to_relaxation".getBytes("UTF-8"))));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("&q=" + md5));
        detail.findViewById(R.id.playButton).performClick();
        Activity launch = next(detail);
        assertTrue(launch instanceof ContentLaunchActivity);
        // Downloaded first (the default) into the temporary folder, then played from there.
        await(launch::isFinishing);
        Activity player = next(launch);
        assertTrue(player instanceof AudioPlayerActivity);
        assertEquals("journey_from_anxiety_to_relaxation", AppService.fileUIDVoice);
        assertEquals(AppClass.ROOT_DIR + "temporary/meditation_audio.mp3", AppService.fileAudioPathVoice);
        // Starting play writes exactly one history2 row of type meditation for this uid.
        assertEquals(1, count("SELECT COUNT(*) FROM history2 WHERE uid = 'journey_from_anxiety_to_relaxation' AND type = 'meditation'"));
        // Its suggested music plays under the voice, and stops with it.
        assertEquals("music", AppService.fileTypeMusic);

        // Six seconds run past the five-second media, so both the voice and the music reach their
        // end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // The logged duration is the item's listed minutes times 60, not the five seconds actually
        // played; for example, 10 listed minutes log 600.
        assertEquals(1, count("SELECT COUNT(*) FROM statistics WHERE extraone = 'guided' AND extratwo = (SELECT title FROM content4 WHERE uid = 'journey_from_anxiety_to_relaxation') AND durationInS = (SELECT duration_minutes * 60 FROM content4 WHERE uid = 'journey_from_anxiety_to_relaxation')"));
        assertNull(AppService.fileUIDVoice);
        assertNull(AppService.fileUIDMusic);
        // The complete screen is started from the application context, hence the app's shadow.
        Intent complete = shadowOf(app).getNextStartedActivity();
        assertEquals(MeditationCompleteActivity.class.getName(), complete.getComponent().getClassName());

        // The complete screen: mood and note go to journal3, then the paywall for a free user.
        Activity done = Robolectric.buildActivity(MeditationCompleteActivity.class, complete).setup().get();
        // The first session's badge is announced on its own complete screen.
        assertTrue(((TextView) done.findViewById(R.id.achievementSubtitle)).getText().toString().contains("Starting"));
        // Continuing from the badge shows the summary alone.
        done.findViewById(R.id.completeButton).performClick();
        done.findViewById(R.id.achievementCompleteButton).performClick();
        assertEquals(View.GONE, done.findViewById(R.id.achievementSlide).getVisibility());
        // emotion4 is expected to be stored as mood 1.
        done.findViewById(R.id.emotion4).performClick();
        ((EditText) done.findViewById(R.id.noteET)).setText("calmer");
        done.findViewById(R.id.nextButton).performClick();
        assertEquals(1, count("SELECT COUNT(*) FROM journal3 WHERE subtitle = 'reflection' AND mood = 1 AND thoughts = 'calmer'"));
        assertTrue(next(done) instanceof PaywallDefaultActivity);
        // The next complete screen opens with an empty note.
        assertEquals("", ((EditText) Robolectric.buildActivity(MeditationCompleteActivity.class, complete).setup().get().findViewById(R.id.noteET)).getText().toString());
    }

    @Test
    public void premiumItemOpensThePaywallForAFreeUserUnlessInTodaysSchedule() {
        Activity detail = open(MeditationInfoActivity.class, "lastMeditationUID", "noting_for_anxiety");
        detail.findViewById(R.id.playButton).performClick();
        // For a free user, play here leads to the paywall rather than to ContentLaunchActivity.
        assertTrue(next(detail) instanceof PaywallDefaultActivity);

        // A story launched with "true" as its third argument also reaches the paywall. Once the
        // eveningCard2Content pref names it in the "type:uid" form, its detail screen opens
        // instead.
        new ContentLaunchTool(detail).launchContent("story", "rain_on_the_old_library", "true", null);
        assertTrue(next(detail) instanceof PaywallDefaultActivity);
        AppClass.applicationPrefs.edit().putString("eveningCard2Content", "story:rain_on_the_old_library").commit();
        new ContentLaunchTool(detail).launchContent("story", "rain_on_the_old_library", "true", null);
        Activity story = next(detail);
        assertTrue(story instanceof StoryInfoActivity);
        // The detail screen shows the title that content4 holds for that uid.
        assertEquals(AppClass.applicationDatabase.compileStatement("SELECT title FROM content4 WHERE uid = 'rain_on_the_old_library'").simpleQueryForString(), ((TextView) story.findViewById(R.id.titleTV)).getText().toString());
    }

    @Test
    public void musicQueueMovesNextAndPreviousAndWraps() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The fourth argument is the comma-separated queue, and the uid in the second argument is
        // the one played first.
        new ContentLaunchTool(from).launchContent("music", "gentle_piano", "false", "gentle_piano,focus_flow,campfire_crackle");
        Activity launch = next(from);
        // The launch screen's posted work runs before the test follows it to the player.
        shadowOf(Looper.getMainLooper()).idle();
        Activity player = next(launch);
        assertEquals("gentle_piano", AppService.fileUIDMusic);
        player.findViewById(R.id.next).performClick();
        assertEquals("focus_flow", AppService.fileUIDMusic);
        player.findViewById(R.id.previous).performClick();
        // The queue wraps: from focus_flow (index 1), two steps back reach gentle_piano (0) and
        // then the last entry, campfire_crackle (2).
        player.findViewById(R.id.previous).performClick();
        assertEquals("campfire_crackle", AppService.fileUIDMusic);
        // A sound plays as music does.
        assertEquals("sound", AppService.fileTypeMusic);
        player.findViewById(R.id.favorite).performClick();
        // Favorites are kept as a string with a trailing comma after the uid.
        assertEquals("campfire_crackle,", AppClass.applicationPrefs.getString("music_favorites", ""));
    }

    @Test
    public void thePlayerSeeksTenSecondsAndMutesTheMusicUnderTheVoice() {
        // Sixty-second media, so the ten-second seeks stay inside the track.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        service.startVoice("journey_from_anxiety_to_relaxation");
        shadowOf(Looper.getMainLooper()).idle();
        Activity player = Robolectric.buildActivity(AudioPlayerActivity.class).setup().get();
        // The looper idles after each tap, so each seek is applied before the next one.
        for (int button : new int[]{R.id.forward, R.id.forward, R.id.rewind}) {
            player.findViewById(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // +10 s, +10 s, -10 s (and the few ms the player ran meanwhile).
        assertEquals(10, service.getVoicePosition() / 1000);
        assertEquals(View.VISIBLE, player.findViewById(R.id.muteMusic).getVisibility());
        player.findViewById(R.id.muteMusic).performClick();
        // Muting stores 0 in userMusicVolume; the -1 default tells an unset pref apart from a
        // stored 0.
        assertEquals(0f, AppClass.applicationPrefs.getFloat("userMusicVolume", -1f), 0f);
        player.findViewById(R.id.muteMusic).performClick();
        // The second tap brings the music back to 0.66 rather than leaving it at the muted 0.
        assertEquals(0.66f, service.getMusicVolume(), 0f);
    }

    @Test
    public void timerEndsLogsAnUnguidedSessionAndOpensTheCompleteScreen() throws Exception {
        // A preferred duration of 1 is expected to yield the 60-second session asserted below.
        AppClass.applicationPrefs.edit().putInt("timer_duration_preferred", 1).commit();
        MeditationTimerActivity timer = Robolectric.buildActivity(MeditationTimerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        timer.findViewById(R.id.playButton).performClick();
        // Six seconds in, the timer must still be running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(service.isMeditationTimerRunning());
        // Moving the static counter to 58 leaves 2 of the 60 seconds, so the wait below need not
        // last a full minute.
        AppService.meditationTimerSecondsCompleted = 58;
        Intent[] complete = new Intent[1];
        // A one-slot array is used because a lambda cannot assign a local. It keeps the first
        // intent found, since each getNextStartedActivity call consumes the one it returns.
        await(() -> complete[0] != null || (complete[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(MeditationCompleteActivity.class.getName(), complete[0].getComponent().getClassName());
        assertEquals(1, count("SELECT COUNT(*) FROM statistics WHERE extraone = 'unguided' AND extratwo = 'Timer Session' AND durationInS = 60"));
        assertTrue(timer.isFinishing());
    }

    @Test
    public void theTimerScreenStaysOpenUntilTheServiceConnects() {
        // Binding AppService now fails, so the service never connects to the screen.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, AppService.class));
        MeditationTimerActivity timer = Robolectric.buildActivity(MeditationTimerActivity.class).setup().get();
        timer.findViewById(R.id.playButton).performClick();
        // A refresh broadcast with no service behind it must not close the screen.
        app.sendBroadcast(new Intent(AppService.ACTIVITY_REFRESH_CURRENT_TIMER_DETAILS));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(timer.isFinishing());
    }

    @Test
    public void courseOpensItsFirstUndoneSession() throws Exception {
        // The premium pref is set so that neither the course nor its sessions lead to the paywall.
        AppClass.applicationPrefs.edit().putBoolean("active_premium_subscription", true).commit();
        // A statistics row carrying eliminate_anxiety's title marks that session as done, so the
        // course is expected to start at noting_for_anxiety instead.
        AppClass.applicationDatabase.execSQL("INSERT INTO statistics (durationInS, timeInMS, extraone, extratwo) SELECT 600, '1', 'guided', title FROM content4 WHERE uid = 'eliminate_anxiety'");
        Activity course = open(MeditationCourseInfoActivity.class, "lastCourseUID", "anxiety_course");
        course.findViewById(R.id.playButton).performClick();
        Intent intent = shadowOf(course).getNextStartedActivity();
        assertEquals(ContentLaunchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("noting_for_anxiety", intent.getStringExtra("contentUID"));
    }

    @Test
    public void downloadFromTheDetailLandsInRootDirAndDeletes() throws Exception {
        AppClass.applicationPrefs.edit().putBoolean("active_premium_subscription", true).commit();
        Activity detail = open(MeditationInfoActivity.class, "lastMeditationUID", "morning_gratitude");
        File file = new File(AppClass.ROOT_DIR + "morning_gratitude_audio.mp3");
        detail.findViewById(R.id.download).performClick();
        // The progress dialog closes when the whole file is in.
        await(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The download sits directly in ROOT_DIR as uid plus _audio.mp3 and must exceed 200000
        // bytes.
        assertTrue(file.length() > 200000);
        detail.findViewById(R.id.download).performClick();
        // A second tap on a downloaded item asks whether to delete it, and the positive button
        // confirms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The looper idles so that any work queued by the confirmation runs before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!file.exists());
    }

    @Test
    public void preferStreamDuringADownloadOpensItsSettingInsteadOfThePlayer() throws Exception {
        // A slow file, so the download is still running when the user turns to streaming.
        backend.routes.put("/files/morning_gratitude_audio.mp3", request -> {
            // Holding the response back for 1.5 s keeps the download running while the test acts.
            Thread.sleep(1500);
            return new Backend.Response(200, "audio/mpeg", new byte[240000]);
        });
        ContentLaunchActivity launch = Robolectric.buildActivity(ContentLaunchActivity.class, new Intent(app, ContentLaunchActivity.class).putExtra("contentUID", "morning_gratitude")).setup().get();
        // The download screen shows while the slow response is still pending.
        await(() -> launch.findViewById(R.id.downloadScreen).getVisibility() == View.VISIBLE);
        launch.findViewById(R.id.preferStream).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the settings screen follows, opened at the option that chooses download over
        // stream; no player is started and the launch screen closes.
        Intent settings = shadowOf(launch).getNextStartedActivity();
        assertEquals("org.valravel.deepmeditation.Tabs.Settings.SettingsActivity", settings.getComponent().getClassName());
        assertEquals("playback_download_over_stream", settings.getStringExtra("jump_to_option"));
        assertTrue(launch.isFinishing());
        assertNull(shadowOf(launch).getNextStartedActivity());
    }

    @Test
    public void theForegroundNotificationsStopActionEndsPlayback() throws Exception {
        // The service is started in the foreground as the app would start it, with start id 1.
        service.onStartCommand(new Intent(app, AppService.class).setAction(AppService.SERVICE_START_FOREGROUND), 0, 1);
        assertEquals(AppService.NOTIF_ID, shadowOf(service).getLastForegroundNotificationId());
        service.startMusic("focus_flow", true, null);
        android.app.Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Stop", notification.actions[0].title.toString());
        service.setPlaybackTimer(300);
        // The saved intent is what the notification's Stop action would deliver, so passing it to
        // onStartCommand simulates the tap.
        Intent stop = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        service.onStartCommand(stop, 0, 2);
        assertNull(AppService.fileUIDMusic);
        // Stop ends the music and the service stops itself.
        assertTrue(shadowOf(service).isStoppedBySelf());
        // The stop also cancels the pending end of the music, which would end the next track.
        service.startMusic("gentle_piano", true, null);
        // After a short real-time wait, gentle_piano must still be the current music.
        Thread.sleep(600);
        assertEquals("gentle_piano", AppService.fileUIDMusic);
    }

    @Test
    public void aStoppedPlayerUpdatesTheNotificationWhenNotificationsAreAllowed() {
        // POST_NOTIFICATIONS is granted so the service is allowed to post the notification checked
        // below.
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        service.startMusic("focus_flow", true, null);
        service.stopMusicPlayer();
        // After the player stops, a notification is still posted under NOTIF_ID.
        assertNotNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(AppService.NOTIF_ID));
    }

    /** The lines of the analytics events of that name that reached the backend. */
    private List<String> events(String name) {
        // Matches the raw JSON fragment "event":"<name>" in each line received on the track_event
        // route.
        return received(backend, "track_event").stream().filter(line -> line.contains("\"event\":\"" + name + "\"")).collect(Collectors.toList());
    }

    @Test
    public void theEndEventIsSentWhenAStoryOrMusicEndsAndNamesIt() throws Exception {
        service.startVoice("the_night_train");
        // Events reach the backend asynchronously, so the test waits instead of asserting at once.
        await(() -> events("Content Start").size() == 1);
        assertEquals(0, events("Content End").size());
        // Six seconds run past the five-second story, which ends it and should send Content End.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        await(() -> events("Content End").size() == 1);
        assertTrue(events("Content End").get(0).contains("the_night_train"));
        // Music sends its own end event, and the second one must name focus_flow.
        service.startMusic("focus_flow", true, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        await(() -> events("Content End").size() == 2);
        assertTrue(events("Content End").get(1).contains("focus_flow"));
    }

    @Test
    public void aVideoOpensInThePlayer() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // youtube content opens YouTubeActivity, with the uid passed on as videoID.
        new ContentLaunchTool(from).launchContent("youtube", "yt0meditate1", "false", null);
        Activity video = next(from);
        assertTrue(video instanceof YouTubeActivity);
        assertEquals("yt0meditate1", video.getIntent().getStringExtra("videoID"));
    }

    @Test
    public void narratorPreferenceChoosesTheRecording() {
        Activity detail = open(MeditationInfoActivity.class, "lastMeditationUID", "daily_31_mental_relaxation");
        android.widget.LinearLayout narrators = detail.findViewById(R.id.alternativeAudiosHolder);
        assertEquals(2, narrators.getChildCount());
        // Choosing the second narrator stores a preference that startVoice reads, selecting the
        // _audio_two recording. Choosing the first changes the pref and brings back the plain
        // _audio file.
        narrators.getChildAt(1).performClick();
        String second = AppClass.applicationPrefs.getString("preferred_meditation_narrator", "");
        service.startVoice("daily_31_mental_relaxation");
        assertTrue(AppService.fileAudioPathVoice.endsWith("daily_31_mental_relaxation_audio_two.mp3"));
        narrators.getChildAt(0).performClick();
        assertTrue(!second.equals(AppClass.applicationPrefs.getString("preferred_meditation_narrator", "")));
        service.startVoice("daily_31_mental_relaxation");
        assertTrue(AppService.fileAudioPathVoice.endsWith("daily_31_mental_relaxation_audio.mp3"));
    }

    @Test
    public void playbackPrefersTheDownloadThenTheTemporaryFileThenTheStream() throws Exception {
        String uid = "deep_focus";
        // With nothing on disk, the voice streams from the backend's files URL.
        service.startVoice(uid);
        assertEquals(backend.url() + "/files/deep_focus_audio.mp3", AppService.fileAudioPathVoice);

        // The temporary file counts only while the temporary_meditation_audio pref names this uid.
        new File(AppClass.ROOT_DIR + "temporary").mkdirs();
        write(new File(AppClass.ROOT_DIR + "temporary/meditation_audio.mp3"));
        AppClass.applicationPrefs.edit().putString("temporary_meditation_audio", uid).commit();
        service.startVoice(uid);
        assertEquals(AppClass.ROOT_DIR + "temporary/meditation_audio.mp3", AppService.fileAudioPathVoice);

        // A download in ROOT_DIR wins over both the stream and the temporary file, and its path is
        // given in absolute form.
        write(new File(AppClass.ROOT_DIR + "deep_focus_audio.mp3"));
        service.startVoice(uid);
        assertEquals(new File(AppClass.ROOT_DIR + "deep_focus_audio.mp3").getAbsolutePath(), AppService.fileAudioPathVoice);
    }

    /**
     * Writes 200001 zero bytes, one more than the size the download test checks for.
     */
    private static void write(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[200001]);
        }
    }

    @Test
    public void aStoryEndsWithoutStatisticsAndARepeatedMeditationStartsAgain() {
        // A story ends with nothing playing, no statistics row and no complete screen started.
        service.startVoice("the_night_train");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(AppService.fileUIDVoice);
        assertEquals(0, count("SELECT COUNT(*) FROM statistics"));
        assertNull(shadowOf(app).getNextStartedActivity());

        // With repeat_once, the meditation is playing again after its end and the pref reads
        // no_repeat; the repeated meditation logs no statistics either.
        AppClass.applicationPrefs.edit().putString("playback_preference_voice", "repeat_once").commit();
        service.startVoice("eliminate_anxiety");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("eliminate_anxiety", AppService.fileUIDVoice);
        assertEquals("no_repeat", AppClass.applicationPrefs.getString("playback_preference_voice", ""));
        assertEquals(0, count("SELECT COUNT(*) FROM statistics"));
    }
}
