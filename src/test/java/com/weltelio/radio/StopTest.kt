/*
 * Plays until the clock reaches 00:01, then taps pause. It checks the paused status, the play
 * button, the clock back at 00:00 and a player with no media items.
 */
package com.weltelio.radio

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StopTest {
    @get:Rule
    val stream = StreamStandIn()

    @Test
    fun tapWhilePlayingPausesAndClearsThePlayer() {
        val screen = Screen(AppHost.launch().get())
        screen.tap("Play the live stream")
        AppHost.waitFor { screen.status == PLAYING && "00:01" in screen.texts }

        screen.tap("Pause the live stream")
        assertEquals(PAUSED, screen.status)
        assertEquals("Play the live stream", screen.buttons.first())
        assertTrue("00:00" in screen.texts)
        // A count of 0 means pausing clears the player's media items rather than only stopping
        // playback.
        assertEquals(0, AppHost.service.sessions.single().player.mediaItemCount)
    }
}
