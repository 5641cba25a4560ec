/*
 * Drives the meditation timer setup screen, where the user picks a finite or infinite duration, a
 * bell, a reminder interval and ambient music, then either starts a session in TimerStatusActivity
 * or saves the settings as a row in the timers table. The settings live in static fields, so
 * onResume reads them back into the labels after any selector screen started from here closes. A
 * second mode hides the form and shows a RecyclerView of saved presets. Its adapter gets this
 * activity as the listener, and onAudioEvent handles delete and begin requests for a preset id.
 * Both start paths send quit actions to PlayerService and TimerService before launching the status
 * screen.
 */
package org.valravel.deepmeditation;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.timer.AudioEventListener;
import app.ui.timer.TimerPresetsAdapter;

/**
 * One instance serves as the click handler for every control, the touch handler for the plus and
 * minus buttons, and the preset listener passed to TimerPresetsAdapter.
 */
public class TimerActivity extends AppCompatActivity implements View.OnClickListener, AudioEventListener, View.OnTouchListener {

    public ImageView backButton;
    public LinearLayout presetsLayout, presetsSelectedLayout;
    public RecyclerView presetsRecyclerView;
    public RecyclerView.Adapter<TimerPresetsAdapter.PresetViewHolder> presetsAdapter;

    public NestedScrollView createNewTimerScroll;
    public LinearLayout finiteDurationLayout, infiniteDurationLayout;
    public TextView subMinsText;
    public LinearLayout actMinsLayout;
    public TextView actMinsText;
    public ImageView infiniteIconMins;
    public TextView addMinsText;

    public RelativeLayout bellSelectorLayout, intervalDurationLayout, ambientSelectorLayout;
    public TextView startingBellText, intervalText, ambientText;

    public LinearLayout startTimerLayout;
    public TextView saveTimerText;

    /**
     * Read by the repeat runnables on each tick; setting one to false on release is the only thing
     * that ends its loop.
     */
    public boolean addMinsPressed = false, subMinsPressed = false;
    /**
     * Static and replaced with a fresh Handler on each press in onTouch, so a runnable always
     * reposts through the handler most recently assigned.
     */
    public static Handler addMinsHandler = new Handler(), subMinsHandler = new Handler();
    public static Runnable addMinsRunnable, subMinsRunnable;

    /**
     * timerDuration is in minutes, and -1 marks an infinite session. The plus and minus controls
     * keep a finite value between 1 and 1000. intervalMinutes of 0 means no reminders, and
     * onResume forces it to 0 when the bell is "None".
     */
    public static int timerDuration = 15, intervalMinutes = 5;
    public static String startingBell = "Subtle Gong";
    public static String ambientMusic = "Healing";

    @Override
    public void onAudioEvent(final String eventType, final String presetId) {
        // "delete" asks for confirmation first, while "begin" launches the status screen with the
        // stored preset's settings. Any other event type is ignored.
        if (eventType.equals("delete")) {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Do you want to delete this preset?");
                builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Inside the anonymous listener, this is the DialogInterface listener, so
                        // the static helper is given the outer activity to rebuild the list after
                        // the row is removed.
                        ApplicationClass.database.delete("timers", "id=?", new String[]{presetId});
                        refreshAdapterOf(TimerActivity.this);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
            } catch (Exception e) {
                // If the confirmation dialog cannot be built or shown, the preset is deleted at
                // once without asking, and the list is rebuilt the same way.
                ApplicationClass.database.delete("timers", "id=?", new String[]{presetId});
                refreshAdapter();
            }
        } else if (eventType.equals("begin")) {
            try {
                // Each quit request has its own try block, so a failure to reach PlayerService
                // still lets the TimerService quit and the launch below go ahead.
                Intent quitPlayerIntent = new Intent(getApplicationContext(), PlayerService.class);
                quitPlayerIntent.setAction("ESCAPE_PLAYER_ACTION_QUIT");
                getApplicationContext().startService(quitPlayerIntent);
            } catch (Exception ignored) {
            }
            try {
                Intent quitPlayerIntent = new Intent(getApplicationContext(), TimerService.class);
                quitPlayerIntent.setAction("TIMER_ACTION_QUIT");
                getApplicationContext().startService(quitPlayerIntent);
            } catch (Exception ignored) {
            }
            // The id is bound as a parameter. If no row matches, moveToFirst is false, nothing is
            // started, and the cursor is still closed below.
            Cursor cursor = ApplicationClass.database.rawQuery("SELECT * FROM timers WHERE id = ? LIMIT 1", new String[]{presetId});
            if (cursor.moveToFirst()) {
                Intent intent = new Intent();
                intent.setClassName("org.valravel.deepmeditation","org.valravel.deepmeditation.TimerStatusActivity");
                intent.putExtra("startNew", true);
                intent.putExtra("duration", cursor.getInt(cursor.getColumnIndex("duration")));
                intent.putExtra("startingBell", cursor.getString(cursor.getColumnIndex("startingbell")));
                intent.putExtra("endingBell", cursor.getString(cursor.getColumnIndex("endingbell")));
                // extraone holds the interval as text, so null or "" becomes 0 and anything else
                // is parsed. For example, a preset saved with intervalMinutes 5 stores "5" and
                // comes back as interval 5.
                if (cursor.getString(cursor.getColumnIndex("extraone")) == null || cursor.getString(cursor.getColumnIndex("extraone")).equals("")) {
                    intent.putExtra("interval", 0);
                } else {
                    intent.putExtra("interval", Integer.valueOf(cursor.getString(cursor.getColumnIndex("extraone"))));
                }
                intent.putExtra("music", cursor.getString(cursor.getColumnIndex("background")));
                startActivity(intent);
            }
            cursor.close();
        }
    }

    @Override
    public void onBackPressed() {
        // presetsLayout is GONE only while the preset list is showing, so back first returns to
        // the create form and leaves the screen only from the form.
        if (presetsLayout.getVisibility() == View.GONE) {
            presetsSelectedLayout.setVisibility(View.GONE);
            presetsRecyclerView.setVisibility(View.GONE);
            presetsLayout.setVisibility(View.VISIBLE);
            createNewTimerScroll.setVisibility(View.VISIBLE);
            startTimerLayout.setVisibility(View.VISIBLE);
            saveTimerText.setVisibility(View.VISIBLE);
        } else {
            getOnBackPressedDispatcher().onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                getOnBackPressedDispatcher().onBackPressed();
                break;
            case R.id.presets:
            case R.id.presets_selected:
                // The visibility of presetsLayout is the single mode flag. Clicking either the
                // presets entry or the header of the open list toggles between the form plus its
                // start and save controls, and the list with its header.
                if (presetsLayout.getVisibility() == View.VISIBLE) {
                    presetsLayout.setVisibility(View.GONE);
                    createNewTimerScroll.setVisibility(View.GONE);
                    startTimerLayout.setVisibility(View.GONE);
                    saveTimerText.setVisibility(View.GONE);
                    presetsSelectedLayout.setVisibility(View.VISIBLE);
                    presetsRecyclerView.setVisibility(View.VISIBLE);
                } else {
                    presetsSelectedLayout.setVisibility(View.GONE);
                    presetsRecyclerView.setVisibility(View.GONE);
                    presetsLayout.setVisibility(View.VISIBLE);
                    createNewTimerScroll.setVisibility(View.VISIBLE);
                    startTimerLayout.setVisibility(View.VISIBLE);
                    saveTimerText.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.finiteDuration:
                // Choosing finite always resets to 15 minutes, whatever value was there before
                // switching to infinite.
                timerDuration = 15;
                actMinsText.setText("" + timerDuration);
                infiniteDurationLayout.setAlpha(0.5f);
                finiteDurationLayout.setAlpha(1.0f);
                infiniteIconMins.setVisibility(View.GONE);
                actMinsText.setVisibility(View.VISIBLE);
                addMinsText.setVisibility(View.VISIBLE);
                addMinsText.setEnabled(true);
                subMinsText.setVisibility(View.VISIBLE);
                subMinsText.setEnabled(true);
                break;
            case R.id.infiniteDuration:
                // -1 is passed unchanged as the duration extra. The minute controls are made
                // invisible and disabled, but they keep their space in the layout.
                timerDuration = -1;
                infiniteDurationLayout.setAlpha(1.0f);
                finiteDurationLayout.setAlpha(0.5f);
                actMinsText.setVisibility(View.GONE);
                infiniteIconMins.setVisibility(View.VISIBLE);
                addMinsText.setVisibility(View.INVISIBLE);
                addMinsText.setEnabled(false);
                subMinsText.setVisibility(View.INVISIBLE);
                subMinsText.setEnabled(false);
                break;
            case R.id.addMins:
                // The check runs before the increment, so 999 becomes 1000, and a press at 1000
                // shows the toast and leaves the value alone.
                if (timerDuration < 1000) {
                    timerDuration = timerDuration + 1;
                    actMinsText.setText("" + timerDuration);
                } else {
                    Toast.makeText(getApplicationContext(), "Timer duration must be less than 1000 minutes", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.subMins:
                // Mirrors the upper limit, so 2 becomes 1, and a press at 1 only shows the toast.
                if (timerDuration > 1) {
                    timerDuration = timerDuration - 1;
                    actMinsText.setText("" + timerDuration);
                } else {
                    Toast.makeText(getApplicationContext(), "Timer duration must be a positive number of minutes", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.actMins:
                // A numeric prompt prefilled with the current minutes text and fully selected on
                // focus, so typing replaces the value.
                final EditText minsEntered = new EditText(this);
                minsEntered.setText(actMinsText.getText().toString());
                minsEntered.setSelectAllOnFocus(true);
                minsEntered.setSingleLine();
                // Converts 20 dp to pixels for the current screen density and uses it as the side
                // margins of the input inside its container.
                int dims = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
                FrameLayout container = new FrameLayout(this);
                FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params2.leftMargin = dims;
                params2.rightMargin = dims;
                minsEntered.setLayoutParams(params2);
                minsEntered.setTextSize(16.0f);
                container.addView(minsEntered);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("For how many minutes do you wish to meditate for?");
                builder.setView(container);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Non-digits are stripped first. For example, "1 2a" becomes "12", and
                        // "abc" becomes "", which closes the dialog silently with no change.
                        String finalResult = minsEntered.getText().toString().replaceAll("[^0-9]", "");
                        if (!finalResult.equals("")) {
                            // The leading-zero-stripped length is checked first, and && skips the
                            // parse when it fails, so long digit strings never reach
                            // Integer.valueOf. "0012" passes as 12, "1500" gets the toast, and "0"
                            // strips to "" of length 0 and is accepted as 0.
                            if (finalResult.replaceFirst("^0+", "").length() < 4 && Integer.valueOf(finalResult) < 1000) {
                                timerDuration = Integer.valueOf(finalResult);
                                actMinsText.setText("" + timerDuration);
                            } else {
                                Toast.makeText(getApplicationContext(), "Timer duration must be less than 1000 minutes", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
                break;
            // The three selector screens are started without a result callback. Any change they
            // make to the static settings shows up when onResume runs on return.
            case R.id.bell_selector:
                Intent intent = new Intent();
                intent.setClassName("org.valravel.deepmeditation","org.valravel.deepmeditation.TimerBellSelectorDialog");
                startActivity(intent);
                break;
            case R.id.interval_duration:
                Intent intent2 = new Intent();
                intent2.setClassName("org.valravel.deepmeditation","org.valravel.deepmeditation.TimerIntervalSelectorDialog");
                startActivity(intent2);
                break;
            case R.id.ambient_selector:
                Intent intent3 = new Intent();
                intent3.setClassName("org.valravel.deepmeditation","org.valravel.deepmeditation.TimerAmbientMusicSelectorDialog");
                startActivity(intent3);
                break;
            case R.id.startTimerBut:
                try {
                    Intent quitPlayerIntent = new Intent(getApplicationContext(), PlayerService.class);
                    quitPlayerIntent.setAction("ESCAPE_PLAYER_ACTION_QUIT");
                    getApplicationContext().startService(quitPlayerIntent);
                } catch (Exception ignored) {
                }
                try {
                    Intent quitPlayerIntent = new Intent(getApplicationContext(), TimerService.class);
                    quitPlayerIntent.setAction("TIMER_ACTION_QUIT");
                    getApplicationContext().startService(quitPlayerIntent);
                } catch (Exception ignored) {
                }
                // The form's current static values go into the same extras that a preset launch
                // uses, including -1 for an infinite duration.
                Intent intent4 = new Intent();
                intent4.setClassName("org.valravel.deepmeditation","org.valravel.deepmeditation.TimerStatusActivity");
                intent4.putExtra("startNew", true);
                intent4.putExtra("duration", timerDuration);
                intent4.putExtra("startingBell", startingBell);
                // The one selected bell is sent as both the starting and the ending bell, matching
                // what the save path stores.
                intent4.putExtra("endingBell", startingBell);
                intent4.putExtra("interval", intervalMinutes);
                intent4.putExtra("music", ambientMusic);
                startActivity(intent4);
                break;
            case R.id.saveTimer:
                final EditText nameEntered = new EditText(this);
                nameEntered.setSelectAllOnFocus(true);
                nameEntered.setSingleLine();
                nameEntered.setHint("Morning sit, Post-workout...");
                int dims2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
                FrameLayout container2 = new FrameLayout(this);
                FrameLayout.LayoutParams params22 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params22.leftMargin = dims2;
                params22.rightMargin = dims2;
                nameEntered.setLayoutParams(params22);
                nameEntered.setTextSize(16.0f);
                container2.addView(nameEntered);
                AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                builder2.setTitle("Save as timer preset");
                builder2.setMessage("What would you like to name this preset?");
                builder2.setView(container2);
                builder2.setPositiveButton("OK", (dialog, which) -> {
                    // Only the fully empty string is rejected, so a name of spaces is saved as is.
                    String finalResult = nameEntered.getText().toString();
                    if (!finalResult.equals("")) {
                        ContentValues values = new ContentValues();
                        values.put("duration", timerDuration);
                        values.put("name", finalResult);
                        values.put("startingbell", startingBell);
                        values.put("background", ambientMusic);
                        values.put("endingbell", startingBell);
                        // Stored as text to match how the begin path reads extraone back with
                        // Integer.valueOf.
                        values.put("extraone", String.valueOf(intervalMinutes));
                        ApplicationClass.database.insert("timers", null, values);
                        refreshAdapter();
                        // Save is reachable only from the form, where presetsLayout is visible, so
                        // this simulated click switches to the list that was just rebuilt with the
                        // new preset.
                        presetsLayout.performClick();
                        Toast.makeText(getApplicationContext(), "Timer preset successfully saved", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "Please enter a name before saving a preset", Toast.LENGTH_LONG).show();
                    }
                });
                builder2.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder2.show();
                break;

        }
    }

    /**
     * Lets anonymous listener classes reach the instance method through an explicit activity
     * reference.
     */
    public static void refreshAdapterOf(TimerActivity activity) {
        activity.refreshAdapter();
    }

    /**
     * Builds and attaches a new adapter instead of notifying the old one. It is called after each
     * insert into or delete from timers.
     */
    public final void refreshAdapter() {
        presetsAdapter = new TimerPresetsAdapter(this, this);
        presetsRecyclerView.setAdapter(presetsAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView, otherwise the views
        // would inflate with the default theme.
        if (ApplicationClass.prefs.getBoolean("NIGHT_MODE", false)) {
            setTheme(R.style.DarkAppTheme);
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_timer);

        // The bar colours and visibility flag are applied only on API 27 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            getWindow().setNavigationBarColor(0xFF333197);
            getWindow().setStatusBarColor(0xFF330339);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }

        backButton = findViewById(R.id.back);
        presetsLayout = findViewById(R.id.presets);
        presetsSelectedLayout = findViewById(R.id.presets_selected);
        presetsRecyclerView = findViewById(R.id.my_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        presetsRecyclerView.setLayoutManager(layoutManager);
        presetsAdapter = new TimerPresetsAdapter(this, this);
        presetsRecyclerView.setAdapter(presetsAdapter);

        createNewTimerScroll = findViewById(R.id.createNewTimer);
        finiteDurationLayout = findViewById(R.id.finiteDuration);
        TextView finiteTxt = findViewById(R.id.finiteTxt);
        ImageView finiteImg = findViewById(R.id.finiteImg);
        TextView infiniteTxt = findViewById(R.id.infiniteTxt);
        ImageView infiniteImg = findViewById(R.id.infiniteImg);
        infiniteDurationLayout = findViewById(R.id.infiniteDuration);
        subMinsText = findViewById(R.id.subMins);
        actMinsLayout = findViewById(R.id.actMins);
        actMinsText = findViewById(R.id.actMinsTxt);
        infiniteIconMins = findViewById(R.id.infiniteicon_Mins);
        addMinsText = findViewById(R.id.addMins);

        bellSelectorLayout = findViewById(R.id.bell_selector);
        startingBellText = findViewById(R.id.startingBellTxt);
        intervalDurationLayout = findViewById(R.id.interval_duration);
        intervalText = findViewById(R.id.intervalTxt);
        ambientSelectorLayout = findViewById(R.id.ambient_selector);
        ambientText = findViewById(R.id.ambientTxt);

        startTimerLayout = findViewById(R.id.startTimerBut);
        saveTimerText = findViewById(R.id.saveTimer);

        // Every control routes into the single onClick switch, which dispatches on the view id.
        backButton.setOnClickListener(this);
        presetsLayout.setOnClickListener(this);
        presetsSelectedLayout.setOnClickListener(this);
        finiteDurationLayout.setOnClickListener(this);
        infiniteDurationLayout.setOnClickListener(this);
        startTimerLayout.setOnClickListener(this);
        saveTimerText.setOnClickListener(this);
        addMinsText.setOnClickListener(this);
        actMinsLayout.setOnClickListener(this);
        subMinsText.setOnClickListener(this);
        bellSelectorLayout.setOnClickListener(this);
        intervalDurationLayout.setOnClickListener(this);
        ambientSelectorLayout.setOnClickListener(this);

        // These two buttons also get touch events for press-and-hold. onTouch returns false, so
        // their normal clicks still fire.
        addMinsText.setOnTouchListener(this);
        subMinsText.setOnTouchListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        // An infinite (-1) duration left from an earlier screen, while this one shows the finite
        // row, becomes 1, and the minutes text shows 1. A chosen infinite duration stays.
        if (timerDuration < 0 && infiniteIconMins.getVisibility() != View.VISIBLE) {
            timerDuration = 1;
        }
        actMinsText.setText("" + timerDuration);
        startingBellText.setText(startingBell);
        // With no bell there is nothing to remind with, so the interval row is hidden and the
        // stored interval is cleared to 0. That 0 is what a later start or save sends.
        if (startingBell.equals("None")) {
            intervalDurationLayout.setVisibility(View.GONE);
            intervalMinutes = 0;
        } else {
            intervalDurationLayout.setVisibility(View.VISIBLE);
            if (intervalMinutes == 0) {
                intervalText.setText("No reminders");
            } else {
                // For example, intervalMinutes 5 shows "every 5 mins".
                intervalText.setText("every " + intervalMinutes + " mins");
            }
        }
        ambientText.setText(ambientMusic);
    }

    // Holding the +/- buttons keeps stepping the duration after a short delay.
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Repeats begin 500 ms after the press and then run every 100 ms until ACTION_UP or
        // ACTION_CANCEL clears the flag. For example, holding + for 1 s gives about six repeated
        // steps, and the release still delivers onClick for one more.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && view.getId() == R.id.addMins) {
            // Starts the hold loop for plus. The flag is checked on every tick, so a release
            // between ticks stops the next one.
            addMinsPressed = true;
            addMinsRunnable = new Runnable() {
                @Override
                public void run() {
                    if (addMinsPressed) {
                        if (timerDuration < 1000) {
                            timerDuration = timerDuration + 1;
                            actMinsText.setText("" + timerDuration);
                            // Only a successful step reposts itself, so the loop ends either on
                            // release or on reaching 1000.
                            addMinsHandler.postDelayed(addMinsRunnable, 100);
                        } else {
                            // Reached once at the limit; since nothing is reposted after it, the
                            // toast does not repeat while the button stays held.
                            Toast.makeText(getApplicationContext(), "Timer duration must be less than 1000 minutes", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            };
            // Each press gets a new handler before the first tick is scheduled for 500 ms later.
            addMinsHandler = new Handler();
            addMinsHandler.postDelayed(addMinsRunnable, 500);
        } else if ((motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) && view.getId() == R.id.addMins) {
            addMinsPressed = false;
        } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && view.getId() == R.id.subMins) {
            subMinsPressed = true;
            subMinsRunnable = new Runnable() {
                @Override
                public void run() {
                    if (subMinsPressed) {
                        // At 1 the loop stops without a toast, unlike the single-tap path in
                        // onClick.
                        if (timerDuration > 1) {
                            timerDuration = timerDuration - 1;
                            actMinsText.setText("" + timerDuration);
                            subMinsHandler.postDelayed(subMinsRunnable, 100);
                        }
                    }
                }
            };
            // Same scheduling as the plus side: a new handler and a first tick after 500 ms.
            subMinsHandler = new Handler();
            subMinsHandler.postDelayed(subMinsRunnable, 500);
        } else if ((motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) && view.getId() == R.id.subMins) {
            subMinsPressed = false;
        }
        // Not consuming the event lets the view continue its normal press handling, so each tap
        // still reaches onClick for its single step.
        return false;
    }
}
