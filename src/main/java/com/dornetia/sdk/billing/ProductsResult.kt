package com.dornetia.sdk.billing

import com.dornetia.sdk.store.abstractions.product.StoreProduct

/**
 * Result of a product-fetching call that may not be able to resolve every requested ID.
 */
data class ProductsResult(
    val found: Set<StoreProduct>,
    val missingIds: Set<String>,
)
