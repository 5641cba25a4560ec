package org.valravel.deepmeditation.Onboarding

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import androidx.core.graphics.ColorUtils
import kotlin.math.roundToInt

object Spa {
    // Backdrop gradient stops.
    val night = 0xFF070C24.toInt()
    val nightMid = 0xFF0C1640.toInt()
    val nightTop = 0xFF17286E.toInt()

    val ink = 0xFFF2F4FF.toInt() //Text and marks on the backdrop.
    //Translucent tints of ink.
    val haze = alpha(ink, 0.68f)
    val faint = alpha(ink, 0.38f)
    val panel = alpha(ink, 0.07f)
    val hairline = alpha(ink, 0.14f)

    val accent = 0xFF8C9EFF.toInt()
    val accentDeep = 0xFF3D4FD6.toInt() //A darker accent
    val gold = 0xFFFFCF73.toInt()

    val moon = 0xFFDCE3FF.toInt()
    val lavender = 0xFFB8A1FF.toInt()
    val sky = 0xFF6FB4FF.toInt()
    val paper = 0xFFF5F6FC.toInt()
    val print = 0xFF10183A.toInt()

    fun alpha(color: Int, fraction: Float): Int {
        // The fraction is clamped to 0..1, then scaled to 0..255: 0.68 gives 173 and 0.18 gives
        // 46.
        return ColorUtils.setAlphaComponent(color, (fraction.coerceIn(0f, 1f) * 255).roundToInt())
    }

    fun backdrop(): Drawable {
        // Colours run top to bottom, so nightTop sits at the top edge and night at the bottom.
        return GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
            intArrayOf(nightTop, nightMid, night))
    }
}
