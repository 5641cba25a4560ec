package com.dornetia.sdk.config.options

import com.dornetia.sdk.analytics.internal.trackable.InternalDornetiaEvent
import com.dornetia.sdk.misc.primitives.Reducer
import com.dornetia.sdk.misc.primitives.TypedAction

/**
 * Reducer + action definitions for the ad consent flow.
 *
 * All state mutations funnel through [AdConsentState.Updates]; side effects fan
 * out from [AdConsentState.Actions], which run against an [AdConsentContext].
 */
data class AdConsentState(
    /** Number of publishes that have been queued but not yet run. */
    val queuedPublishes: Int = 0,

    /**
     * Most recently sent consent attribute dict. `null` until the first
     * recorded send. Used by [Actions.RepublishIfChanged] to decide whether
     * a republish is needed.
     */
    val lastSent: Map<String, Any?>? = null,
) {
    sealed class Updates(override val reduce: (AdConsentState) -> AdConsentState) : Reducer<AdConsentState> {

        /**
         * Bumps [queuedPublishes] when a publish is queued. Paired with
         * [Dequeued], which [Actions.Publish] applies when it runs.
         */
        object Queued : Updates({ it.copy(queuedPublishes = it.queuedPublishes + 1) })

        object Dequeued : Updates({ it.copy(queuedPublishes = it.queuedPublishes - 1) })

        /** Records a successfully-sent consent attribute dict. */
        data class Sent(val consentAttributes: Map<String, Any?>) : Updates({
            // Replaces lastSent wholesale rather than merging keys.
            it.copy(lastSent = consentAttributes)
        })
    }

    sealed class Actions(override val execute: suspend (AdConsentContext) -> Unit) : TypedAction<AdConsentContext> {

        /**
         * The publish step: sends the device attributes followed by the
         * config attributes.
         */
        object Publish : Actions({
            /**
             * Dequeue before the check so this run does not count itself. With two queued
             * publishes, the first sees 1 and returns; the second sees 0 and sends.
             */
            it.update(Updates.Dequeued)

            // Another publish is still queued; only the last one sends.
            if (it.state.value.queuedPublishes > 0) return@Actions

            /**
             * Device attributes are tracked before config attributes, and the config event is
             * built only after the device event is tracked.
             */
            val attributes = it.makeDeviceAttributes()
            it.tracker(InternalDornetiaEvent.DeviceAttributes(attributes))
            it.makeConfigAttributes()?.let { event -> it.tracker(event) }
        })

        /**
         * Reconciles local state against what was actually sent. If the
         * resolved ad consent differs from [sent], fires a follow-up publish.
         */
        data class ReconcileAfterSend(val sent: Map<String, Any?>) : Actions({
            // With tracking off, nothing is recorded and no follow-up publish fires.
            if (it.eventTrackingBehavior() == EventTrackingBehavior.NONE) return@Actions

            // Mark the consent attrs as sent so the next republish check can
            // diff. Only mark when the send actually contained them.
            val sentConsentAttributes = sent.filterKeys { k -> k in AD_CONSENT_ATTRIBUTE_KEYS }
            // Without this guard, a send with no consent keys would replace lastSent with an empty
            // map and lose the baseline for the next diff.
            if (sentConsentAttributes.isNotEmpty()) {
                it.update(Updates.Sent(sentConsentAttributes))
            }

            val server = it.currentAdConsent()
            // The diff uses the full sent map, not only the filtered consent keys.
            val differs = server.differsFrom(sent)
            if (differs) {
                it.publish()
            }
        })

        /**
         * Compares the current ad consent attributes against [AdConsentState.lastSent];
         * dispatches a fresh publish when they differ and the gate conditions allow.
         */
        object RepublishIfChanged : Actions({
            val current = it.currentAdConsent()
            val behavior = it.eventTrackingBehavior()
            val shouldPublish = needsRepublish(
                current = current,
                lastSent = it.state.value.lastSent,
                behavior = behavior,
            )
            if (shouldPublish) {
                it.publish()
            }
        })

        /**
         * Reacts to event-tracking-behavior changes. Rebuffers the events queue
         * and, when [current] is not `.none`, either emits a bare ConfigAttributes
         * event (when both [previous] and [current] are `.all`) or republishes.
         */
        data class TrackingBehaviorChanged(
            val previous: EventTrackingBehavior,
            val current: EventTrackingBehavior,
        ) : Actions({
            // The events queue is updated even for NONE, before the early return.
            it.updateEventsQueue(current)
            if (current == EventTrackingBehavior.NONE) return@Actions

            // ALL to ALL re-emits only config attributes; every other change to a non-NONE
            // behavior runs a full publish.
            if (previous == current && current == EventTrackingBehavior.ALL) {
                // Behavior stayed at `.all` — only the ConfigAttributes event
                // needs to be re-emitted.
                it.makeConfigAttributes()?.let { event -> it.tracker(event) }
            } else {
                it.publish()
            }
        })
    }
}
