/*
 * Lets the user choose the timer's starting bell from BellAdapter's list and preview it. A "music"
 * event from the adapter stops any current preview, then loops the chosen bundled sound through
 * two MediaPlayer instances that the static handler and loopRunnable start in turn. "Vibrate"
 * gives a one-second vibration instead, and "None" only stops playback. Pause, destroy and back
 * all cancel the loop and release both players. Next stores selectedTone in
 * TimerActivity.startingBell.
 */
package org.valravel.deepmeditation;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.audio.AudioEventListener;
import app.ui.audio.BellAdapter;

public class TimerBellSelectorDialog extends AppCompatActivity implements View.OnClickListener, AudioEventListener {

    public ImageView backButton;
    public TextView nextButton;
    public RecyclerView recyclerView;
    public RecyclerView.Adapter<BellAdapter.BellViewHolder> adapter;

    /**
     * Shared by every instance of this screen. Each teardown removes the runnable from the handler
     * before dropping them.
     */
    public static Handler handler;
    public static Runnable loopRunnable;
    public MediaPlayer player, secondPlayer;
    /**
     * Names the player the loop starts next: at 1 it starts secondPlayer, at 2 it starts player.
     */
    public int activePlayer = 1;
    public int duration = 0;
    public static String playingTone = "none", selectedTone = "Vibrate";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bell_starting_selector_dialog);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        recyclerView=findViewById(R.id.my_recycler_view);

        RecyclerView.LayoutManager layoutManager=new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new BellAdapter(getApplicationContext(), TimerBellSelectorDialog.this);
        recyclerView.setAdapter(adapter);

        nextButton = (TextView) findViewById(R.id.next);
        backButton = (ImageView) findViewById(R.id.back);


        nextButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // Starts from the timer's current bell, so Next with no new choice keeps it unchanged.
        selectedTone = TimerActivity.startingBell;
    }

    @Override
    public void onPause()
    {
        // Cancels the pending loop before releasing the players so no scheduled start reaches a
        // released player.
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
        // Same teardown as onPause. The null checks make a repeat call harmless.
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
        // Stops the preview before the back navigation finishes the screen.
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

    @Override
    public void onAudioEvent(String eventName, String Title){
        if(eventName.equals("music")) {

            // The loop is cancelled and the players are released here. A new tone creates fresh
            // ones through MediaPlayer.create below.
            if (loopRunnable != null && handler != null) {
                handler.removeCallbacks(loopRunnable);
            }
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

            // A new sound plays only when the title differs from playingTone and is neither
            // "Vibrate" nor "None"; otherwise the stop above is the whole effect.
            if(!playingTone.equals(Title) && !Title.equals("Vibrate") && !Title.equals("None")) {

                // Titles that match none of the names below fall back to the gentle chime.
                int startId = R.raw.gentle_chime;
                if(Title.equals("Gentle Chime"))
                    startId = R.raw.gentle_chime;
                else if(Title.equals("Gamelan Gong"))
                    startId = R.raw.gamelan_gong;
                else if(Title.equals("Subtle Gong"))
                    startId = R.raw.subtle_gong;
                else if(Title.equals("Meditation Bell"))
                    startId = R.raw.meditation_bell;
                else if(Title.equals("Tibetan Bell"))
                    startId = R.raw.tibetan_bell;
                else if(Title.equals("Zen Bell"))
                    startId = R.raw.zen_bell;
                

                // Both players load the same raw resource. MediaPlayer.create returns them already
                // prepared, so the duration can be read and playback started at once.
                player = MediaPlayer.create(getApplicationContext(), startId);
                secondPlayer = MediaPlayer.create(getApplicationContext(), startId);

                duration = player.getDuration();
                player.start();

                // player is playing, so the first handover starts secondPlayer.
                activePlayer = 1;
                if(loopRunnable != null) {
                    if(handler != null) {
                        handler.removeCallbacks(loopRunnable);
                        loopRunnable = null;
                    }
                }
                if(handler != null) {
                    handler = null;
                }

                // A new handler replaces the old one, so only this loop remains scheduled.
                handler = new Handler();
                // Starts the two players in turn shortly before each sound ends, so it loops without a gap
                loopRunnable = new Runnable() {
                    public void run() {

                        // Alternates the players, flipping activePlayer each time. The runnable
                        // stops rescheduling once the checked player is null or the state matches
                        // neither case.
                        if (player != null && activePlayer == 1) {
                            secondPlayer.start();
                            activePlayer = 2;
                        } else {
                            if (secondPlayer == null || activePlayer != 2)
                                return;

                            player.start();
                            activePlayer = 1;
                        }
                        // Reposts one sound length minus 100 ms later. A 5000 ms bell hands over
                        // every 4900 ms, so the next copy starts before the current one ends.
                        handler.postDelayed(this, duration - 100);
                    }
                };
                handler.postDelayed(loopRunnable, duration - 100);

            }
            else if(Title.equals("Vibrate")) {
                // Vibrates once for 1000 ms. API 26 (O) and later use a VibrationEffect at default
                // amplitude; older versions use the millisecond overload.
                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(1000, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    vibrator.vibrate(1000);
                }
            }
        }
        if(eventName.equals("refresh")) {
            if(Title.equals("now"))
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
                // Saves the tone held in selectedTone; Back leaves the timer's bell untouched.
                TimerActivity.startingBell = selectedTone;
                finish();
                break;

            case R.id.back:
                finish();
                break;
        }
    }


}
