/*
 * Keeps one app-wide connection to the playback service and turns its player's state into a small
 * UI State, published as a StateFlow. init connects a MediaController in the background, and until
 * it arrives toggle, playLive and stop do nothing. playLive loads the stream and arms a watchdog
 * on the main looper that fails the attempt if it is still connecting or buffering when the
 * timeout ends. Every player event runs refresh, which maps the controller's current values to a
 * fresh State and disarms the watchdog once playback settles.
 */
package com.weltelio.radio

import android.content.ComponentName
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object Playback {
    const val STREAM_URL = "https://stream.radio.example/live"
    /**
     * How long playLive waits, 15 seconds, before the watchdog marks a still-pending attempt as
     * failed.
     */
    private const val CONNECT_TIMEOUT_MS = 15_000L
    private const val IDLE_MESSAGE = "Tap play to listen live."
    private const val CONNECTING_MESSAGE = "Connecting to the live stream…"
    private const val BUFFERING_MESSAGE = "Buffering — holding the live feed…"
    private const val PLAYING_MESSAGE = "You're listening live from Naga City."
    private const val PAUSED_MESSAGE = "Paused — tap play to rejoin the live broadcast."
    private const val ERROR_MESSAGE =
        "Stream unavailable right now. Check your connection and try again."

    /**
     * Every update replaces the whole value, and each State built here sets at most one of
     * connecting, buffering, playing and failed. startedAtMillis is set when playback first
     * reaches ready and is kept through later buffering, which is how refresh tells a first
     * connect from a rebuffer.
     */
    data class State(
        val connecting: Boolean = false,
        val playing: Boolean = false,
        val buffering: Boolean = false,
        val status: String = IDLE_MESSAGE,
        val failed: Boolean = false,
        val startedAtMillis: Long? = null,
    ) {
        val active get() = connecting || buffering || playing
    }

    private val _state = MutableStateFlow(State())
    val state: StateFlow<State> = _state.asStateFlow()

    private var appContext: Context? = null
    private var controller: MediaController? = null
    private var startRequested = false
    /**
     * Set by the first playLive and never cleared, so any later stopped state shows the paused
     * message rather than the idle one.
     */
    private var hasPlayed = false
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Acts only while the attempt is still connecting or buffering; if refresh already reached
     * ready, error or stopped, it returns without change.
     */
    private val connectWatchdog = Runnable {
        val current = _state.value
        if (!current.connecting && !current.buffering) return@Runnable

        startRequested = false
        _state.value = State(status = ERROR_MESSAGE, failed = true)
        controller?.apply {
            stop()
            clearMediaItems()
        }
    }

    private val playerListener = object : Player.Listener {
        // Cancels the watchdog so it cannot report the same failure a second time.
        override fun onPlayerError(error: PlaybackException) {
            startRequested = false
            mainHandler.removeCallbacks(connectWatchdog)
            _state.value = State(status = ERROR_MESSAGE, failed = true)
        }

        // Rebuilds State from the controller's present values instead of reading the individual
        // events.
        override fun onEvents(player: Player, events: Player.Events) {
            refresh()
        }
    }

    fun init(context: Context) {
        // The application context is kept so this process-wide object never holds on to an
        // activity.
        if (appContext != null) return
        appContext = context.applicationContext
        val token = SessionToken(appContext!!, ComponentName(appContext!!, PlaybackService::class.java))
        val future = MediaController.Builder(appContext!!, token).buildAsync()
        future.addListener({
            // get() throws if the connection failed, and runCatching turns that into null, which
            // leads to the error state and lets the next init connect again.
            val connected = runCatching { future.get() }.getOrNull()
            if (connected == null) {
                appContext = null
                _state.value = State(status = ERROR_MESSAGE, failed = true)
                return@addListener
            }

            controller = connected
            connected.addListener(playerListener)
            // Picks up whatever the service's player is already doing, such as still playing after
            // the activity was recreated.
            refresh()
        }, ContextCompat.getMainExecutor(appContext!!))
    }

    fun toggle() {
        val s = _state.value
        if (s.playing || s.buffering || s.connecting) stop() else playLive()
    }

    fun playLive() {
        // Returns early if init's controller has not connected yet.
        val c = controller ?: return
        startRequested = true
        hasPlayed = true
        _state.value = State(
            connecting = true,
            status = CONNECTING_MESSAGE,
        )
        // Stopping and clearing first makes each play a fresh load of the stream instead of a
        // resume of the old one.
        c.stop()
        c.clearMediaItems()
        c.setMediaItem(mediaItem())
        c.prepare()
        c.play()
        // Removing before posting keeps a single pending watchdog, timed from the latest tap.
        mainHandler.removeCallbacks(connectWatchdog)
        mainHandler.postDelayed(connectWatchdog, CONNECT_TIMEOUT_MS)
    }

    fun stop() {
        val c = controller ?: return
        startRequested = false
        mainHandler.removeCallbacks(connectWatchdog)
        c.stop()
        c.clearMediaItems()
        _state.value = State(status = PAUSED_MESSAGE)
    }

    /**
     * Builds a new item for the fixed stream URL each time, carrying the metadata the session
     * shows as now playing.
     */
    private fun mediaItem(): MediaItem =
        MediaItem.Builder()
            .setUri(STREAM_URL)
            .setMimeType(MimeTypes.AUDIO_AAC)
            .setMediaMetadata(
                MediaMetadata.Builder()
                    .setTitle("X FM Naga — Live")
                    .setArtist("Naga City's One and Only Hit Music Station")
                    .setAlbumTitle("X FM Naga City, Philippines")
                    .build(),
            )
            .build()

    private fun refresh() {
        val c = controller ?: return
        val current = _state.value
        // Branches are tested in order: a player error wins, then ready with play wanted, then
        // buffering; anything else, such as idle, ended or paused, counts as stopped.
        _state.value = when {
            c.playerError != null -> {
                mainHandler.removeCallbacks(connectWatchdog)
                State(status = ERROR_MESSAGE, failed = true)
            }
            c.playWhenReady && c.playbackState == Player.STATE_READY -> {
                mainHandler.removeCallbacks(connectWatchdog)
                State(
                    playing = true,
                    status = PLAYING_MESSAGE,
                    startedAtMillis = current.startedAtMillis ?: System.currentTimeMillis(),
                )
            }
            // With no start time yet this is the first connect, otherwise a rebuffer. The watchdog
            // is left alone here, so it is armed only if playLive armed it and ready was never
            // reached.
            c.playWhenReady && c.playbackState == Player.STATE_BUFFERING -> State(
                connecting = current.startedAtMillis == null,
                buffering = current.startedAtMillis != null,
                status = if (current.startedAtMillis == null) CONNECTING_MESSAGE else BUFFERING_MESSAGE,
                startedAtMillis = current.startedAtMillis,
            )
            // A failure stays until the next attempt: the watchdog's stop leaves the player idle.
            else -> {
                mainHandler.removeCallbacks(connectWatchdog)
                startRequested = false
                if (current.failed) current else State(status = if (hasPlayed) PAUSED_MESSAGE else IDLE_MESSAGE)
            }
        }
    }
}
