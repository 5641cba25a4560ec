package org.valravel.deepmeditation.Tabs.Breathe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.valravel.deepmeditation.CoreTest.count;

import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.valravel.deepmeditation.AppClass;
import org.valravel.deepmeditation.Paywall.PaywallDefaultActivity;
import org.valravel.deepmeditation.R;
import org.valravel.deepmeditation.Tabs.Meditate.MeditationCompleteActivity;

/** A breathing exercise from its detail screen through the player to the complete screen. */
@RunWith(RobolectricTestRunner.class)
public class BreatheTest {

    @Before
    public void setUp() {
        // Robolectric's MediaPlayer plays any source for a quarter second (the voice clips and bells).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(250, 0));
    }

    private BreathePlayerActivity startFromDetail(String uid, boolean voice) {
        BreatheInfoActivity info = Robolectric.buildActivity(BreatheInfoActivity.class,
                new Intent().putExtra("lastBreatheUID", uid)).setup().get();
        if (!voice)
            info.findViewById(R.id.breatheVoiceSwitch).performClick();
        info.findViewById(R.id.playButton).performClick();
        Intent next = shadowOf(info).getNextStartedActivity();
        assertEquals(BreathePlayerActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(BreathePlayerActivity.class, next).setup().get();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void exerciseFromDetailRunsItsSequenceAndLogsOneSession() {
        // energising_breath: inhale 2 s + exhale 2 s, 30 times.
        BreatheInfoActivity info = Robolectric.buildActivity(BreatheInfoActivity.class,
                new Intent().putExtra("lastBreatheUID", "energising_breath")).setup().get();
        assertEquals("Energising Breath", ((TextView) info.findViewById(R.id.titleTV)).getText().toString());
        assertEquals(2, ((LinearLayout) info.findViewById(R.id.stepsHolder)).getChildCount());

        BreathePlayerActivity player = startFromDetail("energising_breath", true);
        player.findViewById(R.id.playButton).performClick();
        idle(5_000 + 120_000 + 1_000);

        Cursor c = AppClass.applicationDatabase.rawQuery("SELECT durationInS, extraone, extratwo FROM statistics", null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertTrue(Math.abs(c.getInt(0) - 120) <= 2);
        assertEquals("guided", c.getString(1));
        assertEquals("Energising Breath", c.getString(2));
        c.close();
        assertEquals(1, count("SELECT COUNT(*) FROM history2 WHERE type = 'breathe' AND uid = 'energising_breath'"));
        assertEquals(MeditationCompleteActivity.class.getName(),
                shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        assertTrue(player.isFinishing());
    }

    @Test
    public void eachStepLastsItsDurationAndShortSessionsAreNotLogged() {
        // box_breathing: inhale_nose, inhale_hold, exhale_mouth, exhale_hold, 4 s each. Each step's
        // words go into one of two text holders; note when they change.
        BreathePlayerActivity player = startFromDetail("box_breathing", false);
        long start = SystemClock.uptimeMillis();
        List<String> steps = new ArrayList<>();
        TextWatcher watcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
            public void onTextChanged(CharSequence s, int a, int b, int c) {}
            public void afterTextChanged(Editable e) {
                // Animation frames move Robolectric's clock too: round to the second.
                steps.add(e + " @" + (SystemClock.uptimeMillis() - start + 500) / 1_000);
            }
        };
        ((TextView) player.findViewById(R.id.primaryText1)).addTextChangedListener(watcher);
        ((TextView) player.findViewById(R.id.primaryText2)).addTextChangedListener(watcher);
        player.findViewById(R.id.playButton).performClick();
        // Stopped after 23 s (of 240): logged (without voice guidance), as it ran for more than 5 s.
        new Handler(Looper.getMainLooper()).postDelayed(() -> player.findViewById(R.id.playButton).performClick(), 23_000);
        idle(30_000);
        assertEquals(Arrays.asList("Breathe in @5", "Hold @9", "Breathe out @13", "Hold @17", "Breathe in @21"),
                steps.subList(1, 6));
        assertEquals(1, count("SELECT COUNT(*) FROM statistics WHERE extraone = 'unguided'"));

        // A session stopped before 5 counted seconds is dropped and the player goes back to idle.
        BreathePlayerActivity shortOne = startFromDetail("box_breathing", true);
        shortOne.findViewById(R.id.playButton).performClick();
        new Handler(Looper.getMainLooper()).postDelayed(() -> shortOne.findViewById(R.id.playButton).performClick(), 5_000 + 2_500);
        idle(10_000);
        assertEquals(1, count("SELECT COUNT(*) FROM statistics"));
        assertEquals(View.VISIBLE, shortOne.findViewById(R.id.close).getVisibility());
        assertFalse(shortOne.isFinishing());

        // Start again on the same screen: a fresh session from the first step, whose seconds
        // start from 0, so stopping it short is again dropped.
        shortOne.findViewById(R.id.playButton).performClick();
        new Handler(Looper.getMainLooper()).postDelayed(() -> shortOne.findViewById(R.id.playButton).performClick(), 5_000 + 2_500);
        idle(5_000 + 500);
        assertEquals("Breathe in", ((TextView) shortOne.findViewById(R.id.primaryText2)).getText().toString());
        idle(5_000);
        assertEquals(1, count("SELECT COUNT(*) FROM statistics"));
    }

    @Test
    public void lockedExerciseOpensThePaywall() {
        // relaxing_478 is premium and this user has no subscription.
        BreatheInfoActivity info = Robolectric.buildActivity(BreatheInfoActivity.class,
                new Intent().putExtra("lastBreatheUID", "relaxing_478")).setup().get();
        info.findViewById(R.id.playButton).performClick();
        assertEquals(PaywallDefaultActivity.class.getName(),
                shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }
}
