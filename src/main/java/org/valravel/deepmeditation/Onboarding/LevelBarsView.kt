/*
 * Draws four rounded bars standing on the bottom edge whose heights swing with the clock from
 * LivingView. Each bar follows its own sine speed and phase, both shifted by seed, so instances
 * with different seeds move differently. keepAlive then requests the next frame.
 */
package org.valravel.deepmeditation.Onboarding

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.sin

internal class LevelBarsView(context: Context, private val color: Int, private val seed: Int) : LivingView(context) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()

    init {
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
    }

    override fun onDraw(canvas: Canvas) {
        val gap = dp(2.5f)
        // Three gaps sit between four bars, and the rest of the width is split evenly.
        val barWidth = (width - gap * 3f) / 4f
        val time = time
        paint.color = color

        for (index in 0..3) {
            val wave = abs(sin((time * (2.1f + ((index + seed) % 3) * 0.7f) + index * 1.3f + seed).toDouble())).toFloat()
            // The height runs from 25% to 100% of the view but never drops below barWidth, so the
            // barWidth/2 corner radius always fits.
            val height = max(barWidth, this.height.toFloat() * (0.25f + wave * 0.75f))
            val x = index * (barWidth + gap)
            rect.set(x, this.height - height, x + barWidth, this.height.toFloat())
            canvas.drawRoundRect(rect, barWidth / 2f, barWidth / 2f, paint)
        }

        keepAlive()
    }
}
