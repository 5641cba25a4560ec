/*
 * Builds the rows of the music screen's vertical list from the content_lists2 rows of type music,
 * read once into a cursor by the constructor. Each row shows a list's title and subtitle, a
 * shuffle button and a horizontal RecyclerView filled by ContentAdapter from the row's text
 * column; one extra row after the last list shows a request block instead. Horizontal scroll
 * offsets are kept in static arrays indexed by row position, shared by every adapter instance and
 * reapplied on each bind. Launch requests go back through the IOnAdapterItemReact callback.
 */
package org.valravel.deepmeditation.Tabs.Music.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.skydoves.elasticviews.ElasticLayout;

import org.valravel.deepmeditation.AppClass;
import org.valravel.deepmeditation.Custom.IOnAdapterItemReact;
import org.valravel.deepmeditation.Data.ContentData;
import org.valravel.deepmeditation.MainActivity;
import org.valravel.deepmeditation.Paywall.PaywallDefaultActivity;
import org.valravel.deepmeditation.R;
import org.valravel.deepmeditation.Tabs.ContentListActivity;
import org.valravel.deepmeditation.Tabs.adapters.ContentAdapter;

public class MusicFeaturedAdapter extends RecyclerView.Adapter<MusicFeaturedAdapter.CustomViewHolder> {

    private Context context;
    private IOnAdapterItemReact callback;
    private Cursor cursor;
    private int length;
    /**
     * Saved left offsets and first-visible indexes per row position; static, so they persist for
     * the process and are shared across instances. Unsaved slots hold 0.
     */
    private static int[] leftView = new int[150];
    private static int[] positionIndex = new int[100];

    public MusicFeaturedAdapter(final Context context, IOnAdapterItemReact callback) {
        this.context = context;
        this.callback = callback;
        // The cursor stays open for the adapter's life; each bind moves it to the bound position
        // to read that row.
        this.cursor = AppClass.applicationDatabase.rawQuery("SELECT * FROM content_lists2 WHERE type = 'music' ORDER BY position ASC", null);
        this.length = this.cursor.getCount();
        // Adds one item for the request block, only when there is a list: 4 lists give 5 items
        // with position 4 as the request block, and 0 lists give no items at all.
        if (this.length != 0) this.length = this.length + 1;
    }

    @Override
    public int getItemCount() {
        return length;
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder viewHolder, final int position) {
        // The last position is the request block. Both blocks share one layout and holders are
        // recycled, so each branch hides the block it does not use.
        if (position+1 == length) {
            viewHolder.list1.setVisibility(View.GONE);
            viewHolder.requestBlock.setVisibility(View.VISIBLE);
        } else {
            viewHolder.requestBlock.setVisibility(View.GONE);

            // If the cursor cannot reach the position, the list block is hidden and the row left
            // empty.
            if (!this.cursor.moveToPosition(position)) {
                viewHolder.list1.setVisibility(View.GONE);
                return;
            }
            viewHolder.list1.setVisibility(View.VISIBLE);

            // Get data
            final String uid = this.cursor.getString(this.cursor.getColumnIndexOrThrow("uid"));
            final String title = this.cursor.getString(this.cursor.getColumnIndexOrThrow("title"));
            // The subtitle column becomes the subheader; the text column is handed to
            // ContentAdapter as the list's content code string.
            final String type = this.cursor.getString(this.cursor.getColumnIndexOrThrow("subtitle"));
            final String contentCodeString = this.cursor.getString(this.cursor.getColumnIndexOrThrow("text"));

            // Draw layout
            viewHolder.list1Header.setText(title);
            viewHolder.list1Subheader.setText(type);
            // The list uid goes in the view tag, which the click listeners read back.
            viewHolder.list1Shuffle.setTag(uid);
            viewHolder.list1SeeMore.setTag(uid);

            viewHolder.list1Shuffle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Either an active subscription or the initial free access flag allows
                    // shuffle; otherwise the paywall opens.
                    if (AppClass.applicationPrefs.getBoolean("active_premium_subscription", false) || AppClass.applicationPrefs.getBoolean("initial_free_access", false)) {
                        String listCode = (String) v.getTag();
                        String id = ContentData.getRandomItemFromList(listCode);
                        String queue = ContentData.getShuffleQueueForList(listCode);
                        // The random item id is split at dots; its first two parts, "false" and
                        // the shuffle queue form the four values a launch_content handler such as
                        // MusicFragment's passes to ContentLaunchTool.
                        String[] idc = id.split("\\.");
                        String[] data = new String[]{idc[0], idc[1], "false", queue};
                        callback.onAdapterItemClick("launch_content", data);
                    } else {
                        MainActivity.goingForward = true;
                        context.startActivity(new Intent(context, PaywallDefaultActivity.class));
                    }
                }
            });

            viewHolder.list1SeeMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String listCode = (String) v.getTag();
                    MainActivity.goingForward = true;
                    // Resets the list screen's saved scroll so it opens at the top.
                    AppClass.contentDualRVPositionIndex = 0;
                    AppClass.contentDualRVTopView = 0;
                    context.startActivity(new Intent(context, ContentListActivity.class).putExtra("lastListUID", listCode));
                }
            });


            // Recycled holders keep listeners from earlier binds, each bound to its own position;
            // clearing them stops an old listener writing into another row's slot.
            viewHolder.list1Recyclerview.clearOnScrollListeners();
            viewHolder.list1Recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {

                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    try {
                        int firstVisibleItemPosition = viewHolder.llm.findFirstVisibleItemPosition();
                        // Same rule as the vertical list: item 0 is saved only while the stored
                        // index is 1 or less.
                        if (firstVisibleItemPosition != 0 || positionIndex[position] <= 1) {
                            // Remember scroll position of this row
                            positionIndex[position] = firstVisibleItemPosition;
                            View firstVisibleView = recyclerView.getChildAt(0);
                            leftView[position] = (firstVisibleView == null) ? 0 : (firstVisibleView.getLeft() - recyclerView.getPaddingLeft());
                        }
                    } catch (Exception e) {}
                }
            });

            ContentAdapter adapter = new ContentAdapter(this.context, contentCodeString, this.callback);
            viewHolder.list1Recyclerview.setAdapter(adapter);

            // Runs after the fresh adapter is set; a saved -1 skips the restore and any exception
            // is ignored.
            try { if (positionIndex[position] != -1) viewHolder.llm.scrollToPositionWithOffset(positionIndex[position], leftView[position]);
            } catch (Exception e) {}
        }

    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int index) {
        LayoutInflater mLayoutInflater = LayoutInflater.from(viewGroup.getContext());
        return new CustomViewHolder(mLayoutInflater.inflate(R.layout.template_content_list, viewGroup, false));
    }

    public static class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private RelativeLayout list1;
        private TextView list1Header;
        private TextView list1Subheader;
        private ElasticLayout list1Shuffle;
        private LinearLayout list1SeeMore;
        private RecyclerView list1Recyclerview;
        private LinearLayoutManager llm;

        private RelativeLayout requestBlock;
        private TextView requestBlockTitle;
        private TextView requestBlockSubtitle;
        private ElasticLayout requestButton;
        private TextView requestButtonText;

        private CustomViewHolder(View view) {
            super(view);

            // First list
            this.list1 = view.findViewById(R.id.list1);
            this.list1Header = view.findViewById(R.id.list1Header);
            this.list1Subheader = view.findViewById(R.id.list1Subheader);
            // Subheader, shuffle and see-more visibility are fixed once per holder here, not on
            // each bind.
            this.list1Subheader.setVisibility(View.VISIBLE);
            this.list1Shuffle = view.findViewById(R.id.list1Shuffle);
            this.list1SeeMore = view.findViewById(R.id.list1SeeMore);
            this.list1Recyclerview = view.findViewById(R.id.list1Recyclerview);
            this.llm = new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false);
            this.list1Recyclerview.setLayoutManager(this.llm);

            // Request block
            this.requestBlock = view.findViewById(R.id.requestBlock);
            this.requestBlockTitle = view.findViewById(R.id.requestBlockTitle);
            this.requestBlockSubtitle = view.findViewById(R.id.requestBlockSubtitle);
            this.requestButton = view.findViewById(R.id.requestButton);
            this.requestButtonText = view.findViewById(R.id.requestButtonText);
            // The request block's texts are set in code once per holder.
            this.requestBlockTitle.setText("Missing a soundscape?");
            this.requestBlockSubtitle.setText("Cannot find a soundscape or musical genre that fits your needs? Tell us about any kind of music you need, and we will make it for you.");
            this.requestButtonText.setText("REQUEST SOUNDSCAPE");
            this.requestButton.setOnClickListener(this);

            this.list1Shuffle.setVisibility(View.VISIBLE);
            this.list1SeeMore.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View v) {
            // Opens the request form through an ACTION_VIEW intent, which the system hands to an
            // app that can show a web address.
            if(v.getId() == R.id.requestButton){
                MainActivity.goingForward = true;
                v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://forms.example/r/soundscape-request")));
            }
        }

    }

}
