/*
 * Runs the unguided meditation timer screen. The user picks a length in minutes with a stepped
 * seek bar or a number dialog, presses play, waits through a five-second lead-in, and then watches
 * progress rings driven by a bound AppService. The chosen length lives in timer_duration_preferred
 * and is saved to application preferences, while elapsed time is read from the static
 * AppService.meditationTimerSecondsCompleted. onStart starts and binds the service and registers a
 * receiver whose refresh broadcasts call refreshTimer, which redraws through updateTimerContent
 * and calls endSession once the time is used up. Most actions do nothing until the binding has set
 * appService.
 */
package org.valravel.deepmeditation.Tabs.Meditate.Timer;

import android.animation.Animator;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.skydoves.elasticviews.ElasticLayout;

import java.util.HashMap;

import org.valravel.deepmeditation.AppClass;
import org.valravel.deepmeditation.AppService;
import org.valravel.deepmeditation.R;
import org.valravel.deepmeditation.Tools.AnalyticsTool;
import org.valravel.deepmeditation.Tools.TimeTool;

public class MeditationTimerActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView primaryText0, secondaryText0;
    private LinearLayout primaryTextHolder0;

    private CircularProgressBar overallClockingCircularProgressBar, overallClockingCircularProgressBarSmaller;
    private TextView centerTV, subcenterTV;

    private View toucher;
    private RelativeLayout close, playerControls;
    private SeekBar seekBar;
    private ElasticLayout playButton;
    private ImageView playButtonIcon;

    /**
     * True from the play press until the five-second lead-in finishes. It makes updateTimerContent
     * draw the running layout before the service timer starts, and it lets the play button end the
     * session during the countdown.
     */
    private boolean isPreparationRunning = false;

    /**
     * preparationCountDownTimer drives the five-second lead-in and touchCountDownTimer hides
     * controls revealed by a tap. endSession cancels and nulls both, so neither fires after the
     * activity has finished.
     */
    private CountDownTimer preparationCountDownTimer, touchCountDownTimer;

    /**
     * Created in onStart. onStop treats a non-null value as the sign that the service was bound
     * and the receiver registered.
     */
    private DataUpdateReceiver dataUpdateReceiver;

    /**
     * Set by mConnection once the bind completes and cleared on disconnect. While it is null the
     * service's timer state is unknown, and most handlers then do nothing.
     */
    public AppService appService = null;

    /**
     * Read when the activity is constructed, defaulting to 1. It holds minutes and can be any
     * value from 1 to 120 when set from the dialog, not only a seek bar step.
     */
    private int timer_duration_preferred = AppClass.applicationPrefs.getInt("timer_duration_preferred", 1);


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be applied before super.onCreate and setContentView so the inflated
        // views pick it up.
        setTheme(((AppClass) getApplication()).getDefaultTheme());

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_timer);

        HashMap<String, String> analyticsEventProperties = new HashMap<>();
        analyticsEventProperties.put("Screen Name", this.getClass().getSimpleName());
        AnalyticsTool analyticsToolTemp = new AnalyticsTool(getApplicationContext());
        analyticsToolTemp.track("Screen Viewed", analyticsEventProperties);

        close = findViewById(R.id.close);
        centerTV = findViewById(R.id.centerTV);
        subcenterTV = findViewById(R.id.subcenterTV);
        seekBar = findViewById(R.id.seekBar);

        primaryTextHolder0 = findViewById(R.id.primaryTextHolder0);
        primaryText0 = findViewById(R.id.primaryText0);
        secondaryText0 = findViewById(R.id.secondaryText0);

        // Each seek bar step maps to a fixed duration in minutes
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Only user drags change the duration. updateTimerContent calls
                // seekBar.setProgress itself, which arrives here with b false, so a dialog value
                // such as 33 is not snapped to a step. For example, a drag to step 9 sets 40,
                // which then redraws as "40 minutes".
                if (b) {
                    switch (progress) {
                        case 0:
                            timer_duration_preferred = 1;
                            updateTimerContent();
                            break;
                        case 1:
                            timer_duration_preferred = 2;
                            updateTimerContent();
                            break;
                        case 2:
                            timer_duration_preferred = 5;
                            updateTimerContent();
                            break;
                        case 3:
                            timer_duration_preferred = 7;
                            updateTimerContent();
                            break;
                        case 4:
                            timer_duration_preferred = 10;
                            updateTimerContent();
                            break;
                        case 5:
                            timer_duration_preferred = 15;
                            updateTimerContent();
                            break;
                        case 6:
                            timer_duration_preferred = 20;
                            updateTimerContent();
                            break;
                        case 7:
                            timer_duration_preferred = 25;
                            updateTimerContent();
                            break;
                        case 8:
                            timer_duration_preferred = 30;
                            updateTimerContent();
                            break;
                        case 9:
                            timer_duration_preferred = 40;
                            updateTimerContent();
                            break;
                        case 10:
                            timer_duration_preferred = 45;
                            updateTimerContent();
                            break;
                        case 11:
                            timer_duration_preferred = 60;
                            updateTimerContent();
                            break;
                        case 12:
                            timer_duration_preferred = 90;
                            updateTimerContent();
                            break;
                        case 13:
                            timer_duration_preferred = 120;
                            updateTimerContent();
                            break;
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Written only when the drag ends, clamped to 1..120, so the steps passed over
                // while dragging are never stored.
                AppClass.applicationPrefs.edit().putInt("timer_duration_preferred", Math.min(120, Math.max(1, timer_duration_preferred))).apply();
            }
        });

        toucher = findViewById(R.id.toucher);
        playerControls = findViewById(R.id.playerControls);
        overallClockingCircularProgressBar = findViewById(R.id.overallClockingCircularProgressBar);
        overallClockingCircularProgressBarSmaller = findViewById(R.id.overallClockingCircularProgressBarSmaller);
        playButton = findViewById(R.id.playButton);
        playButtonIcon = findViewById(R.id.playButtonIcon);

        // The rings start empty, and updateTimerContent below sets their maximum and animates them
        // to the current state.
        overallClockingCircularProgressBar.setProgress(0);
        overallClockingCircularProgressBarSmaller.setProgress(0);

        updateTimerContent();

        close.setOnClickListener(MeditationTimerActivity.this);
        centerTV.setOnClickListener(MeditationTimerActivity.this);
        toucher.setOnClickListener(MeditationTimerActivity.this);
        playButton.setOnClickListener(MeditationTimerActivity.this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The same intent both starts and binds the service. Starting it keeps it running after
        // onStop unbinds, and the action asks it to run in the foreground.
        Intent i = new Intent(this, AppService.class);
        i.setAction("SERVICE_START_FOREGROUND");
        // From Android O a foreground-service start can throw. In that case the user gets a toast
        // and the screen closes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                startForegroundService(i);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "There was an error starting the timer, please try again", Toast.LENGTH_SHORT).show();
                finish();
            }
        } else startService(i);

        // appService is filled in asynchronously by mConnection, so it is still null right after
        // this call returns.
        bindService(i, mConnection, BIND_AUTO_CREATE);

        dataUpdateReceiver = new DataUpdateReceiver();
        // From Tiramisu a runtime-registered receiver must declare its export flag.
        // RECEIVER_NOT_EXPORTED accepts only broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(dataUpdateReceiver, new IntentFilter("ACTIVITY_REFRESH_CURRENT_TIMER_DETAILS"), RECEIVER_NOT_EXPORTED);
            registerReceiver(dataUpdateReceiver, new IntentFilter("ACTIVITY_TIMER_ENDED"), RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(dataUpdateReceiver, new IntentFilter("ACTIVITY_REFRESH_CURRENT_TIMER_DETAILS"));
            registerReceiver(dataUpdateReceiver, new IntentFilter("ACTIVITY_TIMER_ENDED"));
        }
    }

    @Override
    protected void onStop() {
        // Both releases run whenever onStart registered them, connected or not. Their exceptions
        // are ignored so super.onStop is always reached.
        if (dataUpdateReceiver != null) {
            try {
                unbindService(mConnection);
            } catch (Exception ignored) {
            }
            try {
                unregisterReceiver(dataUpdateReceiver);
            } catch (Exception ignored) {
            }
        }
        super.onStop();
    }

    private void updateTimerContent() {
        // The running layout is used when the service is bound and either its timer or the lead-in
        // is active. Example: 10 minutes with 125 seconds completed gives 600 - 125 = 475 seconds
        // left, with the rings' max set to 600 and animating to 125.
        if (appService != null&&(appService.isMeditationTimerRunning() || isPreparationRunning)) {
            int duration_left_seconds = timer_duration_preferred * 60 - AppService.meditationTimerSecondsCompleted;

            primaryTextHolder0.setAlpha(0f);
            centerTV.setText(TimeTool.secondsToTime(duration_left_seconds));
            subcenterTV.setText(TimeTool.secondsToTime(timer_duration_preferred * 60L));

            seekBar.setVisibility(View.GONE);
            close.setVisibility(View.GONE);
            playButtonIcon.setImageResource(R.drawable.stopicon);

            overallClockingCircularProgressBar.setProgressMax(timer_duration_preferred * 60);
            overallClockingCircularProgressBarSmaller.setProgressMax(timer_duration_preferred * 60);

            overallClockingCircularProgressBar.setProgressWithAnimation(AppService.meditationTimerSecondsCompleted);
            overallClockingCircularProgressBarSmaller.setProgressWithAnimation(AppService.meditationTimerSecondsCompleted);
        } else {
            primaryTextHolder0.setAlpha(1f);
            primaryText0.setText("Timer Meditation");
            secondaryText0.setText("Meditate unguided on your own while the app keeps track of time");

            seekBar.setVisibility(View.VISIBLE);
            close.setVisibility(View.VISIBLE);
            playButtonIcon.setImageResource(R.drawable.play);

            // In the idle state the rings get a nominal max of 60 and animate back to empty.
            overallClockingCircularProgressBar.setProgressMax(60);
            overallClockingCircularProgressBarSmaller.setProgressMax(60);

            overallClockingCircularProgressBar.setProgressWithAnimation(0);
            overallClockingCircularProgressBarSmaller.setProgressWithAnimation(0);

            // Maps the duration back to its seek bar step, the inverse of the listener's table,
            // and words the label. A value of 0 is shown like 1, and 60, 90 and 120 are shown in
            // hours.
            switch (timer_duration_preferred) {
                case 0:
                case 1:
                    centerTV.setText(String.valueOf(timer_duration_preferred));
                    subcenterTV.setText("minute");
                    seekBar.setProgress(0);
                    break;
                case 2:
                    centerTV.setText(String.valueOf(timer_duration_preferred));
                    subcenterTV.setText("minutes");
                    seekBar.setProgress(1);
                    break;
                case 5:
                    centerTV.setText(String.valueOf(timer_duration_preferred));
                    subcenterTV.setText("minutes");
                    seekBar.setProgress(2);
                    break;
                case 7:
                    centerTV.setText(String.valueOf(timer_duration_preferred));
                    subcenterTV.setText("minutes");
                    seekBar.setProgress(3);
                    break;
                case 10:
                    centerTV.setText(String.valueOf(timer_duration_preferred));
                    subcenterTV.setText("minutes");
                    seekBar.setProgress(4);
                    break;
                case 15:
                    centerTV.setText(String.valueOf(timer_duration_preferred));
                    subcenterTV.setText("minutes");
                    seekBar.setProgress(5);
                    break;
                case 20:
                    centerTV.setText(String.valueOf(timer_duration_preferred));
                    subcenterTV.setText("minutes");
                    seekBar.setProgress(6);
                    break;
                case 25:
                    centerTV.setText(String.valueOf(timer_duration_preferred));
                    subcenterTV.setText("minutes");
                    seekBar.setProgress(7);
                    break;
                case 30:
                    centerTV.setText(String.valueOf(timer_duration_preferred));
                    subcenterTV.setText("minutes");
                    seekBar.setProgress(8);
                    break;
                case 40:
                    centerTV.setText(String.valueOf(timer_duration_preferred));
                    subcenterTV.setText("minutes");
                    seekBar.setProgress(9);
                    break;
                case 45:
                    centerTV.setText(String.valueOf(timer_duration_preferred));
                    subcenterTV.setText("minutes");
                    seekBar.setProgress(10);
                    break;
                case 60:
                    centerTV.setText("1");
                    subcenterTV.setText("hour");
                    seekBar.setProgress(11);
                    break;
                case 90:
                    centerTV.setText("1.5");
                    subcenterTV.setText("hours");
                    seekBar.setProgress(12);
                    break;
                case 120:
                    centerTV.setText("2");
                    subcenterTV.setText("hours");
                    seekBar.setProgress(13);
                    break;

                default:
                    // Durations picked in the dialog that match no step are placed proportionally
                    centerTV.setText(String.valueOf(timer_duration_preferred));
                    subcenterTV.setText("minutes");
                    // Example: 33 minutes on a bar whose max is 13 gives 33 / 120 * 13 = 3.575,
                    // which the cast truncates to step 3.
                    seekBar.setProgress((int) ((1f * timer_duration_preferred / 120f) * seekBar.getMax()));
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.close) {
            finish();
        } else if (viewId == R.id.centerTV) {
            // The duration can only be edited while the service timer is not running. The picker
            // is bounded to 1..120 and does not wrap.
            if (appService != null&&!appService.isMeditationTimerRunning()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_number_picker, null);

                builder.setTitle("Duration");
                builder.setView(dialogLayout);

                NumberPicker numberPicker = dialogLayout.findViewById(R.id.numberPicker);
                numberPicker.setMaxValue(120);
                numberPicker.setMinValue(1);
                numberPicker.setValue(timer_duration_preferred);
                numberPicker.setWrapSelectorWheel(false);

                builder.setPositiveButton("Done", (dialog, id) -> {
                    timer_duration_preferred = numberPicker.getValue();
                    // Unlike the seek bar, a dialog value is stored at once, clamped the same way,
                    // and the screen redraws with it.
                    AppClass.applicationPrefs.edit().putInt("timer_duration_preferred", Math.min(120, Math.max(1, timer_duration_preferred))).apply();
                    updateTimerContent();
                });
                builder.setNegativeButton("Cancel", (dialog, id) -> {
                });

                builder.create().show();
            }
        } else if (viewId == R.id.toucher) {
            // While a session runs, taps on the toucher toggle the play button and outer ring. The
            // first tap shows them and starts the auto-hide timer, and the next tap hides them and
            // cancels that timer.
            if (appService != null&&appService.isMeditationTimerRunning()) {
                if (playButton.getVisibility() != View.VISIBLE) {
                    subcenterTV.animate().alpha(0.5f).setDuration(400).setListener(null).start();

                    playButton.setVisibility(View.VISIBLE);
                    overallClockingCircularProgressBar.setVisibility(View.VISIBLE);

                    // Hide the controls again after a few seconds
                    touchCountDownTimer = new CountDownTimer(5000, 1000) {
                        @Override
                        public void onTick(long l) {
                            // If the session has ended in the meantime, cancelling here stops
                            // onFinish from running, so nothing is hidden.
                            if (appService != null&&!appService.isMeditationTimerRunning()) cancel();
                        }

                        @Override
                        public void onFinish() {
                            if (appService != null&&appService.isMeditationTimerRunning()) {
                                if (playerControls != null && subcenterTV != null) {
                                    subcenterTV.animate().alpha(0f).setDuration(400).setListener(null).start();

                                    playButton.setVisibility(View.GONE);
                                    overallClockingCircularProgressBar.setVisibility(View.GONE);
                                }
                            }
                        }
                    }.start();
                } else {
                    subcenterTV.animate().alpha(0f).setDuration(400).setListener(null).start();

                    playButton.setVisibility(View.GONE);
                    overallClockingCircularProgressBar.setVisibility(View.GONE);

                    if (touchCountDownTimer != null) {
                        touchCountDownTimer.cancel();
                        touchCountDownTimer = null;
                    }
                }
            }
        } else if (viewId == R.id.playButton) {
            // When idle and bound, a press starts the lead-in. Otherwise a press during the
            // lead-in or a running session ends it; with appService null and no lead-in, nothing
            // happens.
            if (appService != null&& !(isPreparationRunning || appService.isMeditationTimerRunning())) {
                startPreparation();
            } else if (appService != null || isPreparationRunning) endSession();
        }
    }

    private void endSession() {
        // Sessions shorter than 5 seconds are not logged
        if (AppService.meditationTimerSecondsCompleted >= 5) {
            if (appService != null) appService.stopMeditationTimer();
        } else if (appService != null) appService.stopMeditationTimerWithoutLogging();

        isPreparationRunning = false;

        // Cancelling the lead-in here keeps its onFinish from calling startTimer after the user
        // stopped during the countdown.
        if (preparationCountDownTimer != null) {
            preparationCountDownTimer.cancel();
            preparationCountDownTimer = null;
        }
        if (touchCountDownTimer != null) {
            touchCountDownTimer.cancel();
            touchCountDownTimer = null;
        }

        // The activity closes after every end, whether it came from the stop button or from the
        // time running out.
        finish();
    }

    private void startPreparation() {
        // Set before updateTimerContent so the running layout is drawn at once, provided the
        // service is already bound.
        isPreparationRunning = true;

        primaryText0.setText("Get centered");
        secondaryText0.setText("Your session will start in 5");

        updateTimerContent();

        // updateTimerContent has just set the text holder's alpha to 0, so it is faded back in to
        // show the countdown message.
        primaryTextHolder0.animate().alpha(1f).setDuration(400).setListener(null).start();

        seekBar.setVisibility(View.GONE);
        close.setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps the ring's space in the layout. The ring and play
        // button are shown again on the tick where seconds is 4.
        overallClockingCircularProgressBar.setVisibility(View.INVISIBLE);
        playButtonIcon.setImageResource(R.drawable.stopicon);

        preparationCountDownTimer = new CountDownTimer(5000, 1000) {
            // Counts the displayed number down from 5, one per tick, independent of the millis
            // value passed to onTick.
            int seconds = 5;

            @Override
            public void onTick(long l) {
                secondaryText0.setText("Your session will start in " + seconds);

                if (seconds == 4) {
                    centerTV.setVisibility(View.VISIBLE);
                    playButton.setVisibility(View.VISIBLE);
                    overallClockingCircularProgressBar.setVisibility(View.VISIBLE);
                }

                seconds--;
            }

            @Override
            public void onFinish() {
                // Cleared before startTimer, so from here the running state comes only from the
                // service.
                isPreparationRunning = false;

                startTimer();
            }
        }.start();

        // Content Start is tracked when the lead-in begins, with the chosen minutes, so a session
        // stopped during the countdown is still recorded.
        HashMap<String, String> analyticsEventProperties = new HashMap<>();
        analyticsEventProperties.put("Type", "timer");
        analyticsEventProperties.put("Duration Minutes", String.valueOf(timer_duration_preferred));
        AnalyticsTool analyticsToolTemp = new AnalyticsTool(getApplicationContext());
        analyticsToolTemp.track("Content Start", analyticsEventProperties);
    }

    private void startTimer() {
        // Fades the countdown text out while sliding it up 50 pixels. The end listener moves it
        // back down 50 so that a later fade-in starts from the original position.
        primaryTextHolder0.animate().alpha(0f).translationYBy(-50f).setDuration(400).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                primaryTextHolder0.setTranslationY(primaryTextHolder0.getTranslationY() + 50f);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        }).start();

        // The service timer starts only now, five seconds after play. Progress then arrives
        // through refresh broadcasts.
        if (appService != null) appService.startMeditationTimer();
    }

    /**
     * Called for each refresh broadcast. Three seconds into a session it hides the controls that
     * the lead-in had shown.
     */
    public void refreshTimer() {
        if (appService != null&&appService.isMeditationTimerRunning()) {
            if (AppService.meditationTimerSecondsCompleted == 3) {
                subcenterTV.animate().alpha(0f).setDuration(400).setListener(null).start();
                playButton.setVisibility(View.GONE);
                overallClockingCircularProgressBar.setVisibility(View.GONE);
            }
            updateTimerContent();

            // Ends the session once elapsed seconds reach the length; for example, 5 minutes ends
            // at 300 completed. A broadcast that arrives while bound but with no timer running
            // also ends the session and closes the screen.
            if (timer_duration_preferred * 60 - AppService.meditationTimerSecondsCompleted <= 0) endSession();
        } else if (appService != null) endSession();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private final ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The class name is checked before the binder is cast to AppService.ContainsLocal,
            // from which the running service instance is taken.
            if (className.getClassName().equals("org.valravel.deepmeditation.AppService")) {
                appService = ((AppService.ContainsLocal) binder).getInstance();
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            // After a disconnect, taps and broadcasts stop acting on the service until a new bind
            // sets appService again.
            appService = null;
        }
    };

    /**
     * Registered in onStart for both the refresh and the timer-ended actions. Only the refresh
     * action has a case in onReceive, and it calls refreshTimer.
     */
    private class DataUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A null action is replaced with an empty string because switching on a null String
            // throws a NullPointerException.
            if (action == null) action = "";
            switch (action) {
                case "ACTIVITY_REFRESH_CURRENT_TIMER_DETAILS":
                    refreshTimer();
                    break;
            }
        }
    }
}
