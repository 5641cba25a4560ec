package org.valravel.deepmeditation.Onboarding

/**
 * A session that can be previewed during onboarding: its [uid], the texts of its row, the
 * [audio] file on the file server, where the preview starts ([startMs]) and the row's accent
 * [color] and [icon].
 */
class PreviewSession(
    val uid: String,
    val title: String,
    val subtitle: String,
    val audio: String,
    val startMs: Long,
    val color: Int,
    val icon: Int,
)
