package org.valravel.deepmeditation.Onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;

import kotlin.Unit;

import org.valravel.deepmeditation.AppClass;
import org.valravel.deepmeditation.MainActivity;
import org.valravel.deepmeditation.Paywall.PaywallDefaultActivity;
import org.valravel.deepmeditation.Tools.AnalyticsTool;

/**
 * First-run flow: the welcome screen, the quiz and the slides with session previews. The quiz
 * answers are saved as the quiz ends; the flow ends on the paywall or the main screen, after
 * setting up default reminders.
 */
public class OnboardingActivity extends AppCompatActivity {

    // The screens of the flow
    private static final int SCREEN_WELCOME = 0;
    private static final int SCREEN_QUIZ = 1;
    private static final int SCREEN_SLIDES = 2;

    private FrameLayout onboardingHolder;
    private OnboardingQuiz quiz;
    private SlidesScreen slidesScreen;

    private final OnboardingAnswers answers = new OnboardingAnswers();
    private int screen = SCREEN_WELCOME;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        // The theme is set before super.onCreate and setContentView so the inflated views pick it
        // up.
        setTheme(((AppClass) this.getApplication()).getDefaultTheme());
        super.onCreate(savedInstanceState);
        SpaFonts.INSTANCE.load(this);
        onboardingHolder = new FrameLayout(this);
        onboardingHolder.setBackground(Spa.INSTANCE.backdrop());
        setContentView(onboardingHolder);
        HashMap<String, String> properties = new HashMap<>();
        properties.put("Screen Name", this.getClass().getSimpleName());
        new AnalyticsTool(getApplicationContext()).track("Screen Viewed", properties);

        OnboardingQuiz.Stage stage = OnboardingQuiz.Stage.FEELING;
        int slide = 0;
        if (savedInstanceState != null) {
            // A recreated activity picks up where it was, with the answers given so far.
            answers.read(savedInstanceState);
            screen = savedInstanceState.getInt("screen", SCREEN_WELCOME);
            stage = OnboardingQuiz.Stage.valueOf(savedInstanceState.getString("stage", stage.name()));
            slide = savedInstanceState.getInt("slide", 0);
        }
        else if (AppClass.applicationPrefs.getBoolean(OnboardingAnswers.PREF_QUIZ_COMPLETE, false)) {
            // The quiz was finished on an earlier run: the slides follow.
            screen = SCREEN_SLIDES;
        }

        if (screen == SCREEN_QUIZ) showQuiz(stage);
        else if (screen == SCREEN_SLIDES) showSlides(slide);
        else showWelcome();
    }

    private void showWelcome() {
        screen = SCREEN_WELCOME;
        onboardingHolder.removeAllViews();
        onboardingHolder.addView(new MoonNightView(this, 0.7f));
        onboardingHolder.addView(new WelcomeScreen(this, () -> {
            showQuiz(OnboardingQuiz.Stage.FEELING);
            return Unit.INSTANCE;
        }));
        trackStep("Welcome");
    }

    private void showQuiz(OnboardingQuiz.Stage stage) {
        screen = SCREEN_QUIZ;
        onboardingHolder.removeAllViews();
        quiz = new OnboardingQuiz(this, answers, stage, () -> {
            showSlides(0);
            return Unit.INSTANCE;
        });
        onboardingHolder.addView(quiz);
        trackStep("Quiz");
    }

    private void showSlides(int slide) {
        screen = SCREEN_SLIDES;
        onboardingHolder.removeAllViews();
        slidesScreen = new SlidesScreen(this, slide, index -> {
            trackStep("Slide " + (index + 1));
            return Unit.INSTANCE;
        }, () -> {
            finishOnboarding();
            return Unit.INSTANCE;
        });
        onboardingHolder.addView(slidesScreen);
    }

    private void trackStep(String step) {
        HashMap<String, String> eventOnboardingStepViewedProperties = new HashMap<>();
        eventOnboardingStepViewedProperties.put("Onboarding Version", OnboardingAnswers.ONBOARDING_VERSION);
        // The step is reported by the name of the screen shown.
        eventOnboardingStepViewedProperties.put("Step Name", step);
        new AnalyticsTool(getApplicationContext()).track("Onboarding Step Viewed", eventOnboardingStepViewedProperties);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        answers.write(outState);
        outState.putInt("screen", screen);
        if (screen == SCREEN_QUIZ) outState.putString("stage", quiz.getStage().name());
        if (screen == SCREEN_SLIDES) outState.putInt("slide", slidesScreen.getCurrent());
    }

    @Override
    public void onBackPressed() {
        // Back steps through the quiz and the slides; the first quiz stage goes back to the
        // welcome screen. On the welcome screen and the first slide the system back action runs.
        if (screen == SCREEN_QUIZ && !quiz.back()) {
            showWelcome();
        }
        else if (screen == SCREEN_WELCOME || (screen == SCREEN_SLIDES && !slidesScreen.back())) {
            super.onBackPressed();
        }
    }

    private void finishOnboarding() {

        // Default reminders go in first, whichever screen comes next.
        new OnboardingReminders(this).setup();

        // Completion is recorded before navigating away, so the flag is saved whichever screen
        // comes next.
        AppClass.applicationPrefs.edit().putBoolean("onboarding_complete", true).apply();

        // Users without an active subscription go to the paywall with the "ONBOARDING" type.
        // Everyone else goes straight to MainActivity.
        if(!AppClass.applicationPrefs.getBoolean("active_premium_subscription", false)) {
            Intent intent = new Intent(getApplicationContext(), PaywallDefaultActivity.class);
            intent.putExtra("paywallType", "ONBOARDING");
            startActivity(intent);
        }
        else {
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
        }

        // finish removes onboarding from the back stack, so back from the next screen does not
        // return here.
        finish();
    }
}
