/*
 * Builds a statistics screen from four sources: achievement progress for the level card, aggregate
 * figures from StatisticsData, mood averages from the journal3 table and meditation durations from
 * the statistics table, plus a month-paged history calendar. onCreate binds the views and wires
 * the two week/month tab selectors and the calendar pager, and onResume then rebuilds all five
 * cards, so returning to the screen shows current numbers. The mood and time cards follow one
 * pattern: compute a current and a past window in epoch milliseconds, map each day or week of the
 * year to a chart slot, scan rows newest first until one falls outside both windows, then render
 * averages, totals and percentage changes. The chosen timeframes live in companion fields and the
 * viewed month in AppClass, so both outlast this activity instance.
 */
package org.valravel.deepmeditation.Tabs.Profile

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.google.android.material.tabs.TabLayout
import com.mikhaellopez.circularprogressbar.CircularProgressBar
import com.skydoves.progressview.ProgressView

import java.util.Calendar
import java.util.Locale

import kotlin.math.floor
import kotlin.math.max

import kotlinx.coroutines.launch

import org.valravel.deepmeditation.AppClass
import org.valravel.deepmeditation.Custom.IOnAdapterItemReact
import org.valravel.deepmeditation.Data.AchievementsData
import org.valravel.deepmeditation.Data.MoodsData
import org.valravel.deepmeditation.Data.StatisticsData
import org.valravel.deepmeditation.MainActivity
import org.valravel.deepmeditation.R
import org.valravel.deepmeditation.Tabs.Profile.adapters.CalendarPagerAdapter
import org.valravel.deepmeditation.Tools.AnalyticsTool
import org.valravel.deepmeditation.Tools.TimeTool

/**
 * Acts as the click listener for the six views registered at the end of onCreate, and is handed to
 * CalendarPagerAdapter as its IOnAdapterItemReact callback.
 */
class StatisticsActivity : AppCompatActivity(), View.OnClickListener, IOnAdapterItemReact {

    private lateinit var close: ImageView
    private lateinit var add: TextView
    private lateinit var smallheaderCalendar: TextView
    private lateinit var levelTitle: TextView
    private lateinit var levelsInfo: ImageView
    private lateinit var levelPhoto: ImageView
    private lateinit var levelProgress: CircularProgressBar
    private lateinit var levelLabel: TextView
    private lateinit var levelSubtitle: TextView

    private lateinit var streakStat: TextView
    private lateinit var todayStat: TextView
    private lateinit var sessionsStat: TextView
    private lateinit var durationStat: TextView

    private lateinit var moodTimeframeTabs: TabLayout
    private lateinit var moodCurrentTitle: TextView
    private lateinit var moodCurrentIV: ImageView
    private lateinit var moodCurrentTV: TextView
    private lateinit var moodPastTitle: TextView
    private lateinit var moodPastIV: ImageView
    private lateinit var moodPastTV: TextView
    /**
     * Mood chart columns run oldest to newest: slot index 0 feeds column 1, and the last slot
     * feeds the highest visible column, 7 in the week view and 4 in the month view.
     */
    private lateinit var weeklyMoodIndicator1: ImageView
    private lateinit var weeklyMoodIndicator2: ImageView
    private lateinit var weeklyMoodIndicator3: ImageView
    private lateinit var weeklyMoodIndicator4: ImageView
    private lateinit var weeklyMoodIndicator5: ImageView
    private lateinit var weeklyMoodIndicator6: ImageView
    private lateinit var weeklyMoodIndicator7: ImageView
    private lateinit var weeklyMoodProgress1: ProgressView
    private lateinit var weeklyMoodProgress2: ProgressView
    private lateinit var weeklyMoodProgress3: ProgressView
    private lateinit var weeklyMoodProgress4: ProgressView
    private lateinit var weeklyMoodProgress5: ProgressView
    private lateinit var weeklyMoodProgress6: ProgressView
    private lateinit var weeklyMoodProgress7: ProgressView
    /**
     * Each holder wraps one progress bar; the month view hides holders 5 to 7 together with their
     * indicator and label.
     */
    private lateinit var weeklyMoodProgress1Holder: RelativeLayout
    private lateinit var weeklyMoodProgress2Holder: RelativeLayout
    private lateinit var weeklyMoodProgress3Holder: RelativeLayout
    private lateinit var weeklyMoodProgress4Holder: RelativeLayout
    private lateinit var weeklyMoodProgress5Holder: RelativeLayout
    private lateinit var weeklyMoodProgress6Holder: RelativeLayout
    private lateinit var weeklyMoodProgress7Holder: RelativeLayout
    private lateinit var weeklyMoodChartLabel1: TextView
    private lateinit var weeklyMoodChartLabel2: TextView
    private lateinit var weeklyMoodChartLabel3: TextView
    private lateinit var weeklyMoodChartLabel4: TextView
    private lateinit var weeklyMoodChartLabel5: TextView
    private lateinit var weeklyMoodChartLabel6: TextView
    private lateinit var weeklyMoodChartLabel7: TextView

    private lateinit var minutesTimeframeTabs: TabLayout
    /**
     * Four text labels stand in for the chart's own y-axis, whose labels are turned off; all show
     * minutes, with 1 always showing 0 and 4 showing the maximum.
     */
    private lateinit var weeklyProgressChartYAxis1: TextView
    private lateinit var weeklyProgressChartYAxis2: TextView
    private lateinit var weeklyProgressChartYAxis3: TextView
    private lateinit var weeklyProgressChartYAxis4: TextView
    private lateinit var weeklyProgressChart: LineChart
    /**
     * Seven labels under the line chart, with label 7 for today and label 1 for the oldest
     * labelled day; the chart draws no x labels of its own.
     */
    private lateinit var weeklyProgressChartLabel1: TextView
    private lateinit var weeklyProgressChartLabel2: TextView
    private lateinit var weeklyProgressChartLabel3: TextView
    private lateinit var weeklyProgressChartLabel4: TextView
    private lateinit var weeklyProgressChartLabel5: TextView
    private lateinit var weeklyProgressChartLabel6: TextView
    private lateinit var weeklyProgressChartLabel7: TextView
    /**
     * Each pair holds a current-period figure and its percentage change against the past period,
     * both filled at the end of setupTimeSpent.
     */
    private lateinit var count_mins_timeframe_change: TextView
    private lateinit var count_mins_timeframe: TextView
    private lateinit var guided_change_timeframe: TextView
    private lateinit var guided_timeframe: TextView
    private lateinit var unguided_change_timeframe: TextView
    private lateinit var unguided_timeframe: TextView

    private lateinit var calendarView: ViewPager
    private lateinit var previous_month: ImageView
    private lateinit var next_month: ImageView

    private lateinit var calendarAdapter: CalendarPagerAdapter

    companion object {

        /**
         * Kept in the companion object so the selected tab outlives this activity instance and is
         * restored in onCreate. Every check in this class treats any value other than null or
         * "week" as the month view.
         */
        private var selectedMoodTimeframe: String? = "week"
        private var selectedDurationTimeframe: String? = "week"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme has to be applied before super.onCreate and setContentView so the inflated
        // layout picks it up.
        setTheme((application as AppClass).defaultTheme)

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_statistics)

        // Track the event
        val properties: HashMap<String, String> =
            HashMap()
        // The screen is reported under the runtime simple class name of this activity.
        properties["Screen Name"] = javaClass.simpleName
        AnalyticsTool(applicationContext).track("Screen Viewed", properties)

        close = findViewById(R.id.close)
        add = findViewById(R.id.add)
        levelsInfo = findViewById(R.id.levelsInfo)
        levelTitle = findViewById(R.id.levelTitle)
        levelPhoto = findViewById(R.id.levelPhoto)
        levelProgress = findViewById(R.id.levelProgress)
        levelLabel = findViewById(R.id.levelLabel)
        levelSubtitle = findViewById(R.id.levelSubtitle)

        streakStat = findViewById(R.id.streakStat)
        todayStat = findViewById(R.id.todayStat)
        sessionsStat = findViewById(R.id.sessionsStat)
        durationStat = findViewById(R.id.durationStat)

        // Every mood view is bound before the mood tab is selected below, because selecting the
        // month tab can call setupMood straight away through the listener.
        moodTimeframeTabs = findViewById(R.id.moodTimeframeTabs)
        moodCurrentTitle = findViewById(R.id.moodCurrentTitle)
        moodCurrentIV = findViewById(R.id.moodCurrentIV)
        moodCurrentTV = findViewById(R.id.moodCurrentTV)
        moodPastTitle = findViewById(R.id.moodPastTitle)
        moodPastIV = findViewById(R.id.moodPastIV)
        moodPastTV = findViewById(R.id.moodPastTV)
        weeklyMoodIndicator1 = findViewById(R.id.weeklyMoodIndicator1)
        weeklyMoodIndicator2 = findViewById(R.id.weeklyMoodIndicator2)
        weeklyMoodIndicator3 = findViewById(R.id.weeklyMoodIndicator3)
        weeklyMoodIndicator4 = findViewById(R.id.weeklyMoodIndicator4)
        weeklyMoodIndicator5 = findViewById(R.id.weeklyMoodIndicator5)
        weeklyMoodIndicator6 = findViewById(R.id.weeklyMoodIndicator6)
        weeklyMoodIndicator7 = findViewById(R.id.weeklyMoodIndicator7)
        weeklyMoodProgress1Holder = findViewById(R.id.weeklyMoodProgress1Holder)
        weeklyMoodProgress1 = findViewById(R.id.weeklyMoodProgress1)
        weeklyMoodProgress2Holder = findViewById(R.id.weeklyMoodProgress2Holder)
        weeklyMoodProgress2 = findViewById(R.id.weeklyMoodProgress2)
        weeklyMoodProgress3Holder = findViewById(R.id.weeklyMoodProgress3Holder)
        weeklyMoodProgress3 = findViewById(R.id.weeklyMoodProgress3)
        weeklyMoodProgress4Holder = findViewById(R.id.weeklyMoodProgress4Holder)
        weeklyMoodProgress4 = findViewById(R.id.weeklyMoodProgress4)
        weeklyMoodProgress5Holder = findViewById(R.id.weeklyMoodProgress5Holder)
        weeklyMoodProgress5 = findViewById(R.id.weeklyMoodProgress5)
        weeklyMoodProgress6Holder = findViewById(R.id.weeklyMoodProgress6Holder)
        weeklyMoodProgress6 = findViewById(R.id.weeklyMoodProgress6)
        weeklyMoodProgress7Holder = findViewById(R.id.weeklyMoodProgress7Holder)
        weeklyMoodProgress7 = findViewById(R.id.weeklyMoodProgress7)
        weeklyMoodChartLabel1 = findViewById(R.id.weeklyMoodChartLabel1)
        weeklyMoodChartLabel2 = findViewById(R.id.weeklyMoodChartLabel2)
        weeklyMoodChartLabel3 = findViewById(R.id.weeklyMoodChartLabel3)
        weeklyMoodChartLabel4 = findViewById(R.id.weeklyMoodChartLabel4)
        weeklyMoodChartLabel5 = findViewById(R.id.weeklyMoodChartLabel5)
        weeklyMoodChartLabel6 = findViewById(R.id.weeklyMoodChartLabel6)
        weeklyMoodChartLabel7 = findViewById(R.id.weeklyMoodChartLabel7)

        // Handle mood selector
        moodTimeframeTabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Positions other than 0 and 1 are ignored and leave the timeframe unchanged.
                when (tab.position) {
                    0 -> {
                        selectedMoodTimeframe = "week"
                        setupMood()
                    }
                    1 -> {
                        selectedMoodTimeframe = "month"
                        setupMood()
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })

        // Set up mood selector
        try {
            // Restores the timeframe kept in the companion field. getTabAt returns null when the
            // index has no tab; the !! then throws and the empty catch leaves the current tab as
            // it is. onResume redraws the card whether or not this selection fires the listener.
            if (selectedMoodTimeframe != null && selectedMoodTimeframe != "week") {
                val tab = moodTimeframeTabs.getTabAt(1)
                tab!!.select()
            } else {
                val tab = moodTimeframeTabs.getTabAt(0)
                tab!!.select()
            }
        } catch (e: Exception) {}

        // The time views are bound before the time tab is selected below, for the same reason: the
        // listener calls setupTimeSpent.
        minutesTimeframeTabs = findViewById(R.id.minutesTimeframeTabs)
        weeklyProgressChartYAxis1 = findViewById(R.id.weeklyProgressChartYAxis1)
        weeklyProgressChartYAxis2 = findViewById(R.id.weeklyProgressChartYAxis2)
        weeklyProgressChartYAxis3 = findViewById(R.id.weeklyProgressChartYAxis3)
        weeklyProgressChartYAxis4 = findViewById(R.id.weeklyProgressChartYAxis4)
        weeklyProgressChart = findViewById(R.id.weeklyProgressChart)
        weeklyProgressChartLabel1 = findViewById(R.id.weeklyProgressChartLabel1)
        weeklyProgressChartLabel2 = findViewById(R.id.weeklyProgressChartLabel2)
        weeklyProgressChartLabel3 = findViewById(R.id.weeklyProgressChartLabel3)
        weeklyProgressChartLabel4 = findViewById(R.id.weeklyProgressChartLabel4)
        weeklyProgressChartLabel5 = findViewById(R.id.weeklyProgressChartLabel5)
        weeklyProgressChartLabel6 = findViewById(R.id.weeklyProgressChartLabel6)
        weeklyProgressChartLabel7 = findViewById(R.id.weeklyProgressChartLabel7)
        count_mins_timeframe_change = findViewById(R.id.count_mins_timeframe_change)
        count_mins_timeframe = findViewById(R.id.count_mins_timeframe)
        guided_change_timeframe = findViewById(R.id.guided_change_timeframe)
        guided_timeframe = findViewById(R.id.guided_timeframe)
        unguided_change_timeframe = findViewById(R.id.unguided_change_timeframe)
        unguided_timeframe = findViewById(R.id.unguided_timeframe)

        // Handle time selector
        minutesTimeframeTabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                when (tab.position) {
                    0 -> {
                        selectedDurationTimeframe = "week"
                        setupTimeSpent()
                    }
                    1 -> {
                        selectedDurationTimeframe = "month"
                        setupTimeSpent()
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })

        // Set up time selector
        try {
            // Same restore pattern as the mood tabs, keyed on selectedDurationTimeframe.
            if (selectedDurationTimeframe != null && selectedDurationTimeframe != "week") {
                val tab = minutesTimeframeTabs.getTabAt(1)
                tab!!.select()
            } else {
                val tab = minutesTimeframeTabs.getTabAt(0)
                tab!!.select()
            }
        } catch (e: Exception) {}

        smallheaderCalendar = findViewById(R.id.smallheaderCalendar)
        previous_month = findViewById(R.id.previous_month)
        next_month = findViewById(R.id.next_month)
        calendarView = findViewById(R.id.calendarView)

        // Observe calendar changes
        calendarView.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) { }

            override fun onPageSelected(position: Int) {
                // Each page is one month, counted from January 1998
                AppClass.history_selectedMonth = position % 12
                // This is the inverse of the setCurrentItem call in setupCalendar. For page 30, 30
                // % 12 = 6 is the zero-based Calendar month and 30 / 12 = 2 gives the year 1998 +
                // 2.
                AppClass.history_selectedYear = position / 12 + 1998

                // Update month text
                val c = Calendar.getInstance()
                // Read before the calendar is moved to the selected month, so this is the year of
                // today.
                val currentYear = c[Calendar.YEAR]

                c[AppClass.history_selectedYear, AppClass.history_selectedMonth] = 1


                // Months in the current year show only the month name; months in any other year
                // get the year number appended.
                if (AppClass.history_selectedYear == currentYear)
                    smallheaderCalendar.text = TimeTool.getFullMonthNameString(AppClass.history_selectedMonth)
                else smallheaderCalendar.text = TimeTool.getFullMonthNameString(AppClass.history_selectedMonth) + " " + AppClass.history_selectedYear
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })

        //Listeners
        close.setOnClickListener(this)
        add.setOnClickListener(this)
        levelsInfo.setOnClickListener(this)
        levelPhoto.setOnClickListener(this)
        previous_month.setOnClickListener(this)
        next_month.setOnClickListener(this)
    }

    /**
     * Every card is rebuilt here rather than in onCreate, so changes made on screens opened from
     * this one appear when the user comes back.
     */
    override fun onResume() {
        super.onResume()

        // Set up the level card
        setupLevel()

        // Set up stats card
        setupStats()

        // Setup mood card
        setupMood()

        // Setup time spent card
        setupTimeSpent()

        // Setup calendar card
        setupCalendar()
    }


    /**
     * Rebuilds the calendar pager on each resume and jumps to the month stored in AppClass, so the
     * viewed month survives leaving and reopening the screen.
     */
    private fun setupCalendar() {
        // Set up the history view
        calendarAdapter = CalendarPagerAdapter(supportFragmentManager, this)
        // A new adapter is built on every resume, and the field always points at the
        // latest one.
        calendarView.adapter = calendarAdapter
        // Converts the stored month and year back to a page index, e.g. year offset 2 and month 6
        // give 2 * 12 + 6 = 30; passing false jumps without a scroll animation.
        calendarView.setCurrentItem((AppClass.history_selectedYear - 1998) * 12 + AppClass.history_selectedMonth, false)
        // The pager becomes visible after 1500 ms; the no-argument Handler posts to the calling
        // thread's looper, which here is the main thread.
        Handler().postDelayed({
            calendarView.visibility = View.VISIBLE
        }, 1500)
    }

    private fun setupLevel() {
        // Runs in lifecycleScope, which cancels the work once the activity is destroyed.
        lifecycleScope.launch {
            // Get current level achievement
            val currentLevel = AchievementsData(applicationContext).getCurrentlyTrackingAchievement()

            // Update a few visual elements with current level information
            Glide.with(applicationContext)
                .load(AppClass.applicationPrefs!!.getString("fileserver", "https://fileserver.example/") + currentLevel!!.image)
                .into(levelPhoto)
            levelPhoto.tag = currentLevel.ID
            // Progress comes from a second AchievementsData instance and is converted to Float for
            // the circular bar.
            levelProgress.progress = AchievementsData(applicationContext).getCurrentlyTrackingProgress().toFloat()

            // An ID containing "streak" selects the streak wording; every other ID is treated as a
            // session-count level.
            if (currentLevel.ID.contains("streak")) {
                // Setup the streak card
                levelLabel.text = "MAINTAIN " + currentLevel.count + " DAY STREAK"
                val streakCount = StatisticsData().getStreakCount().toInt()
                // Remaining days = level count minus the streak truncated to whole days, e.g. a
                // 7-day level with a 3-day streak reads "4 more days".
                levelSubtitle.text = "Meditate for " + (currentLevel.count - streakCount) + " more days in a row to earn this level"
                levelTitle.text = currentLevel.title
            } else {
                // Setup the meditation card
                levelLabel.text = "MEDITATE " + currentLevel.count + " TIMES"
                val sessionCount = StatisticsData().getTotalStatisticsCount()
                // Remaining sessions are counted the same way, e.g. a level of 50 with 42 sessions
                // reads "8 more meditations".
                levelSubtitle.text = "Complete " + (currentLevel.count - sessionCount) + " more meditations to earn this level"
                levelTitle.text = currentLevel.title
            }
        }
    }

    /**
     * Fills the four headline figures from a fresh StatisticsData instance inside lifecycleScope.
     */
    private fun setupStats() {
        lifecycleScope.launch {
            // Display data
            val statisticsData = StatisticsData()
            // Only the integer part of the streak count is shown.
            streakStat.text = statisticsData.getStreakCount().toInt().toString()
            todayStat.text = statisticsData.getTodayMinutes().toString()
            sessionsStat.text = statisticsData.getTotalStatisticsCount().toString()
            durationStat.text = statisticsData.getTotalMinutes().toString()
        }
    }

    /**
     * Rebuilds the mood card from scratch on each call, from onResume or the mood tab listener. It
     * works in three passes: build the windows and slot map for the chosen timeframe, scan
     * journal3 once to fill the period totals and per-slot sums, then turn the sums into integer
     * averages for the icons and bars. Only view visibility and text carry over between calls.
     */
    private fun setupMood() {
        if (applicationContext == null) return

        // Maps a day (or week) of the year to its chart position
        val timeframes: MutableMap<Int, Int> = HashMap()

        // Set up chart mood variables, -3000 marks a slot without entries
        val weeklyMoodSanitiment = ArrayList<Int>()
        // Counts entries per slot so the slot sums can be averaged after the scan; both lists get
        // one element per slot, 4 or 7, in the same loop that fills the map.
        val weeklyMoodEntries = ArrayList<Int>()

        val currentTimeframeMinStatic: Long
        val currentTimeframeMaxStatic: Long
        val pastTimeframeMinStatic: Long
        val pastTimeframeMaxStatic: Long

        // Month view: four weekly slots, a current window ending today and a past window of equal
        // length just before it.
        if (selectedMoodTimeframe != null && selectedMoodTimeframe != "week") {
            // Setup user interface
            moodCurrentTitle.text = "This month"
            moodPastTitle.text = "Last month"

            // Monthly timeframe
            val tempCalendar = Calendar.getInstance()
            tempCalendar.timeInMillis = System.currentTimeMillis()
            // i counts down while the calendar steps back one week at a time, so this week gets
            // slot 3 and three weeks ago slot 0. tempCalendar keeps the default firstDayOfWeek,
            // like the cDate lookups in the scan, so week numbers on both sides agree.
            for (i in 3 downTo 0) {
                timeframes[tempCalendar[Calendar.WEEK_OF_YEAR]] = i
                weeklyMoodSanitiment.add(-3000)
                weeklyMoodEntries.add(0)
                // Seven calendar days is one week.
                tempCalendar.add(Calendar.DAY_OF_YEAR, -7)
            }

            // End of today
            val currentTimeframeMax = Calendar.getInstance()
            currentTimeframeMax.timeInMillis = System.currentTimeMillis()
            // firstDayOfWeek only affects week fields; this calendar is used for day and
            // time-of-day arithmetic.
            currentTimeframeMax.firstDayOfWeek = Calendar.MONDAY
            // Setting the time to 23:59:59.999 makes the end bound cover every millisecond of
            // today, matching the <= comparisons in the scan.
            currentTimeframeMax[Calendar.HOUR_OF_DAY] = 23
            currentTimeframeMax[Calendar.MINUTE] = 59
            currentTimeframeMax[Calendar.SECOND] = 59
            currentTimeframeMax[Calendar.MILLISECOND] = 999
            currentTimeframeMaxStatic = currentTimeframeMax.timeInMillis

            // Hide the other ones
            weeklyMoodIndicator7.visibility = View.GONE
            weeklyMoodChartLabel7.visibility = View.GONE
            weeklyMoodProgress7Holder.visibility = View.GONE
            weeklyMoodIndicator6.visibility = View.GONE
            weeklyMoodChartLabel6.visibility = View.GONE
            weeklyMoodProgress6Holder.visibility = View.GONE
            weeklyMoodIndicator5.visibility = View.GONE
            weeklyMoodChartLabel5.visibility = View.GONE
            weeklyMoodProgress5Holder.visibility = View.GONE

            // Update label names
            weeklyMoodChartLabel4.text = "This\nweek"
            weeklyMoodChartLabel3.text = "1 week\nago"
            weeklyMoodChartLabel2.text = "2 weeks\nago"
            weeklyMoodChartLabel1.text = "3 weeks\nago"

            // Start of the current period, 4 weeks ago
            currentTimeframeMax.add(Calendar.DAY_OF_YEAR, -28)
            currentTimeframeMax[Calendar.HOUR_OF_DAY] = 0
            currentTimeframeMax[Calendar.MINUTE] = 0
            currentTimeframeMax[Calendar.SECOND] = 0
            currentTimeframeMax[Calendar.MILLISECOND] = 0
            // The step is 28 days. With today as day D, the current window starts at D-28
            // 00:00:00.000 and spans 29 calendar days, while the chart has only four week slots.
            currentTimeframeMinStatic = currentTimeframeMax.timeInMillis
            // The current start is 00:00:00.000, so this lands on 23:59:59.999 of the day before,
            // and the two windows never overlap.
            currentTimeframeMax.add(Calendar.MILLISECOND, -1) // subtract 1 millisecond to end up in the previous period
            pastTimeframeMaxStatic = currentTimeframeMax.timeInMillis

            // Start of the past period, 8 weeks ago
            currentTimeframeMax.add(Calendar.DAY_OF_YEAR, -28)
            currentTimeframeMax[Calendar.HOUR_OF_DAY] = 0
            currentTimeframeMax[Calendar.MINUTE] = 0
            currentTimeframeMax[Calendar.SECOND] = 0
            currentTimeframeMax[Calendar.MILLISECOND] = 0
            // From D-29 23:59:59.999, 28 days back reaches D-57, so the past window spans 29 days,
            // the same length as the current one.
            pastTimeframeMinStatic = currentTimeframeMax.timeInMillis
        } else {
            // Setup user interface
            moodCurrentTitle.text = "This week"
            moodPastTitle.text = "Last week"

            // Weekly timeframe
            val tempCalendar = Calendar.getInstance()
            tempCalendar.timeInMillis = System.currentTimeMillis()
            // Today gets slot 6 and six days ago slot 0. The keys are days of the year, so the
            // seven keys stay distinct even across a year boundary.
            for (i in 6 downTo 0) {
                timeframes[tempCalendar[Calendar.DAY_OF_YEAR]] = i
                weeklyMoodSanitiment.add(-3000)
                weeklyMoodEntries.add(0)
                tempCalendar.add(Calendar.DAY_OF_YEAR, -1)
            }

            // End of today
            val currentTimeframeMax = Calendar.getInstance()
            currentTimeframeMax.timeInMillis = System.currentTimeMillis()
            currentTimeframeMax.firstDayOfWeek = Calendar.MONDAY
            currentTimeframeMax[Calendar.HOUR_OF_DAY] = 23
            currentTimeframeMax[Calendar.MINUTE] = 59
            currentTimeframeMax[Calendar.SECOND] = 59
            currentTimeframeMax[Calendar.MILLISECOND] = 999
            currentTimeframeMaxStatic = currentTimeframeMax.timeInMillis

            // Enable all the days of the week
            weeklyMoodIndicator7.visibility = View.VISIBLE
            weeklyMoodChartLabel7.visibility = View.VISIBLE
            weeklyMoodProgress7Holder.visibility = View.VISIBLE
            weeklyMoodIndicator6.visibility = View.VISIBLE
            weeklyMoodChartLabel6.visibility = View.VISIBLE
            weeklyMoodProgress6Holder.visibility = View.VISIBLE
            weeklyMoodIndicator5.visibility = View.VISIBLE
            weeklyMoodChartLabel5.visibility = View.VISIBLE
            weeklyMoodProgress5Holder.visibility = View.VISIBLE

            // Update label names
            weeklyMoodChartLabel7.text = currentTimeframeMax.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault())
            currentTimeframeMax.add(Calendar.DAY_OF_YEAR, -1)
            weeklyMoodChartLabel6.text = currentTimeframeMax.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault())
            currentTimeframeMax.add(Calendar.DAY_OF_YEAR, -1)
            weeklyMoodChartLabel5.text = currentTimeframeMax.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault())
            currentTimeframeMax.add(Calendar.DAY_OF_YEAR, -1)
            weeklyMoodChartLabel4.text = currentTimeframeMax.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault())
            currentTimeframeMax.add(Calendar.DAY_OF_YEAR, -1)
            weeklyMoodChartLabel3.text = currentTimeframeMax.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault())
            currentTimeframeMax.add(Calendar.DAY_OF_YEAR, -1)
            weeklyMoodChartLabel2.text = currentTimeframeMax.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault())
            currentTimeframeMax.add(Calendar.DAY_OF_YEAR, -1)
            weeklyMoodChartLabel1.text = currentTimeframeMax.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault())

            // Start of the current period, 6 days ago
            currentTimeframeMax[Calendar.HOUR_OF_DAY] = 0
            currentTimeframeMax[Calendar.MINUTE] = 0
            currentTimeframeMax[Calendar.SECOND] = 0
            currentTimeframeMax[Calendar.MILLISECOND] = 0
            // The current window runs from D-6 00:00:00.000 to D 23:59:59.999, seven whole days.
            currentTimeframeMinStatic = currentTimeframeMax.timeInMillis
            currentTimeframeMax.add(Calendar.MILLISECOND, -1) // subtract 1 millisecond to end up in the previous period
            pastTimeframeMaxStatic = currentTimeframeMax.timeInMillis

            // Start of the past period
            currentTimeframeMax.add(Calendar.DAY_OF_YEAR, -6)
            currentTimeframeMax[Calendar.HOUR_OF_DAY] = 0
            currentTimeframeMax[Calendar.MINUTE] = 0
            currentTimeframeMax[Calendar.SECOND] = 0
            currentTimeframeMax[Calendar.MILLISECOND] = 0
            // From D-7 23:59:59.999, six days back reaches D-13, so both weekly windows cover
            // seven days.
            pastTimeframeMinStatic = currentTimeframeMax.timeInMillis
        }

        // Set up a cursor for the moods
        val c = AppClass.applicationDatabase!!.rawQuery(
            "SELECT * FROM journal3 WHERE mood <> ''" + " AND " + "mood <> '-3000'" + " ORDER BY " + "timestamp" + " DESC",
            null
        )
        // Rows arrive newest first with empty and -3000 moods already filtered out; the scan below
        // depends on this order.
        val rowCount = c.count

        // Set up current period variables
        var totalSantimentsCurrentPeriod = 0
        var totalMoodEntriesCurrentPeriod = 0

        // Set up last period variables
        var totalSantimentsLastPeriod = 0
        var totalMoodEntriesLastPeriod = 0

        // Loop through all rows, newest first
        for (j in 0 until rowCount) {
            c.moveToPosition(j)
            // The timestamp is read as text and parsed, so a value that is not a whole number
            // makes toLong throw; it is compared directly with Calendar epoch milliseconds.
            val time = c.getString(c.getColumnIndexOrThrow("timestamp")).toLong()

            // Check if entry is from the current period
            if (time >= currentTimeframeMinStatic && time <= currentTimeframeMaxStatic) {
                // It is, add it to the sanitiment and help with mood logs
                totalMoodEntriesCurrentPeriod += 1
                // The mood column is summed as an integer, both into the period total and into the
                // row's chart slot.
                totalSantimentsCurrentPeriod += c.getInt(c.getColumnIndexOrThrow("mood"))

                val cDate = Calendar.getInstance()
                cDate.timeInMillis = time

                // Find the chart position of the entry
                val identifier: Int?
                identifier = if (selectedMoodTimeframe != null && selectedMoodTimeframe != "week") {
                    // An entry inside the window whose week or day has no slot gets null here and
                    // counts only toward the period totals.
                    timeframes[cDate[Calendar.WEEK_OF_YEAR]]
                } else {
                    timeframes[cDate[Calendar.DAY_OF_YEAR]]
                }
                identifier?.let {
                    // The first entry of a slot replaces the empty marker with 0 before adding, so
                    // the marker never enters the sum.
                    if (weeklyMoodSanitiment[identifier] == -3000) {
                        weeklyMoodSanitiment[identifier] = 0
                    }
                    weeklyMoodSanitiment[identifier] += c.getInt(c.getColumnIndexOrThrow("mood"))
                    weeklyMoodEntries[identifier] += 1
                }
            } else if (time >= pastTimeframeMinStatic && time <= pastTimeframeMaxStatic) {
                // It is from the last period
                totalMoodEntriesLastPeriod += 1
                // Past-period rows feed only the totals; the chart shows the current period alone.
                totalSantimentsLastPeriod += c.getInt(c.getColumnIndexOrThrow("mood"))
            } else {
                // A row in neither window ends the scan. With rows newest first and the past
                // window ending 1 ms before the current one starts, a row older than the past
                // window means every remaining row is older too.
                break
            }
        }

        // Close connection
        c.close()

        // Set emotions
        val emotionsLastPeriod = totalSantimentsLastPeriod / (max(1.0, totalMoodEntriesLastPeriod.toDouble())).toInt()

        // Set current and past period values
        if (totalMoodEntriesCurrentPeriod >= 1) {
            // Calculate average sanitiment over the current period
            val sanitimentsAverageCurrentPeriod = totalSantimentsCurrentPeriod / (max(1.0, totalMoodEntriesCurrentPeriod.toDouble())).toInt()

            // Set sanitiment for current period
            val moodModelCurrentPeriod = MoodsData().getMood(sanitimentsAverageCurrentPeriod)
            Glide.with(applicationContext)
                .load(moodModelCurrentPeriod.drawable)
                .into(moodCurrentIV)
            moodCurrentTV.text = moodModelCurrentPeriod.title
        } else {
            // With no entries in the window, a grey circle and a placeholder text replace the mood
            // icon.
            moodCurrentIV.setImageResource(R.drawable.circle_grey30)
            moodCurrentTV.text = "Not enough data"
        }

        // Display last period text
        if (totalMoodEntriesLastPeriod >= 1) {
            // Set sanitiment for last period
            val moodModel = MoodsData().getMood(emotionsLastPeriod)
            // This branch is chosen when last-period entries exist, like the current period,
            // which also checks its entry count.
            Glide.with(applicationContext)
                .load(moodModel.drawable)
                .into(moodPastIV)
            moodPastTV.text = moodModel.title
        } else {
            moodPastIV.setImageResource(R.drawable.circle_grey30)
            moodPastTV.text = "Not enough data"
        }

        // Loop through weekly range
        for (x in weeklyMoodSanitiment.indices) {
            // Slots still holding -3000 stay as they are; every other slot becomes its integer
            // average, e.g. moods 2 and -1 give 1 / 2 = 0.
            if (weeklyMoodSanitiment[x] != -3000) {
                weeklyMoodSanitiment[x] = weeklyMoodSanitiment[x] / max(1, weeklyMoodEntries[x])
            }
        }

        // Update active timeframe indicator
        if (selectedMoodTimeframe != null && selectedMoodTimeframe != "week") {
            // Set sanitiment for each week
            val moodModel1 = MoodsData().getMood(weeklyMoodSanitiment[0])
            // Each bar is the slot average shifted by +2 and floored at 0, so an average of 1
            // gives 3 and an empty slot at -3000 gives 0. Slot 0 is the week three weeks before
            // this one.
            weeklyMoodProgress1.progress = max(0, weeklyMoodSanitiment[0] + 2).toFloat()
            Glide.with(
                applicationContext
            )
                .load(moodModel1.drawable)
                .into(weeklyMoodIndicator1)
            val moodModel2 = MoodsData().getMood(weeklyMoodSanitiment[1])
            weeklyMoodProgress2.progress = max(0, weeklyMoodSanitiment[1] + 2).toFloat()
            Glide.with(
                applicationContext
            )
                .load(moodModel2.drawable)
                .into(weeklyMoodIndicator2)
            val moodModel3 = MoodsData().getMood(weeklyMoodSanitiment[2])
            weeklyMoodProgress3.progress = max(0, weeklyMoodSanitiment[2] + 2).toFloat()
            Glide.with(
                applicationContext
            )
                .load(moodModel3.drawable)
                .into(weeklyMoodIndicator3)
            val moodModel4 = MoodsData().getMood(weeklyMoodSanitiment[3])
            weeklyMoodProgress4.progress = max(0, weeklyMoodSanitiment[3] + 2).toFloat()
            Glide.with(
                applicationContext
            )
                .load(moodModel4.drawable)
                .into(weeklyMoodIndicator4)
        } else {
            // Set sanitiment for each day
            val moodModel1 = MoodsData().getMood(weeklyMoodSanitiment[0])
            // Same mapping per day: slot 0 is six days ago and slot 6, on column 7, is today.
            weeklyMoodProgress1.progress = max(0, weeklyMoodSanitiment[0] + 2).toFloat()
            Glide.with(
                applicationContext
            )
                .load(moodModel1.drawable)
                .into(weeklyMoodIndicator1)
            val moodModel2 = MoodsData().getMood(weeklyMoodSanitiment[1])
            weeklyMoodProgress2.progress = max(0, weeklyMoodSanitiment[1] + 2).toFloat()
            Glide.with(
                applicationContext
            )
                .load(moodModel2.drawable)
                .into(weeklyMoodIndicator2)
            val moodModel3 = MoodsData().getMood(weeklyMoodSanitiment[2])
            weeklyMoodProgress3.progress = max(0, weeklyMoodSanitiment[2] + 2).toFloat()
            Glide.with(
                applicationContext
            )
                .load(moodModel3.drawable)
                .into(weeklyMoodIndicator3)
            val moodModel4 = MoodsData().getMood(weeklyMoodSanitiment[3])
            weeklyMoodProgress4.progress = max(0, weeklyMoodSanitiment[3] + 2).toFloat()
            Glide.with(
                applicationContext
            )
                .load(moodModel4.drawable)
                .into(weeklyMoodIndicator4)
            val moodModel5 = MoodsData().getMood(weeklyMoodSanitiment[4])
            weeklyMoodProgress5.progress = max(0, weeklyMoodSanitiment[4] + 2).toFloat()
            Glide.with(
                applicationContext
            )
                .load(moodModel5.drawable)
                .into(weeklyMoodIndicator5)
            val moodModel6 = MoodsData().getMood(weeklyMoodSanitiment[5])
            weeklyMoodProgress6.progress = max(0, weeklyMoodSanitiment[5] + 2).toFloat()
            Glide.with(
                applicationContext
            )
                .load(moodModel6.drawable)
                .into(weeklyMoodIndicator6)
            val moodModel7 = MoodsData().getMood(weeklyMoodSanitiment[6])
            weeklyMoodProgress7.progress = max(0, weeklyMoodSanitiment[6] + 2).toFloat()
            Glide.with(
                applicationContext
            )
                .load(moodModel7.drawable)
                .into(weeklyMoodIndicator7)
        }
    }

    /**
     * Setting the chart
     */
    fun setupTimeSpent() {
        // Called from onResume and the minutes tab listener; each call clears and refills the
        // chart and all six card texts. Durations are summed in seconds per day slot for the line
        // chart and converted to rounded minutes only for the totals.
        if (applicationContext == null) return

        // Maps a day of the year to its chart position
        val timeframes: MutableMap<Int, Int> = HashMap()

        // Set up daily duration variables
        val dailyDurationCurrentPeriod = ArrayList<Int>()

        // Both windows are inclusive epoch-millisecond bounds, with the past window ending 1 ms
        // before the current one starts.
        val currentTimeframeMinStatic: Long
        val currentTimeframeMaxStatic: Long
        val pastTimeframeMinStatic: Long
        val pastTimeframeMaxStatic: Long

        // Month view: 30 daily slots, with today in slot 29 and 29 days ago in slot 0.
        if (selectedDurationTimeframe != null && selectedDurationTimeframe != "week") {
            // For the last 30 days
            val tempCalendar = Calendar.getInstance()
            tempCalendar.timeInMillis = System.currentTimeMillis()
            for (i in 29 downTo 0) {
                timeframes[tempCalendar[Calendar.DAY_OF_YEAR]] = i
                dailyDurationCurrentPeriod.add(0)
                tempCalendar.add(Calendar.DAY_OF_YEAR, -1)
            }

            // End of today
            val currentTimeframeMax = Calendar.getInstance()
            currentTimeframeMax.timeInMillis = System.currentTimeMillis()
            currentTimeframeMax.firstDayOfWeek = Calendar.MONDAY
            currentTimeframeMax[Calendar.HOUR_OF_DAY] = 23
            currentTimeframeMax[Calendar.MINUTE] = 59
            currentTimeframeMax[Calendar.SECOND] = 59
            currentTimeframeMax[Calendar.MILLISECOND] = 999
            currentTimeframeMaxStatic = currentTimeframeMax.timeInMillis

            // Update labels
            weeklyProgressChartLabel7.text = currentTimeframeMax.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()) + " " + currentTimeframeMax[Calendar.DAY_OF_MONTH]
            // The seven labels are five days apart and reach from today back to D-30.
            // Labels 6, 4 and 2 are hidden, which leaves today, D-10, D-20 and D-30 showing.
            currentTimeframeMax.add(Calendar.DAY_OF_YEAR, -5)
            // Labels 6, 4 and 2 are hidden here and set visible again in the week branch, since
            // the views keep their last visibility between calls.
            weeklyProgressChartLabel6.visibility = View.GONE
            weeklyProgressChartLabel6.text = currentTimeframeMax.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()) + " " + currentTimeframeMax[Calendar.DAY_OF_MONTH]
            currentTimeframeMax.add(Calendar.DAY_OF_YEAR, -5)
            weeklyProgressChartLabel5.text = currentTimeframeMax.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()) + " " + currentTimeframeMax[Calendar.DAY_OF_MONTH]
            currentTimeframeMax.add(Calendar.DAY_OF_YEAR, -5)
            weeklyProgressChartLabel4.visibility = View.GONE
            weeklyProgressChartLabel4.text = currentTimeframeMax.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()) + " " + currentTimeframeMax[Calendar.DAY_OF_MONTH]
            currentTimeframeMax.add(Calendar.DAY_OF_YEAR, -5)
            weeklyProgressChartLabel3.text = currentTimeframeMax.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()) + " " + currentTimeframeMax[Calendar.DAY_OF_MONTH]
            currentTimeframeMax.add(Calendar.DAY_OF_YEAR, -5)
            weeklyProgressChartLabel2.visibility = View.GONE
            weeklyProgressChartLabel2.text = currentTimeframeMax.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()) + " " + currentTimeframeMax[Calendar.DAY_OF_MONTH]
            currentTimeframeMax.add(Calendar.DAY_OF_YEAR, -5)
            weeklyProgressChartLabel1.text = currentTimeframeMax.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()) + " " + currentTimeframeMax[Calendar.DAY_OF_MONTH]

            // Start of the current period
            currentTimeframeMax[Calendar.HOUR_OF_DAY] = 0
            currentTimeframeMax[Calendar.MINUTE] = 0
            currentTimeframeMax[Calendar.SECOND] = 0
            currentTimeframeMax[Calendar.MILLISECOND] = 0
            // After six five-day steps the calendar sits on D-30. The current window therefore
            // spans 31 days while the chart has 30 slots, and entries on D-30 count toward the
            // totals only.
            currentTimeframeMinStatic = currentTimeframeMax.timeInMillis
            currentTimeframeMax.add(Calendar.MILLISECOND, -1) // subtract 1 millisecond to end up in the previous period
            pastTimeframeMaxStatic = currentTimeframeMax.timeInMillis

            // Start of the past period
            currentTimeframeMax.add(Calendar.DAY_OF_YEAR, -30)
            currentTimeframeMax[Calendar.HOUR_OF_DAY] = 0
            currentTimeframeMax[Calendar.MINUTE] = 0
            currentTimeframeMax[Calendar.SECOND] = 0
            currentTimeframeMax[Calendar.MILLISECOND] = 0
            // The step is 30 days. From D-31 23:59:59.999 it reaches D-61, so the past
            // window also spans 31 days.
            pastTimeframeMinStatic = currentTimeframeMax.timeInMillis
        } else {
            // For the last 7 days
            val tempCalendar = Calendar.getInstance()
            tempCalendar.timeInMillis = System.currentTimeMillis()
            // Week view: seven daily slots, with today in slot 6 and six days ago in slot 0.
            for (i in 6 downTo 0) {
                timeframes[tempCalendar[Calendar.DAY_OF_YEAR]] = i
                dailyDurationCurrentPeriod.add(0)
                tempCalendar.add(Calendar.DAY_OF_YEAR, -1)
            }

            // End of today
            val currentTimeframeMax = Calendar.getInstance()
            currentTimeframeMax.timeInMillis = System.currentTimeMillis()
            currentTimeframeMax.firstDayOfWeek = Calendar.MONDAY
            currentTimeframeMax[Calendar.HOUR_OF_DAY] = 23
            currentTimeframeMax[Calendar.MINUTE] = 59
            currentTimeframeMax[Calendar.SECOND] = 59
            currentTimeframeMax[Calendar.MILLISECOND] = 999
            currentTimeframeMaxStatic = currentTimeframeMax.timeInMillis

            // Update labels
            weeklyProgressChartLabel7.text = currentTimeframeMax.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault())
            currentTimeframeMax.add(Calendar.DAY_OF_YEAR, -1)
            weeklyProgressChartLabel6.visibility = View.VISIBLE
            weeklyProgressChartLabel6.text = currentTimeframeMax.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault())
            currentTimeframeMax.add(Calendar.DAY_OF_YEAR, -1)
            weeklyProgressChartLabel5.text = currentTimeframeMax.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault())
            currentTimeframeMax.add(Calendar.DAY_OF_YEAR, -1)
            weeklyProgressChartLabel4.visibility = View.VISIBLE
            weeklyProgressChartLabel4.text = currentTimeframeMax.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault())
            currentTimeframeMax.add(Calendar.DAY_OF_YEAR, -1)
            weeklyProgressChartLabel3.text = currentTimeframeMax.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault())
            currentTimeframeMax.add(Calendar.DAY_OF_YEAR, -1)
            weeklyProgressChartLabel2.visibility = View.VISIBLE
            weeklyProgressChartLabel2.text = currentTimeframeMax.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault())
            currentTimeframeMax.add(Calendar.DAY_OF_YEAR, -1)
            weeklyProgressChartLabel1.text = currentTimeframeMax.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault())

            // Start of the current period, 6 days ago
            currentTimeframeMax[Calendar.HOUR_OF_DAY] = 0
            currentTimeframeMax[Calendar.MINUTE] = 0
            currentTimeframeMax[Calendar.SECOND] = 0
            currentTimeframeMax[Calendar.MILLISECOND] = 0
            currentTimeframeMinStatic = currentTimeframeMax.timeInMillis
            currentTimeframeMax.add(Calendar.MILLISECOND, -1) // subtract 1 millisecond to end up in the previous period
            pastTimeframeMaxStatic = currentTimeframeMax.timeInMillis

            // Start of the past period
            currentTimeframeMax.add(Calendar.DAY_OF_YEAR, -6)
            currentTimeframeMax[Calendar.HOUR_OF_DAY] = 0
            currentTimeframeMax[Calendar.MINUTE] = 0
            currentTimeframeMax[Calendar.SECOND] = 0
            currentTimeframeMax[Calendar.MILLISECOND] = 0
            // From D-7 23:59:59.999, six days back reaches D-13, giving a seven-day past window.
            pastTimeframeMinStatic = currentTimeframeMax.timeInMillis
        }

        // Set up a cursor for the statistics
        val c = AppClass.applicationDatabase!!.rawQuery(
            "SELECT * FROM statistics ORDER BY timeInMS DESC",
            null
        )
        // Statistics rows are read newest first by timeInMS, which the early break in the scan
        // depends on.
        val rowCount = c.count

        // Set up current period variables
        var totalCurrentPeriod = 0.0
        var totalGuidedCurrentPeriod = 0
        var totalUnguidedCurrentPeriod = 0

        // Set up last period variables
        var totalLastPeriod = 0.0
        var totalGuidedLastPeriod = 0
        var totalUnguidedLastPeriod = 0

        // Loop through all rows, newest first
        for (j in 0 until rowCount) {
            c.moveToPosition(j)
            // timeInMS is parsed from text like the mood timestamp, so it must hold a whole number
            // of epoch milliseconds.
            val time = c.getString(c.getColumnIndexOrThrow("timeInMS")).toLong()

            // Check if entry is from the current period
            if (time >= currentTimeframeMinStatic && time <= currentTimeframeMaxStatic) {
                // Every row in the window adds its seconds to the total; only rows whose extraone
                // is exactly "unguided" or "guided" are also counted as a session of that kind.
                totalCurrentPeriod += c.getInt(c.getColumnIndexOrThrow("durationInS")).toDouble()
                if (c.getString(c.getColumnIndexOrThrow("extraone")) == "unguided") {
                    totalUnguidedCurrentPeriod++
                } else if (c.getString(c.getColumnIndexOrThrow("extraone")) == "guided") {
                    totalGuidedCurrentPeriod++
                }

                // Add it to the daily range
                val cDate = Calendar.getInstance()
                cDate.timeInMillis = time
                // The row's seconds are added to its day's slot; a day with no slot, such as D-30
                // in the month view, is skipped.
                timeframes[cDate[Calendar.DAY_OF_YEAR]]?.let { dailyDurationCurrentPeriod.set(it, dailyDurationCurrentPeriod[it] + c.getInt(c.getColumnIndexOrThrow("durationInS"))) }
            } else if (time >= pastTimeframeMinStatic && time <= pastTimeframeMaxStatic) {
                // It is from the last period
                if (c.getString(c.getColumnIndexOrThrow("extraone")) == "unguided") {
                    totalUnguidedLastPeriod++
                } else if (c.getString(c.getColumnIndexOrThrow("extraone")) == "guided") {
                    totalGuidedLastPeriod++
                }
                totalLastPeriod += c.getInt(c.getColumnIndexOrThrow("durationInS")).toDouble()
            } else {
                // As in the mood scan, the first row in neither window ends the loop.
                break
            }
        }

        // Close connection
        c.close()

        // Prepare for graphing
        val values = ArrayList<Entry>()

        // Convert total duration in seconds to minutes
        val totalCurrentPeriodInMinutes = Math.round(totalCurrentPeriod / 60.0).toDouble()
        val totalLastPeriodInMinutes = Math.round(totalLastPeriod / 60.0).toDouble()

        // Loop through stats
        var highScore = 0
        // Slot values stay in seconds; highScore ends up as the largest daily sum and sets the
        // chart's top.
        for (x in dailyDurationCurrentPeriod.indices) {
            // Check if this is the new maximum
            if (dailyDurationCurrentPeriod[x] > highScore) highScore = dailyDurationCurrentPeriod[x]
            // Each slot becomes one point with x equal to its slot index, so x runs 0..6 or 0..29.
            values.add(Entry(x.toFloat(), dailyDurationCurrentPeriod[x].toFloat()))
        }

        // Add the data
        weeklyProgressChart.clear()
        weeklyProgressChart.isTouchEnabled = false
        weeklyProgressChart.setPadding(0, 0, 0, 0)
        weeklyProgressChart.legend.isEnabled = false
        weeklyProgressChart.description.isEnabled = false
        weeklyProgressChart.setDrawGridBackground(false)
        weeklyProgressChart.setPinchZoom(false)
        weeklyProgressChart.setScaleEnabled(false)

        // Set the axis
        val xAxis = weeklyProgressChart.xAxis
        xAxis.axisMinimum = 0f
        xAxis.setDrawLabels(false)
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setDrawAxisLine(false)
        xAxis.setDrawGridLines(false)
        val leftAxis = weeklyProgressChart.axisLeft
        // The axis top is set from the raw highScore, before the fallback below, so only the text
        // labels see the replaced value.
        leftAxis.axisMaximum = highScore.toFloat()
        leftAxis.axisMinimum = 0f
        // With no minutes in the window the labels are computed from 6,000 s, which reads 100, 66,
        // 33 and 0.
        if (highScore == 0) highScore = 100 * 60

        // Set up y-axis labels
        weeklyProgressChartYAxis4.text = Math.max(0.0, 1.0 * (highScore / 60f)).toInt().toString()
        weeklyProgressChartYAxis3.text = Math.max(0.0, 0.66 * (highScore / 60f)).toInt().toString()
        weeklyProgressChartYAxis2.text = Math.max(0.0, 0.33 * (highScore / 60f)).toInt().toString()
        weeklyProgressChartYAxis1.text = Math.max(0.0, (highScore / 60f) * 0.0).toInt().toString()
        leftAxis.setDrawLabels(false)
        leftAxis.setDrawAxisLine(false)
        leftAxis.setDrawGridLines(false)
        leftAxis.setDrawZeroLine(false)
        weeklyProgressChart.axisRight.isEnabled = false
        // The x range ends at the last slot index, so the points span the full chart width.
        if (selectedDurationTimeframe == null || selectedDurationTimeframe == "week") {
            xAxis.axisMaximum = 6f
        } else {
            xAxis.axisMaximum = 29f
        }
        val set1: LineDataSet

        // create a dataset and give it a type
        set1 = LineDataSet(values, "Meditative Minutes Dataset")
        set1.color = resources.getColor(R.color.primary)
        set1.lineWidth = 3f
        // HORIZONTAL_BEZIER draws a smoothed curve through the points; the gradient under it shows
        // because setDrawFilled is turned on.
        set1.mode = LineDataSet.Mode.HORIZONTAL_BEZIER
        set1.setCircleColor(resources.getColor(R.color.primary))
        set1.setDrawCircleHole(true)
        set1.setDrawIcons(false)
        set1.setDrawValues(false)
        set1.circleRadius = 5f
        set1.circleHoleRadius = 2f
        set1.fillDrawable = ContextCompat.getDrawable(applicationContext, R.drawable.gradient_chart)
        set1.setDrawFilled(true)
        val dataSets = ArrayList<ILineDataSet>()
        dataSets.add(set1)
        val dataLineData = LineData(dataSets)
        weeklyProgressChart.data = dataLineData
        var percentageChangeTotal = "0.0"
        var percentageChangeTotalUnguided = "0.0"
        var percentageChangeTotalGuided = "0.0"
        try {
            // Change = (current - past) / past * 100 with one decimal, e.g. 45 min now against 30
            // before gives "50.0". A past total of 0 skips the division and keeps "0.0".
            // Locale.ENGLISH keeps the decimal separator a period, which the "0.0" and "-" checks
            // below depend on.
            if (totalLastPeriodInMinutes != 0.0) percentageChangeTotal = String.format(Locale.ENGLISH, "%.1f", ((totalCurrentPeriodInMinutes - totalLastPeriodInMinutes) / totalLastPeriodInMinutes * 100))
        } catch (e: Exception) {
            percentageChangeTotal = "0.0"
        }
        try {
            // Guided and unguided changes compare session counts, not minutes: 3 sessions against
            // 4 gives "-25.0".
            if (totalGuidedLastPeriod != 0) percentageChangeTotalGuided = String.format(Locale.ENGLISH, "%.1f", (totalGuidedCurrentPeriod - totalGuidedLastPeriod).toDouble() / totalGuidedLastPeriod * 100)
        } catch (e: Exception) {
            percentageChangeTotalGuided = "0.0"
        }
        try {
            if (totalUnguidedLastPeriod != 0) percentageChangeTotalUnguided = String.format(Locale.ENGLISH, "%.1f", (totalUnguidedCurrentPeriod - totalUnguidedLastPeriod).toDouble() / totalUnguidedLastPeriod * 100)
        } catch (e: Exception) {
            percentageChangeTotalUnguided = "0.0"
        }
        // Under an hour the text is whole minutes; from 60 min it switches to hours and minutes,
        // e.g. 135 min is 2.25 h and shows "2h 15m".
        var minutesDurationCurrentPeriodString = totalCurrentPeriodInMinutes.toInt().toString() + " minutes"
        if (totalCurrentPeriodInMinutes >= 60) {
            val hours = totalCurrentPeriodInMinutes / 60.toDouble()
            val minutes = hours - floor(hours)
            minutesDurationCurrentPeriodString = floor(hours).toInt().toString() + "h " + floor(minutes * 60).toInt().toString() + "m"
        }

        // Update values
        if (percentageChangeTotal == "0.0") {
            count_mins_timeframe_change.text = ""
        } else {
            if (percentageChangeTotal.contains("-")) count_mins_timeframe_change.setTextColor(resources.getColor(R.color.red)) else {
                count_mins_timeframe_change.setTextColor(resources.getColor(R.color.primary))
                percentageChangeTotal = "+$percentageChangeTotal"
            }
            count_mins_timeframe_change.text = "$percentageChangeTotal%"
        }
        count_mins_timeframe.text = minutesDurationCurrentPeriodString
        // Same badge rule as the total, applied to the guided session change.
        if (percentageChangeTotalGuided == "0.0") {
            guided_change_timeframe.text = ""
        } else {
            if (percentageChangeTotalGuided.contains("-")) guided_change_timeframe.setTextColor(resources.getColor(R.color.red)) else {
                guided_change_timeframe.setTextColor(resources.getColor(R.color.primary))
                percentageChangeTotalGuided = "+$percentageChangeTotalGuided"
            }
            guided_change_timeframe.text = "$percentageChangeTotalGuided%"
        }
        guided_timeframe.text = "$totalGuidedCurrentPeriod sessions"
        // Same badge rule again, for the unguided session change.
        if (percentageChangeTotalUnguided == "0.0") {
            unguided_change_timeframe.text = ""
        } else {
            if (percentageChangeTotalUnguided.contains("-")) unguided_change_timeframe.setTextColor(resources.getColor(R.color.red)) else {
                unguided_change_timeframe.setTextColor(resources.getColor(R.color.primary))
                percentageChangeTotalUnguided = "+$percentageChangeTotalUnguided"
            }
            unguided_change_timeframe.text = "$percentageChangeTotalUnguided%"
        }
        unguided_timeframe.text = totalUnguidedCurrentPeriod.toString() + " sessions"
    }

    /**
     * Dispatches by view id across the six views registered in onCreate.
     */
    override fun onClick(v: View) {
        /**
         * Handle clicks
         */
        if (v.id == R.id.close) {
            finish()
        } else if (v.id == R.id.add) {
            // MainActivity.goingForward is set before each of the three forward navigations; close
            // only finishes this activity.
            MainActivity.goingForward = true
            val i = Intent(applicationContext, StatisticsNewActivity::class.java)
            startActivity(i)
        } else if (v.id == R.id.levelsInfo) {
            MainActivity.goingForward = true
            val i = Intent(applicationContext, LevelsActivity::class.java)
            startActivity(i)
        } else if (v.id == R.id.levelPhoto) {
            // Open up level info
            val uid = v.tag as String

            // Open up the level info activity
            MainActivity.goingForward = true
            val i =
                Intent(applicationContext, LevelInfoActivity::class.java).putExtra("lastLevelUID", uid)
            startActivity(i)
        } else if (v.id == R.id.previous_month) {
            // Moving the page fires onPageSelected, which updates the stored month and year and
            // the header text; ViewPager keeps the index within the adapter's page range.
            calendarView.currentItem = calendarView.currentItem - 1
        } else if (v.id == R.id.next_month) {
            calendarView.currentItem = calendarView.currentItem + 1
        }
    }

    override fun onAdapterItemClick(key: String, values: Array<String>) {
    }
}
