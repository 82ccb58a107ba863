/*
 * Shows the saved scripts in a grid whose contents come from a ScriptsViewModel, with text search,
 * multi-select deletion through a support action mode, and ads shown only to non-premium users.
 * Updates from the ViewModel's scripts LiveData and search results both overwrite the local
 * scripts list that the inner adapter reads, then notify it. Selection state (selectedScripts,
 * actionModeActive) lives in the ViewModel, so the adapter, click handlers and action-mode
 * callbacks all read and change the same set, and it survives recreation of the fragment. A tap
 * opens widget setup, or toggles selection while the action mode is open; the edit icon and the
 * FAB open the detail screen.
 */
package ua.ralsalia.oratory.flow.scripts

import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.content.res.Configuration.ORIENTATION_PORTRAIT
import android.content.res.Resources
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.android.gms.ads.AdView

import kotlin.math.roundToInt

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.alert
import org.jetbrains.anko.dip
import org.jetbrains.anko.noButton
import org.jetbrains.anko.yesButton

import ua.ralsalia.oratory.R
import ua.ralsalia.oratory.api.ads.AdsController
import ua.ralsalia.oratory.core.model.Size
import ua.ralsalia.oratory.db.entity.Script
import ua.ralsalia.oratory.flow.setup.WidgetSetupActivity
import ua.ralsalia.oratory.util.GridAutofitLayoutManager
import ua.ralsalia.oratory.util.getPx

class ScriptsFragment : Fragment(), AnkoLogger {

    lateinit var model: ScriptsViewModel
    private lateinit var size: Size
    /**
     * Backing list for the adapter. It is cleared and refilled in place, never reassigned, so the
     * adapter always sees the current contents.
     */
    private val scripts = mutableListOf<Script>()
    /**
     * Function references route a row tap, an edit-icon tap and a long press back into this
     * fragment.
     */
    private var scriptAdapter = ScriptAdapter(::onScriptClick, ::openScriptDetailActivity, ::onScriptLongPress)
    /**
     * Non-null only between onCreateActionMode and onDestroyActionMode.
     */
    var actionMode: android.support.v7.view.ActionMode? = null
    // The options menu that holds the search item.
    private var optionsMenu: Menu? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // The ViewModel is scoped to this fragment, and the factory receives the application. The
        // fragment must already be attached to an activity here.
        model = ViewModelProviders.of(this, ScriptsViewModel.Factory(activity!!.application)).get(ScriptsViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, sis: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_scripts, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The lateinit size must be set before any row binds, because getCardSize reads it in
        // portrait mode.
        setupSizes()
        setupAds()
        setupBackListener(view)
        setupFab()
        setupRecyclerView()
        // Reopens the action mode when the ViewModel says it was active, for example after a
        // rotation, so the kept selection stays visible.
        setupActionMode()
        observeViewModel()
    }

    private fun setupSizes() {
        // These are whole-screen pixel sizes from the system resources, not the fragment's own
        // width.
        val width = Resources.getSystem().displayMetrics.widthPixels
        val height = Resources.getSystem().displayMetrics.heightPixels
        size = Size(width, height)
    }

    private fun setupAds() {
        model.isPremium.observe(this, Observer { premium ->
            showAds(!(premium ?: false))
        })
    }

    private fun setupFab() {
        view!!.findViewById<FloatingActionButton>(R.id.fab_create_script).setOnClickListener {
            // Passing null makes openScriptDetailActivity send -1 as script_id.
            openScriptDetailActivity(null)
        }
    }

    private fun setupActionMode() {
        if (model.actionModeActive) openActionMode()
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.main_menu, menu)
        optionsMenu = menu
        // The nullable cast gives null when the menu has no search item, and then neither listener
        // is attached.
        val searchView = menu?.findItem(R.id.action_search)?.actionView as SearchView?

        searchView?.setOnCloseListener {
            // On close, the full unfiltered list from the ViewModel is restored. Returning true
            // reports the close as handled to SearchView.
            model.scripts.value?.let {
                updateRecycler(it)
            }
            return@setOnCloseListener true
        }

        searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String?): Boolean {
                // A blank query shows every script. Any other text replaces the grid with the
                // filtered subset on each keystroke.
                if (newText.isNullOrBlank()) {
                    model.scripts.value?.let {
                        updateRecycler(it)
                    }
                } else {
                    updateRecycler(filter(model.scripts.value!!, newText))
                }
                return true
            }

            override fun onQueryTextSubmit(query: String?) = false
        })

        super.onCreateOptionsMenu(menu, inflater)
    }

    private fun updateRecycler(list: List<Script>) {
        scripts.clear()
        scripts.addAll(list)
        // Jumps back to the first item so the start of the new result set is visible.
        view!!.findViewById<RecyclerView>(R.id.scripts_grid).scrollToPosition(0)
        scriptAdapter.notifyDataSetChanged()
    }

    @SuppressLint("RestrictedApi")
    private fun openActionMode() {
        (activity as AppCompatActivity).startSupportActionMode(actionModeCallbacks)
    }

    private val actionModeCallbacks = object : android.support.v7.view.ActionMode.Callback {
        override fun onCreateActionMode(mode: android.support.v7.view.ActionMode, menu: Menu): Boolean {
            actionMode = mode
            model.actionModeActive = true
            mode.menuInflater.inflate(R.menu.menu_scripts_action_mode, menu)
            return true
        }

        override fun onPrepareActionMode(mode: android.support.v7.view.ActionMode, menu: Menu): Boolean {
            // invalidate() calls re-run this, so the title always shows the selected count, e.g.
            // "3". Returning false means the menu itself is unchanged.
            mode.title = model.selectedScripts.size.toString()
            return false
        }

        override fun onActionItemClicked(mode: android.support.v7.view.ActionMode, item: MenuItem): Boolean {
            // Any action item opens a confirmation. Deletion and closing the mode happen only on
            // yes, and "no" leaves the selection as it is.
            context?.alert("Delete selected items") {
                yesButton {
                    model.deleteSelected()
                    mode.finish()
                }
                noButton {}
            }?.show()
            return false
        }

        // Clearing the selection and redrawing every row hides all selection overlays once the
        // mode ends.
        override fun onDestroyActionMode(mode: android.support.v7.view.ActionMode) {
            actionMode = null
            model.actionModeActive = false
            model.selectedScripts.clear()
            scriptAdapter.notifyDataSetChanged()
        }
    }

    private fun filter(models: List<Script>, query: String): List<Script> {
        // The match is a case-insensitive substring test on the name or the content. For example,
        // the query "Hi" keeps a script whose content is "oh hi there". Order is preserved.
        val lowerCaseQuery = query.toLowerCase()

        val filteredModeList = mutableListOf<Script>()
        models.forEach {
            val text = it.name.toLowerCase()
            val content = it.content.toLowerCase()
            if (text.contains(lowerCaseQuery) or content.contains(lowerCaseQuery)) {
                filteredModeList.add(it)
            }
        }
        return filteredModeList
    }

    private fun setupBackListener(view: View) {
        view.apply {
            // The root view has to hold focus to receive key events at all.
            isFocusableInTouchMode = true
            requestFocus()
            setOnKeyListener { _, keyCode, keyEvent ->
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Only the release of Back is handled. If the search field is expanded, it is
                    // collapsed. Returning false leaves the key unconsumed, so the normal back
                    // handling still runs.
                    if (keyEvent.action != KeyEvent.ACTION_UP) return@setOnKeyListener false
                    val searchView = optionsMenu?.findItem(R.id.action_search)?.actionView as SearchView?
                    if (searchView != null && !searchView.isIconified) {
                        searchView.isIconified = true
                        optionsMenu?.findItem(R.id.action_search)?.collapseActionView()
                    }
                }
                false
            }
        }
    }

    private fun setupRecyclerView() {
        view!!.findViewById<RecyclerView>(R.id.scripts_grid).adapter = scriptAdapter
        // The layout manager is set only when a context is available.
        context?.let {
            val px = 174.getPx()
            val gridLayoutManager = GridAutofitLayoutManager(it, px)
            view!!.findViewById<RecyclerView>(R.id.scripts_grid).layoutManager = gridLayoutManager
        }
    }

    private fun observeViewModel() {
        // Each emission replaces the grid contents. The empty view uses INVISIBLE, so it keeps its
        // layout space.
        model.scripts.observe(this, Observer<List<Script>> { newScriptList ->
            scripts.clear()
            scripts.addAll(newScriptList as List<Script>)
            scriptAdapter.notifyDataSetChanged()

            view!!.findViewById<TextView>(R.id.empty_view).visibility = if (scripts.isEmpty()) View.VISIBLE else View.INVISIBLE
        })
    }

    /**
     * Inner class, so binding can read the fragment's scripts list, model and getCardSize.
     */
    inner class ScriptAdapter(private val scriptClickListener: (Script) -> Unit,
                              private val editClickListener: (Script) -> Unit,
                              val longClickListener: (Script) -> Unit
    ) : RecyclerView.Adapter<ScriptAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
            val view = layoutInflater.inflate(R.layout.item_script, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
            // The long-press listener is not passed in, because bind reads it from the adapter
            // property.
            holder!!.bind(scripts[position], scriptClickListener, editClickListener)
        }

        override fun getItemCount(): Int {
            return scripts.size
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            fun bind(item: Script, scriptListener: (Script) -> Unit,
                     editListener: (Script) -> Unit
            ) {
                // Shows or hides the overlay that marks a row as selected.
                fun setSelected(selected: Boolean) {
                    itemView.findViewById<RelativeLayout>(R.id.selected_overlay).visibility = if (selected) View.VISIBLE else View.INVISIBLE
                }

                // A size is returned only on phones in portrait. Otherwise the item layout keeps
                // its XML dimensions.
                getCardSize()?.let {
                    itemView.layoutParams.width = it.width
                    itemView.layoutParams.height = it.height
                }
                itemView.findViewById<TextView>(R.id.script_item_name).text = item.name
                itemView.findViewById<TextView>(R.id.script_item_sample_text).text = item.content
                itemView.findViewById<AppCompatImageView>(R.id.script_item_edit_btn).setOnClickListener {
                    editListener(item)
                }

                // Rows are recycled, so the overlay must be reset from the ViewModel's selection
                // on every bind.
                setSelected(model.selectedScripts.contains(item))

                itemView.setOnClickListener {
                    scriptListener(item)
                    // Runs after onScriptClick has changed the selection. If that click removed
                    // the last item, the mode has finished and the overlay is hidden.
                    setSelected(model.actionModeActive && model.selectedScripts.contains(item))
                }

                itemView.setOnLongClickListener {
                    // A long press starts a selection only outside action mode. Returning true
                    // consumes the event so no tap follows.
                    if (!model.actionModeActive) {
                        longClickListener(item)
                        setSelected(true)
                    }
                    true
                }
            }
        }
    }

    private fun onScriptLongPress(script: Script) {
        // The mode is opened first, then the script is added. invalidate() re-runs
        // onPrepareActionMode so the title shows the new count.
        openActionMode()
        model.selectedScripts.add(script)
        actionMode?.invalidate()
    }

    private fun openScriptDetailActivity(script: Script?) {
        val intent = Intent(context, ScriptDetailActivity::class.java)
        // -1L stands in when there is no script, as with the FAB.
        intent.putExtra("script_id", script?.id ?: -1L)
        startActivity(intent)
    }

    private fun openWidgetSetupActivity(script: Script) {
        val intent = Intent(context, WidgetSetupActivity::class.java)
        intent.putExtra("script_id", script.id)
        startActivity(intent)
    }

    private fun onScriptClick(script: Script) {
        // In action mode a tap toggles membership. Removing the last selected script finishes the
        // mode, whose destroy callback then clears everything. Outside action mode the tap opens
        // widget setup.
        if (model.actionModeActive) {
            if (model.selectedScripts.contains(script)) {
                model.selectedScripts.remove(script)
                if (model.selectedScripts.isEmpty()) actionMode?.finish()
            } else model.selectedScripts.add(script)
            actionMode?.invalidate()
        } else {
            openWidgetSetupActivity(script)
        }
    }

    fun showAds(show: Boolean) {
        if (show) {
            // A new ad request is made each time a non-premium value arrives.
            view!!.findViewById<AdView>(R.id.adView).visibility = View.VISIBLE
            view!!.findViewById<AdView>(R.id.adView).loadAd(AdsController.adRequest)
        } else {
            // GONE also frees the banner's layout space.
            view!!.findViewById<AdView>(R.id.adView).visibility = View.GONE
        }
    }

    /**
     * A null result means rows keep their inflated size.
     */
    fun getCardSize(): Size? {
        return when {
            model.isTablet -> {
                null
            }

            resources.configuration.orientation == ORIENTATION_PORTRAIT -> {
                // Two columns fill the screen width minus a 6dp margin. For example, a width of
                // 1080px at density 3 gives 540 - 18 = 522, and 522 * 1.3 = 678.6 rounds to 679.
                val w = (size.width / 2) - (context!!.dip(6))
                val h = (w * 1.3).roundToInt()
                Size(w, h)
            }

            else -> {
                // Phones in landscape also fall back to the XML size.
                null
            }
        }
    }

}
