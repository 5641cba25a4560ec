package org.valravel.deepmeditation.Onboarding

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RadialGradient
import android.graphics.Shader
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin
import kotlin.random.Random

/**
 * The night scene behind the first screen: a sky over a lake, a crescent
 * moon with its glow, stars that twinkle, a low hill along the shore, and
 * the moon's shimmering reflection on the water.
 */
internal class MoonNightView(
    context: Context,
    private val shoreAt: Float = 0.7f,
) : LivingView(context) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var sky: LinearGradient? = null
    private var lake: LinearGradient? = null
    private var glow: RadialGradient? = null
    private val moonPath = Path()
    private val hill = Path()

    // Seeded, so every instance draws the same night; positions are fractions
    // of the frame, so the night keeps its shape at any size.
    private class Star(val x: Float, val y: Float, val r: Float, val speed: Float, val phase: Float)
    private val stars: List<Star>

    init {
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO)
        val random = Random(11)
        stars = List(46) {
            Star(
                x = random.nextFloat(),
                y = random.nextFloat() * 0.6f,
                r = 0.5f + random.nextFloat() * 1.2f,
                speed = 0.5f + random.nextFloat() * 1.4f,
                phase = random.nextFloat() * 6.28f,
            )
        }
    }

    private val moonX get() = width * 0.72f
    private val moonY get() = height * 0.26f
    private val moonR get() = min(width, height) * 0.085f
    private val shoreY get() = height * shoreAt

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        val waterTop = h * shoreAt
        sky = LinearGradient(0f, 0f, 0f, waterTop,
            intArrayOf(0xFF1D2F7A.toInt(), 0xFF142363.toInt(), 0xFF101C4C.toInt()),
            null, Shader.TileMode.CLAMP)
        lake = LinearGradient(0f, waterTop, 0f, h.toFloat(),
            intArrayOf(0xFF0E1A46.toInt(), 0xFF070C24.toInt()),
            null, Shader.TileMode.CLAMP)
        // A radial gradient needs a radius above zero, so the floor of 1 keeps a tiny view from
        // failing.
        glow = RadialGradient(moonX, moonY, max(1f, moonR * 3.4f),
            intArrayOf(Spa.alpha(Spa.moon, 0.28f), 0), null, Shader.TileMode.CLAMP)

        // A crescent is one circle minus another circle, parked up-right of it.
        moonPath.reset()
        val full = Path().apply { addCircle(moonX, moonY, moonR, Path.Direction.CW) }
        val cut = Path().apply {
            // The cut's centre is 0.52r from the moon's centre, and 0.52r + 0.88r = 1.40r is more
            // than r. So the cut pokes out of the disc and leaves a crescent rather than a ring.
            addCircle(moonX + moonR * 0.48f, moonY - moonR * 0.20f, moonR * 0.88f, Path.Direction.CW)
        }
        moonPath.op(full, cut, Path.Op.DIFFERENCE)

        // The low hill along the shore is one filled curve.
        hill.reset()
        // The hill's base is the same line where the sky gradient ends, so the hill covers that
        // seam.
        val y0 = h * shoreAt
        hill.moveTo(0f, y0 - h * 0.06f)
        hill.cubicTo(w * 0.22f, y0 - h * 0.14f, w * 0.40f, y0 - h * 0.10f, w * 0.55f, y0 - h * 0.055f)
        hill.cubicTo(w * 0.72f, y0 - h * 0.01f, w * 0.86f, y0 - h * 0.08f, w.toFloat(), y0 - h * 0.045f)
        hill.lineTo(w.toFloat(), y0)
        hill.lineTo(0f, y0)
        hill.close()
    }

    override fun onDraw(canvas: Canvas) {
        // A zero-size view has no gradients or paths yet, so there is nothing to draw.
        if (width == 0 || height == 0) return
        val t = time
        val w = width.toFloat()
        val h = height.toFloat()

        paint.style = Paint.Style.FILL
        // An opaque white color lets the shaders show at full strength, since the paint's alpha
        // scales a shader. It also clears the translucent star color left by the previous frame.
        paint.color = 0xFFFFFFFF.toInt()

        // Sky and water.
        paint.shader = sky; canvas.drawRect(0f, 0f, w, shoreY, paint)
        paint.shader = lake; canvas.drawRect(0f, shoreY, w, h, paint)

        // The moon's glow over the sky.
        paint.shader = glow; canvas.drawRect(0f, 0f, w, shoreY, paint)
        // The shader must be cleared, or the solid star, moon and hill colors below would be
        // ignored.
        paint.shader = null

        // Stars breathe at their own speeds; when still, they hold a steady glow.
        for (s in stars) {
            // A twinkling star's alpha swings between 0.25 and 1.0.
            val a = if (still) 0.7f else (0.25f + 0.75f * (0.5f + 0.5f * sin((s.speed * t + s.phase).toDouble()).toFloat()))
            paint.color = Spa.alpha(Spa.moon, a)
            // Star y in 0..0.6 is stretched to 0..(shoreAt - 0.15) of the height. With shoreAt
            // 0.7, the lowest star sits at 0.55h, above the hill's highest control point at 0.56h.
            canvas.drawCircle(s.x * w, s.y / 0.6f * (shoreAt - 0.15f) * h, dp(s.r), paint)
        }

        // Moon.
        paint.color = 0xFFF0F3FF.toInt()
        canvas.drawPath(moonPath, paint)

        // Shore hill.
        paint.color = 0xFF080E2A.toInt(); canvas.drawPath(hill, paint)

        // The moon's path on the water: horizontal bands that widen toward
        // the bottom and shimmer at different phases.
        paint.style = Paint.Style.STROKE
        paint.strokeCap = Paint.Cap.ROUND
        for (i in 0..11) {
            val fy = i / 11f
            // Bands run from 6dp below the shore (fy 0) to 8dp above the bottom (fy 1).
            val y = shoreY + dp(6f) + fy * (h - shoreY - dp(14f))
            // The half-length grows from 4dp to 16dp and shimmers between 60% and 100% of that. It
            // is centred on moonX, so the path lies under the moon.
            val reach = dp(4f + 12f * fy) * (0.6f + 0.4f * abs(sin((t * 1.4f + i * 1.1f).toDouble())).toFloat())
            paint.strokeWidth = dp(1.4f + fy)
            // Alpha fades from 0.38 at the top band to 0.076 at the bottom.
            paint.color = Spa.alpha(Spa.moon, (1f - fy * 0.8f) * 0.38f)
            canvas.drawLine(moonX - reach, y, moonX + reach, y, paint)
        }
        paint.style = Paint.Style.FILL

        keepAlive()
    }
}
