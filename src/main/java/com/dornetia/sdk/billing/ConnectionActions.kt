package com.dornetia.sdk.billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.dornetia.sdk.logger.LogLevel
import com.dornetia.sdk.logger.LogScope
import com.dornetia.sdk.logger.Logger
import com.dornetia.sdk.misc.primitives.TypedAction
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Typed actions for the billing connection. Each action's `execute` lambda runs against a
 * [BillingConnectionContext]. Actions without a payload are objects; actions that carry a
 * payload are data classes.
 */
sealed class ConnectionActions(override val execute: suspend BillingConnectionContext.() -> Unit) :
    TypedAction<BillingConnectionContext> {
    // region Coordinator steps

    /** Deliver every queued request when the client is ready. */
    object Drain : ConnectionActions({
        val currentState = state.value
        when {
            currentState.isReady && currentState.pendingRequests.isNotEmpty() -> {
                update(ConnectionState.Updates.RequestsTaken)
                // The list is the snapshot read before RequestsTaken. The queue is cleared before
                // any delivery, so a request enqueued during delivery stays queued and is not
                // lost. A null error delivers the request as successful.
                currentState.pendingRequests.forEach {
                    deliver(it, null)
                }
            }
        }
    })

    /** Start connecting, creating the client if needed. No-op when already connecting or connected. */
    object Connect : ConnectionActions({
        val client = state.value.client ?: try {
            val client = createBillingClient(purchasesListener)
            update(ConnectionState.Updates.ClientCreated(client))
            client
        } catch (e: Throwable) {
            val exception = BillingError.BillingNotAvailable(
                "Billing is not available in this device. The billing client could not be created: ${e.message}"
            )
            // Creation failure is treated as terminal. MarkUnavailable also fails every queued
            // request, and the action stops before any connection attempt.
            immediate(MarkUnavailable(exception))
            return@ConnectionActions
        }

        // ConnectionStarted is recorded even when the client is already connecting or ready.
        update(ConnectionState.Updates.ConnectionStarted)
        // Already connected or connecting.
        if (client.connectionState == BillingClient.ConnectionState.CONNECTING || client.isReady) return@ConnectionActions

        Logger.debug(
            logLevel = LogLevel.debug,
            scope = LogScope.productsManager,
            message = "Starting billing client"
        )
        try {
            client.startConnection(stateListener)
        } catch (e: IllegalStateException) {
            Logger.debug(
                logLevel = LogLevel.error,
                scope = LogScope.productsManager,
                "IllegalStateException when connecting to billing client: ${e.message}"
            )
            // This path fails the queue but does not mark billing unavailable, so later requests
            // still try to connect.
            immediate(FailAll(BillingError.IllegalStateException))
        }
    })

    /** Disconnected by Billing — schedule a reconnect when requests are still pending. */
    object Disconnected : ConnectionActions({
        Logger.debug(
            logLevel = LogLevel.debug,
            scope = LogScope.productsManager,
            message = "Billing client disconnected"
        )
        // With an empty queue no reconnect is scheduled. The next Request starts the connection
        // instead.
        if (state.value.pendingRequests.isNotEmpty()) {
            immediate(ScheduleReconnect)
        }
    })

    /** Terminal availability: record the error and fail every queued request. */
    data class MarkUnavailable(val error: BillingError.BillingNotAvailable) : ConnectionActions({
        // The error is recorded first, so any Request arriving afterwards is failed right away
        // instead of being queued.
        update(ConnectionState.Updates.MarkUnavailable(error))
        immediate(FailAll(error))
    })

    /** Deliver [error] to every queued request and empty the queue. */
    data class FailAll(val error: BillingError) : ConnectionActions({
        val requests = state.value.pendingRequests
        if (requests.isNotEmpty()) {
            // The queue is emptied before delivery, so each request receives the error once.
            update(ConnectionState.Updates.RequestsTaken)
            requests.forEach { deliver(it, error) }
        }
    })

    /** Try connecting again when billing was marked unavailable. A no-op otherwise. */
    object Reprobe : ConnectionActions({
        if (state.value.availability is BillingAvailability.Unavailable) {
            // The Reprobe update is applied before Connect, so the new attempt starts from the
            // updated state.
            update(ConnectionState.Updates.Reprobe)
            immediate(Connect)
        }
    })

    // endregion

    // region Requests and reconnection

    /** Enqueue a request then connect or drain. Delivered the error right away when unavailable. */
    data class Request(val request: PendingRequest) : ConnectionActions({
        val current = state.value
        when (val availability = current.availability) {
            is BillingAvailability.Unavailable -> deliver(request, availability.error)
            else -> {
                update(ConnectionState.Updates.Enqueue(request))
                // The client comes from the snapshot taken before enqueuing.
                val client = current.client
                // Connect when no client exists yet or it is not ready.
                if (client != null && client.isReady) {
                    immediate(Drain)
                } else {
                    immediate(Connect)
                }
            }
        }
    })

    /** Enqueue the request, then drain if ready or connect otherwise. */
    data class AwaitConnection(val request: PendingRequest) : ConnectionActions({
        update(ConnectionState.Updates.Enqueue(request))
        if (state.value.isReady) {
            immediate(Drain)
        } else {
            immediate(Connect)
        }
    })

    /** Schedule a reconnect at the current backoff. Already-scheduled is a no-op. */
    object ScheduleReconnect : ConnectionActions({
        val current = state.value
        when (current.retry) {
            ReconnectSchedule.Idle -> {
                Logger.debug(
                    logLevel = LogLevel.error,
                    scope = LogScope.productsManager,
                    message = "Billing client disconnected, retrying in ${current.backoffMs} milliseconds"
                )
                // Marking the schedule before launching the delay means a second ScheduleReconnect
                // sees Scheduled and does nothing. The backoff comes from the snapshot read before
                // this update.
                update(ConnectionState.Updates.ReconnectScheduled)
                immediate(ConnectionActions.ConnectAfter(current.backoffMs))
            }
            ReconnectSchedule.Scheduled -> {
                Logger.debug(
                    logLevel = LogLevel.error,
                    scope = LogScope.productsManager,
                    message = "Billing client retry already scheduled."
                )
            }
        }
    })

    /** Connect again once [delayMs] has elapsed. */
    data class ConnectAfter(val delayMs: Long) : ConnectionActions({
        // The delay runs in a launched coroutine, so this action returns at once. Connect is
        // dispatched through effect once the delay has passed.
        scope.launch {
            delay(delayMs)
            effect(Connect)
        }
    })

    /** Apply a `startConnection` setup outcome — classification lives in [SetupOutcome.from]. */
    data class SetupFinished(val result: BillingResult) : ConnectionActions({
        when (val outcome = SetupOutcome.from(result)) {
            SetupOutcome.Connected -> {
                Logger.debug(
                    logLevel = LogLevel.debug,
                    scope = LogScope.productsManager,
                    message = "Billing client connected"
                )
                // Connected is recorded before Drain, so Drain sees the ready state and delivers
                // the queue.
                update(ConnectionState.Updates.Connected)
                immediate(Drain)
                state.value.client?.let(::logIfProductDetailsUnsupported)
            }

            is SetupOutcome.Unavailable -> {
                Logger.debug(
                    logLevel = LogLevel.error,
                    scope = LogScope.productsManager,
                    message = outcome.error.message ?: "Billing is not available."
                )
                immediate(MarkUnavailable(outcome.error))
            }

            SetupOutcome.Transient -> {
                Logger.debug(
                    logLevel = LogLevel.error,
                    scope = LogScope.productsManager,
                    message = "Billing client error, retrying: ${result.responseCode}"
                )
                val wasAlreadyUnavailable = state.value.availability is BillingAvailability.Unavailable
                update(
                    ConnectionState.Updates.TransientSetupFailure(
                        message = result.debugMessage,
                        code = result.responseCode
                    )
                )
                // Fail the queue only when this failure made billing unavailable.
                (state.value.availability as? BillingAvailability.Unavailable)
                    ?.takeIf { !wasAlreadyUnavailable }
                    ?.let { immediate(FailAll(it.error)) }
                // A reconnect is scheduled after every transient failure, even one that just
                // marked billing unavailable.
                immediate(ScheduleReconnect)
            }

            SetupOutcome.ItemError -> {
                Logger.debug(
                    logLevel = LogLevel.error,
                    scope = LogScope.productsManager,
                    message = "Billing client error, item not supported or unavailable: ${result.responseCode}"
                )
            }

            SetupOutcome.DuplicateConnection -> {
                Logger.debug(
                    logLevel = LogLevel.error,
                    scope = LogScope.productsManager,
                    message = "Billing client error, developer error: ${result.responseCode}"
                )
                val current = state.value
                val clientState = current.client?.connectionState
                // Schedule a reconnect only when no connection is live or in progress
                // and requests are still pending.
                val hasLiveConnectionAttempt =
                    clientState == BillingClient.ConnectionState.CONNECTING ||
                        clientState == BillingClient.ConnectionState.CONNECTED
                // A reconnect is skipped while an attempt is live or in progress, so a second
                // parallel startConnection is never started.
                if (!hasLiveConnectionAttempt && current.pendingRequests.isNotEmpty()) {
                    immediate(ScheduleReconnect)
                }
            }

            // Outcomes classified as Ignored leave the state unchanged.
            SetupOutcome.Ignored -> Unit
        }
    })

    // endregion
}
