/*
 * Robolectric tests drive NotificationsActivity's rows, frequency menu and switches, and send
 * broadcasts straight to the reminder receivers and the boot receiver. They then read the shadow
 * AlarmManager and NotificationManager to see which alarms are armed, at what clock time, and what
 * gets posted. scheduled() turns each alarm into a sorted string, so list comparisons don't depend
 * on the order the app armed them. Preferences in "reminder", "happyreminder" and
 * AppClass.applicationPrefs are written before the activity starts or a broadcast is sent, so they
 * set the conditions each receiver checks. In these tests, showNotifications false stops every
 * alarm and post.
 */
package org.valravel.deepmeditation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.valravel.deepmeditation.Tabs.Profile.ProfileScreensTest.statistic;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CompoundButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.valravel.deepmeditation.BroadcastReceivers.BreatheReminderNotifReceiver;
import org.valravel.deepmeditation.BroadcastReceivers.MeditationReminderNotifReceiver1;
import org.valravel.deepmeditation.BroadcastReceivers.MeditationReminderNotifReceiver2;
import org.valravel.deepmeditation.BroadcastReceivers.MeditativeMomentNotifReceiver;
import org.valravel.deepmeditation.BroadcastReceivers.SleepReminderNotifReceiver;
import org.valravel.deepmeditation.BroadcastReceivers.StreakReminderNotifReceiver;
import org.valravel.deepmeditation.Tabs.Settings.NotificationsActivity;

/** Notification settings, the reminder receivers and the boot receiver. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
    /**
     * Robolectric's application context, from which the preferences and system services below are
     * taken.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Holds the daily meditation, sleep and breathing switches and times (toRemind,
     * remindTimeHour, remindTimeMin and their 2/Sleep/Breathing variants), which the last test
     * seeds and the first test reads back.
     */
    private final SharedPreferences reminder = ctx.getSharedPreferences("reminder", Context.MODE_PRIVATE);
    /**
     * Holds the meditative-moment switch and happyfrequency, the number of moments per day.
     */
    private final SharedPreferences happy = ctx.getSharedPreferences("happyreminder", Context.MODE_PRIVATE);
    private final NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Wraps the same AlarmManager the app schedules on, so every call sees the alarms armed so
     * far.
     */
    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
    }

    /** Each scheduled alarm as "receiver requestCode HH:mm", sorted. */
    private List<String> scheduled() {
        List<String> out = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(a.getTriggerAtMs());
            // Everything up to the last dot is stripped from the receiver's class name, so an
            // alarm for StreakReminderNotifReceiver with request code 24322 at 20:15 reads
            // "StreakReminderNotifReceiver 24322 20:15". The date is dropped and only the local
            // time of day is compared.
            out.add(String.format("%s %d %02d:%02d", shadowOf(a.operation).getSavedIntent().getComponent().getShortClassName().replaceAll(".*\\.", ""),
                    shadowOf(a.operation).getRequestCode(), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)));
        }
        // Sorting makes the result independent of arming order. "BreatheReminder..." sorts before
        // "MeditativeMoment...", which is why the frequency test sorts its expected list too.
        Collections.sort(out);
        return out;
    }

    private void send(Intent intent) {
        // sendBroadcast only queues delivery; idling the main looper runs the receiver before the
        // caller asserts.
        ctx.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The streak reminder counts the streak on a background thread before it posts. */
    private Notification awaitNotification(int id) throws InterruptedException {
        // Polls up to 100 times at 20 ms, about two seconds, idling the main looper each round so
        // a post handed back from the background thread can run. Returns null if nothing arrives
        // in time.
        for (int i = 0; i < 100 && shadowOf(nm).getNotification(id) == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shadowOf(nm).getNotification(id);
    }

    @Test
    public void turningAReminderOnSchedulesItAndOffCancelsIt() {
        // The first click on a row arms its alarm at the default time: daily meditation 1 as code
        // 22 at 08:00, the streak saver as code 24322 at 20:15. The second click cancels it.
        NotificationsActivity activity = Robolectric.setupActivity(NotificationsActivity.class);
        activity.findViewById(R.id.dailymeditation1holder).performClick();
        assertEquals(Arrays.asList("MeditationReminderNotifReceiver1 22 08:00"), scheduled());
        activity.findViewById(R.id.streaksaverholder).performClick();
        assertEquals(Arrays.asList("MeditationReminderNotifReceiver1 22 08:00", "StreakReminderNotifReceiver 24322 20:15"), scheduled());

        activity.findViewById(R.id.dailymeditation1holder).performClick();
        activity.findViewById(R.id.streaksaverholder).performClick();
        assertEquals(Collections.emptyList(), scheduled());
        // The default true makes this fail if toRemind was never written.
        assertFalse(reminder.getBoolean("toRemind", true));
    }

    @Test
    public void aDailyReminderFiresEveryDay() {
        // lastOpened is set to now; the moments test shows that an unset lastOpened keeps a
        // receiver from posting.
        AppClass.applicationPrefs.edit().putLong("lastOpened", System.currentTimeMillis()).apply();
        NotificationsActivity activity = Robolectric.setupActivity(NotificationsActivity.class);
        activity.findViewById(R.id.dailymeditation2holder).performClick();
        for (int day = 0; day < 2; day++) {
            // Each firing must post the notification. Afterwards exactly one alarm is still armed,
            // so firing neither drops the alarm nor adds a second one.
            alarms().fireAlarm(alarms().peekNextScheduledAlarm());
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull("day " + day, shadowOf(nm).getNotification(NotificationsActivity.meditationReminderNotificationID2));
            // Cleared so the next day's assertNotNull can't pass on the previous day's
            // notification.
            nm.cancelAll();
        }
        assertEquals(1, scheduled().size());
    }

    @Test
    public void frequenciesGiveTheirTimes() {
        NotificationsActivity activity = Robolectric.setupActivity(NotificationsActivity.class);
        // The menu item's title alone selects the frequency. Thrice a day arms moment codes 23, 24
        // and 25 at 10:00, 13:00 and 18:00 and stores 3.
        activity.onContextItemSelected(new RoboMenuItem().setTitle("Thrice a day"));
        assertEquals(Arrays.asList("MeditativeMomentNotifReceiver 23 10:00", "MeditativeMomentNotifReceiver 24 13:00",
                "MeditativeMomentNotifReceiver 25 18:00"), scheduled());
        assertEquals(3, happy.getInt("happyfrequency", 0));

        activity.onContextItemSelected(new RoboMenuItem().setTitle("Once a day"));
        // Once a day cuts the moments back to code 23 at 10:00. 7 times a day then sets the
        // breathing reminders while the single moment stays armed.
        activity.onContextItemSelected(new RoboMenuItem().setTitle("7 times a day"));
        List<String> expected = new ArrayList<>(Arrays.asList("MeditativeMomentNotifReceiver 23 10:00"));
        int[] hours = {8, 10, 12, 14, 16, 18, 20};
        // Builds codes 28+i at half past each hour: i = 0 gives "28 08:30" and i = 6 gives "34
        // 20:30".
        for (int i = 0; i < hours.length; i++) expected.add(String.format("BreatheReminderNotifReceiver %d %02d:30", 28 + i, hours[i]));
        Collections.sort(expected);
        assertEquals(expected, scheduled());
        assertEquals("7 times a day", ((android.widget.TextView) activity.findViewById(R.id.dailybreathfreqholdertitle)).getText().toString());
    }

    @Test
    public void theMasterSwitchSilencesTheTrialButtons() {
        NotificationsActivity activity = Robolectric.setupActivity(NotificationsActivity.class);
        // A trial button posts at once, with no alarm involved.
        activity.findViewById(R.id.trial_notification_breaths).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(nm).getNotification(NotificationsActivity.breatheReminderNotificationID));
        nm.cancelAll();

        // Turning the master switch off stores showNotifications false; after that, the row click
        // and both trial buttons produce neither alarms nor notifications.
        activity.findViewById(R.id.switch_notifications).performClick();
        assertFalse(AppClass.applicationPrefs.getBoolean("showNotifications", true));
        activity.findViewById(R.id.dailymeditation1holder).performClick();
        activity.findViewById(R.id.trial_notification_breaths).performClick();
        activity.findViewById(R.id.trial_notification_moments).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        assertEquals(Collections.emptyList(), scheduled());
    }

    @Test
    public void theBedtimeReminderTurnsNotificationsBackOn() {
        // With the master switch stored off, switching the bedtime reminder on turns it back on.
        // It also checks the switch, re-enables the streak row and arms the sleep receiver as code
        // 24323 at 23:45.
        AppClass.applicationPrefs.edit().putBoolean("showNotifications", false).apply();
        NotificationsActivity activity = Robolectric.setupActivity(NotificationsActivity.class);
        activity.findViewById(R.id.bedtimeReminderSwitch).performClick();
        assertTrue(AppClass.applicationPrefs.getBoolean("showNotifications", false));
        assertTrue(((CompoundButton) activity.findViewById(R.id.switch_notifications)).isChecked());
        assertTrue(activity.findViewById(R.id.streaksaverholder).isEnabled());
        assertEquals(Arrays.asList("SleepReminderNotifReceiver 24323 23:45"), scheduled());
    }

    /**
     * Each row holds a receiver class, the notification id it must post under and the channel id
     * that notification must carry.
     */
    private static final Object[][] RECEIVERS = {
            {MeditationReminderNotifReceiver1.class, 43276, "10001"},
            {MeditationReminderNotifReceiver2.class, 43275, "10001"},
            {MeditativeMomentNotifReceiver.class, 23, "10002"},
            {BreatheReminderNotifReceiver.class, 24, "10003"},
            {SleepReminderNotifReceiver.class, 3920, "10009"},
            {StreakReminderNotifReceiver.class, 43277, "10012"}};

    @Test
    public void eachReceiverPostsItsNotificationWhenItsConditionsHold() throws InterruptedException {
        AppClass.applicationPrefs.edit().putLong("lastOpened", System.currentTimeMillis()).apply();
        // One 600-second session dated 24 hours ago gives the streak receiver yesterday's session
        // and none today, the condition it needs to post.
        statistic(System.currentTimeMillis() - 86400000L, 600, "", "");
        for (Object[] r : RECEIVERS) {
            send(new Intent(ctx, (Class<?>) r[0]));
            // Every receiver goes through the polling wait, since only the streak receiver posts
            // from a background thread and the others are already there.
            Notification n = awaitNotification((int) r[1]);
            assertNotNull(r[0].toString(), n);
            assertEquals(r[2], n.getChannelId());
            // Each notification's content intent opens SplashActivity.
            assertEquals(SplashActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        }

        nm.cancelAll();
        // With the master switch off, none of the six receivers may post.
        AppClass.applicationPrefs.edit().putBoolean("showNotifications", false).apply();
        for (Object[] r : RECEIVERS) send(new Intent(ctx, (Class<?>) r[0]));
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void streakReminderNeedsYesterdaysSessionAndNoneToday() {
        AppClass.applicationPrefs.edit().putLong("lastOpened", System.currentTimeMillis()).apply();
        // With no sessions stored, no streak notification is posted.
        send(new Intent(ctx, StreakReminderNotifReceiver.class));
        assertNull(shadowOf(nm).getNotification(NotificationsActivity.streakReminderNotificationID));
        statistic(System.currentTimeMillis() - 86400000L, 600, "", "");
        // A session today as well as yesterday also suppresses the streak notification.
        statistic(System.currentTimeMillis(), 600, "", "");
        send(new Intent(ctx, StreakReminderNotifReceiver.class));
        assertNull(shadowOf(nm).getNotification(NotificationsActivity.streakReminderNotificationID));
    }

    @Test
    public void momentsStopAfterTenDaysUnopened() {
        // With lastOpened unset, the moment receiver posts nothing.
        send(new Intent(ctx, MeditativeMomentNotifReceiver.class));
        assertNull(shadowOf(nm).getNotification(NotificationsActivity.relaxationReminderNotificationID));

        // Last opened 11 days ago: instead of a moment, the receiver posts a notice and turns the
        // master switch off.
        AppClass.applicationPrefs.edit().putLong("lastOpened", System.currentTimeMillis() - 11 * 86400000L).apply();
        send(new Intent(ctx, MeditativeMomentNotifReceiver.class));
        Notification n = shadowOf(nm).getNotification(NotificationsActivity.relaxationReminderNotificationID);
        // The quoted sentence is exactly 40 characters, so substring(0, 40) compares just that
        // opening.
        assertEquals("These reminders don't seem to be working", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().substring(0, 40));
        assertFalse(AppClass.applicationPrefs.getBoolean("showNotifications", true));
    }

    @Test
    public void bootReArmsExactlyWhatIsOn() {
        // Daily 1 is on at 7:30, daily 2 is off, sleep is on, breathing is off and moments are on
        // once a day. Boot must arm exactly 22 at 07:30, 23 at 10:00 and 24323 at 23:45.
        reminder.edit().putBoolean("toRemind", true).putInt("remindTimeHour", 7).putInt("remindTimeMin", 30)
                .putBoolean("toRemind2", false).putInt("remindTimeHour2", 20).putInt("remindTimeMin2", 0)
                .putBoolean("toRemindSleep", true).putBoolean("toRemindBreathing", false).apply();
        happy.edit().putBoolean("happytoRemind", true).putInt("happyfrequency", 1).apply();
        // The intent has only an action, so it reaches the receivers the manifest registers for
        // BOOT_COMPLETED.
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(Arrays.asList("MeditationReminderNotifReceiver1 22 07:30", "MeditativeMomentNotifReceiver 23 10:00",
                "SleepReminderNotifReceiver 24323 23:45"), scheduled());

        ((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).cancelAll();
        // After the alarms are cleared, a boot with the master switch off must arm nothing.
        AppClass.applicationPrefs.edit().putBoolean("showNotifications", false).apply();
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(Collections.emptyList(), scheduled());
    }
}
