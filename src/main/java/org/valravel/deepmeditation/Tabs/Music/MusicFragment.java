/*
 * Shows the music screen: a tab strip over a one-page ViewPager whose page is a vertical
 * RecyclerView filled by MusicFeaturedAdapter. onCreateView logs a screen view, finds the toolbar
 * buttons, makes the tabs and pager follow each other, then calls setupAdapters to build the page.
 * The page's scroll position lives in static AppClass fields and the chosen tab in a static field,
 * so both outlast this fragment instance. Adapter clicks come back through onAdapterItemClick,
 * which passes launch requests to ContentLaunchTool.
 */
package org.valravel.deepmeditation.Tabs.Music;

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
import org.valravel.deepmeditation.Tabs.Music.adapters.MusicFeaturedAdapter;
import org.valravel.deepmeditation.Tabs.Search.SearchActivity;
import org.valravel.deepmeditation.Tools.AnalyticsTool;
import org.valravel.deepmeditation.Tools.ContentLaunchTool;

public class MusicFragment extends Fragment implements View.OnClickListener, IOnAdapterItemReact, IOnBackPressed {
    public static final String ID = "Music";
    /**
     * Set to this fragment in onCreateView and handed to each MusicFeaturedAdapter as its click
     * callback.
     */
    public MusicFragment parent;
    public View rootView;
    private ImageView menuButton;
    private ImageView searchButton;

    private TabLayout tabs;
    private ViewPager recycleViewViewPager;
    /**
     * Static, so the last chosen tab survives recreation and is reapplied at the end of
     * setupAdapters.
     */
    private static int tabPosition = 0;
    /**
     * Replaced each time instantiateItem builds the page.
     */
    RecyclerView.Adapter<MusicFeaturedAdapter.CustomViewHolder> mFeaturedAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_music, container, false);

        HashMap<String, String> eventProperties = new HashMap<>();
        eventProperties.put("Screen Name", getClass().getSimpleName());
        new AnalyticsTool(getContext()).track("Screen Viewed", eventProperties);

        // Object for intercommunication between activity and adapter
        parent = this;

        // Toolbar
            menuButton = rootView.findViewById(R.id.menuButton);
            searchButton = rootView.findViewById(R.id.searchButton);

        // Tabs
        tabs = rootView.findViewById(R.id.tabs);
        recycleViewViewPager = rootView.findViewById(R.id.recycleViewViewPager);
        // Moves the tab strip when the pager is swiped; the tab listener below does the reverse
        // when a tab is tapped.
        recycleViewViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {}
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            public void onPageSelected(int position) {
                tabs.selectTab(tabs.getTabAt(position));
            }
        });
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            public void onTabSelected(TabLayout.Tab tab) {
                // Stored before moving the pager so the choice is restored next time views are
                // built.
                tabPosition = tab.getPosition();
                recycleViewViewPager.setCurrentItem(tabPosition);
            }
            public void onTabUnselected(TabLayout.Tab tab) {}
            public void onTabReselected(TabLayout.Tab tab) {}
        });

        // Recycleview Adapters
        setupAdapters();

        // Listeners
        menuButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        return rootView;
    }

    private void setupAdapters() {
        final LayoutInflater inflater = this.getLayoutInflater();
        recycleViewViewPager.setAdapter(new PagerAdapter() {

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.template_recyclerview, container, false);

                RecyclerView mRecyclerView = (RecyclerView) layout.findViewById(R.id.my_recycler_view);
                final LinearLayoutManager llm = new LinearLayoutManager(getContext());
                mRecyclerView.setLayoutManager(llm);
                mFeaturedAdapter = new MusicFeaturedAdapter(getContext(), parent);
                mRecyclerView.setAdapter(mFeaturedAdapter);

                // Restores the saved scroll: a saved index of -1 skips it, otherwise that item is
                // placed at the saved pixel offset from the top, so index 3 with offset -30 shows
                // item 3 scrolled 30 pixels above the edge. Exceptions are swallowed so a bad
                // saved value cannot stop the page being built.
                try { if (AppClass.musicFeaturedRVPositionIndex != -1) llm.scrollToPositionWithOffset(AppClass.musicFeaturedRVPositionIndex, AppClass.musicFeaturedRVTopView);
                } catch (Exception e) {}

                mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        try {
                            int firstVisibleItemPosition = llm.findFirstVisibleItemPosition();
                            // Saves unless item 0 is reported while a stored index above 1 exists:
                            // stored 5 with first visible 0 keeps 5, while stored 1 with first
                            // visible 0 saves 0.
                            if (firstVisibleItemPosition != 0 || AppClass.musicFeaturedRVPositionIndex <= 1) {
                                // Remember scroll position
                                AppClass.musicFeaturedRVPositionIndex = firstVisibleItemPosition;
                                View firstVisibleView = recyclerView.getChildAt(0);
                                // Offset is the first child's top minus top padding, the form
                                // scrollToPositionWithOffset takes above; with no child it is 0.
                                AppClass.musicFeaturedRVTopView = (firstVisibleView == null) ? 0 : (firstVisibleView.getTop() - recyclerView.getPaddingTop());
                            }
                        } catch (Exception e) {}
                    }
                });

                // The page adds its own view and returns it as its key, which isViewFromObject
                // matches by identity.
                container.addView(layout);
                return layout;
            }
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {container.removeView((View) object);}
            @Override
            public CharSequence getPageTitle(int position) { return ""; }
            @Override
            public int getCount() { return 1; }
            @Override
            public boolean isViewFromObject(View view, Object object) { return view == object; }
        });

        // Restoring last tab position
        try { tabs.getTabAt(tabPosition).select(); recycleViewViewPager.setCurrentItem(tabPosition); } catch (Exception e) {}
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.menuButton) {
            // getActivity is null once detached, so the drawer opens only while attached; the cast
            // expects a MainActivity host.
            MainActivity mainActivity = (MainActivity) getActivity();
            if (mainActivity != null) {
                mainActivity.openNavigationDrawer();
            }
        } else if (id == R.id.searchButton) {
            MainActivity.goingForward = true;
            startActivity(new Intent(getContext(), SearchActivity.class));
        }
    }


    /**
     * Only launch_content is handled; data needs at least four entries, passed in order to
     * launchContent, as the adapter's shuffle button builds them.
     */
    @Override
    public void onAdapterItemClick(String command, String[] data) {

        // Launch Content
        if (command.equals("launch_content")) {
            ContentLaunchTool clt = new ContentLaunchTool(getActivity());
            clt.launchContent(data[0], data[1], data[2], data[3]);
        }

    }

    @Override
    public boolean onBackPressed() {
        // Always returns false; the fragment does nothing of its own on back.
        return false;
    }
}
