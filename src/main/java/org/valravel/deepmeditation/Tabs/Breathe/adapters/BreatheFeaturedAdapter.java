package org.valravel.deepmeditation.Tabs.Breathe.adapters;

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

/**
 * One row per breathe list from content_lists2, ordered by position, followed by one request row.
 */
public class BreatheFeaturedAdapter extends RecyclerView.Adapter<BreatheFeaturedAdapter.CustomViewHolder> {

    //  database
    private Cursor cursor;

    //  variables
    private int length;
    private Context context;

    //  callback
    private IOnAdapterItemReact callback;

    //  recycler view position arrays
    private static int[] leftView = new int[150];
    /**
     * Both arrays are static, so every adapter instance shares them, and both are indexed by row
     * position. Rows past index 99 throw inside the try blocks and are neither cached nor
     * restored. Zero initialisation makes an unseen row restore to item 0 at offset 0.
     */
    private static int[] positionIndex = new int[100];

    //  constructor is provided with the context so that the adapter can start activities
    public BreatheFeaturedAdapter(Context context, IOnAdapterItemReact callback) {

        this.context = context;
        this.callback = callback;

        //  query the database to prepare the content to deploy
        cursor = AppClass.applicationDatabase.rawQuery("SELECT * FROM content_lists2 WHERE type = 'breathe' ORDER BY position ASC", null);

        //  one extra item for the request block when there are lists
        length = cursor.getCount();
        // Three lists give four rows. No lists give zero rows, so the request row is not shown
        // either. The cursor stays open for the adapter's lifetime.
        if (length != 0) {
            length++;
        }

    }

    /**
     * Each holder carries both the list and the request block, and binding picks which one is
     * visible.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private LinearLayoutManager llm;

        private LinearLayout list1SeeMore;
        private RelativeLayout list1;
        private TextView list1Header;
        private RecyclerView list1Recyclerview;
        private ElasticLayout list1Shuffle;

        private RelativeLayout requestBlock;
        private TextView requestBlockTitle;
        private TextView requestBlockSubtitle;
        private ElasticLayout requestButton;
        private TextView requestButtonText;

        private CustomViewHolder(View itemView) {

            super(itemView);

            list1 = itemView.findViewById(R.id.list1);
            list1Header = itemView.findViewById(R.id.list1Header);
            list1Shuffle = itemView.findViewById(R.id.list1Shuffle);
            list1SeeMore = itemView.findViewById(R.id.list1SeeMore);
            list1Recyclerview = itemView.findViewById(R.id.list1Recyclerview);
            //  instantiate the horizontal layout for the first list of content
            llm = new LinearLayoutManager(itemView.getContext(), RecyclerView.HORIZONTAL, false);
            // Each holder has its own horizontal manager, so scroll caching and restoring act on
            // that row's list.
            list1Recyclerview.setLayoutManager(llm);

            requestBlock = itemView.findViewById(R.id.requestBlock);
            requestBlockTitle = itemView.findViewById(R.id.requestBlockTitle);
            requestBlockSubtitle = itemView.findViewById(R.id.requestBlockSubtitle);
            requestButton = itemView.findViewById(R.id.requestButton);
            requestButtonText = itemView.findViewById(R.id.requestButtonText);

            //  adjust the text of the request cell
            requestBlockTitle.setText("Missing a breathing routine?");
            requestBlockSubtitle.setText("Cannot find a breathing routine that fits your needs? Tell us about any kind of breathing routine you need, and we will make it for you.");
            requestButtonText.setText("REQUEST BREATHWORK");

            //  set the listener for that request button
            requestButton.setOnClickListener(this);

            //  hide or show the components as needed
            list1Shuffle.setVisibility(View.GONE);
            list1SeeMore.setVisibility(View.VISIBLE);

        }

        @Override
        public void onClick(View view) {

            if (view.getId() == R.id.requestButton) {

                //  launch the request form as a URL intent
                MainActivity.goingForward = true;
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://tally.so/r/FORM_ID")));

            }

        }
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_content_list, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, final int position) {

        // The last row, at length - 1, is the request block.
        if (position + 1 == length) {

            //  hide the list, and show the request block
            holder.list1.setVisibility(View.GONE);
            holder.requestBlock.setVisibility(View.VISIBLE);

        }

        else {

            //  hide the request block
            holder.requestBlock.setVisibility(View.GONE);

            // If the cursor cannot reach this row, the list stays hidden.
            if (cursor.moveToPosition(position)) {

                //  display the first list RecycleView
                holder.list1.setVisibility(View.VISIBLE);

                //  assemble data for the first list view and adapter
                String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
                String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                // The raw "text" column is handed to ContentAdapter as the list's entries.
                String entries = cursor.getString(cursor.getColumnIndexOrThrow("text"));

                //  adjust the title
                holder.list1Header.setText(title);

                //  add the identifier to the See More button tag and prepare the button for its functionality
                holder.list1SeeMore.setTag(uid);
                // The uid is re-tagged on every bind, so a recycled holder opens the list it
                // currently shows.
                holder.list1SeeMore.setOnClickListener((View view) -> {

                    //  retrieve the chosen list’s identifier
                    String lastListUID = (String) view.getTag();

                    //  reset the cached scroll position of the content list
                    MainActivity.goingForward = true;
                    // Zeroing the content list cache makes ContentListActivity open at its top.
                    AppClass.contentDualRVPositionIndex = 0;
                    AppClass.contentDualRVTopView = 0;

                    //  send the chosen list’s ID to the ContentListActivity and start that activity
                    Intent intent = new Intent(context, ContentListActivity.class);
                    intent.putExtra("lastListUID", lastListUID);
                    context.startActivity(intent);

                });

                //  assess the recyclerview to update its scroll position, if it moves
                holder.list1Recyclerview.clearOnScrollListeners();
                holder.list1Recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        try {

                            //  update the cache unless the list is at the start while the cached position exceeds 1
                            int firstChildPosition = holder.llm.findFirstVisibleItemPosition();
                            // Same rule as the vertical list. The listener captures the bind-time
                            // position and writes to that slot. If the list is at its start and
                            // the cache exceeds 1, the cache is kept.
                            if (firstChildPosition != 0 || positionIndex[position] <= 1) {

                                //  remember the first visible position
                                positionIndex[position] = firstChildPosition;

                                //  remember the offset of the leftmost view
                                View leftMostView = recyclerView.getChildAt(0);
                                // The offset is negative when the first item is partly scrolled
                                // off to the left.
                                leftView[position] = (leftMostView == null) ? 0 : (leftMostView.getLeft() - recyclerView.getPaddingLeft());

                            }

                        }
                        //  ignore failures while caching the position
                        catch (Exception e) {

                        }

                    }
                });

                //  attach a content adapter built from the list's entries
                ContentAdapter list1Adapter = new ContentAdapter(context, entries, callback);
                // A new ContentAdapter is built on every bind of this row.
                holder.list1Recyclerview.setAdapter(list1Adapter);

                try {

                    //  if a cached position exists, scroll the recyclerview back to it
                    if (positionIndex[position] != -1) {
                        // An unseen row has 0 in both arrays, so it scrolls to its start.
                        holder.llm.scrollToPositionWithOffset(positionIndex[position], leftView[position]);
                    }

                }
                //  ignore an invalid cached position
                catch (Exception e) {

                }

            }

            else {

                //  hide the first list RecycleView
                holder.list1.setVisibility(View.GONE);

            }

        }

    }

    @Override
    public int getItemCount() {
        return length;
    }

}
