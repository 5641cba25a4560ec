/*
 * Shows one month of a history calendar as a fixed grid of six rows and seven columns that starts
 * on Monday, with days from the neighbouring months dimmed. newInstance puts the month and year in
 * the arguments, and onCreate reads them back. onCreateView then runs three steps in a fixed
 * order: setupTextViews collects the 126 cell views into three parallel 42-slot arrays,
 * formatDayValues writes day numbers and opacity, and setupStats queries the shared database to
 * mark days that have records, today and the selected day. setupStats finds cells by their text
 * and full opacity, so it only works after formatDayValues. Tapping an in-month day reports its
 * number through the callback.
 */
package org.valravel.deepmeditation.Tabs.Profile;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Calendar;

import org.valravel.deepmeditation.AppClass;
import org.valravel.deepmeditation.Custom.IOnAdapterItemReact;
import org.valravel.deepmeditation.R;

public class CalendarMonthFragment extends Fragment {

    /**
     * Both branches of onCreate overwrite these starting values, so they are never what the grid
     * shows once the fragment is created. month uses Calendar's zero-based numbering, since it is
     * passed to Calendar.set and compared with Calendar.MONTH values.
     */
    int month=9,year=2018;
    /**
     * Per instance, so each page uses the callback passed to its own newInstance call.
     */
    IOnAdapterItemReact callback;

   /**
    * Month and year go into the arguments bundle so they survive recreation, while the callback is
    * only kept in a field, which is why onCreate falls back to a host. The selected_* entries are
    * a snapshot of the AppClass selection at the moment the page is created.
    */
   public static CalendarMonthFragment newInstance(int month, int year, IOnAdapterItemReact callbackParam){

        CalendarMonthFragment fragment = new CalendarMonthFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("month",month);
        bundle.putInt("year",year);
        bundle.putInt("selected_date", AppClass.history_selectedDate);
        bundle.putInt("selected_month", AppClass.history_selectedMonth);
        bundle.putInt("selected_year", AppClass.history_selectedYear);
        // Set before the fragment is attached, so for a fresh instance it is already present when
        // onCreate runs and the host fallback there is skipped.
        fragment.callback = callbackParam;

        fragment.setArguments(bundle);
        return fragment;

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After a restore the callback is not set, so a host that implements it is used instead.
        if (callback == null && getParentFragment() instanceof IOnAdapterItemReact)
            callback = (IOnAdapterItemReact) getParentFragment();
        else if (callback == null && getActivity() instanceof IOnAdapterItemReact)
            callback = (IOnAdapterItemReact) getActivity();

        // Without arguments, for example an instance made with the plain constructor, the page
        // shows the current month and year in the device's default time zone.
        if(getArguments()==null){
            Calendar calendar = Calendar.getInstance();
            this.month = calendar.get(Calendar.MONTH);
            this.year = calendar.get(Calendar.YEAR);
        }
        else{
            // newInstance always writes both keys; Bundle.getInt would return 0 for a missing one.
            this.month = getArguments().getInt("month");
            this.year = getArguments().getInt("year");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

       // attachToRoot is false because the fragment manager adds the returned view to the
       // container itself.
       View returnView = inflater.inflate(R.layout.template_month,container,false);

       // Order matters: formatDayValues writes into the views that setupTextViews looked up, and
       // setupStats matches cells by the text and alpha that formatDayValues set. Swapping any two
       // steps gives a NullPointerException or wrong markers.
       setupTextViews(returnView);
       formatDayValues();
       setupStats();

       return returnView;
    }

    /**
     * Fields named rNiM, rNiMsb and rNiMdot are filled in setupTextViews from the same-named view
     * IDs. They are then copied into allDates, allSparks and allDots at index (N-1)*7 + (M-1).
     * After that, the code works only through the arrays.
     */
    TextView r1i1,r1i2,r1i3,r1i4,r1i5,r1i6,r1i7;
    TextView r2i1,r2i2,r2i3,r2i4,r2i5,r2i6,r2i7;
    TextView r3i1,r3i2,r3i3,r3i4,r3i5,r3i6,r3i7;
    TextView r4i1,r4i2,r4i3,r4i4,r4i5,r4i6,r4i7;
    TextView r5i1,r5i2,r5i3,r5i4,r5i5,r5i6,r5i7;
    TextView r6i1,r6i2,r6i3,r6i4,r6i5,r6i6,r6i7;

    ImageView r1i1sb,r1i2sb,r1i3sb,r1i4sb,r1i5sb,r1i6sb,r1i7sb;
    ImageView r2i1sb,r2i2sb,r2i3sb,r2i4sb,r2i5sb,r2i6sb,r2i7sb;
    ImageView r3i1sb,r3i2sb,r3i3sb,r3i4sb,r3i5sb,r3i6sb,r3i7sb;
    ImageView r4i1sb,r4i2sb,r4i3sb,r4i4sb,r4i5sb,r4i6sb,r4i7sb;
    ImageView r5i1sb,r5i2sb,r5i3sb,r5i4sb,r5i5sb,r5i6sb,r5i7sb;
    ImageView r6i1sb,r6i2sb,r6i3sb,r6i4sb,r6i5sb,r6i6sb,r6i7sb;

    ImageView r1i1dot,r1i2dot,r1i3dot,r1i4dot,r1i5dot,r1i6dot,r1i7dot;
    ImageView r2i1dot,r2i2dot,r2i3dot,r2i4dot,r2i5dot,r2i6dot,r2i7dot;
    ImageView r3i1dot,r3i2dot,r3i3dot,r3i4dot,r3i5dot,r3i6dot,r3i7dot;
    ImageView r4i1dot,r4i2dot,r4i3dot,r4i4dot,r4i5dot,r4i6dot,r4i7dot;
    ImageView r5i1dot,r5i2dot,r5i3dot,r5i4dot,r5i5dot,r5i6dot,r5i7dot;
    ImageView r6i1dot,r6i2dot,r6i3dot,r6i4dot,r6i5dot,r6i6dot,r6i7dot;

    /**
     * Parallel arrays: index k in each refers to the same cell, counted left to right and then top
     * to bottom. Forty-two cells always suffice, because a 31-day month starting on a Sunday needs
     * 6 + 31 = 37.
     */
    TextView []allDates = new TextView[42];
    ImageView[]allSparks = new ImageView[42];
    ImageView[]allDots = new ImageView[42];

    /**
     * Opened and closed within a single setupStats call.
     */
    private Cursor cursor;
    private int countOfStats;

    /**
     * Marks the grid for this fragment's month using one database query over the month's full
     * millisecond range, with every date taken in the default time zone.
     */
    private void setupStats(){

        Calendar calendar = Calendar.getInstance();
        // The range runs from the first millisecond of day 1 to the last millisecond of the last
        // day. For a 30-day month that is day 1 00:00:00.000 to day 30 23:59:59.999, so both
        // bounds are inclusive and none of the next month is included.
        calendar.set(Calendar.DAY_OF_MONTH,1);
        calendar.set(Calendar.MONTH,month);
        calendar.set(Calendar.YEAR,year);

        calendar.set(Calendar.HOUR_OF_DAY, 0); // for 24 hour format
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // The bounds are turned into strings because rawQuery only accepts String selection
        // arguments.
        String firstDate = String.valueOf(calendar.getTimeInMillis());

        int lastDayOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        calendar.set(Calendar.DAY_OF_MONTH, lastDayOfMonth);
        calendar.set(Calendar.HOUR_OF_DAY, 23); // for 24 hour format
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        String lastDate = String.valueOf(calendar.getTimeInMillis());

        // Collects distinct timestamps from three tables: every statistics and history2 row in
        // range, plus journal3 rows that are not deleted and either have thoughts or have empty
        // thoughts with a mood other than -3000. UNION drops duplicate timestamps across the four
        // selects. Each select needs its own pair of bounds, hence eight arguments in repeated
        // first/last order.
        String rawQuery = "SELECT timeInMS AS timestamp FROM statistics WHERE timestamp >= ? AND timestamp <= ? "+
                "UNION SELECT timestamp AS timestamp FROM history2 WHERE timestamp >= ? AND timestamp <= ? "+
                "UNION SELECT timestamp AS timestamp FROM journal3 WHERE timestamp >= ? AND timestamp <= ? AND deleted='0' AND thoughts = '' AND mood <> -3000 "+
                "UNION SELECT timestamp AS timestamp FROM journal3 WHERE timestamp >= ? AND timestamp <= ? AND deleted='0' AND thoughts <> '' " +
                        "ORDER BY timestamp ASC";

        cursor = AppClass.applicationDatabase.rawQuery(rawQuery,new String[]{firstDate,lastDate,firstDate,lastDate,firstDate,lastDate,firstDate,lastDate});
        // This counts distinct timestamps, not days; several can fall on the same day.
        countOfStats = cursor.getCount();

        // Today is read from a separate Calendar, so the today marker depends only on the device
        // clock.
        Calendar today = Calendar.getInstance();
        int tDayOfMonth = today.get(Calendar.DAY_OF_MONTH);
        int tMonth = today.get(Calendar.MONTH);
        int tYear = today.get(Calendar.YEAR);

        // Every dot is hidden first, so only days found below show one. The loop bound uses
        // allDates.length because the three arrays share length 42.
        for (int i = 0; i < allDates.length; i++)
            allDots[i].setVisibility(View.GONE);


        // Rows arrive sorted ascending, but order does not matter here: each row only switches one
        // dot on.
        for (int i = 0; i < countOfStats; i++) {

            cursor.moveToPosition(i);
            // The column is read as a string and parsed, so a value that is not a whole number
            // throws NumberFormatException.
            long timestamp = Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow("timestamp")));
            Calendar calendar1 = Calendar.getInstance();
            calendar1.setTimeInMillis(timestamp);
            // Only the day of the month is kept; the query range already limits rows to this month
            // and year, and both use the default time zone.
            int date = calendar1.get(Calendar.DAY_OF_MONTH);

            for (int j = 0; j < allDates.length; j++) {

                // Requiring full opacity skips dimmed neighbouring-month cells that carry the same
                // number, such as a 3 from the next month in the last row. Each in-month number
                // appears once, so the break stops at the only match, and several records on one
                // day reach the same cell.
                if ((allDates[j].getText()).equals(date+"") && allDates[j].getAlpha()==1f){
                    allDots[j].setVisibility(View.VISIBLE);
                    break;
                }
            }
        }

        for (int i = 0; i < allDates.length; i++) {
            // Today's indicator is set only when the shown month and year are the current ones,
            // and only on the in-month cell whose text is today's day.
            if ((allDates[i].getText()).equals(tDayOfMonth+"") && month==tMonth && year==tYear && allDates[i].getAlpha()==1f){
                allSparks[i].setImageResource(R.drawable.history_today_indicator);
                break;
            }
        }

        for (int l = 0; l < allDates.length; l++) {
            // This step runs after the today step, so when today is also the selected day, the
            // selected indicator replaces today's image on that spark view. The selection comes
            // from the shared AppClass fields as they are when the view is built.
            if ((allDates[l].getText()).equals(AppClass.history_selectedDate+"") && month==AppClass.history_selectedMonth && year==AppClass.history_selectedYear && allDates[l].getAlpha()==1f){
                allSparks[l].setImageResource(R.drawable.history_selected_indicator);
                allDates[l].setTextColor(getResources().getColor(android.R.color.white));
                break;
            }
        }
        // All rows have been read by now, and the cursor is not touched after this point.
        cursor.close();
    }

    /**
     * Looks up each cell's number text, spark image and dot image by ID in the inflated month
     * layout, then copies them into the three arrays in grid order. Every ID must exist in the
     * layout; findViewById returns null for a missing one, and a later loop over the arrays would
     * then fail.
     */
    private void setupTextViews(View view){
        r1i1 = view.findViewById(R.id.r1i1);
        r1i2 = view.findViewById(R.id.r1i2);
        r1i3 =view.findViewById(R.id.r1i3);
        r1i4 = view.findViewById(R.id.r1i4);
        r1i5 = view.findViewById(R.id.r1i5);
        r1i6 = view.findViewById(R.id.r1i6);
        r1i7 = view.findViewById(R.id.r1i7);

        r1i1sb = view.findViewById(R.id.r1i1sb);
        r1i2sb = view.findViewById(R.id.r1i2sb);
        r1i3sb =view.findViewById(R.id.r1i3sb);
        r1i4sb = view.findViewById(R.id.r1i4sb);
        r1i5sb = view.findViewById(R.id.r1i5sb);
        r1i6sb = view.findViewById(R.id.r1i6sb);
        r1i7sb = view.findViewById(R.id.r1i7sb);

        r1i1dot = view.findViewById(R.id.r1i1dot);
        r1i2dot = view.findViewById(R.id.r1i2dot);
        r1i3dot =view.findViewById(R.id.r1i3dot);
        r1i4dot = view.findViewById(R.id.r1i4dot);
        r1i5dot = view.findViewById(R.id.r1i5dot);
        r1i6dot = view.findViewById(R.id.r1i6dot);
        r1i7dot = view.findViewById(R.id.r1i7dot);


        r2i1 = view.findViewById(R.id.r2i1);
        r2i2 = view.findViewById(R.id.r2i2);
        r2i3 =view.findViewById(R.id.r2i3);
        r2i4 = view.findViewById(R.id.r2i4);
        r2i5 = view.findViewById(R.id.r2i5);
        r2i6 = view.findViewById(R.id.r2i6);
        r2i7 = view.findViewById(R.id.r2i7);

        r2i1sb = view.findViewById(R.id.r2i1sb);
        r2i2sb = view.findViewById(R.id.r2i2sb);
        r2i3sb =view.findViewById(R.id.r2i3sb);
        r2i4sb = view.findViewById(R.id.r2i4sb);
        r2i5sb = view.findViewById(R.id.r2i5sb);
        r2i6sb = view.findViewById(R.id.r2i6sb);
        r2i7sb = view.findViewById(R.id.r2i7sb);


        r2i1dot = view.findViewById(R.id.r2i1dot);
        r2i2dot = view.findViewById(R.id.r2i2dot);
        r2i3dot =view.findViewById(R.id.r2i3dot);
        r2i4dot = view.findViewById(R.id.r2i4dot);
        r2i5dot = view.findViewById(R.id.r2i5dot);
        r2i6dot = view.findViewById(R.id.r2i6dot);
        r2i7dot = view.findViewById(R.id.r2i7dot);

        r3i1 = view.findViewById(R.id.r3i1);
        r3i2 = view.findViewById(R.id.r3i2);
        r3i3 =view.findViewById(R.id.r3i3);
        r3i4 = view.findViewById(R.id.r3i4);
        r3i5 = view.findViewById(R.id.r3i5);
        r3i6 = view.findViewById(R.id.r3i6);
        r3i7 = view.findViewById(R.id.r3i7);

        r3i1sb = view.findViewById(R.id.r3i1sb);
        r3i2sb = view.findViewById(R.id.r3i2sb);
        r3i3sb =view.findViewById(R.id.r3i3sb);
        r3i4sb = view.findViewById(R.id.r3i4sb);
        r3i5sb = view.findViewById(R.id.r3i5sb);
        r3i6sb = view.findViewById(R.id.r3i6sb);
        r3i7sb = view.findViewById(R.id.r3i7sb);


        r3i1dot = view.findViewById(R.id.r3i1dot);
        r3i2dot = view.findViewById(R.id.r3i2dot);
        r3i3dot =view.findViewById(R.id.r3i3dot);
        r3i4dot = view.findViewById(R.id.r3i4dot);
        r3i5dot = view.findViewById(R.id.r3i5dot);
        r3i6dot = view.findViewById(R.id.r3i6dot);
        r3i7dot = view.findViewById(R.id.r3i7dot);

        r4i1 = view.findViewById(R.id.r4i1);
        r4i2 = view.findViewById(R.id.r4i2);
        r4i3 =view.findViewById(R.id.r4i3);
        r4i4 = view.findViewById(R.id.r4i4);
        r4i5 = view.findViewById(R.id.r4i5);
        r4i6 = view.findViewById(R.id.r4i6);
        r4i7 = view.findViewById(R.id.r4i7);

        r4i1sb = view.findViewById(R.id.r4i1sb);
        r4i2sb = view.findViewById(R.id.r4i2sb);
        r4i3sb =view.findViewById(R.id.r4i3sb);
        r4i4sb = view.findViewById(R.id.r4i4sb);
        r4i5sb = view.findViewById(R.id.r4i5sb);
        r4i6sb = view.findViewById(R.id.r4i6sb);
        r4i7sb = view.findViewById(R.id.r4i7sb);

        r4i1dot = view.findViewById(R.id.r4i1dot);
        r4i2dot = view.findViewById(R.id.r4i2dot);
        r4i3dot =view.findViewById(R.id.r4i3dot);
        r4i4dot = view.findViewById(R.id.r4i4dot);
        r4i5dot = view.findViewById(R.id.r4i5dot);
        r4i6dot = view.findViewById(R.id.r4i6dot);
        r4i7dot = view.findViewById(R.id.r4i7dot);

        r5i1 = view.findViewById(R.id.r5i1);
        r5i2 = view.findViewById(R.id.r5i2);
        r5i3 =view.findViewById(R.id.r5i3);
        r5i4 = view.findViewById(R.id.r5i4);
        r5i5 = view.findViewById(R.id.r5i5);
        r5i6 = view.findViewById(R.id.r5i6);
        r5i7 = view.findViewById(R.id.r5i7);

        r5i1sb = view.findViewById(R.id.r5i1sb);
        r5i2sb = view.findViewById(R.id.r5i2sb);
        r5i3sb =view.findViewById(R.id.r5i3sb);
        r5i4sb = view.findViewById(R.id.r5i4sb);
        r5i5sb = view.findViewById(R.id.r5i5sb);
        r5i6sb = view.findViewById(R.id.r5i6sb);
        r5i7sb = view.findViewById(R.id.r5i7sb);

        r5i1dot = view.findViewById(R.id.r5i1dot);
        r5i2dot = view.findViewById(R.id.r5i2dot);
        r5i3dot =view.findViewById(R.id.r5i3dot);
        r5i4dot = view.findViewById(R.id.r5i4dot);
        r5i5dot = view.findViewById(R.id.r5i5dot);
        r5i6dot = view.findViewById(R.id.r5i6dot);
        r5i7dot = view.findViewById(R.id.r5i7dot);

        r6i1 = view.findViewById(R.id.r6i1);
        r6i2 = view.findViewById(R.id.r6i2);
        r6i3 =view.findViewById(R.id.r6i3);
        r6i4 = view.findViewById(R.id.r6i4);
        r6i5 = view.findViewById(R.id.r6i5);
        r6i6 = view.findViewById(R.id.r6i6);
        r6i7 = view.findViewById(R.id.r6i7);

        r6i1sb = view.findViewById(R.id.r6i1sb);
        r6i2sb = view.findViewById(R.id.r6i2sb);
        r6i3sb =view.findViewById(R.id.r6i3sb);
        r6i4sb = view.findViewById(R.id.r6i4sb);
        r6i5sb = view.findViewById(R.id.r6i5sb);
        r6i6sb = view.findViewById(R.id.r6i6sb);
        r6i7sb = view.findViewById(R.id.r6i7sb);

        r6i1dot = view.findViewById(R.id.r6i1dot);
        r6i2dot = view.findViewById(R.id.r6i2dot);
        r6i3dot =view.findViewById(R.id.r6i3dot);
        r6i4dot = view.findViewById(R.id.r6i4dot);
        r6i5dot = view.findViewById(R.id.r6i5dot);
        r6i6dot = view.findViewById(R.id.r6i6dot);
        r6i7dot = view.findViewById(R.id.r6i7dot);

        // Row-major order: the first seven slots hold the first row's cells, the next seven the
        // second row's, and so on. formatDayValues relies on this to compute positions such as
        // difference + max + i.
        allDates[0] = r1i1;
        allDates[1] = r1i2;
        allDates[2] = r1i3;
        allDates[3] = r1i4;
        allDates[4] = r1i5;
        allDates[5] = r1i6;
        allDates[6] = r1i7;

        allDates[7] = r2i1;
        allDates[8] = r2i2;
        allDates[9] = r2i3;
        allDates[10] = r2i4;
        allDates[11] = r2i5;
        allDates[12] = r2i6;
        allDates[13] = r2i7;

        allDates[14] = r3i1;
        allDates[15] = r3i2;
        allDates[16] = r3i3;
        allDates[17] = r3i4;
        allDates[18] = r3i5;
        allDates[19] = r3i6;
        allDates[20] = r3i7;

        allDates[21] = r4i1;
        allDates[22] = r4i2;
        allDates[23] = r4i3;
        allDates[24] = r4i4;
        allDates[25] = r4i5;
        allDates[26] = r4i6;
        allDates[27] = r4i7;

        allDates[28] = r5i1;
        allDates[29] = r5i2;
        allDates[30] = r5i3;
        allDates[31] = r5i4;
        allDates[32] = r5i5;
        allDates[33] = r5i6;
        allDates[34] = r5i7;

        allDates[35] = r6i1;
        allDates[36] = r6i2;
        allDates[37] = r6i3;
        allDates[38] = r6i4;
        allDates[39] = r6i5;
        allDates[40] = r6i6;
        allDates[41] = r6i7;

        allSparks[0] = r1i1sb;
        allSparks[1] = r1i2sb;
        allSparks[2] = r1i3sb;
        allSparks[3] = r1i4sb;
        allSparks[4] = r1i5sb;
        allSparks[5] = r1i6sb;
        allSparks[6] = r1i7sb;

        allSparks[7] = r2i1sb;
        allSparks[8] = r2i2sb;
        allSparks[9] = r2i3sb;
        allSparks[10] = r2i4sb;
        allSparks[11] = r2i5sb;
        allSparks[12] = r2i6sb;
        allSparks[13] = r2i7sb;

        allSparks[14] = r3i1sb;
        allSparks[15] = r3i2sb;
        allSparks[16] = r3i3sb;
        allSparks[17] = r3i4sb;
        allSparks[18] = r3i5sb;
        allSparks[19] = r3i6sb;
        allSparks[20] = r3i7sb;

        allSparks[21] = r4i1sb;
        allSparks[22] = r4i2sb;
        allSparks[23] = r4i3sb;
        allSparks[24] = r4i4sb;
        allSparks[25] = r4i5sb;
        allSparks[26] = r4i6sb;
        allSparks[27] = r4i7sb;

        allSparks[28] = r5i1sb;
        allSparks[29] = r5i2sb;
        allSparks[30] = r5i3sb;
        allSparks[31] = r5i4sb;
        allSparks[32] = r5i5sb;
        allSparks[33] = r5i6sb;
        allSparks[34] = r5i7sb;

        allSparks[35] = r6i1sb;
        allSparks[36] = r6i2sb;
        allSparks[37] = r6i3sb;
        allSparks[38] = r6i4sb;
        allSparks[39] = r6i5sb;
        allSparks[40] = r6i6sb;
        allSparks[41] = r6i7sb;

        allDots[0] = r1i1dot;
        allDots[1] = r1i2dot;
        allDots[2] = r1i3dot;
        allDots[3] = r1i4dot;
        allDots[4] = r1i5dot;
        allDots[5] = r1i6dot;
        allDots[6] = r1i7dot;

        allDots[7] = r2i1dot;
        allDots[8] = r2i2dot;
        allDots[9] = r2i3dot;
        allDots[10] = r2i4dot;
        allDots[11] = r2i5dot;
        allDots[12] = r2i6dot;
        allDots[13] = r2i7dot;

        allDots[14] = r3i1dot;
        allDots[15] = r3i2dot;
        allDots[16] = r3i3dot;
        allDots[17] = r3i4dot;
        allDots[18] = r3i5dot;
        allDots[19] = r3i6dot;
        allDots[20] = r3i7dot;

        allDots[21] = r4i1dot;
        allDots[22] = r4i2dot;
        allDots[23] = r4i3dot;
        allDots[24] = r4i4dot;
        allDots[25] = r4i5dot;
        allDots[26] = r4i6dot;
        allDots[27] = r4i7dot;

        allDots[28] = r5i1dot;
        allDots[29] = r5i2dot;
        allDots[30] = r5i3dot;
        allDots[31] = r5i4dot;
        allDots[32] = r5i5dot;
        allDots[33] = r5i6dot;
        allDots[34] = r5i7dot;

        allDots[35] = r6i1dot;
        allDots[36] = r6i2dot;
        allDots[37] = r6i3dot;
        allDots[38] = r6i4dot;
        allDots[39] = r6i5dot;
        allDots[40] = r6i6dot;
        allDots[41] = r6i7dot;
    }

    /**
     * Writes a day number into every cell and dims the cells outside the month. All 42 cells first
     * get consecutive numbers shifted by difference, and then the leading and trailing cells are
     * overwritten with the previous and next month's numbers.
     */
    private void formatDayValues(){
        Calendar calendar = Calendar.getInstance();
        // setFirstDayOfWeek does not change the DAY_OF_WEEK values read below, where Sunday is
        // still 1 and Monday 2. The Monday start comes from the arithmetic that follows.
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.set(year,month,1); //set the selected month and put the 1st date of month
        int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH); //get max of selected month

        int dayLook = calendar.get(Calendar.DAY_OF_WEEK);
        // Sunday becomes 8, so difference runs from 0 for Monday to 6 for Sunday and equals the
        // number of leading cells before day 1.
        if(dayLook==1)dayLook = 8;
        int difference = dayLook - 2; //difference between monday(#2) and our date

        // The calendar sits on day 1 here, so stepping back one month lands inside the previous
        // month, and getActualMaximum gives that month's length.
        calendar.add(Calendar.MONTH,-1);
        int previousMonthMonthDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        //monday (day#2) is the starting point in our custom calendar view
        //we set 1st,2nd,3rd... of the chosen month
        r1i1.setText(1 - difference+"");
        // Cell k (0-based, counting the r1i1 line above as cell 0) gets k + 1 - difference. For
        // example, a month starting on Wednesday gives dayLook 4 and difference 2, so the first
        // row reads -1, 0, 1, 2, 3, 4, 5 until the loops below replace the values outside the
        // month.
        r1i2.setText(2 - difference+"");
        r1i3.setText(3 - difference+"");
        r1i4.setText(4 - difference+"");
        r1i5.setText(5 - difference+"");
        r1i6.setText(6 - difference+"");
        r1i7.setText(7 - difference+"");

        r2i1.setText(8 - difference+"");
        r2i2.setText(9 - difference+"");
        r2i3.setText(10 - difference+"");
        r2i4.setText(11 - difference+"");
        r2i5.setText(12 - difference+"");
        r2i6.setText(13 - difference+"");
        r2i7.setText(14 - difference+"");

        r3i1.setText(15 - difference+"");
        r3i2.setText(16 - difference+"");
        r3i3.setText(17 - difference+"");
        r3i4.setText(18 - difference+"");
        r3i5.setText(19 - difference+"");
        r3i6.setText(20 - difference+"");
        r3i7.setText(21 - difference+"");

        r4i1.setText(22 - difference+"");
        r4i2.setText(23 - difference+"");
        r4i3.setText(24 - difference+"");
        r4i4.setText(25 - difference+"");
        r4i5.setText(26 - difference+"");
        r4i6.setText(27 - difference+"");
        r4i7.setText(28 - difference+"");

        r5i1.setText(29 - difference+"");
        r5i2.setText(30 - difference+"");
        r5i3.setText(31 - difference+"");
        r5i4.setText(32 - difference+"");
        r5i5.setText(33 - difference+"");
        r5i6.setText(34 - difference+"");
        r5i7.setText(35 - difference+"");

        r6i1.setText(36 - difference+"");
        r6i2.setText(37 - difference+"");
        r6i3.setText(38 - difference+"");
        r6i4.setText(39 - difference+"");
        r6i5.setText(40 - difference+"");
        r6i6.setText(41 - difference+"");
        r6i7.setText(42 - difference+"");

        //number of cells left for dates of the next month
        int differenceFromNextMonth = 42 - max - difference;


        //loop for setting the numbers of dates from previous month
        for(int i=0;i<difference;i++){
            // With difference 2 and a 31-day previous month, cells 0 and 1 become 30 and 31. The
            // 0.15 alpha is what setupStats and the click setup use to tell these cells from
            // in-month ones.
            allDates[i].setText(previousMonthMonthDays-difference+1+i+"");
            allDates[i].setAlpha(0.15f);
        }

        //loop for setting the numbers of dates from next month
        for(int i=0;i<differenceFromNextMonth;i++){
            // Cell difference + max - 1 holds the month's last day, so the next month starts right
            // after it. A 31-day month with difference 2 leaves 42 - 31 - 2 = 9 cells, indices 33
            // to 41, numbered 1 to 9. The count is at least 5, so this loop always runs.
            allDates[difference+max+i].setText((i+1)+"");
            allDates[difference+max+i].setAlpha(0.15f);
        }

        for (TextView textView : allDates) {

                // Only in-month cells, still at full opacity in the freshly inflated view, become
                // clickable. The tag is a one-element array holding the day number as displayed,
                // and it is what the callback receives.
                if (textView.getAlpha() == 1.0f) {
                    textView.setTag(new String[]{textView.getText().toString()});
                    textView.setOnClickListener((v) -> {
                        // The callback is checked on each tap rather than once here, so a page
                        // without one ignores taps instead of throwing.
                        if (callback != null)
                            callback.onAdapterItemClick("refreshSelected", (String[]) v.getTag());
                    });
                }

        }

    }

}
