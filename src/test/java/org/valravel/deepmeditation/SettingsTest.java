/*
 * Robolectric tests for SettingsActivity. Each row is clicked, a value is picked from its popup or
 * dialog through choose(), and the resulting preference is read back from
 * AppClass.applicationPrefs. Dark mode is checked on this screen and on three other activities,
 * whose theme resource ids must follow it. Further tests cover clearing ROOT_DIR, the
 * premium-gated sync switch, the privacy link intent and the jump_to_option extra, which sets the
 * static SettingsActivity.scrollY.
 */
package org.valravel.deepmeditation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.PopupMenu;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.util.List;

import org.valravel.deepmeditation.Paywall.PaywallDefaultActivity;
import org.valravel.deepmeditation.Tabs.Settings.SettingsActivity;

/** The settings screen: each preference and its effect, delete downloads, the Google Fit gate, the links. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Scans the most recent popup for an item with exactly this title and hands it to the popup's
     * click listener, as a tap would. If no title matches, nothing happens and the later assertion
     * fails.
     */
    private static void choose(String title) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++)
            if (popup.getMenu().getItem(i).getTitle().toString().equals(title))
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(i));
    }

    @Test
    public void eachPreferenceIsStoredAndShown() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        // One click on each of these three rows stores its boolean as false.
        activity.findViewById(R.id.chimePreferenceHolder).performClick();
        activity.findViewById(R.id.meditationMusicPreferenceHolder).performClick();
        activity.findViewById(R.id.breatheVoicePreferenceHolder).performClick();
        activity.findViewById(R.id.meditationMusicDurationPreferenceHolder).performClick();
        choose("after 15 mins");
        activity.findViewById(R.id.meditationGongPreferenceHolder).performClick();
        choose("Gong");
        activity.findViewById(R.id.streamPreferenceHolder).performClick();
        // The streaming row confirms through a dialog; the positive button stores
        // playback_download_over_stream false.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(AppClass.applicationPrefs.getBoolean("chime_on_open", true));
        assertFalse(AppClass.applicationPrefs.getBoolean("meditation_music_preference", true));
        assertFalse(AppClass.applicationPrefs.getBoolean("breathe_voice_guidance", true));
        assertEquals(15, AppClass.applicationPrefs.getInt("meditation_music_preference_duration_mins", 0));
        assertEquals("gong", AppClass.applicationPrefs.getString("meditation_preference_ending_bell", ""));
        assertFalse(AppClass.applicationPrefs.getBoolean("playback_download_over_stream", true));

        activity.findViewById(R.id.darkModePreferenceHolder).performClick();
        choose("Always on");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("on", AppClass.applicationPrefs.getString("dark_mode", ""));
        // "Always on" stores "on" and makes SleepTheme the application's default theme.
        assertEquals(R.style.SleepTheme, ((AppClass) activity.getApplication()).getDefaultTheme());
        // The older screens joined to this version follow it too.
        AppClass.applicationDatabase.execSQL("INSERT INTO journal3 (id, timestamp) VALUES (1, '1700000000000')");
        for (Class<? extends Activity> older : List.of(LicenseActivity.class, LetterActivity.class, JournalEntryActivity.class))
            assertEquals(R.style.SleepTheme, (int) shadowOf(Robolectric.buildActivity(older, new Intent().putExtra("journal_entry_id", 1)).setup().get()).callGetThemeResId());
    }

    @Test
    public void deleteDownloadsEmptiesRootDir() throws Exception {
        // Two files in ROOT_DIR. Confirming the delete dialog must leave no regular files there;
        // directories are not counted.
        assertTrue(new File(AppClass.ROOT_DIR, "a.mp3").createNewFile());
        assertTrue(new File(AppClass.ROOT_DIR, "b.mp4").createNewFile());
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        activity.findViewById(R.id.deleteContentHolder).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, new File(AppClass.ROOT_DIR).listFiles(File::isFile).length);
    }

    @Test
    public void googleFitNeedsPremiumAndTheLegalLinksOpen() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        // Without a subscription the row opens the paywall, the switch stays unchecked and
        // sync_google_fit stays unstored.
        activity.findViewById(R.id.googleFitHolder).performClick();
        assertEquals(PaywallDefaultActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(((SwitchCompat) activity.findViewById(R.id.googleFitSwitch)).isChecked());
        assertFalse(AppClass.applicationPrefs.getBoolean("sync_google_fit", false));

        activity.findViewById(R.id.privacyHolder).performClick();
        // The privacy row starts an ACTION_VIEW intent whose URL ends with /legal/privacy.
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertTrue(link.getDataString().endsWith("/legal/privacy"));
    }

    @Test
    public void jumpToOptionScrollsToTheRow() {
        // scrollY is static, so it is reset to keep a value left by another test from satisfying
        // the check.
        SettingsActivity.scrollY = 0;
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class,
                new Intent().putExtra("jump_to_option", "playback_download_over_stream")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The extra names a preference key. Once layout settles, the stored scroll position equals
        // that row's top, which must be below the screen's top edge.
        int top = activity.findViewById(R.id.streamPreferenceHolder).getTop();
        assertTrue(top > 0);
        assertEquals(top, SettingsActivity.scrollY);
    }
}
