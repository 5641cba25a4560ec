/*
 * Lets the user write a new free journal entry or edit one stored in the journal3 table. onCreate
 * reads the two extras and, when editing, fills the fields from that row. Saving either updates
 * the title and thoughts of that row or inserts a new row with its own timestamp and fixed fields.
 * Both save paths call Sync.syncUser after writing and then close this screen.
 */
package org.valravel.deepmeditation.Tabs.Journal;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.skydoves.elasticviews.ElasticLayout;

import java.util.HashMap;

import org.valravel.deepmeditation.AppClass;
import org.valravel.deepmeditation.R;
import org.valravel.deepmeditation.Sync;
import org.valravel.deepmeditation.Tabs.Meditate.MeditationCompleteActivity;
import org.valravel.deepmeditation.Tools.AnalyticsTool;

/**
 * Writes a free journal entry (title and thoughts) into journal3, or with the extras "existing" =
 * true and "existing_row" = row id edits that entry. Either way a user sync follows.
 */
public class JournalFreehandActivity extends AppCompatActivity implements View.OnClickListener {

    private boolean existing;
    /**
     * Row id as a string; it is null when the screen was opened for a new entry.
     */
    private String existing_row;

    private ImageView close;
    private EditText titleET, thoughtsET;
    private ElasticLayout saveChangesButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(((AppClass) getApplication()).getDefaultTheme());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_journal_freehand);

        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("Screen Name", getClass().getSimpleName());
        new AnalyticsTool(getApplicationContext()).track("Screen Viewed", parameters);

        close = findViewById(R.id.close);
        titleET = findViewById(R.id.titleET);
        thoughtsET = findViewById(R.id.thoughtsET);
        saveChangesButton = findViewById(R.id.saveChangesButton);

        existing = getIntent().getBooleanExtra("existing", false);
        existing_row = getIntent().getStringExtra("existing_row");

        if (existing) {
            Cursor cursor = AppClass.applicationDatabase.rawQuery("SELECT title, thoughts FROM journal3 WHERE id = ? LIMIT 1", new String[]{existing_row});
            // If the row is gone the fields stay empty, and a later save updates zero rows.
            if (cursor.moveToFirst()) {
                titleET.setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));
                thoughtsET.setText(cursor.getString(cursor.getColumnIndexOrThrow("thoughts")));
            }
            cursor.close();
        }

        close.setOnClickListener(this);
        saveChangesButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.close) {
            finish();
        } else if (id == R.id.saveChangesButton) {
            String thoughts = thoughtsET.getText().toString();
            // Only an empty thoughts field is refused. The title may be empty, and whitespace
            // counts as text because nothing is trimmed.
            if (thoughts.equals("")) {
                Toast.makeText(getApplicationContext(), "Please write to your note before saving", Toast.LENGTH_LONG).show();
                return;
            }

            ContentValues cv = new ContentValues();
            cv.put("title", titleET.getText().toString());
            cv.put("thoughts", thoughts);

            if (existing) {
                // Only title and thoughts change; the timestamp, mood and other columns of the row
                // keep their values.
                AppClass.applicationDatabase.update("journal3", cv, "id = ?", new String[]{existing_row});
                new Sync(getApplicationContext()).syncUser();
                // The entry screen below reloads the row when it resumes.
                finish();
                return;
            }

            // The same millisecond value is stored as timestamp and turned into the display time,
            // so both describe one moment.
            String timestamp = String.valueOf(System.currentTimeMillis());
            cv.put("timestamp", timestamp);
            cv.put("subtitle", "reflection");
            cv.put("mood", -3000);
            cv.put("time", MeditationCompleteActivity.getTimeString(timestamp));
            cv.put("deleted", "0");
            // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails; that value
            // is passed on unchanged.
            long row = AppClass.applicationDatabase.insert("journal3", null, cv);
            new Sync(getApplicationContext()).syncUser();

            // The new entry opens in the entry screen under the "lastReflectionUID" extra, and
            // finish() removes the editor so Back does not return to it.
            startActivity(new Intent(getApplicationContext(), JournalEntryInfoActivity.class).putExtra("lastReflectionUID", String.valueOf(row)));
            finish();
        }
    }
}
