package org.valravel.deepmeditation.Tabs.Sleep;

import org.valravel.deepmeditation.R;
import org.valravel.deepmeditation.Tabs.Meditate.MeditationInfoActivity;

/**
 * Story detail: the meditation detail screen for a story (content4 type 'story'), with its own
 * extra, layout, scroll offset, narrator preference (preferred_story_narrator) and favorites list
 * (sleep_favorites).
 */
public class StoryInfoActivity extends MeditationInfoActivity {
    public static int scrollY;

    public StoryInfoActivity() {
        type = "story";
        favoritesKey = "sleep_favorites";
    }

    @Override
    public String getContentUID() {
        return getIntent().getStringExtra("lastStoryUID");
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_story_info;
    }

    @Override
    public int getSavedScrollY() {
        return scrollY;
    }

    @Override
    public void setSavedScrollY(int y) {
        scrollY = y;
    }
}
