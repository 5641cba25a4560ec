package org.valravel.deepmeditation.Onboarding

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import androidx.core.graphics.ColorUtils

/**
 * The background of a pickable tile or row: a rounded panel with a hairline border that blends
 * to an accent wash and a thicker accent border as [progress] runs from 0 (idle) to 1 (picked).
 * With [glow] the picked wash is stronger.
 */
internal class PickBackground(
    private val radius: Float,
    private val stroke: Float,
    private val pickedStroke: Float,
    private val glow: Boolean,
) : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()
    private var drawAlpha = 255

    var progress = 0f
        set(value) {
            field = value
            invalidateSelf()
        }

    fun animatePick(picked: Boolean, view: android.view.View, animated: Boolean) =
        animatePick(this, picked, view, animated)

    override fun draw(canvas: Canvas) {
        val width = stroke + (pickedStroke - stroke) * progress
        rect.set(bounds)
        rect.inset(width / 2f, width / 2f)
        paint.style = Paint.Style.FILL
        paint.color = ColorUtils.blendARGB(Spa.panel, Spa.alpha(Spa.accent, if (glow) 0.24f else 0.16f), progress)
        paint.alpha = paint.alpha * drawAlpha / 255
        canvas.drawRoundRect(rect, radius, radius, paint)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = width
        paint.color = ColorUtils.blendARGB(Spa.hairline, Spa.accent, progress)
        paint.alpha = paint.alpha * drawAlpha / 255
        canvas.drawRoundRect(rect, radius, radius, paint)
    }

    override fun setAlpha(alpha: Int) {
        drawAlpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
