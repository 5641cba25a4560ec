/*
 * Robolectric tests for SceneSettingsActivity. A premium scene card opens the paywall. A free card
 * downloads its files from a LocalBackend, deletes the previous scene's video and switches the app
 * theme. Picking the already selected scene keeps its files, and the seekbar stores the volume.
 * card() finds a card by the uid in its tag, and LocalBackend.await polls until the background
 * work shows up in the preferences or a toast.
 */
package org.valravel.deepmeditation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.valravel.deepmeditation.LocalBackend.await;

import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import backend.Backend;
import org.valravel.deepmeditation.Paywall.PaywallDefaultActivity;
import org.valravel.deepmeditation.Tabs.Settings.SceneSettingsActivity;

/** Scene settings: choose a scene (downloaded from the backend stand-in), the premium lock, the volume. */
@RunWith(RobolectricTestRunner.class)
public class ScenesTest {

    /**
     * Each recycler row holds two cards, item_1 and item_2, tagged with a String array whose first
     * entry is the uid; untagged cards are skipped. Only rows currently laid out are searched, so
     * a card off screen raises the AssertionError.
     */
    private static View card(SceneSettingsActivity activity, String uid) {
        RecyclerView list = activity.findViewById(R.id.escapeRecyclerView);
        for (int i = 0; i < list.getChildCount(); i++)
            for (int id : new int[]{R.id.item_1, R.id.item_2}) {
                View card = list.getChildAt(i).findViewById(id);
                if (card.getTag() != null && ((String[]) card.getTag())[0].equals(uid)) return card;
            }
        throw new AssertionError(uid + " not shown");
    }

    @Test
    public void choosingASceneDownloadsItAndSwitchesTheTheme() throws Exception {
        Backend backend = LocalBackend.start();
        try {
            // commit writes the file server URL and the current scene before the activity reads
            // them.
            AppClass.applicationPrefs.edit().putString("fileserver", backend.url() + "/files/")
                    .putString("selected_escape2", "ocean_waves").commit();
            // Registers StatFs figures for ROOT_DIR so free-space queries on it return non-zero
            // values.
            ShadowStatFs.registerStats(new File(AppClass.ROOT_DIR), 1000, 1000, 1000);
            File oldVideo = new File(AppClass.ROOT_DIR, "ocean_waves_video.mp4");
            // An empty file named as the current scene's video; switching scenes must delete it.
            assertTrue(oldVideo.createNewFile());

            SceneSettingsActivity activity = Robolectric.setupActivity(SceneSettingsActivity.class);
            card(activity, "Heavy_Rain").performClick();
            assertEquals(PaywallDefaultActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

            card(activity, "Light_Rain").performClick();
            // Waits for the background download to store Light_Rain as the selection. The video
            // must then have content, the old video must be gone and the theme must be LightRain.
            await(() -> AppClass.applicationPrefs.getString("selected_escape2", "").equals("Light_Rain"));
            assertTrue(new File(AppClass.ROOT_DIR, "Light_Rain_video.mp4").length() > 0);
            assertFalse(oldVideo.exists());
            assertEquals(R.style.LightRain, ((AppClass) activity.getApplication()).getDefaultTheme());
        } finally {
            // Stopped in finally so a failed assertion doesn't leave the server running.
            backend.stop();
        }
    }

    @Test
    public void choosingTheSelectedSceneAgainKeepsItsFiles() throws Exception {
        AppClass.applicationPrefs.edit().putString("selected_escape2", "Light_Rain").commit();
        ShadowStatFs.registerStats(new File(AppClass.ROOT_DIR), 1000, 1000, 1000);
        File audio = new File(AppClass.ROOT_DIR, "Light_Rain_audio.mp3");
        File video = new File(AppClass.ROOT_DIR, "Light_Rain_video.mp4");
        // Both files of the selected scene exist before it is chosen again; afterwards they remain
        // and the toast confirms the save.
        assertTrue(audio.createNewFile() && video.createNewFile());

        SceneSettingsActivity activity = Robolectric.setupActivity(SceneSettingsActivity.class);
        card(activity, "Light_Rain").performClick();
        await(() -> "Scenery saved".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(audio.exists() && video.exists());
        assertEquals("Light_Rain", AppClass.applicationPrefs.getString("selected_escape2", ""));
    }

    @Test
    public void theVolumeIsStored() {
        SceneSettingsActivity activity = Robolectric.setupActivity(SceneSettingsActivity.class);
        // With no stored volume the bar starts at 33; progress 50 is stored as 0.5, so the stored
        // value is progress / 100.
        assertEquals(33, ((SeekBar) activity.findViewById(R.id.sceneVolumeSeekbar)).getProgress());
        ((SeekBar) activity.findViewById(R.id.sceneVolumeSeekbar)).setProgress(50);
        assertEquals(0.5f, AppClass.applicationPrefs.getFloat("userSceneVolume", 0), 0.001);
    }
}
