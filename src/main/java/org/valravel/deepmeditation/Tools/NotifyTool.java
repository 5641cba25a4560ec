/*
 * Shows a single text notification that opens the app at SplashActivity when tapped. push builds
 * the tap intent, then the notification, and on Android O and later it registers the channel
 * before posting. The channel id and notification id are both read from NotificationsActivity.
 */
package org.valravel.deepmeditation.Tools;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import org.valravel.deepmeditation.R;
import org.valravel.deepmeditation.SplashActivity;
import org.valravel.deepmeditation.Tabs.Settings.NotificationsActivity;

public class NotifyTool {
    Context context;

    public NotifyTool(Context argContext) {
        this.context = argContext;
    }

    /**
     * The full text appears both as the collapsed line and as expandable big text.
     */
    public void push(String Title, String Text) {
        Intent intent = new Intent(this.context, SplashActivity.class);
        // NEW_TASK is needed to start an activity from a non-activity context, and CLEAR_TASK
        // replaces any existing app task, so a tap always starts fresh at the splash screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Request code 0 with the same intent resolves to the same PendingIntent on every
            // push. ONE_SHOT lets it fire only once.
            pendingIntent = PendingIntent.getActivity(this.context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this.context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        }

        // Auto-cancel removes the notification once it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, NotificationsActivity.newsReminderNotificationChannelID)
                .setSmallIcon(R.drawable.logo_notification)
                .setContentTitle(Title)
                .setContentText(Text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(Text))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        NotificationManager notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android O. Creating a channel that already exists does not
        // change its importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The user-visible name of the channel.
            CharSequence name = "Important Updates";

            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel notificationChannel = new NotificationChannel(NotificationsActivity.newsReminderNotificationChannelID, name, importance);

            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }


        if (notificationManager != null) {
            // A fixed notification id means each new push replaces the previous one instead of
            // stacking.
            notificationManager.notify(NotificationsActivity.newsReminderNotificationID, builder.build());
        }
    }
}
