/*
 * Supplies a RecyclerView with rows of sleep meditations, two cards per row. It reads them from
 * one database cursor over the content4 table, newest id first. The constructor runs the query,
 * picks one random row's uid for the shuffle button and derives the row count. onBindViewHolder
 * then moves that shared cursor to indices 2·position and 2·position+1 to fill each card. Card
 * taps hand a tag array to the callback, while the shuffle button on row 0 starts content or the
 * paywall itself. Detaching closes the cursor and attaching reopens it, so binding needs the
 * adapter to be attached.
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
import com.skydoves.elasticviews.ElasticLayout;

import java.util.Random;

import org.valravel.deepmeditation.AppClass;
import org.valravel.deepmeditation.Custom.IOnAdapterItemReact;
import org.valravel.deepmeditation.MainActivity;
import org.valravel.deepmeditation.Paywall.PaywallDefaultActivity;
import org.valravel.deepmeditation.R;
import org.valravel.deepmeditation.Tabs.ContentLaunchActivity;

public class SleepMeditationsAdapter extends RecyclerView.Adapter<SleepMeditationsAdapter.CustomViewHolder>{

    /**
     * A single cursor is shared by construction, the random pick and every bind; each read moves
     * its position, so no code may rely on where it was left.
     */
    private Cursor cursor;

    /**
     * Only rows of type meditation whose categories text contains sleep, highest id first, so
     * index 0 is the newest item.
     */
    private static final String SELECT_QUERY = "SELECT * FROM content4 WHERE type = 'meditation' AND categories LIKE '%sleep%' ORDER BY id DESC";

    /**
     * Receives card taps as launch_content together with the tapped card's tag array.
     */
    private IOnAdapterItemReact callback;

    private String filter;

    private Context context;

    /**
     * length is the number of rows (pairs of items); totalContent is the number of items, used to
     * bound both cards in each row.
     */
    private int length, totalContent;

    /**
     * uid of the row picked in the constructor and launched by the shuffle button; it is set only
     * there, so it stays the same for this adapter's lifetime.
     */
    String randomUID = "";

    public SleepMeditationsAdapter(Context context, IOnAdapterItemReact callback) {
        this.context = context;
        this.callback = callback;
        this.filter = filter;

        // The query runs on the calling thread through the app-wide database.
        cursor = AppClass.applicationDatabase.rawQuery(SELECT_QUERY, null);

        // Pick a random sleep meditation for the shuffle button; fails silently when there is none
        try{
            cursor.moveToPosition(new Random().nextInt(cursor.getCount()));
            randomUID = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
        }catch (Exception e){

        }

        // With no rows, length stays 0, so the list shows nothing, not even the shuffle button,
        // which lives in row 0.
        if(cursor.getCount() > 0){
            // Example: 5 items give ceil(5 / 2.0) = 3 rows, and the last row holds index 4 only.
            totalContent = cursor.getCount();
            // Two items per row
            length = (int) Math.ceil(totalContent / 2d);
        }

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Reopens the cursor closed by onDetachedFromRecyclerView so that a reattached adapter can
        // bind again.
        if (cursor.isClosed()) {
            cursor = AppClass.applicationDatabase.rawQuery(SELECT_QUERY, null);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Frees the database cursor; binding again needs reattachment, which reopens it in
        // onAttachedToRecyclerView.
        cursor.close();
    }

    @Override
    public int getItemCount() {
        return length;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {

        // Only the first row carries the shuffle button; both branches set visibility explicitly
        // because recycled holders keep the state of the row they last showed.
        if(position == 0){
            holder.topPadding.setVisibility(View.GONE);
            holder.shuffleButton.setVisibility(View.VISIBLE);

            holder.shuffleButton.setOnClickListener(view -> {

                // The subscription flags are read at click time, so a change made after binding
                // takes effect without a rebind.
                boolean active_premium_subscription = AppClass.applicationPrefs.getBoolean("active_premium_subscription", false);
                boolean initial_free_access = AppClass.applicationPrefs.getBoolean("initial_free_access", false);

                if(active_premium_subscription || initial_free_access) {
                    context.startActivity(new Intent(context, ContentLaunchActivity.class).putExtra("contentUID", randomUID));
                }else {
                    MainActivity.goingForward = true;
                    context.startActivity(new Intent(context, PaywallDefaultActivity.class));
                }
            });

        } else {
            holder.topPadding.setVisibility(View.GONE);
            holder.shuffleButton.setVisibility(View.GONE);
        }

        // Card 1 shows item index 2·position when that index exists. Example with 5 items: row 1
        // shows indices 2 and 3, and row 2 shows index 4 and hides card 2.
        if((position * 2) <= (totalContent - 1)){

            // Shown and enabled again because a recycled holder may come from a row where this
            // card was hidden.
            holder.item_1.setVisibility(View.VISIBLE);
            holder.item_1.setEnabled(true);

            cursor.moveToPosition((position * 2));

            holder.item_1_name.setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));

            // Duration is shown only for the four timed types; any other type hides the label.
            if(cursor.getString(cursor.getColumnIndexOrThrow("type")).equals("meditation") || cursor.getString(cursor.getColumnIndexOrThrow("type")).equals("music") || cursor.getString(cursor.getColumnIndexOrThrow("type")).equals("sound") || cursor.getString(cursor.getColumnIndexOrThrow("type")).equals("story")) {
                holder.item_1_duration.setVisibility(View.VISIBLE);
                holder.item_1_duration.setText(cursor.getInt(cursor.getColumnIndexOrThrow("duration_minutes")) + " mins");
            } else {
                holder.item_1_duration.setVisibility(View.GONE);
            }

            // Picks the icon by content type; unknown types get resource 0, which clears any icon
            // left over from a recycled holder.
            switch (cursor.getString(cursor.getColumnIndexOrThrow("type"))){
                case "breathe":
                    holder.item_1_subname.setImageResource(R.drawable.icon_breathe);
                    break;
                case "sound":
                    holder.item_1_subname.setImageResource(R.drawable.ic_music_empty);
                    break;
                case "music":
                    holder.item_1_subname.setImageResource(R.drawable.ic_music_empty);
                    break;
                case "meditation":
                    holder.item_1_subname.setImageResource(R.drawable.ic_meditate_empty);
                    break;
                case "timer":
                    holder.item_1_subname.setImageResource(R.drawable.ic_timer_black_48dp);
                    break;
                case "story":
                    holder.item_1_subname.setImageResource(R.drawable.ic_sleep_empty);
                    break;
                case "youtube":
                    holder.item_1_subname.setImageResource(R.drawable.play_white);
                    break;
                default:
                    holder.item_1_subname.setImageResource(0);
            }

            // The badge appears when the tags text contains new_content anywhere in it.
            if(cursor.getString(cursor.getColumnIndexOrThrow("tags")).contains("new_content")){
                holder.item_1_new.setVisibility(View.VISIBLE);
            }else{
                holder.item_1_new.setVisibility(View.GONE);
            }

            // Locked when the row is premium (1) and the user has neither an active subscription
            // nor initial free access. Example: premium 1 with initial free access true gives
            // false.
            boolean locked = (cursor.getInt(cursor.getColumnIndexOrThrow("premium")) == 1 && !AppClass.applicationPrefs.getBoolean("active_premium_subscription", false) && !AppClass.applicationPrefs.getBoolean("initial_free_access", false));

            // Tag layout read by the callback: [type, uid, locked as "true" or "false", null]. It
            // is stored on the view so the listener reads the values of the row last bound rather
            // than the moving cursor.
            holder.item_1.setTag(new String[]{cursor.getString(cursor.getColumnIndexOrThrow("type")), cursor.getString(cursor.getColumnIndexOrThrow("uid")), String.valueOf(locked), null});
            holder.item_1.setOnClickListener(view -> {
                String[] tag = (String[]) view.getTag();
                callback.onAdapterItemClick("launch_content", tag);
            });

            if(locked) {
                holder.item_1_lock.setVisibility(View.VISIBLE);
            }else{
                // INVISIBLE rather than GONE keeps the lock's space in the card layout.
                holder.item_1_lock.setVisibility(View.INVISIBLE);
            }

            // The image URL is the fileserver preference, or the default base when it is unset,
            // with the row's image path appended.
            Glide.with(context)
                    .load(AppClass.applicationPrefs.getString("fileserver", "https://files.example/") + cursor.getString(cursor.getColumnIndexOrThrow("image")))
                    .into(holder.item_1_background);

            // Card 2 needs its own check because the last row is half full when the item count is
            // odd.
            if(((position * 2)+1) <= (totalContent - 1)){

                holder.item_2.setVisibility(View.VISIBLE);
                holder.item_2.setEnabled(true);

                // Moves the shared cursor on, so everything for card 1 has to be read before this
                // line.
                cursor.moveToPosition(((position * 2)+1));

                holder.item_2_name.setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));

                if(cursor.getString(cursor.getColumnIndexOrThrow("type")).equals("meditation") || cursor.getString(cursor.getColumnIndexOrThrow("type")).equals("music") || cursor.getString(cursor.getColumnIndexOrThrow("type")).equals("sound") || cursor.getString(cursor.getColumnIndexOrThrow("type")).equals("story")) {
                    holder.item_2_duration.setVisibility(View.VISIBLE);
                    holder.item_2_duration.setText(cursor.getInt(cursor.getColumnIndexOrThrow("duration_minutes")) + " mins");
                } else {
                    holder.item_2_duration.setVisibility(View.GONE);
                }

                switch (cursor.getString(cursor.getColumnIndexOrThrow("type"))){
                    case "breathe":
                        holder.item_2_subname.setImageResource(R.drawable.icon_breathe);
                        break;
                    case "sound":
                        holder.item_2_subname.setImageResource(R.drawable.ic_music_empty);
                        break;
                    case "music":
                        holder.item_2_subname.setImageResource(R.drawable.ic_music_empty);
                        break;
                    case "meditation":
                        holder.item_2_subname.setImageResource(R.drawable.ic_meditate_empty);
                        break;
                    case "timer":
                        holder.item_2_subname.setImageResource(R.drawable.ic_timer_black_48dp);
                        break;
                    case "story":
                        holder.item_2_subname.setImageResource(R.drawable.ic_sleep_empty);
                        break;
                    case "youtube":
                        holder.item_2_subname.setImageResource(R.drawable.play_white);
                        break;
                    default:
                        holder.item_2_subname.setImageResource(0);
                }

                if(cursor.getString(cursor.getColumnIndexOrThrow("tags")).contains("new_content")){
                    holder.item_2_new.setVisibility(View.VISIBLE);
                }else{
                    holder.item_2_new.setVisibility(View.GONE);
                }

                boolean locked2 = (cursor.getInt(cursor.getColumnIndexOrThrow("premium")) == 1 && !AppClass.applicationPrefs.getBoolean("active_premium_subscription", false) && !AppClass.applicationPrefs.getBoolean("initial_free_access", false));

                holder.item_2.setTag(new String[]{cursor.getString(cursor.getColumnIndexOrThrow("type")), cursor.getString(cursor.getColumnIndexOrThrow("uid")), String.valueOf(locked2), null});
                holder.item_2.setOnClickListener(view -> {
                    String[] tag = (String[]) view.getTag();
                    callback.onAdapterItemClick("launch_content", tag);
                });

                if(locked2) {
                    holder.item_2_lock.setVisibility(View.VISIBLE);
                }else{
                    holder.item_2_lock.setVisibility(View.INVISIBLE);
                }

                Glide.with(context)
                        .load(AppClass.applicationPrefs.getString("fileserver", "https://files.example/") + cursor.getString(cursor.getColumnIndexOrThrow("image")))
                        .into(holder.item_2_background);

            }else{
                // INVISIBLE, unlike GONE, keeps the empty slot's space in the row, and disabling
                // it stops taps on it.
                holder.item_2.setVisibility(View.INVISIBLE);
                holder.item_2.setEnabled(false);
            }

        }else{

            // Rows whose first index lies past the last item hide both cards entirely.
            holder.item_1.setVisibility(View.GONE);
            holder.item_1.setEnabled(false);

            holder.item_2.setVisibility(View.GONE);
            holder.item_2.setEnabled(false);
        }

    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same two-card layout; passing false lets RecyclerView attach the view
        // itself later.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_item_dual, parent, false);
        return new CustomViewHolder(view);
    }

    /**
     * Looks up the row's views once per inflated layout, so binds reuse the stored references
     * instead of searching again.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private View topPadding;

        private ElasticLayout shuffleButton;

        CardView item_1;
        ImageView item_1_background, item_1_subname, item_1_lock;
        TextView item_1_name, item_1_duration, item_1_new;

        CardView item_2;
        ImageView item_2_background, item_2_subname, item_2_lock;
        TextView item_2_name, item_2_duration, item_2_new;

        private CustomViewHolder(View view) {
            super(view);

            {
                topPadding = view.findViewById(R.id.topPadding);
                shuffleButton = view.findViewById(R.id.shuffleButton);

                item_1 = view.findViewById(R.id.item_1);
                item_1_background = view.findViewById(R.id.item_1_background);
                item_1_duration = view.findViewById(R.id.item_1_duration);
                item_1_lock = view.findViewById(R.id.item_1_lock);
                item_1_subname = view.findViewById(R.id.item_1_subname);
                item_1_name = view.findViewById(R.id.item_1_name);
                item_1_new = view.findViewById(R.id.item_1_new);

                item_2 = view.findViewById(R.id.item_2);
                item_2_background = view.findViewById(R.id.item_2_background);
                item_2_duration = view.findViewById(R.id.item_2_duration);
                item_2_lock = view.findViewById(R.id.item_2_lock);
                item_2_subname = view.findViewById(R.id.item_2_subname);
                item_2_name = view.findViewById(R.id.item_2_name);
                item_2_new = view.findViewById(R.id.item_2_new);
            }
        }

        @Override
        public void onClick(View view) {
            view.getId();
        }

    }

}
