/*
 * After a turn to landscape and the configuration broadcast, the widget must be recentred at its
 * standard size. The bubble must stay on the right wall of the wider window.
 */
package ua.ralsalia.oratory.jobs

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ua.ralsalia.oratory.R

@RunWith(RobolectricTestRunner::class)
class WidgetOrientationTest : WidgetTestBase() {
    @Test
    fun widgetAndBubbleAreLaidOutForTheTurnedWindow() {
        startWidget("Thank you")
        RuntimeEnvironment.setQualifiers("+land")
        app.sendBroadcast(Intent(Intent.ACTION_CONFIGURATION_CHANGED))
        frames(100)
        assertTrue(windowWidth > windowHeight)
        assertEquals(centredBounds, widgetBounds)
        assertEquals(windowWidth - px(R.dimen.bubble_view_size), bubblePosition[0])
    }
}
