/*
 * Runs a three-step rating prompt in one activity: a star survey panel shows first, and the
 * feedback and store-review panels start hidden. Tapping a star fills every star up to it, then
 * posts a one-second delayed switch to the feedback panel (one to four stars) or the review panel
 * (five stars). The close button, the back key and each of the four panel buttons write
 * neverBotherAgain=true into the "ratePrefs" preferences before leaving. All clicks go through one
 * onClick dispatch by view id, and a single shared Handler carries the delayed panel switches.
 */
package org.valravel.deepmeditation;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.skydoves.elasticviews.ElasticLayout;

/**
 * Registers itself as the click listener for every button, so onClick is the single dispatch point
 * for the whole screen.
 */
public class RateUsActivity extends AppCompatActivity implements View.OnClickListener {
    // UI components for rating survey
    private ImageView close;
    /**
     * Only one of these three panels is visible at a time; the delayed callbacks in onClick hide
     * the survey and reveal one of the other two.
     */
    private LinearLayout surveyRequest;
    private LinearLayout feedbackRequest;
    private LinearLayout ratingRequest;

    private ElasticLayout reviewRequestButtonAccept;
    private ElasticLayout reviewRequestButtonNever;

    private ImageView surveyRequestImage;
    private ImageView feedbackRequestImage;
    private ImageView reviewRequestImage;

    // Star rating buttons
    private ImageView surveyStar1;
    private ImageView surveyStar2;
    private ImageView surveyStar3;
    private ImageView surveyStar4;
    private ImageView surveyStar5;

    private ElasticLayout feedbackRequestButtonNever;
    private ElasticLayout feedbackRequestButtonAccept;

    /**
     * Shared by all five star taps; each tap and onDestroy clear its queue, so at most one panel
     * switch is pending at any moment.
     */
    private final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppClass appClass = ((AppClass) getApplication());
        // The theme must be set before super.onCreate and setContentView, otherwise the inflated
        // views would use the manifest theme instead.
        setTheme(appClass.getDefaultTheme());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rateus);

        close = findViewById(R.id.close);

        // Initialize UI components
        surveyRequest = findViewById(R.id.surveyRequest);
        surveyRequestImage = findViewById(R.id.surveyRequestImage);
        surveyStar1 = findViewById(R.id.surveyStar1);
        surveyStar2 = findViewById(R.id.surveyStar2);
        surveyStar3 = findViewById(R.id.surveyStar3);
        surveyStar4 = findViewById(R.id.surveyStar4);
        surveyStar5 = findViewById(R.id.surveyStar5);

        feedbackRequest = findViewById(R.id.feedbackRequest);
        feedbackRequestImage = findViewById(R.id.feedbackRequestImage);
        feedbackRequestButtonNever = findViewById(R.id.feedbackRequestButtonNever);
        feedbackRequestButtonAccept = findViewById(R.id.feedbackRequestButtonAccept);

        ratingRequest = findViewById(R.id.ratingRequest);
        reviewRequestImage = findViewById(R.id.reviewRequestImage);
        reviewRequestButtonAccept = findViewById(R.id.reviewRequestButtonAccept);
        reviewRequestButtonNever = findViewById(R.id.reviewRequestButtonNever);

        // Set initial visibility
        surveyRequest.setVisibility(View.VISIBLE);
        feedbackRequest.setVisibility(View.GONE);
        ratingRequest.setVisibility(View.GONE);

        // Load images with Glide
        Glide.with(getApplicationContext())
                .load(R.drawable.phone_usage)
                .into(surveyRequestImage);

        Glide.with(getApplicationContext())
                .load(R.drawable.love_you)
                .into(feedbackRequestImage);

        Glide.with(getApplicationContext())
                .load(R.drawable.love_you)
                .into(reviewRequestImage);

        // Set click listeners
        close.setOnClickListener(this);
        surveyStar1.setOnClickListener(this);
        surveyStar2.setOnClickListener(this);
        surveyStar3.setOnClickListener(this);
        surveyStar4.setOnClickListener(this);
        surveyStar5.setOnClickListener(this);
        feedbackRequestButtonNever.setOnClickListener(this);
        feedbackRequestButtonAccept.setOnClickListener(this);
        reviewRequestButtonAccept.setOnClickListener(this);
        reviewRequestButtonNever.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Handle back button
        SharedPreferences sharedPreferences = getSharedPreferences("ratePrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("neverBotherAgain", true);
        editor.apply();

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Dropping pending callbacks stops a queued panel switch from running against views of an
        // activity that is already being destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        if (viewId == R.id.close) {
            // The close button reuses the back handling, so it also stores the flag before the
            // activity closes.
            onBackPressed();

        } else if (viewId == R.id.surveyStar1) {
            // Set star visuals and transition to feedback
            surveyStar1.setImageResource(R.drawable.ic_baseline_star_24);
            surveyStar2.setImageResource(R.drawable.ic_baseline_star_outline_24);
            surveyStar3.setImageResource(R.drawable.ic_baseline_star_outline_24);
            surveyStar4.setImageResource(R.drawable.ic_baseline_star_outline_24);
            surveyStar5.setImageResource(R.drawable.ic_baseline_star_outline_24);

            // The one-second delay lets the user see the filled stars before the panel switches.
            // The Handler binds to the looper of the thread that creates the activity, which is
            // the main thread.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(() -> {
                if (feedbackRequest != null) {
                    surveyRequest.setVisibility(View.GONE);
                    feedbackRequest.setVisibility(View.VISIBLE);
                }
            }, 1000);

        } else if (viewId == R.id.surveyStar2) {
            // Set star visuals and transition to feedback
            surveyStar1.setImageResource(R.drawable.ic_baseline_star_24);
            surveyStar2.setImageResource(R.drawable.ic_baseline_star_24);
            surveyStar3.setImageResource(R.drawable.ic_baseline_star_outline_24);
            surveyStar4.setImageResource(R.drawable.ic_baseline_star_outline_24);
            surveyStar5.setImageResource(R.drawable.ic_baseline_star_outline_24);

            // Same cancel-then-post pattern as star 1; stars one to four differ only in how many
            // icons are filled, and all lead to the feedback panel.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(() -> {
                if (feedbackRequest != null) {
                    surveyRequest.setVisibility(View.GONE);
                    feedbackRequest.setVisibility(View.VISIBLE);
                }
            }, 1000);

        } else if (viewId == R.id.surveyStar3) {
            // Set star visuals and transition to feedback
            surveyStar1.setImageResource(R.drawable.ic_baseline_star_24);
            surveyStar2.setImageResource(R.drawable.ic_baseline_star_24);
            surveyStar3.setImageResource(R.drawable.ic_baseline_star_24);
            surveyStar4.setImageResource(R.drawable.ic_baseline_star_outline_24);
            surveyStar5.setImageResource(R.drawable.ic_baseline_star_outline_24);

            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(() -> {
                if (feedbackRequest != null) {
                    surveyRequest.setVisibility(View.GONE);
                    feedbackRequest.setVisibility(View.VISIBLE);
                }
            }, 1000);

        } else if (viewId == R.id.surveyStar4) {
            // Set star visuals and transition to feedback
            surveyStar1.setImageResource(R.drawable.ic_baseline_star_24);
            surveyStar2.setImageResource(R.drawable.ic_baseline_star_24);
            surveyStar3.setImageResource(R.drawable.ic_baseline_star_24);
            surveyStar4.setImageResource(R.drawable.ic_baseline_star_24);
            surveyStar5.setImageResource(R.drawable.ic_baseline_star_outline_24);

            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(() -> {
                if (feedbackRequest != null) {
                    surveyRequest.setVisibility(View.GONE);
                    feedbackRequest.setVisibility(View.VISIBLE);
                }
            }, 1000);

        } else if (viewId == R.id.surveyStar5) {
            // Set star visuals and transition to rating request
            surveyStar1.setImageResource(R.drawable.ic_baseline_star_24);
            surveyStar2.setImageResource(R.drawable.ic_baseline_star_24);
            surveyStar3.setImageResource(R.drawable.ic_baseline_star_24);
            surveyStar4.setImageResource(R.drawable.ic_baseline_star_24);
            surveyStar5.setImageResource(R.drawable.ic_baseline_star_24);

            // Only a full five-star rating routes to the store-review panel instead of the
            // feedback form.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(() -> {
                if (ratingRequest != null) {
                    surveyRequest.setVisibility(View.GONE);
                    ratingRequest.setVisibility(View.VISIBLE);
                }
            }, 1000);

        } else if (viewId == R.id.feedbackRequestButtonNever) {
            // Save preference and finish activity
            SharedPreferences sharedPreferences = getSharedPreferences("ratePrefs", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("neverBotherAgain", true);
            editor.apply();
            // Declining feedback opens nothing else; apply() updates the in-memory preferences at
            // once and writes to disk in the background, so finishing straight away keeps the
            // flag.
            finish();

        } else if (viewId == R.id.feedbackRequestButtonAccept) {
            // Save preference and open feedback form
            SharedPreferences sharedPreferences = getSharedPreferences("ratePrefs", MODE_PRIVATE);
            // The flag is stored before the browser opens, so it is already saved if the user goes
            // straight to the form and never returns.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("neverBotherAgain", true);
            editor.apply();

            String feedbackUrl = "https://tally.so/r/exampleForm";
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(feedbackUrl)));
            // Finishing right after launching means coming back from the form returns to the
            // previous screen, not to this prompt.
            finish();

        } else if (viewId == R.id.reviewRequestButtonNever) {
            // Save preference and finish activity
            SharedPreferences sharedPreferences = getSharedPreferences("ratePrefs", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("neverBotherAgain", true);
            editor.apply();
            // Same outcome as the feedback panel's "never" button: the flag is stored and nothing
            // external opens.
            finish();

        } else if (viewId == R.id.reviewRequestButtonAccept) {
            // Save preference and open Play Store
            SharedPreferences sharedPreferences = getSharedPreferences("ratePrefs", MODE_PRIVATE);
            // Accepting the review also stores the flag, so a user who agrees to rate is treated
            // the same as one who declines.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("neverBotherAgain", true);
            editor.apply();

            // The store links are built from the running package name, so they follow whatever
            // application id the build uses.
            String appPackageName = getPackageName();
            try {
                // The market scheme opens the installed store app; on a device with no handler for
                // it, startActivity throws ActivityNotFoundException and the catch falls back to
                // the store's web page over https.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
            // Runs after either branch, so the activity closes whether the store app or the
            // browser opened the listing.
            finish();
        }
    }
}
