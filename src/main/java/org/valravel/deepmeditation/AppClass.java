package org.valravel.deepmeditation;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import androidx.preference.PreferenceManager;

import com.dornetia.sdk.Dornetia;
import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesConfiguration;
import org.valravel.deepmeditation.Paywall.RevenueCatPurchaseController;
import org.valravel.deepmeditation.Paywall.Subscriptions;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Stack;

/**
 * The Application. Holds what every screen shares: the default preferences, the database, the
 * download folder, the tab back stacks and the saved scroll positions (-1 = nothing saved).
 */
public class AppClass extends Application {

    public static SharedPreferences applicationPrefs;
    public static SQLiteDatabase applicationDatabase;
    /* Download folder, ending in "/" */
    public static String ROOT_DIR;

    public static Stack<String> todayTabStack = new Stack<>();
    public static Stack<String> meditateTabStack = new Stack<>();
    public static Stack<String> musicTabStack = new Stack<>();
    public static Stack<String> breatheTabStack = new Stack<>();
    public static Stack<String> sleepTabStack = new Stack<>();

    /* Day shown by the history and statistics calendars; the month is 0-based */
    public static int history_selectedDate, history_selectedMonth, history_selectedYear;

    public static int articlesRVPositionIndex = -1, articlesRVTopView = -1;
    public static int breathingFeaturedRVPositionIndex = -1, breathingFeaturedRVTopView = -1;
    public static int communityFeedRVPositionIndex = -1, communityFeedRVTopView = -1;
    public static int contentDualRVPositionIndex = -1, contentDualRVTopView = -1;
    public static int historySegmentedRVPositionIndex = -1, historySegmentedRVTopView = -1;
    public static int journalEntriesRVPositionIndex = -1, journalEntriesRVTopView = -1;
    public static int meditationCoursesRVPositionIndex = -1, meditationCoursesRVTopView = -1;
    public static int meditationFeaturedRVPositionIndex = -1, meditationFeaturedRVTopView = -1;
    public static int meditationListRVPositionIndex = -1, meditationListRVTopView = -1;
    public static int musicFeaturedRVPositionIndex = -1, musicFeaturedRVTopView = -1;
    public static int profileRVPositionIndex = -1, profileRVTopView = -1;
    public static int sceneRVPositionIndex = -1, sceneRVTopView = -1;
    public static int searchRVPositionIndex = -1, searchRVTopView = -1;
    public static int sleepFeaturedRVPositionIndex = -1, sleepFeaturedRVTopView = -1;
    public static int sleepMeditationsRVPositionIndex = -1, sleepMeditationsRVTopView = -1;
    public static int sleepMusicRVPositionIndex = -1, sleepMusicRVTopView = -1;
    public static int sleepStoriesRVPositionIndex = -1, sleepStoriesRVTopView = -1;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first: AppService's statics and every screen read the preferences.
        applicationPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        File root = getExternalFilesDir(null);
        if (root == null) root = getFilesDir();
        ROOT_DIR = root.getAbsolutePath() + "/";

        Calendar calendar = Calendar.getInstance();
        history_selectedDate = calendar.get(Calendar.DAY_OF_MONTH);
        history_selectedMonth = calendar.get(Calendar.MONTH);
        history_selectedYear = calendar.get(Calendar.YEAR);

        applicationDatabase = openOrCreateDatabase("deepmeditation.db", Context.MODE_ENABLE_WRITE_AHEAD_LOGGING, null);
        createTables(applicationDatabase);
        if (DatabaseUtils.queryNumEntries(applicationDatabase, "content4") == 0) {
            fillContentTables(applicationDatabase);
        }

        FirebaseApp.initializeApp(this);
        FacebookSdk.setApplicationId(getString(R.string.facebook_app_id));
        FacebookSdk.setClientToken(getString(R.string.facebook_client_token));
        FacebookSdk.sdkInitialize(this);
        Purchases.configure(new PurchasesConfiguration.Builder(this, BuildConfig.REVENUECAT_API_KEY).build());
        Purchases.getSharedInstance().setUpdatedCustomerInfoListener(Subscriptions::update);
        // Dornetia shows the paywalls; RevenueCatPurchaseController makes their purchases.
        Dornetia.configure(this, BuildConfig.DORNETIA_API_KEY, new RevenueCatPurchaseController());
    }

    /**
     * The tables the code's SQL reads and writes. Every column has a default (mostly '' or 0),
     * so rows may leave out what they don't use.
     */
    static void createTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS content4 (id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT NOT NULL DEFAULT '', type TEXT NOT NULL DEFAULT '', title TEXT NOT NULL DEFAULT '', subtitle TEXT NOT NULL DEFAULT '', creator TEXT NOT NULL DEFAULT '', json TEXT NOT NULL DEFAULT '{}', tags TEXT NOT NULL DEFAULT '', categories TEXT NOT NULL DEFAULT '', audio TEXT NOT NULL DEFAULT '', audio_two TEXT NOT NULL DEFAULT '', image TEXT NOT NULL DEFAULT '', video TEXT NOT NULL DEFAULT '', duration_minutes INTEGER NOT NULL DEFAULT 0, intro_seconds INTEGER NOT NULL DEFAULT 0, premium INTEGER NOT NULL DEFAULT 0, searchable INTEGER NOT NULL DEFAULT 1, views INTEGER NOT NULL DEFAULT 0, position INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE IF NOT EXISTS content_lists2 (id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT NOT NULL DEFAULT '', type TEXT NOT NULL DEFAULT '', title TEXT NOT NULL DEFAULT '', subtitle TEXT NOT NULL DEFAULT '', text TEXT NOT NULL DEFAULT '', position INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE IF NOT EXISTS meditations6 (id INTEGER PRIMARY KEY AUTOINCREMENT, meditation_intName TEXT NOT NULL DEFAULT '', meditation_title TEXT NOT NULL DEFAULT '', meditation_duration_int INTEGER NOT NULL DEFAULT 0, meditation_tags TEXT NOT NULL DEFAULT '')");
        db.execSQL("CREATE TABLE IF NOT EXISTS history2 (history_id_local INTEGER PRIMARY KEY AUTOINCREMENT, timestamp TEXT NOT NULL DEFAULT '', type TEXT NOT NULL DEFAULT '', uid TEXT NOT NULL DEFAULT '')");
        db.execSQL("CREATE TABLE IF NOT EXISTS statistics (id INTEGER PRIMARY KEY AUTOINCREMENT, durationInS INTEGER NOT NULL DEFAULT 0, timeInMS TEXT NOT NULL DEFAULT '', extraone TEXT NOT NULL DEFAULT '', extratwo TEXT NOT NULL DEFAULT '', extrathree TEXT NOT NULL DEFAULT '')");
        db.execSQL("CREATE TABLE IF NOT EXISTS journal3 (id INTEGER PRIMARY KEY AUTOINCREMENT, timestamp TEXT NOT NULL DEFAULT '', time TEXT NOT NULL DEFAULT '', title TEXT NOT NULL DEFAULT '', subtitle TEXT NOT NULL DEFAULT '', thoughts TEXT NOT NULL DEFAULT '', mood INTEGER NOT NULL DEFAULT -3000, deleted TEXT NOT NULL DEFAULT '0', extraone TEXT NOT NULL DEFAULT '', extratwo TEXT NOT NULL DEFAULT '', extrathree TEXT NOT NULL DEFAULT '')");
    }

    /**
     * First run: fills content4, content_lists2 and meditations6 from res/raw/db_init_content,
     * a JSON object with one array of rows per table. Nested objects (the json column) are
     * stored as their JSON text.
     */
    private void fillContentTables(SQLiteDatabase db) {
        db.beginTransaction();
        try (InputStream in = getResources().openRawResource(R.raw.db_init_content)) {
            JSONObject seed = new JSONObject(Sync.readAll(in));
            for (String table : new String[]{"content4", "content_lists2", "meditations6"}) {
                JSONArray rows = seed.getJSONArray(table);
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    ContentValues values = new ContentValues();
                    for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        Object value = row.get(key);
                        if (value instanceof Integer) values.put(key, (Integer) value);
                        else values.put(key, value.toString());
                    }
                    db.insertOrThrow(table, null, values);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            throw new RuntimeException("res/raw/db_init_content could not be loaded", e);
        } finally {
            db.endTransaction();
        }
    }

    public static boolean isFileDownloaded(String path) {
        return new File(path).exists();
    }

    /**
     * Dark mode ("on", or "automatic" while the system is in night mode) gives SleepTheme;
     * otherwise the theme of the chosen scene (selected_escape2, default lake_bled).
     */
    public int getDefaultTheme() {
        String darkMode = applicationPrefs.getString("dark_mode", "automatic");
        boolean night = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        if (darkMode.equals("on") || (darkMode.equals("automatic") && night)) return R.style.SleepTheme;

        String scene = applicationPrefs.getString("selected_escape2", "lake_bled");
        if (scene.equals("pacific_ocean")) return R.style.Oceans;
        else if (scene.equals("spring_fields")) return R.style.SpringFields;
        else if (scene.equals("snowdonia_national_park")) return R.style.Snowdonia;
        else if (scene.equals("swiss_fireplace")) return R.style.Fireplace;
        else if (scene.equals("lake_bled")) return R.style.LakeBled;
        else if (scene.equals("northern_lights")) return R.style.Aurora;
        else if (scene.equals("japanese_waterfall")) return R.style.Cascades;
        else if (scene.equals("Woodland_Brook")) return R.style.Stream;
        else if (scene.equals("ocean_waves")) return R.style.Beach;
        else if (scene.equals("Light_Rain")) return R.style.LightRain;
        else if (scene.equals("Heavy_Rain")) return R.style.HeavyRain;
        return R.style.DefaultTheme;
    }
}
