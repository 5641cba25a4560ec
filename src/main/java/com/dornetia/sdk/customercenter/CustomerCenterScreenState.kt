/*
 * Screen content state: loading, management, or no purchases.
 */
package com.dornetia.sdk.customercenter

internal enum class CustomerCenterScreenState {
    LOADING,
    MANAGEMENT,
    NO_PURCHASES,
}
