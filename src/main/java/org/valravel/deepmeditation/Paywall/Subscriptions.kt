package org.valravel.deepmeditation.Paywall

import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback
import org.valravel.deepmeditation.AppClass

/**
 * The user's premium status, as RevenueCat's entitlements give it. The last status learnt is kept
 * in the pref `active_premium_subscription`, which the rest of the app reads.
 */
object Subscriptions {
    private const val PREF = "active_premium_subscription"

    /** Called with the customer info, or with null when RevenueCat couldn't give it. */
    fun interface Callback {
        fun onResult(customerInfo: CustomerInfo?)
    }

    val isPremium: Boolean
        get() = AppClass.applicationPrefs?.getBoolean(PREF, false) ?: false

    /** Premium is any active entitlement. */
    @JvmStatic
    fun isPremium(customerInfo: CustomerInfo): Boolean = customerInfo.entitlements.active.isNotEmpty()

    @JvmStatic
    fun update(customerInfo: CustomerInfo) {
        AppClass.applicationPrefs?.edit()?.putBoolean(PREF, isPremium(customerInfo))?.apply()
    }

    @JvmStatic
    fun fetch(callback: Callback) {
        Purchases.sharedInstance.getCustomerInfo(receiver(callback))
    }

    @JvmStatic
    fun restore(callback: Callback) {
        Purchases.sharedInstance.restorePurchases(receiver(callback))
    }

    // An error leaves the kept status as it was.
    private fun receiver(callback: Callback) = object : ReceiveCustomerInfoCallback {
        override fun onReceived(customerInfo: CustomerInfo) {
            update(customerInfo)
            callback.onResult(customerInfo)
        }

        override fun onError(error: PurchasesError) {
            callback.onResult(null)
        }
    }
}
