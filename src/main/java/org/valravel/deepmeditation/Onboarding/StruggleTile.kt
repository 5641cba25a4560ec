package org.valravel.deepmeditation.Onboarding

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.graphics.ColorUtils

/** One of the eight struggle choices: glyph, title and a check ring, on a pick
    background that animates between its idle and picked looks. */
internal class StruggleTile(context: Context, struggle: Struggle) : LinearLayout(context) {
    /**
     * The pick background's arguments, like every other size here, are in dp so the tile scales
     * with screen density.
     */
    private val pick = PickBackground(dp(18f), dp(1f), dp(1.5f), true)
    private val ring = CheckRing(context)
    private val glyph = ImageView(context)
    private val title = context.label(struggle.title, 15f, Spa.ink, Face.SANS_BOLD).apply { maxLines = 2 }

    init {
        orientation = VERTICAL
        val pad = dp(14)
        setPadding(pad, pad, pad, pad)
        background = pick
        isClickable = true
        isFocusable = true
        pressScale()

        val top = LinearLayout(context).apply { orientation = HORIZONTAL }
        glyph.setImageResource(struggle.icon)
        glyph.imageTintList = ColorStateList.valueOf(Spa.accent)
        top.addView(glyph, linear(dp(28), dp(28)))
        // A zero-width spacer with weight 1 takes the free space, pushing the ring to the far
        // right of the glyph row.
        top.addView(View(context), linear(0, 1, 1f))
        top.addView(ring)
        addView(top, linear())
        addView(title, linear(top = dp(12)))

        contentDescription = struggle.title
    }

    /** Pick or clear the tile: the background animates, the ring checks, and the
        glyph darkens its tint, grows and tilts. */
    fun setPicked(picked: Boolean, animated: Boolean) {
        pick.animatePick(picked, this, animated)
        ring.setChecked(picked, animated)
        // Mirrors the pick into the view's selected state, which selector drawables and
        // accessibility read.
        isSelected = picked
        // A picked glyph is tinted 35% of the way from the accent toward ink.
        val tint = if (picked) ColorUtils.blendARGB(Spa.accent, Spa.ink, 0.35f) else Spa.accent
        glyph.imageTintList = ColorStateList.valueOf(tint)
        val scale = if (picked) 1.14f else 1f
        val turn = if (picked) -10f else 0f
        // Reduced motion and unanimated calls both jump straight to the final scale and tilt.
        if (animated && !context.reduceMotion()) {
            glyph.animate().scaleX(scale).scaleY(scale).rotation(turn)
                .setDuration(360).setInterpolator(OvershootInterpolator(2.4f)).start()
        } else {
            glyph.scaleX = scale
            glyph.scaleY = scale
            glyph.rotation = turn
        }
    }
}
