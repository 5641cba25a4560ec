// Stand-in for the Dornetia paywall SDK: see com/dornetia/sdk/Dornetia.kt.
package com.dornetia.sdk.paywall.presentation

import com.dornetia.sdk.Dornetia
import com.dornetia.sdk.paywall.presentation.internal.state.PaywallResult

/**
 * Asks for the paywall of [placement]. The stand-in has no paywalls to present: it reports the
 * paywall closed without a purchase.
 */
fun Dornetia.register(
    placement: String,
    handler: PaywallPresentationHandler,
) {
    handler.dismissHandler?.invoke(PaywallInfo(), PaywallResult.Declined)
}
