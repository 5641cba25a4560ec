/*
 * Shows a profile screen in a single RecyclerView whose adapter is chosen by a filter: activity,
 * statistics or achievements. On each resume the screen closes if no user id is stored; otherwise
 * a coroutine loads streak, session and minute totals plus achievement progress and installs the
 * matching adapter. A scroll listener records the first visible position and its pixel offset in
 * AppClass statics, and each adapter rebuild scrolls back to them. Adapter rows report back
 * through onAdapterItemClick, which can launch content or the timer, or change the filter and
 * rebuild the list.
 */
package org.valravel.deepmeditation.Tabs.Profile

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.launch
import org.valravel.deepmeditation.AppClass
import org.valravel.deepmeditation.Custom.IOnAdapterItemReact
import org.valravel.deepmeditation.Data.AchievementsData
import org.valravel.deepmeditation.Data.StatisticsData
import org.valravel.deepmeditation.R
import org.valravel.deepmeditation.Tabs.Meditate.Timer.MeditationTimerActivity
import org.valravel.deepmeditation.Tabs.Profile.adapters.ProfileAchievementsAdapter
import org.valravel.deepmeditation.Tabs.Profile.adapters.ProfileActivityAdapter
import org.valravel.deepmeditation.Tabs.Profile.adapters.ProfileStatisticsAdapter
import org.valravel.deepmeditation.Tools.AnalyticsTool
import org.valravel.deepmeditation.Tools.ContentLaunchTool

class ProfileActivity : AppCompatActivity(), View.OnClickListener, IOnAdapterItemReact {

    private var recyclerView: RecyclerView? = null
    private var mActivityAdapter: RecyclerView.Adapter<ProfileActivityAdapter.CustomViewHolder>? = null
    private var mStatisticsAdapter: RecyclerView.Adapter<ProfileStatisticsAdapter.CustomViewHolder>? = null
    private var mAchievementsAdapter: RecyclerView.Adapter<ProfileAchievementsAdapter.CustomViewHolder>? = null
    private var llm: LinearLayoutManager? = null

    private var close: ImageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        // The theme is applied before super.onCreate and setContentView so the views inflated
        // below use it.
        val theme = (this.getApplication() as AppClass).defaultTheme
        setTheme(theme)

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)

        val props = HashMap<String, String>()
        props["Screen Name"] = this.javaClass.simpleName
        AnalyticsTool(this.applicationContext).track("Screen Viewed", props)


        close = findViewById(R.id.close)
        recyclerView = findViewById(R.id.profileRecyclerView)
        llm = LinearLayoutManager(applicationContext)
        recyclerView!!.layoutManager = llm

        recyclerView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                try {
                    val firstVisibleItemPosition = llm!!.findFirstVisibleItemPosition()

                    // Don't overwrite a saved deeper position with the top of the list
                    if (firstVisibleItemPosition == 0 && AppClass.profileRVPositionIndex > 1) {
                        return
                    }

                    // For example, if item 3 is first visible and its top sits 40 px above the
                    // padded edge, this stores index 3 and offset -40.
                    AppClass.profileRVPositionIndex = firstVisibleItemPosition
                    val startView = recyclerView.getChildAt(0)
                    // The offset is taken from child 0, the first attached view, measured from the
                    // list's top padding, and is 0 when no child is attached.
                    AppClass.profileRVTopView = (if (startView == null) 0 else startView.top - recyclerView.paddingTop)

                } catch (e: Exception) {

                }

            }
        })


        close!!.setOnClickListener(this)

    }

    private fun setupAdapters() {

        // All data loading and the adapter swap run in this coroutine, tied to the activity's
        // lifecycle.
        lifecycleScope.launch {

            val statisticsData = StatisticsData()

            val totalJournalStreak = statisticsData.getStreakCount()
            val sessionCount = statisticsData.getTotalStatisticsCount()
            val totalMinutes = statisticsData.getTotalMinutes()
            val longestJournalStreak = statisticsData.getLongestStreakCount()

            val achievementsData = AchievementsData(applicationContext)
            val currentlyTrackingProgress = achievementsData.getCurrentlyTrackingProgress()


            // A null filter or "Activity" selects the activity adapter, "Statistics" selects the
            // statistics adapter, and any other value selects the achievements adapter.
            if (filter != null && filter != "Activity") {

                if (filter == "Statistics") {

                    mStatisticsAdapter = ProfileStatisticsAdapter(applicationContext, totalJournalStreak, sessionCount, totalMinutes, longestJournalStreak, this@ProfileActivity)
                    recyclerView!!.adapter = mStatisticsAdapter

                } else {

                    mAchievementsAdapter = ProfileAchievementsAdapter(applicationContext, totalJournalStreak, sessionCount, totalMinutes, longestJournalStreak, currentlyTrackingProgress, this@ProfileActivity)
                    recyclerView!!.adapter = mAchievementsAdapter

                }

            } else {

                mActivityAdapter = ProfileActivityAdapter(applicationContext, 0, 0, 0, totalJournalStreak, sessionCount, totalMinutes, longestJournalStreak, this@ProfileActivity)
                recyclerView!!.adapter = mActivityAdapter

            }




            // The saved position is restored only after the new adapter is set, so the same index
            // and offset are reapplied whichever view is shown.
            try {

                // -1 means no position has been saved, so the list stays at its top.
                if (AppClass.profileRVPositionIndex != -1) {

                    llm!!.scrollToPositionWithOffset(AppClass.profileRVPositionIndex, AppClass.profileRVTopView)
                }

            } catch (e: Exception) {
            }

        }

    }

    override fun onResume() {
        super.onResume()

        // A missing or empty "userid" preference closes the screen before any data is loaded.
        if (AppClass.applicationPrefs!!.getString("userid", "") == "") {

            finish()
            return
        }


        // The list is rebuilt on every resume, so totals are reloaded after returning from
        // launched content or the timer.
        setupAdapters()
    }


    override fun onClick(v: View) {

        if (v.id == R.id.close) {

            finish()
        }

    }

    /**
     * "launch_content" reads three entries from values and "updateFilter" reads one; both
     * dereference values with !!, so a null array throws.
     */
    override fun onAdapterItemClick(key: String, values: Array<String>?) {


        if (key == "launch_content") {

            val rocker = ContentLaunchTool(this@ProfileActivity)
            rocker.launchContent(values!![0], values[1], values[2], null)

        } else if (key == "updateFilter") {

            // The new filter takes effect through the rebuild that follows, which also reapplies
            // the saved scroll position.
            filter = values!![0]
            setupAdapters()

        } else if (key == "launch_timer") {

            val i = Intent(applicationContext, MeditationTimerActivity::class.java)
            startActivity(i)

        }

    }


    companion object {

        /**
         * Kept in the companion object, so the chosen filter outlasts this activity instance and
         * is reused the next time the screen opens in the same process.
         */
        private var filter: String? = null

    }

}
