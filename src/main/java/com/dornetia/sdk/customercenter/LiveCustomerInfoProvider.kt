/*
 * Supplies customer info to the customer center from the container's customer info manager. Both
 * refresh methods first run their store or web work on the container's io dispatcher, then return
 * whatever fetchCustomerInfo reads.
 */
package com.dornetia.sdk.customercenter

import com.dornetia.sdk.dependencies.DependencyContainer
import com.dornetia.sdk.models.customer.CustomerInfo
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.first

/**
 * Live [CustomerCenterCustomerInfoProviding] backed by the SDK's dependency container.
 */
internal class LiveCustomerInfoProvider(
    private val container: DependencyContainer,
) : CustomerCenterCustomerInfoProviding {
    private companion object {
        const val CUSTOMER_INFO_TIMEOUT_MS = 5_000L
    }

    override suspend fun fetchCustomerInfo(): CustomerInfo {
        val customerInfoFlow = container.customerInfoManager.customerInfo

        // Wait for customer info to become non-placeholder, falling back to the current value on timeout
        val latest =
            withTimeoutOrNull<CustomerInfo>(CUSTOMER_INFO_TIMEOUT_MS) {
                // first suspends until an emission has isPlaceholder false; after 5,000 ms
                // withTimeoutOrNull yields null instead of throwing.
                customerInfoFlow.first { !it.isPlaceholder }
            }

        // On timeout the current value is returned even when it is still a placeholder.
        return latest ?: customerInfoFlow.value
    }

    override suspend fun refreshPurchases(): CustomerInfo {
        withContext(container.io) {
            container.storeManager.loadPurchasedProducts(container.entitlements.entitlementsByProductId)
        }
        return fetchCustomerInfo()
    }

    override suspend fun refreshWebPurchases(): CustomerInfo {
        withContext(container.io) {
            container.reedemer.refreshWebEntitlements()
        }
        return fetchCustomerInfo()
    }

    /**
     * drop(1) skips the first value a collector receives; for a state-holding flow that value is
     * the current one, so only later changes are emitted.
     */
    override val updates: Flow<CustomerInfo>
        get() =
            container.customerInfoManager.customerInfo
                .drop(1)
}
