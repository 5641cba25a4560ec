/*
 * Shows the scene picker: a list of scenes from ScenesAdapter, a scene volume slider and a close
 * button, and handles the picks the adapter reports through onAdapterItemClick. A pick does one of
 * three things: it falls back to lake_bled, it opens the paywall for a locked scene, or it
 * downloads the scene behind a progress dialog. On a switch, the current scene's audio and video
 * files are deleted before selected_escape2 changes. recreate() then rebuilds the screen so the
 * list shows the new checkmark. The list's scroll spot is kept in static AppClass fields so it
 * survives recreate().
 */
package org.valravel.deepmeditation.Tabs.Settings;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.HashMap;

import org.valravel.deepmeditation.AppClass;
import org.valravel.deepmeditation.Custom.ATDownloadFromURL;
import org.valravel.deepmeditation.Custom.IOnAdapterItemReact;
import org.valravel.deepmeditation.MainActivity;
import org.valravel.deepmeditation.Paywall.PaywallDefaultActivity;
import org.valravel.deepmeditation.R;
import org.valravel.deepmeditation.Tabs.Settings.adapters.ScenesAdapter;
import org.valravel.deepmeditation.Tools.AnalyticsTool;

public class SceneSettingsActivity extends AppCompatActivity implements View.OnClickListener, IOnAdapterItemReact {

    private ImageView close;

    private RecyclerView recyclerView;
    private LinearLayoutManager llm;
    private RecyclerView.Adapter<ScenesAdapter.CustomViewHolder> mEscapesAdapter;

    /**
     * Uid of the last picked scene, taken from values[0] in onAdapterItemClick.
     */
    private String downloadUID;
    private SeekBar sceneVolumeSeekbar;
    ProgressDialog downloadDialog;
    /**
     * Set while a download runs and cleared only on success; onBackPressed and onDestroy check it
     * to decide whether to cancel.
     */
    private ATDownloadFromURL downloadTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppClass aCon = (AppClass) getApplication();
        // The theme is set before super.onCreate and setContentView so the inflated layout picks
        // it up.
        setTheme(aCon.getDefaultTheme());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_settings);

        HashMap<String, String> props = new HashMap<>();
        props.put("Screen Name", this.getClass().getSimpleName());
        new AnalyticsTool(getApplicationContext()).track("Screen Viewed", props);

        close = (ImageView) findViewById(R.id.close);

        recyclerView = (RecyclerView) findViewById(R.id.escapeRecyclerView);
        llm = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(llm);
        setupAdapter();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                try {
                    // Remember the scroll position so it can be restored after recreate()
                    int firstvisibleitempostion = llm.findFirstVisibleItemPosition();
                    // A report of the top row (0) while a stored index above 1 exists leaves the
                    // stored spot as it is. Otherwise the first visible row and its offset below
                    // the top padding are saved, e.g. a child top of 40 with padding 16 stores 24.
                    if (firstvisibleitempostion == 0
                            && AppClass.sceneRVPositionIndex > 1) {

                    } else {
                        AppClass.sceneRVPositionIndex = firstvisibleitempostion;
                        View v = recyclerView.getChildAt(0);
                        AppClass.sceneRVTopView = (v == null) ? 0 : (v.getTop() - recyclerView.getPaddingTop());
                    }
                } catch (Exception e) {
                }
            }
        });

        sceneVolumeSeekbar = (SeekBar) findViewById(R.id.sceneVolumeSeekbar);
        // Volume is stored as a float from 0 to 1 and shown from 0 to 100, so the default 0.33
        // shows as 33. The listener is attached after this call, so loading the value does not
        // write it back.
        sceneVolumeSeekbar.setProgress((int) (AppClass.applicationPrefs.getFloat("userSceneVolume", 0.33f) * 100f));
        sceneVolumeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each change is saved at once; progress 50 stores 0.5f.
                AppClass.applicationPrefs.edit().putFloat("userSceneVolume", progress / 100f).apply();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        close.setOnClickListener(this);
    }

    private void setupAdapter() {
        mEscapesAdapter = new ScenesAdapter(getApplicationContext(), this);
        recyclerView.setAdapter(mEscapesAdapter);
        try {
            // A value of -1 skips the restore; otherwise the row and pixel offset saved by the
            // scroll listener are applied, which keeps the place across recreate().
            if (AppClass.sceneRVPositionIndex != -1) {
                llm.scrollToPositionWithOffset(AppClass.sceneRVPositionIndex, AppClass.sceneRVTopView);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close) {
            finish();
        }
    }

    @Override
    public void onAdapterItemClick(String source, String[] values) {
        // values comes from the adapter's view tag: [0] is the scene uid and [1] is "true" or
        // "false" for locked.
        if (source.equals("set_default_escape")) {
            downloadUID = values[0];
            // lake_bled is checked before the lock flag and needs no download. The current scene's
            // files are deleted while selected_escape2 still names them, then the key is removed
            // so readers fall back to their lake_bled default.
            if (downloadUID.equals("lake_bled")) {
                Toast.makeText(getApplicationContext(), "Scenery saved", Toast.LENGTH_LONG).show();
                deleteCurrentScene();

                AppClass.applicationPrefs.edit().remove("selected_escape2").commit();
                recreate();
            } else if (Boolean.parseBoolean(values[1])) {
                MainActivity.goingForward = true;
                startActivity(new Intent(getApplicationContext(), PaywallDefaultActivity.class));
            } else {
                downloadFile(downloadUID);
            }
        }
    }

    /**
     * A null ID does nothing.
     */
    private void downloadFile(String ID) {
        if (ID != null) {
            downloadDialog = new ProgressDialog(this);
            downloadDialog.setMessage("Please wait while the scene is saved to your device...");
            downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Cancelling the dialog, for example with back, stops the download through
            // cancelDownload.
            downloadDialog.setCancelable(true);
            downloadDialog.setOnCancelListener(dialog -> {
                cancelDownload();
            });
            downloadDialog.show();
            // The task reports progress and a result through this callback. processFinish treats a
            // null output as success; any other output is shown as a toast and the selection is
            // left as it was.
            downloadTask = new ATDownloadFromURL(ID, false, new ATDownloadFromURL.IOnAsyncResponse() {
                @Override
                public void processStarted(String UID) {
                }

                @Override
                public void processProgressed(int progression) {
                    try {
                        if (downloadDialog != null) {
                            downloadDialog.setProgress(progression);

                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void processFinish(String output) {
                    try {
                        if (downloadDialog != null) {
                            downloadDialog.dismiss();

                        }
                    } catch (Exception e) {
                    }
                    if (output != null) {
                        Toast.makeText(getApplicationContext(), output, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "Scenery saved", Toast.LENGTH_LONG).show();
                        // Files are deleted only when the new ID differs from the current pick, so
                        // downloading the current scene again keeps its files. The delete runs
                        // before the pref is written because deleteCurrentScene finds the files by
                        // the uid stored in selected_escape2.
                        if (!ID.equals(AppClass.applicationPrefs.getString("selected_escape2", "lake_bled"))) {
                            deleteCurrentScene();
                        }
                        AppClass.applicationPrefs.edit().putString("selected_escape2", ID).commit();
                        recreate();
                        downloadTask = null;
                    }
                }
            });
            downloadTask.execute();
        }
    }

    private void deleteCurrentScene() {
        // Looks up the music row with a video for the selected uid (lake_bled when unset) and
        // deletes its audio and video files under AppClass.ROOT_DIR. Each delete is tried on its
        // own, so a failure on one still attempts the other; no matching row deletes nothing.
        Cursor cur = AppClass.applicationDatabase.rawQuery("SELECT * FROM content4 WHERE type = 'music' AND video != '' AND uid = ? LIMIT 1", new String[]{AppClass.applicationPrefs.getString("selected_escape2", "lake_bled")});
        if (cur.moveToFirst()) {
            try {
                new File(AppClass.ROOT_DIR + cur.getString(cur.getColumnIndexOrThrow("audio"))).delete();
            } catch (Exception e) {
            }
            try {
                new File(AppClass.ROOT_DIR + cur.getString(cur.getColumnIndexOrThrow("video"))).delete();
            } catch (Exception e) {
            }
        }
        cur.close();
    }

    @Override
    protected void onDestroy() {
        try {
            // Stops a running download and dismisses the dialog; the cancel listener is cleared
            // first so the dialog no longer calls cancelDownload once the activity is going away.
            if (downloadTask != null) {
                downloadTask.cancel(true);
                downloadTask = null;
            }
            if (downloadDialog != null) {
                downloadDialog.setOnCancelListener(null);
                downloadDialog.dismiss();
                downloadDialog = null;
            }
        } catch (Exception e) {
        }
        // Letting the adapter go closes its cursor.
        recyclerView.setAdapter(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Pressing back during a download cancels it before the screen closes.
        if (downloadTask != null) {
            cancelDownload();
        }
        super.onBackPressed();
    }

    private void cancelDownload() {
        // Cancels the task and then the dialog, each only if present; the toast shows even when
        // either step throws.
        try {
            if (downloadTask != null) {
                downloadTask.cancel(true);
            }
            if (downloadDialog != null) {
                downloadDialog.cancel();
            }

        } catch (Exception e) {
        }
        Toast.makeText(getApplicationContext(), "Download cancelled", Toast.LENGTH_SHORT).show();
    }
}
