/*
 * Prepares a meditation, story, music or sound item for playback, hands it to AppService and then
 * opens AudioPlayerActivity. onStart starts the service and binds to it, and only when the binding
 * arrives does getContentInfo read the item's content4 row and pick its local audio file. The item
 * then plays at once, or is first downloaded through ATDownloadFromURL while a progress screen
 * replaces the default one. The cancel, stream-preference and back controls each stop a running
 * download before leaving, and failures in lookup, service start, download or launch show a toast
 * and finish.
 */
package org.valravel.deepmeditation.Tabs;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.io.File;
import java.util.HashMap;

import org.valravel.deepmeditation.AppClass;
import org.valravel.deepmeditation.AppService;
import org.valravel.deepmeditation.R;
import org.valravel.deepmeditation.Custom.ATDownloadFromURL;
import org.valravel.deepmeditation.Tabs.Settings.SettingsActivity;
import org.valravel.deepmeditation.Tools.AnalyticsTool;
import org.json.JSONArray;
import org.json.JSONObject;

public class ContentLaunchActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * These fields are filled by getContentInfo: uid and queue from intent extras, the rest from
     * the content4 row, and type decides which player call launchContent makes.
     */
    private String type, uid, queue, title, subtitle, image, audio, audio_two, tags, json;
    private int duration_minutes, premium;
    /**
     * Built by joining AppClass.ROOT_DIR with the chosen audio column value; it stays null until
     * getContentInfo finds the row.
     */
    private File audioFile;

    private RelativeLayout downloadScreen, defaultScreen;
    private CircularProgressBar downloadProgress;
    private TextView cancelDownloadButton, preferStream;

    /**
     * Holds the running download and is cleared only after a successful finish, so the cancel
     * paths can tell whether there is anything to stop.
     */
    private ATDownloadFromURL downloadTask;

    /**
     * Set when the binding completes and cleared on disconnect; launchContent refuses to play
     * while it is null.
     */
    public AppService appService = null;
    private final ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            // Only a connection to the AppService component goes on to load and play content.
            if (className.getClassName().equals("org.valravel.deepmeditation.AppService")) {
                appService = ((AppService.ContainsLocal) service).getInstance();
                // Any players left from earlier content are reset before the new item is loaded.
                appService.resetAllPlayers();

                getContentInfo();

                // Play right away if the audio is already on disk, otherwise download or stream it
                if (audioFile != null && audioFile.exists() && audioFile.length() > 100) {
                    launchContent();
                } else {
                    // Only meditations are downloaded first, and only while the preference is on
                    // (it defaults to true); stories, music, sounds and meditations with the
                    // preference off go straight to launchContent.
                    if (type != null && type.equals("meditation") && AppClass.applicationPrefs.getBoolean("playback_download_over_stream", true)) {
                        downloadFile(uid);
                    } else {
                        launchContent();
                    }
                }
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            appService = null;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppClass appClass = (AppClass) getApplication();
        setTheme(appClass.getDefaultTheme());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_content);

        //Send Analytics Data
        HashMap<String, String> eventProperties = new HashMap<>();
        eventProperties.put("Screen Name", this.getClass().getSimpleName());
        AnalyticsTool analyticsTool = new AnalyticsTool(getApplicationContext());
        analyticsTool.track("Screen Viewed", eventProperties);

        preferStream = findViewById(R.id.preferStream);
        downloadScreen = findViewById(R.id.downloadScreen);
        defaultScreen = findViewById(R.id.defaultScreen);

        downloadScreen.setVisibility(View.GONE);
        defaultScreen.setVisibility(View.VISIBLE);

        downloadProgress = findViewById(R.id.downloadProgress);
        cancelDownloadButton = findViewById(R.id.cancelDownloadButton);

        preferStream.setOnClickListener(this);
        cancelDownloadButton.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        Intent serviceIntent = new Intent(this, AppService.class);
        serviceIntent.setAction("SERVICE_START_FOREGROUND");

        // On Android 8.0 and later the service is started with startForegroundService; if that
        // throws, a toast shows and the screen finishes, yet bindService below still runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                startForegroundService(serviceIntent);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "There was an error starting the content, please try again", Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            startService(serviceIntent);
        }

        // Binding is what fires onServiceConnected, so content lookup and playback wait until the
        // service is reachable.
        bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
    }

    private void getContentInfo() {
        uid = getIntent().getStringExtra("contentUID");
        queue = getIntent().getStringExtra("queue");

        Cursor cursor = AppClass.applicationDatabase.rawQuery("SELECT * FROM content4 WHERE uid = ? LIMIT 1", new String[]{uid});

        if (cursor != null && cursor.moveToFirst()) {
            type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
            title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
            subtitle = cursor.getString(cursor.getColumnIndexOrThrow("subtitle"));
            image = cursor.getString(cursor.getColumnIndexOrThrow("image"));
            audio = cursor.getString(cursor.getColumnIndexOrThrow("audio"));
            audio_two = cursor.getString(cursor.getColumnIndexOrThrow("audio_two"));
            duration_minutes = cursor.getInt(cursor.getColumnIndexOrThrow("duration_minutes"));
            tags = cursor.getString(cursor.getColumnIndexOrThrow("tags"));
            json = cursor.getString(cursor.getColumnIndexOrThrow("json"));
            premium = cursor.getInt(cursor.getColumnIndexOrThrow("premium"));
            cursor.close();

            // With two recordings, pick the one read by the user's preferred narrator
            if (audio_two != null && !audio_two.equals("")) {
                String narrator1 = "";
                String narrator2 = "";
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    JSONArray jsonArray = jsonObject.getJSONArray("audio_metadata");

                    // With fewer than two metadata entries, or any parse error, both narrator ids
                    // stay empty.
                    if (jsonArray.length() >= 2) {
                        narrator1 = ((JSONObject) jsonArray.get(0)).getString("narrator_uid");
                        narrator2 = ((JSONObject) jsonArray.get(1)).getString("narrator_uid");
                    }
                } catch (Exception e) {

                }

                // The preference key is built from the type, e.g. preferred_meditation_narrator; a
                // match with the first narrator picks audio, a match with the second picks
                // audio_two, and anything else falls back to audio.
                if (AppClass.applicationPrefs.getString("preferred_" + type + "_narrator", "").equals(narrator1)) {
                    audioFile = new File(AppClass.ROOT_DIR + audio);
                } else if (AppClass.applicationPrefs.getString("preferred_" + type + "_narrator", "").equals(narrator2)) {
                    audioFile = new File(AppClass.ROOT_DIR + audio_two);
                } else {
                    audioFile = new File(AppClass.ROOT_DIR + audio);
                }
            } else {
                audioFile = new File(AppClass.ROOT_DIR + audio);
            }

            // Types outside these four end the screen here; they are the same four that
            // launchContent's branches handle.
            if (!(type != null && (type.equals("meditation") || type.equals("story") || type.equals("music") || type.equals("sound")))) {
                Toast.makeText(getApplicationContext(), "There was an error, please try again", Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            Toast.makeText(getApplicationContext(), "There was an error, please try again", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Cancel closes the screen whether or not a download was running.
        if (id == R.id.cancelDownloadButton) {
            if (downloadTask != null) {
                cancelDownload();
            }
            finish();
        } else if (id == R.id.preferStream) {
            if (downloadTask != null) {
                cancelDownload();
            }
            // The settings screen is asked to jump to the same preference key that
            // onServiceConnected reads to choose between downloading and launching.
            startActivity(new Intent(getApplicationContext(), SettingsActivity.class).putExtra("jump_to_option", "playback_download_over_stream"));
            finish();
        }
    }

    private void downloadFile(String downloadID) {
        if (downloadID != null) {
            downloadTask = new ATDownloadFromURL(downloadID, true, new ATDownloadFromURL.IOnAsyncResponse() {
                @Override
                public void processStarted(String message) {
                    updateDefaultScreen("download");
                }

                @Override
                public void processProgressed(int progress) {
                    downloadProgress.setProgress(progress);
                }

                @Override
                public void processFinish(String error) {
                    // The default screen returns before the outcome is handled, on both success
                    // and error.
                    updateDefaultScreen("default");

                    if (error != null) {
                        Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        // downloadTask is cleared only after launchContent has been called, while
                        // an error leaves it set and finishes with the error text shown.
                        launchContent();
                        downloadTask = null;
                    }
                }
            });
            downloadTask.execute();
        }
    }

    private void updateDefaultScreen(String mode) {
        // Visibility changes are posted with runOnUiThread so the download callbacks may call this
        // from any thread; any mode other than download restores the default screen.
        runOnUiThread(() -> {
            if (mode.equals("download")) {
                defaultScreen.setVisibility(View.GONE);
                downloadScreen.setVisibility(View.VISIBLE);
            } else {
                defaultScreen.setVisibility(View.VISIBLE);
                downloadScreen.setVisibility(View.GONE);
            }
        });
    }

    private void launchContent() {
        if (appService != null && type != null) {
            // Meditations and stories go to the voice player by uid, while music and sound first
            // reset the voice player, set music volume to full (1.0) and start music with the
            // queue extra.
            if (type.equals("meditation") || type.equals("story")) {
                appService.startVoice(uid);
            } else if (type.equals("music") || type.equals("sound")) {
                appService.resetVoicePlayer();
                appService.setMusicVolume(1.0f);
                appService.startMusic(uid, true, queue);
            }
            // The player screen opens once any playable type has been started, and this screen
            // finishes so it no longer stays behind the player.
            startActivity(new Intent(getApplicationContext(), AudioPlayerActivity.class));
            finish();
            return;
        }

        // This is reached when the service isn't bound yet or no type was loaded.
        Toast.makeText(getApplicationContext(), "There was an error, please try again", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onBackPressed() {
        // A running download is stopped before the normal back handling closes the screen.
        if (downloadTask != null) {
            cancelDownload();
        }
        super.onBackPressed();
    }

    private void cancelDownload() {
        try {
            if (downloadTask != null) {
                // cancel(true) also allows interrupting the task's thread; any exception from
                // cancelling is ignored, and the toast still shows.
                downloadTask.cancel(true);
            }
        } catch (Exception e) {

        }
        Toast.makeText(getApplicationContext(), "Download cancelled", Toast.LENGTH_SHORT).show();
    }
}
