/*
 * Defines the fixed catalogue of meditation badges and keeps the set a user has earned as one
 * comma-separated string under the "userachievements" key in AppClass.applicationPrefs.
 * calculateAchievements reads the total session count and longest streak from StatisticsData,
 * appends each newly reached badge ID to that string and may record it under "newAchievement". The
 * read methods then scan the same string to pick the next badge to aim for, the progress toward it
 * and the highest count badge held, and they return their Achievement through getAchievement.
 * AppClass.applicationPrefs is dereferenced with !! throughout, so it must be set before any
 * method here is called.
 */
package org.valravel.deepmeditation.Data

import android.content.Context
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlin.jvm.JvmStatic
import org.valravel.deepmeditation.AppClass

/**
 * Each instance owns one job and scope. calculateAchievements cancels that job when it finishes,
 * so an instance runs at most one calculation. A later call on the same instance launches into a
 * cancelled scope, and its body does not run.
 */
class AchievementsData(var cnx: Context) {

    /**
     * Parent job of coroutineScope. Cancelling it at the end of calculateAchievements cancels the
     * whole scope.
     */
    val job: CompletableJob = Job()
    /**
     * The launched calculation runs on the main dispatcher, so its synchronous commit() writes
     * happen on that thread. Called there, Main.immediate runs it before calculateAchievements
     * returns (the streak query on IO is waited for), so the caller reads its result right after.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main.immediate + job)

    /**
     * Maps a badge ID to its Achievement. count is the threshold: it is compared against total
     * sessions for badgeN IDs and against streak days for badge_streak_N IDs. The image name is
     * always the ID followed by ".png", in every branch including the fallback.
     */
    fun getAchievement(ID: String): Achievement {
        // This lookup never fails. An unknown ID falls to the else branch, which keeps the given
        // ID and image name but copies the first badge's title, subtitle and count of 1. Callers
        // that must tell a real ID from an unknown one need doesBadgeIntNameExist instead.
        when (ID) {
            "badge1" ->
                return Achievement(
                    ID,
                    "$ID.png",
                    "Starting",
                    "To earn this badge you must complete your first meditation",
                    1
                )
            "badge2" ->
                return Achievement(
                    ID,
                    "$ID.png",
                    "Learning ropes",
                    "You must meditate 3 times overall to earn this achievement",
                    3
                )
            "badge3" ->
                return Achievement(
                    ID,
                    "$ID.png",
                    "First week",
                    "You must meditate 7 times overall to earn this achievement",
                    7
                )
            "badge4" ->
                return Achievement(
                    ID,
                    "$ID.png",
                    "Fortnight",
                    "You must meditate 14 times overall to earn this achievement",
                    14
                )
            "badge5" ->
                return Achievement(
                    ID,
                    "$ID.png",
                    "Builder",
                    "You must meditate 25 times overall to earn this achievement",
                    25
                )
            "badge6" ->
                return Achievement(
                    ID,
                    "$ID.png",
                    "Half century",
                    "You must meditate 50 times overall to earn this achievement",
                    50
                )
            "badge7" ->
                return Achievement(
                    ID,
                    "$ID.png",
                    "Century",
                    "You must meditate 100 times overall to earn this achievement",
                    100
                )
            "badge8" ->
                return Achievement(
                    ID,
                    "$ID.png",
                    "Half mastery",
                    "You must meditate 180 times overall to earn this achievement",
                    180
                )
            "badge9" ->
                return Achievement(
                    ID,
                    "$ID.png",
                    "Mastery",
                    "You must meditate 365 times overall to earn this achievement",
                    365
                )
            "badge_streak_1" ->
                return Achievement(
                    ID,
                    "$ID.png",
                    "Kindled",
                    "You must maintain a 3-day meditation streak to earn this achievement",
                    3
                )
            "badge_streak_2" ->
                return Achievement(
                    ID,
                    "$ID.png",
                    "Heating up",
                    "You must maintain a 5-day meditation streak to earn this achievement",
                    5
                )
            "badge_streak_3" ->
                return Achievement(
                    ID,
                    "$ID.png",
                    "Flame on",
                    "You must maintain a 10-day meditation streak to earn this achievement",
                    10
                )
            "badge_streak_4" ->
                return Achievement(
                    ID,
                    "$ID.png",
                    "Fired up",
                    "You must maintain a 20-day meditation streak to earn this achievement",
                    20
                )
            "badge_streak_5" ->
                return Achievement(
                    ID,
                    "$ID.png",
                    "Red hot",
                    "You must maintain a 50-day meditation streak to earn this achievement",
                    50
                )
            "badge_streak_6" ->
                return Achievement(
                    ID,
                    "$ID.png",
                    "Sparks",
                    "You must maintain an awesome 100-day meditation streak to earn this achievement",
                    100
                )
            "badge_streak_7" ->
                return Achievement(
                    ID,
                    "$ID.png",
                    "Lightning bolt",
                    "You must maintain an awesome 200-day meditation streak to earn this achievement",
                    200
                )
            "badge_streak_8" ->
                return Achievement(
                    ID,
                    "$ID.png",
                    "Burn baby burn",
                    "You must maintain an awesome 500-day meditation streak to earn this achievement",
                    500
                )
            "badge_streak_9" ->
                return Achievement(
                    ID,
                    "$ID.png",
                    "Stellar heat",
                    "You must maintain a mind-blowing 1000-day meditation streak to earn this achievement",
                    1000
                )
            else ->
                return Achievement(
                    ID,
                    "$ID.png",
                    "Starting",
                    "To earn this badge you must complete your first meditation",
                    1
                )
        }
    }

    /**
     * Awards every badge whose threshold the current statistics reach and that is not yet stored.
     * informUser decides whether a newly added badge is recorded under "newAchievement" or that
     * key is set empty. Nothing is returned: results exist only as committed preference values,
     * and the scope comment above says when they become visible.
     */
    fun calculateAchievements(informUser: Boolean) {
        // The body runs in coroutineScope, so it is tied to job and ends by cancelling it.
        coroutineScope.launch {
            // A fresh StatisticsData is created for each query. The session total drives badge1 to
            // badge9.
            val totalStatsCount = StatisticsData().getTotalStatisticsCount()
            // runBlocking blocks the calling thread until the streak count is back. The streak
            // badges below are compared against this longest streak, not the current streak used
            // by getCurrentlyTrackingProgress.
            val streakCount = runBlocking { StatisticsData().getLongestStreakCount() }

            // Every block below follows the same steps: the threshold is reached, the ID plus a
            // trailing comma is absent from the stored list, then one edit appends "ID," and sets
            // newAchievement. Example: a total of 8 with stored "badge1,badge2," skips the first
            // two blocks' writes and adds badge3, leaving "badge1,badge2,badge3,".
            if (totalStatsCount >= 1) {
                // The list is read again from preferences before every check and every append. A
                // badge added by an earlier block in this run is therefore already included, and
                // entries are never duplicated. commit() writes synchronously before the next
                // block reads.
                if (AppClass.applicationPrefs!!.getString(
                        "userachievements",
                        ""
                    )!!.contains("badge1,") == false
                ) {
                    // With informUser, the badge ID is stored as newAchievement. Blocks run in
                    // ascending order, so when several badges are earned in one run the last one
                    // written wins. A newly earned streak badge therefore overrides a newly earned
                    // count badge.
                    if (informUser) {
                        AppClass.applicationPrefs!!.edit()
                            .putString(
                                "userachievements",
                                AppClass.applicationPrefs!!.getString("userachievements", "")
                                    .toString() + "badge1,"
                            ).putString("newAchievement", "badge1").commit()
                    } else
                        AppClass.applicationPrefs!!.edit()
                            .putString(
                                "userachievements",
                                AppClass.applicationPrefs!!.getString("userachievements", "")
                                    .toString() + "badge1,"
                            ).putString("newAchievement", "").commit()
                }
            }
            // Same steps as the badge1 block. Without informUser, newAchievement is cleared only
            // when a badge is newly added. If nothing new is earned, neither branch runs and the
            // key keeps whatever it held.
            if (totalStatsCount >= 3) {
                if (AppClass.applicationPrefs!!.getString(
                        "userachievements",
                        ""
                    )!!.contains("badge2,") == false
                ) {
                    if (informUser) {
                        AppClass.applicationPrefs!!.edit()
                            .putString(
                                "userachievements",
                                AppClass.applicationPrefs!!.getString("userachievements", "")
                                    .toString() + "badge2,"
                            ).putString("newAchievement", "badge2").commit()
                    } else
                        AppClass.applicationPrefs!!.edit()
                            .putString(
                                "userachievements",
                                AppClass.applicationPrefs!!.getString("userachievements", "")
                                    .toString() + "badge2,"
                            ).putString("newAchievement", "").commit()

                }
            }
            // Thresholds are tested independently, not with else-if, so one run can add several
            // badges. A first run at 10 sessions adds badge1, badge2 and badge3 in that order.
            if (totalStatsCount >= 7) {
                if (AppClass.applicationPrefs!!.getString(
                        "userachievements",
                        ""
                    )!!.contains("badge3,") == false
                ) {
                    if (informUser) {
                        AppClass.applicationPrefs!!.edit()
                            .putString(
                                "userachievements",
                                AppClass.applicationPrefs!!.getString("userachievements", "")
                                    .toString() + "badge3,"
                            ).putString("newAchievement", "badge3").commit()
                    } else
                        AppClass.applicationPrefs!!.edit()
                            .putString(
                                "userachievements",
                                AppClass.applicationPrefs!!.getString("userachievements", "")
                                    .toString() + "badge3,"
                            ).putString("newAchievement", "").commit()
                }
            }
            if (totalStatsCount >= 14) {
                if (AppClass.applicationPrefs!!.getString(
                        "userachievements",
                        ""
                    )!!.contains("badge4,") == false
                ) {
                    if (informUser) {
                        AppClass.applicationPrefs!!.edit()
                            .putString(
                                "userachievements",
                                AppClass.applicationPrefs!!.getString("userachievements", "")
                                    .toString() + "badge4,"
                            ).putString("newAchievement", "badge4").commit()
                    } else
                        AppClass.applicationPrefs!!.edit()
                            .putString(
                                "userachievements",
                                AppClass.applicationPrefs!!.getString("userachievements", "")
                                    .toString() + "badge4,"
                            ).putString("newAchievement", "").commit()
                }
            }

            if (totalStatsCount >= 25) {
                if (AppClass.applicationPrefs!!.getString(
                        "userachievements",
                        ""
                    )!!.contains("badge5,") == false
                ) {
                    if (informUser) {
                        AppClass.applicationPrefs!!.edit()
                            .putString(
                                "userachievements",
                                AppClass.applicationPrefs!!.getString("userachievements", "")
                                    .toString() + "badge5,"
                            ).putString("newAchievement", "badge5").commit()
                    } else
                        AppClass.applicationPrefs!!.edit()
                            .putString(
                                "userachievements",
                                AppClass.applicationPrefs!!.getString("userachievements", "")
                                    .toString() + "badge5,"
                            ).putString("newAchievement", "").commit()
                }
            }
            // Example: a run that jumps from no stored badges to 60 sessions adds badge1 through
            // badge6 in order. With informUser, it leaves newAchievement as badge6, unless a
            // streak badge is also added later in the run.
            if (totalStatsCount >= 50) {
                if (AppClass.applicationPrefs!!.getString(
                        "userachievements",
                        ""
                    )!!.contains("badge6,") == false
                ) {
                    if (informUser) {
                        AppClass.applicationPrefs!!.edit()
                            .putString(
                                "userachievements",
                                AppClass.applicationPrefs!!.getString("userachievements", "")
                                    .toString() + "badge6,"
                            ).putString("newAchievement", "badge6").commit()
                    } else
                        AppClass.applicationPrefs!!.edit()
                            .putString(
                                "userachievements",
                                AppClass.applicationPrefs!!.getString("userachievements", "")
                                    .toString() + "badge6,"
                            ).putString("newAchievement", "").commit()
                }
            }
            if (totalStatsCount >= 100) {
                if (AppClass.applicationPrefs!!.getString(
                        "userachievements",
                        ""
                    )!!.contains("badge7,") == false
                ) {
                    if (informUser) {
                        AppClass.applicationPrefs!!.edit()
                            .putString(
                                "userachievements",
                                AppClass.applicationPrefs!!.getString("userachievements", "")
                                    .toString() + "badge7,"
                            ).putString("newAchievement", "badge7").commit()
                    } else
                        AppClass.applicationPrefs!!.edit()
                            .putString(
                                "userachievements",
                                AppClass.applicationPrefs!!.getString("userachievements", "")
                                    .toString() + "badge7,"
                            ).putString("newAchievement", "").commit()

                }
            }
            if (totalStatsCount >= 180) {
                if (AppClass.applicationPrefs!!.getString(
                        "userachievements",
                        ""
                    )!!.contains("badge8,") == false
                ) {
                    if (informUser) {
                        AppClass.applicationPrefs!!.edit()
                            .putString(
                                "userachievements",
                                AppClass.applicationPrefs!!.getString("userachievements", "")
                                    .toString() + "badge8,"
                            ).putString("newAchievement", "badge8").commit()
                    } else
                        AppClass.applicationPrefs!!.edit()
                            .putString(
                                "userachievements",
                                AppClass.applicationPrefs!!.getString("userachievements", "")
                                    .toString() + "badge8,"
                            ).putString("newAchievement", "").commit()


                }
            }
            // Last count badge. After this block, every count badge the total reaches is in the
            // stored list.
            if (totalStatsCount >= 365) {
                if (AppClass.applicationPrefs!!.getString(
                        "userachievements",
                        ""
                    )!!.contains("badge9,") == false
                ) {
                    if (informUser) {
                        AppClass.applicationPrefs!!.edit()
                            .putString(
                                "userachievements",
                                AppClass.applicationPrefs!!.getString("userachievements", "")
                                    .toString() + "badge9,"
                            ).putString("newAchievement", "badge9").commit()
                    } else
                        AppClass.applicationPrefs!!.edit()
                            .putString(
                                "userachievements",
                                AppClass.applicationPrefs!!.getString("userachievements", "")
                                    .toString() + "badge9,"
                            ).putString("newAchievement", "").commit()

                }
            }

            // Streak badges start here, checked against streakCount with the same
            // append-and-commit steps. Their IDs contain "streak", which
            // getCurrentlyTrackingProgress relies on to pick the streak measure.
            if (streakCount >= 3) {
                if (AppClass.applicationPrefs!!.getString(
                        "userachievements",
                        ""
                    )!!.contains("badge_streak_1,") == false
                ) {
                    if (informUser) {
                        AppClass.applicationPrefs!!.edit()
                            .putString(
                                "userachievements",
                                AppClass.applicationPrefs!!.getString("userachievements", "")
                                    .toString() + "badge_streak_1,"
                            ).putString("newAchievement", "badge_streak_1").commit()
                    } else
                        AppClass.applicationPrefs!!.edit()
                            .putString(
                                "userachievements",
                                AppClass.applicationPrefs!!.getString("userachievements", "")
                                    .toString() + "badge_streak_1,"
                            ).putString("newAchievement", "").commit()


                }
            }
            // Example: a longest streak of 6 passes the 3 and 5 checks and fails the 10 check. It
            // adds badge_streak_1 and badge_streak_2 if they are absent.
            if (streakCount >= 5) {
                if (AppClass.applicationPrefs!!.getString(
                        "userachievements",
                        ""
                    )!!.contains("badge_streak_2,") == false
                ) {
                    if (informUser) {
                        AppClass.applicationPrefs!!.edit()
                            .putString(
                                "userachievements",
                                AppClass.applicationPrefs!!.getString("userachievements", "")
                                    .toString() + "badge_streak_2,"
                            ).putString("newAchievement", "badge_streak_2").commit()
                    } else
                        AppClass.applicationPrefs!!.edit()
                            .putString(
                                "userachievements",
                                AppClass.applicationPrefs!!.getString("userachievements", "")
                                    .toString() + "badge_streak_2,"
                            ).putString("newAchievement", "").commit()

                }
            }
            if (streakCount >= 10) {
                if (AppClass.applicationPrefs!!.getString(
                        "userachievements",
                        ""
                    )!!.contains("badge_streak_3,") == false
                ) {
                    if (informUser) {
                        AppClass.applicationPrefs!!.edit()
                            .putString(
                                "userachievements",
                                AppClass.applicationPrefs!!.getString("userachievements", "")
                                    .toString() + "badge_streak_3,"
                            ).putString("newAchievement", "badge_streak_3").commit()
                    } else
                        AppClass.applicationPrefs!!.edit()
                            .putString(
                                "userachievements",
                                AppClass.applicationPrefs!!.getString("userachievements", "")
                                    .toString() + "badge_streak_3,"
                            ).putString("newAchievement", "").commit()

                }
            }
            if (streakCount >= 20) {
                if (AppClass.applicationPrefs!!.getString(
                        "userachievements",
                        ""
                    )!!.contains("badge_streak_4,") == false
                ) {
                    if (informUser) {
                        AppClass.applicationPrefs!!.edit()
                            .putString(
                                "userachievements",
                                AppClass.applicationPrefs!!.getString("userachievements", "")
                                    .toString() + "badge_streak_4,"
                            ).putString("newAchievement", "badge_streak_4").commit()
                    } else
                        AppClass.applicationPrefs!!.edit()
                            .putString(
                                "userachievements",
                                AppClass.applicationPrefs!!.getString("userachievements", "")
                                    .toString() + "badge_streak_4,"
                            ).putString("newAchievement", "").commit()

                }
            }
            if (streakCount >= 50) {
                if (AppClass.applicationPrefs!!.getString(
                        "userachievements",
                        ""
                    )!!.contains("badge_streak_5,") == false
                ) {
                    if (informUser) {
                        AppClass.applicationPrefs!!.edit()
                            .putString(
                                "userachievements",
                                AppClass.applicationPrefs!!.getString("userachievements", "")
                                    .toString() + "badge_streak_5,"
                            ).putString("newAchievement", "badge_streak_5").commit()
                    } else
                        AppClass.applicationPrefs!!.edit()
                            .putString(
                                "userachievements",
                                AppClass.applicationPrefs!!.getString("userachievements", "")
                                    .toString() + "badge_streak_5,"
                            ).putString("newAchievement", "").commit()
                }
            }
            if (streakCount >= 100) {
                if (AppClass.applicationPrefs!!.getString(
                        "userachievements",
                        ""
                    )!!.contains("badge_streak_6,") == false
                ) {
                    if (informUser) {
                        AppClass.applicationPrefs!!.edit()
                            .putString(
                                "userachievements",
                                AppClass.applicationPrefs!!.getString("userachievements", "")
                                    .toString() + "badge_streak_6,"
                            ).putString("newAchievement", "badge_streak_6").commit()
                    } else
                        AppClass.applicationPrefs!!.edit()
                            .putString(
                                "userachievements",
                                AppClass.applicationPrefs!!.getString("userachievements", "")
                                    .toString() + "badge_streak_6,"
                            ).putString("newAchievement", "").commit()

                }
            }
            if (streakCount >= 200) {
                if (AppClass.applicationPrefs!!.getString(
                        "userachievements",
                        ""
                    )!!.contains("badge_streak_7,") == false
                ) {
                    if (informUser) {
                        AppClass.applicationPrefs!!.edit()
                            .putString(
                                "userachievements",
                                AppClass.applicationPrefs!!.getString("userachievements", "")
                                    .toString() + "badge_streak_7,"
                            ).putString("newAchievement", "badge_streak_7").commit()
                    } else
                        AppClass.applicationPrefs!!.edit()
                            .putString(
                                "userachievements",
                                AppClass.applicationPrefs!!.getString("userachievements", "")
                                    .toString() + "badge_streak_7,"
                            ).putString("newAchievement", "").commit()

                }
            }
            if (streakCount >= 500) {
                if (AppClass.applicationPrefs!!.getString(
                        "userachievements",
                        ""
                    )!!.contains("badge_streak_8,") == false
                ) {
                    if (informUser) {
                        AppClass.applicationPrefs!!.edit()
                            .putString(
                                "userachievements",
                                AppClass.applicationPrefs!!.getString("userachievements", "")
                                    .toString() + "badge_streak_8,"
                            ).putString("newAchievement", "badge_streak_8").commit()
                    } else
                        AppClass.applicationPrefs!!.edit()
                            .putString(
                                "userachievements",
                                AppClass.applicationPrefs!!.getString("userachievements", "")
                                    .toString() + "badge_streak_8,"
                            ).putString("newAchievement", "").commit()

                }
            }
            // Highest streak threshold. After this block, every badge the current counts reach has
            // been stored.
            if (streakCount >= 1000) {
                if (AppClass.applicationPrefs!!.getString(
                        "userachievements",
                        ""
                    )!!.contains("badge_streak_9,") == false
                ) {
                    if (informUser) {
                        AppClass.applicationPrefs!!.edit()
                            .putString(
                                "userachievements",
                                AppClass.applicationPrefs!!.getString("userachievements", "")
                                    .toString() + "badge_streak_9,"
                            ).putString("newAchievement", "badge_streak_9").commit()
                    } else
                        AppClass.applicationPrefs!!.edit()
                            .putString(
                                "userachievements",
                                AppClass.applicationPrefs!!.getString("userachievements", "")
                                    .toString() + "badge_streak_9,"
                            ).putString("newAchievement", "").commit()
                }
            }
            // Cancels the scope's job once all writes are done, so this instance cannot launch
            // another calculation. No suspension point follows, so the body itself ends without
            // interruption.
            this@AchievementsData.job.cancel()
        }
    }

    /**
     * Returns the percentage toward the badge picked by getCurrentlyTrackingAchievement, computed
     * as 100 times the measured value divided by that badge's count. Example: 5 sessions while
     * tracking badge3 (count 7) gives 100*5/7, about 71.4. The value is not capped and can exceed
     * 100 when the stored list lags behind the statistics.
     */
    suspend fun getCurrentlyTrackingProgress(): Float {
        var progress = 0f
        // Chosen from the stored list at call time, so only badges already committed by
        // calculateAchievements count as earned.
        val achievement = getCurrentlyTrackingAchievement()
        // IDs without "streak" are count badges, measured against total sessions. Streak badges
        // use getStreakCount, while calculateAchievements awards them from getLongestStreakCount,
        // so the two measures can differ.
        if (achievement.ID.contains("streak") == false)
            // count is at least 1 for every ID getAchievement can return, so this Float division
            // never divides by zero.
            progress = (100.00f * (StatisticsData().getTotalStatisticsCount())) / achievement.count
        else
            progress = (100.00f * (StatisticsData().getStreakCount())) / achievement.count
        return progress
    }

    /**
     * Returns the first badge, in the fixed order badge1 to badge9 then badge_streak_1 to
     * badge_streak_9, whose ID is absent from the stored list. A streak badge is tracked only once
     * all nine count badges are held. Example: stored "badge1,badge2,badge_streak_1," returns
     * badge3.
     */
    fun getCurrentlyTrackingAchievement(): Achievement {
        // These checks match the bare ID, without the trailing comma used in
        // calculateAchievements. No badge ID is contained in another, so the result is the same as
        // with the comma form.
        if (AppClass.applicationPrefs!!.getString("userachievements", "")!!
                .contains("badge1") == false
        ) return getAchievement("badge1")
        if (AppClass.applicationPrefs!!.getString("userachievements", "")!!
                .contains("badge2") == false
        ) return getAchievement("badge2")
        if (AppClass.applicationPrefs!!.getString("userachievements", "")!!
                .contains("badge3") == false
        ) return getAchievement("badge3")
        if (AppClass.applicationPrefs!!.getString("userachievements", "")!!
                .contains("badge4") == false
        ) return getAchievement("badge4")
        if (AppClass.applicationPrefs!!.getString("userachievements", "")!!
                .contains("badge5") == false
        ) return getAchievement("badge5")
        if (AppClass.applicationPrefs!!.getString("userachievements", "")!!
                .contains("badge6") == false
        ) return getAchievement("badge6")
        if (AppClass.applicationPrefs!!.getString("userachievements", "")!!
                .contains("badge7") == false
        ) return getAchievement("badge7")
        if (AppClass.applicationPrefs!!.getString("userachievements", "")!!
                .contains("badge8") == false
        ) return getAchievement("badge8")
        if (AppClass.applicationPrefs!!.getString("userachievements", "")!!
                .contains("badge9") == false
        ) return getAchievement("badge9")


        // Reached only when all nine count badges are stored.
        if (AppClass.applicationPrefs!!.getString("userachievements", "")!!
                .contains("badge_streak_1") == false
        ) return getAchievement("badge_streak_1")
        if (AppClass.applicationPrefs!!.getString("userachievements", "")!!
                .contains("badge_streak_2") == false
        ) return getAchievement("badge_streak_2")
        if (AppClass.applicationPrefs!!.getString("userachievements", "")!!
                .contains("badge_streak_3") == false
        ) return getAchievement("badge_streak_3")
        if (AppClass.applicationPrefs!!.getString("userachievements", "")!!
                .contains("badge_streak_4") == false
        ) return getAchievement("badge_streak_4")
        if (AppClass.applicationPrefs!!.getString("userachievements", "")!!
                .contains("badge_streak_5") == false
        ) return getAchievement("badge_streak_5")
        if (AppClass.applicationPrefs!!.getString("userachievements", "")!!
                .contains("badge_streak_6") == false
        ) return getAchievement("badge_streak_6")
        if (AppClass.applicationPrefs!!.getString("userachievements", "")!!
                .contains("badge_streak_7") == false
        ) return getAchievement("badge_streak_7")
        if (AppClass.applicationPrefs!!.getString("userachievements", "")!!
                .contains("badge_streak_8") == false
        ) return getAchievement("badge_streak_8")
        if (AppClass.applicationPrefs!!.getString("userachievements", "")!!
                .contains("badge_streak_9") == false
        ) return getAchievement("badge_streak_9")

        // When all eighteen IDs are stored, badge9 is returned as the tracked badge, so progress
        // then measures sessions against its count of 365.
        return getAchievement("badge9")
    }

    /**
     * Returns the highest count badge held. Each match overwrites highestBadge, so the last ID
     * found in ascending order wins, regardless of gaps. Streak badges are not considered.
     * Example: stored "badge1,badge2,badge_streak_1," yields badge2.
     */
    fun getHighestAchievement(): Achievement {
        // If no count badge is stored, no test below matches. getAchievement then takes its else
        // branch and returns an entry carrying badge1's title, subtitle and count of 1.
        var highestBadge = ""
        if (AppClass.applicationPrefs!!.getString("userachievements", "")!!
                .contains("badge1")
        ) highestBadge = "badge1"
        if (AppClass.applicationPrefs!!.getString("userachievements", "")!!
                .contains("badge2")
        ) highestBadge = "badge2"
        if (AppClass.applicationPrefs!!.getString("userachievements", "")!!
                .contains("badge3")
        ) highestBadge = "badge3"
        if (AppClass.applicationPrefs!!.getString("userachievements", "")!!
                .contains("badge4")
        ) highestBadge = "badge4"
        if (AppClass.applicationPrefs!!.getString("userachievements", "")!!
                .contains("badge5")
        ) highestBadge = "badge5"
        if (AppClass.applicationPrefs!!.getString("userachievements", "")!!
                .contains("badge6")
        ) highestBadge = "badge6"
        if (AppClass.applicationPrefs!!.getString("userachievements", "")!!
                .contains("badge7")
        ) highestBadge = "badge7"
        if (AppClass.applicationPrefs!!.getString("userachievements", "")!!
                .contains("badge8")
        ) highestBadge = "badge8"
        if (AppClass.applicationPrefs!!.getString("userachievements", "")!!
                .contains("badge9")
        ) highestBadge = "badge9"
        return getAchievement(highestBadge)
    }

    class Achievement {
        @JvmField
        var ID: String
        @JvmField
        var image: String
        @JvmField
        var title: String
        @JvmField
        var subtitle: String
        /**
         * Threshold in sessions for count badges and in streak days for streak badges. It is also
         * the divisor in getCurrentlyTrackingProgress.
         */
        @JvmField
        var count: Int

        /**
         * Secondary constructor that assigns all five fields. With no primary or default
         * constructor, every instance needs all five values.
         */
        constructor(ID: String, image: String, title: String, subtitle: String, count: Int) {
            this.ID = ID
            this.image = image
            this.title = title
            this.subtitle = subtitle
            this.count = count
        }
    }

    /**
     * Holds the list of valid badge IDs and the lookup against it, reachable without an instance.
     */
    companion object {
        /**
         * All eighteen badge IDs, in the same order getCurrentlyTrackingAchievement walks. Each
         * one has its own branch in getAchievement.
         */
        var allBadgeInts = arrayOf(
            "badge1",
            "badge2",
            "badge3",
            "badge4",
            "badge5",
            "badge6",
            "badge7",
            "badge8",
            "badge9",
            "badge_streak_1",
            "badge_streak_2",
            "badge_streak_3",
            "badge_streak_4",
            "badge_streak_5",
            "badge_streak_6",
            "badge_streak_7",
            "badge_streak_8",
            "badge_streak_9"
        )

        @JvmStatic
        fun doesBadgeIntNameExist(targetIntName: String): Boolean {
            // Linear scan that stops at the first equal entry.
            for (intName in allBadgeInts) {
                if (intName == targetIntName) return true
            }
            // Reached when no entry equals targetIntName.
            return false
        }
    }
}
