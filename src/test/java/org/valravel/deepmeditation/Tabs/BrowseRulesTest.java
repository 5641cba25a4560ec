/*
 * Checks how the browse adapters and ContentListActivity order and lock items in the seeded
 * catalogue. Each check reduces a list to "uid:locked" strings through cards(), which binds every
 * adapter position to its own holder and reads the String[] tag on each enabled card view. list()
 * opens a content list by its "lastListUID" extra and waits for the screen to load. first2() trims
 * a meditation list to its first two cards. Tests change preferences, database rows or files
 * first, then build the adapter or screen that reads them.
 */
package org.valravel.deepmeditation.Tabs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.valravel.deepmeditation.LocalBackend.await;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import org.valravel.deepmeditation.AppClass;
import org.valravel.deepmeditation.R;
import org.valravel.deepmeditation.Tabs.Meditate.adapters.MeditationFeaturedAdapter;
import org.valravel.deepmeditation.Tabs.Meditate.adapters.MeditationListAdapter;
import org.valravel.deepmeditation.Tabs.adapters.ContentAdapter;

/** The rules the browse lists rest on, on the seeded catalogue. */
@RunWith(RobolectricTestRunner.class)
public class BrowseRulesTest {

    /**
     * Prefixed uids, listed in an order the rail does not keep: the first test expects
     * morning_gratitude first although noting_for_anxiety comes first here.
     */
    private static final String LIST = "meditation.noting_for_anxiety,meditation.morning_gratitude,"
            + "meditation.self_esteem_boost,meditation.daily_31_mental_relaxation";

    /** "uid:locked" of each card the adapter binds, in order (ids: the card views holding the tags). */
    @SuppressWarnings({"rawtypes", "unchecked"})
    static String[] cards(RecyclerView.Adapter adapter, int... ids) {
        // The parent carries the app theme so the item layouts inflate the way they do on screen.
        FrameLayout parent = new FrameLayout(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.DefaultTheme));
        java.util.List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each position gets a fresh holder with view type 0, so nothing from an earlier bind
            // carries into the next one.
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder(holder, i);
            for (int id : ids) {
                // A card view that is not enabled adds nothing, so one position can add fewer
                // strings than there are ids.
                if (!holder.itemView.findViewById(id).isEnabled()) continue;
                // Tag entries 1 and 2 are the uid and the locked flag, giving for example
                // "morning_gratitude:false". Entry 0 is not read.
                String[] tag = (String[]) holder.itemView.findViewById(id).getTag();
                out.add(tag[1] + ":" + tag[2]);
            }
        }
        // An adapter with no items gives an empty array.
        return out.toArray(new String[0]);
    }

    @Test
    public void aRailPutsFreeItemsFirstThenNewOnesUnlessPremium() {
        // Without premium, the free items morning_gratitude and daily_31_mental_relaxation come
        // before the locked self_esteem_boost and noting_for_anxiety.
        assertArrayEquals(new String[]{"morning_gratitude:false", "daily_31_mental_relaxation:false",
                        "self_esteem_boost:true", "noting_for_anxiety:true"},
                cards(new ContentAdapter(RuntimeEnvironment.getApplication(), LIST, null), R.id.item_1));

        // commit() writes the flag before the second adapter is built. With premium every card is
        // unlocked and self_esteem_boost moves up to second place.
        AppClass.applicationPrefs.edit().putBoolean("active_premium_subscription", true).commit();
        assertArrayEquals(new String[]{"morning_gratitude:false", "self_esteem_boost:false",
                        "daily_31_mental_relaxation:false", "noting_for_anxiety:false"},
                cards(new ContentAdapter(RuntimeEnvironment.getApplication(), LIST, null), R.id.item_1));
    }

    @Test
    public void theMeditationListFiltersOrderTheSearchableMeditations() {
        // Each filter name gets its own adapter, and only the first two cards are compared.
        assertArrayEquals(new String[]{"self_esteem_boost:true", "body_scan_for_sleep:false"},
                first2(new MeditationListAdapter(RuntimeEnvironment.getApplication(), null, "All")));
        assertArrayEquals(new String[]{"morning_gratitude:false", "self_esteem_boost:true"},
                first2(new MeditationListAdapter(RuntimeEnvironment.getApplication(), null, "Short")));
        assertArrayEquals(new String[]{"overcome_anxiety_at_bedtime:true", "body_scan_for_sleep:false"},
                first2(new MeditationListAdapter(RuntimeEnvironment.getApplication(), null, "Long")));
        assertArrayEquals(new String[]{"journey_from_anxiety_to_relaxation:false", "overcome_anxiety_at_bedtime:true"},
                first2(new MeditationListAdapter(RuntimeEnvironment.getApplication(), null, "Most played")));

        // With journey_from_anxiety_to_relaxation no longer searchable, "Most played" loses its
        // first card and overcome_anxiety_at_bedtime moves up.
        AppClass.applicationDatabase.execSQL("UPDATE content4 SET searchable = 0 WHERE uid = 'journey_from_anxiety_to_relaxation'");
        assertArrayEquals(new String[]{"overcome_anxiety_at_bedtime:true", "body_scan_for_sleep:false"},
                first2(new MeditationListAdapter(RuntimeEnvironment.getApplication(), null, "Most played")));
    }

    @Test
    public void aContentListReadsItsSource() throws Exception {
        // Two history rows: deep_focus as a meditation and the_night_train as a story.
        for (String uid : new String[]{"deep_focus", "the_night_train"}) {
            ContentValues row = new ContentValues();
            row.put("timestamp", String.valueOf(System.currentTimeMillis()));
            row.put("type", uid.equals("deep_focus") ? "meditation" : "story");
            row.put("uid", uid);
            AppClass.applicationDatabase.insert("history2", null, row);
        }
        // The card inserted second comes first. deep_focus shows as locked.
        assertEquals("Recently played [the_night_train:false, deep_focus:true]", list("recently_played"));

        // The directory may not exist yet, and createNewFile would throw without it.
        new java.io.File(AppClass.ROOT_DIR).mkdirs();
        // An empty file named after the uid with "_audio.mp3" is enough for eliminate_anxiety to
        // count as downloaded.
        new java.io.File(AppClass.ROOT_DIR, "eliminate_anxiety_audio.mp3").createNewFile();
        assertEquals("Downloads [eliminate_anxiety:false]", list("downloads"));

        assertEquals("Work [journal_dont_burnout:true, journal_resolve_conflict:true, journal_visualise:true, journal_work_anger:true]",
                list("journal_category_work"));
        assertEquals("Sleep Stories [the_quiet_lighthouse:false, rain_on_the_old_library:true, the_night_train:false]",
                list("sleep_stories"));
        // A list uid the screen does not know shows the placeholder.
        assertEquals("empty", list("no_such_list"));
    }

    @Test
    public void aListEmptiedWhileAwayShowsOnlyThePlaceholderOnResume() throws Exception {
        AppClass.applicationPrefs.edit().putString("meditation_favorites", "morning_gratitude,").commit();
        ActivityController<ContentListActivity> screen = Robolectric.buildActivity(ContentListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ContentListActivity.class).putExtra("lastListUID", "favorites")).setup();
        RecyclerView list = screen.get().findViewById(R.id.contentRecyclerView);
        // The list loads asynchronously, so the favourites are only emptied once an adapter is
        // set.
        await(() -> list.getAdapter() != null);

        AppClass.applicationPrefs.edit().putString("meditation_favorites", "").commit();
        // Pausing and resuming makes the screen read the now empty favourites again.
        screen.pause().resume();
        await(() -> screen.get().findViewById(R.id.emptyPlaceholder).getVisibility() == View.VISIBLE);
        // A missing adapter counts as zero cards.
        assertEquals(0, list.getAdapter() == null ? 0 : list.getAdapter().getItemCount());
    }

    @Test
    public void aCollectionRowBoundAfterTheDailyCardShowsSeeMore() {
        AppClass.applicationPrefs.edit().putString("featured_meditation", "morning_gratitude").commit();
        MeditationFeaturedAdapter adapter = new MeditationFeaturedAdapter(RuntimeEnvironment.getApplication(), null);
        MeditationFeaturedAdapter.CustomViewHolder holder = adapter.onCreateViewHolder(
                new FrameLayout(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.DefaultTheme)), 0);
        // Binding position 0 (the daily card) and then position 1 into the same holder checks that
        // the collection row still shows its See more link.
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.list1SeeMore).getVisibility());
    }

    /** ContentListActivity for that list: its header and cards, or "empty" when it shows the placeholder. */
    private static String list(String uid) throws Exception {
        Activity screen = Robolectric.buildActivity(ContentListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ContentListActivity.class).putExtra("lastListUID", uid)).setup().get();
        // Wait for whichever outcome the loading ends in, the placeholder or an adapter.
        await(() -> screen.findViewById(R.id.emptyPlaceholder).getVisibility() == View.VISIBLE
                || ((RecyclerView) screen.findViewById(R.id.contentRecyclerView)).getAdapter() != null);
        if (screen.findViewById(R.id.emptyPlaceholder).getVisibility() == View.VISIBLE) return "empty";
        // Gives the header, a space and the bracketed cards, as in "Favorites
        // [morning_gratitude:false]".
        return ((TextView) screen.findViewById(R.id.header)).getText() + " " + java.util.Arrays.toString(
                cards(((RecyclerView) screen.findViewById(R.id.contentRecyclerView)).getAdapter(), R.id.item_1, R.id.item_2));
    }

    private static String[] first2(MeditationListAdapter adapter) {
        // copyOf pads with null when the list has fewer than two cards.
        return java.util.Arrays.copyOf(cards(adapter, R.id.item_1, R.id.item_2), 2);
    }
}
