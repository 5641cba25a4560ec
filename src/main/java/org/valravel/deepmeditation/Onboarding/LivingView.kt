/*
 * Base for animated views. time gives seconds since construction, or a fixed stillTime when
 * reduceMotion reports reduced motion. Subclasses call keepAlive at the end of onDraw, which
 * schedules the next frame only while moving and shown.
 */
package org.valravel.deepmeditation.Onboarding

import android.content.Context
import android.os.SystemClock
import android.view.View

abstract class LivingView(context: Context) : View(context) {
    protected val still = reduceMotion(context)
    private val born = SystemClock.uptimeMillis()

    // Time reported while motion is reduced, so the view draws a fixed frame.
    protected open val stillTime: Float = 1.3f

    protected val time: Float
        get() {
            if (still) {
                return stillTime
            }
            return (SystemClock.uptimeMillis() - born) / 1000f
        }

    protected fun keepAlive() {
        if (!still && isShown) {
            postInvalidateOnAnimation()
        }
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Becoming visible forces a redraw, which restarts the keepAlive loop that stopped while
        // the view was hidden.
        if (visibility == VISIBLE) {
            invalidate()
        }
    }
}
