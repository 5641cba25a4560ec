/*
 * Builds the meditation screen as a three-page ViewPager kept in step with a TabLayout, where each
 * page is a RecyclerView showing the featured, the filtered list or the courses adapter.
 * onCreateView looks up the views, wires the tab and page listeners and then calls setupAdapters,
 * which relies on those view fields already being set. While a page scrolls, its first visible
 * item and pixel offset are written to static AppClass fields, and they are read back to restore
 * the scroll when the page is rebuilt. Adapters report taps through onAdapterItemClick, which
 * either launches content or stores a new filter and rebuilds every page.
 */
package org.valravel.deepmeditation.Tabs.Meditate;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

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
import org.valravel.deepmeditation.Tabs.Meditate.Timer.MeditationTimerActivity;
import org.valravel.deepmeditation.Tabs.Meditate.adapters.MeditationCoursesAdapter;
import org.valravel.deepmeditation.Tabs.Meditate.adapters.MeditationFeaturedAdapter;
import org.valravel.deepmeditation.Tabs.Meditate.adapters.MeditationListAdapter;
import org.valravel.deepmeditation.Tabs.Search.SearchActivity;
import org.valravel.deepmeditation.Tools.AnalyticsTool;
import org.valravel.deepmeditation.Tools.ContentLaunchTool;

public class MeditationFragment extends Fragment implements View.OnClickListener, IOnAdapterItemReact, IOnBackPressed {

    public static final String ID = "Meditate";
    /**
     * Static, so the selected tab outlives this fragment instance; onTabSelected writes it and
     * setupAdapters reselects it.
     */
    protected static int tabPosition = 0;
    /**
     * Static filter handed to the list adapter on page 1; it starts as "All" and only an
     * "updateFilter" action replaces it.
     */
    private static String filter = "All";

    public View rootView;

    /**
     * Set to this in onCreateView so the anonymous pager adapter can hand the fragment to each
     * list adapter as its item-click listener.
     */
    public MeditationFragment parent;
    RecyclerView.Adapter<MeditationFeaturedAdapter.CustomViewHolder> mFeaturedAdapter;
    RecyclerView.Adapter<MeditationListAdapter.CustomViewHolder> mListAdapter;
    RecyclerView.Adapter<MeditationCoursesAdapter.CustomViewHolder> mCoursesAdapter;

    private TabLayout tabs;
    private ViewPager recycleViewViewPager;
    private ImageView menuButton;
    private ImageView searchButton;
    private ImageView timerButton;

    public MeditationFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_meditate, container, false);

        // A "Screen Viewed" event is tracked every time the view is inflated, including on each
        // recreation.
        HashMap<String, String> params = new HashMap<>();
        params.put("Screen Name", getClass().getSimpleName());
        AnalyticsTool analyticsTool = new AnalyticsTool(getContext());
        analyticsTool.track("Screen Viewed", params);

        parent = this;
        menuButton = (ImageView)rootView.findViewById(R.id.menuButton);
        searchButton = (ImageView)rootView.findViewById(R.id.searchButton);
        timerButton = (ImageView)rootView.findViewById(R.id.timerButton);
        tabs = (TabLayout)rootView.findViewById(R.id.tabs);
        recycleViewViewPager = (ViewPager)rootView.findViewById(R.id.recycleViewViewPager);
        // Page to tab sync: a swipe selects the matching tab, and onTabSelected below then records
        // the position.
        recycleViewViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                tabs.selectTab(tabs.getTabAt(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Tab to page sync: tapping a tab stores its index in tabPosition and moves the pager to
        // it.
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tabPosition = tab.getPosition();
                recycleViewViewPager.setCurrentItem(tabPosition);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Must run after the view lookups above, because setupAdapters uses tabs and
        // recycleViewViewPager.
        setupAdapters();

        menuButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        timerButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the pages lets their lists' adapters go, which closes the adapters' cursors.
        if (recycleViewViewPager != null)
            recycleViewViewPager.setAdapter(null);
    }

    private void setupAdapters() {

        final LayoutInflater inflater = getLayoutInflater();

        // A new PagerAdapter is installed on each call, so calling this again discards all three
        // pages and rebuilds them.
        recycleViewViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Fixed page count: 0 is featured, 1 is the filtered list, and 2 is courses.
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.template_recyclerview, container, false);
                RecyclerView recyclerView = (RecyclerView)layout.findViewById(R.id.my_recycler_view);
                final LinearLayoutManager llm = new LinearLayoutManager(getContext());
                recyclerView.setLayoutManager(llm);

                // The ViewPager creates pages on demand, so each adapter field stays null until
                // its page has been instantiated.
                if (position == 0) {
                    mFeaturedAdapter = new MeditationFeaturedAdapter(getContext(), parent);
                    recyclerView.setAdapter(mFeaturedAdapter);

                    try {
                        // -1 means no saved position; otherwise the saved index and pixel offset
                        // are reapplied, and any exception is swallowed.
                        if (AppClass.meditationFeaturedRVPositionIndex != -1) {
                            llm.scrollToPositionWithOffset(AppClass.meditationFeaturedRVPositionIndex, AppClass.meditationFeaturedRVTopView);
                        }
                    } catch (Exception e) {
                    }

                } else if (position == 1) {
                    mListAdapter = new MeditationListAdapter(getContext(), parent, filter);
                    recyclerView.setAdapter(mListAdapter);

                    try {
                        if (AppClass.meditationListRVPositionIndex != -1) {
                            llm.scrollToPositionWithOffset(AppClass.meditationListRVPositionIndex, AppClass.meditationListRVTopView);
                        }
                    } catch (Exception e) {
                    }

                } else {
                    mCoursesAdapter = new MeditationCoursesAdapter(getContext(), parent);
                    recyclerView.setAdapter(mCoursesAdapter);

                    try {
                        if (AppClass.meditationCoursesRVPositionIndex != -1) {
                            llm.scrollToPositionWithOffset(AppClass.meditationCoursesRVPositionIndex, AppClass.meditationCoursesRVTopView);
                        }
                    } catch (Exception e) {
                    }

                }

                // for storing which card the RV was last scrolled to, and scroll to the index
                // when you come back to the screen
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        // Stays 0 when the RecyclerView has no child to measure.
                        int top = 0;

                        try {
                            if (position == 0) {
                                int fvi = llm.findFirstVisibleItemPosition();
                                // A reported index of 0 is ignored while the saved index is above
                                // 1. For example, with 5 saved, a callback reporting 0 keeps 5,
                                // while scrolling up normally passes through 1 before 0 is stored.
                                if (!(fvi == 0 && AppClass.meditationFeaturedRVPositionIndex > 1)) {
                                    AppClass.meditationFeaturedRVPositionIndex = fvi;
                                    View fv = recyclerView.getChildAt(0);
                                    if (fv != null) {
                                        // The offset is relative to the padded top. With 16 px of
                                        // padding and a first child at -24, top is -40, the same
                                        // offset that scrollToPositionWithOffset is given on
                                        // restore.
                                        top = fv.getTop() - recyclerView.getPaddingTop();
                                    }
                                    AppClass.meditationFeaturedRVTopView = top;
                                }

                            } else if (position == 1) {
                                int fvi = llm.findFirstVisibleItemPosition();
                                if (!(fvi == 0 && AppClass.meditationListRVPositionIndex > 1)) {
                                    AppClass.meditationListRVPositionIndex = fvi;
                                    View fv = recyclerView.getChildAt(0);
                                    if (fv != null) {
                                        top = fv.getTop() - recyclerView.getPaddingTop();
                                    }
                                    AppClass.meditationListRVTopView = top;
                                }

                            } else if (position == 2) {
                                int fvi = llm.findFirstVisibleItemPosition();
                                if (!(fvi == 0 && AppClass.meditationCoursesRVPositionIndex > 1)) {
                                    AppClass.meditationCoursesRVPositionIndex = fvi;
                                    View fv = recyclerView.getChildAt(0);
                                    if (fv != null) {
                                        top = fv.getTop() - recyclerView.getPaddingTop();
                                    }
                                    AppClass.meditationCoursesRVTopView = top;
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                });

                container.addView(layout);
                return layout;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                ((RecyclerView) ((View) object).findViewById(R.id.my_recycler_view)).setAdapter(null);
                container.removeView((View) object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return "";
            }
        });

        // Reselects the stored tab, and the pager is moved there as well. Any exception, such as a
        // null tab, is ignored, which leaves the pager on its first page.
        try {
            tabs.getTabAt(tabPosition).select();
            recycleViewViewPager.setCurrentItem(tabPosition);
        } catch (Exception e) {}

    }

    @Override
    public void onClick(View view) {
        // Dispatches on the id of the clicked view; the three header buttons share this listener.
        int id = view.getId();
        if (id == R.id.menuButton) {

                MainActivity parentActivity = (MainActivity) getActivity();
                if (parentActivity != null) {
                    parentActivity.openNavigationDrawer();
                }

        } else if (id == R.id.searchButton) {

                // The static MainActivity.goingForward flag is set before the activity is started;
                // the timer branch does the same.
                MainActivity.goingForward = true;
                final Intent i2 = new Intent(getContext(), SearchActivity.class);
                startActivity(i2);

        } else if (id == R.id.timerButton) {

                MainActivity.goingForward = true;
                final Intent i3 = new Intent(getContext(), MeditationTimerActivity.class);
                startActivity(i3);

        }
    }

    @Override
    public void onAdapterItemClick(String action, String[] params) {
        // "launch_content" reads params[0] to params[2], so it needs at least three entries.
        if (action.equals("launch_content")) {
            ContentLaunchTool contentLaunchTool = new ContentLaunchTool(getActivity());
            contentLaunchTool.launchContent(params[0], params[1], params[2], null);
        } else if (action.equals("updateFilter")) {
            // The new filter is stored before setupAdapters runs, so the rebuilt list page is
            // created with it, and each page restores its saved scroll from AppClass.
            filter = params[0];
            setupAdapters();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Always returns false.
        return false;
    }
}
