/*
 * Forwards customer center analytics events unchanged to the container's trackEvent, suspending
 * until that call returns.
 */
package com.dornetia.sdk.customercenter

import com.dornetia.sdk.analytics.internal.trackable.TrackableDornetiaEvent
import com.dornetia.sdk.dependencies.DependencyContainer

/**
 * Live [CustomerCenterEventTracking] that forwards events to [DependencyContainer.trackEvent].
 */
internal class LiveEventTracker(
    private val container: DependencyContainer,
) : CustomerCenterEventTracking {
    override suspend fun track(event: TrackableDornetiaEvent) {
        container.trackEvent(event)
    }
}
