/*
 * Starts the main and browse screens the way the program does, by following the intent
 * SplashActivity starts into MainActivity. Before each test, the setup marks onboarding done and
 * today's quote as seen. It also gives ShadowMediaPlayer a 60 s track for any source and binds one
 * AppService instance that the tests query directly. Started activities are read from the shadow
 * queue: started() drains it until an intent for the wanted class turns up. The @After step resets
 * the service's players so playback does not outlive a test.
 */
package org.valravel.deepmeditation.Tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.valravel.deepmeditation.LocalBackend.await;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import org.valravel.deepmeditation.AppClass;
import org.valravel.deepmeditation.AppService;
import org.valravel.deepmeditation.Data.QuotesData;
import org.valravel.deepmeditation.MainActivity;
import org.valravel.deepmeditation.R;
import org.valravel.deepmeditation.SplashActivity;
import org.valravel.deepmeditation.Tabs.Journal.JournalFragment;
import org.valravel.deepmeditation.Tabs.Meditate.MeditationFragment;
import org.valravel.deepmeditation.Tabs.Search.SearchActivity;
import org.valravel.deepmeditation.Tabs.Sleep.SleepFragment;
import org.valravel.deepmeditation.Tabs.Today.TodayFragment;
import org.valravel.deepmeditation.Tabs.Wisdom.WisdomActivity;

/** The main screen and the browse screens, started as the program starts them, on the seed. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    /**
     * The test application, also used to register the service binding.
     */
    private Application app;
    /**
     * Service instance bound to MainActivity, used to start music and check playback.
     */
    private AppService service;

    @Before
    public void behindThePaywall() {
        app = RuntimeEnvironment.getApplication();
        // With onboarding done the splash goes straight to MainActivity, and the fresh quote
        // timestamp keeps Today from opening the quote.
        AppClass.applicationPrefs.edit().putBoolean("onboarding_complete", true)
                .putLong("last_quote_seen_timestamp", System.currentTimeMillis()).commit();
        // The host's part: media the shadow MediaPlayer can play, and the service MainActivity binds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The MediaInfo above is 60000 ms long with no preparation delay.
        service = Robolectric.setupService(AppService.class);
        // Each bindService for AppService then gets this instance's binder, so MainActivity and
        // the test share one service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AppService.class), service.onBind(new Intent()));
    }

    @After
    public void stopPlayback() {
        // Stops music started by MainActivity or by the test.
        service.resetAllPlayers();
    }

    private MainActivity startMain() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The splash must hand over to MainActivity, not onboarding.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // MainActivity is built from the splash's own intent, extras included.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Runs the work MainActivity posted during setup before the test reads its views.
        ShadowLooper.idleMainLooper();
        return main;
    }

    private static Fragment shown(MainActivity main) {
        // A tab click commits fragments asynchronously. Running pending transactions first makes
        // findFragmentById see the new one.
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void theTabsKeepTheirStacksAndBackWalksThemToToday() {
        MainActivity main = startMain();
        // The first activity MainActivity starts is the notification permission request.
        assertEquals("it asks to post notifications", "android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());
        assertTrue(shown(main) instanceof TodayFragment);
        assertTrue(text(main.findViewById(R.id.content_frame), R.id.titleToday).startsWith("Good "));

        main.findViewById(R.id.listen).performClick();
        assertTrue(shown(main) instanceof MeditationFragment);
        main.findViewById(R.id.nav_journal).performClick();
        assertTrue(shown(main) instanceof JournalFragment);
        main.findViewById(R.id.sleep).performClick();
        assertTrue(shown(main) instanceof SleepFragment);
        // The Journal and Sleep clicks were pushed onto the Meditate tab's stack, so reopening
        // that tab shows JournalFragment.
        main.findViewById(R.id.listen).performClick();
        assertTrue("the Meditate tab reopens on its stack", shown(main) instanceof JournalFragment);

        // Back pops the Meditate tab down to MeditationFragment, then to Today. Back on Today
        // finishes the activity.
        main.onBackPressed();
        assertTrue(shown(main) instanceof MeditationFragment);
        main.onBackPressed();
        assertTrue(shown(main) instanceof TodayFragment);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void thePlayerBoxShowsThePlayingTrackPausesItAndStopsBackToTheScene() throws Exception {
        MainActivity main = startMain();
        // At launch, the lake_bled scene sound plays on its own, and the player box stays hidden.
        await(() -> "lake_bled".equals(AppService.fileUIDMusic) && service.isMusicPlaying());
        View box = main.findViewById(R.id.playerBox);
        assertEquals("the ambient scene sound shows no player box", View.GONE, box.getVisibility());

        // A named track shows the box with its title. The await covers the player preparing.
        service.startMusic("gentle_piano", true, null);
        await(() -> box.getVisibility() == View.VISIBLE && service.isMusicPlaying());
        assertEquals("Gentle Piano", text(main.getWindow().getDecorView(), R.id.playerBoxTitle));
        main.findViewById(R.id.playerBoxPause).performClick();
        // Pausing stops playback at once, with no wait.
        assertTrue(!service.isMusicPlaying());
        box.performClick();
        // Tapping the box opens the full player. started() skips the permission request queued
        // earlier.
        assertEquals(AudioPlayerActivity.class.getName(), started(main, AudioPlayerActivity.class).getComponent().getClassName());

        main.findViewById(R.id.playerBoxStop).performClick();
        // Stopping hides the box and brings back the lake_bled scene sound.
        await(() -> box.getVisibility() == View.GONE && "lake_bled".equals(AppService.fileUIDMusic));
    }

    @Test
    public void anArticleOpensInACustomTabAndIsRemembered() throws Exception {
        Activity list = Robolectric.buildActivity(ArticleListActivity.class).setup().get();
        list.findViewById(R.id.articleCard).performClick();
        // The info screen is built from the intent the card click started.
        Activity info = Robolectric.buildActivity(ArticleInfoActivity.class, started(list, ArticleInfoActivity.class)).setup().get();
        Intent tab = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        // The session extra is what marks the VIEW intent as a Custom Tab rather than a plain
        // browser link.
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));
        assertTrue(tab.getDataString().startsWith("http"));
        // Opening the article also records a history2 row of type article with its uid.
        try (android.database.Cursor c = AppClass.applicationDatabase.rawQuery("SELECT uid FROM history2 WHERE type = 'article'", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("article_sleep_habits", c.getString(0));
        }
    }

    @Test
    public void aDrawerItemOpensItsScreen() {
        MainActivity main = startMain();
        main.findViewById(R.id.nav_problem).performClick();
        Intent next = started(main, org.valravel.deepmeditation.SupportActivity.class);
        // The problem item opens SupportActivity with the subject prefilled.
        assertEquals("Bug report", next.getStringExtra("subject"));
    }

    @Test
    public void searchListsASeededTitle() throws Exception {
        Activity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.searchBox)).setText("Quiet Lighthouse");
        RecyclerView list = search.findViewById(R.id.my_recycler_view);
        await(() -> list.getChildCount() > 0);
        assertEquals("The Quiet Lighthouse", text(list.getChildAt(0), R.id.item_1_name));
        // With a match found, the empty placeholder stays hidden.
        assertEquals(View.GONE, search.findViewById(R.id.empty_placeholder).getVisibility());
    }

    @Test
    public void favoritesListTheFavoriteSet() throws Exception {
        // The favourites preference holds comma-terminated uids.
        AppClass.applicationPrefs.edit().putString("meditation_favorites", "morning_gratitude,").commit();
        MainActivity main = startMain();
        main.findViewById(R.id.nav_favorites).performClick();
        Activity list = Robolectric.buildActivity(ContentListActivity.class, started(main, ContentListActivity.class)).setup().get();
        // The header is filled asynchronously, so wait until it has text.
        await(() -> text(list.getWindow().getDecorView(), R.id.header).length() > 0);
        assertEquals("Favorites", text(list.getWindow().getDecorView(), R.id.header));
        assertEquals("[morning_gratitude:false]", java.util.Arrays.toString(BrowseRulesTest.cards(
                ((RecyclerView) list.findViewById(R.id.contentRecyclerView)).getAdapter(), R.id.item_1, R.id.item_2)));
    }

    @Test
    public void todayOpensTheDaysQuoteOnceADay() {
        // A zero timestamp makes today's quote due, so launching opens WisdomActivity.
        AppClass.applicationPrefs.edit().putLong("last_quote_seen_timestamp", 0).commit();
        Intent quote = started(startMain(), WisdomActivity.class);
        Activity wisdom = Robolectric.buildActivity(WisdomActivity.class, quote).setup().get();
        // The expected text comes from the same index lookup, so the test holds whichever quote
        // today falls on.
        QuotesData.Quote today = QuotesData.getQuote(QuotesData.getTodayQuoteIndex());
        assertEquals(today.quote, text(wisdom.getWindow().getDecorView(), R.id.quote));
        wisdom.findViewById(R.id.shareButton).performClick();
        // Advances the main looper's clock by 3 s, running delayed work posted by the share click
        // before the chooser is looked for.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        // The chooser has no component, so it is taken as the next intent of any kind.
        Intent share = started(wisdom, null);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());

        // A second launch on the same day does not open the quote again.
        assertEquals(null, started(startMain(), WisdomActivity.class));
    }

    /** The first activity of that class the screen started (null: the next one), if any. */
    private static Intent started(Activity activity, Class<?> screen) {
        // Intents that don't match are consumed and lost. An intent without a component only
        // matches when screen is null.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (screen == null || next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) return next;
        }
        // The queue ran out without a match.
        return null;
    }
}
