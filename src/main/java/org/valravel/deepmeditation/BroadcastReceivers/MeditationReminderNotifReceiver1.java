/*
 * Posts the first meditation reminder when its daily alarm fires, unless the global notification
 * switch is off or AppService.isPlayingHintVoice is set. One random index picks both a title and a
 * text, and the saved username is appended to the title when there is one. Tapping the
 * notification opens SplashActivity in a fresh task. The channel is created before notifying on
 * Android O and later, and a fixed ID makes each reminder replace the previous one.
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

public class MeditationReminderNotifReceiver1 extends BroadcastReceiver {
    private SharedPreferences appPrefs;
    /**
     * Paired with contentTexts by index. The random index is drawn from this array's length and
     * used on both arrays, so contentTexts must be at least as long.
     */
    private String[] contentTitles = {
            "It's time for your morning meditation",
            "Start the day with a meditation",
            "Get a good start to the day",
            "Your daily meditation is ready for you",
            "How about a morning meditation"
    };

    private String[] contentTexts = {
            "Simply open up the app and set a timer or do a guided session to kick start your day",
            "We've prepared a meditation for you today to help you start your day productively",
            "We've prepared a short meditation for you today to help you start the day right",
            "Simply open up the app and press play on your morning meditation",
            "Your morning will be much more productive after your meditative session"
    };


    @Override
    public void onReceive(Context context, Intent intent) {

        appPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        if(appPrefs.getBoolean("showNotifications" ,true) && !AppService.isPlayingHintVoice) {

            Intent intent1 = new Intent(context, SplashActivity.class);
            // NEW_TASK is needed to launch from a receiver context; CLEAR_TASK restarts the app at
            // SplashActivity.
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Request code 0 with no update flag: if a matching PendingIntent already exists, it
            // is returned as it is.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    intent1,
                    PendingIntent.FLAG_IMMUTABLE
            );

            String theUsername = "";
            // A missing or empty username leaves the title unchanged; otherwise it is appended
            // after a comma, so "yogi" gives "Start the day with a meditation, yogi".
            if(!appPrefs.getString("username", "").equals("")){
                theUsername = ", " + appPrefs.getString("username", "");
            }

            // select randomly one of the Title to show to the user
            Random random = new Random();
            // One index selects both the title and the text, keeping each title with the text
            // written for it.
            int changed_index = random.nextInt(contentTitles.length);
            String contentTitle = contentTitles[changed_index];
            String contentText = contentTexts[changed_index];

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, NotificationsActivity.meditationReminderNotificationChannelID)
                    .setSmallIcon(R.drawable.logo_notification)
                    .setColor(context.getResources().getColor(R.color.primary))
                    .setContentTitle(contentTitle + theUsername)
                    .setContentText(contentText)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText))
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Re-creating an existing channel does not change its importance, so this call
                // only makes sure the channel exists before notify.
                NotificationChannel channel = new NotificationChannel(NotificationsActivity.meditationReminderNotificationChannelID, "Meditation Reminders", NotificationManager.IMPORTANCE_HIGH);
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(channel);
                }
            }

            if(notificationManager != null) {
                // The fixed ID makes a new reminder replace one still shown; the second meditation
                // reminder posts under its own ID.
                notificationManager.notify(NotificationsActivity.meditationReminderNotificationID1 ,notificationBuilder.build());
            }
        }
    }
}
