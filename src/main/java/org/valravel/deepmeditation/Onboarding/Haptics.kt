package org.valravel.deepmeditation.Onboarding

import android.view.HapticFeedbackConstants
import android.view.View

/** Short haptic cues played through the view, so they follow the system's touch-feedback setting. */
internal object Haptics {
    /** A heavy landing. */
    fun thud(view: View) {
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
    }

    /** A light count step. */
    fun tick(view: View) {
        view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
    }

    /** A finished moment. */
    fun success(view: View) {
        view.performHapticFeedback(HapticFeedbackConstants.CONFIRM)
    }
}
