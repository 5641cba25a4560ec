/*
 * Draws a line across the view that begins as fast, mixed ripples on the left and settles into a
 * slow sine wave on the right. It is revealed left to right as `drawn` goes from 0 to 1. Unless
 * `still` is set, a coroutine started while the view is attached waits 300 ms and then runs a 2.6
 * s animator that updates `drawn` and invalidates. With `still` set, the whole line shows from the
 * start. `shape` gives the normalised height at position t, and onDraw samples it to build the
 * path and place a dot at the tip.
 */
package org.valravel.deepmeditation.Onboarding

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader

import androidx.core.graphics.ColorUtils

import kotlinx.coroutines.delay

import kotlin.math.PI
import kotlin.math.sin

/**
 * A jagged, tense line that eases into slow, even waves as it is drawn across the view.
 */
@SuppressLint("ViewConstructor")
class CalmLineView(context: Context) : LivingView(context) {

    private var drawn = if (still) 1f else 0f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val text = Paint(Paint.ANTI_ALIAS_FLAG)
    private val path = Path()

    init {
        SpaFonts.redrawOnLoad(this)
        contentDescription = "A tense, jagged line easing into slow, even breaths"
        if (!still) {
            whileAttached {
                delay(300)
                ValueAnimator.ofFloat(0f, 1f).apply {
                    duration = 2600L
                    interpolator = Ease.inOut
                    addUpdateListener {
                        drawn = it.animatedValue as Float
                        invalidate()
                    }
                    start()
                }
            }
        }
    }

    private fun shape(t: Float): Float {
        // Ramps from 0 to 1 as t goes from 0.25 to 0.75; for example, t = 0.5 gives 0.5, so the
        // tense and calm parts are each at half weight.
        val calm = ((t - 0.25f) / 0.5f).coerceIn(0f, 1f)
        // The three sine weights add up to 1, so the tense part stays within ±0.9 before it fades
        // by (1 - calm).
        val tense = (
            0.55f * sin(t * 61f) +
                0.30f * sin(t * 137f + 1f) +
                0.15f * sin(t * 23f)
            ) * (1f - calm) * 0.9f
        // Gives 2.2 full cycles over t from 0 to 1, at 0.75 height once fully calm.
        val breath = sin(t * 2f * PI.toFloat() * 2.2f) * calm * 0.75f
        return tense + breath
    }

    override fun onDraw(canvas: Canvas) {
        val x0 = dp(20f)
        val x1 = width - dp(20f)
        val amp = dp(48f)
        // The line is centred in the band from dp(48) down to height - dp(24), and swings by half
        // that band's height.
        val mid = (amp + (height - dp(24f))) / 2f
        val amplitude = ((height - dp(24f)) - amp) / 2f
        text.typeface = SpaFonts.typeface(Face.SANS_BOLD)
        text.textSize = dp(10f)
        text.letterSpacing = 0.18f
        text.textAlign = Paint.Align.LEFT
        text.color = Spa.gold
        canvas.drawText("TENSE", x0, dp(30f), text)
        text.textAlign = Paint.Align.RIGHT
        text.color = Spa.alpha(Spa.accent, drawn.coerceIn(0f, 1f))
        canvas.drawText("SETTLED", x1, dp(30f), text)

        path.reset()
        val steps = 220
        var tx = x0
        var ty = mid
        // Index of the last sample to draw; for example, drawn = 0.5 gives 110 of 220 steps, the
        // left half.
        val done = (drawn * steps).toInt()
        for (i in 0..done) {
            val t = i / steps.toFloat()
            tx = x0 + (x1 - x0) * t
            ty = mid - shape(t) * amplitude
            if (i == 0) path.moveTo(tx, ty) else path.lineTo(tx, ty)
        }

        paint.style = Paint.Style.STROKE
        paint.strokeWidth = dp(2f)
        paint.strokeJoin = Paint.Join.ROUND
        paint.strokeCap = Paint.Cap.ROUND
        paint.color = 0xFFFFFFFF.toInt()
        paint.shader = LinearGradient(x0, 0f, x1, 0f, Spa.gold, Spa.accent, Shader.TileMode.CLAMP)
        canvas.drawPath(path, paint)
        paint.shader = null

        // tx and ty still hold the last sampled point, so the dot sits at the line's leading end
        // and takes the gradient's colour at that point.
        if (drawn > 0f) {
            val tip = ColorUtils.blendARGB(Spa.gold, Spa.accent, drawn)
            paint.style = Paint.Style.FILL
            paint.color = Spa.alpha(tip, 0.3f)
            canvas.drawCircle(tx, ty, dp(9f), paint)
            paint.color = tip
            canvas.drawCircle(tx, ty, dp(4f), paint)
        }
    }
}
