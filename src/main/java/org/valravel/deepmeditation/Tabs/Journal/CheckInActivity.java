/*
 * Runs a mood check-in as a sequence of steps shown in one screen: the user picks one of five
 * moods, then feeling words from a shuffled list tied to that mood, then activity bubbles, then
 * answers a free-text question built from those choices. Every click goes through onClick, which
 * changes the shared selection state (moodString, moodDescriptionString, detailDescriptionString,
 * slide_current_counter) and then calls a refresh method that redraws views from that state. On
 * the final Next the answers are joined into one text, inserted as a row into the journal3 table,
 * and a user sync is started. The Complete button then looks that row up by its timestamp and
 * opens its detail screen.
 */
package org.valravel.deepmeditation.Tabs.Journal;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.skydoves.elasticviews.ElasticLayout;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import org.valravel.deepmeditation.AppClass;
import org.valravel.deepmeditation.R;
import org.valravel.deepmeditation.Sync;
import org.valravel.deepmeditation.Tabs.Meditate.MeditationCompleteActivity;
import org.valravel.deepmeditation.Tools.AnalyticsTool;
import org.valravel.deepmeditation.Tools.TimeTool;

/**
 * One listener serves every clickable view; onClick tells them apart by view id, so any new
 * clickable view needs both a setOnClickListener call in onCreate and a branch in onClick.
 */
public class CheckInActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView close, emotion1, emotion2, emotion3, emotion4, emotion5;
    private TextView addMoodInfo, describeMoodTitle, detailDescriptionTitle, moodDescription1, moodDescription2, moodDescription3, moodDescription4, moodDescription5, moodDescription6, moodDescription7, moodDescription8, title_question, subtitle_question, dateTV;
    private EditText answer_question;
    private ScrollView describeMoodHolder, detailDescriptionHolder;
    private RelativeLayout questionHolder, completionHolder;
    private ProgressBar progressBar;

    private LinearLayout moodHolder;

    private LinearLayout workBubble, relationshipBubble, exerciseBubble, familyBubble, hobbiesBubble, friendsBubble, foodBubble, locationBubble, financesBubble, spiritualityBubble, healthBubble, sleepBubble, selftalkBubble, newsBubble, schoolBubble, otherBubble;

    private ElasticLayout dateButton;
    private ElasticLayout previousButton;
    private ElasticLayout nextButton;
    private ElasticLayout completeButton;

    private ImageView selectedMoodIcon;

    /**
     * Index of the step on screen, starting at 0 (mood). Next, previous and back change it by one
     * and then call refreshJournalSlide, which picks the visible panel from this value.
     */
    private int slide_current_counter;

    /**
     * moodString is "-3000" when no mood is chosen, otherwise one of "-2" to "2", which is parsed
     * to an int when saved. timestampString holds the entry time in milliseconds as text. It is
     * set when the activity is created and changed only by the date picker, and it is also the key
     * used to find the saved row after completion.
     */
    private String moodString = "-3000", timestampString = String.valueOf(System.currentTimeMillis());

    /**
     * The eight feeling slots, filled in index order by setupUserMoodDescriptions and scanned by
     * refreshUserMoodDescription.
     */
    private TextView[] moodDescriptions = new TextView[8];

    /**
     * Each emotion icon maps to a comma-separated word list with no spaces after the commas,
     * because setupUserMoodDescriptions splits on a bare ",". The lists hold 10 or 11 words but
     * there are only 8 slots, so each shuffle shows a different subset.
     */
    private HashMap<ImageView, String> moodDescriptionTexts = new HashMap<>();

    /**
     * Null when no feeling is chosen, otherwise each chosen word followed by ", " in tap order,
     * e.g. "Calm, Tired, ". Removing the last word resets it to null rather than leaving an empty
     * string, so null checks alone tell whether anything is chosen.
     */
    private String moodDescriptionString = null;

    /**
     * The sixteen activity bubbles; each one's view tag holds the label that is stored in
     * detailDescriptionString.
     */
    private LinearLayout[] detailDescriptions = new LinearLayout[16];

    /**
     * Same format as moodDescriptionString, but built from bubble tags, e.g. "Work, Sleep, ".
     */
    private String detailDescriptionString = null;

    /**
     * Number of steps. Each step fills 100 units of the progress bar, and Next on index
     * total_slides - 1 saves the entry instead of advancing. With 4, indices 0 to 3 are shown and
     * Next on 3 saves.
     */
    private int total_slides = 4;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView so the inflated layout
        // picks up its colours.
        setTheme(((AppClass) getApplication()).getDefaultTheme());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_in);

        // Records a screen view event keyed by this class's simple name.
        final HashMap<String, String> eventProperties = new HashMap<>();
        eventProperties.put("Screen Name", this.getClass().getSimpleName());
        new AnalyticsTool(getApplicationContext()).track("Screen Viewed", eventProperties);

        close = (ImageView) findViewById(R.id.close);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        moodHolder = (LinearLayout) findViewById(R.id.moodHolder);
        addMoodInfo = (TextView) findViewById(R.id.addMoodInfo);
        emotion1 = (ImageView) findViewById(R.id.emotion1);
        emotion2 = (ImageView) findViewById(R.id.emotion2);
        emotion3 = (ImageView) findViewById(R.id.emotion3);
        emotion4 = (ImageView) findViewById(R.id.emotion4);
        emotion5 = (ImageView) findViewById(R.id.emotion5);

        describeMoodHolder = (ScrollView) findViewById(R.id.describeMoodHolder);
        selectedMoodIcon = (ImageView) findViewById(R.id.selectedMoodIcon);
        describeMoodTitle = (TextView) findViewById(R.id.describeMoodTitle);
        moodDescription1 = (TextView) findViewById(R.id.moodDescription1);
        moodDescription2 = (TextView) findViewById(R.id.moodDescription2);
        moodDescription3 = (TextView) findViewById(R.id.moodDescription3);
        moodDescription4 = (TextView) findViewById(R.id.moodDescription4);
        moodDescription5 = (TextView) findViewById(R.id.moodDescription5);
        moodDescription6 = (TextView) findViewById(R.id.moodDescription6);
        moodDescription7 = (TextView) findViewById(R.id.moodDescription7);
        moodDescription8 = (TextView) findViewById(R.id.moodDescription8);

        detailDescriptionHolder = (ScrollView) findViewById(R.id.detailDescriptionHolder);
        detailDescriptionTitle = (TextView) findViewById(R.id.detailDescriptionTitle);

        workBubble = (LinearLayout) findViewById(R.id.workBubble);
        relationshipBubble = (LinearLayout) findViewById(R.id.relationshipBubble);
        exerciseBubble = (LinearLayout) findViewById(R.id.exerciseBubble);
        familyBubble = (LinearLayout) findViewById(R.id.familyBubble);
        hobbiesBubble = (LinearLayout) findViewById(R.id.hobbiesBubble);
        friendsBubble = (LinearLayout) findViewById(R.id.friendsBubble);
        foodBubble = (LinearLayout) findViewById(R.id.foodBubble);
        locationBubble = (LinearLayout) findViewById(R.id.locationBubble);
        financesBubble = (LinearLayout) findViewById(R.id.financesBubble);
        spiritualityBubble = (LinearLayout) findViewById(R.id.spiritualityBubble);
        healthBubble = (LinearLayout) findViewById(R.id.healthBubble);
        sleepBubble = (LinearLayout) findViewById(R.id.sleepBubble);
        selftalkBubble = (LinearLayout) findViewById(R.id.selftalkBubble);
        newsBubble = (LinearLayout) findViewById(R.id.newsBubble);
        schoolBubble = (LinearLayout) findViewById(R.id.schoolBubble);
        otherBubble = (LinearLayout) findViewById(R.id.otherBubble);

        questionHolder = (RelativeLayout) findViewById(R.id.questionHolder);
        title_question = (TextView) findViewById(R.id.title_question);
        subtitle_question = (TextView) findViewById(R.id.subtitle_question);
        answer_question = (EditText) findViewById(R.id.answer_question);

        dateButton = (ElasticLayout) findViewById(R.id.dateButton);
        dateTV = (TextView) findViewById(R.id.dateTV);
        previousButton = (ElasticLayout) findViewById(R.id.previousButton);
        nextButton = (ElasticLayout) findViewById(R.id.nextButton);

        // Shows the initial entry date. Any failure while formatting is swallowed and leaves the
        // label as the layout defines it.
        try {
            dateTV.setText(TimeTool.timestampToDate(Long.parseLong(timestampString)));
        } catch (Exception e) {
        }

        completionHolder = (RelativeLayout) findViewById(R.id.completionHolder);

        completeButton = (ElasticLayout) findViewById(R.id.completeButton);

        // Collecting the views into arrays lets the refresh methods loop over them instead of
        // naming each one.
        moodDescriptions[0] = moodDescription1;
        moodDescriptions[1] = moodDescription2;
        moodDescriptions[2] = moodDescription3;
        moodDescriptions[3] = moodDescription4;
        moodDescriptions[4] = moodDescription5;
        moodDescriptions[5] = moodDescription6;
        moodDescriptions[6] = moodDescription7;
        moodDescriptions[7] = moodDescription8;

        moodDescriptionTexts.put(emotion1, "Angry,Anxious,Disrespected,Hurt,Judged,Let Down,Lonely,Sad,Scared,Unimportant");
        moodDescriptionTexts.put(emotion2, "Annoyed,Anxious,Bored,Disappointed,Impatient,Nervous,Insecure,Judged,Sad,Stressed,Tired");
        moodDescriptionTexts.put(emotion3, "Anxious,Bored,Busy,Calm,Confused,Fine,Frustrated,Distant,Distracted,Stressed,Tired");
        moodDescriptionTexts.put(emotion4, "Appreciated,Comfortable,Confident,Excited,Fulfilled,Grateful,Happy,Hopeful,Inspired,Relaxed");
        moodDescriptionTexts.put(emotion5, "Brave,Confident,Creative,Excited,Grateful,Happy,Hopeful,Inspired,Loved,Proud");

        detailDescriptions[0] = workBubble;
        detailDescriptions[1] = relationshipBubble;
        detailDescriptions[2] = exerciseBubble;
        detailDescriptions[3] = familyBubble;
        detailDescriptions[4] = hobbiesBubble;
        detailDescriptions[5] = friendsBubble;
        detailDescriptions[6] = foodBubble;
        detailDescriptions[7] = locationBubble;
        detailDescriptions[8] = financesBubble;
        detailDescriptions[9] = spiritualityBubble;
        detailDescriptions[10] = healthBubble;
        detailDescriptions[11] = sleepBubble;
        detailDescriptions[12] = selftalkBubble;
        detailDescriptions[13] = newsBubble;
        detailDescriptions[14] = schoolBubble;
        detailDescriptions[15] = otherBubble;

        // The bar's range covers all steps. The first refresh shows step 0 and animates the bar
        // from 0 to 100.
        progressBar.setMax(total_slides * 100);
        refreshJournalSlide();

        close.setOnClickListener(this);
        emotion1.setOnClickListener(this);
        emotion2.setOnClickListener(this);
        emotion3.setOnClickListener(this);
        emotion4.setOnClickListener(this);
        emotion5.setOnClickListener(this);
        moodDescription1.setOnClickListener(this);
        moodDescription2.setOnClickListener(this);
        moodDescription3.setOnClickListener(this);
        moodDescription4.setOnClickListener(this);
        moodDescription5.setOnClickListener(this);
        moodDescription6.setOnClickListener(this);
        moodDescription7.setOnClickListener(this);
        moodDescription8.setOnClickListener(this);
        workBubble.setOnClickListener(this);
        relationshipBubble.setOnClickListener(this);
        exerciseBubble.setOnClickListener(this);
        familyBubble.setOnClickListener(this);
        hobbiesBubble.setOnClickListener(this);
        friendsBubble.setOnClickListener(this);
        foodBubble.setOnClickListener(this);
        locationBubble.setOnClickListener(this);
        financesBubble.setOnClickListener(this);
        spiritualityBubble.setOnClickListener(this);
        healthBubble.setOnClickListener(this);
        sleepBubble.setOnClickListener(this);
        selftalkBubble.setOnClickListener(this);
        newsBubble.setOnClickListener(this);
        schoolBubble.setOnClickListener(this);
        otherBubble.setOnClickListener(this);
        dateButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.close) {
            // Asks for confirmation only when a mood, feeling or activity has been chosen. Typed
            // answer text alone does not trigger the dialog, and after a save all three are
            // cleared, so closing then finishes at once.
            if (!moodString.equals("-3000") || moodDescriptionString != null || detailDescriptionString != null) {
                // "Yes" finishes the activity. "No" does nothing, and the dialog dismisses itself.
                DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            finish();
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            break;
                    }
                };
                new AlertDialog.Builder(this)
                        .setMessage("Leave check in?")
                        .setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener)
                        .show();
            } else {
                finish();
            }
        } else if (vId == R.id.emotion1) {
            // Tapping the emotion that is already chosen clears the mood back to "-3000", and
            // tapping any other emotion replaces it. For example, with mood "0", tapping emotion1
            // sets "-2", and tapping it again sets "-3000".
            if (moodString.equals("-2")) {
                moodString = "-3000";
            } else {
                moodString = "-2";
            }
            refreshUserMood();
        }  else if (vId == R.id.emotion2) {
            if (moodString.equals("-1")) {
                moodString = "-3000";
            } else {
                moodString = "-1";
            }
            refreshUserMood();
        } else if (vId == R.id.emotion3) {
            if (moodString.equals("0")) {
                moodString = "-3000";
            } else {
                moodString = "0";
            }
            refreshUserMood();
        } else if (vId == R.id.emotion4) {
            if (moodString.equals("1")) {
                moodString = "-3000";
            } else {
                moodString = "1";
            }
            refreshUserMood();
        } else if (vId == R.id.emotion5) {
            if (moodString.equals("2")) {
                moodString = "-3000";
            } else {
                moodString = "2";
            }
            refreshUserMood();
        } else if (vId == R.id.moodDescription1 || vId == R.id.moodDescription2 || vId == R.id.moodDescription3 ||
                vId == R.id.moodDescription4 || vId == R.id.moodDescription5 || vId == R.id.moodDescription6 ||
                vId == R.id.moodDescription7 || vId == R.id.moodDescription8) {
            // Toggles the tapped word in the accumulated string. With "Calm, Tired, ", tapping
            // "Calm" removes "Calm, " and leaves "Tired, ". Tapping "Busy" instead appends it,
            // giving "Calm, Tired, Busy, ".
            String descriptionText = ((TextView) v).getText().toString() + ", ";
            if (moodDescriptionString != null && moodDescriptionString.contains(descriptionText)) {
                moodDescriptionString = moodDescriptionString.replace(descriptionText, "");
                if (moodDescriptionString.equals("")) {
                    moodDescriptionString = null;
                }
            } else {
                if (moodDescriptionString == null) {
                    moodDescriptionString = descriptionText;
                } else {
                    moodDescriptionString += descriptionText;
                }
            }
            refreshUserMoodDescription();
        } else if (vId == R.id.workBubble || vId == R.id.relationshipBubble || vId == R.id.exerciseBubble ||
                vId == R.id.familyBubble || vId == R.id.hobbiesBubble || vId == R.id.friendsBubble ||
                vId == R.id.foodBubble || vId == R.id.locationBubble || vId == R.id.financesBubble ||
                vId == R.id.spiritualityBubble || vId == R.id.healthBubble || vId == R.id.sleepBubble ||
                vId == R.id.selftalkBubble || vId == R.id.newsBubble || vId == R.id.schoolBubble || vId == R.id.otherBubble) {
            // The bubble's tag, not its visible text, is the value that is stored and toggled.
            // Otherwise this works like the feeling words above.
            String descriptionText = (String) v.getTag() + ", ";
            if (detailDescriptionString != null && detailDescriptionString.contains(descriptionText)) {
                detailDescriptionString = detailDescriptionString.replace(descriptionText, "");
                if (detailDescriptionString.equals("")) {
                    detailDescriptionString = null;
                }
            } else {
                if (detailDescriptionString == null) {
                    detailDescriptionString = descriptionText;
                } else {
                    detailDescriptionString += descriptionText;
                }
            }
            refreshUserDetailDescription();
        } else if (vId == R.id.dateButton) {
            // Opens the picker on the date currently held in timestampString rather than on today,
            // so re-opening it shows the last pick.
            final Calendar c = Calendar.getInstance();
            c.setTimeInMillis(Long.parseLong(timestampString));
            DatePickerDialog dpd = new DatePickerDialog(this, (view, year, monthOfYear, dayOfMonth) -> {
                // Keep the current time of day on the picked date
                Calendar cNow = Calendar.getInstance();
                int calculatedHour = cNow.get(Calendar.HOUR_OF_DAY);
                int calculatedMinute = cNow.get(Calendar.MINUTE);

                // DatePickerDialog gives a zero-based month, which is what GregorianCalendar
                // expects, so it is passed through unchanged.
                GregorianCalendar gc = new GregorianCalendar(year, monthOfYear, dayOfMonth, calculatedHour, calculatedMinute);

                // This is the picked local date at the current time of day, to the minute; seconds
                // are dropped. Example: picking 10 March at 14:05 gives 10 March 14:05.
                timestampString = String.valueOf(gc.getTimeInMillis());

                // Only the label and timestampString change here. The row is written with this
                // value later, when Next saves.
                dateTV.setText(TimeTool.timestampToDate(Long.parseLong(timestampString)));
            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

            dpd.setTitle("Select date");
            dpd.show();
        } else if (vId == R.id.previousButton) {
            // Keeps the index from going below 0. On step 0 the previous button is hidden anyway.
            if (slide_current_counter >= 1) {
                slide_current_counter--;
                refreshJournalSlide();
            }
        } else if (vId == R.id.nextButton) {
            // Advances while another step remains. Otherwise this is the save path: with
            // total_slides 4, Next on index 3 reaches the else branch.
            if (slide_current_counter + 1 < total_slides) {
                slide_current_counter++;
                refreshJournalSlide();
            } else {
                // Without a chosen mood the tap does nothing, so no row is written.
                if (moodString.equals("-3000")) {
                    return;
                }
                // Shows the completion panel directly without changing slide_current_counter, so
                // the step index stays on the last question step.
                moodHolder.setVisibility(View.GONE);
                describeMoodHolder.setVisibility(View.GONE);
                detailDescriptionHolder.setVisibility(View.GONE);
                questionHolder.setVisibility(View.GONE);
                completionHolder.setVisibility(View.VISIBLE);

                // An empty answer is stored as a fixed placeholder rather than as an empty string.
                String answerString = "You skipped this question";
                if (!answer_question.getText().toString().equals("")) {
                    answerString = answer_question.getText().toString();
                }
                // Builds a three-part question-and-answer text from the titles on screen and the
                // display lists, e.g. "Q: <feelings title>\nA: Calm, and Tired\n\nQ: What's making
                // you feel okay?\nA: Work".
                String thoughtsString = "Q: " + describeMoodTitle.getText().toString() + "\n" +
                        "A: " + getMoodDescriptionDisplayText() + "\n\n" +
                        "Q: " + detailDescriptionTitle.getText().toString() + "\n" +
                        "A: " + getDetailDescriptionDisplayText() + "\n\n" +
                        "Q: " + title_question.getText().toString() + "\n" +
                        "A: " + answerString;

                // The clock time of saving, not the time held in timestampString, e.g. "09:05 PM".
                String calculatedTime = MeditationCompleteActivity.getTimeString(String.valueOf(System.currentTimeMillis()));

                // The row uses timestampString as its timestamp and stores the mood as an integer
                // from -2 to 2.
                ContentValues article = new ContentValues();
                article.put("timestamp", timestampString);
                article.put("title", "Check in");
                article.put("subtitle", "reflection");
                article.put("thoughts", thoughtsString);
                article.put("mood", Integer.parseInt(moodString));
                article.put("time", calculatedTime);
                article.put("deleted", "0");

                // Inserts the row through the database handle held statically on AppClass.
                AppClass.applicationDatabase.insert("journal3", null, article);

                // Clearing the selections means a later close does not prompt. Hiding and
                // disabling Next stops a second tap on this screen from inserting another row.
                moodString = "-3000";
                moodDescriptionString = null;
                detailDescriptionString = null;
                nextButton.setVisibility(View.INVISIBLE);
                nextButton.setEnabled(false);

                // Starts a user sync right after the insert, so the new entry is included in it.
                final Sync synchronization = new Sync(getApplicationContext());
                synchronization.syncUser();
            }
        } else if (vId == R.id.completeButton) {
            // Finds the row just saved by matching its timestamp text, returning at most one row.
            // The cursor is closed on both branches before the screen moves on.
            Cursor cursor = AppClass.applicationDatabase.rawQuery("SELECT * FROM journal3 WHERE timestamp = ? LIMIT 1", new String[]{timestampString});
            if (cursor.moveToFirst()) {
                int lastReflectionUID = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
                cursor.close();

                // The row id is passed as a string extra named "lastReflectionUID".
                startActivity(new Intent(getApplicationContext(), JournalEntryInfoActivity.class).putExtra("lastReflectionUID", String.valueOf(lastReflectionUID)));
            } else {
                cursor.close();
            }
            // The check-in screen finishes whether or not a row was found, so a failed lookup just
            // returns to the previous screen.
            finish();
        }
    }

    /**
     * A null emotion returns without touching the slots, so clearing the mood leaves the old words
     * in place. Each call reshuffles, so picking the same mood again can show a different order or
     * subset. Chosen words kept in moodDescriptionString are not cleared here.
     */
    private void setupUserMoodDescriptions(ImageView emotion) {
        if (emotion != null) {
            try {
                // Arrays.asList returns a fixed-size list backed by the split array.
                // Collections.shuffle only swaps elements, so it works on that list.
                List<String> tempList = Arrays.asList(moodDescriptionTexts.get(emotion).split(","));
                Collections.shuffle(tempList);
                String[] tempArray = tempList.toArray(new String[tempList.size()]);
                // Slots beyond the number of words are hidden. Words beyond eight are dropped, so
                // with 10 words only the first 8 after the shuffle appear.
                for (int i = 0; i < moodDescriptions.length; i++) {
                    if (i < tempArray.length) {
                        moodDescriptions[i].setText(tempArray[i]);
                        moodDescriptions[i].setVisibility(View.VISIBLE);
                    } else {
                        moodDescriptions[i].setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Next is enabled only when at least one feeling is chosen. Each slot is drawn as selected
     * when its text plus ", " occurs in moodDescriptionString; this matching relies on the ", "
     * suffix format used in onClick.
     */
    private void refreshUserMoodDescription() {
        if (moodDescriptionString == null) {
            nextButton.setVisibility(View.INVISIBLE);
            nextButton.setEnabled(false);
        } else {
            nextButton.setVisibility(View.VISIBLE);
            nextButton.setEnabled(true);
        }
        for (TextView moodDescription : moodDescriptions) {
            String descriptionText = moodDescription.getText().toString() + ", ";
            if (moodDescriptionString == null || descriptionText.equals("") || !moodDescriptionString.contains(descriptionText)) {
                moodDescription.setBackground(ResourcesCompat.getDrawable(this.getResources(), R.drawable.radio_rectangle_rounded, getTheme()));
            } else {
                moodDescription.setBackground(ResourcesCompat.getDrawable(this.getResources(), R.drawable.radio_rectangle_rounded_primary_selected, getTheme()));
            }
        }
    }

    /**
     * Same as refreshUserMoodDescription, but for the sixteen bubbles, matched by tag. Next stays
     * disabled until at least one activity is chosen.
     */
    private void refreshUserDetailDescription() {
        if (detailDescriptionString == null) {
            nextButton.setVisibility(View.INVISIBLE);
            nextButton.setEnabled(false);
        } else {
            nextButton.setVisibility(View.VISIBLE);
            nextButton.setEnabled(true);
        }
        for (LinearLayout detailDescription : detailDescriptions) {
            String descriptionText = (String) detailDescription.getTag() + ", ";
            if (detailDescriptionString == null || descriptionText.equals("") || !detailDescriptionString.contains(descriptionText)) {
                detailDescription.setBackground(ResourcesCompat.getDrawable(this.getResources(), R.drawable.radio_rectangle_rounded, getTheme()));
            } else {
                detailDescription.setBackground(ResourcesCompat.getDrawable(this.getResources(), R.drawable.radio_rectangle_rounded_primary_selected, getTheme()));
            }
        }
    }

    /**
     * Builds the free-text question from the first chosen activity and the mood label. For
     * example, with "Work, Sleep, " and "Pretty Good" it gives "Why is your work making you feel
     * pretty good?". When detailDescriptionString is null, split throws, and the catch falls back
     * to generic wording.
     */
    private void setupCheckInQuestion() {
        try {
            String[] activitiesArray = detailDescriptionString.split(",\\s");
            title_question.setText("Why is your " + activitiesArray[0].toLowerCase() + " making you feel " + addMoodInfo.getText().toString().toLowerCase() + "?");
            // The subtitle reuses the joined feeling list in lower case, e.g. "Notice how it's
            // bringing up calm, and tired feelings."
            subtitle_question.setText("Notice how it's bringing up " + getMoodDescriptionDisplayText().toLowerCase() + " feelings.");
        } catch (Exception e) {
            title_question.setText("Why do you think your activities are making you feel that way?");
            subtitle_question.setText("Take note if your activities are bringing up specific feelings.");
        }
    }

    /**
     * Joins at most the first three chosen feelings and drops the rest. Splitting "Calm, Tired,
     * Bored, Busy, " on ",\s" gives four words, because Java's split removes the trailing empty
     * piece. Three are used, giving "Calm, Tired, and Bored". One word gives just "Calm", and
     * nothing chosen gives "".
     */
    private String getMoodDescriptionDisplayText() {
        String displayText = "";

        if (moodDescriptionString != null && !moodDescriptionString.equals("")) {
            String[] moodDescriptionsArray = moodDescriptionString.split(",\\s");

            // The cap of three keeps the question and the saved answer short, whatever the number
            // of words chosen.
            int displayLength = Math.min(moodDescriptionsArray.length, 3);


            for (int i = 0; i < displayLength; i++) {
                boolean hasAnd = false;

                // If more than one description
                if (displayLength >= 2) {
                    // If last description
                    if (i + 1 == displayLength) {
                        displayText += "and ";
                        hasAnd = true;
                    }
                }

                displayText += moodDescriptionsArray[i];

                // If not last description, add comma
                if (!hasAnd) {
                    if (displayLength >= 2) {
                        displayText += ", ";
                    }
                }
            }
        }

        return displayText;
    }

    /**
     * Same joining rule as getMoodDescriptionDisplayText, applied to the activity tags. For
     * example, "Work, Sleep, " becomes "Work, and Sleep".
     */
    private String getDetailDescriptionDisplayText() {
        String displayText = "";

        if (detailDescriptionString != null && !detailDescriptionString.equals("")) {
            String[] moodDescriptionsArray = detailDescriptionString.split(",\\s");

            int displayLength = Math.min(moodDescriptionsArray.length, 3);


            for (int i = 0; i < displayLength; i++) {
                boolean hasAnd = false;

                // If more than one description
                if (displayLength >= 2) {
                    // If last description
                    if (i + 1 == displayLength) {
                        displayText += "and ";
                        hasAnd = true;
                    }
                }

                displayText += moodDescriptionsArray[i];

                // If not last description, add comma
                if (!hasAnd) {
                    if (displayLength >= 2) {
                        displayText += ", ";
                    }
                }
            }
        }

        return displayText;
    }

    /**
     * Hides every panel, then shows the one for the current index and runs that step's refresh,
     * which also sets whether Next is enabled for that step. The date button appears only on step
     * 0 and the previous button on every other step.
     */
    private void refreshJournalSlide() {
        moodHolder.setVisibility(View.GONE);
        describeMoodHolder.setVisibility(View.GONE);
        detailDescriptionHolder.setVisibility(View.GONE);
        questionHolder.setVisibility(View.GONE);
        completionHolder.setVisibility(View.GONE);
        if (slide_current_counter == 0) {
            dateButton.setVisibility(View.VISIBLE);
            previousButton.setVisibility(View.GONE);
        } else {
            dateButton.setVisibility(View.GONE);
            previousButton.setVisibility(View.VISIBLE);
        }

        // The animation starts from the bar's current value, so stepping back animates downward.
        // For example, going from index 2 to 1 moves from 300 to 200 over 400 ms.
        ValueAnimator anim = ValueAnimator.ofInt(progressBar.getProgress(), (slide_current_counter + 1) * 100);
        anim.addUpdateListener(animation -> {
            int progress = (int) animation.getAnimatedValue();
            progressBar.setProgress(progress);
        });
        anim.setDuration(400);
        anim.start();

        // Each branch resets all panel visibilities again, so the result does not depend on the
        // hide-all block above.
        if (slide_current_counter == 0) {
            moodHolder.setVisibility(View.VISIBLE);
            describeMoodHolder.setVisibility(View.GONE);
            detailDescriptionHolder.setVisibility(View.GONE);
            questionHolder.setVisibility(View.GONE);
            completionHolder.setVisibility(View.GONE);
            dateButton.setVisibility(View.VISIBLE);
            previousButton.setVisibility(View.GONE);
            // Re-running the mood refresh reshuffles the feeling words each time step 0 is shown.
            refreshUserMood();
        } else if (slide_current_counter == 1) {
            moodHolder.setVisibility(View.GONE);
            describeMoodHolder.setVisibility(View.VISIBLE);
            detailDescriptionHolder.setVisibility(View.GONE);
            questionHolder.setVisibility(View.GONE);
            completionHolder.setVisibility(View.GONE);
            dateButton.setVisibility(View.GONE);
            previousButton.setVisibility(View.VISIBLE);
            refreshUserMoodDescription();
        } else if (slide_current_counter == 2) {
            moodHolder.setVisibility(View.GONE);
            describeMoodHolder.setVisibility(View.GONE);
            detailDescriptionHolder.setVisibility(View.VISIBLE);
            questionHolder.setVisibility(View.GONE);
            completionHolder.setVisibility(View.GONE);
            dateButton.setVisibility(View.GONE);
            previousButton.setVisibility(View.VISIBLE);
            refreshUserDetailDescription();
        } else if (slide_current_counter == 3) {
            moodHolder.setVisibility(View.GONE);
            describeMoodHolder.setVisibility(View.GONE);
            detailDescriptionHolder.setVisibility(View.GONE);
            questionHolder.setVisibility(View.VISIBLE);
            completionHolder.setVisibility(View.GONE);
            dateButton.setVisibility(View.GONE);
            previousButton.setVisibility(View.VISIBLE);
            // The question is rebuilt on every visit, so changes made on earlier steps show up in
            // its text.
            setupCheckInQuestion();
            // Puts the cursor in the answer field as soon as the question step appears.
            answer_question.requestFocus();
        } else if (slide_current_counter == 4) {
            moodHolder.setVisibility(View.GONE);
            describeMoodHolder.setVisibility(View.GONE);
            detailDescriptionHolder.setVisibility(View.GONE);
            questionHolder.setVisibility(View.GONE);
            completionHolder.setVisibility(View.VISIBLE);
            dateButton.setVisibility(View.GONE);
            previousButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Redraws the mood step from moodString: the label, which circle is highlighted, the icon and
     * title used on later steps, and a fresh shuffle of feeling words. Any chosen mood enables
     * Next. Any value not listed falls to default and changes nothing.
     */
    private void refreshUserMood() {
        switch (moodString) {
            case "-2":
                addMoodInfo.setText("Terrible");
                emotion1.setBackgroundResource(R.drawable.circle_light_selected);
                emotion2.setBackgroundResource(R.drawable.circle_light);
                emotion3.setBackgroundResource(R.drawable.circle_light);
                emotion4.setBackgroundResource(R.drawable.circle_light);
                emotion5.setBackgroundResource(R.drawable.circle_light);
                selectedMoodIcon.setImageResource(R.drawable.emoji_angry);
                nextButton.setVisibility(View.VISIBLE);
                nextButton.setEnabled(true);
                detailDescriptionTitle.setText("What's making you feel terrible?");
                setupUserMoodDescriptions(emotion1);
                break;
            case "-1":
                addMoodInfo.setText("Somewhat Bad");
                emotion1.setBackgroundResource(R.drawable.circle_light);
                emotion2.setBackgroundResource(R.drawable.circle_light_selected);
                emotion3.setBackgroundResource(R.drawable.circle_light);
                emotion4.setBackgroundResource(R.drawable.circle_light);
                emotion5.setBackgroundResource(R.drawable.circle_light);
                selectedMoodIcon.setImageResource(R.drawable.emoji_unhappy);
                nextButton.setVisibility(View.VISIBLE);
                nextButton.setEnabled(true);
                detailDescriptionTitle.setText("What's making you feel bad?");
                setupUserMoodDescriptions(emotion2);
                break;
            case "0":
                addMoodInfo.setText("Completely Okay");
                emotion1.setBackgroundResource(R.drawable.circle_light);
                emotion2.setBackgroundResource(R.drawable.circle_light);
                emotion3.setBackgroundResource(R.drawable.circle_light_selected);
                emotion4.setBackgroundResource(R.drawable.circle_light);
                emotion5.setBackgroundResource(R.drawable.circle_light);
                selectedMoodIcon.setImageResource(R.drawable.emoji_neutral);
                nextButton.setVisibility(View.VISIBLE);
                nextButton.setEnabled(true);
                detailDescriptionTitle.setText("What's making you feel okay?");
                setupUserMoodDescriptions(emotion3);
                break;
            case "1":
                addMoodInfo.setText("Pretty Good");
                emotion1.setBackgroundResource(R.drawable.circle_light);
                emotion2.setBackgroundResource(R.drawable.circle_light);
                emotion3.setBackgroundResource(R.drawable.circle_light);
                emotion4.setBackgroundResource(R.drawable.circle_light_selected);
                emotion5.setBackgroundResource(R.drawable.circle_light);
                selectedMoodIcon.setImageResource(R.drawable.emoji_satisfied);
                nextButton.setVisibility(View.VISIBLE);
                nextButton.setEnabled(true);
                detailDescriptionTitle.setText("What's making you feel good?");
                setupUserMoodDescriptions(emotion4);
                break;
            case "2":
                addMoodInfo.setText("Super Awesome");
                emotion1.setBackgroundResource(R.drawable.circle_light);
                emotion2.setBackgroundResource(R.drawable.circle_light);
                emotion3.setBackgroundResource(R.drawable.circle_light);
                emotion4.setBackgroundResource(R.drawable.circle_light);
                emotion5.setBackgroundResource(R.drawable.circle_light_selected);
                selectedMoodIcon.setImageResource(R.drawable.emoji_veryhappy);
                nextButton.setVisibility(View.VISIBLE);
                nextButton.setEnabled(true);
                detailDescriptionTitle.setText("What's making you feel awesome?");
                setupUserMoodDescriptions(emotion5);
                break;
            // Clearing the mood leaves selectedMoodIcon and detailDescriptionTitle showing the
            // previous mood's values, and disables Next until a mood is chosen again.
            case "-3000":
                addMoodInfo.setText("Not Selected");
                emotion1.setBackgroundResource(R.drawable.circle_light);
                emotion2.setBackgroundResource(R.drawable.circle_light);
                emotion3.setBackgroundResource(R.drawable.circle_light);
                emotion4.setBackgroundResource(R.drawable.circle_light);
                emotion5.setBackgroundResource(R.drawable.circle_light);
                nextButton.setVisibility(View.INVISIBLE);
                nextButton.setEnabled(false);
                setupUserMoodDescriptions(null);
                break;
            default:
                break;
        }
    }

    /**
     * The system back button steps to the previous slide. Only on step 0 does it fall through to
     * the default behaviour, and that path skips the leave confirmation that the close button
     * shows.
     */
    @Override
    public void onBackPressed() {
        if (slide_current_counter > 0) {
            slide_current_counter--;
            refreshJournalSlide();
        } else {
            super.onBackPressed();
        }
    }
}
