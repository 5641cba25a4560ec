package com.dornetia.sdk.paywall.view

/**
 * What a webview load failure should do, decided purely from the current
 * [PaywallViewState].
 */
internal sealed class WebviewFailureOutcome {
    /** Presented: tear the presented paywall down. */
    object Dismiss : WebviewFailureOutcome()

    /** Not yet presented but the view is being created: dismiss once the view is created. */
    object DismissOnceViewCreated : WebviewFailureOutcome()

    /** Not presented: reload when the paywall is next presented. */
    object ReloadWhenNextPresented : WebviewFailureOutcome()

    companion object {
        /**
         * Choose the outcome for a webview load failure.
         *
         * Precedence: presented ‚Üí [Dismiss]; view being created ‚Üí [DismissOnceViewCreated];
         * otherwise [ReloadWhenNextPresented].
         */
        fun of(state: PaywallViewState): WebviewFailureOutcome =
            when {
                // Checked first, so a presented paywall is dismissed even if viewCreatedCompletion
                // is still set.
                state.isPresented -> Dismiss
                // A non-null completion marks a view still being created, so the dismissal waits
                // for it.
                state.viewCreatedCompletion != null -> DismissOnceViewCreated
                else -> ReloadWhenNextPresented
            }
    }
}
