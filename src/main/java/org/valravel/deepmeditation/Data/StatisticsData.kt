/*
 * Computes usage statistics from a local SQLite database: totals, per-day sums, day streaks,
 * course progress, the top tag and mood. Most methods query through the db field set by a
 * constructor. hasUserPlayedContentEver, hasUserJournaledToday and hasUserPlayedContentInTimeframe
 * query AppClass.applicationDatabase instead, and the quote check reads AppClass.applicationPrefs.
 * Cursors are local to each method, so calls share no state besides db and can run in any order.
 * Day boundaries come from Calendar.getInstance() in the default time zone and locale. The two
 * streak methods run their queries on Dispatchers.IO inside suspend functions.
 */
package org.valravel.deepmeditation.Data

import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.valravel.deepmeditation.AppClass
import org.json.JSONObject
import java.util.Calendar
import java.util.Locale

class StatisticsData {
    /**
     * Nullable. Every method that uses it dereferences it with !!, so a null database makes those
     * methods throw NullPointerException.
     */
    private var db: SQLiteDatabase? = null

    constructor() {
        db = AppClass.applicationDatabase
    }

    /**
     * Lets a caller supply a database other than the application one. Methods that query
     * AppClass.applicationDatabase directly still ignore this value.
     */
    constructor(database: SQLiteDatabase?) {
        this.db = database
    }

    fun getTotalSeconds(): Int {
        // Sums every durationInS value in statistics into a Double and truncates it to Int at the
        // end. The ORDER BY has no effect on the sum.
        var numberOfSeconds = 0.0

        val cursor = db!!.rawQuery("SELECT * FROM statistics ORDER BY timeInMS DESC", null)
        for (x in 0 until cursor.getCount()) {
            cursor.moveToPosition(x)
            numberOfSeconds += cursor.getInt(cursor.getColumnIndexOrThrow("durationInS"))
        }
        try {
            // A failure while closing is swallowed, so the total is still returned.
            cursor.close()
        } catch (exception: Exception) {
        }
        return numberOfSeconds.toInt()
    }

    fun getTotalMinutes(): Int {
        // Divides by 60.0 and rounds half up, so 89 seconds gives 1.48, which rounds to 1, and 90
        // seconds gives 1.5, which rounds to 2.
        return Math.round(getTotalSeconds() / 60.0).toInt()
    }

    fun getUniqueDaysUsage(): Int {
        var numberOfDays: Int = 0
        // Leading separator so that e.g. day 1 is not matched inside day 11
        var uniqueDays = ","
        // Reads every history2 row. The timestamp column is stored as text and parsed as epoch
        // milliseconds, so a non-numeric value throws NumberFormatException.
        val cursor =
            db!!.rawQuery("SELECT * FROM history2 ORDER BY history_id_local DESC", null)
        for (x in 0 until cursor.getCount()) {
            cursor.moveToPosition(x)
            val timestampString =
                cursor.getString(cursor.getColumnIndexOrThrow("timestamp"))
            val timestamp: Long = java.lang.Long.parseLong(timestampString)
            val calendar: Calendar = Calendar.getInstance()
            calendar.setTimeInMillis(timestamp)
            // The year and the day of the year form the key, so each calendar day counts once.
            val dayKey = calendar.get(Calendar.YEAR).toString() + "-" + calendar.get(Calendar.DAY_OF_YEAR).toString()
            // uniqueDays grows as ",key1,key2,", and the count goes up only the first time a key
            // is seen. With no rows the method returns 0.
            if (!uniqueDays.contains("," + dayKey + ",")) {
                uniqueDays += dayKey + ","
                numberOfDays += 1
            }
        }
        cursor.close()
        return numberOfDays
    }

    fun getTotalContentListenedCount(): Int {
        // Counts the history2 rows with a COUNT query instead of loading the rows into a cursor.
        return DatabaseUtils.queryNumEntries(db!!, "history2").toInt()
    }

    fun getTotalStatisticsCount(): Int {
        // Loads every statistics row only to read the cursor's row count. The ORDER BY does not
        // change the count.
        val cursor = db!!.rawQuery("SELECT * FROM statistics ORDER BY id DESC", null)
        val count = cursor.getCount()
        cursor.close()
        return count
    }

    fun getTotalBreatheCount(): Int {
        val cursor =
            db!!.rawQuery("SELECT * FROM history2 WHERE type = 'breathe'", null)
        val count = cursor.getCount()
        cursor.close()
        return count
    }

    fun getTotalMusicCount(): Int {
        val cursor =
            db!!.rawQuery("SELECT * FROM history2 WHERE type = 'music'", null)
        val count = cursor.getCount()
        cursor.close()
        return count
    }

    fun getTotalStoriesCount(): Int {
        val cursor =
            db!!.rawQuery("SELECT * FROM history2 WHERE type = 'story'", null)
        val count = cursor.getCount()
        cursor.close()
        return count
    }

    fun getTotalJournalsCount(): Int {
        val cursor =
            db!!.rawQuery("SELECT * FROM journal3", null)
        val count = cursor.getCount()
        cursor.close()
        return count
    }

    /**
     * Despite its name, the parameter is epoch milliseconds. Any instant within a day selects that
     * whole local day.
     */
    fun getSecondsForDay(timestampString: Long): Int {
        var numberOfSeconds: Double = 0.0

        // get start of day
        val calendarStart = Calendar.getInstance()
        calendarStart.setTimeInMillis(timestampString)
        calendarStart.set(Calendar.HOUR_OF_DAY, 0)
        calendarStart.set(Calendar.MINUTE, 0)
        calendarStart.set(Calendar.SECOND, 0)
        // Millisecond 0 is the lower bound, and the test below uses >=.
        calendarStart.set(Calendar.MILLISECOND, 0)
        val startOfDay = calendarStart.getTimeInMillis()

        // get end of day
        val calendarEnd = Calendar.getInstance()
        calendarEnd.setTimeInMillis(timestampString)
        calendarEnd.set(Calendar.HOUR_OF_DAY, 23)
        calendarEnd.set(Calendar.MINUTE, 59)
        calendarEnd.set(Calendar.SECOND, 59)
        // Setting the milliseconds to 999 makes the upper bound 23:59:59.999.
        calendarEnd.set(Calendar.MILLISECOND, 999)
        val endOfDay = calendarEnd.getTimeInMillis()

        // Scans every statistics row instead of filtering by time in SQL. timeInMS is read as text
        // and converted with toLong, so a non-numeric value throws.
        val cursor = db!!.rawQuery("SELECT * FROM statistics ORDER BY timeInMS DESC", null)
        for (x in 0 until cursor.getCount()) {
            cursor.moveToPosition(x)
            val timestampMS =
                cursor.getString(cursor.getColumnIndexOrThrow("timeInMS")).toLong()
            // Both bounds are inclusive and the window runs from 00:00:00.000 to 23:59:59.999.
            if (timestampMS <= endOfDay && timestampMS >= startOfDay) {
                numberOfSeconds += cursor.getInt(cursor.getColumnIndexOrThrow("durationInS"))
            }
        }
        try {
            cursor.close()
        } catch (exception: Exception) {
        }
        return numberOfSeconds.toInt()
    }

    fun getMinutesForDay(timestampString: Long): Int {
        // Rounds the day's seconds to whole minutes the same way getTotalMinutes does.
        return Math.round(getSecondsForDay(timestampString) / 60.0).toInt()
    }

    fun getTodayMinutes(): Int {
        // Uses the current instant, so the result covers the local calendar day the device is in
        // now.
        return getMinutesForDay(System.currentTimeMillis())
    }

    suspend fun getStreakCount() : Int
    {
        return  withContext(Dispatchers.IO) {

            // Builds a set of active days from statistics rows. Each key is "|" followed by the
            // weekday name, the year and the day of year, then "|". The pipes make contains()
            // match whole keys only.
            val cursor = db!!.rawQuery("SELECT * FROM statistics ORDER BY timeInMS DESC", null)
            val now = System.currentTimeMillis()
            var uniqueDays = ""
            val calendar = Calendar.getInstance()
            for (x in 0 until cursor.getCount()) {
                cursor.moveToPosition(x)
                val timestamp: Long =
                    cursor.getString(cursor.getColumnIndexOrThrow("timeInMS")).toLong()
                calendar.setTimeInMillis(timestamp)
                val date = "|" + calendar.getDisplayName(
                    Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()
                ) +
                        calendar.get(Calendar.YEAR) + calendar.get(Calendar.DAY_OF_YEAR) + "|"
                // The trailing comma marks the end of each key in the set string. A day with
                // several sessions is added once.
                if (!uniqueDays.contains(date + ",")) {
                    uniqueDays += date + ","
                }
            }
            calendar.setTimeInMillis(now)
            val nowDate = "|" + calendar.getDisplayName(
                Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()
            ) +
                    calendar.get(Calendar.YEAR) + calendar.get(Calendar.DAY_OF_YEAR) + "|"

            var streak = 0
            // Today adds 1 only if it has a row. The backward walk still runs when today has none,
            // so a run that ended yesterday still counts.
            if (uniqueDays.contains(
                    nowDate + ","
                )
            ) streak += 1
            // Steps back one day at a time from today and stops at the first day without a row.
            // The walk is capped at the number of statistics rows, which can never be less than
            // the number of distinct days.
            for (x in 0 until cursor.getCount()) {
                calendar.add(Calendar.DAY_OF_YEAR, -1)
                val date = "|" + calendar.getDisplayName(
                    Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()
                ) +
                        calendar.get(Calendar.YEAR) + calendar.get(Calendar.DAY_OF_YEAR) + "|"
                if (uniqueDays.contains(
                        date + ","
                    )
                ) {
                    streak += 1
                } else {
                    break
                }
            }
            try {
                cursor.close()
            } catch (exception: Exception) {
            }
            // With no rows, uniqueDays is empty, no key matches and the result is 0.
            streak
        }
    }

    suspend fun getLongestStreakCount() : Int {
        return withContext(Dispatchers.IO) {
            val cursor = db!!.rawQuery("SELECT * FROM statistics ORDER BY timeInMS DESC", null)
            val now = System.currentTimeMillis()
            // oldest starts at now, so with no rows the while loop below never runs and the result
            // is 0.
            var oldest = now
            var uniqueDays = ""
            val calendar = Calendar.getInstance()
            for (x in 0 until cursor.getCount()) {
                cursor.moveToPosition(x)
                val timestamp: Long =
                    cursor.getString(cursor.getColumnIndexOrThrow("timeInMS")).toLong()
                calendar.setTimeInMillis(timestamp)
                // Tracks the earliest row timestamp so the backward scan knows where to stop.
                if (timestamp < oldest) oldest = timestamp
                val date = "|" + calendar.getDisplayName(
                    Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()
                ) +
                        calendar.get(Calendar.YEAR) + calendar.get(Calendar.DAY_OF_YEAR) + "|"
                if (!uniqueDays.contains(date + ",")) {
                    uniqueDays += date + ","
                }
            }
            // calendar keeps the current time of day while it steps back. The scan can therefore
            // go one day past the oldest row's day, and that extra day only resets the running
            // streak.
            calendar.setTimeInMillis(now)
            val nowDate = "|" + calendar.getDisplayName(
                Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()
            ) +
                    calendar.get(Calendar.YEAR) + calendar.get(Calendar.DAY_OF_YEAR) + "|"

            var streak = 0
            var bestStreak = 0
            if (uniqueDays.contains(
                    nowDate + ","
                )
            ) {
                streak += 1
            }
            // bestStreak starts at today's value, 0 or 1, so a run that includes today is measured
            // from today.
            bestStreak = streak
            // Every day before today back to the oldest row is scanned. A missing day resets the
            // running streak to 0, and bestStreak keeps the maximum.
            while (calendar.timeInMillis > oldest) {
                calendar.add(Calendar.DAY_OF_YEAR, -1)
                val date = "|" + calendar.getDisplayName(
                    Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()
                ) +
                        calendar.get(Calendar.YEAR) + calendar.get(Calendar.DAY_OF_YEAR) + "|"
                // Example: rows on today, yesterday and the two days four and five days ago. The
                // streak goes 1, 2, then resets to 0 on days 2 and 3, then counts 1 and 2 again,
                // so bestStreak stays 2.
                if (uniqueDays.contains(
                        date + ","
                    )
                ) {
                    streak += 1
                    if (streak > bestStreak) bestStreak = streak
                } else {
                    streak = 0
                }
            }
            try {
                cursor.close()
            } catch (exception: Exception) {
            }
            bestStreak
        }
    }

    fun hasUserDoneThisMeditation(meditationTitle: String): Boolean {
        // A title counts as done if it appears as a journal3 subtitle or as a statistics extratwo
        // value. Both queries bind the title as a parameter.
        val cursorLocal = db!!.rawQuery(
            "SELECT * FROM journal3 WHERE subtitle = ? LIMIT 1", arrayOf(
                meditationTitle
            )
        )
        val cursorMeditations = db!!.rawQuery(
            "SELECT * FROM statistics WHERE extratwo = ? LIMIT 1", arrayOf(
                meditationTitle
            )
        )
        // LIMIT 1 caps each count at 1, so the check only asks whether any row exists.
        val found = cursorLocal.getCount() > 0 || cursorMeditations.getCount() > 0
        cursorLocal.close()
        cursorMeditations.close()
        return found
    }

    /**
     * Returns true when at least one history2 row has this uid. It queries
     * AppClass.applicationDatabase, not db.
     */
    fun hasUserPlayedContentEver(uid: String): Boolean {
        val cursor =
            AppClass.applicationDatabase!!.rawQuery(
                "SELECT * FROM history2 WHERE uid = ?",
                arrayOf(uid)
            )
        if (cursor.moveToFirst()) {
            cursor.close()
            return true
        }
        cursor.close()
        return false
    }

    fun hasUserPlayedContentToday(uid: String?): Boolean {
        // Builds an inclusive window for the current local day, from 00:00:00.000 to 23:59:59.999,
        // and hands it to hasUserPlayedContentInTimeframe.
        val start: Calendar = Calendar.getInstance()
        start.set(Calendar.HOUR_OF_DAY, 0)
        start.set(Calendar.MINUTE, 0)
        start.set(Calendar.SECOND, 0)
        start.set(Calendar.MILLISECOND, 0)
        val timestampStart = start.timeInMillis
        val end: Calendar = Calendar.getInstance()
        end.set(Calendar.HOUR_OF_DAY, 23)
        end.set(Calendar.MINUTE, 59)
        end.set(Calendar.SECOND, 59)
        end.set(Calendar.MILLISECOND, 999)
        val timestampEnd = end.timeInMillis
        return hasUserPlayedContentInTimeframe(uid, timestampStart, timestampEnd)
    }

    fun hasUserJournaledToday(): Boolean {
        val start: Calendar = Calendar.getInstance()
        start.set(Calendar.HOUR_OF_DAY, 0)
        start.set(Calendar.MINUTE, 0)
        start.set(Calendar.SECOND, 0)
        start.set(Calendar.MILLISECOND, 0)
        val timestampStart = start.timeInMillis
        val end: Calendar = Calendar.getInstance()
        end.set(Calendar.HOUR_OF_DAY, 23)
        end.set(Calendar.MINUTE, 59)
        end.set(Calendar.SECOND, 59)
        end.set(Calendar.MILLISECOND, 999)
        val timestampEnd = end.timeInMillis
        // The bounds are bound as decimal strings of epoch milliseconds. Any journal entry in
        // today's window makes the method return true.
        val cursor =
            AppClass.applicationDatabase!!.rawQuery(
                "SELECT * FROM journal3 WHERE timestamp >= ? AND timestamp <= ?",
                arrayOf(timestampStart.toString(), timestampEnd.toString())
            )
        if (cursor.moveToFirst()) {
            cursor.close()
            return true
        }
        cursor.close()
        return false
    }

    fun hasUserPlayedContentInTimeframe(
        uid: String?,
        timeframeStart: Long,
        timeframeEnd: Long
    ): Boolean {
        // Reads only the first content4 row for the uid to get its type and title. If no row
        // exists, the method returns false.
        val cursor = AppClass.applicationDatabase!!.rawQuery(
            "SELECT * FROM content4 WHERE uid = ?", arrayOf(uid)
        )
        if (cursor.moveToFirst()) {
            val type = cursor.getString(cursor.getColumnIndexOrThrow("type"))
            val titleString = cursor.getString(cursor.getColumnIndexOrThrow("title"))
            cursor.close()
            // Journal content is matched by title in journal3, because the check uses titleString
            // rather than the uid.
            if (type == "journal") {
                val cursor2 =
                    AppClass.applicationDatabase!!
                        .rawQuery(
                            "SELECT * FROM journal3 WHERE title = ? AND timestamp >= ? AND timestamp <= ?",
                            arrayOf(
                                titleString,
                                timeframeStart.toString(),
                                timeframeEnd.toString()
                            )
                        )
                if (cursor2.moveToFirst()) {
                    cursor2.close()
                    return true
                }
                cursor2.close()
            } else {
                // Any other type is matched by uid in history2 within the window. Both branches
                // use inclusive bounds.
                val cursorStatistics =
                    AppClass.applicationDatabase!!
                        .rawQuery(
                            "SELECT * FROM history2 WHERE uid = ? AND timestamp >= ? AND timestamp <= ?",
                            arrayOf(
                                uid,
                                timeframeStart.toString(),
                                timeframeEnd.toString()
                            )
                        )
                if (cursorStatistics.moveToFirst()) {
                    cursorStatistics.close()
                    return true
                }
                cursorStatistics.close()
            }
        } else {
            cursor.close()
        }
        return false
    }

    /**
     * Compares the year and the day of the year.
     */
    fun hasUserSeenQuoteToday(): Boolean {
        // Both calendars use the default time zone, so the day boundary is local midnight.
        val now = Calendar.getInstance()
        val todayDate = now.get(Calendar.DAY_OF_YEAR)
        val calendar = Calendar.getInstance()
        // A missing preference falls back to 0 milliseconds, which resolves to a date that does
        // not match today.
        calendar.setTimeInMillis(
            AppClass.applicationPrefs!!.getLong(
                "last_quote_seen_timestamp",
                0
            )
        )
        val timestampDate = calendar.get(Calendar.DAY_OF_YEAR)
        // Checking the year too keeps the same day of year in a different year from counting as
        // today.
        return todayDate == timestampDate && now.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
    }

    /**
     * Any exception here returns 0, including bad JSON. A missing course row, or a listed uid that
     * has no content4 row, also returns 0.
     */
    fun getUserCourseCompletedCount(course_intName: String): Int {
        try {
            // Finds the course by uid in content4, restricted to type 'course'. Its json column
            // must hold a "contents" array of content uids.
            val cursorCourse = db!!.rawQuery(
                "SELECT * FROM content4 WHERE uid = ? AND type = 'course' LIMIT 1", arrayOf(
                    course_intName
                )
            )
            if (cursorCourse.moveToFirst()) {
                val json = cursorCourse.getString(cursorCourse.getColumnIndexOrThrow("json"))
                // The course cursor is closed before the JSON is parsed, so a parse exception does
                // not leave it open.
                cursorCourse.close()
                val jsonCourse = JSONObject(json)
                val courseMeditations = jsonCourse.getJSONArray("contents")
                var userMeditations = 0
                // Example: contents lists three uids and the user has done two of those titles, so
                // the result is 2. Each uid is turned into a title, and the title goes to
                // hasUserDoneThisMeditation.
                for (x in 0 until courseMeditations.length()) {
                    val meditationUID = courseMeditations.getString(x)
                    val cursorMeditation = db!!.rawQuery(
                        "SELECT title FROM content4 WHERE uid = ? LIMIT 1",
                        arrayOf(meditationUID)
                    )
                    if (!cursorMeditation.moveToFirst()) {
                        cursorMeditation.close()
                        return 0
                    }
                    val meditationTitle =
                        cursorMeditation.getString(cursorMeditation.getColumnIndexOrThrow("title"))
                    cursorMeditation.close()

                    if (hasUserDoneThisMeditation(meditationTitle)) userMeditations += 1
                }
                return userMeditations
            }
            cursorCourse.close()
            return 0
        } catch (exception: Exception) {
        }
        return 0
    }

    fun getTopMeditationTag(): String {
        // Tag order also settles ties: the loop below replaces the leader only on a strictly
        // greater count, so the earlier tag in this array wins.
        val tagList = arrayOf("happiness", "stress", "selfesteem", "focus", "sleep")
        val count = intArrayOf(0, 0, 0, 0, 0)
        var mostLiked = ""
        var likes = 0

        // Only statistics rows with a non-empty extratwo are used. Each value is looked up as a
        // meditation title in meditations6.
        val cursorStats = db!!.rawQuery("SELECT extratwo FROM statistics WHERE extratwo != ''", null)
        var cursor: Cursor? = null
        while (cursorStats.moveToNext()) {
            cursor = db!!.rawQuery(
                "SELECT meditation_tags FROM meditations6 WHERE meditation_title = ? LIMIT 1", arrayOf(
                    cursorStats.getString(cursorStats.getColumnIndexOrThrow("extratwo"))
                )
            )
            if (cursor.moveToFirst()) {
                val tagsString = cursor.getString(cursor.getColumnIndexOrThrow("meditation_tags"))
                // These are substring checks on the raw tags text, so one meditation can add to
                // several counts at once.
                if (tagsString.contains(tagList[0])) ++count[0]
                if (tagsString.contains(tagList[1])) ++count[1]
                if (tagsString.contains(tagList[2])) ++count[2]
                if (tagsString.contains(tagList[3])) ++count[3]
                if (tagsString.contains(tagList[4])) ++count[4]
            }
            cursor.close()
        }
        // When every count is 0, the result is the first tag in the array.
        mostLiked = tagList[0]
        likes = count[0]

        for (x in 0..4) if (count[x] > likes) {
            likes = count[x]
            mostLiked = tagList[x]
        }

        try {
            cursorStats.close()
        } catch (exception: Exception) {
        }
        try {
            // cursor was already closed in the loop. When no statistics row matched, it is still
            // null, and the catch absorbs the exception that !! throws.
            cursor!!.close()
        } catch (exception: Exception) {
        }

        return mostLiked
    }

    /**
     * The parameter is epoch milliseconds. The day window is built the same way as in
     * getSecondsForDay.
     */
    fun getMoodForDay(timestampString: Long): String {
        // get start of day
        val calendarStart = Calendar.getInstance()
        calendarStart.setTimeInMillis(timestampString)
        calendarStart.set(Calendar.HOUR_OF_DAY, 0)
        calendarStart.set(Calendar.MINUTE, 0)
        calendarStart.set(Calendar.SECOND, 0)
        calendarStart.set(Calendar.MILLISECOND, 0)
        val startOfDay = calendarStart.getTimeInMillis()

        // get end of day
        val calendarEnd = Calendar.getInstance()
        calendarEnd.setTimeInMillis(timestampString)
        calendarEnd.set(Calendar.HOUR_OF_DAY, 23)
        calendarEnd.set(Calendar.MINUTE, 59)
        calendarEnd.set(Calendar.SECOND, 59)
        calendarEnd.set(Calendar.MILLISECOND, 999)
        val endOfDay = calendarEnd.getTimeInMillis()

        // This value is returned when no journal row in the window has a mood. The query below
        // also excludes rows that hold it.
        var mood = "-3000"
        // The rows come newest id first, so the loop stops at the most recently inserted entry
        // that falls on the day, even if an earlier id has a later timestamp.
        val cursor = db!!.rawQuery(
            "SELECT mood, timestamp FROM journal3 WHERE mood != '-3000' AND mood != '' ORDER BY id DESC",
            null
        )
        while (cursor.moveToNext()) {
            // mood is read with getInt and returned as its decimal string.
            val moodTemp = cursor.getInt(cursor.getColumnIndexOrThrow("mood"))
            val timestamp =
                cursor.getString(cursor.getColumnIndexOrThrow("timestamp")).toLong()
            // Uses the same inclusive window as getSecondsForDay, from 00:00:00.000 to 23:59:59.999.
            if (timestamp <= endOfDay && timestamp >= startOfDay) {
                mood = moodTemp.toString()
                break
            }
        }
        try {
            cursor.close()
        } catch (exception: Exception) {
        }

        return mood
    }

    fun getTodayMood(): String {
        // Looks up the mood for the local day containing the current instant.
        return getMoodForDay(System.currentTimeMillis())
    }
}
