/*
 * Lists journal content lists from content_lists2 in their stored order, each as a header with a
 * horizontal nested list built by ContentAdapter, followed by one request block. The cursor is
 * opened in the constructor, closed on detach and reopened on attach. The horizontal scroll state
 * of each row lives in static arrays indexed by outer position, so it outlives recycled holders
 * and new adapter instances. The "see more" link opens ContentListActivity for that list's uid,
 * and the request button opens a web form.
 */
package org.valravel.deepmeditation.Tabs.Journal.adapters;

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
import org.valravel.deepmeditation.MainActivity;
import org.valravel.deepmeditation.R;
import org.valravel.deepmeditation.Tabs.ContentListActivity;
import org.valravel.deepmeditation.Tabs.adapters.ContentAdapter;

public class JournalFeaturedAdapter extends RecyclerView.Adapter<JournalFeaturedAdapter.CustomViewHolder> {

    private Context context;
    private int length;
    private Cursor cursor;
    private IOnAdapterItemReact callback;

    private static final String SELECT_QUERY = "SELECT * FROM content_lists2 WHERE type = 'journal' ORDER BY position ASC";

    /**
     * Shared by all instances. positionIndex holds the first visible item of each row's nested
     * list, and leftView holds that item's pixel offset from the left padding. Both start at 0, so
     * an unsaved row scrolls to item 0 with offset 0.
     */
    private static int[] leftView = new int[150];
    private static int[] positionIndex = new int[100];

    @Override
    public int getItemCount() {

        return length;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Reopens with the same query, but length keeps the constructor's count.
        if (cursor.isClosed())
            cursor = AppClass.applicationDatabase.rawQuery(SELECT_QUERY, null);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        cursor.close();
    }

    public JournalFeaturedAdapter(Context context, IOnAdapterItemReact callback) {
        this.context    = context;
        this.callback   = callback;

        String selectQuery =  SELECT_QUERY;

        cursor = AppClass.applicationDatabase.rawQuery(selectQuery, null);

        length = cursor.getCount();

        // Adds one row for the request block only when at least one list exists. For example, 3
        // lists give length 4 with the request block at position 3; 0 lists give 0 rows and no
        // request block.
        if (length != 0)
            length++;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, final int position) {

        // The extra final row shows only the request block.
        if (position + 1 == length) { // Last position

            holder.list1.setVisibility(View.GONE);
            holder.requestBlock.setVisibility(View.VISIBLE);

        } else {

            holder.requestBlock.setVisibility(View.GONE);

            // If the cursor can't reach this position, the list part is hidden rather than bound.
            if (cursor.moveToPosition(position)) {
                holder.list1.setVisibility(View.VISIBLE);

                String uid          = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
                String title        = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                String contentArray = cursor.getString(cursor.getColumnIndexOrThrow("text"));

                holder.list1Header.setText(title);
                holder.list1SeeMore.setTag(uid);
                // The listener reads the uid from the tag so recycled holders open the right list.
                // It resets the shared content position fields before starting the activity with
                // extra "lastListUID".
                holder.list1SeeMore.setOnClickListener(v -> {
                    String listUID = (String) v.getTag();
                    MainActivity.goingForward = true;
                    AppClass.contentDualRVPositionIndex = 0;
                    AppClass.contentDualRVTopView = 0;

                    Intent intent = new Intent(context, ContentListActivity.class);
                    intent.putExtra("lastListUID", listUID);
                    context.startActivity(intent);
                });

                // a recycled holder still carries the listener of its previous position
                holder.list1Recyclerview.clearOnScrollListeners();
                holder.list1Recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        try {
                            int mFirstVisibleItemPosition = holder.llm.findFirstVisibleItemPosition();
                            // A reported first position of 0 while the saved index is above 1
                            // keeps the saved values. Otherwise both the index and the offset are
                            // overwritten.
                            if (mFirstVisibleItemPosition == 0 && positionIndex[position] > 1) {
                                // keep the saved position when the first visible item is reported as 0
                            } else {
                                positionIndex[position] = mFirstVisibleItemPosition;

                                View startView = recyclerView.getChildAt(0);
                                // The offset is the child's left minus the padding. For example, a
                                // child at left 10 with padding 16 saves -6, which
                                // scrollToPositionWithOffset then restores.
                                leftView[position] = (startView == null ? 0 : (startView.getLeft() - recyclerView.getPaddingLeft()));
                            }
                        } catch (Exception ignored) {}
                    }
                });

                // Each bind builds a new ContentAdapter from this row's text column and passes the
                // shared click callback through.
                ContentAdapter list1Adapter = new ContentAdapter(context, contentArray,callback);
                holder.list1Recyclerview.setAdapter(list1Adapter);

                try {
                    // Restores the saved scroll after the new adapter is set. Exceptions here,
                    // such as an index past the array size, are ignored.
                    if (positionIndex[position] != -1) {
                        holder.llm.scrollToPositionWithOffset(positionIndex[position], leftView[position]);
                    }
                } catch (Exception ignored) {}

            } else {
                holder.list1.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_content_list, parent, false);
        return new CustomViewHolder(view);
    }

    public static class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private RelativeLayout list1;
        private TextView list1Header;
        private ElasticLayout list1Shuffle;
        private LinearLayout list1SeeMore;
        private RecyclerView list1Recyclerview;
        private LinearLayoutManager llm;

        private RelativeLayout requestBlock;
        private TextView requestBlockTitle;
        private TextView requestBlockSubtitle;
        private ElasticLayout requestButton;
        private TextView requestButtonText;

        /**
         * Each holder creates its own horizontal LinearLayoutManager once. The request texts are
         * fixed, the shuffle control is hidden and "see more" is shown.
         */
        private CustomViewHolder(View view) {
            super(view);

            list1               = view.findViewById(R.id.list1);
            list1Header         = view.findViewById(R.id.list1Header);
            list1Shuffle        = view.findViewById(R.id.list1Shuffle);
            list1SeeMore        = view.findViewById(R.id.list1SeeMore);
            list1Recyclerview   = view.findViewById(R.id.list1Recyclerview);
            llm = new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false);
            list1Recyclerview.setLayoutManager(llm);

            requestBlock        = view.findViewById(R.id.requestBlock);
            requestBlockTitle   = view.findViewById(R.id.requestBlockTitle);
            requestBlockSubtitle = view.findViewById(R.id.requestBlockSubtitle);
            requestButton       = view.findViewById(R.id.requestButton);
            requestButtonText   = view.findViewById(R.id.requestButtonText);

            requestBlockTitle.setText("Missing a journal?");
            requestBlockSubtitle.setText("Cannot find a journal that fits your needs? Tell us about any kind of journal you need, and we will make it for you.");
            requestButtonText.setText("REQUEST JOURNAL");
            requestButton.setOnClickListener(this);

            list1Shuffle.setVisibility(View.GONE);
            list1SeeMore.setVisibility(View.VISIBLE);
        }

        @Override
        public void onClick(View view) {
            // Only the request button is handled. It sets MainActivity.goingForward before opening
            // the form URL with ACTION_VIEW.
            if (view.getId() == R.id.requestButton) {

                MainActivity.goingForward = true;
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://tally.so/r/FORM_ID")));
            }
        }
    }
}
