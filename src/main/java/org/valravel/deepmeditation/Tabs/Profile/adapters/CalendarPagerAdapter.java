/*
 * Maps each pager position to a CalendarMonthFragment for one month, passing it the month, the
 * year and the parent callback.
 */
package org.valravel.deepmeditation.Tabs.Profile.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import org.valravel.deepmeditation.Custom.IOnAdapterItemReact;
import org.valravel.deepmeditation.Tabs.Profile.CalendarMonthFragment;

public class CalendarPagerAdapter extends FragmentStatePagerAdapter {
    public static int MONTHS_COUNT = 480;

    IOnAdapterItemReact parent;

    public CalendarPagerAdapter(FragmentManager fm, IOnAdapterItemReact parent) {
        super(fm);
        this.parent = parent;
    }

    @Override
    public Fragment getItem(final int position) {
        // There are twelve positions per year, counted from 1998, and the month runs 0 to 11.
        // Position 25 gives year 2000, month 1, and the last position, 479, gives 2037, month 11.
        int year = position / 12 + 1998;
        int month = position % 12;

        return CalendarMonthFragment.newInstance(month, year, parent);
    }

    @Override
    public int getCount() {
        return MONTHS_COUNT;
    }
}
