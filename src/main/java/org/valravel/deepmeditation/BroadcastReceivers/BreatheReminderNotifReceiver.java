/*
 * Posts a breathing reminder when its alarm broadcast arrives, unless the global notification
 * switch is off or AppService.isPlayingHintVoice is set. It picks one of the texts at random and
 * builds a notification that opens SplashActivity in a fresh task when tapped. On Android O and
 * later it creates the channel before notifying.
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

public class BreatheReminderNotifReceiver extends BroadcastReceiver {
    private SharedPreferences appPrefs;
    /**
     * Both body texts are candidates; the notification title is always "Breathe".
     */
    private String[] contentTexts = {
            "Take a minute to breathe",
            "A minute of deep breathing can reduce stress"};


    @Override
    public void onReceive(Context context, Intent intent) {
        appPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // While AppService.isPlayingHintVoice is set, this alarm is dropped rather than delayed.
        if(appPrefs.getBoolean("showNotifications" ,true) && !AppService.isPlayingHintVoice) {

            Intent intent1 = new Intent(context, SplashActivity.class);
            // NEW_TASK is needed to start an activity from a receiver context. CLEAR_TASK drops
            // any existing task, so a tap restarts the app at SplashActivity.
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pendingIntent;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Request code 0 with FLAG_ONE_SHOT means this content intent can be sent only
                // once.
                pendingIntent = PendingIntent.getActivity(
                        context,
                        0,
                        intent1,
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE
                );
            } else {
                pendingIntent = PendingIntent.getActivity(
                        context,
                        0,
                        intent1,
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE
                );
            }

            // select randomly one of the texts to show to the user
            Random random = new Random();
            // nextInt(length) returns 0 or 1 here, so any string added to contentTexts becomes
            // eligible with no other change.
            int changed_index = random.nextInt(contentTexts.length);
            String contentText = contentTexts[changed_index];

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, NotificationsActivity.breatheReminderNotificationChannelID)
                    .setSmallIcon(R.drawable.logo_notification)
                    .setColor(context.getResources().getColor(R.color.primary))
                    .setContentTitle("Breathe")
                    .setContentText(contentText)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText))
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel that already exists does not change its importance, so
                // repeating this on every alarm keeps the first settings while making sure the
                // channel exists before notify.
                NotificationChannel channel = new NotificationChannel(NotificationsActivity.breatheReminderNotificationChannelID, "Breathe Reminders", NotificationManager.IMPORTANCE_HIGH);
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(channel);
                }
            }

            if(notificationManager != null) {
                // A fixed notification ID means a new breathing reminder replaces one that is
                // still shown instead of stacking.
                notificationManager.notify(NotificationsActivity.breatheReminderNotificationID ,notificationBuilder.build());
            }
        }
    }


}
