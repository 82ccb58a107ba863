/*
 * Checks that a fresh widget start applies every saved setting. Premium is granted first, then
 * theme, font, speed, size and opacity are stored before the service starts. The test expects a
 * foreground notification, only the widget window visible, centred standard bounds, and the passed
 * text. Each setting must also show on the marquee and the background.
 */
package ua.ralsalia.oratory.jobs

import android.app.Notification
import android.graphics.drawable.GradientDrawable
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.view.View
import com.android.billingclient.api.BillingClient
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowTypeface
import ua.ralsalia.oratory.Font
import ua.ralsalia.oratory.R
import ua.ralsalia.oratory.Theme
import ua.ralsalia.oratory.api.billing.PurchaseController
import ua.ralsalia.oratory.core.repositories.PreferencesRepo

@RunWith(RobolectricTestRunner::class)
class WidgetServiceTest : WidgetTestBase() {
    @Test
    fun opensCentredInTheForegroundWithTheSavedSettings() {
        // Black and the opacity are premium: without premium the widget resets them.
        BillingClient.ownPurchaseForTest(app, PurchaseController.SKU_PREMIUM)
        // ownPurchaseForTest has recorded the premium sku in preferences, so initialize finds it
        // through queryPurchases.
        PurchaseController.initialize()
        idle()
        PreferencesRepo.setTheme(app.getString(Theme.Black.prefValueStringId))
        PreferencesRepo.setFont(app.getString(Font.RobotoSlab.prefValueStringId))
        PreferencesRepo.setTextSpeed(40f)
        PreferencesRepo.setTextSize(36f)
        PreferencesRepo.opacity = 50

        startWidget("Good evening")

        val notification = shadowOf(service).lastForegroundNotification
        assertEquals(app.getString(R.string.notification_title), notification.extras.getString(Notification.EXTRA_TITLE))
        // Windows come in the order widget, resize wrapper, trash, bubble, so only the widget
        // shows at start.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE, View.GONE), windows.map { it.visibility })
        assertEquals(centredBounds, widgetBounds)
        assertEquals(View.VISIBLE, widget.visibility)
        assertEquals("Good evening", marquee.text.toString())
        assertEquals(ContextCompat.getColor(app, Theme.Black.textColorId), marquee.currentTextColor)
        // Stored speed 40 shows as marquee speed 4, the same scale of ten the speed panel uses.
        assertEquals(4f, marquee.getSpeed())
        assertEquals(36f, marquee.textSize)
        // Opacity 50 maps onto the 0..255 alpha range as 127, half of 255 rounded down.
        assertEquals(127, (widget.findViewById<ConstraintLayout>(R.id.widget_root).background as GradientDrawable).alpha)
        assertEquals("fonts/roboto_slab.otf", Shadow.extract<ShadowTypeface>(marquee.typeface).fontDescription.familyName)
    }
}
