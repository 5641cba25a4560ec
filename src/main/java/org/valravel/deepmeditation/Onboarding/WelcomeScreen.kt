/*
 * Builds the welcome screen in code: a top column holds a logo-and-name row, a headline and a
 * subline. A full-width button is pinned to the bottom of the same frame. Its click calls onStart,
 * the screen's only behaviour. Each part is then handed to arrive with its own index.
 */
package org.valravel.deepmeditation.Onboarding

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import org.valravel.deepmeditation.R

/** The doors of the temple: brand, the welcome, and one step in. */
@SuppressLint("ViewConstructor")
class WelcomeScreen(context: Context, onStart: () -> Unit) : FrameLayout(context) {
    /**
     * Everything is built once here. The screen keeps no fields, only the onStart reference
     * captured by the click listener.
     */
    init {
        // Content column
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // There is no bottom padding. The column wraps its content, and the button is placed
            // separately by frame gravity.
            setPadding(dp(24), dp(20), dp(24), 0)
        }
        // Brand lockup
        content.addView(
            LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                addView(ImageView(context).apply {
                    setImageResource(R.drawable.logo_primary); imageTintList = ColorStateList.valueOf(Spa.accent)
                }, linear(dp(30), dp(30)))
                addView(
                    context.label("Deep Meditate", 20f, Spa.ink, Face.SERIF),
                    linear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, start = dp(10)),
                )
            },
        )
        // Headline
        val headline = context.label(
            "Your sanctuary for a busy mind", 44f,
            Spa.ink, Face.SERIF,
        )
        content.addView(headline, linear(top = dp(36)))
        val sub = context.label(
            "Meditation, sleep stories and breathing to help you feel like yourself again.",
            17f,
            Spa.alpha(Spa.ink, 0.8f), lineSpacing = 3f,
        )
        content.addView(sub, linear(top = dp(14)))
        // A soft shadow lifts both texts off the backdrop
        for (view in listOf(headline, sub)) {
            view.setShadowLayer(
                dp(12f), 0f, dp(1f),
                Spa.alpha(Color.BLACK, 0.55f),
            )
        }
        // The column is added first, so the later button draws above it if the two overlap on a
        // short screen.
        addView(content, frame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        // The one step in, anchored low
        val button = SpaButton(context, "Get started").apply { setOnClickListener { onStart() } }
        // The margins keep the button dp(16) above the bottom edge and inset dp(24) at each side,
        // matching the column's padding.
        addView(button, frame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM, bottom = dp(16), start = dp(24), end = dp(24)))
        // Staggered arrival of each part

        content.getChildAt(0).arrive(0)
        // The brand row, content's first child, takes index 0 on the line above. The indices
        // follow top-to-bottom order, and the button's 5 leaves a gap after the subline's 2.
        headline.arrive(1)
        sub.arrive(2)
        button.arrive(5)
    }
}
