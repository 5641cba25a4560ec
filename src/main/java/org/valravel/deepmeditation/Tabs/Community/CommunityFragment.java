/*
 * Builds the community screen, which has menu and search buttons, a tab strip, and a one-page
 * ViewPager whose page holds a RecyclerView of feed rows. Selecting a page selects the matching
 * tab, and selecting a tab moves the pager. The chosen tab index is kept in a static field, so it
 * outlives any single fragment instance. The feed's scroll position is read from and written to
 * static fields on AppClass, so a newly built page returns to where the last one stopped. The
 * fragment is handed to each feed adapter as its IOnAdapterItemReact callback, and a
 * "launch_content" key launches content through ContentLaunchTool.
 */
package org.valravel.deepmeditation.Tabs.Community;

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
import org.valravel.deepmeditation.Tabs.Community.adapters.CommunityFeedAdapter;
import org.valravel.deepmeditation.Tabs.Search.SearchActivity;
import org.valravel.deepmeditation.Tools.AnalyticsTool;
import org.valravel.deepmeditation.Tools.ContentLaunchTool;

public class CommunityFragment extends Fragment implements View.OnClickListener, IOnAdapterItemReact, IOnBackPressed {

	public View rootView;

    /**
     * Holds this fragment so the anonymous pager adapter below can pass the fragment, rather than
     * itself, as the feed adapter's callback.
     */
    public CommunityFragment parent;

    private ViewPager recycleViewViewPager;

    /**
     * Replaced with a fresh adapter each time the pager instantiates its page.
     */
    RecyclerView.Adapter<CommunityFeedAdapter.CustomViewHolder> mFeedAdapter;

    private TabLayout tabs;
    /**
     * Static, so the last selected tab is shared by every instance and reapplied in setupAdapters
     * when the view is rebuilt.
     */
    private static int tabPosition = 0;

    private ImageView menuButton;
    private ImageView searchButton;

	public static final String ID = "Community";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.fragment_community, container, false);

        // Init analytics
        HashMap<String, String> screenPropertyMap = new HashMap<String, String>();
        // Sends a "Screen Viewed" event whose screen name is the runtime class's simple name.
        screenPropertyMap.put("Screen Name", getClass().getSimpleName());
        new AnalyticsTool(getContext()).track("Screen Viewed", screenPropertyMap);

        // Inside the anonymous classes below, "this" would refer to the anonymous object, so the
        // fragment is captured here.
        parent = this;

        // Views
        menuButton = (ImageView) rootView.findViewById(R.id.menuButton);
        searchButton = (ImageView) rootView.findViewById(R.id.searchButton);

        tabs = (TabLayout) rootView.findViewById(R.id.tabs);

        recycleViewViewPager = (ViewPager) rootView.findViewById(R.id.recycleViewViewPager);

        // Keeps the tab strip following swipes, because the tabs are not otherwise linked to the
        // pager.
        recycleViewViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {

                // Selects tab
                tabs.selectTab(tabs.getTabAt(position));

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Stores the new index in the static tabPosition before moving the pager, so the choice is
        // remembered for the next rebuild.
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // updates current tab position
                tabPosition = tab.getPosition();

                // Sets current pager item
                recycleViewViewPager.setCurrentItem(tabPosition);

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Runs after both listeners are registered, so the tab selection done inside setupAdapters
        // also fires onTabSelected and moves the pager.
        setupAdapters();

        menuButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);

		return rootView;
	}

    private void setupAdapters() {

        // Setup tabs and viewpager
        recycleViewViewPager.setAdapter(new PagerAdapter() {

            // Captured once when the adapter is created, and reused for every page it
            // instantiates.
            LayoutInflater inflater = getLayoutInflater();

            @Override
            public Object instantiateItem(ViewGroup collection, int i) {

                ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.template_recyclerview, collection, false);

                RecyclerView mRecyclerView = (RecyclerView) layout.findViewById(R.id.my_recycler_view);
                final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                mRecyclerView.setLayoutManager(layoutManager);

                // Each instantiated page gets its own feed adapter, with the fragment as its item
                // callback.
                mFeedAdapter = new CommunityFeedAdapter(getContext(), parent);
                mRecyclerView.setAdapter(mFeedAdapter);

                try {

                    // Scrolls to previously set position
                    if (AppClass.communityFeedRVPositionIndex != -1) {

                        // A stored index of -1 means no position has been saved. For example, an
                        // index of 7 with an offset of -40 puts row 7 40 px above the list's top
                        // edge. Any exception is swallowed, and the list then starts at the top.
                        layoutManager.scrollToPositionWithOffset(
                                AppClass.communityFeedRVPositionIndex, AppClass.communityFeedRVTopView);

                    }

                } catch (Exception e) {

                }

                mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        try {

                            // Saves values
                            int index = layoutManager.findFirstVisibleItemPosition();
                            // Saves unless a scroll event reports row 0 while the stored index is
                            // above 1. For example, with 5 stored, a report of 0 keeps 5; with 1
                            // stored, a report of 0 saves 0.
                            if (index != 0 || (index == 0 && AppClass.communityFeedRVPositionIndex <= 1)) {

                                AppClass.communityFeedRVPositionIndex = index;

                                View topView = recyclerView.getChildAt(0);
                                // The first child's top edge minus the top padding, for example
                                // -40 - 0 = -40, so it can be passed straight back to
                                // scrollToPositionWithOffset.
                                AppClass.communityFeedRVTopView = (topView == null) ? 0 : (topView.getTop() - recyclerView.getPaddingTop());

                            }

                        } catch (Exception e) {

                        }

                    }
                });

                // The returned layout is the page's key object, which is why isViewFromObject
                // compares by identity and destroyItem removes it directly.
                collection.addView(layout);

                return layout;
            }

            @Override
            public void destroyItem(ViewGroup collection, int position, Object view) {
                collection.removeView((View) view);
            }

            @Override
            public CharSequence getPageTitle(int position) {

                return "";

            }

            @Override
            public int getCount() {
                // Only one page exists, so only position 0 is ever instantiated.
                return 1;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });

        // getTabAt returns null when tabPosition has no tab, and the resulting
        // NullPointerException is swallowed, leaving the pager on its default page.
        try {

            // Sets tab item
            tabs.getTabAt(tabPosition).select();

            // Sets current pager item
            recycleViewViewPager.setCurrentItem(tabPosition);

        } catch (Exception e) {

        }

    }

	@Override
	public void onClick(View v) {
		int viewId = v.getId();

		if (viewId == R.id.menuButton) {

            // The cast assumes the host is MainActivity. getActivity is null once the fragment is
            // detached, hence the check.
            MainActivity a = (MainActivity) getActivity();

            if (a != null) {
                a.openNavigationDrawer();
            }

		} else if (viewId == R.id.searchButton) {

            // Sets the static flag on MainActivity before the search screen starts.
            MainActivity.goingForward = true;

            startActivity(new Intent(getContext(), SearchActivity.class));

		}
	}

    @Override
    public void onAdapterItemClick(String key, String[] stringArray) {

        // Only "launch_content" is handled, and every other key is ignored.
        switch (key) {

            case "launch_content":

                // Requires stringArray to hold at least three entries; the fourth argument is
                // always null.
                new ContentLaunchTool(getActivity()).launchContent(stringArray[0], stringArray[1], stringArray[2], null);

                break;

        }

    }

    @Override
    public boolean onBackPressed() {
        // Always returns false, because the fragment does no back handling of its own.
        return false;
    }
}
