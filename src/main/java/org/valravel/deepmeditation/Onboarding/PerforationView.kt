/*
 * Draws a single dashed line across the full width at the vertical centre and hides the view from
 * accessibility services.
 */
package org.valravel.deepmeditation.Onboarding

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.view.View

/** Dashed horizontal line across the middle of the view. */
class PerforationView(context: Context) : View(context) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; color = Spa.alpha(Spa.print, 0.25f) }
    init { importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO }
    override fun onDraw(canvas: Canvas) {
        // Uses 5dp dashes and 5dp gaps, with the pattern starting at phase 0 from the left edge.
        paint.strokeWidth = dp(this, 1.5f); paint.pathEffect = DashPathEffect(floatArrayOf(dp(this, 5f), dp(this, 5f)), 0f)
        canvas.drawLine(0f, height / 2f, width.toFloat(), height / 2f, paint)
    }
}
