/*
 * Shows the user's subscription state and sends them to the right place to change, cancel, restore
 * or get help with it. onCreate binds the views, makes this activity the click listener for every
 * button and leaves only the loading spinner showing. onResume then asks the shared Purchases
 * instance for purchaser info, and its callback reveals the active layout, the inactive layout or
 * the error text. The active path stores the entitlement's store in the store field, and onClick
 * later reads that field to choose the page the change and cancel buttons open. The plan name
 * comes from matching the entitlement's product identifier against the four product id arrays.
 */
package org.valravel.deepmeditation;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.revenuecat.purchases.EntitlementInfo;
import com.revenuecat.purchases.PurchaserInfo;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.Store;
import com.revenuecat.purchases.interfaces.ReceivePurchaserInfoListener;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class AccountSubscriptionActivity extends AppCompatActivity implements View.OnClickListener {

    public TextView subscriptionName;
    public TextView purchaseDate;
    public TextView purchaseExpiryTitle;
    public TextView purchaseExpiry;
    public TextView purchaseLocation;

    public LinearLayout purchaseDateHolder;
    public LinearLayout expiryDateHolder;
    public LinearLayout changeSubscriptionButton;
    public LinearLayout cancelSubscriptionButton;
    public LinearLayout subscriptionActiveLayout;
    public LinearLayout supportSubscriptionButton;
    public LinearLayout subscriptionInactiveLayout;
    public LinearLayout supportSubscriptionButton2;
    public LinearLayout upgradeButton;

    public RelativeLayout restorePurchasesButton;
    public ProgressBar restoreButtonProgress;

    public ImageView backButton;

    public ProgressBar pageLoadingSpinner;
    public TextView pageLoadingError;

    /**
     * Product identifiers shown as "Monthly plan". onResume checks the lists in the order monthly,
     * yearly, lifetime, six-month and uses the first one that contains the id, so an id placed in
     * two lists takes the earlier label.
     */
    public String[] monthlyProductIds = new String[]{
            "plus_membership_monthly_2_direct",
            "plus_membership_monthly_2",
            "premium_subscription",
            "prod_HBs0B8iZL5EiZk",
            "prod_HBqSNZLM7Wv4pf",
    };

    public String[] yearlyProductIds = new String[]{
            "plus_membership_yearly_35_direct",
            "plus_membership_yearly_45_direct",
            "plus_membership_yearly_65_direct",
            "prod_H5buZAWbYIoJAs",
            "prod_H5bs42dyj8GU5f",
            "prod_H5buqreikuSQYs",
            "plus_membership_yearly_35",
            "premium_subscription_yearly",
            "plus_membership_yearly_65",
            "plus_membership_yearly_45",
    };

    public String[] sixMonthProductIds = new String[]{
           "premium_subscription_6month",
    };

    public String[] lifetimeProductIds = new String[]{
            "plus_membership_lifetime",
    };

    /**
     * Store of the active entitlement, set only in onResume's callback when the entitlement is
     * active. It stays null before that callback runs and on the forced-promotion path, and
     * onClick treats null as its own case.
     */
    public Store store;


    /**
     * Linear scan that compares each array item with equals and stops at the first match, so an
     * empty array or a null productId gives false.
     */
    public static boolean containsProductId(String[] productIds, String productId) {
        boolean contains = false;
        for (String item : productIds) {
            if (item.equals(productId)) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    @Override
    public void onClick(View v) {
        // Each case that navigates stores its Intent in i and breaks, and the single startActivity
        // at the end launches it. Cases that leave i null (back, a started restore, an unhandled
        // store) launch nothing.
        Intent i = null;
        switch (v.getId()) {
            case R.id.upgradebutton:
                i = new Intent();
                i.putExtra("intentReferrer", "Subscription Info Activity");
                // The target is named by package and class strings, so renaming
                // PurchaseSubscriptionActivity is not caught at compile time.
                i.setClassName("org.valravel.deepmeditation", "org.valravel.deepmeditation.PurchaseSubscriptionActivity");
                break;
            case R.id.back:
                onBackPressed();
                break;
            case R.id.restorePurchases:
                // Restoring runs only when a non-empty userid is saved; without one the user is
                // sent to CreateAccountActivity instead.
                if(!ApplicationClass.prefs.getString("userid", "").equals("")) {
                    // Disable the button & show progress
                    restorePurchasesButton.setEnabled(false);
                    restorePurchasesButton.setAlpha(0.5f);
                    restoreButtonProgress.setVisibility(View.VISIBLE);

                    Toast.makeText(getApplicationContext(), "Checking the status of your subscription with Google Play...", Toast.LENGTH_LONG).show();
                    // The result arrives asynchronously. The button stays disabled until a
                    // callback re-enables it or, on success, the activity finishes, so repeated
                    // taps cannot start overlapping restores.
                    Purchases.getSharedInstance().restorePurchases(new ReceivePurchaserInfoListener() {
                        @Override
                        public void onError(PurchasesError error) {
                            // Enable the button again
                            restorePurchasesButton.setEnabled(true);
                            restorePurchasesButton.setAlpha(1f);
                            restoreButtonProgress.setVisibility(View.GONE);

                            // Inform about the error
                            Toast.makeText(getApplicationContext(), "We are unable to confirm the status of your subscription with Google Play. Please contact us to restore your subscription.", Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onReceived(PurchaserInfo purchaserInfo) {
                            // Success needs an active "plus membership" entitlement. A restore
                            // that returns only other or expired entitlements gets the same
                            // message as an error.
                            EntitlementInfo entitlement = purchaserInfo.getEntitlements().get("plus membership");
                            if (entitlement != null && entitlement.isActive()) {
                                Toast.makeText(getApplicationContext(), "Your membership was successfully restored", Toast.LENGTH_LONG).show();
                                // commit writes the preferences synchronously, so both flags are
                                // stored before finish runs; the trial flag is cleared at the same
                                // time the active flag is set.
                                ApplicationClass.prefs.edit().putBoolean("active_premium_subscription", true).putBoolean("trial_premium_subscription", false).commit();
                                finish();
                            }
                            else {
                                // Enable the button again
                                restorePurchasesButton.setEnabled(true);
                                restorePurchasesButton.setAlpha(1f);
                                restoreButtonProgress.setVisibility(View.GONE);

                                // Inform about the error
                                Toast.makeText(getApplicationContext(), "We are unable to confirm the status of your subscription with Google Play. Please contact us to restore your subscription.", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
                else {
                    Toast.makeText(getApplicationContext(), "Please create an account or sign in before restoring your purchases", Toast.LENGTH_LONG).show();
                    i = new Intent();
                    i.setClassName("org.valravel.deepmeditation", "org.valravel.deepmeditation.CreateAccountActivity");
                }
                break;
            case R.id.changeSubscription:
                // Null, Stripe and Play Store all open the same account web page, and App Store
                // opens a support page. Any other store, such as PROMOTIONAL, reaches the inner
                // break with i still null, so the tap does nothing.
                if(store == null) {
                    i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://mindful-app.example/account"));
                }
                else if (store == Store.STRIPE) {
                    i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://mindful-app.example/account"));
                }
                else if (store == Store.PLAY_STORE) {
                    i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://mindful-app.example/account"));
                }
                else if (store == Store.APP_STORE) {
                    i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://support.apple.com/en-in/HT202039"));
                }
                else {
                    break;
                }
                break;
            case R.id.cancelSubscription:
                // Each known store opens its own management page, and the Stripe page receives the
                // saved userid and usertoken as query parameters, each empty if not saved. Any
                // other non-null store opens nothing.
                if(store != null) {
                    if (store == Store.STRIPE) {
                        i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://mindful-app.example/account/manage_payments.php?user_id=" + ApplicationClass.prefs.getString("userid", "") + "&user_token=" + ApplicationClass.prefs.getString("usertoken", "")));
                    }
                    else if (store == Store.PLAY_STORE) {
                        i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions"));
                    }
                    else if (store == Store.APP_STORE) {
                        i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://support.apple.com/en-in/HT202039"));
                    }
                    else {
                        break;
                    }
                }
                else {
                    // With no store (entitlement not read yet, or the forced-promotion path)
                    // cancelling falls back to a support email with an unsubscribe subject,
                    // offered through a chooser.
                    i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                            "mailto","support@mindful-app.example", null));
                    i.putExtra(Intent.EXTRA_SUBJECT, "Mindful App Android - Unsubscribe");
                    i = Intent.createChooser(i, "Send email");
                }
                break;
            case R.id.supportSubscription:
            // Both support buttons share this email intent, which differs from the cancel email
            // only in its subject.
            case R.id.supportSubscription2:
                i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto","support@mindful-app.example", null));
                i.putExtra(Intent.EXTRA_SUBJECT, "Mindful App Android - Subscription Help");
                i = Intent.createChooser(i, "Send email");
                break;
            default:
                break;
        }
        if (i == null)
            return;
        startActivity(i);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView, so the inflated views already
        // use the dark theme.
        if (ApplicationClass.prefs.getBoolean("NIGHT_MODE", false))
            setTheme(R.style.DarkAppTheme);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_subscription);

        backButton = (ImageView) findViewById(R.id.back);
        pageLoadingSpinner = (ProgressBar) findViewById(R.id.pageLoadingSpinner);
        pageLoadingError = (TextView) findViewById(R.id.pageLoadingError);
        RelativeLayout cancelPlanSpinner = (RelativeLayout) findViewById(R.id.cancelPlanSpinner);
        subscriptionInactiveLayout = (LinearLayout) findViewById(R.id.subscriptionInactiveLayout);
        upgradeButton = (LinearLayout) findViewById(R.id.upgradebutton);
        restorePurchasesButton = (RelativeLayout) findViewById(R.id.restorePurchases);
        restoreButtonProgress = (ProgressBar) findViewById(R.id.restorebuttonprogress);
        supportSubscriptionButton = (LinearLayout) findViewById(R.id.supportSubscription);
        subscriptionActiveLayout = (LinearLayout) findViewById(R.id.subscriptionActiveLayout);
        subscriptionName = (TextView) findViewById(R.id.subscriptionName);
        purchaseDate = (TextView) findViewById(R.id.purchaseDate);
        purchaseDateHolder = (LinearLayout) findViewById(R.id.purchaseDateHolder);
        expiryDateHolder = (LinearLayout) findViewById(R.id.expiryDateHolder);
        purchaseExpiryTitle = (TextView) findViewById(R.id.purchaseExpiryTitle);
        purchaseExpiry = (TextView) findViewById(R.id.purchaseExpiry);
        purchaseLocation = (TextView) findViewById(R.id.purchaseLocation);
        changeSubscriptionButton = (LinearLayout) findViewById(R.id.changeSubscription);
        cancelSubscriptionButton = (LinearLayout) findViewById(R.id.cancelSubscription);
        supportSubscriptionButton2 = (LinearLayout) findViewById(R.id.supportSubscription2);

        // Only the spinner shows until onResume's callback chooses a layout.
        pageLoadingSpinner.setVisibility(View.VISIBLE);
        subscriptionInactiveLayout.setVisibility(View.GONE);
        subscriptionActiveLayout.setVisibility(View.GONE);

        backButton.setOnClickListener(this);
        changeSubscriptionButton.setOnClickListener(this);
        cancelSubscriptionButton.setOnClickListener(this);
        supportSubscriptionButton.setOnClickListener(this);
        upgradeButton.setOnClickListener(this);
        restorePurchasesButton.setOnClickListener(this);
        supportSubscriptionButton2.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Purchaser info is fetched on every resume, so the screen refreshes when the user comes
        // back from a browser, an email app or the purchase screen.
        Purchases.getSharedInstance().getPurchaserInfo(new ReceivePurchaserInfoListener() {
            @Override
            public void onError(PurchasesError error) {
                // RENDER LOGIC FOR SUBSCRIPTION ERROR
                pageLoadingError.setVisibility(View.VISIBLE);
                pageLoadingSpinner.setVisibility(View.GONE);
                subscriptionInactiveLayout.setVisibility(View.GONE);
                subscriptionActiveLayout.setVisibility(View.GONE);
            }

            @Override
            public void onReceived(PurchaserInfo purchaserInfo) {
                    EntitlementInfo entitlement = purchaserInfo.getEntitlements().get("plus membership");
                // The active layout shows when the entitlement is active or
                // premium_subscription_force is set. When both hold, the entitlement's details
                // win, and the forced branch below runs only when there is no active entitlement.
                if ((entitlement != null && entitlement.isActive()) || ApplicationClass.prefs.getBoolean("premium_subscription_force", false)) {
                    // RENDER LOGIC FOR ACTIVE SUBSCRIPTION

                    pageLoadingSpinner.setVisibility(View.GONE);
                    subscriptionInactiveLayout.setVisibility(View.GONE);
                    subscriptionActiveLayout.setVisibility(View.VISIBLE);

                    if (entitlement != null && entitlement.isActive()) {
                        String productIdentifier = entitlement.getProductIdentifier();
                        String expiryDate = "";
                        // Saving the store here is what lets onClick choose the change and cancel
                        // pages.
                        store = entitlement.getStore();

                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm z", Locale.US);
                        // An entitlement without an expiration date leaves expiryDate empty, so
                        // the expiry text is blank unless the lifetime case below replaces it.
                        if (entitlement.getExpirationDate() != null)
                            expiryDate = simpleDateFormat.format(entitlement.getExpirationDate());
                        String purchaseDateString = simpleDateFormat.format(entitlement.getOriginalPurchaseDate());

                        // An id found in none of the lists leaves subscriptionName unchanged.
                        if (containsProductId(monthlyProductIds, productIdentifier))
                            subscriptionName.setText("Monthly plan");
                        else if (containsProductId(yearlyProductIds, productIdentifier))
                            subscriptionName.setText("Yearly plan");
                        else if (containsProductId(lifetimeProductIds, productIdentifier))
                            subscriptionName.setText("Lifetime membership");
                        else if (containsProductId(sixMonthProductIds, productIdentifier))
                            subscriptionName.setText("Six-Monthly plan");

                        purchaseDate.setText(purchaseDateString);
                        purchaseExpiry.setText(expiryDate);

                        // A renewing lifetime product shows "Never :)" instead of a date, other
                        // renewing plans label the date as a renewal, and plans that will not
                        // renew label it as expiry. For example, a yearly plan with auto-renew off
                        // shows "Expiry date" beside its expiration.
                        if (entitlement.getWillRenew()) {
                            if (containsProductId(lifetimeProductIds, productIdentifier)) {
                                purchaseExpiryTitle.setText("Expiry date");
                                purchaseExpiry.setText("Never :)");
                            }
                            else {
                                purchaseExpiryTitle.setText("Renewal date");
                            }
                        }
                        else {
                            purchaseExpiryTitle.setText("Expiry date");
                        }

                        if (store == Store.PLAY_STORE) {
                            purchaseLocation.setText("Google Play Store");
                        }
                        else if (store == Store.APP_STORE) {
                            purchaseLocation.setText("Apple App Store");
                        }
                        else if (store == Store.STRIPE) {
                            purchaseLocation.setText("Mindful App Website");
                            // Stripe subscribers are sent straight to the web payment page with
                            // their saved userid and usertoken. This activity then finishes, so
                            // they do not stay on this screen.
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://mindful-app.example/account/manage_payments.php?user_id=" + ApplicationClass.prefs.getString("userid", "") + "&user_token=" + ApplicationClass.prefs.getString("usertoken", "")));
                            startActivity(i);
                            finish();
                        }
                        else if (store == Store.PROMOTIONAL) {
                            purchaseLocation.setText("Promotions");
                        }
                    }
                    else if (ApplicationClass.prefs.getBoolean("premium_subscription_force", false)) {
                        subscriptionName.setText("Mindful App In-House Promo");
                        purchaseDateHolder.setVisibility(View.GONE);
                        expiryDateHolder.setVisibility(View.GONE);
                        purchaseLocation.setText("Mindful App Website");
                    }

                } else {
                    // RENDER LOGIC FOR INACTIVE PAYWALL
                    pageLoadingSpinner.setVisibility(View.GONE);
                    // Neither an active entitlement nor the forced flag, so only the inactive
                    // layout is shown.
                    subscriptionInactiveLayout.setVisibility(View.VISIBLE);
                    subscriptionActiveLayout.setVisibility(View.GONE);
                }
            }
        });
    }
}
