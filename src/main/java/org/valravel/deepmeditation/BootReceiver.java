/*
 * Re-creates the app's repeating reminder alarms after the device boots, because AlarmManager
 * alarms are cleared on reboot. onReceive first checks the default preferences: the app must have
 * been opened and notifications must be on. It then reads the reminder and happyreminder
 * preference files. For each enabled kind, it builds a broadcast PendingIntent for the matching
 * receiver and schedules it daily with setInexactRepeating. The fields are filled anew on each
 * onReceive call and only carry values within that call.
 */
package org.valravel.deepmeditation;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.util.Calendar;

public class BootReceiver extends BroadcastReceiver {
    /**
     * Five slots, one per possible meditative moment; a frequency of 5 uses all of them.
     */
    public PendingIntent meditativeMomentPendingIntents[] = new PendingIntent[5];
    public PendingIntent reminderPendingIntent;
    public PendingIntent reminderPendingIntent2;
    public PendingIntent streakReminderPendingIntent;
    public PendingIntent sleepReminderPendingIntent;

    public SharedPreferences appPreferences;
    public SharedPreferences reminderPreferences;
    public SharedPreferences happyReminderPreferences;

    public AlarmManager alarmManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        appPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        if(intent != null) {
            if (intent.getAction() != null) {
                // Both the standard boot action and the quick-boot action trigger rescheduling;
                // any other action is ignored.
                if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED") || intent.getAction().equals("android.intent.action.QUICKBOOT_POWERON")) {
                    // A zero or missing lastOpened means no app opening was recorded, and no
                    // alarms are set.
                    if (appPreferences.getLong("lastOpened", 0) != 0) {
                        // showNotifications defaults to true, so alarms are rescheduled unless it
                        // was stored as false.
                        if (appPreferences.getBoolean("showNotifications", true)) {
                            // Open shared preferences
                            reminderPreferences = context.getSharedPreferences("reminder", 0);
                            happyReminderPreferences = context.getSharedPreferences("happyreminder", 0);

                            // Alarm Manager for scheduling notifications
                            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                            // Remind about meditative moments
                            Intent notifIntent = new Intent(context, MeditativeMomentNotifReceiver.class);
                            // The five PendingIntents share one Intent and differ only in request
                            // code, which is what keeps them separate alarms. The codes come from
                            // ReminderActivity.meditativeMomentRequestCodes, so these match any
                            // PendingIntent built from that array for this receiver, and
                            // FLAG_UPDATE_CURRENT reuses such an existing one.
                            meditativeMomentPendingIntents[0] = PendingIntent.getBroadcast(context, ReminderActivity.meditativeMomentRequestCodes[0], notifIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            meditativeMomentPendingIntents[1] = PendingIntent.getBroadcast(context, ReminderActivity.meditativeMomentRequestCodes[1], notifIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            meditativeMomentPendingIntents[2] = PendingIntent.getBroadcast(context, ReminderActivity.meditativeMomentRequestCodes[2], notifIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            meditativeMomentPendingIntents[3] = PendingIntent.getBroadcast(context, ReminderActivity.meditativeMomentRequestCodes[3], notifIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            meditativeMomentPendingIntents[4] = PendingIntent.getBroadcast(context, ReminderActivity.meditativeMomentRequestCodes[4], notifIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                            // Meditative moments are scheduled only when happytoRemind was stored
                            // as true.
                            if (happyReminderPreferences.getBoolean("happytoRemind", false)) {
                                // frequency sets both the number of daily moments and their hours.
                                // The default 2 gives 10:00 and 17:00, and 4 gives 10:00, 13:00,
                                // 15:00 and 18:00.
                                int frequency = happyReminderPreferences.getInt("happyfrequency", 2);

                                int[] times = new int[5];
                                if (frequency==1) {
                                    times[0] = 10;
                                }
                                else if (frequency==2) {
                                    times[0] = 10;
                                    times[1] = 17;
                                }
                                else if (frequency==3) {
                                    times[0] = 10;
                                    times[1] = 13;
                                    times[2] = 18;
                                }
                                else if (frequency==4) {
                                    times[0] = 10;
                                    times[1] = 13;
                                    times[2] = 15;
                                    times[3] = 18;
                                }
                                else if (frequency==5) {
                                    times[0] = 10;
                                    times[1] = 12;
                                    times[2] = 14;
                                    times[3] = 16;
                                    times[4] = 19;
                                }

                                // Slot j is scheduled with times[j], so the number of alarms
                                // equals frequency, and a frequency of 0 or less schedules none.
                                for (int j=0; j < frequency; ++j) {
                                    Calendar currentDate = Calendar.getInstance();
                                    Calendar dueDate = Calendar.getInstance();
                                    // Set Current Date
                                    currentDate.setTimeInMillis(System.currentTimeMillis());
                                    dueDate.setTimeInMillis(System.currentTimeMillis());
                                    // Minutes and seconds are reset, so each moment falls on the
                                    // hour. A boot at 09:42 with hour 10 gives 10:00.
                                    dueDate.set(Calendar.HOUR_OF_DAY, times[j]);
                                    dueDate.set(Calendar.MINUTE, 0);
                                    dueDate.set(Calendar.SECOND, 0);
                                    // A time already past today moves to tomorrow. With hour 10
                                    // and a boot at 17:05, the first alarm is 10:00 the next day.
                                    if (dueDate.before(currentDate)) {
                                        dueDate.add(Calendar.DATE, 1);
                                    }
                                    // RTC_WAKEUP lets these alarms wake the device, unlike the RTC
                                    // reminders below. INTERVAL_DAY repeats each alarm about once
                                    // a day, and the inexact call lets the system shift delivery
                                    // somewhat.
                                    alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, dueDate.getTimeInMillis(), AlarmManager.INTERVAL_DAY, meditativeMomentPendingIntents[j]);
                                }
                            }

                            // Remind about meditating
                            Intent notifIntent2 = new Intent(context, MeditationReminderNotifReceiver1.class);
                            // Request codes 22, 21, 24323 and 24322 keep the first meditation,
                            // second meditation, sleep and streak alarms apart. Using the same
                            // code and receiver again updates an existing alarm instead of adding
                            // another.
                            reminderPendingIntent = PendingIntent.getBroadcast(context, 22, notifIntent2, PendingIntent.FLAG_UPDATE_CURRENT);

                            // Set alarm to remind about meditating
                            if (reminderPreferences.getBoolean("toRemind", false)) {
                                // -1 marks an unsaved hour or minute, so the alarm is set only
                                // when both were stored. Seconds and milliseconds keep their
                                // values from the moment of boot.
                                if (reminderPreferences.getInt("remindTimeHour", -1) != -1 && reminderPreferences.getInt("remindTimeMin", -1) != -1) {

                                    int remindTimeHour = reminderPreferences.getInt("remindTimeHour", -1);
                                    int remindTimeMin = reminderPreferences.getInt("remindTimeMin", -1);

                                    Calendar currentDate = Calendar.getInstance();
                                    Calendar dueDate = Calendar.getInstance();
                                    // Set Current Date
                                    currentDate.setTimeInMillis(System.currentTimeMillis());
                                    dueDate.setTimeInMillis(System.currentTimeMillis());
                                    dueDate.set(Calendar.HOUR_OF_DAY, remindTimeHour);
                                    dueDate.set(Calendar.MINUTE, remindTimeMin);
                                    // A time already past today moves to tomorrow: a stored 07:30
                                    // and a boot at 08:10 give a first alarm at 07:30 the next
                                    // day.
                                    if (dueDate.before(currentDate)) {
                                        dueDate.add(Calendar.DATE, 1);
                                    }
                                    // RTC alarms do not wake the device; an alarm that falls due
                                    // while it sleeps is delivered the next time it wakes.
                                    alarmManager.setInexactRepeating(AlarmManager.RTC, dueDate.getTimeInMillis(), AlarmManager.INTERVAL_DAY, reminderPendingIntent);
                                }
                            }

                            // Remind about meditating
                            Intent notifIntent3 = new Intent(context, MeditationReminderNotifReceiver2.class);
                            // The second reminder follows the same steps as the first, with its
                            // own receiver, request code and keys ending in 2.
                            reminderPendingIntent2 = PendingIntent.getBroadcast(context, 21, notifIntent3, PendingIntent.FLAG_UPDATE_CURRENT);

                            // Set alarm to remind about meditating
                            if (reminderPreferences.getBoolean("toRemind2", false)) {
                                if (reminderPreferences.getInt("remindTimeHour2", -1) != -1 && reminderPreferences.getInt("remindTimeMin2", -1) != -1) {

                                    int remindTimeHour = reminderPreferences.getInt("remindTimeHour2", -1);
                                    int remindTimeMin = reminderPreferences.getInt("remindTimeMin2", -1);

                                    Calendar currentDate = Calendar.getInstance();
                                    Calendar dueDate = Calendar.getInstance();
                                    // Set Current Date
                                    currentDate.setTimeInMillis(System.currentTimeMillis());
                                    dueDate.setTimeInMillis(System.currentTimeMillis());
                                    dueDate.set(Calendar.HOUR_OF_DAY, remindTimeHour);
                                    dueDate.set(Calendar.MINUTE, remindTimeMin);
                                    if (dueDate.before(currentDate)) {
                                        dueDate.add(Calendar.DATE, 1);
                                    }
                                    alarmManager.setInexactRepeating(AlarmManager.RTC, dueDate.getTimeInMillis(), AlarmManager.INTERVAL_DAY, reminderPendingIntent2);
                                }
                            }

                            // Remind about sleep meditating
                            Intent notifIntent6 = new Intent(context, SleepReminderNotifReceiver.class);
                            // The sleep reminder uses the same scheme, with its own receiver and
                            // keys ending in Sleep.
                            sleepReminderPendingIntent = PendingIntent.getBroadcast(context, 24323, notifIntent6, PendingIntent.FLAG_UPDATE_CURRENT);

                            // Set alarm to remind about sleep meditating
                            if (reminderPreferences.getBoolean("toRemindSleep", false)) {
                                if (reminderPreferences.getInt("remindTimeHourSleep", -1) != -1 && reminderPreferences.getInt("remindTimeMinSleep", -1) != -1) {

                                    int remindTimeHour = reminderPreferences.getInt("remindTimeHourSleep", -1);
                                    int remindTimeMin = reminderPreferences.getInt("remindTimeMinSleep", -1);

                                    Calendar currentDate = Calendar.getInstance();
                                    Calendar dueDate = Calendar.getInstance();
                                    // Set Current Date
                                    currentDate.setTimeInMillis(System.currentTimeMillis());
                                    dueDate.setTimeInMillis(System.currentTimeMillis());
                                    dueDate.set(Calendar.HOUR_OF_DAY, remindTimeHour);
                                    dueDate.set(Calendar.MINUTE, remindTimeMin);
                                    if (dueDate.before(currentDate)) {
                                        dueDate.add(Calendar.DATE, 1);
                                    }
                                    alarmManager.setInexactRepeating(AlarmManager.RTC, dueDate.getTimeInMillis(), AlarmManager.INTERVAL_DAY, sleepReminderPendingIntent);
                                }
                            }

                            // Remind about meditating streak
                            Intent streakIntent = new Intent(context, StreakReminderNotifReceiver.class);
                            streakReminderPendingIntent = PendingIntent.getBroadcast(context, 24322, streakIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            // Set alarm to remind about meditating streak
                            if (reminderPreferences.getBoolean("toRemindStreak", true)) {

                                // Calendar.getInstance already holds the current time, so no
                                // setTimeInMillis is needed here. A boot at 21:00 is later than
                                // the due time, so the first alarm falls on the next day.
                                Calendar currentDate = Calendar.getInstance();
                                Calendar dueDate = Calendar.getInstance();
                                // Due every day at 20:15
                                dueDate.set(Calendar.HOUR_OF_DAY, 20);
                                dueDate.set(Calendar.MINUTE, 15);
                                dueDate.set(Calendar.SECOND, 0);
                                if (dueDate.before(currentDate)) {
                                    dueDate.add(Calendar.DATE, 1);
                                }
                                alarmManager.setInexactRepeating(AlarmManager.RTC, dueDate.getTimeInMillis(), AlarmManager.INTERVAL_DAY, streakReminderPendingIntent);

                            }

                        }
                    }
                }
            }
        }
    }
}
