package com.dornetia.sdk.customercenter

import java.util.Date

/**
 * Inputs for resolving which customer-center paths apply.
 *
 * `canOpenUrls` tells whether URLs can be opened in this environment.
 * `supportEmailAvailable` tells whether a support email flow is available.
 */
data class PathResolutionContext(
    val purchase: PurchasePresentation?,
    val product: ProductDisplayInfo? = null,
    val supportEmailAvailable: Boolean,
    val webManagementUrl: String? = null,
    val canOpenUrls: Boolean = true,
    val isScreenLevel: Boolean = false,
    val now: Date = Date(),
)
