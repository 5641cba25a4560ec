package org.valravel.deepmeditation;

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
import java.util.ArrayList;
import java.util.Calendar;

public class MeditationInfoActivity extends AppCompatActivity implements View.OnClickListener {
    public String filesDirPath = "", meditationTitle = "6 Minutes of Breathing", meditationIntName = "breathe5", downloadUrl = "", tagsString = "";
    public String[] tags;

    public Cursor mediCursor;
    public TextView headerText, subheaderText, premiumBadge, playButtonText, programInfoText;
    public ImageView shareButton, heroImage, downloadButton, closeButton;

    public CardView sleepStory1Card, sleepStory2Card;
    public TextView sleepStory1Name, sleepStory2Name;
    public TextView sleepStory1Duration, sleepStory2Duration;
    public ImageView sleepStory1Back, sleepStory2Back;
    public ImageView sleepStory1Lock, sleepStory2Lock;

    public boolean noMusicVersion = false;

    public RelativeLayout musicOptionLayout;
    public Switch musicSwitch;

    public boolean lowSpaceConfirmed = false;

    public ElasticLayout beginButton;

    public String selectedMeditationName;

    public LinearLayout holderLayout;

    public FirebaseAnalytics mFirebaseAnalytics;
    public DownloadTask downloadTask;

    public boolean premiumOnly = false;

    public void downloadMeditation(File folderObj, final String filesDirPath) {
        try{
            folderObj.mkdirs();
        }catch(Exception e){
            e.printStackTrace();
        }
        // The .nomedia file in the audio folder keeps the media scanner from listing the
        // downloaded tracks in other media apps.
        String saveLocationOfNomedia = filesDirPath + "/Calm Studio/Calm Audio/.nomedia";
        File pathOfNomedia = new File(saveLocationOfNomedia);
        String saveLocationOfMedi = filesDirPath + "/Calm Studio/Calm Audio/" + meditationIntName + ".mp3";
        File pathOfMedi = new File(saveLocationOfMedi);
        try {
            pathOfNomedia.createNewFile();
            // This creates an empty mp3 before any bytes arrive. Other checks therefore test
            // length() > 100, not just exists(), to decide whether a track is downloaded.
            pathOfMedi.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        long availSpaceInMB = 0;
        try{
            File path = new File(this.filesDirPath);
            StatFs stat = new StatFs(path.getPath());
            // Bytes free = block size × available blocks. For example, 4096 × 1,000 = 4,096,000
            // bytes, which is 3 MB after integer division. If StatFs throws, availSpaceInMB stays
            // 0 and the low-space prompt is shown.
            long bytesAvailable = (long) stat.getBlockSizeLong() * (long) stat.getAvailableBlocksLong();
            availSpaceInMB = bytesAvailable / (1024 * 1024);
        }catch(Exception e){}

        // At 2 MB or less the user must confirm first. "Yes" sets lowSpaceConfirmed and goes
        // through checkNetworkAndDownload() again, and this time the prompt is skipped. The flag
        // stays set for the rest of this activity.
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
            ProgressDialog progressD = new ProgressDialog(this);
            progressD.setMessage("Saving meditation to device. Please wait...");
            progressD.setIndeterminate(false);
            progressD.setMax(100);
            progressD.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressD.setCancelable(true);
            progressD.setOnCancelListener(dialog -> {

            });
            progressD.show();
            downloadTask = new DownloadTask(this, progressD,
                    ApplicationClass.prefs.getString("userid", ""), this.filesDirPath, this.meditationIntName, "");
            downloadTask.execute(this.downloadUrl);

            Bundle bundle = new Bundle();
            // Logs the download with its internal name as soon as the task starts, before it
            // finishes.
            bundle.putString("track_name", this.meditationIntName);
            mFirebaseAnalytics.logEvent("track_download", bundle);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View clickedView) {
        Intent intent;
        switch(clickedView.getId()){
            case R.id.close:
                onBackPressed();
                break;
            case R.id.share:
                // premiumOnly is set in onCreate and is true only for restricted content when no
                // subscription is active.
                if(!premiumOnly) {
                    ShareCompat.IntentBuilder shareBuilder = ShareCompat.IntentBuilder.from(MeditationInfoActivity.this);
                    shareBuilder.setType("text/plain");
                    shareBuilder.setChooserTitle("Share meditation URL");
                    String fullURL = "https://share-host.example/web/player/?o=" + ApplicationClass.prefs.getString("user_referral_code", "c12fd");
                    // The link identifies the track by md5Hex of its internal name, not by the
                    // name itself.
                    fullURL = fullURL + "&q=" + MeditationPlayerActivity.md5Hex(meditationIntName);

                    shareBuilder.setText(fullURL);
                    shareBuilder.startChooser();
                }else{
                    Toast.makeText(getApplicationContext(), "Upgrade to premium now to share " + meditationTitle,
                            Toast.LENGTH_LONG).show();
                    intent = new Intent();
                    intent.putExtra("intentReferrer", "Meditation Info Activity");
                    intent.setClassName("org.valravel.deepmeditation", "org.valravel.deepmeditation.PurchaseSubscriptionActivity");
                    PremiereActivity.suppressPlayerQuit = true;
                    startActivity(intent);
                }
                break;
            case R.id.hero:
            case R.id.beginMeditation:
                Intent startMedi;

                // The restriction column is stored as text and counts only when it equals "true".
                // An active subscription lifts it.
                if (!ApplicationClass.prefs.getBoolean("active_premium_subscription", false) && mediCursor.getString(
                        mediCursor.getColumnIndex("meditation_restrict_to_plus")).equals("true")) {
                    startMedi = new Intent();
                    startMedi.putExtra("intentReferrer", "Meditation Info Activity");
                    startMedi.setClassName("org.valravel.deepmeditation", "org.valravel.deepmeditation.PurchaseSubscriptionActivity");
                    PremiereActivity.suppressPlayerQuit = true;
                } else {
                    startMedi = new Intent();
                    startMedi.setClassName("org.valravel.deepmeditation", "org.valravel.deepmeditation.MeditationPlayerActivity");
                    startMedi.putExtra("startNew", true);
                    startMedi.putExtra("noMusicVersion", this.noMusicVersion);
                    startMedi.putExtra("value", mediCursor.getString
                            (mediCursor.getColumnIndex("meditation_intName")));
                }

                startActivity(startMedi);
                break;
            case R.id.download:
                File files = new File(this.filesDirPath + "/Calm Studio/Calm Audio/" + this.meditationIntName + ".mp3");
                // Uses the same "downloaded" test as onResume: the file exists and is larger than
                // 100 bytes. An empty placeholder left by downloadMeditation does not count.
                if(files.exists() && files.length() > 100){
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which){
                                case DialogInterface.BUTTON_POSITIVE:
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
                    // Only subscribers can start a download. Everyone else is sent to the purchase
                    // screen.
                    if(ApplicationClass.prefs.getBoolean("active_premium_subscription", false)){
                        checkNetworkAndDownload();
                        Toast.makeText(getApplicationContext(), "Adding " + meditationTitle + " to this device's offline storage.",
                                Toast.LENGTH_LONG).show();
                    }else{
                        Toast.makeText(getApplicationContext(), "Upgrade to premium now to download "
                                + meditationTitle + " to this device's offline storage.", Toast.LENGTH_LONG).show();
                        intent = new Intent();
                        intent.putExtra("intentReferrer", "Meditation Player - Download Offline");
                        intent.setClassName("org.valravel.deepmeditation", "org.valravel.deepmeditation.PurchaseSubscriptionActivity");
                        intent.putExtra("nextClass", "");
                        startActivity(intent);
                    }
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme depends on this name, so it is read before super.onCreate(); setTheme() only
        // takes effect when called before super.onCreate() and setContentView(). A name containing
        // "sleep" always gets the dark theme.
        meditationIntName = getIntent().getStringExtra("meditation_intName");

        if(ApplicationClass.prefs.getBoolean("NIGHT_MODE", false) || meditationIntName.contains("sleep")){
            setTheme(R.style.DarkAppTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meditation_info);

        // On API 27 and above, both system bars are painted black. Visibility flags 0 clear the
        // light-bar flags, so the bar icons draw light on black.
        if (Build.VERSION.SDK_INT >= 27) {
            this.getWindow().setStatusBarColor(ContextCompat.getColor(this, android.R.color.black));
            this.getWindow().setNavigationBarColor(ContextCompat.getColor(this, android.R.color.black));
            this.getWindow().getDecorView().setSystemUiVisibility(0);
        }

        // Prefers the app-specific external files directory and falls back to internal storage. If
        // both are null, filesDirPath stays "".
        File folder = null;
        // first try to get the external storage to store all the audio files
        if(getExternalFilesDir(null) != null){
            folder = getExternalFilesDir(null);
            filesDirPath = folder.toString();
        }else if(getFilesDir() != null){
            folder = getFilesDir();
            filesDirPath = folder.toString();
        }

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this.getApplicationContext());

        headerText = (TextView)findViewById(R.id.header);
        subheaderText = (TextView)findViewById(R.id.subheader);
        premiumBadge = (TextView) findViewById(R.id.premiumContentBadge);
        heroImage = findViewById(R.id.hero);
        programInfoText = findViewById(R.id.programinfo);
        closeButton = findViewById(R.id.close);
        shareButton = findViewById(R.id.share);
        downloadButton = findViewById(R.id.download);

        musicOptionLayout = findViewById(R.id.musicOptionHolder);
        musicSwitch = findViewById(R.id.musicSwitch);
        // The listener is registered before the stored preference is applied below. Because of
        // that, setChecked(false) runs it, which sets noMusicVersion and rewrites the same
        // preference. Checked means the music version is used.
        musicSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            MeditationInfoActivity.this.noMusicVersion = !isChecked;
            ApplicationClass.prefs.edit().putBoolean("noMusicVersionMeditationPreferred",
                    MeditationInfoActivity.this.noMusicVersion).apply();
        });

        playButtonText = findViewById(R.id.playButtonTxt);
        beginButton = findViewById(R.id.beginMeditation);

        holderLayout = findViewById(R.id.holderLinearLayout);

        // LIMIT 1 with moveToFirst() means every column read below comes from the single matching
        // row.
        mediCursor = ApplicationClass.database.rawQuery("SELECT * FROM meditations5 WHERE meditation_intName = ? LIMIT 1", new String[]{meditationIntName});
        if(mediCursor == null){
            Toast.makeText(getApplicationContext(), "Please try again.", Toast.LENGTH_SHORT).show();
            MeditationInfoActivity.this.finish();
        }
        mediCursor.moveToFirst();
        downloadUrl = mediCursor.getString(mediCursor.getColumnIndex("meditation_downloadURL"));
        tagsString = mediCursor.getString(mediCursor.getColumnIndex("meditation_tags"));
        // Tags are comma separated. A null or empty value gives an empty array.
        if(tagsString != null && !tagsString.equals("")){
            tags = tagsString.split(",");
        }else{
            tags = new String[0];
        }

        String noMusicVersionURL = mediCursor.getString(mediCursor.getColumnIndex("meditation_downloadURL_nomusic"));
        if(noMusicVersionURL != null && !noMusicVersionURL.equals("")){
            this.musicOptionLayout.setVisibility(View.VISIBLE);
            // The stored no-music preference only applies when this row has a no-music URL.
            // Otherwise the option is hidden and noMusicVersion stays false.
            if(ApplicationClass.prefs.getBoolean("noMusicVersionMeditationPreferred", false)){
                this.noMusicVersion = true;
                this.musicSwitch.setChecked(false);
            }
        }else{
            this.musicOptionLayout.setVisibility(View.GONE);
        }

        meditationTitle = mediCursor.getString(mediCursor.getColumnIndex("meditation_title"));
        headerText.setText(meditationTitle);
        subheaderText.setText(mediCursor.getString(mediCursor.getColumnIndex("meditation_duration")) + " · MEDITATION");

        if(!mediCursor.getString(mediCursor.getColumnIndex("meditation_subtitle")).equals("")) {
            programInfoText.setText(mediCursor.getString(mediCursor.getColumnIndex("meditation_subtitle")));
        }

        boolean premiumActive = ApplicationClass.prefs.getBoolean("active_premium_subscription", false);
        if(!premiumActive && mediCursor.getString(mediCursor.getColumnIndex("meditation_restrict_to_plus")).equals("true")){
            premiumOnly = true;
            premiumBadge.setVisibility(View.VISIBLE);
            playButtonText.setText("GO PREMIUM");
            beginButton.setBackgroundResource(R.drawable.button_premium);
        }else{
            premiumOnly = false;
            premiumBadge.setVisibility(View.GONE);
            playButtonText.setText("START THIS MEDITATION");
        }
        try {
            DrawableTransitionOptions crossFadeFactory = new DrawableTransitionOptions();
            crossFadeFactory.crossFade();

            RequestBuilder<Drawable> thumbnailBuilder = Glide.with(getApplicationContext()).load(mediCursor.getString(mediCursor.getColumnIndex("meditation_imageURL")));
            thumbnailBuilder.transition(crossFadeFactory);

            thumbnailBuilder.placeholder(new ColorDrawable(Color.BLACK)).error(new ColorDrawable(Color.BLACK)).into(this.heroImage);
        }catch (Exception e){}
        SharedPreferences prefs = ApplicationClass.prefs;
        String daysActiveStr = "";

        // Collects distinct days of the year that have statistics, newest id first. For example,
        // entries on days 41, 41 and 40 give "41,40,".
        Cursor statiCursor = ApplicationClass.database.rawQuery("SELECT * FROM statistics ORDER BY id DESC", null);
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

        closeButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        heroImage.setOnClickListener(this);
        beginButton.setOnClickListener(this);

        // Clears the holder so only the related-meditations template built below is shown.
        holderLayout.removeAllViews();

        // related meditations sharing at least one tag
        ArrayList<String> argsArray = new ArrayList<String>();

        String categStr = "(";
        for(final String tag : tags){
            categStr = categStr + " meditation_tags LIKE ? OR";
            // The wildcards match the tag anywhere in the stored tag string, so "calm" also
            // matches a row tagged "calmness".
            argsArray.add("%" + tag + "%");
        }
        // Cuts the trailing " OR" (3 characters) that the loop leaves after the last LIKE clause.
        categStr = categStr.substring(0, categStr.length() - 3);
        categStr = categStr + ")";

        // The array has one extra slot so the last value binds to the final "meditation_intName !=
        // ?" placeholder. For example, tags "calm,focus" give "( meditation_tags LIKE ? OR
        // meditation_tags LIKE ?)" with args ["%calm%", "%focus%", meditationIntName].
        String[] argsStrArray = argsArray.toArray(new String[argsArray.size() + 1]);
        argsStrArray[argsArray.size()] = this.meditationIntName;
        // ORDER BY RANDOM() makes the two cards show different related meditations on each visit.
        Cursor sleepstoriesCursor = ApplicationClass.database.rawQuery("SELECT * FROM meditations5 WHERE " + categStr + " AND meditation_intName != ? ORDER BY RANDOM()",
                argsStrArray);

        // Inflated without a parent and attached to holderLayout only after both cards are filled.
        View templateContainer = getLayoutInflater().inflate(R.layout.program_template, null);

        sleepStory1Card = templateContainer.findViewById(R.id.sleepstory1);
        LinearLayout ss1content = templateContainer.findViewById(R.id.ss1content);
        sleepStory1Name = templateContainer.findViewById(R.id.ss1name);
        sleepStory1Duration = templateContainer.findViewById(R.id.medi1duration);
        sleepStory1Back = templateContainer.findViewById(R.id.ss1back);
        sleepStory1Lock = templateContainer.findViewById(R.id.medi1lock);

        // The first card takes the first random row, and the second card takes the second row.
        sleepstoriesCursor.moveToPosition(0);
        sleepStory1Name.setText(sleepstoriesCursor.getString(sleepstoriesCursor.getColumnIndex("meditation_title")));
        sleepStory1Duration.setText(sleepstoriesCursor.getString(sleepstoriesCursor.getColumnIndex("meditation_duration")));
        sleepStory1Card.setVisibility(View.VISIBLE);
        sleepStory1Card.setOnClickListener(view -> {
            MeditationInfoActivity.this.selectedMeditationName = (String) view.getTag();
            MeditationInfoActivity.this.openSelectedMeditation();
        });
        // The click listener reads the tag when the card is clicked, so setting the tag after the
        // listener is fine.
        sleepStory1Card.setTag(sleepstoriesCursor.getString(sleepstoriesCursor.getColumnIndex("meditation_intName")));

        try {
            DrawableTransitionOptions crossFadeFactory = new DrawableTransitionOptions();
            crossFadeFactory.crossFade();

            RequestBuilder<Drawable> thumbnailBuilder = Glide.with(getApplicationContext()).load(sleepstoriesCursor.getString(sleepstoriesCursor.getColumnIndex("meditation_imageURL")));
            thumbnailBuilder.transition(crossFadeFactory);

            thumbnailBuilder.placeholder(new ColorDrawable(Color.BLACK)).error(new ColorDrawable(Color.BLACK)).into(this.sleepStory1Back);
        }catch(Exception e){}

        // The lock icon follows the same subscription and restriction rule as the main play
        // button.
        if(!ApplicationClass.prefs.getBoolean("active_premium_subscription", false)
                && sleepstoriesCursor.getString(sleepstoriesCursor.getColumnIndex("meditation_restrict_to_plus")).equals("true")){
            sleepStory1Lock.setImageResource(R.drawable.ic_lock_outline_black_24dp);
        }else{
            sleepStory1Lock.setImageResource(R.drawable.ic_play_arrow_white_48dp);
        }

        // sleep story 2
        sleepStory2Card = templateContainer.findViewById(R.id.sleepstory2);
        LinearLayout ss2content = templateContainer.findViewById(R.id.ss2content);
        sleepStory2Name = templateContainer.findViewById(R.id.ss2name);
        sleepStory2Duration = templateContainer.findViewById(R.id.medi2duration);
        sleepStory2Back = templateContainer.findViewById(R.id.ss2back);
        sleepStory2Lock = templateContainer.findViewById(R.id.medi2lock);

        sleepstoriesCursor.moveToPosition(1);
        sleepStory2Name.setText(sleepstoriesCursor.getString(sleepstoriesCursor.getColumnIndex("meditation_title")));
        sleepStory2Duration.setText(sleepstoriesCursor.getString(sleepstoriesCursor.getColumnIndex("meditation_duration")));
        sleepStory2Card.setVisibility(View.VISIBLE);
        sleepStory2Card.setOnClickListener(view -> {
            MeditationInfoActivity.this.selectedMeditationName = (String) view.getTag();
            MeditationInfoActivity.this.openSelectedMeditation();
        });
        sleepStory2Card.setTag(sleepstoriesCursor.getString(sleepstoriesCursor.getColumnIndex("meditation_intName")));

        try {
            DrawableTransitionOptions crossFadeFactory = new DrawableTransitionOptions();
            crossFadeFactory.crossFade();

            RequestBuilder<Drawable> thumbnailBuilder = Glide.with(getApplicationContext()).load(sleepstoriesCursor.getString(sleepstoriesCursor.getColumnIndex("meditation_imageURL")));
            thumbnailBuilder.transition(crossFadeFactory);

            thumbnailBuilder.placeholder(new ColorDrawable(Color.BLACK)).error(new ColorDrawable(Color.BLACK)).into(this.sleepStory2Back);
        }catch(Exception e){}

        if(!ApplicationClass.prefs.getBoolean("active_premium_subscription", false)
                && sleepstoriesCursor.getString(sleepstoriesCursor.getColumnIndex("meditation_restrict_to_plus")).equals("true")){
            sleepStory2Lock.setImageResource(R.drawable.ic_lock_outline_black_24dp);
        }else{
            sleepStory2Lock.setImageResource(R.drawable.ic_play_arrow_white_48dp);
        }

        holderLayout.addView(templateContainer);
    }

    public final void checkNetworkAndDownload() {
        String filesDirPath = this.filesDirPath;

        Context mContext = getApplicationContext().getApplicationContext();
        boolean netStatus = false;
        try{
            ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            // Counts a connecting network as online as well as a connected one.
            netStatus = (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
        }catch(Exception e){}
        if(netStatus) {
            File downloadFolder = new File(this.filesDirPath + "/Calm Studio/Calm Audio");
            // Storage permission is only requested when the folder does not exist yet and the
            // device runs API 23 or higher. Request code 1 must match onRequestPermissionsResult,
            // which starts the download once permission is granted.
            if (!downloadFolder.exists() && Build.VERSION.SDK_INT >= 23) {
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
        Intent intent = new Intent();
        // Opens this same screen for the chosen meditation. The current one is finished so the
        // back button does not step through earlier info screens.
        intent.setClassName("org.valravel.deepmeditation", "org.valravel.deepmeditation.MeditationInfoActivity");
        intent.putExtra("meditation_intName", selectedMeditationName);
        MeditationInfoActivity.this.finish();
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // An empty grantResults array means the request was interrupted, and it is handled
                // like a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    final String filesDirPath = this.filesDirPath;
                    File folder = new File(this.filesDirPath + "/Calm Studio/Calm Audio");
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
        // Refreshes the download icon whenever the screen returns, because the file may have been
        // added or removed while it was hidden. The delete icon means the track is stored offline.
        super.onResume();
        try {
            File fil = new File(this.filesDirPath + "/Calm Studio/Calm Audio/" + this.meditationIntName + ".mp3");
            if (fil.exists() && fil.length() > 100) {
                this.downloadButton.setImageResource(R.drawable.ic_delete_white_48dp);
            }else{
                this.downloadButton.setImageResource(R.drawable.download);
            }
        }catch(Exception e){}
    }

    /**
     * Streams the first URL into saveDirectory/Calm Studio/Calm Audio/<meditationFileName>.mp3 and
     * publishes the percent done after each 1 KB chunk. The activity is held through a
     * WeakReference so a finished screen is not kept alive by the running task.
     */
    public static class DownloadTask extends AsyncTask<String, String, String> {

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
            try {
                URL url2 = new URL(url[0]);
                // This connection only supplies the content length. The bytes are read from a
                // separate stream that openStream opens on the same URL.
                HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url2.openConnection());

                urlConnection.connect();
                int fileLength = (int) urlConnection.getContentLength();

                // Reads through an 8 KB buffer and writes the bytes straight into the target mp3.
                InputStream input = new BufferedInputStream(FirebasePerfUrlConnection.openStream(url2), 8192);
                OutputStream output = new FileOutputStream(this.saveDirectory + "/Calm Studio/Calm Audio/" + this.meditationFileName + ".mp3");

                byte data[] = new byte[1024];
                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;

                    // Percent done = bytes so far × 100 / content length. For example, 512,000 of
                    // 1,024,000 bytes gives 50. total is a long, so total × 100 does not overflow
                    // int for large files.
                    int progress = (int) ((total * 100) / fileLength);
                    publishProgress("" + progress);

                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();
                return null;
            } catch (Exception e) {}
            return null;
        }

        @Override
        public void onProgressUpdate(String... progress) {
            MeditationInfoActivity activity = activityReference.get();
            // Skips UI updates once the activity has been collected or is finishing.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if(this.progressDialog != null){
                this.progressDialog.setProgress(Integer.parseInt(progress[0]));
            }
        }

        @Override
        public void onPostExecute(String unused) {
            // Same guard as onProgressUpdate. When the activity is gone, the dialog is not
            // dismissed and the icon is not changed.
            MeditationInfoActivity activity = activityReference.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            try{
                if(this.progressDialog != null) progressDialog.dismiss();
            }catch(Exception e){}

            ((ImageView)activity.findViewById(R.id.download)).setImageResource(R.drawable.ic_delete_white_48dp);
        }
    }
}
