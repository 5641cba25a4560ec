/*
 * Drives MMP install attribution through an immutable state whose match phase changes only through
 * the Updates reducers, while Actions run against MMPAttributionContext. MatchOnceEnabled sets
 * Waiting, then suspends until config enables MMP and dispatches StartIfEnabled. StartIfEnabled
 * skips when event tracking is NONE, finishes when a completed request was already stored, and
 * otherwise starts MatchInstall. MatchInstall sends the match request, stores acquisition data,
 * syncs user attributes, tracks an AttributionMatch event and ends in Finished whatever happens.
 */
package com.dornetia.sdk.analytics.attribution

import com.dornetia.sdk.analytics.internal.trackable.InternalDornetiaEvent
import com.dornetia.sdk.analytics.dornetia.AttributionMatchInfo
import com.dornetia.sdk.config.config
import com.dornetia.sdk.config.options.EventTrackingBehavior
import com.dornetia.sdk.misc.Either
import com.dornetia.sdk.misc.primitives.Reducer
import com.dornetia.sdk.misc.primitives.TypedAction
import com.dornetia.sdk.storage.DidCompleteMMPInstallAttributionRequest
import com.dornetia.sdk.storage.MMPAcquisitionData
import kotlinx.coroutines.flow.first

data class MMPAttributionState(
    val match: Match = Match.None
) {
    /**
     * Pending, Waiting and Running count as in progress; None, Finished and Skipped do not.
     */
    val isMatchPending: Boolean
        get() = when (match) {
            is Match.Skipped,
            is Match.Finished,
            is Match.None -> false
            is Match.Pending,
            is Match.Waiting,
            is Match.Running -> true
        }

    sealed class Match {
        object None : Match()
        object Pending : Match()
        object Waiting : Match()
        object Running : Match()
        object Finished : Match()
        object Skipped : Match()
    }

    abstract class Updates(
        override val reduce: (MMPAttributionState) -> MMPAttributionState
    ) : Reducer<MMPAttributionState> {
        /**
         * Only None advances, so repeated calls cannot move a later phase back to Pending.
         */
        object MarkPending : Updates({ state ->
            if (state.match is Match.None) {
                state.copy(match = Match.Pending)
            } else {
                state
            }
        })
        /**
         * Running and Finished are kept so a repeated setup cannot interrupt or restart a match;
         * None, Pending, Waiting and Skipped become Waiting.
         */
        object SetUp : Updates({ state ->
            if (state.match !is Match.Running && state.match !is Match.Finished) {
                state.copy(match = Match.Waiting)
            } else {
                state
            }
        })
        object Start : Updates({ state -> state.copy(match = Match.Running) })
        object Skip : Updates({ state -> state.copy(match = Match.Skipped) })
        object Finish : Updates({ state -> state.copy(match = Match.Finished) })
    }

    abstract class Actions(
        override val execute: suspend MMPAttributionContext.() -> Unit
    ) : TypedAction<MMPAttributionContext> {
        object MatchOnceEnabled : Actions({
            update(Updates.SetUp)
            // Wait until the config enables MMP, then try to start matching
            sideEffect {
                // Suspends until configState emits a config whose isMmpEnabled is true; a null
                // config does not satisfy the check.
                configState.first { it.config?.isMmpEnabled == true }
                effect(StartIfEnabled)
            }
        })

        object StartIfEnabled : Actions({
            if (this.isMmpEnabled) {
                val current = state.value
                // Skipped is accepted as well as Waiting, so a match skipped while tracking was
                // NONE can still start on a later call.
                if (current.match is Match.Waiting || current.match is Match.Skipped) {
                    if (eventTrackingBehavior() == EventTrackingBehavior.NONE) {
                        update(Updates.Skip)
                    } else {
                        val didCompleteMMP =
                            storage.read(DidCompleteMMPInstallAttributionRequest) == true
                        if (didCompleteMMP) {
                            update(Updates.Finish)
                        } else {
                            update(Updates.Start)
                            effect(MatchInstall)
                        }
                    }
                }
            }
        })

        object MatchInstall : Actions({
            try {
                val clickId = readInstallReferrerClickId()
                when (val result = sendMatchRequest(clickId)) {
                    is Either.Success -> {
                        val resp = result.value
                        resp.acquisitionAttributes?.let { persist(MMPAcquisitionData, it) }
                        val acq = resp.acquisitionAttributes
                        if (acq != null) {
                            val attrs = acq.toAttributeValues()
                            val current = userAttributes()
                            // Values are compared as strings, so an existing Int 5 against a new
                            // "5" counts as unchanged and setUserAttributes is not called, while a
                            // key absent from the current attributes (null against "x") counts as
                            // changed.
                            val changed = attrs.any { (k, v) -> current[k]?.toString() != v.toString() }
                            if (changed) setUserAttributes(attrs)
                        }
                        val suppressedReason = readString(resp.breakdown, "reason")
                        tracker(
                            InternalDornetiaEvent.AttributionMatch(
                                info = AttributionMatchInfo(
                                    provider = AttributionMatchInfo.Provider.MMP,
                                    matched = resp.matched,
                                    source = readString(resp.acquisitionAttributes, "acquisition_source") ?: resp.network,
                                    confidence = resp.confidence,
                                    matchScore = resp.matchScore,
                                    suppressedReason = suppressedReason
                                )
                            )
                        )
                        // The flag is stored only on success, so after a failure a later
                        // StartIfEnabled run reads it as false and can start matching again.
                        persist(DidCompleteMMPInstallAttributionRequest, true)
                    }
                    is Either.Failure -> {
                        // A failed request reports matched false with a fixed reason and stores no
                        // completion flag.
                        tracker(
                            InternalDornetiaEvent.AttributionMatch(
                                info = AttributionMatchInfo(
                                    provider = AttributionMatchInfo.Provider.MMP,
                                    matched = false,
                                    suppressedReason = "request_failed"
                                )
                            )
                        )
                    }
                }
            } finally {
                // Runs even when the request or tracking throws, so the phase always leaves
                // Running and isMatchPending turns false; the exception itself still propagates.
                update(Updates.Finish)
            }
        })
    }
}
