// Stand-in for the Dornetia paywall SDK: see com/dornetia/sdk/Dornetia.kt.
package com.dornetia.sdk.store.abstractions.product

/**
 * A product a paywall offers: [productIdentifier] is the store's product id, [fullIdentifier]
 * the id with its base plan and offer, as paywalls name it.
 */
class StoreProduct(
    val productIdentifier: String,
    val fullIdentifier: String = productIdentifier,
)
