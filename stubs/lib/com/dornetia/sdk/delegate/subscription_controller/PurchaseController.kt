// Stand-in for the Dornetia paywall SDK: see com/dornetia/sdk/Dornetia.kt.
package com.dornetia.sdk.delegate.subscription_controller

import android.app.Activity
import com.android.billingclient.api.ProductDetails
import com.dornetia.sdk.delegate.PurchaseResult
import com.dornetia.sdk.delegate.RestorationResult
import com.dornetia.sdk.store.ProductReplacement
import com.dornetia.sdk.store.abstractions.product.StoreProduct

/** The app's own purchase handling, which the paywall hands purchases and restores to. */
interface PurchaseController {
    @Deprecated("Implement purchase(activity, product, basePlanId, offerId) instead.")
    suspend fun purchase(
        activity: Activity,
        productDetails: ProductDetails,
        basePlanId: String?,
        offerId: String?,
    ): PurchaseResult = PurchaseResult.Failed("Purchases by ProductDetails are not supported")

    suspend fun purchase(
        activity: Activity,
        product: StoreProduct,
        basePlanId: String?,
        offerId: String?,
        prorationMode: ProductReplacement,
    ): PurchaseResult = purchase(activity, product, basePlanId, offerId)

    suspend fun purchase(
        activity: Activity,
        product: StoreProduct,
        basePlanId: String?,
        offerId: String?,
    ): PurchaseResult

    suspend fun restorePurchases(): RestorationResult
}
