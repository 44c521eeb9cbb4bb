/*
 * The station's colours and the material3 theme that carries them to the screen's controls.
 */
package com.weltelio.radio.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// The red of res colour xfm_red, the middle stop of the background gradient.
val XfmRed = Color(0xFFD40024)
// Dark text and lines on the white card; the soft one for secondary text.
val XfmInk = Color(0xFF1A1014)
val XfmInkSoft = Color(0xFF5C5157)

@Composable
fun XfmTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = lightColorScheme(
            primary = XfmRed,
            onPrimary = Color.White,
            secondary = XfmRed,
            surface = Color.White,
            onSurface = XfmInk,
            onSurfaceVariant = XfmInkSoft,
        ),
        content = content,
    )
}
