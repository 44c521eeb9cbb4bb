/*
 * Builds the single ExoPlayer and its session when the service is created and gives that same
 * session to every controller that connects, including Playback's. It releases both when the
 * service is destroyed.
 */
package com.weltelio.radio

import android.app.PendingIntent
import android.content.Intent
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService

/**
 * Media session service hosting the player for the live stream, with audio
 * focus and becoming-noisy handling and a session activity that opens the app.
 */
class PlaybackService : MediaSessionService() {

    /**
     * Null before onCreate and after onDestroy; onGetSession returns it as it is.
     */
    private var mediaSession: MediaSession? = null

    override fun onCreate() {
        super.onCreate()
        // The load control keeps at least 10 s and at most 60 s of audio buffered. It needs 1.5 s
        // to start playback and 3 s to resume after a rebuffer.
        val player = ExoPlayer.Builder(this)
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(C.USAGE_MEDIA)
                    .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
                    .build(),
                /* handleAudioFocus = */ true,
            )
            .setHandleAudioBecomingNoisy(true) // pauses when headphones are unplugged
            .setLoadControl(
                // Small buffer targets keep playback close to the live edge.
                DefaultLoadControl.Builder()
                    .setBufferDurationsMs(10_000, 60_000, 1_500, 3_000)
                    .build(),
            )
            .build()
            .apply {
                setWakeMode(C.WAKE_MODE_NETWORK) // keeps the network awake while playing
            }

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, and FLAG_IMMUTABLE
        // keeps other apps from changing its intent.
        val tapIntent = PendingIntent.getActivity(
            this,
            0,
            Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )

        mediaSession = MediaSession.Builder(this, player)
            .setSessionActivity(tapIntent)
            .build()
    }

    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? =
        mediaSession

    // Keep the service alive while the broadcast plays, even if the user
    // swipes the activity away. Stop ourselves only once playback ends.
    override fun onTaskRemoved(rootIntent: Intent?) {
        val player = mediaSession?.player
        // Playback.stop clears the media items, so once the user has stopped, the item count is
        // zero and the service ends itself.
        if (player == null || !player.playWhenReady || player.mediaItemCount == 0) {
            stopSelf()
        }
    }

    override fun onDestroy() {
        mediaSession?.run {
            // The player is released here as well, because the session wraps the player but this
            // service created it.
            player.release()
            release()
        }
        mediaSession = null
        super.onDestroy()
    }
}
