/*
 * Lists journal categories in a RecyclerView. The constructor takes the category UID array once,
 * and its length fixes the item count. Each bind builds a JournalCategoriesData for that row's
 * UID, shows its title and an icon loaded by Glide, or hides the card when the title is null.
 * Tapping a card reads the UID back from the card's tag and opens ContentListActivity with it as
 * the "lastListUID" extra.
 */
package org.valravel.deepmeditation.Tabs.Journal.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import org.valravel.deepmeditation.Custom.IOnAdapterItemReact;
import org.valravel.deepmeditation.Data.JournalCategoriesData;
import org.valravel.deepmeditation.MainActivity;
import org.valravel.deepmeditation.R;
import org.valravel.deepmeditation.Tabs.ContentListActivity;

public class JournalCategoriesAdapter extends RecyclerView.Adapter<JournalCategoriesAdapter.CustomViewHolder> {
    private Context context;
    private IOnAdapterItemReact callback;
    private String[] allPacks;
    /**
     * Cached at construction, so categories added to the data later are not counted until a new
     * adapter is made.
     */
    private int length;

    @Override
    public int getItemCount() {
        return length;
    }

    public JournalCategoriesAdapter(Context context, IOnAdapterItemReact callback) {
        this.context = context;
        this.callback = callback;
        allPacks = JournalCategoriesData.getAllCategoryUIDs();
        length = allPacks.length;
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, final int position) {
        // Only the first row shows the top padding; the else branch is needed because recycled
        // holders keep the visibility set for an earlier position.
        if (position == 0)
            holder.topPadding.setVisibility(View.VISIBLE);
        else
            holder.topPadding.setVisibility(View.GONE);

        JournalCategoriesData categoriesData = new JournalCategoriesData(allPacks[position]);
        // A null title hides the whole card, so the row stays in the count but takes no visible
        // space.
        if (categoriesData.title != null) {
            holder.categoryPack.setVisibility(View.VISIBLE);
            holder.categoryTitle.setText(categoriesData.title);
            Glide.with(context).load(categoriesData.icon).into(holder.categoryPackIcon);
            // The UID is kept as the card's tag so the click listener reads the UID from the
            // clicked view instead of capturing the position.
            holder.categoryPack.setTag(allPacks[position]);

            holder.categoryPack.setOnClickListener(v -> {
                String uid = (String) v.getTag();
                // The flag is set before the list screen starts, so it already holds when that
                // screen opens.
                MainActivity.goingForward = true;
                context.startActivity(new Intent(context, ContentListActivity.class).putExtra("lastListUID", uid));
            });

        } else
            holder.categoryPack.setVisibility(View.GONE);

    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // Inflated with attachToRoot false, because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_categories, parent, false);
        return new CustomViewHolder(view);
    }

    public static class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private View topPadding;
        private CardView categoryPack;
        private ImageView categoryPackIcon;
        private TextView categoryTitle;

        private CustomViewHolder(View itemView) {
            super(itemView);
            topPadding = itemView.findViewById(R.id.topPadding);
            categoryPack = itemView.findViewById(R.id.categoryPack);
            categoryPackIcon = itemView.findViewById(R.id.categoryIcon);
            categoryTitle = itemView.findViewById(R.id.categoryTitle);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                default:
                    break;
            }
        }
    }
}
