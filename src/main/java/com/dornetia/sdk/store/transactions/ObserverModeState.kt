package com.dornetia.sdk.store.transactions

import com.dornetia.sdk.billing.StorePurchaseUpdate
import com.dornetia.sdk.logger.LogLevel
import com.dornetia.sdk.logger.LogScope
import com.dornetia.sdk.logger.Logger
import com.dornetia.sdk.misc.primitives.Reducer
import com.dornetia.sdk.misc.primitives.TypedAction
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.dropWhile
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

/**
 * Observer mode's in-flight purchase state: a queue of [ObservedPurchase]s. Routing logic lives
 * in [Actions]; state mutations in [Updates].
 */
internal data class ObserverModeState(val observed: List<ObservedPurchase> = emptyList()) {

    val isObserving: Boolean get() = observed.isNotEmpty()

    /**
     * The tail entry is the most recently begun purchase.
     */
    val latest: ObservedPurchase? get() = observed.lastOrNull()

    sealed class Actions(
        override val execute: suspend ObserverModeContext.() -> Unit,
    ) : TypedAction<ObserverModeContext> {

        /**
         * Collects store purchase updates once observing has started and settles them against
         * the observed queue, skipping purchases driven by the SDK itself.
         */
        object ObserveBillingResults : Actions({
            scope.launch {
                // dropWhile only skips the leading updates. Once the queue has been non-empty,
                // later updates pass through even when it is empty again. ClaimForStoreResult then
                // yields null for them.
                dependencies.store.latestPurchaseUpdate
                    .dropWhile { !state.value.isObserving }
                    .filterNotNull()
                    .collectLatest { result ->
                        // Never settle a purchase driven through the SDK's own purchase flow.
                        if (isSdkPurchaseInFlight) {
                            return@collectLatest
                        }

                        // Claim the matching ObservedPurchase from the queue and settle it.
                        val claimed = CompletableDeferred<ObservedPurchase?>()
                        immediate(Actions.ClaimForStoreResult(result, claimed))
                        // A null claim means nothing in the queue fits this update. Pending and
                        // Restored always claim null, so this path never settles them.
                        val observedPurchase = claimed.await() ?: return@collectLatest

                        // For Purchased, the report can cover more products than the claimed
                        // entry, and Settle settles each of them.
                        runInline(Actions.Settle(result, reportFor(result, observedPurchase), observedPurchase))
                    }
            }
        })

        /**
         * Settles an observed [purchase] against the store [result], using [report] for the
         * affected products.
         */
        data class Settle(
            val result: StorePurchaseUpdate,
            val report: ObservedReport,
            val purchase: ObservedPurchase,
        ) : Actions({
            when (result) {
                is StorePurchaseUpdate.Purchased -> {
                    // Refresh the receipt before settling each purchased product.
                    dependencies.refreshReceipt()
                    forEachPurchasedProduct(report) { product, storePurchase ->
                        settlePurchase(product, PurchaseOutcome.Purchased(product.hasFreeTrial, storePurchase))
                    }
                }

                StorePurchaseUpdate.Cancelled ->
                    settlePurchase(purchase.product, PurchaseOutcome.Cancelled)

                is StorePurchaseUpdate.Failed -> {
                    // The report need not be an Error. Then the claimed product and the store
                    // result's error are used.
                    val failure = report as? ObservedReport.Error
                    settlePurchase(
                        failure?.product ?: purchase.product,
                        PurchaseOutcome.Failed(failureMessage(failure?.error ?: result.error)),
                    )
                }

                StorePurchaseUpdate.Pending -> {
                    // No receipt refresh for Pending.
                    forEachPurchasedProduct(report) { product, _ ->
                        settlePurchase(product, PurchaseOutcome.Pending)
                    }
                }

                StorePurchaseUpdate.Restored ->
                    forEachPurchasedProduct(report) { product, _ ->
                        restoredByPurchase(product)
                    }
            }
        })

        /** Claim the latest observed purchase, remove it, and hand it back to the caller. */
        data class ClaimLatest(
            val claimed: CompletableDeferred<ObservedPurchase?>,
        ) : Actions({
            val latest = state.value.latest
            // Begin keeps at most one entry per product id, so removing by id drops only this
            // entry.
            latest?.let { update(Updates.Remove(listOf(it.productId))) }
            claimed.complete(latest)
        })

        /**
         * Match an observed result to the observed queue, remove the matched entry (or the latest
         * for a non-`Purchased` result), and hand it back so the caller can settle it.
         */
        data class ClaimForStoreResult(
            val result: StorePurchaseUpdate,
            val claimed: CompletableDeferred<ObservedPurchase?>,
        ) : Actions({
            // Purchased matches on product-id overlap, Cancelled/Failed fall back to the latest,
            // Pending/Restored claim nothing.
            val observedPurchase = when (result) {
                is StorePurchaseUpdate.Purchased -> state.value.observed.lastOrNull {
                    // lastOrNull picks the most recently begun entry that shares a product id with
                    // the store purchase.
                    it.matchesAny(result.purchase.productIds)
                }
                // These results are matched to the newest entry regardless of product.
                StorePurchaseUpdate.Cancelled, is StorePurchaseUpdate.Failed -> state.value.latest
                StorePurchaseUpdate.Pending, StorePurchaseUpdate.Restored -> null
            }
            observedPurchase?.let { update(Updates.Remove(listOf(it.productId))) }
            claimed.complete(observedPurchase)
        })

        /**
         * Claim the latest observed purchase and settle it against [result]. If the queue is
         * empty there is nothing to settle, so this logs and no-ops rather than guessing.
         */
        data class Handle(
            val result: StorePurchaseUpdate,
            val report: ObservedReport,
        ) : Actions({
            val claimed = CompletableDeferred<ObservedPurchase?>()
            immediate(Actions.ClaimLatest(claimed))
            val purchase = claimed.await()
            // An empty queue means no purchase start was recorded. Settling is skipped instead of
            // guessing a product.
            if (purchase == null) {
                Logger.debug(
                    logLevel = LogLevel.error,
                    scope = LogScope.paywallTransactions,
                    message = "Transactions in progress is empty but a transaction was " +
                        "attempted to be handled. This is likely a bug. Have you tracked " +
                        "the purchase start?",
                )
            } else {
                runInline(Actions.Settle(result, report, purchase))
            }
        })

    }

    /**
     * Begin appends after removing the same product id. The tail is therefore always the most
     * recently begun purchase, which is what latest returns.
     */
    sealed class Updates(override val reduce: (ObserverModeState) -> ObserverModeState) : Reducer<ObserverModeState> {

        /** Queue an observed purchase, replacing any queued one for the same product. */
        data class Begin(val purchase: ObservedPurchase) : Updates({ state ->
            state.copy(observed = state.observed.filterNot { it.productId == purchase.productId } + purchase)
        })

        /** Remove observed purchases by product id. */
        data class Remove(val productIds: Collection<String>) : Updates({ state ->
            state.copy(observed = state.observed.filterNot { it.productId in productIds })
        })
    }
}
