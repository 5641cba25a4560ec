/*
 * Draws a decorative wax seal. onSizeChanged traces an uneven round outline into a reused Path and
 * puts a radial gradient shader on the shared fill paint. onDraw fills that outline, then strokes
 * two rings, writes two titles along arcs, and places two dots and a lotus over them. Both methods
 * derive the same centre and radius from the view size, so the overlay stays aligned with the
 * outline.
 */
package org.valravel.deepmeditation.Onboarding

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RadialGradient
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.view.View
import org.valravel.deepmeditation.R
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * The hero mark: an imperfect wax seal embossed with
 * "FREE TRIAL" and "UNLOCKED" around a lotus.
 */
class WaxSealView(context: Context) : View(context) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val text = Paint(Paint.ANTI_ALIAS_FLAG)
    private val blob = Path()
    private val lotus: Drawable? = tinted(context, R.drawable.ob_ic_spa, 0xFFFFE2A6.toInt())
    private val lotusShadow: Drawable? = tinted(context, R.drawable.ob_ic_spa, 0xFF141C55.toInt())

    init {
        // The view is hidden from accessibility services and sets no content description.
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
        SpaFonts.redrawOnLoad(this)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // A wax blob: the radius wobbles with a few sine waves
        val cx = w / 2f
        val cy = h / 2f
        // The radius leaves a dp(2f) margin inside the smaller side, and onDraw recomputes the
        // same value as r.
        val base = min(w, h) / 2f - dp(2f)
        blob.reset()
        // There are 91 points because i = 90 lands at 2π, back on the first point, before close().
        for (i in 0..90) {
            val a = Math.PI * 2 * i / 90.0
            // The three waves add at most ±0.062, so wob stays between 0.878 and 1.002 and the
            // edge barely passes base. At a = 0 it is about 0.94 + 0.017 + 0.019 = 0.976.
            val wob = 0.94f + 0.03f * sin(5 * a + 0.6).toFloat() + 0.02f * sin(9 * a + 1.3).toFloat() +
                0.012f * sin(14 * a).toFloat()
            val rr = base * wob
            val px = cx + rr * cos(a).toFloat()
            val py = cy + rr * sin(a).toFloat()
            if (i == 0) blob.moveTo(px, py) else blob.lineTo(px, py)
        }
        blob.close()
        paint.color = 0xFFFFFFFF.toInt()
        // The gradient centre sits up and left of the middle, so the colour darkens toward the
        // lower right edge. It is built only when the size changes.
        paint.shader = RadialGradient(
            cx - base * 0.30f, cy - base * 0.35f, base * 1.5f,
            intArrayOf(0xFF8593F2.toInt(), 0xFF3D4FD6.toInt(), 0xFF1C2675.toInt()),
            floatArrayOf(0f, 0.55f, 1f), Shader.TileMode.CLAMP,
        )
    }

    override fun onDraw(canvas: Canvas) {
        val cx = width / 2f
        val cy = height / 2f
        val r = min(width, height) / 2f - dp(2f)

        paint.style = Paint.Style.FILL
        paint.color = 0xFFFFFFFF.toInt()
        canvas.drawPath(blob, paint)
        // The gradient is saved so it can be put back later. The rings need flat colours, and a
        // shader would override paint.color.
        val shader = paint.shader
        paint.shader = null

        // Embossing: rings, then an engraved title on an arc
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = dp(1.6f)
        paint.color = 0xCC141C55.toInt()
        canvas.drawCircle(cx, cy, r * 0.70f, paint)
        paint.color = 0x80B4C0FF.toInt()
        // A lighter copy of the ring, shifted down and slightly wider, gives the dark ring an
        // embossed edge.
        canvas.drawCircle(cx, cy + dp(1f), r * 0.70f + dp(0.8f), paint)

        paint.color = 0xFFFFFFFF.toInt()
        paint.shader = shader

        text.typeface = SpaFonts.typeface(Face.SANS_BOLD)
        text.textSize = dp(9.5f)
        text.letterSpacing = 0.12f
        text.color = 0xF5FFE2A6.toInt()
        text.setShadowLayer(dp(1f), 0f, dp(0.8f), 0xFF141C55.toInt())

        // Glyphs on the upper arc rise outward, while those on the lower arc rise toward the
        // centre. The lower title therefore takes the larger radius, so both sit in the band
        // outside the 0.70 ring.
        arcText(canvas, "FREE TRIAL", cx, cy, r * 0.76f, top = true)
        arcText(canvas, "UNLOCKED", cx, cy, r * 0.885f, top = false)

        // Two stamped dots between the titles; the lotus sits over its shadow
        paint.style = Paint.Style.FILL
        // The shader is cleared for the flat dots and restored afterwards. Without the restore,
        // the next onDraw would fill the blob plain white.
        paint.shader = null
        paint.color = 0xF5FFE2A6.toInt()
        canvas.drawCircle(cx - r * 0.81f, cy, dp(1.6f), paint)
        canvas.drawCircle(cx + r * 0.81f, cy, dp(1.6f), paint)
        paint.color = 0xFFFFFFFF.toInt()
        paint.shader = shader
        // ls is half the icon's side: with r = 100 the lotus fills a 72 by 72 box, and its shadow
        // fills the same box one dp lower.
        val ls = (r * 0.36f).roundToInt()
        val lx = cx.roundToInt()
        val ly = cy.roundToInt()
        lotusShadow?.setBounds(lx - ls, ly - ls + dp(1), lx + ls, ly + ls + dp(1))
        lotusShadow?.draw(canvas)
        lotus?.setBounds(lx - ls, ly - ls, lx + ls, ly + ls)
        lotus?.draw(canvas)
    }

    private fun arcText(canvas: Canvas, s: String, cx: Float, cy: Float, rr: Float, top: Boolean) {
        arc.reset()
        oval.set(cx - rr, cy - rr, cx + rr, cy + rr)
        // Both arcs start at the left point. A +180° sweep goes over the top and a -180° sweep
        // goes under the bottom, so each title runs left to right.
        if (top) arc.addArc(oval, 180f, 180f) else arc.addArc(oval, 180f, -180f)
        // Half the leftover semicircle length centres the text: an arc 200 long holding text 120
        // wide starts at 40.
        val start = ((Math.PI * rr).toFloat() - text.measureText(s)) / 2f
        canvas.drawTextOnPath(s, arc, start, 0f, text)
    }

    /**
     * These are reused by every arcText call, so drawing allocates no paths. They are initialised
     * at construction, before any draw.
     */
    private val arc = Path()
    private val oval = RectF()
}
