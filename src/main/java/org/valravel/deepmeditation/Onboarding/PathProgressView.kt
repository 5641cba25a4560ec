/*
 * Draws a horizontal progress track whose fill point follows a stored fraction. setProgress sets
 * that fraction, either at once or through a 600 ms animator, and each change invalidates the view
 * so onDraw repaints. The fraction is expected between 0 and 1, since it is announced as value ×
 * 100 percent. onDraw insets the track 12dp on each side and draws faint dots past the fill point,
 * a gradient bar up to it, a ring at the track end, and a glowing lotus centred on the fill point.
 */
package org.valravel.deepmeditation.Onboarding

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.view.View
import kotlin.math.max
import kotlin.math.roundToInt

import org.valravel.deepmeditation.R

/** Pill-and-dot progress with a lotus at the fill head. */
class PathProgressView(context: Context) : View(context) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val lotus = tinted(context, R.drawable.ob_ic_spa, Spa.ink)
    private var progress = 0f
    private var animator: ValueAnimator? = null

    fun setProgress(value: Float, animated: Boolean) {
        // Cancels any running animation first so its update listener can't overwrite the new
        // value.
        animator?.cancel()
        // For example, 0.375 is announced as 38 percent, because 37.5 rounds up.
        contentDescription = "${(value * 100).roundToInt()} percent through setup"
        val ctx = context
        // Jumps straight to the value when animation is not requested or reduceMotion reports true
        // for this context.
        if (!animated || reduceMotion(ctx)) {
            progress = value
            invalidate()
            return
        }
        // Starts from the current progress, so an interrupted animation carries on from where it
        // stopped.
        ValueAnimator.ofFloat(progress, value).apply {
            duration = 600
            interpolator = Ease.out
            addUpdateListener { progress = it.animatedValue as Float; invalidate() }
            start()
            animator = this
        }
    }

    override fun onDraw(canvas: Canvas) {
        // If 12dp is 36px and the view is 200px wide, span is 128px, and progress 0.5 puts fillEnd
        // at 36 + 64 = 100px.
        val insetPx = dp(this, 12f); val span = max(0f, width - insetPx * 2)
        val fillEnd = insetPx + span * progress; val cy = height / 2f
        // Dots
        paint.style = Paint.Style.FILL; paint.shader = null
        paint.color = Spa.alpha(Spa.ink, 0.22f)
        var x = insetPx
        // Places dots every 7dp from the left inset to the track end, drawing only those past
        // fillEnd so the filled bar replaces them.
        while (x <= insetPx + span) { if (x > fillEnd) canvas.drawCircle(x, cy, dp(this, 1.1f), paint); x += dp(this, 7f) }
        if (span * progress > 0) {
            paint.color = Color.WHITE
            paint.shader = LinearGradient(insetPx, 0f, fillEnd, 0f, Spa.alpha(Spa.accent, 0f), Spa.accent, Shader.TileMode.CLAMP)
            canvas.drawRoundRect(insetPx, cy - dp(this, 1f), fillEnd, cy + dp(this, 1f), dp(this, 1f), dp(this, 1f), paint)
            paint.shader = null
        }
        // End ring
        paint.style = Paint.Style.STROKE; paint.strokeWidth = dp(this, 1.5f); paint.color = Spa.alpha(Spa.ink, 0.4f)
        canvas.drawCircle(insetPx + span, cy, dp(this, 4.5f), paint)
        // Lotus head with glow
        paint.style = Paint.Style.FILL; paint.color = Color.WHITE
        // Draws a 16dp glow that fades from 70% accent to transparent around the fill head; it is
        // drawn even at zero progress.
        paint.shader = RadialGradient(fillEnd, cy, dp(this, 16f), Spa.alpha(Spa.accent, 0.7f), Color.TRANSPARENT, Shader.TileMode.CLAMP)
        canvas.drawCircle(fillEnd, cy, dp(this, 16f), paint)
        paint.shader = null
        // Sizes the lotus as an 18dp square centred on the fill head; when lotus is null, both
        // calls are skipped.
        val half = dp(this, 9).toFloat()
        lotus?.setBounds((fillEnd - half).roundToInt(), (cy - half).roundToInt(), (fillEnd + half).roundToInt(), (cy + half).roundToInt())
        lotus?.draw(canvas)
    }
}
