package com.dornetia.sdk.customercenter

import com.dornetia.sdk.models.customer.NonSubscriptionTransaction
import com.dornetia.sdk.models.customer.SubscriptionTransaction
import com.dornetia.sdk.models.entitlements.Entitlement

/**
 * Kind of purchase a user owns.
 *
 * - Subscriptions carry a [SubscriptionTransaction].
 * - Non-subscriptions carry a [NonSubscriptionTransaction].
 * - Entitlement-only carries just an [Entitlement].
 */
internal sealed class PurchaseKind {
    /**
     * Because the class is sealed, a `when` over these three cases is exhaustive. Adding a case
     * breaks every such expression that has no else branch.
     */
    data class Subscription(val transaction: SubscriptionTransaction) : PurchaseKind()
    data class NonSubscription(val transaction: NonSubscriptionTransaction) : PurchaseKind()
    data class EntitlementOnly(val entitlement: Entitlement) : PurchaseKind()
}
