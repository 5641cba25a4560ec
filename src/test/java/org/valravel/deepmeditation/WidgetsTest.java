package org.valravel.deepmeditation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import org.valravel.deepmeditation.Data.QuotesData;
import org.valravel.deepmeditation.Widgets.WidgetDailyMeditationProvider;
import org.valravel.deepmeditation.Widgets.WidgetMeditationQuoteProvider;

/** Each home screen widget shows the day's content. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void dailyMeditationWidgetShowsTheDaysMeditation() {
        AppClass.applicationDatabase.execSQL("INSERT INTO meditations6 (meditation_intName, meditation_title, meditation_duration_int) VALUES ('widget_day', 'Widget day', 12)");
        AppClass.applicationPrefs.edit().putString("daily_meditation_intName", "widget_day").apply();
        View v = widgets.getViewFor(widgets.createWidget(WidgetDailyMeditationProvider.class, R.layout.widget_daily_meditation));
        assertEquals("Widget day", text(v, R.id.widget_title));
        assertEquals("Daily meditation · 12 mins", text(v, R.id.widget_subtitle));
        // Each tap opens the app.
        for (int tap = 0; tap < 2; tap++) {
            v.findViewById(R.id.card).performClick();
            assertEquals(SplashActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void quoteWidgetShowsTheDaysQuote() {
        View v = widgets.getViewFor(widgets.createWidget(WidgetMeditationQuoteProvider.class, R.layout.widget_daily_quote));
        QuotesData.Quote quote = QuotesData.getQuote(QuotesData.getTodayQuoteIndex());
        assertEquals(quote.quote, text(v, R.id.widget_quote_text));
        assertEquals(quote.author, text(v, R.id.widget_quote_author));
    }
}
