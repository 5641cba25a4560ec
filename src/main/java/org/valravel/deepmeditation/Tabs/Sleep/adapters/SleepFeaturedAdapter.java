/*
 * Lists the sleep content lists from the content_lists2 table in position order. Each list becomes
 * a header, a see-more link and a horizontal row of items built by ContentAdapter from the list's
 * text column, and one request block row follows them. The cursor is opened in the constructor,
 * read on each bind, closed when the adapter leaves its RecyclerView, and queried again if the
 * adapter is attached again. Each inner row's scroll spot is saved in static arrays keyed by outer
 * row position, and it is reapplied when a holder is rebound or a new adapter is built.
 */
package org.valravel.deepmeditation.Tabs.Sleep.adapters;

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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.skydoves.elasticviews.ElasticLayout;

import org.valravel.deepmeditation.AppClass;
import org.valravel.deepmeditation.Custom.IOnAdapterItemReact;
import org.valravel.deepmeditation.MainActivity;
import org.valravel.deepmeditation.R;
import org.valravel.deepmeditation.Tabs.ContentListActivity;
import org.valravel.deepmeditation.Tabs.adapters.ContentAdapter;

public class SleepFeaturedAdapter extends RecyclerView.Adapter<SleepFeaturedAdapter.CustomViewHolder> {

    /** STATIC **/

    static private int[] positionIndex = new int[100];
    /**
     * Left offsets of the inner rows, paired with positionIndex above: both are indexed by outer
     * row position, shared by every instance of this adapter, and 0 until that row is scrolled.
     */
    static private int[] leftView = new int[150];

    /** PRIVATE **/

    private int length;
    /**
     * Held open while attached to a RecyclerView; rows are read on each bind.
     */
    private Cursor cursor;
    /**
     * Used to start the see-more activity and to build each ContentAdapter.
     */
    private Context context;
    /**
     * Passed to each ContentAdapter so that inner item clicks reach the fragment.
     */
    private IOnAdapterItemReact callback;

    @Override
    public int getItemCount() {
        return this.length;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The constructor's cursor is still open on the first attach, so it is reused; the query
        // runs again only after a detach has closed it.
        if (this.cursor.isClosed()) {
            this.cursor = AppClass.applicationDatabase.rawQuery("SELECT * FROM content_lists2 WHERE type = 'sleep' ORDER BY position ASC", null);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // The cursor is usable only between attach and detach, and onBindViewHolder reads from it.
        this.cursor.close();
    }

    public SleepFeaturedAdapter(Context context, IOnAdapterItemReact callback) {

        this.context = context;
        this.callback = callback;

        this.cursor = AppClass.applicationDatabase.rawQuery("SELECT * FROM content_lists2 WHERE type = 'sleep' ORDER BY position ASC", null);
        // For example, 3 lists give a length of 4 with the block at position 3, while an empty
        // query gives 0 rows and no block at all.
        this.length = this.cursor.getCount();

        // One extra row at the end for the request block
        if (this.length != 0) { this.length = this.length + 1; }

    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, final int position) {

        // The last row is the request block; with a length of 4, that is position 3.
        if (position + 1 == length) {

            holder.list1.setVisibility(View.GONE);
            holder.requestBlock.setVisibility(View.VISIBLE);

        } else {

            holder.requestBlock.setVisibility(View.GONE);

            // If the cursor cannot reach this row, the list section is hidden and the row shows
            // nothing.
            if (this.cursor.moveToPosition(position)) {

                String uid = this.cursor.getString(this.cursor.getColumnIndexOrThrow("uid"));
                String title = this.cursor.getString(this.cursor.getColumnIndexOrThrow("title"));
                String list = this.cursor.getString(this.cursor.getColumnIndexOrThrow("text"));

                holder.list1.setVisibility(View.VISIBLE);
                holder.list1Header.setText(title);
                // The tag carries the list uid, so the click handler reads it from the view rather
                // than from the bound position.
                holder.list1SeeMore.setTag(uid);

                holder.list1SeeMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String lastListUID = (String)view.getTag();
                        MainActivity.goingForward = true;
                        // Sets goingForward and opens ContentListActivity for this uid with the
                        // shared scroll fields reset to the start.
                        AppClass.contentDualRVPositionIndex = 0;
                        AppClass.contentDualRVTopView = 0;
                        context.startActivity(new Intent(context, ContentListActivity.class).putExtra("lastListUID", lastListUID));
                    }
                });

                // Drop listeners from earlier binds of this recycled holder
                holder.list1Recyclerview.clearOnScrollListeners();
                holder.list1Recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        try {
                            int slidePosition = holder.llm.findFirstVisibleItemPosition();
                            // Same guard as the sleep tab lists: a report of item 0 while more
                            // than 1 is saved is ignored, which keeps the saved spot.
                            if (slidePosition == 0 && positionIndex[position] > 1) { return; }
                            positionIndex[position] = slidePosition;
                            View view = recyclerView.getChildAt(0);
                            // The first child's left edge minus the left padding, e.g. a left of
                            // -20 with padding 8 gives -28.
                            leftView[position] = (view == null) ? 0 : (view.getLeft() - recyclerView.getPaddingLeft());
                        } catch (Exception ignored) {}
                    }
                });

                // A new ContentAdapter is built on each bind from this list's text column and
                // replaces whatever the recycled holder showed before.
                ContentAdapter adapter = new ContentAdapter(context, list, callback);
                holder.list1Recyclerview.setAdapter(adapter);
                // Reapplies the saved spot for this outer position; a row that was never scrolled
                // holds 0 and starts at its first item.
                try { if (positionIndex[position] != -1) { holder.llm.scrollToPositionWithOffset(positionIndex[position], leftView[position]); }; } catch (Exception ignored) {}

            } else {

                holder.list1.setVisibility(View.GONE);

            }

        }

    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_content_list, parent, false);
        return new CustomViewHolder(view);

    }

    /**
     * Holds one list section and the request block, and each bind shows only one of them; the
     * holder itself listens for the request button.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private RecyclerView list1Recyclerview;
        private TextView list1Header;
        private RelativeLayout list1;
        private ElasticLayout list1Shuffle;
        private LinearLayout list1SeeMore;
        private TextView requestBlockTitle;
        private TextView requestBlockSubtitle;
        private TextView requestButtonText;
        private RelativeLayout requestBlock;
        private ElasticLayout requestButton;
        private LinearLayoutManager llm;

        private CustomViewHolder(View view) {

            super(view);

            list1 = view.findViewById(R.id.list1);
            list1Header = view.findViewById(R.id.list1Header);
            list1Shuffle = view.findViewById(R.id.list1Shuffle);
            list1SeeMore = view.findViewById(R.id.list1SeeMore);

            list1Recyclerview = view.findViewById(R.id.list1Recyclerview);
            // The horizontal manager is kept in the holder so the scroll listener and the restore
            // step can read and set this row's position.
            llm = new LinearLayoutManager(view.getContext(), RecyclerView.HORIZONTAL, false);
            list1Recyclerview.setLayoutManager(this.llm);

            requestBlock = view.findViewById(R.id.requestBlock);
            requestBlockTitle = view.findViewById(R.id.requestBlockTitle);
            requestBlockSubtitle = view.findViewById(R.id.requestBlockSubtitle);
            requestButton = view.findViewById(R.id.requestButton);
            requestButtonText = view.findViewById(R.id.requestButtonText);

            // The request block text is fixed, so it is set once per holder rather than on each
            // bind.
            requestBlockTitle.setText("Missing sleep content?");
            requestBlockSubtitle.setText("Cannot find sleep content that fits your needs? Tell us about any kind of content you need, and we will make it for you.");
            requestButtonText.setText("REQUEST CONTENT");
            requestButton.setOnClickListener(this);

            // The shuffle control is hidden and see-more is shown for every holder.
            list1Shuffle.setVisibility(View.GONE);
            list1SeeMore.setVisibility(View.VISIBLE);

        }

        /** ON CLICKS **/

        @Override
        public void onClick(View v) {

            // Only the request button uses this listener; it sets goingForward, then opens the
            // request form address with an ACTION_VIEW intent.
            if (v.getId() == R.id.requestButton) {

                MainActivity.goingForward = true;
                v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://forms.example/request-content")));

            }

        }

    }

}
