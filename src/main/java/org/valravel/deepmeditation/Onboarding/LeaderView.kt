/*
 * Draws a decorative dotted line of small filled circles across the view's vertical center, hidden
 * from accessibility services.
 */
package org.valravel.deepmeditation.Onboarding

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View

internal class LeaderView(context: Context, private val color: Int, private val gap: Float = 4f) : View(context) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
    }

    override fun onDraw(canvas: Canvas) {
        paint.color = color
        val y = height / 2f
        var x = dp(1f)
        // Dots start at dp(1f) and stop before the right edge, so a zero width draws nothing.
        while (x < width) {
            canvas.drawCircle(x, y, dp(0.8f), paint)
            x += dp(gap)
        }
    }
}
