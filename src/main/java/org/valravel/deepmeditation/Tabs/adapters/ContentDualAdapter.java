/*
 * Lays out content items two per row in a RecyclerView, binding each item's title, duration, type
 * icon, new badge, lock badge and background image into one of two card slots. The constructor
 * fixes the row count from the list size, and onBindViewHolder maps a row position to a pair of
 * list indices. It hands each existing index to bindItem, which fills one card. Each card is
 * tagged with its type, uid and locked flag, and a click passes that tag to the callback as a
 * "launch_content" event. Item rows are built from a database cursor.
 */
package org.valravel.deepmeditation.Tabs.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.skydoves.elasticviews.ElasticLayout;

import java.util.ArrayList;

import org.valravel.deepmeditation.AppClass;
import org.valravel.deepmeditation.Custom.IOnAdapterItemReact;
import org.valravel.deepmeditation.R;

/**
 * The contents list is not copied, so the row count stays whatever it was at construction even if
 * the caller later changes the list.
 */
public class ContentDualAdapter extends RecyclerView.Adapter<ContentDualAdapter.CustomViewHolder> {
    /**
     * Number of rows, which is half the item count rounded up.
     */
    private int length;
    private IOnAdapterItemReact callback;
    private ArrayList<Item> contents;
    private Context context;

    public ContentDualAdapter(Context context, ArrayList<Item> contents, IOnAdapterItemReact callback) {
        this.context = context;
        this.length = 0;
        this.callback = callback;
        this.contents = contents;
        // Rounds up so an odd last item still gets a row, for example 5 items give ceil(2.5) = 3
        // rows and 4 items give 2.
        this.length = (int) Math.ceil((double) contents.size() / 2.0d);
    }

    @Override
    public int getItemCount() {
        return this.length;
    }


    /**
     * Row i shows items 2*i and 2*i+1. For 5 items, row 2 binds index 4 into the first card, and
     * index 5 is past the end, so the second card is hidden. Both branches set both views because
     * holders are reused between rows.
     */
    @Override
    public void onBindViewHolder(ContentDualAdapter.CustomViewHolder CustomViewHolder, int i) {
        // Only the first row shows the top padding view, and the shuffle button is hidden on every
        // row.
        if (i == 0) {
            CustomViewHolder.topPadding.setVisibility(View.VISIBLE);
            CustomViewHolder.shuffleButton.setVisibility(View.GONE);
        } else {
            CustomViewHolder.topPadding.setVisibility(View.GONE);
            CustomViewHolder.shuffleButton.setVisibility(View.GONE);
        }

        /**
         * [0, 1] [2, 3], [4, 5] [6, 7], [8, 9]
         * [10, 11] [12, 13], [14, 15]
         */

        int firstIndex = 2 * i;
        int secondIndex = firstIndex + 1;

        bindItem(
                contents.get(firstIndex),
                CustomViewHolder.item_1,
                CustomViewHolder.item_1_name,
                CustomViewHolder.item_1_duration,
                CustomViewHolder.item_1_subname,
                CustomViewHolder.item_1_new,
                CustomViewHolder.item_1_lock,
                CustomViewHolder.item_1_background
        );

        // Only the second slot can be empty, and only on the last row when the item count is odd.
        if (secondIndex <= contents.size()-1) {
            bindItem(
                    contents.get(secondIndex),
                    CustomViewHolder.item_2,
                    CustomViewHolder.item_2_name,
                    CustomViewHolder.item_2_duration,
                    CustomViewHolder.item_2_subname,
                    CustomViewHolder.item_2_new,
                    CustomViewHolder.item_2_lock,
                    CustomViewHolder.item_2_background
            );
        } else {
            // INVISIBLE rather than GONE keeps the empty slot's space, so the single card keeps
            // its width in the row.
            CustomViewHolder.item_2.setVisibility(View.INVISIBLE);
            CustomViewHolder.item_2.setEnabled(false);
        }

    }

    /**
     * Fills one card from one item and wires its click. Every view it touches is set in both
     * branches, because a recycled card may still hold an earlier item's state.
     */
    private void bindItem(Item item, CardView cardView, TextView nameView, TextView durationView, ImageView subnameView, TextView newView, ImageView lockView, ImageView backgroundView) {
        // Undoes the hide-and-disable that an earlier binding of a short last row may have left on
        // this card.
        cardView.setVisibility(View.VISIBLE);
        cardView.setEnabled(true);

        nameView.setText(item.title);
        // Only these five types show a duration, for example 10 minutes shows as "10 mins". Timer,
        // youtube and other types hide it.
        if (item.type.equals("meditation") || item.type.equals("music") || item.type.equals("sound") ||
                item.type.equals("breathe") || item.type.equals("story")) {
            durationView.setVisibility(View.VISIBLE);
            durationView.setText(item.durationMinutes + " mins");
        } else {
            durationView.setVisibility(View.GONE);
        }

        switch (item.type) {
            case "meditation":
                subnameView.setImageResource(R.drawable.ic_meditate_empty);
                break;
            case "music":
                subnameView.setImageResource(R.drawable.ic_music_empty);
                break;
            case "sound":
                subnameView.setImageResource(R.drawable.ic_music_empty);
                break;
            case "breathe":
                subnameView.setImageResource(R.drawable.icon_breathe);
                break;
            case "story":
                subnameView.setImageResource(R.drawable.ic_sleep_empty);
                break;
            case "timer":
                subnameView.setImageResource(R.drawable.ic_timer_black_48dp);
                break;
            case "youtube":
                subnameView.setImageResource(R.drawable.play_white);
                break;
            default:
                // Resource 0 clears the icon for unrecognized types, so a recycled card does not
                // keep the previous icon.
                subnameView.setImageResource(0);
        }

        // This is a substring test on the whole tags string, so "new_content" anywhere in it shows
        // the badge.
        if (item.tags.contains("new_content")) {
            newView.setVisibility(View.VISIBLE);
        } else {
            newView.setVisibility(View.GONE);
        }

        // An item is locked only if it is premium and neither the "active_premium_subscription"
        // flag nor the "initial_free_access" flag is set in the app preferences.
        boolean isLocked = (item.premium && !AppClass.applicationPrefs.getBoolean("active_premium_subscription", false) && !AppClass.applicationPrefs.getBoolean("initial_free_access", false));
        // The tag is {type, uid, "true" or "false"}. Its third entry is the locked state as text,
        // not the raw premium flag.
        cardView.setTag(new String[] {item.type, item.uid, String.valueOf(isLocked)});

        // The listener reads the tag back from the clicked view rather than capturing the item, so
        // it always reports whatever was bound most recently.
        cardView.setOnClickListener(view -> {
            String[] tag = (String[]) view.getTag();
            callback.onAdapterItemClick("launch_content", tag);
        });

        if (isLocked) {
            lockView.setVisibility(View.VISIBLE);
        } else {
            lockView.setVisibility(View.INVISIBLE);
        }

        // The image URL is the "fileserver" preference, or the default base, joined directly with
        // the item's image path, so the path must fit that base.
        Glide.with(this.context).load(AppClass.applicationPrefs.getString("fileserver", "https://content-server.example/") + item.image).into(backgroundView);
    }

    /**
     * Every row uses the same dual-card layout, whatever the view type.
     */
    @Override
    public ContentDualAdapter.CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new CustomViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.template_item_dual, viewGroup, false));
    }

    /**
     * Holds lookups for one row's shared views and the two card slots, so binding does not repeat
     * findViewById.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View topPadding;
        private ElasticLayout shuffleButton;
        CardView item_1, item_2;
        TextView item_1_name, item_2_name;
        TextView item_1_new, item_2_new;
        TextView item_1_duration, item_2_duration;
        ImageView item_1_background, item_2_background;
        ImageView item_1_lock, item_2_lock;
        ImageView item_1_subname, item_2_subname;

        private CustomViewHolder(View itemView) {
            super(itemView);

            topPadding = itemView.findViewById(R.id.topPadding);
            shuffleButton = itemView.findViewById(R.id.shuffleButton);

            // Item 1
            item_1 = itemView.findViewById(R.id.item_1);
            item_1_background = itemView.findViewById(R.id.item_1_background);

            item_1_duration = itemView.findViewById(R.id.item_1_duration);
            item_1_lock = itemView.findViewById(R.id.item_1_lock);
            item_1_subname = itemView.findViewById(R.id.item_1_subname);
            item_1_name = itemView.findViewById(R.id.item_1_name);
            item_1_new = itemView.findViewById(R.id.item_1_new);

            // Item 2
            item_2 = itemView.findViewById(R.id.item_2);
            item_2_background = itemView.findViewById(R.id.item_2_background);

            item_2_duration = itemView.findViewById(R.id.item_2_duration);
            item_2_lock = itemView.findViewById(R.id.item_2_lock);
            item_2_subname = itemView.findViewById(R.id.item_2_subname);
            item_2_name = itemView.findViewById(R.id.item_2_name);
            item_2_new = itemView.findViewById(R.id.item_2_new);
        }

        @Override
        public void onClick(View view) {
            view.getId();
        }
    }

    /**
     * One content row read from a cursor. Its fields are package-visible so the adapter can bind
     * them directly.
     */
    public static class Item {
        final String uid;
        final String title;
        final String image;
        final String type;
        final String tags;
        final int durationMinutes;
        final boolean premium;

        /**
         * Reads the cursor's current row, so the caller must position the cursor first.
         * getColumnIndexOrThrow throws IllegalArgumentException if any of the seven columns is
         * missing.
         */
        public Item(Cursor cursor) {
            this.type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
            this.uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
            this.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
            this.tags = cursor.getString(cursor.getColumnIndexOrThrow("tags"));
            this.image = cursor.getString(cursor.getColumnIndexOrThrow("image"));
            this.durationMinutes = cursor.getInt(cursor.getColumnIndexOrThrow("duration_minutes"));
            // Only the value 1 means premium. 0 or any other integer is not premium.
            this.premium = cursor.getInt(cursor.getColumnIndexOrThrow("premium")) == 1;
        }
    }

}
