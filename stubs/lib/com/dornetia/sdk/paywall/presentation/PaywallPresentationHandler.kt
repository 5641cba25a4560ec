// Stand-in for the Dornetia paywall SDK: see com/dornetia/sdk/Dornetia.kt.
package com.dornetia.sdk.paywall.presentation

import com.dornetia.sdk.paywall.presentation.internal.state.PaywallResult
import com.dornetia.sdk.paywall.presentation.internal.state.PaywallSkippedReason

/** The paywall a result is about. */
class PaywallInfo internal constructor(val placement: String)

class PaywallPresentationHandler {
    internal var dismissHandler: ((PaywallInfo, PaywallResult) -> Unit)? = null
    internal var skipHandler: ((PaywallSkippedReason) -> Unit)? = null
    internal var errorHandler: ((Throwable) -> Unit)? = null

    fun onDismiss(handler: (PaywallInfo, PaywallResult) -> Unit) {
        dismissHandler = handler
    }

    fun onSkip(handler: (PaywallSkippedReason) -> Unit) {
        skipHandler = handler
    }

    fun onError(handler: (Throwable) -> Unit) {
        errorHandler = handler
    }
}
