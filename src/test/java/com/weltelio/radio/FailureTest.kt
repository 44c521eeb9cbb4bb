package com.weltelio.radio

import android.os.Looper
import java.net.InetAddress
import java.net.ServerSocket
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FailureTest {
    @Test
    fun aStreamThatFailsOrHangsEndsInRetryAndRetryStartsAfresh() {
        val screen = Screen(AppHost.launch().get())
        // No stand-in: the player's error.
        screen.tap("Play the live stream")
        AppHost.waitFor { screen.status == FAILED }
        assertEquals("Retry the live stream", screen.buttons.first())

        // A server that takes the connection and never answers: the watchdog, 15 s after the tap.
        ServerSocket(443, 50, InetAddress.getLoopbackAddress()).use {
            screen.tap("Retry the live stream")
            assertEquals(CONNECTING, screen.status)
            // The tap itself let 100 ms pass.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(14_800))
            assertEquals(CONNECTING, screen.status)
            AppHost.pass(200)
            assertEquals(FAILED, screen.status)
            assertEquals("Retry the live stream", screen.buttons.first())
        }
    }
}
