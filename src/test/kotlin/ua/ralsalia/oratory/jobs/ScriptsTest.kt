/*
 * Shared helpers and Robolectric tests for the scripts grid and the script editor. ScriptsCase
 * writes rows straight through the DAO and reads them back with raw SQL. It lays out the grid so
 * its cards can be read and clicked, opens ScriptDetailActivity and waits for its queued work, and
 * fakes the document picker with a local content provider that serves a temp file. The tests
 * combine these steps: seed rows, start MainActivity or the editor, act on views or menus, then
 * wait for the database or grid to reach the expected state.
 */
package ua.ralsalia.oratory.jobs

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.View.MeasureSpec
import android.widget.EditText
import android.widget.TextView
import org.jetbrains.anko.doAsync
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import ua.ralsalia.oratory.AppTest
import ua.ralsalia.oratory.R
import ua.ralsalia.oratory.core.repositories.PreferencesRepo
import ua.ralsalia.oratory.db.entity.Script
import ua.ralsalia.oratory.flow.main.MainActivity
import ua.ralsalia.oratory.flow.scripts.ScriptDetailActivity
import ua.ralsalia.oratory.flow.scripts.ScriptsFragment
import java.io.File

/** Helpers for the scripts screens: stored rows, the grid's cards, the detail editors. */
abstract class ScriptsCase : AppTest() {
    /**
     * Runs the DAO insert through background and returns the new ids; callers take [0] as the
     * first script's id.
     */
    fun insert(vararg scripts: Pair<String, String>): LongArray = background {
        app.scriptsRepository.scriptDao.insertScripts(*scripts.map { Script().apply { name = it.first; content = it.second } }.toTypedArray())
    }

    /** Stored scripts as "name|content", in insertion order. */
    fun rows(): List<String> = background {
        // Ordering by id gives insertion order, and use closes the cursor. generateSequence stops
        // at the first failed moveToNext, so an empty table yields an empty list. A script with an
        // empty name shows as "|content".
        app.database.db.query("SELECT name, content FROM script ORDER BY id", null).use { c ->
            generateSequence { if (c.moveToNext()) c.getString(0) + "|" + c.getString(1) else null }.toList()
        }
    }

    fun startMain(): MainActivity {
        // The flag is stored before setup() so it is already false when MainActivity is created.
        PreferencesRepo.setIsFirstUse(false)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    fun Activity.cards(): List<View> = findViewById<RecyclerView>(R.id.scripts_grid).run {
        // The grid is measured and laid out on every call so its children match the adapter's
        // current data. Only cards that fit in 1000 by 2000 are returned.
        measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(2000, MeasureSpec.EXACTLY))
        layout(0, 0, 1000, 2000)
        (0 until childCount).map { getChildAt(it) }
    }

    fun Activity.names() = cards().map { it.findViewById<TextView>(R.id.script_item_name).text.toString() }

    fun Activity.search(): SearchView = findViewById<Toolbar>(R.id.tool_bar).menu.findItem(R.id.action_search).actionView as SearchView

    fun Activity.scriptsFragment() = (this as MainActivity).supportFragmentManager.findFragmentById(R.id.container) as ScriptsFragment

    /** Opens the detail screen as [intent] asks and waits until its editors hold the script. */
    fun openDetail(intent: Intent): ActivityController<ScriptDetailActivity> =
            Robolectric.buildActivity(ScriptDetailActivity::class.java, intent).setup().also { drain() }

    /** Lets the queued background tasks and what they post to the main thread finish. */
    fun drain() {
        // Each round blocks on an empty doAsync task and then runs idle(). The second round covers
        // background work queued by what the first round posted.
        repeat(2) { Unit.doAsync { }.get(); idle() }
    }

    fun Activity.content() = findViewById<EditText>(R.id.edit_text_script_content)

    /** Answers the document picker [pick] with a document provider's content Uri whose data is [text]. */
    fun receiveFile(activity: Activity, pick: Intent, text: String) {
        Robolectric.setupContentProvider(Documents::class.java, "documents")
        val file = File.createTempFile("document", ".txt").apply { writeText(text); deleteOnExit() }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.parse("content://documents" + file.path)))
    }

    /** Serves files as a document provider does, through a ParcelFileDescriptor. */
    class Documents : ContentProvider() {
        /**
         * The mode is ignored and the file is always opened read-only. The other members are stubs
         * that return null, 0 or a fixed text/plain type.
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
                ParcelFileDescriptor.open(File(uri.path!!), ParcelFileDescriptor.MODE_READ_ONLY)
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor? = null
        override fun getType(uri: Uri) = "text/plain"
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    /** Taps the latest dialog's positive button. */
    fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }
}

@RunWith(RobolectricTestRunner::class)
class ScriptsTest : ScriptsCase() {
    @Test
    fun gridShowsEmptyViewAndAdsThenNewScripts() {
        val main = startMain()
        // The empty view is waited for because the grid's data may arrive after setup().
        waitUntil { main.findViewById<View>(R.id.empty_view).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.adView).visibility)
        insert("Speech" to "Good evening")
        // The running grid picks up a row inserted after it started, without being restarted. It
        // then hides the empty view as INVISIBLE rather than GONE.
        waitUntil { main.names() == listOf("Speech") }
        assertEquals(View.INVISIBLE, main.findViewById<View>(R.id.empty_view).visibility)
    }

    @Test
    fun searchFiltersTheGrid() {
        insert("Speech" to "Good evening", "Toast" to "Cheers")
        val main = startMain()
        waitUntil { main.names().size == 2 }
        main.search().setQuery("speech", false)
        assertEquals(listOf("Speech"), main.names())
    }

    @Test
    fun fabCreatesScriptSavedAsTyped() {
        val main = startMain()
        main.findViewById<View>(R.id.fab_create_script).performClick()
        // The fab's Intent is replayed into openDetail, so the editor opens exactly as the app
        // asked.
        val started = shadowOf(main).nextStartedActivity
        assertEquals(ScriptDetailActivity::class.java.name, started.component!!.className)
        val detail = openDetail(started)
        detail.get().findViewById<EditText>(R.id.edit_text_script_name).setText("Speech")
        detail.get().content().setText("Good evening")
        // Rows are saved while the user types, before the editor is left; leaving afterwards shows
        // the saved toast.
        waitUntil { rows() == listOf("Speech|Good evening") }
        detail.pause().stop().destroy()
        assertEquals(app.getString(R.string.toast_script_saved), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun editButtonOpensScriptAndSavesChanges() {
        insert("Speech" to "Good evening")
        val main = startMain()
        waitUntil { main.cards().size == 1 }
        main.cards()[0].findViewById<View>(R.id.script_item_edit_btn).performClick()
        val detail = openDetail(shadowOf(main).nextStartedActivity)
        // The content is loaded from the script picked by the card's edit button.
        assertEquals("Good evening", detail.get().content().text.toString())
        detail.get().content().setText("Good night")
        waitUntil { rows() == listOf("Speech|Good night") }
        detail.pause().stop().destroy()
        assertEquals(app.getString(R.string.toast_script_saved), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun importFillsEmptyEditorFromPickedFile() {
        val detail = openDetail(Intent())
        val activity = detail.get()
        shadowOf(activity).clickMenuItem(R.id.action_import)
        val pick = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.action)
        assertEquals("text/*", pick.type)
        receiveFile(activity, pick, "Hello world")
        // With an empty editor there is no Replace or Append dialog: the file text goes straight
        // in and is saved under an empty name.
        assertEquals("Hello world", activity.content().text.toString())
        waitUntil { rows() == listOf("|Hello world") }
    }

    @Test
    fun deleteFromDetailRemovesScriptAndCloses() {
        val id = insert("Speech" to "Good evening")[0]
        // script_id carries the id returned by insert, so the editor opens that stored script.
        val detail = openDetail(Intent().putExtra("script_id", id))
        shadowOf(detail.get()).clickMenuItem(R.id.action_delete)
        confirm()
        // Confirming finishes the editor at once; the row deletion is only waited for.
        assertTrue(detail.get().isFinishing)
        waitUntil { rows().isEmpty() }
    }

    @Test
    fun multiSelectDeletesSelectedScripts() {
        insert("A" to "a", "B" to "b", "C" to "c")
        val main = startMain()
        waitUntil { main.cards().size == 3 }
        val fragment = main.scriptsFragment()
        // Cards 0 and 2 are selected. After the confirmed delete, which also ends the action mode,
        // only B must remain in both the database and the grid.
        main.cards()[0].performLongClick()
        assertEquals("1", fragment.actionMode!!.title)
        main.cards()[2].performClick()
        assertEquals("2", fragment.actionMode!!.title)
        fragment.actionMode!!.menu.performIdentifierAction(R.id.action_delete, 0)
        confirm()
        assertNull(fragment.actionMode)
        waitUntil { rows() == listOf("B|b") && main.names() == listOf("B") }
    }
}

