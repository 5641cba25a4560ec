package com.dornetia.sdk.billing

import com.dornetia.sdk.store.abstractions.product.StoreProduct
import java.util.concurrent.ConcurrentHashMap

/**
 * Thread-safe in-memory cache for fetched product details (both successes and failures).
 *
 * Failures carry a `missedAt` timestamp so an entry older than [NEGATIVE_TTL_MS] is treated as
 * unknown and requeried.
 */
class ProductDetailsRepository(
    private val now: () -> Long = System::currentTimeMillis,
) {
    private val cache = ConcurrentHashMap<String, CachedProduct>()

    /**
     * Returns the cached entry for [id] if it is still considered valid. Negatives older than
     * [NEGATIVE_TTL_MS] are removed and reported as `null` (unknown).
     */
    private fun entry(id: String): CachedProduct? {
        val cached = cache[id]
        // Expiry is inclusive: a miss at 1_000 expires once now() reaches 301_000.
        if (cached is CachedProduct.NotFound && now() - cached.missedAt >= NEGATIVE_TTL_MS) {
            // Conditional remove drops the entry only if it is still this stale miss, so a fresh
            // result stored concurrently survives.
            cache.remove(id, cached)
            return null
        }
        return cached
    }

    fun lookup(fullProductIds: Set<String>): ProductLookup {
        val found = LinkedHashSet<StoreProduct>()
        val missing = LinkedHashSet<String>()
        for (id in fullProductIds) {
            // Known misses go in neither set, so they are not requeried until expiry; AllCached
            // may hold fewer products than ids asked for.
            when (val cached = entry(id)) {
                is CachedProduct.Found -> found.add(cached.product)
                is CachedProduct.NotFound -> { /* known-missing, skip */ }
                null -> missing.add(id)
            }
        }
        // Empty input yields AllCached with no products.
        return if (missing.isEmpty()) {
            ProductLookup.AllCached(found)
        } else {
            ProductLookup.Partial(found, missing)
        }
    }

    /**
     * The subset of [fullProductIds] that are currently known (and still-valid) to be missing from
     * the store. Excludes IDs that were never queried or whose negative entry has expired.
     */
    fun knownMissing(fullProductIds: Set<String>): Set<String> =
        fullProductIds.filterTo(LinkedHashSet()) { id ->
            entry(id) is CachedProduct.NotFound
        }

    /**
     * Persist the result of a store query.
     * - [requestedIds] is the set of full product IDs we asked the store about.
     * - [products] is what the store actually returned.
     *
     * Any requested ID that doesn't have a matching product is recorded as "not found"
     * with the current timestamp, and will expire after [NEGATIVE_TTL_MS].
     */
    fun store(
        requestedIds: Set<String>,
        products: Set<StoreProduct>,
    ) {
        val returnedIds = products.map { it.fullIdentifier }.toSet()

        for (product in products) {
            cache[product.fullIdentifier] = CachedProduct.Found(product)
        }

        // One timestamp for the whole batch, so its misses expire together.
        val missingNow = now()
        // An empty products set marks every requested id missing. Returned products that were not
        // requested are still cached as found.
        for (id in requestedIds - returnedIds) {
            cache[id] = CachedProduct.NotFound(missedAt = missingNow)
        }
    }

    fun clear() {
        cache.clear()
    }

    companion object {
        /** How long after a failed fetch before we attempt that product ID again. */
        private const val NEGATIVE_TTL_MS = 5 * 60_000L // 5 minutes
    }
}
