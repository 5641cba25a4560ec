/*
 * Runs the logIn and logOut identity flows and hands back the current access token. Each flow is
 * wrapped so that the reporter's in-flight counter goes up before the flow starts and back down
 * when it completes. While that counter is raised, the reporter holds background errors back from
 * the delegate. Results reach the caller through mainDispatch, and the suspend variants turn the
 * same callbacks into a resumed value or a thrown PurchasesException.
 */
package com.revenuecat.purchases.identity

import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.PurchasesErrorCode
import com.revenuecat.purchases.PurchasesException
import com.revenuecat.purchases.common.networking.TokenManager
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Runs the `logIn` / `logOut` identity flows and exposes the current access token. Completion
 * callbacks are delivered through `mainDispatch`, and token updates and errors reach the
 * [AuthenticationDelegate] through the [AuthenticationReporter].
 */
internal class Authentication(
    private val reporter: AuthenticationReporter,
    private val tokenManager: TokenManager,
    private val currentAppUserID: () -> String,
    private val flows: IdentityFlows,
    private val customEntitlementComputation: Boolean,
    private val mainDispatch: (() -> Unit) -> Unit,
) {

    internal interface IdentityFlows {
        fun logIn(identity: Identity, callback: ReceiveCustomerInfoCallback)
        fun logOut(callback: ReceiveCustomerInfoCallback)
    }

    /**
     * The reporter holds the delegate weakly, and setting it clears the last published token so
     * the next publish always reaches the new delegate.
     */
    var delegate: AuthenticationDelegate?
        get() = reporter.delegate
        set(value) {
            reporter.delegate = value
        }

    /**
     * Looked up on each read for whatever user ID the supplier returns at that moment.
     */
    val currentAccessToken: String?
        get() = tokenManager.currentAccessToken(currentAppUserID())

    fun logIn(identity: Identity, callback: ReceiveCustomerInfoCallback) {
        // Raised before the flow runs, so reporter errors stay off the delegate until finishing
        // lowers the counter.
        reporter.userInitiatedStarted()
        flows.logIn(identity, finishing(callback))
    }

    fun logOut(callback: ReceiveCustomerInfoCallback? = null) {
        // Returns early without touching the in-flight counter, so there is no finish to pair
        // with.
        if (customEntitlementComputation) {
            val error = PurchasesError(
                PurchasesErrorCode.UnsupportedError,
                "Logging out isn't available in custom entitlement computation mode.",
            )
            mainDispatch { callback?.onError(error) }
            return
        }
        reporter.userInitiatedStarted()
        flows.logOut(finishing(callback))
    }

    /**
     * If the caller is cancelled, the flow keeps running, and its later result is dropped by the
     * cancelled continuation.
     */
    @Throws(PurchasesException::class)
    suspend fun awaitLogIn(identity: Identity): CustomerInfo = suspendCancellableCoroutine { continuation ->
        logIn(identity, resuming(continuation))
    }

    @Throws(PurchasesException::class)
    suspend fun awaitLogOut(): CustomerInfo = suspendCancellableCoroutine { continuation ->
        logOut(resuming(continuation))
    }

    private fun resuming(continuation: CancellableContinuation<CustomerInfo>): ReceiveCustomerInfoCallback {
        return object : ReceiveCustomerInfoCallback {
            override fun onReceived(customerInfo: CustomerInfo) {
                continuation.resume(customerInfo)
            }

            override fun onError(error: PurchasesError) {
                continuation.resumeWithException(PurchasesException(error))
            }
        }
    }

    /**
     * Both outcomes lower the counter before dispatching, so each start is balanced only if the
     * flow calls back exactly once.
     */
    private fun finishing(callback: ReceiveCustomerInfoCallback?): ReceiveCustomerInfoCallback {
        return object : ReceiveCustomerInfoCallback {
            override fun onReceived(customerInfo: CustomerInfo) {
                reporter.userInitiatedFinished()
                mainDispatch { callback?.onReceived(customerInfo) }
            }

            override fun onError(error: PurchasesError) {
                reporter.userInitiatedFinished()
                mainDispatch { callback?.onError(error) }
            }
        }
    }
}
