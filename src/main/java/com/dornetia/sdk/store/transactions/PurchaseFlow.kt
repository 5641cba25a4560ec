package com.dornetia.sdk.store.transactions

import com.dornetia.sdk.delegate.PurchaseResult
import com.dornetia.sdk.misc.primitives.SequentialActor
import com.dornetia.sdk.misc.primitives.StateActor
import com.dornetia.sdk.store.abstractions.product.StoreProduct
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope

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
