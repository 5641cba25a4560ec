/*
 * Builds the journal screen: it inflates the layout, reports a screen-view analytics event, and
 * shows a one-page ViewPager whose page is a RecyclerView list of journal entries. The pager and
 * the TabLayout mirror each other's selection through two listeners. The list's scroll position
 * lives in static fields on AppClass, so a page that is rebuilt scrolls back to where the user
 * left it. Header buttons open the navigation drawer, search or freehand writing, and clicks
 * inside list items come back through onAdapterItemClick.
 */
package org.valravel.deepmeditation.Tabs.Journal;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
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
import org.valravel.deepmeditation.Tabs.Journal.adapters.JournalCategoriesAdapter;
import org.valravel.deepmeditation.Tabs.Journal.adapters.JournalEntriesAdapter;
import org.valravel.deepmeditation.Tabs.Journal.adapters.JournalFeaturedAdapter;
import org.valravel.deepmeditation.Tabs.Search.SearchActivity;
import org.valravel.deepmeditation.Tools.AnalyticsTool;
import org.valravel.deepmeditation.Tools.ContentLaunchTool;

public class JournalFragment extends Fragment implements View.OnClickListener, IOnAdapterItemReact, IOnBackPressed {

    public final static String ID = "Journal";
    public View rootView;
    private ImageView menuButton;
    private ImageView searchButton;
    private ImageView freehandButton;
    private ViewPager recycleViewViewPager;
    private TabLayout tabs;

    /* recycleview objects */
    RecyclerView.Adapter<JournalEntriesAdapter.CustomViewHolder> mEntriesAdapter;
    RecyclerView.Adapter<JournalFeaturedAdapter.CustomViewHolder> mFeaturedAdapter;
    RecyclerView.Adapter<JournalCategoriesAdapter.CustomViewHolder> mCategoriesAdapter;
    /**
     * Static, so the last selected tab outlives this fragment instance and is restored by
     * setupAdapters when a new instance builds its views.
     */
    private static int tabPosition = 0;

    public JournalFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_journal, container, false);

        // Each time the view is created, one "Screen Viewed" event is tracked, carrying this
        // class's simple name as the screen name.
        HashMap<String, String> attributes = new HashMap<String, String>();
        attributes.put("Screen Name", getClass().getSimpleName());
        new AnalyticsTool(getContext()).track("Screen Viewed", attributes);

        //parent is a pointer to this fragment view to pass as a parameter to adapters
        parent = this;
        menuButton = (ImageView) rootView.findViewById(R.id.menuButton);
        searchButton = (ImageView) rootView.findViewById(R.id.searchButton);
        freehandButton = (ImageView) rootView.findViewById(R.id.freehandButton);
        tabs = (TabLayout) rootView.findViewById(R.id.tabs);
        recycleViewViewPager = rootView.findViewById(R.id.recycleViewViewPager);
        // Swiping the pager selects the tab at the same index, so the tab strip follows the
        // visible page.
        recycleViewViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                tabs.selectTab( tabs.getTabAt(position) );
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Recorded in the static field first so the choice survives fragment recreation,
                // then the pager is moved to match.
                tabPosition = tab.getPosition();
                recycleViewViewPager.setCurrentItem( tabPosition );
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        //create the adapters for recycle view
        setupAdapters();

        menuButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        freehandButton.setOnClickListener(this);
        return rootView;
    }

    public void onDestroy() {
        // The null check covers a fragment destroyed without its view ever having been created.
        super.onDestroy();
        // Dropping the pages lets their lists' adapters go, which closes the adapters' cursors.
        if (recycleViewViewPager != null)
            recycleViewViewPager.setAdapter(null);
    }

    /**
     * Null until onCreateView runs.
     */
    public JournalFragment parent;

    /**
     * Installs the page adapter and then restores the saved tab; it needs the views looked up in
     * onCreateView.
     */
    private void setupAdapters() {

        final LayoutInflater inflater = getLayoutInflater();
        recycleViewViewPager.setAdapter( new PagerAdapter() {

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup collection, int position) {
                // Inflated without attaching, because a PagerAdapter must add the page to the
                // container itself, which happens just before returning it.
                ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.template_recyclerview, collection, false);
                final RecyclerView view = layout.findViewById(R.id.my_recycler_view);
                //set it as list view
                final LinearLayoutManager llm = new LinearLayoutManager(getContext());
                view.setLayoutManager( llm );
                //pass the adapter
                mEntriesAdapter =  new JournalEntriesAdapter(getContext(), parent);
                view.setAdapter(mEntriesAdapter);

                try {
                    // A stored index of -1 means no position is saved. Otherwise, with index 5 and
                    // offset -40, item 5 is placed 40 pixels above the list's top edge.
                    if(AppClass.journalEntriesRVPositionIndex != -1){
                        llm.scrollToPositionWithOffset(AppClass.journalEntriesRVPositionIndex, AppClass.journalEntriesRVTopView);
                    }
                }catch (Exception ig){

                }

                //add on scroll listenter to recycler view
                view.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        //find the top 1st position in recyclerview
                        int firstVisiblePos = 0;
                        try {
                            firstVisiblePos = llm.findFirstVisibleItemPosition();
                            //keep the saved position when the list reports the top while a deeper position is stored
                            if(firstVisiblePos == 0 && AppClass.journalEntriesRVPositionIndex > 1){
                                return;
                            }
                            // With 7 stored, a reported 0 is dropped and 7 remains; with 1 stored,
                            // a reported 0 is accepted.
                            AppClass.journalEntriesRVPositionIndex = firstVisiblePos;
                            View firstVisibleChildView = recyclerView.getChildAt(0);
                            // The offset is the first attached child's top minus the list's top
                            // padding, so a row scrolled partly out of view gives a negative value
                            // (top 10, padding 16 gives -6). With no child, the offset is 0.
                            AppClass.journalEntriesRVTopView = firstVisibleChildView != null ? (firstVisibleChildView.getTop() - recyclerView.getPaddingTop()) : 0;
                        }catch (Exception ig){

                        }
                    }
                });

                collection.addView(layout);
                return layout;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup collection, int position, @NonNull Object view) {
                ((RecyclerView) ((View) view).findViewById(R.id.my_recycler_view)).setAdapter(null);
                collection.removeView((View) view);
            }

            @Override
            public int getCount() {
                // Only one page exists, so only tab index 0 can line up with a page.
                return 1;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // instantiateItem returns the page layout itself as its key, so identity
                // comparison is enough.
                return view == object;
            }

            @Override
            public CharSequence getPageTitle(int position){
                return "";
            }
        });


        // getTabAt returns null for an index with no tab, and the resulting exception is
        // swallowed, leaving the default selection in place.
        try{
            tabs.getTabAt(tabPosition).select();
            recycleViewViewPager.setCurrentItem( tabPosition );
        }catch(Exception ig){

        }

    }


    @Override
    public void onClick(View view) {
        // The action is chosen by the clicked view's id; clicks from any other view do nothing.
        int id = view.getId();
        if (id == R.id.menuButton) {
            MainActivity mainActivity = (MainActivity) getActivity();
            if(mainActivity!= null){
                mainActivity.openNavigationDrawer();
            }
        } else if (id == R.id.searchButton) {
            // MainActivity.goingForward is set to true before the activity starts, as in the
            // freehand branch.
            MainActivity.goingForward = true;
            startActivity(new Intent(getContext(), SearchActivity.class));
        } else if (id == R.id.freehandButton) {
            MainActivity.goingForward = true;
            startActivity(new Intent(getContext(), JournalFreehandActivity.class));
        }
    }

    @Override
    public void onAdapterItemClick(String method, String params[]){
        // Only the "launch_content" method is handled. It needs at least three params, which are
        // passed in order to launchContent, with null as the fourth argument.
        if(method.equals("launch_content")){
            new ContentLaunchTool(getActivity()).launchContent(params[0], params[1], params[2], null);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Never consumes the back press.
        return false;
    }
}
