/*
 * Lists story entries from the content4 table in a RecyclerView, two story cards per row, with a
 * filter header in the first row. The constructor picks one of four sort orders from the filter
 * string, keeps the query's cursor and turns the story count into a row count. onBindViewHolder
 * moves that one shared cursor to indices 2p and 2p+1 for row p and fills both cards from the
 * current row, so every read must come after its moveToPosition call. Filter taps and card taps
 * report to the callback as "updateFilter" or "launch_content" with a String array; the adapter
 * never re-queries, so its filter and sort order stay as constructed.
 */
package org.valravel.deepmeditation.Tabs.Sleep.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import org.valravel.deepmeditation.AppClass;
import org.valravel.deepmeditation.Custom.IOnAdapterItemReact;
import org.valravel.deepmeditation.R;

/**
 * Every row uses the same layout and view type; the header lives inside each row and is hidden
 * everywhere except row 0.
 */
public class SleepStoriesAdapter extends RecyclerView.Adapter<SleepStoriesAdapter.CustomViewHolder>{

    // Each row holds 2 story cards
    // The first row also holds the filter header
    // And the cards are clickable

    private int totalContent, length;
    /**
     * Opened once in the constructor and reused by every bind; its position changes on each bind,
     * so it only holds the last row read.
     */
    private Cursor cursor;
    private Context context;
    /**
     * Fixed at construction; it selects the query and which header chip is highlighted, and null
     * is treated the same as "All".
     */
    private String filter;
    private IOnAdapterItemReact callback;

    @Override
    public int getItemCount() {
        // Returns rows, not stories: five stories give three rows, and an empty result or
        // unmatched filter leaves length at its default 0, so the list shows nothing, header
        // included.
        return length;
    }

    public SleepStoriesAdapter(Context context, IOnAdapterItemReact callback, String filter) {
        this.context = context;
        this.callback = callback;
        this.filter = filter;

        // Null or "All" lists stories newest first, by id descending; every query keeps only
        // searchable rows of type 'story'.
        if(filter == null || filter.equals("All")){
            cursor = AppClass.applicationDatabase.rawQuery("SELECT * FROM content4 WHERE type = 'story' AND searchable = 1 ORDER BY id DESC", null);
        }
        else{
            // "Short" sorts by duration ascending, "Long" by duration descending and "Most played"
            // by views descending; any other string matches no branch and leaves cursor null.
            if(filter.equals("Short")){
                cursor = AppClass.applicationDatabase.rawQuery("SELECT * FROM content4 WHERE type = 'story' AND searchable = 1 ORDER BY duration_minutes ASC", null);
            }
            else if(filter.equals("Long")){
                cursor = AppClass.applicationDatabase.rawQuery("SELECT * FROM content4 WHERE type = 'story' AND searchable = 1 ORDER BY duration_minutes DESC", null);
            }
            else if(filter.equals("Most played")){
                cursor = AppClass.applicationDatabase.rawQuery("SELECT * FROM content4 WHERE type = 'story' AND searchable = 1 ORDER BY views DESC", null);
            }
        }

        // Skips the counts when there is no cursor or no rows, so totalContent and length stay 0
        // and no bind ever touches the cursor.
        if(cursor != null && cursor.getCount() > 0){
            totalContent = cursor.getCount();
            // Halving rounds up so an odd last story still gets a row: 5 stories give 5 / 2.0 =
            // 2.5, ceil 3, and row 2 holds only index 4.
            length = (int) Math.ceil((double)totalContent / 2);
        }
    }

    @Override
    public void onBindViewHolder(SleepStoriesAdapter.CustomViewHolder holder, int position) {
        // Holders are recycled, so row 0 must set the header visible and every other row must hide
        // it again, or a reused header would reappear lower down.
        if(position == 0){
            // Show Header
            holder.headerView.setVisibility(View.VISIBLE);

            // Each chip sends its filter name as a one-element array; this adapter does not change
            // its own query in response.
            holder.filter1.setOnClickListener((v) -> {
                callback.onAdapterItemClick("updateFilter", new String[]{"All"});
            });

            holder.filter2.setOnClickListener((v) -> {
                callback.onAdapterItemClick("updateFilter", new String[]{"Short"});
            });

            holder.filter3.setOnClickListener((v) -> {
                callback.onAdapterItemClick("updateFilter", new String[]{"Long"});
            });

            holder.filter4.setOnClickListener((v) -> {
                callback.onAdapterItemClick("updateFilter", new String[]{"Most played"});
            });

            // Highlights the active chip and gives the rest the divider border; an unmatched
            // filter hits no case and would keep whatever backgrounds a recycled holder had.
            switch (filter == null ? "All" : filter){
                case "All":
                    holder.filter1.setBackgroundResource(R.drawable.rectangle_rounded_border_text_primary);
                    holder.filter2.setBackgroundResource(R.drawable.rectangle_rounded_border_divider);
                    holder.filter3.setBackgroundResource(R.drawable.rectangle_rounded_border_divider);
                    holder.filter4.setBackgroundResource(R.drawable.rectangle_rounded_border_divider);
                    break;
                case "Short":
                    holder.filter1.setBackgroundResource(R.drawable.rectangle_rounded_border_divider);
                    holder.filter2.setBackgroundResource(R.drawable.rectangle_rounded_border_text_primary);
                    holder.filter3.setBackgroundResource(R.drawable.rectangle_rounded_border_divider);
                    holder.filter4.setBackgroundResource(R.drawable.rectangle_rounded_border_divider);
                    break;
                case "Long":
                    holder.filter1.setBackgroundResource(R.drawable.rectangle_rounded_border_divider);
                    holder.filter2.setBackgroundResource(R.drawable.rectangle_rounded_border_divider);
                    holder.filter3.setBackgroundResource(R.drawable.rectangle_rounded_border_text_primary);
                    holder.filter4.setBackgroundResource(R.drawable.rectangle_rounded_border_divider);
                    break;
                case "Most played":
                    holder.filter1.setBackgroundResource(R.drawable.rectangle_rounded_border_divider);
                    holder.filter2.setBackgroundResource(R.drawable.rectangle_rounded_border_divider);
                    holder.filter3.setBackgroundResource(R.drawable.rectangle_rounded_border_divider);
                    holder.filter4.setBackgroundResource(R.drawable.rectangle_rounded_border_text_primary);
                    break;
            }

        }
        else{
            // Hide Header
            holder.headerView.setVisibility(View.GONE);
        }


        // 2 items at each position
        int first = position * 2;
        // Row p covers cursor indices 2p and 2p+1: row 2 reads indices 4 and 5.
        int second = first + 1;

        // Holds for every row up to length - 1, since ceil guarantees index 2p exists; only a
        // position past the row count reaches the else branch.
        if(first <= totalContent - 1){
            // Item #1
            holder.item_1.setVisibility(View.VISIBLE);
            holder.item_1.setEnabled(true);
            // Must come before any column read; without it the card would show whichever row the
            // previous bind left the cursor on.
            cursor.moveToPosition(first);
            holder.item_1_name.setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));

            // Duration appears only for the four playable types; every row the shown queries
            // return has type 'story', so this branch is always taken here.
            if(cursor.getString(cursor.getColumnIndexOrThrow("type")).equals("meditation") || cursor.getString(cursor.getColumnIndexOrThrow("type")).equals("music") || cursor.getString(cursor.getColumnIndexOrThrow("type")).equals("sound") || cursor.getString(cursor.getColumnIndexOrThrow("type")).equals("story")){
                holder.item_1_duration.setVisibility(View.VISIBLE);
                holder.item_1_duration.setText(cursor.getInt(cursor.getColumnIndexOrThrow("duration_minutes")) + " mins");
            }
            else {
                holder.item_1_duration.setVisibility(View.GONE);
            }

            // Picks the small type icon; an unknown type falls to default and sets resource 0,
            // clearing any icon left on a recycled holder.
            switch (cursor.getString(cursor.getColumnIndexOrThrow("type"))){
                case "story":
                    holder.item_1_subname.setImageResource(R.drawable.ic_sleep_empty);
                    break;
                case "sound":
                case "music":
                    holder.item_1_subname.setImageResource(R.drawable.ic_music_empty);
                    break;
                case "meditation":
                    holder.item_1_subname.setImageResource(R.drawable.ic_meditate_empty);
                    break;
                case "breathe":
                    holder.item_1_subname.setImageResource(R.drawable.icon_breathe);
                    break;
                case "timer":
                    holder.item_1_subname.setImageResource(R.drawable.ic_timer_black_48dp);
                    break;
                case "youtube":
                    holder.item_1_subname.setImageResource(R.drawable.play_white);
                    break;
                default:
                    holder.item_1_subname.setImageResource(0);
                    break;
            }

            // Judge if new
            if(cursor.getString(cursor.getColumnIndexOrThrow("tags")).contains("new_content")){
                // Shown when the tags string contains "new_content" anywhere, as a substring match
                // rather than an exact tag.
                holder.item_1_new.setVisibility(View.VISIBLE);
            }
            else{
                holder.item_1_new.setVisibility(View.GONE);
            }

            // Judge if premium
            boolean premiumIem1 = cursor.getInt(cursor.getColumnIndexOrThrow("premium")) == 1 // it is premium
                    && !AppClass.applicationPrefs.getBoolean("active_premium_subscription", false) // and I dont have active subs
                    && !AppClass.applicationPrefs.getBoolean("initial_free_access", false); // and it is not free atm

            // We send it like this: type, uid, isLocked, null
            holder.item_1.setTag(new String[]{cursor.getString(cursor.getColumnIndexOrThrow("type")), cursor.getString(cursor.getColumnIndexOrThrow("uid")), String.valueOf(premiumIem1), null});
            // Reads the data from the card's tag at click time because the cursor will have moved
            // by then; the array is type, uid, "true" or "false" for locked, then null.
            holder.item_1.setOnClickListener((v) -> {
                String[] data = (String[]) v.getTag();
                callback.onAdapterItemClick("launch_content", data);
            });

            // Locked only when the row is premium and neither the subscription flag nor the
            // initial free access flag is set in prefs; INVISIBLE keeps the card layout unchanged.
            if(premiumIem1){
                holder.item_1_lock.setVisibility(View.VISIBLE);
            }
            else {
                holder.item_1_lock.setVisibility(View.INVISIBLE);
            }

            // Load 1st image
            Glide.with(context).load(AppClass.applicationPrefs.getString("fileserver", "https://files.example/") + cursor.getString(cursor.getColumnIndexOrThrow("image")))
                    .into(holder.item_1_background);

            // Do we have another one?
            if(second <= totalContent - 1){
                // Item #2
                holder.item_2.setVisibility(View.VISIBLE);
                // Re-enabled and re-shown because a recycled holder may have had this card hidden
                // and disabled on an odd last row.
                holder.item_2.setEnabled(true);
                // Moving to the second index overwrites the first card's position; the first
                // card's values are already set, so only its tag and listener need them.
                cursor.moveToPosition(second);
                holder.item_2_name.setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));

                if(cursor.getString(cursor.getColumnIndexOrThrow("type")).equals("meditation") || cursor.getString(cursor.getColumnIndexOrThrow("type")).equals("music") || cursor.getString(cursor.getColumnIndexOrThrow("type")).equals("sound") || cursor.getString(cursor.getColumnIndexOrThrow("type")).equals("story")){
                    holder.item_2_duration.setVisibility(View.VISIBLE);
                    holder.item_2_duration.setText(cursor.getInt(cursor.getColumnIndexOrThrow("duration_minutes")) + " mins");
                }
                else {
                    holder.item_2_duration.setVisibility(View.GONE);
                }

                // Set subname
                switch (cursor.getString(cursor.getColumnIndexOrThrow("type"))){
                    case "story":
                        holder.item_2_subname.setImageResource(R.drawable.ic_sleep_empty);
                        break;
                    case "sound":
                    case "music":
                        holder.item_2_subname.setImageResource(R.drawable.ic_music_empty);
                        break;
                    case "meditation":
                        holder.item_2_subname.setImageResource(R.drawable.ic_meditate_empty);
                        break;
                    case "breathe":
                        holder.item_2_subname.setImageResource(R.drawable.icon_breathe);
                        break;
                    case "timer":
                        holder.item_2_subname.setImageResource(R.drawable.ic_timer_black_48dp);
                        break;
                    case "youtube":
                        holder.item_2_subname.setImageResource(R.drawable.play_white);
                        break;
                    default:
                        holder.item_2_subname.setImageResource(0);
                        break;

                }

                // Judge if new
                if(cursor.getString(cursor.getColumnIndexOrThrow("tags")).contains("new_content")){
                    holder.item_2_new.setVisibility(View.VISIBLE);
                }
                else{
                    holder.item_2_new.setVisibility(View.GONE);
                }

                // Judge if premium
                boolean premiumIem2 = cursor.getInt(cursor.getColumnIndexOrThrow("premium")) == 1
                        && !AppClass.applicationPrefs.getBoolean("active_premium_subscription", false)
                        && !AppClass.applicationPrefs.getBoolean("initial_free_access", false);

                // We send it like this: type, uid, isLocked, null
                holder.item_2.setTag(new String[]{cursor.getString(cursor.getColumnIndexOrThrow("type")), cursor.getString(cursor.getColumnIndexOrThrow("uid")), String.valueOf(premiumIem2), null});
                holder.item_2.setOnClickListener((v) -> {
                    String[] data = (String[]) v.getTag();
                    callback.onAdapterItemClick("launch_content", data);
                });

                if(premiumIem2){
                    holder.item_2_lock.setVisibility(View.VISIBLE);
                }
                else {
                    holder.item_2_lock.setVisibility(View.INVISIBLE);
                }

                // Load 2nd image
                Glide.with(context).load(AppClass.applicationPrefs.getString("fileserver", "https://files.example/") + cursor.getString(cursor.getColumnIndexOrThrow("image")))
                        .into(holder.item_2_background);
            }
            else{
                // Hide it
                holder.item_2.setVisibility(View.INVISIBLE);
                // Reached on the last row when the story count is odd; INVISIBLE keeps the first
                // card in its half of the row, and disabling stops taps on the blank slot.
                holder.item_2.setEnabled(false);
            }
        }
        else{
            // This will never happen because of the maths
            // But lets set this to handle the error
            holder.item_1.setVisibility(View.GONE);
            // GONE removes both cards from the layout, so such a row would show only its header if
            // any.
            holder.item_1.setEnabled(false);
            holder.item_2.setVisibility(View.GONE);
            holder.item_2.setEnabled(false);
        }



    }

    @Override
    public SleepStoriesAdapter.CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates the two-card row with header for every position; visibility in onBindViewHolder
        // decides what shows.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_item_dual_filters, parent, false);
        return new SleepStoriesAdapter.CustomViewHolder(itemView);
    }

    /**
     * Caches every view lookup of a row so binding never searches the view tree.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private RelativeLayout headerView;
        private TextView categoriesHeader, filter1, filter2, filter3, filter4;

        CardView item_1, item_2;
        ImageView item_1_background, item_1_subname, item_1_lock;
        TextView item_1_duration, item_1_name, item_1_new;

        ImageView item_2_background, item_2_subname, item_2_lock;
        TextView item_2_duration, item_2_name, item_2_new;

        @Override
        public void onClick(View v) {
            v.getId();
        }

        private CustomViewHolder(View itemView) {
            super(itemView);

            // The casts assume these ids exist in template_item_dual_filters with these view
            // classes; a mismatch fails here when the row is created.
            headerView = (RelativeLayout) itemView.findViewById(R.id.headerView);
            categoriesHeader = (TextView) itemView.findViewById(R.id.categoriesHeader);
            filter1 = (TextView) itemView.findViewById(R.id.filter1);
            filter2 = (TextView) itemView.findViewById(R.id.filter2);
            filter3 = (TextView) itemView.findViewById(R.id.filter3);
            filter4 = (TextView) itemView.findViewById(R.id.filter4);
            // The header title is set once per holder at creation, since it never changes between
            // binds.
            categoriesHeader.setText("Explore Stories");

            item_1 = (CardView) itemView.findViewById(R.id.item_1);
            item_1_background = (ImageView) itemView.findViewById(R.id.item_1_background);
            item_1_duration = (TextView) itemView.findViewById(R.id.item_1_duration);
            item_1_lock = (ImageView) itemView.findViewById(R.id.item_1_lock);
            item_1_subname = (ImageView) itemView.findViewById(R.id.item_1_subname);
            item_1_name = (TextView) itemView.findViewById(R.id.item_1_name);
            item_1_new = (TextView) itemView.findViewById(R.id.item_1_new);

            item_2 = (CardView) itemView.findViewById(R.id.item_2);
            item_2_background = (ImageView) itemView.findViewById(R.id.item_2_background);
            item_2_duration = (TextView) itemView.findViewById(R.id.item_2_duration);
            item_2_lock = (ImageView) itemView.findViewById(R.id.item_2_lock);
            item_2_subname = (ImageView) itemView.findViewById(R.id.item_2_subname);
            item_2_name = (TextView) itemView.findViewById(R.id.item_2_name);
            item_2_new = (TextView) itemView.findViewById(R.id.item_2_new);
        }
    }
}
