/*
 * Posts the evening meditation reminder when its broadcast arrives. It only does so if the app has
 * been opened before, reminders are enabled and no hint voice is playing. onReceive builds a tap
 * target that relaunches SplashActivity in a fresh task. It then picks either a random evening
 * title and body or, after ten days without an open, a closing notice that also switches reminders
 * off. Finally it makes sure the reminder channel exists on Android O and later and posts under
 * the evening notification ID.
 */
package org.valravel.deepmeditation.BroadcastReceivers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import java.util.Random;

import org.valravel.deepmeditation.AppService;
import org.valravel.deepmeditation.R;
import org.valravel.deepmeditation.SplashActivity;
import org.valravel.deepmeditation.Tabs.Settings.NotificationsActivity;

public class MeditationReminderNotifReceiver2 extends BroadcastReceiver {
    /**
     * Reassigned on every onReceive, so it only reflects the context of the latest broadcast.
     */
    public SharedPreferences preferences;
    /**
     * Paired by index with eveningBodies: onReceive draws one index for both arrays, so the two
     * must keep the same length and order.
     */
    public String[] eveningTitles = new String[]{"It's time for your evening meditation",
            "Take a moment to meditate when you can",
            "Your evening meditation reminder"};
    public String[] eveningBodies = new String[]{"Simply open up the app and set a timer or do a guided session to reflect on your day",
            "How about taking a moment soon to do a peaceful meditation and reflect on your day?",
            "Start your meditation practice this evening with a guided or timer session"};

    @Override
    public void onReceive(Context context, Intent intent) {
        int priority, importance;
        priority = NotificationCompat.PRIORITY_DEFAULT;
        // Importance is used only for the channel on Android O and later; older versions rely on
        // the builder priority PRIORITY_DEFAULT.
        importance = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? NotificationManager.IMPORTANCE_HIGH : priority;

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Fires only if the app has been opened at least once, reminders are on and no hint
        // voice is playing.
        if ((preferences.getLong("lastOpened", 0) != 0) && (preferences.getBoolean("showNotifications", true) && !AppService.isPlayingHintVoice)) {
            Intent backgroundIntent = new Intent(context, SplashActivity.class);
            // NEW_TASK is needed because a receiver context has no activity task; CLEAR_TASK drops
            // any existing app task so SplashActivity opens as its root.
            backgroundIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            // FLAG_IMMUTABLE states the intent's mutability, which Android 12 and later require
            // for every PendingIntent when the app targets them.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, backgroundIntent, PendingIntent.FLAG_IMMUTABLE);

            // Pick only username here
            String username = "";
            if (!preferences.getString("username", "").equals("")) {
                // For a stored name N this gives the suffix ", N", appended to the title later;
                // with no stored name the title stays bare.
                username = new StringBuilder(", ").append(preferences.getString("username", "")).toString();
            }

            // Pick an evening message here
            String title, body;
            // If the app has not been opened in the last 10 days, turn the reminders off
            if (preferences.getLong("lastOpened", 0) < System.currentTimeMillis() - 10 * 24 * 60 * 60 * 1000 && preferences.getBoolean("showNotifications", true)) {
                // The threshold is 10 * 24 * 60 * 60 * 1000 = 864,000,000 ms, which fits in an
                // int. Clearing showNotifications makes the outer check fail on every later
                // broadcast, so this notice is the last one until the user turns reminders on
                // again.
                preferences.edit().putBoolean("showNotifications", false).apply();
                title = "We'll stop these reminders now";
                body = "These reminders don't seem to be working. We'll stop sending them for now. You can enable these again at anytime by visiting the in-app settings";
            } else {
                // nextInt(3) yields 0, 1 or 2, and the same index picks the body, so a title
                // always comes with its matching body.
                int index = new Random().nextInt(eveningTitles.length);
                title = eveningTitles[index];
                body = eveningBodies[index];
            }

            // Now set notification here
            // Shares meditationReminderNotificationChannelID with the morning reminder, so both
            // follow the same user channel settings.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, NotificationsActivity.meditationReminderNotificationChannelID);
            mBuilder.setSmallIcon(R.drawable.logo_notification);
            mBuilder.setColor(context.getResources().getColor(R.color.primary));
            // Example: "Your evening meditation reminder" plus ", N" becomes "Your evening
            // meditation reminder, N".
            mBuilder.setContentTitle(title + username);
            mBuilder.setContentText(body);
            // BigTextStyle repeats the body so the full text shows when the notification is
            // expanded, since the collapsed content text may be cut to one line.
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(body);
            mBuilder.setStyle(bigTextStyle);
            // Only takes effect below Android O; on O and later the channel importance decides.
            mBuilder.setPriority(priority);
            mBuilder.setContentIntent(resultPendingIntent);
            // Dismisses the notification once the user taps it.
            mBuilder.setAutoCancel(true);

            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = "Meditation Reminders";
                // Creating a channel whose ID already exists does not reset its importance, so
                // repeating this on every broadcast keeps any user changes.
                NotificationChannel channel = new NotificationChannel(NotificationsActivity.meditationReminderNotificationChannelID, name, importance);
                if (notificationManager != null)
                    notificationManager.createNotificationChannel(channel);
            }
            // meditationReminderNotificationID2 keeps the evening reminder separate from the morning
            // one (meditationReminderNotificationID1).
            if (notificationManager != null)
                notificationManager.notify(NotificationsActivity.meditationReminderNotificationID2, mBuilder.build());
        }
    }
}
