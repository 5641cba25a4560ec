/*
 * Shows a given set of content items, selected by uid from content4 and ordered so free and new
 * items come first for users without premium access. The constructor parses a comma-separated list
 * of type.uid entries, builds a parameterised OR query, opens a cursor and records its count. It
 * also rebuilds the uids as the queue string. Each bind moves the cursor to its position and fills
 * one card with duration, title, type icon, new badge, lock and background. A tap sends type, uid,
 * locked state and queue to the callback.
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.valravel.deepmeditation.AppClass;
import org.valravel.deepmeditation.Custom.IOnAdapterItemReact;
import org.valravel.deepmeditation.R;

public class ContentAdapter extends RecyclerView.Adapter<ContentAdapter.CustomViewHolder> {

    Cursor cursor;
    private Context c;
    /**
     * Uids of the requested entries in input order, each followed by a comma, e.g. "12,7,"; it is
     * sent with every click as the fourth tag element.
     */
    private String queue = "";
    private int length;
    private IOnAdapterItemReact callback;

    public ContentAdapter(Context c, String q, IOnAdapterItemReact callback) {
        this.c = c;
        this.length = 0;
        this.callback = callback;

        // q must not be null. An empty q skips the query, leaving the cursor null and the count 0,
        // so no bind ever reads the cursor.
        if (!q.equals("")) {

            String sql = "";
            // split drops trailing empty strings, so "a.12," yields one entry. Every entry needs a
            // dot, or reading typeAndUid[1] throws.
            String[] arr = q.split(",");
            List<String> collection = new ArrayList<String>(Arrays.asList(arr));

            String[] queryItems = new String[collection.size()];

            sql = "(";

            for (int i = 0; i < collection.size(); i++) {

                String entry = collection.get(i);

                String[] typeAndUid = entry.split("\\.");

                // One placeholder per entry, joined by OR only between entries:
                // "meditation.12,music.7" builds "(uid = ? OR uid = ?)" with the arguments 12 and
                // 7.
                sql = sql + "uid = ?";

                // Add OR operator if it's not the last index
                if (i < collection.size()) {

                    if (i + 1 != collection.size()) {
                        sql = sql + " OR ";
                    }

                }

                // Only the second dot-separated piece is used; the type before it is ignored, and
                // each card takes its type from the row. A repeated uid adds a placeholder but
                // matches its row once, so the count can be smaller than the number of entries.
                queryItems[i] = typeAndUid[1];
                queue = queue + typeAndUid[1] + ",";

            }

            sql = sql + ")";

            // Without either access flag, free rows (premium = 0) sort before premium ones, then
            // rows whose tags equal 'new_content', then by position. With either flag, the premium
            // split is dropped.
            if (AppClass.applicationPrefs.getBoolean("active_premium_subscription", false) == false && AppClass.applicationPrefs.getBoolean("initial_free_access", false) == false) {
                sql = "SELECT * FROM content4 WHERE " + sql + " ORDER BY CASE WHEN premium = 0 THEN 1 ELSE 2 END, CASE WHEN tags = 'new_content' THEN 1 ELSE 2 END, position ASC";
            } else {
                sql = "SELECT * FROM content4 WHERE " + sql + " ORDER BY CASE WHEN tags = 'new_content' THEN 1 ELSE 2 END, position ASC";
            }

            cursor = AppClass.applicationDatabase.rawQuery(sql, queryItems);
            // The count is fixed here, so later changes to content4 are not reflected in this
            // adapter.
            length = cursor.getCount();
            return;

        }

        length = 0;

    }

    @Override
    public int getItemCount() {
        return length;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, final int position) {

        cursor.moveToPosition(position);

        // The first item gets the top spacer and the last gets the bottom one. With a single item,
        // position 0 matches first, so only the top spacer shows.
        if (position == 0) {
            holder.firstItemPadding.setVisibility(View.VISIBLE);
            holder.lastItemPadding.setVisibility(View.GONE);
        } else {

            if (position + 1 == length) {
                holder.firstItemPadding.setVisibility(View.GONE);
                holder.lastItemPadding.setVisibility(View.VISIBLE);
            } else {
                holder.firstItemPadding.setVisibility(View.GONE);
                holder.lastItemPadding.setVisibility(View.GONE);
            }

        }

        String type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
        String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
        String duration = cursor.getString(cursor.getColumnIndexOrThrow("duration_minutes")) + " mins";
        String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        String image = cursor.getString(cursor.getColumnIndexOrThrow("image"));
        String tags = cursor.getString(cursor.getColumnIndexOrThrow("tags"));
        boolean premium = cursor.getInt(cursor.getColumnIndexOrThrow("premium")) == 1 ? true : false;
        // Locked only when the row is premium and the user has neither the subscription flag nor
        // the free-access flag.
        premium = premium && !AppClass.applicationPrefs.getBoolean("active_premium_subscription", false) && !AppClass.applicationPrefs.getBoolean("initial_free_access", false);

        holder.item_1.setTag(new String[]{type, uid, String.valueOf(premium), queue});

        // Only meditation, music, sound, story and breathe show a duration, e.g. a column value of
        // 10 shows "10 mins". Other types, such as youtube and timer, hide it.
        if (!type.equals("meditation") && !type.equals("music") && !type.equals("sound") && !type.equals("story") && !type.equals("breathe")) {
            holder.item_1_duration.setVisibility(View.GONE);
        } else {
            holder.item_1_duration.setVisibility(View.VISIBLE);
            holder.item_1_duration.setText(duration);
        }
        holder.item_1_name.setText(title);

        switch (type) {
            case "youtube":
                holder.item_1_type.setImageResource(R.drawable.play_white);
                break;
            case "music":
            case "sound":
                holder.item_1_type.setImageResource(R.drawable.ic_music_empty);
                break;
            case "meditation":
                holder.item_1_type.setImageResource(R.drawable.ic_meditate_empty);
                break;
            case "story":
                holder.item_1_type.setImageResource(R.drawable.ic_sleep_empty);
                break;
            case "timer":
                holder.item_1_type.setImageResource(R.drawable.ic_timer_black_48dp);
                break;
            case "breathe":
                holder.item_1_type.setImageResource(R.drawable.icon_breathe);
                break;
            default:
                // Resource 0 clears the icon, so a recycled card does not keep the previous row's
                // type icon.
                holder.item_1_type.setImageResource(0);
        }

        // This is a substring test, so a tags value that merely contains new_content shows the
        // badge, while the ORDER BY only raises an exact match.
        if (tags.contains("new_content")) {
            holder.item_1_new.setVisibility(View.VISIBLE);
        } else {
            holder.item_1_new.setVisibility(View.GONE);
        }

        if (premium == true) {
            holder.item_1_lock.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the space the lock takes in the layout, whereas GONE would remove
            // it.
            holder.item_1_lock.setVisibility(View.INVISIBLE);
        }

        holder.item_1.setOnClickListener(v -> {
            String[] tag = (String[]) v.getTag();
            callback.onAdapterItemClick("launch_content", tag);
        });

        Glide.with(c)
                .load(AppClass.applicationPrefs.getString("fileserver", "https://files.example/") + image)
                .into(holder.item_1_background);

    }


    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_item_single, parent, false);
        return new CustomViewHolder(v);
    }


    public static class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        View firstItemPadding, lastItemPadding;
        CardView item_1;
        ImageView item_1_background;
        TextView item_1_duration, item_1_name, item_1_new;
        ImageView item_1_type;
        ImageView item_1_lock;

        private CustomViewHolder(View itemView) {
            super(itemView);

            firstItemPadding = itemView.findViewById(R.id.firstItemPadding);
            item_1 = (CardView) itemView.findViewById(R.id.item_1);
            item_1_background = (ImageView) itemView.findViewById(R.id.item_1_background);
            item_1_duration = (TextView) itemView.findViewById(R.id.item_1_duration);
            item_1_lock = (ImageView) itemView.findViewById(R.id.item_1_lock);
            item_1_name = (TextView) itemView.findViewById(R.id.item_1_name);
            item_1_type = (ImageView) itemView.findViewById(R.id.item_1_type);
            item_1_new = (TextView) itemView.findViewById(R.id.item_1_new);
            lastItemPadding = itemView.findViewById(R.id.lastItemPadding);

        }

        @Override
        public void onClick(View v) {

            int id = v.getId();

        }
    }

}
