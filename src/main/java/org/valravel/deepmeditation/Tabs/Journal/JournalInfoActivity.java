/*
 * Shows one guided journal from content4, lets the user favorite it and starts it. setupContent
 * loads the row, sets the lock and counts the question slides for the length line. updateFavorite
 * then reads the uid that setupContent stored, so the order of calls in onCreate matters. The
 * static scrollY follows the scroll view while it is attached, and onResume scrolls back to it.
 * onClick handles close and the favorite toggle, and sends Start to the paywall or the player
 * depending on locked.
 */
package org.valravel.deepmeditation.Tabs.Journal;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.skydoves.elasticviews.ElasticLayout;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.valravel.deepmeditation.AppClass;
import org.valravel.deepmeditation.MainActivity;
import org.valravel.deepmeditation.Paywall.PaywallDefaultActivity;
import org.valravel.deepmeditation.Tabs.Meditate.MeditationInfoActivity;
import org.valravel.deepmeditation.R;
import org.valravel.deepmeditation.Tools.AnalyticsTool;
import org.valravel.deepmeditation.Tools.ContentLaunchTool;

/**
 * Detail of one guided journal (a 'journal' row of content4, uid in "lastJournalUID"). Start opens
 * JournalPlayerActivity, or the paywall when the journal is locked.
 */
public class JournalInfoActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static, so the last scroll offset is restored when a journal detail is opened again.
     * ContentLaunchTool resets it to 0 for each new launch.
     */
    public static int scrollY;

    /**
     * Set from the "lastJournalUID" extra; it is the key for the favorite entry and for the player
     * launch.
     */
    private String uid;
    /**
     * Fixed when the screen opens; onClick only reads it.
     */
    private boolean locked;

    private ImageView close, heroIV;
    private TextView titleTV, subtitleTV, durationTV;
    private ElasticLayout playButton;
    private ScrollView scrollView;
    private RelativeLayout toggleFavorites;
    private ImageView toggleFavoritesYes, toggleFavoritesNo;
    private TextView toggleFavoritesTitle;

    /**
     * Keeps the static offset current on each scroll so that a later instance can restore it.
     */
    private final ViewTreeObserver.OnScrollChangedListener scrollChangedListener = () -> scrollY = scrollView.getScrollY();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that the layout inflates with this theme.
        setTheme(((AppClass) getApplication()).getDefaultTheme());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_journal_info);

        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("Screen Name", getClass().getSimpleName());
        new AnalyticsTool(getApplicationContext()).track("Screen Viewed", parameters);

        scrollView = findViewById(R.id.scrollViewContent);
        // Added on attach and removed on detach, so the window's observer stops referencing this
        // listener once the view leaves.
        scrollView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                v.getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
            }
        });

        close = findViewById(R.id.close);
        heroIV = findViewById(R.id.heroIV);
        titleTV = findViewById(R.id.titleTV);
        subtitleTV = findViewById(R.id.subtitleTV);
        durationTV = findViewById(R.id.durationTV);
        playButton = findViewById(R.id.playButton);
        toggleFavorites = findViewById(R.id.toggleFavorites);
        toggleFavoritesYes = findViewById(R.id.toggleFavoritesYes);
        toggleFavoritesNo = findViewById(R.id.toggleFavoritesNo);
        toggleFavoritesTitle = findViewById(R.id.toggleFavoritesTitle);

        // Must come before updateFavorite because it assigns uid. On failure it calls finish(),
        // yet onCreate continues.
        setupContent();
        updateFavorite();

        close.setOnClickListener(this);
        playButton.setOnClickListener(this);
        toggleFavorites.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted to run after layout, when the content is tall enough that the offset is not
        // clamped.
        scrollView.post(() -> scrollView.scrollTo(0, scrollY));
    }

    private void setupContent() {
        uid = getIntent().getStringExtra("lastJournalUID");

        // The type = 'journal' filter keeps a uid of another content type from matching.
        Cursor cursor = AppClass.applicationDatabase.rawQuery("SELECT * FROM content4 WHERE uid = ? AND type = 'journal' LIMIT 1", new String[]{uid});
        try {
            // A missing row goes to the catch, which shows the toast and closes the screen.
            if (!cursor.moveToFirst())
                throw new Exception("no journal " + uid);

            titleTV.setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));
            subtitleTV.setText(cursor.getString(cursor.getColumnIndexOrThrow("subtitle")));
            // The image path is appended to the "fileserver" preference, falling back to the
            // literal prefix when none is stored.
            Glide.with(getApplicationContext()).load(AppClass.applicationPrefs.getString("fileserver", "https://files.example/") + cursor.getString(cursor.getColumnIndexOrThrow("image"))).into(heroIV);

            // Locked as everywhere else: a premium item for a user with neither flag, unless it is
            // one of today's scheduled items, which ContentLaunchTool lets through.
            locked = cursor.getInt(cursor.getColumnIndexOrThrow("premium")) == 1
                    && !AppClass.applicationPrefs.getBoolean("active_premium_subscription", false)
                    && !AppClass.applicationPrefs.getBoolean("initial_free_access", false)
                    && !new ContentLaunchTool(this).isUIDPartOfTodaySchedule(uid);

            // The player asks one question per "question" slide.
            JSONArray slides = new JSONObject(cursor.getString(cursor.getColumnIndexOrThrow("json"))).getJSONArray("slides");
            // Slides of other types are ignored. A slide without "type" makes getString throw and
            // ends in the catch.
            int questions = 0;
            for (int i = 0; i < slides.length(); i++) {
                if (slides.getJSONObject(i).getString("type").equals("question"))
                    questions++;
            }
            // For example, duration_minutes 10 with slide types text, question and question gives
            // "10 min · 2 questions"; exactly one question uses the singular.
            durationTV.setText(cursor.getInt(cursor.getColumnIndexOrThrow("duration_minutes")) + " min \u00b7 " + questions + (questions == 1 ? " question" : " questions"));
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "There was an error, please try again", Toast.LENGTH_LONG).show();
            finish();
        }
        // Runs on both paths, since every exception is caught above.
        cursor.close();
    }

    /**
     * The favorites list (ContentListActivity "favorites") reads the "journal_favorites" preference.
     */
    private void updateFavorite() {
        // Exactly one icon is shown, in step with the title text.
        boolean favorite = MeditationInfoActivity.isFavorite("journal_favorites", uid);
        toggleFavoritesYes.setVisibility(favorite ? View.VISIBLE : View.GONE);
        toggleFavoritesNo.setVisibility(favorite ? View.GONE : View.VISIBLE);
        toggleFavoritesTitle.setText(favorite ? "In your favorites" : "Add to favorites");
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.close) {
            finish();
        } else if (id == R.id.toggleFavorites) {
            // Reads the stored state, writes its inverse, then redraws from storage.
            MeditationInfoActivity.setFavorite("journal_favorites", uid, !MeditationInfoActivity.isFavorite("journal_favorites", uid));
            updateFavorite();
        } else if (id == R.id.playButton) {
            // Set before both launches, the paywall and the player.
            MainActivity.goingForward = true;
            if (locked) {
                startActivity(new Intent(getApplicationContext(), PaywallDefaultActivity.class));
            } else {
                startActivity(new Intent(getApplicationContext(), JournalPlayerActivity.class).putExtra("lastJournalUID", uid));
            }
        }
    }
}
