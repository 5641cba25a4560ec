/*
 * Shows one breathing exercise read from the local content4 table and lets the user favorite it,
 * set voice guidance or start it. onCreate binds the views, then setupContent loads the row,
 * decides whether it is locked, builds one row per sequence step and computes the total length.
 * updateFavorite then reads the uid that setupContent stored, so it must run after it. The static
 * scrollY is kept current by a scroll listener that is registered only while the scroll view is
 * attached, and onResume scrolls back to it. onClick handles close and the favorite toggle, and on
 * Start uses locked to choose between the paywall and the player.
 */
package org.valravel.deepmeditation.Tabs.Breathe;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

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
import org.valravel.deepmeditation.Tools.TimeTool;

/**
 * Detail of one breathing exercise (a 'breathe' row of content4, uid in "lastBreatheUID"): its
 * length, the steps of json.sequence_structure and the voice guidance switch. Start opens
 * BreathePlayerActivity, or the paywall when the exercise is locked.
 */
public class BreatheInfoActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static, so the last scroll offset is restored when a breathe detail is opened again.
     * ContentLaunchTool resets it to 0 for each new launch.
     */
    public static int scrollY;

    /**
     * Set from the intent in setupContent; it is the favorite key and is passed on to the player.
     */
    private String uid;
    /**
     * Computed once in setupContent, and onClick only reads it, so the lock is decided when the
     * screen opens, not when Start is tapped.
     */
    private boolean locked;

    private ImageView close, heroIV, breatheVoiceIcon;
    private TextView titleTV, subtitleTV, durationTV;
    private LinearLayout stepsHolder;
    private SwitchCompat breatheVoiceSwitch;
    private ElasticLayout playButton;
    private ScrollView scrollView;
    private RelativeLayout toggleFavorites;
    private ImageView toggleFavoritesYes, toggleFavoritesNo;
    private TextView toggleFavoritesTitle;

    /**
     * Copies the current offset into the static field on each scroll, so the value outlives this
     * activity.
     */
    private final ViewTreeObserver.OnScrollChangedListener scrollChangedListener = () -> scrollY = scrollView.getScrollY();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView so that the inflated
        // views use it.
        setTheme(((AppClass) getApplication()).getDefaultTheme());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_breathing_info);

        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("Screen Name", getClass().getSimpleName());
        new AnalyticsTool(getApplicationContext()).track("Screen Viewed", parameters);

        scrollView = findViewById(R.id.scrollViewBreathe);
        // The listener is added on attach and removed on detach because the view tree observer
        // belongs to the window; leaving it registered would keep the lambda, and with it this
        // activity, referenced by that observer.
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
        stepsHolder = findViewById(R.id.stepsHolder);
        breatheVoiceIcon = findViewById(R.id.breatheVoiceIcon);
        breatheVoiceSwitch = findViewById(R.id.breatheVoiceSwitch);
        playButton = findViewById(R.id.playButton);
        toggleFavorites = findViewById(R.id.toggleFavorites);
        toggleFavoritesYes = findViewById(R.id.toggleFavoritesYes);
        toggleFavoritesNo = findViewById(R.id.toggleFavoritesNo);
        toggleFavoritesTitle = findViewById(R.id.toggleFavoritesTitle);

        // setupContent must run first because it sets uid, which updateFavorite and the click
        // handler use. If it fails it calls finish(), but onCreate still runs to the end.
        setupContent();
        updateFavorite();

        // The same preference the player and the settings screen read.
        breatheVoiceSwitch.setChecked(AppClass.applicationPrefs.getBoolean("breathe_voice_guidance", true));
        // Dims the icon to 0.3 when guidance is off; the listener below keeps the icon and the
        // preference in step on every change.
        breatheVoiceIcon.setAlpha(breatheVoiceSwitch.isChecked() ? 1f : 0.3f);
        breatheVoiceSwitch.setOnCheckedChangeListener((compoundButton, b) -> {
            AppClass.applicationPrefs.edit().putBoolean("breathe_voice_guidance", b).apply();
            breatheVoiceIcon.setAlpha(b ? 1f : 0.3f);
        });

        close.setOnClickListener(this);
        playButton.setOnClickListener(this);
        toggleFavorites.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted so the scroll runs after layout; scrolling before the content is measured would
        // be clamped to 0.
        scrollView.post(() -> scrollView.scrollTo(0, scrollY));
    }

    private void setupContent() {
        uid = getIntent().getStringExtra("lastBreatheUID");

        // The uid is bound as an argument, and the type = 'breathe' filter keeps a uid of another
        // content type from matching.
        Cursor cursor = AppClass.applicationDatabase.rawQuery("SELECT * FROM content4 WHERE uid = ? AND type = 'breathe' LIMIT 1", new String[]{uid});
        try {
            // A missing row is handled like a parse error: the catch below shows the toast and
            // closes the screen.
            if (!cursor.moveToFirst())
                throw new Exception("no breathe item " + uid);

            String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
            titleTV.setText(title);
            subtitleTV.setText(cursor.getString(cursor.getColumnIndexOrThrow("subtitle")));
            // The image column is appended to the "fileserver" preference, with the literal prefix
            // as the fallback when none is stored.
            Glide.with(getApplicationContext()).load(AppClass.applicationPrefs.getString("fileserver", "https://files.example/") + cursor.getString(cursor.getColumnIndexOrThrow("image"))).into(heroIV);

            // Locked as everywhere else: a premium item for a user with neither flag, unless it is
            // one of today's scheduled items, which ContentLaunchTool lets through.
            locked = cursor.getInt(cursor.getColumnIndexOrThrow("premium")) == 1
                    && !AppClass.applicationPrefs.getBoolean("active_premium_subscription", false)
                    && !AppClass.applicationPrefs.getBoolean("initial_free_access", false)
                    && !new ContentLaunchTool(this).isUIDPartOfTodaySchedule(uid);

            // A missing key or a non-integer sequence_repeat makes getJSONArray or getInt throw,
            // which ends in the same catch.
            JSONObject json = new JSONObject(cursor.getString(cursor.getColumnIndexOrThrow("json")));
            JSONArray sequence_structure = json.getJSONArray("sequence_structure");
            int sequence_repeat = json.getInt("sequence_repeat");

            // One row per step of the sequence, as the player shows it.
            int sequence_duration = 0;
            // Empties the holder first so that only the rows built here are shown.
            stepsHolder.removeAllViews();
            for (int i = 0; i < sequence_structure.length(); i++) {
                JSONObject step = sequence_structure.getJSONObject(i);
                sequence_duration += step.getInt("duration");

                // Inflated with the holder as parent so its layout params apply, but not attached;
                // addView below attaches it.
                View stepView = getLayoutInflater().inflate(R.layout.template_steps, stepsHolder, false);
                ((TextView) stepView.findViewById(R.id.type)).setText(getStepText(step.getString("type")));
                ((TextView) stepView.findViewById(R.id.duration)).setText(TimeTool.getTimeDuration(step.getInt("duration")));
                stepsHolder.addView(stepView);
            }

            // Total length is one pass times the repeats. For example, steps of 4, 7 and 8 sum to
            // 19, and a repeat of 3 gives TimeTool.getTimeDuration(57) followed by "· 3 breaths";
            // a repeat of 1 uses the singular. The cast to long keeps the product from overflowing
            // int.
            durationTV.setText(TimeTool.getTimeDuration((long) sequence_duration * sequence_repeat) + " \u00b7 " + sequence_repeat + (sequence_repeat == 1 ? " breath" : " breaths"));
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "There was an error, please try again", Toast.LENGTH_LONG).show();
            finish();
        }
        // Reached on both paths because the catch swallows every exception.
        cursor.close();
    }

    /**
     * The words BreathePlayerActivity shows for a step type.
     */
    private static String getStepText(String type) {
        // Several keys share one text: "inhale" reads like "inhale_nose", "exhale" like
        // "exhale_mouth", and both holds read "Hold". An unknown type shows "--" instead of
        // throwing, so one odd step does not close the screen.
        switch (type) {
            case "inhale_nose":
            case "inhale":
                return "Breathe in through the nose";
            case "inhale_mouth":
                return "Breathe in through the mouth";
            case "inhale_hold":
            case "exhale_hold":
                return "Hold";
            case "exhale_nose":
                return "Breathe out through the nose";
            case "exhale_mouth":
            case "exhale":
                return "Breathe out through the mouth";
            default:
                return "--";
        }
    }

    /**
     * The favorites list (ContentListActivity "favorites") reads the "breathe_favorites" preference.
     */
    private void updateFavorite() {
        // Exactly one of the two icons is visible at a time, matching the title.
        boolean favorite = MeditationInfoActivity.isFavorite("breathe_favorites", uid);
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
            // Reads the stored state again rather than the icons, writes its inverse, then
            // redraws.
            MeditationInfoActivity.setFavorite("breathe_favorites", uid, !MeditationInfoActivity.isFavorite("breathe_favorites", uid));
            updateFavorite();
        } else if (id == R.id.playButton) {
            // Set before either launch, so the paywall path and the player path both carry it.
            MainActivity.goingForward = true;
            if (locked) {
                startActivity(new Intent(getApplicationContext(), PaywallDefaultActivity.class));
            } else {
                startActivity(new Intent(getApplicationContext(), BreathePlayerActivity.class).putExtra("lastBreatheUID", uid));
            }
        }
    }
}
