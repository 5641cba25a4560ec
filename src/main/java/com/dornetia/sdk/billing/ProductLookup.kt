/*
 * Cache lookup outcome: AllCached when no requested ID needs fetching, otherwise Partial listing
 * the IDs still unresolved.
 */
package com.dornetia.sdk.billing

import com.dornetia.sdk.store.abstractions.product.StoreProduct

sealed interface ProductLookup {
    data class AllCached(
        val products: Set<StoreProduct>,
    ) : ProductLookup

    data class Partial(
        val cached: Set<StoreProduct>,
        val missingIds: Set<String>,
    ) : ProductLookup
}
