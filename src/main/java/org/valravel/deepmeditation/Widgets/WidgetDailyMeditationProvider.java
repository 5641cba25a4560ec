/*
 * Home-screen widget provider that shows the current daily meditation's title and duration, read
 * from the app's SQLite database, and opens the splash screen when tapped. onUpdate rebuilds every
 * requested widget instance. It runs a sync first and falls back to fixed text if the database
 * lookup fails. onEnabled and onDisabled keep a "usingDailyMeditationWidget" flag in the default
 * shared preferences that records whether any instance exists.
 */
package org.valravel.deepmeditation.Widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.preference.PreferenceManager;

import org.valravel.deepmeditation.AppClass;
import org.valravel.deepmeditation.R;
import org.valravel.deepmeditation.SplashActivity;
import org.valravel.deepmeditation.Sync;

public class WidgetDailyMeditationProvider extends AppWidgetProvider {
    /**
     * Scratch fields that are rewritten on every loop pass; they carry nothing between updates.
     */
    private String meditationSubtitle;
    private String meditationTitle;

    @Override
    public void onUpdate(Context ctxt, AppWidgetManager mgr, int[] appWidgetIds) {

        final int N = appWidgetIds.length;

        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];

            // Sync the app before displaying it in the widget
            Sync sync = new Sync(ctxt);
            // This runs once per widget id, so several placed instances trigger several syncs in
            // one update.
            sync.syncApp();

            // Open the app when tapping the widget
            Intent pendingIntent = new Intent(ctxt, SplashActivity.class);
            // Request code 0 is shared by all instances; they carry the same intent, so one
            // PendingIntent serves them all.
            PendingIntent conf;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                conf = PendingIntent.getActivity(ctxt, 0, pendingIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }else{
                conf = PendingIntent.getActivity(ctxt, 0, pendingIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }

            RemoteViews updateViews = new RemoteViews(ctxt.getPackageName(), R.layout.widget_daily_meditation);
            updateViews.setOnClickPendingIntent(R.id.card, conf);

            SQLiteDatabase db = null;
            Cursor cursor = null;
            try{
                db = ctxt.openOrCreateDatabase("deepmeditation.db", Context.MODE_ENABLE_WRITE_AHEAD_LOGGING, null);
                // The meditation is chosen by the "daily_meditation_intName" key in
                // AppClass.applicationPrefs, defaulting to "daily_31_mental_relaxation".
                cursor = db.rawQuery("SELECT * FROM meditations6 WHERE meditation_intName = ?", new String[]{AppClass.applicationPrefs.getString("daily_meditation_intName", "daily_31_mental_relaxation")});
                cursor.moveToFirst();
                // If no row matched, moveToFirst leaves the cursor before the first row and this
                // read throws, sending control to the fallback text.
                meditationTitle = cursor.getString(cursor.getColumnIndexOrThrow("meditation_title"));
                meditationSubtitle = "Daily meditation · " + cursor.getString(cursor.getColumnIndexOrThrow("meditation_duration_int")) + " mins";
                cursor.close();
            }catch (Exception e){
                meditationTitle = "Mental relaxation";
                meditationSubtitle = "Daily meditation · 6 mins";
            }finally {
                // This runs whether or not the query succeeded, so the database is closed on both
                // paths.
                if (cursor != null) cursor.close();
                if (db != null) db.close();
            }

            // Set the text
            updateViews.setTextViewText(R.id.widget_title, meditationTitle);
            updateViews.setTextViewText(R.id.widget_subtitle, meditationSubtitle);
            mgr.updateAppWidget(appWidgetId, updateViews);
        }
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // onDisabled runs when the last instance of this widget is removed.
        editor.putBoolean("usingDailyMeditationWidget", false);
        editor.apply();
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // Set when the first instance is placed; onDisabled clears it again.
        editor.putBoolean("usingDailyMeditationWidget", true);
        editor.apply();
    }

}
