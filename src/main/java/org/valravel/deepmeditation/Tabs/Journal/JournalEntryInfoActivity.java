/*
 * Shows one journal entry read from the local journal3 table: either the row whose id arrives in
 * the intent, or the newest row not marked deleted. The user can close the entry, open it in the
 * freehand editor, or delete it after a confirmation. The row is re-read on every resume, so
 * returning from the editor shows current values, and row_id is overwritten with the row's real id
 * so edit and delete act on the row shown. Deletion marks the row and syncs when a user id is
 * stored, and otherwise removes the row outright. While the scroll view is attached, its offset is
 * copied into a static field.
 */
package org.valravel.deepmeditation.Tabs.Journal;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import java.util.HashMap;

import org.valravel.deepmeditation.AppClass;
import org.valravel.deepmeditation.Data.BackgroundsData;
import org.valravel.deepmeditation.Data.MoodsData;
import org.valravel.deepmeditation.R;
import org.valravel.deepmeditation.Sync;
import org.valravel.deepmeditation.Tools.AnalyticsTool;
import org.valravel.deepmeditation.Tools.TimeTool;

public class JournalEntryInfoActivity extends AppCompatActivity implements View.OnClickListener {

	// Journal info
	private String row_id;
    /**
     * Parsed from the row's timestamp text, and used for both the time and the date shown.
     */
    private long timestamp;
    private String title;
    private String subtitle;
	private String thoughts;
	/**
	 * -3000 means no mood was recorded; any other value is looked up in MoodsData.
	 */
	private int mood;
	private String time;
	/**
	 * Read from the row's extraone column.
	 */
	private String image;

	// IDs
	private ImageView close;
    private TextView date;
    private ImageView moodIcon;
    private TextView titleTV;
    private TextView subtitleTV;
    private ScrollView scrollView;
    private ImageView edit;
    private ImageView delete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Applied before super.onCreate and setContentView so that the inflated layout uses the
		// app's chosen theme.
		setTheme(((AppClass) getApplication()).getDefaultTheme());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_journal_entry_info);

        // Init analytics
        HashMap<String, String> screenPropertyMap = new HashMap<String, String>();
        // Sends a "Screen Viewed" event named after this class.
        screenPropertyMap.put("Screen Name", getClass().getSimpleName());
        new AnalyticsTool(getApplicationContext()).track("Screen Viewed", screenPropertyMap);

		// IDs
		close = (ImageView) findViewById(R.id.close);
        date = (TextView) findViewById(R.id.date);
        moodIcon = (ImageView) findViewById(R.id.moodIcon);
        titleTV = (TextView) findViewById(R.id.titleTV);
        subtitleTV = (TextView) findViewById(R.id.subtitleTV);

        scrollView = (ScrollView) findViewById(R.id.scrollViewReflection);

        // Adds the scroll listener when the view joins a window and removes it when the view
        // leaves, so it is registered only while attached. Failures in either step are swallowed.
        scrollView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {

                try {

                    v.getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);

                } catch (Exception e) {

                }

            }

            @Override
            public void onViewDetachedFromWindow(View v) {

                try {

                    v.getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);

                } catch (Exception e) {

                }

            }
        });

        edit = (ImageView) findViewById(R.id.edit);
        delete = (ImageView) findViewById(R.id.delete);

		close.setOnClickListener(this);
		edit.setOnClickListener(this);
		delete.setOnClickListener(this);

	}

    /**
     * Static, so the value is shared across instances and outlives this activity. It holds the
     * last vertical offset seen by the listener below.
     */
    public static int scrollY;

    /**
     * This initializer runs at construction, before onCreate, but the lambda reads scrollView only
     * when a scroll fires, and onCreate has assigned it by then.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollChangedListener = () -> scrollY = scrollView.getScrollY();

    @Override
	protected void onResume() {
		super.onResume();

		// Reloading on each resume lets edits made in the freehand editor show when the user comes
		// back.
		setupReflection();

	}

	private void setupReflection() {

		// Gets row id from passed in data
        row_id = getIntent().getStringExtra("lastReflectionUID");

        Cursor reflectionCursor;

        // A missing extra or "latest" selects the newest row whose deleted flag is not '1'.
        // Timestamps are cast to integers for ordering, so '1000' ranks above '900', although as
        // text '900' sorts higher.
        if (row_id == null || row_id.equals("latest")) {

            // Gets latest reflection
            reflectionCursor = AppClass.applicationDatabase.rawQuery("SELECT * FROM journal3 WHERE (deleted IS NULL OR deleted != '1') ORDER BY CAST(timestamp AS INTEGER) DESC LIMIT 1", null);

        } else {

            // Gets specified reflection
            reflectionCursor = AppClass.applicationDatabase.rawQuery("SELECT * FROM journal3 WHERE id = ? LIMIT 1", new String[] { row_id });

        }

        // moveToFirst is false when no row matched, which sends control to the error toast and
        // finish below.
        if (reflectionCursor != null && reflectionCursor.moveToFirst()) {

            // Gets journal details
            row_id = String.valueOf(reflectionCursor.getInt(reflectionCursor.getColumnIndexOrThrow("id")));
            // row_id has just been replaced with the row's own id, so later edits and deletes use
            // a real id even when "latest" was requested. Non-numeric timestamp text makes
            // parseLong throw here.
            timestamp = Long.parseLong(reflectionCursor.getString(reflectionCursor.getColumnIndexOrThrow("timestamp")));
            title = reflectionCursor.getString(reflectionCursor.getColumnIndexOrThrow("title"));
            subtitle = reflectionCursor.getString(reflectionCursor.getColumnIndexOrThrow("subtitle"));
            thoughts = reflectionCursor.getString(reflectionCursor.getColumnIndexOrThrow("thoughts"));
            mood = reflectionCursor.getInt(reflectionCursor.getColumnIndexOrThrow("mood"));
            time = reflectionCursor.getString(reflectionCursor.getColumnIndexOrThrow("time"));
            image = reflectionCursor.getString(reflectionCursor.getColumnIndexOrThrow("extraone"));

            // Closes cursor
			reflectionCursor.close();

			// Populates fields
            date.setText(TimeTool.timestampToTime(timestamp) + " \u00b7 " + TimeTool.timestampToDate(timestamp));

            // The looked-up mood supplies both the icon drawable and the title used in the
            // mood-only text below.
            MoodsData moodsData = new MoodsData();
            MoodsData.Mood moodItem = moodsData.getMood(mood);

            // Hides icon if no mood recorded (-3000)
            if (mood == -3000) {

                // GONE rather than INVISIBLE, so the icon takes no space.
                moodIcon.setVisibility(View.GONE);

            } else {

                // Shows mood icon
                moodIcon.setVisibility(View.VISIBLE);

                // Glide
                Glide
                        .with(getApplicationContext())
                        .load(moodItem.drawable)
                        .into(moodIcon);

            }

			// An entry with empty thoughts and a recorded mood shows a mood summary. Anything else
			// shows the title and thoughts; for example, empty thoughts with mood -3000 give
			// "Journal entry" and an empty subtitle.
			if (thoughts.equals("") && mood != -3000) {

                // Sets detail - mood
                titleTV.setText("Mood was recorded as " + moodItem.title);
                subtitleTV.setText("On this day at " + TimeTool.timestampToTime(timestamp) + " you recorded your mood as " + moodItem.title + ".");

			} else {

				// Resolves background (result currently unused)
                if (image != null && !image.equals("")) {

                    String imageUrl = AppClass.applicationPrefs.getString("fileserver", "https://fileserver.example/") + image;

                } else {

                    // Gets image for today
                    BackgroundsData.getTodayBackground();

                }

                // Both null and empty titles fall back to the default.
                if (title == null || title.equals("")) {

                    // Sets default title
                    title = "Journal entry";

                }

                // Sets detail - thoughts
                titleTV.setText(title);
                subtitleTV.setText(thoughts);

			}

		} else {

			// No entry found
            if (reflectionCursor != null) {
                reflectionCursor.close();
            }
            // Closes the screen after the toast because there is no entry to show.
            Toast.makeText(getApplicationContext(), "There was an error, please try again", Toast.LENGTH_SHORT).show();
			finish();

		}

	}

	@Override
	public void onClick(View v) {

		int viewId = v.getId();

		if (viewId == R.id.close) {
			finish();
			return;
		}

		if (viewId == R.id.edit) {
			// Passes the resolved row id with existing=true. When the editor returns, onResume
			// reloads the entry.
			startActivity(new Intent(getApplicationContext(), JournalFreehandActivity.class).putExtra("existing", true).putExtra("existing_row", row_id));
			return;
		}

		if (viewId == R.id.delete) {

				// Asks for confirmation before deleting
				new AlertDialog.Builder(this)
					.setMessage("Delete this entry forever?")
					.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

                            // A stored user id selects the soft delete. Setting deleted to '1'
                            // hides the row from the "latest" query, and the sync then sends the
                            // change. Without a user id, the row is deleted from the local table
                            // only.
                            if (!AppClass.applicationPrefs.getString("userid", "").equals("")) {

								// Marks the entry as deleted
                                ContentValues values = new ContentValues();
                                values.put("deleted", "1");

								// Updates the entry
                                AppClass.applicationDatabase.update("journal3", values, "id = ?", new String[] { row_id });

                                Toast.makeText(getApplicationContext(), "Deleted successfully", Toast.LENGTH_LONG).show();

				                // Syncs changes
                                new Sync(getApplicationContext()).syncUser();

                                // Leaves the screen because the shown entry is now marked deleted.
                                finish();

                            } else {

                                // User is not logged in, just delete this locally
								if (AppClass.applicationDatabase.delete("journal3", "id = ?", new String[] { row_id }) > 0) {

                                    // Deleted successfully
                                    Toast.makeText(getApplicationContext(), "Deleted successfully", Toast.LENGTH_LONG).show();

                                    // The row count from delete is above zero, so the row is gone
                                    // and the screen closes.
                                    finish();

                                } else {

                                    // Delete failed
                                    Toast.makeText(getApplicationContext(), "There was an error, please try again", Toast.LENGTH_LONG).show();

                                    // Closes even when no row was removed, after showing the error
                                    // toast.
                                    finish();

                                }

                            }

						}
					})
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Nothing
						}
					})
					.show();
		}
	}
}
