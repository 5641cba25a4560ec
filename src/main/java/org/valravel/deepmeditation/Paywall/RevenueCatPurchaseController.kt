/*
 * Connects the paywall SDK's purchase-controller interface to RevenueCat. A purchase looks up the
 * product by identifier and picks the product variant whose base plan matches. It then picks the
 * subscription option matching the base plan and offer, falling back to the default offer, and
 * awaits the purchase. Successful purchases and restores both push the returned customer info into
 * Subscriptions, and purchases are then reported to analytics. Caught RevenueCat errors come back
 * as Failed or Cancelled results rather than propagating.
 */
package org.valravel.deepmeditation.Paywall

import android.app.Activity
import com.android.billingclient.api.ProductDetails
import com.revenuecat.purchases.ProductType
import com.revenuecat.purchases.PurchaseParams
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesException
import com.revenuecat.purchases.PurchasesTransactionException
import com.revenuecat.purchases.awaitGetProducts
import com.revenuecat.purchases.awaitPurchase
import com.revenuecat.purchases.awaitRestore
import com.revenuecat.purchases.models.StoreTransaction
import com.revenuecat.purchases.models.SubscriptionOption
import com.revenuecat.purchases.models.googleProduct
import com.dornetia.sdk.delegate.PurchaseResult
import com.dornetia.sdk.delegate.RestorationResult
import com.dornetia.sdk.delegate.subscription_controller.PurchaseController
import com.dornetia.sdk.store.ProductReplacement
import com.dornetia.sdk.store.abstractions.product.StoreProduct
import org.valravel.deepmeditation.Tools.AnalyticsTool
import java.math.BigDecimal

internal class RevenueCatPurchaseController : PurchaseController {
    @Deprecated(
        message = "Implement purchase(activity, product, basePlanId, offerId) instead. It receives a StoreProduct, which also supports custom store products.",
        replaceWith = ReplaceWith("purchase(activity, product, basePlanId, offerId)")
    )
    /**
     * Deprecated overload that only forwards to the interface's default implementation, so no
     * RevenueCat logic runs here.
     */
    override suspend fun purchase(
        activity: Activity,
        productDetails: ProductDetails,
        basePlanId: String?,
        offerId: String?
    ): PurchaseResult {
        return super.purchase(activity, productDetails, basePlanId, offerId)
    }

    /**
     * Forwards to the interface's default implementation; this class never reads prorationMode
     * itself.
     */
    override suspend fun purchase(
        activity: Activity,
        product: StoreProduct,
        basePlanId: String?,
        offerId: String?,
        prorationMode: ProductReplacement
    ): PurchaseResult {
        return super.purchase(activity, product, basePlanId, offerId, prorationMode)
    }

    override suspend fun purchase(
        activity: Activity,
        product: StoreProduct,
        basePlanId: String?,
        offerId: String?
    ): PurchaseResult {
        // A PurchasesException from the lookup becomes Failed with the SDK message.
        val products = try {
            Purchases.sharedInstance.awaitGetProducts(listOf(product.productIdentifier))
        } catch (error: PurchasesException) {
            return PurchaseResult.Failed(error.error.message)
        }

        // With basePlanId "monthly", the product whose Google base plan is "monthly" wins. With no
        // match, the first returned product is used, and an empty list fails.
        val selectedProduct = products.firstOrNull { it.googleProduct?.basePlanId == basePlanId }
            ?: products.firstOrNull()
            ?: return PurchaseResult.Failed("Product not found")

        val subscriptionOptions = selectedProduct.subscriptionOptions
        // Option ids are compared against basePlanId and offerId joined by a colon, with nulls
        // dropped: "monthly" plus "intro" gives "monthly:intro", and "monthly" alone gives
        // "monthly".
        var selectedOption = subscriptionOptions
            ?.firstOrNull { it.id == listOfNotNull(basePlanId, offerId).joinToString(":") }
            ?: subscriptionOptions?.defaultOffer

        // Only subscriptions need an option; other product types continue with a null option and
        // are bought as the product itself.
        if (selectedProduct.type == ProductType.SUBS && selectedOption == null) {
            return PurchaseResult.Failed("Valid subscription option not found for product.")
        }

        val purchaseParams = selectedOption?.let {
            PurchaseParams.Builder(activity, it)
        } ?: PurchaseParams.Builder(activity, selectedProduct)

        return try {
            val purchaseResult = Purchases.sharedInstance.awaitPurchase(purchaseParams.build())
            // Customer info is applied before tracking, and trackConversion swallows its own
            // exceptions, so a tracking failure cannot turn a completed purchase into Failed.
            Subscriptions.update(purchaseResult.customerInfo)
            trackConversion(
                activity,
                selectedProduct,
                selectedOption,
                purchaseResult.storeTransaction
            )
            PurchaseResult.Purchased()
        } catch (error: PurchasesTransactionException) {
            // A user cancellation is reported separately so it is not treated as an error.
            if (error.userCancelled) PurchaseResult.Cancelled() else PurchaseResult.Failed(error.error.message)
        }
    }

    override suspend fun restorePurchases(): RestorationResult {
        return try {
            val customerInfo = Purchases.sharedInstance.awaitRestore()
            Subscriptions.update(customerInfo)
            RestorationResult.Restored()
        } catch (error: PurchasesException) {
            // Unlike purchase failures, the whole exception is passed on, not just its message.
            RestorationResult.Failed(error)
        }
    }

    private fun trackConversion(
        activity: Activity,
        product: com.revenuecat.purchases.models.StoreProduct,
        option: SubscriptionOption?,
        transaction: StoreTransaction
    ) {
        // Example: a product bought without an option reports "Purchase", an option with a free
        // phase reports "Start Trial", and any other option reports "Subscribe".
        val type = when {
            option == null -> "Purchase"
            option.freePhase != null -> "Start Trial"
            else -> "Subscribe"
        }
        // For subscriptions, the full-price phase is reported, so a trial logs the price charged
        // after the trial rather than zero.
        val price = option?.fullPricePhase?.price ?: product.price

        try {
            // Micros are scaled by six decimal places, so 9990000 micros is reported as 9.990000.
            AnalyticsTool(activity.applicationContext).trackConversion(
                type,
                product.googleProduct?.productId ?: product.id,
                BigDecimal.valueOf(price.amountMicros, 6),
                price.currencyCode,
                transaction.orderId
            )
        } catch (error: Exception) {
            // Analytics errors are ignored.
        }
    }
}
