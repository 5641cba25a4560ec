/*
 * Lists searchable meditation rows from the local content4 table in a RecyclerView, with two cards
 * per list row and a filter header on the first row. The constructor picks one SQL ordering from
 * the filter label and runs it through query(), which keeps the SQL so onAttachedToRecyclerView
 * can reopen a cursor that onDetachedFromRecyclerView closed. getItemCount reports half the result
 * count rounded up, and onBindViewHolder maps list position p to cursor rows 2p and 2p+1, moving
 * the one shared cursor before each read. Card and filter taps reach the owner only through the
 * IOnAdapterItemReact callback, as "launch_content" or "updateFilter" actions.
 */
package org.valravel.deepmeditation.Tabs.Meditate.adapters;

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

public class MeditationListAdapter extends RecyclerView.Adapter<MeditationListAdapter.CustomViewHolder> {

    private Context context;
    /**
     * One cursor shared by every bind; each bind moves its position, so any read must come after a
     * moveToPosition.
     */
    private Cursor cursor;
    private IOnAdapterItemReact callback;

    /**
     * Number of list rows, each holding up to two cards; stays 0 when the query returns no rows or
     * no cursor was made.
     */
    private int length;
    /**
     * Number of result rows, used as the upper bound for both card indexes in onBindViewHolder.
     */
    private int totalContent;
    /**
     * Filter label the list was built with; it also decides which header chip is drawn as
     * selected.
     */
    private String filter;
    /**
     * SQL of the last query run, kept so a closed cursor can be reopened with the same ordering.
     */
    private String query;

    public MeditationListAdapter(Context context, IOnAdapterItemReact callback, String filter) {
        this.context = context;
        this.callback = callback;
        this.filter = filter;
        // Null and "All" both sort newest id first; "Short" and "Long" sort by duration up or
        // down, and "Most played" by views. A label matching none of the four leaves the cursor
        // null, so the list has no rows.
        if(filter == null || filter.equals("All")){
            this.cursor = query("SELECT * FROM content4 WHERE type = 'meditation' AND searchable = 1 ORDER BY id DESC");
        } else {
            if(filter.equals("Short")){
                this.cursor = query("SELECT * FROM content4 WHERE type = 'meditation' AND searchable = 1 ORDER BY duration_minutes ASC");
            } else if(filter.equals("Long")){
                this.cursor = query("SELECT * FROM content4 WHERE type = 'meditation' AND searchable = 1 ORDER BY duration_minutes DESC");
            } else if(filter.equals("Most played")){
                this.cursor = query("SELECT * FROM content4 WHERE type = 'meditation' AND searchable = 1 ORDER BY views DESC");
            }
        }

        // Example: 5 result rows give totalContent 5 and length ceil(2.5) = 3, so the last list
        // row holds one card.
        if(this.cursor != null && this.cursor.getCount() > 0){
            this.totalContent = this.cursor.getCount();
            this.length = (int) Math.ceil(this.totalContent / 2.0);
        }
    }
    /**
     * Stores the SQL before running it on the app-wide database, so the same statement can be
     * replayed on reattach.
     */
    private Cursor query(String sql) {
        this.query = sql;
        return AppClass.applicationDatabase.rawQuery(sql, null);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Reopens only a cursor that was closed; totalContent and length keep their constructor
        // values and are not recomputed from the new cursor.
        if (this.cursor != null && this.cursor.isClosed()) {
            this.cursor = AppClass.applicationDatabase.rawQuery(this.query, null);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Closes the cursor when the RecyclerView lets go of the adapter; a later attach reopens
        // it from the stored SQL.
        if (this.cursor != null && !this.cursor.isClosed()) {
            this.cursor.close();
        }
    }

    /*
    meditation: "ic_meditate_empty"
    story: "ic_sleep_empty"
    music || sound: "ic_music_empty"
    */

    @Override
    public void onBindViewHolder(CustomViewHolder holder, final int position) {

        // Only position 0 shows the header. Its chips send the chosen label with the
        // "updateFilter" action and do not change this adapter's filter or cursor themselves.
        if(position == 0){
            holder.headerView.setVisibility(View.VISIBLE);

            holder.filter1.setOnClickListener(view -> {
                callback.onAdapterItemClick("updateFilter", new String[]{"All"});
            });
            holder.filter2.setOnClickListener(view -> {
                callback.onAdapterItemClick("updateFilter", new String[]{"Short"});
            });
            holder.filter3.setOnClickListener(view -> {
                callback.onAdapterItemClick("updateFilter", new String[]{"Long"});
            });
            holder.filter4.setOnClickListener(view -> {
                callback.onAdapterItemClick("updateFilter", new String[]{"Most played"});
            });

            // A null filter is treated as "All", as in the constructor
            switch (this.filter == null ? "All" : this.filter){
                // Exactly one chip gets the primary border and the other three get the divider
                // border. An unknown label hits default and leaves the backgrounds a recycled
                // holder already had.
                case "Most played":
                    holder.filter1.setBackgroundResource(R.drawable.rectangle_rounded_border_divider);
                    holder.filter2.setBackgroundResource(R.drawable.rectangle_rounded_border_divider);
                    holder.filter3.setBackgroundResource(R.drawable.rectangle_rounded_border_divider);
                    holder.filter4.setBackgroundResource(R.drawable.rectangle_rounded_border_text_primary);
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
                case "All":
                    holder.filter1.setBackgroundResource(R.drawable.rectangle_rounded_border_text_primary);
                    holder.filter2.setBackgroundResource(R.drawable.rectangle_rounded_border_divider);
                    holder.filter3.setBackgroundResource(R.drawable.rectangle_rounded_border_divider);
                    holder.filter4.setBackgroundResource(R.drawable.rectangle_rounded_border_divider);
                    break;
                default:
                    break;
            }
        } else {
            // A holder recycled from position 0 must hide the header again, or it would repeat
            // further down the list.
            holder.headerView.setVisibility(View.GONE);
        }


        // Example: position 2 reads rows 4 and 5; with totalContent 5, row 5 does not exist and
        // the second card is hidden.
        int index1 = position * 2;
        int index2 = index1 + 1;

        // When the first index is past the end, the else branch hides and disables both cards.
        if(index1 <= this.totalContent-1){
            holder.item_1.setVisibility(View.VISIBLE);
            holder.item_1.setEnabled(true);
            // The move is needed before every read because the previous bind left the shared
            // cursor on another row.
            this.cursor.moveToPosition(index1);

            holder.item_1_name.setText(this.cursor.getString(this.cursor.getColumnIndexOrThrow("title")));
            // Duration text shows only for these four types; any other type hides the field.
            if(
                    this.cursor.getString(this.cursor.getColumnIndexOrThrow("type")).equals("meditation") ||
                    this.cursor.getString(this.cursor.getColumnIndexOrThrow("type")).equals("music") ||
                    this.cursor.getString(this.cursor.getColumnIndexOrThrow("type")).equals("sound") ||
                    this.cursor.getString(this.cursor.getColumnIndexOrThrow("type")).equals("story")
            ){
                holder.item_1_duration.setVisibility(View.VISIBLE);
                holder.item_1_duration.setText(this.cursor.getInt(this.cursor.getColumnIndexOrThrow("duration_minutes")) + " mins");
            } else {
                holder.item_1_duration.setVisibility(View.GONE);
            }
            // Picks the type icon; "music" and "sound" share one, and an unknown type clears the
            // image with resource 0.
            switch (this.cursor.getString(this.cursor.getColumnIndexOrThrow("type"))){
                case "meditation":
                    holder.item_1_subname.setImageResource(R.drawable.ic_meditate_empty);
                    break;
                case "story":
                    holder.item_1_subname.setImageResource(R.drawable.ic_sleep_empty);
                    break;
                case "music":
                    holder.item_1_subname.setImageResource(R.drawable.ic_music_empty);
                    break;
                case "sound":
                    holder.item_1_subname.setImageResource(R.drawable.ic_music_empty);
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

            // Substring test on the tags column, so any tag text containing "new_content" shows
            // the badge.
            if(this.cursor.getString(this.cursor.getColumnIndexOrThrow("tags")).contains("new_content")){
                holder.item_1_new.setVisibility(View.VISIBLE);
            } else {
                holder.item_1_new.setVisibility(View.GONE);
            }


            // Locked only when the row is premium (1) and neither preference flag is set; either
            // flag unlocks every premium row.
            boolean contentLocked = this.cursor.getInt(this.cursor.getColumnIndexOrThrow("premium")) == 1 && !AppClass.applicationPrefs.getBoolean("active_premium_subscription", false) && !AppClass.applicationPrefs.getBoolean("initial_free_access", false)
            ;
            // The tag holds type, uid and the lock state as "true" or "false". The listener reads
            // it at click time, so a recycled holder sends the item it currently shows.
            holder.item_1.setTag(new String[]{this.cursor.getString(this.cursor.getColumnIndexOrThrow("type")), this.cursor.getString(this.cursor.getColumnIndexOrThrow("uid")), String.valueOf(contentLocked)});
            holder.item_1.setOnClickListener(view -> {
                String[] tags = (String[]) view.getTag();
                this.callback.onAdapterItemClick("launch_content", tags);
            });

            if(contentLocked){
                holder.item_1_lock.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the lock icon's space in the layout, unlike GONE.
                holder.item_1_lock.setVisibility(View.INVISIBLE);
            }

            // Image URL is the "fileserver" preference (or its built-in default) followed by the
            // row's image column, loaded by Glide into the card background.
            Glide.with(this.context).load(AppClass.applicationPrefs.getString("fileserver", "https://files.example/") + this.cursor.getString(this.cursor.getColumnIndexOrThrow("image"))).into(holder.item_1_background);

            // Second card repeats the first card's steps for cursor row index2.
            if(index2 <= this.totalContent-1){
                holder.item_2.setVisibility(View.VISIBLE);
                holder.item_2.setEnabled(true);
                this.cursor.moveToPosition(index2);

                holder.item_2_name.setText(this.cursor.getString(this.cursor.getColumnIndexOrThrow("title")));
                if(
                        this.cursor.getString(this.cursor.getColumnIndexOrThrow("type")).equals("meditation") ||
                        this.cursor.getString(this.cursor.getColumnIndexOrThrow("type")).equals("music") ||
                        this.cursor.getString(this.cursor.getColumnIndexOrThrow("type")).equals("sound") ||
                        this.cursor.getString(this.cursor.getColumnIndexOrThrow("type")).equals("story")
                ){
                    holder.item_2_duration.setVisibility(View.VISIBLE);
                    holder.item_2_duration.setText(this.cursor.getInt(this.cursor.getColumnIndexOrThrow("duration_minutes"))+ " mins");
                } else {
                    holder.item_2_duration.setVisibility(View.GONE);
                }
                switch (this.cursor.getString(this.cursor.getColumnIndexOrThrow("type"))){
                    case "meditation":
                        holder.item_2_subname.setImageResource(R.drawable.ic_meditate_empty);
                        break;
                    case "story":
                        holder.item_2_subname.setImageResource(R.drawable.ic_sleep_empty);
                        break;
                    case "music":
                        holder.item_2_subname.setImageResource(R.drawable.ic_music_empty);
                        break;
                    case "sound":
                        holder.item_2_subname.setImageResource(R.drawable.ic_music_empty);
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

                if(this.cursor.getString(this.cursor.getColumnIndexOrThrow("tags")).contains("new_content")){
                    holder.item_2_new.setVisibility(View.VISIBLE);
                } else {
                    holder.item_2_new.setVisibility(View.GONE);
                }

                // Recomputed from the second row's own premium column, not reused from the first
                // card.
                contentLocked = this.cursor.getInt(this.cursor.getColumnIndexOrThrow("premium")) == 1 && !AppClass.applicationPrefs.getBoolean("active_premium_subscription", false) && !AppClass.applicationPrefs.getBoolean("initial_free_access", false);
                holder.item_2.setTag(new String[]{this.cursor.getString(this.cursor.getColumnIndexOrThrow("type")), this.cursor.getString(this.cursor.getColumnIndexOrThrow("uid")), String.valueOf(contentLocked)});
                holder.item_2.setOnClickListener(view -> {
                    String[] tags = (String[]) view.getTag();
                    this.callback.onAdapterItemClick("launch_content", tags);
                });

                if(contentLocked){
                    holder.item_2_lock.setVisibility(View.VISIBLE);
                } else {
                    holder.item_2_lock.setVisibility(View.INVISIBLE);
                }

                Glide.with(this.context).load(AppClass.applicationPrefs.getString("fileserver", "https://files.example/") + this.cursor.getString(this.cursor.getColumnIndexOrThrow("image"))).into(holder.item_2_background);

            } else {
                // INVISIBLE keeps the empty card's space in the row, unlike the GONE used when
                // both cards are absent.
                holder.item_2.setVisibility(View.INVISIBLE);
                holder.item_2.setEnabled(false);
            }
        } else {
            // Both cards are removed from the layout and disabled so they cannot be tapped.
            holder.item_1.setVisibility(View.GONE);
            holder.item_1.setEnabled(false);

            holder.item_2.setVisibility(View.GONE);
            holder.item_2.setEnabled(false);
        }

    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row, header included, inflates the same layout; the header part is hidden on rows
        // other than the first.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.template_item_dual_filters, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Returns list rows, not result rows, since each row holds two items.
        return this.length;
    }

    /**
     * Caches the header views and both cards' views once per inflated row, so binds avoid repeated
     * findViewById calls.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private RelativeLayout headerView;
        private TextView categoriesHeader, filter1, filter2, filter3, filter4;

        CardView item_1, item_2;
        ImageView item_1_background, item_1_lock, item_1_subname, item_2_background, item_2_lock, item_2_subname;
        TextView item_1_name, item_1_duration, item_1_new, item_2_name, item_2_duration, item_2_new;

        private CustomViewHolder(View itemView) {
            super(itemView);

            headerView = itemView.findViewById(R.id.headerView);
            categoriesHeader = itemView.findViewById(R.id.categoriesHeader);
            filter1 = itemView.findViewById(R.id.filter1);
            filter2 = itemView.findViewById(R.id.filter2);
            filter3 = itemView.findViewById(R.id.filter3);
            filter4 = itemView.findViewById(R.id.filter4);
            // The header title is fixed here once per holder, not on each bind.
            categoriesHeader.setText("Explore Meditation");

            item_1 = itemView.findViewById(R.id.item_1);
            item_1_background = itemView.findViewById(R.id.item_1_background);
            item_1_duration = itemView.findViewById(R.id.item_1_duration);
            item_1_lock = itemView.findViewById(R.id.item_1_lock);
            item_1_subname = itemView.findViewById(R.id.item_1_subname);
            item_1_name = itemView.findViewById(R.id.item_1_name);
            item_1_new = itemView.findViewById(R.id.item_1_new);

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
            switch (view.getId()){

            }
        }
    }
}
