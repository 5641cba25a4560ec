/*
 * Plays a journal built from slides stored as JSON in the content4 row whose uid arrives in the
 * launching intent, showing one question or statement slide at a time with previous and next
 * buttons and an animated progress bar. onCreate binds the views and calls setupJournalContent,
 * which loads the row, gives response one empty answer per question title and draws the first
 * slide through refreshJournalSlide. Every navigation path stores the visible answer in response
 * before changing slide_current_counter and redrawing. Pressing next on the last slide packs all
 * answers into one text, inserts it into journal3 and shows the completion panel, whose button
 * opens the saved entry.
 */
package org.valravel.deepmeditation.Tabs.Journal;

import android.animation.ValueAnimator;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.skydoves.elasticviews.ElasticLayout;

import java.util.HashMap;
import java.util.Map;

import org.valravel.deepmeditation.AppClass;
import org.valravel.deepmeditation.R;
import org.valravel.deepmeditation.Sync;
import org.valravel.deepmeditation.Tabs.Meditate.MeditationCompleteActivity;
import org.valravel.deepmeditation.Tools.AnalyticsTool;
import org.json.JSONArray;
import org.json.JSONObject;

public class JournalPlayerActivity extends AppCompatActivity implements View.OnClickListener {
    private String uid, type, title, subtitle, image, json;
    private int premium, duration_minutes;
    /**
     * Maps each question slide's title to the typed answer; questions with the same title share
     * one entry, and the empty strings put in during setup mean unanswered questions still appear
     * in the saved text.
     */
    HashMap<String, String> response = new HashMap<>();
    private JSONArray slides;
    /**
     * Zero-based index of the slide on screen; it starts at 0 as an int field, so the first slide
     * is shown first.
     */
    private int slide_current_counter;

    private ImageView close;
    private ProgressBar progressBar;
    private RelativeLayout questionHolder, statementHolder, completionHolder;
    private TextView title_question, title_statement, subtitle_question, subtitle_statement;
    private EditText answer_question;
    private ElasticLayout previousButton, nextButton, completeButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(((AppClass) getApplication()).getDefaultTheme()); //set the theme before creating the view
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_journal_player);

        // Records a screen view with the class's simple name before any content is loaded.
        HashMap<String, String> tracker_hash = new HashMap<>();
        tracker_hash.put("Screen Name", getClass().getSimpleName());
        new AnalyticsTool(getApplicationContext()).track("Screen Viewed", tracker_hash);

        close = findViewById(R.id.close);
        progressBar = findViewById(R.id.progressBar);
        questionHolder = findViewById(R.id.questionHolder);
        title_question = findViewById(R.id.title_question);
        subtitle_question = findViewById(R.id.subtitle_question);
        answer_question = findViewById(R.id.answer_question);
        statementHolder = findViewById(R.id.statementHolder);
        title_statement = findViewById(R.id.title_statement);
        subtitle_statement = findViewById(R.id.subtitle_statement);
        previousButton = findViewById(R.id.previousButton);
        nextButton = findViewById(R.id.nextButton);
        completionHolder = findViewById(R.id.completionHolder);
        completeButton = findViewById(R.id.completeButton);

        // Runs before the click listeners are set, so a failed load calls finish() without any
        // button ever being wired.
        setupJournalContent();

        //click listeners
        close.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);

    }

    /**
     * Reads the uid from the "lastJournalUID" extra and loads that content4 row; if no row
     * matches, or the JSON has no "slides" array, it shows a toast and finishes the activity.
     */
    private void setupJournalContent() {
        uid = getIntent().getStringExtra("lastJournalUID");

        Cursor cursor = AppClass.applicationDatabase.rawQuery("SELECT * FROM content4 WHERE uid = ? LIMIT 1",
                new String[]{uid});
        if (cursor != null && cursor.moveToFirst()) {
            type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
            title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
            duration_minutes = cursor.getInt(cursor.getColumnIndexOrThrow("duration_minutes"));
            subtitle = cursor.getString(cursor.getColumnIndexOrThrow("subtitle"));
            json = cursor.getString(cursor.getColumnIndexOrThrow("json"));
            image = cursor.getString(cursor.getColumnIndexOrThrow("image"));
            premium = cursor.getInt(cursor.getColumnIndexOrThrow("premium"));

            try {
                JSONObject jsonObject = new JSONObject(json);
                // Question slides are found by their "type" field, and their "title" becomes the
                // key used later to store and restore answers.
                slides = jsonObject.getJSONArray("slides");

                for (int i = 0; i < slides.length(); i++) {
                    JSONObject slide = (JSONObject) slides.get(i);

                    String slide_type = slide.getString("type");

                    //prepare journal
                    if (slide_type.equals("question"))
                        response.put(slide.getString("title"), "");
                }

            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "There was an error, please try again", Toast.LENGTH_LONG).show();
                finish();
            }

            //track start of content
            HashMap<String, String> tracker_hash = new HashMap<>();
            tracker_hash.put("Type", "journal");
            tracker_hash.put("UID", uid);
            new AnalyticsTool(getApplicationContext()).track("Content Start", tracker_hash);

            cursor.close();
        } else {
            if (cursor != null)
                cursor.close();
            Toast.makeText(getApplicationContext(), "There was an error, please try again", Toast.LENGTH_SHORT).show();
            finish();
        }

        //nothing to show when the content could not be loaded
        if (slides == null)
            return;

        // Each slide owns 100 progress units, so with 4 slides the maximum is 400 and showing
        // slide 0 fills the bar to 100.
        progressBar.setMax(slides.length() * 100);
        refreshJournalSlide();
    }

    /**
     * Hides both slide panels, then shows the one matching the current slide's type; the previous
     * button stays INVISIBLE rather than GONE on the first slide so the layout does not shift.
     */
    private void refreshJournalSlide() {
        questionHolder.setVisibility(View.GONE);
        statementHolder.setVisibility(View.GONE);

        if (slide_current_counter == 0)
            previousButton.setVisibility(View.INVISIBLE);
        else
            previousButton.setVisibility(View.VISIBLE);


        //progress bar animation
        ValueAnimator animator = ValueAnimator.ofInt(progressBar.getProgress(), (slide_current_counter + 1) * 100);
        animator.addUpdateListener(animation -> {
            int animProgress = (Integer) animation.getAnimatedValue();
            progressBar.setProgress(animProgress);
        });
        animator.setDuration(400);
        animator.start();


        try {
            // The modulo keeps the index inside the array: a counter of 5 with 4 slides reads
            // slide 1.
            JSONObject slide = (JSONObject) slides.get(slide_current_counter % slides.length());
            String slide_type = slide.getString("type");

            switch (slide_type) {
                case "question": {
                    try {
                        String title = slide.getString("title");
                        title_question.setText(title);
                    } catch (Exception ignored) {
                    }

                    try {
                        String subtitle = slide.getString("subtitle");
                        subtitle_question.setText(subtitle);
                    } catch (Exception ignored) {
                    }

                    try {
                        // Refills the shared answer box with what was stored under the title just
                        // shown, so returning to a question brings its earlier answer back.
                        answer_question.setText(response.get(title_question.getText().toString()));
                        questionHolder.setVisibility(View.VISIBLE);
                        statementHolder.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

                case "statement": {
                    try {
                        String title = slide.getString("title");
                        title_statement.setText(title);
                    } catch (Exception ignored) {
                    }

                    try {
                        String subtitle = slide.getString("subtitle");
                        subtitle_statement.setText(subtitle);
                    } catch (Exception ignored) {
                    }

                    questionHolder.setVisibility(View.GONE);
                    statementHolder.setVisibility(View.VISIBLE);
                }
                break;

                // Any type other than question or statement is skipped by moving the counter on
                // and redrawing.
                default: {
                    slide_current_counter++;
                    refreshJournalSlide();
                }
                break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close) {
            finish();

        } else if (id == R.id.nextButton) {
            // Any slide but the last just advances. Pressing next on the last slide completes the
            // journal, once.
            if (slide_current_counter + 1 < slides.length()) {
                // The one EditText serves every question, so its text has to be saved under the
                // current title before the next redraw replaces it.
                if (questionHolder.getVisibility() == View.VISIBLE) {
                    response.put(title_question.getText().toString(), answer_question.getText().toString());
                }

                slide_current_counter++;
                refreshJournalSlide();

            } else if (completionHolder.getVisibility() != View.VISIBLE) {
                if (questionHolder.getVisibility() == View.VISIBLE) {
                    response.put(title_question.getText().toString(), answer_question.getText().toString());
                }
                questionHolder.setVisibility(View.GONE);
                statementHolder.setVisibility(View.GONE);
                completionHolder.setVisibility(View.VISIBLE);
                String thoughts = "";

                //pack the thoughts together
                for (Map.Entry<String, String> responseItem : response.entrySet()) {
                    String response_title = responseItem.getKey();
                    String response_answer = responseItem.getValue();
                    // Each answer becomes "Q: title", "A: answer" and a blank line, in HashMap
                    // iteration order, which is not tied to slide order.
                    thoughts += "Q: " + response_title + "\n"
                            + "A: " + response_answer + "\n\n";
                }

                //time
                String time = MeditationCompleteActivity.getTimeString(String.valueOf(System.currentTimeMillis()));

                //build the reflection
                ContentValues cv = new ContentValues();
                // The timestamp is the epoch time in milliseconds as a string, and time is derived
                // from a separate clock reading.
                cv.put("timestamp", String.valueOf(System.currentTimeMillis()));
                cv.put("title", title);
                cv.put("subtitle", "reflection");
                cv.put("thoughts", thoughts);
                cv.put("mood", -3000);
                cv.put("time", time);
                cv.put("deleted", "0");

                // The sync is requested only after the row has been inserted, so the new entry is
                // already stored when it starts.
                AppClass.applicationDatabase.insert("journal3", null, cv);
                new Sync(getApplicationContext()).syncUser();
            }

        } else if (id == R.id.previousButton) {
            if (slide_current_counter >= 1) {
                if (questionHolder.getVisibility() == View.VISIBLE) {
                    response.put(title_question.getText().toString(), answer_question.getText().toString());
                }

                slide_current_counter--;
                refreshJournalSlide();
            }

        } else if (id == R.id.completeButton) {
            // "latest" is passed as the reflection uid for the entry screen to resolve.
            Intent intent = new Intent(getApplicationContext(), JournalEntryInfoActivity.class);
            intent.putExtra("lastReflectionUID", "latest");
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // This steps back a slide like the previous button does, storing the current answer
        // first. Once the entry is saved, it leaves the screen.
        if (slide_current_counter > 0 && completionHolder.getVisibility() != View.VISIBLE) {
            if (questionHolder.getVisibility() == View.VISIBLE) {
                response.put(title_question.getText().toString(), answer_question.getText().toString());
            }
            slide_current_counter--;
            refreshJournalSlide();

        } else
            super.onBackPressed();
    }
}
