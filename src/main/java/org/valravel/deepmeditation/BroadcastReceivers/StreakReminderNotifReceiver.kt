/*
 * Posts a streak reminder when the statistics table shows a session yesterday but none yet today.
 * onReceive launches one coroutine that opens the app database and scans sessions newest first to
 * set two day flags. It then checks preferences and AppService.isPlayingHintVoice before building
 * the notification. One random index picks both the title and the body, and the title gets the
 * streak count from StatisticsData plus an optional username. The database is closed and the
 * shared job cancelled on both the early-return path and the posting path.
 */
package org.valravel.deepmeditation.BroadcastReceivers

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.database.Cursor
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.preference.PreferenceManager
import java.util.Calendar
import java.util.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.valravel.deepmeditation.AppService
import org.valravel.deepmeditation.Data.StatisticsData
import org.valravel.deepmeditation.R
import org.valravel.deepmeditation.SplashActivity
import org.valravel.deepmeditation.Tabs.Settings.NotificationsActivity

class StreakReminderNotifReceiver: BroadcastReceiver(){
    /**
     * Parent job of coroutineScope. onReceive cancels it at each exit, and after that the scope
     * starts no new coroutines.
     */
    val job = Job()
    private val coroutineScope = CoroutineScope(Dispatchers.Main + job)

    private var appPrefs: SharedPreferences? = null

    /**
     * Each title holds the literal "x day", which is swapped for the streak count. Titles pair by
     * index with contentTexts, and that index comes from this array's size, so both arrays must
     * keep the same length.
     */
    private val contentTitles = arrayOf(
        "Don't let your x day meditation streak get doused",
        "Let's take care of your x day streak",
        "Keep your x day streak going",
        "A x day streak is no easy task",
        "Maintain your x day streak",
    )

    private val contentTexts = arrayOf(
        "It takes just 5 minutes, and your mind will thank you for it!",
        "Why not take 5 minutes to reflect on your day today?",
        "Don't you want to practice your meditation today?",
        "We all need a little encouragement sometimes to do things that our monkey mind doesn't like.",
        "How about a meditation before bed to reflect on the day?",
    )

    override fun onReceive(context: Context, intent: Intent) {
        coroutineScope.launch {
            val db = context.openOrCreateDatabase("deepmeditation.db",
                Context.MODE_ENABLE_WRITE_AHEAD_LOGGING, null)

            // Both flags start false, so an empty table or any exception while reading it leads to
            // no reminder.
            var didMeditateYesterday = false
            var didMeditateToday = false

            var cursor: Cursor? = null
            try {
                cursor = db.rawQuery(
                    """
                SELECT * FROM statistics ORDER BY timeInMS DESC
            """.trimIndent(),
                    null
                )

                // Each bound is built from a fresh Calendar at the current time in the default
                // time zone, shifted by whole days before the clock fields are set.
                var yesterdayStart = Calendar.getInstance()
                yesterdayStart.timeInMillis = System.currentTimeMillis()
                yesterdayStart.add(Calendar.DAY_OF_YEAR, -1)
                yesterdayStart[Calendar.HOUR_OF_DAY] = 0
                yesterdayStart[Calendar.MINUTE] = 0
                yesterdayStart[Calendar.SECOND] = 0
                // Yesterday's window runs from 00:00:00.000 to 23:59:59.999 local time, inclusive
                // at both ends.
                yesterdayStart[Calendar.MILLISECOND] = 0

                val yesterdayStartInMillis = yesterdayStart.timeInMillis

                var yesterdayEnd = Calendar.getInstance()
                yesterdayEnd.timeInMillis = System.currentTimeMillis()
                yesterdayEnd.add(Calendar.DAY_OF_YEAR, -1)
                yesterdayEnd[Calendar.HOUR_OF_DAY] = 23
                yesterdayEnd[Calendar.MINUTE] = 59
                yesterdayEnd[Calendar.SECOND] = 59
                yesterdayEnd[Calendar.MILLISECOND] = 999

                val yesterdayEndInMillis = yesterdayEnd.timeInMillis

                var todayStart = Calendar.getInstance()
                todayStart.timeInMillis = System.currentTimeMillis()
                todayStart.add(Calendar.DAY_OF_YEAR, 0)
                todayStart[Calendar.HOUR_OF_DAY] = 0
                todayStart[Calendar.MINUTE] = 0
                todayStart[Calendar.SECOND] = 0
                todayStart[Calendar.MILLISECOND] = 0

                val todayStartInMillis = todayStart.timeInMillis

                var todayEnd = Calendar.getInstance()
                todayEnd.timeInMillis = System.currentTimeMillis()
                todayEnd.add(Calendar.DAY_OF_YEAR, 0)
                todayEnd[Calendar.HOUR_OF_DAY] = 23
                todayEnd[Calendar.MINUTE] = 59
                todayEnd[Calendar.SECOND] = 59
                todayEnd[Calendar.MILLISECOND] = 999

                val todayEndInMillis = todayEnd.timeInMillis

                // Newest sessions first: look for one today and one yesterday, stop at anything else
                for (i in 0 until cursor.count) {

                    cursor.moveToPosition(i)

                    // The column is read as a string and parsed. A value that is not a whole
                    // number throws, and the catch below turns that into no reminder.
                    val timeRoundValue = cursor.getString(cursor.getColumnIndexOrThrow(
                        "timeInMS")).toLong()

                    // Each day is claimed at most once. With one session today at 08:00 and one
                    // yesterday at 21:00, the first row sets didMeditateToday and the second sets
                    // didMeditateYesterday. A third row from two days ago reaches the break.
                    if(timeRoundValue >= todayStartInMillis
                        && timeRoundValue <= todayEndInMillis
                        && !didMeditateToday) {
                        didMeditateToday = true
                    } else if(timeRoundValue >= yesterdayStartInMillis
                        && timeRoundValue <= yesterdayEndInMillis
                        && !didMeditateYesterday) {
                        didMeditateYesterday = true
                    } else {
                        break
                    }
                }
            } catch (e: Exception) {
                didMeditateYesterday = false
                didMeditateToday = false
            } finally {
                // Runs after an exception too. The database stays open, because StatisticsData
                // uses it below.
                cursor?.close()
            }

            appPrefs = PreferenceManager.getDefaultSharedPreferences(context)

            // A reminder goes out only if yesterday had a session, today has none, lastOpened is
            // stored and non-zero (an absent value counts as 0), notifications are on (default
            // true), and no hint voice is playing.
            if(!didMeditateYesterday || didMeditateToday
                || appPrefs!!.getLong("lastOpened", 0L) == 0L
                || !appPrefs!!.getBoolean("showNotifications", true)
                || AppService.isPlayingHintVoice) {

                // This return skips the cleanup at the end of the coroutine, so the database is
                // closed and the job cancelled here.
                db.close()
                job.cancel()
                return@launch
            }

            val notificationIntent = Intent(context, SplashActivity::class.java)
            // NEW_TASK lets the receiver's context start an activity. Together with CLEAR_TASK,
            // the app opens on the splash screen in a cleared task.
            notificationIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            val pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.getActivity(context, 0,
                    notificationIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_ONE_SHOT)
            } else {
                PendingIntent.getActivity(context, 0,
                    notificationIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_ONE_SHOT)
            }

            // A stored username U makes the title end in ", U". An empty or absent name adds
            // nothing.
            val s = if (appPrefs!!.getString("username", "") != "") {
                ", " + appPrefs!!.getString("username", "")
            } else {
                ""
            }

            val random = Random()
            val i: Int = random.nextInt(contentTitles.size)

            val statisticsData = StatisticsData(db)
            var streakCount = statisticsData.getStreakCount()

            // With a streak of 7, "Keep your x day streak going" becomes "Keep your 7 day streak
            // going".
            val newTitle = contentTitles[i].replace("x day", "$streakCount day")

            // PRIORITY_DEFAULT only matters below Android O. From O onward, the channel's
            // importance set below takes its place.
            val builder: NotificationCompat.Builder = NotificationCompat.Builder(
                context,
                NotificationsActivity.streakReminderNotificationChannelID
            )
                .setSmallIcon(R.drawable.streaknotification)
                .setContentTitle(newTitle + s)
                .setContentText(contentTexts[i])
                .setStyle(NotificationCompat.BigTextStyle().bigText(contentTexts[i]))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)

            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Channels exist from Android O, so the channel is created before notify. Recreating
            // an existing channel with the same ID does not change its importance.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(
                    NotificationChannel(
                        NotificationsActivity.streakReminderNotificationChannelID,
                        "Streak Reminders",
                        NotificationManager.IMPORTANCE_HIGH
                    )
                )
            }

            // The same notification ID is used every time, so a new reminder replaces one still on
            // screen instead of stacking.
            notificationManager.notify(NotificationsActivity.streakReminderNotificationID, builder.build())

            db.close()

            job.cancel()
        }
    }
}
