/*
 * The host's part, shared by the start and the tests: Android (here Robolectric) creates
 * PlaybackService and binds it as Android would, launches MainActivity, and the stream stand-in of
 * stubs/ serves STREAM_URL in its own process. Screen reads and taps the Compose tree by its
 * semantics, as a user sees and touches it.
 */
package com.weltelio.radio

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.media3.session.MediaSessionService
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.time.Duration

object AppHost {
    /** Starts stubs/StreamServer.java and returns once it listens. */
    fun startStream(): Process {
        val java = File(System.getProperty("java.home"), "bin/java").path
        val process = ProcessBuilder(java, "stubs/StreamServer.java", "stubs/tone.aac", "target/stream.p12", "changeit")
            .redirectErrorStream(true)
            .start()
        check(process.inputStream.bufferedReader().readLine() == "ready") { "the stream stand-in did not start" }
        return process
    }

    lateinit var service: PlaybackService

    /**
     * Creates PlaybackService and lets a bind to its session interface reach it, as Android does,
     * then launches MainActivity with animations parked, so that its infinite transitions let
     * setup return.
     */
    fun launch(): ActivityController<MainActivity> {
        val app = RuntimeEnvironment.getApplication()
        // Playback stays connected to the first service for the whole process, as on a device.
        if (!::service.isInitialized) {
            DeviceAudio.installAacDecoder()
            service = Robolectric.buildService(PlaybackService::class.java).create().get()
            val component = ComponentName(app, PlaybackService::class.java)
            val intent = Intent(MediaSessionService.SERVICE_INTERFACE).setComponent(component)
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, service.onBind(intent))
        }
        Settings.Global.putFloat(app.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
        return Robolectric.buildActivity(MainActivity::class.java).setup().also { pass(100) }
    }

    /** Lets [millis] pass on both clocks: the main looper's and the real one the player's threads also wait on. */
    fun pass(millis: Long) {
        var left = millis
        while (left > 0) {
            val step = minOf(left, 20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
            Thread.sleep(step)
            left -= step
        }
    }

    /** Lets time pass until [done] holds, for at most [seconds]. */
    fun waitFor(seconds: Int = 20, done: () -> Boolean) {
        repeat(seconds * 50) {
            if (done()) return
            pass(20)
        }
        check(done()) { "still not done after $seconds s" }
    }
}

/** Runs the stream stand-in around a test. */
class StreamStandIn : ExternalResource() {
    lateinit var process: Process

    override fun before() {
        process = AppHost.startStream()
    }

    override fun after() {
        process.destroyForcibly().waitFor()
    }
}

class Screen(private val activity: Activity) {
    private val nodes: List<SemanticsNode>
        get() = root(activity.window.decorView)!!.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)

    val texts: List<String>
        get() = nodes.flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

    /** The line under the station name. */
    val status: String
        get() = texts.let { it[it.indexOf("X FM Naga City, Philippines") + 1] }

    /** The descriptions of the images. */
    val images: List<String>
        get() = nodes.flatMap { it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() }

    /** The labels of the controls that can be tapped, the play button's first. */
    val buttons: List<String>
        get() = nodes.mapNotNull { it.config.getOrNull(SemanticsActions.OnClick)?.label }

    /** Where the text starts, in pixels from the window's left edge. */
    fun left(text: String): Float =
        nodes.first { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }.boundsInRoot.left

    fun slide(value: Float) {
        nodes.first { SemanticsActions.SetProgress in it.config }.config[SemanticsActions.SetProgress].action!!.invoke(value)
        AppHost.pass(100)
    }

    fun tap(button: String) {
        val node = nodes.first { node ->
            node.config.getOrNull(SemanticsActions.OnClick)?.label == button ||
                button in node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
        }
        node.config[SemanticsActions.OnClick].action!!.invoke()
        AppHost.pass(100)
    }

    private fun root(view: View): ViewRootForTest? = view as? ViewRootForTest
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { root(group.getChildAt(it)) } }
}

const val IDLE = "Tap play to listen live."
const val CONNECTING = "Connecting to the live stream…"
const val BUFFERING = "Buffering — holding the live feed…"
const val PLAYING = "You're listening live from Naga City."
const val PAUSED = "Paused — tap play to rejoin the live broadcast."
const val FAILED = "Stream unavailable right now. Check your connection and try again."
