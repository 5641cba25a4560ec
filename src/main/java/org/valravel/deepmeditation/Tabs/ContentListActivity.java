/*
 * Shows a list of content items chosen by the list key that the launching intent passes as
 * "lastListUID". On every resume, a single-thread executor builds the list off the UI thread. It
 * first collects a comma-separated string of "type.uid" pairs from one of several sources: play
 * history, favorites preferences, downloaded mp3 files, a journal category, or a stored content
 * list row. It then resolves each pair against content4. The result is posted back to the UI
 * thread, which either fills a ContentDualAdapter or shows the empty placeholder, and the scroll
 * position kept in AppClass static fields is reapplied.
 */
package org.valravel.deepmeditation.Tabs;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.valravel.deepmeditation.AppClass;
import org.valravel.deepmeditation.Custom.IOnAdapterItemReact;
import org.valravel.deepmeditation.Data.JournalCategoriesData;
import org.valravel.deepmeditation.R;
import org.valravel.deepmeditation.Tabs.adapters.ContentDualAdapter;
import org.valravel.deepmeditation.Tools.AnalyticsTool;
import org.valravel.deepmeditation.Tools.ContentLaunchTool;

public class ContentListActivity extends AppCompatActivity implements View.OnClickListener,
        IOnAdapterItemReact {

    private LinearLayout emptyPlaceholder;
    private ImageView emptyPlaceholderIV, close;
    private TextView emptyPlaceholderTV;
    private TextView header;

    /**
     * List key from the intent; setupContent and loadList call equals on it, so a missing extra
     * would throw a NullPointerException.
     */
    private String uid;

    private RecyclerView recyclerView;
    private LinearLayoutManager llm;
    private RecyclerView.Adapter<ContentDualAdapter.CustomViewHolder> mContentAdapter;

    /**
     * One worker thread, so loads queued by repeated resumes run one at a time in submission
     * order; it is shut down in onDestroy.
     */
    private final ExecutorService listLoader = Executors.newSingleThreadExecutor();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(((AppClass)getApplication()).getDefaultTheme());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_content_list);

        HashMap<String, String> eventProperties = new HashMap<>();
        eventProperties.put("Screen Name", this.getClass().getSimpleName());

        AnalyticsTool analyticsTool = new AnalyticsTool(getApplicationContext());
        analyticsTool.track("Screen Viewed", eventProperties);

        // The key picks the branch in loadList: "recently_played", "favorites", "downloads", a
        // valid journal category uid, or otherwise a content_lists2 uid.
        uid = getIntent().getStringExtra("lastListUID");

        close = findViewById(R.id.close);
        header = findViewById(R.id.header);
        emptyPlaceholder =  findViewById(R.id.emptyPlaceholder);
        emptyPlaceholderIV = findViewById(R.id.emptyPlaceholderIV);
        emptyPlaceholderTV = findViewById(R.id.emptyPlaceholderTV);
        close = findViewById(R.id.close);

        recyclerView = findViewById(R.id.contentRecyclerView);
        llm = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(llm);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                try {
                    int newIndex = llm.findFirstVisibleItemPosition();

                    //Keep the saved position when the list reports the top while a deeper position is stored
                    if (newIndex == 0 && AppClass.contentDualRVPositionIndex > 1) {
                        return;
                    }

                    // Stored in a static field, so the position outlives this activity instance
                    // and setupAdapter can restore it on the next load.
                    AppClass.contentDualRVPositionIndex = newIndex;

                    //Update top offset
                    View startView = recyclerView.getChildAt(0);
                    AppClass.contentDualRVTopView = 0;
                    if (startView != null) {
                        // Offset of the first visible child from the padded top edge, usually zero
                        // or negative; for example, child top 10 with padding 24 gives -14, which
                        // scrollToPositionWithOffset later reapplies.
                        AppClass.contentDualRVTopView = startView.getTop() - recyclerView.getPaddingTop();
                    }
                } catch (Exception ignore) {}
            }
        });

        close.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume makes changes made on other screens, such as a new favorite or
        // download, appear when the user returns.
        setupContent();
    }

    @Override
    protected void onDestroy() {
        listLoader.shutdown();
        super.onDestroy();
    }

    /**
     * Only favorites and downloads get custom placeholder text; other keys keep whatever the
     * layout defines.
     */
    private void setupContent() {
        if (uid.equals("favorites")) {
            emptyPlaceholderIV.setImageResource(R.drawable.favorites_icon);
            emptyPlaceholderTV.setText("Tap the heart icon on your favorite sessions to save them here");
        } else if (uid.equals("downloads")) {
            emptyPlaceholderIV.setImageResource(R.drawable.download);
            emptyPlaceholderTV.setText("Tap the download icon on your favorite sessions to save them to this device");
        }

        listLoader.execute(() -> {
            final LoadedList loaded = loadList();
            runOnUiThread(() -> {
                // The worker can finish after the activity is gone, because shutdown still lets
                // queued tasks run, so views are touched only while the activity is alive.
                if (!isDestroyed()) {
                    showList(loaded);
                }
            });
        });
    }

    /**
     * Runs on the executor thread. Every branch produces a title and a "type.uid,type.uid" string,
     * and an empty or null string yields a LoadedList with null items.
     */
    private LoadedList loadList() {
        String contentString = "";
        String title;

        if (uid.equals("recently_played")) {
            title = "Recently played";

            // Returns up to 10 type and uid pairs, newest history_id_local first.
            @SuppressLint("Recycle") Cursor c = AppClass.applicationDatabase.rawQuery("SELECT DISTINCT type, uid FROM history2 ORDER BY history_id_local DESC LIMIT 10", null);
            for (int i = 0; i < c.getCount(); i++) {
                c.moveToPosition(i);
                contentString += c.getString(c.getColumnIndexOrThrow("type")) + "." + c.getString(c.getColumnIndexOrThrow("uid")) + ",";
            }
            if (contentString.length() > 0) {
                // Drops the trailing comma, so "a.1,b.2," becomes "a.1,b.2".
                contentString = contentString.substring(0, contentString.length() - 1);
            }
            c.close();
        } else if (uid.equals("favorites")) {
            title = "Favorites";

            // The five preference strings are joined and split on commas; Arrays.asList gives a
            // fixed-size list that Collections.reverse can still reorder in place, so entries come
            // out in reverse of stored order.
            List<String> items = Arrays.asList(
                    (AppClass.applicationPrefs.getString("meditation_favorites", "")
                            + AppClass.applicationPrefs.getString("music_favorites", "")
                            + AppClass.applicationPrefs.getString("sleep_favorites", "")
                            + AppClass.applicationPrefs.getString("breathe_favorites", "")
                            + AppClass.applicationPrefs.getString("journal_favorites", "")).split(",")
            );

            Collections.reverse(items);

            for (String item : items) {
                // Only favorites that still have a content4 row are kept, and their type comes
                // from that row.
                Cursor c = AppClass.applicationDatabase.rawQuery("SELECT * FROM content4 WHERE uid = ? LIMIT 1", new String[]{item});
                if (c.moveToFirst()) {
                    contentString += c.getString(c.getColumnIndexOrThrow("type")) + "." + item + ",";
                }
                c.close();
            }
            if (contentString.length() > 0) {
                contentString = contentString.substring(0, contentString.length() - 1);
            }
        } else if (uid.equals("downloads")) {
            title = "Downloads";

            String downloadString = "";
            // Collects names of files in ROOT_DIR that contain ".mp3", with the extension removed;
            // for example, "calm.mp3" becomes "calm".
            File dir = new File(AppClass.ROOT_DIR);
            if (dir.isDirectory()) {
                String[] children = dir.list();
                if (children != null) {
                    for (String child : children) {
                        if (child.contains(".mp3")) {
                            if (!downloadString.contains(child + ",")) {
                                downloadString += child.replace(".mp3", "") + ",";
                            }
                        }
                    }
                }
            }

            String[] audioFiles = downloadString.split(",");

            for (String audioFile : audioFiles) {
                if (audioFile != null && !audioFile.equals("")) {
                    // Each name is matched as a substring of the audio column, skipping rows of
                    // type 'sound'; the first match supplies the type and uid. This branch leaves
                    // a trailing comma, which the split below ignores.
                    @SuppressLint("Recycle") Cursor c = AppClass.applicationDatabase.rawQuery("SELECT * FROM content4 WHERE audio LIKE ? AND type != 'sound' LIMIT 1", new String[]{"%" + audioFile + "%"});
                    if (c.moveToFirst()) {
                        contentString += c.getString(c.getColumnIndexOrThrow("type")) + "." + c.getString(c.getColumnIndexOrThrow("uid")) + ",";
                    }
                    c.close();
                }
            }
        } else if (JournalCategoriesData.isUIDValid(uid)) {
            JournalCategoriesData jc = new JournalCategoriesData(uid);
            title = jc.title;

            for (int i = 0; i < jc.contents.size(); i++) {
                contentString += jc.contents.get(i).type + "." + jc.contents.get(i).UID + ",";
            }
            contentString = contentString.substring(0, contentString.length() - 1);
        } else {
            // Any other key reads a content_lists2 row whose text column is already in "type.uid"
            // form. A missing row gives a null title and null content, which shows the placeholder
            // under an empty header.
            @SuppressLint("Recycle") Cursor c = AppClass.applicationDatabase.rawQuery("SELECT * FROM content_lists2 WHERE uid = ? LIMIT 1", new String[]{uid});
            if (c.moveToFirst()) {
                title = c.getString(c.getColumnIndexOrThrow("title"));
                contentString = c.getString(c.getColumnIndexOrThrow("text"));
            } else {
                title = null;
                contentString = null;
            }
            c.close();
        }

        if (contentString == null || contentString.length() == 0) {
            return new LoadedList(title, null);
        }

        // DB lookups run off the UI thread.
        ArrayList<ContentDualAdapter.Item> listContent = new ArrayList<>();
        // String.split drops trailing empty strings, so a trailing comma adds no entry. Each entry
        // is split on dots, and index 0 and 1 are used as type and uid; pairs with no content4 row
        // are left out.
        for (String i : contentString.split(",")) {
            String[] lis = i.split("\\.");
            Cursor cc = AppClass.applicationDatabase.rawQuery(
                    "SELECT * FROM content4 WHERE type = ? AND uid = ? LIMIT 1",
                    new String[]{lis[0], lis[1]});
            if (cc.moveToFirst()) {
                listContent.add(new ContentDualAdapter.Item(cc));
            }
            cc.close();
        }

        return new LoadedList(title, listContent);
    }

    private void showList(LoadedList loaded) {
        ArrayList<ContentDualAdapter.Item> listContent = loaded.items;
        // A non-null list whose pairs all failed to resolve still hides the placeholder and
        // installs an empty adapter.
        if (listContent != null) {
            emptyPlaceholder.setVisibility(View.GONE);

            setupAdapter(loaded.items);
        } else {
            emptyPlaceholder.setVisibility(View.VISIBLE);
            // Clears items left from an earlier load when the list is now empty.
            recyclerView.setAdapter(null);
        }

        header.setText(loaded.title);
    }

    /**
     * Holder handed from the worker thread to the UI thread; null items means the placeholder is
     * shown.
     */
    static class LoadedList {
        final String title;
        final ArrayList<ContentDualAdapter.Item> items;

        LoadedList(String title, ArrayList<ContentDualAdapter.Item> items) {
            this.title = title;
            this.items = items;
        }
    }

    /**
     * A new adapter is built on each load. The position saved by the scroll listener is reapplied
     * after it is set, so a reload keeps the user's place; -1 means nothing is stored.
     */
    private void setupAdapter(ArrayList<ContentDualAdapter.Item> itemsList) {
        mContentAdapter = new ContentDualAdapter(getApplicationContext(), itemsList, this);
        recyclerView.setAdapter(mContentAdapter);
        if (AppClass.contentDualRVPositionIndex != -1) {
            try {
                llm.scrollToPositionWithOffset(AppClass.contentDualRVPositionIndex, AppClass.contentDualRVTopView);
            } catch (Exception ignore) {
            }
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.close) {
            finish();
        }
    }

    @Override
    public void onAdapterItemClick(String tag, String[] data) {
        if (tag.equals("launch_content")) {
            // Expects data to carry at least three values, which are passed as the first three
            // arguments of launchContent.
            new ContentLaunchTool(this).launchContent(data[0], data[1], data[2], null);
        }
    }
}
