/*
 * Robolectric tests of the setup screen's run-with list and run button. The run-with list offers
 * store installs for missing apps and selects installed ones, which changes the run button label
 * and, after OK, the stored package. The run button checks the overlay permission, then whether
 * the widget service is already running. Only after both checks does it finish the screen,
 * launching the chosen app and the widget service with the script text.
 */
package ua.ralsalia.oratory.jobs

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import ua.ralsalia.oratory.AppTest
import ua.ralsalia.oratory.Constants
import ua.ralsalia.oratory.R
import ua.ralsalia.oratory.core.repositories.PreferencesRepo
import ua.ralsalia.oratory.flow.service.WidgetServiceKt

@RunWith(RobolectricTestRunner::class)
class SetupRunTest : AppTest() {

    @Test
    fun runWithOffersTheStorePageOrSelectsTheApp() {
        val activity = openSetup("x")
        activity.openSetting(SETTING_RUN_WITH)
        val list = activity.findViewById<RecyclerView>(R.id.recommendation_list)
        // The list has seven entries; entry 0 runs with no app, and entry 1's app is not installed
        // here.
        assertEquals(7, list.adapter!!.itemCount)
        assertEquals("Camera MX", list.laidOutItem(1).findViewById<TextView>(R.id.recommendation_name).text.toString())

        list.laidOutItem(1).performClick()
        assertEquals("Install Camera MX ?", latestSupportDialog().findViewById<TextView>(R.id.alertTitle)!!.text.toString())
        latestSupportDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("market://details?id=com.magix.camera_mx", shadowOf(app).nextStartedActivity.dataString)

        // The app is installed with a launcher activity, so choosing entry 2 selects it instead of
        // asking to install.
        installWithLauncher(app, "tv.periscope.android")
        val run = activity.findViewById<TextView>(R.id.btn_run)
        list.laidOutItem(2).performClick()
        assertEquals("Run widget with Periscope", run.text.toString())
        activity.findViewById<View>(R.id.btn_ok).performClick()
        assertEquals("tv.periscope.android", PreferencesRepo.getRunWithPackage())

        activity.openSetting(SETTING_RUN_WITH)
        // Entry 0 clears the choice, so the button label loses the app name.
        list.laidOutItem(0).performClick()
        assertEquals("Run widget", run.text.toString())
    }

    @Test
    fun runAsksPermissionRefusesASecondWidgetElseStartsItWithTheApp() {
        val activity = openSetup("Our plan")
        // Waits for the script text to reach the preview; the same text is later expected as the
        // service extra.
        waitUntil { activity.findViewById<View>(R.id.widget_view).findViewById<TextView>(R.id.marquee).text.toString() == "Our plan" }
        val run = activity.findViewById<View>(R.id.btn_run)
        // Earlier service starts are cleared so nextStartedService reflects only the run clicks
        // below.
        shadowOf(app).clearStartedServices()

        ShadowSettings.setCanDrawOverlays(false)
        run.performClick()
        // Without the overlay permission, the click only opens the system overlay-permission
        // settings.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).nextStartedActivity.action)

        ShadowSettings.setCanDrawOverlays(true)
        val activityManager = shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
        // A running WidgetServiceKt component makes the click refuse with a toast and start no
        // service.
        activityManager.setServices(listOf(ActivityManager.RunningServiceInfo().apply { service = ComponentName(app, WidgetServiceKt::class.java) }))
        run.performClick()
        assertEquals(app.getString(R.string.widget_is_on_close_it_first_to_run), ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(app).nextStartedService)

        activityManager.setServices(emptyList())
        installWithLauncher(app, "tv.periscope.android")
        activity.openSetting(SETTING_RUN_WITH)
        activity.findViewById<RecyclerView>(R.id.recommendation_list).laidOutItem(2).performClick()
        activity.findViewById<View>(R.id.btn_ok).performClick()
        run.performClick()
        // With the permission granted and no widget running, the click finishes the setup screen.
        assertTrue(activity.isFinishing)
        // Robolectric hands back the latest start first: the chosen app, launched above home.
        assertEquals("tv.periscope.android", shadowOf(app).nextStartedActivity.`package`)
        assertTrue(shadowOf(app).nextStartedActivity.hasCategory(Intent.CATEGORY_HOME))
        val service = shadowOf(app).nextStartedService
        assertEquals(WidgetServiceKt::class.java.name, service.component!!.className)
        assertEquals("Our plan", service.getStringExtra(Constants.EXTRA_KEY_TEXT))
    }
}
