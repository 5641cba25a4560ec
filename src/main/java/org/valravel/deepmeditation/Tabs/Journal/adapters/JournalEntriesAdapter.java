/*
 * Shows journal rows from the app database as one newest-first timeline. The query splits rows
 * into reflections, which have non-empty thoughts, and mood-only entries, which have empty
 * thoughts and a mood other than -3000; rows whose deleted value is not '0' are left out. The
 * constructor runs the query and keeps the cursor. Each bind moves that cursor to the adapter
 * position and fills either the mood block or the journal block of one shared layout. The cursor
 * is closed on detach and reopened on attach, and an empty result becomes a single placeholder
 * row.
 */
package org.valravel.deepmeditation.Tabs.Journal.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import org.valravel.deepmeditation.AppClass;
import org.valravel.deepmeditation.Custom.IOnAdapterItemReact;
import org.valravel.deepmeditation.Data.MoodsData;
import org.valravel.deepmeditation.R;
import org.valravel.deepmeditation.Tools.TimeTool;

public class JournalEntriesAdapter extends RecyclerView.Adapter<JournalEntriesAdapter.CustomViewHolder> {

    private Context context;
    /**
     * Number of cursor rows, or 1 when the query returns nothing so that the placeholder row still
     * gets bound.
     */
    private int length;
    private Cursor cursor;
    private IOnAdapterItemReact callback;
    /**
     * True when the query returned no rows; onBindViewHolder then shows only the placeholder.
     */
    private boolean noItems;
    /**
     * Kept as a field so onAttachedToRecyclerView can run the same query again after the cursor
     * was closed.
     */
    private String selectQuery;

    @Override
    public int getItemCount() {

        return length;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Runs only after onDetachedFromRecyclerView closed the cursor. The first attach reuses
        // the constructor's cursor. The count and placeholder flag are recomputed because rows may
        // have changed while detached.
        if (cursor.isClosed()) {
            cursor = AppClass.applicationDatabase.rawQuery(selectQuery, null);
            length = cursor.getCount();
            noItems = length == 0;
            if (noItems)
                length = 1;
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Releases the cursor while no RecyclerView holds the adapter; onAttachedToRecyclerView
        // reopens it.
        cursor.close();
    }

    public JournalEntriesAdapter(Context context, IOnAdapterItemReact callback) {
        this.context    = context;
        this.callback   = callback;

        // Both UNION branches alias their columns to the same names, so bind reads column1 to
        // column4 the same way for either kind. The literal row_type tells bind which block to
        // show. The CAST makes ORDER BY compare numbers, and the ordering applies to the whole
        // union.
        selectQuery = "SELECT " +
                "CAST(timestamp AS INTEGER) AS timestamp, " +
                "'reflection' AS row_type, " +
                "id AS row_id, " +
                "title AS column1, " +
                "subtitle AS column2, " +
                "thoughts AS column3, " +
                "mood AS column4 " +
                "FROM journal3 WHERE thoughts <> '' AND deleted='0' " +
                "UNION " +
                "SELECT " +
                "CAST(timestamp AS INTEGER) AS timestamp, " +
                "'mood' AS row_type, " +
                "id AS row_id, " +
                "title AS column1, " +
                "subtitle AS column2, " +
                "thoughts AS column3, " +
                "mood AS column4 " +
                "FROM journal3 WHERE thoughts = '' AND mood <> -3000 AND deleted='0'  " +
                "ORDER BY timestamp DESC";

        cursor = AppClass.applicationDatabase.rawQuery(selectQuery, null);

        length = cursor.getCount();

        // With zero rows the adapter reports one item, e.g. count 0 gives length 1 and noItems
        // true.
        if (length == 0) {
            length = 1;
            noItems = true;
        }
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, final int position) {

        // The placeholder row hides every other part of the template, because a recycled holder
        // may still show a previous entry.
        if (noItems) {

            holder.noHistoryPlaceholder.setVisibility(View.VISIBLE);
            holder.topPadding.setVisibility(View.GONE);
            holder.moodBlock.setVisibility(View.GONE);
            holder.journalBlock.setVisibility(View.GONE);

            return;
        }

        // When rows exist, length equals the cursor count, so adapter positions map one-to-one
        // onto cursor rows.
        cursor.moveToPosition(position);

        // Only the first row gets top spacing. The else branch is needed because holders are
        // reused.
        if (position == 0)
            holder.topPadding.setVisibility(View.VISIBLE);
        else
            holder.topPadding.setVisibility(View.GONE);

        holder.noHistoryPlaceholder.setVisibility(View.GONE);

        // The timestamp column is cast to INTEGER in the query, so its string form parses as a
        // long.
        long timestamp = Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow("timestamp")));
        // Click payload is a type, the row id and the string "false". The type is "reflection" for
        // both mood and reflection rows.
        String[] clickData = new String[3];
        clickData[0] = "reflection";
        clickData[1] = cursor.getString(cursor.getColumnIndexOrThrow("row_id"));
        clickData[2] = "false";

        // Read before the switch because both branches use the mood value.
        int mood = cursor.getInt(cursor.getColumnIndexOrThrow("column4"));

        switch (cursor.getString(cursor.getColumnIndexOrThrow("row_type"))) {

            case "mood":
                holder.moodTime.setText(TimeTool.timestampToTime(timestamp) + " · " + TimeTool.timestampToDate(timestamp));

                holder.moodBlock.setVisibility(View.VISIBLE);
                holder.journalBlock.setVisibility(View.GONE);

                holder.moodBlock.setTag(clickData);
                // The listener reads the payload from the tag, so a reused holder sends the data
                // of its current binding.
                holder.moodBlock.setOnClickListener(v -> callback.onAdapterItemClick("launch_content",(String[]) v.getTag()));

                // Bottom spacing only on the last row; with 5 rows, position 4 matches because 4 +
                // 1 == 5.
                if (position + 1 == length)
                    holder.bottomPadding.setVisibility(View.VISIBLE);
                else
                    holder.bottomPadding.setVisibility(View.GONE);

                MoodsData moodsData = new MoodsData();
                MoodsData.Mood moodObject = moodsData.getMood(mood);

                Glide.with(context)
                        .load(moodObject.drawable)
                        .into(holder.moodIcon);
                break;

            case "reflection":
                holder.journalTime.setText(TimeTool.timestampToTime(timestamp) + " · " + TimeTool.timestampToDate(timestamp));

                holder.moodBlock.setVisibility(View.GONE);
                holder.journalBlock.setVisibility(View.VISIBLE);

                holder.journalBlock.setTag(clickData);
                holder.journalBlock.setOnClickListener(v -> callback.onAdapterItemClick("launch_content",(String[]) v.getTag()));

                if (position + 1 == length)
                    holder.bottomPadding.setVisibility(View.VISIBLE);
                else
                    holder.bottomPadding.setVisibility(View.GONE);

                String column1 = cursor.getString(cursor.getColumnIndexOrThrow("column1"));
                String column3 = cursor.getString(cursor.getColumnIndexOrThrow("column3"));

                // A null or empty title falls back to "Journal entry".
                if (column1 == null || column1.equals(""))
                    column1 = "Journal entry";

                holder.journalTitle.setText(column1);
                holder.journalText.setText(column3);

                // Mood -3000 shows a check icon on a filled circle. Any other mood clears the
                // image and uses the mood drawable as the background. Both properties are set in
                // each case so recycled views don't keep the old dot.
                if (mood != -3000) {
                    MoodsData moodsData2 = new MoodsData();
                    MoodsData.Mood moodObject2 = moodsData2.getMood(mood);

                    holder.timelineDotIVJournal.setImageResource(0);
                    holder.timelineDotIVJournal.setBackgroundResource(moodObject2.drawable);

                } else {
                    holder.timelineDotIVJournal.setImageResource(R.drawable.ic_check_white_24dp);
                    holder.timelineDotIVJournal.setBackgroundResource(R.drawable.timeline_circle_filled_done);
                }

                break;
            default:
                break;
        }
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row inflates the same template, and bind switches its blocks on and off by
        // visibility.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_entries, parent, false);
        return new CustomViewHolder(view);
    }

    public static class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        LinearLayout noHistoryPlaceholder;

        View topPadding;

        RelativeLayout moodBlock;
        TextView moodTime;

        ImageView timelineDotIVMood;
        ImageView moodIcon;

        RelativeLayout journalBlock;
        TextView journalTime;

        ImageView timelineDotIVJournal;
        TextView journalTitle;
        TextView journalText;

        View bottomPadding;

        private CustomViewHolder(View view) {
            super(view);

            noHistoryPlaceholder    = view.findViewById(R.id.noHistoryPlaceholder);

            topPadding              = view.findViewById(R.id.topPadding);

            moodBlock               = view.findViewById(R.id.moodBlock);
            moodTime                = view.findViewById(R.id.moodTime);

            timelineDotIVMood       = view.findViewById(R.id.timelineDotIVMood);
            moodIcon                = view.findViewById(R.id.moodIcon);

            journalBlock            = view.findViewById(R.id.journalBlock);
            journalTime             = view.findViewById(R.id.journalTime);

            timelineDotIVJournal    = view.findViewById(R.id.timelineDotIVJournal);
            journalTitle            = view.findViewById(R.id.journalTitle);
            journalText             = view.findViewById(R.id.journalText);

            bottomPadding           = view.findViewById(R.id.bottomPadding);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
            }
        }
    }
}
