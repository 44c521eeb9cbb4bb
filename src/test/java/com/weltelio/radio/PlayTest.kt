package com.weltelio.radio

import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlayTest {
    @get:Rule
    val stream = StreamStandIn()

    @Test
    fun tapConnectsThenPlaysLiveAndARebufferKeepsTheStartTime() {
        val screen = Screen(AppHost.launch().get())
        screen.tap("Play the live stream")
        assertEquals(CONNECTING, screen.status)
        assertEquals("Pause the live stream", screen.buttons.first())

        AppHost.waitFor { screen.status == PLAYING }
        val started = Playback.state.value.startedAtMillis!!
        // Waiting for the clock to read 00:02 gets audio flowing before the stall is forced.
        AppHost.waitFor { "00:02" in screen.texts }

        // The stand-in stops sending, the buffer runs dry, then it sends again.
        signal("STOP")
        AppHost.waitFor { screen.status == BUFFERING }
        signal("CONT")
        AppHost.waitFor { screen.status == PLAYING }
        assertEquals(started, Playback.state.value.startedAtMillis)
    }

    private fun signal(name: String) {
        ProcessBuilder("kill", "-$name", stream.process.pid().toString()).start().waitFor()
    }
}
