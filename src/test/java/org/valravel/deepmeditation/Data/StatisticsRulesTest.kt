/*
 * Robolectric tests of StatisticsData streaks and totals, AchievementsData badges and tracking,
 * and the item counts of three profile adapters, over rows inserted with ProfileScreensTest's
 * helpers. Sessions are placed at noon on days counted back from today, so day boundaries don't
 * depend on the hour the tests run.
 */
package org.valravel.deepmeditation.Data

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.valravel.deepmeditation.AppClass
import org.valravel.deepmeditation.LocalBackend.await
import org.valravel.deepmeditation.Tabs.Profile.ProfileScreensTest.history
import org.valravel.deepmeditation.Tabs.Profile.ProfileScreensTest.meditation
import org.valravel.deepmeditation.Tabs.Profile.ProfileScreensTest.statistic
import org.valravel.deepmeditation.Tabs.Profile.adapters.HistoryAdapter
import org.valravel.deepmeditation.Tabs.Profile.adapters.ProfileAchievementsAdapter
import org.valravel.deepmeditation.Tabs.Profile.adapters.ProfileActivityAdapter
import java.util.Calendar

/** Streaks, badge thresholds and the timeline's de-duplication. */
@RunWith(RobolectricTestRunner::class)
class StatisticsRulesTest {

    /**
     * One day in milliseconds: 86,400,000.
     */
    private val day = 24 * 3600000L
    /**
     * Noon today; only the hour and minute are reset, so seconds and milliseconds stay as they
     * were.
     */
    private val noon = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 12); set(Calendar.MINUTE, 0) }.timeInMillis

    /**
     * Each argument adds one 600-second guided session at noon that many days ago; repeating a
     * number puts several sessions on one day.
     */
    private fun sessionsOn(vararg daysAgo: Int) = daysAgo.forEach { statistic(noon - it * day, 600, "guided", "") }

    @Test
    fun streaksCountConsecutiveDays() = runBlocking {
        // Days 0–2 form the current streak of 3; the gap at day 3 ends it, and days 4–8 form the
        // longest streak, 5. Eight sessions of 10 minutes make 80 minutes, 10 of them today.
        sessionsOn(0, 1, 2, 4, 5, 6, 7, 8)
        assertEquals(3, StatisticsData().getStreakCount())
        assertEquals(5, StatisticsData().getLongestStreakCount())
        assertEquals(8, StatisticsData().getTotalStatisticsCount())
        assertEquals(80, StatisticsData().getTotalMinutes())
        assertEquals(10, StatisticsData().getTodayMinutes())
    }

    @Test
    fun aLongStreakMonthsAgoStaysTheLongest() = runBlocking {
        // Four consecutive days, 100–103 days ago, stay the longest streak with no recent session.
        sessionsOn(100, 101, 102, 103)
        assertEquals(4, StatisticsData().getLongestStreakCount())
    }

    @Test
    fun aStreakEndingYesterdayStillCounts() = runBlocking {
        // With nothing today, the run through yesterday still gives a current streak of 2, and
        // today's minutes are 0.
        sessionsOn(1, 2)
        assertEquals(2, StatisticsData().getStreakCount())
        assertEquals(0, StatisticsData().getTodayMinutes())
    }

    @Test
    fun badgesFollowSessionsAndStreaks() {
        // The earned list is comma-terminated in award order, the streak badge is flagged as the
        // newest, and tracking moves on to badge4 at 50% progress.
        sessionsOn(0, 0, 0, 1, 1, 2, 2) // seven sessions over three days
        AchievementsData(RuntimeEnvironment.getApplication()).calculateAchievements(true)
        // The calculation finishes asynchronously, so the test waits until the streak badge
        // appears in the preference.
        await { AppClass.applicationPrefs!!.getString("userachievements", "")!!.contains("badge_streak_1") }
        val earned = AppClass.applicationPrefs!!.getString("userachievements", "")!!
        assertEquals("badge1,badge2,badge3,badge_streak_1,", earned)
        assertEquals("badge_streak_1", AppClass.applicationPrefs!!.getString("newAchievement", ""))
        val tracking = AchievementsData(RuntimeEnvironment.getApplication()).getCurrentlyTrackingAchievement()
        assertEquals("badge4", tracking.ID)
        assertEquals(50f, runBlocking { AchievementsData(RuntimeEnvironment.getApplication()).getCurrentlyTrackingProgress() }, 0.01f)
    }

    @Test
    fun noBadgesListNoEarnedRow() {
        // With all-zero counts, zero progress and a null last argument, the adapter still lists
        // one item.
        assertEquals(1, ProfileAchievementsAdapter(RuntimeEnvironment.getApplication(), 0, 0, 0, 0, 0f, null).itemCount)
    }

    @Test
    fun aSessionShowsOnceInTheTimeline() {
        // meditation() supplies the uid and title of one meditation.
        val (uid, title) = meditation()
        // Midday, so that all three rows fall on today whatever the hour of the run.
        val now = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 12) }.timeInMillis
        // The player logs history when a session starts and the statistic when it ends.
        history(now - 700000, "meditation", uid)
        // The history row is 700 s before now and the 600 s statistic ends a minute before now,
        // like one session that started and ended.
        statistic(now - 60000, 600, "guided", title)
        val context = RuntimeEnvironment.getApplication()
        // The activity timeline counts the history and statistic pair as one item.
        assertEquals(1, ProfileActivityAdapter(context, 0, 0, 0, 0, 0, 0, 0, null).itemCount)
        val today = Calendar.getInstance()
        // The day's history drops a statistic only when a newer history row of its content precedes it.
        assertEquals(2, HistoryAdapter(context, today[Calendar.DAY_OF_MONTH], today[Calendar.MONTH], today[Calendar.YEAR], null).itemCount)
        // Now three rows: the newer history row precedes the statistic, so the statistic is
        // dropped and the count stays 2.
        history(now, "meditation", uid)
        assertEquals(2, HistoryAdapter(context, today[Calendar.DAY_OF_MONTH], today[Calendar.MONTH], today[Calendar.YEAR], null).itemCount)
        // An unknown uid gives false; the uid with rows gives true.
        assertFalse(StatisticsData().hasUserPlayedContentEver("nothing"))
        assertTrue(StatisticsData().hasUserPlayedContentEver(uid))
    }
}
