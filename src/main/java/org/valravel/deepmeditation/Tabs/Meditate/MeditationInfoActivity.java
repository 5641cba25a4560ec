/*
 * Shows the detail screen for one content item, looked up by uid in the content4 table: title,
 * duration, premium state, hero image, narrator choice, music option, favorite toggle and two
 * random related items of the same type. onCreate reads the uid from the launching intent, picks
 * the theme, and loads the row into mediCursor, which stays open until onDestroy because
 * setupNarrators reads it again whenever a narrator is tapped. Every tappable view goes through
 * onClick, which starts playback or the paywall, shares a link, toggles the favorite, or deletes
 * or downloads the audio. A download passes through checkNetworkAndDownload, then
 * downloadMeditation, then a DownloadTask that writes ROOT_DIR + audioFileName in the background
 * and swaps the download icon when done. Favorites and the music and narrator choices live in
 * AppClass.applicationPrefs, and the scroll offset lives in a static field shared by all
 * instances.
 */
package org.valravel.deepmeditation.Tabs.Meditate;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StatFs;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.skydoves.elasticviews.ElasticLayout;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.valravel.deepmeditation.AppClass;
import org.valravel.deepmeditation.MainActivity;
import org.valravel.deepmeditation.Paywall.PaywallDefaultActivity;
import org.valravel.deepmeditation.R;
import org.valravel.deepmeditation.Tabs.ContentLaunchActivity;
import org.valravel.deepmeditation.Tools.AnalyticsTool;
import org.valravel.deepmeditation.Tools.ContentLaunchTool;

/**
 * Activity and click listener in one: each button, the hero image and the favorite toggle register
 * this instance, and onClick dispatches on the view id. getContentUID, getLayoutID and the scroll
 * accessors are plain overridable methods, so a subclass can reuse this whole flow with its own
 * extra, layout and offset.
 */
public class MeditationInfoActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Defaults hold only until onCreate overwrites them: filesDirPath becomes ROOT_DIR,
     * meditationIntName and meditationTitle come from the intent and the row, and downloadUrl
     * depends on the audioFileName chosen by setupNarrators.
     */
    public String filesDirPath = "", meditationTitle = "6 Minutes of Breathing", meditationIntName = "breathe5", downloadUrl = "", tagsString = "";
    /**
     * Categories of this item split on commas; an empty array is later replaced by one empty
     * string so the related-items query still has one LIKE clause.
     */
    public String[] tags;

    /**
     * The content4 row for this item; left open after onCreate because narrator taps call
     * setupNarrators, which reads its audio columns again, and closed in onDestroy.
     */
    public Cursor mediCursor;
    public TextView headerText, subheaderText, premiumBadge, playButtonText, programInfoText;
    public ImageView shareButton, heroImage, downloadButton, closeButton;

    public CardView sleepStory1Card, sleepStory2Card;
    public TextView sleepStory1Name, sleepStory2Name;
    public TextView sleepStory1Duration, sleepStory2Duration;
    public ImageView sleepStory1Back, sleepStory2Back;
    public ImageView sleepStory1Lock, sleepStory2Lock;

    /**
     * True when the user has switched background music off; only set while the item suggests
     * music, otherwise it stays false.
     */
    public boolean noMusicVersion = false;

    public RelativeLayout musicOptionLayout;
    public Switch musicSwitch;

    /**
     * Set once the user accepts the low-space warning, so the repeated call from that dialog goes
     * straight to the download instead of asking again.
     */
    public boolean lowSpaceConfirmed = false;

    public ElasticLayout beginButton;

    /**
     * uid of the related card last tapped, stored from the card's tag and read by
     * openSelectedMeditation.
     */
    public String selectedMeditationName;

    public LinearLayout holderLayout;

    public FirebaseAnalytics mFirebaseAnalytics;
    /**
     * The DownloadTask most recently started by downloadMeditation.
     */
    public DownloadTask downloadTask;

    /**
     * True when this item is marked premium and the user has neither an active subscription nor
     * initial free access; share and play then lead to the paywall.
     */
    public boolean premiumOnly = false;

    /**
     * Kept while the app runs, so the screen reopens where it was scrolled; launchers reset it.
     */
    public static int scrollY;
    /**
     * type feeds the theme choice, the duration and button labels, the narrator pref key and the
     * related-items query; favoritesKey names the prefs entry read by isFavorite and setFavorite;
     * json is the row's json column, parsed for narrators and suggested music.
     */
    public String type = "meditation", favoritesKey = "meditation_favorites", audioFileName = "", json = "";
    public ScrollView scrollView;
    public LinearLayout narratorsHolder;
    public TextView narratorsSubheader, favoritesTitle;
    public ImageView favoritesYes, favoritesNo;
    public RelativeLayout favoritesToggle;

    /**
     * Prepares ROOT_DIR, checks free space, then either asks to confirm a low-space download or
     * starts a DownloadTask behind a horizontal progress dialog. Reached from
     * checkNetworkAndDownload and from the permission result; the filesDirPath parameter and the
     * field hold the same ROOT_DIR value.
     */
    public void downloadMeditation(File folderObj, final String filesDirPath) {
        try{
            // mkdirs returns false without throwing when the folder already exists, so repeated
            // downloads pass straight through.
            folderObj.mkdirs();
        }catch(Exception e){
            e.printStackTrace();
        }
        // A .nomedia file in the folder tells Android media scanners to skip it, so downloaded
        // audio does not show up in music apps.
        String saveLocationOfNomedia = AppClass.ROOT_DIR + ".nomedia";
        File pathOfNomedia = new File(saveLocationOfNomedia);
        String saveLocationOfMedi = AppClass.ROOT_DIR + audioFileName;
        File pathOfMedi = new File(saveLocationOfMedi);
        try {
            // createNewFile leaves an existing file untouched. The audio file starts empty here,
            // and the more-than-100-bytes checks in onClick and onResume keep this placeholder
            // from counting as a finished download.
            pathOfNomedia.createNewFile();
            pathOfMedi.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Free space in MiB = block size × free blocks / 1,048,576; for example 4096-byte blocks ×
        // 1024 free blocks gives 4. If StatFs throws, the value stays 0 and the low-space prompt
        // appears.
        long availSpaceInMB = 0;
        try{
            File path = new File(this.filesDirPath);
            StatFs stat = new StatFs(path.getPath());
            long bytesAvailable = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
            availSpaceInMB = bytesAvailable / (1024 * 1024);
        }catch(Exception e){}

        // Two MiB or less asks first. Yes sets lowSpaceConfirmed and calls checkNetworkAndDownload
        // again, which re-checks the network and comes back here to the else branch; No leaves
        // everything as it was.
        if (availSpaceInMB <= 2 && !this.lowSpaceConfirmed) {
            DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        lowSpaceConfirmed = true;
                        checkNetworkAndDownload();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            };
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            builder.setMessage("Your device might not have enough space to download this file. By continuing with the download, this app or device might crash. Are you sure you wish to continue?").setPositiveButton("Yes", dialogClickListener)
                    .setNegativeButton("No", dialogClickListener).show();
        } else {
            // The bar runs 0 to 100, matching the percent DownloadTask publishes. Cancelling only
            // closes the dialog; the task is not told and keeps writing the file.
            ProgressDialog progressD = new ProgressDialog(this);
            progressD.setMessage("Saving meditation to device. Please wait...");
            progressD.setIndeterminate(false);
            progressD.setMax(100);
            progressD.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressD.setCancelable(true);
            progressD.setOnCancelListener(dialog -> {

            });
            progressD.show();
            // The task writes to ROOT_DIR + audioFileName, the same path that onResume and the
            // delete branch of onClick check.
            downloadTask = new DownloadTask(this, progressD,
                    AppClass.applicationPrefs.getString("userid", ""), AppClass.ROOT_DIR, this.audioFileName, "");
            downloadTask.execute(this.downloadUrl);
            Toast.makeText(getApplicationContext(), "Adding " + meditationTitle + " to this device's offline storage.",
                    Toast.LENGTH_LONG).show();

            // Logs a track_download analytics event carrying the uid each time a download starts.
            Bundle bundle = new Bundle();
            bundle.putString("track_name", this.meditationIntName);
            mFirebaseAnalytics.logEvent("track_download", bundle);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // mediCursor is null only when onCreate stopped before the query.
        if (mediCursor != null) mediCursor.close();
        super.onDestroy();
    }

    @Override
    public void onClick(View clickedView) {
        Intent intent;
        int id = clickedView.getId();
        // Close only goes back; the other branches lead to paywall, share, playback, favorites or
        // offline storage.
        if (id == R.id.close) {
                onBackPressed();
        } else if (id == R.id.share) {
                // Items the user cannot open are not shareable; the user gets a toast and the
                // paywall instead.
                if(!premiumOnly) {
                    ShareCompat.IntentBuilder shareBuilder = ShareCompat.IntentBuilder.from(MeditationInfoActivity.this);
                    shareBuilder.setType("text/plain");
                    shareBuilder.setChooserTitle("Share meditation URL");
                    // The link carries the user's referral code and the MD5 hex of the uid rather
                    // than the uid itself.
                    String fullURL = "https://share-host.example/web/player/?o=" + AppClass.applicationPrefs.getString("user_referral_code", "c12fd");
                    fullURL = fullURL + "&q=" + md5Hex(meditationIntName);

                    shareBuilder.setText(fullURL);
                    shareBuilder.startChooser();
                }else{
                    Toast.makeText(getApplicationContext(), "Upgrade to premium now to share " + meditationTitle,
                            Toast.LENGTH_LONG).show();
                    intent = new Intent(getApplicationContext(), PaywallDefaultActivity.class);
                    MainActivity.goingForward = true;
                    startActivity(intent);
                }
        } else if (id == R.id.hero || id == R.id.playButton) {
                Intent startMedi;

                // A premium item without an active subscription or free access opens the paywall.
                if (premiumOnly) {
                    startMedi = new Intent(getApplicationContext(), PaywallDefaultActivity.class);
                } else {
                    // Only the uid is passed; the launched screen reads the rest itself.
                    startMedi = new Intent(getApplicationContext(), ContentLaunchActivity.class);
                    startMedi.putExtra("contentUID", meditationIntName);
                }

                MainActivity.goingForward = true;
                startActivity(startMedi);
        } else if (id == R.id.toggleFavorites) {
                toggleFavorite();
        } else if (id == R.id.download) {
                // More than 100 bytes counts as downloaded, so the empty placeholder from
                // downloadMeditation does not. A downloaded file offers deletion after a confirm;
                // anything else starts a new download.
                File files = new File(AppClass.ROOT_DIR + this.audioFileName);
                if(files.exists() && files.length() > 100){
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which){
                                case DialogInterface.BUTTON_POSITIVE:
                                    // delete returns false instead of throwing, so a failure shows
                                    // a retry toast and keeps the delete icon.
                                    if(files.delete()){
                                        MeditationInfoActivity.this.downloadButton.setImageResource(R.drawable.download);
                                        Toast.makeText(getApplicationContext(), MeditationInfoActivity.this.meditationTitle
                                                + " was removed from offline storage.", Toast.LENGTH_LONG).show();
                                    }else{
                                        Toast.makeText(getApplicationContext(), "There was an error deleting "
                                                + MeditationInfoActivity.this.meditationTitle + " from offline storage. Please try again.",
                                                Toast.LENGTH_LONG).show();
                                    }
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    break;
                            }
                        }
                    };
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(MeditationInfoActivity.this);
                    builder.setMessage("Are you sure you wish delete " + MeditationInfoActivity.this.meditationTitle
                            + " from offline storage?").setPositiveButton("Yes", dialogClickListener)
                            .setNegativeButton("No", dialogClickListener).show();
                }else{
                    // Downloading needs a subscription or initial free access for every item, free
                    // ones included, because this reads the prefs directly instead of premiumOnly.
                    if(AppClass.applicationPrefs.getBoolean("active_premium_subscription", false) || AppClass.applicationPrefs.getBoolean("initial_free_access", false)){
                        checkNetworkAndDownload();
                    }else{
                        Toast.makeText(getApplicationContext(), "Upgrade to premium now to download "
                                + meditationTitle + " to this device's offline storage.", Toast.LENGTH_LONG).show();
                        intent = new Intent(getApplicationContext(), PaywallDefaultActivity.class);
                        MainActivity.goingForward = true;
                        startActivity(intent);
                    }
                }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme depends on this name, so it is read before super.onCreate(); setTheme() only
        // takes effect when called before super.onCreate() and setContentView(). A story, or a uid
        // containing "sleep", always gets the sleep theme.
        meditationIntName = getContentUID();

        if(type.equals("story") || meditationIntName.contains("sleep")){
            setTheme(R.style.SleepTheme);
        } else {
            setTheme(((AppClass) getApplication()).getDefaultTheme());
        }
        super.onCreate(savedInstanceState);
        setContentView(getLayoutID());

        HashMap<String, String> eventProperties = new HashMap<>();
        // getSimpleName reports the runtime class, so a subclass logs the screen under its own
        // name.
        eventProperties.put("Screen Name", this.getClass().getSimpleName());
        new AnalyticsTool(getApplicationContext()).track("Screen Viewed", eventProperties);

        // Black status and navigation bars on API 27 and up; older versions keep the theme's
        // colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            this.getWindow().setStatusBarColor(ContextCompat.getColor(this, android.R.color.black));
            this.getWindow().setNavigationBarColor(ContextCompat.getColor(this, android.R.color.black));
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }

        // Downloads live in the app's download folder.
        filesDirPath = AppClass.ROOT_DIR;

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this.getApplicationContext());

        headerText = (TextView)findViewById(R.id.titleTV);
        subheaderText = (TextView)findViewById(R.id.durationTV);
        premiumBadge = (TextView) findViewById(R.id.premiumLabel);
        heroImage = findViewById(R.id.hero);
        programInfoText = findViewById(R.id.subtitleTV);
        closeButton = findViewById(R.id.close);
        shareButton = findViewById(R.id.share);
        downloadButton = findViewById(R.id.download);

        musicOptionLayout = findViewById(R.id.musicHolder);
        musicSwitch = findViewById(R.id.meditationMusicSwitch);
        // Turning the switch off sets noMusicVersion and stores meditation_music_preference as
        // false for later items. The listener is attached before setChecked(false) further down,
        // so that call also runs it and rewrites the same false value.
        musicSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            MeditationInfoActivity.this.noMusicVersion = !isChecked;
            AppClass.applicationPrefs.edit().putBoolean("meditation_music_preference",
                    !MeditationInfoActivity.this.noMusicVersion).apply();
        });

        playButtonText = findViewById(R.id.text);
        beginButton = findViewById(R.id.playButton);

        holderLayout = findViewById(R.id.similarHolder);

        scrollView = findViewById(R.id.scrollViewContent);
        narratorsHolder = findViewById(R.id.alternativeAudiosHolder);
        narratorsSubheader = findViewById(R.id.alternativeAudiosSubheader);
        favoritesToggle = findViewById(R.id.toggleFavorites);
        favoritesTitle = findViewById(R.id.toggleFavoritesTitle);
        favoritesYes = findViewById(R.id.toggleFavoritesYes);
        favoritesNo = findViewById(R.id.toggleFavoritesNo);
        scrollView.getViewTreeObserver().addOnScrollChangedListener(() -> setSavedScrollY(scrollView.getScrollY()));

        // The uid is bound as a parameter rather than pasted into the SQL. No row means the uid is
        // unknown, so the screen shows a toast and closes instead of rendering empty views,
        // skipping everything below.
        mediCursor = AppClass.applicationDatabase.rawQuery("SELECT * FROM content4 WHERE uid = ? LIMIT 1", new String[]{meditationIntName});
        if(!mediCursor.moveToFirst()){
            Toast.makeText(getApplicationContext(), "Please try again.", Toast.LENGTH_SHORT).show();
            MeditationInfoActivity.this.finish();
            return;
        }
        json = mediCursor.getString(mediCursor.getColumnIndex("json"));
        // Must run after json is read and before downloadUrl is built, because it decides
        // audioFileName.
        setupNarrators();
        // downloadUrl = fileserver pref (or its default host) + the chosen audio file name;
        // narrator taps rebuild it the same way.
        downloadUrl = AppClass.applicationPrefs.getString("fileserver", "https://files.app-backend.example/") + audioFileName;
        tagsString = mediCursor.getString(mediCursor.getColumnIndex("categories"));
        // For example "calm,focus" gives ["calm", "focus"]; a null or empty column gives no tags.
        if(tagsString != null && !tagsString.equals("")){
            tags = tagsString.split(",");
        }else{
            tags = new String[0];
        }

        // The music option is offered when the item suggests background music.
        String noMusicVersionURL = "";
        try {
            // Any JSON error, or an empty or missing suggested_music array, leaves the URL empty
            // and hides the option.
            if (new JSONObject(json).getJSONArray("suggested_music").length() > 0) noMusicVersionURL = "suggested_music";
        } catch (Exception e) {}
        if(noMusicVersionURL != null && !noMusicVersionURL.equals("")){
            this.musicOptionLayout.setVisibility(View.VISIBLE);
            // The stored no-music preference only applies when this item suggests music.
            // Otherwise the option is hidden and noMusicVersion stays false.
            if(!AppClass.applicationPrefs.getBoolean("meditation_music_preference", true)){
                this.noMusicVersion = true;
                this.musicSwitch.setChecked(false);
            }
        }else{
            this.musicOptionLayout.setVisibility(View.GONE);
        }

        meditationTitle = mediCursor.getString(mediCursor.getColumnIndex("title"));
        headerText.setText(meditationTitle);
        // For example 12 minutes gives "12 MIN · MEDITATION".
        subheaderText.setText(mediCursor.getInt(mediCursor.getColumnIndex("duration_minutes")) + " MIN · " + type.toUpperCase());

        // Only a subtitle that is exactly empty keeps the layout's default text.
        if(!"".equals(mediCursor.getString(mediCursor.getColumnIndex("subtitle")))) {
            programInfoText.setText(mediCursor.getString(mediCursor.getColumnIndex("subtitle")));
        }

        // premiumActive is reused below for the lock icons on the related cards.
        boolean premiumActive = AppClass.applicationPrefs.getBoolean("active_premium_subscription", false) || AppClass.applicationPrefs.getBoolean("initial_free_access", false);
        if(!premiumActive && mediCursor.getInt(mediCursor.getColumnIndex("premium")) == 1){
            premiumOnly = true;
            premiumBadge.setVisibility(View.VISIBLE);
            playButtonText.setText("GO PREMIUM");
            // Only the premium branch changes the button background; the other keeps the layout's.
            beginButton.setBackgroundResource(R.drawable.button_rounded_premium);
        }else{
            premiumOnly = false;
            premiumBadge.setVisibility(View.GONE);
            playButtonText.setText("START THIS " + type.toUpperCase());
        }
        try {
            DrawableTransitionOptions crossFadeFactory = new DrawableTransitionOptions();
            crossFadeFactory.crossFade();

            // Image paths in the row are relative to the fileserver pref. Black shows while
            // loading and on failure, and the try keeps a Glide error from stopping onCreate.
            RequestBuilder<Drawable> thumbnailBuilder = Glide.with(getApplicationContext()).load(AppClass.applicationPrefs.getString("fileserver", "https://files.app-backend.example/") + mediCursor.getString(mediCursor.getColumnIndex("image")));
            thumbnailBuilder.transition(crossFadeFactory);

            thumbnailBuilder.placeholder(new ColorDrawable(Color.BLACK)).error(new ColorDrawable(Color.BLACK)).into(this.heroImage);
        }catch (Exception e){}
        SharedPreferences prefs = AppClass.applicationPrefs;
        String daysActiveStr = "";

        Cursor statiCursor = AppClass.applicationDatabase.rawQuery("SELECT * FROM statistics ORDER BY id DESC", null);
        for(int i = 0; i < statiCursor.getCount(); i++){
            statiCursor.moveToPosition(i);
            String curDay = statiCursor.getString(statiCursor.getColumnIndex("timeInMS"));
            long curDateLong = Long.valueOf(curDay);

            Calendar calendr = Calendar.getInstance();
            calendr.setTimeInMillis(curDateLong);
            curDay = calendr.get(Calendar.DAY_OF_YEAR) + "";

            if(!daysActiveStr.contains(curDay + ",")){
                daysActiveStr = daysActiveStr + curDay + ",";
            }
        }
        try{statiCursor.close();}catch(Exception e){};

        // Listeners and the favorite state are set before the related-items part, because that
        // part may return early.
        closeButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        heroImage.setOnClickListener(this);
        beginButton.setOnClickListener(this);
        favoritesToggle.setOnClickListener(this);
        updateFavorite();

        holderLayout.removeAllViews();

        // related items of the same type sharing at least one category; none means any
        ArrayList<String> argsArray = new ArrayList<String>();
        argsArray.add(type);
        // An empty tag yields LIKE "%%", which matches every non-null categories value, so an item
        // without categories still gets related items of its type.
        if(tags.length == 0) tags = new String[]{""};

        String categStr = "(";
        for(final String tag : tags){
            categStr = categStr + " categories LIKE ? OR";
            argsArray.add("%" + tag + "%");
        }
        // Drops the trailing " OR" (three characters) left by the loop.
        categStr = categStr.substring(0, categStr.length() - 3);
        categStr = categStr + ")";

        // The array has one extra slot so the last value binds to the final "uid != ?"
        // placeholder. For example, categories "calm,focus" give "( categories LIKE ? OR
        // categories LIKE ?)" with args [type, "%calm%", "%focus%", meditationIntName].
        String[] argsStrArray = argsArray.toArray(new String[argsArray.size() + 1]);
        argsStrArray[argsArray.size()] = this.meditationIntName;
        // RANDOM() order means each visit may show a different pair, and the uid condition keeps
        // this item out. LIKE matches substrings, so tag "calm" matches any categories value
        // containing "calm".
        Cursor sleepstoriesCursor = AppClass.applicationDatabase.rawQuery("SELECT * FROM content4 WHERE type = ? AND " + categStr + " AND uid != ? ORDER BY RANDOM()",
                argsStrArray);
        // Two cards need two related items; with fewer the section stays hidden.
        if(sleepstoriesCursor.getCount() < 2){
            findViewById(R.id.similarSubheader).setVisibility(View.GONE);
            sleepstoriesCursor.close();
            return;
        }

        // One template holds both cards and is added to holderLayout only after both are filled.
        View templateContainer = getLayoutInflater().inflate(R.layout.template_item_dual_similar, null);

        sleepStory1Card = templateContainer.findViewById(R.id.card1);
        sleepStory1Name = templateContainer.findViewById(R.id.card1title);
        sleepStory1Duration = templateContainer.findViewById(R.id.card1duration);
        sleepStory1Back = templateContainer.findViewById(R.id.card1back);
        sleepStory1Lock = templateContainer.findViewById(R.id.card1lock);

        // The first row fills card 1; its uid is stored as the view tag so the click listener can
        // read it back.
        sleepstoriesCursor.moveToPosition(0);
        sleepStory1Name.setText(sleepstoriesCursor.getString(sleepstoriesCursor.getColumnIndex("title")));
        sleepStory1Duration.setText(sleepstoriesCursor.getInt(sleepstoriesCursor.getColumnIndex("duration_minutes")) + " min");
        sleepStory1Card.setVisibility(View.VISIBLE);
        sleepStory1Card.setOnClickListener(view -> {
            MeditationInfoActivity.this.selectedMeditationName = (String) view.getTag();
            MeditationInfoActivity.this.openSelectedMeditation();
        });
        sleepStory1Card.setTag(sleepstoriesCursor.getString(sleepstoriesCursor.getColumnIndex("uid")));

        try {
            DrawableTransitionOptions crossFadeFactory = new DrawableTransitionOptions();
            crossFadeFactory.crossFade();

            RequestBuilder<Drawable> thumbnailBuilder = Glide.with(getApplicationContext()).load(AppClass.applicationPrefs.getString("fileserver", "https://files.app-backend.example/") + sleepstoriesCursor.getString(sleepstoriesCursor.getColumnIndex("image")));
            thumbnailBuilder.transition(crossFadeFactory);

            thumbnailBuilder.placeholder(new ColorDrawable(Color.BLACK)).error(new ColorDrawable(Color.BLACK)).into(this.sleepStory1Back);
        }catch(Exception e){}

        // Lock icon for premium items the user cannot open, play icon otherwise; the card opens
        // the info screen either way.
        if(!premiumActive
                && sleepstoriesCursor.getInt(sleepstoriesCursor.getColumnIndex("premium")) == 1){
            sleepStory1Lock.setImageResource(R.drawable.ic_lock_outline_black_24dp);
        }else{
            sleepStory1Lock.setImageResource(R.drawable.ic_play_arrow_white_48dp);
        }

        // sleep story 2
        sleepStory2Card = templateContainer.findViewById(R.id.card2);
        sleepStory2Name = templateContainer.findViewById(R.id.card2title);
        sleepStory2Duration = templateContainer.findViewById(R.id.card2duration);
        sleepStory2Back = templateContainer.findViewById(R.id.card2back);
        sleepStory2Lock = templateContainer.findViewById(R.id.card2lock);

        // The second row fills card 2 the same way; the count check above guarantees it exists.
        sleepstoriesCursor.moveToPosition(1);
        sleepStory2Name.setText(sleepstoriesCursor.getString(sleepstoriesCursor.getColumnIndex("title")));
        sleepStory2Duration.setText(sleepstoriesCursor.getInt(sleepstoriesCursor.getColumnIndex("duration_minutes")) + " min");
        sleepStory2Card.setVisibility(View.VISIBLE);
        sleepStory2Card.setOnClickListener(view -> {
            MeditationInfoActivity.this.selectedMeditationName = (String) view.getTag();
            MeditationInfoActivity.this.openSelectedMeditation();
        });
        sleepStory2Card.setTag(sleepstoriesCursor.getString(sleepstoriesCursor.getColumnIndex("uid")));

        try {
            DrawableTransitionOptions crossFadeFactory = new DrawableTransitionOptions();
            crossFadeFactory.crossFade();

            RequestBuilder<Drawable> thumbnailBuilder = Glide.with(getApplicationContext()).load(AppClass.applicationPrefs.getString("fileserver", "https://files.app-backend.example/") + sleepstoriesCursor.getString(sleepstoriesCursor.getColumnIndex("image")));
            thumbnailBuilder.transition(crossFadeFactory);

            thumbnailBuilder.placeholder(new ColorDrawable(Color.BLACK)).error(new ColorDrawable(Color.BLACK)).into(this.sleepStory2Back);
        }catch(Exception e){}

        if(!premiumActive
                && sleepstoriesCursor.getInt(sleepstoriesCursor.getColumnIndex("premium")) == 1){
            sleepStory2Lock.setImageResource(R.drawable.ic_lock_outline_black_24dp);
        }else{
            sleepStory2Lock.setImageResource(R.drawable.ic_play_arrow_white_48dp);
        }
        sleepstoriesCursor.close();

        holderLayout.addView(templateContainer);
    }

    /**
     * The uid this screen shows. StoryInfoActivity reads its own extra, layout and scroll offset.
     */
    public String getContentUID() {
        // Returns null when the intent lacks the extra.
        return getIntent().getStringExtra("lastMeditationUID");
    }

    public int getLayoutID() {
        return R.layout.activity_meditation_info;
    }

    public int getSavedScrollY() {
        // Static, so every instance shares one offset; onResume scrolls back to it.
        return scrollY;
    }

    public void setSavedScrollY(int y) {
        scrollY = y;
    }

    /**
     * Lists the two narrators of audio_metadata and picks the recording of the preferred one (pref
     * preferred_<type>_narrator), as ContentLaunchActivity and AppService do: the first recording
     * unless the second narrator is the preferred one. A tap makes that narrator preferred.
     */
    public void setupNarrators() {
        // Starts from the primary recording; only a preference for the second narrator switches to
        // audio_two.
        audioFileName = mediCursor.getString(mediCursor.getColumnIndex("audio"));
        String audioTwo = mediCursor.getString(mediCursor.getColumnIndex("audio_two"));
        String preferred = AppClass.applicationPrefs.getString("preferred_" + type + "_narrator", "");
        narratorsHolder.removeAllViews();
        try {
            JSONArray narrators = new JSONObject(json).getJSONArray("audio_metadata");
            // Needs two narrator entries and a non-empty audio_two; otherwise no rows are built
            // and the subheader is hidden.
            if (narrators.length() >= 2 && audioTwo != null && !audioTwo.equals("")) {
                // The preferred uid must differ from narrator 0 and equal narrator 1, so an empty
                // or unknown preference keeps the primary file.
                if (!preferred.equals(narrators.getJSONObject(0).getString("narrator_uid")) && preferred.equals(narrators.getJSONObject(1).getString("narrator_uid"))) {
                    audioFileName = audioTwo;
                }
                // Only the first two entries get rows, matching the two audio columns.
                for (int i = 0; i < 2; i++) {
                    JSONObject narrator = narrators.getJSONObject(i);
                    String narratorUID = narrator.getString("narrator_uid");
                    // Inflating with attachToRoot false gives the row narratorsHolder's layout
                    // params while addView below does the attaching.
                    View row = getLayoutInflater().inflate(R.layout.template_alternate_audio, narratorsHolder, false);
                    ((TextView) row.findViewById(R.id.alternativeAudioTitle)).setText(narrator.getString("narrator_title"));
                    ((TextView) row.findViewById(R.id.alternativeAudioSubtitle)).setText("Narrator");
                    Glide.with(getApplicationContext()).load(AppClass.applicationPrefs.getString("fileserver", "https://files.app-backend.example/") + narrator.optString("narrator_image"))
                            .into((ImageView) row.findViewById(R.id.alternativeAudioImage));
                    // The label shows on row 1 when audio_two was chosen and on row 0 otherwise,
                    // so one row carries it.
                    row.findViewById(R.id.preferredLabel).setVisibility((i == 1) == audioFileName.equals(audioTwo) ? View.VISIBLE : View.GONE);
                    // The tap stores the narrator and rebuilds these rows through a recursive
                    // call. downloadUrl and the icon are refreshed afterwards because
                    // setupNarrators resets audioFileName to the newly chosen file.
                    row.findViewById(R.id.alternativeAudioHolder).setOnClickListener(v -> {
                        AppClass.applicationPrefs.edit().putString("preferred_" + type + "_narrator", narratorUID).apply();
                        setupNarrators();
                        downloadUrl = AppClass.applicationPrefs.getString("fileserver", "https://files.app-backend.example/") + audioFileName;
                        downloadButton.setImageResource(new File(AppClass.ROOT_DIR + audioFileName).length() > 100 ? R.drawable.ic_delete_black_48dp : R.drawable.download);
                    });
                    narratorsHolder.addView(row);
                }
            }
        } catch (Exception e) {}
        // A malformed or missing audio_metadata stops row building at the error; rows already
        // added stay and still show the subheader.
        narratorsSubheader.setVisibility(narratorsHolder.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Favorites are kept as "uid," lists in the <type>_favorites prefs that ContentListActivity
     * reads.
     */
    public static boolean isFavorite(String key, String uid) {
        // A comma is prefixed so the first entry also matches: stored "a,b," becomes ",a,b,",
        // which contains ",a,". An empty store becomes "," and matches nothing.
        return ("," + AppClass.applicationPrefs.getString(key, "")).contains("," + uid + ",");
    }

    public static void setFavorite(String key, String uid, boolean favorite) {
        // Removes the uid first, so adding never duplicates it: ",a,b," with b removed gives ",a,"
        // then "a,"; adding b again gives "a,b,".
        String favorites = ("," + AppClass.applicationPrefs.getString(key, "")).replace("," + uid + ",", ",").substring(1);
        AppClass.applicationPrefs.edit().putString(key, favorite ? favorites + uid + "," : favorites).apply();
    }

    /**
     * Lowercase 32-character hex MD5 of the UTF-8 bytes, or null if hashing fails.
     */
    public static String md5Hex(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes("UTF-8"));
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i=0; i<messageDigest.length; i++)
                hexString.append(Integer.toHexString(0xFF & messageDigest[i] | 0x100).substring(1,3));
            return hexString.toString();
        }
        catch(Exception e) { return null; }
    }

    public void toggleFavorite() {
        // Flips the stored state, then redraws the toggle from prefs, so the view shows what was
        // saved.
        setFavorite(favoritesKey, meditationIntName, !isFavorite(favoritesKey, meditationIntName));
        updateFavorite();
    }

    public void updateFavorite() {
        boolean favorite = isFavorite(favoritesKey, meditationIntName);
        favoritesYes.setVisibility(favorite ? View.VISIBLE : View.GONE);
        favoritesNo.setVisibility(favorite ? View.GONE : View.VISIBLE);
        favoritesTitle.setText(favorite ? "In your favorites" : "Add to favorites");
    }

    /**
     * Downloads only when a network is connected or connecting. On API 23 and up, with ROOT_DIR
     * not yet present, it first asks for storage permission, and the answer comes back in
     * onRequestPermissionsResult under request code 1. An existing folder skips the permission
     * check.
     */
    public final void checkNetworkAndDownload() {
        String filesDirPath = this.filesDirPath;

        Context mContext = getApplicationContext().getApplicationContext();
        boolean netStatus = false;
        try{
            ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            // Any failure reading the network state counts as offline.
            netStatus = (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
        }catch(Exception e){}
        if(netStatus) {
            File downloadFolder = new File(AppClass.ROOT_DIR);
            if (!downloadFolder.exists() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                } else {
                    downloadMeditation(downloadFolder, filesDirPath);
                }
            } else {
                downloadMeditation(downloadFolder, filesDirPath);
            }
        }else{
            Toast.makeText(getApplicationContext(), "You need to be connected to the internet in order to download a meditation.",
                    Toast.LENGTH_LONG).show();
        }
    }

    public final void openSelectedMeditation() {
        // Opens this same screen for the chosen item. The current one is finished so the
        // back button does not step through earlier info screens.
        MeditationInfoActivity.this.finish();
        new ContentLaunchTool(this).launchContent(type, selectedMeditationName, "false", null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Request code 1 is the storage permission asked by checkNetworkAndDownload; a grant
        // resumes the same download and a denial only shows a toast.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    final String filesDirPath = this.filesDirPath;
                    File folder = new File(AppClass.ROOT_DIR);
                    downloadMeditation(folder, filesDirPath);
                } else {
                    Toast.makeText(getApplicationContext(), "Permission to store meditation file on device is needed before this meditation can begin.",
                            Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        try {
            // Recomputed on each resume so a file finished or removed while the screen was away
            // shows the right icon.
            File fil = new File(AppClass.ROOT_DIR + this.audioFileName);
            if (fil.exists() && fil.length() > 100) {
                this.downloadButton.setImageResource(R.drawable.ic_delete_black_48dp);
            }else{
                this.downloadButton.setImageResource(R.drawable.download);
            }
        }catch(Exception e){}
        // Posted so the scroll runs after layout, when the content has its full height.
        scrollView.post(() -> scrollView.scrollTo(0, getSavedScrollY()));
    }

    /**
     * Streams the first URL into saveDirectory + meditationFileName (ROOT_DIR + audio) and
     * publishes the percent done after each 1 KB chunk. The activity is held through a
     * WeakReference so a finished screen is not kept alive by the running task.
     */
    public static class DownloadTask extends AsyncTask<String, String, String> {

        /**
         * Cleared once the activity is collected; both callbacks check it before touching views.
         */
        public WeakReference<MeditationInfoActivity> activityReference;
        public ProgressDialog progressDialog;
        public String saveDirectory, meditationFileName;

        public DownloadTask(MeditationInfoActivity context, ProgressDialog ppDialog, String ref, String saveFolder, String mediFileName, String key){
            this.saveDirectory = saveFolder;
            this.meditationFileName = mediFileName;

            activityReference = new WeakReference<>(context);
            this.progressDialog = ppDialog;
        }

        @Override
        public String doInBackground(String... url) {
            int count;
            HttpURLConnection urlConnection = null;
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url2 = new URL(url[0]);
                // This connection supplies the content length and the bytes.
                urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url2.openConnection());

                urlConnection.connect();
                // getContentLength gives -1 when the server sends no length.
                int fileLength = (int) urlConnection.getContentLength();

                // Reads through an 8 KB buffer into the target mp3 + ".part", renamed to the target
                // once whole, so an interrupted download never stands at the target.
                input = new BufferedInputStream(urlConnection.getInputStream(), 8192);
                output = new FileOutputStream(this.saveDirectory + this.meditationFileName + ".part");

                byte data[] = new byte[1024];
                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;

                    // Percent done = bytes so far × 100 / content length. For example, 512,000 of
                    // 1,024,000 bytes gives 50. total is a long, so total × 100 does not overflow
                    // int for large files. Without a content length no progress is published.
                    if (fileLength > 0) {
                        int progress = (int) ((total * 100) / fileLength);
                        publishProgress("" + progress);
                    }

                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();
                new File(this.saveDirectory + this.meditationFileName + ".part").renameTo(new File(this.saveDirectory + this.meditationFileName));
                return null;
            } catch (Exception e) {
                // Any failure removes both the part file and the target, so later checks see no
                // file and offer the download again.
                new File(this.saveDirectory + this.meditationFileName).delete();
                new File(this.saveDirectory + this.meditationFileName + ".part").delete();
                return e.toString();
            } finally {
                // On success the streams are already closed; closing again has no effect.
                try { if (input != null) input.close(); } catch (IOException ignored) {}
                try { if (output != null) output.close(); } catch (IOException ignored) {}
                if (urlConnection != null) urlConnection.disconnect();
            }
        }

        @Override
        public void onProgressUpdate(String... progress) {
            // The activity may be gone by the time a chunk is published; the update is then
            // dropped.
            MeditationInfoActivity activity = activityReference.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if(this.progressDialog != null){
                // progress[0] is the percent string built in doInBackground.
                this.progressDialog.setProgress(Integer.parseInt(progress[0]));
            }
        }

        @Override
        public void onPostExecute(String error) {
            // If the screen has gone, the dialog and icon are left alone; onResume of a later
            // screen recomputes the icon from the file.
            MeditationInfoActivity activity = activityReference.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            try{
                // A null error means the file was written, so the icon below switches to delete;
                // otherwise it goes back to download.
                if(this.progressDialog != null) progressDialog.dismiss();
            }catch(Exception e){}

            ((ImageView)activity.findViewById(R.id.download)).setImageResource(error == null ? R.drawable.ic_delete_black_48dp : R.drawable.download);
        }
    }
}
