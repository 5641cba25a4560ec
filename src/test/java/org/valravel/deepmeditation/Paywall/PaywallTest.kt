/*
 * Robolectric tests of the paywall screen and the membership screen, as a user without and with an
 * active entitlement sees them. Without extras the paywall is optional and closes itself for a
 * free user. With the ONBOARDING paywallType it keeps a free user on a retry panel, and lets a
 * premium user into MainActivity with onboarding marked complete. Premium state is set through
 * Subscriptions.update before the activity is built, because the assertions that follow setup
 * expect the decision to be made already.
 */
package org.valravel.deepmeditation.Paywall

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.valravel.deepmeditation.AppClass
import org.valravel.deepmeditation.LocalBackend.await
import org.valravel.deepmeditation.MainActivity
import org.valravel.deepmeditation.R
import org.valravel.deepmeditation.Tabs.Profile.ProfileSubscriptionActivity
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class PaywallTest {
    /**
     * Intent for the forced paywall: the ONBOARDING paywallType is what keeps the screen from
     * closing for a free user.
     */
    private fun forced() = Intent(RuntimeEnvironment.getApplication(), PaywallDefaultActivity::class.java)
        .putExtra("paywallType", "ONBOARDING")

    @Test
    fun optionalPaywallClosesForAFreeUser() {
        // No extras, so this is the optional paywall: a free user sees it finish at once, with
        // nothing else started.
        val activity = Robolectric.buildActivity(PaywallDefaultActivity::class.java).setup().get()
        assertTrue(activity.isFinishing)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun forcedPaywallKeepsAFreeUserOnItsRetryPanel() {
        val activity = Robolectric.buildActivity(PaywallDefaultActivity::class.java, forced()).setup().get()
        val retry = activity.findViewById<View>(R.id.paywallRetry)
        assertEquals(View.VISIBLE, retry.visibility)
        assertEquals("Continue", activity.findViewById<TextView>(R.id.paywallRetryLabel).text.toString())

        // Neither retrying nor pressing back may release a free user: the panel stays, nothing
        // starts and onboarding stays incomplete.
        activity.findViewById<View>(R.id.paywallRetryButton).performClick()
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(View.VISIBLE, retry.visibility)
        assertFalse(activity.isFinishing)
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(AppClass.applicationPrefs.getBoolean("onboarding_complete", false))
    }

    @Test
    fun forcedPaywallLetsAPremiumUserIntoTheApp() {
        // An entitlement expiring 86,400,000 ms (one day) from now is active, so the user counts
        // as premium.
        Subscriptions.update(customerInfo(Date(System.currentTimeMillis() + 86_400_000)))
        val activity = Robolectric.buildActivity(PaywallDefaultActivity::class.java, forced()).setup().get()
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
        assertTrue(AppClass.applicationPrefs.getBoolean("onboarding_complete", false))
    }

    @Test
    fun membershipScreenListsAndRestores() {
        val activity = Robolectric.buildActivity(ProfileSubscriptionActivity::class.java).setup().get()
        val holder = activity.findViewById<LinearLayout>(R.id.subscriptionsHolder)
        // The list is filled asynchronously, so the test waits for its first row.
        await { holder.childCount > 0 }
        assertTrue(holder.findViewById<TextView>(R.id.text).text.startsWith("We could not find any active memberships"))

        val restore = activity.findViewById<View>(R.id.restorePurchases)
        // A restore disables the button until it completes and then hides its progress. With no
        // purchases found, the user stays free and the screen stays open.
        restore.performClick()
        assertFalse(restore.isEnabled)
        await { restore.isEnabled }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.restorePurchasesProgress).visibility)
        assertFalse(activity.isFinishing)
        assertFalse(Subscriptions.isPremium)

        activity.findViewById<View>(R.id.upgradeButton).performClick()
        assertEquals(PaywallDefaultActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        activity.findViewById<View>(R.id.cancelSubscription).performClick()
        assertEquals("https://play.google.com/store/account/subscriptions", shadowOf(activity).nextStartedActivity.dataString)
    }
}
