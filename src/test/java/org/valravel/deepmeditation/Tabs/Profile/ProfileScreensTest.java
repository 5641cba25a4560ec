/*
 * Writes statistics, history2 and journal3 rows directly into AppClass.applicationDatabase, with
 * timestamps stored as strings, and then opens the profile, statistics, history, levels and rate
 * screens on them. meditation reads a seeded content4 row so that titles match the catalogue.
 * Screens that load in the background are polled with await before their views are read.
 */
package org.valravel.deepmeditation.Tabs.Profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.valravel.deepmeditation.LocalBackend.await;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import org.valravel.deepmeditation.AppClass;
import org.valravel.deepmeditation.R;
import org.valravel.deepmeditation.RateUsActivity;

/** The profile, statistics, history and levels screens on rows written as the program writes them. */
@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest {

    /**
     * One hour in milliseconds: 60 × 60 × 1000 = 3,600,000.
     */
    public static final long HOUR = 3600000L;

    /**
     * seconds goes to durationInS; for example, 600 is a ten-minute session. extraone holds the
     * kind, such as guided or unguided, and extratwo holds the title.
     */
    public static void statistic(long time, int seconds, String type, String title) {
        ContentValues row = new ContentValues();
        row.put("durationInS", seconds);
        row.put("timeInMS", String.valueOf(time));
        row.put("extraone", type);
        row.put("extratwo", title);
        AppClass.applicationDatabase.insert("statistics", null, row);
    }

    /**
     * Writes a history2 row, the table BreatheTest checks by type and uid.
     */
    public static void history(long time, String type, String uid) {
        ContentValues row = new ContentValues();
        row.put("timestamp", String.valueOf(time));
        row.put("type", type);
        row.put("uid", uid);
        AppClass.applicationDatabase.insert("history2", null, row);
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, which is -1 if the insert fails.
     */
    public static long journal(long time, String title, String thoughts, int mood) {
        ContentValues row = new ContentValues();
        row.put("timestamp", String.valueOf(time));
        row.put("title", title);
        row.put("thoughts", thoughts);
        row.put("mood", mood);
        return AppClass.applicationDatabase.insert("journal3", null, row);
    }

    /** A seeded meditation: {uid, title}. */
    public static String[] meditation() {
        // LIMIT 1 without ORDER BY takes whichever meditation SQLite returns first. If there is
        // none, the getString calls throw.
        try (Cursor c = AppClass.applicationDatabase.rawQuery("SELECT uid, title FROM content4 WHERE type = 'meditation' LIMIT 1", null)) {
            c.moveToFirst();
            return new String[]{c.getString(0), c.getString(1)};
        }
    }

    /**
     * Works for any TextView under root, whether that is a list item or the window's decor view.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    @Config(qualifiers = "w360dp-h1600dp")
    public void theProfileShowsTheUsersHistory() throws Exception {
        AppClass.applicationPrefs.edit().putString("userid", "u1").putString("username", "Ann").apply();
        String[] med = meditation();
        long now = System.currentTimeMillis();
        // One minute old, so it counts for today.
        statistic(now - 60000, 600, "guided", med[1]);
        journal(now - 2 * HOUR, "Evening", "Felt calm", 1);

        Activity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        RecyclerView list = profile.findViewById(R.id.profileRecyclerView);
        // The adapter is set after a background load, and its children exist only once they have
        // been laid out.
        await(() -> list.getAdapter() != null && list.getChildCount() > 0);
        // Two items: the header row with the user's name and statistics, and the one journal
        // entry.
        assertEquals(2, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        assertEquals("Ann", text(first, R.id.profileTitle));
        assertEquals(med[1], text(first, R.id.card1Title));
        // The single statistic inserted above makes one session.
        assertEquals("1", text(first, R.id.countStat));
        assertEquals("Felt calm", text(list.getChildAt(1), R.id.journalText));

        // The Achievements filter lists the badge the session earned.
        AppClass.applicationPrefs.edit().putString("userachievements", "badge1,").apply();
        // Switching the filter reloads the list, so the badge row is polled for rather than read
        // immediately.
        first.findViewById(R.id.filter3).performClick();
        await(() -> {
            // The guard on the child count avoids a null from getChildAt while the list is being
            // rebuilt.
            TextView badge = list.getChildCount() > 1 ? list.getChildAt(1).findViewById(R.id.achievementTitle) : null;
            return badge != null && badge.getText().toString().equals("Starting");
        });

        // Without a user the profile closes.
        AppClass.applicationPrefs.edit().remove("userid").apply();
        // With no userid, the screen finishes during setup.
        assertTrue(Robolectric.buildActivity(ProfileActivity.class).setup().get().isFinishing());
    }

    @Test
    public void aLoggedSessionShowsInTheStatistics() throws Exception {
        Activity add = Robolectric.buildActivity(StatisticsNewActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.durationMinutesET)).setText("min");
        add.findViewById(R.id.addMinutes).performClick();
        assertFalse(add.isFinishing());
        ((EditText) add.findViewById(R.id.durationMinutesET)).setText("20 min");
        add.findViewById(R.id.addMinutes).performClick();
        assertTrue(add.isFinishing());
        assertEquals(1, DatabaseUtils.queryNumEntries(AppClass.applicationDatabase, "statistics", "durationInS = 1200 AND extraone = 'unguided'"));

        // A mood entry eight days old; moodPastTV shows mood 0 as "Completely Okay".
        journal(System.currentTimeMillis() - 8 * 24 * HOUR, "Check in", "", 0);
        Activity stats = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
        await(() -> text(stats.getWindow().getDecorView(), R.id.durationStat).equals("20"));
        View root = stats.getWindow().getDecorView();
        assertEquals("1", text(root, R.id.streakStat));
        assertEquals("20", text(root, R.id.todayStat));
        assertEquals("1", text(root, R.id.sessionsStat));
        assertEquals("20 minutes", text(root, R.id.count_mins_timeframe));
        assertEquals("1 sessions", text(root, R.id.unguided_timeframe));
        LineChart chart = root.findViewById(R.id.weeklyProgressChart);
        // Entry 6 of the weekly chart carries today's 1200 seconds.
        assertEquals(1200f, chart.getData().getDataSets().get(0).getEntryForIndex(6).getY(), 0f);
        assertEquals("Completely Okay", text(root, R.id.moodPastTV));

        root.findViewById(R.id.add).performClick();
        assertEquals(StatisticsNewActivity.class.getName(), shadowOf(stats).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDayInHistoryListsThatDaysRows() throws Exception {
        Calendar today = Calendar.getInstance();
        // These static fields pick the day the history screen opens on, so they are set before the
        // activity is built. Month uses Calendar's zero-based numbering.
        AppClass.history_selectedDate = today.get(Calendar.DAY_OF_MONTH);
        AppClass.history_selectedMonth = today.get(Calendar.MONTH);
        AppClass.history_selectedYear = today.get(Calendar.YEAR);
        statistic(System.currentTimeMillis(), 300, "unguided", "Timer Session");

        Activity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        RecyclerView list = history.findViewById(R.id.historyRecyclerview);
        await(() -> list.getChildCount() == 1);
        // 300 s is shown as 05:00.
        assertEquals("05:00 Session", text(list.getChildAt(0), R.id.card1Title));

        // Another day of the week strip: a mood logged at its noon is that day's only row.
        int[] strip = {R.id.r1i1, R.id.r1i2, R.id.r1i3, R.id.r1i4, R.id.r1i5, R.id.r1i6, R.id.r1i7};
        TextView other = null;
        for (int id : strip) {
            // Each strip cell's tag is {year, month, day} as strings, with the month zero-based;
            // the parse on the noon line relies on that order.
            String[] tag = (String[]) history.findViewById(id).getTag();
            // Keeps the last cell whose day or month differs from the selected one, so the mood
            // below lands on a day other than today.
            if (!tag[2].equals(String.valueOf(AppClass.history_selectedDate)) || !tag[1].equals(String.valueOf(AppClass.history_selectedMonth))) other = history.findViewById(id);
        }
        assertNotNull(other);
        String[] day = (String[]) other.getTag();
        Calendar noon = Calendar.getInstance();
        // Noon keeps the timestamp well within that day.
        noon.set(Integer.parseInt(day[0]), Integer.parseInt(day[1]), Integer.parseInt(day[2]), 12, 0, 0);
        journal(noon.getTimeInMillis(), "Check in", "", 2);
        other.performClick();
        // The list is rebuilt for the clicked day, and only the mood row, shown through moodBlock,
        // belongs to it; today's statistic drops out.
        await(() -> list.getChildCount() == 1 && list.getChildAt(0).findViewById(R.id.moodBlock).getVisibility() == View.VISIBLE);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void anEarnedBadgeShowsAsEarned() {
        // Earned badge ids are stored as one comma-separated string with a trailing comma.
        AppClass.applicationPrefs.edit().putString("userachievements", "badge1,badge_streak_1,").apply();
        Activity levels = Robolectric.buildActivity(LevelsActivity.class).setup().get();
        // Full opacity marks an earned badge; badge2 is not in the list and is drawn dimmed.
        assertEquals(1f, levels.findViewById(R.id.badge1).getAlpha(), 0f);
        assertEquals(1f, levels.findViewById(R.id.streak_badge1).getAlpha(), 0f);
        assertTrue(levels.findViewById(R.id.badge2).getAlpha() < 1f);

        levels.findViewById(R.id.badge1).performClick();
        Intent next = shadowOf(levels).getNextStartedActivity();
        // The badge's id travels in the lastLevelUID extra and is then used to open
        // LevelInfoActivity.
        assertEquals("badge1", next.getStringExtra("lastLevelUID"));
        Activity info = Robolectric.buildActivity(LevelInfoActivity.class, next).setup().get();
        assertEquals("Starting", text(info.getWindow().getDecorView(), R.id.badgeTitle));
    }

    @Test
    public void fiveStarsAskForAStoreReview() {
        Activity rate = Robolectric.buildActivity(RateUsActivity.class).setup().get();
        rate.findViewById(R.id.surveyStar5).performClick();
        // The review prompt shows up only after a delay, so the clock is moved forward one second.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, rate.findViewById(R.id.ratingRequest).getVisibility());
        rate.findViewById(R.id.reviewRequestButtonAccept).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(rate).getNextStartedActivity().getAction());
        // Accepting sets neverBotherAgain in ratePrefs, so the request is not shown again.
        assertTrue(rate.getSharedPreferences("ratePrefs", 0).getBoolean("neverBotherAgain", false));
    }
}
