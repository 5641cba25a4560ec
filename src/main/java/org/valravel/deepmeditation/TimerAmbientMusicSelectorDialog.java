/*
 * Lets the user choose the timer's ambient music from a searchable list and preview a track as a
 * loop before confirming. MusicAdapter reports taps through onAudioEvent. A "music" event looks
 * the title up in the music3 table, then plays the local file under storageDir if one exists, or
 * streams it when the device is online. Two MediaPlayer instances hold the same track, and
 * scheduleCrossfade alternates them through the static handler and loopRunnable. Pause, destroy
 * and back each cancel the loop before releasing both players. Next and No Music write the choice
 * to TimerActivity.ambientMusic.
 */
package org.valravel.deepmeditation;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;

import app.ui.audio.AudioEventListener;
import app.ui.audio.MusicAdapter;

public class TimerAmbientMusicSelectorDialog extends AppCompatActivity implements View.OnClickListener, AudioEventListener {

    public ImageView backButton;
    public TextView nextButton;

    /**
     * Static, so the handler and its loop runnable are shared by every instance of this screen.
     * Each teardown path removes the runnable before nulling it so no pending start fires
     * afterwards.
     */
    public static Handler handler;
    public static Runnable loopRunnable;
    /**
     * Both players are loaded with the same track; one plays while the other waits to take over
     * near the end.
     */
    public MediaPlayer player, secondPlayer;
    public int duration = 0;
    /**
     * defaultMusicTitle starts as the timer's current choice and is what Next writes back.
     * previewingTitle holds a streamed title only until it is prepared or fails, and is reset to
     * empty in every other path.
     */
    public static String playingTitle = "none", defaultMusicTitle = "No Music", previewingTitle = "";
    /**
     * 1 or 2, naming which player the loop runnable starts next: at 1 it starts secondPlayer, at 2
     * it starts player.
     */
    public int activePlayer = 1;

    public ProgressBar loadingSpinner;
    public ImageView errorImage;
    public TextView errorStatement;
    public LinearLayout noAmbientButton, errorView;
    public AppCompatButton retryButton;

    /**
     * fileName and streamUrl keep their last values when a title lookup finds no row, so a failed
     * lookup reuses the previous track.
     */
    public String fileName = "", storageDir = "", streamUrl = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_during_selector_dialog);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        noAmbientButton = findViewById(R.id.noambientsound);
        recyclerView=findViewById(R.id.my_recycler_view);
        errorView = findViewById(R.id.errorView);
        loadingSpinner = findViewById(R.id.loadingSpinner);
        errorImage = findViewById(R.id.errorimage);
        errorStatement= findViewById(R.id.errorStatement);
        retryButton = findViewById(R.id.retrybutton);
        searchBox = findViewById(R.id.searchBox);
        // Each edit to the search box rebuilds the list adapter with the new query. Any exception
        // from the rebuild is swallowed, so typing can never crash the screen.
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    refreshSearch(TimerAmbientMusicSelectorDialog.this);
                } catch (Exception ignored) {

                }
            }
        });

        nextButton = (TextView) findViewById(R.id.next);
        backButton = (ImageView) findViewById(R.id.back);


        // Builds the first list with an empty query before the click listeners are attached.
        showSearchResults();
        
        nextButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        noAmbientButton.setOnClickListener(this);

        // Reads the timer's current selection so that pressing Next without another choice keeps
        // it unchanged.
        defaultMusicTitle = TimerActivity.ambientMusic;

        // If the state string is null or no external directory is available, files are read from
        // internal storage. Otherwise the app-specific external directory is used.
        String state = Environment.getExternalStorageState();
        File externalDir = getExternalFilesDir(null);
        if (null == state || null == externalDir)
            storageDir = getFilesDir().toString();
        else
            storageDir = externalDir.toString();
    }

    @Override
    public void onPause()
    {
        // Teardown first removes the pending loop so it cannot start a player, then stops, resets
        // and releases each player and nulls it, so nothing plays after the screen leaves the
        // foreground.
        if(loopRunnable != null) {
            if(handler != null) {
                handler.removeCallbacks(loopRunnable);
                loopRunnable = null;
            }
        }
        if(handler != null) {
            handler = null;
        }
        if(player != null){
            if(player.isPlaying()){
                player.stop();
            }
            player.reset();
            player.release();
            player = null;
        }
        if(secondPlayer != null){
            if(secondPlayer.isPlaying()){
                secondPlayer.stop();
            }
            secondPlayer.reset();
            secondPlayer.release();
            secondPlayer = null;
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Same teardown as onPause. The null checks make it harmless when onPause has already
        // released everything.
        if(loopRunnable != null) {
            if(handler != null) {
                handler.removeCallbacks(loopRunnable);
                loopRunnable = null;
            }
        }
        if(handler != null) {
            handler = null;
        }
        if(player != null){
            if(player.isPlaying()){
                player.stop();
            }
            player.reset();
            player.release();
            player = null;
        }
        if(secondPlayer != null){
            if(secondPlayer.isPlaying()){
                secondPlayer.stop();
            }
            secondPlayer.reset();
            secondPlayer.release();
            secondPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Stops any preview before the back navigation finishes the activity.
        if(loopRunnable != null) {
            if(handler != null) {
                handler.removeCallbacks(loopRunnable);
                loopRunnable = null;
            }
        }
        if(handler != null) {
            handler = null;
        }
        if(player != null){
            if(player.isPlaying()){
                player.stop();
            }
            player.reset();
            player.release();
            player = null;
        }
        if(secondPlayer != null){
            if(secondPlayer.isPlaying()){
                secondPlayer.stop();
            }
            secondPlayer.reset();
            secondPlayer.release();
            secondPlayer = null;
        }
        super.onBackPressed();

    }


    public EditText searchBox;
    public RecyclerView recyclerView;
    public RecyclerView.Adapter<MusicAdapter.MusicViewHolder> adapter;

    /**
     * Hides the loading and error views and shows the list and search box. It then replaces the
     * adapter with a new one for the current query, so each call rebuilds the list.
     */
    public final void showSearchResults(){
        errorView.setVisibility(View.GONE);
        loadingSpinner.setVisibility(View.GONE);
        errorImage.setVisibility(View.GONE);
        errorStatement.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        searchBox.setVisibility(View.VISIBLE);


        // Orientation 1 is vertical, with items not reversed.
        RecyclerView.LayoutManager layoutManager=new LinearLayoutManager(this, 1,false);
        recyclerView.setLayoutManager(layoutManager);

        String query = "";
        try{
            // Single quotes are removed from the query before it reaches MusicAdapter. If reading
            // the text fails, the query stays empty and the full list is shown.
            query = searchBox.getText().toString().replace("'","");
        }catch (Exception ignored){}
        adapter = new MusicAdapter(getApplicationContext(), TimerAmbientMusicSelectorDialog.this, query);
        recyclerView.setAdapter(adapter);

    }

    /**
     * Static entry point used by the search watcher to rebuild the given instance's list.
     */
    public static void refreshSearch(TimerAmbientMusicSelectorDialog timerSoundDialog){
        timerSoundDialog.showSearchResults();
    }

    @Override
    public void onAudioEvent(String eventName, String title){

        if(eventName.equals("music")) {

            // Both players are released before anything else, so tapping a title always stops the
            // current preview first.
            if (player != null) {
                if (player.isPlaying()) {
                    player.stop();
                }
                player.reset();
                player.release();
                player = null;
            }
            if (secondPlayer != null) {
                if (secondPlayer.isPlaying()) {
                    secondPlayer.stop();
                }
                secondPlayer.reset();
                secondPlayer.release();
                secondPlayer = null;
            }

            // Playback ends here when the title matches playingTitle or is "No Music"; the stop
            // above still takes effect.
            if(playingTitle.equals(title) || title.equals("No Music"))
                return;


            // Looks up the row for the tapped title. Its music_intName column plus ".mp3" gives
            // the local file name and the last part of the stream address.
            Cursor cursor = ApplicationClass.database.rawQuery("SELECT * FROM music3 WHERE music_title = ? ORDER BY music_title ASC", new String[]{title});
            if (cursor.moveToFirst()){
                fileName = cursor.getString(
                        cursor.getColumnIndex("music_intName")
                ) + ".mp3";
                streamUrl = "https://files.deepmeditate.com/file/deepmeditatebucket/"+fileName;
            }

            // The loop begins by starting secondPlayer, because player starts first on its own.
            activePlayer = 1;

            File file = new File(storageDir+"/Deep Relax/Deep Meditation/Music/"+fileName);
            // A missing file, or one of 100 bytes or less, counts as not downloaded, so the track
            // is streamed instead.
            if (!file.exists() || file.length() <= 100) {
                boolean isOnline = false;
                Context context = getApplicationContext().getApplicationContext();
                try {
                    ConnectivityManager cm =
                            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo netInfo = cm.getActiveNetworkInfo();
                    // Stays false when the connectivity service throws or reports no active
                    // network, which leads to the offline toast.
                    isOnline = netInfo != null && netInfo.isConnectedOrConnecting();

                } catch (Exception ignored) {
                }
                if (isOnline) {
                    try {

                        player = new MediaPlayer();
                        secondPlayer = new MediaPlayer();
                        player.setDataSource(
                                streamUrl
                        );
                        // Asynchronous preparation keeps the network fetch off the UI thread;
                        // playback begins in the prepared listener below.
                        player.prepareAsync();

                        // Marks the title as loading until the stream is prepared or fails.
                        previewingTitle = title;

                        // Returning true marks the error as handled. previewingTitle is cleared
                        // and the list redrawn so the loading state disappears.
                        player.setOnErrorListener((mp, what, extra) -> {
                            previewingTitle = "";
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            return true;
                        });

                        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                // The check skips playback when the players were released while
                                // the stream was still preparing.
                                if (player != null && mp != null) {
                                    mp.start();

                                    try {
                                        // The second player is loaded only after the first has
                                        // started, so it is ready when the loop hands over.
                                        secondPlayer.setDataSource(
                                                streamUrl
                                        );

                                        secondPlayer.prepareAsync();

                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }


                                    scheduleCrossfade();
                                }

                                // Runs even when playback was skipped, so the loading marker is
                                // always cleared once preparation ends.
                                previewingTitle = "";
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }

                            }
                        });

                    } catch (IOException e) {
                        previewingTitle = "";
                        Toast.makeText(getApplicationContext(), "Oh no, we encountered an issue while trying to stream " + title, Toast.LENGTH_LONG).show();
                    }
                } else {
                    previewingTitle = "";
                    Toast.makeText(getApplicationContext(), "You need to be connected to the internet in order to preview " + title, Toast.LENGTH_LONG).show();
                }

            } else {
                try {
                    previewingTitle = "";

                    player = new MediaPlayer();
                    secondPlayer = new MediaPlayer();
                    player.setDataSource(
                            storageDir + "/Deep Relax/Deep Meditation/Music/" + fileName
                    );
                    // Local files are prepared synchronously before the listener is set.
                    player.prepare();
                    player.setOnPreparedListener(mp -> {
                        if (player == null || mp == null)
                            return;

                        mp.start();

                        try {
                            secondPlayer.setDataSource(
                                    storageDir + "/Deep Relax/Deep Meditation/Music/" + fileName
                            );

                            secondPlayer.prepareAsync();

                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        scheduleCrossfade();

                    });

                } catch (IOException e) {
                    e.printStackTrace();
                }


            }

            // Closed at the end of the "music" branch after every playback path. Nothing returns
            // between the query and this line.
            cursor.close();
        }

        if(eventName.equals("refresh")) {
            if(title.equals("now"))
            {
                if(adapter != null){
                    adapter.notifyDataSetChanged();
                }
            }
        }

    }


    @Override
    public void onClick(View v) {

        switch(v.getId()){
            case R.id.next:
                // Writes back defaultMusicTitle, which is the value read in onCreate unless it has
                // been reassigned since.
                TimerActivity.ambientMusic = defaultMusicTitle;
                finish();
                break;
            case R.id.noambientsound:
                // Clears the ambient selection with the same "No Music" title that onAudioEvent
                // treats as silence.
                TimerActivity.ambientMusic = "No Music";
                finish();
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * Replaces any previous loop with a new handler, then schedules the first handover 100 ms
     * before player's track ends. Must run after player is prepared, because it reads the track
     * duration.
     */
    public final void scheduleCrossfade() {
        if (loopRunnable != null) {
            if (handler != null) {
                handler.removeCallbacks(loopRunnable);
                loopRunnable = null;
            }
        }
        if (handler != null) {
            handler = null;
        }

        duration = player.getDuration();

        handler = new Handler();
        // Starts the two players in turn shortly before each track ends, so playback loops without a gap
        loopRunnable = new Runnable() {
            public void run() {

                // Starts the idle player and flips activePlayer. For example, from 1 it starts
                // secondPlayer and sets 2, and on the next run it starts player and sets 1. When
                // the checked player is null the runnable stops rescheduling.
                if (player != null && activePlayer == 1) {
                    secondPlayer.start();
                    activePlayer = 2;
                } else if (secondPlayer != null && activePlayer == 2) {
                    player.start();
                    activePlayer = 1;
                } else {
                    return;
                }
                // Reschedules one track length minus 100 ms later. A 30000 ms track hands over
                // every 29900 ms, so each start overlaps the end of the other player's track.
                handler.postDelayed(this, duration - 100);
            }
        };
        handler.postDelayed(loopRunnable, duration - 100);
    }
}
