/*
 * Which customer center screen is shown, each with its analytics name.
 */
package com.dornetia.sdk.customercenter

internal enum class CustomerCenterScreenType {
    MANAGEMENT,
    NO_PURCHASES,
    ;

    internal val analyticsName: String
        get() = when (this) {
            MANAGEMENT -> "management"
            NO_PURCHASES -> "no_purchases"
        }
}
