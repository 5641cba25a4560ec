/*
 * Builds the meditation tab's vertical feed from the local database. The feed has one row for a
 * daily featured meditation, one row per meditation content list and a closing request block. The
 * constructor runs both queries once and keeps the cursors for binding. Every row inflates the
 * same layout, and onBindViewHolder picks which sections show by position. Collection rows host a
 * horizontal list backed by ContentAdapter. Its scroll position is saved in static arrays keyed by
 * row position and restored on each bind, so it carries over when the adapter is rebuilt.
 */
package org.valravel.deepmeditation.Tabs.Meditate.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.skydoves.elasticviews.ElasticLayout;

import java.util.Calendar;
import java.util.Locale;

import org.valravel.deepmeditation.AppClass;
import org.valravel.deepmeditation.Custom.IOnAdapterItemReact;
import org.valravel.deepmeditation.MainActivity;
import org.valravel.deepmeditation.Paywall.PaywallDefaultActivity;
import org.valravel.deepmeditation.R;
import org.valravel.deepmeditation.Tabs.ContentLaunchActivity;
import org.valravel.deepmeditation.Tabs.ContentListActivity;
import org.valravel.deepmeditation.Tabs.adapters.ContentAdapter;
import org.json.JSONArray;
import org.json.JSONObject;

public class MeditationFeaturedAdapter extends RecyclerView.Adapter<MeditationFeaturedAdapter.CustomViewHolder> {

    /**
     * Every row type shares this holder: the list section, the single featured card and the
     * request block all exist in each inflated row, and binding hides the ones a row does not use.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        // MARK: Block Item Views

        private TextView list1Header;
        private LinearLayout list1SeeMore;
        private RecyclerView list1Recyclerview;
        private LinearLayoutManager llm;
        private RelativeLayout list1;

        private CardView item_1;
        private ImageView item_1_background;
        private TextView item_1_name;
        private TextView item_1_duration;
        private ImageView item_1_type;

        private TextView list1Subheader;
        private ElasticLayout list1Shuffle;

        private RelativeLayout requestBlock;
        private TextView requestBlockTitle;
        private TextView requestBlockSubtitle;
        private ElasticLayout requestButton;
        private TextView requestButtonText;

        // MARK: Instantiate Variables, assign event listeners
        private CustomViewHolder(View itemView) {
            super(itemView);

            list1 = (RelativeLayout) itemView.findViewById(R.id.list1);
            list1Header = (TextView) itemView.findViewById(R.id.list1Header);
            list1Subheader = (TextView) itemView.findViewById(R.id.list1Subheader);
            list1Shuffle = (ElasticLayout) itemView.findViewById(R.id.list1Shuffle);
            list1SeeMore = (LinearLayout) itemView.findViewById(R.id.list1SeeMore);
            list1Recyclerview = (RecyclerView) itemView.findViewById(R.id.list1Recyclerview);
            // The horizontal manager is kept in llm so the scroll listener and the restore step in
            // binding can read and set the first visible item of this row's inner list.
            llm = new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);
            list1Recyclerview.setLayoutManager(llm);

            item_1 = (CardView) itemView.findViewById(R.id.item_1);
            item_1_background = (ImageView) itemView.findViewById(R.id.item_1_background);
            item_1_duration = (TextView) itemView.findViewById(R.id.item_1_duration);
            item_1_name = (TextView) itemView.findViewById(R.id.item_1_name);
            item_1_type = (ImageView) itemView.findViewById(R.id.item_1_type);

            requestBlock = (RelativeLayout) itemView.findViewById(R.id.requestBlock);
            requestBlockTitle = (TextView) itemView.findViewById(R.id.requestBlockTitle);
            requestBlockSubtitle = (TextView) itemView.findViewById(R.id.requestBlockSubtitle);
            requestButton = (ElasticLayout) itemView.findViewById(R.id.requestButton);
            requestButtonText = (TextView) itemView.findViewById(R.id.requestButtonText);

            // These texts are the same for every row, so they are set once when the holder is
            // created rather than on each bind.
            requestBlockTitle.setText("Missing a meditation?"); // LOCALIZATION
            requestBlockSubtitle.setText("Cannot find a meditation that fits your needs? Tell us about any kind of meditation you need, and we will make it for you."); // LOCALIZATION
            requestButtonText.setText("REQUEST MEDITATION");

            requestButton.setOnClickListener(this);

            // These are defaults; binding sets the see-more visibility again per row, and the
            // shuffle control is never shown by this adapter.
            list1Shuffle.setVisibility(View.GONE);
            list1SeeMore.setVisibility(View.VISIBLE);
        }

        @Override
        public void onClick(View view) {
            // Only the request button is registered with this listener; it hands a web address to
            // whatever app handles ACTION_VIEW.
            if (view.getId() == R.id.requestButton) {
                MainActivity.goingForward = true;
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://tally.so/r/mZ26Jy")));
            }
        }
    }

    private Context context;
    /**
     * Rows of content_lists2 for type 'meditation' in position order; row N of the cursor feeds
     * adapter position N+1.
     */
    private Cursor cursor;
    /**
     * Adapter row count: the list count plus the featured row and the request block, or 0 when
     * there are no lists.
     */
    private int length;

    /**
     * Matches the uid stored in the featured_meditation preference; with ORDER BY id DESC,
     * moveToFirst lands on the highest id if several rows share that uid.
     */
    private Cursor dailyMeditationCursor;

    /**
     * Captured when the adapter is built, so the date on the featured card reflects construction
     * time, not bind time.
     */
    Calendar calendar = Calendar.getInstance();

    private IOnAdapterItemReact callback;
    /**
     * Static, so saved scroll offsets outlive this adapter instance; indexed by adapter position
     * and holding the pixel offset of the first visible child.
     */
    private static int[] leftView = new int[150];
    /**
     * Static first-visible item index per adapter position, read back on bind to restore each
     * inner list.
     */
    private static int[] positionIndex = new int[100];

    public MeditationFeaturedAdapter(Context context, IOnAdapterItemReact callback) {
        this.context = context;

        this.callback = callback;

        cursor = AppClass.applicationDatabase.rawQuery("SELECT * FROM content_lists2 WHERE type = 'meditation' ORDER BY position ASC", null);

        dailyMeditationCursor = AppClass.applicationDatabase.rawQuery("SELECT * FROM content4 WHERE uid = ? ORDER BY id DESC", new String[]{AppClass.applicationPrefs.getString("featured_meditation", "")});

        length = cursor.getCount();

        // One extra row for the daily meditation and one for the request block
        if (length != 0) {
            // For example, 3 lists give a length of 5: position 0 is the featured row, 1 to 3 are
            // lists (cursor rows 0 to 2) and 4 is the request block.
            length += 2;
        }
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, final int listPosition) {

        if (listPosition == 0) {
            // MARK: -- Group START
            holder.requestBlock.setVisibility(View.GONE);

        // MARK: Daily Meditation
            if (dailyMeditationCursor == null || !dailyMeditationCursor.moveToFirst()) {
                // With no featured row the whole list section is hidden and binding stops early,
                // leaving an empty-looking first row.
                holder.list1.setVisibility(View.GONE);
                return;
            } else {
                holder.list1.setVisibility(View.VISIBLE);
            }

            // The featured row reuses the list section's header but shows the single card instead
            // of the inner RecyclerView.
            holder.list1Recyclerview.setVisibility(View.GONE);
            holder.item_1.setVisibility(View.VISIBLE);
            holder.list1Header.setText("For today");

            holder.list1Subheader.setVisibility(View.GONE);
            holder.list1SeeMore.setVisibility(View.GONE);

            final String type = dailyMeditationCursor.getString(dailyMeditationCursor.getColumnIndexOrThrow("type"));
            final String uid = dailyMeditationCursor.getString(dailyMeditationCursor.getColumnIndexOrThrow("uid"));
            final String duration_string = dailyMeditationCursor.getString(dailyMeditationCursor.getColumnIndexOrThrow("duration_minutes")) + " mins";
            final String title = dailyMeditationCursor.getString(dailyMeditationCursor.getColumnIndexOrThrow("title"));
            final String image = dailyMeditationCursor.getString(dailyMeditationCursor.getColumnIndexOrThrow("image"));
            final String tags = dailyMeditationCursor.getString(dailyMeditationCursor.getColumnIndexOrThrow("tags"));
            final String json = dailyMeditationCursor.getString(dailyMeditationCursor.getColumnIndexOrThrow("json"));

            final boolean premium;

            // Premium is true only when the content is flagged 1 and neither the subscription nor
            // the initial free access preference is set.
            if (dailyMeditationCursor.getInt(dailyMeditationCursor.getColumnIndexOrThrow("premium")) == 1 && !AppClass.applicationPrefs.getBoolean("active_premium_subscription", false) && !AppClass.applicationPrefs.getBoolean("initial_free_access", false)) {
                premium = true;
            } else {
                premium = false;
            }

            // The tag packs type, uid and the premium flag as strings in that order; the click
            // handler below does not read it.
            holder.item_1.setTag(new String[]{type, uid, String.valueOf(premium)});

        // MARK: Write data

            holder.item_1_name.setText("Daily Meditation"); // LOCALIZATION
            // The subtitle reads as the short US month name, the day of the month, a middle dot,
            // then the content title.
            holder.item_1_duration.setText(calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.US) + " " + calendar.get(Calendar.DATE) + " · " + title);

        // MARK: Narrator Image

            boolean real_narrator = false;

            try {

            // MARK: Read Narrator

                JSONArray contentJsonData = new JSONObject(json).getJSONArray("audio_metadata");

                // The narrator icon is made visible only when the metadata array has entries.
                if (contentJsonData.length() > 0) {
                    holder.item_1_type.setVisibility(View.VISIBLE);
                }

            // MARK: Use the first narrator only

                for (int i=0; i<contentJsonData.length(); i++) {
                    // The loop breaks after its first pass, so only element 0's narrator image is
                    // loaded; a missing key throws and falls to the catch.
                    JSONObject object = (JSONObject) contentJsonData.get(i);

                    final String narrator_uid = object.getString("narrator_uid");
                    final String narrator_title = object.getString("narrator_title");
                    final String narrator_image = object.getString("narrator_image");

                    // Narrator images are addressed relative to the fileserver preference, with a
                    // built-in base used when the preference is absent.
                    Glide.with(context)
                            .load(AppClass.applicationPrefs.getString("fileserver", "https://cdn.example/") + narrator_image)
                            .circleCrop()
                            .into(holder.item_1_type);

                    real_narrator = true;

                    break;
                }

            } catch (Exception e) {
                // THIS PREVENTS THE APP FROM CRASHING WHEN A JSON ERROR OCCURS
            }

            // Any parse failure, empty array or missing field leaves real_narrator false, so the
            // built-in daily icon is shown instead.
            if (!real_narrator) {
                holder.item_1_type.setImageResource(R.drawable.ic_daily_meditate);
            }

            holder.item_1.setOnClickListener(
                    view -> {
                        // Access is checked only against the two preferences at tap time; without
                        // either, the paywall opens instead of the content.
                        if (!AppClass.applicationPrefs.getBoolean("active_premium_subscription", false) && !AppClass.applicationPrefs.getBoolean("initial_free_access", false)) {
                            MainActivity.goingForward = true;
                            context.startActivity(new Intent(context, PaywallDefaultActivity.class));
                        } else {
                            // The content to launch is read from the preference again rather than
                            // from the cursor row.
                            context.startActivity(new Intent(context, ContentLaunchActivity.class).putExtra("contentUID", AppClass.applicationPrefs.getString("featured_meditation", "")));
                        }
                    }
            );

            Glide.with(context)
                    .load(AppClass.applicationPrefs.getString("fileserver", "https://cdn.example/") + image)
                    .into(holder.item_1_background);
        } else {
            // The last position is always the request block, for example position 4 when length is
            // 5.
            if (listPosition + 1 == length) {
            // MARK: -- Request Block
                holder.list1.setVisibility(View.GONE);
                holder.requestBlock.setVisibility(View.VISIBLE);
            } else {
            // MARK: None Request Block
                holder.requestBlock.setVisibility(View.GONE);
                // MARK: -- Collection
                if (!cursor.moveToPosition(listPosition - 1)) {
                    // A failed move hides the row; this keeps binding from reading a cursor that
                    // is not on a valid row.
                    holder.list1.setVisibility(View.GONE);
                    return;
                }

                holder.list1.setVisibility(View.VISIBLE);
                holder.list1Recyclerview.setVisibility(View.VISIBLE);
                holder.item_1.setVisibility(View.GONE);

                // The list's text column is passed whole to ContentAdapter, which turns it into
                // the inner list's items.
                final String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
                final String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                final String list_items = cursor.getString(cursor.getColumnIndexOrThrow("text"));

                holder.list1Header.setText(title);

                holder.list1Subheader.setVisibility(View.GONE);
                holder.list1SeeMore.setVisibility(View.VISIBLE);

                // The uid travels on the view's tag, so the listener reads it from the tapped view
                // rather than capturing this bind's value.
                holder.list1SeeMore.setTag(uid);

                holder.list1SeeMore.setOnClickListener(
                    view -> {
                        String tempUID = (String) view.getTag();
                        MainActivity.goingForward = true;
                        // The two shared scroll fields are reset to 0 before the list screen
                        // opens, so it starts at the top.
                        AppClass.contentDualRVPositionIndex = 0;
                        AppClass.contentDualRVTopView = 0;
                        context.startActivity(new Intent(context, ContentListActivity.class).putExtra("lastListUID", tempUID));

                    }
                );

                // RESTORE State

                holder.list1Recyclerview.clearOnScrollListeners();
                // Listeners are cleared first because holders are recycled; otherwise each bind
                // would stack another listener that writes to an older position's slots.
                holder.list1Recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        try {
                            int i = holder.llm.findFirstVisibleItemPosition();
                            // A first-visible value of 0 does not overwrite a saved index above 1,
                            // so a saved deep position is kept when the list reports item 0.
                            if (i == 0) {

                                // Keep a saved index beyond 1 when the list reports the first item
                                if (positionIndex[listPosition] > 1) {
                                    return;
                                }

                            }

                            // listPosition is the row this holder was bound to when the listener
                            // was attached, so each collection row writes its own slot.
                            positionIndex[listPosition] = i;
                            View v = recyclerView.getChildAt(0);
                            // The offset is the first child's left edge minus the padding, which
                            // is negative when that child is partly scrolled off; it is 0 if there
                            // are no children.
                            leftView[listPosition] = v == null ? 0 : v.getLeft() - recyclerView.getPaddingLeft();
                        } catch (Exception ignored) {

                        }
                    }
                });

                // A new inner adapter is built on every bind, so the inner list is rebuilt from
                // list_items each time the row is shown.
                ContentAdapter itemListDataAdapter = new ContentAdapter(context, list_items, callback);

                holder.list1Recyclerview.setAdapter(itemListDataAdapter);

                try {
                    // Unsaved slots hold Java's default of 0, so a row seen for the first time
                    // restores to item 0 with no offset.
                    if (positionIndex[listPosition] != -1) {
                        holder.llm.scrollToPositionWithOffset(positionIndex[listPosition], leftView[listPosition]);
                    }
                } catch (Exception ignored) {

                }

            }
        }
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One layout serves all three row kinds, so there is a single view type.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_content_list_meditate, parent, false);

        return new CustomViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Returns 0 when there are no lists, which hides the featured row and the request block as
        // well.
        return length;
    }

}
