/*
 * Shows one achievement level, chosen by the "lastLevelUID" intent extra. The image, title and
 * subtitle come from AchievementsData, and the close button finishes the screen.
 */
package org.valravel.deepmeditation.Tabs.Profile;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.HashMap;

import org.valravel.deepmeditation.AppClass;
import org.valravel.deepmeditation.Data.AchievementsData;
import org.valravel.deepmeditation.R;
import org.valravel.deepmeditation.Tools.AnalyticsTool;

public class LevelInfoActivity extends AppCompatActivity implements View.OnClickListener{
    private String uid;
    private ImageView badgeImage;
    private TextView badgeTitle;
    private TextView badgeSubtitle;
    private ImageView close;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(((AppClass) this.getApplication()).getDefaultTheme());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level_info);

        //analytics
        HashMap<String, String> properties = new HashMap<>();
        properties.put("Screen Name", getClass().getSimpleName());
        new AnalyticsTool(getApplicationContext()).track("Screen Viewed", properties);

        // Read before setupLevel, which looks up the achievement by this id.
        uid = getIntent().getStringExtra("lastLevelUID");

        close = findViewById(R.id.close);
        badgeImage = findViewById(R.id.badgeImage);
        badgeTitle = findViewById(R.id.badgeTitle);
        badgeSubtitle = findViewById(R.id.badgeSubtitle);

        setupLevel();

        close.setOnClickListener(this);
    }

    private void setupLevel() {
        AchievementsData aD = new AchievementsData(getApplicationContext());
        AchievementsData.Achievement achievement = aD.getAchievement(uid);
        String fileserver = AppClass.applicationPrefs.getString("fileserver", "https://fileserver.example/");
        // The image URL is the "fileserver" preference, or its default when unset, with the
        // achievement's image path appended directly; Glide loads it and crops it to a circle.
        Glide.with(getApplicationContext()).load(fileserver + achievement.image).apply(RequestOptions.circleCropTransform()).into(badgeImage);
        badgeTitle.setText(achievement.title);
        badgeSubtitle.setText(achievement.subtitle);
    }

    @Override
    public void onClick(View v) {
        int ID = v.getId();
        if (ID == R.id.close) {finish();}
    }
}
