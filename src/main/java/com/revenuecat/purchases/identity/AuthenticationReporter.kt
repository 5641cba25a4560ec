package com.revenuecat.purchases.identity

import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.common.networking.TokenManager
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicInteger

/**
 * Holds a weak reference to the [AuthenticationDelegate] and reports token updates and errors to it.
 */
internal class AuthenticationReporter(
    private val mainDispatch: (() -> Unit) -> Unit,
    private val currentAppUserID: () -> String,
    private val currentAccessToken: (String) -> String?,
) {
    @Volatile
    private var delegateReference: WeakReference<AuthenticationDelegate>? = null
    /**
     * A counter rather than a flag, so overlapping `logIn` / `logOut` calls keep errors suppressed
     * until every one has finished.
     */
    private val userInitiatedInFlight = AtomicInteger(0)
    @Volatile
    private var lastPublished: LastPublished = LastPublished.None

    private sealed interface LastPublished {
        /**
         * Kept distinct from `Token(null)` so a null token is still published once to a new
         * delegate.
         */
        object None : LastPublished
        class Token(val accessToken: String?) : LastPublished
    }

    var delegate: AuthenticationDelegate?
        get() = delegateReference?.get()
        set(value) {
            delegateReference = value?.let { WeakReference(it) }
            // New delegate: forget the last published token so the next publish reaches it
            // unconditionally.
            lastPublished = LastPublished.None
        }

    /**
     * Marks a user-initiated identity transition as running. Paired with
     * [userInitiatedFinished] around `logIn` / `logOut`. While one is in
     * flight, [reportError] doesn't forward errors to the delegate.
     */
    fun userInitiatedStarted() {
        userInitiatedInFlight.incrementAndGet()
    }

    fun userInitiatedFinished() {
        userInitiatedInFlight.decrementAndGet()
    }

    fun report(update: TokenManager.TokenUpdate) {
        when (update) {
            is TokenManager.TokenUpdate.AccessToken -> mainDispatch {
                // The user is checked on the dispatched block, so an update for a user replaced in
                // the meantime is dropped. The published token is re-read for the current user.
                if (isCurrent(update.appUserID)) {
                    publishCurrentToken()
                }
            }
            is TokenManager.TokenUpdate.RefreshFailed -> reportError(update.error, update.appUserID)
        }
    }

    fun currentUserChanged() {
        mainDispatch { publishCurrentToken() }
    }

    /**
     * Forwards an error to the delegate if there is no user-initiated identity
     * transition in flight. If one is in flight, it is assumed to be handled by
     * the transition's local callbacks. When [forAppUserID] is given, the error
     * is only forwarded if it belongs to the current user.
     */
    fun reportError(error: PurchasesError, forAppUserID: String? = null) {
        // The in-flight count and the delegate are both captured now. A delegate replaced before
        // the block runs still receives this error.
        if (userInitiatedInFlight.get() > 0) return
        val delegate = this.delegate ?: return
        mainDispatch {
            if (forAppUserID == null || isCurrent(forAppUserID)) {
                delegate.authenticatorDidEncounterError(error)
            }
        }
    }

    private fun isCurrent(appUserID: String?): Boolean = appUserID == currentAppUserID()

    private fun publishCurrentToken() {
        val delegate = delegate ?: return
        val token = currentAccessToken(currentAppUserID())
        val last = lastPublished
        // The same token, null included, isn't sent twice in a row to one delegate.
        if (last is LastPublished.Token && last.accessToken == token) return
        lastPublished = LastPublished.Token(token)
        delegate.authenticatorDidUpdateAccessToken(token)
    }
}
