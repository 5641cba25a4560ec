package com.dornetia.sdk.paywall.view

import com.dornetia.sdk.misc.primitives.Reducer

/**
 * A [Reducer] over the [PaywallViewState] snapshot, applying the transform of one of the
 * [PaywallViewState.Updates].
 */
internal data class PaywallReducer(
    val update: PaywallViewState.Updates,
) : Reducer<PaywallViewState> {
    /**
     * The update's own transform is the whole reducer; nothing is added or checked here.
     */
    override val reduce: (PaywallViewState) -> PaywallViewState = update.transform
}
