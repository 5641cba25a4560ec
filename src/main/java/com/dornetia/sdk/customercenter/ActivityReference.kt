package com.dornetia.sdk.customercenter

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * Holds a weak reference to an Activity so it can be looked up later without leaking it.
 */
class ActivityReference {
    private var ref: WeakReference<Activity>? = null

    /** Stores [activity] weakly, or clears the reference when null. */
    fun set(activity: Activity?) {
        // A weak reference lets the activity be collected once destroyed; get() then returns null.
        ref = activity?.let { WeakReference(it) }
    }

    /** The stored activity, or null if none is set or it has been garbage collected. */
    fun get(): Activity? = ref?.get()
}
