package org.valravel.deepmeditation;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import org.valravel.deepmeditation.Onboarding.OnboardingActivity;
import org.valravel.deepmeditation.Tools.AnalyticsTool;

import java.util.HashMap;

/**
 * The launcher, and what every notification and widget opens: the onboarding until it is
 * complete, then the main screen.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(((AppClass) getApplication()).getDefaultTheme());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        HashMap<String, String> properties = new HashMap<>();
        properties.put("Screen Name", getClass().getSimpleName());
        new AnalyticsTool(getApplicationContext()).track("Screen Viewed", properties);

        // The reminder receivers post only once the app has been opened.
        AppClass.applicationPrefs.edit().putLong("lastOpened", System.currentTimeMillis()).apply();
        new Sync(getApplicationContext()).syncApp();

        if (AppClass.applicationPrefs.getBoolean("chime_on_open", true)) {
            MediaPlayer chime = MediaPlayer.create(getApplicationContext(), R.raw.gentle_chime);
            chime.setOnCompletionListener(MediaPlayer::release);
            chime.start();
        }

        if (AppClass.applicationPrefs.getBoolean("onboarding_complete", false)) {
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
        } else {
            startActivity(new Intent(getApplicationContext(), OnboardingActivity.class));
        }
        finish();
    }
}
