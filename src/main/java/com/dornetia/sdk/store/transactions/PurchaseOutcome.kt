/*
 * Represents each way a purchase attempt can end as one case of a sealed hierarchy, so a when
 * expression over it can cover every case.
 */
package com.dornetia.sdk.store.transactions

import com.dornetia.sdk.billing.StorePurchase
import com.dornetia.sdk.store.abstractions.transactions.StoreTransaction

sealed class PurchaseOutcome {
    data class Purchased(
        val didStartFreeTrial: Boolean,
        val purchase: StorePurchase? = null,
    ) : PurchaseOutcome()

    /**
     * A purchase that completed with a [transaction] but without a receipt.
     */
    data class PurchasedWithoutReceipt(
        val transaction: StoreTransaction,
        val didStartFreeTrial: Boolean,
    ) : PurchaseOutcome()

    /**
     * Cancelled and Pending carry no data, so each is a single shared instance.
     */
    object Cancelled : PurchaseOutcome()

    data class Failed(
        val message: String,
    ) : PurchaseOutcome()

    object Pending : PurchaseOutcome()
}
