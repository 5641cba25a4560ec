/*
 * Fills each daily meditation home screen widget with the chosen meditation's title and length,
 * read from the app's SQLite database. A tap on the card opens BeginActivity. If the lookup fails,
 * fixed fallback text is shown. A shared preference flag records whether at least one instance of
 * the widget exists.
 */
package org.valravel.deepmeditation;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.RemoteViews;

import androidx.preference.PreferenceManager;

import app.shared.analytics.AnalyticsTracker;

public class WidgetDailyMeditationProvider extends AppWidgetProvider {

    /**
     * Both fields are overwritten on each loop pass and only hold the text for the widget being
     * updated.
     */
    public String meditationTitle;
    public String meditationSubtitle;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        final int N = appWidgetIds.length;

        for (int i=0; i<N; i++) {
            int appWidgetId = appWidgetIds[i];

            // One analytics event is recorded per widget instance updated.
            new AnalyticsTracker(context).track();

            Intent intent = new Intent(context,BeginActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(context,0,intent,0);

            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_daily_meditation);

            remoteViews.setOnClickPendingIntent(R.id.card,pendingIntent);

            SQLiteDatabase database = null;
            Cursor cursor = null;
            try{


                database = context.openOrCreateDatabase("deepmeditation.db", Context.MODE_PRIVATE, null);
                // The stored internal name selects the row, with "daily_31_mental_relaxation" used
                // when no name has been saved.
                cursor = database.rawQuery("SELECT * FROM meditations5 WHERE meditation_intName = ?",new String[]{ApplicationClass.prefs.getString("daily_meditation_intName", "daily_31_mental_relaxation")});
                // When no row matches, the following getString throws and the catch supplies the
                // fallback text.
                cursor.moveToFirst();

                meditationTitle = cursor.getString(cursor.getColumnIndex("meditation_title"));
                // For a duration of 12 this produces "Daily meditation · 12 mins".
                meditationSubtitle = "Daily meditation " + "\u00b7"+ " "+cursor.getString(cursor.getColumnIndex("meditation_duration_int")) +" mins";
                cursor.close();

            } catch (Exception e) {

                meditationTitle = "Mental relaxation";
                meditationSubtitle = "Daily meditation " + "\u00b7"+ " "+"6 mins";
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (database != null) {
                    database.close();
                }
            }


            remoteViews.setTextViewText(R.id.widget_title, meditationTitle);
            remoteViews.setTextViewText(R.id.widget_subtitle, meditationSubtitle);

            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);

        // Clears the flag when the last instance of this widget is removed.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("usingDailyMeditationWidget", false).apply();
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);

        // Called when the first instance is added, so the flag turns true then and false again in
        // onDisabled.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("usingDailyMeditationWidget", true).apply();
    }
}
