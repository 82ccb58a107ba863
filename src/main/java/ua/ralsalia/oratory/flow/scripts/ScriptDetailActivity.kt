/*
 * Hosts the detail fragment for the script id passed in the intent. It builds a
 * ScriptDetailViewModel for that id through its factory. When the screen is finally destroyed, a
 * blank new script is deleted in the background, and any other new script or changed existing
 * script shows a saved toast.
 */
package ua.ralsalia.oratory.flow.scripts

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.Toast
import org.jetbrains.anko.doAsync
import ua.ralsalia.oratory.R
import ua.ralsalia.oratory.util.ActivityUtils

class ScriptDetailActivity : AppCompatActivity() {

    private lateinit var model: ScriptDetailViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_script_detail)

        // getScriptId yields -1 when there are no extras, and the factory passes that id to the
        // model.
        val factory = ScriptDetailViewModel.Factory(application, getScriptId())
        model = ViewModelProviders.of(this, factory).get(ScriptDetailViewModel::class.java)

        // After recreation the fragment manager restores the existing fragment, so a new one is
        // added only when the container is empty; otherwise a duplicate would be stacked.
        if (supportFragmentManager.findFragmentById(R.id.script_detail_container) == null) {
            val fragment = ScriptDetailFragment()
            val bundle = Bundle()
            // When extras are missing, the bundle stays empty and the fragment gets no id.
            intent?.extras?.getLong("script_id")?.apply {
                bundle.putLong("script_id", this)
            }
            fragment.arguments = bundle
            ActivityUtils.addFragmentToActivity(supportFragmentManager, fragment, R.id.script_detail_container)
        }
    }

    private fun getScriptId() = intent?.extras?.getLong("script_id") ?: -1L

    override fun onDestroy() {
        super.onDestroy()

        // A rotation keeps the model and its script for the recreated screen, and a deleted script
        // is neither saved nor deleted again.
        if (isChangingConfigurations || model.deleted) return

        if (isNewScript()) {
            // Both branches assume the model still holds a current script when the screen is
            // destroyed.
            if (model.getCurrentScript()!!.blank()) {
                // delete empty script
                doAsync {
                    model.deleteScript()
                }
            } else {
                showSavedToast()
            }
        } else {
            // An existing script shows the toast only when compare reports that it differs from
            // the original kept by the model.
            if (!model.getCurrentScript()!!.compare(model.scriptOriginal!!)) {
                showSavedToast()
            }
        }
    }

    private fun isNewScript() = getScriptId() == -1L

    private fun showSavedToast(): Unit = Toast.makeText(this, R.string.toast_script_saved, Toast.LENGTH_SHORT).let {
        it.show()
        it.show()
    }
}
