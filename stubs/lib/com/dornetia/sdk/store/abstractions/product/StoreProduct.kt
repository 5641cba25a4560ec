// Stand-in for the Dornetia paywall SDK: see com/dornetia/sdk/Dornetia.kt.
package com.dornetia.sdk.store.abstractions.product

/** A product a paywall offers: [productIdentifier] is the store's product id. */
class StoreProduct(
    val productIdentifier: String,
)
