/*
 * Draws a 24 dp ring that, when checked, fills with the accent colour and shows a tick. Both are
 * driven by `progress` moving between 0 and 1. `setChecked` is the only way to change the state.
 * It cancels any running animator, then either jumps or animates `progress`. onDraw derives the
 * fill radius and the tick's opacity from `progress`. The view is hidden from accessibility
 * services.
 */
package org.valravel.deepmeditation.Onboarding

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.LinearLayout

import kotlin.math.roundToInt

/** A selectable circle that fills and shows a tick when checked. */
class CheckRing(context: Context) : View(context) {

    var checked = false
        private set
    private var progress = 0f
    private var animator: ValueAnimator? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val check = Path()

    init {
        layoutParams = LinearLayout.LayoutParams(dp(24), dp(24))
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
    }

    fun setChecked(value: Boolean, animated: Boolean) {
        // An unchanged value is ignored only while no animator has been created; otherwise the
        // call goes ahead and re-targets from the current progress.
        if (value == checked && animator == null) return
        checked = value
        animator?.cancel()
        val target = if (value) 1f else 0f
        if (!animated || reduceMotion(context)) {
            progress = target
            invalidate()
            return
        }
        // Starting from the current progress lets a reversal part-way through continue without a
        // jump.
        animator = ValueAnimator.ofFloat(progress, target).apply {
            duration = 320L
            // When checking, the overshoot pushes progress briefly above 1.
            interpolator = if (value) OvershootInterpolator(1.6f) else Ease.out
            addUpdateListener {
                progress = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        val cx = width / 2f
        val cy = height / 2f
        val r = minOf(width, height) / 2f - dp(1f)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = dp(1.5f)
        paint.color = Spa.alpha(Spa.ink, 0.25f)
        canvas.drawCircle(cx, cy, r, paint)
        if (progress <= 0f) return
        paint.style = Paint.Style.FILL
        paint.color = Spa.accent
        // Capping at 1.15 lets the overshoot swell the fill slightly past the ring, but no
        // further.
        canvas.drawCircle(cx, cy, r * progress.coerceAtMost(1.15f), paint)
        // Tick.
        check.reset()
        check.moveTo(cx - r * 0.42f, cy + r * 0.02f)
        check.lineTo(cx - r * 0.10f, cy + r * 0.34f)
        check.lineTo(cx + r * 0.46f, cy - r * 0.30f)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = dp(2f)
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeJoin = Paint.Join.ROUND
        paint.color = Spa.night
        // Clamped so that overshoot values above 1 cannot push alpha above 255.
        paint.alpha = (255 * progress.coerceIn(0f, 1f)).roundToInt()
        canvas.drawPath(check, paint)
        paint.alpha = 255
    }
}
