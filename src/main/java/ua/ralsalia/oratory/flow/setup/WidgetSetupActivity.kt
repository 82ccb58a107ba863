/*
 * Hosts the widget setup screen. It shows the up button, gets a WidgetSetupViewModel scoped to
 * this activity, passes it the script id from the launching intent, and adds the setup fragment.
 * The fragment asks the same activity for its view model, so both work on one shared state.
 */
package ua.ralsalia.oratory.flow.setup

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import ua.ralsalia.oratory.R
import ua.ralsalia.oratory.util.ActivityUtils

class WidgetSetupActivity : AppCompatActivity() {

    private lateinit var model: WidgetSetupViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_widget_setup)

        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)

        val factory = WidgetSetupViewModel.Factory(application)
        model = ViewModelProviders.of(this, factory).get(WidgetSetupViewModel::class.java)
        model.setScriptId(scriptId)

        // After a configuration change the fragment manager restores the fragment, so a new one is
        // added only when the container is empty; this keeps a second copy from stacking on top.
        var fragment = supportFragmentManager
                .findFragmentById(R.id.widget_setup_container) as WidgetSetupActivityFragment?

        if (fragment == null) {
            fragment = WidgetSetupActivityFragment()

            ActivityUtils.addFragmentToActivity(
                    supportFragmentManager, fragment, R.id.widget_setup_container)
        }
    }

    private val scriptId: Long
        get() {
            // -1 is returned when there is no intent or no extras. If extras exist but lack
            // "script_id", Bundle.getLong gives 0 instead.
            var scriptId = -1L

            val startIntent = intent ?: return scriptId

            val extras = startIntent.extras ?: return scriptId

            scriptId = extras.getLong("script_id")

            return scriptId
        }

}
