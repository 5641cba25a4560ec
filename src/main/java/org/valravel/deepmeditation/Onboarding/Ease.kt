package org.valravel.deepmeditation.Onboarding

import android.view.animation.PathInterpolator

/** The two easing curves the onboarding animates with. */
internal object Ease {
    /** Starts fast and settles gently. */
    val out = PathInterpolator(0.16f, 1f, 0.3f, 1f)
    /** Eases in and out, for sweeps and drawn lines. */
    val inOut = PathInterpolator(0.65f, 0f, 0.35f, 1f)
}
