/*
 * Plays the stream, then connects a second MediaController to PlaybackService, as another app
 * would. It checks that the controller reaches the same single session, with its title, music
 * content type and a session activity that opens MainActivity. It then checks that the service
 * keeps running when its task is removed during playback, stops itself when the task is removed
 * after a pause, and disconnects the controller on onDestroy.
 */
package com.weltelio.radio

import android.content.ComponentName
import androidx.media3.common.C
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ServiceTest {
    @get:Rule
    val stream = StreamStandIn()

    @Test
    fun everyControllerGetsTheOneSessionAndTheServiceOutlivesItsTaskOnlyWhilePlaying() {
        val screen = Screen(AppHost.launch().get())
        screen.tap("Play the live stream")
        AppHost.waitFor { screen.status == PLAYING }

        // Another app's controller, such as the system's media controls.
        val app = RuntimeEnvironment.getApplication()
        val token = SessionToken(app, ComponentName(app, PlaybackService::class.java))
        val connecting = MediaController.Builder(app, token).buildAsync()
        // waitFor keeps the main looper running while the connection completes, so get() is called
        // only once the future is done.
        AppHost.waitFor { connecting.isDone }
        val other = connecting.get()
        val service = AppHost.service
        assertEquals(1, service.sessions.size)
        assertTrue(other.isPlaying)
        assertEquals("X FM Naga — Live", other.mediaMetadata.title)
        assertEquals(C.AUDIO_CONTENT_TYPE_MUSIC, other.audioAttributes.contentType)
        // The session activity is a PendingIntent, and its saved intent names the activity it
        // opens.
        assertEquals(MainActivity::class.java.name, shadowOf(other.sessionActivity).savedIntent.component!!.className)

        service.onTaskRemoved(null)
        assertFalse(shadowOf(service).isStoppedBySelf)
        // This pause goes through the other controller, yet the app's screen shows it, so both
        // controllers drive one player.
        other.pause()
        AppHost.waitFor { screen.status == PAUSED }
        service.onTaskRemoved(null)
        assertTrue(shadowOf(service).isStoppedBySelf)

        service.onDestroy()
        AppHost.waitFor { !other.isConnected }
    }
}
