package com.dornetia.sdk.paywall.view

import com.dornetia.sdk.analytics.internal.trackable.TrackableDornetiaEvent
import com.dornetia.sdk.misc.primitives.OnDemandSequentialActor
import com.dornetia.sdk.misc.primitives.StateActor
import com.dornetia.sdk.storage.Storage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

/**
 * The shell around the paywall presentation lifecycle: it owns the running state and
 * wires the [PresentationLifecycleContext] callbacks to the owning host.
 *
 * [updatePaywall] and [dismissForWebviewFailure] act unconditionally.
 *
 * @param actor the [StateActor] that executes reducers and runs effects. Defaults to
 *   [OnDemandSequentialActor].
 */
internal class PaywallPresentationLifecycle(
    override val scope: CoroutineScope,
    /** The scope owning the webview-load watch, kept separate from [scope]. */
    override val loadWatchScope: CoroutineScope,
    override val storage: Storage,
    override val tracker: suspend (TrackableDornetiaEvent) -> Unit,
    override val paywallState: () -> PaywallViewState,
    override val paywallStates: Flow<PaywallViewState>,
    private val applyPaywallUpdate: (PaywallViewState.Updates) -> Unit,
    /** Close path used by [dismissForWebviewFailure]. */
    private val dismiss: () -> Unit,
    override val actor: StateActor<PresentationLifecycleContext, PresentationLifecycleState> =
        OnDemandSequentialActor(PresentationLifecycleState(), scope),
) : PresentationLifecycleContext {
    /**
     * Forwards straight to the host without checking the lifecycle state, so the update is applied
     * whatever phase the actor is in.
     */
    override fun updatePaywall(update: PaywallViewState.Updates) = applyPaywallUpdate(update)

    /**
     * Calls the injected close path without checking whether the paywall is presented, so the
     * caller must already have decided that a dismissal is wanted.
     */
    override fun dismissForWebviewFailure() = dismiss()

    /** Dispatch a lifecycle action through the actor. */
    fun dispatch(action: PresentationLifecycleState.Actions) = effect(action)
}
