/*
 * Applies a fixed theme, logs a screen view, then waits for the embedded player to report that it
 * is ready and only then loads the video id taken from the intent. The player view is registered
 * as a lifecycle observer of the activity, and the close view finishes the activity.
 */
package org.valravel.deepmeditation;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import java.util.HashMap;

import org.valravel.deepmeditation.Tools.AnalyticsTool;

/**
 * Plays the YouTube video whose id arrives in the "videoID" extra.
 */
public class YouTubeActivity extends AppCompatActivity implements View.OnClickListener {
    private YouTubePlayerView youTubePlayerView;
    private ImageView close;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Uses a fixed style rather than the app's default theme, applied before super.onCreate so
        // the inflated views pick it up.
        setTheme(R.style.YouTubeTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube);

        HashMap<String, String> eventProperties = new HashMap<>();
        eventProperties.put("Screen Name", this.getClass().getSimpleName());
        new AnalyticsTool(getApplicationContext()).track("Screen Viewed", eventProperties);

        // May be null if the extra is missing. It is captured by the listener and used only once
        // the player is ready.
        String videoID = getIntent().getStringExtra("videoID");

        close = findViewById(R.id.close);
        close.setOnClickListener(this);

        youTubePlayerView = findViewById(R.id.youTubePlayerView);
        // The view follows this screen's lifecycle (pauses and releases with it).
        getLifecycle().addObserver(youTubePlayerView);
        // Videos can only be loaded after onReady, so the id waits in this listener; loadVideo
        // starts playback at second 0.
        youTubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
            @Override
            public void onReady(@NonNull YouTubePlayer youTubePlayer) {
                youTubePlayer.loadVideo(videoID, 0f);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only the close view is registered, so other ids are ignored.
        if (view.getId() == R.id.close) {
            finish();
        }
    }
}
