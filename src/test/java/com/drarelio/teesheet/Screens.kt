package com.drarelio.teesheet

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Reads and drives the Compose screens of an activity (and of its open dialog) under Robolectric. */
object Screens {
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The roots to search: the dialog's when one is showing, else the activity's. */
    fun roots(root: View): List<View> {
        val dialog = ShadowDialog.getLatestDialog()
        return if (dialog != null && dialog.isShowing) listOf(dialog.window!!.decorView.rootView, root) else listOf(root)
    }

    fun nodes(root: View): List<SemanticsNode> {
        val out = mutableListOf<SemanticsNode>()
        fun walk(node: SemanticsNode) { out += node; node.children.forEach(::walk) }
        roots(root).flatMap(::composeRoots).forEach { walk(it.semanticsOwner.unmergedRootSemanticsNode) }
        return out
    }

    fun texts(root: View): List<String> = nodes(root)
        .filter { it.boundsInRoot.width > 0 && it.boundsInRoot.height > 0 }
        .flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

    /** Clicks the clickable node holding [text], or that [text]'s nearest clickable parent. */
    fun click(root: View, text: String) {
        val node = nodes(root).firstOrNull { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
            ?: error("no \"$text\" in ${texts(root)}")
        var n: SemanticsNode? = node
        while (n != null && n.config.getOrNull(SemanticsActions.OnClick) == null) n = n.parent
        (n ?: error("\"$text\" is not clickable")).config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    /** Types [value] into the text field labelled [label]. */
    fun type(root: View, label: String, value: String) {
        val field = nodes(root).first { n ->
            n.config.getOrNull(SemanticsActions.SetText) != null &&
                n.children.plus(n).any { c -> c.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == label } } ||
                n.config.getOrNull(SemanticsActions.SetText) != null && n.config.getOrNull(SemanticsProperties.EditableText) != null &&
                allText(n).contains(label)
        }
        field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
        idle()
    }

    private fun allText(n: SemanticsNode): List<String> =
        n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + n.children.flatMap(::allText)

    /** Idles the main looper until [ok] holds, for work that runs on other threads. */
    fun waitFor(what: String, timeoutMs: Long = 10_000, ok: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle()
            if (ok()) return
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
