/*
 * Store context that gives the device-address state its configured lookups and a time source.
 */
package com.dornetia.sdk.network.device

import com.dornetia.sdk.misc.primitives.StoreContext

interface DeviceIpContext : StoreContext<DeviceIpState, DeviceIpContext> {
    val lookups: List<DeviceIpCollector.Lookup>

    val now: () -> Long
}
