/*
 * Shows the user's favorited meditations, sounds and sleep stories in a single RecyclerView,
 * switching content with a three-tab TabLayout. The active tab is held in the static currentTab,
 * so a new instance reopens on the last tab used. refreshList reads that tab's favorites string
 * from preferences. It then either shows a placeholder or attaches a fresh "FAVORITES" adapter and
 * restores the scroll spot. The scroll listener keeps each tab's first visible index and pixel
 * offset in ApplicationClass statics for the next restore. Card taps come back through
 * onCardClick, which launches the matching detail, player or purchase screen.
 */
package org.valravel.deepmeditation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import common.app.core.AudioEventListener;
import common.app.core.MeditationAdapter;
import common.app.core.SleepAdapter;
import common.app.core.SoundsAdapter;

/**
 * Acts as the AudioEventListener passed to every adapter it builds, so card taps from any tab
 * arrive in onCardClick.
 */
public class FavoritesActivity extends AppCompatActivity implements View.OnClickListener, AudioEventListener {
    public RecyclerView recyclerView;
    public ImageView backButton;
    public TabLayout menuTabs;
    public TextView emptyPlaceholder;

    /**
     * Holds "meditation", "sounds" or "sleep", and any other value, including null, is handled as
     * meditation. Being static, it outlives this activity, so the next instance opens on the same
     * tab.
     */
    public static String currentTab;
    public RecyclerView.Adapter<MeditationAdapter.ViewHolder> meditationAdapter;
    public RecyclerView.Adapter<SoundsAdapter.ViewHolder> soundsAdapter;
    public RecyclerView.Adapter<SleepAdapter.ViewHolder> sleepAdapter;
    /**
     * Created in onCreate as a LinearLayoutManager and cast back to one wherever scroll positions
     * are read or restored.
     */
    public RecyclerView.LayoutManager layoutManager;

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back) {
            onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // check prefs for theme selection
        if (ApplicationClass.prefs.getBoolean("NIGHT_MODE", false)) {
            // The theme has to be set before super.onCreate and setContentView so the inflated
            // views pick up the dark styles.
            this.setTheme(R.style.DarkAppTheme);
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_favorites);

        backButton = findViewById(R.id.back);
        emptyPlaceholder = findViewById(R.id.emptyPlaceholder);
        menuTabs = findViewById(R.id.menuTabs);
        recyclerView = findViewById(R.id.my_recycler_view);
        layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);

        // Maps tab position 0 to meditation and 1 to sounds, and treats every other position as
        // sleep, then rebuilds the list for the new tab.
        TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    currentTab = "meditation";
                } else if (tab.getPosition() == 1) {
                    currentTab = "sounds";
                } else {
                    currentTab = "sleep";
                }

                refreshList();
            }

            public void onTabReselected(TabLayout.Tab tab) {

            }

            public void onTabUnselected(TabLayout.Tab tab) {

            }
        };
        menuTabs.addOnTabSelectedListener(tabListener);

        // Records where the list is on every scroll, separately for each tab, so that switching
        // tabs or reopening the screen can return to the same spot.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
           @Override
           public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
               // sleep stories are the 3rd tab, music is the 2nd.
               // save index and top offset of the first visible element in static variables
               try {
                   if (currentTab != null && currentTab.equals("sleep")) {
                       // findFirstVisibleItemPosition gives -1 when nothing is laid out, and
                       // refreshList skips restoring in that case.
                       ApplicationClass.sleepScrollPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                       View currentView = recyclerView.getChildAt(0);
                       // The offset is measured from the inner padding edge. For example, a first
                       // child at top -30 with padding 0 saves -30, and
                       // scrollToPositionWithOffset(pos, -30) later shows that item with 30 pixels
                       // hidden again.
                       ApplicationClass.sleepScrollOffset = (currentView == null) ? 0 : (currentView.getTop() - recyclerView.getPaddingTop());
                   } else if (currentTab != null && currentTab.equals("sounds")) {
                       ApplicationClass.soundsScrollPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                       View currentView = recyclerView.getChildAt(0);
                       ApplicationClass.soundsScrollOffset = (currentView == null) ? 0 : (currentView.getTop() - recyclerView.getPaddingTop());
                   } else {
                       // meditation list is the first (default) tab, so we just fall through
                       ApplicationClass.meditationScrollPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                       View currentView = recyclerView.getChildAt(0);
                       ApplicationClass.meditationScrollOffset = (currentView == null) ? 0 : (currentView.getTop() - recyclerView.getPaddingTop());
                   }
               } catch (Exception x) {
                   // do nothing, just prevent a crash
               }
           }
        });

        // First build uses whatever currentTab was left from before, defaulting to the meditation
        // branch when it is still null.
        refreshList();

        backButton.setOnClickListener(this);
    }

    public final void refreshList() {
        if (currentTab != null && currentTab.equals("sleep")) {
            // An empty preference string means no sleep favorites have been saved, so the adapter
            // is not created at all.
            String sleepFavoritesList = ApplicationClass.prefs.getString("sleep_favorites", "");
            // if there are no items yet, display placeholder and don't load adapter
            if (sleepFavoritesList.equals("")) {
                emptyPlaceholder.setText("Once you add a sleep story to your favorites using the heart button, it will show up here");
                emptyPlaceholder.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                emptyPlaceholder.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                // A new adapter is built on every refresh, so changes made to favorites elsewhere
                // show up when the tab is re-entered.
                sleepAdapter = new SleepAdapter(this.getApplicationContext(), this, "FAVORITES");
                recyclerView.setAdapter(sleepAdapter);
                try {
                    // Restores the saved position only when one was recorded, since -1 means no
                    // item was visible at save time.
                    if (ApplicationClass.sleepScrollPosition != -1) {
                        ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(ApplicationClass.sleepScrollPosition, ApplicationClass.sleepScrollOffset);
                    }
                } catch (Exception x) {
                    // do nothing, just prevent a crash when trying to restore the scroll position
                }
            }

            // Moves the tab indicator to match currentTab when the list was built from the static
            // value. If that tab is already selected, TabLayout calls onTabReselected, which does
            // nothing, so refreshList does not run again.
            menuTabs.selectTab(menuTabs.getTabAt(2));
        } else if (currentTab != null && currentTab.equals("sounds")) {
            String musicFavoritesList = ApplicationClass.prefs.getString("music_favorites", "");
            // if there are no items yet, display placeholder and don't load adapter
            if (musicFavoritesList.equals("")) {
                emptyPlaceholder.setText("Once you add a sound / music track to your favorites using the heart button, it will show up here");
                emptyPlaceholder.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                emptyPlaceholder.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                soundsAdapter = new SoundsAdapter(this.getApplicationContext(), this, "FAVORITES", null);
                recyclerView.setAdapter(soundsAdapter);

                try {
                    if (ApplicationClass.soundsScrollPosition != -1) {
                        ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(ApplicationClass.soundsScrollPosition, ApplicationClass.soundsScrollOffset);
                    }
                } catch (Exception x) {
                    // do nothing, just prevent a crash when trying to restore the scroll position
                }

            }

            menuTabs.selectTab(menuTabs.getTabAt(1));
        } else {
            String meditationFavoritesList = ApplicationClass.prefs.getString("meditation_favorites", "");
            // if there are no items yet, display placeholder and don't load adapter
            if (meditationFavoritesList.equals("")) {
                emptyPlaceholder.setText("Once you add a meditation to your favorites using the heart button, it will show up here");
                emptyPlaceholder.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                emptyPlaceholder.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                // The meditation branch also handles a null currentTab, so a first-ever visit
                // lands here.
                meditationAdapter = new MeditationAdapter(this.getApplicationContext(), this, "FAVORITES", null);
                recyclerView.setAdapter(meditationAdapter);
                try {
                    if (ApplicationClass.meditationScrollPosition != -1) {
                        ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(ApplicationClass.meditationScrollPosition, ApplicationClass.meditationScrollOffset);
                    }
                } catch (Exception x) {
                    // do nothing, just prevent a crash when trying to restore the scroll position
                }
            }

            // Selecting tab 0 here, when another tab is showing, fires onTabSelected, which sets
            // currentTab to "meditation" and rebuilds once more.
            menuTabs.selectTab(menuTabs.getTabAt(0));
        }
    }

    /**
     * Turns an adapter event into an explicit intent by class name, passing the item's id under
     * the extra key each target screen expects.
     */
    @Override
    public void onCardClick(String type, String uniqueId) {
        Intent i = null;
        if (type.equals("meditation_card")) {
            i = new Intent();
            i.setClassName("org.valravel.deepmeditation", "org.valravel.deepmeditation.MeditationInfoActivity");
            i.putExtra("meditation_intName", uniqueId);
        } else if (type.equals("music_card")) {
            i = new Intent();
            i.setClassName("org.valravel.deepmeditation", "org.valravel.deepmeditation.MusicPlayerActivity");
            i.putExtra("key", "audio");
            i.putExtra("music_intName", uniqueId);
            i.putExtra("startNew", true);
        } else if (type.equals("show_purchase_screen")) {
            i = new Intent();
            i.setClassName("org.valravel.deepmeditation", "org.valravel.deepmeditation.PurchaseSubscriptionActivity");
            // The flag on PremiereActivity is set before the purchase screen opens.
            PremiereActivity.suppressPlayerQuit = true;
        }  else if (type.equals("sleepstory")) {
            i = new Intent();
            i.setClassName("org.valravel.deepmeditation", "org.valravel.deepmeditation.SleepStoriesInfoActivity");
            i.putExtra("winddown_intName", uniqueId);
        }

        // Types not matched above leave the intent null, so the tap starts no screen.
        if (i != null) {
            startActivity(i);
        }
    }
}
