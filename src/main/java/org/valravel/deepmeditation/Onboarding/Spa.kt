/*
 * Colour palette and small view helpers for the onboarding screens. Spa holds the night backdrop
 * stops and translucent tints of ink made with alpha, and top-level functions convert dp and build
 * LayoutParams, labels, icons, drawables and buttons. Motion helpers add press scaling, a
 * staggered arrival, a per-character fade-in for text and an animated pick state. arrive, reveal
 * and animatePick skip straight to their end state when reduceMotion reports an animator scale of
 * zero. whileAttached binds a coroutine to the view's time in a window.
 */
package org.valravel.deepmeditation.Onboarding

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils

import kotlin.math.roundToInt

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import org.valravel.deepmeditation.R

object Spa {
    // Backdrop gradient stops.
    val night = 0xFF070C24.toInt()
    val nightMid = 0xFF0C1640.toInt()
    val nightTop = 0xFF17286E.toInt()

    val ink = 0xFFF2F4FF.toInt() //Text and marks on the backdrop.
    //Translucent tints of ink.
    val haze = alpha(ink, 0.68f)
    val faint = alpha(ink, 0.38f)
    val panel = alpha(ink, 0.07f)
    val hairline = alpha(ink, 0.14f)

    val accent = 0xFF8C9EFF.toInt()
    val accentDeep = 0xFF3D4FD6.toInt() //A darker accent
    val gold = 0xFFFFCF73.toInt()

    val moon = 0xFFDCE3FF.toInt()
    val lavender = 0xFFB8A1FF.toInt()
    val sky = 0xFF6FB4FF.toInt()
    val paper = 0xFFF5F6FC.toInt()
    val print = 0xFF10183A.toInt()

    /**
     * The fraction is clamped and replaces the colour's alpha rather than scaling it: alpha(ink,
     * 0.68f) gives an alpha byte of 173, from 0.68 × 255 = 173.4.
     */
    fun alpha(color: Int, fraction: Float): Int {
        return ColorUtils.setAlphaComponent(color, (fraction.coerceIn(0f, 1f) * 255).roundToInt())
    }

    /**
     * Builds a new drawable on each call, running from nightTop at the top to night at the bottom.
     */
    fun backdrop(): Drawable {
        return GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
            intArrayOf(nightTop, nightMid, night))
    }
}


// ── Layout constants ────────────────────────────────────────────────────────
internal const val MATCH = ViewGroup.LayoutParams.MATCH_PARENT
internal const val WRAP = ViewGroup.LayoutParams.WRAP_CONTENT

// ── dp helpers ──────────────────────────────────────────────────────────────
internal fun Context.dp(value: Float): Float = value * resources.displayMetrics.density
/**
 * The Int form rounds to whole pixels: at density 2.75, dp(6) is 16.5 and becomes 17. The Float
 * form does not round.
 */
internal fun Context.dp(value: Int): Int = (value * resources.displayMetrics.density).roundToInt()
internal fun View.dp(value: Float): Float = context.dp(value)
internal fun View.dp(value: Int): Int = context.dp(value)
/**
 * The View.dp extensions compile to static methods with these same JVM signatures, so these plain
 * overloads need a different JVM name; the same holds for reduceMotionOf and tintedOf.
 */
@JvmName("dpOfView") internal fun dp(view: View, value: Float): Float = view.dp(value)
@JvmName("dpOfView") internal fun dp(view: View, value: Int): Int = view.dp(value)

/**
 * Only an animator duration scale of exactly zero counts. An unset value defaults to 1, and any
 * exception yields false, so animations run.
 */
internal fun Context.reduceMotion(): Boolean {
    return try {
        Settings.Global.getFloat(contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1f) == 0f
    } catch (_: Exception) {
        false
    }
}
@JvmName("reduceMotionOf") internal fun reduceMotion(context: Context): Boolean = context.reduceMotion()

// ── View builders ───────────────────────────────────────────────────────────
internal fun linear(
    width: Int = MATCH, height: Int = WRAP, weight: Float = 0f,
    top: Int = 0, bottom: Int = 0, start: Int = 0, end: Int = 0, gravity: Int = -1
): LinearLayout.LayoutParams = LinearLayout.LayoutParams(width, height, weight).apply {
    topMargin = top
    bottomMargin = bottom
    marginStart = start
    marginEnd = end
    // -1 leaves the default gravity untouched.
    if (gravity != -1) this.gravity = gravity
}

internal fun frame(
    width: Int = MATCH, height: Int = WRAP, gravity: Int = 0,
    top: Int = 0, bottom: Int = 0, start: Int = 0, end: Int = 0
): FrameLayout.LayoutParams = FrameLayout.LayoutParams(width, height, gravity).apply {
    topMargin = top
    bottomMargin = bottom
    marginStart = start
    marginEnd = end
}

internal fun rounded(color: Int, radius: Float, strokeColor: Int = 0, strokeWidth: Int = 0): GradientDrawable =
    GradientDrawable().apply {
        setColor(color)
        cornerRadius = radius
        if (strokeWidth > 0) setStroke(strokeWidth, strokeColor)
    }

internal fun Context.label(
    text: CharSequence = "", size: Float, color: Int = Spa.ink,
    face: Face = Face.SANS, lineSpacing: Float = 0f, tracking: Float = 0f, gravity: Int = Gravity.START
): TextView = TextView(this).apply {
    this.text = text
    // Size is in sp, so it follows the user's font scale. lineSpacing is dp of extra space with a
    // multiplier of 1, and tracking is in ems.
    setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
    setTextColor(color)
    SpaFonts.apply(this, face)
    if (lineSpacing > 0f) setLineSpacing(dp(lineSpacing), 1f)
    if (tracking != 0f) letterSpacing = tracking
    this.gravity = gravity
}

internal fun Context.icon(drawable: Int, tint: Int, size: Int = 22): ImageView =
    ImageView(this).apply {
        setImageResource(drawable)
        imageTintList = ColorStateList.valueOf(tint)
        // Size is in dp on both sides, and the params assume a FrameLayout parent.
        layoutParams = FrameLayout.LayoutParams(dp(size), dp(size), Gravity.CENTER)
    }

internal fun Context.tinted(drawable: Int, tint: Int): Drawable? {
    // mutate gives this drawable its own state, so the tint does not reach other drawables loaded
    // from the same resource.
    return ContextCompat.getDrawable(this, drawable)?.mutate()?.apply { setTint(tint) }
}
@JvmName("tintedOf") internal fun tinted(context: Context, drawable: Int, tint: Int): Drawable? = context.tinted(drawable, tint)

internal fun Context.smallCaps(text: String, color: Int = Spa.haze, size: Float = 11f): TextView =
    label(text, size, color, Face.SANS_BOLD, tracking = 0.18f)

// ── Modifiers ───────────────────────────────────────────────────────────────
internal fun View.pressScale(scale: Float = 0.97f) {
    // This replaces any earlier touch listener; returning false leaves the event to the view's own
    // handling, so clicks still fire.
    setOnTouchListener { v, event ->
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> v.animate().scaleX(scale).scaleY(scale).setDuration(110).setInterpolator(Ease.out).start()
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                v.animate().scaleX(1f).scaleY(1f).setDuration(260).setInterpolator(OvershootInterpolator(2f)).start()
        }
        false
    }
}

/**
 * Each index adds 60 ms, so index 3 with the default base starts after 300 ms. Under reduced
 * motion the view is left at its current alpha and position.
 */
internal fun View.arrive(index: Int, baseDelay: Long = 120) {
    if (context.reduceMotion()) return
    alpha = 0f
    translationY = dp(22f)
    animate().alpha(1f).translationY(0f).setStartDelay(baseDelay + index * 60L).setDuration(560).setInterpolator(Ease.out).start()
}

/** Runs the block once attached, cancelling it automatically when the View detaches. */
internal fun View.whileAttached(block: suspend CoroutineScope.() -> Unit) {
    fun scopeUntilDetached(): CoroutineScope {
        // The scope is cancelled on the first detach and its listener removed, so the block is not
        // relaunched if the view attaches again.
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
        addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) = Unit
            override fun onViewDetachedFromWindow(v: View) {
                scope.cancel()
                v.removeOnAttachStateChangeListener(this)
            }
        })
        return scope
    }
    // If the view is already attached, the block launches now; otherwise it waits for the first
    // attach and drops that one-shot listener before launching.
    if (isAttachedToWindow) {
        scopeUntilDetached().launch(block = block)
    } else addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            removeOnAttachStateChangeListener(this)
            scopeUntilDetached().launch(block = block)
        }
        override fun onViewDetachedFromWindow(v: View) = Unit
    })
}

/** Types out its own string. Invoke again to replace the whole line. */
internal fun TextView.reveal(value: String, color: Int, delay: Long = 0L) {
    (getTag(R.id.obRevealAnimator) as? ValueAnimator)?.cancel()
    // The colour is set before any frame because revealFrame reads currentTextColor;
    // contentDescription carries the whole line, so accessibility never hears a partial string.
    setTextColor(color)
    contentDescription = value
    if (value.isEmpty() || context.reduceMotion()) {
        text = value
        return
    }

    fun revealFrame(progress: Float): CharSequence {
        val spread = 0.45f
        val text = SpannableString(value)
        for (i in value.indices) {
            // Each character fades in over 0.45 of the progress, starting at i/length × 0.55: in a
            // 10-character line the last character starts at 0.495 and is opaque by 0.945.
            val start = i.toFloat() / value.length * (1f - spread)
            val local = ((progress - start) / spread).coerceIn(0f, 1f)
            // Scaling by the colour's own alpha keeps a translucent colour such as haze at its own
            // alpha instead of going fully opaque.
            val alpha = local * Color.alpha(currentTextColor) / 255f
            text.setSpan(
                ForegroundColorSpan(Spa.alpha(currentTextColor, alpha)),
                i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return text
    }

    text = revealFrame(0f)
    ValueAnimator.ofFloat(0f, 1f).apply {
        // Longer lines take longer: 10 characters take 240 + 420 = 660 ms.
        duration = 240L + value.length * 42L
        startDelay = delay
        interpolator = LinearInterpolator()
        addUpdateListener { text = revealFrame(it.animatedValue as Float) }
        // Storing the animator in the tag lets the next call cancel it before starting over.
        this@reveal.setTag(R.id.obRevealAnimator, this)
        start()
    }
}

/**
 * Joins as "a, b and c" with no comma before "and"; an empty list gives an empty string.
 */
internal fun List<String>.spokenList(): String = when (size) {
    0 -> ""
    1 -> first()
    else -> "${dropLast(1).joinToString(", ")} and ${last()}"
}

internal fun Context.quietButton(title: String, onClick: () -> Unit): TextView =
    label(title, 15f, Spa.haze, Face.SANS_SEMI, gravity = Gravity.CENTER).apply {
        minHeight = dp(44)
        minWidth = dp(44)
        setPadding(dp(8), 0, dp(8), 0)
        isClickable = true
        isFocusable = true
        setOnClickListener { onClick() }
    }

internal fun animatePick(background: PickBackground, picked: Boolean, view: View, animated: Boolean = true) {
    val target = if (picked) 1f else 0f
    if (!animated || view.context.reduceMotion()) { background.progress = target; return }
    // Animating from the background's current progress lets a reversal continue from where it is;
    // picking takes 420 ms and unpicking 240 ms.
    ValueAnimator.ofFloat(background.progress, target).apply {
        duration = if (picked) 420L else 240L
        interpolator = Ease.out
        addUpdateListener { background.progress = it.animatedValue as Float }
        start()
    }
}
