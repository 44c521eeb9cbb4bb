/*
 * The start: opens the app as Android would, under Robolectric, with the stream stand-in serving.
 * -Dtap=<button label> taps that button first and waits for the attempt to settle; -Dstream=off
 * leaves the stand-in off. It writes what the screen shows to target/screen.png and prints the
 * status line. Run by the README's start command; the test run leaves it out.
 */
package com.weltelio.radio

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h914dp-xhdpi")
class Start {
    @Test
    fun start() {
        val stream = if (System.getProperty("stream") == "off") null else AppHost.startStream()
        try {
            val activity = AppHost.launch().get()
            val screen = Screen(activity)
            System.getProperty("tap")?.let { button ->
                screen.tap(button)
                AppHost.waitFor { screen.status != CONNECTING }
            }
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println(screen.status)
        } finally {
            stream?.destroyForcibly()?.waitFor()
        }
    }
}
