package com.dornetia.sdk.network.device

import com.dornetia.sdk.misc.primitives.Reducer
import com.dornetia.sdk.misc.primitives.TypedAction

/**
 * Request and observation state owned by `DeviceIpContext`.
 */
data class DeviceIpState(
    val observations: Map<String, String> = emptyMap(),
    val schedules: Map<String, Schedule> = emptyMap(),
    val hasSeenIpV6: Boolean = false
) {
    /** A lookup is due when it has no schedule yet or its next attempt time has been reached. */
    internal fun isDue(lookup: DeviceIpCollector.Lookup, now: Long): Boolean {
        val schedule = schedules[lookup.name] ?: return true
        return now >= schedule.nextAttemptAt
    }

    /** Whether the observation for one IP family is still inside the freshness lifetime. */
    internal fun hasFreshObservation(family: Int, now: Long): Boolean {
        val observedAt = observations["ipV${family}ObservedAt"]
            ?.let(DeviceIpCollector::parseDate)
            ?: return false
        return isFresh(observedAt, now)
    }

    /** Flat IP and observed-at values for the requested families that have fresh observations. */
    internal fun attributes(families: Set<Int>, now: Long): Map<String, String> =
        families
            .sorted()
            .filter { hasFreshObservation(it, now) }
            .flatMap { family -> listOf("ipV$family", "ipV${family}ObservedAt").map { it to observations.getValue(it) } }
            .toMap()

    sealed class Actions(override val execute: suspend (DeviceIpContext) -> Unit) : TypedAction<DeviceIpContext> {
        /** Marks the due lookups (limited to [families] when given) as attempted and fetches each one. */
        data class Refresh(val families: Set<Int>?) : Actions({ context ->
            val now = context.now()
            /**
             * A null family set selects every lookup.
             */
            val matches = context.lookups.filter { families?.contains(it.family) ?: true }
            val lookups = matches.filter { context.state.value.isDue(it, now) }
            if (lookups.isNotEmpty()) {
                // Schedules are written before any fetch is launched, so the fetches run against a
                // state where these lookups are no longer due.
                context.update(Updates.Attempted(lookups.map { it.name }, now))
                lookups.forEach { lookup -> context.sideEffect { fetch(context, lookup, now) } }
            }
        })

        /**
         * Refreshes only IPv4 when IPv6 was observed before and no fresh IPv4 observation exists.
         */
        object RefreshIpV4IfOnlyIpV6IsKnown : Actions({ context ->
            val state = context.state.value
            if (state.hasSeenIpV6 && !state.hasFreshObservation(4, context.now())) {
                context.immediate(Refresh(setOf(4)))
            }
        })
    }

    sealed class Updates(override val reduce: (DeviceIpState) -> DeviceIpState) : Reducer<DeviceIpState> {
        data class Attempted(val lookupNames: List<String>, val at: Long) : Updates({ state ->
            state.copy(
                schedules = state.schedules + lookupNames.associateWith {
                    // The next attempt after a success is one lifetime later; at = 0 gives
                    // nextAttemptAt = 900,000.
                    Schedule(at, at + LIFETIME_MILLIS)
                }
            )
        })

        /** Moves the next attempt to the retry delay, but only if the schedule still belongs to that attempt. */
        data class Failed(val lookupName: String, val attemptedAt: Long) : Updates({ state ->
            val schedule = state.schedules[lookupName]
            // A late failure from an older attempt must not shorten the schedule of a newer one,
            // so it only applies when lastAttempt still equals attemptedAt.
            if (schedule == null || schedule.lastAttempt != attemptedAt) state else
                state.copy(schedules = state.schedules + (lookupName to schedule.copy(nextAttemptAt = attemptedAt + RETRY_DELAY_MILLIS)))
        })

        /** Stores valid, fresh values per family, falling back to the generic `ipAddress` fields. */
        data class Recorded(val device: Map<String, String>, val now: Long) : Updates({ state ->
            var observations = state.observations
            var hasSeenIpV6 = state.hasSeenIpV6
            for (family in listOf(4, 6)) {
                val keyValue = "ipV$family"
                val value = device[keyValue] ?: device["ipAddress"] ?: continue
                // The observed-at must come from the same source as the value, but it is always
                // stored under the family key.
                val observedAtKey = if (device[keyValue] != null) "${keyValue}ObservedAt" else "ipAddressObservedAt"
                val observedAt = device[observedAtKey]?.let(DeviceIpCollector::parseDate) ?: continue
                if (!DeviceIpCollector.isValid(value, family) || !isFresh(observedAt, now)) continue
                val observedAtKeyValue = "${keyValue}ObservedAt"
                val existing = observations[observedAtKeyValue]?.let(DeviceIpCollector::parseDate)
                // Skips only strictly older observations; an equal timestamp overwrites.
                if (existing != null && existing > observedAt) continue
                observations = observations + mapOf(
                    keyValue to value,
                    observedAtKeyValue to observedAtKey.let(device::getValue)
                )
                // hasSeenIpV6 is never reset to false.
                if (family == 6) hasSeenIpV6 = true
            }
            state.copy(observations = observations, hasSeenIpV6 = hasSeenIpV6)
        })
    }

    data class Schedule(val lastAttempt: Long, val nextAttemptAt: Long)

    companion object {
        const val LIFETIME_MILLIS = 15 * 60 * 1000L
        const val RETRY_DELAY_MILLIS = 60 * 1000L

        fun isFresh(date: Long, now: Long): Boolean {
            val age = now - date
            // Accepts timestamps up to one retry delay in the future and rejects an age of 15
            // minutes or more; with now = 1,000,000, a date of 1,050,000 (age -50,000) is fresh.
            return age >= -RETRY_DELAY_MILLIS && age < LIFETIME_MILLIS
        }
    }
}
