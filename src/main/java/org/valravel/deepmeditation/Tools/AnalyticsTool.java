/*
 * Sends app analytics events to three sinks: EventTracker, Firebase Analytics and the Facebook
 * AppEventsLogger. Callers pass the readable event and property names defined as constants here.
 * EventTracker receives them unchanged, while Firebase and Facebook receive snake_case names or
 * fixed names for certain events. trackOutsideFacebook handles EventTracker and Firebase together,
 * and each public method then adds its own Facebook call. Calls to Firebase and Facebook are
 * wrapped so that one failing sink does not stop the others.
 */
package org.valravel.deepmeditation.Tools;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AnalyticsTool {
    public static final String PROPERTY_SCREEN_NAME = "Screen Name";
    public static final String EVENT_SCREEN_VIEWED = "Screen Viewed";

    public static final String PROPERTY_USER_PLAN = "Plan";

    public static final String PROPERTY_CONTENT_TYPE = "Type";
    public static final String PROPERTY_CONTENT_UID = "UID";
    public static final String PROPERTY_CONTENT_DURATION_MINUTES = "Duration Minutes";
    public static final String EVENT_CONTENT_START = "Content Start";
    public static final String EVENT_CONTENT_END = "Content End";

    public static final String EVENT_CONTENT_SHARE = "Content Share";
    public static final String EVENT_APP_SHARE = "App Share";
    public static final String EVENT_QUOTE_SHARE = "Quote Share";
    public static final String EVENT_ACHIEVEMENT_SHARE = "Achievement Share";
    public static final String EVENT_CONTENT_DOWNLOAD = "Content Download";

    public static final String EVENT_ONBOARDING_STEP_VIEWED = "Onboarding Step Viewed";
    public static final String EVENT_ONBOARDING_PREVIEW_PLAYED = "Onboarding Preview Played";
    public static final String EVENT_ONBOARDING_QUIZ_COMPLETED = "Onboarding Quiz Completed";
    public static final String PROPERTY_ONBOARDING_STEP = "Step Name";
    public static final String PROPERTY_ONBOARDING_VERSION = "Onboarding Version";

    public static final String EVENT_START_TRIAL = "Start Trial";
    public static final String EVENT_PURCHASE = "Purchase";
    public static final String EVENT_SUBSCRIBE = "Subscribe";
    public static final String PROPERTY_CONVERSION_PRICE = "Price";
    public static final String PROPERTY_CONVERSION_CURRENCY = "Currency";
    public static final String PROPERTY_CONVERSION_SKU = "SKU";

    public static final String EVENT_SIGNUP = "Sign Up";
    public static final String EVENT_LOGIN = "Log In";

    /**
     * The stored context is the application context, so holding this object does not keep an
     * Activity alive.
     */
    Context context;
    FirebaseAnalytics google;
    AppEventsLogger facebook;

    public AnalyticsTool(Context argContext) {
        if (argContext != null) {
            this.context = argContext.getApplicationContext();
        } else {
            this.context = null;
        }
        this.google = FirebaseAnalytics.getInstance(argContext);
        this.facebook = AppEventsLogger.newLogger(argContext);
    }

    /**
     * Fires an event with no properties. Null or empty names are skipped by every sink.
     */
    public void track(String eventName) {
        // EventTracker is also skipped when the constructor received a null context.
        if (this.context != null && eventName != null && !eventName.equals("")) {
            EventTracker.track(this.context, eventName, null);
        }

        try {
            if (eventName != null && !eventName.equals("")) {
                this.google.logEvent(this.getGoogleFormattedEventName(eventName), null);
            }
        } catch (Exception ignored) { }

        try {
            if (eventName != null && !eventName.equals("")) {
                this.facebook.logEvent(this.getFacebookFormattedEventName(eventName));
            }
        } catch (Exception ignored) {}
    }

    /**
     * Firebase and Facebook get the same properties under snake_case keys, for example "Duration
     * Minutes" becomes "duration_minutes". EventTracker gets the original keys.
     */
    public void track(String eventName, HashMap<String, String> properties) {
        this.trackOutsideFacebook(eventName, properties);

        Bundle facebookParams = new Bundle();
        if (properties != null) {
            for (Map.Entry<String, String> property : properties.entrySet()) {
                try { facebookParams.putString(this.getFormattedPropertyName(property.getKey()), property.getValue()); } catch (Exception ignored) {}
            }
        }

        try {
            if (eventName != null && !eventName.equals("")) {
                this.facebook.logEvent(this.getFacebookFormattedEventName(eventName), facebookParams);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Records a purchase-type event. The properties hold the SKU, the price as a plain decimal
     * string, for example 4.99 gives "4.99" and never scientific notation, and the currency code.
     */
    public void trackConversion(String eventName, String SKU, BigDecimal price, String currency, String orderId) {
        HashMap<String, String> properties = new HashMap<String, String>();
        properties.put(AnalyticsTool.PROPERTY_CONVERSION_SKU, SKU);
        properties.put(AnalyticsTool.PROPERTY_CONVERSION_PRICE, price.toPlainString());
        properties.put(AnalyticsTool.PROPERTY_CONVERSION_CURRENCY, currency);
        this.trackOutsideFacebook(eventName, properties);

        // Facebook's fb_-prefixed keys are used here instead of the formatted property names, and
        // the order id is added only when present.
        Bundle facebookParams = new Bundle();
        facebookParams.putString("fb_content_id", SKU);
        facebookParams.putString("fb_currency", currency);
        if (orderId != null) {
            facebookParams.putString("fb_order_id", orderId);
        }

        try {
            // Purchase is sent only through logPurchase below and Start Trial only through
            // logEvent, while Subscribe and other events go through both. Here the price is sent
            // as the event's value to sum.
            if (!eventName.equals(EVENT_PURCHASE)) {
                this.facebook.logEvent(this.getFacebookFormattedEventName(eventName), price.doubleValue(), facebookParams);
            }
        } catch (Exception ignored) { }
        // Currency.getInstance throws for a code that is not ISO 4217, and the catch then drops
        // the purchase record.
        try { if (!eventName.equals(EVENT_START_TRIAL)) { this.facebook.logPurchase(price, Currency.getInstance(currency), facebookParams); } } catch (Exception ignored) { }
        // Flushes right away so the conversion is sent without waiting for the logger's batch.
        try { this.facebook.flush(); } catch (Exception ignored) { }
    }

    /**
     * Shared by both property-taking methods. It sends to EventTracker and Firebase but not
     * Facebook, leaving each caller to build its own Facebook parameters.
     */
    private void trackOutsideFacebook(String eventName, HashMap<String, String> properties) {
        Bundle googleParams = new Bundle();
        if (properties != null) {
            for (Map.Entry<String, String> property : properties.entrySet()) {
                try { googleParams.putString(this.getFormattedPropertyName(property.getKey()), property.getValue()); } catch (Exception ignored) {}
            }
        }

        if (this.context != null && eventName != null && !eventName.equals("")) {
            EventTracker.track(this.context, eventName, properties);
        }

        try {
            if (eventName != null && !eventName.equals("")) {
                this.google.logEvent(this.getGoogleFormattedEventName(eventName), googleParams);
            }
        } catch (Exception ignored) { }
    }

    /**
     * Only Firebase receives the user id, and null or empty ids are ignored.
     */
    public void userIdentify(String userID) {
        try {
            if (userID != null && !userID.equals("")) {
                this.google.setUserId(userID);
            }
        } catch (Exception ignored) { }
    }

    /**
     * Replaces each whitespace character with an underscore and lowercases using the root locale,
     * so the result does not depend on the device language.
     */
    private String getFormattedPropertyName(String property) {
        return property.replaceAll("\\s", "_").toLowerCase(Locale.ROOT);
    }

    /**
     * Log In and Sign Up map to Firebase's standard names. Any other event is converted the same
     * way as a property name, for example "Content Start" becomes "content_start".
     */
    private String getGoogleFormattedEventName(String event) {
        switch (event) {
            case EVENT_LOGIN: {
                return "login";
            }

            case EVENT_SIGNUP: {
                return "sign_up";
            }
        }

        return event.replaceAll("\\s", "_").toLowerCase(Locale.ROOT);
    }

    /**
     * Sign Up, Start Trial and Subscribe get fixed names. Subscribe needs its own case because the
     * default path would lowercase it to "subscribe".
     */
    private String getFacebookFormattedEventName(String event) {
        switch (event) {
            case EVENT_SIGNUP: {
                return "fb_mobile_complete_registration";
            }

            case EVENT_START_TRIAL: {
                return "StartTrial";
            }

            case EVENT_SUBSCRIBE: {
                return "Subscribe";
            }
        }

        return event.replaceAll("\\s", "_").toLowerCase(Locale.ROOT);
    }
}
