/*
 * Draws a grid of dim dots, one per night, plus a gold dot after them with a label underneath. The
 * column count depends on how many dots there are, and the measured height follows from the rows
 * and the cell size. fill() runs two animators. The first raises `shown` to fade dots in one after
 * another, and the second raises `lit` to bring up the extra dot. When `still` is set, both values
 * start at their end states and fill() does nothing.
 */
package org.valravel.deepmeditation.Onboarding

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.Shader
import android.view.animation.LinearInterpolator
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * A grid of dots, one for each of [count] nights, plus one more for the next
 * night, lit last in gold and labelled with [nextLabel].
 */
internal class NightsView @JvmOverloads constructor(
    context: Context,
    private val count: Int,
    private val nextLabel: String,
) : LivingView(context) {

    // Wider grids for larger counts keep the dots a comfortable size.
    private val columns = when {
        // For example, count 30 gives 7 columns and ceil(31/7) = 5 rows.
        count <= 30 -> 7
        count <= 120 -> 15
        else -> 21
    }
    /**
     * The +1 leaves room for the extra dot.
     */
    private val rows = ceil((count + 1).toFloat() / columns).toInt()

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mark = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    private var shown = if (still) count.toFloat() else 0f
    private var lit = if (still) 1f else 0f

    /**
     * For example, count 100 gives 1200 + 500 = 1700 ms, and the total never exceeds 2700 ms.
     */
    val fillDuration: Long get() = (900L + count * 3L).coerceAtMost(2200L) + 500L

    init {
        SpaFonts.redrawOnLoad(this)
        contentDescription = "$count dots, one for each, and one more lit for ${nextLabel.lowercase()}"
    }

    /**
     * A cell is the width divided evenly among the columns, capped at 34dp.
     */
    private fun cell(width: Int): Float = minOf(width / columns.toFloat(), dp(34f))

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val w = MeasureSpec.getSize(widthMeasureSpec)
        // The extra 30dp below the rows holds the label.
        setMeasuredDimension(w, (rows * cell(w) + dp(30f)).roundToInt())
    }

    /** Counts the dots in with light ticks, then lights the next one. */
    fun fill() {
        if (still) return
        var every = 0
        val earlier = ValueAnimator.ofFloat(0f, count.toFloat()).apply {
            // The dot count finishes 500 ms before fillDuration ends, and the gold dot starts 100
            // ms after that.
            duration = (fillDuration - 500L)
            interpolator = LinearInterpolator()
            addUpdateListener {
                shown = it.animatedValue as Float
                // `step` climbs from 0 to 8, so a tick fires at each eighth of the count.
                val step = (shown / count * 8f).toInt()
                if (step > every) { every = step; Haptics.tick(this@NightsView) }
                invalidate()
            }
        }
        earlier.start()
        ValueAnimator.ofFloat(0f, 1f).apply {
            startDelay = fillDuration - 400L
            duration = 600L
            interpolator = Ease.out
            addUpdateListener {
                lit = it.animatedValue as Float
                invalidate()
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(a: Animator) {
                    Haptics.success(this@NightsView)
                }
            })
        }.start()
    }

    override fun onDraw(canvas: Canvas) {
        val c = cell(width)
        val left = (width - columns * c) / 2f
        val r = c * 0.27f

        paint.style = Paint.Style.FILL
        for (i in 0 until count) {
            // Dot i fades in as `shown` passes from i to i+1. Once one dot is unlit, every later
            // dot is too, so the loop stops there.
            val a = (shown - i).coerceIn(0f, 1f)
            if (a <= 0f) break
            val cx = left + (i % columns + 0.5f) * c
            val cy = (i / columns + 0.5f) * c
            paint.color = Spa.alpha(Spa.moon, 0.32f * a)
            canvas.drawCircle(cx, cy, r, paint)
        }

        if (lit > 0f) {
            // The extra dot sits at index count. With count 30 and 7 columns, that is column 2 of
            // row 4.
            val i = count % columns
            val cx = left + (i + 0.5f) * c
            val cy = (count / columns + 0.5f) * c
            // The next night's dot breathes unless the view is still.
            val quiet = if (still) 1f else (0.85f + 0.15f * sin(time * 2.4f)).toFloat()
            paint.color = 0xFFFFFFFF.toInt()
            paint.shader = RadialGradient(cx, cy, max(1f, r * 3.4f * quiet),
                Spa.alpha(Spa.gold, 0.55f * lit), 0, Shader.TileMode.CLAMP)
            canvas.drawCircle(cx, cy, r * 3.4f * quiet, paint)
            paint.shader = null
            paint.color = Spa.alpha(Spa.gold, lit)
            canvas.drawCircle(cx, cy, r * (1f + lit * 0.25f), paint)

            mark.typeface = SpaFonts.typeface(Face.SANS_BOLD)
            mark.textSize = dp(10f)
            mark.letterSpacing = 0.18f
            mark.color = Spa.alpha(Spa.gold, lit)
            // Keeps the centred label at least 30dp inside the grid's edges.
            val tx = cx.coerceIn(left + dp(30f), left + columns * c - dp(30f))
            canvas.drawText(nextLabel, tx, cy + c / 2f + dp(16f), mark)
            // Frames keep coming only while the gold dot is showing.
            keepAlive()
        }
    }
}
