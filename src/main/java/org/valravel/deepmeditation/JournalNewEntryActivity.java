/*
 * Lets the user write a free-text journal note with an optional title and saves it as a
 * "reflection" row in the "journal3" table. On save it fills a default title from the current
 * date, inserts the row and sends an analytics event. It then looks up the newest id to open the
 * note in JournalEntryActivity before finishing. The back key asks for confirmation when either
 * field has text, while the on-screen back button leaves at once.
 */
package org.valravel.deepmeditation;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.skydoves.elasticviews.ElasticLayout;

import java.util.Calendar;
import java.util.Locale;

import common.app.core.AnalyticsTracker;

public class JournalNewEntryActivity extends AppCompatActivity implements View.OnClickListener {
    public EditText titleInput;
    public EditText thoughtsInput;
    public ElasticLayout addNoteButton;
    public ImageView backButton;

    /**
     * With both fields empty there is nothing to lose, so the activity closes without asking.
     */
    @Override
    public void onBackPressed() {
        if (titleInput.getText().toString().equals("") && thoughtsInput.getText().toString().equals("")) {
            super.onBackPressed();
        } else {
            DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        discardAndExit();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Are you sure you wish to discard your note?").setPositiveButton("Yes", dialogClickListener)
                    .setNegativeButton("No", dialogClickListener).show();
        }
    }

    /**
     * Calls the superclass directly because calling the overridden onBackPressed would just show
     * the same dialog again.
     */
    public final void discardAndExit() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back) {
            // The on-screen back arrow bypasses the discard prompt that the back key shows.
            super.onBackPressed();
        } else if (view.getId() == R.id.addNote) {
            // A note must have body text, and the title alone is not enough to save.
            if (!thoughtsInput.getText().toString().equals("")) {
                // get local date info
                Calendar calendar = java.util.Calendar.getInstance();
                int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                String dow = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
                String month = calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
                // Same 12-hour, zero-padded format as JournalEntryActivity, for example 00:07
                // becomes "12:07 AM".
                String hour = "" + (calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR));
                if (hour.length() == 1) { hour = "0" + hour; }
                String minute = "" + calendar.get(Calendar.MINUTE);
                if (minute.length() == 1) { minute = "0" + minute; }
                String amPm = (calendar.get(Calendar.AM_PM) == 0) ? "AM" : "PM";

                String timeNow = hour+":"+minute+" "+amPm;
                // With no title typed, a note saved on 5 March in an English locale gets the title
                // "Tuesday 5 March".
                String defaultTitle = dow+" "+dayOfMonth+" "+month;

                String title = (titleInput.getText().toString().equals("")) ? defaultTitle : titleInput.getText().toString();
                String thoughts = thoughtsInput.getText().toString();

                // build the journal entry row
                ContentValues values = new ContentValues();
                // Stored as epoch milliseconds in text form, which JournalEntryActivity parses
                // back with Long.valueOf.
                values.put("timestamp", ""+System.currentTimeMillis());
                values.put("title", title);
                values.put("subtitle", "reflection");
                values.put("thoughts", thoughts);
                // -3000 falls outside the -2..2 mood scale, so the entry screen hides its mood
                // image for these notes.
                values.put("mood", Integer.valueOf(-3000));
                values.put("time", timeNow);
                values.put("deleted", "0");

                // save to local db
                ApplicationClass.database.insert("journal3", null, values);

                AnalyticsTracker tracker = new AnalyticsTracker(getApplicationContext());
                tracker.send();

                // get id of the journal entry just added and open up entry for clear viewing
                Cursor cr = ApplicationClass.database.rawQuery("SELECT id FROM journal3 ORDER BY id DESC LIMIT 1", null);
                if (cr != null) {
                    if (cr.moveToFirst()) {
                        Intent i = new Intent();

                        if (!thoughts.equals("")) {
                            i.setClassName("org.valravel.deepmeditation", "org.valravel.deepmeditation.JournalEntryActivity");
                            i.putExtra("journal_entry_id", cr.getInt(cr.getColumnIndex("id")));
                            startActivity(i);
                        } else {
                            PremiereActivity.previousScreen = "progress";
                        }

                        Toast.makeText(getApplicationContext(), "Note was successfully added to your journal", Toast.LENGTH_LONG).show();
                    }
                    cr.close();
                }

                // Finishing after launching the entry view means back from that view returns to
                // the screen before the editor.
                finish();
            } else {
                Toast.makeText(getApplicationContext(), "Please write to your note before saving", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // check prefs for theme selection
        if (ApplicationClass.prefs.getBoolean("NIGHT_MODE", false)) {
            this.setTheme(R.style.DarkAppTheme);
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_journal_entry);

        backButton = findViewById(R.id.back);
        titleInput = findViewById(R.id.title);
        thoughtsInput = findViewById(R.id.thoughts);
        addNoteButton = findViewById(R.id.addNote);

        backButton.setOnClickListener(this);
        addNoteButton.setOnClickListener(this);
    }
}
