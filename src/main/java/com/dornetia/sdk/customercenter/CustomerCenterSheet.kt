package com.dornetia.sdk.customercenter

/**
 * Sheets shown over the screen: a path's survey, the web-manage-unavailable notice, or the
 * no-mail-app notice with its email address.
 */
internal sealed class CustomerCenterSheet {
    data class Survey(val pathId: String) : CustomerCenterSheet()
    object WebManageUnavailable : CustomerCenterSheet()
    data class NoMailApp(val email: String) : CustomerCenterSheet()
}
