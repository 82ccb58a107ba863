package ua.ralsalia.oratory.jobs

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import ua.ralsalia.oratory.AppTest
import ua.ralsalia.oratory.R
import ua.ralsalia.oratory.flow.about.AboutActivity

@RunWith(RobolectricTestRunner::class)
class AboutTest : AppTest() {
    @Test
    fun aboutShowsDescriptionVersionAndCopyright() {
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        val texts = about.window.decorView.texts()
        // Matching is on whole texts, so a view reading Version 2.0.1 would not count for 2.0.1.
        listOf(app.getString(R.string.about_description), "2.0.1", "Copyright © 2018 JD").forEach {
            assertTrue("$it in $texts", it in texts)
        }
    }

    private fun View.texts(): List<String> = when {
        // An INVISIBLE or GONE view drops its whole subtree.
        visibility != View.VISIBLE -> emptyList()
        // Checked before ViewGroup, so a TextView's own text is kept, even an empty one.
        this is TextView -> listOf(text.toString())
        this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }
}
