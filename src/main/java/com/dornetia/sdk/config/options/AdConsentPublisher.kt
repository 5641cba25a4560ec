package com.dornetia.sdk.config.options

import com.dornetia.sdk.analytics.internal.trackable.Trackable
import com.dornetia.sdk.misc.primitives.StateActor
import kotlinx.coroutines.CoroutineScope

/**
 * Entry point for publishing ad consent. Exposes its dependencies through [AdConsentContext]
 * and forwards actions to the context's actor.
 */
class AdConsentPublisher(
    override val scope: CoroutineScope,
    override val tracker: suspend (Trackable) -> Unit,
    override val makeDeviceAttributes: suspend () -> HashMap<String, Any>,
    override val makeConfigAttributes: () -> Trackable?,
    override val currentAdConsent: () -> ReportedAdConsent?,
    override val eventTrackingBehavior: () -> EventTrackingBehavior,
    override val updateEventsQueue: suspend (EventTrackingBehavior) -> Unit,
    override val actor: StateActor<AdConsentContext, AdConsentState>,
) : AdConsentContext {
    /** Publishes the current consent unless event tracking is disabled. */
    fun adConsentChanged() {
        // When tracking is NONE, this call returns without publishing, and nothing here records
        // the change for later.
        if (eventTrackingBehavior() == EventTrackingBehavior.NONE) return
        publish()
    }

    /** Forwards a tracking-behavior transition to the actor. */
    fun trackingBehaviorChanged(previous: EventTrackingBehavior, current: EventTrackingBehavior) {
        // Unlike adConsentChanged, this has no NONE check, so moves into and out of NONE always
        // reach the actor.
        effect(AdConsentState.Actions.TrackingBehaviorChanged(previous, current))
    }

    /** Reconciles the state with a payload that has been sent. */
    fun reconcileAfterSend(sent: Map<String, Any>) {
        effect(AdConsentState.Actions.ReconcileAfterSend(sent))
    }

    /** Re-publishes when the live consent no longer matches the last-emitted snapshot. */
    fun republishIfChanged() {
        // The action carries no data; whether anything is re-published is decided when the action
        // is handled, not here.
        effect(AdConsentState.Actions.RepublishIfChanged)
    }
}
