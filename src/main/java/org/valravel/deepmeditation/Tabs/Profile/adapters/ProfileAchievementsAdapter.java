/*
 * Feeds a RecyclerView with one profile header row followed by one row for each stored
 * achievement. The constructor reads the stored achievement string from shared preferences, picks
 * the next badge to track, and builds achievementsList from the stored entries minus that badge,
 * in reverse order. onBindViewHolder draws row 0 as the profile header with the tracked badge's
 * progress, and each later row as a completed badge. setupProfile fills the header from
 * preferences. Header filter taps go back through the callback, and the edit link opens
 * ProfileEditActivity.
 */
package org.valravel.deepmeditation.Tabs.Profile.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.valravel.deepmeditation.AppClass;
import org.valravel.deepmeditation.Custom.IOnAdapterItemReact;
import org.valravel.deepmeditation.Data.AchievementsData;
import org.valravel.deepmeditation.R;
import org.valravel.deepmeditation.Tabs.Profile.ProfileEditActivity;

public class ProfileAchievementsAdapter extends RecyclerView.Adapter<ProfileAchievementsAdapter.CustomViewHolder> {
    private Context context;
    private IOnAdapterItemReact callback;
    /**
     * Row count. The constructor's scan counts up one per badge found, then it is reset at the end
     * to achievementsList.length + 1, so it always includes the header row.
     */
    private int length;
    String[] achievementsList;

    /**
     * achievements first collects the badges found, then is replaced by the stored string with the
     * tracked badge removed. currentAchievement is the badge shown as in progress: badge1 when
     * nothing matches, and "none" only when both badge9 and badge_streak_9 are stored.
     */
    String achievements = "", currentAchievement = "badge1";

    int streakCount;
    int totalStatsCount;
    int totalMinutesStatsCount;
    int longestStreakCount;
    /**
     * Passed straight to the header's circular progress bar; earned rows always show 100 instead.
     */
    float currentlyTrackingProgress;

    public ProfileAchievementsAdapter(Context context, int streakCount, int totalStatsCount, int totalMinutesStatsCount, int longestStreakCount, float currentlyTrackingProgress, IOnAdapterItemReact callback) {
        this.context = context;
        this.length = 0;

        this.callback = callback;

        // Badges are tested by substring in a fixed order, and each match sets the target to the
        // following badge, so the last match decides it. With "badge1,badge3," stored, the target
        // becomes badge4.
        String userAchievements = AppClass.applicationPrefs.getString("userachievements", "");
        if(userAchievements.contains("badge1")) {
            achievements += "badge1,";
            currentAchievement = "badge2";
            length++;
        }
        if(userAchievements.contains("badge2")) {
            achievements += "badge2,";
            currentAchievement = "badge3";
            length++;
        }
        if(userAchievements.contains("badge3")) {
            achievements += "badge3,";
            currentAchievement = "badge4";
            length++;
        }
        if(userAchievements.contains("badge4")) {
            achievements += "badge4,";
            currentAchievement = "badge5";
            length++;
        }
        if(userAchievements.contains("badge5")) {
            achievements += "badge5,";
            currentAchievement = "badge6";
            length++;
        }
        if(userAchievements.contains("badge6")) {
            achievements += "badge6,";
            currentAchievement = "badge7";
            length++;
        }
        if(userAchievements.contains("badge7")) {
            achievements += "badge7,";
            currentAchievement = "badge8";
            length++;
        }
        if(userAchievements.contains("badge8")) {
            achievements += "badge8,";
            currentAchievement = "badge9";
            length++;
        }
        if(userAchievements.contains("badge9")) {
            achievements += "badge9,";
            currentAchievement = "badge_streak_1";
            length++;
        }
        // Streak badges move the target only once badge9 has been found in this scan; before that,
        // the target stays where the badge1 to badge9 checks left it.
        if(userAchievements.contains("badge_streak_1")) {
            achievements += "badge_streak_1,";
            if(achievements.contains("badge9"))
                currentAchievement = "badge_streak_2";
            length++;
        }
        if(userAchievements.contains("badge_streak_2")) {
            achievements += "badge_streak_2,";
            if(achievements.contains("badge9"))
                currentAchievement = "badge_streak_3";
            length++;
        }
        if(userAchievements.contains("badge_streak_3")) {
            achievements += "badge_streak_3,";
            if(achievements.contains("badge9"))
                currentAchievement = "badge_streak_4";
            length++;
        }
        if(userAchievements.contains("badge_streak_4")) {
            achievements += "badge_streak_4,";
            if(achievements.contains("badge9"))
                currentAchievement = "badge_streak_5";
            length++;
        }
        if(userAchievements.contains("badge_streak_5")) {
            achievements += "badge_streak_5,";
            if(achievements.contains("badge9"))
                currentAchievement = "badge_streak_6";
            length++;
        }
        if(userAchievements.contains("badge_streak_6")) {
            achievements += "badge_streak_6,";
            if(achievements.contains("badge9"))
                currentAchievement = "badge_streak_7";
            length++;
        }
        if(userAchievements.contains("badge_streak_7")) {
            achievements += "badge_streak_7,";
            if(achievements.contains("badge9"))
                currentAchievement = "badge_streak_8";
            length++;
        }
        if(userAchievements.contains("badge_streak_8")) {
            achievements += "badge_streak_8,";
            if(achievements.contains("badge9"))
                currentAchievement = "badge_streak_9";
            length++;
        }
        if(userAchievements.contains("badge_streak_9")) {
            achievements += "badge_streak_9,";
            if(achievements.contains("badge9"))
                currentAchievement = "none";
            length++;
        }
        // The string built above is discarded here. The list is the raw stored string minus the
        // tracked badge's entry, so stored order and any other stored entries are kept. Example:
        // stored "badge1,badge2," gives target badge3, nothing is removed, and achievementsList
        // becomes badge2, badge1 after the reversal below.
        achievements = userAchievements.replace(currentAchievement + ",", "");

        // split drops trailing empty strings, so "badge1,badge2," gives two entries. An empty
        // stored value gives no entries.
        achievementsList = achievements.isEmpty() ? new String[0] : achievements.split(",");
        // The list is backed by the array, so this reverses achievementsList in place
        List<String> list = Arrays.asList(achievementsList);
        Collections.reverse(list);
        // One extra row is added for the header: two listed badges give length 3, and an empty
        // stored value gives 1, the header alone.
        length = achievementsList.length + 1;

        this.streakCount = streakCount;
        this.totalStatsCount = totalStatsCount;
        this.totalMinutesStatsCount = totalMinutesStatsCount;
        this.longestStreakCount = longestStreakCount;
        this.currentlyTrackingProgress = currentlyTrackingProgress;
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row, the header included, inflates the same template; onBindViewHolder shows or
        // hides its profile and achievement blocks.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_profile_achievements, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ProfileAchievementsAdapter.CustomViewHolder holder, int position) {
        // Rows are recycled, so each branch sets the visibility of profileBlock, achievementBlock
        // and bottomPadding itself instead of relying on the view's previous bind.
        if(position == 0) {
            holder.profileBlock.setVisibility(View.VISIBLE);
            setupProfile(holder, streakCount, totalStatsCount, totalMinutesStatsCount, longestStreakCount);
            // Filter taps are reported to the callback as the action "updateFilter", with the
            // chosen filter name as the single argument.
            holder.filter1.setOnClickListener(v -> callback.onAdapterItemClick("updateFilter", new String[] { "Activity" }));
            holder.filter3.setOnClickListener(v -> callback.onAdapterItemClick("updateFilter", new String[] { "Achievements" }));
            holder.bottomPadding.setVisibility(View.GONE);

            // With nothing to track, the progress part of the header is hidden.
            if(currentAchievement.equals("none")) {
                holder.achievementBlock.setVisibility(View.GONE);
                return;
            }
            holder.achievementBlock.setVisibility(View.VISIBLE);

            // The tracked badge's image, title and subtitle come from AchievementsData. Its image
            // path is appended to the "fileserver" preference, with a built-in base used when that
            // preference is unset.
            AchievementsData.Achievement achievement = new AchievementsData(context).getAchievement(currentAchievement);

            holder.circularProgressAchievement.setProgress(currentlyTrackingProgress);
            Glide.with(context).load(AppClass.applicationPrefs.getString("fileserver", "https://files.example/") + achievement.image).into(holder.iconAchievement);
            holder.achievementTitle.setText(achievement.title);
            holder.achievementSubtitle.setText(achievement.subtitle);

            holder.timelineDotIVAchievement.setBackgroundResource(R.drawable.timeline_circle_filled);
            holder.timelineDotIVAchievement.setImageResource(R.drawable.whitecircle);
        }
        else {
            holder.profileBlock.setVisibility(View.GONE);
            holder.achievementBlock.setVisibility(View.VISIBLE);

            // Only the last row, at position length − 1, gets bottom padding; with length 3 that
            // is position 2.
            if(position + 1 == this.length)
                holder.bottomPadding.setVisibility(View.VISIBLE);
            else
                holder.bottomPadding.setVisibility(View.GONE);

            // Positions are offset by one for the header, so position 1 shows achievementsList[0],
            // which is the last stored entry after the reversal.
            String achievementString = achievementsList[position - 1];

            AchievementsData.Achievement achievement = new AchievementsData(context).getAchievement(achievementString);

            // Listed badges are treated as earned, so their ring is full and their timeline dot
            // uses the done style with a check mark.
            holder.circularProgressAchievement.setProgress(100);
            Glide.with(context).load(AppClass.applicationPrefs.getString("fileserver", "https://files.example/") + achievement.image).into(holder.iconAchievement);
            holder.achievementTitle.setText(achievement.title);
            holder.achievementSubtitle.setText(achievement.subtitle);

            holder.timelineDotIVAchievement.setBackgroundResource(R.drawable.timeline_circle_filled_done);
            holder.timelineDotIVAchievement.setImageResource(R.drawable.ic_check_white_24dp);
        }
    }

    @Override
    public int getItemCount() {
        return this.length;
    }

    /**
     * Fills the header from preferences. When "userid" is empty nothing is set, and the header
     * keeps whatever the layout or an earlier bind left in it.
     */
    private void setupProfile(ProfileAchievementsAdapter.CustomViewHolder holder, int streakCount, int count, int totalMinutesStats, int streakLongest) {
        if (!AppClass.applicationPrefs.getString("userid", "").equals("")) {
            AchievementsData achievementsData = new AchievementsData(context);
            achievementsData.getCurrentlyTrackingAchievement();

            // A signature taken from the current time gives each bind a new cache key, and disk
            // caching is off. So the cover and the picture are fetched afresh every time instead
            // of being served from Glide's cache.
            Glide.with(context)
                    .load(AppClass.applicationPrefs.getString("usercoverURL", ""))
                    .signature(new ObjectKey(System.currentTimeMillis()))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(holder.profileCover);

            Glide.with(context)
                    .load(AppClass.applicationPrefs.getString("userpictureURL", ""))
                    .signature(new ObjectKey(System.currentTimeMillis()))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .apply(RequestOptions.circleCropTransform())
                    .placeholder(R.drawable.circle_grey30)
                    .error(R.drawable.circle_grey30)
                    .into(holder.profilePicture);

            // Either the subscription flag or the initial free access flag shows the premium
            // label; otherwise the non-premium label shows.
            if (AppClass.applicationPrefs.getBoolean("active_premium_subscription", false) || AppClass.applicationPrefs.getBoolean("initial_free_access", false)) {
                holder.premiumLabel.setVisibility(View.VISIBLE);
                holder.nonPremiumLabel.setVisibility(View.GONE);
            } else {
                holder.premiumLabel.setVisibility(View.GONE);
                holder.nonPremiumLabel.setVisibility(View.VISIBLE);
            }

            holder.profileTitle.setText(AppClass.applicationPrefs.getString("username", ""));

            // An empty goal text falls back to a fixed prompt to edit the profile.
            if(AppClass.applicationPrefs.getString("goalText", "").equals(""))
                holder.profileSubtitle.setText("Edit profile to set a motivation for yourself");
            else
                holder.profileSubtitle.setText(AppClass.applicationPrefs.getString("goalText", ""));

            // Counts are shown as plain numbers with units appended; for example, 5 gives "5 day"
            // and 30 gives "30 mins".
            holder.streakStat.setText(streakCount + " day");
            holder.countStat.setText(String.valueOf(count));
            holder.totalMinutesStats.setText(totalMinutesStats + " mins");
            holder.streakLongestStat.setText(streakLongest + " day");
        }
    }

    /**
     * Holds every view of the shared row template; the header and badge rows use different subsets
     * of them.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LinearLayout noHistoryPlaceholder;
        RelativeLayout profileBlock;

        private ImageView profileCover, profilePicture;
        private TextView premiumLabel, nonPremiumLabel, profileTitle, profileSubtitle, profileEdit;
        private TextView streakStat, countStat, totalMinutesStats, streakLongestStat, filter1, filter3;

        RelativeLayout achievementBlock;
        ImageView timelineDotIVAchievement;
        CircularProgressBar circularProgressAchievement;
        ImageView iconAchievement;
        TextView achievementTitle, achievementSubtitle;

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
            filter3 = view.findViewById(R.id.filter3);

            achievementBlock = view.findViewById(R.id.achievementBlock);
            timelineDotIVAchievement = view.findViewById(R.id.timelineDotIVAchievement);
            circularProgressAchievement = view.findViewById(R.id.circularProgressAchievement);
            iconAchievement = view.findViewById(R.id.iconAchievement);
            achievementTitle = view.findViewById(R.id.achievementTitle);
            achievementSubtitle = view.findViewById(R.id.achievementSubtitle);

            bottomPadding = view.findViewById(R.id.bottomPadding);

            // Only the edit link uses this holder as its listener; the filter links get their
            // listeners in onBindViewHolder.
            profileEdit.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The id is checked because the listener belongs to the whole holder; on a match,
            // ProfileEditActivity is started from the tapped view's context.
            if (view.getId() == R.id.profileEdit) {
                    view.getContext().startActivity(new Intent(view.getContext(), ProfileEditActivity.class));
            }
        }
    }
}
