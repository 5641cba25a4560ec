/*
 * Shows one saved journal note, chosen by the "journal_entry_id" intent extra, and lets the user
 * delete it after a confirmation. loadEntry reads the row from the "journal3" table and fills the
 * views. It maps the stored mood number to a face image and formats the millisecond timestamp as a
 * line such as "Tue, Mar 5 at 09:05 PM", using monthName for the month. loadEntry runs from both
 * onCreate and onResume, so edits made elsewhere appear when the screen returns.
 */
package org.valravel.deepmeditation;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;

public class JournalEntryActivity extends AppCompatActivity implements View.OnClickListener {
    public ImageView closeButton;
    public ImageView moodImage;
    public LinearLayout editButton;
    public ImageView indicatorImage;
    public TextView subtitleView;
    public TextView titleView;
    public TextView thoughtsView;
    public TextView datetimeView;

    /**
     * Expected in -2..2, and any other number, such as the -3000 written by
     * JournalNewEntryActivity, hides the mood image.
     */
    public int moodValue;
    public String entrySubtitle;
    public int entryId;
    public String entryTitle;
    public String entryThoughts;
    /**
     * Epoch milliseconds stored as text and parsed with Long.valueOf when the date line is built.
     */
    public String timestamp;

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.close) {
            onBackPressed();
        } else if (view.getId() == R.id.edit) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage("Are you sure you wish to delete this story?");
            // Signed-in users, meaning a non-empty "userid" preference, only get the row flagged
            // deleted = "1". Without a user id the row is removed outright.
            alert.setPositiveButton("Delete", (di, which) -> {
                String userId = AppClass.applicationPrefs.getString("userid", "");
                if (!userId.equals("")) {
                    ContentValues cv = new ContentValues();
                    cv.put("deleted", "1");
                    AppClass.applicationDatabase.update("journal3", cv, "id=?", new String[]{"" + entryId});
                } else {
                    // User is not logged in, delete the entry immediately
                    AppClass.applicationDatabase.delete("journal3", "id=?", new String[] {"" + entryId});
                }

                Toast.makeText(getApplicationContext(), "The note was successfully deleted", Toast.LENGTH_SHORT).show();
                // The screen closes after deleting, because there is no longer an entry to show.
                finish();
            });
            alert.setNegativeButton("Cancel", (di, which) -> { });
            alert.show();
        }
    }

    public final void loadEntry() {
        // get the desired entry from bundle
        Intent intent = this.getIntent();
        // A missing extra yields id 0.
        entryId = intent.getIntExtra("journal_entry_id", 0);

        Cursor cr = AppClass.applicationDatabase.rawQuery("SELECT * FROM journal3" +
                " WHERE id = ? ORDER BY timestamp DESC LIMIT 10", new String[]{"" + entryId});

        if (cr.moveToFirst()) {
            entryTitle = cr.getString(cr.getColumnIndex("title"));
            entryThoughts = cr.getString(cr.getColumnIndex("thoughts"));
            timestamp = cr.getString(cr.getColumnIndex("timestamp"));
            entrySubtitle = cr.getString(cr.getColumnIndex("subtitle"));
            moodValue = cr.getInt(cr.getColumnIndex("mood"));
            cr.getString(cr.getColumnIndex("time"));
            cr.getString(cr.getColumnIndex("extraone"));
        }
        cr.close();

        titleView.setText(entryTitle);
        thoughtsView.setText(entryThoughts);

        // check for REFLECTION title, show image & adjust title
        if (entrySubtitle != null && entrySubtitle.equals("reflection")) {
            indicatorImage.setImageResource(R.drawable.journey);
            subtitleView.setText("REFLECTION");
        } else {
            indicatorImage.setImageResource(R.drawable.meditatehollow);
            subtitleView.setText(entrySubtitle);
        }

        // set mood image based on value
        if (moodValue == -2) {
            moodImage.setImageResource(R.drawable.verydissatisfied);
        } else if (moodValue == -1) {
            moodImage.setImageResource(R.drawable.dissatisfied);
        } else if (moodValue == 0) {
            moodImage.setImageResource(R.drawable.neutral);
        } else if (moodValue == 1) {
            moodImage.setImageResource(R.drawable.satisfied);
        } else if (moodValue == 2) {
            moodImage.setImageResource(R.drawable.verysatisfied);
        } else {
            // no mood was recorded
            moodImage.setVisibility(View.GONE);
        }

        // calculate date and make it look pretty
        Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTimeInMillis(Long.valueOf(timestamp));
        // Calendar.HOUR runs 0 to 11, so 0 is shown as 12. Both parts are then padded to two
        // digits, for example 21:05 becomes "09:05" with AM_PM giving "PM".
        String hour = "" + (calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR));
        String minute = "" + calendar.get(Calendar.MINUTE);
        if (hour.length() == 1) { hour = "0" + hour; }
        if (minute.length() == 1) { minute = "0" + minute; }

        // Monday is the starting value, so only the other six days need a check.
        String dow = "Mon";
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY) {
            dow = "Tue";
        } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY) {
            dow = "Wed";
        } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) {
            dow = "Thu";
        } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
            dow = "Fri";
        } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
            dow = "Sat";
        } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            dow = "Sun";
        }

        // three-letter month abbreviation
        String month = monthName(calendar.get(Calendar.MONTH)).substring(0, 3);
        datetimeView.setText(dow+", "+month+" "+calendar.get(Calendar.DAY_OF_MONTH)+" at "+hour+":"+minute+" "+((calendar.get(Calendar.AM_PM)==0)?"AM":"PM"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // check prefs for theme selection
        setTheme(((AppClass) getApplication()).getDefaultTheme());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_journal_entry);

        closeButton = findViewById(R.id.close);
        moodImage = findViewById(R.id.mood);
        editButton = findViewById(R.id.edit);
        indicatorImage = findViewById(R.id.indicator);
        subtitleView = findViewById(R.id.subtitle);
        titleView = findViewById(R.id.title);
        thoughtsView = findViewById(R.id.thoughts);
        datetimeView = findViewById(R.id.datetime);

        // onResume runs right after onCreate, so on first open the entry is loaded twice.
        loadEntry();

        closeButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
    }

    /**
     * Takes a 0-based month index as Calendar.MONTH returns it. Anything not in 0..10, including
     * negative numbers, yields "December".
     */
    public static String monthName(int m) {
        String month = "January";

        if (m == 0) {
            month = "January";
        } else if (m == 1) {
            month = "February";
        } else if (m == 2) {
            month = "March";
        } else if (m == 3) {
            month = "April";
        } else if (m == 4) {
            month = "May";
        } else if (m == 5) {
            month = "June";
        } else if (m == 6) {
            month = "July";
        } else if (m == 7) {
            month = "August";
        } else if (m == 8) {
            month = "September";
        } else if (m == 9) {
            month = "October";
        } else if (m == 10) {
            month = "November";
        } else {
            month = "December";
        }

        return month;
    }

    @Override
    public void onResume() {
        super.onResume();

        // refresh entry in case it was edited
        loadEntry();
    }
}
