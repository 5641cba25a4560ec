// Stand-in for the Dornetia paywall SDK: see com/dornetia/sdk/Dornetia.kt.
package com.dornetia.sdk.paywall.presentation.internal.state

/** How a presented paywall closed. */
sealed class PaywallResult {
    data class Purchased(val productId: String) : PaywallResult()

    object Restored : PaywallResult()

    object Declined : PaywallResult()
}

/** Why a paywall was not presented. */
sealed class PaywallSkippedReason {
    object UserIsSubscribed : PaywallSkippedReason()
}
