/*
 * Builds the profile tab's activity timeline for a RecyclerView. The constructor runs one UNION
 * query over journal entries, play history and session statistics, newest first, and keeps only a
 * type and id for each row. onBindViewHolder then re-reads each row by id and shows one of three
 * blocks in a shared layout. The first row also carries the profile header, which setupProfile
 * fills from preferences and the counts passed in. Clicks are passed to the IOnAdapterItemReact
 * callback as an action string plus a String array, except the edit button, which the view holder
 * handles itself.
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

import org.valravel.deepmeditation.AppClass;
import org.valravel.deepmeditation.Custom.IOnAdapterItemReact;
import org.valravel.deepmeditation.Data.AchievementsData;
import org.valravel.deepmeditation.Data.MoodsData;
import org.valravel.deepmeditation.R;
import org.valravel.deepmeditation.Tabs.Profile.ProfileEditActivity;
import org.valravel.deepmeditation.Tools.TimeTool;

/**
 * Every row is inflated from the same template, which holds the profile header, an empty-history
 * placeholder and content, mood and journal blocks. Binding decides which of these are visible, so
 * every branch must set each block's visibility explicitly, or a recycled holder would show views
 * left over from another row.
 */
public class ProfileStatisticsAdapter extends RecyclerView.Adapter<ProfileStatisticsAdapter.CustomViewHolder> {

    private Context context;

    private int length;

    /**
     * Receives "updateFilter", "launch_timer", "launch_breathe" and "launch_content" actions. For
     * launch_content the array is {type, id, premiumLocked as "true"/"false"}.
     */
    private IOnAdapterItemReact callback;
    /**
     * Shared by the constructor and every bind. Each use assigns a fresh query result to it and
     * closes it before returning.
     */
    Cursor cursor;

    /**
     * One {rowType, rowID} pair per timeline row, in display order, so the adapter position
     * indexes it directly.
     */
    ArrayList<String[]> history = new ArrayList<>();

    /**
     * Set when the query yields no rows. The adapter then reports one item, which shows only the
     * header and the placeholder.
     */
    boolean noItems = false;
    /**
     * Header figures supplied by the caller. They are stored as given and only rendered as text in
     * setupProfile.
     */
    int streakCount, totalStatsCount, totalMinutesStatsCount, longestStreakCount;

    /**
     * Runs its queries on the calling thread and fills history before the RecyclerView asks for
     * getItemCount, so the list is fixed for the adapter's lifetime. A new adapter is needed to
     * show new rows.
     */
    public ProfileStatisticsAdapter(Context context, int streakCount,int totalStatsCount, int totalMinutesStatsCount, int longestStreakCount, IOnAdapterItemReact callback) {
        this.context = context;
        this.length = 0;
        this.callback = callback;

        // Content titles seen in history rows that have not yet been matched with a statistic row.
        // Each title is held at most once.
        ArrayList<String> stopSkipStatistic = new ArrayList<>();

        // The four branches are mapped onto one shape, timestamp/row_type/row_id/column1-4, so
        // UNION can merge and sort them. Journal rows with thoughts become "reflection". Journal
        // rows without thoughts and with a mood other than -3000 become "mood". Statistic rows
        // need a non-empty extratwo. Deleted journal rows are excluded. UNION also drops rows that
        // are identical in every selected column.
        cursor = AppClass.applicationDatabase.rawQuery("SELECT timestamp AS timestamp, 'reflection' AS row_type, id AS row_id, title AS column1, subtitle AS column2, thoughts AS column3, mood AS column4 FROM journal3 WHERE thoughts <> '' AND deleted='0' UNION SELECT timestamp AS timestamp, 'mood' AS row_type, id AS row_id, title AS column1, subtitle AS column2, thoughts AS column3, mood AS column4 FROM journal3 WHERE thoughts = '' AND mood <> -3000 AND deleted='0' UNION SELECT timestamp AS timestamp, 'history' AS row_type, history_id_local AS row_id, type AS column1, uid AS column2, uid AS column3, uid AS column4 FROM history2 UNION SELECT timeInMS AS timestamp, 'statistic' AS row_type, id AS row_id, durationInS AS column1, extraone AS column2, extratwo AS column3, extrathree AS column4 FROM statistics WHERE extratwo <> '' ORDER BY timestamp DESC", null);

        // Rows are walked in descending timestamp order. A history row is therefore processed
        // before any older statistic row, and only older statistics can be matched against its
        // title.
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);

            String rowType = cursor.getString(cursor.getColumnIndexOrThrow("row_type"));
            String rowID = cursor.getString(cursor.getColumnIndexOrThrow("row_id"));

            String titleToCheck = "";
            // For a history row, column2 holds the content uid. It is resolved to the title stored
            // in content4 so it can be compared with a statistic's extratwo, which holds a title
            // rather than a uid.
            if(rowType.equals("history")) {
                Cursor contentCursor = AppClass.applicationDatabase.rawQuery("SELECT * FROM content4 WHERE uid = ? LIMIT 1", new String[]{cursor.getString(cursor.getColumnIndexOrThrow("column2"))});
                if (contentCursor.moveToFirst()) {
                    titleToCheck = contentCursor.getString(contentCursor.getColumnIndexOrThrow("title"));
                    // Because titles are not added twice, two history rows for the same content
                    // only hide one statistic. For example, history A, history A, then stat A
                    // gives list [A]. The stat is skipped, and a second, older stat A would then
                    // be shown.
                    if (!stopSkipStatistic.contains(titleToCheck)) stopSkipStatistic.add(titleToCheck);
                }
                contentCursor.close();
            }

            // A statistic row matching an earlier history entry's title is skipped once
            if(rowType.equals("statistic")) {
                // column3 is extratwo in the statistic branch, the same value that
                // onBindViewHolder later uses to find the content card.
                String statTitle = cursor.getString(cursor.getColumnIndexOrThrow("column3"));

                boolean isFound = false;
                // The list is modified inside the for-each, but the loop breaks right after the
                // removal, so iteration never continues over the changed list.
                for(String title : stopSkipStatistic) {
                    if(title.equals(statTitle)) {
                        stopSkipStatistic.remove(title);
                        isFound = true;
                        break;
                    }
                }
                if(isFound) continue;
            }

            // History rows and unmatched statistics, reflections and moods all land here. A
            // history row whose uid has no content4 match is still added, and binding then hides
            // its blocks.
            String[] data = {rowType, rowID};
            history.add(data);
        }

        cursor.close();
        this.length = history.size();

        // With zero rows, length becomes 1 so RecyclerView still binds one position. That position
        // is drawn by the noItems branch, which never reads history.
        if (this.length == 0) {
            this.noItems = true;
            this.length = 1;
        }

        this.streakCount = streakCount;
        this.totalStatsCount = totalStatsCount;
        this.totalMinutesStatsCount = totalMinutesStatsCount;
        this.longestStreakCount = longestStreakCount;
    }

    @Override
    public ProfileStatisticsAdapter.CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself. Passing parent
        // still lets the layout params from the template apply.
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_profile_statistics, parent, false);
        return new ProfileStatisticsAdapter.CustomViewHolder(layoutView);
    }

    @Override
    public void onBindViewHolder(ProfileStatisticsAdapter.CustomViewHolder holder, int position) {
        // The empty-state row shows the header and the placeholder and hides all three content
        // blocks. history is never read here, since it is empty.
        if (noItems) {
            holder.profileBlock.setVisibility(View.VISIBLE);
            setupProfile(holder, streakCount, totalStatsCount, totalMinutesStatsCount, longestStreakCount);

            // The three filter views send their filter name through the callback. The owner of the
            // callback decides what each filter shows.
            holder.filter1.setOnClickListener(view -> callback.onAdapterItemClick("updateFilter", new String[]{"Activity" }));

            holder.filter2.setOnClickListener(view -> callback.onAdapterItemClick("updateFilter", new String[]{ "Statistics"}));

            holder.filter3.setOnClickListener(view -> callback.onAdapterItemClick("updateFilter", new String[]{ "Achievements" }));

            holder.noHistoryPlaceholder.setVisibility(View.VISIBLE);

            holder.contentBlock.setVisibility(View.GONE);
            holder.moodBlock.setVisibility(View.GONE);
            holder.journalBlock.setVisibility(View.GONE);

        } else {
            // The header sits above the first timeline entry inside the same row, so position 0
            // renders both the header and history.get(0). Later positions hide the header.
            if(position == 0) {
                holder.profileBlock.setVisibility(View.VISIBLE);
                setupProfile(holder, streakCount, totalStatsCount, totalMinutesStatsCount, longestStreakCount);

                holder.filter1.setOnClickListener(view -> callback.onAdapterItemClick("updateFilter", new String[]{"Activity" }));

                holder.filter2.setOnClickListener(view -> callback.onAdapterItemClick("updateFilter", new String[]{ "Statistics"}));

                holder.filter3.setOnClickListener(view -> callback.onAdapterItemClick("updateFilter", new String[]{ "Achievements" }));

            } else {
                holder.profileBlock.setVisibility(View.GONE);
            }

            // The placeholder is only for the empty state. It is hidden here because a recycled
            // holder may have been the empty row.
            holder.noHistoryPlaceholder.setVisibility(View.GONE);

            // Resets the journal dot to the default check mark for every bind. The reflection
            // branch may replace it with a mood drawable, and without this reset a recycled holder
            // would keep the previous mood.
            holder.timelineDotIVJournal.setImageResource(R.drawable.ic_check_white_24dp);
            holder.timelineDotIVJournal.setBackgroundResource(R.drawable.timeline_circle_filled_done);

            // Each case below re-queries its source table by row id. If that lookup finds nothing,
            // the case leaves the block visibility of the previous bind in place.
            String[] data = history.get(position);
            String rowType = data[0];
            String rowID = data[1];

            switch(rowType) {
                case "statistic":
                    // Statistic ids come from statistics.id. The display data is read fresh here
                    // rather than from the constructor's UNION result.
                    cursor = AppClass.applicationDatabase.rawQuery("SELECT * FROM statistics WHERE id = ? LIMIT 1", new String[]{rowID});
                    if (cursor.moveToFirst()) {

                        // timeInMS is read as a string and parsed as a long millisecond timestamp.
                        // A non-numeric value throws NumberFormatException from the bind.
                        long timestamp = Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow("timeInMS")));
                        holder.contentTime.setText(TimeTool.timestampToTime(timestamp) + " \u00B7 " + TimeTool.timestampToDate(timestamp));
                        holder.moodBlock.setVisibility(View.GONE);
                        holder.journalBlock.setVisibility(View.GONE);
                        holder.contentBlock.setVisibility(View.VISIBLE);

                        // Only the last adapter position gets the extra bottom spacer. For
                        // example, with length 5, position 4 shows it and positions 0-3 hide it.
                        if((position + 1) == length) {
                            holder.bottomPadding.setVisibility(View.VISIBLE);
                        } else {
                            holder.bottomPadding.setVisibility(View.GONE);
                        }

                        holder.card1Emoji.setImageResource(0);

                        holder.timelineDotIV.setVisibility(View.VISIBLE);

                        String contentTitle = cursor.getString(cursor.getColumnIndexOrThrow("extratwo"));
                        // extratwo selects the card. Two fixed labels mark built-in timer and
                        // breathing sessions. Any other non-null value is treated as a content4
                        // title, and null leaves the card's text fields as they were.
                        if (contentTitle != null && contentTitle.equals("Timer Session")) {
                            int duration = cursor.getInt(cursor.getColumnIndexOrThrow("durationInS"));
                            holder.moodBlock.setVisibility(View.GONE);
                            holder.journalBlock.setVisibility(View.GONE);
                            holder.contentBlock.setVisibility(View.VISIBLE);

                            holder.contentBlock.setOnClickListener(view -> callback.onAdapterItemClick("launch_timer", null));

                            // durationInS is formatted by TimeTool.secondsToTime and suffixed with
                            // " Session" to form the card title.
                            holder.card1Title.setText(TimeTool.secondsToTime(duration) + " Session");
                            holder.card1Type.setText("Timed Meditation");
                            holder.card1Lock.setImageResource(R.drawable.ic_timer_black_48dp);
                            holder.card1Emoji.setImageResource(0);

                            // The thumbnail URL is the "fileserver" preference, or its built-in
                            // default, with a fixed file name appended.
                            Glide.with(context).load(AppClass.applicationPrefs.getString("fileserver", "https://files.example/") + "timer_thumbnail.png").into(holder.card1Background);

                        } else if (contentTitle != null && contentTitle.equals("Breathing Session")) {

                            holder.moodBlock.setVisibility(View.GONE);
                            holder.journalBlock.setVisibility(View.GONE);
                            holder.contentBlock.setVisibility(View.VISIBLE);

                            holder.contentBlock.setOnClickListener(view -> callback.onAdapterItemClick("launch_breathe", null));

                            holder.card1Title.setText(contentTitle);
                            holder.card1Type.setText("Breathe");
                            holder.card1Lock.setImageResource(R.drawable.icon_breathe);
                            holder.card1Emoji.setImageResource(0);

                            Glide.with(context).load(AppClass.applicationPrefs.getString("fileserver", "https://files.example/") + "breathing_bubble_template.png").into(holder.card1Background);
                        } else {
                            if (contentTitle != null) {
                                // Matching is by exact title and takes the first row. If two
                                // content items share a title, the first returned row decides the
                                // card.
                                Cursor contentCursor = AppClass.applicationDatabase.rawQuery("SELECT * FROM content4 WHERE title = ? LIMIT 1", new String[]{contentTitle});
                                if (contentCursor.moveToFirst()) {

                                    holder.moodBlock.setVisibility(View.GONE);
                                    holder.journalBlock.setVisibility(View.GONE);
                                    holder.contentBlock.setVisibility(View.VISIBLE);

                                    // An item is locked only if it is marked premium (value 1) and
                                    // neither the subscription flag nor the free-access flag is
                                    // set. For example, premium=1 with initial_free_access=true
                                    // gives false.
                                    boolean premiumLocked = (contentCursor.getInt(contentCursor.getColumnIndexOrThrow("premium")) == 1) && !AppClass.applicationPrefs.getBoolean("active_premium_subscription", false) && !AppClass.applicationPrefs.getBoolean("initial_free_access", false);

                                    // The click data is stored on the view's tag, and the listener
                                    // reads the tag at click time. A recycled holder therefore
                                    // always reports the row it is currently bound to.
                                    String[] data2 = {contentCursor.getString(contentCursor.getColumnIndexOrThrow("type")), contentCursor.getString(contentCursor.getColumnIndexOrThrow("uid")), String.valueOf(premiumLocked)};
                                    holder.contentBlock.setTag(data2);

                                    holder.contentBlock.setOnClickListener(view -> callback.onAdapterItemClick("launch_content", (String[]) view.getTag()));

                                    holder.card1Title.setText(contentCursor.getString(contentCursor.getColumnIndexOrThrow("title")));
                                    String type = contentCursor.getString(contentCursor.getColumnIndexOrThrow("type"));
                                    holder.card1Type.setText(type);
                                    // The content type picks the corner icon. Unknown types clear
                                    // it with resource 0, so no stale icon stays from a recycled
                                    // row.
                                    switch (type) {
                                        case "youtube":
                                            holder.card1Lock.setImageResource(R.drawable.play_black);
                                            break;
                                        case "breathe":
                                            holder.card1Lock.setImageResource(R.drawable.ic_breathe);
                                            break;
                                        case "meditation":
                                            holder.card1Lock.setImageResource(R.drawable.ic_meditate_empty);
                                            break;
                                        case "journal":
                                            holder.card1Lock.setImageResource(R.drawable.ic_journal_empty);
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
                                        default:
                                            holder.card1Lock.setImageResource(0);
                                            break;
                                    }
                                    holder.card1Emoji.setImageResource(0);

                                    // The image column holds a file name relative to the
                                    // "fileserver" preference value.
                                    Glide.with(context).load(AppClass.applicationPrefs.getString("fileserver", "https://files.example/") + contentCursor.getString(contentCursor.getColumnIndexOrThrow("image"))).into(holder.card1Background);
                                } else {
                                    // When the title has no content4 match, only the content block
                                    // is hidden. The mood and journal blocks keep whatever
                                    // visibility they had.
                                    holder.contentBlock.setVisibility(View.GONE);
                                }
                                contentCursor.close();
                            }
                        }
                    }
                    cursor.close();
                    break;

                case "reflection":
                    // Reflections are journal3 rows with non-empty thoughts. The full entry is
                    // reloaded here for title, text and mood.
                    cursor = AppClass.applicationDatabase.rawQuery("SELECT * FROM journal3 WHERE id = ? LIMIT 1", new String[]{rowID});
                    if (cursor.moveToFirst()) {

                        long timestamp = Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow("timestamp")));
                        holder.journalTime.setText(TimeTool.timestampToTime(timestamp) + " \u00B7 " + TimeTool.timestampToDate(timestamp));
                        holder.moodBlock.setVisibility(View.GONE);
                        holder.journalBlock.setVisibility(View.VISIBLE);
                        holder.contentBlock.setVisibility(View.GONE);

                        // The journal row's id is sent with type "reflection" and a fixed "false"
                        // lock flag, so journal entries are never treated as premium-locked.
                        String[] data2 = {"reflection", rowID, "false"};
                        holder.journalBlock.setTag(data2);

                        holder.journalBlock.setOnClickListener(view -> callback.onAdapterItemClick("launch_content", (String[]) view.getTag()));

                        if((position + 1) == length) {
                            holder.bottomPadding.setVisibility(View.VISIBLE);
                        } else {
                            holder.bottomPadding.setVisibility(View.GONE);
                        }

                        String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                        String text = cursor.getString(cursor.getColumnIndexOrThrow("thoughts"));

                        // A null or empty stored title is shown as "Journal entry". The thoughts
                        // text is shown as stored.
                        if (title == null || title.equals("")) title = "Journal entry";

                        holder.journalTitle.setText(title);

                        holder.journalText.setText(text);

                        int moodID = cursor.getInt(cursor.getColumnIndexOrThrow("mood"));
                        // When the entry has a mood other than -3000, the check-mark icon is
                        // cleared and the mood's drawable becomes the dot's background, replacing
                        // the default set earlier in this bind.
                        if (moodID != -3000) {
                            MoodsData moodsData = new MoodsData();
                            MoodsData.Mood mood = moodsData.getMood(moodID);

                            holder.timelineDotIVJournal.setImageResource(0);
                            holder.timelineDotIVJournal.setBackgroundResource(mood.drawable);
                        }
                    }
                    cursor.close();
                    break;

                case "mood":
                    // Mood rows are journal3 rows without thoughts, so the lookup is the same
                    // table and id as for reflections, but the mood block is shown instead.
                    cursor = AppClass.applicationDatabase.rawQuery("SELECT * FROM journal3 WHERE id = ? LIMIT 1", new String[]{rowID});
                    if (cursor.moveToFirst()) {

                        long timestamp = Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow("timestamp")));
                        holder.moodTime.setText(TimeTool.timestampToTime(timestamp) + " \u00B7 " + TimeTool.timestampToDate(timestamp));
                        holder.moodBlock.setVisibility(View.VISIBLE);
                        holder.journalBlock.setVisibility(View.GONE);
                        holder.contentBlock.setVisibility(View.GONE);

                        // Mood-only entries open through the same "reflection" launch path as full
                        // journal entries.
                        String[] data2 = {"reflection", rowID, "false"};
                        holder.moodBlock.setTag(data2);

                        holder.moodBlock.setOnClickListener(view -> callback.onAdapterItemClick("launch_content", (String[]) view.getTag()));

                        if((position + 1) == length) {
                            holder.bottomPadding.setVisibility(View.VISIBLE);
                        } else {
                            holder.bottomPadding.setVisibility(View.GONE);
                        }

                        // The stored mood id is mapped through MoodsData to a drawable, which
                        // Glide loads into the mood icon.
                        int moodID = cursor.getInt(cursor.getColumnIndexOrThrow("mood"));
                        MoodsData moodsData = new MoodsData();
                        MoodsData.Mood mood = moodsData.getMood(moodID);

                        Glide.with(context).load(mood.drawable).into(holder.moodIcon);
                    }
                    cursor.close();
                    break;

                case "history":
                    // history2 is keyed by history_id_local, the value the UNION exposed as row_id
                    // for history rows.
                    cursor = AppClass.applicationDatabase.rawQuery("SELECT * FROM history2 WHERE history_id_local = ? LIMIT 1", new String[]{rowID});
                    if (cursor.moveToFirst()) {

                        long timestamp = Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow("timestamp")));
                        holder.contentTime.setText(TimeTool.timestampToTime(timestamp) + " \u00B7 " + TimeTool.timestampToDate(timestamp));

                        // The uid points into content4. The card is built from that content row,
                        // while the timestamp comes from the history row.
                        String contentID = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
                        Cursor contentCursor = AppClass.applicationDatabase.rawQuery("SELECT * FROM content4 WHERE uid = ? LIMIT 1", new String[]{contentID});
                        if (contentCursor.moveToFirst()) {
                            holder.moodBlock.setVisibility(View.GONE);
                            holder.journalBlock.setVisibility(View.GONE);
                            holder.contentBlock.setVisibility(View.VISIBLE);

                            boolean premiumLocked = (contentCursor.getInt(contentCursor.getColumnIndexOrThrow("premium")) == 1) && !AppClass.applicationPrefs.getBoolean("active_premium_subscription", false) && !AppClass.applicationPrefs.getBoolean("initial_free_access", false);

                            // contentID is used here, while the statistic branch takes uid from
                            // content4. Both identify the same content4 row.
                            String[] data2 = {contentCursor.getString(contentCursor.getColumnIndexOrThrow("type")), contentID, String.valueOf(premiumLocked)};
                            holder.contentBlock.setTag(data2);

                            holder.contentBlock.setOnClickListener(view -> callback.onAdapterItemClick("launch_content", (String[]) view.getTag()));

                            if ((position + 1) == length) {
                                holder.bottomPadding.setVisibility(View.VISIBLE);
                            } else {
                                holder.bottomPadding.setVisibility(View.GONE);
                            }

                            holder.card1Emoji.setImageResource(0);

                            holder.timelineDotIV.setVisibility(View.VISIBLE);

                            holder.card1Title.setText(contentCursor.getString(contentCursor.getColumnIndexOrThrow("title")));
                            String type = contentCursor.getString(contentCursor.getColumnIndexOrThrow("type"));
                            holder.card1Type.setText(type);
                            switch (type) {
                                case "youtube":
                                    holder.card1Lock.setImageResource(R.drawable.play_black);
                                    break;
                                case "breathe":
                                    holder.card1Lock.setImageResource(R.drawable.ic_breathe);
                                    break;
                                case "meditation":
                                    holder.card1Lock.setImageResource(R.drawable.ic_meditate_empty);
                                    break;
                                case "journal":
                                    holder.card1Lock.setImageResource(R.drawable.ic_journal_empty);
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
                                default:
                                    holder.card1Lock.setImageResource(0);
                                    break;
                            }
                            holder.card1Emoji.setImageResource(0);

                            Glide.with(context).load(AppClass.applicationPrefs.getString("fileserver", "https://files.example/") + contentCursor.getString(contentCursor.getColumnIndexOrThrow("image"))).into(holder.card1Background);
                        } else {
                            // A history row whose content no longer exists in content4 hides all
                            // three blocks. The row then shows nothing, or only the header at
                            // position 0.
                            holder.moodBlock.setVisibility(View.GONE);
                            holder.journalBlock.setVisibility(View.GONE);
                            holder.contentBlock.setVisibility(View.GONE);
                        }
                        contentCursor.close();
                    }
                    cursor.close();
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // At least 1, because the constructor replaces an empty history with the single
        // placeholder row.
        return this.length;
    }

    /**
     * Nothing is filled in when the "userid" preference is empty, so the header keeps the
     * template's defaults or the values left by an earlier bind.
     */
    private void setupProfile(CustomViewHolder holder, int streakCount, int totalStatsCount, int totalMinutesStatsCount, int longestStreakCount) {
        if (!AppClass.applicationPrefs.getString("userid", "").equals("")) {

            AchievementsData achievementsData = new AchievementsData(context);
            achievementsData.getCurrentlyTrackingAchievement();

            // The signature changes on every call and disk caching is off, so the cover and
            // picture are fetched again on each bind. A picture changed in the edit screen
            // therefore shows up without a stale cached copy.
            Glide.with(context).load(AppClass.applicationPrefs.getString("usercoverURL","")).signature(new ObjectKey(System.currentTimeMillis())).diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.profileCover);

            Glide.with(context).load(AppClass.applicationPrefs.getString("userpictureURL","")).signature(new ObjectKey(System.currentTimeMillis())).diskCacheStrategy(DiskCacheStrategy.NONE).apply(RequestOptions.circleCropTransform()).placeholder(R.drawable.circle_grey30).error(R.drawable.circle_grey30).into(holder.profilePicture);

            // Uses the same two flags as the content lock. Either an active subscription or
            // initial free access shows the premium label.
            if (!AppClass.applicationPrefs.getBoolean("active_premium_subscription", false) && !AppClass.applicationPrefs.getBoolean("initial_free_access", false)) {
                holder.premiumLabel.setVisibility(View.GONE);
                holder.nonPremiumLabel.setVisibility(View.VISIBLE);
            } else {
                holder.premiumLabel.setVisibility(View.VISIBLE);
                holder.nonPremiumLabel.setVisibility(View.GONE);
            }

            holder.profileTitle.setText(AppClass.applicationPrefs.getString("username",""));

            if (AppClass.applicationPrefs.getString("goalText", "").equals("")) {
                holder.profileSubtitle.setText("Edit profile to set a motivation for yourself");
            } else {
                holder.profileSubtitle.setText(AppClass.applicationPrefs.getString("goalText", ""));
            }

            // Counts are shown with fixed unit words. For example, streakCount 1 shows "1 day" and
            // totalMinutesStatsCount 90 shows "90 mins".
            holder.streakStat.setText(streakCount + " day");
            holder.countStat.setText(String.valueOf(totalStatsCount));
            holder.totalMinutesStats.setText(totalMinutesStatsCount + " mins");
            holder.streakLongestStat.setText(longestStreakCount + " day");
        }
    }


    /**
     * Looks up every sub-view of the shared template once per holder so binds can toggle them
     * without further findViewById calls.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        LinearLayout noHistoryPlaceholder;

        RelativeLayout profileBlock;
        private ImageView profileCover, profilePicture;
        private TextView premiumLabel, nonPremiumLabel, profileTitle, profileSubtitle, profileEdit, streakStat, countStat,  totalMinutesStats, streakLongestStat;

        private TextView filter1, filter2, filter3;

        RelativeLayout contentBlock;
        TextView contentTime;
        ImageView timelineDotIV;
        CardView card1;
        ImageView card1Background, card1Lock, card1Emoji;
        TextView card1Title, card1Type;

        RelativeLayout moodBlock;
        TextView moodTime;
        ImageView timelineDotIVMood, moodIcon;

        RelativeLayout journalBlock;
        TextView journalTime;
        ImageView timelineDotIVJournal;
        TextView journalTitle, journalText;

        View bottomPadding;

        private CustomViewHolder(View view) {
            super(view);

            noHistoryPlaceholder = view.findViewById(R.id.noHistoryPlaceholder);

            profileBlock = view.findViewById(R.id.profileBlock);
            profileCover = view.findViewById(R.id.profileCover);
            profilePicture = view.findViewById(R.id.profilePicture);
            premiumLabel = view.findViewById(R.id.premiumLabel);
            nonPremiumLabel = view.findViewById(R.id.nonPremiumLabel);
            profileTitle = view.findViewById(R.id.profileTitle);
            profileSubtitle = view.findViewById(R.id.profileSubtitle);
            profileEdit = view.findViewById(R.id.profileEdit);
            streakStat = view.findViewById(R.id.streakStat);
            countStat = view.findViewById(R.id.countStat);
            totalMinutesStats = view.findViewById(R.id.totalMinutesStats);
            streakLongestStat = view.findViewById(R.id.streakLongestStat);

            filter1 = view.findViewById(R.id.filter1);
            filter2 = view.findViewById(R.id.filter2);
            filter3 = view.findViewById(R.id.filter3);

            contentBlock = view.findViewById(R.id.contentBlock);
            contentTime = view.findViewById(R.id.contentTime);
            timelineDotIV = view.findViewById(R.id.timelineDotIV);
            card1 = view.findViewById(R.id.card1);
            card1Background = view.findViewById(R.id.card1Background);
            card1Lock = view.findViewById(R.id.card1Lock);
            card1Emoji = view.findViewById(R.id.card1Emoji);
            card1Title = view.findViewById(R.id.card1Title);
            card1Type = view.findViewById(R.id.card1Type);

            moodBlock = view.findViewById(R.id.moodBlock);
            moodTime = view.findViewById(R.id.moodTime);
            timelineDotIVMood = view.findViewById(R.id.timelineDotIVMood);
            moodIcon = view.findViewById(R.id.moodIcon);

            journalBlock = view.findViewById(R.id.journalBlock);
            journalTime = view.findViewById(R.id.journalTime);
            timelineDotIVJournal = view.findViewById(R.id.timelineDotIVJournal);
            journalTitle = view.findViewById(R.id.journalTitle);
            journalText = view.findViewById(R.id.journalText);

            bottomPadding = view.findViewById(R.id.bottomPadding);

            // Only the profile edit button uses the holder's own listener. All other clicks are
            // wired in onBindViewHolder and go through the adapter callback.
            profileEdit.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            int id = v.getId();

            // The id check keeps this handler limited to the edit button. It starts the profile
            // edit screen from the view's own context rather than the adapter's.
            if (id == R.id.profileEdit) {
                Intent i = new Intent(v.getContext(), ProfileEditActivity.class);
                v.getContext().startActivity(i);
            }
        }
    }
}
