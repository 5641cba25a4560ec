/*
 * Shows the premium subscription paywall. It loads the "standard_notrial" offering from
 * RevenueCat, fills the weekly, monthly and yearly price rows, and shows savings percentages once
 * all three prices are known. Tapping a row sets selectedPlan and repaints the radio highlight,
 * and the buy button checks connectivity before passing the matching Package to purchasePackage. A
 * completed purchase with an active "plus membership" entitlement sets the premium flags in
 * ApplicationClass.prefs, posts usage statistics through PurchaseLogger, opens a feedback survey
 * and finishes; restoring needs a stored user id and sets the same flags on success. The price
 * fields and packages are written by the asynchronous offerings callback and read later by the
 * click handlers.
 */
package org.valravel.deepmeditation;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.Purchase;

import c.g.c.r.p;

import com.revenuecat.purchases.EntitlementInfo;
import com.revenuecat.purchases.Offering;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.Package;
import com.revenuecat.purchases.PurchaserInfo;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.MakePurchaseListener;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsListener;
import com.revenuecat.purchases.interfaces.ReceivePurchaserInfoListener;

import io.sentry.Sentry;
import io.sentry.SentryClient;
import io.sentry.event.Event;
import io.sentry.event.EventBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;

import app.common.util.PurchaseLogger;
import app.common.util.RestorePurchasesListener;
import app.common.util.UserStreakCounter;

/**
 * The activity is its own click listener for the back, buy, restore and plan views, so onClick
 * tells them apart by view id.
 */
public class PurchaseSubscriptionActivity extends AppCompatActivity implements View.OnClickListener{

    public ImageView backButton;
    public ImageView logoView;
    public ProgressBar buyProgress;
    public RelativeLayout buyButton;
    public TextView buyText;
    public TextView restorePurchasesView;
    public ProgressBar restoreProgress;
    /**
     * Holds the plan the buy button will purchase. onClick sets it to "weekly", "monthly" or
     * "yearly", the purchase dispatch also accepts "lifetime", and it starts as weekly.
     */
    public String selectedPlan = "weekly";
    public LinearLayout weeklyPriceHolder;
    public RelativeLayout monthlyPriceHolder;
    public RelativeLayout yearlyPriceHolder;

    /**
     * Records where the user came from and is sent as purchase_cause in both the purchase log and
     * the survey URL.
     */
    public String referrer = "unknown";

    public ImageView weeklyCheckmark;
    public ImageView monthlyCheckmark;
    public ImageView yearlyCheckmark;

    public TextView weeklyPrice;
    public TextView monthlyPrice;
    public TextView yearlyPrice;

    public TextView monthlySavings;
    public TextView yearlySavings;

    public ImageView customerAvatar;
    public TextView termsAndPrivacy;

    /**
     * Every package in the offerings callback writes these two currency fields, so they hold the
     * values of whichever package was processed last.
     */
    public String currencySymbol = "";
    /**
     * Prices are in major currency units. A value of 0 means that package has not arrived yet, and
     * updateSavings uses this to wait until all three are loaded.
     */
    public double weeklyPriceValue = 0;
    public double monthlyPriceValue = 0;
    public double yearlyPriceValue = 0;
    public String currencyCode = "";

    public boolean nightMode = false;

    /**
     * The offerings callback fills these packages. They stay null until then, so the buy handler
     * checks each one before purchasing.
     */
    public Package yearlyPackage;
    public Package monthlyPackage;
    public Package weeklyPackage;
    public Package lifetimePackage;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        //Check the theme
        if (ApplicationClass.prefs.getBoolean("NIGHT_MODE", false)){
            nightMode = true;
            // The theme must be set before super.onCreate and setContentView so the inflated views
            // pick up the dark style.
            this.setTheme(R.style.DarkAppTheme);
        }
        super.onCreate(savedInstanceState);

        //Add activity transition animation
        overridePendingTransition(R.anim.fade_in_slide_up, R.anim.no_change_anim);

        //Set this activity as the screen content
        setContentView(R.layout.activity_purchase_ad_free);

        //Set the system bar theme
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            // This block runs only on API 27 and up; older versions keep the theme's bar colours.
            if (ApplicationClass.prefs.getBoolean("NIGHT_MODE",false)){
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorDarkBack));
                getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.colorDarkBack));
                // View.VISIBLE is 0, so this clears the light status and navigation flags and the
                // bar icons draw light on the dark colour.
                getWindow().getDecorView().setSystemUiVisibility(View.VISIBLE);
            }
            else{
                getWindow().setStatusBarColor(ContextCompat.getColor(this, android.R.color.white));
                getWindow().setNavigationBarColor(ContextCompat.getColor(this, android.R.color.white));
                // The light flags make the bar icons draw dark so they stay visible on white.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            }
        }

        //Load values from Intent Extras
        try {
            // getStringExtra returns null rather than throwing when the extra is absent, so
            // referrer can be null here. The catch only covers thrown exceptions.
            referrer = getIntent().getStringExtra("intentReferrer");
        } catch (Exception ignored) {
            referrer = "unknown";
        }

        //FindViewByID
        backButton = (ImageView)findViewById(R.id.back);
        logoView = (ImageView) findViewById(R.id.logo);
        // The logo drawable is chosen to match the theme picked above.
        if (nightMode) {
            p.G(getApplicationContext())
                    .load(R.drawable.logo_horizontal_white_text).into(logoView);
        }
        else{
            p.G(getApplicationContext())
                    .load(R.drawable.logo_premiere_white_black_trans_cutup).into(logoView);
        }

        weeklyPriceHolder = (LinearLayout) findViewById(R.id.weeklyPriceHolder);
        monthlyPriceHolder = (RelativeLayout) findViewById(R.id.monthlyPriceHolder);
        yearlyPriceHolder = (RelativeLayout) findViewById(R.id.yearlyPriceHolder);

        weeklyPrice = (TextView) findViewById(R.id.weeklyPrice);
        monthlyPrice = (TextView) findViewById(R.id.monthlyPrice);
        yearlyPrice = (TextView) findViewById(R.id.yearlyPrice);

        weeklyCheckmark = (ImageView) findViewById(R.id.weeklyCheckmark);
        monthlyCheckmark = (ImageView) findViewById(R.id.monthlyCheckmark);
        yearlyCheckmark = (ImageView) findViewById(R.id.yearlyCheckmark);

        yearlySavings = (TextView) findViewById(R.id.yearlySavings);
        monthlySavings = (TextView) findViewById(R.id.monthlySavings);

        buyButton = (RelativeLayout) findViewById(R.id.buyButton);
        buyText = (TextView) findViewById(R.id.buyText);
        buyProgress = (ProgressBar) findViewById(R.id.buyProgress);

        customerAvatar = (ImageView) findViewById(R.id.customer_avatar);
        p.G(getApplicationContext())
                .asDrawable()
                .load("https://files.example/file/bucket/customer_avatar.png")
                .into(customerAvatar);

        termsAndPrivacy = (TextView) findViewById(R.id.termsAndPrivacy);
        // LinkMovementMethod makes the links inside the terms text tappable.
        termsAndPrivacy.setMovementMethod(LinkMovementMethod.getInstance());

        restorePurchasesView = (TextView) findViewById(R.id.restorePurchases);
        restoreProgress = (ProgressBar) findViewById(R.id.restorebuttonprogress);

        //Fetch Prices from RevenueCat automatically handling localized currency
        Purchases.getSharedInstance().getOfferings(new ReceiveOfferingsListener() {
            @Override
            public void onReceived(@NonNull Offerings offerings) {
                // Only the "standard_notrial" offering is read. If it is missing, no prices or
                // packages are set, and a later tap on buy ends in the error toast.
                Offering current = offerings.get("standard_notrial");
                if (current != null) {
                    // Display current offering
                    List<Package> availableOfferings = current.getAvailablePackages();
                    // Packages can arrive in any order, so each branch calls updateSavings only
                    // when the other prices it needs are already non-zero; updateSavings itself
                    // re-checks all three.
                    for (int indexa = 0; indexa < availableOfferings.size(); indexa++) {
                        //Matches the $rc_annual, $rc_monthly, $rc_weekly and $rc_lifetime package identifiers
                        if (availableOfferings.get(indexa).getIdentifier().equals("$rc_annual")) {
                            yearlyPackage = availableOfferings.get(indexa);
                            double revenueCurrency = yearlyPackage.getProduct().getPriceAmountMicros();
                            // Store prices come in micros, so 4990000 micros becomes 4.99.
                            yearlyPriceValue = revenueCurrency / 1000000.0d;
                            currencyCode = yearlyPackage.getProduct().getPriceCurrencyCode();
                            currencySymbol = Currency.getInstance(currencyCode).getSymbol();
                            // If the currency has no symbol text, the ISO code is used instead.
                            if (currencySymbol == null || currencySymbol.equals("")) {
                                currencySymbol= currencyCode;
                            }
                            // The visible text uses the store's formatted price string rather than
                            // the computed double, so the locale formatting comes from the store.
                            yearlyPrice.setText(yearlyPackage.getProduct().getPrice() + " / Year");
                            if (weeklyPriceValue != 0) {
                                updateSavings(PurchaseSubscriptionActivity.this);
                            }
                        } else if (availableOfferings.get(indexa).getIdentifier().equals("$rc_monthly")) {
                            monthlyPackage = availableOfferings.get(indexa);
                            double revenueCurrency = monthlyPackage.getProduct().getPriceAmountMicros();
                            monthlyPriceValue = revenueCurrency / 1000000.0d;
                            currencyCode = monthlyPackage.getProduct().getPriceCurrencyCode();
                            currencySymbol = Currency.getInstance(currencyCode).getSymbol();
                            if (currencySymbol == null || currencySymbol.equals("")) {
                                currencySymbol= currencyCode;
                            }
                            monthlyPrice.setText(monthlyPackage.getProduct().getPrice() + " / Month");
                            if (weeklyPriceValue != 0) {
                                updateSavings(PurchaseSubscriptionActivity.this);
                            }
                        } else if (availableOfferings.get(indexa).getIdentifier().equals("$rc_weekly")) {
                            weeklyPackage = availableOfferings.get(indexa);
                            double revenueCurrency = weeklyPackage.getProduct().getPriceAmountMicros();
                            weeklyPriceValue = revenueCurrency / 1000000.0d;
                            currencyCode = weeklyPackage.getProduct().getPriceCurrencyCode();
                            currencySymbol = Currency.getInstance(currencyCode).getSymbol();
                            if (currencySymbol == null || currencySymbol.equals("")) {
                                currencySymbol= currencyCode;
                            }
                            weeklyPrice.setText(weeklyPackage.getProduct().getPrice() + " / Week");
                            // The weekly price is the baseline for both percentages, so this
                            // branch waits until the yearly and monthly prices are already loaded.
                            if (yearlyPriceValue != 0 && monthlyPriceValue != 0) {
                                updateSavings(PurchaseSubscriptionActivity.this);
                            }
                        } else if (availableOfferings.get(indexa).getIdentifier().equals("$rc_lifetime")) {
                            // The lifetime package has no price row. It is kept only so
                            // purchasePackage can buy it, and its currency still overwrites the
                            // shared fields.
                            lifetimePackage = availableOfferings.get(indexa);
                            double revenueCurrency = lifetimePackage.getProduct().getPriceAmountMicros();
                            revenueCurrency = revenueCurrency / 1000000.0d;
                            currencyCode = lifetimePackage.getProduct().getPriceCurrencyCode();
                            currencySymbol = Currency.getInstance(currencyCode).getSymbol();
                            if (currencySymbol == null || currencySymbol.equals("")) {
                                currencySymbol= currencyCode;
                            }
                        }
                    }
                }
            }
            @Override
            public void onError(@NonNull PurchasesError error) {
                // A failure to fetch offerings only shows the library's message, and the packages
                // stay null.
                Toast.makeText(getApplicationContext(), error.getMessage() , Toast.LENGTH_SHORT).show();
            }
        });

        //Set click listeners
        backButton.setOnClickListener(this);
        // Listeners are attached right away, before offerings arrive, so a buy tap in that window
        // falls through to the null-package error in onClick.
        buyButton.setOnClickListener(this);
        restorePurchasesView.setOnClickListener(this);
        weeklyPriceHolder.setOnClickListener(this);
        monthlyPriceHolder.setOnClickListener(this);
        yearlyPriceHolder.setOnClickListener(this);
    }

    /**
     * Starts the store purchase flow for one package and handles the result. The buy button stays
     * disabled until onError re-enables it or the activity finishes after a success.
     */
    public final void purchasePackage(Package packageToPurchase) {
        setPurchaseInProgress(true);
        Purchases.getSharedInstance().purchasePackage(this, packageToPurchase, new MakePurchaseListener() {

            @Override
            public void onCompleted(Purchase product, PurchaserInfo purchaseInfo) {
                int daysSinceDownload = 0;
                try {
                    // Counts whole days since install. The prefs hold the install time in
                    // milliseconds as a string, and integer division by 86400000 truncates, so 36
                    // hours gives 1. An unparsable value leaves 0.
                    daysSinceDownload = (int)((System.currentTimeMillis() - Long.valueOf(ApplicationClass.prefs.getString("downloadTime", "0")))/86400000L);
                } catch (Exception ignored) { }
                // Only an active "plus membership" entitlement unlocks premium; otherwise the
                // callback does nothing further.
                if (purchaseInfo.getEntitlements().get("plus membership").isActive()) {
                    // unlock content
                    ApplicationClass.prefs.edit().putBoolean("active_premium_subscription", true)
                            .putBoolean("trial_premium_subscription", false).commit();

                    // commit() writes the flags synchronously, so they are stored before the
                    // survey opens. The logging runs in its own try, so a failure here cannot undo
                    // the unlock.
                    try {
                        HashMap<String, String> params = new HashMap<String, String>();
                        EntitlementInfo plusEntitlement = purchaseInfo.getEntitlements().get("plus membership");
                        // sku_id is added only when the entitlement object is present.
                        if (plusEntitlement != null) {
                            //Get the product sku name
                            params.put("sku_id", plusEntitlement.getProductIdentifier());
                        }

                        //Get User Streak and keep as tracking info
                        String streak = String.valueOf(new UserStreakCounter(getApplicationContext()).getCurrentStreak());
                        params.put("user_streak_at_purchase", streak);

                        //Get user's days of app usage
                        int days = 0;
                        // Collects distinct day keys to count the days with at least one session.
                        // For example, sessions on days 40, 40 and 41 of the year give days = 2.
                        ArrayList<String> test = new ArrayList<>();
                        Cursor cursor = ApplicationClass.db.rawQuery("SELECT * FROM statistics ORDER BY id DESC", null);
                        for (int indexx = 0; indexx < cursor.getCount(); indexx++) {
                            cursor.moveToPosition(indexx);
                            // timeInMS is stored as a string and parsed to a long. A bad value
                            // throws, is caught below, and skips the whole log post.
                            long meditationTime = Long.valueOf(cursor.getString(cursor.getColumnIndex("timeInMS"))).longValue();
                            Calendar calDay = Calendar.getInstance();
                            calDay.setTimeInMillis(meditationTime);
                            // Field 6 is Calendar.DAY_OF_YEAR, so the key is only the day number
                            // within its year.
                            String meditationDay = calDay.get(6) + ",";
                            if (!test.contains(meditationDay)) {
                                test.add(meditationDay);
                                days++;
                            }
                        }
                        try {
                            cursor.close();
                        } catch (Exception ignored) { }

                        params.put("days_of_usage", String.valueOf(days));

                        //Get user's days between install and purchase
                        params.put("days_since_download", String.valueOf(daysSinceDownload));

                        //Find user's total meditation sessions execution since the beginning
                        cursor = ApplicationClass.db.rawQuery("SELECT * FROM statistics ORDER BY id DESC", null);
                        // The same query runs again just to count rows, which gives the total
                        // number of sessions.
                        int totalMedis = cursor.getCount();
                        try {
                            cursor.close();
                        } catch (Exception ignored) { }
                        params.put("user_total_meditations_at_purchase", String.valueOf(totalMedis));

                        //Get what led the user to this page
                        params.put("purchase_cause", referrer);

                        //POST all the collected user data and purchase info
                        new PurchaseLogger(PurchaseSubscriptionActivity.this.getApplicationContext()).sendPostRequest("https://app.example/app/v7/log_user_purchase.php", params);
                    } catch (Exception firebaseException) {
                        //Report the exception to Sentry
                        Sentry.capture(firebaseException);
                    }
                    // The survey opens and the activity finishes whether or not the logging above
                    // succeeded.
                    PurchaseSubscriptionActivity.openFeedbackSurvey(PurchaseSubscriptionActivity.this);
                    PurchaseSubscriptionActivity.this.finish();
                }
            }

            @Override
            public void onError(@NonNull PurchasesError error, boolean userCancelled) {
                // Re-enables the buy button on any error, including a user cancel.
                PurchaseSubscriptionActivity.showLoading(PurchaseSubscriptionActivity.this, false);

                if (!userCancelled) {
                    // This exact message means the store already owns the product, so a restore is
                    // attempted instead of showing an error; RestorePurchasesListener receives the
                    // result.
                    if (error.getMessage().equals("This product is already active for the user.")) {
                        Purchases.getSharedInstance().restorePurchases(
                                new RestorePurchasesListener(PurchaseSubscriptionActivity.this));
                    }
                    else {
                        //Send the error message to Sentry as an info event
                        String message = error.getMessage();
                        // Other errors go to Sentry as INFO-level message events rather than
                        // captured exceptions, and are also shown in a toast.
                        SentryClient sentryClient = Sentry.getStoredClient();
                        EventBuilder eventBuilder = new EventBuilder()
                                .withMessage(message)
                                .withLevel(Event.Level.INFO);
                        sentryClient.sendEvent(eventBuilder);
                        Toast.makeText(getApplicationContext(),
                                error.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Dispatches on view id. The plan rows only change the selection and its visuals, while buy
     * and restore start asynchronous work.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.back) {
            // Going through the back dispatcher lets any registered back callbacks run before the
            // default finish.
            getOnBackPressedDispatcher().onBackPressed();
        }
        else if (v.getId() == R.id.weeklyPriceHolder) {
            selectedPlan = "weekly";
            updatePlanSelection();
        }
        else if (v.getId() == R.id.monthlyPriceHolder) {
            selectedPlan = "monthly";
            updatePlanSelection();
        }
        else if (v.getId() == R.id.yearlyPriceHolder) {
            selectedPlan = "yearly";
            updatePlanSelection();
        }
        else if (v.getId() == R.id.buyButton) {
            // Loading is shown before the connectivity check so repeated taps are blocked. Every
            // failing branch below turns it off again.
            PurchaseSubscriptionActivity.showLoading(this, true);
            Context context = PurchaseSubscriptionActivity.this.getApplicationContext().getApplicationContext();
            boolean connected = false;
            try {
                // Any exception while reading the network state leaves connected false and counts
                // as offline.
                ConnectivityManager cm = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = cm.getActiveNetworkInfo();
                // isConnectedOrConnecting also accepts a network that is still being set up.
                if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                    connected = true;
                }
            } catch (Exception ignored) { }

            if (connected) {
                // Each plan needs its package loaded; a plan whose package is still null falls
                // through to the error toast.
                if (selectedPlan.equals("yearly") && yearlyPackage != null) {
                    purchasePackage(yearlyPackage);
                } else if (selectedPlan.equals("monthly") && monthlyPackage != null) {
                    purchasePackage(monthlyPackage);
                } else if (selectedPlan.equals("lifetime") && lifetimePackage != null) {
                    purchasePackage(lifetimePackage);
                }
                else if (selectedPlan.equals("weekly") && weeklyPackage != null) {
                    purchasePackage(weeklyPackage);
                }
                else {
                    // The literal 1 is Toast.LENGTH_LONG.
                    Toast.makeText(PurchaseSubscriptionActivity.this.getApplicationContext(), "Hmm, there was an error while we tried to communicate with Google Play. Please try again.", 1).show();
                    PurchaseSubscriptionActivity.showLoading(this, false);
                }
            } else {
                Toast.makeText(PurchaseSubscriptionActivity.this.getApplicationContext(), "Please connect to the internet before purchasing a package.", 1).show();
                PurchaseSubscriptionActivity.showLoading(this, false);
            }
        }
        else if (v.getId() == R.id.restorePurchases) {
            // Restore needs a non-empty stored user id. Without one, the user is sent to account
            // creation instead.
            if(!ApplicationClass.prefs.getString("userid", "").equals("")) {
                // The restore link is swapped for a spinner until a callback restores it or the
                // activity finishes.
                restorePurchasesView.setVisibility(View.GONE);
                restoreProgress.setVisibility(View.VISIBLE);
                Toast.makeText(getApplicationContext(),"Checking the status of your subscription with Google Play...", Toast.LENGTH_LONG).show();
                Purchases.getSharedInstance().restorePurchases(new ReceivePurchaserInfoListener() {
                    @Override
                    public void onError(@NonNull PurchasesError error) {
                        restorePurchasesView.setVisibility(View.VISIBLE);
                        restoreProgress.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(),"We are unable to confirm the status of your subscription with Google Play. Please contact us to restore your subscription.", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onReceived(@NonNull PurchaserInfo purchaseInfo) {
                        // A missing entitlement counts as no access rather than throwing.
                        EntitlementInfo premiumEntitlement = purchaseInfo.getEntitlements().get("plus membership");
                        boolean premiumAccess = premiumEntitlement != null &&
                                premiumEntitlement.isActive();

                        if (premiumAccess) {
                            //If user meets the conditions to access the premium check
                            Toast.makeText(getApplicationContext(),"Your membership was successfully restored", Toast.LENGTH_LONG).show();
                            // Sets the same flags as a new purchase, then closes. No survey is
                            // shown for a restore.
                            ApplicationClass.prefs.edit().putBoolean("active_premium_subscription", true)
                                    .putBoolean("trial_premium_subscription", false).commit();
                            PurchaseSubscriptionActivity.this.finish();
                        }
                        else {
                            restorePurchasesView.setVisibility(View.VISIBLE);
                            restoreProgress.setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(),"We are unable to confirm the status of your subscription with Google Play. Please contact us to restore your subscription.", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
            else {
                Toast.makeText(getApplicationContext(),"Please create an account or sign in before restoring your purchases", Toast.LENGTH_LONG).show();

                Intent intent = new Intent();
                // The target activity is named by string, so renaming CreateAccountActivity would
                // break this without a compile error.
                intent.setClassName("org.valravel.deepmeditation", "org.valravel.deepmeditation.CreateAccountActivity");
                startActivity(intent);
            }
        }
    }

    /**
     * Repaints the three rows so only the selected one has the premium background and gold
     * checkmark. A "lifetime" selection changes nothing.
     */
    public final void updatePlanSelection(){
        if (selectedPlan.equals("yearly")) {
            yearlyPriceHolder.setBackgroundResource(R.drawable.radio_rectangle_rounded_premium);
            monthlyPriceHolder.setBackgroundResource(R.drawable.radio_rectangle_rounded_grey_rounded);
            weeklyPriceHolder.setBackgroundResource(R.drawable.radio_rectangle_rounded_grey_rounded);

            yearlyCheckmark.setImageResource(R.drawable.checkmark_gold);
            monthlyCheckmark.setImageResource(R.drawable.checkmark_grey);
            weeklyCheckmark.setImageResource(R.drawable.checkmark_grey);
        }
        else if (selectedPlan.equals("monthly")) {
            yearlyPriceHolder.setBackgroundResource(R.drawable.radio_rectangle_rounded_grey_rounded);
            monthlyPriceHolder.setBackgroundResource(R.drawable.radio_rectangle_rounded_premium);
            weeklyPriceHolder.setBackgroundResource(R.drawable.radio_rectangle_rounded_grey_rounded);

            yearlyCheckmark.setImageResource(R.drawable.checkmark_grey);
            monthlyCheckmark.setImageResource(R.drawable.checkmark_gold);
            weeklyCheckmark.setImageResource(R.drawable.checkmark_grey);
        }
        else if (selectedPlan.equals("weekly")) {
            yearlyPriceHolder.setBackgroundResource(R.drawable.radio_rectangle_rounded_grey_rounded);
            monthlyPriceHolder.setBackgroundResource(R.drawable.radio_rectangle_rounded_grey_rounded);
            weeklyPriceHolder.setBackgroundResource(R.drawable.radio_rectangle_rounded_premium);

            yearlyCheckmark.setImageResource(R.drawable.checkmark_grey);
            monthlyCheckmark.setImageResource(R.drawable.checkmark_grey);
            weeklyCheckmark.setImageResource(R.drawable.checkmark_gold);
        }
        else if (selectedPlan.equals("lifetime")) {

        }
    }

    /**
     * Shows the yearly and monthly savings as whole-percent discounts against paying weekly for 52
     * weeks. Example: weekly 2.99, monthly 9.99 and yearly 39.99 give a 155.48 baseline; yearly
     * saves 115.49 (74%) and monthly saves 35.60 (22%). The int cast truncates, and nothing
     * happens until all three prices are non-zero.
     */
    public static void updateSavings(PurchaseSubscriptionActivity purchasePage) {
        if (purchasePage.monthlyPriceValue != 0 && purchasePage.yearlyPriceValue != 0 && purchasePage.weeklyPriceValue != 0) {
            double yearlyCost = 52 * purchasePage.weeklyPriceValue;
            double yearlyPriceDifference = yearlyCost - purchasePage.yearlyPriceValue;
            double monthlyPriceDifference = yearlyCost - (12 * purchasePage.monthlyPriceValue);
            double percentageSavedMonthly = (monthlyPriceDifference / yearlyCost) * 100.0d;
            int yearlySavingsPercentage = (int) ((yearlyPriceDifference / yearlyCost) * 100.0d);
            int monthlySavingsPercentage = (int) percentageSavedMonthly;
            try {
                purchasePage.yearlySavings.setText("SAVE " + yearlySavingsPercentage + "%");
                purchasePage.yearlySavings.setVisibility(View.VISIBLE);
                purchasePage.monthlySavings.setText("SAVE " + monthlySavingsPercentage + "%");
                purchasePage.monthlySavings.setVisibility(View.VISIBLE);
            } catch (Exception updateSavingsException) {
                purchasePage.yearlySavings.setVisibility(View.GONE);
                purchasePage.monthlySavings.setVisibility(View.GONE);
            }
        }
    }

    //Opens the post-purchase survey in a Custom Tab
    public static void openFeedbackSurvey(PurchaseSubscriptionActivity activity) {
        int daysSinceDownload = 0;
        int userStreak = 0;
        try {
            // If parsing the install time throws, both values stay 0. If only the streak lookup
            // throws, the day count is kept and the streak is 0.
            daysSinceDownload = (int)((System.currentTimeMillis() - Long.valueOf(ApplicationClass.prefs.getString("downloadTime", "0")))/86400000L);
            userStreak = new UserStreakCounter(activity.getApplicationContext()).getCurrentStreak();
        } catch (Exception ignored) {
            userStreak = 0;
        }

        // Builds a Custom Tabs intent by hand from the support-library extra keys, so a browser
        // that supports them opens the survey as a tab.
        Intent builder = new Intent("android.intent.action.VIEW");
        // ORing with 0xff000000 forces full alpha, so the toolbar colour is always opaque.
        Integer color = activity.getResources().getColor(R.color.colorDarkBack) | 0xff000000;
        builder.putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 0);
        Bundle startBundle = ActivityOptions.makeCustomAnimation(activity,
                R.anim.fade_in_slide_up, R.anim.no_change_anim).toBundle();
        Bundle exitBundle = ActivityOptions.makeCustomAnimation(activity,
                R.anim.no_change_anim, R.anim.fade_out_slide_down).toBundle();
        builder.putExtra("android.support.customtabs.extra.EXIT_ANIMATION_BUNDLE", exitBundle);
        // The SESSION extra, even with a null binder, marks the intent as a Custom Tab request. It
        // is added only if the intent does not already have one.
        if (!builder.hasExtra("android.support.customtabs.extra.SESSION")) {
            Bundle extras = new Bundle();
            IBinder iBinder = null;
            extras.putBinder("android.support.customtabs.extra.SESSION", iBinder);
            builder.putExtras(extras);
        }
        builder.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);
        Bundle extras2 = new Bundle();
        if (color != null) {
            extras2.putInt("android.support.customtabs.extra.TOOLBAR_COLOR", color);
        }
        builder.putExtras(extras2);
        // The survey URL carries the user id and name from prefs plus the install age, referrer
        // and streak computed above.
        builder.setData(Uri.parse("https://survey.example/to/FORM_ID?uid=" +
                ApplicationClass.prefs.getString("userid", "") + "&name=" + ApplicationClass.prefs.getString("username", "") +
                "&days_since_download=" + daysSinceDownload + "&purchase_cause=" + activity.referrer + "&user_streak=" +
                userStreak));

        // The start bundle gives the tab the same slide-up entry as this screen; the exit bundle
        // set earlier plays when the tab closes.
        ContextCompat.startActivity(activity, builder, startBundle);
    }

    @Override
    public void onDestroy() {
        // Clears a static flag on PremiereActivity every time this screen is destroyed.
        PremiereActivity.suppressPlayerQuit = false;
        super.onDestroy();
    }

    /**
     * Static wrapper that lets the anonymous listeners toggle the loading state through an
     * explicit activity reference.
     */
    public static void showLoading(PurchaseSubscriptionActivity activity, boolean show) {
        activity.setPurchaseInProgress(show);
    }

    /**
     * Shows the spinner in place of the button text, then disables the button and dims it to 70%
     * while a purchase is running.
     */
    public final void setPurchaseInProgress(boolean inProgress) {
        if (inProgress) {
            buyText.setVisibility(View.INVISIBLE);
            buyProgress.setVisibility(View.VISIBLE);
            buyButton.setEnabled(false);
            buyButton.setAlpha(0.7F);
        } else {
            buyText.setVisibility(View.VISIBLE);
            buyProgress.setVisibility(View.INVISIBLE);
            buyButton.setEnabled(true);
            buyButton.setAlpha(1.0f);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only when finishing, the exit is paired with a slide-down that mirrors the slide-up set
        // in onCreate; a pause without finishing keeps the default transitions.
        if (isFinishing()) {
            overridePendingTransition(R.anim.no_change_anim, R.anim.fade_out_slide_down);
        }
    }
}
