/*
 * Stand-in for the audio hardware of a device, which Robolectric, the app's host here, lacks:
 * an AAC decoder (each frame decodes to 1024 samples of silence), an audio output that plays in
 * real time by the looper's clock, so that a write waits for room as on a device, and stream
 * volumes that read 0 while muted. robolectric.properties names the two shadows; AppHost adds the
 * decoder.
 */
package com.weltelio.radio

import android.media.AudioManager
import android.media.AudioTrack
import android.media.MediaCrypto
import android.media.MediaFormat
import android.os.SystemClock
import android.view.Surface
import androidx.media3.common.MimeTypes
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowAudioManager
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import java.nio.ByteBuffer

object DeviceAudio {
    private const val DECODER = "device.aac.decoder"

    fun installAacDecoder() {
        val format = MediaFormat().apply { setString(MediaFormat.KEY_MIME, MimeTypes.AUDIO_AAC) }
        ShadowMediaCodecList.addCodec(
            MediaCodecInfoBuilder.newBuilder()
                .setName(DECODER)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).build())
                .build(),
        )
        var channels = 2
        ShadowMediaCodec.addDecoder(
            DECODER,
            ShadowMediaCodec.CodecConfig(8192, 8192, object : ShadowMediaCodec.CodecConfig.Codec {
                override fun onConfigured(format: MediaFormat, surface: Surface?, crypto: MediaCrypto?, flags: Int) {
                    channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
                }

                override fun process(input: ByteBuffer, output: ByteBuffer) {
                    input.position(input.limit())
                    output.put(ByteArray(1024 * channels * 2))
                }
            }),
        )
    }
}

/** Plays the frames written to it at the track's sample rate while it is playing, holding half a second. */
@Implements(AudioTrack::class)
class RealTimeAudioTrack : ShadowAudioTrack() {
    @field:RealObject
    private lateinit var track: AudioTrack
    private var written = 0L
    private var played = 0L
    private var lastTick = 0L

    private fun advance() {
        val now = SystemClock.uptimeMillis()
        if (track.playState == AudioTrack.PLAYSTATE_PLAYING) {
            played = minOf(written, played + (now - lastTick) * track.sampleRate / 1000)
        }
        lastTick = now
    }

    @Implementation
    override fun getPlaybackHeadPosition(): Int {
        advance()
        return played.toInt()
    }

    @Implementation
    override fun native_write_native_bytes(buffer: ByteBuffer, position: Int, size: Int, format: Int, blocking: Boolean): Int {
        advance()
        val frameSize = track.channelCount * 2
        val room = (track.sampleRate / 2 - (written - played)) * frameSize
        val accepted = minOf(size.toLong(), room).coerceAtLeast(0).toInt() / frameSize * frameSize
        written += accepted / frameSize
        return accepted
    }
}

/** Reports a muted stream at volume 0 and unmutes it when a volume above 0 is set, as Android does. */
@Implements(AudioManager::class)
class DeviceAudioManager : ShadowAudioManager() {
    @Implementation
    override fun getStreamVolume(streamType: Int): Int =
        if (isStreamMute(streamType)) 0 else super.getStreamVolume(streamType)

    @Implementation
    override fun setStreamVolume(streamType: Int, index: Int, flags: Int) {
        if (index > 0) setIsStreamMute(streamType, false)
        super.setStreamVolume(streamType, index, flags)
    }
}
