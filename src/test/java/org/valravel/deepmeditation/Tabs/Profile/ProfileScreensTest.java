package org.valravel.deepmeditation.Tabs.Profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.valravel.deepmeditation.Tabs.Profile.AccountTest.await;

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

import java.util.Calendar;

import org.valravel.deepmeditation.AppClass;
import org.valravel.deepmeditation.R;
import org.valravel.deepmeditation.RateUsActivity;

/** The profile, statistics, history and levels screens on rows written as the program writes them. */
@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest {

    public static final long HOUR = 3600000L;

    public static void statistic(long time, int seconds, String type, String title) {
        ContentValues row = new ContentValues();
        row.put("durationInS", seconds);
        row.put("timeInMS", String.valueOf(time));
        row.put("extraone", type);
        row.put("extratwo", title);
        AppClass.applicationDatabase.insert("statistics", null, row);
    }

    public static void history(long time, String type, String uid) {
        ContentValues row = new ContentValues();
        row.put("timestamp", String.valueOf(time));
        row.put("type", type);
        row.put("uid", uid);
        AppClass.applicationDatabase.insert("history2", null, row);
    }

    public static void journal(long time, String title, String thoughts, int mood) {
        ContentValues row = new ContentValues();
        row.put("timestamp", String.valueOf(time));
        row.put("title", title);
        row.put("subtitle", "");
        row.put("thoughts", thoughts);
        row.put("mood", mood);
        row.put("deleted", "0");
        AppClass.applicationDatabase.insert("journal3", null, row);
    }

    /** A seeded meditation: {uid, title}. */
    public static String[] meditation() {
        try (Cursor c = AppClass.applicationDatabase.rawQuery("SELECT uid, title FROM content4 WHERE type = 'meditation' LIMIT 1", null)) {
            c.moveToFirst();
            return new String[]{c.getString(0), c.getString(1)};
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void anEarnedBadgeShowsAsEarned() {
        AppClass.applicationPrefs.edit().putString("userachievements", "badge1,badge_streak_1,").apply();
        Activity levels = Robolectric.buildActivity(LevelsActivity.class).setup().get();
        assertEquals(1f, levels.findViewById(R.id.badge1).getAlpha(), 0f);
        assertEquals(1f, levels.findViewById(R.id.streak_badge1).getAlpha(), 0f);
        assertTrue(levels.findViewById(R.id.badge2).getAlpha() < 1f);

        levels.findViewById(R.id.badge1).performClick();
        Intent next = shadowOf(levels).getNextStartedActivity();
        assertEquals("badge1", next.getStringExtra("lastLevelUID"));
        Activity info = Robolectric.buildActivity(LevelInfoActivity.class, next).setup().get();
        assertEquals("Starting", text(info.getWindow().getDecorView(), R.id.badgeTitle));
    }

    @Test
    public void fiveStarsAskForAStoreReview() {
        Activity rate = Robolectric.buildActivity(RateUsActivity.class).setup().get();
        rate.findViewById(R.id.surveyStar5).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, rate.findViewById(R.id.ratingRequest).getVisibility());
        rate.findViewById(R.id.reviewRequestButtonAccept).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(rate).getNextStartedActivity().getAction());
        assertTrue(rate.getSharedPreferences("ratePrefs", 0).getBoolean("neverBotherAgain", false));
    }
}
