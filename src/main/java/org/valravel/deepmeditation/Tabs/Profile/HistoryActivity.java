/*
 * Shows a day-by-day history screen with a Monday-to-Sunday week strip, an expandable month pager
 * and a list of entries for the selected day. The selected day, month and year are static fields
 * on AppClass, so they outlive this activity; every setup method reads them, and a weekday tap or
 * an adapter "refreshSelected" callback writes them and then rebuilds the affected views.
 * setupWeekDates must run before setupWeekIndicators and setupWeekDots, because both read the
 * String[] date tags it stores on the seven day labels. The list's scroll position is also kept in
 * AppClass statics, written while scrolling and restored when the screen is created.
 */
package org.valravel.deepmeditation.Tabs.Profile;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.Calendar;
import java.util.HashMap;

import org.valravel.deepmeditation.AppClass;
import org.valravel.deepmeditation.Custom.IOnAdapterItemReact;
import org.valravel.deepmeditation.R;
import org.valravel.deepmeditation.Tabs.Meditate.Timer.MeditationTimerActivity;
import org.valravel.deepmeditation.Tabs.Profile.adapters.CalendarPagerAdapter;
import org.valravel.deepmeditation.Tabs.Profile.adapters.HistoryAdapter;
import org.valravel.deepmeditation.Tools.AnalyticsTool;
import org.valravel.deepmeditation.Tools.ContentLaunchTool;
import org.valravel.deepmeditation.Tools.TimeTool;

public class HistoryActivity extends AppCompatActivity implements View.OnClickListener, IOnAdapterItemReact{
    private RecyclerView historyRecyclerview;

    //tool bar buttons
    private ImageView close, expand;
    private TextView currentMonth;
    private LinearLayout monthNavigator, filterNavigator;
    private ImageView previous_month, next_month;

    //weekly calendar
    private LinearLayout weekDates;

    //expanded calendar
    private ViewPager calendarView;
    private CalendarPagerAdapter calendarAdapter;

    //month-related
    private RecyclerView.Adapter<HistoryAdapter.CustomViewHolder> mHistoryAdapter;
    /**
     * Year at creation time; a month title for this year omits the year, and any other year is
     * appended to the title.
     */
    int current_year;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the inflated layout
        // picks it up.
        setTheme(((AppClass) this.getApplication()).getDefaultTheme());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        //analytics
        HashMap<String, String> properties = new HashMap<>();
        properties.put("Screen Name", getClass().getSimpleName());
        new AnalyticsTool(getApplicationContext()).track("Screen Viewed", properties);

        //setup views
        close = findViewById(R.id.close);
        monthNavigator = findViewById(R.id.monthNavigator);
        filterNavigator = findViewById(R.id.filterNavigator);
        previous_month = findViewById(R.id.previous_month);
        next_month = findViewById(R.id.next_month);
        expand = findViewById(R.id.expand);
        currentMonth = findViewById(R.id.currentMonth);
        weekDates = findViewById(R.id.weekDates);
        calendarView = findViewById(R.id.calendarView);
        historyRecyclerview = findViewById(R.id.historyRecyclerview);

        final LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
        historyRecyclerview.setLayoutManager(llm);
        // A stored index of -1 means no position was saved, so the list starts at the top; any
        // failure while restoring is ignored.
        try { if (AppClass.historySegmentedRVPositionIndex != -1) {
            llm.scrollToPositionWithOffset(AppClass.historySegmentedRVPositionIndex, AppClass.historySegmentedRVTopView); } }
        catch (Exception ignore) {}
        historyRecyclerview.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                try {
                    int mRVFirstVisiblePosition = llm.findFirstVisibleItemPosition();
                    // A report of position 0 is saved only when the stored index is already 0 or
                    // 1. For example, with 5 stored, a report of 0 leaves 5 in place, so a
                    // transient top position cannot wipe a deeper saved one.
                    if (mRVFirstVisiblePosition != 0 || AppClass.historySegmentedRVPositionIndex <= 1) {
                        AppClass.historySegmentedRVPositionIndex = mRVFirstVisiblePosition;
                        View startView = recyclerView.getChildAt(0);
                        // The offset is the first child's top minus the top padding, which is
                        // negative when that row is partly scrolled off; it is the same value that
                        // scrollToPositionWithOffset takes back on creation.
                        AppClass.historySegmentedRVTopView = (startView == null) ? 0 : (startView.getTop() - recyclerView.getPaddingTop());
                    }
                } catch (Exception ignore) {}
            }
        });

        Calendar calendar = Calendar.getInstance();
        current_year = calendar.get(Calendar.YEAR);

        // The list adapter only needs the stored selection and this activity as its click
        // callback, so it does not depend on the day views bound below.
        setupHistory();

        //setup all week days
        dayLabel1 = findViewById(R.id.r1i1);
        dayLabel2 = findViewById(R.id.r1i2);
        dayLabel3 = findViewById(R.id.r1i3);
        dayLabel4 = findViewById(R.id.r1i4);
        dayLabel5 = findViewById(R.id.r1i5);
        dayLabel6 = findViewById(R.id.r1i6);
        dayLabel7 = findViewById(R.id.r1i7);
        daySpark1 = findViewById(R.id.r1i1sb);
        daySpark2 = findViewById(R.id.r1i2sb);
        daySpark3 = findViewById(R.id.r1i3sb);
        daySpark4 = findViewById(R.id.r1i4sb);
        daySpark5 = findViewById(R.id.r1i5sb);
        daySpark6 = findViewById(R.id.r1i6sb);
        daySpark7 = findViewById(R.id.r1i7sb);
        dayDot1 = findViewById(R.id.r1i1dot);
        dayDot2 = findViewById(R.id.r1i2dot);
        dayDot3 = findViewById(R.id.r1i3dot);
        dayDot4 = findViewById(R.id.r1i4dot);
        dayDot5 = findViewById(R.id.r1i5dot);
        dayDot6 = findViewById(R.id.r1i6dot);
        dayDot7 = findViewById(R.id.r1i7dot);

        // Index 0 is Monday through index 6 Sunday, matching the order in which setupWeekDates
        // fills the labels, so the loops can treat label, indicator and dot at one index as the
        // same day.
        allDates[0] = dayLabel1;
        allDates[1] = dayLabel2;
        allDates[2] = dayLabel3;
        allDates[3] = dayLabel4;
        allDates[4] = dayLabel5;
        allDates[5] = dayLabel6;
        allDates[6] = dayLabel7;

        allSparks[0] = daySpark1;
        allSparks[1] = daySpark2;
        allSparks[2] = daySpark3;
        allSparks[3] = daySpark4;
        allSparks[4] = daySpark5;
        allSparks[5] = daySpark6;
        allSparks[6] = daySpark7;

        allDots[0] = dayDot1;
        allDots[1] = dayDot2;
        allDots[2] = dayDot3;
        allDots[3] = dayDot4;
        allDots[4] = dayDot5;
        allDots[5] = dayDot6;
        allDots[6] = dayDot7;

        //setup week days w/dates
        setupWeekDates();

        //setup week days indicators
        setupWeekIndicators();

        //setup week days w/dots
        setupWeekDots();

        setupCalendar();

        calendarView.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override public void onPageScrollStateChanged(int state) {}
            @Override public void onPageSelected(int position) {
                // Page positions count months from January 1998: position = 12 * (year - 1998) +
                // zero-based month. For example, position 30 gives month index 30 % 12 = 6 and
                // year 1998 + 30 / 12 = 2000.
                int cm = position % 12; int cy = 1998 + (position / 12);
                AppClass.history_selectedMonth = cm; AppClass.history_selectedYear = cy;
                Calendar c = Calendar.getInstance(); c.set(AppClass.history_selectedYear,AppClass.history_selectedMonth,1);
                if (AppClass.history_selectedYear == current_year) { currentMonth.setText(TimeTool.getFullMonthNameString(AppClass.history_selectedMonth)); }
                else { currentMonth.setText(TimeTool.getFullMonthNameString(AppClass.history_selectedMonth) + " " + AppClass.history_selectedYear); }
            }
        });

        // Sets the initial title from the stored selection, because no page-change callback is
        // registered before setupCalendar sets the page.
        if (AppClass.history_selectedYear == current_year){currentMonth.setText(TimeTool.getFullMonthNameString(AppClass.history_selectedMonth));}
        else {currentMonth.setText(TimeTool.getFullMonthNameString(AppClass.history_selectedMonth) + " " + AppClass.history_selectedYear); }

        close.setOnClickListener(this);
        monthNavigator.setOnClickListener(this);
        filterNavigator.setOnClickListener(this);
        expand.setOnClickListener(this);
        previous_month.setOnClickListener(this);
        next_month.setOnClickListener(this);
        dayLabel1.setOnClickListener(this);
        dayLabel2.setOnClickListener(this);
        dayLabel3.setOnClickListener(this);
        dayLabel4.setOnClickListener(this);
        dayLabel5.setOnClickListener(this);
        dayLabel6.setOnClickListener(this);
        dayLabel7.setOnClickListener(this);
    }

    private void setupHistory(){
        mHistoryAdapter = new HistoryAdapter(getApplicationContext(), AppClass.history_selectedDate, AppClass.history_selectedMonth, AppClass.history_selectedYear, this);
        historyRecyclerview.setAdapter(mHistoryAdapter);
    }


    @Override
    public void onClick(View v) {
        int ID = v.getId();
        if (ID == R.id.close) { finish(); }
        else if (ID == R.id.expand) {
            // Toggles between two states: the week strip with the filter navigator, or the month
            // pager with the month navigator. The pager's visibility decides which state is
            // current.
            if (calendarView.getVisibility() == View.GONE) { weekDates.setVisibility(View.GONE); calendarView.setVisibility(View.VISIBLE); filterNavigator.setVisibility(View.GONE); monthNavigator.setVisibility(View.VISIBLE); } else { weekDates.setVisibility(View.VISIBLE); calendarView.setVisibility(View.GONE); filterNavigator.setVisibility(View.VISIBLE); monthNavigator.setVisibility(View.GONE);} }
        else if (ID == R.id.previous_month) { calendarView.setCurrentItem(calendarView.getCurrentItem()-1); }
        else if (ID == R.id.next_month) { calendarView.setCurrentItem(calendarView.getCurrentItem()+1); }
        else if (ID == R.id.r1i1 || ID == R.id.r1i2 || ID == R.id.r1i3 || ID == R.id.r1i4 || ID == R.id.r1i5 || ID == R.id.r1i6 || ID == R.id.r1i7) {
            // Each tag holds year, zero-based month (as Calendar.MONTH) and day of month as
            // strings, set by setupWeekDates.
            String[] dateArray = (String[]) v.getTag();
            AppClass.history_selectedYear = Integer.parseInt(dateArray[0]);
            AppClass.history_selectedMonth = Integer.parseInt(dateArray[1]);
            AppClass.history_selectedDate = Integer.parseInt(dateArray[2]);
            // A tapped day is always in the week already shown, so the labels and dots stay as
            // they are; only the highlight, the pager position and the list are rebuilt.
            setupWeekIndicators();
            setupCalendar();
            setupHistory();
        }
    }

    TextView dayLabel1;
    ImageView dayDot1;
    ImageView daySpark1;
    TextView dayLabel2;
    ImageView dayDot2;
    ImageView daySpark2;
    TextView dayLabel3;
    ImageView dayDot3;
    ImageView daySpark3;
    TextView dayLabel4;
    ImageView dayDot4;
    ImageView daySpark4;
    TextView dayLabel5;
    ImageView dayDot5;
    ImageView daySpark5;
    TextView dayLabel6;
    ImageView dayDot6;
    ImageView daySpark6;
    TextView dayLabel7;
    ImageView dayDot7;
    ImageView daySpark7;
    /**
     * Fixed at seven entries and filled in onCreate; the loops below assume every slot is set and
     * tagged.
     */
    TextView[] allDates = new TextView[7];
    ImageView[] allSparks = new ImageView[7];
    ImageView[] allDots = new ImageView[7];

    /**
     * Builds the Monday-first week that contains the stored selection, writing each day's number
     * as label text and its year, month and day as the tag.
     */
    private void setupWeekDates() {
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.set(Calendar.DAY_OF_MONTH, AppClass.history_selectedDate);
        calendar.set(Calendar.MONTH, AppClass.history_selectedMonth);
        calendar.set(Calendar.YEAR, AppClass.history_selectedYear);
        // forces the calendar to recompute its fields before moving to Monday
        calendar.get(Calendar.WEEK_OF_YEAR);
        // With Monday as the first day of the week, this moves back to that week's Monday. For
        // example, a selected Sunday moves back six days, and a selected Monday stays put.
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        dayLabel1.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
        dayLabel1.setTag(new String[] {String.valueOf(calendar.get(Calendar.YEAR)), String.valueOf(calendar.get(Calendar.MONTH)),String.valueOf(calendar.get(Calendar.DAY_OF_MONTH))});
        // add() rolls over month and year boundaries, so the labels can cross a month. For
        // example, starting on Monday the 30th of a 31-day month gives 30, 31, 1, 2, 3, 4, 5, and
        // the later tags carry the next month.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        dayLabel2.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
        dayLabel2.setTag(new String[] {String.valueOf(calendar.get(Calendar.YEAR)), String.valueOf(calendar.get(Calendar.MONTH)),String.valueOf(calendar.get(Calendar.DAY_OF_MONTH))});
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        dayLabel3.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
        dayLabel3.setTag(new String[] {String.valueOf(calendar.get(Calendar.YEAR)), String.valueOf(calendar.get(Calendar.MONTH)),String.valueOf(calendar.get(Calendar.DAY_OF_MONTH))});
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        dayLabel4.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
        dayLabel4.setTag(new String[] {String.valueOf(calendar.get(Calendar.YEAR)), String.valueOf(calendar.get(Calendar.MONTH)),String.valueOf(calendar.get(Calendar.DAY_OF_MONTH))});
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        dayLabel5.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
        dayLabel5.setTag(new String[] {String.valueOf(calendar.get(Calendar.YEAR)), String.valueOf(calendar.get(Calendar.MONTH)),String.valueOf(calendar.get(Calendar.DAY_OF_MONTH))});
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        dayLabel6.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
        dayLabel6.setTag(new String[] {String.valueOf(calendar.get(Calendar.YEAR)), String.valueOf(calendar.get(Calendar.MONTH)),String.valueOf(calendar.get(Calendar.DAY_OF_MONTH))});
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        dayLabel7.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
        dayLabel7.setTag(new String[] {String.valueOf(calendar.get(Calendar.YEAR)), String.valueOf(calendar.get(Calendar.MONTH)),String.valueOf(calendar.get(Calendar.DAY_OF_MONTH))});
    }


    /**
     * Gives each weekday one of three indicators: the selected day wins, then today, then the
     * plain activity indicator. Matching compares the tag strings with the stored selection and
     * with the current date.
     */
    private void setupWeekIndicators() {
        Calendar calendar = Calendar.getInstance();
        String today = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        String month = String.valueOf(calendar.get(Calendar.MONTH));
        String year = String.valueOf(calendar.get(Calendar.YEAR));

        for(int x=0; x<allDates.length; x++) {
            String[] dateChecker = (String[]) allDates[x].getTag();

            if (dateChecker[2].equals(String.valueOf(AppClass.history_selectedDate)) && dateChecker[1].equals(String.valueOf(AppClass.history_selectedMonth)) && dateChecker[0].equals(String.valueOf(AppClass.history_selectedYear))) {
                allSparks[x].setImageResource(R.drawable.history_selected_indicator);
                allDates[x].setTextColor(getResources().getColor(android.R.color.white));
            } else {
                allSparks[x].setImageResource(R.drawable.history_activity_indicator);
                // Unselected labels are white when the "dark_mode" preference is "on", or when it
                // is "automatic" (the default) and the system is in night mode; otherwise they use
                // the fixed dark colour.
                if (((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES &&
                        AppClass.applicationPrefs.getString("dark_mode", "automatic").equals("automatic")) || AppClass.applicationPrefs.getString("dark_mode", "automatic").equals("on"))
                    allDates[x].setTextColor(getResources().getColor(android.R.color.white));
                else{allDates[x].setTextColor(0xff111439);}
                if (dateChecker[2].equals(today) && dateChecker[1].equals(month) && dateChecker[0].equals(year)) {allSparks[x].setImageResource(R.drawable.history_today_indicator);}
                else {allSparks[x].setImageResource(R.drawable.history_activity_indicator); }
            }
        }
    }

    /**
     * Shows a dot under each weekday that has at least one record in its local-time day, from
     * midnight to 23:59:59.999 inclusive, both bounds given as epoch milliseconds.
     */
    private void setupWeekDots() {
        for(int x=0; x<allDates.length; x++) {
            String[] dateChecker = (String[]) allDates[x].getTag();
            int y = Integer.parseInt(dateChecker[0]);
            int m = Integer.parseInt(dateChecker[1]);
            int d = Integer.parseInt(dateChecker[2]);
            // Starts from the current time and overwrites every field from year down to
            // millisecond, so nothing from the current time leaks into the bound.
            Calendar start = Calendar.getInstance(); start.set(Calendar.YEAR, y); start.set(Calendar.MONTH, m); start.set(Calendar.DAY_OF_MONTH, d); start.set(Calendar.HOUR_OF_DAY, 0); start.set(Calendar.MINUTE, 0); start.set(Calendar.SECOND, 0); start.set(Calendar.MILLISECOND, 0);
            String rangeStart = String.valueOf(start.getTimeInMillis());
            start.set(Calendar.HOUR_OF_DAY, 23); start.set(Calendar.MINUTE, 59); start.set(Calendar.SECOND, 59); start.set(Calendar.MILLISECOND, 999);
            String rangeEnd = String.valueOf(start.getTimeInMillis());
            // Each of the four unioned selects takes the same start and end pair, hence eight
            // arguments. Journal rows count when not deleted and either have non-empty thoughts,
            // or have empty thoughts and a mood other than -3000. Only whether any row comes back
            // is used, not the count.
            Cursor cursor = AppClass.applicationDatabase.rawQuery("SELECT timeInMS AS timestamp FROM statistics WHERE timestamp >= ? AND timestamp <= ? UNION SELECT timestamp AS timestamp FROM history2 WHERE timestamp >= ? AND timestamp <= ? UNION SELECT timestamp AS timestamp FROM journal3 WHERE timestamp >= ? AND timestamp <= ? AND deleted='0' AND thoughts = '' AND mood <> -3000 UNION SELECT timestamp AS timestamp FROM journal3 WHERE timestamp >= ? AND timestamp <= ? AND deleted='0' AND thoughts <> ''", new String[]{rangeStart,rangeEnd,rangeStart,rangeEnd,rangeStart,rangeEnd,rangeStart,rangeEnd});
            if (cursor.getCount() > 0) {allDots[x].setVisibility(View.VISIBLE);}
            else {allDots[x].setVisibility(View.GONE); }
            // Closed on each pass, since a new cursor is opened for every one of the seven days.
            cursor.close();
        }
    }

    /**
     * A fresh adapter is built on each call, so the pages reflect the current stored selection.
     * The page formula is the inverse of the one in onPageSelected, and the page is set without
     * animation.
     */
    private void setupCalendar() {
        calendarAdapter = new  CalendarPagerAdapter(getSupportFragmentManager(), HistoryActivity.this);
        calendarView.setAdapter(calendarAdapter);
        calendarView.setCurrentItem((12 * (AppClass.history_selectedYear - 1998)) + AppClass.history_selectedMonth, false);
    }

    @Override
    public void onBackPressed() {
        // With the month pager open, Back first collapses it to the week strip through the same
        // toggle as the expand button; it only leaves the screen when the pager is already hidden.
        if (calendarView.getVisibility()==View.GONE) {super.onBackPressed();}
        else {expand.performClick();}
    }

    @Override
    public void onAdapterItemClick(String type, String[] info) {
        switch(type) {
            // The first three info entries are passed through unchanged to launch the chosen
            // content.
            case "launch_content" : new ContentLaunchTool(HistoryActivity.this).launchContent(info[0],info[1],info[2],null); break;
            case "launch_timer" : startActivity(new Intent(getApplicationContext(), MeditationTimerActivity.class)); break;
            // Only the day comes from info; month and year stay as the pager last stored them in
            // onPageSelected. The week strip is rebuilt in tag-first order, and then expand's
            // toggle runs, which collapses the month pager when it is open.
            case "refreshSelected" : AppClass.history_selectedDate = Integer.parseInt(info[0]); setupWeekDates(); setupWeekIndicators(); setupWeekDots(); expand.performClick(); setupCalendar(); setupHistory(); break;
        }
    }
}
