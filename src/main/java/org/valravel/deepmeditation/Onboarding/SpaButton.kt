package org.valravel.deepmeditation.Onboarding

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.RippleDrawable
import android.view.Gravity
import android.widget.TextView

/**
 * The accent-coloured pill call-to-action button shared by every step.
 *
 *  - inactive → disabled and faded to 40% opacity
 *  - active   → enabled at full opacity
 */
class SpaButton(context: Context, title: String) : TextView(context) {

    init {
        text = title
        gravity = Gravity.CENTER
        textSize = 17f
        setTextColor(Spa.night)
        SpaFonts.apply(this, Face.SANS_BOLD)
        minHeight = dp(56)
        // Half of the 56dp minimum height, so at that height the ends are full semicircles.
        val radius = dp(28f)
        background = rounded(Spa.accent, radius)
        // The ripple mask is the same rounded shape, so the press ripple stays inside the pill
        // instead of filling the view's rectangle.
        foreground = RippleDrawable(
            ColorStateList.valueOf(Spa.alpha(Spa.night, 0.14f)),
            null,
            rounded(Color.WHITE, radius)
        )
        isClickable = true
        isFocusable = true
        pressScale()
    }

    /** Enables or disables the button, fading it to full or 40% opacity. */
    fun setActive(active: Boolean, animated: Boolean = true) {
        // Disabling also blocks clicks, so an inactive button ignores taps as well as looking
        // faded.
        isEnabled = active
        val target = if (active) 1f else 0.4f
        if (animated) animate().alpha(target).setDuration(200).start() else alpha = target
    }
}
