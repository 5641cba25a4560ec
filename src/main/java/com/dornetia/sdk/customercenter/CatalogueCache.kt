package com.dornetia.sdk.customercenter

import com.dornetia.sdk.store.testmode.models.DornetiaProductsResponse
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Short-TTL cache for the products catalogue with in-flight coalescing, so concurrent callers
 * share a single fetch.
 */
class CatalogueCache(
    private val now: () -> Long = { System.currentTimeMillis() },
) {
    companion object {
        const val TTL_MS = 5 * 60 * 1000L

        /** App-wide shared instance. */
        val shared = CatalogueCache()
    }

    private val mutex = Mutex()
    private var cached: Pair<DornetiaProductsResponse, Long>? = null
    private var inFlight: CompletableDeferred<DornetiaProductsResponse>? = null

    /** Fresh cached response, or null when never fetched or past TTL. */
    suspend fun freshResponse(): DornetiaProductsResponse? = mutex.withLock {
        val (response, fetchedAt) = cached ?: return@withLock null
        if (!isFresh(fetchedAt)) return@withLock null
        response
    }

    /** Returns the cached catalogue when fresh; otherwise invokes [fetch] (coalescing) and caches the result. */
    suspend fun products(fetch: suspend () -> DornetiaProductsResponse): DornetiaProductsResponse {
        // The second value tells whether this caller created the deferred and must run the fetch.
        val (deferred, isOwner) = mutex.withLock {
            // A fresh hit returns from products() directly, skipping the fetch and leaving
            // inFlight untouched.
            cached?.let { (response, fetchedAt) -> if (isFresh(fetchedAt)) return response }
            val current = inFlight
            if (current != null) {
                current to false
            } else {
                // Only the first caller after expiry creates the deferred; later callers await it
                // instead of fetching.
                CompletableDeferred<DornetiaProductsResponse>().also { inFlight = it } to true
            }
        }
        return when {
            !isOwner -> deferred.await()
            else -> try {
                val response = fetch()
                // Cache and clear inFlight under the lock before completing, so new callers see
                // the cached value, not a finished deferred.
                mutex.withLock {
                    cached = response to now()
                    inFlight = null
                }
                deferred.complete(response)
                response
            } catch (error: Throwable) {
                // Clearing inFlight lets the next caller retry; waiting callers receive the same
                // error, and nothing is cached.
                mutex.withLock { inFlight = null }
                deferred.completeExceptionally(error)
                throw error
            }
        }
    }

    private fun isFresh(at: Long): Boolean = now() - at < TTL_MS
}
