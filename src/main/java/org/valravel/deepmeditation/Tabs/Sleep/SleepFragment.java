/*
 * Shows the sleep tab: a ViewPager of four vertical lists (featured, stories, meditations, music)
 * kept in step with a TabLayout, plus menu and search buttons. onCreateView logs a screen-view
 * event, binds the views, links pager and tabs, then calls setupAdapters, which builds the pages
 * and reselects the saved tab. While a page's list scrolls, its position is saved to AppClass
 * static fields and reapplied when that page is rebuilt. The tab index and the stories filter are
 * static, so both outlive this fragment instance. Adapter rows report clicks back through
 * onAdapterItemClick, which either launches content or rebuilds the pages with a new filter.
 */
package org.valravel.deepmeditation.Tabs.Sleep;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.HashMap;

import org.valravel.deepmeditation.AppClass;
import org.valravel.deepmeditation.Custom.IOnAdapterItemReact;
import org.valravel.deepmeditation.Custom.IOnBackPressed;
import org.valravel.deepmeditation.MainActivity;
import org.valravel.deepmeditation.R;
import org.valravel.deepmeditation.Tabs.Search.SearchActivity;
import org.valravel.deepmeditation.Tabs.Sleep.adapters.SleepFeaturedAdapter;
import org.valravel.deepmeditation.Tabs.Sleep.adapters.SleepMeditationsAdapter;
import org.valravel.deepmeditation.Tabs.Sleep.adapters.SleepMusicAdapter;
import org.valravel.deepmeditation.Tabs.Sleep.adapters.SleepStoriesAdapter;
import org.valravel.deepmeditation.Tools.AnalyticsTool;
import org.valravel.deepmeditation.Tools.ContentLaunchTool;

public class SleepFragment extends Fragment implements IOnAdapterItemReact, IOnBackPressed, View.OnClickListener {

    /** STATIC **/

    public static final String ID = "Sleep";
    /**
     * Last selected tab index; static so a new instance of this fragment reopens on the same page
     * when setupAdapters selects it.
     */
    private static int tabPosition = 0;
    /**
     * Stories filter handed to SleepStoriesAdapter; it starts as "All", is replaced by the
     * updateFilter action and is kept across fragment instances.
     */
    private static String filter = "All";

    /**
     * Self reference used as the adapters' click callback inside the anonymous PagerAdapter, where
     * this would mean the pager adapter instead.
     */
    public SleepFragment parent;
    public View rootView;

    private ImageView menuButton;
    private ImageView searchButton;
    private TabLayout tabs;
    private ViewPager recycleViewViewPager;

    /**
     * These page adapters are reassigned each time their page is instantiated, so they always
     * point at the newest lists.
     */
    RecyclerView.Adapter<SleepFeaturedAdapter.CustomViewHolder> mFeaturedAdapter;
    RecyclerView.Adapter<SleepMeditationsAdapter.CustomViewHolder> mSleepMeditationsAdapter;
    RecyclerView.Adapter<SleepStoriesAdapter.CustomViewHolder> mStoriesAdapter;
    RecyclerView.Adapter<SleepMusicAdapter.CustomViewHolder> mMusicAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_sleep, container, false);

        // The screen-view event carries this class's simple name as the screen name.
        HashMap<String, String> props = new HashMap<>();
        props.put("Screen Name", this.getClass().getSimpleName());
        AnalyticsTool am = new AnalyticsTool(getContext());
        am.track("Screen Viewed", props);

        parent = this;
        menuButton = rootView.findViewById(R.id.menuButton);
        searchButton = rootView.findViewById(R.id.searchButton);
        tabs = rootView.findViewById(R.id.tabs);
        recycleViewViewPager = rootView.findViewById(R.id.recycleViewViewPager);

        // Swiping to a page selects the matching tab; the tab listener below does the reverse, so
        // both stay on the same index.
        recycleViewViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                tabs.selectTab(tabs.getTabAt(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Saving the index here keeps tabPosition current for both tab taps and swipes,
                // since a swipe selects the tab through the page listener above.
                tabPosition = tab.getPosition();
                recycleViewViewPager.setCurrentItem(tabPosition);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });

        // Must run after the views are bound, because it sets the pager adapter and selects the
        // saved tab.
        setupAdapters();

        menuButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        return rootView;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the pages lets their lists' adapters go, which closes the adapters' cursors.
        if (recycleViewViewPager != null)
            recycleViewViewPager.setAdapter(null);
    }

    /**
     * Installs a new PagerAdapter on each call and so drops the old pages; this is how a filter
     * change reaches the stories list.
     */
    private void setupAdapters() {

        // The inflater is captured once so that page inflation inside the anonymous adapter uses
        // the fragment's inflater.
        final LayoutInflater inflater = getLayoutInflater();

        recycleViewViewPager.setAdapter(new PagerAdapter() {

            @Override
            public int getCount() {
                // Fixed page count: 0 is featured, 1 stories, 2 meditations, and any other
                // position music.
                return 4;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page is its own key, because instantiateItem returns the inflated layout
                // itself.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, final int position) {

                ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.template_recyclerview, container, false);
                RecyclerView recyclerView = layout.findViewById(R.id.my_recycler_view);

                final LinearLayoutManager llm = new LinearLayoutManager(getContext());
                recyclerView.setLayoutManager(llm);

                // Each branch builds its page's adapter and, if a position was saved (index not
                // -1), scrolls back to it using the saved top offset; any exception from the
                // restore is ignored and the list keeps its default position.
                if (position == 0) {
                    mFeaturedAdapter = new SleepFeaturedAdapter(getContext(), parent);
                    recyclerView.setAdapter(mFeaturedAdapter);
                    try { if (AppClass.sleepFeaturedRVPositionIndex != -1) { llm.scrollToPositionWithOffset(AppClass.sleepFeaturedRVPositionIndex, AppClass.sleepFeaturedRVTopView); }; } catch (Exception ignored) {}
                } else if (position == 1) {
                    mStoriesAdapter = new SleepStoriesAdapter(getContext(), parent, filter);
                    recyclerView.setAdapter(mStoriesAdapter);
                    try { if (AppClass.sleepStoriesRVPositionIndex != -1) { llm.scrollToPositionWithOffset(AppClass.sleepStoriesRVPositionIndex, AppClass.sleepStoriesRVTopView); }; } catch (Exception ignored) {}
                } else if (position == 2) {
                    mSleepMeditationsAdapter = new SleepMeditationsAdapter(getContext(), parent);
                    recyclerView.setAdapter(mSleepMeditationsAdapter);
                    try { if (AppClass.sleepMeditationsRVPositionIndex != -1) { llm.scrollToPositionWithOffset(AppClass.sleepMeditationsRVPositionIndex, AppClass.sleepMeditationsRVTopView); }; } catch (Exception ignored) {}
                } else {
                    mMusicAdapter = new SleepMusicAdapter(getContext(), parent);
                    recyclerView.setAdapter(mMusicAdapter);
                    try { if (AppClass.sleepMusicRVPositionIndex != -1) { llm.scrollToPositionWithOffset(AppClass.sleepMusicRVPositionIndex, AppClass.sleepMusicRVTopView); }; } catch (Exception ignored) {}
                }

                // On every scroll, records the first visible item and its top offset into the
                // AppClass fields for this page, chosen by the captured page position.
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        try {
                            if (position == 0) {
                                int slidePosition = llm.findFirstVisibleItemPosition();
                                // The same rule holds in every branch: a report of item 0 while
                                // more than item 1 is saved is skipped so the saved spot survives,
                                // e.g. with 5 saved, a report of 0 leaves 5 in place.
                                if(slidePosition == 0 && AppClass.sleepFeaturedRVPositionIndex > 1) { return; }
                                AppClass.sleepFeaturedRVPositionIndex = slidePosition;
                                View view = recyclerView.getChildAt(0);
                                // The offset is the first child's top minus the list's top
                                // padding, e.g. a top of -30 with padding 16 gives -46; it is 0
                                // when no child is laid out.
                                AppClass.sleepFeaturedRVTopView = (view == null) ? 0 : (view.getTop() - recyclerView.getPaddingTop());
                            } else if(position == 1) {
                                int slidePosition = llm.findFirstVisibleItemPosition();
                                if(slidePosition == 0 && AppClass.sleepStoriesRVPositionIndex > 1) { return; }
                                AppClass.sleepStoriesRVPositionIndex = slidePosition;
                                View view = recyclerView.getChildAt(0);
                                AppClass.sleepStoriesRVTopView = (view == null) ? 0 : (view.getTop() - recyclerView.getPaddingTop());
                            } else if(position == 2) {
                                int slidePosition = llm.findFirstVisibleItemPosition();
                                if(slidePosition == 0 && AppClass.sleepMeditationsRVPositionIndex > 1) { return; }
                                AppClass.sleepMeditationsRVPositionIndex = slidePosition;
                                View view = recyclerView.getChildAt(0);
                                AppClass.sleepMeditationsRVTopView = (view == null) ? 0 : (view.getTop() - recyclerView.getPaddingTop());
                            } else {
                                int slidePosition = llm.findFirstVisibleItemPosition();
                                if(slidePosition == 0 && AppClass.sleepMusicRVPositionIndex > 1) { return; }
                                AppClass.sleepMusicRVPositionIndex = slidePosition;
                                View view = recyclerView.getChildAt(0);
                                AppClass.sleepMusicRVTopView = (view == null) ? 0 : (view.getTop() - recyclerView.getPaddingTop());
                            }
                        } catch (Exception ignored) {}
                    }
                });

                // The pager needs the page added to the container and returned as its key object.
                container.addView(layout);
                return layout;

            }

            // Clearing the list's adapter before removing the page runs the adapter's detach
            // callback, which is where SleepFeaturedAdapter closes its cursor.
            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                ((RecyclerView) ((View) object).findViewById(R.id.my_recycler_view)).setAdapter(null);
                container.removeView((View) object);
            }

            // Tabs get no text from the pager; every title is empty.
            @Override
            public CharSequence getPageTitle(int position) { return ""; }

        });

        // Reselects the saved tab and page on the new adapter; if getTabAt has no tab at that
        // index, the resulting exception is caught and the current page is left as it is.
        try {
            tabs.getTabAt(tabPosition).select();
            recycleViewViewPager.setCurrentItem(tabPosition);
        } catch (Exception ignored) {}

    }

    @Override
    public void onClick(View v) {
        // Menu opens the host's navigation drawer only while getActivity is not null; search sets
        // goingForward before starting SearchActivity.
        int id = v.getId();

        if (id == R.id.menuButton) {

            MainActivity activity = (MainActivity) getActivity();
            if (activity != null) { activity.openNavigationDrawer(); }

        } else if (id == R.id.searchButton) {

            MainActivity.goingForward = true;
            startActivity(new Intent(getContext(), SearchActivity.class));

        }

    }

    @Override
    public void onAdapterItemClick(String action, String[] extras) {

        // launch_content needs at least four extras, passed in order to ContentLaunchTool;
        // updateFilter reads only the first extra; any other action does nothing.
        if (action.equals("launch_content")) {

            new ContentLaunchTool(getActivity()).launchContent( extras[0], extras[1], extras[2], extras[3] );

        } else if (action.equals("updateFilter")) {

            filter = extras[0];
            // All pages are rebuilt so the stories page picks up the new filter, since
            // SleepStoriesAdapter receives it only through its constructor.
            setupAdapters();

        }

    }

    @Override
    public boolean onBackPressed() {
        // Always false, so the fragment never takes a back press for itself.
        return false;
    }

}
