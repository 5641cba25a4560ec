/*
 * Builds the settings screen and acts on its rows and switches. onCreate applies the theme, binds
 * views, loads stored preferences into the switches and labels, then registers this activity as
 * the click listener. onClick dispatches by view id to other activities, to confirmation dialogs
 * that delete downloaded files, to web pages, or to a storage-location picker. State is shared
 * through ApplicationClass.prefs, chiefly rootDir, NIGHT_MODE, AUTO_NIGHT_MODE and the two sync
 * flags. The night-mode switches write their preference synchronously and then recreate the
 * activity, so onCreate reapplies the theme from the new value.
 */
package org.valravel.deepmeditation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import java.io.File;
import java.util.Calendar;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {

    //layout objects
    public LinearLayout premiumHolder, tosHolder, privacyHolder, licenseHolder;
    /**
     * Clickable rows; the ids they are looked up by are the ids onClick switches on.
     */
    public RelativeLayout dailyReminderHolder, deleteMeditationsHolder, deleteMusicHolder, storageChoiceHolder, nightModeHolder;
    public TextView versionText, rootDirText;
    public Switch nightModeSwitch, autoNightModeSwitch, syncStatsSwitch, syncNotesSwitch;
    public ImageView backButton;
    @Override
    public void onClick(View v) {
        // Only views registered as listeners in onCreate reach this switch.
        switch (v.getId()) {

            case R.id.back:
                //call this method to let system handle exit event
                onBackPressed();
                break;

            case R.id.premiumHolder:
                Intent tempIntent = new Intent();
                // Opened by explicit class name with no extras.
                tempIntent.setClassName("org.valravel.deepmeditation", "org.valravel.deepmeditation.AccountSubscriptionActivity");
                startActivity(tempIntent);
                break;

            case R.id.stat1bigholder:

                // One listener serves both dialog buttons; which tells them apart, and only the
                // positive button deletes.
                DialogInterface.OnClickListener  dialogClickListener = (dialog, which) -> {
                    switch (which){
                        case DialogInterface.BUTTON_POSITIVE:
                            //delete files
                            deleteMeditationFiles(dialog, which);

                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            //No button clicked
                            break;
                    }
                };

                AlertDialog.Builder builder_meditation = new AlertDialog.Builder(this);
                // show() builds and displays the dialog at once; nothing is deleted until the user
                // presses Yes.
                builder_meditation.setMessage("Are you sure you wish delete all downloaded meditations?").setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).show();
                break;

            case R.id.dailyreminderholder:

                Intent dailyReminderIntent = new Intent();
                dailyReminderIntent.setClassName("org.valravel.deepmeditation","org.valravel.deepmeditation.ReminderActivity");
                startActivity(dailyReminderIntent);

                break;

            case R.id.stat4bigholder:

                DialogInterface.OnClickListener  dialogClickListener2 = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:

                                //delete files
                                deleteMusicFiles(SettingsActivity.this);

                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Are you sure you wish delete all downloaded meditation music?").setPositiveButton("Yes", dialogClickListener2)
                        .setNegativeButton("No", dialogClickListener2).show();
                break;

            case R.id.stat5bigholder:
                //intent to license page
                Intent licenseIntent = new Intent();
                licenseIntent.setClassName("org.valravel.deepmeditation", "org.valravel.deepmeditation.LicenseActivity");
                startActivity(licenseIntent);
                break;

            case R.id.privacyholder:

                // The page opens in whichever app handles web links.
                Intent privacyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.quietharbor.example/privacy.html"));
                startActivity(privacyIntent);

                break;

            case R.id.tosholder:

                Intent tosIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.quietharbor.example/terms.html"));
                startActivity(tosIntent);

                break;

            case R.id.stat6bigholder:

                //find direcrories
                final File[] dirs = ContextCompat.getExternalFilesDirs(getApplicationContext(), null);

                //show alert box
                AlertDialog.Builder builder_folders = new AlertDialog.Builder(SettingsActivity.this);
                builder_folders.setIcon(R.drawable.ic_sd_card_black_48dp );
                builder_folders.setTitle("Storage");

                // Slot 0 is device storage; slot 1 exists only when external storage is available.
                String[] names = new String[getExternalFilesDir(null) != null ? 2 : 1];
                // Slot 0 is always present, so the dialog offers at least one choice.
                names[0] = "Device storage";

                if(getExternalFilesDir(null) != null){
                    names[1] = "External storage";
                }

                // which is the index into names, so 0 and 1 map to the labels set just above.
                builder_folders.setItems(names, (dialog, which) -> {

                    //which item was clicked
                    switch(which) {

                        case 0:

                            //save prefs
                            ApplicationClass.prefs.edit()
                                    .putString("rootDir", getFilesDir().toString())
                                    .commit();

                            // The label shows the same path that was just stored.
                            rootDirText.setText(getFilesDir().toString());

                            break;

                        case 1:

                            //save prefs
                            ApplicationClass.prefs.edit()
                                    .putString("rootDir", dirs[0].getPath())
                                    .commit();

                            rootDirText.setText(getExternalFilesDir(null).toString());

                            break;
                    }

                });
                // The dialog is created explicitly and shown; picking an item closes it.
                AlertDialog alert_folders = builder_folders.create();
                alert_folders.show();

                break;
        }
    }

    /**
     * Deletes downloaded meditation files only when which is BUTTON_POSITIVE; any other value does
     * nothing.
     */
    public void deleteMeditationFiles(DialogInterface dialog, int which) {

        File dir = null;
        String rootDir;

        switch (which){

            case DialogInterface.BUTTON_POSITIVE:
                //setup dir object
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // rootDir is the folder chosen in the storage dialog; it stays null until the user
                // picks one.
                rootDir = prefs.getString("rootDir", null);
                // Falls back first to the app's external files directory, then to its internal
                // files directory.
                if(rootDir == null){
                    //no filesystem preference was set yet, fall back to the app's own storage
                    if(getExternalFilesDir(null) != null){
                        rootDir = getExternalFilesDir(null).toString();
                    }else{
                        if(getFilesDir() != null){
                            rootDir = getFilesDir().toString();
                        }else{
                            rootDir = "";
                        }
                    }
                }
                // Downloads live in a fixed subfolder under the chosen root.
                dir = new File(rootDir + "/Quiet Harbor/Deep Meditation");

                //delete files
                if(dir.isDirectory()){
                    String[] fileNames = dir.list();
                    for (String fileName: fileNames){
                        File file = new File(dir, fileName);
                        // Only plain files are removed; subfolders such as the Music folder are
                        // skipped, so deleting meditations keeps downloaded music.
                        if (!file.isDirectory()){
                            file.delete();
                        }
                    }
                }

                //finished
                break;

        }
    }

    /**
     * Resolves the root the same way as deleteMeditationFiles, but has no confirmation check of
     * its own, so callers must only call it after the user has confirmed.
     */
    public static void deleteMusicFiles(SettingsActivity activity){

        File dir = null;
        String rootDir;

        //setup dir object
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        rootDir = prefs.getString("rootDir", null);
        if(rootDir == null){
            //no filesystem preference was set yet, fall back to the app's own storage
            if(activity.getExternalFilesDir(null) != null){
                rootDir = activity.getExternalFilesDir(null).toString();
            }else{
                if(activity.getFilesDir() != null){
                    rootDir = activity.getFilesDir().toString();
                }else{
                    rootDir = "";
                }
            }
        }
        // The music folder sits inside the meditation folder, which is why meditation deletion
        // skips subfolders.
        dir = new File(rootDir + "/Quiet Harbor/Deep Meditation/Music");

        //delete files
        if(dir.isDirectory()){
            String[] fileNames = dir.list();
            for (String fileName: fileNames){
                File file = new File(dir, fileName);
                if (!file.isDirectory()){
                    file.delete();
                }
            }
        }

        //finished
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        //check for night mode
        if(ApplicationClass.prefs.getBoolean("NIGHT_MODE", false)){
            // The theme is set before super.onCreate so it applies to the inflated layout.
            this.setTheme(R.style.DarkAppTheme);
        }


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        //pick objects
        premiumHolder = (LinearLayout) this.findViewById(R.id.premiumHolder);
        versionText = (TextView) this.findViewById(R.id.versionID);
        try {
            // Flags 0 is enough because only versionName is read.
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            String version = pInfo.versionName;
            // The label shows "@" and the stored user id, then the version on a second line; the
            // id part is empty if no userid is stored.
            versionText.setText("@" + ApplicationClass.prefs.getString("userid", "") + "\nApp version " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Looking up the app's own package should not fail, but if it does the label still
            // shows the user id.
            versionText.setText("@" + ApplicationClass.prefs.getString("userid", "") + "\nApp version unknown");
        }
        dailyReminderHolder = (RelativeLayout) this.findViewById(R.id.dailyreminderholder);
        deleteMeditationsHolder = (RelativeLayout) this.findViewById(R.id.stat1bigholder);
        deleteMusicHolder = (RelativeLayout) this.findViewById(R.id.stat4bigholder);
        storageChoiceHolder = (RelativeLayout) this.findViewById(R.id.stat6bigholder);
        licenseHolder = (LinearLayout) this.findViewById(R.id.stat5bigholder);
        nightModeHolder = (RelativeLayout) this.findViewById(R.id.stat8bigholder);
        privacyHolder = (LinearLayout) this.findViewById(R.id.privacyholder);
        tosHolder = (LinearLayout) this.findViewById(R.id.tosholder);
        nightModeSwitch = (Switch) this.findViewById(R.id.switch2);
        autoNightModeSwitch = (Switch) this.findViewById(R.id.autodm_switch);
        syncStatsSwitch = (Switch) this.findViewById(R.id.statsSwitch);
        syncNotesSwitch = (Switch) this.findViewById(R.id.journalSwitch);

        //sync preferences
        syncStatsSwitch.setChecked(ApplicationClass.prefs.getBoolean("user_preferences_sync_stats", true));
        syncNotesSwitch.setChecked(ApplicationClass.prefs.getBoolean("user_preferences_sync_notes", true));
        // Listeners are attached after setChecked, so loading the stored values does not write
        // them back. Both sync flags default to true.
        syncStatsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> ApplicationClass.prefs.edit()
                .putBoolean("user_preferences_sync_stats", buttonView.isChecked()).apply());
        syncNotesSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> ApplicationClass.prefs.edit()
                .putBoolean("user_preferences_sync_notes", buttonView.isChecked()).apply());

        backButton = (ImageView) this.findViewById(R.id.back);
        rootDirText = (TextView) this.findViewById(R.id.rootDirtv);

        //listeners
        premiumHolder.setOnClickListener(this);
        dailyReminderHolder.setOnClickListener(this);
        deleteMeditationsHolder.setOnClickListener(this);
        deleteMusicHolder.setOnClickListener(this);
        storageChoiceHolder.setOnClickListener(this);
        licenseHolder.setOnClickListener(this);
        privacyHolder.setOnClickListener(this);
        tosHolder.setOnClickListener(this);
        backButton.setOnClickListener(this);

        //show the chosen storage folder
        if(ApplicationClass.prefs.getString("rootDir", null) != null){
            // Without a stored rootDir, the label keeps its layout text.
            rootDirText.setText(ApplicationClass.prefs.getString("rootDir", null));
        }

        //night mode switches
        if(ApplicationClass.prefs.getBoolean("NIGHT_MODE", false)){
            nightModeSwitch.setChecked(true);
        }else{
            nightModeSwitch.setChecked(false);
        }
        // Auto night mode defaults to on; while it is on, the manual row is dimmed and its switch
        // disabled.
        if(ApplicationClass.prefs.getBoolean("AUTO_NIGHT_MODE", true)){
            autoNightModeSwitch.setChecked(true);
            nightModeHolder.setAlpha(0.5f);
            nightModeSwitch.setEnabled(false);
        }else{
            autoNightModeSwitch.setChecked(false);
        }

        // These listeners are attached after both switches are initialized, so setting the initial
        // state does not trigger a recreate.
        nightModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // commit() writes synchronously so the recreated activity reads the new value in
                // onCreate and picks the matching theme.
                ApplicationClass.prefs.edit().putBoolean("NIGHT_MODE", isChecked).commit();
                SettingsActivity.this.recreate();
            }
        });
        autoNightModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning auto mode on immediately sets night mode from the current hour.
                if(isChecked){
                    ApplicationClass.prefs.edit().putBoolean("AUTO_NIGHT_MODE", true).commit();
                    nightModeHolder.setAlpha(0.5f);
                    nightModeSwitch.setEnabled(false);

                    //pick the mode by the current hour
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    // Day mode from 05:00 to 17:59, when the app's evening begins; night mode
                    // from 18:00 to 04:59.
                    if(calendar.get(Calendar.HOUR_OF_DAY) > 4 && calendar.get(Calendar.HOUR_OF_DAY) < 18){
                        ApplicationClass.prefs.edit().putBoolean("NIGHT_MODE", false).commit();
                        // setChecked fires the manual switch's listener when the state actually
                        // changes, which writes NIGHT_MODE again.
                        nightModeSwitch.setChecked(false);
                    }else{
                        ApplicationClass.prefs.edit().putBoolean("NIGHT_MODE", true).commit();
                        nightModeSwitch.setChecked(true);
                    }
                }else{
                    // Turning auto mode off resets to day mode and gives control back to the
                    // manual switch.
                    ApplicationClass.prefs.edit().putBoolean("AUTO_NIGHT_MODE", false).commit();
                    nightModeHolder.setAlpha(1.0f);
                    ApplicationClass.prefs.edit().putBoolean("NIGHT_MODE", false).commit();
                    nightModeSwitch.setChecked(false);
                    nightModeSwitch.setEnabled(true);
                }
                // Recreating reruns onCreate so the theme matches the newly stored NIGHT_MODE.
                SettingsActivity.this.recreate();
            }
        });

    }
}
