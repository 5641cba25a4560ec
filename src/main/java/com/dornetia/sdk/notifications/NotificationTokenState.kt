/*
 * Serializable token state: when fields are missing, address and permission decode as null and
 * enabled as true.
 */
package com.dornetia.sdk.notifications

import kotlinx.serialization.Serializable

@Serializable
internal data class NotificationTokenState(
    val address: String? = null,
    val enabled: Boolean = true,
    val permissionStatus: NotificationPermissionStatus? = null,
)
