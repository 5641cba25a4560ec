// Stand-in for the Dornetia paywall SDK: see com/dornetia/sdk/Dornetia.kt.
package com.dornetia.sdk.paywall.presentation

import com.dornetia.sdk.paywall.presentation.internal.state.PaywallResult
import com.dornetia.sdk.paywall.presentation.internal.state.PaywallSkippedReason

/** The paywall a result is about. */
class PaywallInfo internal constructor()

class PaywallPresentationHandler {
    internal var dismissHandler: ((PaywallInfo, PaywallResult) -> Unit)? = null

    fun onDismiss(handler: (PaywallInfo, PaywallResult) -> Unit) {
        dismissHandler = handler
    }

    /** The stand-in never skips a paywall. */
    fun onSkip(handler: (PaywallSkippedReason) -> Unit) {
    }

    /** The stand-in never fails to present. */
    fun onError(handler: (Throwable) -> Unit) {
    }
}
