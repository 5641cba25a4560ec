/*
 * Runs a guided breathing session for one content row chosen by the intent's uid, whose JSON
 * supplies an ordered list of timed steps and how many times to repeat them. onCreate binds the
 * views and calls setupBreatheContent. The play button calls startPreparation, whose five-second
 * countdown hands over to refreshBreathingRoutine. Each call of refreshBreathingRoutine shows one
 * step, animates the breathing shape or hold bar, may play a voice cue, and starts a timer that
 * calls it again. All of these share the step and pass counters, secondsCompleted, the
 * isSessionRunning flag and three CountDownTimer fields, which stop, close and completion cancel
 * before leaving. Stopping before five counted seconds returns to the start screen; a later stop
 * or the final pass records statistics and opens the completion screen.
 */
package org.valravel.deepmeditation.Tabs.Breathe;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.skydoves.elasticviews.ElasticLayout;

import java.util.HashMap;
import java.util.Random;

import org.valravel.deepmeditation.AppClass;
import org.valravel.deepmeditation.MainActivity;
import org.valravel.deepmeditation.R;
import org.valravel.deepmeditation.Sync;
import org.valravel.deepmeditation.Tabs.Meditate.MeditationCompleteActivity;
import org.valravel.deepmeditation.Tools.AnalyticsTool;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so the close icon, the play/stop button and the toucher area are
 * all handled by the single onClick method below.
 */
public class BreathePlayerActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Content id taken from the intent; used for the database lookup and again in the history row,
     * the server log call and both analytics events.
     */
    private String uid;
    /**
     * Steps of one pass, each an object with a "type" string and a "duration" in seconds;
     * refreshBreathingRoutine reads it by index modulo its length, so it repeats for every pass.
     */
    private JSONArray sequence_structure;
    /**
     * Number of full passes through sequence_structure; the session completes when
     * breaths_current_counter reaches this value.
     */
    private int sequence_repeat;
    private String json;
    private String image;
    private String title;
    private String subtitle;

    /**
     * Sum of all step durations in one pass, e.g. steps of 4, 7 and 8 seconds give 19.
     */
    private int sequence_duration;
    /**
     * Total planned seconds, sequence_repeat times sequence_duration, e.g. 5 passes of 19 seconds
     * give 95.
     */
    private int breathing_duration;

    /**
     * Both rings start with a maximum of 100 and are switched to a maximum of sequence_repeat in
     * startPreparation, so their progress counts completed passes.
     */
    private CircularProgressBar overallClockingCircularProgressBar;
    private CircularProgressBar overallClockingCircularProgressBarSmaller;
    private TextView clocking;
    private ElasticLayout playButton;

    private RelativeLayout playerControls;
    private ImageView close;

    /**
     * Holder 0 shows title and subtitle before a session. Holders 1 and 2 take turns during a
     * session, and whichever step holder has alpha above zero counts as the current one.
     */
    private LinearLayout primaryTextHolder0;
    private TextView primaryText0;
    private TextView secondaryText0;
    private LinearLayout primaryTextHolder1;
    private TextView primaryText1;
    private TextView secondaryText1;
    private LinearLayout primaryTextHolder2;
    private TextView primaryText2;
    private TextView secondaryText2;
    /**
     * One hold bar per alternating step holder; the incoming holder's bar fills from 0 to 100 over
     * the length of a hold step.
     */
    private ProgressBar primaryProgressBar1, primaryProgressBar2;

    private ImageView playButtonIcon;

    /**
     * Tap area that shows or hides the clock and stop button while a session runs; it does nothing
     * when no session is running.
     */
    private View toucher;
    /**
     * currentBreathingVisual is resized between heights copied from the three reference views: it
     * grows on inhales, shrinks on exhales, and returns to the starting height on reset.
     */
    private View currentBreathingVisual;
    private View startingBreathingVisual;
    private View maxBreathingVisual, minBreathingVisual;

    /**
     * Filled by runnables posted in onCreate once layout has measured the reference views; each
     * holds 0 until its runnable has run.
     */
    private int startingHeight, maximumHeight, minimumHeight;


    /**
     * Incremented once per tick of the step timer only, so preparation time is never counted. It
     * decides whether stopping discards the session (below 5) and is stored as durationInS.
     */
    private int secondsCompleted = 0;
    /**
     * True from startPreparation until a stop, reset or pressBack. Timer ticks check it and cancel
     * themselves once it is false, and onClick uses it to choose between start and stop.
     */
    private boolean isSessionRunning = false;
    /**
     * Absolute step index across all passes, not reset between passes; the step shown is this
     * value modulo the number of steps.
     */
    private int sequence_current_counter = 0;
    /**
     * Completed passes. It starts at -1 so the first step of the first pass raises it to 0.
     */
    private int breaths_current_counter = -1;

    /**
     * Kept as fields so stop and pressBack can cancel them; each is set to null after cancelling
     * so later checks skip it.
     */
    private CountDownTimer preparationCountDownTimer;
    private CountDownTimer breathingCountDownTimer, touchCountDownTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setTheme runs before super.onCreate and setContentView so the chosen theme applies to
        // the inflated layout.
        setTheme(((AppClass) getApplication()).getDefaultTheme());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_breathing_player);

        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("Screen Name", getClass().getSimpleName());
        new AnalyticsTool(getApplicationContext()).track("Screen Viewed", parameters);

        close = findViewById(R.id.close);

        currentBreathingVisual = findViewById(R.id.currentBreathingVisual);
        startingBreathingVisual = findViewById(R.id.startingBreathingVisual);
        maxBreathingVisual = findViewById(R.id.maxBreathingVisual);
        minBreathingVisual = findViewById(R.id.minBreathingVisual);

        toucher = findViewById(R.id.toucher);

        // Measured heights are only known after the first layout pass, so each read is posted to
        // run after it. A session started before these run would animate toward a height of 0.
        startingBreathingVisual.post(() -> startingHeight=startingBreathingVisual.getMeasuredHeight());
        maxBreathingVisual.post(() -> maximumHeight=maxBreathingVisual.getMeasuredHeight());
        minBreathingVisual.post(() -> minimumHeight=minBreathingVisual.getMeasuredHeight());

        playerControls = findViewById(R.id.playerControls);
        overallClockingCircularProgressBar = findViewById(R.id.overallClockingCircularProgressBar);
        overallClockingCircularProgressBarSmaller = findViewById(R.id.overallClockingCircularProgressBarSmaller);
        playButton = findViewById(R.id.playButton);
        playButtonIcon = findViewById(R.id.playButtonIcon);

        // Rings start empty; startPreparation later changes their maximum to sequence_repeat so
        // that progress equals completed passes.
        overallClockingCircularProgressBar.setProgress(0);
        overallClockingCircularProgressBarSmaller.setProgress(0);

        overallClockingCircularProgressBar.setProgressMax(100);
        overallClockingCircularProgressBarSmaller.setProgressMax(100);


        primaryTextHolder0 = findViewById(R.id.primaryTextHolder0);
        primaryText0 = findViewById(R.id.primaryText0);
        secondaryText0 = findViewById(R.id.secondaryText0);

        primaryTextHolder1 = findViewById(R.id.primaryTextHolder1);
        primaryText1 = findViewById(R.id.primaryText1);
        primaryProgressBar1 = findViewById(R.id.primaryProgressBar1);
        secondaryText1 = findViewById(R.id.secondaryText1);

        primaryTextHolder2 = findViewById(R.id.primaryTextHolder2);
        primaryText2 = findViewById(R.id.primaryText2);
        primaryProgressBar2 = findViewById(R.id.primaryProgressBar2);
        secondaryText2 = findViewById(R.id.secondaryText2);

        // Hold bars work in percent; the hold animation always runs from 0 to 100 whatever the
        // step's length.
        primaryProgressBar1.setMax(100);
        primaryProgressBar2.setMax(100);

        clocking = findViewById(R.id.clocking);

        // Must run after every view above is bound, because setupBreatheContent writes the title,
        // subtitle, remaining-breaths text and icon into them.
        setupBreatheContent();

        close.setOnClickListener(this);
        playButton.setOnClickListener(this);
        toucher.setOnClickListener(this);
    }


    /**
     * Loads the content row named by the intent and derives the step list, repeat count and
     * durations from its JSON, then fills the start screen.
     */
    private void setupBreatheContent() {
        uid = getIntent().getStringExtra("lastBreatheUID");

        // The uid is passed as a bound argument, and LIMIT 1 keeps at most one row. If nothing
        // matches, the block is skipped and the labels below are filled from the field defaults: a
        // null title and 0 repeats.
        Cursor breathe = AppClass.applicationDatabase.rawQuery("SELECT * FROM content4 WHERE uid = ? AND type = 'breathe' LIMIT 1",new String[] { uid });
        if (breathe.moveToFirst()) {
            title = breathe.getString(breathe.getColumnIndexOrThrow("title"));
            subtitle = breathe.getString(breathe.getColumnIndexOrThrow("subtitle"));
            image = breathe.getString(breathe.getColumnIndexOrThrow("image"));
            json = breathe.getString(breathe.getColumnIndexOrThrow("json"));

            try {
                JSONObject jsonObject = new JSONObject(json);

                sequence_structure = jsonObject.getJSONArray("sequence_structure");
                sequence_repeat = jsonObject.getInt("sequence_repeat");

                // Each step must have an integer "duration"; a missing or non-numeric value throws
                // and is handled by the catch below.
                for (int i = 0; i < sequence_structure.length(); i++) {
                    JSONObject jsonObject3 = (JSONObject) sequence_structure.get(i);
                    int duration = jsonObject3.getInt("duration");

                    // Adds onto the field, which starts at 0 for each new activity instance, so
                    // after the loop it equals the length of one pass in seconds.
                    sequence_duration = sequence_duration + duration;

                }
                breathing_duration = sequence_repeat * sequence_duration;

            } catch (Exception e) {
                Toast.makeText(getApplicationContext(),"There was an error, please try again",Toast.LENGTH_LONG).show();
                pressBack();
            }
        }
        breathe.close();


        primaryText0.setText(title);
        secondaryText0.setText(subtitle);
        // Text such as "5 breaths left" is written now but stays hidden until the preparation
        // countdown reveals it.
        clocking.setText(sequence_repeat + " breaths left");
        clocking.setVisibility(View.INVISIBLE);
        overallClockingCircularProgressBar.setVisibility(View.INVISIBLE);
        playButtonIcon.setImageResource(R.drawable.play);
    }// end setupBreatheContent


    /**
     * Begins a session: crossfades from the title to a countdown, shrinks the shape to its
     * minimum, runs a five-second countdown that starts the first step, and records the start in
     * the history table, on the server and in analytics.
     */
    private void startPreparation() {

        // Set first so that preparation ticks see a running session and a press of the play button
        // now acts as stop.
        isSessionRunning = true;
        // transition textHolder0 with textHolder1, while shrinking breathing visual
        primaryTextHolder0.animate()
                .alpha(0.0f)
                .setDuration(400)
                .setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

                // Holder 1 receives the countdown text and fades in, so the first
                // refreshBreathingRoutine call finds it current, fades it out and fills holder 2.
                primaryText1.setText("Focus on your breath");
                secondaryText1.setText("Your session will start in 5");

                primaryTextHolder1.animate()
                        .alpha(1.0f)
                        .setDuration(400)
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {


                                // Shrinks from whatever height the shape has now down to
                                // minimumHeight over one second, so the first inhale, which grows
                                // from minimum to maximum, starts where the shape already is.
                                // Errors inside a frame update are ignored.
                                ValueAnimator anim2 = ValueAnimator.ofInt(currentBreathingVisual.getHeight(), minimumHeight);
                                anim2.addUpdateListener(valueAnimator2 -> {
                                    try {
                                        int val = (Integer) valueAnimator2.getAnimatedValue();
                                        ViewGroup.LayoutParams layoutParams2 = currentBreathingVisual.getLayoutParams();
                                        layoutParams2.height = val;
                                        currentBreathingVisual.setLayoutParams(layoutParams2);
                                    } catch (Exception e) {
                                        // Fine
                                    }
                                });
                                anim2.setInterpolator(new AccelerateDecelerateInterpolator());
                                anim2.setDuration(1000);
                                anim2.start();

                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        }).start();
                // Runs once holder 0 has faded out after 400 ms, before the countdown tick that
                // shows 4 makes the clock and ring visible again. The close icon stays hidden
                // until a reset shows it.
                close.setVisibility(View.GONE);
                clocking.setVisibility(View.INVISIBLE);
                overallClockingCircularProgressBar.setVisibility(View.INVISIBLE);
                // With the maximum set to the pass count, a ring progress of 2 with 5 passes fills
                // two fifths of the ring.
                overallClockingCircularProgressBar.setProgressMax(sequence_repeat);
                overallClockingCircularProgressBarSmaller.setProgressMax(sequence_repeat);
                // Switches the icon to stop, because from now on the play button ends the session.
                playButtonIcon.setImageResource(R.drawable.stopicon);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        }).start();


        // Five-second countdown with one-second ticks. The seconds field holds the number to show
        // and is decremented after each shown tick, so the text counts down from 5.
        preparationCountDownTimer = new CountDownTimer(5 *1000, 1000) {
            int seconds = 5;
            public void onTick(long millisUntilFinished) {
                if(isSessionRunning){
                    secondaryText1.setText("Your session will start in " + seconds);
                    // On the tick that shows 4 the clock, stop button and ring become visible;
                    // refreshBreathingRoutine hides them again when the second step begins.
                    if(seconds==4){
                        clocking.setVisibility(View.VISIBLE);
                        playButton.setVisibility(View.VISIBLE);
                        overallClockingCircularProgressBar.setVisibility(View.VISIBLE);
                    }
                    seconds--;
                }else{
                    // stop timer
                    cancel();
                }
            }
            // Starts the first step. A cancelled CountDownTimer never calls onFinish, so a stop
            // during preparation never starts the breathing steps.
            public void onFinish() {
                refreshBreathingRoutine();
            }
        }.start();


        // Log that content has been viewed
        ContentValues values2 = new ContentValues();
        // One history row is written for each session start, stamped with the current time in
        // milliseconds stored as a string.
        values2.put("timestamp", String.valueOf(System.currentTimeMillis()));
        values2.put("type", "breathe" );
        values2.put("uid", uid );
        AppClass.applicationDatabase.insert("history2", null, values2);


        // Send tracking to server
        HashMap<String, String> postData = new HashMap<String, String>();
        // Reports the viewed uid to the server through Sync.
        postData.put("uid", uid);
        Sync sync = new Sync(getApplicationContext());
        sync.send("https://mobile.example/v1/log_view.php",postData);


        // Analytics
        HashMap<String, String> parameters = new HashMap<>();
        // Paired with the "Content End" event in onClick, which is sent only when a session is
        // completed rather than discarded.
        parameters.put("Type", "breathe");
        parameters.put("UID", uid);
        new AnalyticsTool(getApplicationContext()).track("Content Start", parameters);


    }// end startPreparation

    /**
     * Shows one step and schedules the next. It is first called from the preparation timer's
     * onFinish and then from each step timer's onFinish, so steps chain until the pass count is
     * reached or the session stops.
     */
    private void refreshBreathingRoutine(){

        try {

            // Picks the step by index modulo the step count, e.g. with 3 steps a counter of 7
            // gives step 1, the second step of the third pass.
            JSONObject jsonObject4 = (JSONObject) sequence_structure.get((sequence_current_counter % sequence_structure.length()));
            String breath_type = jsonObject4.getString("type");
            int breath_duration = jsonObject4.getInt("duration");

            // Index 0 means a new pass is starting. With 3 steps and 2 repeats, counter 0 sets
            // breaths to 0 ("2 breaths left"), counter 3 sets it to 1 ("1 breath left"), and
            // counter 6 sets it to 2, which ends the session.
            if(sequence_current_counter % sequence_structure.length() == 0){
                breaths_current_counter += 1;

                if(breaths_current_counter == sequence_repeat){
                    // performClick goes through onClick's running branch. With at least 5 counted
                    // seconds this records the session and opens the completion screen; otherwise
                    // it resets to the start screen. The return keeps another step timer from
                    // being scheduled.
                    playButton.performClick(); // to end the session
                    return;
                }

                int breaths_left = sequence_repeat - breaths_current_counter;
                // Uses the singular form only when exactly one pass remains.
                if(breaths_left==1){
                    clocking.setText(breaths_left + " breath left");
                }else{
                    clocking.setText(breaths_left + " breaths left");
                }

                // Progress equals the number of completed passes, measured against the maximum of
                // sequence_repeat set during preparation.
                overallClockingCircularProgressBar.setProgressWithAnimation(breaths_current_counter);
                overallClockingCircularProgressBarSmaller.setProgressWithAnimation(breaths_current_counter);

            }

            // Current and next are both chosen from holder 1's alpha before any animation starts,
            // so they always come from opposite holders. They swap roles each step as one fades
            // out and the other fades in.
            View currentTextHolder = getCurrentTextHolder();
            View nextTextHolder = getNextTextHolder();

            TextView nextPrimaryText = getNextPrimaryText();
            TextView nextSecondaryText = getNextSecondaryText();

            ProgressBar nextProgressBar = getNextProgressBar();

            switch (breath_type) {
                // Inhale through the nose: fills the incoming holder, hides its hold bar,
                // crossfades the holders and grows the shape from minimum to maximum over the
                // step's duration.
                case "inhale_nose":
                    nextPrimaryText.setText("Breathe in");
                    nextSecondaryText.setText("Through the nose");
                    nextSecondaryText.setVisibility(View.VISIBLE);
                    nextProgressBar.setVisibility(View.GONE);

                    // The outgoing holder drifts up 50 pixels while fading; when the fade ends its
                    // translation is restored, so it returns to its resting position the next time
                    // it fades in.
                    currentTextHolder.animate()
                            .alpha(0.0f)
                            .translationYBy(-50)
                            .setDuration(400)
                            .setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    currentTextHolder.setTranslationY(currentTextHolder.getTranslationY() + 50);
                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {

                                }
                            }).start();
                    nextTextHolder.animate()
                            .alpha(1.0f)
                            .setDuration(400)
                            .setListener(null).start();


                    // Applies each animated height to the view's layout params on every frame. The
                    // step duration is in seconds, and multiplying by 1000L turns it into
                    // milliseconds computed as a long.
                    ValueAnimator anim = ValueAnimator.ofInt(minimumHeight, maximumHeight);
                    anim.addUpdateListener(valueAnimator -> {
                        try {
                            int val = (Integer) valueAnimator.getAnimatedValue();
                            ViewGroup.LayoutParams layoutParams = currentBreathingVisual.getLayoutParams();
                            layoutParams.height = val;
                            currentBreathingVisual.setLayoutParams(layoutParams);
                        } catch (Exception e) {
                            // Fine
                        }
                    });
                    anim.setInterpolator(new AccelerateDecelerateInterpolator());
                    anim.setDuration(breath_duration * 1000L);
                    anim.start();


                    // Voice guidance defaults to on. A random value from 0 to 99 picks one of
                    // three clips: 0–32, 33–65 or 66–99, so each has roughly a one-in-three
                    // chance.
                    if(AppClass.applicationPrefs.getBoolean("breathe_voice_guidance", true)) {
                        Random random = new Random();
                        int int_random = random.nextInt(100);

                        if(int_random < 33){ // inhale
                            if(getApplicationContext() != null)
                                playSound(R.raw.inhale);
                        }else if(int_random < 66){ // breathe in through nose
                            if(getApplicationContext() != null)
                                playSound(R.raw.breathe_in_nose);
                        }else{
                            if(getApplicationContext() != null)
                                playSound(R.raw.breathe_in);
                        }
                    }

                    break;

                // Inhale through the mouth: same visuals as the nose inhale, but always the single
                // mouth clip.
                case "inhale_mouth":
                    nextPrimaryText.setText("Breathe in");
                    nextSecondaryText.setText("Through the mouth");
                    nextSecondaryText.setVisibility(View.VISIBLE);
                    nextProgressBar.setVisibility(View.GONE);

                    currentTextHolder.animate()
                            .alpha(0.0f)
                            .translationYBy(-50)
                            .setDuration(400)
                            .setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    currentTextHolder.setTranslationY(currentTextHolder.getTranslationY() + 50);
                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {

                                }
                            }).start();
                    nextTextHolder.animate()
                            .alpha(1.0f)
                            .setDuration(400)
                            .setListener(null).start();


                    ValueAnimator anim2 = ValueAnimator.ofInt(minimumHeight, maximumHeight);
                    anim2.addUpdateListener(valueAnimator2 -> {
                        try {
                            int val = (Integer) valueAnimator2.getAnimatedValue();
                            ViewGroup.LayoutParams layoutParams2 = currentBreathingVisual.getLayoutParams();
                            layoutParams2.height = val;
                            currentBreathingVisual.setLayoutParams(layoutParams2);
                        } catch (Exception e) {
                            // Fine
                        }
                    });
                    anim2.setInterpolator(new AccelerateDecelerateInterpolator());
                    anim2.setDuration(breath_duration * 1000L);
                    anim2.start();




                    if(AppClass.applicationPrefs.getBoolean("breathe_voice_guidance", true)) {
                        if(getApplicationContext() != null)
                            playSound(R.raw.breathe_in_mouth);
                    }
                    break;

                // Plain inhale: same text, visuals and clip choice as the nose inhale.
                case "inhale":




                    nextPrimaryText.setText("Breathe in");
                    nextSecondaryText.setText("Through the nose");
                    nextSecondaryText.setVisibility(View.VISIBLE);
                    nextProgressBar.setVisibility(View.GONE);

                    currentTextHolder.animate()
                            .alpha(0.0f)
                            .translationYBy(-50)
                            .setDuration(400)
                            .setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    currentTextHolder.setTranslationY(currentTextHolder.getTranslationY() + 50);
                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {

                                }
                            }).start();
                    nextTextHolder.animate()
                            .alpha(1.0f)
                            .setDuration(400)
                            .setListener(null).start();


                    ValueAnimator anim_1 = ValueAnimator.ofInt(minimumHeight, maximumHeight);
                    anim_1.addUpdateListener(valueAnimator2 -> {
                        try {
                            int val = (Integer) valueAnimator2.getAnimatedValue();
                            ViewGroup.LayoutParams layoutParams2 = currentBreathingVisual.getLayoutParams();
                            layoutParams2.height = val;
                            currentBreathingVisual.setLayoutParams(layoutParams2);
                        } catch (Exception e) {
                            // Fine
                        }
                    });
                    anim_1.setInterpolator(new AccelerateDecelerateInterpolator());
                    anim_1.setDuration(breath_duration * 1000L);
                    anim_1.start();




                    if(AppClass.applicationPrefs.getBoolean("breathe_voice_guidance", true)) {
                        Random random = new Random();
                        int int_random = random.nextInt(100);

                        if(int_random < 33){ // inhale
                            if(getApplicationContext() != null)
                                playSound(R.raw.inhale);
                        }else if(int_random < 66){ // breathe in nose
                            if(getApplicationContext() != null)
                                playSound(R.raw.breathe_in_nose);
                        }else{ // breathe in
                            if(getApplicationContext() != null)
                                playSound(R.raw.breathe_in);
                        }
                    }
                    break;

                // Both hold types leave the shape at its current height; instead the incoming
                // holder's hold bar fills from 0 to 100 over the step and its secondary line is
                // hidden.
                case "inhale_hold":
                case "exhale_hold":

                    nextPrimaryText.setText("Hold");
                    nextSecondaryText.setText("");
                    nextSecondaryText.setVisibility(View.GONE);

                    nextProgressBar.setVisibility(View.VISIBLE);

                    currentTextHolder.animate()
                            .alpha(0.0f)
                            .translationYBy(-50)
                            .setDuration(400)
                            .setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    currentTextHolder.setTranslationY(currentTextHolder.getTranslationY() + 50);
                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {

                                }
                            }).start();
                    nextTextHolder.animate()
                            .alpha(1.0f)
                            .setDuration(400)
                            .setListener(null).start();


                    // The bar keeps its final value until the next hold step on this holder
                    // restarts the animation at 0.
                    ValueAnimator anim_holding = ValueAnimator.ofInt(0, 100);
                    anim_holding.addUpdateListener(valueAnimator2 -> {
                        try {
                            int val = (Integer) valueAnimator2.getAnimatedValue();
                            nextProgressBar.setProgress(val);
                        } catch (Exception e) {
                            // Fine
                        }
                    });
                    anim_holding.setInterpolator(new AccelerateDecelerateInterpolator());
                    anim_holding.setDuration(breath_duration * 1000L);
                    anim_holding.start();


                    // A value from 0 to 74 plays the short hold clip and 75 to 99 plays the longer
                    // one, a 75/25 split.
                    if(AppClass.applicationPrefs.getBoolean("breathe_voice_guidance", true)) {
                        Random random = new Random();
                        int int_random = random.nextInt(100);

                        if(int_random < 75){
                            if(getApplicationContext() != null)
                                playSound(R.raw.hold);
                        }else{
                            if(getApplicationContext() != null)
                                playSound(R.raw.hold_for_bit);
                        }
                    }

                    break;

                // Plain exhale and mouth exhale share this branch: the shape shrinks from maximum
                // to minimum and one of three exhale clips is picked with the same one-third split
                // as the inhales.
                case "exhale_mouth":
                case "exhale":
                    nextPrimaryText.setText("Breathe out");
                    nextSecondaryText.setText("Through the mouth");
                    nextSecondaryText.setVisibility(View.VISIBLE);
                    nextProgressBar.setVisibility(View.GONE);

                    currentTextHolder.animate()
                            .alpha(0.0f)
                            .translationYBy(-50)
                            .setDuration(400)
                            .setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    currentTextHolder.setTranslationY(currentTextHolder.getTranslationY() + 50);
                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {

                                }
                            }).start();
                    nextTextHolder.animate()
                            .alpha(1.0f)
                            .setDuration(400)
                            .setListener(null).start();


                    ValueAnimator anim3 = ValueAnimator.ofInt(maximumHeight, minimumHeight);
                    anim3.addUpdateListener(valueAnimator2 -> {
                        try {
                            int val = (Integer) valueAnimator2.getAnimatedValue();
                            ViewGroup.LayoutParams layoutParams2 = currentBreathingVisual.getLayoutParams();
                            layoutParams2.height = val;
                            currentBreathingVisual.setLayoutParams(layoutParams2);
                        } catch (Exception e) {
                            // Fine
                        }
                    });
                    anim3.setInterpolator(new AccelerateDecelerateInterpolator());
                    anim3.setDuration(breath_duration * 1000L); // duration is in seconds
                    anim3.start();


                    if(AppClass.applicationPrefs.getBoolean("breathe_voice_guidance", true)) {
                        Random random = new Random();
                        int int_random = random.nextInt(100);

                        if(int_random < 33){ // exhale
                            if(getApplicationContext() != null)
                                playSound(R.raw.exhale);
                        }else if(int_random < 66){ // breathe out mouth
                            if(getApplicationContext() != null)
                                playSound(R.raw.breathe_out_mouth);
                        }else{ // breathe out
                            if(getApplicationContext() != null)
                                playSound(R.raw.breathe_out);
                        }
                    }

                    break;
                // Nose exhale: same shrinking visuals, with the single nose clip.
                case "exhale_nose":
                    nextPrimaryText.setText("Breathe out");
                    nextSecondaryText.setText("Through the nose");
                    nextSecondaryText.setVisibility(View.VISIBLE);
                    nextProgressBar.setVisibility(View.GONE);

                    currentTextHolder.animate()
                            .alpha(0.0f)
                            .translationYBy(-50)
                            .setDuration(400)
                            .setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    currentTextHolder.setTranslationY(currentTextHolder.getTranslationY() + 50);
                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {

                                }
                            }).start();
                    nextTextHolder.animate()
                            .alpha(1.0f)
                            .setDuration(400)
                            .setListener(null).start();


                    ValueAnimator anim3_4 = ValueAnimator.ofInt(maximumHeight, minimumHeight);
                    anim3_4.addUpdateListener(valueAnimator2 -> {
                        try {
                            int val = (Integer) valueAnimator2.getAnimatedValue();
                            ViewGroup.LayoutParams layoutParams2 = currentBreathingVisual.getLayoutParams();
                            layoutParams2.height = val;
                            currentBreathingVisual.setLayoutParams(layoutParams2);
                        } catch (Exception e) {
                            // Fine
                        }
                    });
                    anim3_4.setInterpolator(new AccelerateDecelerateInterpolator());
                    anim3_4.setDuration(breath_duration * 1000L); // duration is in seconds
                    anim3_4.start();

                    if(AppClass.applicationPrefs.getBoolean("breathe_voice_guidance", true)) {
                        if(getApplicationContext() != null)
                            playSound(R.raw.breathe_out_nose);
                    }

                    break;

                // An unknown step type writes "--" straight into holder 1 with no crossfade or
                // animation, but the step timer below still runs for the step's duration.
                default:
                    primaryText1.setText("--");
                    secondaryText1.setText("");
                    break;

            }// end switch breath_type




            // This display lasts how many seconds?
            breathingCountDownTimer = new CountDownTimer(breath_duration *1000L, 1000) {
                // Each tick adds one second to secondsCompleted. A tick that finds the session
                // stopped cancels this timer so it never reaches onFinish.
                public void onTick(long millisUntilFinished) {
                    secondsCompleted++;
                    if(!isSessionRunning){
                        // stop timer
                        cancel();
                    }
                }
                // Chains to the next step. The field is overwritten at every step, so only the
                // latest timer is held, and the earlier one has already finished by then.
                public void onFinish() {
                    refreshBreathingRoutine();
                }
            }.start();


            // The counter has not yet been incremented, so 1 means the second step is being shown.
            // The clock revealed during preparation therefore stays up through the first step and
            // hides here.
            if(sequence_current_counter == 1){
                // Hide the clock
                clocking.setVisibility(View.INVISIBLE);
                playButton.setVisibility(View.GONE);
                overallClockingCircularProgressBar.setVisibility(View.GONE);
            }

            // Incremented last so that the modulo, new-pass and second-step checks above all use
            // this step's own index.
            sequence_current_counter++;




        } catch (JSONException e) {
            // A JSON error is only printed; no step timer is created in that case, so no further
            // step follows until the user stops the session.
            e.printStackTrace();
        }

    }

    /**
     * Dispatches clicks from the close icon, the toucher area and the play/stop button by view id.
     */
    @Override
    public void onClick(View view) {

        int id = view.getId();

        if(id == R.id.close){
            // Close is visible only while no session is running, since it is hidden in
            // startPreparation and shown again on reset.
            pressBack();


        }else if(id == R.id.toucher) {

            if (isSessionRunning) {

                // Uses the play button's visibility as the toggle state: if it is visible, the
                // controls are hidden; otherwise they are shown.
                if (playButton.getVisibility() == View.VISIBLE) {
                    clocking.setVisibility(View.INVISIBLE);
                    playButton.setVisibility(View.GONE);
                    overallClockingCircularProgressBar.setVisibility(View.GONE);


                    // When the user hides the controls by hand, any pending auto-hide is cancelled
                    // so it cannot fire later.
                    if (touchCountDownTimer != null) {
                        touchCountDownTimer.cancel();
                        touchCountDownTimer = null;
                    }

                } else {
                    clocking.setVisibility(View.VISIBLE);
                    playButton.setVisibility(View.VISIBLE);
                    overallClockingCircularProgressBar.setVisibility(View.VISIBLE);

                    // Shown controls hide again after five seconds if the session is still
                    // running; if the session stops first, a tick cancels this timer.
                    touchCountDownTimer = new CountDownTimer(5 * 1000, 1000) {
                        public void onTick(long millisUntilFinished) {
                            if (!isSessionRunning) {
                                // stop timer
                                cancel();

                            }
                        }

                        public void onFinish() {
                            if (isSessionRunning) {
                                if(playerControls != null && clocking != null){
                                    clocking.setVisibility(View.INVISIBLE);
                                    playButton.setVisibility(View.GONE);
                                    overallClockingCircularProgressBar.setVisibility(View.GONE);
                                }
                            }
                        }
                    }.start();
                }
            }
        }else if(id == R.id.playButton) {


            // With no session running the button starts one; otherwise it stops the current one.
            if (!isSessionRunning) {
                startPreparation();
            }else{

                // secondsCompleted counts only step-timer ticks, so a stop during preparation or
                // within roughly the first five breathing seconds discards the session without
                // writing statistics.
                if(secondsCompleted < 5){ // hasn't been in long enough, that we even count it
                    // need to mark that we are ending session
                    isSessionRunning = false;

                    // All three timers are cancelled so that no pending onFinish can start a step
                    // or hide controls after the reset.
                    if (preparationCountDownTimer != null) {
                        preparationCountDownTimer.cancel();
                        preparationCountDownTimer = null;
                    }
                    if (breathingCountDownTimer != null) {
                        breathingCountDownTimer.cancel();
                        breathingCountDownTimer = null;
                    }
                    if (touchCountDownTimer != null) {
                        touchCountDownTimer.cancel();
                        touchCountDownTimer = null;
                    }
                    // Restores the initial counter values, so the next start begins at step 0 and
                    // raises the pass count from -1 to 0.
                    secondsCompleted = 0;
                    sequence_current_counter = 0;
                    breaths_current_counter = -1;
                    clocking.setText(sequence_repeat + " breaths left");

                    // Fades out the visible step holder and then fades holder 0 back in. Both step
                    // holders end at alpha 0, so the next startPreparation makes holder 1 current
                    // again.
                    getCurrentTextHolder().animate()
                            .alpha(0.0f)
                            .setDuration(400)
                            .setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {


                                    primaryTextHolder0.animate()
                                            .alpha(1.0f)
                                            .setDuration(400)
                                            .setListener(null).start();
                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {

                                }
                            }).start();



                    close.setVisibility(View.VISIBLE);
                    clocking.setVisibility(View.INVISIBLE);
                    overallClockingCircularProgressBar.setVisibility(View.INVISIBLE);
                    playButtonIcon.setImageResource(R.drawable.play);


                    // Returns the shape to its starting height over one second from wherever the
                    // interrupted animation left it.
                    ValueAnimator anim2 = ValueAnimator.ofInt(currentBreathingVisual.getHeight(), startingHeight);
                    anim2.addUpdateListener(valueAnimator2 -> {
                        try {
                            int val = (Integer) valueAnimator2.getAnimatedValue();
                            ViewGroup.LayoutParams layoutParams2 = currentBreathingVisual.getLayoutParams();
                            layoutParams2.height = val;
                            currentBreathingVisual.setLayoutParams(layoutParams2);
                        } catch (Exception e) {
                            // Fine
                        }
                    });
                    anim2.setInterpolator(new AccelerateDecelerateInterpolator());
                    anim2.setDuration(1000);
                    anim2.start();

                }else{ // we were breathing for some time

                    // ends session
                    // log how long they breathed for
                    // show reward screen
                    try {
                        // The ending sound follows a preference that defaults to "chime"; any
                        // other value plays nothing. Errors are ignored so that the session is
                        // still recorded.
                        switch(AppClass.applicationPrefs.getString("meditation_preference_ending_bell","chime")){
                            case "bell":
                                playSound(R.raw.meditation_bell);
                                break;
                            case "gong":
                                playSound(R.raw.subtle_gong);
                                break;
                            case "chime":
                                playSound(R.raw.gentle_chime);
                            default:
                                break;
                        }
                    }catch(Exception e){
                        // do nothing
                    }


                    // One statistics row per completed session: counted seconds, end time in
                    // milliseconds as a string, a guided/unguided flag and the content title.
                    ContentValues values = new ContentValues();
                    values.put("durationInS", secondsCompleted); // length of breathing session in seconds
                    values.put("timeInMS", String.valueOf(System.currentTimeMillis())); // Date
                    // The guided flag reflects the voice-guidance preference at the moment the
                    // session ends, not at its start.
                    if(AppClass.applicationPrefs.getBoolean("breathe_voice_guidance", true)){
                        values.put("extraone", "guided"); // was breathe guided?
                    }else{
                        values.put("extraone", "unguided"); // was breathing unguided?
                    }
                    values.put("extratwo", title); // breathe title
                    AppClass.applicationDatabase.insert("statistics", null, values);
                    // The user sync is started after the statistics row is inserted.
                    new Sync(getApplicationContext()).syncUser();


                    // Analytics
                    HashMap<String, String> parameters = new HashMap<>();
                    parameters.put("Type", "breathe");
                    parameters.put("UID", uid);
                    new AnalyticsTool(getApplicationContext()).track("Content End", parameters);


                    // Sets MainActivity's static goingForward flag, opens the completion screen,
                    // then finishes this one through pressBack so that no timer outlives it.
                    MainActivity.goingForward = true;
                    startActivity(new Intent(getApplicationContext(), MeditationCompleteActivity.class));
                    pressBack();

                }// end if seconds completed or not


            }// end if session running


        }
    }


    /**
     * Holder 1 is current while its alpha is above zero, even in the middle of a fade-out;
     * otherwise holder 2 is. Every current and next getter below uses this same test.
     */
    private View getCurrentTextHolder(){
        View currentTextHolder;
        if(primaryTextHolder1.getAlpha() > 0.0f){
            currentTextHolder = primaryTextHolder1;
        }else{
            currentTextHolder = primaryTextHolder2;
        }
        return currentTextHolder;
    }

    /**
     * Returns the opposite of getCurrentTextHolder: holder 2 while holder 1 is visible, otherwise
     * holder 1.
     */
    private View getNextTextHolder(){
        View nextTextHolder;

        if(primaryTextHolder1.getAlpha() > 0.0f){
            nextTextHolder = primaryTextHolder2;
        }else{
            nextTextHolder = primaryTextHolder1;
        }
        return nextTextHolder;
    }

    /**
     * Primary text inside the current holder, chosen by the same alpha test as
     * getCurrentTextHolder.
     */
    private TextView getCurrentPrimaryText(){
        TextView currentPrimaryText;

        if(primaryTextHolder1.getAlpha() > 0.0f){
            currentPrimaryText = primaryText1;
        }else{
            currentPrimaryText = primaryText2;
        }

        return currentPrimaryText;
    }

    /**
     * Primary text inside the incoming holder, which refreshBreathingRoutine fills before fading
     * that holder in.
     */
    private TextView getNextPrimaryText(){
        TextView nextPrimaryText;

        if(primaryTextHolder1.getAlpha() > 0.0f){
            nextPrimaryText = primaryText2;
        }else{
            nextPrimaryText = primaryText1;
        }

        return nextPrimaryText;
    }

    /**
     * Secondary text inside the current holder, chosen by the same alpha test.
     */
    private TextView getCurrentSecondaryText(){
        TextView currentSecondaryText;

        if(primaryTextHolder1.getAlpha() > 0.0f){
            currentSecondaryText = secondaryText1;
        }else{
            currentSecondaryText = secondaryText2;
        }

        return currentSecondaryText;
    }

    /**
     * Secondary text inside the incoming holder; hold steps blank it and hide it.
     */
    private TextView getNextSecondaryText(){
        TextView nextSecondaryText;

        if(primaryTextHolder1.getAlpha() > 0.0f){
            nextSecondaryText = secondaryText2;
        }else{
            nextSecondaryText = secondaryText1;
        }

        return nextSecondaryText;
    }

    /**
     * Hold bar of the current holder, chosen by the same alpha test.
     */
    private ProgressBar getCurrentProgressBar(){
        ProgressBar currentProgressBar;

        if(primaryTextHolder1.getAlpha() > 0.0f){
            currentProgressBar = primaryProgressBar1;
        }else{
            currentProgressBar = primaryProgressBar2;
        }

        return currentProgressBar;
    }

    /**
     * Hold bar of the incoming holder, the only bar a hold step animates.
     */
    private ProgressBar getNextProgressBar(){
        ProgressBar nextProgressBar;

        if(primaryTextHolder1.getAlpha() > 0.0f){
            nextProgressBar = primaryProgressBar2;
        }else{
            nextProgressBar = primaryProgressBar1;
        }

        return nextProgressBar;
    }



    /**
     * Each call creates its own player, so clips can overlap. The player is not kept anywhere, so
     * nothing here stops a clip early, and it is released when playback completes.
     */
    private void playSound(int resId){
        MediaPlayer player = MediaPlayer.create(getApplicationContext(), resId);
        // MediaPlayer.create returns null when the player cannot be created; the sound is then
        // skipped silently.
        if (player == null) return;
        player.setOnCompletionListener(MediaPlayer::release);
        player.start();
    }

    /**
     * Shared exit for the close icon, a setup error and session completion. Clearing the flag and
     * cancelling every timer before finish() keeps any tick or onFinish from driving views after
     * the activity closes.
     */
    private void pressBack(){
        isSessionRunning = false;

        if (preparationCountDownTimer != null) {
            preparationCountDownTimer.cancel();
            preparationCountDownTimer = null;
        }
        if (breathingCountDownTimer != null) {
            breathingCountDownTimer.cancel();
            breathingCountDownTimer = null;
        }
        if (touchCountDownTimer != null) {
            touchCountDownTimer.cancel();
            touchCountDownTimer = null;
        }


        finish();
    }

    /**
     * During a session Back asks for confirmation instead of leaving; otherwise it falls through
     * to the default behaviour.
     */
    @Override
    public void onBackPressed() {

        if(isSessionRunning){
            DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        //Yes button clicked
                        if(playButton != null){
                            // "Yes" presses the stop button, which takes the same path as a manual
                            // stop: a reset below five counted seconds, otherwise recording and
                            // the completion screen. "No" leaves the session running.
                            playButton.performClick();
                        }
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(BreathePlayerActivity.this);
            builder.setMessage("End this breathing session?").setPositiveButton("Yes", dialogClickListener)
                    .setNegativeButton("No", dialogClickListener).show();


        }else{
            super.onBackPressed();
        }

    }



}
