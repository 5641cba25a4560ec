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

/**
 * Posts the bedtime reminder, with a randomly chosen title and text pair, unless notifications
 * are off or AppService.isPlayingHintVoice is set.
 */
public class SleepReminderNotifReceiver extends BroadcastReceiver {
    private SharedPreferences appPrefs;
    private String[] contentTitles = {
            "It's almost bedtime",
            "Time to wind down",
            "Ready for a good night's sleep?"
    };

    private String[] contentTexts = {
            "Put the day behind you with a sleep story or some calming music",
            "A short sleep meditation can help you drift off more easily",
            "Open the app and let a soothing sound carry you to sleep"
    };


    @Override
    public void onReceive(Context context, Intent intent) {

        appPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        if(appPrefs.getBoolean("showNotifications" ,true) && !AppService.isPlayingHintVoice) {

            Intent intent1 = new Intent(context, SplashActivity.class);
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    intent1,
                    PendingIntent.FLAG_IMMUTABLE
            );

            String theUsername = "";
            if(!appPrefs.getString("username", "").equals("")){
                theUsername = ", " + appPrefs.getString("username", "");
            }

            int changed_index = new Random().nextInt(contentTitles.length);
            String contentText = contentTexts[changed_index];

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, NotificationsActivity.sleepReminderNotificationChannelID)
                    .setSmallIcon(R.drawable.logo_notification)
                    .setColor(context.getResources().getColor(R.color.primary))
                    .setContentTitle(contentTitles[changed_index] + theUsername)
                    .setContentText(contentText)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText))
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(NotificationsActivity.sleepReminderNotificationChannelID, "Sleep Reminders", NotificationManager.IMPORTANCE_HIGH);
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(channel);
                }
            }

            if(notificationManager != null) {
                notificationManager.notify(NotificationsActivity.sleepReminderNotificationID ,notificationBuilder.build());
            }
        }
    }
}
