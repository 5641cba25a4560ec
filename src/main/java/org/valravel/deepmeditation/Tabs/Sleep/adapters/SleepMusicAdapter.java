/*
 * Shows sleep-category music tracks from the local content database as a list of rows with two
 * cards each, with a shuffle button on the first row. The constructor runs one query and keeps the
 * cursor open. It also builds a shuffled, comma-separated queue of every track uid and picks one
 * uid at random. onBindViewHolder moves that shared cursor to each card's index, fills the card,
 * and tags it with an array of type, uid, lock flag and queue; a click passes that array to the
 * listener as "launch_content". The shuffle button sends the random uid and the queue the same
 * way, or opens the paywall when neither access preference is set.
 */
package org.valravel.deepmeditation.Tabs.Sleep.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.skydoves.elasticviews.ElasticLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import org.valravel.deepmeditation.AppClass;
import org.valravel.deepmeditation.Custom.IOnAdapterItemReact;
import org.valravel.deepmeditation.MainActivity;
import org.valravel.deepmeditation.Paywall.PaywallDefaultActivity;
import org.valravel.deepmeditation.R;

public class SleepMusicAdapter extends RecyclerView.Adapter<SleepMusicAdapter.CustomViewHolder> {

    private Context c;
    /**
     * Opened once in the constructor and shared by every bind. Each read is preceded by
     * moveToPosition, so its current row is whichever row was bound last.
     */
    private Cursor cursor;
    /**
     * Number of matching tracks. It stays 0 when the query returns no rows, so no index test in
     * onBindViewHolder can pass.
     */
    private int totalContent;
    /**
     * Row count reported to the RecyclerView: half the tracks rounded up, because each row holds
     * two cards.
     */
    private int length;


    private IOnAdapterItemReact callback;
    private String filter;

    /**
     * Needs AppClass.applicationDatabase to be open before construction. The query result fixes
     * the item count for the adapter's life, because nothing here queries again.
     */
    public SleepMusicAdapter(Context context, IOnAdapterItemReact listener) {
        c = context;
        callback = listener;
        filter = filter;

        // Get content
        cursor = AppClass.applicationDatabase.rawQuery("SELECT * FROM content4 WHERE type = 'music' AND categories LIKE '%sleep%' ORDER BY id DESC", null);

        try{
            ArrayList<String> videoUrls = new ArrayList<>();

            // Pick one of the tracks in the adapter at random for the shuffle button
            // Generate number between 0 - to size of cursor
            Random random = new Random();
            // nextInt needs a positive bound. With no rows it throws, and the catch below leaves
            // randomUID and queue at their empty starting values.
            int randomNumber = random.nextInt(cursor.getCount());
            for(int i = 0; i < cursor.getCount(); i++){
                // Remember the uid of the randomly picked track
                cursor.moveToPosition(i);
                if(i == randomNumber) randomUID = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
                // Every uid is collected, including the randomly picked one, so the queue covers
                // the whole list.
                videoUrls.add(cursor.getString(cursor.getColumnIndexOrThrow("uid")));
            }

            // Build a comma separated queue of all uids in shuffled order
            Collections.shuffle(videoUrls);
            for(String url: videoUrls){
                // Each uid is followed by a comma, so tracks a, b and c might give "c,a,b," with a
                // trailing comma. queue already holds "" at this point, because field initializers
                // run before the constructor body even though they are declared below it.
                queue += url +",";
            }

        }catch (Exception ee){
        }
        // row with 2 items
        if (cursor.getCount() > 0) {
            totalContent = cursor.getCount();
            // For example, 5 tracks give ceil(5 / 2.0) = 3 rows, and the last row holds one card.
            length = (int) Math.ceil((double) totalContent / 2);
        }

    }

    @Override
    public int getItemCount() {
        // Counts rows, not tracks; each bound position covers two cursor rows.
        return length;
    }


    /**
     * Both are filled in the constructor and sent with clicks, so they are ready before the first
     * bind.
     */
    String randomUID = "";
    String queue = "";

    @Override
    public void onBindViewHolder(CustomViewHolder holder, final int position) {

        if(position == 0){
            holder.topPadding.setVisibility(View.GONE);
            // The first row shows the shuffle button
            holder.shuffleButton.setVisibility(View.VISIBLE);
            holder.shuffleButton.setOnClickListener(v -> {

                // Either preference grants playback. The third element is always "false" here, so
                // the shuffle launch is never marked as locked.
                if (AppClass.applicationPrefs.getBoolean("active_premium_subscription", false) || AppClass.applicationPrefs.getBoolean("initial_free_access", false)) {
                    String[] parts_split = new String[]{
                            "music",
                            randomUID,
                            "false",
                            queue
                    };
                    callback.onAdapterItemClick("launch_content", parts_split);
                } else {
                    // User do not have active paid subscription
                    MainActivity.goingForward = true;
                    c.startActivity(new Intent(c, PaywallDefaultActivity.class));
                }

            });
        }else{
            // A recycled holder may have been bound at row 0 before, so the shuffle button must be
            // hidden explicitly here.
            holder.topPadding.setVisibility(View.GONE);
            holder.shuffleButton.setVisibility(View.GONE);
        }

        // Row 2, for example, shows tracks 4 and 5.
        int primary_index = position * 2;
        int secondary_index = position * 2 + 1;


        // Element 1
        if (primary_index <= totalContent - 1) {
            // display element
            holder.item_1.setVisibility(View.VISIBLE);
            holder.item_1.setEnabled(true);

            // Get element information from our array position
            cursor.moveToPosition(primary_index);
            holder.item_1_name.setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));
            // The query keeps only type 'music', so this test and the switch below take the music
            // branch for every row this adapter shows; the other cases matter only if the query
            // changes.
            if (cursor.getString(cursor.getColumnIndexOrThrow("type")).equals("meditation") || cursor.getString(cursor.getColumnIndexOrThrow("type")).equals("music") || cursor.getString(cursor.getColumnIndexOrThrow("type")).equals("sound") || cursor.getString(cursor.getColumnIndexOrThrow("type")).equals("story")) {
                holder.item_1_duration.setVisibility(View.VISIBLE);
                holder.item_1_duration.setText(cursor.getInt(cursor.getColumnIndexOrThrow("duration_minutes")) + " mins");
            } else {
                holder.item_1_duration.setVisibility(View.GONE);
            }

            switch (cursor.getString(cursor.getColumnIndexOrThrow("type"))) {
                case "youtube":
                    holder.item_1_subname.setImageResource(R.drawable.play_white);
                    break;
                case "story":
                    holder.item_1_subname.setImageResource(R.drawable.ic_sleep_empty);
                    break;
                case "music":
                case "sound":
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
                default:
                    // Resource 0 clears the icon, so a recycled view does not keep the previous
                    // card's icon.
                    holder.item_1_subname.setImageResource(0);
                    break;
            }


            // Show new badge if this is a new content, by checking if the content has the tag new_content
            if (cursor.getString(cursor.getColumnIndexOrThrow("tags")).contains("new_content")) {
                holder.item_1_new.setVisibility(View.VISIBLE);
            } else {
                holder.item_1_new.setVisibility(View.GONE);
            }

            // Check for premium access
            boolean premiumAccess = false;
            // True means locked: the track is premium and the user has neither a subscription nor
            // initial free access. Despite the name, true is what shows the lock below and is
            // passed as the third element.
            if (cursor.getInt(cursor.getColumnIndexOrThrow("premium")) == 1 && !AppClass.applicationPrefs.getBoolean("active_premium_subscription", false) && !AppClass.applicationPrefs.getBoolean("initial_free_access", false)) {
                premiumAccess = true;
            }

            String[] parts = new String[]{
                    cursor.getString(cursor.getColumnIndexOrThrow("type")),
                    cursor.getString(cursor.getColumnIndexOrThrow("uid")),
                    String.valueOf(premiumAccess),
                    queue
            };

            // The array travels on the view's tag, so the listener gets the values from this
            // binding rather than the row the shared cursor points to at click time.
            holder.item_1.setTag(parts);
            holder.item_1.setOnClickListener((View v) -> {
                String[] parts_split = (String[]) v.getTag();
                callback.onAdapterItemClick("launch_content", parts_split);
            });

            // Show a lock if premium content is disallowed
            if (premiumAccess) {
                holder.item_1_lock.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the lock's space in the layout, unlike GONE.
                holder.item_1_lock.setVisibility(View.INVISIBLE);
            }


            // Set a background
            RequestManager manager = Glide.with(c);
            // The URL is the "fileserver" preference, or the default base, followed directly by
            // the image column value with no separator added.
            manager
                    .load(AppClass.applicationPrefs.getString("fileserver", "https://content-files.example/") + cursor.getString(cursor.getColumnIndexOrThrow("image")))
                    .into(holder.item_1_background);


            // Element 2
            if (secondary_index <= totalContent - 1) {
                // display element
                holder.item_2.setVisibility(View.VISIBLE);
                holder.item_2.setEnabled(true);
                // Get element information from our array position
                cursor.moveToPosition(secondary_index);
                holder.item_2_name.setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));
                if (cursor.getString(cursor.getColumnIndexOrThrow("type")).equals("meditation") || cursor.getString(cursor.getColumnIndexOrThrow("type")).equals("music") || cursor.getString(cursor.getColumnIndexOrThrow("type")).equals("sound") || cursor.getString(cursor.getColumnIndexOrThrow("type")).equals("story")) {
                    holder.item_2_duration.setVisibility(View.VISIBLE);
                    holder.item_2_duration.setText(cursor.getInt(cursor.getColumnIndexOrThrow("duration_minutes")) + " mins");
                } else {
                    holder.item_2_duration.setVisibility(View.GONE);
                }

                switch (cursor.getString(cursor.getColumnIndexOrThrow("type"))) {
                    case "youtube":
                        holder.item_2_subname.setImageResource(R.drawable.play_white);
                        break;
                    case "story":
                        holder.item_2_subname.setImageResource(R.drawable.ic_sleep_empty);
                        break;
                    case "music":
                    case "sound":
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
                    default:
                        holder.item_2_subname.setImageResource(0);
                        break;
                }


                // Show new badge if this is a new content, by checking if the content has the tag new_content
                if (cursor.getString(cursor.getColumnIndexOrThrow("tags")).contains("new_content")) {
                    holder.item_2_new.setVisibility(View.VISIBLE);
                } else {
                    holder.item_2_new.setVisibility(View.GONE);
                }

                // Check for premium access
                boolean premiumAccess2 = false;
                // Same lock rule as the first card, recomputed for the second track.
                if (cursor.getInt(cursor.getColumnIndexOrThrow("premium")) == 1 && !AppClass.applicationPrefs.getBoolean("active_premium_subscription", false) && !AppClass.applicationPrefs.getBoolean("initial_free_access", false)) {
                    premiumAccess2 = true;
                }

                String[] parts2 = new String[]{
                        cursor.getString(cursor.getColumnIndexOrThrow("type")),
                        cursor.getString(cursor.getColumnIndexOrThrow("uid")),
                        String.valueOf(premiumAccess2),
                        queue
                };

                holder.item_2.setTag(parts2);
                holder.item_2.setOnClickListener((View v) -> {
                    String[] parts_split = (String[]) v.getTag();
                    // Reads the tag set for this binding, so rebinding a recycled holder replaces
                    // what a click sends.
                    callback.onAdapterItemClick("launch_content", parts_split);
                });

                // Show a lock if premium content is disallowed
                if (premiumAccess2) {
                    holder.item_2_lock.setVisibility(View.VISIBLE);
                } else {
                    holder.item_2_lock.setVisibility(View.INVISIBLE);
                }


                // Set a background
                RequestManager manager2 = Glide.with(c);
                manager2
                        .load(AppClass.applicationPrefs.getString("fileserver", "https://content-files.example/") + cursor.getString(cursor.getColumnIndexOrThrow("image")))
                        .into(holder.item_2_background);
            } else {
                // displays nothing
                holder.item_2.setVisibility(View.INVISIBLE);
                // INVISIBLE rather than GONE keeps the second slot's space in the row, and
                // disabling it stops the empty slot from reacting to taps.
                holder.item_2.setEnabled(false);
            }

        } else {
            // displays nothing for rows beyond the content
            holder.item_1.setVisibility(View.GONE);
            holder.item_1.setEnabled(false);
            holder.item_2.setVisibility(View.GONE);
            holder.item_2.setEnabled(false);
        }

    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same two-card layout, so viewType is not used.
        return new SleepMusicAdapter.CustomViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.template_item_dual, parent, false));
    }


    //View Holder Class
    public static class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CardView item_1;
        TextView item_1_name;
        TextView item_1_duration;
        TextView item_1_new;
        ImageView item_1_lock;
        ImageView item_1_background;
        ImageView item_1_subname;
        CardView item_2;
        TextView item_2_name;
        TextView item_2_duration;
        TextView item_2_new;
        ImageView item_2_lock;
        ImageView item_2_background;
        ImageView item_2_subname;

        View topPadding;
        ElasticLayout shuffleButton;

        /**
         * Looks up every child view once here, so binding does not search the layout again.
         */
        private CustomViewHolder(View itemView) {
            super(itemView);

            topPadding = itemView.findViewById(R.id.topPadding);
            shuffleButton = itemView.findViewById(R.id.shuffleButton);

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
        public void onClick(View v) {
            v.getId();
        }

    }

}
