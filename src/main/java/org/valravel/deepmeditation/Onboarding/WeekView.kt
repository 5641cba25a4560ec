/*
 * Draws seven day dots on a line and fills them in turn as kept rises from 0 to 7. The integer
 * part of kept counts finished days, and the fraction is the next dot's progress. Unless reduced
 * motion is on, an animator drives kept, redraws each frame and gives a haptic tick per completed
 * day. With reduced motion, kept starts at 7.
 */
package org.valravel.deepmeditation.Onboarding

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.core.graphics.ColorUtils
import kotlinx.coroutines.delay

/** A seven-dot week: a gem for each of the seven days, kept in turn. */
@SuppressLint("ViewConstructor")
class WeekView(context: Context) : View(context) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val text = Paint(Paint.ANTI_ALIAS_FLAG)
    private val days = listOf("M", "T", "W", "T", "F", "S", "S")
    private var kept = if (reduceMotion(context)) 7f else 0f

    init {
        text.textAlign = Paint.Align.CENTER
        background = rounded(Spa.panel, dp(22f), Spa.hairline, dp(1))
        SpaFonts.redrawOnLoad(this)
        contentDescription = "A week of daily rituals, every day kept"
        if (!reduceMotion(context)) {
            whileAttached {
                delay(500)
                ValueAnimator.ofFloat(0f, 7f).apply {
                    // 2100 ms across seven days gives 300 ms per day at a steady rate.
                    duration = 2100
                    interpolator = LinearInterpolator()
                    // ref holds the last whole day ticked. At kept = 3.2, toInt gives 3 > 2, so
                    // one tick fires and ref becomes 3.
                    var ref = 0
                    addUpdateListener {
                        kept = it.animatedValue as Float
                        if (kept.toInt() > ref) { ref = kept.toInt(); Haptics.tick(this@WeekView) }
                        invalidate()
                    }
                    start()
                }
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        val pad = dp(18f)
        // The width minus the padding is split evenly, and each dot sits at the centre of its
        // slot.
        val slot = (width - pad * 2) / days.size
        val cy = dp(50f)
        val sz = minOf(slot * 0.34f, dp(17f))

        paint.style = Paint.Style.STROKE
        paint.strokeWidth = dp(2f)
        paint.color = Spa.hairline
        canvas.drawLine(pad + slot / 2, cy, width - pad - slot / 2, cy, paint)
        // p is kept − 1 clamped to 0..6. At kept = 3.5, the accent line reaches halfway between
        // the third and fourth dots.
        val p = (kept - 1).coerceIn(0f, days.size - 1f)
        if (kept > 0) {
            paint.color = Spa.alpha(Spa.accent, 0.7f)
            canvas.drawLine(pad + slot / 2, cy, pad + slot / 2 + p * slot, cy, paint)
        }

        text.typeface = SpaFonts.typeface(Face.SANS_BOLD)
        days.forEachIndexed { i, d ->
            val cx = pad + (i + 0.5f) * slot
            // Dot i fills from 0 to 1 as kept runs from i to i + 1.
            val s = (kept - i).coerceIn(0f, 1f)
            paint.style = Paint.Style.FILL
            paint.color = ColorUtils.blendARGB(0xFF1E2852.toInt(), Spa.accent, s)
            // 4s(1−s) peaks at 1 when s = 0.5, so a dot swells to 1.12 × sz mid-fill and settles
            // back to sz when full.
            canvas.drawCircle(cx, cy, sz * (1f + 0.12f * s * (1 - s) * 4), paint)
            if (s >= 1f) {
                text.textSize = dp(13f); text.color = Spa.night
                // Subtracting the midpoint of ascent and descent centres the check mark vertically
                // on the dot.
                canvas.drawText("\u2713", cx, cy - (text.descent() + text.ascent()) / 2f, text)
            }
            text.textSize = dp(11f); text.color = if (s >= 1f) Spa.ink else Spa.haze
            canvas.drawText(d, cx, cy + sz + dp(22f), text)
        }
    }
}
