/*
 * Supplies a RecyclerView with a fixed number of community feed rows. Each row is inflated from
 * the feed item template and wrapped in a view holder that looks up its image and text views once.
 * The row count is set to 23 in the constructor and returned by getItemCount. The context and
 * callback passed in are stored at construction.
 */
package org.valravel.deepmeditation.Tabs.Community.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.valravel.deepmeditation.Custom.IOnAdapterItemReact;
import org.valravel.deepmeditation.R;

public class CommunityFeedAdapter extends RecyclerView.Adapter<CommunityFeedAdapter.CustomViewHolder> {

    private Cursor cursor;

    private Context context;
    private IOnAdapterItemReact callback;
    private int length;
    private boolean noItems = false;

    /**
     * Caches the row's views so they are found by id only when the holder is created, not on each
     * bind.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private RelativeLayout feedItem;

        private ImageView feedProfileImage;

        private ImageView feedContentImage;

        private TextView feedText;

        private TextView feedLocation;

        /**
         * Private, so only the enclosing adapter can create holders.
         */
        private CustomViewHolder(final View itemView) {

            super(itemView);

            // IDs
            feedItem = (RelativeLayout) itemView.findViewById(R.id.feedItem);
            feedProfileImage = (ImageView) itemView.findViewById(R.id.feedProfileImage);
            feedContentImage = (ImageView) itemView.findViewById(R.id.feedContentImage);
            feedText = (TextView) itemView.findViewById(R.id.feedText);
            feedLocation = (TextView) itemView.findViewById(R.id.feedLocation);

        }

        @Override
        public void onClick(View view) {

            view.getId();

        }

    }

    /**
     * Both arguments are stored as given, and the row count is set here rather than taken from
     * data.
     */
    public CommunityFeedAdapter(Context c, IOnAdapterItemReact callback) {

        this.context = c;
        this.callback = callback;

        length = 23;

    }

    @Override
    public int getItemCount() {

        return length;

    }

    /**
     * The parent is passed so the row gets matching layout params, and attachToRoot is false
     * because RecyclerView attaches rows itself.
     */
    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.template_community_feed, parent, false);

        return new CustomViewHolder(view);

    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {

    }

}
