/*
 * Builds the home "today" screen: a greeting chosen by the hour, a daily meditation card, a daily
 * quote card and a check-in button, each with a hollow or checked timeline dot. Below them it
 * builds three horizontal rows of content cards from preference lists, plus a row of recently
 * played items read from the local history table. While the fragment is started, a looping
 * background video plays behind the hero image when the device reports enough memory. Static
 * fields hold the vertical and horizontal scroll offsets, so a new instance of the fragment can
 * restore them in onResume. Clicks are routed through onClick or through per-card listeners to
 * ContentLaunchTool and other activities.
 */
package org.valravel.deepmeditation.Tabs.Today;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import com.bumptech.glide.Glide;
import com.skydoves.elasticviews.ElasticLayout;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

import org.valravel.deepmeditation.AppClass;
import org.valravel.deepmeditation.Custom.IOnAdapterItemReact;
import org.valravel.deepmeditation.Data.QuotesData;
import org.valravel.deepmeditation.Data.StatisticsData;
import org.valravel.deepmeditation.MainActivity;
import org.valravel.deepmeditation.R;
import org.valravel.deepmeditation.Tabs.ContentListActivity;
import org.valravel.deepmeditation.Tabs.Journal.CheckInActivity;
import org.valravel.deepmeditation.Tabs.Settings.SceneSettingsActivity;
import org.valravel.deepmeditation.Tools.AnalyticsTool;
import org.valravel.deepmeditation.Tools.ContentLaunchTool;
import org.valravel.deepmeditation.Tools.StringTool;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the single click listener for the header buttons and daily cards. Per-card clicks in the
 * content rows use their own lambdas, which read launch data from the clicked view's tag.
 */
public class TodayFragment extends Fragment implements View.OnClickListener, IOnAdapterItemReact {

    public final static String ID = "Today";

    /**
     * Outer vertical scroller whose offset drives both the saved scrollY value and the alpha of
     * the scroll gradient overlay.
     */
    private NestedScrollView scrollView;
    private ViewTreeObserver.OnScrollChangedListener scrollChangedListener;
    /**
     * Static so the offset outlives this fragment instance and can be restored when a new view is
     * created. It is written by scrollChangedListener and read in onResume.
     */
    public static int scrollY = 0;
    /**
     * Shows the background video. It is set invisible before each prepare and made visible only
     * once playback actually starts.
     */
    private PlayerView playerView;
    /**
     * Non-null only between initializePlayer (when memory allows) and releasePlayer. onResume uses
     * a null value to tell whether a player still needs to be built.
     */
    private ExoPlayer player;
    private ImageView heroImage, heroGradient, scrollGradient;
    private ImageView dailyQuoteDotIV, dailyCheckInDotIV, dailyMeditationDotIV;
    private ImageView menuButton, sceneButton;
    private TextView titleToday;
    private TextView dailyQuoteTitle, dailyQuoteSubtitle, dailyMeditationTitle, dailyMeditationSubtitle;
    private ElasticLayout checkInButton;
    private TextView titleMorning, titleAfternoon, titleEvening;
    private HorizontalScrollView morningScrollView, afternoonScrollView, eveningScrollView;
    private ViewTreeObserver.OnScrollChangedListener morningScrollChangedListener, afternoonScrollChangedListener, eveningScrollChangedListener;
    /**
     * Despite the Y in their names, these hold horizontal offsets from getScrollX of each row, and
     * onResume passes them as the x argument of scrollTo.
     */
    public static int scrollYMorning = 0, scrollYAfternoon = 0, scrollYEvening = 0;
    private RelativeLayout blockRecentlyPlayed;
    private HorizontalScrollView recentlyPlayedScrollView;
    private ViewTreeObserver.OnScrollChangedListener recentlyPlayedScrollChangedListener;
    public static int scrollYRecentlyPlayed = 0;
    private TextView recentlyPlayedSeeMore;
    private ImageView dailyQuoteBackground, dailyMeditationBackground;
    private CardView dailyQuoteCard, dailyMeditationCard;
    private LinearLayout morningHolder, afternoonHolder, eveningHolder, recentlyPlayedHolder;
    /**
     * Reassigned for every card inflated by the row builders. After setup they point at the views
     * of the last card built, not at any fixed card.
     */
    private View firstItemPadding, lastItemPadding;

    /**
     * Scratch references reused by each row builder while it fills in one card. Click handling
     * does not depend on them because each listener reads tags from the clicked view.
     */
    private CardView item_1;
    private ImageView item_1_background, item_1_icon, item_1_lock, item_1_type;
    private TextView item_1_duration, item_1_name, item_1_new;

    /**
     * Records a screen-view event, looks up the views, fills the daily section and the four rows,
     * then wires scroll tracking and click listeners. The order matters: setupToday and setupLists
     * write into the views found just above them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_today, container, false);

        // The event map carries the class's simple name under "Screen Name", so the tracked name
        // follows this class's name at run time.
        final HashMap<String, String> event = new HashMap<>();
        event.put("Screen Name", this.getClass().getSimpleName());
        AnalyticsTool analyticsTool = new AnalyticsTool(getContext());
        analyticsTool.track("Screen Viewed", event);

        scrollView = view.findViewById(R.id.scrollView);
        playerView = view.findViewById(R.id.playerView);
        heroImage = view.findViewById(R.id.heroImage);
        heroGradient = view.findViewById(R.id.heroGradient);
        scrollGradient = view.findViewById(R.id.scrollGradient);
        dailyQuoteDotIV = view.findViewById(R.id.dailyQuoteDotIV);
        dailyCheckInDotIV = view.findViewById(R.id.dailyCheckInDotIV);
        dailyMeditationDotIV = view.findViewById(R.id.dailyMeditationDotIV);
        menuButton = view.findViewById(R.id.menuButton);
        sceneButton = view.findViewById(R.id.sceneButton);
        titleToday = view.findViewById(R.id.titleToday);
        dailyMeditationCard = view.findViewById(R.id.dailyMeditationCard);
        dailyMeditationBackground = view.findViewById(R.id.dailyMeditationBackground);
        dailyMeditationSubtitle = view.findViewById(R.id.dailyMeditationSubtitle);
        dailyMeditationTitle = view.findViewById(R.id.dailyMeditationTitle);
        dailyQuoteCard = view.findViewById(R.id.dailyQuoteCard);
        dailyQuoteBackground = view.findViewById(R.id.dailyQuoteBackground);
        dailyQuoteTitle = view.findViewById(R.id.dailyQuoteTitle);
        dailyQuoteSubtitle = view.findViewById(R.id.dailyQuoteSubtitle);
        checkInButton = view.findViewById(R.id.checkInButton);
        titleMorning = view.findViewById(R.id.titleMorning);
        morningHolder = view.findViewById(R.id.morningHolder);
        titleAfternoon = view.findViewById(R.id.titleAfternoon);
        afternoonHolder = view.findViewById(R.id.afternoonHolder);
        titleEvening = view.findViewById(R.id.titleEvening);
        eveningHolder = view.findViewById(R.id.eveningHolder);
        blockRecentlyPlayed = view.findViewById(R.id.blockRecentlyPlayed);
        recentlyPlayedHolder = view.findViewById(R.id.recentlyPlayedHolder);
        recentlyPlayedSeeMore = view.findViewById(R.id.recentlyPlayedSeeMore);

        // Reads the current hour and preferences, so the greeting and daily cards reflect the
        // moment the view is created and are not refreshed on resume.
        setupToday();

        // Rebuilds every row from scratch. Each builder clears its holder first, so repeated view
        // creation does not stack cards.
        setupLists();

        scrollView = view.findViewById(R.id.scrollView);

        // These horizontal scrollers must be found before setupScrollState, which attaches
        // listeners to each and would throw on a null reference.
        morningScrollView = view.findViewById(R.id.morningScrollView);
        afternoonScrollView = view.findViewById(R.id.afternoonScrollView);
        eveningScrollView = view.findViewById(R.id.eveningScrollView);
        recentlyPlayedScrollView = view.findViewById(R.id.recentlyPlayedScrollView);

        // Only creates the listeners and attach hooks. The actual ViewTreeObserver registration
        // happens when each view is attached to a window.
        setupScrollState();

        // Every one of these views dispatches to onClick below, which tells them apart by view id.
        menuButton.setOnClickListener(this);
        sceneButton.setOnClickListener(this);
        dailyMeditationCard.setOnClickListener(this);
        dailyQuoteCard.setOnClickListener(this);
        checkInButton.setOnClickListener(this);
        recentlyPlayedSeeMore.setOnClickListener(this);

        return view;
    }

    /**
     * Creates one scroll listener per scroller, each copying its current offset into the matching
     * static field. The listeners are registered on attach and removed on detach. All four
     * horizontal listeners record only getScrollX.
     */
    private void setupScrollState() {

        // Alpha grows linearly with the vertical offset. For example, scrollY 400 gives 400 /
        // 1333.3334 = 0.3, and opacity reaches 1.0 at about 1333 px. Any larger value is passed to
        // setAlpha as it is.
        scrollChangedListener = () -> {
            scrollY = scrollView.getScrollY();
            scrollGradient.setAlpha(scrollY / (float) 1333.3334);
        };

        // Stores the row's horizontal offset so onResume can scroll it back later.
        morningScrollChangedListener = () -> {
            scrollYMorning = morningScrollView.getScrollX();
        };

        afternoonScrollChangedListener = () -> {
            scrollYAfternoon = afternoonScrollView.getScrollX();
        };

        eveningScrollChangedListener = () -> {
            scrollYEvening = eveningScrollView.getScrollX();
        };

        recentlyPlayedScrollChangedListener = () -> {
            scrollYRecentlyPlayed = recentlyPlayedScrollView.getScrollX();
        };

        // A view's ViewTreeObserver can be replaced when it is attached, so the listener is added
        // on attach and removed on detach with the same instance. Any exception from either call
        // is swallowed, and scroll tracking for that view is then simply lost.
        scrollView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                try {
                    v.getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
                } catch (Exception e) {
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                try {
                    v.getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
                } catch (Exception e) {
                }
            }
        });

        // The same attach and detach pattern as the outer scroller, applied to the morning row
        // with its own listener instance.
        morningScrollView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                try {
                    view.getViewTreeObserver().addOnScrollChangedListener(morningScrollChangedListener);
                } catch (Exception e) {
                }
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                try {
                    view.getViewTreeObserver().removeOnScrollChangedListener(morningScrollChangedListener);
                } catch (Exception e) {
                }
            }
        });

        // The afternoon row follows the same add-on-attach, remove-on-detach pairing, with
        // exceptions ignored.
        afternoonScrollView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                try {
                    view.getViewTreeObserver().addOnScrollChangedListener(afternoonScrollChangedListener);
                } catch (Exception e) {
                }
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                try {
                    view.getViewTreeObserver().removeOnScrollChangedListener(afternoonScrollChangedListener);
                } catch (Exception e) {
                }
            }
        });

        // The evening row follows the same pairing. The listener only records getScrollX into
        // scrollYEvening.
        eveningScrollView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                try {
                    view.getViewTreeObserver().addOnScrollChangedListener(eveningScrollChangedListener);
                } catch (Exception e) {
                }
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                try {
                    view.getViewTreeObserver().removeOnScrollChangedListener(eveningScrollChangedListener);
                } catch (Exception e) {
                }
            }
        });

        // The recently played row follows the same pairing. The block containing it may be GONE,
        // but the listener is still registered when attached.
        recentlyPlayedScrollView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                try {
                    view.getViewTreeObserver().addOnScrollChangedListener(recentlyPlayedScrollChangedListener);
                } catch (Exception e) {
                }
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                try {
                    view.getViewTreeObserver().removeOnScrollChangedListener(recentlyPlayedScrollChangedListener);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Returns the height taken from the screen by system decorations as real display height minus
     * usable height. For example, a 2400 px real height and a 2280 px usable height give 120. It
     * returns 0 when they are equal or when the fragment has no activity.
     */
    private int getNavigationBarHeight() {

        MainActivity parentActivity = (MainActivity) getActivity();

        if (parentActivity != null) {
            DisplayMetrics dm = new DisplayMetrics();
            parentActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int usableHeight = dm.heightPixels;
            parentActivity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
            int realHeight = dm.heightPixels;

            // The guard keeps the result from going negative if usable height ever reported larger
            // than real height.
            return (realHeight > usableHeight) ? realHeight - usableHeight : 0;
        } else {
            return 0;
        }
    }

    /**
     * Builds (or reuses) the player every time the fragment becomes visible, because onStop always
     * releases it.
     */
    @Override
    public void onStart() {
        super.onStart();

        initializePlayer();
        if (playerView != null) {
            playerView.onResume();
        }
    }

    /**
     * Rebuilds the player only when onStart did not leave one, for example when memory was too low
     * there. It then queues scroll restores for the outer scroller and each row.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Without a context the fragment is detached, so both the player setup and the scroll
        // restores are skipped.
        if (getContext() != null) {

            if (player == null) {
                initializePlayer();
                if (playerView != null) {
                    playerView.onResume();
                }
            }

            // Posting runs the restore after the pending layout pass, once the content height is
            // known. A stored offset of 0 is skipped because that is already the default position.
            scrollView.post(() -> {
                if (scrollY != 0) {
                    scrollView.scrollTo(0, scrollY);
                    // Reapplies the gradient alpha, because scrollTo alone may not fire the
                    // tracking listener before it is registered.
                    scrollGradient.setAlpha(scrollY / (float) 1333.3334);
                }
            });

            // Horizontal rows are restored only on the x axis, and only when a non-zero offset was
            // recorded.
            morningScrollView.post(() -> {
                if (scrollYMorning != 0)                 morningScrollView.scrollTo(scrollYMorning, 0);
            });

            afternoonScrollView.post(() -> {
                if (scrollYAfternoon != 0)                 afternoonScrollView.scrollTo(scrollYAfternoon, 0);
            });

            eveningScrollView.post(() -> {
                if (scrollYEvening != 0)                 eveningScrollView.scrollTo(scrollYEvening, 0);
            });

            recentlyPlayedScrollView.post(() -> {
                if (scrollYRecentlyPlayed != 0)                 recentlyPlayedScrollView.scrollTo(scrollYRecentlyPlayed, 0);
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Pauses the view and frees the decoder whenever the fragment is no longer visible, so no
     * video plays in the background. The next onStart builds a fresh player.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (playerView != null) {
            playerView.onPause();
        }
        releasePlayer();
    }

    /**
     * Loads the selected background scene and, if memory allows, plays its video in a loop behind
     * the hero image. Without an attached MainActivity it does nothing.
     */
    private void initializePlayer() {
        MainActivity parentActivity = (MainActivity) getActivity();

        if (parentActivity != null) {

            // Finds one music row that has a non-empty video for the scene uid saved in
            // preferences. When the preference is missing, it falls back to "lake_bled". If no row
            // matches, neither the hero image nor the player is touched.
            Cursor dailyCursor = AppClass.applicationDatabase.rawQuery("SELECT * FROM content4 WHERE type = 'music' AND video != '' AND uid = ? LIMIT 1", new String[]{AppClass.applicationPrefs.getString("selected_escape2", "lake_bled")});

            if (dailyCursor.moveToFirst()) {
                String contentUid = dailyCursor.getString(dailyCursor.getColumnIndexOrThrow("uid"));
                String contentImage = dailyCursor.getString(dailyCursor.getColumnIndexOrThrow("image"));
                dailyCursor.getString(dailyCursor.getColumnIndexOrThrow("audio"));
                String contentVideo = dailyCursor.getString(dailyCursor.getColumnIndexOrThrow("video"));
                String contentJSON = dailyCursor.getString(dailyCursor.getColumnIndexOrThrow("json"));
                String jsonLocation = "";

                // If the json column is not valid JSON or lacks "location", the exception is
                // printed and jsonLocation stays "".
                try {
                    JSONObject object = new JSONObject(contentJSON);
                    jsonLocation = object.getString("location");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                boolean contentPlaying = (!jsonLocation.equals(""));

                // The hero image is always loaded from the fileserver preference plus the row's
                // image path. It stays on screen at full alpha until the video starts playing.
                Glide.with(getContext())
                        .load(AppClass.applicationPrefs.getString("fileserver", "https://content.example/") + contentImage)
                        .into(heroImage);

                // Both values start at 0. If getMemoryInfo throws, they stay 0, the check below
                // fails, and the player is released instead.
                long totalMemory = 0, availableMemory = 0;
                try {
                    ActivityManager actManager = (ActivityManager) parentActivity.getSystemService(Context.ACTIVITY_SERVICE);
                    ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
                    actManager.getMemoryInfo(memInfo);
                    totalMemory = memInfo.totalMem;
                    availableMemory = memInfo.availMem;
                } catch (Exception e) {
                }

                // Play the background video only on devices with enough memory
                if (availableMemory > 1000000000 && totalMemory > 1000000000) {

                    // Reuses an existing player so a second call (onStart, then onResume) does not
                    // create another instance.
                    if (player == null && getContext() != null) {
                        player = new ExoPlayer.Builder(getContext()).build();
                        playerView.setPlayer(player);
                    }

                    MediaItem mediaItem;

                    // The "lake_bled" scene plays the video bundled as a raw resource. Any other
                    // scene plays the local file under ROOT_DIR if it has been downloaded, and
                    // otherwise streams from the fileserver preference plus the video path.
                    if (contentUid.equals("lake_bled")) {
                        mediaItem = MediaItem.fromUri(Uri.parse("android.resource://" + getContext().getPackageName() + "/" + R.raw.default_escape_video));
                    } else {
                        String filePath = AppClass.ROOT_DIR + contentVideo;

                        mediaItem = (AppClass.isFileDownloaded(filePath)) ? MediaItem.fromUri(Uri.parse(filePath)) : MediaItem.fromUri(Uri.parse(AppClass.applicationPrefs.getString("fileserver", "https://content.example/") + contentVideo));
                    }

                            // Playback starts automatically after prepare and loops forever under
                            // REPEAT_MODE_ALL. The video is scaled to fill the view, cropping the
                            // edges.
                            player.setMediaItem(mediaItem);
                            player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                            player.setPlayWhenReady(true);
                            player.setRepeatMode(Player.REPEAT_MODE_ALL);

                            // The view is hidden before prepare, so an empty or black surface is
                            // never shown over the hero image while buffering.
                            playerView.setVisibility(View.INVISIBLE);

                            player.prepare();

                                // Once playback is actually running, the player view is shown and
                                // the hero image fades out over 2000 ms, revealing the video
                                // beneath it. The listener ignores transitions to not playing.
                                player.addListener(new Player.Listener() {
                                    @Override
                                    public void onIsPlayingChanged(boolean isPlaying) {
                                        if (isPlaying) {
                                            playerView.setVisibility(View.VISIBLE);
                                            heroImage.animate().alpha(0.0f).setDuration(2000).start();
                                        }
                                    }
                                });
                } else {
                    // On low-memory devices any existing player is freed, and the hero image is
                    // reset to full opacity so the still scene remains visible.
                    releasePlayer();
                }
            }

            // The cursor is closed whether or not a row matched.
            dailyCursor.close();
        }
    }

    /**
     * Restores the hero image alpha first, so the still picture covers the player area again, then
     * frees the player. Calling it when player is already null only resets the alpha.
     */
    public void releasePlayer() {
        heroImage.setAlpha(1.0f);

        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Fills the greeting, the daily meditation card, the check-in dot and the daily quote card. It
     * may also auto-launch today's quote when the user has not seen it yet.
     */
    private void setupToday() {
        Calendar calendar = Calendar.getInstance();
        StatisticsData statisticsData = new StatisticsData();
        String userName = AppClass.applicationPrefs.getString("username", "");
        String username = "";

        // A non-empty username preference is capitalized word by word and appended after ", ". An
        // empty one leaves the greeting without a name.
        if (!userName.equals("")) {
            String capitalNameResult = StringTool.capitalizeWords(AppClass.applicationPrefs.getString("username", ""));
            username = ", " + capitalNameResult;
        }

        // Hours 4 to 11 give morning and 12 to 17 give afternoon. Everything else gives evening,
        // including 0 to 3, so 02:00 shows "Good evening".
        if (calendar.get(Calendar.HOUR_OF_DAY) >= 4 && calendar.get(Calendar.HOUR_OF_DAY) < 12) {
            titleToday.setText("Good morning" + username);
        } else if (calendar.get(Calendar.HOUR_OF_DAY) >= 12 && calendar.get(Calendar.HOUR_OF_DAY) < 18) {
            titleToday.setText("Good afternoon" + username);
        } else {
            titleToday.setText("Good evening" + username);
        }

        // Looks up the uid stored in the featured meditation preference, taking the row with the
        // highest id. A missing preference queries for "", and the card is hidden when nothing
        // matches.
        Cursor cursor = AppClass.applicationDatabase.rawQuery("SELECT * FROM content4 WHERE uid = ? ORDER BY id DESC", new String[]{AppClass.applicationPrefs.getString("featured_meditation", "")});

        if (cursor.moveToFirst()) {
            dailyMeditationCard.setVisibility(View.VISIBLE);

            String contentType = cursor.getString(cursor.getColumnIndexOrThrow("type"));
            String contentUid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
            String contentTitle = cursor.getString(cursor.getColumnIndexOrThrow("title"));
            String contentImage = cursor.getString(cursor.getColumnIndexOrThrow("image"));
            // The lock is true only when the row is premium and neither the subscription flag nor
            // the initial free access flag is set in preferences.
            boolean contentLock = (cursor.getInt(cursor.getColumnIndexOrThrow("premium")) == 1) && (!AppClass.applicationPrefs.getBoolean("active_premium_subscription", false)) && (!AppClass.applicationPrefs.getBoolean("initial_free_access", false));

            // The card tag holds type, uid and lock flag as strings. onClick reads these three
            // indexes and treats a fourth, if present, as the source page.
            final String[] tags = new String[]{contentType, contentUid, String.valueOf(contentLock)};
            dailyMeditationCard.setTag(tags);

            Glide.with(getContext())
                    .load(AppClass.applicationPrefs.getString("fileserver", "https://content.example/") + contentImage)
                    .into(dailyMeditationBackground);

            String titleFormat = "Daily Meditation";
            dailyMeditationTitle.setText(titleFormat);

            // The subtitle is the short US month name, the day of the month, a middle dot and the
            // content title.
            String subtitleFormat2 = calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.US) + " " + calendar.get(Calendar.DAY_OF_MONTH) + " \u00B7 " + contentTitle;
            dailyMeditationSubtitle.setText(subtitleFormat2);

            // A checked, filled dot marks content the user has already played today. Otherwise the
            // dot is hollow with no icon.
            if (!statisticsData.hasUserPlayedContentToday(contentUid)) {
                dailyMeditationDotIV.setBackgroundResource(R.drawable.timeline_circle_hollow);
                dailyMeditationDotIV.setImageResource(0);
            } else {
                dailyMeditationDotIV.setBackgroundResource(R.drawable.timeline_circle_filled_done);
                dailyMeditationDotIV.setImageResource(R.drawable.ic_check_white_24dp);
            }
        } else {
            dailyMeditationCard.setVisibility(View.GONE);
        }

        cursor.close();

        // The check-in dot uses the same hollow and filled states, driven by whether the user has
        // journaled today.
        if (!statisticsData.hasUserJournaledToday()) {
            dailyCheckInDotIV.setBackgroundResource(R.drawable.timeline_circle_hollow);
            dailyCheckInDotIV.setImageResource(0);
        } else {
            dailyCheckInDotIV.setBackgroundResource(R.drawable.timeline_circle_filled_done);
            dailyCheckInDotIV.setImageResource(R.drawable.ic_check_white_24dp);
        }

        // The quote index is computed by QuotesData for today. The same index, as a string,
        // becomes the card tag's uid so the launch opens that quote.
        QuotesData.Quote quote = QuotesData.getQuote(QuotesData.getTodayQuoteIndex());

        String[] background = {"quote", String.valueOf(QuotesData.getTodayQuoteIndex()), "false"};
        dailyQuoteCard.setTag(background);

        // Unlike the other images, the quote background is loaded directly from the quote object
        // and is not prefixed with the fileserver preference.
        Glide.with(getContext())
                .load(quote.background)
                .into(dailyQuoteBackground);

        String titleFormat = "Daily Quote";
        dailyQuoteTitle.setText(titleFormat);

        // A null or empty author falls back to the generic subtitle text.
        if (quote.author != null && !quote.author.equals("")) {
            String subtitleFormat2 = "BY " + quote.author;
            dailyQuoteSubtitle.setText(subtitleFormat2);
        } else {
            dailyQuoteSubtitle.setText("THOUGHT FOR THE DAY");
        }

        // When the quote has not been seen today, it is launched immediately with the card's own
        // tag values. The dot is still drawn hollow here, because it is only recomputed the next
        // time the view is built.
        if (!statisticsData.hasUserSeenQuoteToday()) {
            ContentLaunchTool contentLaunchTool = new ContentLaunchTool(getActivity());
            contentLaunchTool.launchContent(background[0], background[1], background[2], null);

            dailyQuoteDotIV.setBackgroundResource(R.drawable.timeline_circle_hollow);
            dailyQuoteDotIV.setImageResource(0);
        } else {

            dailyQuoteDotIV.setBackgroundResource(R.drawable.timeline_circle_filled_done);
            dailyQuoteDotIV.setImageResource(R.drawable.ic_check_white_24dp);
        }
    }

    /**
     * The rows are built in a fixed order. Each builder is independent, so a failure inside one
     * row's loop does not stop the later rows.
     */
    private void setupLists() {
        setupMorning();
        setupAfternoon();
        setupEvening();
        setupRecentlyPlayed();
    }

    /**
     * Builds the morning row from the "morningContent" preference. Each entry becomes one card
     * when its uid exists in content4, and the loop logs and skips any entry that throws.
     */
    private void setupMorning() {

        Random random = new Random();
        String[] titleArray = new String[]{
                "Start the day",
                "Your morning",
                "For your morning"
        };

        // A title is picked at random from the array on every build, so it can change each time
        // the view is recreated.
        titleMorning.setText(titleArray[random.nextInt(titleArray.length)]);

        // Clearing first keeps a rebuild from appending duplicate cards to the holder.
        morningHolder.removeAllViews();

        String morningContentLine = AppClass.applicationPrefs.getString("morningContent", "");

        // The preference is a comma-separated list whose entries hold the uid after the first
        // colon. For example, "a:calm,b:sleep" yields the uids "calm" and "sleep". An empty
        // preference splits to one empty entry, so indexing [1] throws, the exception is caught
        // below and no card is added.
        String[] morningFormattedLines = morningContentLine.split(",");

        for (int i = 0; i < morningFormattedLines.length; i++) {

            try {
                String uid = morningFormattedLines[i].split(":")[1];

                // If several rows share the uid, ORDER BY id DESC makes moveToFirst pick the
                // newest one.
                Cursor cursor = AppClass.applicationDatabase.rawQuery("SELECT * FROM content4 WHERE uid = ? ORDER BY id DESC", new String[]{uid});
                // The finally block closes the cursor even when a column lookup or view call below
                // throws.
                try {

                if (cursor.moveToFirst()) {
                    View view = getLayoutInflater().inflate(R.layout.template_item_single, morningHolder, false);
                        item_1 = view.findViewById(R.id.item_1);
                        item_1_background = view.findViewById(R.id.item_1_background);
                        item_1_duration = view.findViewById(R.id.item_1_duration);
                        item_1_icon = view.findViewById(R.id.item_1_icon);
                        item_1_lock = view.findViewById(R.id.item_1_lock);
                        item_1_name = view.findViewById(R.id.item_1_name);
                        item_1_new = view.findViewById(R.id.item_1_new);
                        item_1_type = view.findViewById(R.id.item_1_type);
                        firstItemPadding = view.findViewById(R.id.firstItemPadding);
                        lastItemPadding = view.findViewById(R.id.lastItemPadding);

                    // Padding is chosen from the position in the preference list. Index 0 gets
                    // leading padding only, the final index gets trailing padding only, and all
                    // others get neither.
                    if (i == 0) {
                        firstItemPadding.setVisibility(View.VISIBLE);
                        lastItemPadding.setVisibility(View.GONE);
                    } else {
                        if ((i + 1) == morningFormattedLines.length) {
                            firstItemPadding.setVisibility(View.GONE);
                            lastItemPadding.setVisibility(View.VISIBLE);
                        } else {
                            firstItemPadding.setVisibility(View.GONE);
                            lastItemPadding.setVisibility(View.GONE);
                        }
                    }

                        String contentUid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
                        String contentType = cursor.getString(cursor.getColumnIndexOrThrow("type"));
                        String contentDuration = cursor.getString(cursor.getColumnIndexOrThrow("duration_minutes")) + " mins";
                        String contentTitle = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                        String contentTags = cursor.getString(cursor.getColumnIndexOrThrow("tags"));
                        String contentImage = cursor.getString(cursor.getColumnIndexOrThrow("image"));
                        int premium = cursor.getInt(cursor.getColumnIndexOrThrow("premium"));

                        // Despite its name, this flag is true only for premium rows when the user
                        // has neither a subscription nor initial free access. It drives the lock
                        // icon and is passed as the third launch tag.
                        boolean freeAccess = false;

                        if (premium == 1) {
                            freeAccess = !AppClass.applicationPrefs.getBoolean("active_premium_subscription", false) && !AppClass.applicationPrefs.getBoolean("initial_free_access", false);
                        }

                        String[] tags = new String[]{contentType, contentUid, String.valueOf(freeAccess)};
                        item_1.setTag(tags);

                        // Only these timed types show a "N mins" label built from
                        // duration_minutes. The extra icon is hidden in both branches.
                        if (contentType.equals("meditation") || contentType.equals("music") || contentType.equals("sound") || contentType.equals("story") || contentType.equals("breathe")) {
                            item_1_duration.setVisibility(View.VISIBLE);
                            item_1_icon.setVisibility(View.GONE);
                            item_1_duration.setText(contentDuration);
                        } else {
                            item_1_duration.setVisibility(View.GONE);
                            item_1_icon.setVisibility(View.GONE);
                        }

                        item_1_name.setText(contentTitle);

                        // Maps the content type to its badge icon. Music and sound share one icon,
                        // and an unknown type clears the image with resource 0.
                        switch (contentType) {
                            case "meditation":
                                item_1_type.setImageResource(R.drawable.ic_meditate_empty);
                                break;
                            case "youtube":
                                item_1_type.setImageResource(R.drawable.play_white);
                                break;
                            case "music":
                                item_1_type.setImageResource(R.drawable.ic_music_empty);
                                break;
                            case "sound":
                                item_1_type.setImageResource(R.drawable.ic_music_empty);
                                break;
                            case "story":
                                item_1_type.setImageResource(R.drawable.ic_sleep_empty);
                                break;
                            case "timer":
                                item_1_type.setImageResource(R.drawable.ic_timer_black_48dp);
                                break;
                            case "breathe":
                                item_1_type.setImageResource(R.drawable.icon_breathe);
                                break;
                            default:
                                item_1_type.setImageResource(0);
                                break;
                        }

                        // A plain substring test, so any tags value containing "new_content"
                        // anywhere shows the badge.
                        if (contentTags.contains("new_content")) {
                            item_1_new.setVisibility(View.VISIBLE);
                        } else {
                            item_1_new.setVisibility(View.GONE);
                        }

                        // Locked cards show the lock. Unlocked ones use INVISIBLE rather than
                        // GONE, so the lock's space is kept and the layout stays aligned.
                        if (freeAccess) {
                            item_1_lock.setVisibility(View.VISIBLE);
                        } else {
                            item_1_lock.setVisibility(View.INVISIBLE);
                        }

                        // The tags are read from the clicked view, not from item_1, so each card
                        // launches its own content even though item_1 later points to another
                        // card.
                        item_1.setOnClickListener(view1 -> {
                            final String[] getTags = (String[]) view1.getTag();

                            ContentLaunchTool contentLaunchTool = new ContentLaunchTool(getActivity());
                            contentLaunchTool.launchContent(getTags[0], getTags[1], getTags[2], null);
                        });

                        // Images are requested from the fileserver preference with the image path
                        // appended directly.
                        Glide.with(getContext())
                                .load(AppClass.applicationPrefs.getString("fileserver", "https://content.example/") + contentImage)
                                .into(item_1_background);

                        morningHolder.addView(view);
                }
                } finally {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same card-building logic as setupMorning, fed from the "afternoonContent" preference. Here a
     * failing entry is dropped without any log.
     */
    private void setupAfternoon() {
        Random random = new Random();
        String[] titleArray = new String[]{
                "Your afternoon lift",
                "Lunch time",
                "Your afternoon",
                "For your afternoon"
        };
        // Four title choices, one picked at random on each build.
        titleAfternoon.setText(titleArray[random.nextInt(titleArray.length)]);

        afternoonHolder.removeAllViews();

        String afternoonContentLine = AppClass.applicationPrefs.getString("afternoonContent", "");

        // Uses the same "prefix:uid" comma-separated format. An empty preference produces no
        // cards.
        String[] afternoonFormattedLines = afternoonContentLine.split(",");

        for (int i = 0; i < afternoonFormattedLines.length; i++) {
            try {
                String uid = afternoonFormattedLines[i].split(":")[1];
                // The newest row for the uid is used. The finally block below closes the cursor on
                // every path.
                Cursor contentCursor = AppClass.applicationDatabase.rawQuery("SELECT * FROM content4 WHERE uid = ? ORDER BY id DESC", new String[]{uid});
                try {

                if (contentCursor.moveToFirst()) {
                    View view = getLayoutInflater().inflate(R.layout.template_item_single, afternoonHolder, false);
                    item_1 = view.findViewById(R.id.item_1);
                    item_1_background = view.findViewById(R.id.item_1_background);
                    item_1_duration = view.findViewById(R.id.item_1_duration);
                    item_1_icon = view.findViewById(R.id.item_1_icon);
                    item_1_lock = view.findViewById(R.id.item_1_lock);
                    item_1_name = view.findViewById(R.id.item_1_name);
                    item_1_new = view.findViewById(R.id.item_1_new);
                    item_1_type = view.findViewById(R.id.item_1_type);
                    firstItemPadding = view.findViewById(R.id.firstItemPadding);
                    lastItemPadding = view.findViewById(R.id.lastItemPadding);

                    // Index 0 gets leading padding and the last index trailing padding, counted
                    // over the preference entries rather than over the cards actually added.
                    if (i == 0) {
                        firstItemPadding.setVisibility(View.VISIBLE);
                        lastItemPadding.setVisibility(View.GONE);
                    } else {
                        if ((i + 1) == afternoonFormattedLines.length) {
                            firstItemPadding.setVisibility(View.GONE);
                            lastItemPadding.setVisibility(View.VISIBLE);
                        } else {
                            firstItemPadding.setVisibility(View.GONE);
                            lastItemPadding.setVisibility(View.GONE);
                        }
                    }

                    String contentUid = contentCursor.getString(contentCursor.getColumnIndexOrThrow("uid"));
                    String contentType = contentCursor.getString(contentCursor.getColumnIndexOrThrow("type"));
                    String contentDuration = contentCursor.getString(contentCursor.getColumnIndexOrThrow("duration_minutes")) + " mins";
                    String contentTitle = contentCursor.getString(contentCursor.getColumnIndexOrThrow("title"));
                    String contentTags = contentCursor.getString(contentCursor.getColumnIndexOrThrow("tags"));
                    String contentImage = contentCursor.getString(contentCursor.getColumnIndexOrThrow("image"));
                    int premium = contentCursor.getInt(contentCursor.getColumnIndexOrThrow("premium"));

                    // True only when the row is premium and the user has neither subscription nor
                    // initial free access. It shows the lock and becomes the third launch tag.
                    boolean freeAccess = false;

                    if (premium == 1) {
                        freeAccess = !AppClass.applicationPrefs.getBoolean("active_premium_subscription", false) && !AppClass.applicationPrefs.getBoolean("initial_free_access", false);
                    }

                    String[] tags = new String[]{contentType, contentUid, String.valueOf(freeAccess)};
                    item_1.setTag(tags);

                    // Timed types show a minutes label, while every type keeps the extra icon
                    // hidden.
                    if (contentType.equals("meditation") || contentType.equals("music") || contentType.equals("sound") || contentType.equals("story") || contentType.equals("breathe")) {
                        item_1_duration.setVisibility(View.VISIBLE);
                        item_1_icon.setVisibility(View.GONE);
                        item_1_duration.setText(contentDuration);
                    } else {
                        item_1_duration.setVisibility(View.GONE);
                        item_1_icon.setVisibility(View.GONE);
                    }

                    item_1_name.setText(contentTitle);

                    // The badge icon depends on type, and unknown types get no image.
                    switch (contentType) {
                        case "meditation":
                            item_1_type.setImageResource(R.drawable.ic_meditate_empty);
                            break;
                        case "youtube":
                            item_1_type.setImageResource(R.drawable.play_white);
                            break;
                        case "music":
                            item_1_type.setImageResource(R.drawable.ic_music_empty);
                            break;
                        case "sound":
                            item_1_type.setImageResource(R.drawable.ic_music_empty);
                            break;
                        case "story":
                            item_1_type.setImageResource(R.drawable.ic_sleep_empty);
                            break;
                        case "timer":
                            item_1_type.setImageResource(R.drawable.ic_timer_black_48dp);
                            break;
                        case "breathe":
                            item_1_type.setImageResource(R.drawable.icon_breathe);
                            break;
                        default:
                            item_1_type.setImageResource(0);
                            break;
                    }

                    if (contentTags.contains("new_content")) {
                        item_1_new.setVisibility(View.VISIBLE);
                    } else {
                        item_1_new.setVisibility(View.GONE);
                    }

                    // INVISIBLE keeps the lock's layout space for unlocked cards.
                    if (freeAccess) {
                        item_1_lock.setVisibility(View.VISIBLE);
                    } else {
                        item_1_lock.setVisibility(View.INVISIBLE);
                    }

                    // Launch data comes from the clicked view's tag set above, so each card stays
                    // bound to its own content.
                    item_1.setOnClickListener(view1 -> {
                        final String[] getTags = (String[]) view1.getTag();

                        ContentLaunchTool contentLaunchTool = new ContentLaunchTool(getActivity());
                        contentLaunchTool.launchContent(getTags[0], getTags[1], getTags[2], null);
                    });

                    Glide.with(getContext())
                            .load(AppClass.applicationPrefs.getString("fileserver", "https://content.example/") + contentImage)
                            .into(item_1_background);

                    afternoonHolder.addView(view);
                }
                } finally {
                    // Closing happens in finally, so an exception while filling the card still
                    // releases the cursor before the outer catch drops the entry.
                    contentCursor.close();
                }
            } catch (Exception cursorException) {
            }
        }
    }

    /**
     * Same card-building logic as the other time-of-day rows, fed from the "eveningContent"
     * preference. Failing entries are dropped silently.
     */
    private void setupEvening() {

        Random random = new Random();
        String[] titleArray = new String[]{
                "Winding down",
                "Day's end",
                "For your evening",
                "At night",
                "Your evening",
                "This evening"
        };

        // Picks one of six titles at random each time the row is built.
        titleEvening.setText(titleArray[random.nextInt(titleArray.length)]);

        eveningHolder.removeAllViews();

        String eveningContentLine = AppClass.applicationPrefs.getString("eveningContent", "");

        // Entries are comma separated and the uid follows the first colon. An entry with no colon
        // throws and is skipped.
        String[] eveningFormattedLines = eveningContentLine.split(",");

        for (int i = 0; i < eveningFormattedLines.length; i++) {
            try {
                String uid = eveningFormattedLines[i].split(":")[1];
                Cursor contentCursor = AppClass.applicationDatabase.rawQuery("SELECT * FROM content4 WHERE uid = ? ORDER BY id DESC", new String[]{uid});
                try {

                if (contentCursor.moveToFirst()) {
                    View view = getLayoutInflater().inflate(R.layout.template_item_single, eveningHolder, false);
                    item_1 = view.findViewById(R.id.item_1);
                    item_1_background = view.findViewById(R.id.item_1_background);
                    item_1_duration = view.findViewById(R.id.item_1_duration);
                    item_1_icon = view.findViewById(R.id.item_1_icon);
                    item_1_lock = view.findViewById(R.id.item_1_lock);
                    item_1_name = view.findViewById(R.id.item_1_name);
                    item_1_new = view.findViewById(R.id.item_1_new);
                    item_1_type = view.findViewById(R.id.item_1_type);
                    firstItemPadding = view.findViewById(R.id.firstItemPadding);
                    lastItemPadding = view.findViewById(R.id.lastItemPadding);

                    // Edge padding follows the entry index: leading for index 0, trailing for the
                    // final index.
                    if (i == 0) {
                        firstItemPadding.setVisibility(View.VISIBLE);
                        lastItemPadding.setVisibility(View.GONE);
                    } else {
                        if ((i + 1) == eveningFormattedLines.length) {
                            firstItemPadding.setVisibility(View.GONE);
                            lastItemPadding.setVisibility(View.VISIBLE);
                        } else {
                            firstItemPadding.setVisibility(View.GONE);
                            lastItemPadding.setVisibility(View.GONE);
                        }
                    }

                    String contentUid = contentCursor.getString(contentCursor.getColumnIndexOrThrow("uid"));
                    String contentType = contentCursor.getString(contentCursor.getColumnIndexOrThrow("type"));
                    String contentDuration = contentCursor.getString(contentCursor.getColumnIndexOrThrow("duration_minutes")) + " mins";
                    String contentTitle = contentCursor.getString(contentCursor.getColumnIndexOrThrow("title"));
                    String contentTags = contentCursor.getString(contentCursor.getColumnIndexOrThrow("tags"));
                    String contentImage = contentCursor.getString(contentCursor.getColumnIndexOrThrow("image"));
                    int premium = contentCursor.getInt(contentCursor.getColumnIndexOrThrow("premium"));

                    // This flag ends up true only for premium content that the current preferences
                    // do not unlock.
                    boolean freeAccess = false;

                    if (premium == 1) {
                        freeAccess = !AppClass.applicationPrefs.getBoolean("active_premium_subscription", false) && !AppClass.applicationPrefs.getBoolean("initial_free_access", false);
                    }

                    String[] tags = new String[]{contentType, contentUid, String.valueOf(freeAccess)};
                    item_1.setTag(tags);

                    // Only meditation, music, sound, story and breathe show the minutes label.
                    if (contentType.equals("meditation") || contentType.equals("music") || contentType.equals("sound") || contentType.equals("story") || contentType.equals("breathe")) {
                        item_1_duration.setVisibility(View.VISIBLE);
                        item_1_icon.setVisibility(View.GONE);
                        item_1_duration.setText(contentDuration);
                    } else {
                        item_1_duration.setVisibility(View.GONE);
                        item_1_icon.setVisibility(View.GONE);
                    }

                    item_1_name.setText(contentTitle);

                    // Picks the badge per type. Music and sound share the same icon.
                    switch (contentType) {
                        case "meditation":
                            item_1_type.setImageResource(R.drawable.ic_meditate_empty);
                            break;
                        case "youtube":
                            item_1_type.setImageResource(R.drawable.play_white);
                            break;
                        case "music":
                            item_1_type.setImageResource(R.drawable.ic_music_empty);
                            break;
                        case "sound":
                            item_1_type.setImageResource(R.drawable.ic_music_empty);
                            break;
                        case "story":
                            item_1_type.setImageResource(R.drawable.ic_sleep_empty);
                            break;
                        case "timer":
                            item_1_type.setImageResource(R.drawable.ic_timer_black_48dp);
                            break;
                        case "breathe":
                            item_1_type.setImageResource(R.drawable.icon_breathe);
                            break;
                        default:
                            item_1_type.setImageResource(0);
                            break;
                    }

                    if (contentTags.contains("new_content")) {
                        item_1_new.setVisibility(View.VISIBLE);
                    } else {
                        item_1_new.setVisibility(View.GONE);
                    }

                    if (freeAccess) {
                        item_1_lock.setVisibility(View.VISIBLE);
                    } else {
                        item_1_lock.setVisibility(View.INVISIBLE);
                    }

                    // Each card launches from its own view tag, independent of the shared item_1
                    // fields.
                    item_1.setOnClickListener(view1 -> {
                        final String[] getTags = (String[]) view1.getTag();

                        ContentLaunchTool contentLaunchTool = new ContentLaunchTool(getActivity());
                        contentLaunchTool.launchContent(getTags[0], getTags[1], getTags[2], null);
                    });

                    Glide.with(getContext())
                            .load(AppClass.applicationPrefs.getString("fileserver", "https://content.example/") + contentImage)
                            .into(item_1_background);

                    eveningHolder.addView(view);
                }
                } finally {
                    // The cursor is released even if building the card threw.
                    contentCursor.close();
                }
            } catch (Exception cursorException) {
            }
        }
    }

    /**
     * Shows up to six distinct recent non-article history items as cards. The block is hidden when
     * history is empty, when none of the items still exist in content4, or when any query throws.
     * With empty history, fails and totalItems are both 0, which also keeps the block hidden.
     */
    private void setupRecentlyPlayed() {

        recentlyPlayedHolder.removeAllViews();

        // onClick reads this tag and passes it as the list uid when opening the full list screen.
        recentlyPlayedSeeMore.setTag("recently_played");

        Cursor cursor;
        Cursor myCursor;
        boolean freeAccess;
        int totalItems = 0;
        int fails = 0;
        try {
            // Takes distinct type and uid pairs from history, newest local history id first,
            // skipping articles, and keeps at most 6, so totalItems is between 0 and 6.
            cursor = AppClass.applicationDatabase.rawQuery("SELECT DISTINCT type, uid FROM history2 WHERE type != 'article' ORDER BY history_id_local DESC LIMIT 6", null);

            totalItems = cursor.getCount();

            // The block is made visible before any card is built, and the final fails check may
            // hide it again.
            if (totalItems > 0) {
                blockRecentlyPlayed.setVisibility(View.VISIBLE);

                for (int i = 0; i < totalItems; i++) {
                    // A card is inflated for every history row, but it is only added to the holder
                    // when its content row is found below.
                    View view = getLayoutInflater().inflate(R.layout.template_item_single, recentlyPlayedHolder, false);
                    item_1 = view.findViewById(R.id.item_1);
                    item_1_background = view.findViewById(R.id.item_1_background);
                    item_1_duration = view.findViewById(R.id.item_1_duration);
                    item_1_icon = view.findViewById(R.id.item_1_icon);
                    item_1_lock = view.findViewById(R.id.item_1_lock);
                    item_1_name = view.findViewById(R.id.item_1_name);
                    item_1_type = view.findViewById(R.id.item_1_type);
                    firstItemPadding = view.findViewById(R.id.firstItemPadding);
                    lastItemPadding = view.findViewById(R.id.lastItemPadding);

                    // Positions the history cursor on row i. Its uid is then used to look up the
                    // full content row.
                    cursor.moveToPosition(i);

                    if (i == 0) {
                        firstItemPadding.setVisibility(View.VISIBLE);
                        lastItemPadding.setVisibility(View.GONE);
                    } else {
                        // Padding is based on history row positions, so the first and last history
                        // rows get the edge padding.
                        if ((i + 1) == cursor.getCount()) {
                            firstItemPadding.setVisibility(View.GONE);
                            lastItemPadding.setVisibility(View.VISIBLE);
                        } else {
                            firstItemPadding.setVisibility(View.GONE);
                            lastItemPadding.setVisibility(View.GONE);
                        }
                    }

                    cursor.getString(cursor.getColumnIndexOrThrow("type"));
                    String tempUid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));

                    // Fetches the current content data for the history uid. LIMIT 1 takes
                    // whichever matching row comes first.
                    myCursor = AppClass.applicationDatabase.rawQuery("SELECT * FROM content4 WHERE uid = ? LIMIT 1", new String[]{tempUid});

                    if (myCursor.moveToFirst()) {
                        String contentType = myCursor.getString(myCursor.getColumnIndexOrThrow("type"));
                        String contentDuration = myCursor.getString(myCursor.getColumnIndexOrThrow("duration_minutes")) + " mins";
                        String contentTitle = myCursor.getString(myCursor.getColumnIndexOrThrow("title"));
                        String contentImage = myCursor.getString(myCursor.getColumnIndexOrThrow("image"));
                        int premium = myCursor.getInt(myCursor.getColumnIndexOrThrow("premium"));

                        // Reset for each item so one premium item's lock state never carries over
                        // to the next.
                        freeAccess = false;

                        if (premium == 1) {
                            freeAccess = !AppClass.applicationPrefs.getBoolean("active_premium_subscription", false) && !AppClass.applicationPrefs.getBoolean("initial_free_access", false);
                        }

                        // The uid in the tag comes from history, and the type comes from the
                        // content row.
                        String[] tags = new String[]{contentType, tempUid, String.valueOf(freeAccess)};
                        item_1.setTag(tags);

                        // Unlike the time-of-day rows, the extra icon is hidden only for timed
                        // types here. Other types keep the icon as inflated.
                        if (contentType.equals("meditation") || contentType.equals("music") || contentType.equals("sound") || contentType.equals("story") || contentType.equals("breathe")) {
                            item_1_duration.setVisibility(View.VISIBLE);
                            item_1_icon.setVisibility(View.GONE);
                            item_1_duration.setText(contentDuration);
                        } else {
                            item_1_duration.setVisibility(View.GONE);
                        }

                        item_1_name.setText(contentTitle);

                        switch (contentType) {
                            case "meditation":
                                item_1_type.setImageResource(R.drawable.ic_meditate_empty);
                                break;
                            case "youtube":
                                item_1_type.setImageResource(R.drawable.play_white);
                                break;
                            case "music":
                                item_1_type.setImageResource(R.drawable.ic_music_empty);
                                break;
                            case "sound":
                                item_1_type.setImageResource(R.drawable.ic_music_empty);
                                break;
                            case "story":
                                item_1_type.setImageResource(R.drawable.ic_sleep_empty);
                                break;
                            case "timer":
                                item_1_type.setImageResource(R.drawable.ic_timer_black_48dp);
                                break;
                            case "breathe":
                                item_1_type.setImageResource(R.drawable.icon_breathe);
                                break;
                            default:
                                item_1_type.setImageResource(0);
                                break;
                        }

                        // Locked premium items show the lock, while others keep its space with
                        // INVISIBLE.
                        if (freeAccess) {
                            item_1_lock.setVisibility(View.VISIBLE);
                        } else {
                            item_1_lock.setVisibility(View.INVISIBLE);
                        }

                        // Each card's click reads its own tag and hands type, uid and lock flag to
                        // ContentLaunchTool.
                        item_1.setOnClickListener(view1 -> {
                            final String[] getTags = (String[]) view1.getTag();

                            ContentLaunchTool contentLaunchTool = new ContentLaunchTool(getActivity());
                            contentLaunchTool.launchContent(getTags[0], getTags[1], getTags[2], null);
                        });

                        Glide.with(getContext())
                                .load(AppClass.applicationPrefs.getString("fileserver", "https://content.example/") + contentImage)
                                .into(item_1_background);

                        recentlyPlayedHolder.addView(view);
                    } else {
                        // Counts history entries whose content no longer exists. Their inflated
                        // card is discarded, and the count is compared with totalItems after the
                        // loop.
                        fails++;
                    }

                    // Each per-item cursor is closed inside the loop, so only one is open at a
                    // time.
                    myCursor.close();
                }
            } else {
                blockRecentlyPlayed.setVisibility(View.GONE);
            }

            cursor.close();
        } catch (Exception cursorException) {
            // On any database or view error the partly built row is cleared and the whole block is
            // hidden.
            recentlyPlayedHolder.removeAllViews();
            blockRecentlyPlayed.setVisibility(View.GONE);
        }

        // Hide the block when none of the history entries still exist as content
        if (fails == totalItems)
            blockRecentlyPlayed.setVisibility(View.GONE);
    }

    @Override
    public void onAdapterItemClick(String type, String[] tags) {
    }

    /**
     * Dispatches on the clicked view's id. The menu opens the drawer, the scene button opens scene
     * settings, the daily cards launch content from their tags, check-in and "see more" open their
     * activities, and share sends a plain-text intent.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        if (viewId == R.id.menuButton) {
            // The drawer opens only when the fragment is attached to a MainActivity. Otherwise the
            // click is ignored.
            MainActivity mainActivity = (MainActivity) getActivity();

            if (mainActivity != null) {
                mainActivity.openNavigationDrawer();
            }
        } else if (viewId == R.id.sceneButton) {
            // Sets the static MainActivity navigation flag to false for scene settings, while the
            // check-in and list paths below set it to true.
            MainActivity.goingForward = false;
            startActivity(new Intent(getContext(), SceneSettingsActivity.class));
        } else if (viewId == R.id.dailyMeditationCard || viewId == R.id.dailyQuoteCard) {
            // Both daily cards carry a three-element tag from setupToday, so fromPage stays null
            // unless a fourth element is present.
            final String[] getTags = (String[]) view.getTag();

            String fromPage = null;
            if (getTags.length >= 4) {
                fromPage = getTags[3];
            }

            ContentLaunchTool contentLaunchTool = new ContentLaunchTool(getActivity());
            contentLaunchTool.launchContent(getTags[0], getTags[1], getTags[2], fromPage);
        } else if (viewId == R.id.checkInButton) {
            MainActivity.goingForward = true;
            startActivity(new Intent(getContext(), CheckInActivity.class));
        } else if (viewId == R.id.recentlyPlayedSeeMore) {
            // The tag is the "recently_played" string set in setupRecentlyPlayed. A null or empty
            // tag makes the click do nothing.
            String listUID = (String) view.getTag();

            if (listUID != null && !listUID.equals("")) {
                MainActivity.goingForward = true;

                // Resets the shared list position and top-view values before opening the list
                // screen for this uid.
                AppClass.contentDualRVPositionIndex = 0;
                AppClass.contentDualRVTopView = 0;
                startActivity(new Intent(getContext(), ContentListActivity.class).putExtra("lastListUID", listUID));
            }
        } else if (viewId == R.id.share) {
            // Records an analytics event first, then opens the system chooser with a plain-text
            // share intent carrying the store page text.
            AnalyticsTool analyticsTool0 = new AnalyticsTool(getContext());
            analyticsTool0.track("App Share");

            Intent sendInt = new Intent(Intent.ACTION_SEND);
            sendInt.setType("text/plain");
            sendInt.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=org.valravel.deepmeditation");
            startActivity(Intent.createChooser(sendInt, "Share with a friend"));
        }
    }
}
