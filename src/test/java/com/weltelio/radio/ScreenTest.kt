/*
 * Checks several things. The idle screen shows its texts, the image description, the play button
 * first and a transparent status bar. The page is capped in width on a wide window. Mute, unmute
 * and the slider act on STREAM_MUSIC. Each field of R names a resource of that type and name.
 */
package com.weltelio.radio

import android.graphics.Color
import android.media.AudioManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class ScreenTest {
    @Test
    fun opensTheStationScreenEdgeToEdge() {
        val activity = AppHost.launch().get()
        val screen = Screen(activity)
        val shown = listOf(
            "LIVE", "LIVE FROM THE HEART OF BICOL", "NAGA CITY'S", "ONE & ONLY", "HIT MUSIC STATION", "ON AIR",
            "00:00", "X FM Naga City, Philippines", IDLE, "LOCATION", "Naga City, Camarines Sur", "24/7 Live",
        )
        assertTrue(screen.texts.toString(), screen.texts.containsAll(shown))
        assertTrue("X FM Naga" in screen.images)
        assertEquals("Play the live stream", screen.buttons.first())
        assertEquals(Color.TRANSPARENT, activity.window.statusBarColor)
    }

    @Test
    @Config(qualifiers = "w1000dp-h800dp")
    fun capsThePageAt720dpOnAWideWindow() {
        val screen = Screen(AppHost.launch().get())
        val density = RuntimeEnvironment.getApplication().resources.displayMetrics.density
        // (1000dp - 720dp) / 2 either side, then the page's 20dp padding.
        assertEquals(160f, screen.left("LIVE FROM THE HEART OF BICOL") / density, 1f)
    }

    @Test
    fun muteRemembersTheLevelAndTheSliderSetsIt() {
        val activity = AppHost.launch()
        val audio = activity.get().getSystemService(AudioManager::class.java)!!
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0)
        // Pausing and resuming takes the activity through onPause and onResume after the level is
        // set to 5. Only then is the Screen read.
        activity.pause().resume()
        AppHost.pass(100)
        val screen = Screen(activity.get())

        screen.tap("Mute")
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        // Unmute brings back 5, the level from before the mute.
        screen.tap("Unmute")
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC))

        // A slider value of 1.6 ends as volume 2, not the 1 that truncation would give.
        screen.slide(1.6f)
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
    }

    @Test
    fun eachResourceOfRIsBuiltAtItsId() {
        val app = RuntimeEnvironment.getApplication()
        for (type in R::class.java.declaredClasses) {
            for (field in type.fields) {
                // Style names use dots, but R fields use underscores, so the dots are restored
                // before comparing. For example, Theme_Xfm is checked as style/Theme.Xfm.
                val name = if (type.simpleName == "style") field.name.replace('_', '.') else field.name
                // getResourceName returns package:type/name, so any id in R that points at another
                // type or name fails here.
                assertEquals("com.weltelio.radio:${type.simpleName}/$name", app.resources.getResourceName(field.getInt(null)))
            }
        }
        assertEquals(R.style.Theme_Xfm, app.applicationInfo.theme)
        assertEquals(R.mipmap.ic_launcher, app.applicationInfo.icon)
        assertEquals("X FM Naga", app.applicationInfo.loadLabel(app.packageManager))
    }
}
