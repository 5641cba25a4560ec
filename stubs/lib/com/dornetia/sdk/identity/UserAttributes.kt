// Stand-in for the Dornetia paywall SDK: see com/dornetia/sdk/Dornetia.kt.
package com.dornetia.sdk.identity

import com.dornetia.sdk.Dornetia

/** The stand-in has no paywalls to target, so it has no use for the attributes. */
fun Dornetia.setUserAttributes(attributes: Map<String, Any>) {
}
