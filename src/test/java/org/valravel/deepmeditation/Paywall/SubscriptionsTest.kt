/*
 * Checks that failed purchase, restore and fetch calls leave the user unpaid, both in memory and
 * in the active_premium_subscription pref. Also supplies the customerInfo builder that PaywallTest
 * uses to fake a premium user.
 */
package org.valravel.deepmeditation.Paywall

import android.app.Activity
import com.dornetia.sdk.delegate.PurchaseResult
import com.dornetia.sdk.delegate.RestorationResult
import com.dornetia.sdk.store.abstractions.product.StoreProduct
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.EntitlementInfo
import com.revenuecat.purchases.EntitlementInfos
import com.revenuecat.purchases.OwnershipType
import com.revenuecat.purchases.PeriodType
import com.revenuecat.purchases.Store
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.valravel.deepmeditation.AppClass
import org.valravel.deepmeditation.LocalBackend.await
import java.util.Date

/** A customer whose "plus membership" entitlement expires at [expires] (test code only). */
fun customerInfo(expires: Date): CustomerInfo {
    val now = Date()
    // The entitlement is active only when expires lies after now, so a date one day ahead gives a
    // premium user and a past date a lapsed one.
    val entitlement = EntitlementInfo(
        "plus membership", expires.after(now), true, PeriodType.NORMAL, now, now, expires,
        Store.PLAY_STORE, "plus_membership_monthly_2", null, true, null, null,
        OwnershipType.PURCHASED, JSONObject(),
    )
    // The customer holds just that entitlement, keyed by its own identifier so that lookups by
    // "plus membership" find it.
    return CustomerInfo(
        EntitlementInfos(mapOf(entitlement.identifier to entitlement)), emptyMap(), emptyMap(),
        now, 3, now, "user", null, now, JSONObject("{\"subscriber\": {}}"),
    )
}

@RunWith(RobolectricTestRunner::class)
class SubscriptionsTest {
    private val prefs get() = AppClass.applicationPrefs

    /** RevenueCat is configured but can reach neither its servers nor Google Play here. */
    @Test
    fun revenueCatFailuresLeaveTheUserUnpaid() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val controller = RevenueCatPurchaseController()

        val results = mutableListOf<Any?>()
        // Unconfined starts the coroutine at once on this thread, and the two controller calls
        // then add one result each, in order.
        CoroutineScope(Dispatchers.Unconfined).launch {
            results.add(controller.purchase(activity, StoreProduct("plus_membership_monthly_2"), null, null))
            results.add(controller.restorePurchases())
        }
        Subscriptions.fetch { results.add(it) }
        Subscriptions.restore { results.add(it) }
        // There are four results in all: one from each of the two controller calls and one from
        // each of the two Subscriptions callbacks.
        await { results.size == 4 }
        assertEquals(1, results.count { it is PurchaseResult.Failed })
        assertEquals(1, results.count { it is RestorationResult.Failed })
        // Each controller call contributes one typed failure, so the two nulls are what fetch and
        // restore hand to their callbacks when they fail.
        assertEquals(2, results.count { it == null })
        assertFalse(Subscriptions.isPremium)
        assertFalse(prefs.getBoolean("active_premium_subscription", false))
    }
}
