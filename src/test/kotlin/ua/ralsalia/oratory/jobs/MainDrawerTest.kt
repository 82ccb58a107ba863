/*
 * Drives the main screen's navigation drawer. Each item is triggered through the NavigationView's
 * menu, and pick reads back the intent Robolectric recorded for the activity it tried to start.
 * The tests check each item's target, the fallback to the store web page for rating when only a
 * browser resolves it, and that the premium item goes away once billing reports the premium
 * purchase as owned.
 */
package ua.ralsalia.oratory.jobs

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.support.design.widget.NavigationView
import com.android.billingclient.api.BillingClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ua.ralsalia.oratory.R
import ua.ralsalia.oratory.api.billing.PurchaseController
import ua.ralsalia.oratory.flow.about.AboutActivity
import ua.ralsalia.oratory.flow.main.MainActivity
import ua.ralsalia.oratory.flow.purchase.PremiumActivity

@RunWith(RobolectricTestRunner::class)
class MainDrawerTest : ScriptsCase() {
    private fun MainActivity.pick(id: Int): Intent {
        // Runs the item's handler as a tap would, with no flags.
        findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(id, 0)
        // Takes the recorded start, so each pick reads the intent its own item started.
        return shadowOf(this).nextStartedActivity
    }

    private fun MainActivity.premiumItem() = findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.premium)

    @Test
    fun drawerItemsOpenTheirScreensAndIntents() {
        val main = startMain()
        assertTrue(main.premiumItem().isVisible)
        val rate = main.pick(R.id.rate)
        assertEquals(Intent.ACTION_VIEW, rate.action)
        // The store-app form that AndroidUtils.openAppPageOnMarket tries first, with this app's
        // package name.
        assertEquals("market://details?id=ua.ralsalia.oratory", rate.dataString)
        assertEquals(PremiumActivity::class.java.name, main.pick(R.id.premium).component!!.className)
        val invite = main.pick(R.id.invite)
        assertEquals(Intent.ACTION_SEND, invite.action)
        assertEquals(app.getString(R.string.try_app), invite.getStringExtra(Intent.EXTRA_TEXT))
        val contact = main.pick(R.id.contact)
        assertEquals(Intent.ACTION_CHOOSER, contact.action)
        assertEquals(app.getString(R.string.preference_title_contact), contact.getCharSequenceExtra(Intent.EXTRA_TITLE).toString())
        // The chooser carries the email intent inside EXTRA_INTENT.
        val email = contact.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, email.action)
        assertEquals("mailto" to "support@example.com", email.data!!.scheme to email.data!!.schemeSpecificPart)
        assertEquals(AboutActivity::class.java.name, main.pick(R.id.about).component!!.className)
    }

    @Test
    fun rateFallsBackToTheWebPageWithoutAStoreApp() {
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ua.ralsalia.oratory"))
        // Only the https store page gets an activity that resolves it.
        shadowOf(app.packageManager).addResolveInfoForIntent(web, ResolveInfo().apply {
            activityInfo = shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName("browser", "browser.Browser"))
        })
        // With activity checks on, starting an intent nothing resolves throws
        // ActivityNotFoundException, so the market attempt fails and the catch in
        // openAppPageOnMarket starts the web intent.
        shadowOf(app).checkActivities(true)
        assertEquals(web.dataString, startMain().pick(R.id.rate).dataString)
    }

    @Test
    fun premiumItemHiddenOncePremiumIsOwned() {
        // The premium product is made owned before the activity starts, so the purchases read when
        // billing connects include it.
        BillingClient.ownPurchaseForTest(app, PurchaseController.SKU_PREMIUM)
        val main = startMain()
        // The item is hidden only after the billing answer is handled and its event delivered, so
        // the test polls; waitUntil fails after five seconds.
        waitUntil { !main.premiumItem().isVisible }
    }
}
