/*
 * Draws a centred stack of rounded, shaded stones, one per label, above an oval ground shadow.
 * Each stone falls from above the view into its resting place. How far each stone has fallen is
 * kept in `landed`. `stack()` starts one delayed animator per stone; each animator writes its own
 * slot and invalidates. `onDraw` reads every slot to place, tilt and fade that stone. When
 * reduceMotion is on, every slot starts at 1 and `stack()` returns at once, so the finished cairn
 * shows straight away.
 */
package org.valravel.deepmeditation.Onboarding

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.RectF
import android.graphics.Shader
import android.view.View
import android.view.animation.AccelerateInterpolator

import androidx.core.graphics.ColorUtils

import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.roundToInt

/**
 * A cairn of labelled stones that drop onto one another, one after the other.
 */
@SuppressLint("ViewConstructor")
class CairnView(context: Context, private val labels: List<String>) : View(context) {

    /**
     * One fall fraction per stone: 0 means not yet shown and 1 means resting; onDraw skips any
     * stone still at 0.
     */
    private val landed = FloatArray(labels.size) { if (reduceMotion(context)) 1f else 0f }
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val text = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    private val rect = RectF()

    // Stone geometry, then per-stone tilt, sideways shift and tone.
    private val stoneHeight = dp(46f)
    /**
     * Each stone sinks this far into the stone beneath it, so every stone adds stoneHeight -
     * overlap to the stack.
     */
    private val overlap = dp(3f)
    private val ground = dp(34f)
    /**
     * The tilt, shift and tone arrays each hold eight entries and are indexed modulo their size,
     * so a ninth label reuses the first stone's look.
     */
    private val tilts = floatArrayOf(-2.2f, 1.8f, -1.3f, 2.4f, -2.0f, 1.4f, -2.6f, 1.1f)
    private val shifts = floatArrayOf(0f, 6f, -7f, 5f, -5f, 7f, -4f, 3f)
    private val tones = intArrayOf(
        0xFF4C5680.toInt(), 0xFF5E6892.toInt(), 0xFF454E75.toInt(), 0xFF6A73A0.toInt(),
        0xFF545E89.toInt(), 0xFF636A92.toInt(), 0xFF4A5379.toInt(), 0xFF6E77A2.toInt(),
    )

    init {
        SpaFonts.redrawOnLoad(this)
        contentDescription = "A stack of stones: ${labels.joinToString(", ")}"
    }

    /** Total time (ms) for every stone to land, plus a short pause. */
    val stackDuration: Long get() = labels.size * 420L + 300L

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // Example for three labels: 24 + 3 × (46 − 3) + 3 + 34 = 190 dp. That is the top margin,
        // the stacked stones, one overlap added back, and the ground band.
        val height = dp(24f) + labels.size * (stoneHeight - overlap) + overlap + ground
        setMeasuredDimension(width, height.roundToInt())
    }

    /** Drops the stones onto one another, in order, each with a thud. */
    fun stack() {
        if (reduceMotion(context)) return
        repeat(labels.size) { i ->
            ValueAnimator.ofFloat(0f, 1f).apply {
                duration = 460L
                // Starts are 420 ms apart but each fall lasts 460 ms, so one stone is still
                // landing for 40 ms after the next begins. stackDuration uses the same 420 ms
                // step.
                startDelay = (i * 420L)
                interpolator = AccelerateInterpolator(1.7f)
                addUpdateListener {
                    landed[i] = it.animatedValue as Float
                    invalidate()
                }
                addListener(object : AnimatorListenerAdapter() {
                    // Fires once per stone, as that stone's own animator ends.
                    override fun onAnimationEnd(animation: Animator) = Haptics.thud(this@CairnView)
                })
                start()
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        val cx = width / 2f
        val groundTop = height - ground

        // Ground shadow and rim.
        paint.style = Paint.Style.FILL
        paint.color = 0xFFFFFFFF.toInt()
        // The opaque white paint colour lets the gradient draw at full strength. The gradient runs
        // from 45% black at its centre, dp(6) below the ground top, to transparent at 0.45 of the
        // view width.
        paint.shader = RadialGradient(cx, groundTop + dp(6f), width * 0.45f, Spa.alpha(0xFF000000.toInt(), 0.45f), 0, Shader.TileMode.CLAMP)
        rect.set(cx - width * 0.45f, groundTop - dp(4f), cx + width * 0.45f, groundTop + dp(16f))
        canvas.drawOval(rect, paint)
        paint.shader = null
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = dp(1f)
        paint.color = Spa.alpha(Spa.ink, 0.08f)
        rect.set(cx - width * 0.42f, groundTop + dp(2f), cx + width * 0.42f, groundTop + dp(22f))
        canvas.drawOval(rect, paint)

        text.typeface = SpaFonts.typeface(Face.SANS_BOLD)
        val baseWidth = width * 0.84f
        repeat(labels.size) { i ->
            val land = landed[i]
            // Stones whose animation has not started are not drawn at all.
            if (land <= 0f) return@repeat
            text.textSize = dp(13.5f)
            // Stones narrow by 14% per level from 84% of the view width. A stone is never narrower
            // than its label plus 48 dp and never wider than the view. For example, on a 400 px
            // view, stone 2 is 336 × 0.86² ≈ 248 px unless its label needs more room.
            val w = min(max(baseWidth * 0.86f.pow(i), text.measureText(labels[i]) + dp(48f)), width.toFloat())
            // Stone i rests i steps of (stoneHeight - overlap) above the top of the ground band.
            val resting = groundTop - i * (stoneHeight - overlap) - stoneHeight
            val start = -stoneHeight * 1.5f
            // Moves linearly from 1.5 stone heights above the view's top edge (land 0) to the
            // resting top (land 1).
            val top = start + (resting - start) * land
            val mx = cx + dp(shifts[i % shifts.size])
            val tone = tones[i % tones.size]
            canvas.save()
            // The tilt scales with land, so a stone starts level and reaches its full tilt on
            // landing. It turns about the stone's centre.
            canvas.rotate(tilts[i % tilts.size] * land, mx, top + stoneHeight / 2)
            paint.alpha = 255 // Reset: the previous stone may have left this paint at a low alpha.
            // Contact shadow.
            paint.style = Paint.Style.FILL
            paint.color = Spa.alpha(0xFF000000.toInt(), 0.3f * land)
            rect.set(mx - w * 0.46f, top + stoneHeight - dp(6f), mx + w * 0.46f, top + stoneHeight + dp(3f))
            canvas.drawOval(rect, paint)
            // Rock body.
            rect.set(mx - w / 2, top, mx + w / 2, top + stoneHeight)
            paint.color = 0xFFFFFFFF.toInt()
            paint.shader = LinearGradient(
                0f, top, 0f, top + stoneHeight,
                intArrayOf(
                    ColorUtils.blendARGB(tone, 0xFFFFFFFF.toInt(), 0.22f),
                    tone,
                    ColorUtils.blendARGB(tone, 0xFF000000.toInt(), 0.35f),
                ),
                floatArrayOf(0f, 0.45f, 1f), Shader.TileMode.CLAMP,
            )
            // Set after the shader, so it fades the gradient body. The body is fully opaque once
            // land reaches 1/3.
            paint.alpha = (255 * minOf(1f, land * 3f)).roundToInt()
            canvas.drawRoundRect(rect, stoneHeight / 2f, stoneHeight / 2f, paint)
            paint.shader = null
            // Label.
            text.color = Spa.alpha(Spa.ink, 0.92f * minOf(1f, land * 3f))
            // Subtracting half of (descent + ascent) places the text's vertical middle on the
            // stone's centre line.
            canvas.drawText(labels[i], mx, top + stoneHeight / 2 - (text.descent() + text.ascent()) / 2, text)
            // Undoes this stone's rotation so the next stone is drawn unrotated.
            canvas.restore()
        }
    }
}
