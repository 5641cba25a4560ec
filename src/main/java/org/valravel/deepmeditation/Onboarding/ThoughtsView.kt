package org.valravel.deepmeditation.Onboarding

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.RectF
import android.graphics.Shader
import kotlin.math.PI
import kotlin.math.sin
import kotlin.random.Random

/**
 * Up to seven busy thoughts, taken from the chosen struggles and topped up with common ones,
 * drift in place; one by one each dissolves with an expanding ring, and then a breathing
 * "quiet" disc fades in at the centre. A fixed random seed keeps the drift phases the same
 * on every run.
 */
internal class ThoughtsView(context: Context, struggles: List<Struggle>) : LivingView(context) {
    private class Thought(val words: String, val x: Float, val y: Float, val drift: Float, val goes: Float)

    private val thoughts: List<Thought>
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val text = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    private val rect = RectF()

    init {
        SpaFonts.redrawOnLoad(this)
        val spokenFor = struggles.map {
            when (it) {
                Struggle.SLEEP -> "why am I still awake"
                Struggle.ANXIETY -> "something's wrong"
                Struggle.BURNOUT -> "so much to do"
                Struggle.FOCUS -> "where was I"
                Struggle.WORK -> "that email"
                Struggle.RELATIONSHIPS -> "did I upset them"
                Struggle.LOW_MOOD -> "what's the point"
                Struggle.RACING -> "what if…"
            }
        }
        // Struggle phrases come first, then the common fillers; distinct drops repeats such as a
        // second "what if…", and take(7) keeps the list within the seven spots. With SLEEP and
        // RACING chosen, four fillers are added, giving six thoughts.
        val chosen = (spokenFor + listOf("tomorrow", "I should…", "did I forget", "the deadline", "what if…"))
            .distinct().take(7)
        // Positions are fractions of the view's width and height, paired with thoughts by index.
        val spots = listOf(0.30f to 0.16f, 0.68f to 0.26f, 0.38f to 0.40f, 0.72f to 0.52f,
            0.28f to 0.64f, 0.62f to 0.77f, 0.42f to 0.88f)
        // A fixed seed keeps the drift phases the same on every run.
        val epoch = Random(5)
        thoughts = chosen.mapIndexed { i, words ->
            val (x, y) = spots[i]
            // Thought i starts dissolving at 1.6 + 0.75·i seconds, so the seventh goes at 6.1 s.
            Thought(words, x, y, epoch.nextFloat() * 6f, goes = 1.6f + i * 0.75f)
        }
        contentDescription = "Busy thoughts fading away one by one, leaving a slow breath"
    }

    override val stillTime = 30f

    override fun onDraw(canvas: Canvas) {
        val elapsed = time
        val w = width.toFloat()
        val h = height.toFloat()
        // The typeface is set on every frame, so a font that finishes loading later is picked up
        // on the next redraw.
        text.typeface = SpaFonts.typeface(Face.SERIF)
        for (thought in thoughts) {
            val age = elapsed - thought.goes
            val bx = thought.x * w + sin(thought.drift + 0.6f * elapsed) * dp(10f)
            val by = thought.y * h + sin(thought.drift * 2f + 0.45f * elapsed) * dp(5f)
            if (age < 0f) {
                // Not yet gone: drawn steady.
                text.textSize = dp(19f)
                text.color = Spa.alpha(Spa.ink, 0.72f)
                canvas.drawText(thought.words, bx, by, text)
            } else if (age < 2.4f) {
                // Dissolving: the words grow and grow faint, while a ring of light expands and
                // fades away.
                val fade = (age / 0.7f).coerceIn(0f, 1f)
                text.textSize = dp(19f + 3f * fade)
                text.color = Spa.alpha(Spa.ink, 0.72f * (1f - fade))
                canvas.drawText(thought.words, bx, by, text)

                val p = age / 2.4f
                // The ring grows with an ease-out: at p = 0.5 it reaches 75% of 70dp, about 52dp.
                val reach = dp(70f) * (1f - (1f - p) * (1f - p))
                paint.style = Paint.Style.STROKE
                paint.strokeWidth = dp(1f)
                paint.color = Spa.alpha(Spa.accent, 0.50f * (1f - p))
                // The ring is flattened to an oval whose height is 0.32 of its width.
                rect.set(bx - reach, by - reach * 0.32f, bx + reach, by + reach * 0.32f)
                canvas.drawOval(rect, paint)
            }
        }

        // The quiet that remains: shortly after the last thought has gone, a slowly breathing
        // disc with the word "quiet" fades in at the centre.
        val lastGoes = thoughts.maxOfOrNull { it.goes } ?: 0f
        // The disc fades in over 1.2 s, starting 0.6 s after the last thought goes; with seven
        // thoughts that runs from 6.7 s to 7.9 s.
        val quiet = ((elapsed - lastGoes - 0.6f) / 1.2f).coerceIn(0f, 1f)
        if (quiet > 0f) {
            // The disc breathes on a 9-second cycle, its radius moving between 12% and 16% of the
            // shorter side.
            val slow = 0.5f + 0.5f * sin(elapsed * 2f * PI.toFloat() / 9f)
            val radius = minOf(w, h) * (0.12f + slow * 0.04f)
            val cx = w / 2f
            val cy = h / 2f
            paint.style = Paint.Style.FILL
            paint.color = Color.WHITE
            // RadialGradient rejects a radius of zero or less, which is why the radius is floored
            // at 1.
            paint.shader = RadialGradient(cx, cy, maxOf(1f, radius * 2.2f),
                Spa.alpha(Spa.accent, 0.40f * quiet), Color.TRANSPARENT, Shader.TileMode.CLAMP)
            canvas.drawCircle(cx, cy, radius * 2.2f, paint)
            // The shader is cleared so the solid disc uses the paint colour.
            paint.shader = null
            paint.color = Spa.alpha(Spa.accent, quiet)
            canvas.drawCircle(cx, cy, radius, paint)
            text.textSize = dp(20f)
            text.color = Spa.alpha(Spa.night, quiet)
            // Shifting the baseline by half of ascent plus descent centres the word vertically on
            // the disc.
            canvas.drawText("quiet", cx, cy - (text.descent() + text.ascent()) / 2f, text)
        }
        keepAlive()
    }
}
