/*
 * Shows the user's memberships as a list of cards and offers upgrade, restore and cancel actions.
 * Each time the screen resumes, syncPurchases clears the list and asks Subscriptions.fetch for
 * purchaser info. It then turns each subscription and each non-subscription transaction into a
 * card through addMembership, which sorts the product id into a plan family using the string
 * arrays held as fields. When no card results, a promo card or a help text fills the list instead.
 * Restoring runs Subscriptions.restore and closes the screen once the result counts as premium.
 */
package org.valravel.deepmeditation.Tabs.Profile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.revenuecat.purchases.Store;
import com.revenuecat.purchases.SubscriptionInfo;
import com.revenuecat.purchases.models.Transaction;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.valravel.deepmeditation.AppClass;
import org.valravel.deepmeditation.Paywall.PaywallDefaultActivity;
import org.valravel.deepmeditation.Paywall.Subscriptions;
import org.valravel.deepmeditation.R;
import org.valravel.deepmeditation.Tools.AnalyticsTool;

public class ProfileSubscriptionActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView close;
    private RelativeLayout upgradeButton;
    private RelativeLayout cancelSubscription;
    private RelativeLayout restorePurchases;
    private ProgressBar restorePurchasesProgress;
    private LinearLayout subscriptionsHolder;
    /**
     * Product ids grouped by billing period. addMembership tests the part of an identifier before
     * its first colon against these arrays to pick the card title, and an id found in none of them
     * is titled as a generic premium plan.
     */
    public String[] weeklyPlans = {"plus_membership_weekly_direct", "plus_membership_weekly"};
    public String[] monthlyPlans = {"plus_membership_monthly_2", "premium_subscription", "plus_membership_monthly_2_direct", "prod_HBs0B8iZL5EiZk", "prod_HBqSNZLM7Wv4pf", "monthly_9_99", "monthly_9_99_amazon_childsku"};
    public String[] yearlyPlans = {"plus_membership_yearly_45", "plus_membership_yearly_65", "premium_subscription_yearly", "plus_membership_yearly_35", "prod_H5buZAWbYIoJAs", "prod_H5bs42dyj8GU5f", "prod_H5buqreikuSQYs", "plus_membership_yearly_35_direct", "plus_membership_yearly_45_direct", "plus_membership_yearly_65_direct", "plus_membership_yearly_25_direct", "yearly_49_99"};
    public String[] sixMonthlyPlans = {"premium_subscription_6month"};
    public String[] lifetimePlans = {"plus_membership_lifetime"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before the layout is inflated so its views use the app's default theme.
        setTheme(((AppClass) getApplication()).getDefaultTheme());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_subscription);

        // Reports a screen view keyed by this class's simple name.
        HashMap<String, String> properties = new HashMap<>();
        properties.put("Screen Name", getClass().getSimpleName());

        new AnalyticsTool(getApplicationContext()).track("Screen Viewed", properties);

        close = findViewById(R.id.close);
        upgradeButton = findViewById(R.id.upgradeButton);
        cancelSubscription = findViewById(R.id.cancelSubscription);
        restorePurchases = findViewById(R.id.restorePurchases);
        restorePurchasesProgress = findViewById(R.id.restorePurchasesProgress);
        subscriptionsHolder = findViewById(R.id.subscriptionsHolder);

        close.setOnClickListener(this);
        upgradeButton.setOnClickListener(this);
        cancelSubscription.setOnClickListener(this);
        restorePurchases.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate rebuilds the list every time the user comes back,
        // for instance from the paywall or the store's subscription page, so a new or cancelled
        // plan shows up.
        syncPurchases();
    }

    /**
     * Linear search through the array; a key absent from it, null included, gives false.
     */
    public static boolean contains(final String[] arr, final String key) {
        return Arrays.asList(arr).contains(key);
    }

    private void syncPurchases() {
        // Cleared at once so stale cards vanish while the fetch is pending.
        subscriptionsHolder.removeAllViews();

        Subscriptions.fetch(purchaserInfo -> {
            // The callback can arrive after the screen has closed, and it then returns without
            // touching any view.
            if (isFinishing() || isDestroyed()) {
                return;
            }

            // Cleared again because a fetch started by an earlier resume may have filled the list
            // in the meantime; without this its cards could appear twice.
            subscriptionsHolder.removeAllViews();

            if (purchaserInfo != null) {
                for (SubscriptionInfo subscriptionInfo : purchaserInfo.getSubscriptionsByProductIdentifier().values()) {
                    // The subscription's first purchase date is shown when one is reported,
                    // otherwise the date of the latest purchase.
                    Date date = subscriptionInfo.getOriginalPurchaseDate() != null ? subscriptionInfo.getOriginalPurchaseDate() : subscriptionInfo.getPurchaseDate();

                    addMembership(subscriptionInfo.getProductIdentifier(), subscriptionInfo.isActive(), subscriptionInfo.getWillRenew(), false, subscriptionInfo.getStore(), date, subscriptionInfo.getExpiresDate());
                }

                for (Transaction transaction : purchaserInfo.getNonSubscriptionTransactions()) {
                    // One-off purchases are drawn as active, non-renewing lifetime cards with no
                    // expiry date.
                    addMembership(transaction.getProductIdentifier(), true, false, true, transaction.getStore(), transaction.getPurchaseDate(), null);
                }
            }

            // Reached when purchaserInfo is null or holds no purchases at all.
            if (subscriptionsHolder.getChildCount() <= 0) {
                // A stored preference can grant premium without a store purchase; such a user gets
                // a promo card with both date rows hidden instead of the empty-state text.
                boolean forcePremium = AppClass.applicationPrefs.getBoolean("premium_subscription_force", false);
                if (forcePremium) {
                    View view;
                    view = getLayoutInflater().inflate(R.layout.template_subscription, null);

                    TextView subscriptionName = view.findViewById(R.id.subscriptionName);
                    RelativeLayout purchaseDateHolderRL = view.findViewById(R.id.purchaseDateHolder);
                    RelativeLayout purchaseExpiryHolderRL = view.findViewById(R.id.expiryDateHolder);
                    TextView location = view.findViewById(R.id.purchaseLocation);

                    subscriptionName.setText("Deep Meditate In-House Promo");
                    purchaseDateHolderRL.setVisibility(View.GONE);
                    purchaseExpiryHolderRL.setVisibility(View.GONE);

                    location.setText("Deep Meditate Website");
                    subscriptionsHolder.addView(view);
                } else {
                    View view = getLayoutInflater().inflate(R.layout.template_textview, null);
                    TextView infoText = view.findViewById(R.id.text);

                    infoText.setText("We could not find any active memberships for Deep Meditate on this device.\n\n" +
                            "If you have an active membership through Google Play but it is not showing up here please use the " +
                            "Restore membership button above to manually refresh.");

                    subscriptionsHolder.addView(view);
                }
            }
        });

    }

    /**
     * Inflates one card for a purchase and appends it to subscriptionsHolder. active picks the
     * label and styling, willRenew and lifetime pick the label wording and the expiry row, and the
     * store and dates fill the remaining fields.
     */
    private void addMembership(String identifier, boolean active, boolean willRenew, boolean lifetime, Store recentPurchaseStore, Date purchaseDate, Date expiryDate) {
        String premiumId;
        boolean isLifetime = lifetime;

        // Only the text before the first colon is matched against the plan arrays:
        // "monthly_9_99:base" becomes "monthly_9_99", and an id without a colon stays whole.
        String[] separated = identifier.split(":");
        String productId = separated[0];

        premiumId = productId;

        // A product in lifetimePlans counts as lifetime even when it arrives as a subscription.
        if (contains(lifetimePlans, productId)) {
            isLifetime = true;
        }

        View view;
        view = getLayoutInflater().inflate(R.layout.template_subscription, null);

        LinearLayout holder = view.findViewById(R.id.subscriptionContainer);
        TextView subscriptionName = view.findViewById(R.id.subscriptionName);
        TextView expiredLabel = view.findViewById(R.id.expiredLabel);
        TextView activeLabel = view.findViewById(R.id.activeLabel);
        TextView purchaseDateTV = view.findViewById(R.id.purchaseDate);
        TextView purchaseExpiryTitleTV = view.findViewById(R.id.purchaseExpiryTitle);
        TextView purchaseExpiryTV = view.findViewById(R.id.purchaseExpiry);
        TextView location = view.findViewById(R.id.purchaseLocation);

        if (active) {
            expiredLabel.setVisibility(View.GONE);
            activeLabel.setVisibility(View.VISIBLE);

            holder.setAlpha(1f);
            holder.setBackgroundResource(R.drawable.radio_rectangle_rounded_selected_premium);

            // An active plan that will not renew is flagged as expiring soon, unless it is
            // lifetime.
            if (willRenew || isLifetime) {
                activeLabel.setText("ACTIVE");
            } else {
                activeLabel.setText("EXPIRING SOON");
            }
        } else {
            expiredLabel.setVisibility(View.VISIBLE);
            activeLabel.setVisibility(View.GONE);

            // Inactive cards are dimmed to half opacity and get a plain border.
            holder.setAlpha(0.5f);
            holder.setBackgroundResource(R.drawable.radio_rectangle_rounded_border_selected);
        }

        // Formats in the device's locale and default time zone, with the zone name after the time.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm z", Locale.getDefault());

        purchaseDateTV.setText(purchaseDate != null ? dateFormat.format(purchaseDate) : "");

        if (isLifetime) {
            purchaseExpiryTitleTV.setText("Expiry date");
            purchaseExpiryTV.setText("Never :)");
        } else {
            // For a renewing plan the expiry date is the next renewal, so only the title changes
            // while the same date is shown.
            purchaseExpiryTitleTV.setText(willRenew ? "Renewal date" : "Expiry date");
            purchaseExpiryTV.setText(expiryDate != null ? dateFormat.format(expiryDate) : "");
        }

        String planName = "";

        // Order matters: the monthly and yearly lists are checked before the lifetime flag, so a
        // one-off purchase of a monthly product id is titled Monthly plan, while
        // plus_membership_lifetime, in neither list, reaches the lifetime branch.
        if (contains(monthlyPlans, premiumId)) {
            planName = "Monthly plan";
        } else if (contains(yearlyPlans, premiumId)) {
            planName = "Yearly plan";
        } else if (isLifetime) {
            planName = "Lifetime membership";
        } else if (contains(sixMonthlyPlans, premiumId)) {
            planName = "Six-Monthly plan";
        } else if (contains(weeklyPlans, premiumId)) {
            planName = "Weekly plan";
        } else {
            planName = "Premium plan";
        }

        subscriptionName.setText(planName);

        String purchaseLocation;
        // Only the Play store gets a readable name; any other store shows its enum constant name
        // as is.
        if (recentPurchaseStore == Store.PLAY_STORE) {
            purchaseLocation = "Google Play";
        } else {
            purchaseLocation = recentPurchaseStore.name();
        }
        location.setText(purchaseLocation);

        subscriptionsHolder.addView(view);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        // Clicks from the four views wired in onCreate are told apart by view id.
        if (viewId == R.id.upgradeButton) {
            startActivity(new Intent(getApplicationContext(), PaywallDefaultActivity.class));
        } else if (viewId == R.id.close) {
            onBackPressed();
        } else if (viewId == R.id.restorePurchases) {
            restorePurchases();
        } else if (viewId == R.id.cancelSubscription) {
            // Opens the store's subscription management page in whichever app handles the link,
            // since cancelling happens there and not in this app.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions"));
            startActivity(browserIntent);
        }
    }

    private void restorePurchases() {
        // The button stays disabled while the restore is pending, so repeated taps do not start
        // parallel restores.
        restorePurchases.setEnabled(false);
        restorePurchasesProgress.setVisibility(View.VISIBLE);
        Snackbar.make(restorePurchases, "Please wait while we check your membership status", Snackbar.LENGTH_LONG).show();
        Subscriptions.restore(purchaserInfo -> {
            if (isFinishing() || isDestroyed()) {
                return;
            }

            // A null result or one that Subscriptions.isPremium rejects re-enables the button and
            // hides the progress; on success the button is left disabled because the screen
            // closes.
            if (purchaserInfo == null || !Subscriptions.isPremium(purchaserInfo)) {
                restorePurchases.setEnabled(true);
                restorePurchasesProgress.setVisibility(View.GONE);
                Snackbar.make(restorePurchases, "We could not find any purchases to restore. If you think this is in error, please contact help@app-support.example for assistance", Snackbar.LENGTH_LONG).show();
            } else {
                Snackbar.make(restorePurchases, "Membership restored successfully", Snackbar.LENGTH_LONG).show();
                finish();
            }
        });
    }

}
