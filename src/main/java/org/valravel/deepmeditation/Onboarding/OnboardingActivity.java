package org.valravel.deepmeditation.Onboarding;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.skydoves.elasticviews.ElasticLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Random;

import org.valravel.deepmeditation.AppClass;
import org.valravel.deepmeditation.BroadcastReceivers.BreatheReminderNotifReceiver;
import org.valravel.deepmeditation.BroadcastReceivers.MeditativeMomentNotifReceiver;
import org.valravel.deepmeditation.BroadcastReceivers.SleepReminderNotifReceiver;
import org.valravel.deepmeditation.MainActivity;
import org.valravel.deepmeditation.Onboarding.adapters.BenefitsAdapter;
import org.valravel.deepmeditation.Paywall.PaywallDefaultActivity;
import org.valravel.deepmeditation.R;
import org.valravel.deepmeditation.Tabs.Settings.NotificationsActivity;
import org.valravel.deepmeditation.Tools.AnalyticsTool;

/**
 * First-run flow: a welcome slide with a benefits carousel, optional quiz slides, and a
 * preparation slide. It ends on the paywall or the main screen and sets up default reminders on
 * creation.
 */
public class OnboardingActivity extends AppCompatActivity implements View.OnClickListener {

    // Types of slides
    private static final int TYPE_0 = 0; // Welcome slide
    private static final int TYPE_1 = 1; // Multi choice
    private static final int TYPE_2 = 2; // Single choice
    private static final int TYPE_3 = 3; // Title-only slide
    private static final int TYPE_4 = 4; // Preparation slide

    private RelativeLayout welcomeHolder;
    private RelativeLayout quizMasthead;
    private TextView previousQuestionQuiz;
    private ProgressBar quizProgress;
    private RelativeLayout questionType1Holder, questionType2Holder, questionType3Holder;
    private TextView quizTitleType1, quizTitleType2, quizTitleType3;
    private TextView quizSubtitleType1, quizSubtitleType2;

    private TextView option1Type1, option2Type1, option3Type1, option4Type1, option5Type1, option6Type1;
    private ElasticLayout questionType1Button, questionType2Button, questionType3Button;
    private TextView option1Type2, option2Type2, option3Type2, option4Type2;

    private RelativeLayout preparationHolder;
    private CircularProgressBar preparationProgress;
    private TextView preparationTitle, preparationInformation;

    private ViewPager2 benefitsCarousel;
    private ImageView dot1, dot2, dot3, dot4, dot5, dot6;
    private Handler handler;
    private ViewPager2.OnPageChangeCallback scrollListener;

    private ElasticLayout getStartedButton;

    private ArrayList<String> slides = new ArrayList<>();
    private ArrayList<String> answers = new ArrayList<>();
    private int slideIndex = 0;

    /**
     * Sent with every step event so analytics can tell onboarding flows apart.
     */
    private static int onboardingVersion = 0;

    SharedPreferences reminderPref, happyReminderPref;
    private AlarmManager alarmManager;
    PendingIntent[] pendingIntents = new PendingIntent[5];
    PendingIntent[] pendingIntentsBreathe = new PendingIntent[8];
    PendingIntent pendingSleepIntent;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        // The theme is set before super.onCreate and setContentView so the inflated views pick it
        // up.
        setTheme(((AppClass) this.getApplication()).getDefaultTheme());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);
        HashMap<String, String> eventPlayAudioProperties = new HashMap<>();
        eventPlayAudioProperties.put("Screen Name", this.getClass().getSimpleName());
        new AnalyticsTool(getApplicationContext()).track("Screen Viewed", eventPlayAudioProperties);

        welcomeHolder = findViewById(R.id.welcomeHolder);
        benefitsCarousel = findViewById(R.id.benefitsCarousel);
        dot1 = findViewById(R.id.dot1); dot2 = findViewById(R.id.dot2); dot3 = findViewById(R.id.dot3);
        dot4 = findViewById(R.id.dot4); dot5 = findViewById(R.id.dot5); dot6 = findViewById(R.id.dot6);
        getStartedButton = findViewById(R.id.getStartedButton);

        quizMasthead = findViewById(R.id.quizMasthead);
        previousQuestionQuiz = findViewById(R.id.previousQuestionQuiz);
        quizProgress = findViewById(R.id.quizProgress);

        questionType1Holder = findViewById(R.id.questionType1Holder);
        quizTitleType1 = findViewById(R.id.quizTitleType1);
        quizSubtitleType1 = findViewById(R.id.quizSubtitleType1);
        option1Type1 = findViewById(R.id.option1Type1); option2Type1 = findViewById(R.id.option2Type1);
        option3Type1 = findViewById(R.id.option3Type1); option4Type1 = findViewById(R.id.option4Type1);
        option5Type1 = findViewById(R.id.option5Type1); option6Type1 = findViewById(R.id.option6Type1);
        questionType1Button = findViewById(R.id.questionType1Button);

        questionType2Holder = findViewById(R.id.questionType2Holder);
        quizSubtitleType2 = findViewById(R.id.quizSubtitleType2);
        quizTitleType2 = findViewById(R.id.quizTitleType2);
        option1Type2 = findViewById(R.id.option1Type2); option2Type2 = findViewById(R.id.option2Type2);
        option3Type2 = findViewById(R.id.option3Type2); option4Type2 = findViewById(R.id.option4Type2);
        questionType2Button = findViewById(R.id.questionType2Button);

        questionType3Holder = findViewById(R.id.questionType3Holder); quizTitleType3 = findViewById(R.id.quizTitleType3);
        questionType3Button = findViewById(R.id.questionType3Button);

        preparationHolder = findViewById(R.id.preparationHolder);
        preparationProgress = findViewById(R.id.preparationProgress);
        preparationTitle = findViewById(R.id.preparationTitle); preparationInformation = findViewById(R.id.preparationInformation);

        benefitsCarousel.setAdapter(new BenefitsAdapter(getApplicationContext()));
        // Marks the dot for the selected benefit page. Positions 0 to 5 map to dots 1 to 6; any
        // other position leaves the dots unchanged.
        benefitsCarousel.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        dot1.setImageResource(R.drawable.circle_primary); dot2.setImageResource(R.drawable.circle_grey30);
                        dot3.setImageResource(R.drawable.circle_grey30); dot4.setImageResource(R.drawable.circle_grey30);
                        dot5.setImageResource(R.drawable.circle_grey30); dot6.setImageResource(R.drawable.circle_grey30);
                        break;
                    case 1:
                        dot1.setImageResource(R.drawable.circle_grey30); dot2.setImageResource(R.drawable.circle_primary);
                        dot3.setImageResource(R.drawable.circle_grey30); dot4.setImageResource(R.drawable.circle_grey30);
                        dot5.setImageResource(R.drawable.circle_grey30); dot6.setImageResource(R.drawable.circle_grey30);
                        break;
                    case 2:
                        dot1.setImageResource(R.drawable.circle_grey30); dot2.setImageResource(R.drawable.circle_grey30);
                        dot3.setImageResource(R.drawable.circle_primary); dot4.setImageResource(R.drawable.circle_grey30);
                        dot5.setImageResource(R.drawable.circle_grey30); dot6.setImageResource(R.drawable.circle_grey30);
                        break;
                    case 3:
                        dot1.setImageResource(R.drawable.circle_grey30); dot2.setImageResource(R.drawable.circle_grey30);
                        dot3.setImageResource(R.drawable.circle_grey30); dot4.setImageResource(R.drawable.circle_primary);
                        dot5.setImageResource(R.drawable.circle_grey30); dot6.setImageResource(R.drawable.circle_grey30);
                        break;
                    case 4:
                        dot1.setImageResource(R.drawable.circle_grey30); dot2.setImageResource(R.drawable.circle_grey30);
                        dot3.setImageResource(R.drawable.circle_grey30); dot4.setImageResource(R.drawable.circle_grey30);
                        dot5.setImageResource(R.drawable.circle_primary); dot6.setImageResource(R.drawable.circle_grey30);
                        break;
                    case 5:
                        dot1.setImageResource(R.drawable.circle_grey30); dot2.setImageResource(R.drawable.circle_grey30);
                        dot3.setImageResource(R.drawable.circle_grey30); dot4.setImageResource(R.drawable.circle_grey30);
                        dot5.setImageResource(R.drawable.circle_grey30); dot6.setImageResource(R.drawable.circle_primary);
                        break;
                }
            }
        });

        // initSlides must run before updateSlide, which reads slides, answers and the progress
        // max.
        initSlides();
        updateSlide();
        setupPushNotifications();

        getStartedButton.setOnClickListener(this);
        previousQuestionQuiz.setOnClickListener(this);
        option1Type1.setOnClickListener(this); option2Type1.setOnClickListener(this); option3Type1.setOnClickListener(this);
        option4Type1.setOnClickListener(this); option5Type1.setOnClickListener(this); option6Type1.setOnClickListener(this);
        questionType1Button.setOnClickListener(this);
        option1Type2.setOnClickListener(this); option2Type2.setOnClickListener(this); option3Type2.setOnClickListener(this);
        option4Type2.setOnClickListener(this);
        questionType2Button.setOnClickListener(this);
        questionType3Button.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A new listener is registered on every start and removed in onStop. It stops auto-scroll
        // while the user drags and restarts it once the carousel settles.
        scrollListener = new ViewPager2.OnPageChangeCallback() {

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager2.SCROLL_STATE_DRAGGING)
                    // pause auto-scroll while the user drags the carousel
                    stopAutoScroll();
                else if (state == ViewPager2.SCROLL_STATE_IDLE)
                    startAutoScroll();
                super.onPageScrollStateChanged(state);
            }
        };

        // enabling auto-scroll
        benefitsCarousel.registerOnPageChangeCallback(scrollListener);

        // start infinite-autoscroll
        startAutoScroll();
    }

    private void startAutoScroll() {
        if (handler != null) {
            // Pending advances are cleared before posting a new one, so repeated IDLE events leave
            // at most one advance queued.
            handler.removeCallbacksAndMessages(null);
        }
        // schedule moving to the next slide, wrapping around at the end
        handler = new Handler();
        // Only one advance is posted per call, 3000 ms later. The IDLE state reached after that
        // page change calls startAutoScroll again, which is what keeps the carousel cycling.
        handler.postDelayed(() -> benefitsCarousel.post(() -> {
            try {
                // The modulo wraps the last page back to the first. With six pages, (5 + 1) % 6 =
                // 0. An adapter with no items would make this a division by zero, and the
                // surrounding catch drops that exception.
                benefitsCarousel.setCurrentItem((benefitsCarousel.getCurrentItem() + 1) % benefitsCarousel.getAdapter().getItemCount());
            } catch(Exception e) {}
        }), 3000);
    }

    /**
     * handler is set to null so the next startAutoScroll creates a fresh one.
     */
    private void stopAutoScroll() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
    }

    @Override
    protected void onStop() {
        // remove the auto-scroll listener
        if(scrollListener!= null) {
            // The page-change callback registered in onCreate stays registered; only the
            // auto-scroll listener is removed here.
            benefitsCarousel.unregisterOnPageChangeCallback(scrollListener);
        }
        super.onStop();
    }

    /**
     * Fills slides with encoded slide strings and prepares one empty answer per slide.
     */
    private void initSlides() {
        slides.add("0");

        // answers runs parallel to slides: index i holds the answer for slide i. It starts as ""
        // for every slide, and "" means nothing is picked yet.
        for (int i = 0; i < slides.size(); i++) {
            answers.add("");
        }

        // Each slide counts for 100 progress units, which lets the bar animate smoothly between
        // whole slides. One slide gives a max of 100.
        quizProgress.setMax(slides.size() * 100);
    }

    @SuppressLint("SetTextI18n")
    private void updateSlide() {

        // The back arrow can push the index below zero, so it is pulled back to the first slide
        // here.
        if(slideIndex < 0) slideIndex = 0;
        // An index past the last slide hands off to endQuiz.
        if(slideIndex > slides.size()) {
            endQuiz();
        }

        // animation from the previous progress to the current progress
        ValueAnimator progressAnimator = ValueAnimator.ofInt(quizProgress.getProgress(), slideIndex * 100);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    int animationValue = (int) animation.getAnimatedValue();
                    quizProgress.setProgress(animationValue);
                }
                catch (Exception ex){}
            }
        });
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.setDuration(500);
        progressAnimator.start();

        // Each slide is one string of "#"-separated fields whose first field is the slide type,
        // for example "2#subtitle#title#A,B,C,D". The fields after it depend on the type, and the
        // options field is split again on commas.
        String[] slideElements = slides.get(slideIndex).split("#");

        int slideType = Integer.parseInt(slideElements[0]);

        HashMap<String, String> eventOnboardingStepViewedProperties = new HashMap<>();
        eventOnboardingStepViewedProperties.put("Onboarding Version", String.valueOf(onboardingVersion));
        // The step is reported by its slide index, as a string.
        eventOnboardingStepViewedProperties.put("Step Name", String.valueOf(slideIndex));
        new AnalyticsTool(getApplicationContext()).track("Onboarding Step Viewed", eventOnboardingStepViewedProperties);

        if(slideType == TYPE_0) {
            welcomeHolder.setVisibility(View.VISIBLE);
            quizMasthead.setVisibility(View.GONE);
            previousQuestionQuiz.setVisibility(View.GONE);
            questionType1Holder.setVisibility(View.GONE);
            questionType2Holder.setVisibility(View.GONE);
            questionType3Holder.setVisibility(View.GONE);
            preparationHolder.setVisibility(View.GONE);
        }
        else if(slideType == TYPE_1) {
            welcomeHolder.setVisibility(View.GONE);
            quizMasthead.setVisibility(View.VISIBLE);
            previousQuestionQuiz.setVisibility(View.VISIBLE);
            questionType1Holder.setVisibility(View.VISIBLE);
            questionType2Holder.setVisibility(View.GONE);
            questionType3Holder.setVisibility(View.GONE);
            preparationHolder.setVisibility(View.GONE);

            quizTitleType1.setText(slideElements[1]);
            quizSubtitleType1.setText(slideElements[2]);
            String[] options = slideElements[3].split(",");

            // Only as many option views are shown as the slide supplies, one to six. Each visible
            // view gets the option text as both its label and its tag, and the tag is what onClick
            // stores.
            if (options.length == 6) {
                option1Type1.setVisibility(View.VISIBLE);
                option2Type1.setVisibility(View.VISIBLE);
                option3Type1.setVisibility(View.VISIBLE);
                option4Type1.setVisibility(View.VISIBLE);
                option5Type1.setVisibility(View.VISIBLE);
                option6Type1.setVisibility(View.VISIBLE);

                option1Type1.setText(options[0]);
                option2Type1.setText(options[1]);
                option3Type1.setText(options[2]);
                option4Type1.setText(options[3]);
                option5Type1.setText(options[4]);
                option6Type1.setText(options[5]);
                option1Type1.setTag(options[0]);
                option2Type1.setTag(options[1]);
                option3Type1.setTag(options[2]);
                option4Type1.setTag(options[3]);
                option5Type1.setTag(options[4]);
                option6Type1.setTag(options[5]);
            } else if (options.length == 5) {
                option1Type1.setVisibility(View.VISIBLE);
                option2Type1.setVisibility(View.VISIBLE);
                option3Type1.setVisibility(View.VISIBLE);
                option4Type1.setVisibility(View.VISIBLE);
                option5Type1.setVisibility(View.VISIBLE);
                option6Type1.setVisibility(View.GONE);

                option1Type1.setText(options[0]);
                option2Type1.setText(options[1]);
                option3Type1.setText(options[2]);
                option4Type1.setText(options[3]);
                option5Type1.setText(options[4]);
                option1Type1.setTag(options[0]);
                option2Type1.setTag(options[1]);
                option3Type1.setTag(options[2]);
                option4Type1.setTag(options[3]);
                option5Type1.setTag(options[4]);
            } else if (options.length == 4) {
                option1Type1.setVisibility(View.VISIBLE);
                option2Type1.setVisibility(View.VISIBLE);
                option3Type1.setVisibility(View.VISIBLE);
                option4Type1.setVisibility(View.VISIBLE);
                option5Type1.setVisibility(View.GONE);
                option6Type1.setVisibility(View.GONE);

                option1Type1.setText(options[0]);
                option2Type1.setText(options[1]);
                option3Type1.setText(options[2]);
                option4Type1.setText(options[3]);
                option1Type1.setTag(options[0]);
                option2Type1.setTag(options[1]);
                option3Type1.setTag(options[2]);
                option4Type1.setTag(options[3]);
            } else if (options.length == 3) {
                option1Type1.setVisibility(View.VISIBLE);
                option2Type1.setVisibility(View.VISIBLE);
                option3Type1.setVisibility(View.VISIBLE);
                option4Type1.setVisibility(View.GONE);
                option5Type1.setVisibility(View.GONE);
                option6Type1.setVisibility(View.GONE);

                option1Type1.setText(options[0]);
                option2Type1.setText(options[1]);
                option3Type1.setText(options[2]);
                option1Type1.setTag(options[0]);
                option2Type1.setTag(options[1]);
                option3Type1.setTag(options[2]);
            } else if (options.length == 2) {
                option1Type1.setVisibility(View.VISIBLE);
                option2Type1.setVisibility(View.VISIBLE);
                option3Type1.setVisibility(View.GONE);
                option4Type1.setVisibility(View.GONE);
                option5Type1.setVisibility(View.GONE);
                option6Type1.setVisibility(View.GONE);

                option1Type1.setText(options[0]);
                option2Type1.setText(options[1]);
                option1Type1.setTag(options[0]);
                option2Type1.setTag(options[1]);
            } else if (options.length == 1) {
                option1Type1.setVisibility(View.VISIBLE);
                option2Type1.setVisibility(View.GONE);
                option3Type1.setVisibility(View.GONE);
                option4Type1.setVisibility(View.GONE);
                option5Type1.setVisibility(View.GONE);
                option6Type1.setVisibility(View.GONE);

                option1Type1.setText(options[0]);
                option1Type1.setTag(options[0]);
            }

            // A view is highlighted when its option text occurs in the stored comma list for this
            // slide.
            String selected = answers.get(slideIndex);
            if(selected.contains(options[0])) {
                option1Type1.setBackgroundResource(R.drawable.radio_rectangle_rounded_primary_selected);
            }
            else {
                option1Type1.setBackgroundResource(R.drawable.rectangle_rounded_border_divider_2);
            }
            if(selected.contains(options[1])) {
                option2Type1.setBackgroundResource(R.drawable.radio_rectangle_rounded_primary_selected);
            }
            else {
                option2Type1.setBackgroundResource(R.drawable.rectangle_rounded_border_divider_2);
            }
            if(selected.contains(options[2])) {
                option3Type1.setBackgroundResource(R.drawable.radio_rectangle_rounded_primary_selected);
            }
            else {
                option3Type1.setBackgroundResource(R.drawable.rectangle_rounded_border_divider_2);
            }
            if(selected.contains(options[3])) {
                option4Type1.setBackgroundResource(R.drawable.radio_rectangle_rounded_primary_selected);
            }
            else {
                option4Type1.setBackgroundResource(R.drawable.rectangle_rounded_border_divider_2);
            }
            if(selected.contains(options[4])) {
                option5Type1.setBackgroundResource(R.drawable.radio_rectangle_rounded_primary_selected);
            }
            else {
                option5Type1.setBackgroundResource(R.drawable.rectangle_rounded_border_divider_2);
            }
            if(selected.contains(options[5])) {
                option6Type1.setBackgroundResource(R.drawable.radio_rectangle_rounded_primary_selected);
            }
            else {
                option6Type1.setBackgroundResource(R.drawable.rectangle_rounded_border_divider_2);
            }

            // The continue button stays hidden until at least one option is picked on this slide.
            if(answers.get(slideIndex).equals("")) {
                questionType1Button.setVisibility(View.GONE);
            }
            else {
                questionType1Button.setVisibility(View.VISIBLE);
            }
        }
        else if(slideType == TYPE_2) {
            welcomeHolder.setVisibility(View.GONE);
            quizMasthead.setVisibility(View.VISIBLE);
            previousQuestionQuiz.setVisibility(View.VISIBLE);
            questionType1Holder.setVisibility(View.GONE);
            questionType2Holder.setVisibility(View.VISIBLE);
            questionType3Holder.setVisibility(View.GONE);
            preparationHolder.setVisibility(View.GONE);

            quizSubtitleType2.setText(slideElements[1]);
            quizTitleType2.setText(slideElements[2]);

            // Single-choice slides always fill exactly four options.
            String[] options = slideElements[3].split(",");
            option1Type2.setText(options[0]);
            option2Type2.setText(options[1]);
            option3Type2.setText(options[2]);
            option4Type2.setText(options[3]);
            option1Type2.setTag(options[0]);
            option2Type2.setTag(options[1]);
            option3Type2.setTag(options[2]);
            option4Type2.setTag(options[3]);

            // A single-choice answer is the whole tag string of the picked option, so exactly one
            // of the four can match.
            String selected = answers.get(slideIndex);
            if(selected.equals((String) option1Type2.getTag())) {
                option1Type2.setBackgroundResource(R.drawable.radio_rectangle_rounded_primary_selected);
            }
            else {
                option1Type2.setBackgroundResource(R.drawable.rectangle_rounded_border_divider_2);
            }
            if(selected.equals((String) option2Type2.getTag())) {
                option2Type2.setBackgroundResource(R.drawable.radio_rectangle_rounded_primary_selected);
            }
            else {
                option2Type2.setBackgroundResource(R.drawable.rectangle_rounded_border_divider_2);
            }
            if(selected.equals((String) option3Type2.getTag())) {
                option3Type2.setBackgroundResource(R.drawable.radio_rectangle_rounded_primary_selected);
            }
            else {
                option3Type2.setBackgroundResource(R.drawable.rectangle_rounded_border_divider_2);
            }
            if(selected.equals((String) option4Type2.getTag())) {
                option4Type2.setBackgroundResource(R.drawable.radio_rectangle_rounded_primary_selected);
            }
            else {
                option4Type2.setBackgroundResource(R.drawable.rectangle_rounded_border_divider_2);
            }

            // The continue button appears only once an option has been picked.
            if(answers.get(slideIndex).equals("")) {
                questionType2Button.setVisibility(View.GONE);
            }
            else {
                questionType2Button.setVisibility(View.VISIBLE);
            }
        }
        else if(slideType == TYPE_3) {
            welcomeHolder.setVisibility(View.GONE);
            quizMasthead.setVisibility(View.VISIBLE);
            previousQuestionQuiz.setVisibility(View.VISIBLE);
            questionType1Holder.setVisibility(View.GONE);
            questionType2Holder.setVisibility(View.GONE);
            questionType3Holder.setVisibility(View.VISIBLE);
            preparationHolder.setVisibility(View.GONE);

            quizTitleType3.setText(slideElements[1]);
        }
        else if(slideType == TYPE_4) {
            welcomeHolder.setVisibility(View.GONE);
            quizMasthead.setVisibility(View.GONE);
            previousQuestionQuiz.setVisibility(View.GONE);
            questionType1Holder.setVisibility(View.GONE);
            questionType2Holder.setVisibility(View.GONE);
            questionType3Holder.setVisibility(View.GONE);
            preparationHolder.setVisibility(View.VISIBLE);

            Random rand = new Random();
            preparationProgress.setProgressWithAnimation(0.0F);
            preparationTitle.setText("0%");
            preparationInformation.setText("Reviewing your responses");

            // The preparation slide fakes progress in nested stages so they run strictly in order.
            // The delays are 1000, 2000, 3210, 2000 and 2400 ms, so endQuiz runs about 10.6 s
            // after this slide is shown.
            new android.os.Handler().postDelayed(
                    () -> {
                        // nextInt(10) + 20 gives 20 to 29 percent. Later stages give 50 to 59, 75
                        // to 84, and 90 to 98 (nextInt(9) + 90), so the shown value always rises.
                        int prog1 = rand.nextInt(10) + 20;
                        preparationProgress.setProgressWithAnimation(prog1);
                        preparationTitle.setText(prog1 + "%");
                        preparationInformation.setText("Reviewing your responses");

                        new android.os.Handler().postDelayed(
                                () -> {
                                    int prog2 = rand.nextInt(10) + 50;
                                    preparationProgress.setProgressWithAnimation(prog2);
                                    preparationTitle.setText(prog2 + "%");
                                    preparationInformation.setText("Searching for perfect content");

                                    new android.os.Handler().postDelayed(
                                            () -> {
                                                int prog3 = rand.nextInt(10) + 75;
                                                preparationProgress.setProgressWithAnimation(prog3);
                                                preparationTitle.setText(prog3 + "%");
                                                preparationInformation.setText("Preparing Daily Plan");

                                                new android.os.Handler().postDelayed(
                                                        () -> {
                                                            int prog4 = rand.nextInt(9) + 90;
                                                            preparationProgress.setProgressWithAnimation(prog4);
                                                            preparationTitle.setText(prog4 + "%");
                                                            preparationInformation.setText("Setting up...");

                                                            new android.os.Handler().postDelayed(
                                                                    () -> {
                                                                        endQuiz();
                                                                    }, 2400);
                                                        }, 2000);
                                            }, 3210);
                                }, 2000);
                    }, 1000);
        }
    }

    @Override
    public void onBackPressed() {
        // On the first or last slide the system back action runs. Anywhere else, back steps to the
        // previous slide instead of leaving. With a single slide, index 0 is both first and last.
        if(slideIndex == 0 || slideIndex == (slides.size()-1)) {
            super.onBackPressed();
        }
        else {
            slideIndex--;
            updateSlide();
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.getStartedButton: {
                endQuiz();
                break;
            }

            // The index can become -1 here; updateSlide clamps it to 0.
            case R.id.previousQuestionQuiz: {
                slideIndex--;
                updateSlide();
                break;
            }

            case R.id.option1Type1:
            case R.id.option2Type1:
            case R.id.option3Type1:
            case R.id.option4Type1:
            case R.id.option5Type1:
            case R.id.option6Type1:
                {
                String content = (String) v.getTag();
                // A multi-choice answer is a list of picked options, each followed by a comma.
                // Picking A then C gives "A,C,". Tapping a picked option again removes its
                // "content," piece, so the comma is part of the stored value.
                if(answers.get(slideIndex).contains((content + ","))) {
                    answers.set(slideIndex, answers.get(slideIndex).replace((content + ","), ""));
                    v.setBackgroundResource(R.drawable.rectangle_rounded_border_divider_2);
                }
                else {
                    // The background is set here, and the updateSlide call below redraws every
                    // option from answers anyway.
                    answers.set(slideIndex, (answers.get(slideIndex) + content + ","));
                    v.setBackgroundResource(R.drawable.radio_rectangle_rounded_primary_selected);
                }
                updateSlide();
                break;
            }

            case R.id.option1Type2:
            case R.id.option2Type2:
            case R.id.option3Type2:
            case R.id.option4Type2: {
                String content = (String) v.getTag();
                // Tapping the already-picked option clears the answer. Tapping a different one
                // replaces it, so at most one option is ever held.
                if(answers.get(slideIndex).equals(content)) {
                    answers.set(slideIndex, "");
                }
                else {
                    answers.set(slideIndex, content);
                }
                updateSlide();
                break;
            }

            // The continue buttons advance one slide. The type 1 and 2 buttons are shown only once
            // an answer exists.
            case R.id.questionType1Button:
            case R.id.questionType2Button:
            case R.id.questionType3Button: {
                slideIndex++;
                updateSlide();
                break;
            }
        }
    }

    private void endQuiz() {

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

    /**
     * Schedules 1 to 5 daily reminders at preset hours, one per slot in pendingIntents. For
     * example, hours = 2 gives 10:00 and 17:00. Zero schedules nothing. setupPendingIntents must
     * run first to create alarmManager and the intents.
     */
    public void setMomentsReminder(int hours) {

        int[] reminderHours = new int[5];

        if (hours == 1) {
            reminderHours[0] = 10;
        } else if (hours == 2) {
            reminderHours[0] = 10;
            reminderHours[1] = 17;
        } else if (hours == 3) {
            reminderHours[0] = 10;
            reminderHours[1] = 13;
            reminderHours[2] = 18;
        } else if (hours == 4) {
            reminderHours[0] = 10;
            reminderHours[1] = 13;
            reminderHours[2] = 15;
            reminderHours[3] = 18;
        } else if (hours == 5) {
            reminderHours[0] = 10;
            reminderHours[1] = 12;
            reminderHours[2] = 14;
            reminderHours[3] = 16;
            reminderHours[4] = 19;
        }

        for (int i = 0; i < hours; i++) {

            Calendar calendar = Calendar.getInstance();
            Calendar now = Calendar.getInstance();
            now.setTimeInMillis(System.currentTimeMillis());
            calendar.setTimeInMillis(System.currentTimeMillis());
            // Only the hour is replaced, so the minute and second keep their values from the
            // moment this runs.
            calendar.set(Calendar.HOUR_OF_DAY, reminderHours[i]);

            // if time is before now, schedule it for next day
            if (calendar.before(now)) {
                // If today's hour has already passed, the first alarm moves to tomorrow so it does
                // not fire immediately. The repeat interval is one day.
                calendar.add(Calendar.DATE, 1);
            }

            // Set the alarm at interval
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                    AlarmManager.INTERVAL_DAY, pendingIntents[i]);

        }

    }

    /**
     * Sets one daily sleep reminder at hour:min, second 0. RTC, unlike RTC_WAKEUP, does not wake
     * the device; delivery waits until the device is next awake. For example, at 23:50 a 23:45
     * reminder starts tomorrow.
     */
    private void setSleepReminder(int hour, int min) {

        Calendar calendar = Calendar.getInstance();
        Calendar now = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, 0);

        // if time is before now, schedule it for next day
        if (calendar.before(now)) {
            calendar.add(Calendar.DATE, 1);
        }

        alarmManager.setInexactRepeating(AlarmManager.RTC, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pendingSleepIntent);

    }

    /**
     * Schedules 1 to 8 daily breathing reminders at preset hours, always at half past the hour.
     * For example, hours = 2 gives 10:30 and 17:30. Slot i uses pendingIntentsBreathe[i].
     */
    private void setBreathingReminder(int hours) {

        int[] reminderHours = new int[8];

        if (hours == 1) {
            reminderHours[0] = 10;
        } else if (hours == 2) {
            reminderHours[0] = 10;
            reminderHours[1] = 17;
        } else if (hours == 3) {
            reminderHours[0] = 10;
            reminderHours[1] = 13;
            reminderHours[2] = 18;
        } else if (hours == 4) {
            reminderHours[0] = 10;
            reminderHours[1] = 13;
            reminderHours[2] = 15;
            reminderHours[3] = 18;
        } else if (hours == 5) {
            reminderHours[0] = 10;
            reminderHours[1] = 12;
            reminderHours[2] = 14;
            reminderHours[3] = 16;
            reminderHours[4] = 19;
        } else if (hours == 6) {
            reminderHours[0] = 8;
            reminderHours[1] = 10;
            reminderHours[2] = 12;
            reminderHours[3] = 14;
            reminderHours[4] = 16;
            reminderHours[5] = 19;
        } else if (hours == 7) {
            reminderHours[0] = 8;
            reminderHours[1] = 10;
            reminderHours[2] = 12;
            reminderHours[3] = 14;
            reminderHours[4] = 16;
            reminderHours[5] = 18;
            reminderHours[6] = 20;
        } else if (hours == 8) {
            reminderHours[0] = 8;
            reminderHours[1] = 10;
            reminderHours[2] = 12;
            reminderHours[3] = 13;
            reminderHours[4] = 15;
            reminderHours[5] = 17;
            reminderHours[6] = 19;
            reminderHours[7] = 21;
        }

        for (int i = 0; i < hours; i++) {

            Calendar calendar = Calendar.getInstance();
            Calendar now = Calendar.getInstance();
            now.setTimeInMillis(System.currentTimeMillis());
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.set(Calendar.HOUR_OF_DAY, reminderHours[i]);
            // The second is left at the current value, so each alarm lands within the minute after
            // hh:30.
            calendar.set(Calendar.MINUTE, 30);

            // if time is before now, schedule it for next day
            if (calendar.before(now)) {
                calendar.add(Calendar.DATE, 1);
            }

            // Set the alarm at interval
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                    AlarmManager.INTERVAL_DAY, pendingIntentsBreathe[i]);

        }

    }

    /**
     * Builds every reminder PendingIntent and fetches alarmManager. It must run before any
     * set*Reminder call.
     */
    private void setupPendingIntents() {
        Intent intentSleep = new Intent(getApplicationContext(), SleepReminderNotifReceiver.class);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Request codes come from NotificationsActivity constants. A PendingIntent built
            // anywhere with the same code and receiver refers to this same alarm. From Android 12
            // (S), a mutability flag is required, so FLAG_IMMUTABLE is added there.
            pendingSleepIntent = PendingIntent.getBroadcast(getApplicationContext(), NotificationsActivity.sleepReminderPendingIntentID, intentSleep, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);
        }

        else {
            pendingSleepIntent = PendingIntent.getBroadcast(getApplicationContext(), NotificationsActivity.sleepReminderPendingIntentID, intentSleep, PendingIntent.FLAG_ONE_SHOT);
        }

        // Setup reminders
        Intent intent = new Intent(getApplicationContext(), MeditativeMomentNotifReceiver.class);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // All five moment reminders share one Intent and differ only in request code, which
            // keeps them as separate alarms.
            pendingIntents[0] = PendingIntent.getBroadcast(getApplicationContext(), NotificationsActivity.relaxationReminderPendingIntentIDs[0], intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);
            pendingIntents[1] = PendingIntent.getBroadcast(getApplicationContext(), NotificationsActivity.relaxationReminderPendingIntentIDs[1], intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);
            pendingIntents[2] = PendingIntent.getBroadcast(getApplicationContext(), NotificationsActivity.relaxationReminderPendingIntentIDs[2], intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);
            pendingIntents[3] = PendingIntent.getBroadcast(getApplicationContext(), NotificationsActivity.relaxationReminderPendingIntentIDs[3], intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);
            pendingIntents[4] = PendingIntent.getBroadcast(getApplicationContext(), NotificationsActivity.relaxationReminderPendingIntentIDs[4], intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);
        }

        else {
            pendingIntents[0] = PendingIntent.getBroadcast(getApplicationContext(), NotificationsActivity.relaxationReminderPendingIntentIDs[0], intent, PendingIntent.FLAG_ONE_SHOT);
            pendingIntents[1] = PendingIntent.getBroadcast(getApplicationContext(), NotificationsActivity.relaxationReminderPendingIntentIDs[1], intent, PendingIntent.FLAG_ONE_SHOT);
            pendingIntents[2] = PendingIntent.getBroadcast(getApplicationContext(), NotificationsActivity.relaxationReminderPendingIntentIDs[2], intent, PendingIntent.FLAG_ONE_SHOT);
            pendingIntents[3] = PendingIntent.getBroadcast(getApplicationContext(), NotificationsActivity.relaxationReminderPendingIntentIDs[3], intent, PendingIntent.FLAG_ONE_SHOT);
            pendingIntents[4] = PendingIntent.getBroadcast(getApplicationContext(), NotificationsActivity.relaxationReminderPendingIntentIDs[4], intent, PendingIntent.FLAG_ONE_SHOT);
        }

        Intent intent2 = new Intent(getApplicationContext(), BreatheReminderNotifReceiver.class);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The eight breathing reminders also share one Intent and are told apart only by
            // request code.
            pendingIntentsBreathe[0] = PendingIntent.getBroadcast(getApplicationContext(), NotificationsActivity.breatheReminderPendingIntentIDs[0], intent2, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);
            pendingIntentsBreathe[1] = PendingIntent.getBroadcast(getApplicationContext(), NotificationsActivity.breatheReminderPendingIntentIDs[1], intent2, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);
            pendingIntentsBreathe[2] = PendingIntent.getBroadcast(getApplicationContext(), NotificationsActivity.breatheReminderPendingIntentIDs[2], intent2, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);
            pendingIntentsBreathe[3] = PendingIntent.getBroadcast(getApplicationContext(), NotificationsActivity.breatheReminderPendingIntentIDs[3], intent2, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);
            pendingIntentsBreathe[4] = PendingIntent.getBroadcast(getApplicationContext(), NotificationsActivity.breatheReminderPendingIntentIDs[4], intent2, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);
            pendingIntentsBreathe[5] = PendingIntent.getBroadcast(getApplicationContext(), NotificationsActivity.breatheReminderPendingIntentIDs[5], intent2, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);
            pendingIntentsBreathe[6] = PendingIntent.getBroadcast(getApplicationContext(), NotificationsActivity.breatheReminderPendingIntentIDs[6], intent2, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);
            pendingIntentsBreathe[7] = PendingIntent.getBroadcast(getApplicationContext(), NotificationsActivity.breatheReminderPendingIntentIDs[7], intent2, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);
        }

        else {
            pendingIntentsBreathe[0] = PendingIntent.getBroadcast(getApplicationContext(), NotificationsActivity.breatheReminderPendingIntentIDs[0], intent2, PendingIntent.FLAG_ONE_SHOT);
            pendingIntentsBreathe[1] = PendingIntent.getBroadcast(getApplicationContext(), NotificationsActivity.breatheReminderPendingIntentIDs[1], intent2, PendingIntent.FLAG_ONE_SHOT);
            pendingIntentsBreathe[2] = PendingIntent.getBroadcast(getApplicationContext(), NotificationsActivity.breatheReminderPendingIntentIDs[2], intent2, PendingIntent.FLAG_ONE_SHOT);
            pendingIntentsBreathe[3] = PendingIntent.getBroadcast(getApplicationContext(), NotificationsActivity.breatheReminderPendingIntentIDs[3], intent2, PendingIntent.FLAG_ONE_SHOT);
            pendingIntentsBreathe[4] = PendingIntent.getBroadcast(getApplicationContext(), NotificationsActivity.breatheReminderPendingIntentIDs[4], intent2, PendingIntent.FLAG_ONE_SHOT);
            pendingIntentsBreathe[5] = PendingIntent.getBroadcast(getApplicationContext(), NotificationsActivity.breatheReminderPendingIntentIDs[5], intent2, PendingIntent.FLAG_ONE_SHOT);
            pendingIntentsBreathe[6] = PendingIntent.getBroadcast(getApplicationContext(), NotificationsActivity.breatheReminderPendingIntentIDs[6], intent2, PendingIntent.FLAG_ONE_SHOT);
            pendingIntentsBreathe[7] = PendingIntent.getBroadcast(getApplicationContext(), NotificationsActivity.breatheReminderPendingIntentIDs[7], intent2, PendingIntent.FLAG_ONE_SHOT);
        }

        alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);

    }

    /**
     * Turns on each reminder with defaults only while its enable flag is still false, so reminders
     * are never rescheduled once they are enabled. The defaults are sleep at 23:45, two moments
     * per day, and two breathing reminders per day.
     */
    private void setupPushNotifications() {

        setupPendingIntents();

        reminderPref = getSharedPreferences("reminder", MODE_PRIVATE);
        happyReminderPref = getSharedPreferences("happyreminder", MODE_PRIVATE);

        if (!reminderPref.getBoolean("toRemindSleep", false)) {
            // The defaults are written first and then read back, so the stored values and the
            // scheduled alarm agree.
            reminderPref.edit().putBoolean("toRemindSleep", true).putInt("remindTimeHourSleep", 23).putInt("remindTimeMinSleep", 45).apply();
            setSleepReminder(reminderPref.getInt("remindTimeHourSleep", 23), reminderPref.getInt("remindTimeMinSleep", 45));
        }

        if (!happyReminderPref.getBoolean("happytoRemind", false)) {
            happyReminderPref.edit().putBoolean("happytoRemind", true).putInt("happyfrequency", 2).apply();
            setMomentsReminder(happyReminderPref.getInt("happyfrequency", 2));
        }

        if (!reminderPref.getBoolean("toRemindBreathing", false)) {
            reminderPref.edit().putBoolean("toRemindBreathing", true).putInt("breathingFrequency", 2).apply();
            setBreathingReminder(reminderPref.getInt("breathingFrequency", 2));
        }

    }
}
