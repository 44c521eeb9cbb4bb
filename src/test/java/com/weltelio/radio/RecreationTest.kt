/*
 * Recreates MainActivity while the stream plays. It checks that the new screen shows playing at
 * once, that the session has as many connected controllers as before, and that the new screen's
 * pause button still pauses.
 */
package com.weltelio.radio

import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RecreationTest {
    @get:Rule
    val stream = StreamStandIn()

    @Test
    fun aRecreatedActivityShowsThePlayingStreamThroughTheSameController() {
        val activity = AppHost.launch()
        Screen(activity.get()).tap("Play the live stream")
        // A new Screen is built for each read because activity.get() returns whichever instance is
        // current.
        AppHost.waitFor { Screen(activity.get()).status == PLAYING }
        val session = AppHost.service.sessions.single()
        val controllers = session.connectedControllers.size

        activity.recreate()
        AppHost.pass(100)
        val screen = Screen(activity.get())
        assertEquals(PLAYING, screen.status)
        assertEquals(controllers, session.connectedControllers.size)
        screen.tap("Pause the live stream")
        assertEquals(PAUSED, screen.status)
    }
}
