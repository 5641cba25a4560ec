package org.valravel.deepmeditation.Onboarding

import android.content.Context
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import java.lang.ref.WeakReference
import org.valravel.deepmeditation.R

/**
 * Loads the onboarding faces as bundled fonts (res/font) and exposes them as plain
 * [Typeface]s, so any view can opt in without inflating an XML layout. Fonts arrive
 * asynchronously, so call [load] once on startup and registered views redraw themselves
 * in the face they asked for as each one becomes available.
 */
object SpaFonts {

    private val loaded = HashMap<Face, Typeface>()
    private val requested = HashSet<Face>()

    // Views that were styled before their face arrived.
    private val waiting = ArrayList<Pair<WeakReference<TextView>, Face>>()
    // Views that asked to be redrawn whenever a face finishes loading.
    private val canvases = ArrayList<WeakReference<View>>()

    /** Kicks off async loading. Safe to call repeatedly; already-requested faces are skipped. */
    fun load(context: Context) {
        request(context, Face.SERIF, R.font.cormorant_garamond_semibold)
        request(context, Face.SANS, R.font.nunito)
        request(context, Face.SANS_SEMI, R.font.nunito_semibold)
        request(context, Face.SANS_BOLD, R.font.nunito_bold)
    }

    private fun request(context: Context, face: Face, res: Int) {
        // add() returns false when the face is already pending or loaded, so repeated load() calls
        // start no duplicate request.
        if (!requested.add(face)) return
        try {
            // The callbacks run on the main looper, so the maps and view lists are updated on the
            // main thread.
            ResourcesCompat.getFont(context.applicationContext, res, object : ResourcesCompat.FontCallback() {
                override fun onFontRetrieved(typeface: Typeface) {
                    loaded[face] = typeface
                    refresh(face)
                }

                override fun onFontRetrievalFailed(reason: Int) {
                    requested.remove(face) // allow another attempt on the next load()
                }
            }, Handler(Looper.getMainLooper()))
        } catch (e: Exception) {
            // A synchronous failure also clears the flag, so a later load() can retry.
            requested.remove(face)
        }
    }

    /** The [Typeface] for [face], falling back to the platform equivalent until it loads. */
    fun typeface(face: Face): Typeface = loaded[face] ?: when (face) {
        Face.SERIF -> Typeface.create(Typeface.SERIF, Typeface.NORMAL)
        Face.SANS -> Typeface.DEFAULT
        Face.SANS_SEMI -> Typeface.create("sans-serif-medium", Typeface.NORMAL)
        Face.SANS_BOLD -> Typeface.DEFAULT_BOLD
    }

    /** Styles [view] with [face] now and keeps it updated if the bundled font arrives later. */
    fun apply(view: TextView, face: Face) {
        view.typeface = typeface(face)
        // Only views still on the fallback are queued; an already-loaded face needs no later
        // update.
        if (face !in loaded) waiting.add(WeakReference(view) to face)
    }

    /**
     * Registers [view] to be redrawn as faces finish loading, so it doesn't stay drawn with the
     * fallback. Nothing is registered once every face has loaded.
     */
    fun redrawOnLoad(view: View) {
        // Once every face has loaded, no further refresh will run, so registering would only keep
        // a dead reference.
        if (loaded.size < Face.values().size) canvases.add(WeakReference(view))
    }

    private fun refresh(face: Face) {
        val typeface = loaded[face] ?: return
        // Collected views are pruned while scanning, even when they waited for a different face.
        val stillWaiting = waiting.iterator()
        while (stillWaiting.hasNext()) {
            val (ref, want) = stillWaiting.next()
            val view = ref.get()
            if (view == null) {
                stillWaiting.remove()
            } else if (want == face) {
                view.typeface = typeface
                stillWaiting.remove()
            }
        }
        // Redraw every registered view that is still alive; drop the ones that were collected.
        canvases.removeAll { ref ->
            val view = ref.get()
            view?.invalidate()
            view == null
        }
    }
}
