/*
 * Shows one course screen: it finds the course row in the local content4 table by the UID in the
 * "lastCourseUID" extra, keeps only the listed items that still have a row, and builds a timeline
 * card for each one. onCreate picks the theme, finds the views and calls setupContent.
 * setupContent fills the header, the progress bar and the cards, and stores a String[] tag {type,
 * uid, locked} on each card and on the play and shuffle buttons. onClick reads those button tags
 * to open either the paywall or the content launcher. A static scrollY, kept current by a scroll
 * listener, is restored in onResume.
 */
package org.valravel.deepmeditation.Tabs.Meditate;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.skydoves.elasticviews.ElasticLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.valravel.deepmeditation.AppClass;
import org.valravel.deepmeditation.Data.StatisticsData;
import org.valravel.deepmeditation.MainActivity;
import org.valravel.deepmeditation.Paywall.PaywallDefaultActivity;
import org.valravel.deepmeditation.R;
import org.valravel.deepmeditation.Tabs.ContentLaunchActivity;
import org.valravel.deepmeditation.Tools.AnalyticsTool;
import org.valravel.deepmeditation.Tools.ContentLaunchTool;
import org.json.JSONArray;
import org.json.JSONObject;

public class MeditationCourseInfoActivity extends AppCompatActivity implements View.OnClickListener {
    private LinearLayout contentsHolder, defaultButtons;
    private TextView titleTV, typeTV, durationTV, subtitleTV, courseProgressTV;
    private ElasticLayout shuffleButton, playButton;
    private ImageView heroIV;
    private ProgressBar courseProgress;
    private ScrollView scrollView;
    private String subtitle, uid, json, image, title;
    /**
     * UIDs of the course items whose rows still exist, in course order; its size sets the progress
     * maximum, the session count and the number of cards.
     */
    private ArrayList<String> contents = new ArrayList<String>();

    /**
     * These are reassigned for every inflated item, so after setupContent they point only at the
     * last card built.
     */
    CardView card1;
    ImageView card1Background, card1Lock, timelineDotIV;
    TextView card1Title, card1Type, card1Duration;
    private ImageView close;
    /**
     * Static, so it is shared by every instance of this activity: opening another course restores
     * the offset left by the previous one.
     */
    public static int scrollY;
    private ViewTreeObserver.OnScrollChangedListener scrollChangedListener;
    private boolean darkMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // If the extra is absent, getStringExtra returns null and contains throws, so the catch
        // falls back to the default theme. The theme has to be set before super.onCreate and
        // setContentView for the layout to use it.
        try {
            if (getIntent().getStringExtra("lastCourseUID").contains("sleep"))
                setTheme(R.style.SleepTheme);
            else
                setTheme(((AppClass) getApplication()).getDefaultTheme());
        } catch (Exception e) {
            setTheme(((AppClass) getApplication()).getDefaultTheme());
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meditation_course_info);

        HashMap<String, String> properties = new HashMap<String, String>();
        properties.put("Screen Name", getClass().getSimpleName());
        new AnalyticsTool(getApplicationContext()).track("Screen Viewed", properties);

        scrollView = findViewById(R.id.scrollViewCourse);
        // Kept in a field so the same listener instance can be removed on detach.
        scrollChangedListener = () -> scrollY = scrollView.getScrollY();
        // The listener is registered on attach and removed on detach, because the view's
        // ViewTreeObserver is tied to its current window; any exception is swallowed.
        scrollView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                try {
                    view.getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
                } catch (Exception e) {

                }
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                try {
                    view.getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
                } catch (Exception e) {

                }
            }
        });

        titleTV = findViewById(R.id.titleTV);
        durationTV = findViewById(R.id.durationTV);
        subtitleTV = findViewById(R.id.subtitleTV);
        heroIV = findViewById(R.id.heroIV);
        courseProgress = findViewById(R.id.courseProgress);
        courseProgressTV = findViewById(R.id.courseProgressTV);
        contentsHolder = findViewById(R.id.contentsHolder);
        shuffleButton = findViewById(R.id.shuffleButton);
        playButton = findViewById(R.id.playButton);
        close = findViewById(R.id.close);

        // Must run after every findViewById above, since it writes into those views; on any
        // failure it shows a toast and finishes the activity.
        setupContent();

        close.setOnClickListener(this);
        shuffleButton.setOnClickListener(this);
        playButton.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        /* scroll scrollview to saved point*/
        scrollView.post(() -> {
            // Posting waits until layout has measured the content, so scrollTo can reach the
            // offset; zero means nothing was saved.
            if (scrollY != 0)
                scrollView.scrollTo(0, scrollY);
        });
    }

    private void setupContent() {
        // A null uid makes the bound query throw, which the catch below turns into a toast and
        // finish.
        uid = getIntent().getStringExtra("lastCourseUID");
        try {
            Cursor cursor = AppClass.applicationDatabase.rawQuery("SELECT * FROM content4 WHERE uid = ? AND type = 'course' LIMIT 1", new String[]{uid});
            // If no course row matches, nothing is filled in and the buttons keep null tags.
            if (cursor.moveToFirst()) {
                title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                subtitle = cursor.getString(cursor.getColumnIndexOrThrow("subtitle"));
                image = cursor.getString(cursor.getColumnIndexOrThrow("image"));
                json = cursor.getString(cursor.getColumnIndexOrThrow("json"));

                // The json column must hold an object with a "contents" array of UID strings;
                // otherwise a JSONException leads to the error toast.
                JSONObject fullJSON = new JSONObject(json);
                JSONArray contentsArray = fullJSON.getJSONArray("contents");
                for (int i = 0; i < contentsArray.length(); i++) {
                    String content = contentsArray.getString(i);
                    // One lookup per listed UID, used only to drop items whose rows are gone.
                    Cursor contentsCursor = AppClass.applicationDatabase.rawQuery("SELECT title FROM content4 WHERE uid = ? LIMIT 1", new String[]{content});
                    /* skip contents that are no longer available */
                    if (contentsCursor.getCount() > 0)
                        contents.add(content);
                    contentsCursor.close();
                }

                StatisticsData statisticsData = new StatisticsData();
                // Example: 5 listed UIDs with 1 missing gives max 4; 2 completed shows "2 of 4
                // complete". The completed count comes from StatisticsData, not from the filtered
                // list.
                int completedCount = statisticsData.getUserCourseCompletedCount(uid);
                int maxCount = contents.size();
                courseProgress.setMax(maxCount);
                courseProgress.setProgress(completedCount);
                courseProgressTV.setText(completedCount + " of " + maxCount + " complete");
                // With zero completed, both the bar and its label are hidden.
                if (completedCount == 0) {
                    courseProgress.setVisibility(View.GONE);
                    courseProgressTV.setVisibility(View.GONE);
                }

                contentsHolder.removeAllViews();

                titleTV.setText(title);
                subtitleTV.setText(subtitle);
                durationTV.setText(contents.size() + " sessions");
                // The stored image path is appended to the "fileserver" preference, or to the
                // default base URL when that preference is unset.
                Glide.with(getApplicationContext()).load(AppClass.applicationPrefs.getString("fileserver", "https://files.example/") + image).into(heroIV);

                for (int i = 0; i < contents.size(); i++) {
                    /* single item per loop */
                    View content = getLayoutInflater().inflate(R.layout.template_item_course, null);
                    timelineDotIV = content.findViewById(R.id.timelineDotIV);
                    card1 = content.findViewById(R.id.card1);
                    card1Background = content.findViewById(R.id.card1Background);
                    card1Title = content.findViewById(R.id.card1Title);
                    card1Type = content.findViewById(R.id.card1Type);
                    card1Lock = content.findViewById(R.id.card1Lock);

                    // A second, full-row query for the card. If the row has vanished since the
                    // first check, the else branch hides the card, and its view is never added.
                    Cursor contentCursor = AppClass.applicationDatabase.rawQuery("SELECT * FROM content4 WHERE uid = ? LIMIT 1", new String[]{contents.get(i)});

                    if (contentCursor.moveToFirst()) {
                        card1.setVisibility(View.VISIBLE);
                        card1Title.setText(contentCursor.getString(contentCursor.getColumnIndexOrThrow("title")));
                        card1Type.setText(contentCursor.getString(contentCursor.getColumnIndexOrThrow("type")));


                        // Locked only when the row is premium and neither the subscription flag
                        // nor the free-access flag is set. Example: premium=1, subscription false,
                        // free access true gives false.
                        boolean locked = contentCursor.getInt(contentCursor.getColumnIndexOrThrow("premium")) == 1 && !AppClass.applicationPrefs.getBoolean("active_premium_subscription", false) && !AppClass.applicationPrefs.getBoolean("initial_free_access", false);
                        // Index order {type, uid, "true"/"false"}, which both the card listener
                        // and onClick rely on.
                        String[] meditationArray = new String[]{
                                contentCursor.getString(contentCursor.getColumnIndexOrThrow("type")),
                                contentCursor.getString(contentCursor.getColumnIndexOrThrow("uid")),
                                String.valueOf(locked)
                        };
                        card1.setTag(meditationArray);
                        card1.setOnClickListener(v -> {
                            String[] contentMedy = (String[]) v.getTag();
                            // A card tap passes all three strings to ContentLaunchTool. The play
                            // and shuffle buttons check the lock themselves in onClick.
                            new ContentLaunchTool(this).launchContent(contentMedy[0], contentMedy[1], contentMedy[2], null);
                        });

                        // Picks the type icon; any other type clears the image.
                        switch (contentCursor.getString(contentCursor.getColumnIndexOrThrow("type"))) {
                            case "meditation":
                                card1Lock.setImageResource(R.drawable.ic_meditate_empty);
                                break;
                            case "timer":
                                card1Lock.setImageResource(R.drawable.ic_timer_black_48dp);
                                break;
                            case "sound":
                                card1Lock.setImageResource(R.drawable.ic_music_empty);
                                break;
                            case "breathe":
                                card1Lock.setImageResource(R.drawable.icon_breathe);
                                break;
                            case "youtube":
                                card1Lock.setImageResource(R.drawable.play_white);
                                break;
                            case "story":
                                card1Lock.setImageResource(R.drawable.ic_sleep_empty);
                                break;
                            case "music":
                                card1Lock.setImageResource(R.drawable.ic_music_empty);
                                break;
                            default:
                                card1Lock.setImageResource(0);
                                break;
                        }

                        Glide.with(getApplicationContext()).
                                load(AppClass.applicationPrefs.getString("fileserver", "https://files.example/")
                                        + contentCursor.getString(contentCursor.getColumnIndexOrThrow("image"))).
                                into(card1Background);

                        /* tick if completed */
                        boolean done = new StatisticsData().hasUserDoneThisMeditation(contentCursor.getString(contentCursor.getColumnIndexOrThrow("title")));
                        // Completion is looked up by the item's title, not its UID.
                        if (done) {
                            timelineDotIV.setBackgroundResource(R.drawable.timeline_circle_filled_done);
                            timelineDotIV.setImageResource(R.drawable.ic_check_white_24dp);

                            /* every item completed: play the last one */
                            if (playButton.getTag() == null && (i + 1) == contents.size())
                                playButton.setTag(meditationArray);
                        } else {
                            timelineDotIV.setBackgroundResource(R.drawable.timeline_circle_hollow);
                            timelineDotIV.setImageResource(0);
                            if (playButton.getTag() == null)
                                playButton.setTag(meditationArray);
                        }

                        /* setup tag for shuffle button */
                        if (shuffleButton.getTag() == null && (new Random().nextInt(100) > 25 || (i + 1) == contents.size()))
                            shuffleButton.setTag(meditationArray);

                        contentsHolder.addView(content);
                    } else {
                        card1.setVisibility(View.GONE);
                    }
                    contentCursor.close();
                }

            }
            cursor.close();
        } catch (Exception e) {
            // Any failure in the queries, JSON or views ends here: a toast and closing the screen.
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "There was an error, please try again", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close) {
                finish();
        } else if (id == R.id.playButton || id == R.id.shuffleButton) {
                String[] contentMedy = (String[]) v.getTag();
                // The tag stays null when no card was built, so the tap does nothing.
                if (contentMedy == null)
                    return;
                // A locked item opens the paywall instead. MainActivity.goingForward is set just
                // before it starts.
                if (contentMedy[2].equals("true")) {
                    Intent premiumIntent = new Intent(getApplicationContext(), PaywallDefaultActivity.class);
                    MainActivity.goingForward = true;
                    startActivity(premiumIntent);
                    return;
                }
                // Only the UID is passed on; the type and lock strings in the tag are not sent.
                Intent contentIntent = new Intent(getApplicationContext(), ContentLaunchActivity.class).
                        putExtra("contentUID", contentMedy[1]);
                startActivity(contentIntent);
        }
    }

}
