/*
 * Settings screen where the user turns reminder notifications on and off and picks their times or
 * daily counts. Each choice is saved in shared preferences and scheduled as a daily repeating
 * broadcast through AlarmManager. onCreate restores every switch from the stored flags before
 * attaching that switch's listener, so opening the screen schedules nothing; only later user
 * changes reach the set and end helpers. Each reminder kind owns a fixed PendingIntent, or a fixed
 * array of them, built once by setupPendingIntents. A master switch saves a global flag and dims
 * holderLay to alpha 0.4, and the streak, moments, breathing and both meditation switches act only
 * while that alpha is 1.0.
 */
package org.valravel.deepmeditation.Tabs.Settings;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import java.util.Calendar;
import java.util.HashMap;

import org.valravel.deepmeditation.AppClass;
import org.valravel.deepmeditation.R;
import org.valravel.deepmeditation.BroadcastReceivers.BreatheReminderNotifReceiver;
import org.valravel.deepmeditation.BroadcastReceivers.MeditationReminderNotifReceiver1;
import org.valravel.deepmeditation.BroadcastReceivers.MeditationReminderNotifReceiver2;
import org.valravel.deepmeditation.BroadcastReceivers.MeditativeMomentNotifReceiver;
import org.valravel.deepmeditation.BroadcastReceivers.SleepReminderNotifReceiver;
import org.valravel.deepmeditation.BroadcastReceivers.StreakReminderNotifReceiver;
import org.valravel.deepmeditation.Tools.AnalyticsTool;

/**
 * Implements View.OnClickListener so a single onClick serves every row, time picker row, frequency
 * row and trial button registered in onCreate, dispatching on the view id.
 */
public class NotificationsActivity extends AppCompatActivity implements View.OnClickListener
{

    //storage prefs
    SharedPreferences reminderPref;
    /**
     * Two preference files are used. "reminder" holds the meditation, sleep, streak and breathing
     * flags, the times and the breathing frequency. "happyreminder" holds only the
     * meditative-moment flag and its frequency. Both are opened in onCreate before any listener
     * can read them.
     */
    SharedPreferences happyReminderPref;

    //pending intent/alarm manager for real time reminders
    PendingIntent pendingIntent, pendingIntent2, pendingSleepIntent, pendingStreakIntent;
    /**
     * One PendingIntent per meditative-moment slot, where index i pairs with
     * relaxationReminderPendingIntentIDs[i]. Its length of 5 is the largest count
     * setMomentsReminder fills.
     */
    PendingIntent[] pendingIntents = new PendingIntent[5];
    /**
     * Eight breathing slots, paired by index with breatheReminderPendingIntentIDs, matching the
     * 8-times-a-day maximum that setBreathingReminder handles.
     */
    PendingIntent[] pendingIntentsBreathe = new PendingIntent[8];
    /**
     * Assigned at the end of setupPendingIntents. Every set and end helper dereferences it, so
     * none of them may run before that call; onCreate makes the call before attaching any
     * listener.
     */
    AlarmManager alarmManager;

    //icons, headers
    private ImageView close;
    /**
     * Container of all reminder rows. Its alpha doubles as the master switch state, 1.0 when on
     * and 0.4 when off, and listeners read the alpha instead of the showNotifications preference.
     */
    private RelativeLayout holderLay;
    private RelativeLayout streaksaverholder;
    private RelativeLayout bedtimeReminderTimeHolder;
    private TextView bedtimeTv;
    private SwitchCompat streaksaverswitch;
    private SwitchCompat bedtimeReminderSwitch;
    /**
     * Rows that fire one broadcast straight to a receiver, outside AlarmManager, so the user can
     * preview a notification.
     */
    private LinearLayout trial_notification_moments;
    private LinearLayout trial_notification_breaths;
    private TextView dailymeditation1timetitle;
    private SwitchCompat notifications_switch;
    private RelativeLayout dailymeditation1holder;
    private SwitchCompat dailymeditation1switch;
    private RelativeLayout dailymeditation1timeholder;
    private RelativeLayout dailymeditation2holder;
    private SwitchCompat dailymeditation2switch;
    private RelativeLayout dailymeditation2timeholder;
    private TextView dailymeditation2timetitle;
    private RelativeLayout dailymomentsholder;
    private RelativeLayout dailybreathsholder;
    private SwitchCompat dailymomentsswitch;
    private SwitchCompat dailybreathsswitch;
    /**
     * Frequency rows that open a context menu. They are enabled, and at full alpha, only while
     * their own reminder is on.
     */
    private RelativeLayout dailymomentsfreqholder;
    private RelativeLayout dailybreathfreqholder;

    private TextView dailymomentsfreqholdertitle;
    private TextView dailybreathfreqholdertitle;

    int frequency0 = 3;

    /**
     * Request codes for PendingIntent.getBroadcast. PendingIntents built from the same Intent are
     * told apart only by request code, so each alarm slot needs its own value, or scheduling one
     * slot would replace another. All values shown are distinct.
     */
    public static int meditationReminderPendingIntentID1 = 22;
    public static int meditationReminderPendingIntentID2 = 21;
    public static int sleepReminderPendingIntentID = 24323;
    public static int streakReminderPendingIntentID = 24322;
    public static int[] relaxationReminderPendingIntentIDs=new int[]{23, 24, 25, 26, 27};
    public static int[] breatheReminderPendingIntentIDs=new int[]{28, 29, 30, 31, 32, 33, 34, 35};

    /**
     * Notification ids, one per reminder kind, kept public and static so they can be read without
     * an instance of this activity.
     */
    public static int streakReminderNotificationID = 43277;
    public static int meditationReminderNotificationID1 = 43276;
    public static int meditationReminderNotificationID2 = 43275;
    public static int sleepReminderNotificationID = 3920;
    public static int relaxationReminderNotificationID = 23;
    public static int breatheReminderNotificationID = 24;
    public static int newsReminderNotificationID = 291;

    /**
     * Notification channel ids, held as strings because Android identifies channels by a string
     * id.
     */
    public static String streakReminderNotificationChannelID = "10012";
    public static String meditationReminderNotificationChannelID = "10001";
    public static String sleepReminderNotificationChannelID = "10009";
    public static String relaxationReminderNotificationChannelID = "10002";
    public static String breatheReminderNotificationChannelID = "10003";
    public static String newsReminderNotificationChannelID = "10040";

    //run on create
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The theme is applied before super.onCreate and setContentView so the inflated layout
        // picks up the app's chosen theme.
        setTheme(((AppClass) getApplication()).getDefaultTheme());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        //record view render
        HashMap<String, String> eventProps = new HashMap<String, String>();
        // The screen name comes from the runtime class, so the event is reported under this
        // activity's simple class name.
        eventProps.put("Screen Name", this.getClass().getSimpleName());
        new AnalyticsTool(getApplicationContext()).track("Screen Viewed", eventProps);

        //storage prefs
        reminderPref = getSharedPreferences("reminder", Context.MODE_PRIVATE);
        happyReminderPref = getSharedPreferences("happyreminder", Context.MODE_PRIVATE);

        //setup pending intent and alarm manager devices
        setupPendingIntents();

        //find views
        close = (ImageView) findViewById(R.id.close);
        holderLay = (RelativeLayout) findViewById(R.id.holderLay);
        notifications_switch = (SwitchCompat) findViewById(R.id.switch_notifications);
        streaksaverholder = (RelativeLayout) findViewById(R.id.streaksaverholder);
        streaksaverswitch = (SwitchCompat) findViewById(R.id.streaksaverswitch);

        // findViewById is generic here, so no cast is written; the target type comes from the
        // field declaration.
        bedtimeReminderSwitch = findViewById(R.id.bedtimeReminderSwitch);
        bedtimeReminderTimeHolder = findViewById(R.id.bedtimeReminderTimeHolder);
        bedtimeTv = findViewById(R.id.bedtimeTv);

        dailymomentsholder = (RelativeLayout) findViewById(R.id.dailymomentsholder);
        dailymomentsswitch = (SwitchCompat) findViewById(R.id.dailymomentsswitch);
        dailymomentsfreqholder = (RelativeLayout) findViewById(R.id.dailymomentsfreqholder);
        dailymomentsfreqholdertitle = (TextView) findViewById(R.id.dailymomentsfreqholdertitle);
        trial_notification_moments = (LinearLayout) findViewById(R.id.trial_notification_moments);

        //meditation reminder
        dailymeditation1holder = (RelativeLayout) findViewById(R.id.dailymeditation1holder);
        dailymeditation1switch = (SwitchCompat) findViewById(R.id.dailymeditation1switch);
        dailymeditation1timeholder = (RelativeLayout) findViewById(R.id.dailymeditation1timeholder);
        dailymeditation1timetitle = (TextView) findViewById(R.id.dailymeditation1timetitle);

        //meditation reminder 2
        dailymeditation2holder = (RelativeLayout) findViewById(R.id.dailymeditation2holder);
        dailymeditation2switch = (SwitchCompat) findViewById(R.id.dailymeditation2switch);
        dailymeditation2timeholder = (RelativeLayout) findViewById(R.id.dailymeditation2timeholder);
        dailymeditation2timetitle = (TextView) findViewById(R.id.dailymeditation2timetitle);

        dailybreathsholder = (RelativeLayout) findViewById(R.id.dailybreathsholder);
        dailybreathsswitch = (SwitchCompat) findViewById(R.id.dailybreathsswitch);
        dailybreathfreqholder = (RelativeLayout) findViewById(R.id.dailybreathfreqholder);
        dailybreathfreqholdertitle = (TextView) findViewById(R.id.dailybreathfreqholdertitle);
        trial_notification_breaths = (LinearLayout) findViewById(R.id.trial_notification_breaths);

        //on click listener
        close.setOnClickListener(this);
        // Rows get click listeners separate from their switches. onClick either toggles the row's
        // switch, opens a picker or menu, or sends a trial broadcast.
        streaksaverholder.setOnClickListener(this);

        // The bedtime row is registered like the others, but onClick applies no holderLay alpha
        // check to it.
        bedtimeReminderTimeHolder.setOnClickListener(this);

        dailymomentsholder.setOnClickListener(this);
        dailymomentsfreqholder.setOnClickListener(this);
        // The trial rows are never disabled by the master switch, so a trial notification can be
        // sent even when notifications are turned off here.
        trial_notification_moments.setOnClickListener(this);

        dailymeditation1holder.setOnClickListener(this);
        dailymeditation1timeholder.setOnClickListener(this);

        dailymeditation2holder.setOnClickListener(this);
        dailymeditation2timeholder.setOnClickListener(this);

        dailybreathsholder.setOnClickListener(this);
        dailybreathfreqholder.setOnClickListener(this);
        trial_notification_breaths.setOnClickListener(this);

        //streak notifications
        if (reminderPref.getBoolean("toRemindStreak",  false))
            streaksaverswitch.setChecked(true);
        else
            streaksaverswitch.setChecked(false);

        // The checked state is restored above before this listener is attached, so the restore
        // neither saves nor schedules anything. Afterwards each change writes toRemindStreak and
        // sets or cancels the fixed 20:15 streak alarm, but only while holderLay is at full alpha.
        streaksaverswitch.setOnCheckedChangeListener((compoundButton, isChecked)->
        {
            //only let change switch if holder alpha was already full
            if (holderLay.getAlpha() >= 1.0f)
            {
                //case on
                if (isChecked)
                {
                    //notification actions
                    reminderPref.edit().putBoolean("toRemindStreak", true).apply();
                    // Scheduling again with the same pendingStreakIntent replaces any existing
                    // streak alarm, so repeated turn-ons leave a single alarm.
                    setStreakReminder();
                }
                //case off
                else
                {
                    //notification actions
                    reminderPref.edit().putBoolean("toRemindStreak", false).apply();
                    // Cancels the streak alarm by its PendingIntent; the flag is written first so
                    // the stored state matches even if the cancel finds nothing.
                    endStreakReminder();
                }
            }
        });

        //sleep reminder
        bedtimeTv.setText(getBedtimeFriendlyText());
        if (reminderPref.getBoolean("toRemindSleep",  false))
        {
            // Full alpha marks the bedtime row as active, so onClick opens the picker instead of
            // toggling the switch.
            bedtimeReminderTimeHolder.setAlpha(1.0f);
            bedtimeReminderSwitch.setChecked(true);
        }
        else
        {
            // Dimmed row; a tap then turns the sleep reminder on instead of opening the time
            // picker.
            bedtimeReminderTimeHolder.setAlpha(0.4f);
            bedtimeReminderSwitch.setChecked(false);
        }

        // Unlike the other switches, this listener has no holderLay alpha check. Turning it on
        // also turns notifications_switch on, which saves showNotifications true.
        bedtimeReminderSwitch.setOnCheckedChangeListener((compoundButton, isChecked)->
        {
            //case on
            if (isChecked)
            {
                // Brightens the row first so it reflects the new state before the picker can be
                // used.
                bedtimeReminderTimeHolder.setAlpha(1.0f);

                //notification actions
                reminderPref.edit().putBoolean("toRemindSleep", true).apply();
                // setChecked only calls the master listener when the state changes, so with the
                // master already on nothing more happens here. The -1 test that follows fails only
                // for a value saved as -1; with nothing saved the reads fall back to 23 and 45, so
                // the alarm is set for 23:45.
                notifications_switch.setChecked(true);

                //adjust chosen time, if existing
                if (!(reminderPref.getInt("remindTimeHourSleep",  23) == -1
                        || reminderPref.getInt("remindTimeMinSleep",  45) == -1))
                {
                    //set text
                    bedtimeTv.setText(getBedtimeFriendlyText());

                    //adjust reminder
                    setSleepReminder(
                            reminderPref.getInt("remindTimeHourSleep",  23),
                            reminderPref.getInt("remindTimeMinSleep",  45)
                    );
                }

            }
            //case off
            else
            {
                // Turning off keeps the saved hour and minute, so turning back on reschedules the
                // same bedtime.
                bedtimeReminderTimeHolder.setAlpha(0.4f);

                //notification actions
                reminderPref.edit().putBoolean("toRemindSleep", false).apply();

                //set bedtime text
                bedtimeTv.setText(getBedtimeFriendlyText());
                // Cancels the sleep alarm through pendingSleepIntent.
                endSleepReminder();
            }
        });

        //meditative moment notification subscription
        if (happyReminderPref.getBoolean("happytoRemind",  false))
        {
            // Moments on: the frequency row is bright and gets a long-press menu.
            dailymomentsfreqholder.setAlpha(1.0f);
            dailymomentsswitch.setChecked(true);
            // The context menu is registered only while moments are on; the off branch unregisters
            // it so a long press on the dimmed row shows nothing.
            registerForContextMenu(dailymomentsfreqholder);
        }
        else
        {
            // Moments off: the row is dimmed and loses its context menu; the master restore below
            // decides whether it is enabled.
            dailymomentsfreqholder.setAlpha(0.4f);
            dailymomentsswitch.setChecked(false);
            unregisterForContextMenu(dailymomentsfreqholder);
        }

        //set top title: happyfrequency
        dailymomentsfreqholdertitle.setText(happyReminderPref.getInt("happyfrequency",  2) + " times a day");

        // Turning moments on registers the menu, enables the row, saves the flag and schedules the
        // stored frequency, which defaults to 2, giving alarms at 10:00 and 17:00. Turning off
        // reverses each of those steps and cancels every moment slot.
        dailymomentsswitch.setOnCheckedChangeListener((compoundButton, isChecked)->
        {
            //only let change switch if holder alpha was already full
            if (holderLay.getAlpha() >= 1.0f)
            {
                //case on
                if (isChecked)
                {
                    //reg context menu
                    registerForContextMenu(dailymomentsfreqholder);

                    // Alpha and enabled state change together so the row looks and behaves active
                    // at the same time.
                    dailymomentsfreqholder.setAlpha(1.0f);
                    // Enabling the row lets onClick open the frequency menu on a short tap.
                    dailymomentsfreqholder.setEnabled(true);

                    //notification actions
                    happyReminderPref.edit().putBoolean("happytoRemind", true).apply();

                    //set up top title freq
                    dailymomentsfreqholdertitle.setText(happyReminderPref.getInt("happyfrequency",  2) + " times a day");

                    //set up daily iterative reminders for meditative moments
                    setMomentsReminder(happyReminderPref.getInt("happyfrequency",  2));
                }
                //case off
                else
                {
                    //unreg context menu
                    unregisterForContextMenu(dailymomentsfreqholder);

                    // Disabling the row stops onClick from opening the frequency menu while
                    // moments are off.
                    dailymomentsfreqholder.setAlpha(0.4f);
                    dailymomentsfreqholder.setEnabled(false);

                    //notification actions
                    happyReminderPref.edit().putBoolean("happytoRemind", false).apply();
                    // Cancels all five moment slots, whatever frequency is stored, so no slot left
                    // over from a higher earlier frequency keeps firing.
                    endMomentsReminder();
                }
            }
        });

        //meditation reminder 1
        if (reminderPref.getInt("remindTimeHour", -1) == -1 && reminderPref.getInt("remindTimeMin", -1) == -1)
        {
            //default 8 AM
            reminderPref.edit().putInt("remindTimeHour", 8).putInt("remindTimeMin", 0).commit();
            // commit is synchronous, so the friendly-text read just after sees the new 8:00 value.
            // The default is written only when both hour and minute are unstored.
            dailymeditation1timetitle.setText("08:00 AM");
        }
        // With the 8:00 default this shows "08:00 AM"; a stored 14:05 would show "02:05 PM".
        dailymeditation1timetitle.setText(getMeditationReminder1FriendlyText());

        //restore switch state
        if (reminderPref.getBoolean("toRemind",  false))
        {
            // Reminder 1 on: the time row is bright; the master restore below sets whether it is
            // enabled.
            dailymeditation1timeholder.setAlpha(1.0f);
            dailymeditation1switch.setChecked(true);
        }
        else
        {
            // Reminder 1 off: the time row is dimmed, and onClick ignores taps on it because
            // toRemind is false.
            dailymeditation1timeholder.setAlpha(0.4f);
            dailymeditation1switch.setChecked(false);
        }

        // Turning on saves toRemind, refreshes the title and schedules the stored time, which is
        // always set by now because onCreate wrote the 8:00 default. Turning off saves the flag
        // and cancels the alarm. Neither path runs while holderLay is dimmed.
        dailymeditation1switch.setOnCheckedChangeListener((compoundButton, isChecked)->
        {
            //only let change switch if holder alpha was already full
            if (holderLay.getAlpha() >= 1.0f)
            {
                //case on
                if (isChecked)
                {
                    // Brightens and enables the time row so a tap opens the picker.
                    dailymeditation1timeholder.setAlpha(1.0f);
                    dailymeditation1timeholder.setEnabled(true);

                    //notification actions
                    reminderPref.edit().putBoolean("toRemind", true).apply();

                    //adjust chosen time, if existing
                    if (!(reminderPref.getInt("remindTimeHour",  -1) == -1
                            || reminderPref.getInt("remindTimeMin",  -1) == -1))
                    {

                        //set top reminder title
                        dailymeditation1timetitle.setText(getMeditationReminder1FriendlyText());

                        //adjust reminder
                        setMeditationReminder(
                                reminderPref.getInt("remindTimeHour",  -1),
                                reminderPref.getInt("remindTimeMin",  -1)
                        );
                    }

                }
                //case off
                else
                {
                    // Turning off keeps the stored time, so the title still shows it and the next
                    // turn-on reschedules the same time.
                    dailymeditation1timeholder.setAlpha(0.4f);
                    dailymeditation1timeholder.setEnabled(false);

                    //notification actions
                    reminderPref.edit().putBoolean("toRemind", false).apply();
                    // The title is refreshed from storage, so it keeps showing the last chosen
                    // time even while off.
                    dailymeditation1timetitle.setText(getMeditationReminder1FriendlyText());
                    // Cancels through pendingIntent; the evening reminder uses pendingIntent2 and
                    // is unaffected.
                    endMeditationReminder();
                }
            }
        });

        //meditation reminder 2
        if (reminderPref.getInt("remindTimeHour2", -1) == -1 && reminderPref.getInt("remindTimeMin2", -1) == -1)
        {
            //default 8 PM
            reminderPref.edit().putInt("remindTimeHour2", 20).putInt("remindTimeMin2", 0).commit();
            // Same pattern as reminder 1, with 20:00 stored, so the title reads "08:00 PM".
            dailymeditation2timetitle.setText("08:00 PM");
        }
        // Reads the stored evening time; 20:00 gives "08:00 PM" and 21:30 gives "09:30 PM".
        dailymeditation2timetitle.setText(getMeditationReminder2FriendlyText());

        //restore switch state
        if (reminderPref.getBoolean("toRemind2",  false))
        {
            // Reminder 2 on: the time row is bright; its enabled state is set by the master
            // restore below.
            dailymeditation2timeholder.setAlpha(1.0f);
            dailymeditation2switch.setChecked(true);
        }
        else
        {
            // Reminder 2 off: the time row is dimmed and its taps are ignored in onClick.
            dailymeditation2timeholder.setAlpha(0.4f);
            dailymeditation2switch.setChecked(false);
        }

        // Mirrors the reminder 1 listener with the "2" keys and setMeditationReminder2, so the two
        // alarms are scheduled and cancelled independently.
        dailymeditation2switch.setOnCheckedChangeListener((compoundButton, isChecked)->
        {
            //only let change switch if holder alpha was already full
            if (holderLay.getAlpha() >= 1.0f)
            {
                //case on
                if (isChecked)
                {
                    // Brightens and enables the evening time row.
                    dailymeditation2timeholder.setAlpha(1.0f);
                    dailymeditation2timeholder.setEnabled(true);

                    //notification actions
                    reminderPref.edit().putBoolean("toRemind2", true).apply();

                    //adjust chosen time, if existing
                    if (!(reminderPref.getInt("remindTimeHour2",  -1) == -1
                            || reminderPref.getInt("remindTimeMin2",  -1) == -1))
                    {


                        //set top reminder title
                        dailymeditation2timetitle.setText(getMeditationReminder2FriendlyText());

                        //adjust reminder
                        setMeditationReminder2(
                                reminderPref.getInt("remindTimeHour2",  -1),
                                reminderPref.getInt("remindTimeMin2",  -1)
                        );
                    }

                }
                //case off
                else
                {
                    // Dims and disables the evening time row; the stored time stays.
                    dailymeditation2timeholder.setAlpha(0.4f);
                    dailymeditation2timeholder.setEnabled(false);

                    //notification actions
                    reminderPref.edit().putBoolean("toRemind2", false).apply();
                    // The title keeps showing the stored evening time after turning off.
                    dailymeditation2timetitle.setText(getMeditationReminder2FriendlyText());
                    // Cancels only pendingIntent2, leaving the morning reminder in place.
                    endMeditationReminder2();
                }
            }
        });

        //breathing reminders
        if (reminderPref.getBoolean("toRemindBreathing",  false))
        {
            // Breathing on: the frequency row is bright and gets its long-press menu.
            dailybreathfreqholder.setAlpha(1.0f);
            dailybreathsswitch.setChecked(true);
            // The breathing menu is registered here as well as in the listener, so a restored on
            // state can open it without toggling first.
            registerForContextMenu(dailybreathfreqholder);
        }
        else
        {
            // Breathing off: the row is dimmed and has no context menu.
            dailybreathfreqholder.setAlpha(0.4f);
            dailybreathsswitch.setChecked(false);
            unregisterForContextMenu(dailybreathfreqholder);
        }

        //set top title: breathingFrequency
        dailybreathfreqholdertitle.setText(reminderPref.getInt("breathingFrequency",  2) + " times a day");

        // Turning breathing on schedules the stored breathingFrequency, defaulting to 2, which
        // gives alarms at 10:30 and 17:30. Turning off cancels all eight breathing slots.
        dailybreathsswitch.setOnCheckedChangeListener((compoundButton, isChecked)->
        {
            //only let change switch if holder alpha was already full
            if (holderLay.getAlpha() >= 1.0f)
            {
                //case on
                if (isChecked)
                {
                    //reg context menu
                    registerForContextMenu(dailybreathfreqholder);

                    // Alpha and enabled state change together, as for the moments row.
                    dailybreathfreqholder.setAlpha(1.0f);
                    dailybreathfreqholder.setEnabled(true);

                    //notification actions
                    reminderPref.edit().putBoolean("toRemindBreathing", true).apply();

                    //set up top title freq
                    dailybreathfreqholdertitle.setText(reminderPref.getInt("breathingFrequency",  2) + " times a day");

                    //set up daily iterative reminders for breathing
                    setBreathingReminder(reminderPref.getInt("breathingFrequency",  2));
                }
                //case off
                else
                {
                    //unreg context menu
                    unregisterForContextMenu(dailybreathfreqholder);

                    // Disabling keeps onClick from opening the breathing menu while the reminder
                    // is off.
                    dailybreathfreqholder.setAlpha(0.4f);
                    dailybreathfreqholder.setEnabled(false);

                    //notification actions
                    reminderPref.edit().putBoolean("toRemindBreathing", false).apply();
                    // Cancels all eight breathing slots, whatever the stored frequency.
                    endBreathingReminder();
                }
            }
        });

        //app wide notification switch restore
        if (AppClass.applicationPrefs.getBoolean("showNotifications",  true))
        {
            // The master state is set before its listener is attached at the end of onCreate, so
            // restoring it neither saves showNotifications again nor runs the enabling logic
            // twice.
            notifications_switch.setChecked(true);
            // Full alpha unlocks the alpha checks in the switch listeners and in onClick.
            holderLay.setAlpha(1.0f);

            // Each switch is enabled here so the user can turn any reminder on or off.
            streaksaverswitch.setEnabled(true);
            // The streak row stays enabled so a tap can turn it on. Each option holder is enabled
            // only if its own reminder is on, so disabled rows stay inert even when the master
            // switch is on.
            streaksaverholder.setEnabled(true);

            dailymomentsswitch.setEnabled(true);
            if (happyReminderPref.getBoolean("happytoRemind",  false))
                dailymomentsfreqholder.setEnabled(true);
            else
                dailymomentsfreqholder.setEnabled(false);

            dailymeditation1switch.setEnabled(true);
            if (reminderPref.getBoolean("toRemind",  false))
                dailymeditation1timeholder.setEnabled(true);
            else
                dailymeditation1timeholder.setEnabled(false);

            dailymeditation2switch.setEnabled(true);

            if (reminderPref.getBoolean("toRemind2",  false))
                dailymeditation2timeholder.setEnabled(true);
            else
                dailymeditation2timeholder.setEnabled(false);

            dailybreathsswitch.setEnabled(true);
            if (reminderPref.getBoolean("toRemindBreathing",  false))
                dailybreathfreqholder.setEnabled(true);
            else
                dailybreathfreqholder.setEnabled(false);
        }
        else
        {
            // Master off: every reminder switch and option row is disabled. Holders such as
            // dailymomentsholder stay clickable, but onClick ignores them because holderLay alpha
            // is 0.4.
            notifications_switch.setChecked(false);
            // Dimming holderLay is what the alpha checks in the listeners and onClick test
            // against.
            holderLay.setAlpha(0.4f);

            // The streak switch is disabled, while its holder is left as is; taps on the holder
            // are still ignored through the alpha check.
            streaksaverswitch.setEnabled(false);

            dailymomentsswitch.setEnabled(false);
            dailymomentsfreqholder.setEnabled(false);

            dailymeditation1switch.setEnabled(false);
            dailymeditation1timeholder.setEnabled(false);

            dailymeditation2switch.setEnabled(false);
            dailymeditation2timeholder.setEnabled(false);

            dailybreathsswitch.setEnabled(false);
            dailybreathfreqholder.setEnabled(false);
        }

        //notification switches control buttons
        notifications_switch.setOnCheckedChangeListener((compoundButton, isChecked)->
        {
            //case on
            if (isChecked)
            {
                //raise alpha, just for aesthetic
                holderLay.setAlpha(1.0f);
                // Applies the same enabling rules as the restore in onCreate, so rows of reminders
                // that are off stay disabled after the master is turned on.
                streaksaverswitch.setEnabled(true);

                // The streak row stays enabled so a tap on it can toggle the streak switch.
                streaksaverholder.setEnabled(true);

                dailymomentsswitch.setEnabled(true);
                if (happyReminderPref.getBoolean("happytoRemind",  false))
                    dailymomentsfreqholder.setEnabled(true);
                else
                    dailymomentsfreqholder.setEnabled(false);

                dailymeditation1switch.setEnabled(true);
                if (reminderPref.getBoolean("toRemind",  false))
                    dailymeditation1timeholder.setEnabled(true);
                else
                    dailymeditation1timeholder.setEnabled(false);

                dailymeditation2switch.setEnabled(true);
                if (reminderPref.getBoolean("toRemind2",  false))
                    dailymeditation2timeholder.setEnabled(true);
                else
                    dailymeditation2timeholder.setEnabled(false);

                dailybreathsswitch.setEnabled(true);
                if (reminderPref.getBoolean("toRemindBreathing",  false))
                    dailybreathfreqholder.setEnabled(true);
                else
                    dailybreathfreqholder.setEnabled(false);

                //save notification switch on
                AppClass.applicationPrefs.edit().putBoolean("showNotifications",true).apply();
            }
            //case off
            else
            {
                // Only the views and the showNotifications flag change in this branch; alarms
                // scheduled earlier are left in place.
                holderLay.setAlpha(0.4f);
                streaksaverswitch.setEnabled(false);

                dailymomentsswitch.setEnabled(false);
                dailymomentsfreqholder.setEnabled(false);

                dailymeditation1switch.setEnabled(false);
                dailymeditation1timeholder.setEnabled(false);

                dailymeditation2switch.setEnabled(false);
                dailymeditation2timeholder.setEnabled(false);

                dailybreathsswitch.setEnabled(false);
                dailybreathfreqholder.setEnabled(false);

                // showNotifications lives in AppClass.applicationPrefs, not in the reminder files.
                // onCreate reads it with a default of true, so the master switch starts on when
                // nothing has been saved.
                AppClass.applicationPrefs.edit().putBoolean("showNotifications",false).apply();
            }
        });
    }

    /**
     * Called for views registered with registerForContextMenu, which happens only for the two
     * frequency rows. The inflated menus supply the item titles that onContextItemSelected
     * matches.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
        // The superclass call comes first, before this method adds its own items.
        super.onCreateContextMenu(menu, view, menuInfo);

        MenuInflater inflater = getMenuInflater();

        //get view type
        int viewType = view.getId();

        // Branches on the id of the view that asked for the menu: breathing and moments each have
        // their own menu resource.
        if (viewType == R.id.dailybreathfreqholder)
        {
            // Breathing options inflate into the menu passed in.
            inflater.inflate(R.menu.breathing_reminder_options, menu);
        }
        else if (viewType == R.id.dailymomentsfreqholder)
        {
            //same, inflate meditative moments reminder freq options
            inflater.inflate(R.menu.moments_reminder_options, menu);
        }
    }

    /**
     * Items are matched by their visible title, so a title changed in either menu resource must be
     * changed here too, or the item falls through to the default branch. Each case cancels every
     * slot of its kind, schedules the new count, stores the flag and frequency, and updates the
     * row title.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();


        //undo previous reminders, write new reminders
        switch(item.getTitle().toString())
        {
            // Moment titles use words or an "Up to" prefix, and breathing titles read "N times a
            // day". "Up to 5 times a day" therefore belongs to moments and "5 times a day" to
            // breathing.
            case "Twice a day":
                {endMomentsReminder();
                // Cancelling runs first because setMomentsReminder only touches slots below the
                // new count; without it, a drop from 5 to 2 would leave slots 2 to 4 still firing.
                setMomentsReminder(2);
                // The flag is written true together with the frequency, so the stored state
                // matches the alarms just set.
                happyReminderPref.edit().putBoolean("happytoRemind",true).putInt("happyfrequency",2).apply();
                // The title is set directly rather than read back from storage, since apply writes
                // asynchronously.
                dailymomentsfreqholdertitle.setText("2 times a day");
                return true;}
            // Three moments: 10:00, 13:00 and 18:00.
            case "Thrice a day":
                {endMomentsReminder();
                setMomentsReminder(3);
                happyReminderPref.edit().putBoolean("happytoRemind", true).putInt("happyfrequency", 3).apply();
                dailymomentsfreqholdertitle.setText("3 times a day");
                return true;
                }

            // Five moments: 10:00, 12:00, 14:00, 16:00 and 19:00; this uses every moment slot.
            case "Up to 5 times a day":
                {endMomentsReminder();
                setMomentsReminder(5);
                happyReminderPref.edit().putBoolean("happytoRemind", true).putInt("happyfrequency", 5).apply();
                dailymomentsfreqholdertitle.setText("5 times a day");
                return true;
                }
            // Eight breathing times: 8:30, 10:30, 12:30, 13:30, 15:30, 17:30, 19:30 and 21:30,
            // which uses every breathing slot.
            case "8 times a day":
                {endBreathingReminder();
                setBreathingReminder(8);
                reminderPref.edit().putBoolean("toRemindBreathing", true).putInt("breathingFrequency", 8).apply();
                dailybreathfreqholdertitle.setText("8 times a day");
                return true;
                }

            // One moment a day, at 10:00; only slot 0 is scheduled after all five are cancelled.
            case "Once a day":
                {endMomentsReminder();
                setMomentsReminder(1);
                happyReminderPref.edit().putBoolean("happytoRemind",true).putInt("happyfrequency",1).apply();
                // The title follows the same "N times a day" form as the other rows, even for a
                // count of one.
                dailymomentsfreqholdertitle.setText("1 times a day");
                return true;}

            // Four moments: 10:00, 13:00, 15:00 and 18:00.
            case "Up to 4 times a day":
                {endMomentsReminder();
                setMomentsReminder(4);
                happyReminderPref.edit().putBoolean("happytoRemind", true).putInt("happyfrequency", 4).apply();
                dailymomentsfreqholdertitle.setText("4 times a day");
                return true;
                }

            // Seven breathing times, every two hours from 8:30 to 20:30.
            case "7 times a day":
                {endBreathingReminder();
                setBreathingReminder(7);
                reminderPref.edit().putBoolean("toRemindBreathing", true).putInt("breathingFrequency", 7).apply();
                dailybreathfreqholdertitle.setText("7 times a day");
                return true;
                }
            // Six breathing times: 8:30, 10:30, 12:30, 14:30, 16:30 and 19:30.
            case "6 times a day":
                {endBreathingReminder();
                setBreathingReminder(6);
                reminderPref.edit().putBoolean("toRemindBreathing", true).putInt("breathingFrequency", 6).apply();
                dailybreathfreqholdertitle.setText("6 times a day");
                return true;
                }
            // Breathing, not moments: same five hours as the moment table but at half past.
            case "5 times a day":
                {endBreathingReminder();
                setBreathingReminder(5);
                reminderPref.edit().putBoolean("toRemindBreathing", true).putInt("breathingFrequency", 5).apply();
                dailybreathfreqholdertitle.setText("5 times a day");
                return true;
                }
            // Four breathing times: 10:30, 13:30, 15:30 and 18:30.
            case "4 times a day":
                {endBreathingReminder();
                setBreathingReminder(4);
                reminderPref.edit().putBoolean("toRemindBreathing", true).putInt("breathingFrequency", 4).apply();
                dailybreathfreqholdertitle.setText("4 times a day");
                return true;
                }
            // Three breathing times: 10:30, 13:30 and 18:30.
            case "3 times a day":
                {endBreathingReminder();
                setBreathingReminder(3);
                reminderPref.edit().putBoolean("toRemindBreathing", true).putInt("breathingFrequency", 3).apply();
                dailybreathfreqholdertitle.setText("3 times a day");
                return true;
                }
            // Two breathing times: 10:30 and 17:30, matching the default used when breathing is
            // first turned on.
            case "2 times a day":
                {endBreathingReminder();
                setBreathingReminder(2);
                reminderPref.edit().putBoolean("toRemindBreathing", true).putInt("breathingFrequency", 2).apply();
                dailybreathfreqholdertitle.setText("2 times a day");
                return true;
                }
            // One breathing time, at 10:30.
            case "1 times a day":
                {endBreathingReminder();
                setBreathingReminder(1);
                reminderPref.edit().putBoolean("toRemindBreathing", true).putInt("breathingFrequency", 1).apply();
                dailybreathfreqholdertitle.setText("1 times a day");
                return true;
                }

            //none
            default:
                // Any other title is handed to the superclass, which reports whether it consumed
                // the item.
                return super.onContextItemSelected(item);
        }
    }

    //set the pending intents, establish alarm manager
    private void setupPendingIntents()
    {
        //streak
        Intent intentStreak = new Intent(getApplicationContext(), StreakReminderNotifReceiver.class);

        // Builds every PendingIntent and fetches the AlarmManager; each set and end helper depends
        // on these fields. Both branches pass FLAG_UPDATE_CURRENT with FLAG_IMMUTABLE, and Android
        // 12 (S) and later requires a mutability flag on every PendingIntent.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S )
            pendingStreakIntent = PendingIntent.getBroadcast(getApplicationContext(), streakReminderPendingIntentID, intentStreak, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        else
            pendingStreakIntent = PendingIntent.getBroadcast(getApplicationContext(), streakReminderPendingIntentID, intentStreak, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);

        //sleep
        Intent sleep = new Intent(getApplicationContext(), SleepReminderNotifReceiver.class);
        // The sleep reminder gets its own receiver and request code, so it is scheduled and
        // cancelled apart from the streak alarm.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S )
            pendingSleepIntent = PendingIntent.getBroadcast(getApplicationContext(), sleepReminderPendingIntentID, sleep, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        else
            pendingSleepIntent = PendingIntent.getBroadcast(getApplicationContext(), sleepReminderPendingIntentID, sleep, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);

        //moment
        Intent moments = new Intent(getApplicationContext(), MeditativeMomentNotifReceiver.class);
        // Every moment slot wraps the same Intent. Only the request code differs, which makes them
        // five separate PendingIntents that can be scheduled and cancelled one by one.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S )
        {
            // Slot index and request-code index are the same, so pendingIntents[i] always carries
            // relaxationReminderPendingIntentIDs[i].
            pendingIntents[0] = PendingIntent.getBroadcast(getApplicationContext(), relaxationReminderPendingIntentIDs[0], moments, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
            pendingIntents[1] = PendingIntent.getBroadcast(getApplicationContext(), relaxationReminderPendingIntentIDs[1], moments, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
            pendingIntents[2] = PendingIntent.getBroadcast(getApplicationContext(), relaxationReminderPendingIntentIDs[2], moments, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
            pendingIntents[3] = PendingIntent.getBroadcast(getApplicationContext(), relaxationReminderPendingIntentIDs[3], moments, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
            pendingIntents[4] = PendingIntent.getBroadcast(getApplicationContext(), relaxationReminderPendingIntentIDs[4], moments, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        }
        else
        {
            pendingIntents[0] = PendingIntent.getBroadcast(getApplicationContext(), relaxationReminderPendingIntentIDs[0], moments, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
            pendingIntents[1] = PendingIntent.getBroadcast(getApplicationContext(), relaxationReminderPendingIntentIDs[1], moments, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
            pendingIntents[2] = PendingIntent.getBroadcast(getApplicationContext(), relaxationReminderPendingIntentIDs[2], moments, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
            pendingIntents[3] = PendingIntent.getBroadcast(getApplicationContext(), relaxationReminderPendingIntentIDs[3], moments, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
            pendingIntents[4] = PendingIntent.getBroadcast(getApplicationContext(), relaxationReminderPendingIntentIDs[4], moments, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        }

        //meditation
        Intent intent1 = new Intent(getApplicationContext(), MeditationReminderNotifReceiver1.class);
        // The two meditation reminders use two receiver classes and two request codes, so the
        // morning and evening alarms stay independent.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S )
            pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), meditationReminderPendingIntentID1, intent1, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        else
            pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), meditationReminderPendingIntentID1, intent1, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);

        //meditation 2
        Intent intent2 = new Intent(getApplicationContext(), MeditationReminderNotifReceiver2.class);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S )
            pendingIntent2 = PendingIntent.getBroadcast(getApplicationContext(), meditationReminderPendingIntentID2, intent2, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        else
            pendingIntent2 = PendingIntent.getBroadcast(getApplicationContext(), meditationReminderPendingIntentID2, intent2, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);

        //breathe
        Intent breathe = new Intent(getApplicationContext(), BreatheReminderNotifReceiver.class);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S )
        {
            // Eight breathing slots, built the same way as the moment slots with their own request
            // codes.
            pendingIntentsBreathe[0] = PendingIntent.getBroadcast(getApplicationContext(), breatheReminderPendingIntentIDs[0], breathe, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
            pendingIntentsBreathe[1] = PendingIntent.getBroadcast(getApplicationContext(), breatheReminderPendingIntentIDs[1], breathe, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
            pendingIntentsBreathe[2] = PendingIntent.getBroadcast(getApplicationContext(), breatheReminderPendingIntentIDs[2], breathe, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
            pendingIntentsBreathe[3] = PendingIntent.getBroadcast(getApplicationContext(), breatheReminderPendingIntentIDs[3], breathe, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
            pendingIntentsBreathe[4] = PendingIntent.getBroadcast(getApplicationContext(), breatheReminderPendingIntentIDs[4], breathe, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
            pendingIntentsBreathe[5] = PendingIntent.getBroadcast(getApplicationContext(), breatheReminderPendingIntentIDs[5], breathe, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
            pendingIntentsBreathe[6] = PendingIntent.getBroadcast(getApplicationContext(), breatheReminderPendingIntentIDs[6], breathe, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
            pendingIntentsBreathe[7] = PendingIntent.getBroadcast(getApplicationContext(), breatheReminderPendingIntentIDs[7], breathe, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        }
        else
        {
            pendingIntentsBreathe[0] = PendingIntent.getBroadcast(getApplicationContext(), breatheReminderPendingIntentIDs[0], breathe, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
            pendingIntentsBreathe[1] = PendingIntent.getBroadcast(getApplicationContext(), breatheReminderPendingIntentIDs[1], breathe, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
            pendingIntentsBreathe[2] = PendingIntent.getBroadcast(getApplicationContext(), breatheReminderPendingIntentIDs[2], breathe, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
            pendingIntentsBreathe[3] = PendingIntent.getBroadcast(getApplicationContext(), breatheReminderPendingIntentIDs[3], breathe, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
            pendingIntentsBreathe[4] = PendingIntent.getBroadcast(getApplicationContext(), breatheReminderPendingIntentIDs[4], breathe, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
            pendingIntentsBreathe[5] = PendingIntent.getBroadcast(getApplicationContext(), breatheReminderPendingIntentIDs[5], breathe, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
            pendingIntentsBreathe[6] = PendingIntent.getBroadcast(getApplicationContext(), breatheReminderPendingIntentIDs[6], breathe, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
            pendingIntentsBreathe[7] = PendingIntent.getBroadcast(getApplicationContext(), breatheReminderPendingIntentIDs[7], breathe, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        }

        //alarm man
        alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
    }

    //on click listeners
    @Override
    public void onClick(View view)
    {
        // Dispatches on view id. Rows gated by holderLay alpha only toggle their switch, and that
        // switch's listener then does the saving and scheduling.
        int viewType = view.getId();

        // The close icon ends the activity; nothing is saved here because each change was already
        // stored when made.
        if (viewType == R.id.close)
        {
            //done, finish this activity
            NotificationsActivity.this.finish();
        }
        else if (viewType == R.id.streaksaverholder)
        {
            // toggle fires the switch listener, which repeats the alpha check before acting.
            if (holderLay.getAlpha() >= 1.0f)
                streaksaverswitch.toggle();
        }
        else if (viewType == R.id.bedtimeReminderTimeHolder)
        {
            // While the sleep reminder is on, a tap opens the time picker; while it is off, the
            // tap turns it on instead.
            if (reminderPref.getBoolean("toRemindSleep",  false))
            {
                //show time picker
                final Calendar c = Calendar.getInstance();
                // The picker opens at the current clock time, not the stored bedtime, unlike the
                // meditation pickers below.
                int hour = c.get(Calendar.HOUR_OF_DAY);
                int minute = c.get(Calendar.MINUTE);

                // Launch Time Picker Dialog
                TimePickerDialog tpd = new TimePickerDialog(NotificationsActivity.this,
                        (tp, selectedHour, selectedMinute)->
                        {
                            //adjust times
                            reminderPref.edit().putInt("remindTimeHourSleep", selectedHour).putInt("remindTimeMinSleep", selectedMinute).commit();

                            //refresh time message
                            bedtimeTv.setText(getBedtimeFriendlyText());

                            //adjust reminder
                            setSleepReminder(
                                    selectedHour,
                                    selectedMinute
                            );
                        }, hour, minute, false);
                // The final false argument to the dialog selects the 12-hour display, matching the
                // AM/PM text used on this screen.
                tpd.setTitle("Set Bedtime");
                // The chosen time is saved with commit before the text refresh, so
                // getBedtimeFriendlyText reads the new value; the alarm is then replaced with the
                // new time.
                tpd.show();
            }
            else
            {
                // Turning the switch on through toggle runs the bedtime listener, which also turns
                // the master switch on.
                bedtimeReminderSwitch.toggle();
            }
        }
        else if (viewType == R.id.dailymomentsholder)
        {
            // Moments row: acts only when the master switch is on.
            if (holderLay.getAlpha() >= 1.0f)
                dailymomentsswitch.toggle();
        }
        else if (viewType == R.id.trial_notification_moments)
        {
            //send a trial notification
            Intent i = new Intent(getApplicationContext(), MeditativeMomentNotifReceiver.class);
            // An explicit broadcast straight to the receiver shows one notification right away
            // without touching any alarm.
            getApplicationContext().sendBroadcast(i);
        }
        else if (viewType == R.id.trial_notification_breaths)
        {
            //send a trial notification
            Intent i = new Intent(getApplicationContext(), BreatheReminderNotifReceiver.class);
            // Same immediate preview for the breathing receiver.
            getApplicationContext().sendBroadcast(i);
        }
        else if (viewType == R.id.dailymeditation1holder)
        {
            // Morning meditation row toggles its switch only under the master switch.
            if (holderLay.getAlpha() >= 1.0f)
                dailymeditation1switch.toggle();
        }
        else if (viewType == R.id.dailymeditation2holder)
        {
            // Evening meditation row, same rule.
            if (holderLay.getAlpha() >= 1.0f)
                dailymeditation2switch.toggle();
        }
        else if (viewType == R.id.dailybreathsholder)
        {
            // Breathing row, same rule.
            if (holderLay.getAlpha() >= 1.0f)
                dailybreathsswitch.toggle();
        }
        else if (viewType == R.id.dailymomentsfreqholder)
        {
            // A short tap opens the same menu a long press would. The row is disabled while
            // moments or the master switch are off, so this branch runs only when both are on.
            dailymomentsfreqholder.showContextMenu();
        }
        else if (viewType == R.id.dailybreathfreqholder)
        {
            // Breathing frequency menu, reachable only while the row is enabled.
            dailybreathfreqholder.showContextMenu();
        }
        else if (viewType == R.id.dailymeditation1timeholder)
        {
            // Requires both the reminder flag and full master alpha; otherwise the tap does
            // nothing.
            if (reminderPref.getBoolean("toRemind",  false))
            {
                if (holderLay.getAlpha() >= 1.0f)
                {
                    //show time picker
                    final Calendar c = Calendar.getInstance();
                    // The picker starts at the stored morning time, defaulting to 8:00.
                    int hour = reminderPref.getInt("remindTimeHour",  8);
                    int minute = reminderPref.getInt("remindTimeMin",  0);

                    // Launch Time Picker Dialog
                    TimePickerDialog tpd = new TimePickerDialog(NotificationsActivity.this,
                            (tp, selectedHour, selectedMinute)->
                            {
                                //adjust times
                                reminderPref.edit().putInt("remindTimeHour", selectedHour).putInt("remindTimeMin", selectedMinute).commit();

                                //refresh the text
                                dailymeditation1timetitle.setText(getMeditationReminder1FriendlyText());

                                //adjust reminder
                                setMeditationReminder(
                                        selectedHour,
                                        selectedMinute
                                );
                            }, hour, minute, false);
                    // The callback commits the new time, refreshes the title from storage, then
                    // replaces the morning alarm with the new time.
                    tpd.setTitle("Select Meditation Time");
                    tpd.show();
                }
            }
        }
        else if (viewType == R.id.dailymeditation2timeholder)
        {
            // Same two checks for the evening reminder.
            if (reminderPref.getBoolean("toRemind2",  false))
            {
                if (holderLay.getAlpha() >= 1.0f)
                {
                    //show time picker
                    final Calendar c = Calendar.getInstance();
                    // The picker starts at the stored evening time, defaulting to 20:00.
                    int hour = reminderPref.getInt("remindTimeHour2",  20);
                    int minute = reminderPref.getInt("remindTimeMin2",  0);

                    // Launch Time Picker Dialog
                    TimePickerDialog tpd = new TimePickerDialog(NotificationsActivity.this,
                            (tp, selectedHour, selectedMinute)->
                            {
                                //adjust times
                                reminderPref.edit().putInt("remindTimeHour2", selectedHour).putInt("remindTimeMin2", selectedMinute).commit();

                                //refresh the text
                                dailymeditation2timetitle.setText(getMeditationReminder2FriendlyText());

                                //adjust reminder
                                setMeditationReminder2(
                                        selectedHour,
                                        selectedMinute
                                );
                            }, hour, minute, false);
                    // The callback saves under the "2" keys and reschedules through
                    // setMeditationReminder2 only.
                    tpd.setTitle("Select Meditation Time");
                    tpd.show();
                }
            }
        }
    }

    //helpers
    private String getBedtimeFriendlyText()
    {
        // Converts the stored 24-hour bedtime, default 23:45, to zero-padded 12-hour text: 23:45
        // gives "11:45 PM", 12:05 gives "12:05 PM", 0:30 gives "12:30 AM" and 9:07 gives "09:07
        // AM".
        String time = "";
        //sleep reminder time
        if(reminderPref.getInt("remindTimeHourSleep",  23)>12){ //converted to pm
            // Hours 13 to 23 lose 12; for example 13 becomes 1, which is then padded to "01".
            String hourText = reminderPref.getInt("remindTimeHourSleep",  23)-12+"";

            String minuteText = reminderPref.getInt("remindTimeMinSleep",  45)+"";
            // Prefixing 0 onto a one-character string pads it, so 7 becomes "07"; two-digit values
            // pass unchanged.
            if(hourText.length()==1) hourText = 0+hourText;
            if(minuteText.length()==1) minuteText = 0+minuteText;
            time +=hourText+":"+ minuteText+" PM";
        }
        else if(reminderPref.getInt("remindTimeHourSleep",  23)==12){
            // Noon stays 12 and is labelled PM.
            String hourText = 12+"";
            String minuteText = reminderPref.getInt("remindTimeMinSleep",  45)+"";
            if(hourText.length()==1) hourText = 0+hourText;
            if(minuteText.length()==1) minuteText = 0+minuteText;
            time +=hourText+":"+ minuteText+" PM";
        }

        else if(reminderPref.getInt("remindTimeHourSleep",  23)==0){
            // Midnight is shown as 12 with AM.
            String hourText = 12+"";
            String minuteText = reminderPref.getInt("remindTimeMinSleep",  45)+"";
            if(hourText.length()==1) hourText = 0+hourText;
            if(minuteText.length()==1) minuteText = 0+minuteText;
            time +=hourText+":"+ minuteText+" AM";
        }

        else { //normal edge


            // Hours 1 to 11 keep their value and get AM.
            String hourText = reminderPref.getInt("remindTimeHourSleep",  23)+"";

            String minuteText = reminderPref.getInt("remindTimeMinSleep",  45)+"";
            if(hourText.length()==1) hourText = 0+hourText;
            if(minuteText.length()==1) minuteText = 0+minuteText;
            time +=hourText+":"+ minuteText+" AM";
        }
        // Always returns one of the four formatted forms; the empty start value is only a base for
        // the concatenation.
        return time;
    }


    /**
     * Schedules the morning meditation alarm for the next occurrence of hour:minute and then
     * daily, inexactly, waking the device. Seconds and milliseconds keep their current values, so
     * the first firing carries the current second. Scheduling again with the same pendingIntent
     * replaces the earlier alarm.
     */
    private void setMeditationReminder(int hour, int minute)
    {
        // cal methods
        Calendar calendar = Calendar.getInstance();
        // calendar2 stays at the current moment as the reference for the past-time check.
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(System.currentTimeMillis());
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        // If the time today has already passed, the start moves to tomorrow: at 14:30, an 8:00
        // request starts at 8:00 the next day, while a 20:00 request starts today.
        calendar.set(Calendar.MINUTE, minute);

        //check if time is already passed what you are expected
        if (calendar.before(calendar2))
            calendar.add(Calendar.DATE, 1);

        //updater
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    /**
     * Same calculation as setMeditationReminder, but through pendingIntent2, so it never replaces
     * the morning alarm.
     */
    private void setMeditationReminder2(int hour, int minute)
    {
        // cal methods
        Calendar calendar = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(System.currentTimeMillis());
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);

        //check if time is already passed what you are expected
        if (calendar.before(calendar2))
            calendar.add(Calendar.DATE, 1);

        // RTC_WAKEUP with a one-day interval, as for the morning reminder.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent2);
    }

    /**
     * Cancels the morning alarm; any alarm set with an equal PendingIntent is removed.
     */
    private void endMeditationReminder()
    {
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Cancels the evening alarm only.
     */
    private void endMeditationReminder2()
    {
        alarmManager.cancel(pendingIntent2);
    }

    /**
     * Cancels each of the five moment slots. Any exception is caught per slot, so a failure on one
     * slot does not stop the rest from being cancelled.
     */
    private void endMomentsReminder()
    {
        //kill all previous moments pending intent alarms
        for (PendingIntent intent1 : pendingIntents)
        {
            try
            {
                // Slot PendingIntents were built in setupPendingIntents, so every array entry is
                // set by the time this runs from a listener or menu.
                alarmManager.cancel(intent1);
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Cancels the 20:15 streak alarm.
     */
    private void endStreakReminder()
    {
        alarmManager.cancel(pendingStreakIntent);
    }

    /**
     * Minute and second are reset, so each moment falls on the hour. For example, a call at
     * 14:37:12 for the 10 o'clock slot gives 10:00 tomorrow. Valid frequencies are 1 to 5. Zero
     * or a negative value schedules nothing, and anything above 5 indexes past pendingIntents.
     */
    public void setMomentsReminder(int frequencyH)
    {
        //hours of the day for each reminder
        int[] scheduledHours = new int[5];

        // Slots fill from index 0, so slot i always maps to pendingIntents[i]. Entries past the
        // count stay 0 and are never read, because the loop stops at frequencyH. Frequency 3, for
        // example, yields 10, 13 and 18.
        if(frequencyH==1)
        {
            scheduledHours[0] = 10;
        } else if(frequencyH==2)
        {
            // Two moments: morning and late afternoon.
            scheduledHours[0] = 10;  scheduledHours[1] =17; 
        }
        else if(frequencyH==3)
        {
            scheduledHours[0] = 10;  scheduledHours[1] =13; scheduledHours[2] =18;
        }
        else if(frequencyH==4)
        {
            scheduledHours[0] = 10;  scheduledHours[1] =13; scheduledHours[2] =15; scheduledHours[3] =18;
        }
        else if(frequencyH==5){
            // Five moments fill the whole scheduledHours array.
            scheduledHours[0] = 10;  scheduledHours[1] =12; scheduledHours[2] =14; scheduledHours[3] =16; scheduledHours[4] =19;
        }

        //set certain alarms by category
        for (int i = 0; i < frequencyH; i++)
        {
            // cal methods
            Calendar calendar = Calendar.getInstance();
            // calendar2 holds the current time for the past-time comparison.
            Calendar calendar2 = Calendar.getInstance();

            calendar2.setTimeInMillis(System.currentTimeMillis());
            calendar.setTimeInMillis(System.currentTimeMillis());

            // Setting the hour on today's date and zeroing minute and second gives, for instance,
            // 13:00:00 today for slot 1 at frequency 3.
            calendar.set(Calendar.HOUR_OF_DAY, scheduledHours[i]);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);

            //check if time is already passed what you are expected
            if (calendar.before(calendar2))
                calendar.add(Calendar.DATE, 1);

            // Each slot has its own PendingIntent, so up to five repeating alarms coexist, and
            // rescheduling one slot replaces only that slot.
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntents[i]);
        }
    }


    /**
     * Same layout as setMomentsReminder with up to eight slots, each at half past its hour, with
     * seconds left at the current value. Counts 1 to 5 use the moment hours; 6 to 8 start at 8
     * o'clock. Valid frequencies are 1 to 8, and zero or less schedules nothing.
     */
    private void setBreathingReminder(int frequencyH)
    {
        //hours of the day for each reminder
        int[] scheduledHours = new int[8];
        // The frequency picks a fixed table of hours, filled from index 0 so slot i pairs with
        // pendingIntentsBreathe[i].
        if(frequencyH==1)
        {
            scheduledHours[0] = 10;
        } else if(frequencyH==2){
            scheduledHours[0] = 10;
            scheduledHours[1] = 17;
        }
        else if(frequencyH==3){
            scheduledHours[0] = 10;  scheduledHours[1] =13; scheduledHours[2] =18;
        }
        else if(frequencyH==4){
            scheduledHours[0] = 10;  scheduledHours[1] =13; scheduledHours[2] =15; scheduledHours[3] =18;
        }
        else if(frequencyH==5){
            scheduledHours[0] = 10;  scheduledHours[1] =12; scheduledHours[2] =14; scheduledHours[3] =16; scheduledHours[4] =19;
        }
        else if(frequencyH==6){
            // Six slots add an 8 o'clock time ahead of the five-slot spacing.
            scheduledHours[0] = 8;  scheduledHours[1] =10; scheduledHours[2] =12; scheduledHours[3] =14; scheduledHours[4] =16; scheduledHours[5] =19;
        }
        else if(frequencyH==7){
            // Seven slots run every two hours from 8 to 20.
            scheduledHours[0] = 8;  scheduledHours[1] =10; scheduledHours[2] =12; scheduledHours[3] =14; scheduledHours[4] =16; scheduledHours[5] =18; scheduledHours[6] =20;

        }
        else if(frequencyH==8){
            // Eight slots fill the whole array; 12 and 13 are adjacent hours here.
            scheduledHours[0] = 8;  scheduledHours[1] =10; scheduledHours[2] =12; scheduledHours[3] =13; scheduledHours[4] =15; scheduledHours[5] =17; scheduledHours[6] =19; scheduledHours[7] =21;

        }
        //set certain alarms by category
        for (int i = 0; i < frequencyH; i++)
        {
            // cal methods
            Calendar calendar = Calendar.getInstance();
            Calendar calendar2 = Calendar.getInstance();

            calendar2.setTimeInMillis(System.currentTimeMillis());
            calendar.setTimeInMillis(System.currentTimeMillis());

            // The hour is set on today's date; the minute line then fixes half past.
            calendar.set(Calendar.HOUR_OF_DAY, scheduledHours[i]);
            // Minute 30 puts every breathing slot at half past, for example 10:30 and 17:30 for
            // frequency 2.
            calendar.set(Calendar.MINUTE, 30);

            //check if time is already passed what you are expected
            if (calendar.before(calendar2))
                calendar.add(Calendar.DATE, 1);

            // Each slot's own PendingIntent lets up to eight daily alarms coexist.
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntentsBreathe[i]);
        }
    }

    /**
     * Cancels all eight breathing slots, catching any exception per slot so the loop always
     * reaches the end.
     */
    private void endBreathingReminder()
    {
        //kill all previous breathing pending intent alarms
        for (PendingIntent intent1 : pendingIntentsBreathe)
        {
            try
            {
                // Every entry was built in setupPendingIntents, so each slot is cancelled in turn.
                alarmManager.cancel(intent1);
            }
            catch (Exception e)
            {
            }
        }
    }


    /**
     * Unlike the meditation alarms, seconds are zeroed here and the type is RTC, which does not
     * wake the device. A bedtime of 23:45 set at 23:50 first fires at 23:45 the next day.
     */
    private void setSleepReminder(int hour, int minute)
    {
        // cal methods
        Calendar calendar = Calendar.getInstance();
        // getInstance already holds the current time, so no setTimeInMillis call is needed for
        // either calendar.
        Calendar calendar2 = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);

        //check if time is already passed what you are expected
        if (calendar.before(calendar2))
            calendar.add(Calendar.DATE, 1);


        //updater
        alarmManager.setInexactRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingSleepIntent);
    }

    /**
     * Cancels the sleep alarm through pendingSleepIntent.
     */
    private void endSleepReminder()
    {
        alarmManager.cancel(pendingSleepIntent);
    }

    /**
     * Schedules the streak alarm at a fixed 20:15:00 daily, also as RTC. Started at 21:00 it first
     * fires at 20:15 the next day; started at 19:00 it fires the same evening.
     */
    private void setStreakReminder()
    {
        // cal methods
        Calendar calendar = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();
        // The hour and minute are fixed rather than read from preferences, so the user cannot
        // change this time.
        calendar.set(Calendar.HOUR_OF_DAY, 20);
        calendar.set(Calendar.MINUTE, 15);
        calendar.set(Calendar.SECOND, 0);

        //check if time is already passed what you are expected
        if (calendar.before(calendar2))
            calendar.add(Calendar.DATE, 1);


        //updater
        alarmManager.setInexactRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingStreakIntent);
    }

    /**
     * Same conversion as getBedtimeFriendlyText but for remindTimeHour and remindTimeMin. When
     * both are unstored it returns "08:00 AM" straight away. 14:05 gives "02:05 PM", 12:00 gives
     * "12:00 PM" and 0:15 gives "12:15 AM".
     */
    private String getMeditationReminder1FriendlyText()
    {
        String time = "";

        // The early return needs both values unstored; if only one is -1, formatting continues
        // with that -1.
        if(reminderPref.getInt("remindTimeHour",  -1) == -1 && reminderPref.getInt("remindTimeMin",  -1) == -1){
            return "08:00 AM";
        }

        // Hours 13 to 23 are reduced by 12 and labelled PM.
        if(reminderPref.getInt("remindTimeHour",  -1) >12){ //converted to pm
            String hourText = reminderPref.getInt("remindTimeHour",  -1)-12+"";
            String minuteText = reminderPref.getInt("remindTimeMin",  -1)+"";
            // Padding by prefixing 0 turns 5 into "05" and leaves two-digit values alone.
            if(hourText.length()==1) hourText = 0+hourText;
            if(minuteText.length()==1) minuteText = 0+minuteText;
            time +=hourText+":"+ minuteText+" PM";
        }
        else if(reminderPref.getInt("remindTimeHour",  -1)==12){
            // Noon keeps 12 and is labelled PM.
            String hourText = 12+"";
            String minuteText = reminderPref.getInt("remindTimeMin",  -1)+"";
            if(hourText.length()==1) hourText = 0+hourText;
            if(minuteText.length()==1) minuteText = 0+minuteText;
            time +=hourText+":"+ minuteText+" PM";
        }

        else if(reminderPref.getInt("remindTimeHour",  -1)==0){
            // Midnight is shown as 12 AM.
            String hourText = 12+"";
            String minuteText = reminderPref.getInt("remindTimeMin",  -1)+"";
            if(hourText.length()==1) hourText = 0+hourText;
            if(minuteText.length()==1) minuteText = 0+minuteText;
            time +=hourText+":"+ minuteText+" AM";
        }

        else { //normal edge
            // Hours 1 to 11 keep their value with AM.
            String hourText = reminderPref.getInt("remindTimeHour",  -1)+"";
            String minuteText = reminderPref.getInt("remindTimeMin",  -1)+"";
            if(hourText.length()==1) hourText = 0+hourText;
            if(minuteText.length()==1) minuteText = 0+minuteText;
            time +=hourText+":"+ minuteText+" AM";
        }
        return time;
    }
    
    /**
     * Evening counterpart reading remindTimeHour2 and remindTimeMin2, with "08:00 PM" returned
     * when both are unstored; 20:00 gives "08:00 PM" and 9:30 gives "09:30 AM".
     */
    private String getMeditationReminder2FriendlyText()
    {
        String time = "";

        // As in the morning version, both values must be unstored for the fallback text.
        if(reminderPref.getInt("remindTimeHour2",  -1) == -1 && reminderPref.getInt("remindTimeMin2",  -1) == -1){
            return "08:00 PM";
        }

        // Hours above 12 are shifted down and labelled PM; 21 becomes "09".
        if(reminderPref.getInt("remindTimeHour2",  -1) >12){ //converted to pm
            String hourText = reminderPref.getInt("remindTimeHour2",  -1)-12+"";
            String minuteText = reminderPref.getInt("remindTimeMin2",  -1)+"";
            if(hourText.length()==1) hourText = 0+hourText;
            if(minuteText.length()==1) minuteText = 0+minuteText;
            time +=hourText+":"+ minuteText+" PM";
        }
        else if(reminderPref.getInt("remindTimeHour2",  -1)==12){
            // Noon is shown as 12 PM.
            String hourText = 12+"";
            String minuteText = reminderPref.getInt("remindTimeMin2",  -1)+"";
            if(hourText.length()==1) hourText = 0+hourText;
            if(minuteText.length()==1) minuteText = 0+minuteText;
            time +=hourText+":"+ minuteText+" PM";
        }

        else if(reminderPref.getInt("remindTimeHour2",  -1)==0){
            // Midnight is shown as 12 AM.
            String hourText = 12+"";
            String minuteText = reminderPref.getInt("remindTimeMin2",  -1)+"";
            if(hourText.length()==1) hourText = 0+hourText;
            if(minuteText.length()==1) minuteText = 0+minuteText;
            time +=hourText+":"+ minuteText+" AM";
        }

        else { //normal edge
            // Hours 1 to 11 keep their value with AM.
            String hourText = reminderPref.getInt("remindTimeHour2",  -1)+"";
            String minuteText = reminderPref.getInt("remindTimeMin2",  -1)+"";
            if(hourText.length()==1) hourText = 0+hourText;
            if(minuteText.length()==1) minuteText = 0+minuteText;
            time +=hourText+":"+ minuteText+" AM";
        }
        // The result feeds dailymeditation2timetitle in onCreate, in both switch branches and in
        // the picker callback.
        return time;
    }

}
