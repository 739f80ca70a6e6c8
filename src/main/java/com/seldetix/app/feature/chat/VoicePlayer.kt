/*
 * Plays one voice clip at a time through a single shared MediaPlayer, and playingUrl is Compose
 * state, so readers recompose when it changes. Starting a clip releases any earlier player first.
 * Completion, playback errors and setup exceptions all go through stop, which releases the player
 * and clears both URLs.
 */
package com.seldetix.app.feature.chat

import android.media.MediaPlayer
import androidx.compose.runtime.mutableStateOf

internal object VoicePlayer {
    private var mp: MediaPlayer? = null
    private var currentUrl: String? = null
    private val _playingUrl = mutableStateOf<String?>(null)
    val playingUrl: String? get() = _playingUrl.value

    fun toggle(url: String) {
        // A paused clip reports isPlaying false, so toggling it again restarts it from the
        // beginning with a new player.
        if (currentUrl == url && mp?.isPlaying == true) {
            mp?.pause()
            _playingUrl.value = null
            return
        }
        stop()
        try {
            // Kept in mp before setDataSource, so the catch's stop() releases a player it rejects.
            MediaPlayer().also { mp = it }.apply {
                setDataSource(url)
                setOnPreparedListener { it.start() }
                setOnCompletionListener { this@VoicePlayer.stop() }
                setOnErrorListener { _, _, _ -> this@VoicePlayer.stop(); true }
                prepareAsync()
            }
            currentUrl = url
            _playingUrl.value = url
        } catch (e: Exception) {
            stop()
        }
    }

    fun stop() {
        runCatching { mp?.release() }
        mp = null
        currentUrl = null
        _playingUrl.value = null
    }
}
