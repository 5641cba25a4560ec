/*
 * Builds the Meditate slide: a card with a header and four preview rows, each toggling its session
 * through one shared SessionPreviewer. Playback is stopped when the slide is left and when the
 * hosting lifecycle reaches ON_STOP. The previewer is released on detach. The lifecycle observer
 * is registered only while attached, and with no lifecycle owner nothing is observed.
 */
package org.valravel.deepmeditation.Onboarding

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ViewTreeLifecycleOwner
import org.valravel.deepmeditation.R

internal class MeditateHero(context: Context) : FrameLayout(context), SlideHero {
    /**
     * Shared by every row, and stopped or released only from this class.
     */
    private val previewer = SessionPreviewer(context)
    private var lifecycle: Lifecycle? = null

    private val observer = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_STOP) {
            previewer.stop()
        }
    }

    init {
        val column = card(context)
        column.addView(cardHeader(context, R.drawable.ob_ic_self_improvement, "Meditate", context.label("Tap to preview", 14f, Spa.accent)))

        // The list order is the on-screen row order, and each entry is handed unchanged to its
        // PreviewRow.
        val sessions = listOf(
            PreviewSession("journey_from_anxiety_to_relaxation", "From Anxiety to Serenity", "Anxiety · 11 min", "journey_from_anxiety_to_relaxation_audio.mp3", 1500, Spa.accent, R.drawable.ob_ic_spa),
            PreviewSession("noting_for_anxiety", "The Noting Technique for Anxiety", "Anxiety · 10 min", "noting_for_anxiety_audio.mp3", 1200, Spa.lavender, R.drawable.ob_ic_spa),
            PreviewSession("overcome_anxiety_at_bedtime", "Sleep Meditation for Anxiety", "Sleep · 21 min", "overcome_anxiety_at_bedtime_audio.mp3", 900, Spa.sky, R.drawable.ob_ic_nights_stay),
            PreviewSession("anxiety_course", "11 Days of Anxiety Relief", "Course · 11 days", "eliminate_anxiety_audio.mp3", 1050, Spa.accentDeep, R.drawable.ob_ic_spa)
        )

        sessions.forEach { session ->
            column.addView(cardRow(context, PreviewRow(context, session) { item -> previewer.toggle(item) }))
        }

        addView(column, frame(MATCH_PARENT, WRAP_CONTENT, Gravity.CENTER_VERTICAL))
    }

    /**
     * SlideHero hook that stops any running preview when the slide is left.
     */
    override fun leave() {
        previewer.stop()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        lifecycle = ViewTreeLifecycleOwner.get(this)?.lifecycle
        lifecycle?.addObserver(observer)
    }

    override fun onDetachedFromWindow() {
        // Unregistering first means no ON_STOP reaches the previewer after release. A later attach
        // registers the observer again but reuses this same previewer.
        lifecycle?.removeObserver(observer)
        lifecycle = null
        previewer.release()
        super.onDetachedFromWindow()
    }
}
