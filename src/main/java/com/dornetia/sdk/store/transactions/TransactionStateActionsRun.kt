/*
 * Runs one purchase attempt and reports its result by completing resultDeferred instead of
 * returning it. There are three routes: a test-mode handler, a custom-product action that takes
 * over the deferred, and the store billing flow. The test-mode and store routes dispatch
 * PrepareToPurchase before buying. Afterwards they dispatch a Settle action carrying the
 * attemptId, the outcome and the dismiss flag, except for test-mode purchases and external-only
 * store sources. A missing raw product or activity completes the deferred with a failure before
 * any action is dispatched.
 */
package com.dornetia.sdk.store.transactions

import com.dornetia.sdk.delegate.PurchaseResult
import com.dornetia.sdk.paywall.presentation.internal.state.PaywallResult
import com.dornetia.sdk.store.abstractions.product.StoreProduct
import kotlinx.coroutines.CompletableDeferred

private suspend fun runPurchase(
    context: TransactionContext,
    product: StoreProduct,
    source: TransactionManager.PurchaseSource,
    shouldDismiss: Boolean,
    attemptId: String,
    resultDeferred: CompletableDeferred<PurchaseResult>,
) {
    val testMode = context.dependencies.testMode
    val testModeTransactionHandler = context.dependencies.testModeTransactionHandler

    // Test mode needs both the flag and a handler; if either is missing, the purchase falls
    // through to the custom-product or store paths.
    if (testMode != null && testMode.isTestMode && testModeTransactionHandler != null) {
        runInline(context, TransactionState.Actions.PrepareToPurchase(product, source))
        val result = testModeTransactionHandler.handlePurchase(product, source)
        // Only a Purchased test result skips Settle and does its own status update, tracking and
        // dismissal, with a null transaction because no store transaction exists.
        when (result) {
            is PurchaseResult.Purchased -> {
                // Test mode: set the subscription status, fire analytics, dismiss.
                context.dependencies.setSubscriptionStatus?.invoke(testMode.buildSubscriptionStatus())
                trackTransactionDidSucceed(
                    context = context,
                    transaction = null,
                    product = product,
                    source = source,
                    hasFreeTrial = product.hasFreeTrial,
                )
                // Dismissal needs all three conditions: the caller asked for it, the source is
                // Internal (only that type carries paywallInfo), and the options enable automatic
                // dismissal.
                if (shouldDismiss &&
                    source is TransactionManager.PurchaseSource.Internal &&
                    context.dependencies.factory.makeDornetiaOptions().paywalls.automaticallyDismiss
                ) {
                    context.dependencies.dismiss(
                        source.paywallInfo.cacheKey,
                        PaywallResult.Purchased(product.fullIdentifier),
                    )
                }
                resultDeferred.complete(result)
            }

            else -> {
                runInline(
                    context,
                    TransactionState.Actions.Settle(
                        attemptId = attemptId,
                        product = product,
                        source = source,
                        outcome = result.toOutcome(),
                        shouldDismiss = shouldDismiss,
                    ),
                )
                resultDeferred.complete(result)
            }
        }
        // Returning here keeps test-mode purchases out of the real billing flow.
        return
    }

    if (product.isCustomProduct) {
        // The RunCustomProduct action receives resultDeferred and is left to complete it; this
        // function does not.
        runInline(
            context,
            TransactionState.Actions.RunCustomProduct(
                attemptId = attemptId,
                product = product,
                source = source,
                shouldDismiss = shouldDismiss,
                resultDeferred = resultDeferred,
            ),
        )
        return
    }

    val rawProduct = product.rawStoreProduct
    if (rawProduct == null) {
        resultDeferred.complete(
            PurchaseResult.Failed("Missing raw store product for ${product.fullIdentifier}"),
        )
        return
    }

    transactionLog(message = "!!! Purchasing product ${rawProduct.hasFreeTrial}")
    val activity = context.dependencies.activityProvider.getCurrentActivity()
    if (activity == null) {
        resultDeferred.complete(
            PurchaseResult.Failed("Activity not found - required for starting the billing flow"),
        )
        return
    }

    runInline(context, TransactionState.Actions.PrepareToPurchase(product, source))

    // Tokens are read before the billing flow starts and are passed to recordPurchasedProduct only
    // after a successful purchase.
    val knownTokens = context.dependencies.storeManager.getKnownPurchaseTokens()
    val replacementResult = resolveReplacement(context, product, source)
    // If the replacement lookup fails, the billing flow is never launched and the result comes
    // from replacementLookupFailed.
    val result: PurchaseResult =
        replacementResult.fold(
            onSuccess = { replacement ->
                context.dependencies.storeManager.purchaseController.purchase(
                    activity,
                    product,
                    rawProduct.basePlanId,
                    rawProduct.offerId,
                    replacement,
                )
            },
            onFailure = { replacementLookupFailed(product) },
        )

    if (result is PurchaseResult.Purchased) {
        context.dependencies.storeManager.recordPurchasedProduct(product, knownTokens)
    }

    // External-only sources get no Settle action, but the deferred is still completed below.
    if (!isExternalOnly(context, source)) {
        val outcome: PurchaseOutcome =
            when (result) {
                is PurchaseResult.Purchased -> {
                    // Prefers the purchase whose productIds include this product, then falls back
                    // to the first purchase, or null if the list is empty.
                    val transaction =
                        result.purchases.firstOrNull { product.productIdentifier in it.productIds }
                            ?: result.purchases.firstOrNull()
                    PurchaseOutcome.Purchased(
                        hasFreeTrial = rawProduct.selectedOffer != null && product.hasFreeTrial,
                        transaction = transaction,
                    )
                }

                else -> result.toOutcome()
            }
        runInline(
            context,
            TransactionState.Actions.Settle(
                attemptId = attemptId,
                product = product,
                source = source,
                outcome = outcome,
                shouldDismiss = shouldDismiss,
            ),
        )
    }
    resultDeferred.complete(result)
}
