/*
 * The start: opens the app as Android would, under Robolectric, with the stream stand-in serving.
 * It writes what the screen shows to target/screen.png and prints the status line.
 * Run by the README's start command; the test run leaves it out.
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
        val stream = AppHost.startStream()
        try {

            val activity = AppHost.launch().get()
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println(Screen(activity).status)
        } finally {
            stream.destroy()
        }
    }
}
