// Stand-in for the Dornetia paywall SDK (not served by any registry): only the app-facing API the
// app calls. It keeps the user attributes it is given, presents no paywall and answers every
// paywall request as declined. It makes nobody premium.
package com.dornetia.sdk

import android.app.Application
import com.dornetia.sdk.delegate.subscription_controller.PurchaseController

class Dornetia private constructor() {
    internal val attributes = mutableMapOf<String, Any>()

    /** No paywall is ever shown. */
    val isPaywallPresented: Boolean get() = false

    companion object {
        private var configured: Dornetia? = null

        val initialized: Boolean get() = configured != null

        val instance: Dornetia
            get() = configured ?: throw IllegalStateException("Dornetia.configure has not been called")

        @JvmStatic
        fun configure(
            applicationContext: Application,
            apiKey: String,
            purchaseController: PurchaseController,
        ): Dornetia = Dornetia().also { configured = it }
    }
}
