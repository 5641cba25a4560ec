package com.dornetia.sdk.store.transactions

import com.dornetia.sdk.billing.StorePurchaseState
import com.dornetia.sdk.delegate.PurchaseResult
import com.dornetia.sdk.logger.LogLevel
import com.dornetia.sdk.misc.primitives.SequentialActor
import com.dornetia.sdk.misc.primitives.StateActor
import com.dornetia.sdk.misc.primitives.TypedAction
import com.dornetia.sdk.models.entitlements.SubscriptionStatus
import com.dornetia.sdk.store.ProductReplacement
import com.dornetia.sdk.store.abstractions.product.StoreProduct
import com.dornetia.sdk.store.abstractions.transactions.StoreTransaction
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Purchase-attempt API over the transaction [actor]. [purchase] asks the
 * actor to admit an attempt, runs it and waits for its result;
 * [prepareToPurchase], [settle] and [clearPurchasingIds] forward the
 * matching actions.
 *
 * The [onObservedPurchase] hook is constructor-injected and fired by
 * [onObservedPurchaseStarted].
 */
class PurchaseFlow(
    override val dependencies: TransactionDependencies,
    private val onObservedPurchase: (ObservedPurchase) -> Unit,
    override val scope: CoroutineScope = dependencies.ioScope,
    override val actor: StateActor<
        TransactionContext,
        TransactionState,
    > = SequentialActor(TransactionState(), scope),
) : TransactionContext {
    /**
     * Fire the consumer-facing observed-purchase event.
     */
    override fun onObservedPurchaseStarted(purchase: ObservedPurchase) = onObservedPurchase(purchase)

    /**
     * Admits, runs and finishes one attempt. Returns `Failed` with [ALREADY_PURCHASING] when
     * admission is rejected, or "Product not found" when the product is missing.
     */
    suspend fun purchase(
        source: TransactionManager.PurchaseSource,
        shouldDismiss: Boolean,
        onAdmitted: () -> Unit = {},
    ): PurchaseResult {
        val admission = CompletableDeferred<PurchaseAdmission>()
        // If this coroutine is cancelled while waiting for admission, the
        // deferred may still resolve as `Admitted` afterwards. Register
        // cleanup that finishes that attempt once it does. A `Rejected` /
        // `ProductMissing` resolution means no attempt was accepted, so
        // there is nothing to release.
        val admitted = try {
            immediate(TransactionState.Actions.Admit(source, onAdmitted, admission))
            admission.await()
        } catch (e: CancellationException) {
            releaseOnceAdmitted(admission)
            // Rethrow so the caller still sees the cancellation.
            throw e
        }
        val stateAdmitted = when (admitted) {
            // These early returns happen before the try/finally, so no Finish is sent for an
            // attempt that was never admitted.
            PurchaseAdmission.Rejected -> return PurchaseResult.Failed(message = ALREADY_PURCHASING)
            PurchaseAdmission.ProductMissing -> return PurchaseResult.Failed(message = "Product not found")
            is PurchaseAdmission.Admitted -> admitted
        }
        val result = CompletableDeferred<PurchaseResult>()
        try {
            runInline(
                TransactionState.Actions.Run(
                    attemptId = stateAdmitted.attemptId,
                    product = stateAdmitted.product,
                    source = source,
                    shouldDismiss = shouldDismiss,
                    result = result,
                ),
            )
            // A cancellation while waiting here still reaches the finally below, so the attempt is
            // finished.
            return result.await()
        } finally {
            // Always finish the admitted attempt, whether the run
            // completed or threw.
            effect(TransactionState.Actions.Finish(attemptId = stateAdmitted.attemptId))
        }
    }

    /**
     * Hook [admission] to a `Finish` effect if (and only if) it resolves
     * as [PurchaseAdmission.Admitted]. Used to clean up the admitted
     * attempt when [purchase] is cancelled before admission completes —
     * see the call site for context.
     */
    private fun releaseOnceAdmitted(admission: CompletableDeferred<PurchaseAdmission>) {
        admission.invokeOnCompletion { cause ->
            if (cause != null) return@invokeOnCompletion
            // Only `Admitted` carries an attempt id; `Rejected` and `ProductMissing` leave nothing
            // to finish.
            val stateAdmitted = admission.getCompleted() as? PurchaseAdmission.Admitted ?: return@invokeOnCompletion
            // The completion handler cannot suspend, so the Finish goes through the non-suspending
            // `effect`.
            effect(TransactionState.Actions.Finish(attemptId = stateAdmitted.attemptId))
        }
    }

    suspend fun prepareToPurchase(
        product: StoreProduct,
        source: TransactionManager.PurchaseSource,
    ) {
        runInline(TransactionState.Actions.PrepareToPurchase(product, source))
    }

    suspend fun settle(
        product: StoreProduct,
        source: TransactionManager.PurchaseSource,
        outcome: PurchaseOutcome,
    ) {
        runInline(TransactionState.Actions.Settle(null, product, source, outcome, true))
    }

    fun clearPurchasingIds(removed: List<String>) =
        effect(TransactionState.Actions.ClearPurchasingIds(removed))

    companion object {
        const val ALREADY_PURCHASING = "A purchase is already in progress."
    }
}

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
