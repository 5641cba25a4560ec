/*
 * Posts the morning meditation reminder when its broadcast arrives. It skips this if the app has
 * never been opened, reminders are off, PlayerService playback has started, or
 * TimerService.elapsedTime is above 1000. onReceive builds a tap target for BeginActivity in a new
 * task and picks either a random morning title and body or, after ten days without an open, a
 * closing notice that also turns reminders off. It then makes sure channel "10001" exists on
 * Android O and later and posts under the fixed ID 43276.
 */
package org.valravel.deepmeditation;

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

public class MeditationReminderNotifReceiver1 extends BroadcastReceiver {
    public SharedPreferences preferences;
    /**
     * Paired by index with morningBodies; both hold five entries, and one random index selects
     * from each.
     */
    public String[] morningTitles = new String[]{"It's time for your morning meditation",
            "Start the day with a meditation",
            "Get a good start to the day",
            "Your daily meditation is ready for you",
            "How about a morning meditation"
    };
    public String[] morningBodies = new String[]{"Simply open up the app and set a timer or do a guided session to kick start your day",
            "We've prepared a meditation for you today to help you start your day productively",
            "We've prepared a short meditation for you today to help you start the day right",
            "Simply open up the app and press play on your morning meditation",
            "Your morning will be much more productive after your meditative session"};

    @Override
    public void onReceive(Context context, Intent intent) {
        int priority, importance;
        // 0 is the value of NotificationCompat.PRIORITY_DEFAULT; on Android O and later the
        // channel importance applies instead.
        priority = 0;
        importance = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? NotificationManager.IMPORTANCE_HIGH : priority;

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if ((preferences.getLong("lastOpened", 0) != 0) && (preferences.getBoolean("showNotifications", true) && (!PlayerService.playbackStarted) && (TimerService.elapsedTime <= 1000))) {
            Intent backgroundIntent = new Intent(context, BeginActivity.class);
            backgroundIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            // Request code 0 and no PendingIntent flags; CLEAR_TASK with NEW_TASK on the intent
            // makes BeginActivity start a fresh task from the receiver context.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, backgroundIntent, 0);

            // Pick only username here
            String username = "";
            if (!preferences.getString("username", "").equals("")) {
                // For a stored name N the suffix is ", N", appended to the title when the
                // notification is built; with no name nothing is added.
                username = new StringBuilder(", ").append(preferences.getString("username", "")).toString();
            }

            // Pick a morning message here
            String title, body;
            // If the app has not been opened in the last 10 days, turn the reminders off
            if (preferences.getLong("lastOpened", 0) < System.currentTimeMillis() - 10 * 24 * 60 * 60 * 1000 && preferences.getBoolean("showNotifications", true)) {
                // The 10-day threshold is 864,000,000 ms, which fits in an int. Once
                // showNotifications is false the outer check blocks every later broadcast, so this
                // notice is the last until reminders are turned on again.
                preferences.edit().putBoolean("showNotifications", false).apply();
                title = "We'll stop these reminders now";
                body = "These reminders don't seem to be working. We'll stop sending them for now. You can enable these again at anytime by visiting the in-app settings";
            } else {
                // nextInt(5) returns 0 to 4, and the same index reads both arrays, so each title
                // keeps its matching body.
                int index = new Random().nextInt(morningTitles.length);
                title = morningTitles[index];
                body = morningBodies[index];
            }

            // Now set notification here
            final String notificationIdStringB = ReminderActivity.notificationIdStringB;
            final int extraRequestCodeC = ReminderActivity.extraRequestCodeC;
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "10001");
            mBuilder.v.icon = R.drawable.logo_notification;
            mBuilder.p = context.getResources().getColor(R.color.colorPrimary);
            mBuilder.e(title + username);
            mBuilder.d(body);
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.b(body);
            mBuilder.h(bigTextStyle);
            mBuilder.i = priority;
            mBuilder.f = resultPendingIntent;
            // 16 is the auto-cancel flag
            mBuilder.f(16, true);

            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                final String extraNotificationId = ReminderActivity.notificationIdStringB;
                CharSequence name = "Meditation Reminders";
                // Uses the same literal ID "10001" given to the builder above; re-creating an
                // existing channel keeps the user's importance setting.
                NotificationChannel channel = new NotificationChannel("10001", name, importance);
                if (notificationManager != null)
                    notificationManager.createNotificationChannel(channel);
            }
            // A fixed notification ID means a new morning reminder replaces one still showing
            // instead of stacking.
            if (notificationManager != null)
                notificationManager.notify(43276, mBuilder.b());
        }
    }
}
