/*
 * Widget provider that shows a quote and its author from QuotesData, picked by the index for
 * today. Each instance gets a tap action that broadcasts an update back to this provider for that
 * id alone. Tapping therefore re-runs onUpdate and redraws that widget. onEnabled and onDisabled
 * keep a "usingDailyQuoteWidget" flag in the default shared preferences.
 */
package org.valravel.deepmeditation.Widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.preference.PreferenceManager;

import org.valravel.deepmeditation.Data.QuotesData;
import org.valravel.deepmeditation.R;

public class WidgetMeditationQuoteProvider extends AppWidgetProvider {
    private String quoteText;
    private String authorText;

    @Override
    public void onUpdate(Context context, AppWidgetManager mgr, int[] appWidgetIds) {

        final int N = appWidgetIds.length;

        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];

            // Only this instance's id goes in the extra, so a tap refreshes just the tapped
            // widget.
            int[] ids = {appWidgetId};

            // Tapping the widget asks it to update itself
            Intent intent = new Intent(context, WidgetMeditationQuoteProvider.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);

            PendingIntent conf;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                // Using the widget id as the request code keeps each instance's PendingIntent
                // separate. With a shared code, FLAG_UPDATE_CURRENT would replace the ids extra
                // held by earlier instances.
                conf = PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }else{
                conf = PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_daily_quote);
            updateViews.setOnClickPendingIntent(R.id.card, conf);

            // The index is fetched with no per-widget input, so every instance updated in one pass
            // shows the same quote.
            QuotesData.Quote quote = QuotesData.getQuote(QuotesData.getTodayQuoteIndex());
            quoteText = quote.quote;
            authorText = quote.author;

            // Set the text
            updateViews.setTextViewText(R.id.widget_quote_text, quoteText);
            updateViews.setTextViewText(R.id.widget_quote_author, authorText);
            mgr.updateAppWidget(appWidgetId, updateViews);
        }
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // onDisabled runs when the last instance of this widget is removed.
        editor.putBoolean("usingDailyQuoteWidget", false);
        editor.apply();
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // Set when the first instance is added; onDisabled clears it again.
        editor.putBoolean("usingDailyQuoteWidget", true);
        editor.apply();
    }

}
