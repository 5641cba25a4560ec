/*
 * Keeps a stored notification token state and reports it as a tracking event. Public calls and the
 * flows passed to listen all queue work on one SerialTaskManager, and most of that work runs
 * update. update reads the stored state, applies a change and saves it only if it differs. It
 * sends a payload only when an address exists, the feature flag is on, tracking is not NONE, and
 * shouldSend accepts the fingerprint against the last-sent record. A send that tracker accepts
 * stores that fingerprint and time for later comparisons.
 */
package com.dornetia.sdk.notifications

import com.dornetia.sdk.analytics.internal.trackable.PrivateDornetiaEvents
import com.dornetia.sdk.analytics.internal.trackable.Trackable
import com.dornetia.sdk.config.ConfigState
import com.dornetia.sdk.config.getConfig
import com.dornetia.sdk.config.options.EventTrackingBehavior
import com.dornetia.sdk.misc.SerialTaskManager
import com.dornetia.sdk.storage.Storage
import com.dornetia.sdk.storage.StoredNotificationTokenLastSent
import com.dornetia.sdk.storage.StoredNotificationTokenState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * Coordinates notification token registration.
 *
 * The `set*`/`refresh`/`trackOpen` methods enqueue work on a single [SerialTaskManager], so state
 * updates and tracking happen one at a time.
 */
internal class NotificationTokenManager(
    private val storage: Storage,
    private val tracker: suspend (Trackable) -> Boolean,
    private val permissionStatus: () -> NotificationPermissionStatus,
    private val trackingBehavior: StateFlow<EventTrackingBehavior>,
    private val configState: StateFlow<ConfigState>,
    private val identity: () -> NotificationTokenLogic.Identity?,
    private val appVersion: () -> String?,
    private val sdkVersion: String,
    private val scope: CoroutineScope,
    private val now: () -> Long = { System.currentTimeMillis() },
) {
    private val tasks = SerialTaskManager(scope)

    // Read from the current config on every access, so a flag change applies to the next update. A
    // missing config counts as disabled.
    private val isFeatureEnabled: Boolean
        get() = configState.value.getConfig()?.featureFlags?.userNotifications == true

    /**
     * Re-registers the token when the user-notifications feature flag becomes enabled, when the
     * identity changes, when event tracking switches on again or changes to anything other than
     * `ALL` (which also clears the last-sent entry), and when the app comes to the foreground.
     */
    fun listen(
        identityChanges: Flow<NotificationTokenLogic.Identity?>,
        appForegrounded: Flow<Unit>,
    ) {
        scope.launch {
            // Nulls are dropped, repeats collapse, and only true passes. For example, null, true,
            // false, true refreshes twice.
            configState
                .map { it.getConfig()?.featureFlags?.userNotifications }
                .filterNotNull()
                .distinctUntilChanged()
                .filter { it }
                .collect {
                    refresh()
                }
        }
        scope.launch {
            identityChanges
                .distinctUntilChanged()
                .collect {
                    refresh()
                }
        }
        scope.launch {
            // null marks the first emission, which counts as tracking switching on.
            var previous: EventTrackingBehavior? = null
            trackingBehavior.collect { behavior ->
                val leftAll = previous != null && behavior != EventTrackingBehavior.ALL
                if (leftAll) {
                    // Queued before the refresh below on the same task manager, so that update
                    // finds no last-sent record.
                    tasks.addTask { storage.delete(StoredNotificationTokenLastSent) }
                }
                // A first value of ALL refreshes, and NONE to ALL refreshes. ALL to NONE only
                // clears the record. ALL to any other value both clears and refreshes.
                if (behavior != EventTrackingBehavior.NONE && ((previous == null || previous == EventTrackingBehavior.NONE) || leftAll)) {
                    refresh()
                }
                previous = behavior
            }
        }

        scope.launch {
            appForegrounded.collect {
                refresh()
            }
        }
    }

    fun setPushToken(token: String) {
        tasks.addTask {
            update { it.copy(address = token) }
        }
    }

    fun setEnabled(enabled: Boolean) {
        tasks.addTask {
            update { it.copy(enabled = enabled) }
        }
    }

    fun refresh() {
        tasks.addTask {
            // An identity change leaves the state as is, but permission status and the send checks
            // are evaluated again.
            update { it }
        }
    }

    fun trackOpen(data: Map<String, String>) {
        // If notificationOpen yields null, nothing is queued.
        val event = NotificationTokenLogic.notificationOpen(data) ?: return
        tasks.addTask {
            tracker(event)
        }
    }

    private suspend fun update(change: (NotificationTokenState) -> NotificationTokenState) {
        // With no stored state, update starts from the defaults.
        val current = storage.read(StoredNotificationTokenState) ?: NotificationTokenState()
        val state = change(current)
        // Without an address nothing can be sent, but an enabled change is still saved.
        val address = state.address ?: run {
            save(state, current)
            return
        }
        val payload = NotificationTokenPayload(
            address,
            permissionStatus(),
            state.enabled,
            appVersion(),
            sdkVersion,
        )
        // Permission status is saved before the feature and tracking checks, so it is stored even
        // when nothing is sent.
        save(state.copy(permissionStatus = payload.permissionStatus), current)
        if (!isFeatureEnabled) return
        if (trackingBehavior.value == EventTrackingBehavior.NONE) return
        val fp = NotificationTokenLogic.fingerprint(payload, identity())
        val last = storage.read(StoredNotificationTokenLastSent)
        if (!NotificationTokenLogic.shouldSend(fp, last, now())) return
        val event = PrivateDornetiaEvents.NotificationToken(payload)
        val held = tracker(event)
        // A false result leaves the last-sent record unchanged, so the next update can try again.
        if (held) {
            storage.write(StoredNotificationTokenLastSent, NotificationTokenLastSent(fp, now()))
        }
    }

    private fun save(
        state: NotificationTokenState,
        current: NotificationTokenState,
    ) {
        // Writing is skipped when the state is unchanged, as with a refresh where permission did
        // not change.
        if (state != current) {
            storage.write(StoredNotificationTokenState, state)
        }
    }
}
