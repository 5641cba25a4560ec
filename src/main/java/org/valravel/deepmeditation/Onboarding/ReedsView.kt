package org.valravel.deepmeditation.Onboarding

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View

/**
 * Reeds are drawn from a fixed seed in every onDraw, so the same clump appears on each redraw.
 */
class ReedsView(context: Context) : View(context) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Spa.print }

    init {
        //A purely decorative, aesthetically interesting image.
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
    }

    override fun onDraw(canvas: Canvas) {
        val stalk = dp(1f)
        var state = 99538362L
        var x = 0f

        while (x < width) {
            // A tiny linear-congruential generator: deterministic, so the same
            // clump faces you every time the screen turns.
            state = state * 6364136223846793005L + 1442695040888963407L

            // Bits 40–47 give 0..255, so a reed is half to full view height: 0 gives 0.5 × height,
            // 255 the full height.
            val height = this.height * (0.5f + 0.5f * ((state ushr 40) and 0xFF) / 255f)
            // The top bit picks a width of one or two stalks.
            val width = stalk * (1f + ((state ushr 62) and 0x1))
            canvas.drawRoundRect(x, this.height - height, x + width,
                this.height.toFloat(), width / 2, width / 2, paint)

            // The gap is 1.5 to 4.5 stalks and always positive, so x keeps growing and the loop
            // ends.
            x += width + stalk * (((state ushr 58) and 0x3) + 1.5f)
        }
    }
}
