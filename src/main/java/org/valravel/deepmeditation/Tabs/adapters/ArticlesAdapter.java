/*
 * Lists every content4 row whose type is 'article', newest id first, reading each card's fields
 * from one database cursor. The constructor opens the cursor and fixes the item count.
 * onDetachedFromRecyclerView closes the cursor and onAttachedToRecyclerView reopens it, so binding
 * only works while the adapter is attached. Each card shows the title, a hero image from the file
 * server, the app icon and whether the user has played that item. A tap passes the item's type,
 * uid and locked state to the callback under "launch_content".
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

import org.valravel.deepmeditation.AppClass;
import org.valravel.deepmeditation.Custom.IOnAdapterItemReact;
import org.valravel.deepmeditation.Data.StatisticsData;
import org.valravel.deepmeditation.R;

public class ArticlesAdapter extends RecyclerView.Adapter<ArticlesAdapter.CustomViewHolder> {

    Cursor cursor;
    private Context c;

    private int length;
    private IOnAdapterItemReact callback;


    public ArticlesAdapter(Context c, IOnAdapterItemReact callback) {
        this.c = c;
        this.length = 0;
        this.callback = callback;

        String sql = "SELECT * FROM content4 WHERE type = 'article' ORDER BY id DESC";
        // The cursor stays open while the adapter is attached and is read on every bind. The count is
        // taken when the cursor is opened, so rows added later appear only when it is reopened.
        cursor = AppClass.applicationDatabase.rawQuery(sql, null);

        length = cursor.getCount();
    }

    @Override
    public int getItemCount() {
        return length;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Reopens only a missing or closed cursor, so the adapter can be reattached after a
        // detach, and refreshes the count from the new query.
        if (cursor == null || cursor.isClosed()) {
            cursor = AppClass.applicationDatabase.rawQuery("SELECT * FROM content4 WHERE type = 'article' ORDER BY id DESC", null);
            length = cursor.getCount();
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // After this close, onBindViewHolder must not run until the adapter is attached again.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }


    @Override
    public void onBindViewHolder(CustomViewHolder holder, final int position) {

        // Adapter positions map one to one onto cursor rows, so position 3 reads the fourth newest
        // article.
        cursor.moveToPosition(position);

        // Only the top card gets the leading spacer; the else branch resets recycled views that
        // last held position 0.
        if (position == 0) {
            holder.firstItemPadding.setVisibility(View.VISIBLE);
        } else {
            holder.firstItemPadding.setVisibility(View.GONE);
        }

        String type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
        String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
        String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        String creator = cursor.getString(cursor.getColumnIndexOrThrow("creator"));
        String image = cursor.getString(cursor.getColumnIndexOrThrow("image"));
        // Locked only when the row is premium and neither the subscription flag nor the
        // free-access flag is set; either flag unlocks every article.
        boolean premium = cursor.getInt(cursor.getColumnIndexOrThrow("premium")) == 1 && !AppClass.applicationPrefs.getBoolean("active_premium_subscription", false) && !AppClass.applicationPrefs.getBoolean("initial_free_access", false);

        // The tag holds type, uid and "true" or "false". The listener reads it from the clicked
        // view, so a recycled card always sends its current row.
        holder.articleCard.setTag(new String[]{type, uid, String.valueOf(premium)});
        holder.articleCard.setOnClickListener(v -> {
            String[] tag = (String[]) v.getTag();
            callback.onAdapterItemClick("launch_content", tag);
        });

        holder.articleTitle.setText(title);

        // The URL is the fileserver preference followed by the image column, using the built-in
        // default base when the preference is unset.
        Glide.with(c)
                .load(AppClass.applicationPrefs.getString("fileserver", "https://files.example/") + image)
                .into(holder.articleHero);

        Glide.with(c)
                .load(R.drawable.icon_app)
                .into(holder.writerIcon);

        // A new StatisticsData is made on each bind; its played check picks between the Opened and
        // Unopened labels.
        StatisticsData statisticsData = new StatisticsData();

        if (statisticsData.hasUserPlayedContentEver(uid) == true) {
            holder.articleSeenIndicator.setText("Opened 💌");
        } else {
            holder.articleSeenIndicator.setText("Unopened 🌱");
        }
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_article, parent, false);
        return new CustomViewHolder(v);
    }

    public static class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        View firstItemPadding;
        private CardView articleCard;
        private ImageView articleHero;
        private TextView articleTitle;
        private ImageView writerIcon;
        private TextView writerName;
        private TextView articleSeenIndicator;

        private CustomViewHolder(View itemView) {
            super(itemView);

            firstItemPadding = itemView.findViewById(R.id.firstItemPadding);
            articleCard = (CardView) itemView.findViewById(R.id.articleCard);
            articleHero = (ImageView) itemView.findViewById(R.id.articleHero);
            articleTitle = (TextView) itemView.findViewById(R.id.articleTitle);
            writerIcon = (ImageView) itemView.findViewById(R.id.writerIcon);
            writerName = (TextView) itemView.findViewById(R.id.writerName);
            articleSeenIndicator = (TextView) itemView.findViewById(R.id.articleSeenIndicator);
        }

        @Override
        public void onClick(View v) {

            int id = v.getId();

        }
    }

}
