/*
 * Checks the clipboard suggestion path. At launch the application asks for
 * ClipboardMonitorService; once that service exists, a copy starts WidgetServiceKt with the
 * suggestion extra set, and a copy while the widget service is reported as running starts nothing.
 */
package ua.ralsalia.oratory.jobs

import android.app.ActivityManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ua.ralsalia.oratory.AppTest
import ua.ralsalia.oratory.Constants
import ua.ralsalia.oratory.api.android.service.ClipboardMonitorService
import ua.ralsalia.oratory.flow.service.WidgetServiceKt

@RunWith(RobolectricTestRunner::class)
class ClipboardSuggestionTest : AppTest() {
    @Test
    fun copiedTextStartsTheWidgetAsASuggestionUnlessOneRuns() {
        // The application starts the monitor, as the suggestion setting is on by default.
        assertEquals(ClipboardMonitorService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        // Robolectric records services as started but does not create them, so the monitor is
        // created here by hand to run its onCreate.
        Robolectric.buildService(ClipboardMonitorService::class.java).create()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // nextStartedService takes recorded starts in order, so the list is cleared for the copy's
        // start to be the next one read.
        shadowOf(app).clearStartedServices()

        clipboard.setPrimaryClip(ClipData.newPlainText("copied", "Four score and seven years ago"))
        // Runs what the main looper queued, so the clipboard change reaches the monitor.
        idle()
        val started = shadowOf(app).nextStartedService
        assertEquals(WidgetServiceKt::class.java.name, started.component!!.className)
        assertTrue(started.getBooleanExtra(Constants.EXTRA_KEY_SUGGESTION, false))

        val running = ActivityManager.RunningServiceInfo().apply { service = ComponentName(app, WidgetServiceKt::class.java) }
        // getRunningServices now lists WidgetServiceKt, so a class-name check such as
        // ServiceUtils.isMyServiceRunning sees it as running.
        shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setServices(listOf(running))
        clipboard.setPrimaryClip(ClipData.newPlainText("copied", "Again"))
        idle()
        // Null means the second copy started no service.
        assertNull(shadowOf(app).nextStartedService)
    }
}
