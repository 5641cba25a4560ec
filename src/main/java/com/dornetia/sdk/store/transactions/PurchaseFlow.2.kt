package com.dornetia.sdk.store.transactions

import com.dornetia.sdk.billing.StorePurchaseState
import com.dornetia.sdk.logger.LogLevel
import com.dornetia.sdk.misc.primitives.TypedAction
import com.dornetia.sdk.models.entitlements.SubscriptionStatus
import com.dornetia.sdk.store.ProductReplacement
import com.dornetia.sdk.store.abstractions.product.StoreProduct
import com.dornetia.sdk.store.abstractions.transactions.StoreTransaction
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Purchase flow helpers run against a [TransactionContext] or its [TransactionDependencies].
 */

private const val TRANSACTION_LOOKUP_TIMEOUT_MS = 5_000L

/**
 * Run an action inline, in the caller's coroutine.
 */
suspend fun TransactionContext.runInline(action: TypedAction<TransactionContext>) = action.execute(this)

/**
 * Decide whether [product] replaces an existing subscription. Returns `null` when nothing should
 * be replaced, and a failure when the user's subscriptions can't be read from the store.
 */
suspend fun TransactionContext.resolveReplacement(
    product: StoreProduct,
    source: TransactionManager.PurchaseSource,
): Result<ProductReplacement?> {
    // Only an internal source carries a replacement mode; any other source, or a null mode, means
    // no replacement.
    val mode: ProductReplacement.Mode =
        (source as? TransactionManager.PurchaseSource.Internal)?.replacementMode ?: return Result.success(null)
    if (product.subscriptionPeriod == null) {
        transactionLog(message = "Not replacing a subscription: ${product.fullIdentifier} isn't a subscription.")
        return Result.success(null)
    }
    val entitlements = dependencies.entitlementsById(product.fullIdentifier).map { it.id }.toSet()
    if (entitlements.isEmpty()) {
        transactionLog(message = "Not replacing a subscription: ${product.fullIdentifier} has no entitlements.")
        return Result.success(null)
    }

    // Custom products aren't looked up in the store, so their replacement has no purchase token
    // and may have no old product id.
    val replacement: ProductReplacement? = if (product.isCustomProduct) {
        // Custom products take the replaced product from the matching active entitlements.
        (dependencies.subscriptionStatus() as? SubscriptionStatus.Active)
            ?.entitlements
            ?.filter { it.id in entitlements }
            ?.takeIf { it.isNotEmpty() }
            ?.let { matching ->
                ProductReplacement(
                    mode,
                    oldProductId = matching.firstNotNullOfOrNull { it.latestProductId },
                    purchaseToken = null,
                )
            }
    } else {
        val active = dependencies.store.subscriptionPurchases()
            .getOrElse { error ->
                transactionLog(
                    logLevel = LogLevel.warn,
                    message = "Couldn't read the user's subscriptions to replace one with ${product.fullIdentifier}.",
                    error = error,
                )
                // A failed read is returned as a failure rather than null, so callers can tell
                // "nothing to replace" apart from "couldn't check".
                return Result.failure(error)
            }
            .filter { it.state == StorePurchaseState.Purchased }
            .filter { purchase -> purchase.productIds.any { id -> dependencies.entitlementsById(id).any { it.id in entitlements } } }
            .maxByOrNull { it.purchaseTime }
        // The token identifies the purchase being replaced; only the first of its product ids is
        // reported.
        active?.let { ProductReplacement(mode, oldProductId = it.productIds.firstOrNull(), purchaseToken = it.token) }
    }

    transactionLog(
        message = replacement?.let {
            "Replacing ${it.oldProductId} with ${product.fullIdentifier} (${mode.rawName})."
        } ?: "Not replacing a subscription: none shares an entitlement with ${product.fullIdentifier}.",
    )
    return Result.success(replacement)
}

/**
 * Await the platform's latest transaction. With an external purchase controller the lookup is
 * bounded and resolves to null when it times out.
 */
suspend fun TransactionContext.awaitLatestTransaction(): StoreTransaction? = dependencies.awaitLatestTransaction()

internal suspend fun TransactionDependencies.awaitLatestTransaction(): StoreTransaction? {
    val verifier = factory.makeTransactionVerifier()
    return if (factory.makeHasExternalPurchaseController()) {
        // Bounded by TRANSACTION_LOOKUP_TIMEOUT_MS (5 s) only with an external purchase
        // controller; the other branch waits without a limit.
        withTimeoutOrNull(TRANSACTION_LOOKUP_TIMEOUT_MS) { verifier.getLatestTransaction(factory) }
    } else {
        verifier.getLatestTransaction(factory)
    }
}
