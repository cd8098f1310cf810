package com.drarelio.teesheet

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/** Reads and drives the Compose screens of an activity (and of its open dialog) under Robolectric. */
object Screens {
    /** Runs what the main thread has queued, and the next frame, so layouts are up to date. */
    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))

    /** The roots to search: the dialog's when one is showing, else the activity's. */
    fun roots(root: View): List<View> {
        val dialog = ShadowDialog.getLatestDialog()
        return if (dialog != null && dialog.isShowing) listOf(dialog.window!!.decorView.rootView, root) else listOf(root)
    }

    /** The nodes on screen. A change inside a screen is laid out at its next draw, which Robolectric leaves out. */
    @OptIn(ExperimentalComposeUiApi::class)
    fun nodes(root: View): List<SemanticsNode> {
        val out = mutableListOf<SemanticsNode>()
        fun walk(node: SemanticsNode) { out += node; node.children.forEach(::walk) }
        roots(root).flatMap(::composeRoots).forEach {
            it.measureAndLayoutForTest()
            walk(it.semanticsOwner.unmergedRootSemanticsNode)
        }
        return out
    }

    fun texts(root: View): List<String> = nodes(root)
        .filter { it.boundsInRoot.width > 0 && it.boundsInRoot.height > 0 }
        .flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

    /**
     * Clicks the [index]th node showing [text] (-1: the last, which an overlay draws on top) that
     * is clickable itself or through a parent.
     */
    fun click(root: View, text: String, index: Int = 0) {
        val found = nodes(root)
            .filter { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
            .mapNotNull { node ->
                var n: SemanticsNode? = node
                while (n != null && n.config.getOrNull(SemanticsActions.OnClick) == null) n = n.parent
                n
            }
        val target = (if (index < 0) found.lastOrNull() else found.getOrNull(index))
            ?: error("nothing clickable shows \"$text\" in ${texts(root)}")
        check(target.config[SemanticsActions.OnClick].action!!.invoke()) { "\"$text\" is off" }
        idle()
    }

    /** Clicks the [index]th switch or check box. */
    fun toggle(root: View, index: Int = 0) {
        nodes(root).filter { it.config.getOrNull(SemanticsProperties.ToggleableState) != null }[index]
            .config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    /** Types [value] into the [index]th text field labelled [label]. */
    fun type(root: View, label: String, value: String, index: Int = 0) {
        val field = nodes(root).filter { n -> n.config.getOrNull(SemanticsActions.SetText) != null && label in allText(n) }.getOrNull(index)
            ?: error("no field \"$label\" among ${nodes(root).filter { it.config.getOrNull(SemanticsActions.SetText) != null }.map { it.config }}")
        check(field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))) { "\"$label\" took no text" }
        idle()
    }

    /** What the text field labelled [label] holds. */
    fun field(root: View, label: String): String =
        nodes(root).first { n -> n.config.getOrNull(SemanticsActions.SetText) != null && label in allText(n) }
            .config[SemanticsProperties.EditableText].text

    private fun allText(n: SemanticsNode): List<String> =
        n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + n.children.flatMap(::allText)

    /** Idles the main looper until [ok] holds, for work that runs on other threads. */
    fun waitFor(what: String, timeoutMs: Long = 10_000, ok: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle()
            if (ok()) return idle()
            if (System.currentTimeMillis() > end) error("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    fun screenshot(root: View, name: String) {
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screens/$name")
        file.parentFile!!.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${file.absolutePath}")
    }

    private fun composeRoots(v: View): List<ViewRootForTest> = when (v) {
        is ViewRootForTest -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { composeRoots(v.getChildAt(it)) }
        else -> emptyList()
    }
}
