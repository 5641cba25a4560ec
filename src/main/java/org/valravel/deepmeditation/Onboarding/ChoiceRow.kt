package org.valravel.deepmeditation.Onboarding

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout

/** One answer of a single-choice quiz page: icon, title and a check ring on a pick background. */
@SuppressLint("ViewConstructor")
internal class ChoiceRow(context: Context, option: ChoiceOption) : LinearLayout(context) {
    private val pick = PickBackground(dp(16f), dp(1f), dp(1.5f), false)
    private val ring = CheckRing(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setPadding(dp(16), dp(14), dp(16), dp(14))
        background = pick
        isClickable = true
        isFocusable = true
        pressScale()
        addView(context.icon(option.icon, Spa.accent), linear(dp(24), dp(24)))
        addView(context.label(option.title, 16f, Spa.ink, Face.SANS_SEMI), linear(0, WRAP, 1f, start = dp(14)))
        addView(ring)
        contentDescription = option.title
    }

    /** Picks or clears the row: the background and the ring follow. */
    fun setPicked(picked: Boolean, animated: Boolean) {
        pick.animatePick(picked, this, animated)
        ring.setChecked(picked, animated)
        isSelected = picked
    }
}
