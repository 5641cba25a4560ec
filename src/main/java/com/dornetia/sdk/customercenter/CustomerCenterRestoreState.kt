/*
 * Restore progress: idle, restoring, restored, or not found.
 */
package com.dornetia.sdk.customercenter

internal enum class CustomerCenterRestoreState {
    IDLE,
    RESTORING,
    RESTORED,
    NOT_FOUND,
}
