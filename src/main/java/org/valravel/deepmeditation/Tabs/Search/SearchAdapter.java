/*
 * Binds a search-result cursor as a two-column grid, where RecyclerView row i shows cursor
 * positions 2i and 2i+1 side by side in one template_item_dual layout. For each item it moves the
 * shared cursor to that row, then fills the title, a duration for timed types, a type icon and a
 * "new" badge. It also shows a lock for premium rows the user has not unlocked and loads the
 * background with Glide. Each card's tag carries type, uid and locked flag, which a click hands to
 * the IOnAdapterItemReact callback as "launch_content". The caller owns the cursor; the adapter
 * only reads and repositions it.
 */
package org.valravel.deepmeditation.Tabs.Search;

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

public class SearchAdapter  extends RecyclerView.Adapter<SearchAdapter.CustomViewHolder>  {

    private Context context;
    private Cursor cursor;

    /**
     * Number of cursor rows; length holds the number of grid rows derived from it.
     */
    private int totalContent;
    private int length;
    private IOnAdapterItemReact callback;

    @Override
    public int getItemCount() {
        // With a null cursor the list shows no rows.
        return (null != cursor ? length : 0);
    }

    SearchAdapter(Context context, Cursor cursor, IOnAdapterItemReact callback) {
        this.context = context;
        length = 0;
        this.callback = callback;
        this.cursor = cursor;
        // A null or empty cursor leaves both totalContent and length at 0.
        if (this.cursor != null && this.cursor.getCount() > 0) {
            totalContent = this.cursor.getCount();
            // Two items per row, rounded up: 25 results give ceil(12.5) = 13 rows with one item in
            // the last row, while 4 results give 2 full rows.
            length = (int) Math.ceil(totalContent / 2.0);
        }
    }


    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder customViewHolder, int i) {

        // Each row shows two items side by side
        int pos1=2*i;
        int pos2=2*i+1;

        // Holds for every row below length, since 2i is at most totalContent - 1; otherwise both
        // cards are hidden.
        if(pos1<= totalContent-1 ){
            customViewHolder.item_1.setVisibility(View.VISIBLE);
            customViewHolder.item_1.setEnabled(true);

            // The cursor is shared, so every read below takes its value from this row until the
            // second item moves it to pos2.
            cursor.moveToPosition(pos1);
            customViewHolder.item_1_name.setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));
            // Only these four types show a duration in minutes; every other type hides the field.
            if(cursor.getString(cursor.getColumnIndexOrThrow("type")).equals("meditation") || cursor.getString(cursor.getColumnIndexOrThrow("type")).equals("music") || cursor.getString(cursor.getColumnIndexOrThrow("type")).equals("sound") || cursor.getString(cursor.getColumnIndexOrThrow("type")).equals("story") ) {
                customViewHolder.item_1_duration.setVisibility(View.VISIBLE);
                customViewHolder.item_1_duration.setText(cursor.getInt(cursor.getColumnIndexOrThrow("duration_minutes")) +" mins");
            } else{
                customViewHolder.item_1_duration.setVisibility(View.GONE);
            }

            // Picks the type icon; an unknown type clears the image by passing resource 0.
            switch (cursor.getString(cursor.getColumnIndexOrThrow("type"))){
                case "youtube":
                    customViewHolder.item_1_subname.setImageResource(R.drawable.play_white);
                    break;
                case "timer":
                    customViewHolder.item_1_subname.setImageResource(R.drawable.ic_timer_black_48dp);
                    break;
                case "breathe":
                    customViewHolder.item_1_subname.setImageResource(R.drawable.icon_breathe);
                    break;
                case "meditation":
                    customViewHolder.item_1_subname.setImageResource(R.drawable.ic_meditate_empty);
                    break;
                case "music":
                case "sound":
                    customViewHolder.item_1_subname.setImageResource(R.drawable.ic_music_empty);
                    break;
                case "story":
                    customViewHolder.item_1_subname.setImageResource(R.drawable.ic_sleep_empty);
                    break;
                default:
                    customViewHolder.item_1_subname.setImageResource(0);
                    break;
            }

            // Substring match on the tags text, so a value such as "featured,new_content" shows
            // the badge.
            if(cursor.getString(cursor.getColumnIndexOrThrow("tags")).contains("new_content")){
                customViewHolder.item_1_new.setVisibility(View.VISIBLE);
            }else{
                customViewHolder.item_1_new.setVisibility(View.GONE);
            }

            // Locked only when the row is premium and neither the subscription flag nor the
            // free-access flag is set in preferences.
            boolean isPremiumContent = cursor.getInt(cursor.getColumnIndexOrThrow("premium"))==1 && !AppClass.applicationPrefs.getBoolean("active_premium_subscription", false) && !AppClass.applicationPrefs.getBoolean("initial_free_access", false);

            // The click listener reads this tag back, so a recycled card reports the item it was
            // last bound to; the order type, uid, locked matches what the activity passes to
            // ContentLaunchTool.
            customViewHolder.item_1.setTag(new String[]{cursor.getString(cursor.getColumnIndexOrThrow("type")), cursor.getString(cursor.getColumnIndexOrThrow("uid")), String.valueOf(isPremiumContent)});
            customViewHolder.item_1.setOnClickListener(v -> {
                String[] data = (String[]) v.getTag();
                callback.onAdapterItemClick("launch_content", data);
            });

            if(isPremiumContent){
                customViewHolder.item_1_lock.setVisibility(View.VISIBLE);
            }else{
                // INVISIBLE hides the lock but keeps its space in the card.
                customViewHolder.item_1_lock.setVisibility(View.INVISIBLE);
            }

            // Image URL is the fileserver preference, or the built-in prefix, followed by the
            // row's image column.
            Glide.with(context)
                    .load(AppClass.applicationPrefs.getString("fileserver", "https://cdn.example/") + cursor.getString(cursor.getColumnIndexOrThrow("image")))
                    .into(customViewHolder.item_1_background);



            // False only for the last row of an odd count: with 5 results, row 2 has pos1 = 4 and
            // pos2 = 5, which is past the last index 4.
            if(pos2<= totalContent-1 ){
                customViewHolder.item_2.setVisibility(View.VISIBLE);
                customViewHolder.item_2.setEnabled(true);

                cursor.moveToPosition(pos2);
                customViewHolder.item_2_name.setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));
                if(cursor.getString(cursor.getColumnIndexOrThrow("type")).equals("meditation") || cursor.getString(cursor.getColumnIndexOrThrow("type")).equals("music") || cursor.getString(cursor.getColumnIndexOrThrow("type")).equals("sound") || cursor.getString(cursor.getColumnIndexOrThrow("type")).equals("story") ) {
                    customViewHolder.item_2_duration.setVisibility(View.VISIBLE);
                    customViewHolder.item_2_duration.setText(cursor.getInt(cursor.getColumnIndexOrThrow("duration_minutes")) +" mins");
                } else{
                    customViewHolder.item_2_duration.setVisibility(View.GONE);
                }

                switch (cursor.getString(cursor.getColumnIndexOrThrow("type"))){
                    case "youtube":
                        customViewHolder.item_2_subname.setImageResource(R.drawable.play_white);
                        break;
                    case "timer":
                        customViewHolder.item_2_subname.setImageResource(R.drawable.ic_timer_black_48dp);
                        break;
                    case "breathe":
                        customViewHolder.item_2_subname.setImageResource(R.drawable.icon_breathe);
                        break;
                    case "meditation":
                        customViewHolder.item_2_subname.setImageResource(R.drawable.ic_meditate_empty);
                        break;
                    case "music":
                    case "sound":
                        customViewHolder.item_2_subname.setImageResource(R.drawable.ic_music_empty);
                        break;
                    case "story":
                        customViewHolder.item_2_subname.setImageResource(R.drawable.ic_sleep_empty);
                        break;
                    default:
                        customViewHolder.item_2_subname.setImageResource(0);
                        break;
                }

                if(cursor.getString(cursor.getColumnIndexOrThrow("tags")).contains("new_content")){
                    customViewHolder.item_2_new.setVisibility(View.VISIBLE);
                }else{
                    customViewHolder.item_2_new.setVisibility(View.GONE);
                }

                boolean isPremiumContent_2 = cursor.getInt(cursor.getColumnIndexOrThrow("premium"))==1 && !AppClass.applicationPrefs.getBoolean("active_premium_subscription", false) && !AppClass.applicationPrefs.getBoolean("initial_free_access", false);

                customViewHolder.item_2.setTag(new String[]{cursor.getString(cursor.getColumnIndexOrThrow("type")), cursor.getString(cursor.getColumnIndexOrThrow("uid")), String.valueOf(isPremiumContent_2)});
                customViewHolder.item_2.setOnClickListener(v -> {
                    String[] data = (String[]) v.getTag();
                    callback.onAdapterItemClick("launch_content", data);
                });

                if(isPremiumContent_2){
                    customViewHolder.item_2_lock.setVisibility(View.VISIBLE);
                }else{
                    customViewHolder.item_2_lock.setVisibility(View.INVISIBLE);
                }

                Glide.with(context)
                        .load(AppClass.applicationPrefs.getString("fileserver", "https://cdn.example/") + cursor.getString(cursor.getColumnIndexOrThrow("image")))
                        .into(customViewHolder.item_2_background);

            }else{
                // INVISIBLE keeps the second slot's space in the layout, and disabling it stops a
                // leftover click listener from firing.
                customViewHolder.item_2.setVisibility(View.INVISIBLE);
                customViewHolder.item_2.setEnabled(false);
            }

        }else{
            // Both cards are removed from the layout when the row has no item.
            customViewHolder.item_1.setVisibility(View.GONE);
            customViewHolder.item_1.setEnabled(false);

            customViewHolder.item_2.setVisibility(View.GONE);
            customViewHolder.item_2.setEnabled(false);
        }
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated without attaching, because RecyclerView adds the row view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.template_item_dual,viewGroup,false);
        return new CustomViewHolder(view);
    }


    /**
     * Holds the views of both card slots of one dual row, looked up once when the row is created.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        View topPadding;

        private ElasticLayout shuffleButton;

        CardView item_1;
        TextView item_1_name,item_1_duration,item_1_new;
        ImageView item_1_background,item_1_lock,item_1_subname;

        CardView item_2;
        TextView item_2_name,item_2_duration,item_2_new;
        ImageView item_2_background,item_2_lock,item_2_subname;

        private CustomViewHolder(final View itemView) {

            super(itemView);

            topPadding=itemView.findViewById(R.id.topPadding);
            shuffleButton=itemView.findViewById(R.id.shuffleButton);
            // The top padding and shuffle button of the shared row layout are hidden for search
            // results.
            topPadding.setVisibility(View.GONE);
            shuffleButton.setVisibility(View.GONE);

            item_1=itemView.findViewById(R.id.item_1);
            item_1_background=itemView.findViewById(R.id.item_1_background);
            item_1_duration=itemView.findViewById(R.id.item_1_duration);
            item_1_lock=itemView.findViewById(R.id.item_1_lock);
            item_1_subname=itemView.findViewById(R.id.item_1_subname);
            item_1_name=itemView.findViewById(R.id.item_1_name);
            item_1_new=itemView.findViewById(R.id.item_1_new);

            item_2=itemView.findViewById(R.id.item_2);
            item_2_background=itemView.findViewById(R.id.item_2_background);
            item_2_duration=itemView.findViewById(R.id.item_2_duration);
            item_2_lock=itemView.findViewById(R.id.item_2_lock);
            item_2_subname=itemView.findViewById(R.id.item_2_subname);
            item_2_name=itemView.findViewById(R.id.item_2_name);
            item_2_new=itemView.findViewById(R.id.item_2_new);
        }

        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.shuffleButton) {
            }
        }
    }
}
