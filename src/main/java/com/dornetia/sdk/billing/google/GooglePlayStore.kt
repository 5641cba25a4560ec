package com.dornetia.sdk.billing.google

import android.app.Activity
import com.android.billingclient.api.BillingFlowParams
import com.dornetia.sdk.billing.BillingAvailability
import com.dornetia.sdk.billing.ProductsResult
import com.dornetia.sdk.billing.PurchaseOptions
import com.dornetia.sdk.billing.PurchaseQueries
import com.dornetia.sdk.billing.Store
import com.dornetia.sdk.billing.StorePurchase
import com.dornetia.sdk.billing.StorePurchaseResult
import com.dornetia.sdk.billing.StorePurchaseUpdate
import com.dornetia.sdk.delegate.InternalPurchaseResult
import com.dornetia.sdk.store.abstractions.product.RawStoreProduct
import com.dornetia.sdk.store.abstractions.product.StoreProduct
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

/**
 * [Store] backed by Google Play Billing.
 *
 * Products, purchase launches, and entitlement queries delegate to the underlying [PurchaseQueries].
 *
 * [availability] and one-shot outcomes of [purchase] come straight from the queries. Purchase results are read from the
 * shared [com.dornetia.sdk.billing.StorePurchaseResult] flow: if an update arrives while a launch is in flight, it is
 * the launch's result, and every purchased update is also re-emitted through [externalPurchases].
 */
internal class GooglePlayStore(
    private val queries: PurchaseQueries,
    override val availability: StateFlow<com.dornetia.sdk.billing.BillingAvailability>,
    private val purchaseUpdates: SharedFlow<StorePurchaseResult>,
    private val purchases: PlayPurchases,
    private val latestResult: kotlinx.coroutines.flow.Flow<InternalPurchaseResult?>,
    private val mainDispatcher: CoroutineDispatcher = Dispatchers.Main,
    private val flowParams: (RawStoreProduct, PurchaseOptions) -> BillingFlowParams = ::billingFlowParamsOf,
) : Store {
    /**
     * Cold flow: each collector subscribes to the shared updates from the moment it starts, so
     * earlier updates are not replayed by this wrapper. Non-purchased results are dropped, and a
     * single update holding several purchases emits each one separately.
     */
    override val externalPurchases: Flow<StorePurchase> =
        flow {
            purchaseUpdates
                .filterIsInstance<StorePurchaseResult.Purchased>()
                .collect { update -> update.purchases.forEach { emit(it) } }
        }

    /**
     * Unified Play lifecycle events, converted from the latest internal purchase result.
     */
    override val latestPurchaseUpdate: Flow<StorePurchaseUpdate?> = latestResult.map { it?.toStorePurchaseUpdate(purchases) }

    override suspend fun products(ids: Set<String>): ProductsResult = queries.productsResult(ids)

    override suspend fun purchase(
        activity: Activity,
        product: StoreProduct,
        options: PurchaseOptions,
    ): StorePurchaseResult {
        // A product with no raw Play product yields a Failed result instead of throwing, and no
        // billing flow is launched.
        val raw =
            product.rawStoreProduct
                ?: return StorePurchaseResult.Failed(IllegalArgumentException("${product.fullIdentifier} is not a Google Play product"))
        return coroutineScope {
            // Watch from launch time: an update that arrives while the launch is in flight is its result. UNDISPATCHED
            // registers the collector before we launch, so no update can slip past.
            val update = async(start = CoroutineStart.UNDISPATCHED) { purchaseUpdates.first() }
            // On success the call suspends until the next update of any kind and returns it. On
            // failure the watcher is cancelled, because coroutineScope waits for its children and
            // would otherwise hang until some later update arrived.
            queries.launchBillingFlow(activity, flowParams(raw, options), mainDispatcher).fold(
                onSuccess = { update.await() },
                onFailure = {
                    update.cancel()
                    StorePurchaseResult.Failed(it)
                },
            )
        }
    }

    /**
     * Purchases are recorded only on success. A failure passes through unchanged.
     */
    override suspend fun activePurchases(): Result<List<StorePurchase>> =
        queries.activePurchases().map { purchases.record(it) }

    /**
     * Unlike activePurchases, this has no Result wrapper, so every purchase returned is recorded.
     */
    override suspend fun ownedPurchases(): List<StorePurchase> = purchases.record(queries.allPurchases())

    override suspend fun acknowledge(purchase: StorePurchase): Result<Unit> =
        queries.acknowledge(purchase.token)

    /**
     * The success value is discarded, leaving Result<Unit>.
     */
    override suspend fun consume(token: String): Result<Unit> =
        queries.consume(token).map { }

    override suspend fun storefrontCountry(): String = queries.storefrontCountryCode()

    override suspend fun subscriptionPurchases(): Result<List<StorePurchase>> =
        queries.subscriptionPurchases().map { purchases.record(it) }
}
