package org.valravel.deepmeditation.Paywall

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dornetia.sdk.Dornetia
import com.dornetia.sdk.paywall.presentation.PaywallPresentationHandler
import com.dornetia.sdk.paywall.presentation.register
import com.dornetia.sdk.paywall.presentation.internal.state.PaywallResult
import com.dornetia.sdk.paywall.presentation.internal.state.PaywallSkippedReason
import org.valravel.deepmeditation.AppClass
import org.valravel.deepmeditation.MainActivity
import org.valravel.deepmeditation.R
import org.valravel.deepmeditation.Tools.AnalyticsTool

class PaywallDefaultActivity : AppCompatActivity() {
    private lateinit var retry: View
    private var paywallType: String? = null
    /**
     * A null or any other paywallType means the optional paywall.
     */
    private val isForced get() = paywallType == "ONBOARDING"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.fade_in_slide_up, R.anim.no_change_anim)
        setContentView(R.layout.activity_paywall_default)

        val analyticsTool = AnalyticsTool(applicationContext)
        val properties = hashMapOf<String, String>()
        properties["Screen Name"] = javaClass.simpleName
        analyticsTool.track("Screen Viewed", properties)

        paywallType = intent.getStringExtra("paywallType")

        // A forced paywall for a user who is already premium completes onboarding at once, so this
        // returns before retry is initialised.
        if (isForced && Subscriptions.isPremium) {
            completeOnboarding()
            return
        }

        retry = findViewById(R.id.paywallRetry)
        findViewById<View>(R.id.paywallRetryButton).setOnClickListener {
            retry.visibility = View.GONE
            showPaywall()
        }

        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // During onboarding, back sends the task to the background instead of leaving
                    // without a purchase.
                    if (isForced) moveTaskToBack(true) else exitPaywall()
                }
            },
        )

        // Skips presenting when Dornetia already shows a paywall, so a recreated activity does
        // not register a second one.
        if (!Dornetia.initialized || !Dornetia.instance.isPaywallPresented) {
            showPaywall()
        }
    }

    override fun onNewIntent(intent: android.content.Intent) {
        super.onNewIntent(intent)
        // retry stays uninitialised when onCreate returned early, so the check must come first. A
        // new intent while the retry panel shows acts like a tap on its button.
        if (::retry.isInitialized && retry.visibility == View.VISIBLE) {
            findViewById<View>(R.id.paywallRetryButton).performClick()
        }
    }

    private fun showPaywall() {
        if (!Dornetia.initialized) {
            paywallUnavailable()
            return
        }

        val handler = PaywallPresentationHandler().apply {
            // Dornetia callbacks may arrive off the main thread, so UI work is posted with
            // runOnUiThread.
            onDismiss { _, result ->
                runOnUiThread { paywallClosed(result) }
            }
            onSkip { reason ->
                runOnUiThread { paywallSkipped(reason) }
            }
            onError { error ->
                Log.e(TAG, "Dornetia couldn't show the paywall", error)
                FirebaseCrashlytics.getInstance().recordException(error)
                runOnUiThread { paywallUnavailable() }
            }
        }

        Dornetia.instance.register(
            placement = if (isForced) PLACEMENT_ONBOARDING else PLACEMENT_DEFAULT,
            handler = handler,
        )
    }

    private fun paywallClosed(result: PaywallResult) {
        when (result) {
            is PaywallResult.Purchased -> purchaseSuccessful(false)
            is PaywallResult.Restored -> purchaseSuccessful(true)
            is PaywallResult.Declined -> if (isForced) showRetry(true) else exitPaywall()
        }
    }

    private fun paywallSkipped(reason: PaywallSkippedReason) {
        when (reason) {
            is PaywallSkippedReason.UserIsSubscribed -> {
                if (isForced) completeOnboarding() else exitPaywall()
            }
            else -> {
                Log.w(TAG, "Dornetia skipped the paywall: $reason")
                paywallUnavailable()
            }
        }
    }

    private fun paywallUnavailable() {
        // Callbacks can arrive after the activity began finishing, so it must not touch views or
        // start screens then.
        if (isFinishing || isDestroyed) return
        if (isForced) showRetry(false) else {
            Toast.makeText(applicationContext, "Unable to fetch purchase options", Toast.LENGTH_LONG).show()
            exitPaywall()
        }
    }

    private fun showRetry(waitingForTrial: Boolean) {
        if (isFinishing || isDestroyed) return
        findViewById<TextView>(R.id.paywallRetryTitle).text =
            if (waitingForTrial) "Your free trial is waiting" else "We couldn't load your free trial"
        findViewById<TextView>(R.id.paywallRetryMessage).text =
            if (waitingForTrial) "Start your free trial to unlock every meditation, sleep story and soundscape." else "Check your internet connection and try again."
        findViewById<TextView>(R.id.paywallRetryLabel).text =
            if (waitingForTrial) "Continue" else "Try again"
        retry.visibility = View.VISIBLE
    }

    private fun purchaseSuccessful(isRestore: Boolean) {
        if (isFinishing || isDestroyed) return
        // Premium status is checked again rather than trusting the Purchased or Restored result
        // alone.
        if (Subscriptions.isPremium) {
            if (isForced) completeOnboarding() else {
                startActivity(android.content.Intent(applicationContext, PaywallSuccessActivity::class.java))
                exitPaywall()
            }
        } else {
            Toast.makeText(
                applicationContext,
                if (isRestore) "No active subscriptions to restore" else "There was an error, please try again",
                Toast.LENGTH_LONG,
            ).show()
            if (isForced) showRetry(true) else exitPaywall()
        }
    }

    private fun completeOnboarding() {
        // If applicationPrefs is null the flag is not saved, but MainActivity still starts.
        AppClass.applicationPrefs?.edit()?.putBoolean("onboarding_complete", true)?.apply()
        startActivity(android.content.Intent(applicationContext, MainActivity::class.java))
        finish()
    }

    private fun exitPaywall() {
        // In onboarding MainActivity is started before finishing; otherwise it only finishes.
        if (isForced) startActivity(android.content.Intent(applicationContext, MainActivity::class.java))
        finish()
    }

    override fun onPause() {
        super.onPause()
        // Plays the closing animation only when finishing, not on an ordinary pause.
        if (isFinishing) overridePendingTransition(R.anim.no_change_anim, R.anim.fade_out_slide_down)
    }

    override fun onDestroy() {
        MainActivity.goingForward = false
        super.onDestroy()
    }

    companion object {
        private const val TAG = "Paywall"
        private const val PLACEMENT_DEFAULT = "premium_paywall"
        private const val PLACEMENT_ONBOARDING = "onboarding_paywall"
    }
}
