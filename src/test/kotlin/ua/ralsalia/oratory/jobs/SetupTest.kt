/*
 * Shared setup-screen helpers and a Robolectric test of the screen's panels and OK button.
 * openSetup stores a script and opens WidgetSetupActivity for its id. laidOutItem forces a list to
 * lay out so an item can be clicked, and openSetting uses it on the settings list.
 * installWithLauncher makes a package launchable for the run-with tests. The test walks through
 * the info panel, every setting panel and a saved text size.
 */
package ua.ralsalia.oratory.jobs

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import android.widget.ViewFlipper
import android.widget.ViewSwitcher
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ua.ralsalia.oratory.AppTest
import ua.ralsalia.oratory.R
import ua.ralsalia.oratory.core.repositories.PreferencesRepo
import ua.ralsalia.oratory.db.entity.Script
import ua.ralsalia.oratory.flow.setup.WidgetSetupActivity

/** Opens the setup screen for a new script holding [content], as a tap on its card does. */
fun AppTest.openSetup(content: String): WidgetSetupActivity {
    // The script is inserted through background; the first returned id becomes the script_id extra
    // the activity reads.
    val id = background { app.scriptsRepository.scriptDao.insertScripts(Script().apply { name = "S"; this.content = content })[0] }
    val intent = Intent(app, WidgetSetupActivity::class.java).putExtra("script_id", id)
    return Robolectric.buildActivity(WidgetSetupActivity::class.java, intent).setup().get()
}

/** Lays the list out wide enough for all its items and gives the item at [position]. */
fun RecyclerView.laidOutItem(position: Int): View {
    measure(View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
    layout(0, 0, 5000, 300)
    // A position outside the laid-out area has no view holder, so the !! throws.
    return findViewHolderForAdapterPosition(position)!!.itemView
}

/** Settings in the order the setup lists them. */
const val SETTING_RUN_WITH = 0; const val SETTING_TEXT_SIZE = 1; const val SETTING_FONT = 3; const val SETTING_COLOR_STYLE = 4; const val SETTING_OPACITY = 5

/**
 * Index 2, which has no constant, is the Speed setting, as the titles in SetupTest show.
 */
fun WidgetSetupActivity.openSetting(index: Int) = findViewById<RecyclerView>(R.id.settings_list).laidOutItem(index).performClick()

/**
 * Throws ClassCastException if the latest dialog is not a support AlertDialog.
 */
fun latestSupportDialog() = ShadowDialog.getLatestDialog() as AlertDialog

/** Makes [packageName] an installed app with a launcher activity. */
fun installWithLauncher(context: Context, packageName: String) {
    val pm = shadowOf(context.packageManager)
    pm.installPackage(PackageInfo().apply { this.packageName = packageName })
    // The resolve info lets a launcher query for the package find an activity named
    // "<package>.Main", for example tv.periscope.android.Main.
    pm.addResolveInfoForIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { this.packageName = packageName; name = "$packageName.Main" } })
}

@RunWith(RobolectricTestRunner::class)
class SetupTest : AppTest() {

    @Test
    fun setupShowsTheScriptInfoPanelAndSettingPanelsAndOkSaves() {
        val activity = openSetup("Hello audience")
        val marquee = activity.findViewById<View>(R.id.widget_view).findViewById<TextView>(R.id.marquee)
        waitUntil { marquee.text.toString() == "Hello audience" }

        val info = activity.findViewById<View>(R.id.setup_info_panel)
        assertEquals(View.VISIBLE, info.visibility)
        activity.findViewById<View>(R.id.btn_got_it).performClick()
        assertEquals(View.INVISIBLE, info.visibility)
        shadowOf(activity).clickMenuItem(R.id.info)
        assertEquals(View.VISIBLE, info.visibility)
        // A second setup screen opens with the panel hidden, so Got it is remembered beyond this
        // activity.
        assertEquals(View.INVISIBLE, openSetup("x").findViewById<View>(R.id.setup_info_panel).visibility)

        val flipper = activity.findViewById<ViewFlipper>(R.id.setting_flipper)
        val switcher = activity.findViewById<ViewSwitcher>(R.id.controls_settings_switcher)
        val titles = listOf("Run with", "Text size", "Speed", "Font", "Color style", "Opacity")
        // For each setting i, opening it shows the settings side of the switcher (child 1),
        // flipper child i and its title; cancel goes back to child 0.
        for (i in 0..5) {
            activity.openSetting(i)
            assertEquals(1, switcher.displayedChild)
            assertEquals(i, flipper.displayedChild)
            assertEquals(titles[i], activity.findViewById<TextView>(R.id.config_title).text.toString())
            activity.findViewById<View>(R.id.btn_cancel).performClick()
            assertEquals(0, switcher.displayedChild)
        }

        activity.openSetting(1)
        activity.findViewById<SeekBar>(R.id.size_bar).progress = 40
        activity.findViewById<View>(R.id.btn_ok).performClick()
        // Progress 40 is saved as 40 + 15 = 55, and OK closes the panel.
        assertEquals(55f, PreferencesRepo.getTextSize())
        assertEquals(0, switcher.displayedChild)
    }
}
