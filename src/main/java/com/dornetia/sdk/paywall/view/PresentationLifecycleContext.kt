package com.dornetia.sdk.paywall.view

import com.dornetia.sdk.misc.primitives.BaseContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

/**
 * The [BaseContext] base for the paywall presentation-lifecycle state machine.
 */
internal interface PresentationLifecycleContext : BaseContext<PresentationLifecycleState, PresentationLifecycleContext> {
    /**
     * The scope owning the webview-load watch ‚Äî distinct from [BaseContext.scope].
     */
    val loadWatchScope: CoroutineScope

    /** Apply a composed [PaywallViewState.Updates] to the live paywall state. */
    fun updatePaywall(update: PaywallViewState.Updates)

    /** Snapshot read of the live paywall state. */
    val paywallState: () -> PaywallViewState

    /** Flow of the host's paywall state. */
    val paywallStates: Flow<PaywallViewState>

    /** Tear the paywall down after a failed webview load. */
    fun dismissForWebviewFailure()
}
