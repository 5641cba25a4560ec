/*
 * Tracks the loading overlay of a presented paywall and moves it between spinner, shimmer and
 * revealed content. LoadingStateChanged is the entry point: it cancels any delayed reveal still
 * pending, records the new loading state through Handled, then acts on the OverlayChange chosen
 * from the previous and current states. A delayed reveal is a coroutine on delayScope whose Job is
 * kept in pendingHide so a later state can cancel it. Reveal clears that job, hides both overlays
 * and runs EndShimmer, which closes and reports an open shimmer.
 */
package com.dornetia.sdk.paywall.view

import com.dornetia.sdk.analytics.internal.trackable.InternalDornetiaEvent
import com.dornetia.sdk.config.options.PaywallOptions
import com.dornetia.sdk.misc.primitives.Reducer
import com.dornetia.sdk.misc.primitives.TypedAction
import com.dornetia.sdk.paywall.view.delegate.PaywallLoadingState
import java.util.Date
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal data class LoadingOverlayState(
    val lastHandled: PaywallLoadingState = PaywallLoadingState.Unknown,
    val pendingHide: PendingHide = PendingHide.None,
) {
    /**
     * Delayed holds the Job of a scheduled reveal so that a newer loading state can cancel it.
     */
    sealed class PendingHide {
        object None : PendingHide()

        data class Delayed(
            val job: Job,
        ) : PendingHide()
    }

    sealed class Updates private constructor(
        override val reduce: (LoadingOverlayState) -> LoadingOverlayState,
    ) : Reducer<LoadingOverlayState> {
        /**
         * Handled also resets pendingHide to None. The cancel in LoadingStateChanged is what
         * actually stops the coroutine.
         */
        data class Handled(
            val loadingState: PaywallLoadingState,
        ) : Updates({ it.copy(lastHandled = loadingState, pendingHide = PendingHide.None) })

        data class HideAfterDelay(
            val job: Job,
        ) : Updates({ it.copy(pendingHide = PendingHide.Delayed(job)) })

        object HideDone : Updates({ it.copy(pendingHide = PendingHide.None) })
    }

    sealed class Actions private constructor(
        override val execute: suspend LoadingOverlayContext.() -> Unit,
    ) : TypedAction<LoadingOverlayContext> {
        data class LoadingStateChanged(
            val current: PaywallLoadingState,
            val isPresented: Boolean,
        ) : Actions({
                /**
                 * When not presented, the change is ignored and lastHandled is left as it was, so
                 * the next presented state is compared with that older state.
                 */
                if (isPresented) {
                    val last = state.value.lastHandled
                    val pendingHide = state.value.pendingHide
                    (pendingHide as? PendingHide.Delayed)?.job?.cancel()
                    update(Updates.Handled(current))
                    // last was read before the update, so the change is derived from the previous
                    // state and the new one.
                    when (OverlayChange.of(last, current)) {
                        OverlayChange.None -> Unit
                        OverlayChange.ShowSpinner -> immediate(ShowSpinner)
                        OverlayChange.ShowShimmer -> showShimmer()
                        OverlayChange.RevealAfterDelay -> {
                            // Reveal once the presentation delay has elapsed, unless cancelled by a newer state
                            val job =
                                delayScope.launch {
                                    delay(presentationDelayMillis())
                                    effect(Reveal)
                                }
                            // The job is stored so that the next LoadingStateChanged can cancel
                            // it. If it runs, Reveal sets pendingHide back to None.
                            update(Updates.HideAfterDelay(job))
                        }
                        OverlayChange.Reveal -> immediate(Reveal)
                    }
                }
            })

        object TrackShimmerStart : Actions({
            val paywall = paywallState().paywall
            val event =
                InternalDornetiaEvent.ShimmerLoad(
                    state = InternalDornetiaEvent.ShimmerLoad.State.Started,
                    identifier = paywall.identifier,
                    shimmerVisibleDuration = null,
                    isPaywallPresented = preloadingEnabled(),
                    delay = paywall.presentation.delay,
                )
            // Tracking is launched on delayScope, so this action does not wait for the tracker.
            delayScope.launch {
                tracker(event)
            }
        })

        object ShowSpinner : Actions({
            // With any other transaction background setting, this action does nothing.
            if (transactionBackgroundView() == PaywallOptions.TransactionBackgroundView.SPINNER) {
                showSpinner()
            }
        })

        object Reveal : Actions({
            // Clearing pendingHide first means a finished delayed reveal leaves no job behind.
            update(Updates.HideDone)
            hideSpinner()
            hideShimmer()
            immediate(EndShimmer)
            updatePaywall(PaywallViewState.Updates.ResetCrashRetry)
        })

        object EndShimmer : Actions({
            with(paywallState()) {
                // Only a shimmer with no end time is closed and reported. Otherwise EndShimmer
                // changes nothing and sends no event.
                if (paywall.shimmerLoadingInfo.endAt == null) {
                    val duration = shimmerVisibleDuration(paywall.shimmerLoadingInfo.startAt, lastOpen, Date())
                    updatePaywall(PaywallViewState.Updates.ShimmerEnded)
                    val event =
                        InternalDornetiaEvent.ShimmerLoad(
                            state = InternalDornetiaEvent.ShimmerLoad.State.Complete,
                            identifier = paywall.identifier,
                            shimmerVisibleDuration = duration,
                            delay = paywall.presentation.delay,
                            isPaywallPresented = preloadingEnabled(),
                        )
                    delayScope.launch {
                        tracker(event)
                    }
                }
            }
        })
    }
}
