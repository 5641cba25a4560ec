package org.valravel.deepmeditation.Tabs;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.skydoves.elasticviews.ElasticLayout;

import java.util.HashMap;

import org.valravel.deepmeditation.AppClass;
import org.valravel.deepmeditation.AppService;
import org.valravel.deepmeditation.R;
import org.valravel.deepmeditation.Tabs.Meditate.MeditationInfoActivity;
import org.valravel.deepmeditation.Tools.AnalyticsTool;
import org.valravel.deepmeditation.Tools.TimeTool;

/**
 * The player screen over AppService: shows what plays (the voice track, else the music track),
 * play/pause, 10 s rewind/forward, the position, previous/next in a music queue, mute of the
 * background music and the favorite toggle. Closing leaves playback running.
 */
public class AudioPlayerActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView close, hero, rewind, forward, previous, next, playbackIcon, muteMusic, favorite;
    private TextView titleTV, subtitleTV, currentPosTV, invertPosTV;
    private SeekBar clockingSeekbar;
    private ElasticLayout playback;
    private ProgressBar playButtonSpinner;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            updatePosition();
            handler.postDelayed(this, 1000);
        }
    };
    private DataUpdateReceiver dataUpdateReceiver;

    public AppService appService = null;
    private final ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            if (className.getClassName().equals("org.valravel.deepmeditation.AppService")) {
                appService = ((AppService.ContainsLocal) service).getInstance();
                updateTrackDetails();
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            appService = null;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(((AppClass) getApplication()).getDefaultTheme());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_player);

        HashMap<String, String> eventProperties = new HashMap<>();
        eventProperties.put("Screen Name", this.getClass().getSimpleName());
        new AnalyticsTool(getApplicationContext()).track("Screen Viewed", eventProperties);

        close = findViewById(R.id.close);
        hero = findViewById(R.id.hero);
        titleTV = findViewById(R.id.titleTV);
        subtitleTV = findViewById(R.id.subtitleTV);
        clockingSeekbar = findViewById(R.id.clockingSeekbar);
        currentPosTV = findViewById(R.id.meditation1CurrentPosTV);
        invertPosTV = findViewById(R.id.meditation1InvertPosTV);
        rewind = findViewById(R.id.rewind);
        forward = findViewById(R.id.forward);
        previous = findViewById(R.id.previous);
        next = findViewById(R.id.next);
        playback = findViewById(R.id.playback);
        playbackIcon = findViewById(R.id.playbackIcon);
        playButtonSpinner = findViewById(R.id.playButtonSpinner);
        muteMusic = findViewById(R.id.muteMusic);
        favorite = findViewById(R.id.favorite);

        close.setOnClickListener(this);
        rewind.setOnClickListener(this);
        forward.setOnClickListener(this);
        previous.setOnClickListener(this);
        next.setOnClickListener(this);
        playback.setOnClickListener(this);
        muteMusic.setOnClickListener(this);
        favorite.setOnClickListener(this);

        clockingSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && appService != null) {
                    if (isVoice()) appService.setVoicePosition(progress);
                    else appService.setMusicPosition(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        bindService(new Intent(this, AppService.class), mConnection, Context.BIND_AUTO_CREATE);

        dataUpdateReceiver = new DataUpdateReceiver();
        IntentFilter filter = new IntentFilter(AppService.ACTIVITY_REFRESH_CURRENT_TRACK_DETAILS);
        filter.addAction(AppService.ACTIVITY_CONTENT_ENDED);
        filter.addAction(AppService.ACTIVITY_ALERT_SERVICE_KILLED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(dataUpdateReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(dataUpdateReceiver, filter);
        }
        handler.post(ticker);
    }

    @Override
    protected void onStop() {
        handler.removeCallbacks(ticker);
        try {
            unregisterReceiver(dataUpdateReceiver);
        } catch (Exception ignored) {
        }
        try {
            unbindService(mConnection);
        } catch (Exception ignored) {
        }
        appService = null;
        super.onStop();
    }

    /**
     * A voice track (meditation, story) takes precedence over the music under it.
     */
    private boolean isVoice() {
        return AppService.fileUIDVoice != null;
    }

    private String currentType() {
        return isVoice() ? AppService.fileTypeVoice : AppService.fileTypeMusic;
    }

    private String currentUID() {
        return isVoice() ? AppService.fileUIDVoice : AppService.fileUIDMusic;
    }

    /**
     * The favorites list of a type, as ContentListActivity reads them: stories are kept with
     * sleep, sounds with music.
     */
    private String favoritesKey() {
        String type = currentType();
        if ("story".equals(type)) return "sleep_favorites";
        if ("sound".equals(type)) return "music_favorites";
        return type + "_favorites";
    }

    private void updateTrackDetails() {
        if (appService == null) return;
        if (currentUID() == null) {
            // Nothing is loaded any more (ended or stopped).
            finish();
            return;
        }
        titleTV.setText(isVoice() ? AppService.fileTitleVoice : AppService.fileTitleMusic);
        subtitleTV.setText(isVoice() ? AppService.fileSubtitleVoice : AppService.fileSubtitleMusic);
        Glide.with(getApplicationContext()).load(isVoice() ? AppService.fileImagePathVoice : AppService.fileImagePathMusic).into(hero);

        boolean queued = !isVoice() && AppService.musicQueue != null;
        previous.setVisibility(queued ? View.VISIBLE : View.GONE);
        next.setVisibility(queued ? View.VISIBLE : View.GONE);

        boolean musicUnderVoice = isVoice() && appService.isMusicInitialized();
        muteMusic.setVisibility(musicUnderVoice ? View.VISIBLE : View.GONE);
        muteMusic.setImageResource(appService.getMusicVolume() > 0f ? R.drawable.ic_volume_up_black_24dp : R.drawable.ic_volume_mute);

        favorite.setImageResource(MeditationInfoActivity.isFavorite(favoritesKey(), currentUID()) ? R.drawable.ic_baseline_favorite_red_24 : R.drawable.ic_favorite_border_48dp);

        boolean loading = isVoice() ? AppService.isLoadingHintVoice : AppService.isLoadingHintMusic;
        playButtonSpinner.setVisibility(loading ? View.VISIBLE : View.GONE);
        playbackIcon.setVisibility(loading ? View.GONE : View.VISIBLE);
        playbackIcon.setImageResource(appService.isAnyPlaying() ? R.drawable.ic_icon_pause : R.drawable.ic_icon_play);
        updatePosition();
    }

    private void updatePosition() {
        if (appService == null || currentUID() == null) return;
        int position = isVoice() ? appService.getVoicePosition() : appService.getMusicPosition();
        int duration = isVoice() ? appService.getVoiceDuration() : appService.getMusicDuration();
        clockingSeekbar.setMax(duration);
        clockingSeekbar.setProgress(position);
        currentPosTV.setText(TimeTool.secondsToTime(position / 1000L));
        invertPosTV.setText("-" + TimeTool.secondsToTime((duration - position) / 1000L));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.close) {
            finish();
        } else if (appService == null) {
            return;
        } else if (id == R.id.playback) {
            if (appService.isAnyPlaying()) appService.pauseAll();
            else appService.playAll();
        } else if (id == R.id.rewind) {
            if (isVoice()) appService.rewindVoice();
            else appService.rewindMusic();
        } else if (id == R.id.forward) {
            if (isVoice()) appService.forwardVoice();
            else appService.forwardMusic();
        } else if (id == R.id.previous) {
            appService.previousMusic();
        } else if (id == R.id.next) {
            appService.nextMusic();
        } else if (id == R.id.muteMusic) {
            appService.setMusicVolume(appService.getMusicVolume() > 0f ? 0f : 0.66f);
        } else if (id == R.id.favorite) {
            MeditationInfoActivity.setFavorite(favoritesKey(), currentUID(), !MeditationInfoActivity.isFavorite(favoritesKey(), currentUID()));
        }
        updateTrackDetails();
    }

    private class DataUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AppService.ACTIVITY_REFRESH_CURRENT_TRACK_DETAILS.equals(intent.getAction())) {
                updateTrackDetails();
            } else {
                // The content ended or the service was stopped.
                finish();
            }
        }
    }
}
