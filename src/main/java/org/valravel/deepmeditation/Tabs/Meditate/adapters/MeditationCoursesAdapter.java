/*
 * Shows database rows of type 'course' as a grid with two cards in each RecyclerView row. The
 * constructor runs one query on the app database and keeps the cursor open. Each bind moves that
 * shared cursor to the two rows for its position and copies title, icon, new badge, lock state and
 * image into the holder's views. A click hands the item's type, uid and lock flag to the supplied
 * callback under the action "launch_content".
 */
package org.valravel.deepmeditation.Tabs.Meditate.adapters;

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

public class MeditationCoursesAdapter extends RecyclerView.Adapter<MeditationCoursesAdapter.CustomViewHolder> {
    /**
     * length is the number of two-card rows; totalContent is the number of rows the query
     * returned.
     */
    private int length, totalContent;
    private Context context;
    /**
     * Opened once in the constructor and shared by every bind, so its position changes with each
     * call.
     */
    private Cursor cursor;
    private IOnAdapterItemReact callback;
    private String filter;

    @Override
    public int getItemCount() {
        return length;
    }

    public MeditationCoursesAdapter(Context context, IOnAdapterItemReact callback) {
        this.context = context;
        this.callback = callback;
        this.filter=filter;

        cursor = AppClass.applicationDatabase.rawQuery("SELECT * FROM content4 WHERE type = 'course' ORDER BY id ASC", null);
        // On an empty result both counts stay at their default 0, so the list shows no rows.
        if (cursor.getCount() > 0) {
            this.totalContent = cursor.getCount();
            // Rounds up so an odd last item still gets a row: 5 courses give ceil(2.5) = 3 rows,
            // and the third row holds only cursor row 4.
            this.length = (int) Math.ceil(this.totalContent/2.0);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {

        // Only the first row shows the top spacer; the shuffle button is set to GONE in both
        // branches.
        if (position==0 ){
            holder.topPadding.setVisibility(View.VISIBLE);
            holder.shuffleButton.setVisibility(View.GONE);
        } else {
            holder.topPadding.setVisibility(View.GONE);
            holder.shuffleButton.setVisibility(View.GONE);
        }

        // Row position p maps to cursor rows 2p and 2p+1; for position 2 that is rows 4 and 5.
        int first_item = (position * 2);
        int second_item = (position * 2) + 1;

        if (first_item<=totalContent-1){
            // first column exists
            holder.item_1.setVisibility(View.VISIBLE);
            holder.item_1.setEnabled(true);

            // The cursor must be moved before each read, because binding another row may have left
            // it elsewhere.
            cursor.moveToPosition(first_item);
            holder.item_1_name.setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));

            // Duration is shown only for these four types; the query selects only type 'course',
            // so rows from it take the else branch.
            if (cursor.getString(cursor.getColumnIndexOrThrow("type")).equals("meditation") || cursor.getString(cursor.getColumnIndexOrThrow("type")).equals("music") || cursor.getString(cursor.getColumnIndexOrThrow("type")).equals("sound") || cursor.getString(cursor.getColumnIndexOrThrow("type")).equals("story")) {
                holder.item_1_duration.setVisibility(View.VISIBLE);
                holder.item_1_duration.setText(cursor.getInt(cursor.getColumnIndexOrThrow("duration_minutes")) + " mins");
            } else {
                holder.item_1_duration.setVisibility(View.GONE);
            }

            // Picks the small type icon; an unmatched type, including 'course', falls to the
            // default and clears the image with resource 0.
            switch (cursor.getString(cursor.getColumnIndexOrThrow("type"))) {
                case "meditation":
                    holder.item_1_subname.setImageResource(R.drawable.ic_meditate_empty);
                    break;
                case "breathe":
                    holder.item_1_subname.setImageResource(R.drawable.icon_breathe);
                    break;
                case "music":
                case "sound":
                    holder.item_1_subname.setImageResource(R.drawable.ic_music_empty);
                    break;
                case "story":
                    holder.item_1_subname.setImageResource(R.drawable.ic_sleep_empty);
                    break;
                case "timer":
                    holder.item_1_subname.setImageResource(R.drawable.ic_timer_black_48dp);
                    break;
                case "youtube":
                    holder.item_1_subname.setImageResource(R.drawable.play_white);
                    break;
                default:
                    holder.item_1_subname.setImageResource(0);
            }
            // Any tags string containing new_content shows the badge; a null tags column would
            // throw here.
            if (cursor.getString(cursor.getColumnIndexOrThrow("tags")).contains("new_content")) {
                holder.item_1_new.setVisibility(View.VISIBLE);
            } else {
                holder.item_1_new.setVisibility(View.GONE);
            }
            // Locked only when the item is premium (value 1) and neither the subscription flag nor
            // the initial free access flag is set in preferences; either flag unlocks every item.
            boolean locked = cursor.getInt(cursor.getColumnIndexOrThrow("premium")) == 1 && !AppClass.applicationPrefs.getBoolean("active_premium_subscription", false) && !AppClass.applicationPrefs.getBoolean("initial_free_access", false);
            // Type, uid and lock state are stored in the tag at bind time because the shared
            // cursor will have moved by the time the card is clicked; the lock flag travels as the
            // string "true" or "false".
            holder.item_1.setTag(new String[]{cursor.getString(cursor.getColumnIndexOrThrow("type")), cursor.getString(cursor.getColumnIndexOrThrow("uid")), String.valueOf(locked)});
            holder.item_1.setOnClickListener(view->{
                String[] data = (String[]) view.getTag();
                // Locked cards are still clickable; the lock state reaches the callback as
                // data[2].
                callback.onAdapterItemClick("launch_content", data);
            });

            if (locked){
                holder.item_1_lock.setVisibility(View.VISIBLE);
            }else{
                // INVISIBLE rather than GONE keeps the lock icon's space in the layout.
                holder.item_1_lock.setVisibility(View.INVISIBLE);
            }

            // The image path from the row is appended to the fileserver preference, or to a
            // built-in default base when that preference is unset.
            Glide.with(context).load(AppClass.applicationPrefs.getString("fileserver", "https://content.example/") + cursor.getString(cursor.getColumnIndexOrThrow("image"))).into(holder.item_1_background);

            if (second_item<=totalContent-1){
                // second column exists
                holder.item_2.setVisibility(View.VISIBLE);
                holder.item_2.setEnabled(true);

                // Moving to the second row here is why all first-card values must be read above
                // before this point.
                cursor.moveToPosition(second_item);
                holder.item_2_name.setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));

                if (cursor.getString(cursor.getColumnIndexOrThrow("type")).equals("meditation") || cursor.getString(cursor.getColumnIndexOrThrow("type")).equals("music") || cursor.getString(cursor.getColumnIndexOrThrow("type")).equals("sound") || cursor.getString(cursor.getColumnIndexOrThrow("type")).equals("story")) {
                    holder.item_2_duration.setVisibility(View.VISIBLE);
                    // Shows the whole minutes from duration_minutes with a " mins" suffix, for
                    // example 12 becomes "12 mins".
                    holder.item_2_duration.setText(cursor.getInt(cursor.getColumnIndexOrThrow("duration_minutes")) + " mins");
                } else {
                    holder.item_2_duration.setVisibility(View.GONE);
                }

                switch (cursor.getString(cursor.getColumnIndexOrThrow("type"))) {
                    case "meditation":
                        holder.item_2_subname.setImageResource(R.drawable.ic_meditate_empty);
                        break;
                    case "breathe":
                        holder.item_2_subname.setImageResource(R.drawable.icon_breathe);
                        break;
                    case "music":
                    case "sound":
                        holder.item_2_subname.setImageResource(R.drawable.ic_music_empty);
                        break;
                    case "story":
                        holder.item_2_subname.setImageResource(R.drawable.ic_sleep_empty);
                        break;
                    case "timer":
                        holder.item_2_subname.setImageResource(R.drawable.ic_timer_black_48dp);
                        break;
                    case "youtube":
                        holder.item_2_subname.setImageResource(R.drawable.play_white);
                        break;
                    default:
                        holder.item_2_subname.setImageResource(0);
                }
                if (cursor.getString(cursor.getColumnIndexOrThrow("tags")).contains("new_content")) {
                    holder.item_2_new.setVisibility(View.VISIBLE);
                } else {
                    holder.item_2_new.setVisibility(View.GONE);
                }
                // Uses the same rule as the first card, evaluated on the second row.
                boolean locked2 = cursor.getInt(cursor.getColumnIndexOrThrow("premium"))==1 && !AppClass.applicationPrefs.getBoolean("active_premium_subscription", false) && !AppClass.applicationPrefs.getBoolean("initial_free_access", false);
                // Captured in the tag for the same reason as the first card: the cursor keeps
                // moving after this bind.
                holder.item_2.setTag(new String[]{cursor.getString(cursor.getColumnIndexOrThrow("type")), cursor.getString(cursor.getColumnIndexOrThrow("uid")), String.valueOf(locked2)});
                holder.item_2.setOnClickListener(view->{
                    String[] data = (String[]) view.getTag();
                    callback.onAdapterItemClick("launch_content", data);
                });

                if (locked2){
                    holder.item_2_lock.setVisibility(View.VISIBLE);
                }else{
                    holder.item_2_lock.setVisibility(View.INVISIBLE);
                }

                // The second card's image comes from the second row's image column under the same
                // base as the first.
                Glide.with(context).load(AppClass.applicationPrefs.getString("fileserver", "https://content.example/") + cursor.getString(cursor.getColumnIndexOrThrow("image"))).into(holder.item_2_background);
            }else{
                // only first column exists
                holder.item_2.setVisibility(View.INVISIBLE);
                // INVISIBLE keeps the empty half's space in the row; disabling stops clicks on a
                // holder recycled from a full row.
                holder.item_2.setEnabled(false);
            }
        } else {
            // array is out of bounds, shouldnt happen
            holder.item_1.setVisibility(View.GONE);
            // Both cards are hidden and disabled so a recycled holder shows no stale content.
            holder.item_1.setEnabled(false);
            holder.item_2.setVisibility(View.GONE);
            holder.item_2.setEnabled(false);
        }
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Every row uses the same dual-card layout; attachToRoot is false because RecyclerView
        // adds the view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.template_item_dual, viewGroup, false);

        return new CustomViewHolder(view);
    }

    /**
     * Caches the view lookups for one row: the spacer, the shuffle button and each card's
     * background, lock, type icon, name, duration and new badge.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        View topPadding;
        CardView item_1, item_2;
        ImageView item_1_background, item_1_lock, item_2_background, item_2_lock, item_1_subname, item_2_subname;
        private ElasticLayout shuffleButton;
        TextView item_1_duration, item_1_name, item_2_duration, item_2_name, item_1_new, item_2_new;

        /**
         * All ids must exist in template_item_dual, since the lookups run once per holder and are
         * reused on each bind.
         */
        private CustomViewHolder(View holder) {
            super(holder);

            topPadding = holder.findViewById(R.id.topPadding);
            shuffleButton = holder.findViewById(R.id.shuffleButton);
            item_1 = holder.findViewById(R.id.item_1);
            item_1_background = holder.findViewById(R.id.item_1_background);
            item_1_duration = holder.findViewById(R.id.item_1_duration);
            item_1_lock = holder.findViewById(R.id.item_1_lock);
            item_1_subname = holder.findViewById(R.id.item_1_subname);
            item_1_name = holder.findViewById(R.id.item_1_name);
            item_1_new = holder.findViewById(R.id.item_1_new);
            item_2 = holder.findViewById(R.id.item_2);
            item_2_background = holder.findViewById(R.id.item_2_background);
            item_2_duration = holder.findViewById(R.id.item_2_duration);
            item_2_lock = holder.findViewById(R.id.item_2_lock);
            item_2_subname = holder.findViewById(R.id.item_2_subname);
            item_2_name = holder.findViewById(R.id.item_2_name);
            item_2_new = holder.findViewById(R.id.item_2_new);

        }

        @Override
        public void onClick(View view) {
            switch (view.getId()){

                default:
                    break;
            }
        }
    }
}
