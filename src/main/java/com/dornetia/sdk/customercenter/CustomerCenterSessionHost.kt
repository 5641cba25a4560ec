package com.dornetia.sdk.customercenter

/**
 * Owner of the live `Session`.
 */
internal interface CustomerCenterSessionHost {
    val session: CustomerCenterManager.Session

    /** Marks the given session as attached. */
    fun sessionAttached(attached: CustomerCenterManager.Session) {
        // An override replaces this flag update unless it sets didAttach itself.
        attached.didAttach = true
    }

    /** Called when the given session ends. */
    fun sessionEnded(ended: CustomerCenterManager.Session)
}
