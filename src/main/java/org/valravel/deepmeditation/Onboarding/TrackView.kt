package org.valravel.deepmeditation.Onboarding

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View

/** A static slider track, optionally with a round knob, drawn in Spa's colours:
    accent fill up to the level, a faint ink track beyond. Hidden from
    accessibility. */
internal class TrackView(
    context: Context,
    private val level: Float,
    private val knob: Boolean = false,
) : View(context) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
    }

    override fun onDraw(canvas: Canvas) {
        val cy = height / 2f
        // The track is inset by the knob's radius, so a knob at either end stays inside the view.
        val left = if (knob) dp(6f) else 0f
        val right = width - left
        // Level is a fraction of the span between the insets; at 0.25 the fill covers a quarter of
        // it.
        val at = left + (right - left) * level
        // Round caps extend half the stroke width beyond each end.
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeWidth = dp(3f)
        paint.color = Spa.alpha(Spa.ink, 0.14f)
        canvas.drawLine(left, cy, right, cy, paint)
        paint.color = Spa.accent
        canvas.drawLine(left, cy, at, cy, paint)
        if (knob) {
            paint.color = Spa.ink
            canvas.drawCircle(at, cy, dp(6f), paint)
        }
    }
}
