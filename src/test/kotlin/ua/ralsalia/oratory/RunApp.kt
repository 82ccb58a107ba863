/*
 * Launches whatever activity the manifest marks as the launcher, under Robolectric, and reports
 * the result: the application and activity classes, SDK level and window size, then the text of
 * each shown TextView found by walking the view tree, and a PNG of the window drawn into a bitmap.
 */
package ua.ralsalia.oratory

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * Starts the app under Robolectric (mvn -q test -Prun; the test run skips it): MyApplication and
 * the launcher activity as the manifest declares them; prints the screen's texts and writes
 * target/run/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RunApp {
    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        // Null when no activity has the launcher category, and the !! then fails the run.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<out Activity>
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // decor view is laid out before it is read.
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        val decor = activity.window.decorView
        println("=== ${app.javaClass.name} / ${cls.name} on SDK ${android.os.Build.VERSION.SDK_INT} (${decor.width}x${decor.height}) ===")
        decor.visibleTexts().forEach { println("  $it") }
        // createBitmap throws when either size is 0, so the window must have been given a size.
        val bmp = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bmp))
        // Relative to the working directory; mkdirs creates target/run when it is missing.
        val file = File("target/run/screen.png").apply { parentFile.mkdirs() }
        FileOutputStream(file).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: " + file.absolutePath)
    }

    private fun View.visibleTexts(): List<String> {
        // isShown is false when this view or any ancestor is hidden or detached, so a hidden
        // subtree adds nothing.
        if (!isShown) return emptyList()
        // Empty texts are skipped; each line is prefixed with the view's class name, e.g. a
        // TextView holding About prints TextView: About.
        val own = if (this is TextView && text.isNotEmpty()) listOf("${javaClass.simpleName}: $text") else emptyList()
        return own + if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).visibleTexts() } else emptyList()
    }
}
