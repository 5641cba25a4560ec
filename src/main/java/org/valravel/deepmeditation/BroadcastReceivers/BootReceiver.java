/*
 * Rebuilds the app's repeating reminder alarms after the device boots, after a quick-boot
 * power-on, or after this app's package is replaced, because AlarmManager alarms do not survive a
 * reboot. onReceive first checks the action and the global showNotifications switch. Then, for
 * each reminder kind, it stores broadcast PendingIntents in fields before calling the matching set
 * method, which reads those fields, so that order must be kept. Each set method turns a saved hour
 * and minute into its next future occurrence and registers an inexact daily repeat. Settings come
 * from the default preferences plus the "reminder" and "happyreminder" files.
 */
package org.valravel.deepmeditation.BroadcastReceivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.preference.PreferenceManager;

import java.util.Calendar;

import org.valravel.deepmeditation.Tabs.Settings.NotificationsActivity;

public class BootReceiver extends BroadcastReceiver {
    /**
     * The default preferences hold the global notification switch. "reminder" holds the
     * meditation, sleep, streak and breathing settings, and "happyreminder" holds the relaxation
     * moment settings.
     */
    SharedPreferences appPrefs , reminderPref , happyReminderPref;

    /**
     * Fetched in onReceive before any set method runs; every set method schedules through it.
     */
    AlarmManager alarmManager;

    /**
     * Each PendingIntent field is assigned in onReceive and then read by its set method, so the
     * assignment has to happen first.
     */
    PendingIntent pendingIntentMeditate;
    PendingIntent pendingIntentMeditate2;
    PendingIntent pendingIntentSleep;
    /**
     * One slot per relaxation moment. Five matches the largest frequency setMomentsReminder
     * assigns hours for, and slot i carries the alarm for the i-th hour it picks.
     */
    PendingIntent[] pendingIntentsRelaxation = new PendingIntent[5];
    PendingIntent pendingStreakIntent;
    /**
     * Eight slots, one per breathing time, matching the largest frequency setBreathingReminder
     * assigns hours for.
     */
    PendingIntent[] pendingIntentsBreathe = new PendingIntent[8];

    Context cnx;


    @Override
    public void onReceive(Context context, Intent intent) {
        cnx = context;

        appPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Only boot completion, the quick-boot power-on action and replacement of this app's
        // package trigger rescheduling. A null intent, a null action or any other action leaves
        // every alarm untouched.
        if(intent != null && intent.getAction() != null && (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)
                || intent.getAction().equals("android.intent.action.QUICKBOOT_POWERON")
                ||intent.getAction().equals(Intent.ACTION_MY_PACKAGE_REPLACED))){

            // The switch defaults to true, so a user who never changed it still gets reminders
            // rebuilt; when it is false nothing is scheduled.
            if (appPrefs.getBoolean("showNotifications" ,true)) {

                reminderPref = context.getSharedPreferences("reminder", Context.MODE_PRIVATE);
                happyReminderPref = context.getSharedPreferences("happyreminder", Context.MODE_PRIVATE);

                alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                // All five relaxation PendingIntents wrap this one intent and differ only by
                // request code. Because PendingIntents match on intent and request code, the
                // distinct codes from NotificationsActivity keep five separate alarms instead of
                // each one replacing the last.
                Intent momentIntent = new Intent(context, MeditativeMomentNotifReceiver.class);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // FLAG_UPDATE_CURRENT returns the existing PendingIntent for the same code and
                    // intent when there is one. Setting an alarm with it therefore replaces the
                    // alarm already registered for that PendingIntent rather than adding a second.
                    pendingIntentsRelaxation[0] = PendingIntent.getBroadcast(context, NotificationsActivity.relaxationReminderPendingIntentIDs[0], momentIntent
                            , PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    pendingIntentsRelaxation[1] = PendingIntent.getBroadcast(context, NotificationsActivity.relaxationReminderPendingIntentIDs[1], momentIntent
                            , PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    pendingIntentsRelaxation[2] = PendingIntent.getBroadcast(context, NotificationsActivity.relaxationReminderPendingIntentIDs[2], momentIntent
                            , PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    pendingIntentsRelaxation[3] = PendingIntent.getBroadcast(context, NotificationsActivity.relaxationReminderPendingIntentIDs[3], momentIntent
                            , PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    pendingIntentsRelaxation[4] = PendingIntent.getBroadcast(context, NotificationsActivity.relaxationReminderPendingIntentIDs[4], momentIntent
                            , PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pendingIntentsRelaxation[0] = PendingIntent.getBroadcast(context, NotificationsActivity.relaxationReminderPendingIntentIDs[0], momentIntent
                            , PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    pendingIntentsRelaxation[1] = PendingIntent.getBroadcast(context, NotificationsActivity.relaxationReminderPendingIntentIDs[1], momentIntent
                            , PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    pendingIntentsRelaxation[2] = PendingIntent.getBroadcast(context, NotificationsActivity.relaxationReminderPendingIntentIDs[2], momentIntent
                            , PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    pendingIntentsRelaxation[3] = PendingIntent.getBroadcast(context, NotificationsActivity.relaxationReminderPendingIntentIDs[3], momentIntent
                            , PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    pendingIntentsRelaxation[4] = PendingIntent.getBroadcast(context, NotificationsActivity.relaxationReminderPendingIntentIDs[4], momentIntent
                            , PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                }

                // relaxation reminder
                if(happyReminderPref.getBoolean("happytoRemind", false)){
                    // The flag defaults to off, and the frequency defaults to 2 moments a day when
                    // none was saved, giving 10:00 and 17:00.
                    setMomentsReminder(happyReminderPref.getInt("happyfrequency", 2));
                }



                //region -------- Meditation Reminder 1 ---------
                Intent notificationIntent1 = new Intent(context, MeditationReminderNotifReceiver1.class);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                    pendingIntentMeditate = PendingIntent.getBroadcast(
                            context,
                            NotificationsActivity.meditationReminderPendingIntentID1,
                            notificationIntent1,
                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                    );
                } else {
                    pendingIntentMeditate = PendingIntent.getBroadcast(
                            context,
                            NotificationsActivity.meditationReminderPendingIntentID1,
                            notificationIntent1,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );
                }

                // -1 marks an hour or minute that was never chosen, so a reminder switched on
                // without a saved time is skipped.
                if(reminderPref.getBoolean("toRemind" ,false)
                        && reminderPref.getInt("remindTimeHour" ,-1) != -1
                        && reminderPref.getInt("remindTimeMin" ,-1) != -1){
                    setMeditationReminder(reminderPref.getInt("remindTimeHour" ,-1), reminderPref.getInt("remindTimeMin" ,-1));
                }

                //endregion



                //region -------- Meditation Reminder 2 ---------

                Intent notificationIntent2 = new Intent(context, MeditationReminderNotifReceiver2.class);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                    pendingIntentMeditate2 = PendingIntent.getBroadcast(
                            context,
                            NotificationsActivity.meditationReminderPendingIntentID2,
                            notificationIntent2,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                    );
                } else {
                    pendingIntentMeditate2 = PendingIntent.getBroadcast(
                            context,
                            NotificationsActivity.meditationReminderPendingIntentID2,
                            notificationIntent2,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                    );
                }

                // The second meditation reminder uses its own keys ending in 2 and its own request
                // code, so it is scheduled independently of the first.
                if(reminderPref.getBoolean("toRemind2" ,false)
                        && reminderPref.getInt("remindTimeHour2" ,-1) != -1
                        && reminderPref.getInt("remindTimeMin2" ,-1) != -1){
                    setMeditationReminder2(reminderPref.getInt("remindTimeHour2" ,-1), reminderPref.getInt("remindTimeMin2" ,-1));
                }

                //endregion




                //region -------- Sleep Reminder ---------
                Intent notificationIntent3 = new Intent(context, SleepReminderNotifReceiver.class);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                    pendingIntentSleep = PendingIntent.getBroadcast(
                            context,
                            NotificationsActivity.sleepReminderPendingIntentID,
                            notificationIntent3,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                    );
                } else {
                    pendingIntentSleep = PendingIntent.getBroadcast(
                            context,
                            NotificationsActivity.sleepReminderPendingIntentID,
                            notificationIntent3,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                    );
                }

                // Unlike the meditation checks, the defaults here are 23 and 45 rather than -1.
                // With the flag on and no saved time, the sleep reminder is therefore set for
                // 23:45.
                if(reminderPref.getBoolean("toRemindSleep" ,false)
                        && reminderPref.getInt("remindTimeHourSleep" ,23) != -1
                        && reminderPref.getInt("remindTimeMinSleep" ,45) != -1){
                    setSleepReminder(reminderPref.getInt("remindTimeHourSleep" ,23), reminderPref.getInt("remindTimeMinSleep" ,45));
                }

                //endregion



                //region -------- Streak Reminder ---------
                Intent notificationIntent4 = new Intent(context, StreakReminderNotifReceiver.class);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                    pendingStreakIntent = PendingIntent.getBroadcast(
                            context,
                            NotificationsActivity.streakReminderPendingIntentID,
                            notificationIntent4,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                    );
                } else {
                    pendingStreakIntent = PendingIntent.getBroadcast(
                            context,
                            NotificationsActivity.streakReminderPendingIntentID,
                            notificationIntent4,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                    );
                }

                // The streak reminder is off until the user turns it on, as NotificationsActivity
                // shows it.
                if(reminderPref.getBoolean("toRemindStreak" ,false)){
                    setStreakReminder();
                }

                //endregion

                //region --------- Breathe Reminder ---------------
                Intent breatheIntent = new Intent(context, BreatheReminderNotifReceiver.class);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    pendingIntentsBreathe[0] = PendingIntent.getBroadcast(context, NotificationsActivity.breatheReminderPendingIntentIDs[0], breatheIntent
                            , PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    pendingIntentsBreathe[1] = PendingIntent.getBroadcast(context, NotificationsActivity.breatheReminderPendingIntentIDs[1], breatheIntent
                            , PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    pendingIntentsBreathe[2] = PendingIntent.getBroadcast(context, NotificationsActivity.breatheReminderPendingIntentIDs[2], breatheIntent
                            , PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    pendingIntentsBreathe[3] = PendingIntent.getBroadcast(context, NotificationsActivity.breatheReminderPendingIntentIDs[3], breatheIntent
                            , PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    pendingIntentsBreathe[4] = PendingIntent.getBroadcast(context, NotificationsActivity.breatheReminderPendingIntentIDs[4], breatheIntent
                            , PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    pendingIntentsBreathe[5] = PendingIntent.getBroadcast(context, NotificationsActivity.breatheReminderPendingIntentIDs[5], breatheIntent
                            , PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    pendingIntentsBreathe[6] = PendingIntent.getBroadcast(context, NotificationsActivity.breatheReminderPendingIntentIDs[6], breatheIntent
                            , PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    pendingIntentsBreathe[7] = PendingIntent.getBroadcast(context, NotificationsActivity.breatheReminderPendingIntentIDs[7], breatheIntent
                            , PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pendingIntentsBreathe[0] = PendingIntent.getBroadcast(context, NotificationsActivity.breatheReminderPendingIntentIDs[0], breatheIntent
                            , PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    pendingIntentsBreathe[1] = PendingIntent.getBroadcast(context, NotificationsActivity.breatheReminderPendingIntentIDs[1], breatheIntent
                            , PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    pendingIntentsBreathe[2] = PendingIntent.getBroadcast(context, NotificationsActivity.breatheReminderPendingIntentIDs[2], breatheIntent
                            , PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    pendingIntentsBreathe[3] = PendingIntent.getBroadcast(context, NotificationsActivity.breatheReminderPendingIntentIDs[3], breatheIntent
                            , PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    pendingIntentsBreathe[4] = PendingIntent.getBroadcast(context, NotificationsActivity.breatheReminderPendingIntentIDs[4], breatheIntent
                            , PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    pendingIntentsBreathe[5] = PendingIntent.getBroadcast(context, NotificationsActivity.breatheReminderPendingIntentIDs[5], breatheIntent
                            , PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    pendingIntentsBreathe[6] = PendingIntent.getBroadcast(context, NotificationsActivity.breatheReminderPendingIntentIDs[6], breatheIntent
                            , PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    pendingIntentsBreathe[7] = PendingIntent.getBroadcast(context, NotificationsActivity.breatheReminderPendingIntentIDs[7], breatheIntent
                            , PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                }

                // breathe reminder
                if(reminderPref.getBoolean("toRemindBreathing", false)){
                    // The frequency defaults to 2 when none was saved, giving alarms at 10:30 and
                    // 17:30.
                    setBreathingReminder(reminderPref.getInt("breathingFrequency", 2));
                }

                //endregion

            }
        }
    }



    /**
     * Fixed at 20:15 every day; seconds are zeroed while milliseconds keep their current value.
     * Example: after a boot at 21:00, today's 20:15 is already past, so the first alarm goes to
     * 20:15 tomorrow and then repeats daily.
     */
    private void setStreakReminder() {
        Calendar current = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.HOUR_OF_DAY, 20);
        calendar.set(Calendar.MINUTE, 15);
        calendar.set(Calendar.SECOND, 0);

        //if 8:15 PM has already passed schedule for next day
        if (calendar.before(current)) {
            calendar.add(Calendar.DATE, 1);
        }

        // RTC, unlike RTC_WAKEUP, does not wake a sleeping device, so the alarm is delivered when
        // the device next wakes. setInexactRepeating also lets the system shift delivery to batch
        // alarms, so the reminder can arrive after 20:15.
        alarmManager.setInexactRepeating(AlarmManager.RTC, calendar.getTimeInMillis() ,AlarmManager.INTERVAL_DAY ,pendingStreakIntent);
    }

    /**
     * Seconds and milliseconds are carried over from now, so a saved time equal to the current
     * hour and minute compares equal rather than before and stays on today. Example: at 07:50 with
     * 07:30 saved, the first alarm goes to 07:30 tomorrow; with 08:00 saved it stays today.
     */
    private void setMeditationReminder(int hour ,int min){
        Calendar current = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        current.setTimeInMillis(System.currentTimeMillis());
        calendar.setTimeInMillis(System.currentTimeMillis());

        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);

        //if this time has already passed schedule for next day
        if (calendar.before(current)) {
            calendar.add(Calendar.DATE, 1);
        }

        // Repeats every INTERVAL_DAY from that first time, without waking the device.
        alarmManager.setInexactRepeating(AlarmManager.RTC, calendar.getTimeInMillis() ,AlarmManager.INTERVAL_DAY ,pendingIntentMeditate);
    }

    /**
     * Same computation as setMeditationReminder, but scheduled on pendingIntentMeditate2, so the
     * two meditation reminders keep separate alarms.
     */
    private void setMeditationReminder2(int hour ,int min){
        Calendar current = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        current.setTimeInMillis(System.currentTimeMillis());
        calendar.setTimeInMillis(System.currentTimeMillis());

        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);

        //if this time has already passed schedule for next day
        if (calendar.before(current)) {
            calendar.add(Calendar.DATE, 1);
        }

        alarmManager.setInexactRepeating(AlarmManager.RTC, calendar.getTimeInMillis() ,AlarmManager.INTERVAL_DAY ,pendingIntentMeditate2);
    }

    /**
     * Same next-occurrence rule applied to the sleep time. With the 23:45 default, a boot at 23:50
     * schedules 23:45 on the next day.
     */
    private void setSleepReminder(int hour ,int min){
        Calendar current = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        current.setTimeInMillis(System.currentTimeMillis());
        calendar.setTimeInMillis(System.currentTimeMillis());

        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);

        //if this time has already passed schedule for next day
        if (calendar.before(current)) {
            calendar.add(Calendar.DATE, 1);
        }

        alarmManager.setInexactRepeating(AlarmManager.RTC, calendar.getTimeInMillis() ,AlarmManager.INTERVAL_DAY ,pendingIntentSleep);
    }


    /**
     * Picks fixed on-the-hour times for 1 to 5 moments a day and schedules one waking daily alarm
     * per time through pendingIntentsRelaxation. Slots beyond the frequency keep hour 0 but are
     * never read, because the loop stops at frequency. A frequency of 0 or below schedules
     * nothing.
     */
    private void setMomentsReminder(int frequency){
        int[] hours = new int[5];
        if(frequency == 1){
            hours[0] = 10;
        } else if(frequency == 2){
            hours[0] = 10;
            hours[1] = 17;
        } else if(frequency == 3){
            hours[0] = 10;
            hours[1] = 13;
            hours[2] = 18;
        } else if(frequency == 4){
            hours[0] = 10;
            hours[1] = 13;
            hours[2] = 15;
            hours[3] = 18;
        } else if(frequency == 5) {
            hours[0] = 10;
            hours[1] = 12;
            hours[2] = 14;
            hours[3] = 16;
            hours[4] = 19;
        }

        // Each pass builds fresh calendars, so every time is computed from the present moment
        // rather than from the previous slot.
        for (int i=0 ; i<frequency ; i++){
            Calendar current = Calendar.getInstance();
            Calendar calendar = Calendar.getInstance();
            current.setTimeInMillis(System.currentTimeMillis());
            calendar.setTimeInMillis(System.currentTimeMillis());

            // Minute and seconds are reset, so each moment falls on the hour.
            // After a boot at 08:42 with frequency 2, the alarms fall at 10:00 and 17:00.
            calendar.set(Calendar.HOUR_OF_DAY, hours[i]);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);

            //if this time has already passed schedule for next day
            if (calendar.before(current)) {
                calendar.add(Calendar.DATE, 1);
            }

            // RTC_WAKEUP wakes the device at the alarm time, unlike the RTC used for the
            // meditation, sleep and streak reminders.
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() ,AlarmManager.INTERVAL_DAY ,pendingIntentsRelaxation[i]);
        }
    }


    /**
     * Same scheme as setMomentsReminder with up to eight times, each at half past the hour.
     * Example: frequency 3 gives 10:30, 13:30 and 18:30. A boot at 14:00 moves 10:30 and 13:30 to
     * tomorrow and keeps 18:30 today.
     */
    private void setBreathingReminder(int frequency){
        int[] hours = new int[8];
        if(frequency == 1){
            hours[0] = 10;
        } else if(frequency == 2){
            hours[0] = 10;
            hours[1] = 17;
        } else if(frequency == 3){
            hours[0] = 10;
            hours[1] = 13;
            hours[2] = 18;
        } else if(frequency == 4){
            hours[0] = 10;
            hours[1] = 13;
            hours[2] = 15;
            hours[3] = 18;
        } else if(frequency == 5) {
            hours[0] = 10;
            hours[1] = 12;
            hours[2] = 14;
            hours[3] = 16;
            hours[4] = 19;
        } else if(frequency == 6) {
            hours[0] = 8;
            hours[1] = 10;
            hours[2] = 12;
            hours[3] = 14;
            hours[4] = 16;
            hours[5] = 19;
        } else if(frequency == 7) {
            hours[0] = 8;
            hours[1] = 10;
            hours[2] = 12;
            hours[3] = 14;
            hours[4] = 16;
            hours[5] = 18;
            hours[6] = 20;
        } else if(frequency == 8) {
            hours[0] = 8;
            hours[1] = 10;
            hours[2] = 12;
            hours[3] = 13;
            hours[4] = 15;
            hours[5] = 17;
            hours[6] = 19;
            hours[7] = 21;
        }

        for (int i=0 ; i<frequency ; i++){
            Calendar current = Calendar.getInstance();
            Calendar calendar = Calendar.getInstance();
            current.setTimeInMillis(System.currentTimeMillis());
            calendar.setTimeInMillis(System.currentTimeMillis());

            calendar.set(Calendar.HOUR_OF_DAY, hours[i]);
            // Seconds are not reset here, so the first alarm keeps the current seconds; a boot at
            // 08:12:42 gives 10:30:42.
            calendar.set(Calendar.MINUTE, 30);

            //if this time has already passed schedule for next day
            if (calendar.before(current)) {
                calendar.add(Calendar.DATE, 1);
            }

            // Slot i of pendingIntentsBreathe carries the i-th time, so each breathing alarm has
            // its own request code.
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() ,AlarmManager.INTERVAL_DAY ,pendingIntentsBreathe[i]);
        }
    }
}
