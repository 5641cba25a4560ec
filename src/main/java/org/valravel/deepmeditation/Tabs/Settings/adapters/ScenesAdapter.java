/*
 * Feeds the scene list. One query reads the content4 rows that have a video and one of a fixed set
 * of uids, newest id first, and each list row shows two of them side by side. The cursor stays
 * open while the adapter is on a list, and binding moves it to the two rows that a list row needs,
 * so other readers must position it first. Attaching reopens a closed cursor and detaching closes
 * it. A click on a scene passes its uid and locked flag to the callback with the source
 * "set_default_escape".
 */
package org.valravel.deepmeditation.Tabs.Settings.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.skydoves.elasticviews.ElasticLayout;

import org.valravel.deepmeditation.AppClass;
import org.valravel.deepmeditation.Custom.IOnAdapterItemReact;
import org.valravel.deepmeditation.R;

public class ScenesAdapter extends RecyclerView.Adapter<ScenesAdapter.CustomViewHolder> {

    private Context context;
    private IOnAdapterItemReact callback;
    private Cursor cursor;
    /**
     * Row count of the cursor, taken once in the constructor; a later requery in
     * onAttachedToRecyclerView updates neither this nor length.
     */
    int totalItems;

    /**
     * Number of list rows: two scenes per row, rounded up.
     */
    private int length;

    @Override
    public int getItemCount() {
        return length;
    }

    public ScenesAdapter(Context context, IOnAdapterItemReact callback) {
        this.context = context;
        this.callback = callback;

        // The cursor stays open while the adapter is set on a list, and every bind moves it to the
        // rows it needs.
        cursor = queryScenes();
        totalItems = cursor.getCount();
        // Two scenes are shown per row
        length = (int) Math.ceil(totalItems / 2d);
    }

    private static Cursor queryScenes() {
        // Scenes are chosen by a fixed uid list and need a non-empty video column; ORDER BY id
        // DESC sets the order in which they are shown.
        return AppClass.applicationDatabase.rawQuery("SELECT * FROM content4 WHERE video != '' AND uid IN ('pacific_ocean', 'spring_fields', 'snowdonia_national_park', 'swiss_fireplace', 'lake_bled', 'northern_lights', 'japanese_waterfall', 'Woodland_Brook', 'ocean_waves', 'Light_Rain', 'Heavy_Rain') ORDER BY id DESC", null);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // A detached adapter has a closed cursor, so reattaching queries again to give binding
        // rows to read.
        if (cursor.isClosed()) {
            cursor = queryScenes();
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // SceneSettingsActivity.onDestroy relies on this close when it sets the list's adapter to
        // null.
        cursor.close();
    }

    /**
     * Click handlers read the uid and lock state from the view's tag set during this bind, not
     * from position.
     */
    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
        // Only the first row shows the top padding; the shuffle button is hidden in every row.
        if (position == 0) {
            holder.topPadding.setVisibility(View.VISIBLE);
            holder.shuffleButton.setVisibility(View.GONE);
        } else {
            holder.topPadding.setVisibility(View.GONE);
            holder.shuffleButton.setVisibility(View.GONE);
        }

        // List row n shows cursor rows 2n and 2n+1, so list row 2 shows cursor rows 4 and 5.
        int position_1 = position * 2;
        int position_2 = position_1 + 1;
        // moveToPosition returns false past the end of the cursor; when even the first index is
        // missing, both cards are hidden.
        if (cursor.moveToPosition(position_1)) {
            holder.item_1.setVisibility(View.VISIBLE);
            holder.item_1.setEnabled(true);
            String UID = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
            String name = cursor.getString(cursor.getColumnIndexOrThrow("title"));
            String image = cursor.getString(cursor.getColumnIndexOrThrow("image"));
            // A scene is locked only when it is premium and neither active_premium_subscription
            // nor initial_free_access is set.
            boolean locked = cursor.getInt(cursor.getColumnIndexOrThrow("premium")) == 1
                    && !AppClass.applicationPrefs.getBoolean("active_premium_subscription", false)
                    && !AppClass.applicationPrefs.getBoolean("initial_free_access", false);
            if (locked) {
                holder.item_1_lock.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the lock's space in the layout.
                holder.item_1_lock.setVisibility(View.INVISIBLE);
            }
            // The tag is the String[] that SceneSettingsActivity.onAdapterItemClick reads as [uid,
            // locked]. It is rebuilt on every bind, so a recycled card carries its current scene.
            holder.item_1.setTag(new String[]{UID, String.valueOf(locked)});
            holder.item_1.setOnClickListener(v -> {
                callback.onAdapterItemClick("set_default_escape", (String[]) v.getTag());
            });
            holder.item_1_name.setText(name);
            // The icon is picked by content type, with no image for unknown types. The holder made
            // this view INVISIBLE when it was created, and binding never changes that.
            switch (cursor.getString(cursor.getColumnIndexOrThrow("type"))) {
                case "sound":
                case "music":
                    holder.item_1_subname.setImageResource(R.drawable.ic_music_empty);
                    break;
                case "youtube":
                    holder.item_1_subname.setImageResource(R.drawable.play_white);
                    break;
                case "story":
                    holder.item_1_subname.setImageResource(R.drawable.ic_sleep_empty);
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
                default:
                    holder.item_1_subname.setImageResource(0);
            }

            // The checkmark marks the scene stored in selected_escape2, or lake_bled when the key
            // is unset.
            if (AppClass.applicationPrefs.getString("selected_escape2", "lake_bled").equals(UID)) {
                holder.item_1_checkmark.setVisibility(View.VISIBLE);
            } else {
                holder.item_1_checkmark.setVisibility(View.GONE);
            }
            // The image path from the row is appended to the fileserver pref to form the load
            // address.
            Glide.with(context).load(AppClass.applicationPrefs.getString("fileserver", "https://files.example/") + image).into(holder.item_1_background);
            // The second card reads the next cursor row and repeats the same steps.
            if (cursor.moveToPosition(position_2)) {
                holder.item_2.setVisibility(View.VISIBLE);
                holder.item_2.setEnabled(true);
                UID = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
                name = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                image = cursor.getString(cursor.getColumnIndexOrThrow("image"));
                locked = cursor.getInt(cursor.getColumnIndexOrThrow("premium")) == 1
                        && !AppClass.applicationPrefs.getBoolean("active_premium_subscription", false)
                        && !AppClass.applicationPrefs.getBoolean("initial_free_access", false);
                if (locked) {
                    holder.item_2_lock.setVisibility(View.VISIBLE);
                } else {
                    holder.item_2_lock.setVisibility(View.INVISIBLE);
                }
                holder.item_2.setTag(new String[]{UID, String.valueOf(locked)});
                holder.item_2.setOnClickListener(v -> {
                    callback.onAdapterItemClick("set_default_escape", (String[]) v.getTag());
                });
                holder.item_2_name.setText(name);
                switch (cursor.getString(cursor.getColumnIndexOrThrow("type"))) {
                    case "sound":
                    case "music":
                        holder.item_2_subname.setImageResource(R.drawable.ic_music_empty);
                        break;
                    case "youtube":
                        holder.item_2_subname.setImageResource(R.drawable.play_white);
                        break;
                    case "story":
                        holder.item_2_subname.setImageResource(R.drawable.ic_sleep_empty);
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
                    default:
                        holder.item_2_subname.setImageResource(0);
                }
                if (AppClass.applicationPrefs.getString("selected_escape2", "lake_bled").equals(UID)) {
                    holder.item_2_checkmark.setVisibility(View.VISIBLE);
                } else {
                    holder.item_2_checkmark.setVisibility(View.GONE);
                }
                Glide.with(context).load(AppClass.applicationPrefs.getString("fileserver", "https://files.example/") + image).into(holder.item_2_background);
            } else {
                // With an odd total, the last row's second card keeps its place in the row but is
                // hidden and disabled.
                holder.item_2.setVisibility(View.INVISIBLE);
                holder.item_2.setEnabled(false);
            }
        } else {
            // Both cards are removed when the row has no scenes, which happens if the cursor holds
            // fewer rows than length expects.
            holder.item_1.setVisibility(View.GONE);
            holder.item_1.setEnabled(false);
            holder.item_2.setVisibility(View.GONE);
            holder.item_2.setEnabled(false);
        }
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row inflates the two-card template_item_dual layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_item_dual, parent, false);
        return new CustomViewHolder(view);
    }

    public static class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        View topPadding;

        private ElasticLayout shuffleButton;

        CardView item_1;
        ImageView item_1_background;
        ImageView item_1_lock;
        TextView item_1_duration;
        ImageView item_1_checkmark;
        ImageView item_1_subname;
        TextView item_1_name;
        TextView item_1_new;

        CardView item_2;
        ImageView item_2_background;
        ImageView item_2_lock;
        TextView item_2_duration;
        ImageView item_2_checkmark;
        ImageView item_2_subname;
        TextView item_2_name;
        TextView item_2_new;

        /**
         * Finds the views once per holder. The type icons and durations are hidden here and stay
         * hidden, since binding does not change their visibility.
         */
        private CustomViewHolder(View view) {
            super(view);

            topPadding = view.findViewById(R.id.topPadding);
            shuffleButton = (ElasticLayout) view.findViewById(R.id.shuffleButton);
            item_1 = (CardView) view.findViewById(R.id.item_1);
            item_1_background = (ImageView) view.findViewById(R.id.item_1_background);
            item_1_lock = (ImageView) view.findViewById(R.id.item_1_lock);
            item_1_duration = (TextView) view.findViewById(R.id.item_1_duration);
            item_1_checkmark = (ImageView) view.findViewById(R.id.item_1_checkmark);
            item_1_subname = (ImageView) view.findViewById(R.id.item_1_subname);
            item_1_name = (TextView) view.findViewById(R.id.item_1_name);
            item_1_new = (TextView) view.findViewById(R.id.item_1_new);

            item_2 = (CardView) view.findViewById(R.id.item_2);
            item_2_background = (ImageView) view.findViewById(R.id.item_2_background);
            item_2_lock = (ImageView) view.findViewById(R.id.item_2_lock);
            item_2_duration = (TextView) view.findViewById(R.id.item_2_duration);
            item_2_checkmark = (ImageView) view.findViewById(R.id.item_2_checkmark);
            item_2_subname = (ImageView) view.findViewById(R.id.item_2_subname);
            item_2_name = (TextView) view.findViewById(R.id.item_2_name);
            item_2_new = (TextView) view.findViewById(R.id.item_2_new);

            item_1_subname.setVisibility(View.INVISIBLE);
            item_2_subname.setVisibility(View.INVISIBLE);

            item_1_duration.setVisibility(View.GONE);
            item_2_duration.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View v) {
            v.getId();
        }

    }
}
