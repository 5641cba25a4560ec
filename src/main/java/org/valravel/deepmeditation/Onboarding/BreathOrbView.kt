/*
 * Draws an animated breathing guide: a gradient orb that swells over a 4-second inhale, stays full
 * for a 4-second hold and shrinks over a 6-second exhale, inside three faint fixed rings. onDraw
 * maps the inherited time onto the 14-second cycle. From that it gets the phase word, the seconds
 * left and an eased fullness value that sets the orb's radius. The optional words and countdown
 * are drawn over the orb's centre, and every frame ends with keepAlive.
 */
package org.valravel.deepmeditation.Onboarding

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.Shader
import kotlin.math.PI
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.roundToInt

class BreathOrbView(context: Context, private val showsWords: Boolean = true) : LivingView(context) {
    /**
     * This is a getter rather than a stored value because inhale, hold and exhale are declared
     * later. A stored initializer would run while they are still 0.
     */
    private val cycle: Float get() = inhale + hold + exhale         // a whole breath cycle, seconds
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val text = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }

    /**
     * Both gradients are defined in a fixed frame where the orb has radius 100, and onDraw sizes
     * them with the canvas scale.
     */
    private val halo = RadialGradient(0f, 0f, 150f,
        intArrayOf(Spa.alpha(Spa.accent, 0.34f), 0), null, Shader.TileMode.CLAMP)
    private val body = RadialGradient(-30f, -35f, 140f,
        intArrayOf(0xFFDDE3FFu.toInt(), Spa.accent, Spa.accentDeep),
        floatArrayOf(0f, 0.45f, 1f), Shader.TileMode.CLAMP)

    override val stillTime: Float = 4.5f
    private val inhale = 4.0f
    private val hold = 4.0f
    private val exhale = 6.0f

    init {
        SpaFonts.redrawOnLoad(this)
        contentDescription = "Breathe in for four, hold for four, breathe out for six"
    }

    // Cosine ease from 0 to 1 over x in [0, 1]
    private fun ease(x: Float): Float = 0.5f - cos(x.coerceIn(0f, 1f) * PI.toFloat()) * 0.5f

    override fun onDraw(canvas: Canvas) {
        if (width == 0 || height == 0) return
        val c = time % cycle
        val phrase: String
        val remaining: Float
        val breath: Float                 // 0 = empty, 1 = full; eased so it rests at the ends
        when {
            c < inhale -> {
                phrase = "Breathe in"; remaining = (inhale - c); breath = ease(c / inhale)
            }
            c < inhale + hold -> {
                phrase = "Hold"; remaining = (inhale + hold - c); breath = 1f
            }
            else -> {
                // Example: at c = 9.5 the exhale is 1.5 of its 6 seconds in, so breath is 1 -
                // ease(0.25), about 0.85, and the remaining 4.5 seconds show as 5.
                phrase = "Breathe out"; remaining = (cycle - c); breath = 1f - ease((c - inhale - hold) / exhale)
            }
        }

        val cx = width / 2f
        val cy = height / 2f
        val base = min(width, height) / 2f / 1.32f     // leave room for the outer ring
        // The radius runs from 0.56 to 1.0 of base. Base is chosen so the outer ring, at 1.32
        // base, just reaches the view's shorter edge.
        val r = base * (0.56f + 0.44f * breath)

        // Three faint rings around the orb
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = dp(1f)
        for ((i, s) in floatArrayOf(1.1f, 1.21f, 1.32f).withIndex()) {
            // Alphas are 0.09, 0.065 and 0.04, fading outward.
            paint.color = Spa.alpha(Spa.ink, 0.09f - i * 0.025f)
            canvas.drawCircle(cx, cy, base * s, paint)
        }

        // The breathing orb (radial gradients drawn at radius 100, then scaled)
        paint.style = Paint.Style.FILL
        canvas.save()
        canvas.translate(cx, cy)
        canvas.scale(r / 100f, r / 100f)
        // Opaque white, so the paint adds no transparency of its own to the shader colours.
        paint.color = 0xFFFFFFFFu.toInt()
        paint.shader = halo
        canvas.drawCircle(0f, 0f, 150f, paint)
        paint.color = 0xFFFFFFFFu.toInt()
        paint.shader = body
        canvas.drawCircle(0f, 0f, 100f, paint)
        // Cleared so the next frame's ring strokes are drawn flat rather than with a gradient.
        paint.shader = null
        canvas.restore()

        // Words + a count of the seconds left in the phase
        if (showsWords) {
            text.typeface = SpaFonts.typeface(Face.SERIF)
            text.textSize = dp(22f)
            text.color = Spa.night
            canvas.drawText(phrase, cx, cy + dp(2f), text)
            text.typeface = SpaFonts.typeface(Face.SANS_BOLD)
            text.textSize = dp(14f)
            text.color = Spa.alpha(Spa.night, 0.62f)
            canvas.drawText(ceil(remaining).roundToInt().toString(), cx, cy + dp(22f), text)
        }
        keepAlive()
    }
}
