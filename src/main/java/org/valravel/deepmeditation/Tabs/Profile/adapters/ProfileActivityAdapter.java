/*
 * Builds the activity timeline shown on the profile tab as a RecyclerView adapter. The constructor
 * runs one UNION query over journal entries, content history and session statistics, newest first,
 * optionally limited to one calendar day, and keeps only a list of (row type, row id) pairs.
 * onBindViewHolder then re-reads the single source row for each position and shows one of three
 * blocks from one shared layout: a journal card, a mood card or a content card, with the profile
 * header added on position 0. Clicks go to the IOnAdapterItemReact callback as an action string
 * plus a String array payload, except the profile edit button, which starts ProfileEditActivity
 * directly.
 */
package org.valravel.deepmeditation.Tabs.Profile.adapters;

import android.content.Context;
import android.content.Intent;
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import java.util.ArrayList;
import java.util.Calendar;

import org.valravel.deepmeditation.AppClass;
import org.valravel.deepmeditation.Custom.IOnAdapterItemReact;
import org.valravel.deepmeditation.Data.AchievementsData;
import org.valravel.deepmeditation.Data.MoodsData;
import org.valravel.deepmeditation.R;
import org.valravel.deepmeditation.Tabs.Profile.ProfileEditActivity;
import org.valravel.deepmeditation.Tools.TimeTool;

/**
 * The item list is built once in the constructor and never reloaded here, so rows added to the
 * database later only appear when a new adapter is created.
 */
public class ProfileActivityAdapter extends RecyclerView.Adapter<ProfileActivityAdapter.CustomViewHolder> {

    /**
     * Used for Glide loads and AchievementsData; item views are inflated from the parent's context
     * instead.
     */
    private Context context;
    /**
     * Value returned by getItemCount: the size of history, or 1 when history is empty so the
     * header and the placeholder still get a row.
     */
    private int length;
    /**
     * Receives the action names "updateFilter", "launch_content", "launch_timer" and
     * "launch_breathe", each with its payload array or null.
     */
    private IOnAdapterItemReact callback;
    /**
     * Shared by the constructor and every bind; each branch that opens it also closes it before
     * leaving, so it holds no open result between calls.
     */
    Cursor cursor;
    /**
     * Set only when the query gave no rows to keep; makes position 0 show the header plus the
     * empty placeholder.
     */
    boolean noItems = false;
    /**
     * Each element is {row_type, row_id} in query order (newest first), and its list index is the
     * adapter position it is shown at.
     */
    ArrayList<String[]> history = new ArrayList<String[]>();
    /**
     * These four counts are only stored and passed unchanged to setupProfile for display.
     */
    int streakCount;
    int totalStatsCount;
    int totalMinutesStatsCount;
    int longestStreakCount;

    /**
     * Runs the timeline query synchronously and builds history before returning, so construction
     * costs one query plus one content4 lookup for each history row.
     */
    public ProfileActivityAdapter(Context context, int filterDay, int filterMonth, int filterYear, int streakCount, int totalStatsCount, int totalMinutesStatsCount, int longestStreakCount, IOnAdapterItemReact callback) {
        this.context = context;
        this.length = 0;
        this.callback = callback;

        // A zero day or year disables the day filter and lists every entry.
        // filterMonth goes straight into Calendar.MONTH, which counts from 0.
        if(filterDay!=0 && filterYear!=0){
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.DAY_OF_MONTH, filterDay);
            cal.set(Calendar.MONTH, filterMonth);
            cal.set(Calendar.YEAR, filterYear);

            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);

            // Start of the chosen day at local midnight.
            long fromDate = cal.getTimeInMillis();

            // Same calendar date moved to its last millisecond, so the >= and <= checks in the
            // query cover the whole day inclusively.
            cal.set(Calendar.HOUR_OF_DAY, 23);
            cal.set(Calendar.MINUTE, 59);
            cal.set(Calendar.SECOND, 59);
            cal.set(Calendar.MILLISECOND, 999);

            long toDate = cal.getTimeInMillis();

            // Each UNION branch has its own pair of placeholders, so the fromDate, toDate pair is
            // repeated four times in branch order. The generic column1 to column4 aliases give all
            // four tables one result shape, and row_type records which branch a row came from.
            // Journal rows with non-empty thoughts become reflections; rows with empty thoughts
            // become moods only when mood is not -3000, the same value the bind step treats as no
            // custom mood.
            cursor = AppClass.applicationDatabase.rawQuery("SELECT CAST(timestamp AS INTEGER) AS timestamp, 'reflection' AS row_type, id AS row_id, title AS column1, subtitle AS column2, thoughts AS column3, mood AS column4 FROM journal3 WHERE thoughts <> '' AND deleted='0' AND timestamp >= ? AND timestamp <= ? UNION SELECT CAST(timestamp AS INTEGER) AS timestamp, 'mood' AS row_type, id AS row_id, title AS column1, subtitle AS column2, thoughts AS column3, mood AS column4 FROM journal3 WHERE thoughts = '' AND mood <> -3000 AND deleted='0' AND timestamp >= ? AND timestamp <= ? UNION SELECT CAST(timestamp AS INTEGER) AS timestamp, 'history' AS row_type, history_id_local AS row_id, type AS column1, uid AS column2, uid AS column3, uid AS column4 FROM history2 WHERE timestamp >= ? AND timestamp <= ? UNION SELECT CAST(timeInMS AS INTEGER) AS timestamp, 'statistic' AS row_type, id AS row_id, durationInS AS column1, extraone AS column2, extratwo AS column3, extrathree AS column4 FROM statistics WHERE timestamp >= ? AND timestamp <= ? AND extratwo <> '' ORDER BY timestamp DESC", new String[]{String.valueOf(fromDate), String.valueOf(toDate), String.valueOf(fromDate), String.valueOf(toDate), String.valueOf(fromDate), String.valueOf(toDate), String.valueOf(fromDate), String.valueOf(toDate)});
        }else{
            // Same four-branch query without any time condition, so it needs no arguments.
            cursor = AppClass.applicationDatabase.rawQuery("SELECT CAST(timestamp AS INTEGER) AS timestamp, 'reflection' AS row_type, id AS row_id, title AS column1, subtitle AS column2, thoughts AS column3, mood AS column4 FROM journal3 WHERE thoughts <> '' AND deleted='0' UNION SELECT CAST(timestamp AS INTEGER) AS timestamp, 'mood' AS row_type, id AS row_id, title AS column1, subtitle AS column2, thoughts AS column3, mood AS column4 FROM journal3 WHERE thoughts = '' AND mood <> -3000 AND deleted='0' UNION SELECT CAST(timestamp AS INTEGER) AS timestamp, 'history' AS row_type, history_id_local AS row_id, type AS column1, uid AS column2, uid AS column3, uid AS column4 FROM history2 UNION SELECT CAST(timeInMS AS INTEGER) AS timestamp, 'statistic' AS row_type, id AS row_id, durationInS AS column1, extraone AS column2, extratwo AS column3, extrathree AS column4 FROM statistics WHERE extratwo <> '' ORDER BY timestamp DESC", null);
        }

        // These two carry state from the latest statistic row to the next history row, so a
        // history row that repeats the session just listed can be dropped.
        String contentOrigin = "";
        int removeIndex = 0;

        // Rows are read by position so the index i can be compared with the position of the last
        // statistic.
        for(int i = 0; i < cursor.getCount(); i++){
            cursor.moveToPosition(i);

            String row_type = cursor.getString(cursor.getColumnIndexOrThrow("row_type"));
            // Read as a string whatever the column type, because it is later passed back as a
            // query argument in onBindViewHolder.
            String row_id = cursor.getString(cursor.getColumnIndexOrThrow("row_id"));

            // skip a history row that directly follows a statistic for the same content
            boolean notAdd = false;

            if(row_type.equals("history")){
                // column2 holds the history row's uid, which keys the content4 lookup.
                Cursor cursor2 = AppClass.applicationDatabase.rawQuery("SELECT * FROM content4 WHERE uid = ? LIMIT 1", new String[]{cursor.getString(cursor.getColumnIndexOrThrow("column2"))});

                if(cursor2.moveToFirst()){
                    if(cursor2.getString(cursor2.getColumnIndexOrThrow("title")).equals(contentOrigin)){
                        // Only drops the history row that comes right after the statistic.
                        // Example: row 4 is a statistic whose extratwo is a content title and row
                        // 5 is history for content with that title, so removeIndex is 4, i - 1
                        // equals 4 and row 5 is skipped. The state is then reset, so a later
                        // history row for the same title is kept.
                        if(i - 1 == removeIndex){
                            contentOrigin = "";
                            removeIndex = 0;
                            notAdd = true;
                        }
                    }
                }

                // Closed inside the loop so each history row does not leave a cursor open.
                cursor2.close();
            }

            // Recorded after the history check, so a statistic row never suppresses itself and
            // always sets the state for the row that follows.
            if(row_type.equals("statistic")){
                // column3 is the statistic's extratwo, compared above with the content's title.
                contentOrigin = cursor.getString(cursor.getColumnIndexOrThrow("column3"));
                removeIndex = i;
            }

            if(!notAdd){
                String[] newItem = {row_type, row_id};
                history.add(newItem);
            }
        }

        // Only the id pairs survive; each bind re-queries its own row.
        cursor.close();

        length = history.size();

        // An empty timeline still reports one row so the header and the placeholder stay visible.
        if(length == 0){
            length = 1;
            noItems = true;
        }

        this.streakCount = streakCount;
        this.totalStatsCount = totalStatsCount;
        this.totalMinutesStatsCount = totalMinutesStatsCount;
        this.longestStreakCount = longestStreakCount;
    }

    /**
     * Every position inflates the same template; the bind step picks what to show by toggling
     * visibility instead of using view types.
     */
    public ProfileActivityAdapter.CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_profile_activity, parent, false);

        return new ProfileActivityAdapter.CustomViewHolder(mView);
    }

    /**
     * Holders are recycled, so each branch sets the visibility of the journal, mood and content
     * blocks and of bottomPadding itself instead of relying on defaults. Position 0 also carries
     * the profile header above its entry.
     */
    public void onBindViewHolder(final ProfileActivityAdapter.CustomViewHolder holder, int position) {
        // history is empty here, so this returns before history.get is reached with position 0.
        if(noItems){
            holder.profileBlock.setVisibility(View.VISIBLE);
            setupProfile(holder, streakCount, totalStatsCount, totalMinutesStatsCount, longestStreakCount);

            // Filter taps only report the chosen filter name; the callback owner decides what to
            // rebuild.
            holder.filter1.setOnClickListener(view -> callback.onAdapterItemClick("updateFilter", new String[]{"Activity"}));
            holder.filter3.setOnClickListener(view -> callback.onAdapterItemClick("updateFilter", new String[]{"Achievements"}));

            holder.noHistoryPlaceholder.setVisibility(View.VISIBLE);
            holder.contentBlock.setVisibility(View.GONE);
            holder.moodBlock.setVisibility(View.GONE);
            holder.journalBlock.setVisibility(View.GONE);
            return;
        }

        if(position == 0){
            holder.profileBlock.setVisibility(View.VISIBLE);
            setupProfile(holder, streakCount, totalStatsCount, totalMinutesStatsCount, longestStreakCount);

            holder.filter1.setOnClickListener(view -> callback.onAdapterItemClick("updateFilter", new String[]{"Activity"}));
            holder.filter3.setOnClickListener(view -> callback.onAdapterItemClick("updateFilter", new String[]{"Achievements"}));
        }else{
            holder.profileBlock.setVisibility(View.GONE);
        }
        // Hidden for every row once there is at least one entry.
        holder.noHistoryPlaceholder.setVisibility(View.GONE);

        // initialize to "checked"
        holder.timelineDotIVJournal.setImageResource(R.drawable.ic_check_white_24dp);
        holder.timelineDotIVJournal.setBackgroundResource(R.drawable.timeline_circle_filled_done);
        // The content dot starts hollow; only the statistic branch fills it, so history cards stay
        // hollow.
        holder.timelineDotIV.setImageResource(0);
        holder.timelineDotIV.setBackgroundResource(R.drawable.timeline_circle_hollow);


        // Position maps straight to the history list, which the constructor built in the same
        // order as getItemCount.
        String[] contentEntry = history.get(position);

        String row_type = contentEntry[0];
        String row_id = contentEntry[1];

        switch (row_type){
            case "reflection":
                // Reflections are journal3 rows, looked up by the id stored in the constructor.
                cursor = AppClass.applicationDatabase.rawQuery("SELECT * FROM journal3 WHERE id = ? LIMIT 1", new String[]{row_id});

                if(cursor.moveToFirst()){
                    long timestamp = Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow("timestamp")));
                    // Text reads as time, a middle dot, then date, both formatted by TimeTool from
                    // the same millisecond timestamp.
                    holder.journalTime.setText(TimeTool.timestampToTime(timestamp) + " · " + TimeTool.timestampToDate(timestamp));

                    holder.moodBlock.setVisibility(View.GONE);
                    holder.journalBlock.setVisibility(View.VISIBLE);
                    holder.contentBlock.setVisibility(View.GONE);

                    // The third element is the locked flag sent with every launch_content payload;
                    // journal entries always send "false".
                    String[] journalEntry = new String[]{"reflection", row_id, "false"};
                    holder.journalBlock.setTag(journalEntry);
                    // The payload is read from the tag at click time rather than captured, so a
                    // rebind that replaces the tag also changes what a click sends.
                    holder.journalBlock.setOnClickListener(view -> callback.onAdapterItemClick("launch_content", ((String[]) view.getTag())));

                    // Only the last row shows the extra bottom padding; every branch repeats this
                    // check because the holder may have been the last row before.
                    if(position + 1 == length){
                        holder.bottomPadding.setVisibility(View.VISIBLE);
                    }else{
                        holder.bottomPadding.setVisibility(View.GONE);
                    }

                    String journalTitle = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                    String journalContent = cursor.getString(cursor.getColumnIndexOrThrow("thoughts"));

                    // A null or empty title falls back to "Journal entry".
                    if(journalTitle == null || journalTitle.equals("")){
                        journalTitle = "Journal entry";
                    }

                    holder.journalTitle.setText(journalTitle);
                    holder.journalText.setText(journalContent);

                    int moodInt = cursor.getInt(cursor.getColumnIndexOrThrow("mood"));

                    // custom mood used
                    if(moodInt != -3000){
                        // With a chosen mood the dot shows the mood's drawable as its background
                        // and drops the check icon set above.
                        MoodsData.Mood usedMood = new MoodsData().getMood(moodInt);

                        holder.timelineDotIVJournal.setImageResource(0);
                        holder.timelineDotIVJournal.setBackgroundResource(usedMood.drawable);
                    }
                }

                cursor.close();
                break;
            case "mood":
                // Mood rows come from the same journal3 table, told apart only by empty thoughts
                // in the constructor query.
                cursor = AppClass.applicationDatabase.rawQuery("SELECT * FROM journal3 WHERE id = ? LIMIT 1", new String[]{row_id});

                if(cursor.moveToFirst()){
                    long timestamp = Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow("timestamp")));
                    holder.moodTime.setText(TimeTool.timestampToTime(timestamp) + " · " + TimeTool.timestampToDate(timestamp));

                    holder.moodBlock.setVisibility(View.VISIBLE);
                    holder.journalBlock.setVisibility(View.GONE);
                    holder.contentBlock.setVisibility(View.GONE);

                    // Sends the same "reflection" payload shape as a journal row, with the
                    // journal3 id.
                    String[] journalEntry = new String[]{"reflection", row_id, "false"};
                    holder.moodBlock.setTag(journalEntry);
                    holder.moodBlock.setOnClickListener(view -> callback.onAdapterItemClick("launch_content", ((String[]) view.getTag())));

                    if(position + 1 == length){
                        holder.bottomPadding.setVisibility(View.VISIBLE);
                    }else{
                        holder.bottomPadding.setVisibility(View.GONE);
                    }

                    int moodInt = cursor.getInt(cursor.getColumnIndexOrThrow("mood"));
                    MoodsData.Mood usedMood = new MoodsData().getMood(moodInt);

                    // Glide loads the mood's drawable resource id into the icon.
                    Glide.with(context).load(usedMood.drawable).into(holder.moodIcon);
                }

                cursor.close();
                break;
            case "history":
                // history2 rows are keyed by history_id_local, the value stored as row_id.
                cursor = AppClass.applicationDatabase.rawQuery("SELECT * FROM history2 WHERE history_id_local = ? LIMIT 1", new String[]{row_id});

                if(cursor.moveToFirst()){
                    long timestamp = Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow("timestamp")));
                    holder.contentTime.setText(TimeTool.timestampToTime(timestamp) + " · " + TimeTool.timestampToDate(timestamp));

                    String contentUID = cursor.getString(cursor.getColumnIndexOrThrow("uid"));

                    // The history row's uid names the content item; title, type, image and premium
                    // flag come from content4.
                    Cursor contentCursor = AppClass.applicationDatabase.rawQuery("SELECT * FROM content4 WHERE uid = ? LIMIT 1", new String[]{contentUID});

                    // If the content uid is no longer in content4, all three blocks are hidden in
                    // this branch.
                    if(contentCursor.moveToFirst()){
                        holder.moodBlock.setVisibility(View.GONE);
                        holder.journalBlock.setVisibility(View.GONE);
                        holder.contentBlock.setVisibility(View.VISIBLE);

                        // Locked only when the item is premium (1) and neither the subscription
                        // flag nor the free-access flag is set. Example: premium 1 with both flags
                        // false gives true; either flag true, or premium 0, gives false.
                        boolean locked = contentCursor.getInt(contentCursor.getColumnIndexOrThrow("premium")) == 1 && !AppClass.applicationPrefs.getBoolean("active_premium_subscription", false) && !AppClass.applicationPrefs.getBoolean("initial_free_access", false);

                        // Payload is {content type, content uid, "true" or "false"}, matching the
                        // order used for journal entries.
                        String[] contentArray = new String[]{contentCursor.getString(contentCursor.getColumnIndexOrThrow("type")), contentUID, String.valueOf(locked)};
                        holder.contentBlock.setTag(contentArray);
                        holder.contentBlock.setOnClickListener(view -> callback.onAdapterItemClick("launch_content", ((String[]) view.getTag())));

                        if(position + 1 == length){
                            holder.bottomPadding.setVisibility(View.VISIBLE);
                        }else{
                            holder.bottomPadding.setVisibility(View.GONE);
                        }

                        holder.card1Emoji.setImageResource(0);
                        holder.timelineDotIV.setVisibility(View.VISIBLE);

                        holder.card1Title.setText(contentCursor.getString(contentCursor.getColumnIndexOrThrow("title")));
                        String type = contentCursor.getString(contentCursor.getColumnIndexOrThrow("type"));

                        holder.card1Type.setText(type);

                        // The content type chooses the small type icon shown in card1Lock; an
                        // unlisted type clears it.
                        switch(type){
                            case "meditation":
                                holder.card1Lock.setImageResource(R.drawable.ic_meditate_empty);
                                break;
                            case "breathe":
                                holder.card1Lock.setImageResource(R.drawable.ic_breathe);
                                break;
                            case "timer":
                                holder.card1Lock.setImageResource(R.drawable.ic_timer_black_48dp);
                                break;
                            case "music":
                                holder.card1Lock.setImageResource(R.drawable.ic_music_empty);
                                break;
                            case "journal":
                                holder.card1Lock.setImageResource(R.drawable.ic_journal_empty);
                                break;
                            case "youtube":
                                holder.card1Lock.setImageResource(R.drawable.play_black);
                                break;
                            case "story":
                                holder.card1Lock.setImageResource(R.drawable.ic_sleep_empty);
                                break;
                            default:
                                holder.card1Lock.setImageResource(0);
                        }

                        holder.card1Emoji.setImageResource(0);

                        // load image with Glide
                        Glide.with(context).load(AppClass.applicationPrefs.getString("fileserver", "https://fileserver.example/") + contentCursor.getString(contentCursor.getColumnIndexOrThrow("image"))).into(holder.card1Background);
                    }else{
                        // A uid missing from content4 leaves the row blank, but it still takes the
                        // last-row padding.
                        holder.moodBlock.setVisibility(View.GONE);
                        holder.journalBlock.setVisibility(View.GONE);
                        holder.contentBlock.setVisibility(View.GONE);

                        if(position + 1 == length){
                            holder.bottomPadding.setVisibility(View.VISIBLE);
                        }else{
                            holder.bottomPadding.setVisibility(View.GONE);
                        }
                    }

                    contentCursor.close();
                }

                cursor.close();
                break;
            case "statistic":
                // Statistic rows are session records; extratwo decides which of three card forms
                // is shown.
                cursor = AppClass.applicationDatabase.rawQuery("SELECT * FROM statistics WHERE id = ? LIMIT 1", new String[]{row_id});

                if(cursor.moveToFirst()){
                    // Statistics keep their time in timeInMS rather than timestamp.
                    long timestamp = Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow("timeInMS")));
                    holder.contentTime.setText(TimeTool.timestampToTime(timestamp) + " · " + TimeTool.timestampToDate(timestamp));

                    holder.moodBlock.setVisibility(View.GONE);
                    holder.journalBlock.setVisibility(View.GONE);
                    holder.contentBlock.setVisibility(View.VISIBLE);

                    if(position + 1 == length){
                        holder.bottomPadding.setVisibility(View.VISIBLE);
                    }else{
                        holder.bottomPadding.setVisibility(View.GONE);
                    }

                    holder.card1Emoji.setImageResource(0);
                    holder.timelineDotIV.setVisibility(View.VISIBLE);

                    // Two fixed strings mark timer and breathing sessions; any other non-null
                    // value is treated as a content title.
                    String origin = cursor.getString(cursor.getColumnIndexOrThrow("extratwo"));

                    // show content
                    if(origin != null && origin.equals("Timer Session")){
                        // durationInS is in seconds and is formatted by TimeTool.secondsToTime for
                        // the card title.
                        int duration = cursor.getInt(cursor.getColumnIndexOrThrow("durationInS"));

                        holder.moodBlock.setVisibility(View.GONE);
                        holder.journalBlock.setVisibility(View.GONE);
                        holder.contentBlock.setVisibility(View.VISIBLE);

                        // No tag is set in this form; the callback gets null as its payload.
                        holder.contentBlock.setOnClickListener(view -> callback.onAdapterItemClick("launch_timer", null));

                        holder.card1Title.setText(TimeTool.secondsToTime(duration) + " Session");
                        holder.card1Type.setText("Timed Meditation");
                        holder.card1Lock.setImageResource(R.drawable.ic_timer_black_48dp);
                        holder.card1Emoji.setImageResource(0);

                        Glide.with(context).load(AppClass.applicationPrefs.getString("fileserver", "https://fileserver.example/") + "timer_thumbnail.png").into(holder.card1Background);
                    }else if(origin != null && origin.equals("Breathing Session")){
                        holder.moodBlock.setVisibility(View.GONE);
                        holder.journalBlock.setVisibility(View.GONE);
                        holder.contentBlock.setVisibility(View.VISIBLE);

                        // Breathing sessions also pass a null payload and use a fixed thumbnail
                        // from the file server.
                        holder.contentBlock.setOnClickListener(view -> callback.onAdapterItemClick("launch_breathe", null));

                        holder.card1Title.setText(origin);
                        holder.card1Type.setText("Breathe");
                        holder.card1Lock.setImageResource(R.drawable.icon_breathe);
                        holder.card1Emoji.setImageResource(0);

                        Glide.with(context).load(AppClass.applicationPrefs.getString("fileserver", "https://fileserver.example/") + "breathing_bubble_template.png").into(holder.card1Background);
                    }else if(origin != null){

                        // Matches by title rather than uid, and LIMIT 1 takes a single row if
                        // several content items share a title.
                        Cursor contentCursor = AppClass.applicationDatabase.rawQuery("SELECT * FROM content4 WHERE title = ? LIMIT 1", new String[]{origin});

                        if(contentCursor.moveToFirst()){
                            holder.moodBlock.setVisibility(View.GONE);
                            holder.journalBlock.setVisibility(View.GONE);
                            holder.contentBlock.setVisibility(View.VISIBLE);

                            // Same locked rule as for history rows.
                            boolean locked = contentCursor.getInt(contentCursor.getColumnIndexOrThrow("premium")) == 1 && !AppClass.applicationPrefs.getBoolean("active_premium_subscription", false) && !AppClass.applicationPrefs.getBoolean("initial_free_access", false);

                            // Here the uid comes from the content4 row, since the statistic stores
                            // only the title.
                            String[] contentArray = new String[]{contentCursor.getString(contentCursor.getColumnIndexOrThrow("type")), contentCursor.getString(contentCursor.getColumnIndexOrThrow("uid")), String.valueOf(locked)};
                            holder.contentBlock.setTag(contentArray);
                            holder.contentBlock.setOnClickListener(view -> callback.onAdapterItemClick("launch_content", ((String[]) view.getTag())));

                            holder.card1Title.setText(contentCursor.getString(contentCursor.getColumnIndexOrThrow("title")));
                            String type = contentCursor.getString(contentCursor.getColumnIndexOrThrow("type"));

                            holder.card1Type.setText(type);

                            switch(type){
                                case "meditation":
                                    holder.card1Lock.setImageResource(R.drawable.ic_meditate_empty);
                                    break;
                                case "breathe":
                                    holder.card1Lock.setImageResource(R.drawable.ic_breathe);
                                    break;
                                case "timer":
                                    holder.card1Lock.setImageResource(R.drawable.ic_timer_black_48dp);
                                    break;
                                case "music":
                                    holder.card1Lock.setImageResource(R.drawable.ic_music_empty);
                                    break;
                                case "journal":
                                    holder.card1Lock.setImageResource(R.drawable.ic_journal_empty);
                                    break;
                                case "youtube":
                                    holder.card1Lock.setImageResource(R.drawable.play_black);
                                    break;
                                case "story":
                                    holder.card1Lock.setImageResource(R.drawable.ic_sleep_empty);
                                    break;
                                default:
                                    holder.card1Lock.setImageResource(0);
                            }

                            holder.card1Emoji.setImageResource(0);

                            // load image with Glide
                            Glide.with(context).load(AppClass.applicationPrefs.getString("fileserver", "https://fileserver.example/") + contentCursor.getString(contentCursor.getColumnIndexOrThrow("image"))).into(holder.card1Background);
                        }else{
                            // A title no longer present in content4 hides the card for this row.
                            holder.contentBlock.setVisibility(View.GONE);
                        }

                        contentCursor.close();
                    }

                    // mark done
                    holder.timelineDotIV.setImageResource(R.drawable.ic_check_white_24dp);
                    // Whenever the statistic row is found, its dot ends up filled with a check,
                    // whichever form was shown.
                    holder.timelineDotIV.setBackgroundResource(R.drawable.timeline_circle_filled_done);
                }

                cursor.close();
                break;
        }
    }

    /**
     * Fills the header only when a non-empty userid is stored; otherwise the header views keep
     * whatever they last showed.
     */
    private void setupProfile(ProfileActivityAdapter.CustomViewHolder holder, int streakCount, int totalStatsCount, int totalMinutesStatsCount, int longestStreakCount){
        if(!AppClass.applicationPrefs.getString("userid", "").equals("")){
            // Built for each header bind; the tracked achievement is fetched here but its result
            // is not read in this method.
            AchievementsData achievements = new AchievementsData(context);

            achievements.getCurrentlyTrackingAchievement();

            // load cover with Glide
            Glide.with(context).load(AppClass.applicationPrefs.getString("usercoverURL", "")).signature(new ObjectKey(System.currentTimeMillis())).diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.profileCover);
            // load picture with Glide
            Glide.with(context).load(AppClass.applicationPrefs.getString("userpictureURL", "")).signature(new ObjectKey(System.currentTimeMillis())).diskCacheStrategy(DiskCacheStrategy.NONE).apply(RequestOptions.circleCropTransform()).placeholder(R.drawable.circle_grey30).error(R.drawable.circle_grey30).into(holder.profilePicture);

            // Either flag counts as premium for the label, the same pair used in the locked
            // checks.
            if(AppClass.applicationPrefs.getBoolean("active_premium_subscription", false) || AppClass.applicationPrefs.getBoolean("initial_free_access", false)){
                holder.premiumLabel.setVisibility(View.VISIBLE);
                holder.nonPremiumLabel.setVisibility(View.GONE);
            }else{
                holder.premiumLabel.setVisibility(View.GONE);
                holder.nonPremiumLabel.setVisibility(View.VISIBLE);
            }

            holder.profileTitle.setText(AppClass.applicationPrefs.getString("username", ""));

            // With no stored goal text the subtitle prompts the user to set one.
            if(AppClass.applicationPrefs.getString("goalText", "").equals("")){
                holder.profileSubtitle.setText("Edit profile to set a motivation for yourself");
            }else{
                holder.profileSubtitle.setText(AppClass.applicationPrefs.getString("goalText", ""));
            }

            // Counts are shown as given, such as 3 becoming "3 day" and 45 becoming "45 mins".
            holder.streakStat.setText(streakCount + " day");
            holder.countStat.setText(String.valueOf(totalStatsCount));
            holder.totalMinutesStats.setText(totalMinutesStatsCount + " mins");
            holder.streakLongestStat.setText(longestStreakCount + " day");
        }
    }

    /**
     * Fixed at construction; see length.
     */
    public int getItemCount() {
        return length;
    }

    /**
     * Holds every view of the shared template so any row can switch between the header,
     * placeholder, journal, mood and content blocks.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {

        private ImageView profileCover;
        private ImageView profilePicture;
        private TextView premiumLabel;
        private TextView nonPremiumLabel;
        private TextView profileTitle;
        private TextView profileSubtitle;
        private TextView profileEdit;
        private TextView streakStat;
        private TextView countStat;
        private TextView totalMinutesStats;
        private TextView streakLongestStat;
        private TextView filter1;
        private TextView filter3;

        RelativeLayout profileBlock;
        LinearLayout noHistoryPlaceholder;
        RelativeLayout contentBlock;
        RelativeLayout moodBlock;
        RelativeLayout journalBlock;

        TextView contentTime;
        TextView moodTime;
        TextView journalTime;

        ImageView timelineDotIV;
        ImageView timelineDotIVMood;
        ImageView timelineDotIVJournal;

        CardView card1;
        ImageView card1Background;
        ImageView card1Lock;
        ImageView card1Emoji;
        TextView card1Title;
        TextView card1Type;

        ImageView moodIcon;

        TextView journalTitle;
        TextView journalText;

        View bottomPadding;

        /**
         * Looks up every view once per holder so binds only set values and visibility.
         */
        private CustomViewHolder(View v) {
            super(v);

            noHistoryPlaceholder = v.findViewById(R.id.noHistoryPlaceholder);
            profileBlock = v.findViewById(R.id.profileBlock);
            profileCover = v.findViewById(R.id.profileCover);
            profilePicture = v.findViewById(R.id.profilePicture);
            premiumLabel = v.findViewById(R.id.premiumLabel);
            nonPremiumLabel = v.findViewById(R.id.nonPremiumLabel);
            profileTitle = v.findViewById(R.id.profileTitle);
            profileSubtitle = v.findViewById(R.id.profileSubtitle);
            profileEdit = v.findViewById(R.id.profileEdit);
            streakStat = v.findViewById(R.id.streakStat);
            countStat = v.findViewById(R.id.countStat);
            totalMinutesStats = v.findViewById(R.id.totalMinutesStats);
            streakLongestStat = v.findViewById(R.id.streakLongestStat);
            filter1 = v.findViewById(R.id.filter1);
            filter3 = v.findViewById(R.id.filter3);
            contentBlock = v.findViewById(R.id.contentBlock);
            contentTime = v.findViewById(R.id.contentTime);
            timelineDotIV = v.findViewById(R.id.timelineDotIV);
            card1 = v.findViewById(R.id.card1);
            card1Background = v.findViewById(R.id.card1Background);
            card1Lock = v.findViewById(R.id.card1Lock);
            card1Emoji = v.findViewById(R.id.card1Emoji);
            card1Title = v.findViewById(R.id.card1Title);
            card1Type = v.findViewById(R.id.card1Type);
            moodBlock = v.findViewById(R.id.moodBlock);
            moodTime = v.findViewById(R.id.moodTime);
            timelineDotIVMood = v.findViewById(R.id.timelineDotIVMood);
            moodIcon = v.findViewById(R.id.moodIcon);
            journalBlock = v.findViewById(R.id.journalBlock);
            journalTime = v.findViewById(R.id.journalTime);
            timelineDotIVJournal = v.findViewById(R.id.timelineDotIVJournal);
            journalTitle = v.findViewById(R.id.journalTitle);
            journalText = v.findViewById(R.id.journalText);
            bottomPadding = v.findViewById(R.id.bottomPadding);

            // Only the profile edit button uses this holder as its click listener; the other
            // listeners are set during bind.
            profileEdit.setOnClickListener(this);
        }

        /**
         * Starts the edit screen straight from the view's context without going through the
         * adapter callback.
         */
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if(id == R.id.profileEdit) {
                Intent intent = new Intent(view.getContext(), ProfileEditActivity.class);
                view.getContext().startActivity(intent);
            }
        }
    }
}
