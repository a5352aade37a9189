/*
 * Runs the app interactively inside a JUnit test so that Robolectric and Compose test APIs are
 * available to it. A daemon thread copies standard input into a queue. The test thread polls that
 * queue and, between lines, keeps advancing the main looper and the Compose clock together so the
 * app keeps running while it waits. Each command finds nodes through Compose semantics or windows
 * through WindowManagerGlobal, then lets the app run for a fixed time and prints the semantics
 * tree. Any permission the app requests is granted during each pump.
 */
package com.alvono.rtsi

import android.app.Application
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.KeyEvent
import android.view.PixelCopy
import android.view.View
import android.view.WindowManager
import android.view.WindowManagerGlobal
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kotlin.system.exitProcess
import org.junit.Rule
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The start: the real app (RtsiApplication, MainActivity, the stand-ins of stubs/camera) under
 * Robolectric, driven by one command a line on standard input, with the screen's texts printed
 * after each. This is the host's screen, touch and camera, nothing more. It is not part of the
 * test run; [main] runs it.
 *
 *   camera <image file>   what the camera sees from now on (no file: nothing)
 *   tap <text>            click the node with that text or content description (in the open
 *                         dialog only, while one is open)
 *   type <label> <text>   into the text field with that label
 *   back                  the back key, to the topmost window
 *   wait <seconds>        let the app run
 *   shot <file.png>       a screenshot of the app's windows, drawn in their order
 *   quit
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class KioskHost {
    /**
     * The rule starts no activity; Robolectric builds MainActivity below, and the rule is used
     * only to query nodes and drive the Compose clock.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val input = LinkedBlockingQueue<String>()
    /**
     * This holds the last permission request already answered, compared by identity, so the same
     * request is not granted again on every pump.
     */
    private var answeredRequest: Any? = null

    @Test
    fun run() {
        // A daemon thread does not keep the JVM alive while it is blocked on input. End of input
        // is turned into a quit.
        thread(isDaemon = true) {
            generateSequence(::readLine).forEach(input::put)
            input.put("quit")
        }
        // setup() takes the activity through create, start and resume before the first screen is
        // printed.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        runFor(1000, activity)
        printScreen()
        while (true) {
            var line: String? = null
            // The app keeps pumping in 50 ms steps while no line has arrived, so timers and
            // animations continue between commands.
            while (line == null) {
                line = input.poll(50, TimeUnit.MILLISECONDS)
                pump(50, activity)
            }
            val command = line.trim().substringBefore(' ')
            val arg = line.trim().substringAfter(' ', "").trim()
            println("> ${line.trim()}")
            try {
                // Blank lines, shot and unknown commands skip printScreen through continue.
                when (command) {
                    "" -> continue
                    "quit" -> return
                    "camera" -> {
                        TestApp.camera(if (arg.isEmpty()) null else File(arg).absoluteFile)
                        runFor(1500, activity)
                    }
                    "tap" -> {
                        tap(arg)
                        runFor(700, activity)
                    }
                    "type" -> {
                        type(arg)
                        runFor(300, activity)
                    }
                    "back" -> {
                        val top = windows().last()
                        top.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
                        top.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
                        runFor(700, activity)
                    }
                    "wait" -> runFor(((arg.toDoubleOrNull() ?: 1.0) * 1000).toLong(), activity)
                    "shot" -> {
                        shot(File(arg.ifEmpty { "screen.png" }))
                        continue
                    }
                    else -> {
                        println("unknown command: $command")
                        continue
                    }
                }
            } catch (e: Throwable) {
                println("failed: ${e.message?.lineSequence()?.first()}")
            }
            printScreen()
        }
    }

    /** Lets the app run for [millis] of real time, its clocks kept in step. */
    private fun runFor(millis: Long, activity: MainActivity) {
        // The real-time loop always sleeps before pumping, so even a short wait advances the app
        // at least once.
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50)
            pump(50, activity)
        }
        compose.waitForIdle()
    }

    private fun pump(millis: Long, activity: MainActivity) {
        // Robolectric's looper and the Compose test clock are separate, so both are moved forward
        // by the same amount to keep them in step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
        compose.mainClock.advanceTimeBy(millis)
        grantPendingPermission(activity)
    }

    /** Answers the app's permission request as a user who allows it. */
    private fun grantPendingPermission(activity: MainActivity) {
        // When there is no pending request the method returns at once.
        val request = shadowOf(activity).lastRequestedPermission ?: return
        if (request === answeredRequest) return
        answeredRequest = request
        // The permission is granted in the shadow application first, so checks made after the
        // result callback already see it as granted.
        shadowOf(ApplicationProvider.getApplicationContext<Application>())
            .grantPermissions(*request.requestedPermissions)
        @Suppress("DEPRECATION")
        activity.onRequestPermissionsResult(
            request.requestCode,
            request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED }
        )
        println("(permission granted: ${request.requestedPermissions.joinToString { it.substringAfterLast('.') }})")
    }

    private fun tap(text: String) {
        // Whitespace is collapsed on both sides, so a label that wraps across lines still matches.
        val wanted = normalize(text)
        val matcher = SemanticsMatcher("text or description '$text'") { node ->
            (texts(node) + descriptions(node)).any { normalize(it) == wanted }
        }
        // While a dialog is open, only its nodes are searched, so a matching text behind it is
        // never clicked.
        val inDialog = compose.onAllNodes(isDialog()).fetchSemanticsNodes().isNotEmpty()
        val nodes = compose.onAllNodes(if (inDialog) matcher and hasAnyAncestor(isDialog()) else matcher)
        val found = nodes.fetchSemanticsNodes()
        require(found.isNotEmpty()) { "nothing shows '$text'" }
        // The first clickable match is preferred. If none is clickable, -1 is coerced to 0 and the
        // first match is used.
        val index = found.indexOfFirst { SemanticsActions.OnClick in it.config }.coerceAtLeast(0)
        // Scrolling fails for nodes outside a scrollable container, and that failure is ignored.
        runCatching { nodes[index].performScrollTo() }
        nodes[index].performClick()
    }

    private fun type(arg: String) {
        val fields = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetText))
        // A field's Text holds its label, so labels are compared as prefixes of the argument and
        // the longest match wins: with fields "Access" and "Access Key", the argument "Access Key
        // NEW" types "NEW" into "Access Key". Empty labels never match.
        val labels = fields.fetchSemanticsNodes().map { texts(it).joinToString(" ") }
        val index = labels.indices.filter { arg.startsWith(labels[it]) && labels[it].isNotEmpty() }
            .maxByOrNull { labels[it].length }
            ?: throw IllegalArgumentException("no text field labelled so; fields: ${labels.joinToString()}")
        runCatching { fields[index].performScrollTo() }
        fields[index].performTextReplacement(arg.removePrefix(labels[index]).trim())
    }

    /** The app's shown windows, bottom to top: the activity's, then the dialogs over it. */
    private fun windows(): List<View> =
        WindowManagerGlobal.getInstance().windowViews.filter { it.visibility == View.VISIBLE }

    private fun shot(file: File) {
        val windows = windows()
        // The property is set before the first PixelCopy request, which renders in this mode.
        System.setProperty("robolectric.pixelCopyRenderMode", "hardware")
        // The first window, the activity's, sets the size of the whole screenshot.
        val bitmap = Bitmap.createBitmap(windows[0].width, windows[0].height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        windows.forEach { view ->
            val params = view.layoutParams as WindowManager.LayoutParams
            // A window that dims what is behind it darkens everything drawn so far; a dimAmount of
            // 0.6 gives alpha 153.
            if (params.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) {
                canvas.drawARGB((params.dimAmount * 255).toInt(), 0, 0, 0)
            }
            val frame = Rect()
            val screen = Rect(0, 0, bitmap.width, bitmap.height)
            // Gravity.apply places a dialog inside the screen by its gravity and x/y offsets,
            // giving the position where its image is drawn.
            Gravity.apply(params.gravity, view.width, view.height, screen, params.x, params.y, frame)
            // Each window is rendered as on a device, where a layer's clear wipes only that layer.
            val image = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            // The callback is empty, and the looper idle that follows runs the main looper's
            // pending work before the copied image is drawn.
            PixelCopy.request(view.viewRootImpl.mSurface, image, {}, Handler(Looper.getMainLooper()))
            shadowOf(Looper.getMainLooper()).idle()
            canvas.drawBitmap(image, frame.left.toFloat(), frame.top.toFloat(), null)
        }
        // Parent directories are created, so a path into a new folder still works.
        file.absoluteFile.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("(screenshot: ${file.path})")
    }

    private fun printScreen() {
        println("--- screen ---")
        // Each root is one window, the activity's or a dialog's, printed in the order the finder
        // returns them.
        compose.onAllNodes(isRoot()).fetchSemanticsNodes().forEach { printNode(it) }
        println("--------------")
        System.out.flush()
    }

    private fun printNode(node: SemanticsNode) {
        val config = node.config
        // When a node has no text, its content descriptions are used instead, so icon-only buttons
        // still print.
        val words = normalize(texts(node).joinToString(" ").ifEmpty { descriptions(node).joinToString(" ") })
        val edit = config.getOrNull(SemanticsProperties.EditableText)?.text
        // Disabled takes precedence, so a disabled switch prints " off" instead of its toggle
        // state.
        val state = when {
            SemanticsProperties.Disabled in config -> " off"
            config.getOrNull(SemanticsProperties.ToggleableState) == ToggleableState.On -> " [on]"
            config.getOrNull(SemanticsProperties.ToggleableState) == ToggleableState.Off -> " [off]"
            config.getOrNull(SemanticsProperties.Selected) == true -> " [selected]"
            else -> ""
        }
        when {
            edit != null -> println("$words: [$edit]")
            words.isEmpty() -> {}
            SemanticsActions.OnClick in config -> println("($words)$state")
            else -> println(words)
        }
        node.children.forEach { printNode(it) }
    }

    private fun texts(node: SemanticsNode) =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }

    private fun descriptions(node: SemanticsNode) =
        node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

    private fun normalize(text: String) = text.split(Regex("\\s+")).filter { it.isNotEmpty() }.joinToString(" ")
}

/**
 * JUnitCore runs the class so that run() gets the Robolectric runner and the Compose rule.
 * Failures go to standard error, and the exit code is 0 only on success.
 */
fun main() {
    val result = JUnitCore.runClasses(KioskHost::class.java)
    result.failures.forEach { System.err.println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}
