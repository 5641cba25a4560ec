/*
 * Optional purchase settings; both fields default to null when omitted.
 */
package com.dornetia.sdk.billing

import com.dornetia.sdk.store.ProductReplacement

data class PurchaseOptions(
    val obfuscatedAccountId: String? = null,
    val replacement: ProductReplacement? = null,
)
