// Stand-in for the Dornetia paywall SDK: see com/dornetia/sdk/Dornetia.kt.
package com.dornetia.sdk.delegate

/** What a [com.dornetia.sdk.delegate.subscription_controller.PurchaseController] purchase gave. */
sealed class PurchaseResult {
    class Purchased : PurchaseResult()

    class Cancelled : PurchaseResult()

    data class Failed(val message: String) : PurchaseResult()
}

/** What a restore gave. */
sealed class RestorationResult {
    class Restored : RestorationResult()

    data class Failed(val error: Throwable?) : RestorationResult()
}
