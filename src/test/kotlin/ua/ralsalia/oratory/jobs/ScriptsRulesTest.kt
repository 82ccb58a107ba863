/*
 * Robolectric tests of the scripts rules: case-insensitive search over name and content, deletion
 * of a new script left blank, the replace or append choice when importing into a filled editor,
 * and the action mode count during multi-select. Each test seeds rows through the ScriptsCase
 * helpers and drives MainActivity or ScriptDetailActivity. It then compares the visible card names
 * or the stored "name|content" rows.
 */
package ua.ralsalia.oratory.jobs

import android.content.Intent
import android.support.v7.app.AlertDialog
import android.support.v7.widget.Toolbar
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import ua.ralsalia.oratory.R

@RunWith(RobolectricTestRunner::class)
class ScriptsRulesTest : ScriptsCase() {
    @Test
    fun searchMatchesNameOrContentIgnoringCaseAndBlankOrCloseRestoresAll() {
        // Notes matches "speech" only through its content, so the mixed-case query below must
        // return two cards, in insertion order.
        insert("Speech" to "Good evening", "Toast" to "Cheers", "Notes" to "SPEECH draft")
        val main = startMain()
        waitUntil { main.names().size == 3 }
        val item = main.findViewById<Toolbar>(R.id.tool_bar).menu.findItem(R.id.action_search)
        // The search is expanded first so that collapsing it later is a real collapse, which must
        // restore the full list.
        item.expandActionView()
        val search = main.search()
        search.setQuery("cheers", false)
        assertEquals(listOf("Toast"), main.names())
        search.setQuery("sPeEcH", false)
        assertEquals(listOf("Speech", "Notes"), main.names())
        search.setQuery("  ", false)
        assertEquals(listOf("Speech", "Toast", "Notes"), main.names())
        search.setQuery("nothing like it", false)
        assertEquals(emptyList<String>(), main.names())
        item.collapseActionView()
        assertEquals(listOf("Speech", "Toast", "Notes"), main.names())
    }

    @Test
    fun newScriptLeftBlankIsDeletedWithoutToast() {
        val detail = openDetail(Intent())
        // An Intent with no script_id creates a new row at once, stored with empty name and
        // content as "|".
        assertEquals(listOf("|"), rows())
        detail.recreate().also { drain() } // a rotation keeps it for the new screen
        assertEquals(listOf("|"), rows())
        detail.pause().stop().destroy()
        waitUntil { rows().isEmpty() }
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun importIntoFilledEditorOffersReplaceOrAppendAndEmptyFileOnlyToasts() {
        val activity = openDetail(Intent()).get()
        activity.content().setText("Old")
        // choice is the dialog row to tap: 0 for Replace and 1 for Append. Null means no dialog is
        // expected, as for an empty file.
        fun import(text: String, choice: Int?) {
            shadowOf(activity).clickMenuItem(R.id.action_import)
            receiveFile(activity, shadowOf(activity).nextStartedActivityForResult.intent, text)
            if (choice == null) return
            val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
            assertEquals(listOf("Replace", "Append"), (0 until list.adapter.count).map { list.adapter.getItem(it).toString() })
            list.performItemClick(null, choice, choice.toLong())
            idle()
        }
        import("New", 0)
        assertEquals("New", activity.content().text.toString())
        import("More", 1)
        // Append adds the file after a line break, so "New" followed by "More" gives "New\nMore".
        assertEquals("New\nMore", activity.content().text.toString())
        import("", null)
        assertEquals(app.getString(R.string.toast_text_file_empty), ShadowToast.getTextOfLatestToast())
        assertEquals("New\nMore", activity.content().text.toString())
        // The editor's text is saved without leaving the screen, under an empty name.
        waitUntil { rows() == listOf("|New\nMore") }
    }

    @Test
    fun actionModeTitleCountsSelectionAndDeselectingTheLastEndsIt() {
        insert("A" to "a", "B" to "b")
        val main = startMain()
        waitUntil { main.cards().size == 2 }
        val fragment = main.scriptsFragment()
        // A long-click starts the action mode with one card, and later plain clicks toggle
        // selection. The title counts the selected cards: 2, then 1, and the mode ends when none
        // are left.
        main.cards()[0].performLongClick()
        main.cards()[1].performClick()
        assertEquals("2", fragment.actionMode!!.title)
        main.cards()[0].performClick()
        assertEquals("1", fragment.actionMode!!.title)
        main.cards()[1].performClick()
        assertNull(fragment.actionMode)
        assertEquals(listOf(View.INVISIBLE, View.INVISIBLE), main.cards().map { it.findViewById<View>(R.id.selected_overlay).visibility })
        // Clicks made during the action mode open no editor, and no row was deleted.
        assertNull(shadowOf(main).nextStartedActivity)
        assertEquals(listOf("A|a", "B|b"), rows())
    }
}
