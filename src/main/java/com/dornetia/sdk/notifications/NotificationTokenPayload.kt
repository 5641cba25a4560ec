/*
 * Bundles a push token address with permission status, the enabled flag and app and SDK versions,
 * then flattens them into a string-keyed parameter map.
 */
package com.dornetia.sdk.notifications

internal data class NotificationTokenPayload(
    val address: String,
    val permissionStatus: NotificationPermissionStatus,
    val enabled: Boolean,
    val appVersion: String,
    val sdkVersion: String,
) {
    /**
     * The channel is always the constant, and the permission status is sent as its enum name.
     */
    fun getParameters(): Map<String, Any> = mapOf(
        "channel" to CHANNEL,
        "address" to address,
        "permissionStatus" to permissionStatus.name,
        "enabled" to enabled,
        "appVersion" to appVersion,
        "sdkVersion" to sdkVersion,
    )

    companion object {
        const val CHANNEL = "fcm"
    }
}
