/*
 * Plays a ten-second audio preview for one PreviewRow at a time. play stops any current preview,
 * reuses or builds a single ExoPlayer and posts a 50 ms main-thread tick. On each tick, update
 * starts the clock once audio actually plays, then drives the row's progress, countdown and volume
 * fade, and stops at LENGTH. stop alone clears row and baseline. The player listeners route end,
 * pause and errors through stop, and release frees the player.
 */
package org.valravel.deepmeditation.Onboarding

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import org.valravel.deepmeditation.AppClass
import org.valravel.deepmeditation.Tools.AnalyticsTool
import kotlin.math.ceil

/**
 * Plays short previews of sessions, one row at a time.
 * Every preview runs the same clock: ten seconds, fading out over the last 900 ms.
 */
class SessionPreviewer(context: Context) {
    private val context = context.applicationContext
    private var player: ExoPlayer? = null
    private val handler = Handler(Looper.getMainLooper())

    private var row: PreviewRow? = null
    /**
     * Player position in ms when playback was first seen running for the current row; -1 means the
     * clock has not started yet.
     */
    private var baseline = -1L

    //Polls playback progress every 50 ms while a row is playing.
    private val tick = object : Runnable {
        override fun run() {
            update()
            // Rescheduling ends once stop has cleared row, and stop also removes any pending post.
            if (row != null) handler.postDelayed(this, 50)
        }
    }

    //Tapping the row currently playing stops it; tapping any other row starts that one.
    fun toggle(target: PreviewRow) {
        if (row == target) {
            stop()
        } else {
            play(target)
        }
    }

    private fun play(target: PreviewRow) {
        // Stopping first returns the previous row to idle and resets baseline, so the new row's
        // clock starts fresh.
        stop()

        row = target
        target.showLoading()

        val player = player ?: build()
        // A stored fileserver preference overrides FILE_SERVER; the audio path is appended
        // directly with no separator added.
        val fileserver = AppClass.applicationPrefs?.getString("fileserver", null) ?: FILE_SERVER
        player.volume = 1f
        player.setMediaItem(MediaItem.fromUri(
            "$fileserver${target.session.audio}"
        ))
        player.seekTo(target.session.startMs)
        player.playWhenReady = true
        player.prepare()
        handler.post(tick)

        AnalyticsTool(context).track("Onboarding Preview Played", hashMapOf(
            "Onboarding Version" to OnboardingAnswers.ONBOARDING_VERSION, "UID" to target.session.uid))
    }

    private fun update() {
        val player = player ?: return
        val target = row ?: return

        // While the player is buffering nothing changes, so the row stays in its loading state and
        // no time counts.
        if (!player.isPlaying) return

        if (baseline < 0) {
            //The clock starts when the media actually starts playing, not when loading begins.
            baseline = player.currentPosition
            target.showPlaying()
        }

        // Elapsed is measured from baseline, not from startMs: baseline 30000 and position 37400
        // give progress 0.74 and ceil(2.6) = 3 seconds remaining.
        val elapsed = player.currentPosition - baseline

        target.setProgress(
            progress = (elapsed / LENGTH.toFloat()).coerceIn(0f, 1f),
            remaining = ceil((LENGTH - elapsed) / 1000f).toInt()
        )

        //Fade out over the last FADE milliseconds rather than cutting off.
        val fading = elapsed > LENGTH - FADE
        // The fade begins past 9100 ms; at 9550 ms the volume is 1 - 450/900 = 0.5.
        player.volume = if (!fading) 1f else {
            (1f - (elapsed - (LENGTH - FADE)) / FADE.toFloat()).coerceIn(0f, 1f)
        }

        if (elapsed >= LENGTH) stop()
    }

    fun stop() {
        handler.removeCallbacks(tick)

        player?.stop()

        row?.showIdle()
        row = null
        baseline = -1
    }

    fun release() {
        stop()

        player?.release()
        player = null
    }

    private fun build(): ExoPlayer {
        return ExoPlayer.Builder(context).build().apply {
            // The true flag lets the player request and follow audio focus itself.
            setAudioAttributes(AudioAttributes.Builder()
                .setUsage(C.USAGE_MEDIA)
                .setContentType(C.AUDIO_CONTENT_TYPE_SPEECH)
                .build(), true)

            setHandleAudioBecomingNoisy(true)

            addListener(object : Player.Listener {
                override fun onPlaybackStateChanged(state: Int) {
                    if (state == Player.STATE_ENDED) this@SessionPreviewer.stop()
                }

                override fun onPlayWhenReadyChanged(playing: Boolean, reason: Int) {
                    // Any drop of playWhenReady, such as the becoming-noisy pause set up above,
                    // ends the preview; the row check skips the call when nothing is playing.
                    if (!playing && row != null) this@SessionPreviewer.stop()
                }

                override fun onPlayerError(error: PlaybackException) {
                    // The row is captured first because stop nulls it and shows idle; showFailed
                    // then replaces the idle state.
                    val failed = row
                    this@SessionPreviewer.stop()
                    failed?.showFailed()
                }
            })

            player = this
        }
    }

    companion object {
        const val LENGTH = 10_000L
        const val FADE = 900L
        const val FILE_SERVER = "https://files.example/"
    }
}
