/*
 * Lets the user log a timer session by hand. A date picker sets entryTimeMillis, a stepper or a
 * text dialog sets the minute count, and the add button inserts one statistics row with that
 * duration and time. On creation, after each date change and after each insert, refreshProgress
 * passes the current entry time to MoodRepository.a, shows the result and redraws the goal arc
 * from it.
 */
package org.valravel.deepmeditation;

import android.animation.ValueAnimator;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.skydoves.elasticviews.ElasticLayout;
import com.triggertrap.seekarc.SeekArc;

import java.math.BigInteger;
import java.util.Calendar;
import java.util.GregorianCalendar;

import common.data.helpers.AnalyticsTracker;
import common.data.helpers.MoodRepository;

public class ProgressNewEntryActivity extends AppCompatActivity implements View.OnClickListener {
    
    public ImageView backButton, minutesSubButton, minutesAddButton;
    public LinearLayout startDateLayout;
    public TextView minutesText, startDateText, todayMinsText, dailyGoalText;
    public SeekArc progressArc;
    public ElasticLayout addMinutesButton;

    /**
     * Starts as the current time and is replaced by the date picker. It is stored as a string and
     * parsed each time it is used, both for the date label and for the statistics row.
     */
    public String entryTimeMillis = String.valueOf(System.currentTimeMillis());
    /**
     * Last value returned by MoodRepository.a in refreshProgress; the goal percent is computed
     * from it.
     */
    public int sessionMinutes = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if(ApplicationClass.prefs.getBoolean("NIGHT_MODE", false)) {
            setTheme(R.style.DarkAppTheme);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_progress_entry);
        backButton = findViewById(R.id.back);
        startDateLayout = findViewById(R.id.selectStartDate);
        startDateText = findViewById(R.id.startDate);
        // The label shows the day, month and year of the entry time, or "Today" when that matches
        // the current date.
        startDateText.setText(formatDateLabel(entryTimeMillis));
        minutesSubButton = findViewById(R.id.minutesSubTxt);
        minutesText = findViewById(R.id.minutesTxt);
        minutesAddButton = findViewById(R.id.minutesAddTxt);
        addMinutesButton = findViewById(R.id.addMinutes);
        TextView titleText = findViewById(R.id.title);
        todayMinsText = findViewById(R.id.todayMins);
        dailyGoalText = findViewById(R.id.dailyGoal);
        progressArc = findViewById(R.id.circularProgressBar);

        // Fills the minute figure and goal arc for the initial entry time before any listener can
        // fire.
        refreshProgress();

        backButton.setOnClickListener(this);
        startDateLayout.setOnClickListener(this);
        minutesSubButton.setOnClickListener(this);
        minutesText.setOnClickListener(this);
        minutesAddButton.setOnClickListener(this);
        addMinutesButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.back:
                onBackPressed();
                break;

            case R.id.selectStartDate:
                // The picker opens on the date of the current entry time, which is not necessarily
                // today.
                final Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(Long.parseLong(entryTimeMillis));

                DatePickerDialog datePickerDialog = new DatePickerDialog(this, (view, year, monthOfYear, dayOfMonth) -> {
                    GregorianCalendar test = new GregorianCalendar(year, monthOfYear, dayOfMonth);
                    // A GregorianCalendar built from only year, month and day gives local
                    // midnight, so adding 60000 ms stores 00:01 on the picked day.
                    entryTimeMillis = String.valueOf(test.getTimeInMillis() + 60000);
                    startDateText.setText(formatDateLabel(entryTimeMillis));
                    refreshProgress();
                }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));

                datePickerDialog.setTitle("Select date");
                datePickerDialog.show();
                break;

            case R.id.minutesSubTxt:
                // Decrements only while the result stays above 0, so the stepper's floor is 1: at
                // 1 the test 0 > 0 fails and the text is unchanged.
                if(Integer.parseInt(minutesText.getText().toString()) - 1 > 0) {
                    minutesText.setText(String.valueOf(Integer.parseInt(minutesText.getText().toString()) - 1));
                }
                break;

            case R.id.minutesAddTxt:
                // Increments only while the result stays below 300, so the stepper's ceiling is
                // 299.
                if(Integer.parseInt(minutesText.getText().toString()) + 1 < 300) {
                    minutesText.setText(String.valueOf(Integer.parseInt(minutesText.getText().toString()) + 1));
                }
                break;

            case R.id.minutesTxt:

                final EditText input = new EditText(this);
                input.setText(minutesText.getText().toString());
                input.setSelectAllOnFocus(true);
                input.setSingleLine();

                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
                FrameLayout container = new FrameLayout(this);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.leftMargin = padding;
                params.rightMargin = padding;
                input.setLayoutParams(params);
                input.setTextSize(16);
                container.addView(input);

                new AlertDialog.Builder(this)
                        .setTitle("How many minutes did you meditate for?")
                        .setView(container)
                        .setPositiveButton("OK", (dialog, id) -> {
                            // Non-digits are stripped, so "45 min" becomes "45". An entry with no
                            // digits leaves an empty string, and the dialog then changes nothing.
                            String inputText = input.getText().toString().replaceAll("[^0-9]", "");
                            if(!inputText.equals("")) {
                                // The comparison uses BigInteger, so a digit string too long for
                                // an int gets the toast instead of throwing from Integer.parseInt.
                                // Values from 0 to 299 are accepted, and leading zeros drop out,
                                // so "007" is shown as 7.
                                if(new BigInteger(inputText).compareTo(BigInteger.valueOf(300)) < 0) {
                                    minutesText.setText("" + Integer.parseInt(inputText));
                                } else {
                                    Toast.makeText(getApplicationContext(), "Duration must be less than 300 minutes", Toast.LENGTH_LONG).show();
                                }
                            }
                        })
                        .setNegativeButton("Cancel", (dialog, id) -> {

                        })
                        .show();
                break;

            case R.id.addMinutes:
                // Minutes are converted to seconds for the durationInS column, e.g. 15 becomes
                // 900. The text is cleaned of non-digits again before parsing.
                int selectedDurationInSeconds = Integer.parseInt(minutesText.getText().toString().replaceAll("[^\\d]", "")) * 60;

                ContentValues values = new ContentValues();
                values.put("durationInS", selectedDurationInSeconds);
                // timeInMS is written as the string entryTimeMillis: either the picked date at
                // 00:01, or the time the screen opened if no date was picked.
                values.put("timeInMS", entryTimeMillis);
                values.put("extraone", "unguided");
                values.put("extratwo", "Timer Session");
                ApplicationClass.database.insert("statistics", null, values);
                AnalyticsTracker analyticsTracker = new AnalyticsTracker(getApplicationContext());
                analyticsTracker.c();

                Toast.makeText(getApplicationContext(), minutesText.getText().toString() + " minutes were added to your progress as a Timer Meditation", Toast.LENGTH_LONG).show();
                // Recomputed after the insert so the new row feeds the minute figure and the arc.
                // The minute text is left as it was, so tapping again logs another session of the
                // same length.
                refreshProgress();
                break;

                
        }        
    }

    /**
     * Formats a millisecond string as day, month (via JournalEntryActivity.monthName) and year,
     * then compares it with the same formatting of the current time. Because the formatted strings
     * are compared, any time on today's date returns "Today".
     */
    public final String formatDateLabel(String dateInMillis) {
        Calendar todayCal = Calendar.getInstance();
        todayCal.setTimeInMillis(System.currentTimeMillis());
        String today = todayCal.get(Calendar.DATE) + " " + JournalEntryActivity.monthName(todayCal.get(Calendar.MONTH)) + " " + todayCal.get(Calendar.YEAR);

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(Long.valueOf(dateInMillis));
        String date = cal.get(Calendar.DATE) + " " + JournalEntryActivity.monthName(cal.get(Calendar.MONTH)) + " " + cal.get(Calendar.YEAR);


        if(today.equals(date)) {
            date = "Today";
        }
        return date;
    }

    /**
     * -1 means no goal is stored, so the goal suffix is blank and the arc is set straight to 100.
     * Otherwise the percent is 100 * minutes / goal in integer division, capped at 100 (10 of 30
     * minutes gives 33), and it is animated from 0 over one second on every call.
     */
    public final void refreshProgress() {
        sessionMinutes = new MoodRepository(getApplicationContext()).a(Long.parseLong(entryTimeMillis));
        todayMinsText.setText(String.valueOf(sessionMinutes));

        if(ApplicationClass.prefs.getInt("onboardingMinutesGoals", -1) == -1) {
            dailyGoalText.setText("");
            progressArc.setProgress(100);
        } else {
            dailyGoalText.setText("/" + ApplicationClass.prefs.getInt("onboardingMinutesGoals", -1));
            int progress = Math.min(100, 100 * sessionMinutes / ApplicationClass.prefs.getInt("onboardingMinutesGoals", -1));
            ValueAnimator valueAnimator = ValueAnimator.ofInt(0, progress);
            valueAnimator.setDuration(1000);
            valueAnimator.addUpdateListener(animation -> progressArc.setProgress((int)animation.getAnimatedValue()));
            valueAnimator.start();
        }
    }
}
