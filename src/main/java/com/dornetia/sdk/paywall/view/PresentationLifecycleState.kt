package com.dornetia.sdk.paywall.view

import com.dornetia.sdk.analytics.internal.trackable.InternalDornetiaEvent
import com.dornetia.sdk.logger.LogLevel
import com.dornetia.sdk.logger.LogScope
import com.dornetia.sdk.logger.Logger
import com.dornetia.sdk.misc.primitives.Reducer
import com.dornetia.sdk.misc.primitives.TypedAction
import com.dornetia.sdk.paywall.view.delegate.PaywallLoadingState
import com.dornetia.sdk.paywall.view.webview.WebviewError
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.timeout
import kotlinx.coroutines.launch
import kotlin.time.Duration

/**
 * State machine for a paywall's presentation lifecycle: the load watchdog
 * ([WatchLoad]/[StopWatchingLoad]) and webview-failure reconciliation
 * ([WebviewFailed]).
 */
internal data class PresentationLifecycleState(
    val loadTimeout: LoadTimeout = LoadTimeout.Off,
    val pendingFailure: PendingWebviewFailure = PendingWebviewFailure.None,
) {
    /** Whether a watchdog is armed. Off until a [Actions.WatchLoad] runs. */
    sealed class LoadTimeout {
        data object Off : LoadTimeout()
        data class Watching(val job: Job) : LoadTimeout()
    }

    /**
     * A webview failure that has been diagnosed but whose dismiss has been
     * deferred until the host view is created. The next
     * [Actions.ViewCreated] re-consumes it and performs the deferred dismiss.
     */
    sealed class PendingWebviewFailure {
        data object None : PendingWebviewFailure()
        data object DismissOnceViewCreated : PendingWebviewFailure()
    }

    /** Pure state mutations for this machine. */
    sealed class Updates(
        override val reduce: (PresentationLifecycleState) -> PresentationLifecycleState,
    ) : Reducer<PresentationLifecycleState> {
        /** Stop watching and mark the watchdog off. */
        data object StopWatchingLoad : Updates({ it.copy(loadTimeout = LoadTimeout.Off) })

        /** Replace any existing watchdog with [job] (already cancelled by caller). */
        data class WatchLoad(val job: Job) : Updates({ it.copy(loadTimeout = LoadTimeout.Watching(job)) })

        /** Clear any deferred webview failure (e.g. fresh re-presentation). */
        data object ClearPendingFailure : Updates({ it.copy(pendingFailure = PendingWebviewFailure.None) })

        /** Defer a webview-failed dismiss until the view is created. */
        data object DeferFailureUntilViewCreated : Updates({ it.copy(pendingFailure = PendingWebviewFailure.DismissOnceViewCreated) })
    }

    /** Side effects for this machine. */
    sealed class Actions(
        override val execute: suspend PresentationLifecycleContext.() -> Unit,
    ) : TypedAction<PresentationLifecycleContext> {
        /**
         * Arm a watchdog that times out if the paywall doesn't become Ready
         * within [timeout]. On timeout it tracks a failed PaywallWebviewLoad
         * and dispatches [WebviewFailed] back through the context. A null
         * [timeout] just stops watching.
         */
        data class WatchLoad(val timeout: Duration?) : Actions({
            // Replace any existing watchdog.
            (state.value.loadTimeout as? LoadTimeout.Watching)?.job?.cancel()

            /**
             * Any previous watchdog was cancelled above, so a null timeout leaves nothing running.
             */
            if (timeout == null) {
                update(Updates.StopWatchingLoad)
            } else {
                val job =
                    loadWatchScope.launch {
                        // The filter sits before the timeout, so only Ready states reset the
                        // clock. Other loading-state changes don't extend the deadline. The catch
                        // turns the timeout exception into a value, so first() returns instead of
                        // throwing.
                        val result =
                            paywallStates
                                .filter { it.loadingState == PaywallLoadingState.Ready }
                                .map { Result.success(it.loadingState) }
                                .timeout(timeout)
                                .catch { emit(Result.failure(it)) }
                                .first()
                        val result2 = result.exceptionOrNull()
                        // Only a timeout counts as a load failure. A success means Ready arrived
                        // in time, and any other caught error ends the watchdog silently.
                        if (result2 is TimeoutCancellationException) {
                            // The paywall info is read when the timeout fires, not when the
                            // watchdog was armed.
                            val info = paywallState().info
                            // inWholeSeconds truncates, so a 2.5-second timeout is reported as "2
                            // seconds".
                            val message = "Timeout triggered - paywall wasn't loaded in ${timeout.inWholeSeconds} seconds"
                            val error = WebviewError.Timeout(message)
                            tracker(
                                InternalDornetiaEvent.PaywallWebviewLoad(
                                    state = InternalDornetiaEvent.PaywallWebviewLoad.State.Fail(error, listOf(info.url)),
                                    info = info,
                                ),
                            )
                            effect(WebviewFailed)
                        }
                    }
                // The job is recorded so the next WatchLoad or StopWatchingLoad can cancel it.
                // Without this, an old watchdog could still fire WebviewFailed after being
                // replaced.
                update(Updates.WatchLoad(job))
            }
        })

        /** Cancel a running watchdog, if any. */
        data object StopWatchingLoad : Actions({
            (state.value.loadTimeout as? LoadTimeout.Watching)?.job?.cancel()
            update(Updates.StopWatchingLoad)
        })

        /**
         * Reconcile a webview load failure into dismiss / deferral / log-only
         * based on the failure outcome for the current paywall state, marking the
         * paywall exhausted.
         */
        data object WebviewFailed : Actions({
            // Failed and exhausted are applied before the outcome is derived, so the outcome is
            // computed against a state that already has both.
            updatePaywall(PaywallViewState.Updates.WebLoadingFailed)
            updatePaywall(PaywallViewState.Updates.WebLoadingExhausted)
            val state = paywallState()
            val failureOutcome = WebviewFailureOutcome.of(state)
            when (failureOutcome) {
                WebviewFailureOutcome.Dismiss -> {
                    Logger.debug(LogLevel.error, LogScope.paywallView, "Webview failed to load - dismissing paywall ${state.paywall.identifier}")
                    dismissForWebviewFailure()
                }
                WebviewFailureOutcome.DismissOnceViewCreated -> {
                    // Defer the dismiss until the view is created; it runs on ViewCreated.
                    update(Updates.DeferFailureUntilViewCreated)
                }
                // Nothing is dismissed here. The paywall stays marked failed and exhausted.
                WebviewFailureOutcome.ReloadWhenNextPresented -> {
                    Logger.debug(
                        LogLevel.warn,
                        LogScope.paywallView,
                        "Webview failed to load off-screen - paywall ${state.paywall.identifier} will reload when next presented",
                    )
                }
            }
        })

        /**
         * Called once the host view is created. If a webview failure was
         * reconciled before that, its dismiss was deferred; re-consume it now
         * by re-dispatching [WebviewFailed], which re-derives the outcome
         * against PaywallViewState.
         */
        data object ViewCreated : Actions({
            if (state.value.pendingFailure is PendingWebviewFailure.DismissOnceViewCreated) {
                // The pending failure is cleared before re-running WebviewFailed. If the outcome
                // is still DismissOnceViewCreated, it is deferred again instead of being run
                // twice.
                update(Updates.ClearPendingFailure)
                immediate(WebviewFailed)
            }
        })

        /** Clear any deferred failure (e.g. a fresh re-presentation). */
        data object ResetForNewPresentation : Actions({
            // This only clears the deferred failure. An armed watchdog keeps running until
            // StopWatchingLoad or WatchLoad replaces it.
            update(Updates.ClearPendingFailure)
        })
    }
}
