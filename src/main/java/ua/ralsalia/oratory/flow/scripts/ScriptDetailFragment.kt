/*
 * Shows and edits one script, with fields for its name and content, a menu to import a text file
 * or delete the script, and an ad banner driven by premium status. State lives in a
 * ScriptDetailViewModel scoped to the host activity, fetched in onCreate before any view work.
 * onViewCreated then wires the ads, attaches the text watchers and loads the script on a
 * background thread, filling the fields on the UI thread. Every edit to either field queues a
 * model update on the shared single-thread executor. Import starts a document picker, and
 * onActivityResult then fills, replaces or appends the content.
 */
package ua.ralsalia.oratory.flow.scripts

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast

import com.google.android.gms.ads.AdView

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import org.jetbrains.anko.alert
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.noButton
import org.jetbrains.anko.selector
import org.jetbrains.anko.uiThread
import org.jetbrains.anko.yesButton

import ua.ralsalia.oratory.R
import ua.ralsalia.oratory.api.ads.AdsController
import ua.ralsalia.oratory.db.entity.Script
import ua.ralsalia.oratory.util.getDocumentProviderIntent
import ua.ralsalia.oratory.util.readTextFile

// The editors' updates, one at a time, so an older text never overwrites a newer one.
private val scriptUpdates: ExecutorService = Executors.newSingleThreadExecutor()

class ScriptDetailFragment : Fragment() {
    private lateinit var model: ScriptDetailViewModel

    // Matched in onActivityResult to recognise the document picker's result.
    private val READ_REQUEST_CODE: Int = 42

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Scoped to the activity rather than the fragment, so other fragments of the same activity
        // get this same model instance.
        model = ViewModelProviders.of(activity as AppCompatActivity).get(ScriptDetailViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_script_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupAds()

        // The watchers are attached before the load, so the setText calls in setEditTextValues
        // also pass through them and queue updates carrying the loaded text.
        setupEditTexts()
        observeViewModel()
    }

    private fun setupAds() {
        // A null value counts as not premium, since ads are hidden only when the value is exactly
        // true.
        model.isPremium.observe(this, Observer<Boolean> { showAds(it != true) })
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.menu_script_detail, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_import ->

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    runDocumentProvider()
                }


            R.id.action_delete ->
                showDeleteDialog()

        }
        // Returns the superclass result even for the items handled above.
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, resultData: Intent?) {

        if (requestCode == READ_REQUEST_CODE && resultCode == Activity.RESULT_OK) {

            // A result with no Intent or no Uri is ignored.
            resultData?.data?.also { uri ->
                readTextFile(context, uri) {
                    // Only null or zero-length text counts as empty, so a file of only whitespace
                    // still reaches the editor.
                    if (it.isNullOrEmpty()) {
                        context?.let {
                            Toast.makeText(context, R.string.toast_text_file_empty, Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        // An empty editor takes the file as is; otherwise the user picks replace or append
                        if (view!!.findViewById<EditText>(R.id.edit_text_script_content).text.isBlank()) {
                            view!!.findViewById<EditText>(R.id.edit_text_script_content).setText(it)
                        } else {
                            showPasteSelector(it)

                        }
                    }
                }

            }
        }
    }

    private fun showPasteSelector(text: String) {
        val actions: Array<String> = resources.getStringArray(R.array.import_actions)
        val actionsList = actions.asList()
        // The chosen index decides the action: 0 replaces the content, 1 appends the text after a
        // newline, and any other index changes nothing.
        context?.selector(resources.getString(R.string.dialog_import_actions), actionsList) { _, i ->
            when (i) {
                0 ->
                    view!!.findViewById<EditText>(R.id.edit_text_script_content).setText(text)
                1 ->
                    view!!.findViewById<EditText>(R.id.edit_text_script_content).append("\n" + text)
            }
        }

    }

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    private fun runDocumentProvider() {
        startActivityForResult(getDocumentProviderIntent(), READ_REQUEST_CODE)
    }

    private fun showDeleteDialog() {
        context?.alert ("This script will be deleted") {

            setTitle("Delete script")

            yesButton {
                // The flag is set before the delete is queued; the activity finishes right away
                // without waiting for deleteScript to complete.
                model.deleted = true
                doAsync {
                    model.deleteScript()
                }
                activity?.finish()
            }
            noButton {}

        }?.show()
    }

    private fun setupEditTexts() {
        view!!.findViewById<EditText>(R.id.edit_text_script_content).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(text: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // Runs on every change, passing the whole current text, so each keystroke queues
                // its own background update; one thread runs them in the order typed.
                doAsync(executorService = scriptUpdates) {
                    model.updateScriptContent(text.toString())
                }
            }
        })

        view!!.findViewById<EditText>(R.id.edit_text_script_name).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(text: CharSequence?, p1: Int, p2: Int, p3: Int) {
                doAsync(executorService = scriptUpdates) {
                    model.updateScriptName(text.toString())
                }
            }

        })
    }

    // Each setText fires the field's watcher, so this queues an update for both the content and
    // the name.
    internal fun setEditTextValues(script: Script) {
        view!!.findViewById<EditText>(R.id.edit_text_script_content).setText(script.content)
        view!!.findViewById<EditText>(R.id.edit_text_script_name).setText(script.name)
    }

    private fun getScriptId(): Long {
        // Gives -1 only when there are no arguments; a Bundle without the key returns 0 from
        // getLong.
        return arguments?.getLong("script_id") ?: -1L


    }

    private fun observeViewModel() {
        doAsync {
            val script = model.getCurrentScript()

            // Logs a null id when getCurrentScript returns no script.
            Log.i("L", "New script: ${script?.id}")

            uiThread {
                // With no script the fields keep whatever they already hold.
                if (script != null) {
                    setEditTextValues(script)
                }
            }
        }
    }

    // Showing makes the banner visible and sends a fresh ad request on each call; hiding uses GONE
    // so the banner takes no layout space, and loads nothing.
    fun showAds(show: Boolean) {
        if (show) {
            view!!.findViewById<AdView>(R.id.adView).let {
                it.visibility = View.VISIBLE
                it.loadAd(AdsController.adRequest)
            }
        } else {
            view!!.findViewById<AdView>(R.id.adView).let {
                it.visibility = View.GONE
            }
        }
    }

}
