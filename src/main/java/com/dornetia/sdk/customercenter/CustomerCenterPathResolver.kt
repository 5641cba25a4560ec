/*
 * Turns the configured customer center paths into the ones shown for the current purchase context,
 * and pairs each with where it leads. `resolve` runs every path through `destination` and drops
 * any that come back null. `destination` switches on the path type and checks flags such as the
 * store, revocation, trial status, price and refund window. Manage-subscription paths go to
 * `manageSubscriptionDestination`, which branches on Play Store versus web stores. The code keeps
 * no state, so the same inputs always give the same list.
 */
package com.dornetia.sdk.customercenter

import com.dornetia.sdk.models.product.Store
import com.dornetia.sdk.store.abstractions.product.receipt.LatestPeriodType
import java.math.BigDecimal

/** Decides which configured paths are visible and where each one leads. */
internal object CustomerCenterPathResolver {
    /**
     * Keeps the configured order, and a path whose destination is null is simply left out, so
     * empty input gives an empty list.
     */
    fun resolve(
        paths: List<CustomerCenterConfiguration.Path>,
        context: PathResolutionContext,
    ): List<ResolvedPath> =
        paths.mapNotNull { path -> destination(path, context)?.let { ResolvedPath(path, it) } }

    private fun destination(
        path: CustomerCenterConfiguration.Path,
        context: PathResolutionContext,
    ): ResolvedPathDestination? {
        // With no purchase, `transaction` is null and `isPlayStore` is false, so refund and
        // change-plan paths are hidden.
        val purchase = context.purchase
        val transaction = purchase?.subscription
        val isPlayStore = purchase?.store == Store.PLAY_STORE
        return when (val type = path.type) {
            // Restore shows only when there is no purchase or the context is screen level.
            CustomerCenterConfiguration.PathType.Restore ->
                if (purchase == null || context.isScreenLevel) ResolvedPathDestination.Restore else null

            is CustomerCenterConfiguration.PathType.Custom ->
                ResolvedPathDestination.Custom(type.identifier)

            is CustomerCenterConfiguration.PathType.Url ->
                if (!context.canOpenUrls) {
                    // A URL path is hidden entirely when the context cannot open URLs.
                    null
                } else {
                    // `presentInApp` is true only for IN_APP paths with an http or https scheme;
                    // an IN_APP path with any other scheme is still shown, with `presentInApp`
                    // false.
                    ResolvedPathDestination.Url(
                        url = type.url,
                        presentInApp = type.openMethod == CustomerCenterConfiguration.OpenMethod.IN_APP &&
                            CustomerCenterUrls.scheme(type.url) in setOf("http", "https"),
                    )
                }

            CustomerCenterConfiguration.PathType.ManageSubscription ->
                manageSubscriptionDestination(context)

            // Both a support email and the ability to open URLs are required.
            CustomerCenterConfiguration.PathType.ContactSupport ->
                if (context.supportEmailAvailable && context.canOpenUrls) {
                    ResolvedPathDestination.ContactSupport
                } else {
                    null
                }

            is CustomerCenterConfiguration.PathType.Refund -> {
                // An unknown price passes but a zero price fails; a null window passes. Example:
                // purchase at 1,000,000 ms with a window of 86,400,000 stays eligible while now is
                // at most 87,400,000 ms.
                val eligible = isPlayStore &&
                    transaction != null &&
                    !transaction.isRevoked &&
                    transaction.offerType != LatestPeriodType.TRIAL &&
                    (context.product?.price?.let { it > BigDecimal.ZERO } ?: true) &&
                    type.windowMillis?.let { transaction.purchaseDate.time + it >= context.now.time } ?: true
                // `eligible` already includes `transaction != null`, so the `!!` cannot throw
                // here.
                if (eligible) ResolvedPathDestination.Refund(transaction!!.productId) else null
            }

            is CustomerCenterConfiguration.PathType.ChangePlan -> {
                // A null product passes the auto-renew check; only a product known not to
                // auto-renew blocks it.
                val eligible = isPlayStore &&
                    transaction?.isActive == true &&
                    !transaction.isRevoked &&
                    purchase?.badge != PurchaseBadge.LIFETIME &&
                    context.product?.isAutoRenewable != false
                if (eligible) ResolvedPathDestination.ChangePlan(transaction!!.productId, type.productIds) else null
            }
        }
    }

    /**
     * Only Play Store and the web stores can produce a destination; any other store gives null.
     */
    private fun manageSubscriptionDestination(context: PathResolutionContext): ResolvedPathDestination? {
        val purchase = context.purchase ?: return null
        return when (purchase.store) {
            Store.PLAY_STORE -> {
                val transaction = purchase.subscription
                // The subscription must be active, set to renew and not revoked.
                if (transaction?.isActive == true && transaction.willRenew && !transaction.isRevoked) {
                    ResolvedPathDestination.PlayStoreManage(transaction.productId)
                } else {
                    null
                }
            }

            in webStores -> when (purchase.kind) {
                is PurchaseKind.NonSubscription -> null
                is PurchaseKind.Subscription -> if ((purchase.kind).transaction.isRevoked) {
                    null
                } else if (!purchase.isActive) {
                    null
                } else {
                    // Active, unrevoked web subscriptions are always shown, falling back to
                    // `WebManageUnavailable` when no management URL exists.
                    context.webManagementUrl?.let(ResolvedPathDestination::WebManage)
                        ?: ResolvedPathDestination.WebManageUnavailable
                }

                is PurchaseKind.EntitlementOnly -> if (!purchase.isActive) {
                    null
                } else if ((purchase.kind).entitlement.store != null) {
                    // An entitlement with a known store behaves like a web subscription and falls
                    // back to `WebManageUnavailable`.
                    context.webManagementUrl?.let(ResolvedPathDestination::WebManage)
                        ?: ResolvedPathDestination.WebManageUnavailable
                } else {
                    // An entitlement without a store is hidden when there is no management URL.
                    context.webManagementUrl?.let(ResolvedPathDestination::WebManage)
                }
            }

            else -> null
        }
    }
}
