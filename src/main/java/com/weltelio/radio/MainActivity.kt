/*
 * Hosts the app's only screen, drawn edge to edge under transparent dark system bars.
 */
package com.weltelio.radio

import android.graphics.Color
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.weltelio.radio.ui.StationScreen
import com.weltelio.radio.ui.XfmTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
        )
        // init returns at once after its first call, so a recreated activity does not build a
        // second controller.
        Playback.init(this)
        setContent {
            XfmTheme {
                StationScreen()
            }
        }
    }
}
