/*
 * Shows the summary screen after a meditation session. It reads the daily-goal preferences and the
 * statistics table to fill the today, streak, session-count and total-minute views, animates the
 * goal arc, requests the Play in-app review flow and passes a map of usage counters to
 * UserTokenLogger. Signed-in users (a non-empty "userid" preference) can tap one of five emotion
 * images, which set the mood fields and call saveMood to write a journal3 row; without a user id
 * the reflection button and mood card show a sign-in toast instead. The close button, the back key
 * and two of the review buttons all go through openHome, which starts the home screen and finishes
 * this activity.
 */
package org.valravel.deepmeditation;

import android.animation.ValueAnimator;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.skydoves.elasticviews.ElasticLayout;
import com.triggertrap.seekarc.SeekArc;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import common.data.helpers.AnalyticsTracker;
import common.data.helpers.MoodRepository;
import common.data.helpers.UserTokenLogger;

public class PostMeditationActivity extends AppCompatActivity implements View.OnClickListener {
    
    public SeekArc progressArc;
    public TextView dailyGoalTitle, todayMinsText, dailyGoalText, streakText, totalMeditationsText, totalMinsText, moodSetText;
    public ImageView closeButton,emotion1Image,emotion2Image,emotion3Image,emotion4Image,emotion5Image;
    public LottieAnimationView animationView;
    public ElasticLayout reflectionButton;
    public CardView moodCardView;
    public LinearLayout emotionsLabelLayout,loadingLayout;
    public SharedPreferences ratePrefs;
    /**
     * Captured once when the activity is created. onCreate passes it to MoodRepository.a, and
     * saveMood formats the journal title and time from it, so both use the moment this screen
     * opened rather than the moment of a later tap.
     */
    public String entryTimeMillis = String.valueOf(System.currentTimeMillis());
    /**
     * Holds the mood code of the last tapped emotion image, -2 to 2 as a string. saveMood parses
     * it with Integer.parseInt, and each call to saveMood comes right after an emotion case in
     * onClick has replaced this initial value.
     */
    public String selectedMoodValue = "-3000";
    /**
     * Name of the chosen mood, shown in the confirmation text that saveMood displays after its
     * delay.
     */
    public String selectedMoodLabel = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the inflated views pick
        // up the dark style.
        if(ApplicationClass.prefs.getBoolean("NIGHT_MODE", false)) {
            setTheme(R.style.DarkAppTheme);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_meditation);
        closeButton = findViewById(R.id.close);
        animationView = findViewById(R.id.animation_view);
        dailyGoalTitle = findViewById(R.id.dailygoaltitle);
        todayMinsText = findViewById(R.id.todayMins);
        dailyGoalText = findViewById(R.id.dailyGoal);
        progressArc = findViewById(R.id.circularProgressBar);
        streakText = findViewById(R.id.streaknum);
        totalMeditationsText = findViewById(R.id.totalmedisnum);
        totalMinsText = findViewById(R.id.totalMins);
        reflectionButton = findViewById(R.id.addReflection);
        moodCardView = findViewById(R.id.moodCard);
        emotionsLabelLayout = findViewById(R.id.emotionsLabelImages);
        loadingLayout = findViewById(R.id.emotionLoadingView);
        moodSetText = findViewById(R.id.moodSetTxt);
        emotion1Image = findViewById(R.id.emotion1);
        emotion2Image = findViewById(R.id.emotion2);
        emotion3Image = findViewById(R.id.emotion3);
        emotion4Image = findViewById(R.id.emotion4);
        emotion5Image = findViewById(R.id.emotion5);

        // Holds the "neverBotherAgain" flag that the review-related click cases set.
        ratePrefs = getSharedPreferences("ratePrefs", 0);

        // The name is appended after a comma and a line break only when one is stored, so an empty
        // name gives just "Goal achieved!" or "You're doing so well!".
        String userName = "";
        if(!ApplicationClass.prefs.getString("username", "").equals("")) {
            userName = ",\n" + ApplicationClass.prefs.getString("username", "");
        }

        // This is a substring test on the stored onboarding string, not a lookup in a parsed list.
        if(ApplicationClass.prefs.getString("onboardingIntents", "").contains("meditateIntent")) {
            dailyGoalTitle.setText("Goal achieved" + userName + "!");
        } else {
            dailyGoalTitle.setText("You're doing so well" + userName + "!");
        }

        // The minute figure for the entry time is computed once here and reused below to drive the
        // goal arc.
        int todayMinutes = new MoodRepository(getApplicationContext()).a(Long.parseLong(entryTimeMillis));
        todayMinsText.setText(String.valueOf(todayMinutes));

        // -1 is the getInt default and means no goal was stored: the goal suffix is cleared and
        // the arc is filled at once, without animation.
        if(ApplicationClass.prefs.getInt("onboardingMinutesGoals", -1) == -1) {
            dailyGoalText.setText("");
            progressArc.setProgress(100);
        } else {
            dailyGoalText.setText("/" + ApplicationClass.prefs.getInt("onboardingMinutesGoals", -1));
            // Percent of the goal, using integer division and capped at 100. For example, 15
            // minutes against a 20-minute goal gives 1500 / 20 = 75, while 30 minutes gives 150,
            // which is clipped to 100.
            int progress = Math.min(100, 100 * todayMinutes / ApplicationClass.prefs.getInt("onboardingMinutesGoals", -1));
            // The arc is animated from 0 to that percent over one second, with each animation
            // frame writing the current value into the arc.
            ValueAnimator valueAnimator = ValueAnimator.ofInt(0, progress);
            valueAnimator.setDuration(1000);
            valueAnimator.addUpdateListener(animation -> progressArc.setProgress((int)animation.getAnimatedValue()));
            valueAnimator.start();
        }

        // The review manager is only used from API 21 on. On older devices, and when the review
        // request fails, the same animationView.e call runs directly, so each branch reaches it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ReviewManager manager = ReviewManagerFactory.create(getApplicationContext());
            Task<ReviewInfo> request = manager.requestReviewFlow();
            request.addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    ReviewInfo reviewInfo = task.getResult();
                    Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
                    // The animation plays once the review flow is done, whatever its result
                    flow.addOnCompleteListener(task2 -> animationView.e());
                } else {
                    animationView.e();
                }
            });
        } else {
            animationView.e();
        }

        int currentStreak = new MoodRepository(getApplicationContext()).c();
        // The session count is the number of rows in statistics; the ORDER BY has no effect on the
        // count.
        Cursor sessionsCursor = ApplicationClass.database.rawQuery("SELECT * FROM statistics ORDER BY id DESC", null);
        int totalMeditations = sessionsCursor.getCount();
        try {
            sessionsCursor.close();
        } catch (Exception e) {}
        // Sums durationInS over every row, then rounds to whole minutes. For example, rows of 90
        // and 45 seconds give 135 s, or 2.25 min, which is shown as 2.
        Cursor durationCursor = ApplicationClass.database.rawQuery("SELECT * FROM statistics ORDER BY timeInMS DESC", null);
        double totalSeconds = 0.0;
        for (int i = 0; i < durationCursor.getCount(); i++) {
            durationCursor.moveToPosition(i);
            totalSeconds += durationCursor.getInt(durationCursor.getColumnIndex("durationInS"));
        }
        try {
            durationCursor.close();
        } catch (Exception e) {}
        int totalTimePracticed = (int) Math.round(totalSeconds / 60.0);
        streakText.setText(String.valueOf(currentStreak));
        totalMeditationsText.setText(String.valueOf(totalMeditations));
        totalMinsText.setText(String.valueOf(totalTimePracticed));

        // This block repeats the same statistics queries into a map of string values. Any
        // exception inside it is caught and dropped, so the figures already shown on screen are
        // unaffected.
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("user_streak", "" + new MoodRepository(getApplicationContext()).c());

            // Counts the distinct days of the year on which a session was logged
            Cursor daysCursor = ApplicationClass.database.rawQuery("SELECT * FROM statistics ORDER BY id DESC", null);
            int uniqueDays = 0;
            // Seen days are kept as a comma-delimited string that starts with a comma, so a lookup
            // for ",5," cannot match inside ",45,". For timestamps on days 45, 45 and 46, the
            // string grows to ",45," and then ",45,46,", and uniqueDays ends at 2.
            String countedDays = ",";
            for (int i = 0; i < daysCursor.getCount(); i++) {
                daysCursor.moveToPosition(i);
                // timeInMS is read as text and parsed to a long, then turned into a day of year in
                // the device's default time zone.
                long timeInMillis = Long.valueOf(daysCursor.getString(daysCursor.getColumnIndex("timeInMS")));
                Calendar dayCal = Calendar.getInstance();
                dayCal.setTimeInMillis(timeInMillis);
                if (!countedDays.contains("," + dayCal.get(Calendar.DAY_OF_YEAR) + ",")) {
                    countedDays = countedDays + dayCal.get(Calendar.DAY_OF_YEAR) + ",";
                    uniqueDays++;
                }
            }
            try {
                daysCursor.close();
            } catch (Exception e) {}
            params.put("user_unique_days_usage", "" + uniqueDays);

            Cursor meditationsCursor = ApplicationClass.database.rawQuery("SELECT * FROM statistics ORDER BY id DESC", null);
            int meditationsCount = meditationsCursor.getCount();
            try {
                meditationsCursor.close();
            } catch (Exception e) {}
            params.put("user_total_meditations", "" + meditationsCount);

            Cursor minutesCursor = ApplicationClass.database.rawQuery("SELECT * FROM statistics ORDER BY timeInMS DESC", null);
            double loggedSeconds = 0.0;
            for (int i = 0; i < minutesCursor.getCount(); i++) {
                minutesCursor.moveToPosition(i);
                loggedSeconds += minutesCursor.getInt(minutesCursor.getColumnIndex("durationInS"));
            }
            try {
                minutesCursor.close();
            } catch (Exception e) {}
            // Same rounding as the on-screen total: the seconds are summed, divided by 60 and
            // rounded to the nearest minute.
            params.put("user_total_minutes", "" + (int) Math.round(loggedSeconds / 60.0));

            // Sends the user's stats to the server
            UserTokenLogger userTokenLogger = new UserTokenLogger(getApplicationContext());
            String url = "https://app-backend.example/app/v7/log_user_stats.php";
            userTokenLogger.a(url, params);
        } catch (Exception e) {}

        // A non-empty userid enables the five emotion images and shows the reflection button and
        // mood card at full opacity. Without it, both are dimmed to half and only the button and
        // the card get listeners; in onClick, both lead to the sign-in toast.
        if(!ApplicationClass.prefs.getString("userid", "").equals("")) {
            reflectionButton.setAlpha(1.0f);
            moodCardView.setAlpha(1f);
            reflectionButton.setOnClickListener(this);
            emotion1Image.setOnClickListener(this);
            emotion2Image.setOnClickListener(this);
            emotion3Image.setOnClickListener(this);
            emotion4Image.setOnClickListener(this);
            emotion5Image.setOnClickListener(this);
        } else {
            reflectionButton.setAlpha(0.5f);
            moodCardView.setAlpha(0.5f);
            reflectionButton.setOnClickListener(this);
            moodCardView.setOnClickListener(this);
        }
        
        // The close button is wired in both branches and leads to openHome.
        closeButton.setOnClickListener(this);

    }

    /**
     * Records the selected mood as a journal3 row. The five images are disabled and their row
     * faded before the insert, so further taps do not call saveMood again, and nothing here
     * re-enables them. After 1.5 seconds the row and the loading view are hidden and the
     * confirmation text is shown.
     */
    public final void saveMood() {
        emotionsLabelLayout.setAlpha(0.1f);
        emotion1Image.setEnabled(false);
        emotion2Image.setEnabled(false);
        emotion3Image.setEnabled(false);
        emotion4Image.setEnabled(false);
        emotion5Image.setEnabled(false);
        loadingLayout.setVisibility(View.VISIBLE);
        // The title and time strings are built from entryTimeMillis, and the day and month names
        // use the default locale. The title is a weekday name, the day of the month and a month
        // name, separated by spaces.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(Long.parseLong(entryTimeMillis));
        int date = cal.get(Calendar.DATE);
        String dayOfWeek = cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
        String month = cal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
        // HOUR is the 12-hour field (0–11); 0 is shown as 12, padded to two digits, e.g. 9:05 in
        // the evening becomes "09:05 PM".
        String hourString = "" + (cal.get(Calendar.HOUR) == 0 ? 12 : cal.get(Calendar.HOUR));
        if(hourString.length() == 1) {
            hourString = "0" + hourString;
        }
        String minutesString = "" + cal.get(Calendar.MINUTE);
        if(minutesString.length() == 1) {
            minutesString = "0" + minutesString;
        }
        String dayPeriod;
        if(cal.get(Calendar.AM_PM) == 0) {
            dayPeriod = "AM";
        } else {
            dayPeriod = "PM";
        }

        String titleString = "" +dayOfWeek + " " + date + " " + month;
        String timeString = "" + hourString + ":" + minutesString + " " + dayPeriod;

        ContentValues values = new ContentValues();
        // timestamp is the save time, not entryTimeMillis, so it can be later than the title and
        // time fields if the user waits before choosing a mood.
        values.put("timestamp", System.currentTimeMillis());
        values.put("title", titleString);
        values.put("subtitle", "reflection");
        values.put("thoughts", "");
        values.put("mood", Integer.parseInt(selectedMoodValue));
        values.put("time", timeString);
        // deleted is stored as the string "0", thoughts are left empty and subtitle is fixed to
        // "reflection".
        values.put("deleted", "0");
        ApplicationClass.database.insert("journal3", null, values);
        AnalyticsTracker analyticsTracker = new AnalyticsTracker(getApplicationContext());
        analyticsTracker.c();
        // new Handler() binds to the calling thread's looper, which is the main thread here
        // because saveMood runs from a click.
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            loadingLayout.setVisibility(View.GONE);
            emotionsLabelLayout.setVisibility(View.GONE);
            moodSetText.setVisibility(View.VISIBLE);
            moodSetText.setText("Mood for today has been set to " + selectedMoodLabel);
        }, 1500);

    }

    /**
     * Starts PremiereActivity by explicit class name with fragmentName "Home" and the fixed flag
     * value, then finishes this activity so it does not stay beneath the home screen.
     */
    public final void openHome() {
        Intent intent = new Intent();
        intent.setClassName("org.valravel.deepmeditation", "org.valravel.deepmeditation.PremiereActivity");
        String className = "Home";
        intent.putExtra("fragmentName", className);
        intent.addFlags(335544320);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back does not just pop this activity; it takes the same path as the close button.
        openHome();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.gPlayReview:

                // The flag is saved with apply, which writes asynchronously, before the store is
                // opened.
                ratePrefs.edit().putBoolean("neverBotherAgain", true).apply();

                //Calling the Google Play Store to let the user leave a rating
                Toast.makeText(getApplicationContext(), ":-)", Toast.LENGTH_LONG).show();
                String package_name = getPackageName();
                try {
                    // The market: scheme targets an installed store app. If no activity handles
                    // it, ActivityNotFoundException triggers the fallback to the store's web page
                    // for the same package name.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + package_name)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + package_name)));
                }

                finish();
                break;

            case R.id.addReflection:

                // The user id is checked again here because this listener is also set when no user
                // is signed in.
                if(!ApplicationClass.prefs.getString("userid", "").equals("")) {
                    Intent intent = new Intent();
                    intent.setClassName("org.valravel.deepmeditation", "org.valravel.deepmeditation.JournalNewEntryActivity");
                    PostMeditationActivity.this.startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), "Please create an account or sign in before continuing", Toast.LENGTH_LONG).show();
                }

                break;

            case R.id.moodCard:

                if(!ApplicationClass.prefs.getString("userid", "").equals("")) {

                } else {
                    Toast.makeText(getApplicationContext(), "Please create an account or sign in before continuing", Toast.LENGTH_LONG).show();
                }

                break;

            // Each emotion case stores a code from -2 (Sad) to 2 (Very satisfied) and a label,
            // then calls saveMood, which reads both fields.
            case R.id.emotion1:
                selectedMoodValue = "-2";
                selectedMoodLabel = "Sad";
                saveMood();
                break;

            case R.id.emotion2:
                selectedMoodValue = "-1";
                selectedMoodLabel = "Not good";
                saveMood();
                break;
                
            case R.id.emotion3:
                selectedMoodValue = "0";
                selectedMoodLabel = "Okay";
                saveMood();
                break;

            case R.id.emotion4:
                selectedMoodValue = "1";
                selectedMoodLabel = "Satisfied";
                saveMood();
                break;

            case R.id.emotion5:
                selectedMoodValue = "2";
                selectedMoodLabel = "Very satisfied";
                saveMood();
                break;

            case R.id.neverMoreGPlayReview:

                // There is no break here: after setting the flag, this case falls through to
                // openHome, like the two cases below it.
                ratePrefs.edit().putBoolean("neverBotherAgain", true).apply();

            case R.id.noMoreGPlayReview:
            // noMoreGPlayReview and close return home without touching the flag.
            case R.id.close:
                openHome();

                
        }        
    }
}
