/*
 * Lets the user log a manual meditation session. A date chosen in a picker and a duration in
 * minutes are written as one row to the statistics table, after which a user sync runs and the
 * screen closes. timestampString carries the chosen moment from the picker callback to the save
 * step, starting at the time the activity object was created.
 */
package org.valravel.deepmeditation.Tabs.Profile;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.valravel.deepmeditation.AppClass;
import org.valravel.deepmeditation.R;
import org.valravel.deepmeditation.Sync;
import org.valravel.deepmeditation.Tools.AnalyticsTool;
import org.valravel.deepmeditation.Tools.TimeTool;

public class StatisticsNewActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView close;
    private LinearLayout selectDate;
    private TextView selectDateTV;
    private EditText durationMinutesET;
    private TextView addMinutes;
    /**
     * Epoch milliseconds as text. It is saved verbatim into the timeInMS column and parsed back
     * whenever the date label is drawn.
     */
    private String timestampString = String.valueOf(System.currentTimeMillis());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(((AppClass) getApplication()).getDefaultTheme());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics_new);

        HashMap<String, String> properties = new HashMap<>();
        properties.put("Screen Name", getClass().getSimpleName());

        new AnalyticsTool(getApplicationContext()).track("Screen Viewed", properties);

        close = findViewById(R.id.close);
        selectDate = findViewById(R.id.selectDate);
        selectDateTV = findViewById(R.id.selectDateTV);
        durationMinutesET = findViewById(R.id.durationMinutesET);

        // Any exception from parsing or formatting is swallowed, leaving the layout's own text in
        // the label.
        try {
            selectDateTV.setText(TimeTool.timestampToDate(Long.parseLong(timestampString)));
        } catch (Exception e) {
        }

        addMinutes = findViewById(R.id.addMinutes);

        close.setOnClickListener(this);
        selectDate.setOnClickListener(this);
        addMinutes.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        if (viewId == R.id.close) {
            finish();
        } else if (viewId == R.id.selectDate) {
            Calendar mcurrentDate = Calendar.getInstance();
            // The picker opens on the currently chosen date rather than on today.
            mcurrentDate.setTimeInMillis(Long.parseLong(timestampString));

            DatePickerDialog mDatePicker = new DatePickerDialog(this, (datepicker, year, month, day) -> {
                Calendar c = Calendar.getInstance();
                // The picked day at the current clock time: at 14:30, that day's 14:30.
                int hours = c.get(Calendar.HOUR_OF_DAY);
                int minutes = c.get(Calendar.MINUTE);

                // The month is 0-based, as the picker delivers it, in the default time zone.
                long timestampMillis = new GregorianCalendar(year, month, day, hours, minutes).getTimeInMillis();
                timestampString = String.valueOf(timestampMillis);
                selectDateTV.setText(TimeTool.timestampToDate(Long.parseLong(timestampString)));
            }, mcurrentDate.get(Calendar.YEAR), mcurrentDate.get(Calendar.MONTH), mcurrentDate.get(Calendar.DAY_OF_MONTH));
            mDatePicker.setTitle("Select date");
            mDatePicker.show();
        } else if (viewId == R.id.addMinutes) {
            // Strips every non-digit and then any leading zeros, so "007" becomes "7" and "0" or
            // "000" becomes empty.
            String duration = durationMinutesET.getText().toString().replaceAll("[^\\d]", "").replaceFirst("^0+", "");
            // The length check runs before parseInt, so a long digit string such as twelve nines
            // is rejected without overflowing an int. With leading zeros gone, the accepted range
            // is 1 to 120.
            if (!duration.equals("") && duration.length() <= 3 && Integer.parseInt(duration) <= 120) {
                // Non-digits are stripped above, so "45 min" becomes 45. Input with no digits at
                // all leaves an empty string and takes the else branch.
                int time = Integer.parseInt(duration.replaceAll("[^\\d]", ""));

                ContentValues cv = new ContentValues();
                // Stored in seconds: 45 minutes gives 2700.
                cv.put("durationInS", time * 60);
                cv.put("timeInMS", timestampString);
                cv.put("extraone", "unguided");
                cv.put("extratwo", "Timer Session");

                AppClass.applicationDatabase.insert("statistics", null, cv);

                // Called only after the insert, once the new row is in the local table.
                new Sync(getApplicationContext()).syncUser();

                // The message uses the cleaned digits, so input "045 min" reads "45 minutes".
                Toast.makeText(getApplicationContext(), duration + " minutes were added to your profile", Toast.LENGTH_LONG).show();
                finish();
            } else {
                // Empty input, input with no digits, or a value outside 1 to 120 reaches this branch.
                durationMinutesET.requestFocus();
                Snackbar.make(durationMinutesET, "Enter a value between 1 and 120 only", Snackbar.LENGTH_LONG).show();
            }
        }
    }

}
