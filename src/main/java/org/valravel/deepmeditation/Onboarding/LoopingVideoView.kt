/*
 * Plays a raw video resource muted and looping behind a dark top-to-bottom gradient, scaled to
 * cover the view. An ExoPlayer is built on attach and released on detach. In between, a lifecycle
 * observer plays it on ON_START and pauses it on ON_STOP. The texture stays transparent until the
 * first frame renders, then fades in. Under reduced motion playback is not started and the fade is
 * instant. Video size callbacks and texture layout changes both call fit, which needs both sizes
 * known.
 */
package org.valravel.deepmeditation.Onboarding

import android.content.Context
import android.graphics.Matrix
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.view.TextureView
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ViewTreeLifecycleOwner
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.ExoPlayer
import kotlin.math.roundToInt

internal class LoopingVideoView(context: Context, private val raw: Int) : FrameLayout(context) {
    private val texture = TextureView(context)
    private val still = reduceMotion(context)
    private val crop = Matrix()

    /**
     * Non-null only between attach and detach, so observer events while null do nothing.
     */
    private var player: ExoPlayer? = null
    private var lifecycle: Lifecycle? = null
    /**
     * Display width, corrected by the pixel aspect ratio. Both sizes stay zero until the player
     * reports one, which makes fit return early.
     */
    private var videoWidth = 0
    private var videoHeight = 0

    private val observer = LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_START -> if (!still) player?.play()
            Lifecycle.Event.ON_STOP -> player?.pause()
            else -> Unit
        }
    }

    init {
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
        // Kept invisible until onRenderedFirstFrame, so nothing shows before the first frame.
        texture.alpha = 0f
        addView(texture, frame(MATCH_PARENT, MATCH_PARENT))
        // The layout size and the video size can arrive in either order, so fit reruns on each.
        texture.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> fit() }
        // Added second, so this gradient overlay draws above the video.
        addView(
            View(context).apply {
                background = GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    intArrayOf(
                        Spa.alpha(Spa.night, 0.6f),
                        Spa.alpha(Spa.night, 0.45f),
                        Spa.alpha(Spa.night, 0.15f),
                        Spa.alpha(Spa.night, 0.45f),
                        Spa.alpha(Spa.night, 0.9f)
                    )
                )
            },
            frame(MATCH_PARENT, MATCH_PARENT)
        )
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Audio tracks are disabled and the volume is zero, so the clip is silent. REPEAT_MODE_ONE
        // loops the single item.
        val instance = ExoPlayer.Builder(context).build().also { exo ->
            exo.trackSelectionParameters = exo.trackSelectionParameters
                .buildUpon()
                .setTrackTypeDisabled(C.TRACK_TYPE_AUDIO, true)
                .build()
            exo.volume = 0f
            exo.repeatMode = Player.REPEAT_MODE_ONE
            exo.setVideoTextureView(texture)
            exo.addListener(
                object : Player.Listener {
                    override fun onVideoSizeChanged(size: VideoSize) {
                        // For example, 1440x1080 with a ratio of 4/3 gives 1920 by 1080.
                        videoWidth = (size.width * size.pixelWidthHeightRatio).roundToInt()
                        videoHeight = size.height
                        fit()
                    }

                    override fun onRenderedFirstFrame() {
                        texture.animate().alpha(1f).setDuration(if (still) 0L else 800L).start()
                    }
                }
            )
            exo.setMediaItem(MediaItem.fromUri(Uri.parse("android.resource://${context.packageName}/$raw")))
        }

        lifecycle = ViewTreeLifecycleOwner.get(this)?.lifecycle
        // Autoplays only when motion is allowed and the lifecycle is already started. With no
        // lifecycle owner, it is treated as started. Adding the observer to a started lifecycle
        // also delivers ON_START, which calls play again.
        instance.playWhenReady = !still && (lifecycle?.currentState?.isAtLeast(Lifecycle.State.STARTED) ?: true)
        instance.prepare()
        player = instance
        lifecycle?.addObserver(observer)
    }

    override fun onDetachedFromWindow() {
        // The observer is unregistered before release. A later attach builds a fresh player.
        lifecycle?.removeObserver(observer)
        lifecycle = null
        player?.release()
        player = null
        super.onDetachedFromWindow()
    }

    // Scales the texture so the video fills the view, cropping the overflow around the center.
    private fun fit() {
        val viewWidth = texture.width.toFloat()
        val viewHeight = texture.height.toFloat()
        if (viewWidth == 0f || viewHeight == 0f || videoWidth == 0 || videoHeight == 0) {
            return
        }

        // For example, a 1080x1920 view and a 1920x1080 video give scale = max(0.5625, 1.778) =
        // 1.778. That yields factors 3.16 on x and 1 on y, which undo the texture's default
        // stretch and crop the width overflow evenly about the center.
        val scale = maxOf(viewWidth / videoWidth, viewHeight / videoHeight)
        crop.setScale(videoWidth * scale / viewWidth, videoHeight * scale / viewHeight, viewWidth / 2f, viewHeight / 2f)
        texture.setTransform(crop)
    }
}
