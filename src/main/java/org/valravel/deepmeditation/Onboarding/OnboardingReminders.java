/*
 * Schedules the app's default daily reminder alarms for sleep, relaxation and breathing, but only
 * for a reminder whose on-flag in shared preferences is still false. setup() first builds every
 * PendingIntent (one for sleep, five for relaxation, eight for breathing) and fetches the
 * AlarmManager. It then, for each unset flag, writes the flag and a default setting and schedules
 * that reminder. The scheduling methods read the alarmManager field and the PendingIntent arrays,
 * so they only work after setupPendingIntents() has run. Each computed time that is already past
 * today is moved to the same time tomorrow, and then repeats about daily.
 */
package org.valravel.deepmeditation.Onboarding;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.Calendar;

import org.valravel.deepmeditation.BroadcastReceivers.BreatheReminderNotifReceiver;
import org.valravel.deepmeditation.BroadcastReceivers.MeditativeMomentNotifReceiver;
import org.valravel.deepmeditation.BroadcastReceivers.SleepReminderNotifReceiver;
import org.valravel.deepmeditation.Tabs.Settings.NotificationsActivity;

/**
 * Holds the scheduling state for one setup pass; the AlarmManager and PendingIntent fields stay
 * null until setup() builds them.
 */
public class OnboardingReminders {

    private final Context context;
    /**
     * The "reminder" file holds the sleep and breathing settings; "happyreminder" holds the
     * relaxation settings.
     */
    SharedPreferences reminderPref, happyReminderPref;
    private AlarmManager alarmManager;
    PendingIntent pendingSleepIntent;
    /**
     * Slot i holds the relaxation alarm for the i-th hour chosen in setMomentsReminder, so the
     * length 5 matches that method's largest hour table.
     */
    PendingIntent[] pendingIntents = new PendingIntent[5];
    /**
     * Slot i holds the breathing alarm for the i-th hour chosen in setBreathingReminder; the
     * length 8 matches its largest table.
     */
    PendingIntent[] pendingIntentsBreathe = new PendingIntent[8];

    /**
     * Creates the onboarding reminders helper with the given context's Application context.
     */
    public OnboardingReminders(Context context) {
        // Keeping the application context stops the helper from holding on to a shorter-lived
        // context such as an Activity.
        this.context = context.getApplicationContext();
    }

    // Configure sane default notifications
    public void setup() {

        // Must come before any scheduling call, since those calls use alarmManager and the
        // PendingIntents built here.
        setupPendingIntents();

        // Fetch user reminder selections from shared preferences
        reminderPref = context.getSharedPreferences("reminder", Context.MODE_PRIVATE);
        happyReminderPref = context.getSharedPreferences("happyreminder", Context.MODE_PRIVATE);

        // Sleep Reminder
        if (!reminderPref.getBoolean("toRemindSleep", false)) {
            reminderPref.edit().putBoolean("toRemindSleep", true).apply();
            reminderPref.edit().putInt("remindTimeHourSleep", 23).apply();
            reminderPref.edit().putInt("remindTimeMinSleep", 45).apply();
            // apply() updates the in-memory preferences at once, so these reads return the 23 and
            // 45 just written and the alarm is set for 23:45.
            setSleepReminder(reminderPref.getInt("remindTimeHourSleep", 23), reminderPref.getInt("remindTimeMinSleep", 45));
        }

        // Relaxation Reminder
        if (!happyReminderPref.getBoolean("happytoRemind", false)) {
            happyReminderPref.edit().putBoolean("happytoRemind", true).apply();
            happyReminderPref.edit().putInt("happyfrequency", 2).apply();
            // With the default of 2 the relaxation alarms land at hours 10 and 17.
            setMomentsReminder(happyReminderPref.getInt("happyfrequency", 2));
        }

        // Breathing Reminder
        if (!reminderPref.getBoolean("toRemindBreathing", false)) {
            reminderPref.edit().putBoolean("toRemindBreathing", true).apply();
            reminderPref.edit().putInt("breathingFrequency", 2).apply();
            // With the default of 2 the breathing alarms land at 10:30 and 17:30.
            setBreathingReminder(reminderPref.getInt("breathingFrequency", 2));
        }
    }

    /**
     * Each PendingIntent gets its own request code, so the system keeps them as separate alarms
     * even though one Intent per receiver is reused. FLAG_UPDATE_CURRENT reuses a matching
     * PendingIntent instead of creating a second one.
     */
    private void setupPendingIntents() {
        Intent sleepIntent = new Intent(context, SleepReminderNotifReceiver.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The request code constant is shared with NotificationsActivity, so a PendingIntent
            // built there with the same code and receiver matches this one. Both version branches
            // pass the same flags.
            pendingSleepIntent = PendingIntent.getBroadcast(context, NotificationsActivity.sleepReminderPendingIntentID, sleepIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else{
            pendingSleepIntent = PendingIntent.getBroadcast(context, NotificationsActivity.sleepReminderPendingIntentID, sleepIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        Intent momentIntent = new Intent(context, MeditativeMomentNotifReceiver.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntents[0] = PendingIntent.getBroadcast(context, NotificationsActivity.relaxationReminderPendingIntentIDs[0], momentIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            pendingIntents[1] = PendingIntent.getBroadcast(context, NotificationsActivity.relaxationReminderPendingIntentIDs[1], momentIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            pendingIntents[2] = PendingIntent.getBroadcast(context, NotificationsActivity.relaxationReminderPendingIntentIDs[2], momentIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            pendingIntents[3] = PendingIntent.getBroadcast(context, NotificationsActivity.relaxationReminderPendingIntentIDs[3], momentIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            pendingIntents[4] = PendingIntent.getBroadcast(context, NotificationsActivity.relaxationReminderPendingIntentIDs[4], momentIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntents[0] = PendingIntent.getBroadcast(context, NotificationsActivity.relaxationReminderPendingIntentIDs[0], momentIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            pendingIntents[1] = PendingIntent.getBroadcast(context, NotificationsActivity.relaxationReminderPendingIntentIDs[1], momentIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            pendingIntents[2] = PendingIntent.getBroadcast(context, NotificationsActivity.relaxationReminderPendingIntentIDs[2], momentIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            pendingIntents[3] = PendingIntent.getBroadcast(context, NotificationsActivity.relaxationReminderPendingIntentIDs[3], momentIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            pendingIntents[4] = PendingIntent.getBroadcast(context, NotificationsActivity.relaxationReminderPendingIntentIDs[4], momentIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        Intent breatheIntent = new Intent(context, BreatheReminderNotifReceiver.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntentsBreathe[0] = PendingIntent.getBroadcast(context, NotificationsActivity.breatheReminderPendingIntentIDs[0], breatheIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            pendingIntentsBreathe[1] = PendingIntent.getBroadcast(context, NotificationsActivity.breatheReminderPendingIntentIDs[1], breatheIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            pendingIntentsBreathe[2] = PendingIntent.getBroadcast(context, NotificationsActivity.breatheReminderPendingIntentIDs[2], breatheIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            pendingIntentsBreathe[3] = PendingIntent.getBroadcast(context, NotificationsActivity.breatheReminderPendingIntentIDs[3], breatheIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            pendingIntentsBreathe[4] = PendingIntent.getBroadcast(context, NotificationsActivity.breatheReminderPendingIntentIDs[4], breatheIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            pendingIntentsBreathe[5] = PendingIntent.getBroadcast(context, NotificationsActivity.breatheReminderPendingIntentIDs[5], breatheIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            pendingIntentsBreathe[6] = PendingIntent.getBroadcast(context, NotificationsActivity.breatheReminderPendingIntentIDs[6], breatheIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            pendingIntentsBreathe[7] = PendingIntent.getBroadcast(context, NotificationsActivity.breatheReminderPendingIntentIDs[7], breatheIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else{
            pendingIntentsBreathe[0] = PendingIntent.getBroadcast(context, NotificationsActivity.breatheReminderPendingIntentIDs[0], breatheIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            pendingIntentsBreathe[1] = PendingIntent.getBroadcast(context, NotificationsActivity.breatheReminderPendingIntentIDs[1], breatheIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            pendingIntentsBreathe[2] = PendingIntent.getBroadcast(context, NotificationsActivity.breatheReminderPendingIntentIDs[2], breatheIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            pendingIntentsBreathe[3] = PendingIntent.getBroadcast(context, NotificationsActivity.breatheReminderPendingIntentIDs[3], breatheIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            pendingIntentsBreathe[4] = PendingIntent.getBroadcast(context, NotificationsActivity.breatheReminderPendingIntentIDs[4], breatheIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            pendingIntentsBreathe[5] = PendingIntent.getBroadcast(context, NotificationsActivity.breatheReminderPendingIntentIDs[5], breatheIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            pendingIntentsBreathe[6] = PendingIntent.getBroadcast(context, NotificationsActivity.breatheReminderPendingIntentIDs[6], breatheIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            pendingIntentsBreathe[7] = PendingIntent.getBroadcast(context, NotificationsActivity.breatheReminderPendingIntentIDs[7], breatheIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        // The schedule methods use this field, so it has to be set here before any of them runs.
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /*Sleep Reminder hour setup*/
    private void setSleepReminder(int remindTimeHour, int remindTimeMin) {
        // Builds today's date at the given hour and minute with seconds cleared; milliseconds keep
        // the current value.
        Calendar calendar1;
        calendar1 = Calendar.getInstance();
        Calendar nowTime = Calendar.getInstance();
        calendar1.set(Calendar.HOUR_OF_DAY, remindTimeHour);
        calendar1.set(Calendar.MINUTE, remindTimeMin);
        calendar1.set(Calendar.SECOND, 0);
        // If the time has already passed it moves to tomorrow. For example, at 23:50 a 23:45
        // reminder is first due at 23:45 the next day.
        if (calendar1.before(nowTime)) {
            calendar1.add(Calendar.DATE, 1);
        }

        // RTC does not wake the device, so the alarm is delivered when the device is next awake.
        // setInexactRepeating lets the system shift the time to batch alarms.
        alarmManager.setInexactRepeating(AlarmManager.RTC, calendar1.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingSleepIntent);
    }

    /*Relaxation Reminder setup*/
    public void setMomentsReminder(int happyfrequencySelection) {
        // Maps a selection of 1 to 5 to that many hours of the day. Entry i pairs with
        // pendingIntents[i]. A selection of 0 or below leaves the loop unrun and schedules
        // nothing.
        int[] hourOfDay = new int[5];
        if (happyfrequencySelection == 1) {
            hourOfDay[0] = 10;
        } else if (happyfrequencySelection == 2) {
            hourOfDay[0] = 10;
            hourOfDay[1] = 17;
        } else if (happyfrequencySelection == 3) {
            hourOfDay[0] = 10;
            hourOfDay[1] = 13;
            hourOfDay[2] = 18;
        } else if (happyfrequencySelection == 4) {
            hourOfDay[0] = 10;
            hourOfDay[1] = 13;
            hourOfDay[2] = 15;
            hourOfDay[3] = 18;
        } else if (happyfrequencySelection == 5) {
            hourOfDay[0] = 10;
            hourOfDay[1] = 12;
            hourOfDay[2] = 14;
            hourOfDay[3] = 16;
            hourOfDay[4] = 19;
        }

        // Only the hour is replaced, so minutes and seconds come from the current time. For
        // example, at 14:20:05 with selection 2, 10:20:05 is already past and moves to tomorrow,
        // while 17:20:05 stays today.
        for (int i = 0; i < happyfrequencySelection; i++) {
            Calendar calendarArray = Calendar.getInstance();
            Calendar nowTime = Calendar.getInstance();
            nowTime.setTimeInMillis(System.currentTimeMillis());

            calendarArray.setTimeInMillis(System.currentTimeMillis());
            calendarArray.set(Calendar.HOUR_OF_DAY, hourOfDay[i]);

            if (calendarArray.before(nowTime)) {
                calendarArray.add(Calendar.DATE, 1);
            }

            // RTC_WAKEUP wakes the device when the alarm fires, unlike the RTC type used for
            // sleep.
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendarArray.getTimeInMillis(),AlarmManager.INTERVAL_DAY, pendingIntents[i]);
        }
    }

    /*Breathing Reminder hour setup*/
    private void setBreathingReminder(int frequencySelection) {

        // Maps a selection of 1 to 8 to that many hours. Entry i pairs with
        // pendingIntentsBreathe[i]. A selection of 0 or below schedules nothing.
        int[] hourOfDay = new int[8];

        if (frequencySelection == 1) {
            hourOfDay[0] = 10;
        } else if (frequencySelection == 2) {
            hourOfDay[0] = 10;
            hourOfDay[1] = 17;
        } else if (frequencySelection == 3) {
            hourOfDay[0] = 10;
            hourOfDay[1] = 13;
            hourOfDay[2] = 18;
        } else if (frequencySelection == 4) {
            hourOfDay[0] = 10;
            hourOfDay[1] = 13;
            hourOfDay[2] = 15;
            hourOfDay[3] = 18;
        } else if (frequencySelection == 5) {
            hourOfDay[0] = 10;
            hourOfDay[1] = 12;
            hourOfDay[2] = 14;
            hourOfDay[3] = 16;
            hourOfDay[4] = 19;
        } else if (frequencySelection == 6) {
            hourOfDay[0] = 8;
            hourOfDay[1] = 10;
            hourOfDay[2] = 12;
            hourOfDay[3] = 14;
            hourOfDay[4] = 16;
            hourOfDay[5] = 19;
        } else if (frequencySelection == 7) {
            hourOfDay[0] = 8;
            hourOfDay[1] = 10;
            hourOfDay[2] = 12;
            hourOfDay[3] = 14;
            hourOfDay[4] = 16;
            hourOfDay[5] = 18;
            hourOfDay[6] = 20;
        } else if (frequencySelection == 8) {
            hourOfDay[0] = 8;
            hourOfDay[1] = 10;
            hourOfDay[2] = 12;
            hourOfDay[3] = 13;
            hourOfDay[4] = 15;
            hourOfDay[5] = 17;
            hourOfDay[6] = 19;
            hourOfDay[7] = 21;
        }

        for (int i = 0; i < frequencySelection; i++) {
            Calendar calendarArray = Calendar.getInstance();
            Calendar nowTime = Calendar.getInstance();
            nowTime.setTimeInMillis(System.currentTimeMillis());

            calendarArray.setTimeInMillis(System.currentTimeMillis());
            calendarArray.set(Calendar.HOUR_OF_DAY, hourOfDay[i]);
            // Minute is fixed at 30 but seconds keep the current value. For example, at 12:40:10
            // with selection 3 the times are 10:30:10 (moved to tomorrow), 13:30:10 and 18:30:10
            // today.
            calendarArray.set(Calendar.MINUTE, 30);

            if (calendarArray.before(nowTime)) {
                calendarArray.add(Calendar.DATE, 1);
            }

            // Each slot is rescheduled with its own PendingIntent, so calling this again replaces
            // the earlier alarm in that slot.
            alarmManager.setInexactRepeating( AlarmManager.RTC_WAKEUP, calendarArray.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntentsBreathe[i]);
        }
    }
}
