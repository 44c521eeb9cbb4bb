/*
 * Draws the radio player's only screen in Compose from the state exposed by Playback, and sends
 * play and pause taps back to Playback.toggle. StationScreen collects that state, keeps its own
 * elapsed-seconds counter keyed on startedAtMillis, and passes both down through PlayerCard into
 * PlayerDetails and PlayButton. The playing flag drives the live chip, the equalizer bars and the
 * pause glyph. Volume does not go through Playback: VolumeControls reads and writes the music
 * stream on AudioManager directly and re-reads it on resume. The layout adapts to width: the hero
 * font is fitted by measuring text, and the card and facts switch from stacked to side by side at
 * 420dp and 480dp.
 */
package com.weltelio.radio.ui

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.StartOffset
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.geometry.CornerRadius
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.weltelio.radio.Playback
import com.weltelio.radio.R
import kotlinx.coroutines.delay
import kotlin.math.roundToInt

/**
 * Single-screen player: a thin top bar, the hero title, the player card and the
 * station facts.
 */
@Composable
fun StationScreen() {
    // Every new Playback state recomposes the screen. Collection pauses while the lifecycle is
    // below STARTED, so a background screen does no work.
    val state by Playback.state.collectAsStateWithLifecycle()
    val context = LocalContext.current

    // Seconds since the current stream started.
    var elapsedSeconds by remember { mutableIntStateOf(0) }
    // The key is startedAtMillis, so a new stream start cancels the running loop and starts a
    // fresh one. When it is null, the counter resets to 0 and the effect ends. Ticking every 500ms
    // keeps the shown second at most half a second behind the clock. For example, origin 10000 and
    // now 12750 gives 2750 / 1000 = 2 seconds. coerceAtLeast(0) keeps a clock set earlier than
    // origin from showing negative time. delay is cancellable, so the loop stops when the key
    // changes or the screen leaves composition.
    LaunchedEffect(state.startedAtMillis) {
        val origin = state.startedAtMillis ?: run { elapsedSeconds = 0; return@LaunchedEffect }
        while (true) {
            elapsedSeconds = ((System.currentTimeMillis() - origin) / 1000).toInt().coerceAtLeast(0)
            delay(500)
        }
    }

    // The result is ignored, so whatever the user answers has no effect on playback.
    val notificationLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { /* The stream keeps working if notifications are denied. */ }

    // Below API 33 there is no runtime notification permission, so it counts as granted. When the
    // permission is missing, the request is launched but Playback.toggle still runs at once
    // without waiting for the answer. Each tap while it is not granted launches the request again.
    val togglePlayback: () -> Unit = {
        val notificationGranted = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED
        if (!notificationGranted) {
            notificationLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
        Playback.toggle()
    }

    // The constraints let the watermark scale with the window. At maxWidth 400dp the font is 232sp
    // and the text is shifted 48dp right and 64dp up, so part of it falls outside the screen.
    BoxWithConstraints(Modifier.fillMaxSize().stationBackground()) {
        // Oversized faint watermark letter bleeding off the top-right corner.
        Text(
            text = "X",
            modifier = Modifier
                .align(Alignment.TopEnd)
                .offset(x = maxWidth * 0.12f, y = -(maxWidth * 0.16f)),
            color = Color.White.copy(alpha = 0.07f),
            fontSize = (maxWidth.value * 0.58f).sp,
            fontWeight = FontWeight.Black,
            letterSpacing = (-0.08f).em,
            maxLines = 1,
        )

        // The outer column fills the screen and scrolls. statusBarsPadding keeps the content below
        // the status bar, and the inner column does the horizontal centring.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Centred page column, capped at 720dp on wide windows.
            Column(
                modifier = Modifier
                    .widthIn(max = 720.dp)
                    .fillMaxWidth()
                    .align(Alignment.CenterHorizontally)
                    .padding(horizontal = 20.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Spacer(Modifier.height(18.dp))
                // The chip follows only state.playing, so it stays idle while connecting or
                // buffering.
                TopBar(live = state.playing)

                Spacer(Modifier.height(30.dp))
                Text(
                    text = "LIVE FROM THE HEART OF BICOL",
                    color = Color.White.copy(alpha = 0.74f),
                    fontSize = 11.sp,
                    fontWeight = FontWeight.ExtraBold,
                    letterSpacing = 2.2.sp,
                )
                Spacer(Modifier.height(14.dp))
                HeroTitle()

                Spacer(Modifier.height(26.dp))
                // togglePlayback is the lambda that checks the permission, so every button tap
                // passes through that check before reaching Playback.
                PlayerCard(state, elapsedSeconds, togglePlayback)

                Spacer(Modifier.height(18.dp))
                FactsRow()
                Spacer(Modifier.height(28.dp))
            }
        }
    }
}

/**
 * Diagonal red gradient with two soft radial glows on top.
 */
private fun Modifier.stationBackground() = drawWithCache {
    // drawWithCache builds these brushes once per size and reuses them on every draw. The diagonal
    // runs from 72% of the width at the top to 28% at the bottom.
    val diagonal = Brush.linearGradient(
        colors = listOf(Color(0xFFEC1231), Color(0xFFD40024), Color(0xFF9B0018)),
        start = Offset(size.width * 0.72f, 0f),
        end = Offset(size.width * 0.28f, size.height),
    )
    // The centre sits above the top-right corner, outside the bounds, so only the lower edge of
    // the glow shows. At 400x800 the centre is (352, -96) with radius 380.
    val warmth = Brush.radialGradient(
        colors = listOf(Color(0xFFFF5570), Color.Transparent),
        center = Offset(size.width * 0.88f, -size.height * 0.12f),
        radius = size.width * 0.95f,
    )
    // The mirror glow is centred below the bottom-left corner, also outside the bounds, and
    // darkens that area.
    val depth = Brush.radialGradient(
        colors = listOf(Color(0xFFA3001C), Color.Transparent),
        center = Offset(-size.width * 0.10f, size.height * 1.05f),
        radius = size.width * 0.90f,
    )
    // Draw order matters. The opaque diagonal goes first and the two glows fade to Transparent
    // over it; drawing the diagonal last would hide them.
    onDrawBehind {
        drawRect(diagonal)
        drawRect(warmth)
        drawRect(depth)
    }
}

/**
 * SpaceBetween pushes the logo to the start and the live chip to the end of the full-width row.
 */
@Composable
private fun TopBar(live: Boolean) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Image(
            painter = painterResource(R.drawable.xfm_x),
            contentDescription = "X FM Naga",
            modifier = Modifier
                .size(52.dp)
                .clip(RoundedCornerShape(14.dp)),
        )
        LiveChip(live)
    }
}

@Composable
private fun LiveChip(live: Boolean) {
    // The transition runs whether or not the chip is live. Its value is read only when live, so
    // the idle dot stays fully opaque. Alpha goes 1 → 0.35 over 900ms and back.
    val pulse = rememberInfiniteTransition(label = "live")
        .animateFloat(
            initialValue = 1f,
            targetValue = 0.35f,
            animationSpec = infiniteRepeatable(tween(900, easing = LinearEasing), RepeatMode.Reverse),
            label = "dot",
        )
    // Live inverts the chip: a solid white pill with red dot and text, instead of a translucent
    // pill with white content.
    Row(
        modifier = Modifier
            .clip(CircleShape)
            .background(if (live) Color.White else Color.White.copy(alpha = 0.14f))
            .border(1.dp, if (live) Color.White else Color.White.copy(alpha = 0.28f), CircleShape)
            .padding(horizontal = 13.dp, vertical = 7.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // alpha comes before clip and background, so the fade applies to the drawn dot.
        Box(
            Modifier
                .size(7.dp)
                .alpha(if (live) pulse.value else 1f)
                .clip(CircleShape)
                .background(if (live) XfmRed else Color.White),
        )
        Spacer(Modifier.width(8.dp))
        Text(
            "LIVE",
            fontSize = 11.sp,
            fontWeight = FontWeight.ExtraBold,
            letterSpacing = 1.8.sp,
            color = if (live) XfmRed else Color.White,
        )
    }
}

/**
 * Three uppercase lines sharing one font size, shrunk until every line fits on
 * a single line. On API 29 and up the last line is drawn as an outline.
 */
@Composable
private fun HeroTitle() {
    // The lines are stored in mixed case and uppercased both when measured and when drawn, so the
    // fitted size matches what is shown.
    val lines = remember { listOf("Naga City's", "One & Only", "Hit Music Station") }
    val measure = rememberTextMeasurer()
    // The constraints give the width the title must fit.
    BoxWithConstraints(Modifier.fillMaxWidth()) {
        val density = LocalDensity.current
        val widthPx = with(density) { maxWidth.toPx() }
        val strokePx = with(density) { 2.dp.toPx() }
        // This is recomputed only when widthPx changes. The search starts at 46sp and drops 1sp at
        // a time until all three uppercased lines fit on one unwrapped line within widthPx. 20 is
        // the floor and is returned without a final check. For example, if the widest line
        // overflows at 46 and 45 but fits at 44, the loop breaks and yields 44. The measuring
        // style uses the same weight and letter spacing as the drawn text.
        val fontSize = remember(widthPx) {
            var size = 46
            while (size > 20) {
                val style = TextStyle(fontSize = size.sp, fontWeight = FontWeight.Black, letterSpacing = (-0.02f).em)
                if (lines.all {
                        measure.measure(it.uppercase(), style, softWrap = false, maxLines = 1).size.width <= widthPx
                    }
                ) break
                size -= 1
            }
            size
        }
        Column {
            lines.forEachIndexed { index, line ->
                val last = index == lines.lastIndex && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                Text(
                    text = line.uppercase(),
                    color = Color.White,
                    softWrap = false,
                    maxLines = 1,
                    style = TextStyle(
                        fontSize = fontSize.sp,
                        fontWeight = FontWeight.Black,
                        letterSpacing = (-0.02f).em,
                        lineHeight = (fontSize * 0.93f).sp,
                        drawStyle = if (last) Stroke(width = strokePx) else null,
                    ),
                )
            }
        }
    }
}

/**
 * White card with the artwork and the player details; on narrow widths the
 * artwork sits above the details instead of beside them.
 */
@Composable
private fun PlayerCard(state: Playback.State, elapsedSeconds: Int, onToggle: () -> Unit) {
    // The 420dp threshold is the width available to the card inside the page padding, not the
    // screen width.
    BoxWithConstraints(Modifier.fillMaxWidth()) {
        val compact = maxWidth < 420.dp
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(28.dp),
            color = Color.White,
            shadowElevation = 24.dp,
        ) {
            if (compact) {
                Column(Modifier.padding(20.dp)) {
                    // The compact layout uses the smaller 84dp artwork above the details, with
                    // 20dp padding.
                    Artwork(live = state.playing, size = 84.dp)
                    Spacer(Modifier.height(16.dp))
                    PlayerDetails(state, elapsedSeconds, onToggle)
                }
            } else {
                Row(Modifier.padding(24.dp), verticalAlignment = Alignment.CenterVertically) {
                    // The wide layout uses 132dp artwork beside the details, with the two centred
                    // vertically.
                    Artwork(live = state.playing, size = 132.dp)
                    Spacer(Modifier.width(22.dp))
                    PlayerDetails(state, elapsedSeconds, onToggle)
                }
            }
        }
    }
}

@Composable
private fun Artwork(live: Boolean, size: Dp) {
    // Clip comes before background and border, so both follow the 20dp rounded corners.
    Box(
        modifier = Modifier
            .size(size)
            .clip(RoundedCornerShape(20.dp))
            .background(Color.White)
            .border(1.dp, XfmInk.copy(alpha = 0.08f), RoundedCornerShape(20.dp)),
        contentAlignment = Alignment.Center,
    ) {
        // The logo is decorative and fills 82% of the box, leaving a margin inside the border.
        Image(
            painter = painterResource(R.drawable.xfm_logo),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(0.82f),
        )
        // The badge is drawn after the logo, so it sits on top of it in the bottom-end corner.
        EqualizerBadge(
            live = live,
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(7.dp),
        )
    }
}

@Composable
private fun EqualizerBadge(live: Boolean, modifier: Modifier = Modifier) {
    // Five bars each get their own duration (700, 790, 880, 970, 1060ms) and start offset (0 to
    // 320ms), so they move out of phase. Each one swings between 3 and 10.
    val transition = rememberInfiniteTransition(label = "eq")
    val bars = List(5) { index ->
        transition.animateFloat(
            initialValue = 3f,
            targetValue = 10f,
            animationSpec = infiniteRepeatable(
                animation = tween(700 + index * 90, easing = LinearEasing),
                repeatMode = RepeatMode.Reverse,
                initialStartOffset = StartOffset(index * 80),
            ),
            label = "bar$index",
        )
    }
    // Bottom alignment makes the bars grow upward from a shared base.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(7.dp))
            .background(XfmRed)
            .padding(horizontal = 5.dp, vertical = 4.dp),
        verticalAlignment = Alignment.Bottom,
        horizontalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        // When not live, each bar is pinned at 3dp, the animation's minimum, so the badge keeps
        // its size while the transitions keep running.
        bars.forEach { bar ->
            Box(
                Modifier
                    .width(2.5.dp)
                    .height(if (live) bar.value.dp else 3f.dp)
                    .clip(RoundedCornerShape(2.dp))
                    .background(Color.White),
            )
        }
    }
}

@Composable
private fun PlayerDetails(state: Playback.State, elapsedSeconds: Int, onToggle: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(6.dp))
                    .background(XfmRed)
                    .padding(horizontal = 9.dp, vertical = 4.dp),
            ) {
                Text(
                    "ON AIR",
                    color = Color.White,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Black,
                    letterSpacing = 1.6.sp,
                )
            }
            Spacer(Modifier.width(10.dp))
            // The counter shows minutes and seconds, from the elapsed value StationScreen
            // computes.
            Text(
                formatTime(elapsedSeconds),
                color = XfmInkSoft,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 1.sp,
            )
        }
        Spacer(Modifier.height(8.dp))
        Text("X FM Naga City, Philippines", color = XfmInk, fontSize = 20.sp, fontWeight = FontWeight.Black)
        Spacer(Modifier.height(4.dp))
        // The status text from Playback is shown verbatim and may wrap.
        Text(state.status, color = XfmInkSoft, fontSize = 13.sp, lineHeight = 19.sp)
        Spacer(Modifier.height(14.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            PlayButton(state, onToggle)
            // weight(1f) gives the volume row all the width left after the 60dp button and the
            // 14dp gap.
            VolumeControls(Modifier.weight(1f))
        }
    }
}

@Composable
private fun PlayButton(state: Playback.State, onClick: () -> Unit) {
    // The label is read by accessibility services and does not change the action. Active is
    // checked first, so failed gives a retry label only when not active.
    val label = when {
        state.active -> "Pause the live stream"
        state.failed -> "Retry the live stream"
        else -> "Play the live stream"
    }
    Box(
        modifier = Modifier
            .size(60.dp)
            .clip(CircleShape)
            .background(XfmRed)
            .clickable(role = Role.Button, onClickLabel = label, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // The icon uses different flags from the label. The spinner wins while connecting or
        // buffering, the pause glyph needs playing, and anything else, failed included, shows
        // play.
        if (state.connecting || state.buffering) {
            CircularProgressIndicator(
                modifier = Modifier.size(22.dp),
                color = Color.White,
                strokeWidth = 2.5.dp,
            )
        } else if (state.playing) {
            // Pause glyph: two rounded bars.
            Canvas(Modifier.size(26.dp)) {
                // Each bar is 17% of the width, starting at 26% and 57%. That leaves a 14% gap and
                // 26% margins on both sides, so the pair is centred.
                val width = size.width * 0.17f
                drawRoundRect(
                    color = Color.White,
                    topLeft = Offset(size.width * 0.26f, 0f),
                    size = Size(width, size.height),
                    cornerRadius = CornerRadius(size.width * 0.05f, size.width * 0.05f),
                )
                drawRoundRect(
                    color = Color.White,
                    topLeft = Offset(size.width * 0.57f, 0f),
                    size = Size(width, size.height),
                    cornerRadius = CornerRadius(size.width * 0.05f, size.width * 0.05f),
                )
            }
        } else {
            // Play glyph: a right-pointing triangle.
            Canvas(Modifier.size(26.dp)) {
                // The triangle's flat side is at 22% of the width, spanning 3% to 97% of the
                // height, and its tip is at 94%, mid-height.
                val path = Path().apply {
                    moveTo(size.width * 0.22f, size.height * 0.03f)
                    lineTo(size.width * 0.22f, size.height * 0.97f)
                    lineTo(size.width * 0.94f, size.height * 0.50f)
                    close()
                }
                drawPath(path, Color.White)
            }
        }
    }
}

@Composable
private fun VolumeControls(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // The system service is looked up once per context.
    val audioManager = remember(context) {
        context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }
    // Both values are seeded from the system. The max is floored at 1 so the slider range is never
    // 0..0.
    var maxVolume by remember { mutableIntStateOf(readMaxVolume(audioManager)) }
    var volume by remember { mutableIntStateOf(readVolume(audioManager)) }
    // Level restored when unmuting.
    var storedVolume by remember { mutableIntStateOf(volume.coerceAtLeast(1)) }

    val lifecycleOwner = LocalLifecycleOwner.current
    // Adding the observer to an owner that is already resumed delivers ON_RESUME right away, and
    // later resumes pick up changes made by hardware keys or other apps. Outside resume and this
    // row's own actions, nothing refreshes these values. The observer is removed on dispose or
    // when the owner changes.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                maxVolume = readMaxVolume(audioManager)
                volume = readVolume(audioManager)
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Box(
            modifier = Modifier
                .size(34.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(XfmInk.copy(alpha = 0.06f))
                .clickable(role = Role.Button) {
                    // At 0, the stored level is restored, clamped to the current max; otherwise
                    // the current level is saved and the stream muted. For example, volume 9 mutes
                    // and stores 9, and the next tap sets 9 again. Afterwards the level is re-read
                    // from the system rather than set locally.
                    if (volume == 0) {
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, storedVolume.coerceAtMost(maxVolume), 0)
                    } else {
                        storedVolume = volume
                        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0)
                    }
                    volume = readVolume(audioManager)
                },
            contentAlignment = Alignment.Center,
        ) {
            // The icon and its description both follow volume == 0, so a slider dragged to zero
            // also shows the muted state.
            Image(
                painter = painterResource(if (volume == 0) R.drawable.ic_volume_off else R.drawable.ic_volume_on),
                contentDescription = if (volume == 0) "Unmute" else "Mute",
                modifier = Modifier.size(19.dp),
            )
        }
        Spacer(Modifier.width(10.dp))
        // Each change is rounded to a whole step and clamped to 0..maxVolume. steps = max - 1
        // gives max + 1 positions, so max 15 gives 14 steps and positions 0 to 15. Nonzero values
        // update storedVolume, so unmuting returns to the last slider level, and dragging to 0
        // keeps the previous one. Flag 0 shows no system volume panel.
        Slider(
            value = volume.toFloat(),
            onValueChange = { value ->
                val next = value.roundToInt().coerceIn(0, maxVolume)
                if (next > 0) storedVolume = next
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, next, 0)
                volume = readVolume(audioManager)
            },
            modifier = Modifier.weight(1f),
            valueRange = 0f..maxVolume.toFloat(),
            steps = (maxVolume - 1).coerceAtLeast(0),
            colors = SliderDefaults.colors(
                thumbColor = XfmRed,
                activeTrackColor = XfmRed,
                inactiveTrackColor = XfmInk.copy(alpha = 0.14f),
            ),
        )
    }
}

@Composable
private fun FactsRow() {
    val facts = listOf(
        "Location" to "Naga City, Camarines Sur",
        "Format" to "Hit Music & OPM",
        "On Air" to "24/7 Live",
    )
    BoxWithConstraints(Modifier.fillMaxWidth()) {
        // Narrow widths stack the facts; wider ones put them side by side.
        val stacked = maxWidth < 480.dp
        if (stacked) {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
                facts.forEach { (label, value) -> FactItem(label, value, stacked = true) }
            }
        } else {
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                // In the side-by-side layout, each item gets weight 1, so the three facts share
                // the width equally.
                facts.forEach { (label, value) ->
                    FactItem(label, value, stacked = false, modifier = Modifier.weight(1f))
                }
            }
        }
    }
}

@Composable
private fun FactItem(
    label: String,
    value: String,
    stacked: Boolean,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier, including any Row weight, is applied before the clip, background,
    // border and padding.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(16.dp))
            .background(Color.White.copy(alpha = 0.10f))
            .border(1.dp, Color.White.copy(alpha = 0.28f), RoundedCornerShape(16.dp))
            .padding(horizontal = 16.dp, vertical = 14.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // Stacked items put label and value at opposite ends of one line; side by side, the label
        // sits above the value.
        if (stacked) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                FactLabel(label)
                Spacer(Modifier.width(12.dp))
                FactValue(value)
            }
        } else {
            Column(verticalArrangement = Arrangement.Top) {
                FactLabel(label)
                Spacer(Modifier.height(6.dp))
                FactValue(value)
            }
        }
    }
}

@Composable
private fun FactLabel(label: String) {
    Text(
        label.uppercase(),
        color = Color.White.copy(alpha = 0.74f),
        fontSize = 10.sp,
        fontWeight = FontWeight.ExtraBold,
        letterSpacing = 1.8.sp,
    )
}

@Composable
private fun FactValue(value: String) {
    Text(value, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
}

/**
 * Negative readings are floored at 0, so the UI and the mute check never see a level below zero.
 */
private fun readVolume(audioManager: AudioManager): Int =
    audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).coerceAtLeast(0)

/**
 * The maximum is floored at 1, which keeps the slider range non-empty.
 */
private fun readMaxVolume(audioManager: AudioManager): Int =
    audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC).coerceAtLeast(1)

/**
 * Minutes are not wrapped into hours. 3725 seconds gives "62:05", past 99 minutes the field grows
 * to three digits, and negative input shows "00:00".
 */
private fun formatTime(seconds: Int): String {
    val safe = seconds.coerceAtLeast(0)
    return "%02d:%02d".format(safe / 60, safe % 60)
}
