/*
 * Runs the meditation timer screen as a front end to TimerService: it starts and binds that
 * service, then mirrors the service's state through broadcasts. On first binding with a "startNew"
 * launch intent it writes the session settings (duration, mode, bells, music, chime interval) into
 * TimerService's static fields, and on later bindings it only asks for a UI refresh. The
 * TimerStatusReceiver is registered in onResume and unregistered in onPause, so broadcasts only
 * update views while the screen is in the foreground. Buttons and the back key call into the bound
 * service or send it action intents.
 */
package org.valravel.deepmeditation;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;

public class TimerStatusActivity extends AppCompatActivity implements View.OnClickListener {

    public ImageView startPauseButton, playPauseButton, cancelButton;
    public ProgressBar spinner, startSpinner;
    public TextView timeText, musicInfo, startTimerButton;
    public RelativeLayout initOverlay, endingOverlay;
    public CircularProgressBar circularProgressBar;

    /**
     * Null until onServiceConnected runs and set back to null on disconnect, so code reached
     * before binding or after a disconnect must check it.
     */
    public TimerService timerService;


    /**
     * activityIntent holds the launch intent; its extras are cleared after the first binding so a
     * later rebinding takes the restore path instead of reloading settings.
     */
    public Intent serviceIntent=null,activityIntent=null;
    public TimerStatusReceiver receiver;



    /**
     * The theme is chosen before super.onCreate and setContentView so the inflated views pick it
     * up.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {

        //choose what theme to apply
        if (ApplicationClass.prefs.getBoolean("NIGHT_MODE",false))
            setTheme(R.style.DarkAppTheme);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer_status);

        activityIntent=getIntent();
        initOverlay=(RelativeLayout) findViewById(R.id.overLayInit);
        endingOverlay=(RelativeLayout) findViewById(R.id.overLayInit2);
        startTimerButton = (TextView) findViewById(R.id.startTimerBut);

        TextView header = (TextView) findViewById(R.id.header);

        playPauseButton = (ImageView) findViewById(R.id.playpause);
        spinner = (ProgressBar) findViewById(R.id.spinner);
        startPauseButton = (ImageView) findViewById(R.id.startpause);
        musicInfo = (TextView) findViewById(R.id.musicinfo);
        startSpinner = (ProgressBar) findViewById(R.id.startSpinner);
        cancelButton = (ImageView) findViewById(R.id.cancel);
        timeText = (TextView) findViewById(R.id.time);
        LinearLayout controlPanel = (LinearLayout) findViewById(R.id.controlpanel);

        circularProgressBar=(CircularProgressBar) findViewById(R.id.circularProgressBar);
        // The ring uses a 0 to 1000 scale and starts full; the receiver lowers it as time elapses.
        circularProgressBar.setProgressMax(1000);
        circularProgressBar.setProgress(1000);

        startTimerButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        startPauseButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

    //start service if not already started
    serviceIntent=new Intent(this,TimerService.class);
    serviceIntent.setAction("TIMER_ACTION_START_FOREGROUND_SERVICE");
    // Starting the service as well as binding keeps it running after this activity unbinds;
    // BIND_AUTO_CREATE creates it if the start has not yet taken effect.
    startService(serviceIntent);
    bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
}

    /**
     * Updates views for each action registered in onResume; it reads the bound service and
     * TimerService's static fields, and any unknown or null action is ignored.
     */
    public class TimerStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction(); if (action == null) action="";

            switch (action){

                case "BOUND_ACTIVITY_ENDING_SERVICE_HINT":
                    endingOverlay.setVisibility(View.VISIBLE);
                    break;
                case "TIMER_BOUND_ACTIVITY_REFRESH_PLAY_PAUSE_STATE":
                    //update the timer UI
                    if(timerService!=null && timerService.isTicking()) {
                        startPauseButton.setImageResource(R.drawable.ic_pause_black_24dp);
                    }else if(timerService!=null && !timerService.isTicking()){
                        startPauseButton.setImageResource(R.drawable.ic_play_arrow_white_48dp);
                    }
                    break;

                case "TIMER_BOUND_ACTIVITY_REFRESH_CURRENT_MUSIC_PLAY_PAUSE_STATE":

                    // "No Music" hides all music controls; otherwise a loading track shows the
                    // spinner and a loaded one shows the play or pause icon.
                    if (TimerService.musicTrack.equals("No Music")){
                        spinner.setVisibility(View.GONE);
                        playPauseButton.setVisibility(View.GONE);
                        musicInfo.setVisibility(View.GONE);
                    } else if (timerService != null && timerService.isMusicPlaying()) {
                        spinner.setVisibility(View.GONE);
                        playPauseButton.setVisibility(View.VISIBLE);
                        musicInfo.setVisibility(View.VISIBLE);
                        musicInfo.setText(TimerService.musicTrack);
                        playPauseButton.setImageResource(R.drawable.pause_small);

                    } else if (timerService!=null && !timerService.isMusicPlaying()){

                        if (timerService.musicLoading) {
                            spinner.setVisibility(View.VISIBLE);
                            playPauseButton.setVisibility(View.GONE);
                        } else {
                            spinner.setVisibility(View.GONE);
                            playPauseButton.setVisibility(View.VISIBLE);
                            playPauseButton.setImageResource(R.drawable.play_small);
                        }

                        musicInfo.setVisibility(View.VISIBLE);
                        musicInfo.setText(TimerService.musicTrack);
                    }
                    break;

                case "TIMER_BOUND_ACTIVITY_REFRESH_CURRENT_TIMER_TIME_DETAILS":

                    // Without a bound service there is no remaining time to format, so the update
                    // is skipped.
                    if (timerService == null) break;
                    String progressStr = timerService.formatRemainingTime();
                    initOverlay.setVisibility(View.GONE);
                    timeText.setText( progressStr);
                    //progress counts down from 1000 as the elapsed share of the total grows
                    long total = TimerService.totalDuration;
                    // For example, elapsed 150000 with total 600000 gives 150000*1000/600000 =
                    // 250, so the ring shows 750; an open timer has total 0 and keeps the ring
                    // full.
                    circularProgressBar.setProgress(1000 - (total != 0L ? (int) Math.floor(TimerService.elapsedTime * 1000L / total) : 0));

                    break;

                case "TIMER_BOUND_ACTIVITY_SERVICE_KILLED":

                    finish();

                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unbinding a connection that is not bound throws, so the failure is swallowed to let
        // destruction finish.
        try {
            unbindService(serviceConnection);
        } catch (Exception ignored) {}
        super.onDestroy();
    }

    @Override
    public void onPause(){
        // One call removes every filter registered for this receiver in onResume.
        if (receiver != null) unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();

        // The same receiver object is reused across pause and resume cycles and registered once
        // per action.
        if (receiver==null) receiver=new TimerStatusReceiver();

        IntentFilter refreshTimerPlayPauseButtonFilter = new IntentFilter("TIMER_BOUND_ACTIVITY_REFRESH_PLAY_PAUSE_STATE");
        registerReceiver(receiver, refreshTimerPlayPauseButtonFilter);

        IntentFilter refreshMusicPlayPauseStatusFilter = new IntentFilter("TIMER_BOUND_ACTIVITY_REFRESH_CURRENT_MUSIC_PLAY_PAUSE_STATE");
        registerReceiver(receiver, refreshMusicPlayPauseStatusFilter);

        IntentFilter refreshProgressFilter = new IntentFilter("TIMER_BOUND_ACTIVITY_REFRESH_CURRENT_TIMER_TIME_DETAILS");
        registerReceiver(receiver, refreshProgressFilter);

        IntentFilter serviceKilledFilter = new IntentFilter("TIMER_BOUND_ACTIVITY_SERVICE_KILLED");
        registerReceiver(receiver, serviceKilledFilter);

        IntentFilter serviceEndingFilter = new IntentFilter("BOUND_ACTIVITY_ENDING_SERVICE_HINT");
        registerReceiver(receiver, serviceEndingFilter);

        //update the UI
        if (timerService!=null){
            startTimerButton.setVisibility(View.VISIBLE);
            startSpinner.setVisibility(View.GONE);
        }
    }


    @Override
    public void onBackPressed() {
        // A visible start overlay means the session was never started, so the service is shut down
        // without asking.
        if (initOverlay.getVisibility()==View.VISIBLE){
            //TODO: CHECK FOR CASES WHERE TIMERSERVICE IS NULL
            if(timerService!=null) timerService.shutdownService();
            else ExitHelper.exit();
            return;
        }

        try {
            // A running timer is paused first; "Resume Meditation" does nothing in the listener,
            // so the timer stays paused until the user restarts it.
            if(timerService != null && timerService.isTicking()){
                timerService.pauseTimer();
                DialogInterface.OnClickListener onClickListener = (dialog, choice) -> {
                    if (choice == DialogInterface.BUTTON_POSITIVE) { //quit
                        Intent serviceIntent=new Intent(getApplicationContext(),TimerService.class);
                        serviceIntent.setAction("TIMER_ACTION_QUIT");
                        startService(serviceIntent);
                    }
                };

                new AlertDialog.Builder(this)
                        .setTitle("Are you sure?")
                        .setMessage("By closing the screen, this timer will be stopped. What do you want to do?")
                        .setPositiveButton("Exit", onClickListener)
                        .setNegativeButton("Resume Meditation", onClickListener)
                        .show();
            }else{
                //timer is already paused, so just kill it without ceremony
                Intent serviceIntent=new Intent(getApplicationContext(),TimerService.class);
                serviceIntent.setAction("TIMER_ACTION_QUIT");
                startService(serviceIntent);
            }

        } catch (Exception ignored) {
           // Any failure while handling back falls through to a direct exit.
           ExitHelper.exit();
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.startpause:
                // Toggles the timer; like the music case, this assumes the service is already
                // bound.
                if (timerService.isTicking()) {
                    timerService.pauseTimer();

                } else {
                    timerService.startTimer();

                }
                break;

            case R.id.playpause:

                // With no player yet, playback is started from scratch; otherwise the existing
                // player is resumed or paused.
                if (timerService.musicPlayer!=null){
                    if (!timerService.isMusicPlaying()){
                        timerService.musicLoading=false;
                        // The start path is driven from here rather than through the service, so
                        // the refresh broadcast is sent by hand to update this screen.
                        timerService.musicPlayer.start();

                        //update the activity UI
                        timerService.sendBroadcast(new Intent("TIMER_BOUND_ACTIVITY_REFRESH_CURRENT_MUSIC_PLAY_PAUSE_STATE"));

                    }
                    else timerService.pauseMusic();

                } else timerService.startMusicPlayback();
                break;

            case R.id.startTimerBut:
                if (timerService==null) break;
                // A session whose elapsed time already exceeds its total is not restarted; an open
                // timer has 0 for both and passes this check.
                if (TimerService.elapsedTime>TimerService.totalDuration) break;
                initOverlay.setVisibility(View.GONE);
                timerService.playStartSound();
                break;

            case R.id.cancel:
                if (timerService!=null){
                    // The timer is paused while the dialog is open; the dialog cannot be dismissed
                    // without a choice, and Cancel leaves the timer paused.
                    timerService.pauseTimer();
                    androidx.appcompat.app.AlertDialog.Builder dlgAlert  = new androidx.appcompat.app.AlertDialog.Builder(this);
                    dlgAlert.setMessage("Are you sure you want to stop the timer?");
                    dlgAlert.setCancelable(false);
                    dlgAlert.setPositiveButton("OK", (dialog, which) -> timerService.onTimerEnded()
                    );

                    dlgAlert.setNegativeButton("Cancel", (dialog, which) -> {});
                    dlgAlert.create().show();
                }

                break;
        }

    }

    //<editor-fold desc="Service binding and communication">

    public ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,IBinder service) {
            // The binder is cast to TimerService's local binder, so this works only for binding
            // within the same process.
            TimerService.TimerBinder binder = (TimerService.TimerBinder) service;
            timerService = binder.getService();
            //new instance, so set up the timer
            if (activityIntent!=null && activityIntent.getBooleanExtra("startNew",false)){
                timerService.stopTicking();
                // Minutes are turned into milliseconds, so 10 becomes 600000; a missing extra
                // gives -60000, which the next branch replaces with 0.
                TimerService.totalDuration= activityIntent.getIntExtra("duration",-1)*60*1000;
                //handle open timer case
                if (activityIntent.getIntExtra("duration",-1)==-1){
                    TimerService.timerMode="opentimer";
                    TimerService.totalDuration=0;
                } else {
                    TimerService.timerMode="timer";
                }


                TimerService.elapsedTime = 0;

                TimerService.startSound = activityIntent.getStringExtra("startingBell");
                TimerService.endSound = activityIntent.getStringExtra("endingBell");
                TimerService.musicTrack = activityIntent.getStringExtra("music");

                // Minutes are turned into seconds, so the default of 5 gives 300.
                TimerService.chimeInterval = activityIntent.getIntExtra("interval", 5) * 60;


                // The track title is looked up to find its file name and duration; an unknown
                // title falls back to "No Music".
                if (TimerService.musicTrack!=null && !TimerService.musicTrack.equals("No Music")) {
                    Cursor cursor = ApplicationClass.database.rawQuery("SELECT music_intName, music_duration FROM music3 WHERE music_title = ?", new String[]{TimerService.musicTrack});
                    if (cursor.moveToFirst()) {
                        //override the current music file name and stream url
                        TimerService.musicFileName = cursor.getString(cursor.getColumnIndex("music_intName")) + ".mp3";
                        // The stream address is the fixed bucket path followed by the track's file
                        // name with ".mp3" added.
                        TimerService.streamUrl = new StringBuilder().append("https://files.audiostream.example/file/audiobucket/").append(TimerService.musicFileName).toString();
                        // A stored duration of "inf" sets timerFinished to true; any other value
                        // sets it false.
                        if (cursor.getString(cursor.getColumnIndex("music_duration")).equals("inf")) TimerService.timerFinished = true;
                        else TimerService.timerFinished = false;

                    } else {
                        //there's no such music track in our database
                        TimerService.musicTrack = "No Music";
                    }
                    cursor.close();
                }

                startTimerButton.setVisibility(View.VISIBLE);
                startSpinner.setVisibility(View.GONE);

            }else { //restoring timerservice object

                // When restoring, the start overlay is hidden if the session already began, and
                // the two broadcasts make the receiver redraw the timer and music controls.
                if (timerService.isStarted) initOverlay.setVisibility(View.GONE);
                sendBroadcast(new Intent("TIMER_BOUND_ACTIVITY_REFRESH_PLAY_PAUSE_STATE"));
                sendBroadcast(new Intent("TIMER_BOUND_ACTIVITY_REFRESH_CURRENT_MUSIC_PLAY_PAUSE_STATE"));
            }

            //consume the intent so on activity restart we dont reload this stuff
            activityIntent.replaceExtras(new Bundle());
        }
        @Override
        public void onServiceDisconnected(ComponentName className) { timerService = null; }
    };
    //</editor-fold>
}
