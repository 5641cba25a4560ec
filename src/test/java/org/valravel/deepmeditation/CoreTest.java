/*
 * Robolectric tests of first start, the seeded database, and the traffic from Sync and analytics,
 * run against a LocalBackend started fresh for each test. Before each test, api_base is pointed at
 * that backend, replacing the closed loopback address the test application sets, and the backend
 * is stopped after the test. Asynchronous requests are waited for with await, and what arrived is
 * read back per endpoint with received. Rows for sync tests come from ProfileScreensTest's insert
 * helpers.
 */
package org.valravel.deepmeditation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;
import static org.valravel.deepmeditation.LocalBackend.await;
import static org.valravel.deepmeditation.LocalBackend.received;
import static org.valravel.deepmeditation.Tabs.Profile.ProfileScreensTest.journal;
import static org.valravel.deepmeditation.Tabs.Profile.ProfileScreensTest.statistic;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.valravel.deepmeditation.Tools.AnalyticsTool;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    private Backend backend;
    private SharedPreferences prefs;

    /**
     * Runs before each test, so every Sync call in a test reaches this backend unless the test
     * overrides api_base.
     */
    @Before
    public void startBackend() throws Exception {
        backend = LocalBackend.start();
        prefs = AppClass.applicationPrefs;
        prefs.edit().putString("api_base", backend.url()).apply();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Returns the first column of the first row. Callers pass COUNT(*) queries, which yield
     * exactly one row, and try-with-resources closes the cursor.
     */
    public static int count(String sql, String... args) {
        try (Cursor c = AppClass.applicationDatabase.rawQuery(sql, args)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /**
     * setup runs the splash through create, start and resume. It must finish itself, and the
     * Intent it started shows where it routed.
     */
    private static Intent startFromLauncher() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstStartCreatesTheSchemaAndTheSeed() {
        // All 11 listed uids must be present, each with a non-empty video, since the count equals
        // the length of the list.
        assertEquals(11, count("SELECT COUNT(*) FROM content4 WHERE video != '' AND uid IN ('pacific_ocean', 'spring_fields', 'snowdonia_national_park', 'swiss_fireplace', 'lake_bled', 'northern_lights', 'japanese_waterfall', 'Woodland_Brook', 'ocean_waves', 'Light_Rain', 'Heavy_Rain')"));
        assertEquals(1, count("SELECT COUNT(*) FROM meditations6 WHERE meditation_intName = ?", "daily_31_mental_relaxation"));
        // Each of the five list types needs at least one row; the type name is the failure
        // message.
        for (String type : new String[]{"meditation", "sleep", "music", "breathe", "journal"})
            assertTrue(type, count("SELECT COUNT(*) FROM content_lists2 WHERE type = ?", type) > 0);
        // A fresh install has no sessions recorded.
        assertEquals(0, count("SELECT COUNT(*) FROM statistics"));
    }

    @Test
    public void aStartAfterTheOnboardingOpensTheMainScreen() {
        // The host's part: media the shadow MediaPlayer can play; the players created are kept.
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every media source reports a 1000 ms duration and no preparation delay, so the chime can
        // start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        prefs.edit().putBoolean("onboarding_complete", true).apply();
        // With onboarding_complete set, the splash routes to MainActivity and stamps a positive
        // lastOpened time.
        assertEquals(MainActivity.class.getName(), startFromLauncher().getComponent().getClassName());
        assertTrue(prefs.getLong("lastOpened", 0) > 0);
        // The chime on opening: on by default, none once chime_on_open is off.
        assertEquals(R.raw.gentle_chime, players.get(0).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        prefs.edit().putBoolean("chime_on_open", false).apply();
        startFromLauncher();
        // The second start creates no new player, so the list still holds only the first chime.
        assertEquals(1, players.size());
    }

    @Test
    public void syncAppWritesTheDaysScheduleAndAFailureChangesNothing() throws Exception {
        new Sync(RuntimeEnvironment.getApplication()).syncApp();
        // Waits for the schedule to be written; fileserver is the backend's URL followed by
        // "/files/".
        await(() -> !prefs.getString("morningContent", "").isEmpty());
        assertEquals(backend.url() + "/files/", prefs.getString("fileserver", null));

        // An unreachable backend leaves the config as it was (the log_view that follows on the
        // same worker shows the failed request has finished).
        prefs.edit().putString("morningContent", "kept").putString("api_base", "http://127.0.0.1:1").apply();
        new Sync(RuntimeEnvironment.getApplication()).syncApp();
        // api_base is restored before the probe request, so the probe reaches the running backend.
        prefs.edit().putString("api_base", backend.url()).apply();
        HashMap<String, String> view = new HashMap<>();
        view.put("uid", "lake_bled");
        new Sync(RuntimeEnvironment.getApplication()).send("https://mobile.example/v1/log_view.php", view);
        await(() -> received(backend, "log_view").size() == 1);
        // The value set before the failed sync is still there, so the failure wrote nothing.
        assertEquals("kept", prefs.getString("morningContent", ""));
    }

    @Test
    public void syncUserUploadsTheRowsOnlyWhenLoggedIn() throws Exception {
        // One session row and one journal row exist before either sync runs.
        statistic(1700000000000L, 600, "unguided", "Timer Session");
        journal(1700000000000L, "", "Calm today", -3000);

        // Without a userid this call uploads nothing; the first upload stored is the one made
        // after "u42" is set, and it carries both rows.
        new Sync(RuntimeEnvironment.getApplication()).syncUser();
        prefs.edit().putString("userid", "u42").apply();
        new Sync(RuntimeEnvironment.getApplication()).syncUser();
        await(() -> received(backend, "user_sync").size() == 1);
        List<String> uploads = received(backend, "user_sync");
        assertTrue(uploads.get(0).contains("\"userid\":\"u42\""));
        assertTrue(uploads.get(0).contains("Timer Session"));
        assertTrue(uploads.get(0).contains("Calm today"));
    }

    @Test
    public void analyticsEventsReachTheBackend() throws Exception {
        // The event must arrive on track_event with its name, its property value and the stored
        // userid.
        prefs.edit().putString("userid", "u42").apply();
        HashMap<String, String> properties = new HashMap<>();
        properties.put("UID", "box_breathing");
        new AnalyticsTool(RuntimeEnvironment.getApplication()).track("Content Start", properties);
        await(() -> received(backend, "track_event").size() == 1);
        String event = received(backend, "track_event").get(0);
        assertTrue(event, event.contains("\"event\":\"Content Start\"") && event.contains("box_breathing") && event.contains("\"userid\":\"u42\""));
    }
}
