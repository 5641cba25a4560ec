/*
 * Robolectric tests that drive OnboardingActivity by tapping views found by their text or content
 * description, idling the main looper for a second after each tap so delayed steps and transitions
 * run. The answers are checked as the codes stored in the application preferences, and the
 * destination as the next started Intent. The three tests cover a full first run ending at the
 * paywall, a returning premium user who only sees the slides, and picks kept through back
 * navigation and activity recreation. find searches the decor view with StartRun.find by label, or
 * depth-first by class.
 */
package org.valravel.deepmeditation.Onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.valravel.deepmeditation.AppClass;
import org.valravel.deepmeditation.MainActivity;
import org.valravel.deepmeditation.SplashActivity;
import org.valravel.deepmeditation.StartRun;
import org.valravel.deepmeditation.Paywall.PaywallDefaultActivity;
import org.valravel.deepmeditation.Paywall.Subscriptions;
import org.valravel.deepmeditation.Paywall.SubscriptionsTestKt;

/** The first-run onboarding: welcome, quiz, slides, then the forced paywall; the answers it keeps. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    @Test
    public void firstStartWalksWelcomeQuizSlidesToTheForcedPaywall() {
        // The host's part: media for the splash's chime.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // With onboarding not complete, the splash routes to OnboardingActivity once the looper is
        // idled.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        Intent start = shadowOf(splash).getNextStartedActivity();
        assertEquals(OnboardingActivity.class.getName(), start.getComponent().getClassName());
        // Built with the splash's Intent so any extras it carries reach the onboarding.
        OnboardingActivity activity = Robolectric.buildActivity(OnboardingActivity.class, start).setup().get();
        tap(activity, "Get started");
        // Struggles are multi-select and need the Continue tap that follows; the single-choice
        // stages advance on their own tap.
        tap(activity, "Stressed or on edge");
        tap(activity, "Sleep");
        tap(activity, "Racing thoughts");
        tap(activity, "Continue");
        tap(activity, "I wake up in the night");
        tap(activity, "Some months");
        tap(activity, "Sleep better");
        tap(activity, "10 minutes");
        // A full name is typed; ob_name keeps "Ana Maria" while username gets only "Ana".
        find(activity, EditText.class).setText("Ana Maria");
        tap(activity, "Continue");
        while (find(activity, "Next") != null) tap(activity, "Next");
        tap(activity, "Continue");

        SharedPreferences prefs = AppClass.applicationPrefs;
        // Labels are stored as codes, so "Stressed or on edge" becomes "stressed" and the two
        // struggles are comma-joined in tap order, giving "sleep,racing".
        assertEquals("stressed", prefs.getString("ob_feeling", null));
        assertEquals("sleep,racing", prefs.getString("ob_struggles", null));
        assertEquals("waking_up", prefs.getString("ob_sleep", null));
        assertEquals("months", prefs.getString("ob_duration", null));
        assertEquals("sleep", prefs.getString("ob_goal", null));
        assertEquals("10", prefs.getString("ob_minutes", null));
        assertEquals("Ana Maria", prefs.getString("ob_name", null));
        assertEquals("Ana", prefs.getString("username", null));
        assertTrue(prefs.getBoolean(OnboardingAnswers.PREF_QUIZ_COMPLETE, false));
        assertTrue(prefs.getBoolean("onboarding_complete", false));
        // The sleep reminder flag lives in a separate preferences file named "reminder".
        assertTrue(activity.getSharedPreferences("reminder", 0).getBoolean("toRemindSleep", false));

        Intent next = shadowOf(activity).getNextStartedActivity();
        // A non-premium user ends at the paywall with type "ONBOARDING", and the onboarding
        // finishes itself.
        assertEquals(PaywallDefaultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ONBOARDING", next.getStringExtra("paywallType"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void premiumUserBackForTheSlidesEndsInMainActivity() {
        // The quiz was answered on an earlier run; RevenueCat reports an active entitlement.
        AppClass.applicationPrefs.edit().putBoolean(OnboardingAnswers.PREF_QUIZ_COMPLETE, true).apply();
        // The entitlement expires a day (86,400,000 ms) from now, so the subscription counts as
        // active.
        Subscriptions.INSTANCE.update(SubscriptionsTestKt.customerInfo(new Date(System.currentTimeMillis() + 86_400_000L)));
        // With the quiz already done, the activity opens on the slides; no welcome tap is made.
        OnboardingActivity activity = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        while (find(activity, "Next") != null) tap(activity, "Next");
        tap(activity, "Continue");
        Intent next = shadowOf(activity).getNextStartedActivity();
        // A premium user goes to MainActivity instead of the paywall.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void eachQuizStageKeepsThePickThroughBackAndRecreation() {
        // The controller is kept so the activity can be recreated later.
        ActivityController<OnboardingActivity> controller = Robolectric.buildActivity(OnboardingActivity.class).setup();
        OnboardingActivity activity = controller.get();
        tap(activity, "Get started");
        tap(activity, "Up and down");

        // Struggles: any number, Continue only once one is picked; a second tap clears a tile.
        View next = find(activity, "Continue");
        // Continue starts disabled because no struggle is picked yet.
        assertFalse(next.isEnabled());
        tap(activity, "Focus");
        assertTrue(next.isEnabled());
        tap(activity, "Focus");
        assertFalse(next.isEnabled());
        tap(activity, "Work stress");
        tap(activity, "Continue");

        tap(activity, "Well, most nights");
        tap(activity, "A year or more");
        tap(activity, "Be happier");

        // Back returns to the goal stage with the pick still marked; the back arrow does the same.
        activity.onBackPressed();
        // The back press doesn't go through tap, so the looper is idled here.
        idle();
        assertTrue(find(activity, "Be happier").isSelected());
        tap(activity, "Back");
        assertTrue(find(activity, "A year or more").isSelected());

        // A recreated activity keeps the stage and the answers through its saved state.
        controller.recreate();
        activity = controller.get();
        idle();
        assertTrue(find(activity, "A year or more").isSelected());
        // Re-tapping the kept pick on the duration stage advances to the goal stage.
        tap(activity, "A year or more");
        tap(activity, "Feel calmer");
        tap(activity, "5 minutes");

        // Name: Continue needs a name; Skip goes on without one.
        assertFalse(find(activity, "Continue").isEnabled());
        tap(activity, "Skip");
        SharedPreferences prefs = AppClass.applicationPrefs;
        // "Focus" was tapped twice and cleared, so only "work" remains.
        assertEquals("work", prefs.getString("ob_struggles", null));
        assertEquals("calm", prefs.getString("ob_goal", null));
        // Skip stores an empty ob_name and writes no username.
        assertEquals("", prefs.getString("ob_name", null));
        assertNull(prefs.getString("username", null));
        // Skipping the name leads on to the slides.
        assertNotNull(find(activity, "Next"));
    }

    /**
     * Runs the tasks posted with delays of up to one second.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    private static void tap(OnboardingActivity activity, String label) {
        View view = find(activity, label);
        assertNotNull(label, view);
        // performClick returns true only when a click listener ran, so a view without a handler
        // fails here.
        assertTrue(label, view.performClick());
        idle();
    }

    /** The first view on screen whose description or text is label. */
    private static View find(OnboardingActivity activity, String label) {
        return StartRun.find(activity.getWindow().getDecorView(), label);
    }

    private static <T extends View> T find(OnboardingActivity activity, Class<T> type) {
        // Returns the first view of that class in depth-first order, or null when none exists.
        return type.cast(first(activity.getWindow().getDecorView(), type));
    }

    /**
     * Checks the view itself before its children, and the children in index order, so an outer
     * match wins over a nested one.
     */
    private static View first(View view, Class<?> type) {
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
