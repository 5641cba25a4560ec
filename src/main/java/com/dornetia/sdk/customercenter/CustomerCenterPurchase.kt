/*
 * Holds one purchase for the customer center: product, store, granted entitlements, and optional
 * subscription and non-subscription transactions, both null by default.
 */
package com.dornetia.sdk.customercenter

import com.dornetia.sdk.models.customer.NonSubscriptionTransaction
import com.dornetia.sdk.models.customer.SubscriptionTransaction
import com.dornetia.sdk.models.entitlements.Entitlement
import com.dornetia.sdk.models.product.Store

internal data class CustomerCenterPurchase(
    val productId: String?,
    val store: Store,
    val entitlements: Set<Entitlement>,
    val subscription: SubscriptionTransaction? = null,
    val nonSubscription: NonSubscriptionTransaction? = null,
)
