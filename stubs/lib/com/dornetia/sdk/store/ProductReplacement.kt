// Stand-in for the Dornetia paywall SDK: see com/dornetia/sdk/Dornetia.kt.
package com.dornetia.sdk.store

/** Which owned subscription a purchase replaces. */
class ProductReplacement
