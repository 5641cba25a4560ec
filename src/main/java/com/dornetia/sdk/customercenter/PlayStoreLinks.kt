package com.dornetia.sdk.customercenter

/**
 * Play Store deep-link builders.
 *
 * The subscription management URL is a fixed Play Store deep link keyed by
 * `productId` and `packageName`.
 */
object PlayStoreLinks {
    /** Generic subscriptions hub — used when no usable sku or package is given. */
    const val SUBSCRIPTIONS = "https://play.google.com/store/account/subscriptions"

    /** Order history. */
    const val ORDER_HISTORY = "https://play.google.com/store/account/orderhistory"

    /**
     * Per-subscription deep link.
     * Format: `https://play.google.com/store/account/subscriptions?sku=<sku>&package=<pkg>`
     *
     * The sku is the part of `productId` before the first `:`, trimmed.
     */
    fun subscription(productId: String, packageName: String): String {
        // A productId with no ':' is kept whole, so "pro:monthly" gives sku "pro". Spaces around
        // the sku are trimmed.
        val sku = productId.substringBefore(':').trim()
        // An empty sku (for example from productId ":base") or a blank package name returns the
        // generic subscriptions hub.
        if (sku.isEmpty() || packageName.isBlank()) return SUBSCRIPTIONS
        return "https://play.google.com/store/account/subscriptions?sku=$sku&package=$packageName"
    }

    /** App-listing deep-link. */
    fun appListing(packageName: String): String {
        return "https://play.google.com/store/apps/details?id=$packageName"
    }
}
