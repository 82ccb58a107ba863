/*
 * Robolectric tests of the setup screen's rules. Font, colour style and opacity choices count as
 * premium, the text size bar maps onto 15 to 150, and cancel returns a setting to its saved value.
 * Each test starts from a freshly killed PurchaseController and a new WidgetSetupActivity for a
 * script containing "x". Premium is granted only by marking a purchase owned and initializing the
 * controller.
 */
package ua.ralsalia.oratory.jobs

import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import android.widget.ViewSwitcher
import com.android.billingclient.api.BillingClient
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ua.ralsalia.oratory.AppTest
import ua.ralsalia.oratory.R
import ua.ralsalia.oratory.Theme
import ua.ralsalia.oratory.api.billing.PurchaseController
import ua.ralsalia.oratory.core.repositories.PreferencesRepo
import ua.ralsalia.oratory.flow.purchase.PremiumActivity
import ua.ralsalia.oratory.flow.setup.WidgetSetupActivity

@RunWith(RobolectricTestRunner::class)
class SetupRulesTest : AppTest() {
    private lateinit var activity: WidgetSetupActivity

    @Before
    fun open() {
        // The controller is killed before the activity exists, so the screen sees no billing
        // client left by an earlier test.
        PurchaseController.kill()
        activity = openSetup("x")
    }

    private fun click(id: Int) = activity.findViewById<View>(id).performClick()
    private fun list(id: Int) = activity.findViewById<RecyclerView>(id)
    private val opacityBar get() = activity.findViewById<SeekBar>(R.id.opacity_bar)

    /** Picks a premium font, theme (the second of each list) and an opacity of 30. */
    private fun choosePremiumSettings(ok: () -> Unit) {
        // ok runs after each of the three settings, so a caller's confirm steps repeat once per
        // setting.
        activity.openSetting(SETTING_FONT); list(R.id.fonts_list).laidOutItem(1).performClick(); ok()
        activity.openSetting(SETTING_COLOR_STYLE); list(R.id.color_styles_list).laidOutItem(1).performClick(); ok()
        activity.openSetting(SETTING_OPACITY); opacityBar.progress = 30; ok()
    }

    @Test
    fun premiumChoicesWithoutPremiumShowThePremiumDialogAndSaveNothing() {
        val saved = listOf(PreferencesRepo.getFont(), PreferencesRepo.getTheme(), PreferencesRepo.getOpacity())
        choosePremiumSettings {
            click(R.id.btn_ok)
            val dialog = latestSupportDialog()
            // Without premium, OK on any of the three opens the premium dialog. Its positive
            // button starts PremiumActivity while the setting panel (switcher child 1) stays open,
            // and cancel then leaves the panel.
            assertEquals(app.getString(R.string.dialog_message_premium_feature), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).apply { assertEquals("Become premium", text.toString()) }.performClick()
            idle()
            assertEquals(PremiumActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
            assertEquals(1, activity.findViewById<ViewSwitcher>(R.id.controls_settings_switcher).displayedChild)
            click(R.id.btn_cancel)
        }
        // Nothing was saved, and cancel reset the opacity bar to the saved value.
        assertEquals(saved, listOf(PreferencesRepo.getFont(), PreferencesRepo.getTheme(), PreferencesRepo.getOpacity()))
        assertEquals(saved[2], opacityBar.progress)
    }

    @Test
    fun aColourStyleCanBeChosenBack() {
        activity.openSetting(SETTING_COLOR_STYLE)
        list(R.id.color_styles_list).laidOutItem(2).performClick()
        // Choosing style 2 and then style 0 checks that a style can be chosen back: item 0's title
        // takes primaryColor and the preview marquee uses the White theme's text colour.
        list(R.id.color_styles_list).laidOutItem(0).performClick()
        val white = list(R.id.color_styles_list).laidOutItem(0).findViewById<TextView>(R.id.color_style_title)
        assertEquals(app.getColor(R.color.primaryColor), white.currentTextColor)
        val marquee = activity.findViewById<View>(R.id.widget_view).findViewById<TextView>(R.id.marquee)
        assertEquals(app.getColor(Theme.White.textColorId), marquee.currentTextColor)
    }

    @Test
    fun theSizeBarSpansFifteenToOneHundredFifty() {
        PreferencesRepo.setTextSize(30f)
        // The screen is reopened after storing 30 so the bar is set from it. Progress is the size
        // minus 15, giving 15 here and a max of 135 for a size of 150; progress 0 saves 15.
        activity = openSetup("x")
        activity.openSetting(SETTING_TEXT_SIZE)
        val sizeBar = activity.findViewById<SeekBar>(R.id.size_bar)
        assertEquals(listOf(15, 135), listOf(sizeBar.progress, sizeBar.max))
        sizeBar.progress = 0
        click(R.id.btn_ok)
        assertEquals(15f, PreferencesRepo.getTextSize())
    }

    @Test
    fun withPremiumTheyAreSavedAndCancelRestoresTheSavedValue() {
        // An owned purchase plus initialize and idle make the user premium before the choices are
        // made.
        BillingClient.ownPurchaseForTest(app, PurchaseController.SKU_PREMIUM)
        PurchaseController.initialize()
        idle()
        choosePremiumSettings { click(R.id.btn_ok) }
        assertEquals(app.getString(R.string.pref_value_font_roboto_slab), PreferencesRepo.getFont())
        assertEquals(app.getString(R.string.pref_value_theme_dark), PreferencesRepo.getTheme())
        assertEquals(30, PreferencesRepo.getOpacity())

        activity.openSetting(SETTING_OPACITY)
        opacityBar.progress = 70
        // Cancel puts the bar back from 70 to the saved 30 and leaves the stored opacity alone.
        click(R.id.btn_cancel)
        assertEquals(30, opacityBar.progress)
        assertEquals(30, PreferencesRepo.getOpacity())
    }
}
