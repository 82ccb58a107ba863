/*
 * Robolectric test that MainActivity shows a script already stored in the database as a grid card
 * with its name and content sample. It also checks that the empty view is hidden and that the
 * screen has an action bar.
 */
package ua.ralsalia.oratory.jobs

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import ua.ralsalia.oratory.AppTest
import ua.ralsalia.oratory.R
import ua.ralsalia.oratory.db.entity.Script
import ua.ralsalia.oratory.flow.main.MainActivity

@RunWith(RobolectricTestRunner::class)
class StartTest : AppTest() {
    @Test
    fun launcherShowsSavedScriptsInTheGrid() {
        background { app.scriptsRepository.scriptDao.insertScripts(Script().apply { name = "Speech"; content = "Good evening" }) }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val grid = activity.findViewById<RecyclerView>(R.id.scripts_grid)
        waitUntil { grid.adapter!!.itemCount == 1 }
        // measure(0, 0) passes UNSPECIFIED specs; the layout call then creates the first card, so
        // getChildAt(0) is not null.
        grid.measure(0, 0); grid.layout(0, 0, 1000, 1000)
        val card = grid.getChildAt(0)
        assertEquals("Speech", card.findViewById<TextView>(R.id.script_item_name).text.toString())
        assertEquals("Good evening", card.findViewById<TextView>(R.id.script_item_sample_text).text.toString())
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.empty_view).visibility)
        assertTrue(activity.supportActionBar != null)
    }
}
