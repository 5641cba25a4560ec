/*
 * Shows two grids of nine badges each, meditation badges and streak badges, and switches between
 * them with a two-tab TabLayout. onCreate binds the views, logs a screen-view analytics event,
 * wires tab selection to show one ScrollView and hide the other, and re-selects the tab last
 * chosen, kept in a static field. setupLevels gives each badge a String tag and loads its image
 * from the file server; setupAchieved then raises to full opacity each badge whose tag appears in
 * the stored achievement string. onClick closes the screen or opens LevelInfoActivity with the
 * tapped badge's tag.
 */
package org.valravel.deepmeditation.Tabs.Profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;

import java.util.HashMap;

import org.valravel.deepmeditation.AppClass;
import org.valravel.deepmeditation.R;
import org.valravel.deepmeditation.Tools.AnalyticsTool;

public class LevelsActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView close;
    private TabLayout levelsTabs;
    /**
     * Static, so the last chosen tab outlives this activity instance and is restored by the next
     * one in the same process; it is not written to the saved instance state, so a new process
     * starts again at tab 0.
     */
    private static int levelTabPosition = 0;
    /**
     * Holds the nine meditation badges; shown for tab 0 and hidden for tab 1.
     */
    private ScrollView meditationBadges;
    /**
     * Holds the nine streak badges; shown for tab 1 and hidden for tab 0.
     */
    private ScrollView streakBadges;

    /**
     * Badge N here gets tag "badgeN" and image "badgeN.png" in setupLevels, and the same name is
     * looked up in setupAchieved.
     */
    private ImageView badge1, badge2, badge3,
            badge4, badge5, badge6, badge7, badge8, badge9;

    /**
     * Streak badge N gets tag and image name "badge_streak_N", with the underscores, unlike the
     * field names.
     */
    private ImageView streak_badge1, streak_badge2, streak_badge3,
            streak_badge4, streak_badge5, streak_badge6, streak_badge7, streak_badge8, streak_badge9;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The theme has to be set before super.onCreate and setContentView so that the inflated
        // views pick it up.
        setTheme(((AppClass) getApplication()).getDefaultTheme());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_levels);

        // The event's only property is the screen name, which is the simple class name,
        // "LevelsActivity".
        HashMap<String, String> eventDic = new HashMap<>();
        eventDic.put("Screen Name", this.getClass().getSimpleName());
        new AnalyticsTool(getApplicationContext()).track("Screen Viewed", eventDic);

        close = findViewById(R.id.close);
        levelsTabs = findViewById(R.id.levelsTabs);
        meditationBadges = findViewById(R.id.meditationBadges);
        streakBadges = findViewById(R.id.streakBadges);

        badge1 = findViewById(R.id.badge1);
        badge2 = findViewById(R.id.badge2);
        badge3 = findViewById(R.id.badge3);
        badge4 = findViewById(R.id.badge4);
        badge5 = findViewById(R.id.badge5);
        badge6 = findViewById(R.id.badge6);
        badge7 = findViewById(R.id.badge7);
        badge8 = findViewById(R.id.badge8);
        badge9 = findViewById(R.id.badge9);

        streak_badge1 = findViewById(R.id.streak_badge1);
        streak_badge2 = findViewById(R.id.streak_badge2);
        streak_badge3 = findViewById(R.id.streak_badge3);
        streak_badge4 = findViewById(R.id.streak_badge4);
        streak_badge5 = findViewById(R.id.streak_badge5);
        streak_badge6 = findViewById(R.id.streak_badge6);
        streak_badge7 = findViewById(R.id.streak_badge7);
        streak_badge8 = findViewById(R.id.streak_badge8);
        streak_badge9 = findViewById(R.id.streak_badge9);

        // Position 0 shows the meditation grid and position 1 the streak grid; any other position
        // leaves both visibilities as they were.
        levelsTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                levelTabPosition = tab.getPosition();

                switch (levelTabPosition) {
                    case 0:

                        meditationBadges.setVisibility(View.VISIBLE);
                        streakBadges.setVisibility(View.GONE);
                        break;

                    case 1:

                        meditationBadges.setVisibility(View.GONE);
                        streakBadges.setVisibility(View.VISIBLE);
                        break;
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // If the stored tab is already the selected one, TabLayout calls onTabReselected, which is
        // empty, so the visibility the layout gave the two ScrollViews stands. getTabAt returns
        // null for a position outside the tabs, and the NullPointerException from select() is
        // swallowed, leaving the default tab.
        try {
            levelsTabs.getTabAt(levelTabPosition).select();
        } catch (Exception ignored){}


        // setupLevels must run before the click listeners are set, because onClick reads the tag
        // that setupLevels puts on each badge.
        setupLevels();
        // setupAchieved only raises alpha on earned badges; the opacity of the others is whatever
        // the layout gives them.
        setupAchieved();

        // Every listener is this activity, so onClick tells the views apart by id.
        close.setOnClickListener(this);
        badge1.setOnClickListener(this);
        badge2.setOnClickListener(this);
        badge3.setOnClickListener(this);
        badge4.setOnClickListener(this);
        badge5.setOnClickListener(this);
        badge6.setOnClickListener(this);
        badge7.setOnClickListener(this);
        badge8.setOnClickListener(this);
        badge9.setOnClickListener(this);

        streak_badge1.setOnClickListener(this);
        streak_badge2.setOnClickListener(this);
        streak_badge3.setOnClickListener(this);
        streak_badge4.setOnClickListener(this);
        streak_badge5.setOnClickListener(this);
        streak_badge6.setOnClickListener(this);
        streak_badge7.setOnClickListener(this);
        streak_badge8.setOnClickListener(this);
        streak_badge9.setOnClickListener(this);
    }

    /**
     * Tags each badge with its name, then loads that name plus ".png" from the file server into
     * the view. Loading goes through the application context, so Glide ties the requests to the
     * application's lifecycle rather than to this activity. A failed load shows the
     * stats_indicator_circle drawable in place of the badge image.
     */
    private void setupLevels() {

        badge1.setTag("badge1");
        badge2.setTag("badge2");
        badge3.setTag("badge3");
        badge4.setTag("badge4");
        badge5.setTag("badge5");
        badge6.setTag("badge6");
        badge7.setTag("badge7");
        badge8.setTag("badge8");
        badge9.setTag("badge9");

        streak_badge1.setTag("badge_streak_1");
        streak_badge2.setTag("badge_streak_2");
        streak_badge3.setTag("badge_streak_3");
        streak_badge4.setTag("badge_streak_4");
        streak_badge5.setTag("badge_streak_5");
        streak_badge6.setTag("badge_streak_6");
        streak_badge7.setTag("badge_streak_7");
        streak_badge8.setTag("badge_streak_8");
        streak_badge9.setTag("badge_streak_9");

        // The URL is the stored "fileserver" value, or the default base when it is unset, with the
        // file name appended directly: the default base plus "badge1.png" gives ".../badge1.png".
        // A stored value therefore needs its own trailing slash.
        Glide.with(getApplicationContext())
                .load(AppClass.applicationPrefs.getString("fileserver",
                        "https://files.example/")
                        + "badge1.png")
                .error(R.drawable.stats_indicator_circle)
                .into(badge1);

        Glide.with(getApplicationContext())
                .load(AppClass.applicationPrefs.getString("fileserver",
                        "https://files.example/")
                        + "badge2.png")
                .error(R.drawable.stats_indicator_circle)
                .into(badge2);

        Glide.with(getApplicationContext())
                .load(AppClass.applicationPrefs.getString("fileserver",
                        "https://files.example/")
                        + "badge3.png")
                .error(R.drawable.stats_indicator_circle)
                .into(badge3);

        Glide.with(getApplicationContext())
                .load(AppClass.applicationPrefs.getString("fileserver",
                        "https://files.example/")
                        + "badge4.png")
                .error(R.drawable.stats_indicator_circle)
                .into(badge4);

        Glide.with(getApplicationContext())
                .load(AppClass.applicationPrefs.getString("fileserver",
                        "https://files.example/")
                        + "badge5.png")
                .error(R.drawable.stats_indicator_circle)
                .into(badge5);

        Glide.with(getApplicationContext())
                .load(AppClass.applicationPrefs.getString("fileserver",
                        "https://files.example/")
                        + "badge6.png")
                .error(R.drawable.stats_indicator_circle)
                .into(badge6);

        Glide.with(getApplicationContext())
                .load(AppClass.applicationPrefs.getString("fileserver",
                        "https://files.example/")
                        + "badge7.png")
                .error(R.drawable.stats_indicator_circle)
                .into(badge7);

        Glide.with(getApplicationContext())
                .load(AppClass.applicationPrefs.getString("fileserver",
                        "https://files.example/")
                        + "badge8.png")
                .error(R.drawable.stats_indicator_circle)
                .into(badge8);

        Glide.with(getApplicationContext())
                .load(AppClass.applicationPrefs.getString("fileserver",
                        "https://files.example/")
                        + "badge9.png")
                .error(R.drawable.stats_indicator_circle)
                .into(badge9);

        // Streak images follow the same pattern with names "badge_streak_1.png" to
        // "badge_streak_9.png", matching the tags set above.
        Glide.with(getApplicationContext())
                .load(AppClass.applicationPrefs.getString("fileserver",
                        "https://files.example/")
                        + "badge_streak_1.png")
                .error(R.drawable.stats_indicator_circle)
                .into(streak_badge1);

        Glide.with(getApplicationContext())
                .load(AppClass.applicationPrefs.getString("fileserver",
                        "https://files.example/")
                        + "badge_streak_2.png")
                .error(R.drawable.stats_indicator_circle)
                .into(streak_badge2);

        Glide.with(getApplicationContext())
                .load(AppClass.applicationPrefs.getString("fileserver",
                        "https://files.example/")
                        + "badge_streak_3.png")
                .error(R.drawable.stats_indicator_circle)
                .into(streak_badge3);

        Glide.with(getApplicationContext())
                .load(AppClass.applicationPrefs.getString("fileserver",
                        "https://files.example/")
                        + "badge_streak_4.png")
                .error(R.drawable.stats_indicator_circle)
                .into(streak_badge4);

        Glide.with(getApplicationContext())
                .load(AppClass.applicationPrefs.getString("fileserver",
                        "https://files.example/")
                        + "badge_streak_5.png")
                .error(R.drawable.stats_indicator_circle)
                .into(streak_badge5);

        Glide.with(getApplicationContext())
                .load(AppClass.applicationPrefs.getString("fileserver",
                        "https://files.example/")
                        + "badge_streak_6.png")
                .error(R.drawable.stats_indicator_circle)
                .into(streak_badge6);

        Glide.with(getApplicationContext())
                .load(AppClass.applicationPrefs.getString("fileserver",
                        "https://files.example/")
                        + "badge_streak_7.png")
                .error(R.drawable.stats_indicator_circle)
                .into(streak_badge7);

        Glide.with(getApplicationContext())
                .load(AppClass.applicationPrefs.getString("fileserver",
                        "https://files.example/")
                        + "badge_streak_8.png")
                .error(R.drawable.stats_indicator_circle)
                .into(streak_badge8);

        Glide.with(getApplicationContext())
                .load(AppClass.applicationPrefs.getString("fileserver",
                        "https://files.example/")
                        + "badge_streak_9.png")
                .error(R.drawable.stats_indicator_circle)
                .into(streak_badge9);
    }

    /**
     * Checks whether each badge name appears as a substring of the stored "userachievements"
     * string, so separators and order in that string do not matter. When the preference is unset
     * the empty default matches nothing and no badge is changed.
     */
    private void setupAchieved() {

        String achievements = AppClass.applicationPrefs.getString("userachievements", "");

        // "badge_streak_1" does not contain "badge1", because an underscore follows "badge", so an
        // earned streak badge does not also light a meditation badge.
        if (achievements.contains("badge1")) {
            badge1.setAlpha(1.0f);
        }
        if (achievements.contains("badge2")) {
            badge2.setAlpha(1.0f);
        }
        if (achievements.contains("badge3")) {
            badge3.setAlpha(1.0f);
        }
        if (achievements.contains("badge4")) {
            badge4.setAlpha(1.0f);
        }
        if (achievements.contains("badge5")) {
            badge5.setAlpha(1.0f);
        }
        if (achievements.contains("badge6")) {
            badge6.setAlpha(1.0f);
        }
        if (achievements.contains("badge7")) {
            badge7.setAlpha(1.0f);
        }
        if (achievements.contains("badge8")) {
            badge8.setAlpha(1.0f);
        }
        if (achievements.contains("badge9")) {
            badge9.setAlpha(1.0f);
        }

        // Same test for the streak badges, using the "badge_streak_N" names that match their tags.
        if (achievements.contains("badge_streak_1")) {
            streak_badge1.setAlpha(1.0f);
        }
        if (achievements.contains("badge_streak_2")) {
            streak_badge2.setAlpha(1.0f);
        }
        if (achievements.contains("badge_streak_3")) {
            streak_badge3.setAlpha(1.0f);
        }
        if (achievements.contains("badge_streak_4")) {
            streak_badge4.setAlpha(1.0f);
        }
        if (achievements.contains("badge_streak_5")) {
            streak_badge5.setAlpha(1.0f);
        }
        if (achievements.contains("badge_streak_6")) {
            streak_badge6.setAlpha(1.0f);
        }
        if (achievements.contains("badge_streak_7")) {
            streak_badge7.setAlpha(1.0f);
        }
        if (achievements.contains("badge_streak_8")) {
            streak_badge8.setAlpha(1.0f);
        }
        if (achievements.contains("badge_streak_9")) {
            streak_badge9.setAlpha(1.0f);
        }
    }

    /**
     * Handles the close button and all eighteen badges; any other view that reaches this listener
     * is ignored.
     */
    @Override
    public void onClick(View view) {

        int id = view.getId();

        // Finishing returns to whatever screen started this one; nothing is passed back.
        if (id == R.id.close) {
            finish();
            return;
        }

        // Only the eighteen badge ids get past this check, and each of them was given a String tag
        // in setupLevels, so the cast below does not fail.
        if (id != R.id.badge1 && id != R.id.badge2 && id != R.id.badge3
                && id != R.id.badge4 && id != R.id.badge5 && id != R.id.badge6
                && id != R.id.badge7 && id != R.id.badge8 && id != R.id.badge9
                && id != R.id.streak_badge1 && id != R.id.streak_badge2 && id != R.id.streak_badge3
                && id != R.id.streak_badge4 && id != R.id.streak_badge5 && id != R.id.streak_badge6
                && id != R.id.streak_badge7 && id != R.id.streak_badge8 && id != R.id.streak_badge9) {
            return;
        }

        // The view's tag holds the badge's level UID
        String badgeId = (String)view.getTag();
        // Tapping the fourth meditation badge, for example, starts LevelInfoActivity with
        // "lastLevelUID" set to "badge4"; tapping the fourth streak badge sends "badge_streak_4".
        startActivity(new Intent(getApplicationContext(), LevelInfoActivity.class)
                .putExtra("lastLevelUID", badgeId));
    }
}
