/*
 * Outcome of a refund request, each case mapped to its lowercase analytics name.
 */
package com.dornetia.sdk.customercenter

enum class CustomerCenterRefundStatus {
    SUCCESS,
    USER_CANCELLED,
    ERROR,
    ;

    internal val analyticsName: String
        get() = when (this) {
            SUCCESS -> "success"
            USER_CANCELLED -> "user_cancelled"
            ERROR -> "error"
        }
}
