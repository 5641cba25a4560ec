// Stand-in for the Dornetia paywall SDK: see com/dornetia/sdk/Dornetia.kt.
package com.dornetia.sdk.identity

import com.dornetia.sdk.Dornetia

/** Adds [attributes] to the user's attributes, replacing those of the same names. */
fun Dornetia.setUserAttributes(attributes: Map<String, Any>) {
    this.attributes.putAll(attributes)
}
