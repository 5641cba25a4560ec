package org.valravel.deepmeditation.Tabs.Breathe;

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
import org.valravel.deepmeditation.Tabs.Breathe.adapters.BreatheFeaturedAdapter;
import org.valravel.deepmeditation.Tabs.Search.SearchActivity;
import org.valravel.deepmeditation.Tools.AnalyticsTool;
import org.valravel.deepmeditation.Tools.ContentLaunchTool;

/**
 * Breathe tab: a single-page pager hosting the featured lists, with a tab strip kept in step with
 * the pager in both directions.
 */
public class BreatheFragment extends Fragment implements View.OnClickListener, IOnAdapterItemReact, IOnBackPressed {

    //  identifier
    public static final String ID = "Breathe";

    //  native instances
    public BreatheFragment parent;
    public View rootView;
    /**
     * Replaced each time the pager builds its page, so it refers to the adapter of the most recent
     * page.
     */
    RecyclerView.Adapter<BreatheFeaturedAdapter.CustomViewHolder> mFeaturedAdapter;

    //  variables
    private static int tabPosition = 0;

    //  views
    private ImageView menuButton;
    private ImageView searchButton;
    private TabLayout tabs;
    private ViewPager recycleViewViewPager;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        //  assign the view
        rootView = inflater.inflate(R.layout.fragment_breathe, container, false);

        //  send the screen viewed event
        HashMap<String, String> properties = new HashMap<>();
        // The reported screen name is the class's simple name, so renaming the class changes the
        // analytics value.
        properties.put("Screen Name", this.getClass().getSimpleName());
        new AnalyticsTool(getContext()).track("Screen Viewed", properties);

        //  define instances
        parent = this;

        //  define views
        menuButton = rootView.findViewById(R.id.menuButton);
        searchButton = rootView.findViewById(R.id.searchButton);
        tabs = rootView.findViewById(R.id.tabs);
        recycleViewViewPager = rootView.findViewById(R.id.recycleViewViewPager);

        //  keep the selected tab in step with the current page
        recycleViewViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Selecting an already selected tab fires onTabReselected, not onTabSelected, so
                // this listener and the tab listener below do not call each other back and forth.
                tabs.selectTab(tabs.getTabAt(position));
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        //  remember the selected tab and move the pager to its page
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // tabPosition is static, so it outlives this fragment instance and setupAdapters
                // uses it when the view is rebuilt.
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

        //  set up the adapters
        setupAdapters();

        //  set the listeners
        menuButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        //  return the view
        return rootView;
    }

    /**
     * Must run after the views and both listeners are set up, because the selection at its end
     * goes through the tab listener.
     */
    private void setupAdapters() {

        //  initialize the layout inflater
        final LayoutInflater inflater = getLayoutInflater();

        //  set and label each view in the viewpager
        recycleViewViewPager.setAdapter(new PagerAdapter() {

            @Override
            public int getCount() {
                // Only one page exists; a larger tabPosition is clamped to page 0 by ViewPager.
                return 1;
            }

            @Override
            public boolean isViewFromObject(final View view, final Object object) {
                // instantiateItem returns the page view itself as the key object.
                return view == object;
            }

            @Override
            public void destroyItem(final ViewGroup container, final int position, final Object object) {
                container.removeView((View) object);
            }

            @Override
            public Object instantiateItem(final ViewGroup container, final int position) {

                //  inflate the page view
                ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.template_recyclerview, container, false);

                //  initialize the recyclerview
                RecyclerView recyclerView = viewGroup.findViewById(R.id.my_recycler_view);

                //  add a layout manager to the recyclerview
                final LinearLayoutManager llm = new LinearLayoutManager(getContext());
                recyclerView.setLayoutManager(llm);

                //  create the featured adapter and attach it to the recyclerview
                mFeaturedAdapter = new BreatheFeaturedAdapter(getContext(), parent);
                recyclerView.setAdapter(mFeaturedAdapter);

                try {

                    //  if a cached position exists, scroll the recyclerview back to it
                    if (AppClass.breathingFeaturedRVPositionIndex != -1) {
                        llm.scrollToPositionWithOffset(AppClass.breathingFeaturedRVPositionIndex, AppClass.breathingFeaturedRVTopView);
                    }

                }
                //  ignore an invalid cached position
                catch (Exception e) {

                }

                //  assess the recyclerview to update its scroll position, if it moves
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

                        super.onScrolled(recyclerView, dx, dy);

                        try {

                            //  update the cache unless the list is at the top while the cached position exceeds 1
                            int firstChildPosition = llm.findFirstVisibleItemPosition();
                            // Cache at 5 and a reading of 0 keeps 5; cache at 1 and a reading of 0
                            // stores 0. An empty list reports -1, which is stored and later read
                            // as "nothing cached".
                            if (firstChildPosition != 0 || AppClass.breathingFeaturedRVPositionIndex <= 1) {

                                //  remember the first visible position
                                AppClass.breathingFeaturedRVPositionIndex = firstChildPosition;

                                //  remember the offset of the top view
                                View topView = recyclerView.getChildAt(0);
                                // The offset is negative when the top row is partly scrolled off,
                                // e.g. top 10 with padding 40 gives -30, the value passed back to
                                // scrollToPositionWithOffset.
                                AppClass.breathingFeaturedRVTopView = (topView == null) ? 0 : (topView.getTop() - recyclerView.getPaddingTop());

                            }

                        }
                        //  ignore failures while caching the position
                        catch (Exception e) {

                        }

                    }
                });

                //  add this view to the container and return it
                container.addView(viewGroup);
                return viewGroup;
            }

            @Override
            public CharSequence getPageTitle(final int position) {
                return "";
            }

        });

        // getTabAt returns null when no tab exists at tabPosition; the catch absorbs the resulting
        // exception and the pager stays on its current page.
        try {

            //  adjust the tab and restore content recyclerviews to their memory positions
            tabs.getTabAt(tabPosition).select();
            recycleViewViewPager.setCurrentItem(tabPosition);

        }
        catch (Exception e) {

        }

    }

    @Override
    public void onClick(View view) {

        int viewId = view.getId();

        if (viewId == R.id.menuButton) {

            //  send to the parent activity the order to open the navigation drawer
            MainActivity activity = (MainActivity) getActivity();
            // getActivity is null once the fragment is detached; the cast assumes the host is
            // MainActivity.
            if (activity != null) {
                activity.openNavigationDrawer();
            }

        } else if (viewId == R.id.searchButton) {

            //  flag the forward navigation
            MainActivity.goingForward = true;

            //  proceed to launch the SearchActivity
            Intent intent = new Intent(getContext(), SearchActivity.class);
            startActivity(intent);

        }

    }

    @Override
    public void onAdapterItemClick(String identifier, String[] params) {

        // A null identifier throws here. For "launch_content", params must hold at least three
        // entries; the fourth argument is always null.
        if (identifier.equals("launch_content")) {

            //  use the content launch tool to start the chosen content
            new ContentLaunchTool(getActivity()).launchContent(params[0], params[1], params[2], null);

        }

    }

    @Override
    public boolean onBackPressed() {
        // Returning false leaves the back press unconsumed.
        return false;
    }

}
