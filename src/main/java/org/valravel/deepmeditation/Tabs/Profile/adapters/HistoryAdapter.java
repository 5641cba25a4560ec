/*
 * Builds a one-day timeline for a RecyclerView from the app's SQLite database. The constructor
 * turns the given day into a millisecond range and runs one UNION query over the journal3,
 * history2 and statistics tables. It drops statistic rows already shown by a history row and keeps
 * only each remaining row's type and id. onBindViewHolder then queries the matching table again by
 * that id and fills one of three blocks in the shared template_history row, or shows a placeholder
 * when the day has no entries. Taps go to the IOnAdapterItemReact callback as an action string
 * plus a string-array tag or null.
 */
package org.valravel.deepmeditation.Tabs.Profile.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Calendar;

import org.valravel.deepmeditation.AppClass;
import org.valravel.deepmeditation.Custom.IOnAdapterItemReact;
import org.valravel.deepmeditation.Data.MoodsData;
import org.valravel.deepmeditation.R;
import org.valravel.deepmeditation.Tools.TimeTool;

/**
 * Position n shows history[n]. Every row uses one layout that holds all three blocks, and binding
 * switches their visibility, so each branch sets visibility itself because RecyclerView reuses
 * holders.
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.CustomViewHolder> {

    /**
     * Used only for the Glide.with calls made while binding.
     */
    private Context context;

    /**
     * Equals history.size(), or 1 when the day is empty so that the placeholder row can be bound.
     */
    private int length;
    /**
     * Holds the union query during construction, then each bind's single-row lookup; every path
     * that assigns it closes it afterwards.
     */
    Cursor cursor;
    /**
     * Set only by the constructor when no entries survive filtering; it makes binding ignore
     * history, which is then empty.
     */
    boolean noItems = false;

    /**
     * One {row_type, row_id} pair per row, in display order (newest first).
     */
    ArrayList<String[]> history = new ArrayList<>();

    private IOnAdapterItemReact callback;

    /**
     * d, m and y go straight into Calendar fields, so m is zero-based as Calendar.MONTH requires
     * and d is the day of the month. All database reads for the row list happen here, on the
     * calling thread, before the adapter is used.
     */
    public HistoryAdapter(Context context, int d, int m, int y, IOnAdapterItemReact callback) {
        this.context = context;
        length = 0;
        this.callback = callback;

        // getInstance uses the default time zone, so the range runs from local midnight to the end
        // of that local day; the time fields it starts with are overwritten below.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DATE, d);
        c.set(Calendar.MONTH, m);
        c.set(Calendar.YEAR, y);

        // Every sub-day field is zeroed to get the first millisecond of the day; leaving
        // MILLISECOND alone would shift the start by the milliseconds of the current clock.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        long time_start = c.getTimeInMillis();

        // The end is the last millisecond of the same day, and the queries use <=, so it is
        // inclusive; on a 24-hour day end minus start is 86,399,999 ms.
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        c.set(Calendar.MILLISECOND, 999);

        long time_end = c.getTimeInMillis();

        // Four SELECTs share the shape timestamp, row_type, row_id, column1..column4 so UNION can
        // merge them, with row_type a fixed literal per branch. Journal rows with non-empty
        // thoughts become 'reflection', and those with empty thoughts and mood other than -3000
        // become 'mood'; both need deleted='0'. For history rows column2 is the uid, and for
        // statistics column3 is extratwo. UNION also drops identical rows, and ORDER BY sorts the
        // merged result newest first. The eight arguments are start/end pairs filling the
        // placeholders in order, one pair per branch.
        cursor = AppClass.applicationDatabase.rawQuery("SELECT timestamp " +
                "AS timestamp," +
                "'reflection' " +
                "AS row_type," +
                "id " +
                "AS row_id," +
                "title " +
                "AS column1," +
                "subtitle " +
                "AS column2, thoughts " +
                "AS column3," +
                "mood " +
                "AS column4 " +
                "FROM journal3 " +
                "WHERE thoughts <> '' AND deleted='0' AND (timestamp >= ? AND timestamp <= ?) " +
                "UNION " +
                "SELECT timestamp AS timestamp," +
                "'mood' " +
                "AS row_type," +
                "id " +
                "AS row_id," +
                "title " +
                "AS column1," +
                "subtitle " +
                "AS column2, thoughts " +
                "AS column3," +
                "mood " +
                "AS column4 " +
                "FROM journal3 " +
                "WHERE thoughts = '' AND mood <> -3000 AND deleted='0' AND (timestamp >= ? AND timestamp <= ?) " +
                "UNION " +
                "SELECT timestamp AS timestamp, " +
                "'history' " +
                "AS row_type, " +
                "history_id_local " +
                "AS row_id, " +
                "type " +
                "AS column1, " +
                "uid " +
                "AS column2, " +
                "uid " +
                "AS column3, " +
                "uid " +
                "AS column4 " +
                "FROM history2 " +
                "WHERE (timestamp >= ? AND timestamp <= ?) " +
                "UNION " +
                "SELECT timeInMS AS timestamp, " +
                "'statistic' " +
                "AS row_type, id " +
                "AS row_id, " +
                "durationInS " +
                "AS column1, " +
                "extraone " +
                "AS column2, " +
                "extratwo " +
                "AS column3, " +
                "extrathree " +
                "AS column4 " +
                "FROM statistics " +
                "WHERE (timestamp >= ? AND timestamp <= ?) AND extratwo <> ''" +
                "ORDER BY `timestamp` DESC", new String[]{String.valueOf(time_start), String.valueOf(time_end), String.valueOf(time_start), String.valueOf(time_end), String.valueOf(time_start), String.valueOf(time_end), String.valueOf(time_start), String.valueOf(time_end)});

        // Titles of content seen in history rows so far, without duplicates; a statistic row with
        // an equal title uses up one entry.
        ArrayList<String> statisticList = new ArrayList<>();

        // Rows are walked in descending time order, so a history row can only cancel statistic
        // rows listed after it. Example: history for content titled X at 10:05 and a statistic
        // with extratwo X at 10:00 give X added, then removed, and the statistic skipped; a
        // statistic at 10:10 would come first, find no X and be kept.
        for(int i=0;i<cursor.getCount();i++){
            cursor.moveToPosition(i);
            String row_type = cursor.getString(cursor.getColumnIndexOrThrow("row_type"));
            String row_id = cursor.getString(cursor.getColumnIndexOrThrow("row_id"));

            if (row_type.equals("history")) {
                // The uid from column2 is looked up in content4 to get the title that statistic
                // rows store in extratwo. If no content row matches, no title is added, but the
                // history row itself is still kept.
                Cursor contentCursor = AppClass.applicationDatabase.rawQuery("SELECT * FROM content4 WHERE uid = ? LIMIT 1", new String[] {cursor.getString(cursor.getColumnIndexOrThrow("column2"))});

                if(contentCursor.moveToFirst()){
                    String relatedContentTitle = contentCursor.getString(contentCursor.getColumnIndexOrThrow("title"));
                    if(!statisticList.contains(relatedContentTitle)){
                        statisticList.add(relatedContentTitle);
                    }
                }
                // Closed on every pass, so each history row opens and releases its own lookup
                // cursor.
                contentCursor.close();
            }

            if(row_type.equals("statistic")){
                // A statistic already covered by a history entry of the same content is skipped
                String relatedContentTitle = cursor.getString(cursor.getColumnIndexOrThrow("column3"));
                boolean matched = false;
                for(String contentTitle : statisticList){
                    if(contentTitle.equals(relatedContentTitle)){
                        // Only the first equal entry is removed and the loop breaks at once, so
                        // one history row cancels at most one statistic; a second statistic with
                        // the same title is kept.
                        statisticList.remove(contentTitle);
                        matched = true;
                        break;
                    }
                }
                if (matched) {
                    continue;
                }
            }
            // Only type and id are stored. The full row is fetched again at bind time, so the set
            // and order of rows are fixed here, while the displayed values come from the tables as
            // they are when a row is bound.
            history.add(new String[] {row_type, row_id});
        }
        // The union cursor is released here; the same field is then reassigned by each bind.
        cursor.close();


        // An empty day still reports one item so that the placeholder can be shown in the list.
        length = history.size();
        if(length==0){
            length = 1;
            noItems = true;
        }
    }

    @Override
    public int getItemCount() {
        return length;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        // In placeholder mode the only position is 0, and just the placeholder is made visible.
        if (noItems) {
            holder.noHistoryPlaceholder.setVisibility(View.VISIBLE);
            holder.contentBlock.setVisibility(View.GONE);
            holder.moodBlock.setVisibility(View.GONE);
            holder.journalBlock.setVisibility(View.GONE);
        }
        else {

            holder.noHistoryPlaceholder.setVisibility(View.GONE);
            // Reset before branching because a reused holder may still have a mood drawable loaded
            // into this dot by an earlier reflection bind; a reflection whose mood is -3000 keeps
            // this check icon.
            holder.timelineDotIVJournal.setImageResource(R.drawable.ic_check_white_24dp);

            String[] currentEntry = history.get(position);
            String rowType = currentEntry[0];
            String rowId = currentEntry[1];

            switch (rowType) {
                case "reflection":

                    // Looks up the journal3 row by id. If it no longer exists, moveToFirst fails
                    // and no views are changed, but the cursor is still closed below.
                    cursor = AppClass.applicationDatabase.rawQuery("SELECT * FROM journal3 WHERE id = ? LIMIT 1", new String[]{rowId});
                    if (cursor.moveToFirst()) {

                        // timestamp is read as a string and parsed, so a non-numeric value would
                        // throw NumberFormatException.
                        long journalTimeStamp = Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow("timestamp")));
                        holder.journalTime.setText(TimeTool.timestampToTime(journalTimeStamp));

                        holder.moodBlock.setVisibility(View.GONE);
                        holder.journalBlock.setVisibility(View.VISIBLE);
                        holder.contentBlock.setVisibility(View.GONE);

                        // Tag layout is {type, id, locked}. The listener reads the tag when
                        // clicked, so the callback gets whatever tag the view holds at that
                        // moment.
                        holder.journalBlock.setTag(new String[] {"reflection", rowId, "false"});
                        holder.journalBlock.setOnClickListener(v -> callback.onAdapterItemClick("launch_content", (String[]) v.getTag()));

                        // ADD BOTTOM PADDING
                        if (position + 1 == length) {
                            // Only the last position shows the padding: with length 5, position 4
                            // gives 4 + 1 == 5. The else branch hides it again on reused holders.
                            holder.bottomPadding.setVisibility(View.VISIBLE);
                        } else {
                            holder.bottomPadding.setVisibility(View.GONE);
                        }

                        String journalTitle = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                        String mood_thought = cursor.getString(cursor.getColumnIndexOrThrow("thoughts"));

                        // A null or empty title falls back to a fixed label, while thoughts are
                        // shown as stored.
                        if(journalTitle == null || journalTitle.equals("")){
                            journalTitle = "Journal entry";
                        }
                        holder.journalTitle.setText(journalTitle);
                        holder.journalText.setText(mood_thought);

                        int journal_mood_id = cursor.getInt(cursor.getColumnIndexOrThrow("mood"));
                        // With -3000 the check icon set above stays. Any other value is resolved
                        // through MoodsData, and its drawable is loaded into the timeline dot by
                        // Glide.
                        if (journal_mood_id != -3000) {
                            MoodsData MD = new MoodsData();
                            MoodsData.Mood m = MD.getMood(journal_mood_id);
                            Glide.with(context).load(m.drawable).into(holder.timelineDotIVJournal);
                        }
                    }
                    cursor.close();

                    break;

                case "mood":

                    // Same journal3 lookup as the reflection case, but this case shows the mood
                    // block and puts the mood icon into moodIcon.
                    cursor = AppClass.applicationDatabase.rawQuery("SELECT * FROM journal3 WHERE id = ? LIMIT 1", new String[]{rowId});
                    if (cursor.moveToFirst()) {

                        long moodTimeStamp = Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow("timestamp")));
                        holder.moodTime.setText(TimeTool.timestampToTime(moodTimeStamp));

                        holder.moodBlock.setVisibility(View.VISIBLE);
                        holder.journalBlock.setVisibility(View.GONE);
                        holder.contentBlock.setVisibility(View.GONE);

                        // The tag type is "reflection" here too, so the callback gets the same
                        // action and tag shape for mood and reflection rows.
                        holder.moodBlock.setTag(new String[] {"reflection", rowId, "false"});
                        holder.moodBlock.setOnClickListener(v -> callback.onAdapterItemClick("launch_content", (String[]) v.getTag()));

                        // ADD BOTTOM PADDING
                        if (position + 1 == length) {
                            holder.bottomPadding.setVisibility(View.VISIBLE);
                        } else {
                            holder.bottomPadding.setVisibility(View.GONE);
                        }

                        // Mood rows were selected only with mood other than -3000, so the value is
                        // resolved here without that check.
                        int journal_mood_id = cursor.getInt(cursor.getColumnIndexOrThrow("mood"));
                        MoodsData MD = new MoodsData();
                        MoodsData.Mood m = MD.getMood(journal_mood_id);
                        Glide.with(context).load(m.drawable).into(holder.moodIcon);
                    }
                    cursor.close();


                    break;

                case "history":

                    // Finds the history2 row by the local id stored in the constructor, re-reads
                    // its uid, and then looks up the content by that uid.
                    cursor = AppClass.applicationDatabase.rawQuery("SELECT * FROM history2 WHERE history_id_local = ? LIMIT 1", new String[]{rowId});
                    if (cursor.moveToFirst()) {

                        long timestamp = Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow("timestamp")));
                        holder.contentTime.setText(TimeTool.timestampToTime(timestamp));

                        String column2 = cursor.getString(cursor.getColumnIndexOrThrow("uid"));

                        Cursor contentCursor = AppClass.applicationDatabase.rawQuery("SELECT * FROM content4 WHERE uid = ? LIMIT 1", new String[] {column2});
                        if(contentCursor.moveToFirst()){

                            holder.moodBlock.setVisibility(View.GONE);
                            holder.journalBlock.setVisibility(View.GONE);
                            holder.contentBlock.setVisibility(View.VISIBLE);

                            // Content counts as locked only when premium is 1 and neither the
                            // active_premium_subscription nor the initial_free_access preference
                            // is true; both read as false when unset.
                            boolean locked_content = false;
                            if(contentCursor.getInt(contentCursor.getColumnIndexOrThrow("premium"))==1){
                                if(!AppClass.applicationPrefs.getBoolean("active_premium_subscription",false)){
                                    if(!AppClass.applicationPrefs.getBoolean("initial_free_access",false)){
                                        locked_content = true;
                                    }
                                }
                            }

                            // 0 : TYPE
                            // 1 : UID
                            // 2 : premium_lock
                            holder.contentBlock.setTag(new String[] {
                                    contentCursor.getString(contentCursor.getColumnIndexOrThrow("type")),
                                    column2,
                                    String.valueOf(locked_content)
                            });
                            // The third tag entry is the lock state as the string "true" or
                            // "false", made by String.valueOf.
                            holder.contentBlock.setOnClickListener(v -> callback.onAdapterItemClick("launch_content", (String[]) v.getTag()));

                            // ADD BOTTOM PADDING
                            if (position + 1 == length) {
                                holder.bottomPadding.setVisibility(View.VISIBLE);
                            } else {
                                holder.bottomPadding.setVisibility(View.GONE);
                            }

                            // TIMELINE POINT
                            holder.card1Emoji.setImageResource(0);
                            holder.timelineDotIV.setVisibility(View.VISIBLE);

                            // TITLE
                            holder.card1Title.setText(contentCursor.getString(contentCursor.getColumnIndexOrThrow("title")));
                            // type picks the icon for card1Lock. Any type not listed clears the
                            // image with resource 0, and a null type would throw
                            // NullPointerException in the string switch.
                            String type = contentCursor.getString(contentCursor.getColumnIndexOrThrow("type"));
                            holder.card1Type.setText(type);


                            switch (type) {
                                case "meditation":
                                    holder.card1Lock.setImageResource(R.drawable.ic_meditate_empty);
                                    break;
                                case "journal":
                                    holder.card1Lock.setImageResource(R.drawable.ic_journal_empty);
                                    break;
                                case "youtube":
                                    holder.card1Lock.setImageResource(R.drawable.play_black);
                                    break;
                                case "music":
                                    holder.card1Lock.setImageResource(R.drawable.ic_music_empty);
                                    break;
                                case "story":
                                    holder.card1Lock.setImageResource(R.drawable.ic_sleep_empty);
                                    break;
                                case "timer":
                                    holder.card1Lock.setImageResource(R.drawable.ic_timer_black_48dp);
                                    break;

                                case "breathe":
                                    holder.card1Lock.setImageResource(R.drawable.ic_breathe);
                                    break;

                                default:
                                    holder.card1Lock.setImageResource(0);
                                    break;
                            }

                            // EMOJI
                            holder.card1Emoji.setImageResource(0);

                            // BACKGROUND
                            Glide.with(context)
                                    .load(AppClass.applicationPrefs.getString("fileserver", "https://cdn.app-files.example/") +
                                            contentCursor.getString(contentCursor.getColumnIndexOrThrow("image")))
                                    .into(holder.card1Background);
                        } else {
                            // No content row has this uid, so all three blocks are hidden; with
                            // the placeholder also hidden, the row shows no card.
                            holder.moodBlock.setVisibility(View.GONE);
                            holder.journalBlock.setVisibility(View.GONE);
                            holder.contentBlock.setVisibility(View.GONE);
                        }
                        // The inner content cursor is closed first, and then the outer history2
                        // cursor after the if block.
                        contentCursor.close();

                    }
                    cursor.close();
                    break;

                case "statistic":

                    // Statistic rows are fetched by id, and their time comes from the timeInMS
                    // column.
                    cursor = AppClass.applicationDatabase.rawQuery("SELECT * FROM statistics WHERE id = ? LIMIT 1", new String[]{rowId});
                    if (cursor.moveToFirst()) {

                        long timestamp = Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow("timeInMS")));
                        holder.contentTime.setText(TimeTool.timestampToTime(timestamp));

                        holder.moodBlock.setVisibility(View.GONE);
                        holder.journalBlock.setVisibility(View.GONE);
                        holder.contentBlock.setVisibility(View.VISIBLE);

                        // ADD BOTTOM PADDING
                        if (position + 1 == length) {
                            holder.bottomPadding.setVisibility(View.VISIBLE);
                        } else {
                            holder.bottomPadding.setVisibility(View.GONE);
                        }

                        holder.card1Emoji.setImageResource(0);
                        holder.timelineDotIV.setVisibility(View.VISIBLE);

                        // extratwo picks the card: two fixed titles give timer and breathing
                        // cards, and any other non-null title is looked up in content4.
                        String relatedTitle = cursor.getString(cursor.getColumnIndexOrThrow("extratwo"));

                        if (relatedTitle != null && relatedTitle.equals("Timer Session")) {
                            // durationInS is read only for timer sessions, and
                            // TimeTool.secondsToTime turns it into the card title with " Session"
                            // added.
                            int durationInS = cursor.getInt(cursor.getColumnIndexOrThrow("durationInS"));
                            holder.moodBlock.setVisibility(View.GONE);
                            holder.journalBlock.setVisibility(View.GONE);
                            holder.contentBlock.setVisibility(View.VISIBLE);

                            // The timer and breathing actions pass null to the callback instead of
                            // a tag array.
                            holder.contentBlock.setOnClickListener(v -> callback.onAdapterItemClick("launch_timer", null));

                            // TITLE
                            holder.card1Title.setText(TimeTool.secondsToTime(durationInS) + " Session");
                            holder.card1Type.setText("Timed Meditation");
                            holder.card1Lock.setImageResource(R.drawable.ic_timer_black_48dp);

                            // EMOJI
                            holder.card1Emoji.setImageResource(0);

                            // BACKGROUND
                            Glide.with(context)
                                    .load(AppClass.applicationPrefs.getString("fileserver", "https://cdn.app-files.example/") +
                                            "timer_thumbnail.png")
                                    .into(holder.card1Background);

                        } else if (relatedTitle != null && relatedTitle.equals("Breathing Session")) {

                            holder.moodBlock.setVisibility(View.GONE);
                            holder.journalBlock.setVisibility(View.GONE);
                            holder.contentBlock.setVisibility(View.VISIBLE);

                            // The breathing card uses the title itself as its text and a fixed
                            // thumbnail file under the fileserver preference.
                            holder.contentBlock.setOnClickListener(v -> callback.onAdapterItemClick("launch_breathe", null));

                            // TITLE
                            holder.card1Title.setText(relatedTitle);
                            holder.card1Type.setText("Breathe");
                            holder.card1Lock.setImageResource(R.drawable.icon_breathe);

                            // EMOJI
                            holder.card1Emoji.setImageResource(0);

                            // BACKGROUND
                            Glide.with(context)
                                    .load(AppClass.applicationPrefs.getString("fileserver", "https://cdn.app-files.example/") +
                                            "breathing_bubble_template.png")
                                    .into(holder.card1Background);
                        } else if(relatedTitle != null){

                            // Any other title is matched against content4 by exact title. With no
                            // match, the card shows this title and its other content and click are cleared.
                            Cursor contentCursor = AppClass.applicationDatabase.rawQuery("SELECT * FROM content4 WHERE title = ? LIMIT 1", new String[] {relatedTitle});
                            if(contentCursor.moveToFirst()){
                                holder.moodBlock.setVisibility(View.GONE);
                                holder.journalBlock.setVisibility(View.GONE);
                                holder.contentBlock.setVisibility(View.VISIBLE);

                                // Same lock rule as the history case: locked only for premium
                                // content with both preferences false.
                                boolean locked_content = false;
                                if(contentCursor.getInt(contentCursor.getColumnIndexOrThrow("premium"))==1){
                                    if(!AppClass.applicationPrefs.getBoolean("active_premium_subscription",false)){
                                        if(!AppClass.applicationPrefs.getBoolean("initial_free_access",false)){
                                            locked_content = true;
                                        }
                                    }
                                }

                                // 0 : TYPE
                                // 1 : UID
                                // 2 : premium_lock
                                holder.contentBlock.setTag(new String[] {contentCursor.getString(contentCursor.getColumnIndexOrThrow("type")),
                                        contentCursor.getString(contentCursor.getColumnIndexOrThrow("uid")),
                                        String.valueOf(locked_content)});
                                // The uid in the tag comes from the matched content4 row, because
                                // statistic rows store a title rather than a uid.
                                holder.contentBlock.setOnClickListener(v -> callback.onAdapterItemClick("launch_content", (String[]) v.getTag()));

                                // TITLE
                                holder.card1Title.setText(contentCursor.getString(contentCursor.getColumnIndexOrThrow("title")));
                                String type = contentCursor.getString(contentCursor.getColumnIndexOrThrow("type"));
                                holder.card1Type.setText(type);


                                switch (type) {
                                    case "meditation":
                                        holder.card1Lock.setImageResource(R.drawable.ic_meditate_empty);
                                        break;
                                    case "journal":
                                        holder.card1Lock.setImageResource(R.drawable.ic_journal_empty);
                                        break;
                                    case "youtube":
                                        holder.card1Lock.setImageResource(R.drawable.play_black);
                                        break;
                                    case "music":
                                        holder.card1Lock.setImageResource(R.drawable.ic_music_empty);
                                        break;
                                    case "story":
                                        holder.card1Lock.setImageResource(R.drawable.ic_sleep_empty);
                                        break;
                                    case "timer":
                                        holder.card1Lock.setImageResource(R.drawable.ic_timer_black_48dp);
                                        break;

                                    case "breathe":
                                        holder.card1Lock.setImageResource(R.drawable.ic_breathe);
                                        break;

                                    default:
                                        holder.card1Lock.setImageResource(0);
                                        break;
                                }

                                // EMOJI
                                holder.card1Emoji.setImageResource(0);

                                // BACKGROUND
                                Glide.with(context)
                                        .load(AppClass.applicationPrefs.getString("fileserver",
                                                "https://cdn.app-files.example/") +
                                                contentCursor.getString(contentCursor.getColumnIndexOrThrow("image")))
                                        .into(holder.card1Background);
                            } else {
                                holder.contentBlock.setTag(null);
                                holder.contentBlock.setOnClickListener(null);
                                holder.card1Title.setText(relatedTitle);
                                holder.card1Type.setText("");
                                holder.card1Lock.setImageResource(0);
                                // Glide gets a null model, so the image left in card1Background by
                                // an earlier bind of this holder is replaced.
                                Glide.with(context).load((String) null).into(holder.card1Background);
                            }
                            // Closed whether or not a title matched; the outer statistics cursor
                            // is closed after the if chain.
                            contentCursor.close();

                        }
                    }
                    cursor.close();
                    break;

            }
        }
    }


    /**
     * Looks up every view of the template_history row once, so binding needs no findViewById; one
     * holder type serves all four row types.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        ImageView timelineDotIV, timelineDotIVMood, timelineDotIVJournal;
        CardView card1;
        ImageView card1Background;
        ImageView card1Lock;
        ImageView card1Emoji;
        TextView card1Title;
        TextView card1Type;

        TextView journalTitle, journalText, contentTime, moodTime, journalTime;
        ImageView moodIcon;

        View bottomPadding;

        LinearLayout noHistoryPlaceholder;
        RelativeLayout contentBlock, journalBlock, moodBlock;

        /**
         * Private, so only code inside HistoryAdapter can create holders, which it does in
         * onCreateViewHolder.
         */
        private CustomViewHolder(View itemView) {
            super(itemView);

            noHistoryPlaceholder = (LinearLayout) itemView.findViewById(R.id.noHistoryPlaceholder);

            contentBlock = (RelativeLayout) itemView.findViewById(R.id.contentBlock);
            contentTime = (TextView) itemView.findViewById(R.id.contentTime);
            timelineDotIV = (ImageView) itemView.findViewById(R.id.timelineDotIV);

            card1 = (CardView) itemView.findViewById(R.id.card1);
            card1Background = (ImageView) itemView.findViewById(R.id.card1Background);
            card1Lock = (ImageView) itemView.findViewById(R.id.card1Lock);
            card1Emoji = (ImageView) itemView.findViewById(R.id.card1Emoji);
            card1Title = (TextView) itemView.findViewById(R.id.card1Title);
            card1Type = (TextView) itemView.findViewById(R.id.card1Type);

            moodBlock = (RelativeLayout) itemView.findViewById(R.id.moodBlock);
            moodTime = (TextView) itemView.findViewById(R.id.moodTime);
            timelineDotIVMood = (ImageView) itemView.findViewById(R.id.timelineDotIVMood);
            moodIcon = (ImageView) itemView.findViewById(R.id.moodIcon);

            journalBlock = (RelativeLayout) itemView.findViewById(R.id.journalBlock);
            journalTime = (TextView) itemView.findViewById(R.id.journalTime);
            timelineDotIVJournal = (ImageView) itemView.findViewById(R.id.timelineDotIVJournal);
            journalTitle = (TextView) itemView.findViewById(R.id.journalTitle);
            journalText = (TextView) itemView.findViewById(R.id.journalText);

            // Kept as a plain View because binding only toggles its visibility.
            bottomPadding = itemView.findViewById(R.id.bottomPadding);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {


            }

        }
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent,
                                               int viewType) {

        // Every row inflates the same layout and viewType is ignored, because binding picks which
        // block to show. attachToRoot is false because RecyclerView adds the view to the parent
        // itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.template_history, parent, false);


        return new CustomViewHolder(view);
    }

}
