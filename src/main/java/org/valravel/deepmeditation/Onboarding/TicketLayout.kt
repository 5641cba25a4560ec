package org.valravel.deepmeditation.Onboarding

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.os.Build
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.LinearLayout

/** A paper ticket card with two half-disk notches cut out of its sides at the top
    of the stub. The notches are removed with a Path op; the same path clips the
    drawing and, where supported, shapes the shadow outline. A band of light can
    sweep across its face. */
internal class TicketLayout(context: Context) : LinearLayout(context) {
    private val paper = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Spa.paper }
    private val shinePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val outlinePath = Path()
    private val radius = dp(18f)
    private val notch = dp(10f)
    private var shine = -1f

    init {
        orientation = VERTICAL
        // A ViewGroup that will not draw and has no background skips draw(), which would leave the
        // paper unpainted.
        setWillNotDraw(false)
        elevation = dp(20f)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            outlineAmbientShadowColor = Color.BLACK
            outlineSpotShadowColor = Color.BLACK
        }
        // Non-convex outline paths need API 30; earlier versions get a plain
        // rounded rect.
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                // Before the first size change the path is empty, so the rounded rect is used.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !outlinePath.isEmpty) {
                    outline.setPath(outlinePath)
                } else {
                    outline.setRoundRect(0, 0, view.width, view.height, radius)
                }
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        val width = w.toFloat()
        val height = h.toFloat()
        // The notches are centred 1dp above the stub; on a 400dp-tall card they sit at 333dp.
        val stubTop = height - stubHeight(context) - dp(1f)
        val card = Path().apply { addRoundRect(RectF(0f, 0f, width, height), radius, radius, Path.Direction.CW) }
        val tears = Path().apply {
            // The circles are centred on the side edges, so only half of each cuts into the card.
            addCircle(0f, stubTop, notch, Path.Direction.CW)
            addCircle(width, stubTop, notch, Path.Direction.CW)
        }
        outlinePath.reset()
        outlinePath.op(card, tears, Path.Op.DIFFERENCE)
        // The outline provider runs again only after this call, so the shadow follows the new
        // path.
        invalidateOutline()
    }

    override fun draw(canvas: Canvas) {
        val save = canvas.save()
        // The clip keeps children and the shine inside the notched shape.
        canvas.clipPath(outlinePath)
        canvas.drawPath(outlinePath, paper)
        super.draw(canvas)
        // A shine value of -1 means idle; any value outside 0..1 draws no band.
        if (shine in 0f..1f) {
            val band = dp(90f)
            // The band travels from -band to width + band, so it starts and ends fully off the
            // card.
            val bandX = -band + (width + band * 2) * shine
            shinePaint.shader = LinearGradient(
                bandX - band / 2, 0f, bandX + band / 2, 0f,
                intArrayOf(Color.TRANSPARENT, Spa.alpha(Color.WHITE, 0.65f), Color.TRANSPARENT),
                null, Shader.TileMode.CLAMP,
            )
            canvas.save()
            // The skew shifts each row by -0.36·y. Translating by 0.18·height cancels that shift
            // at mid-height, keeping the band centred.
            canvas.skew(-0.36f, 0f)
            canvas.translate(height * 0.18f, 0f)
            canvas.drawRect(bandX - band, 0f, bandX + band, height.toFloat(), shinePaint)
            canvas.restore()
        }
        canvas.restoreToCount(save)
    }

    /** One sweep of light across the face; does nothing when not animated. */
    fun shine(animated: Boolean) {
        if (!animated) return
        val anim = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 1100
            interpolator = Ease.inOut
            addUpdateListener {
                shine = it.animatedValue as Float
                invalidate()
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // The shine is reset so that no band is left on the card when the sweep ends.
                    shine = -1f
                    invalidate()
                }
            })
        }
        anim.start()
    }

    companion object {
        /** Height of the stub below the notches. */
        fun stubHeight(context: Context): Float = context.dp(66f)
    }
}
