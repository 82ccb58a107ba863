/*
 * Robolectric tests of the premium flow. They open PremiumActivity, check its feature pager, then
 * buy or decline, and read the outcome two ways: through the stored premium flag (userIsPremium)
 * and through the PremiumOwnedEvent values collected in owned. Each test starts from a fresh
 * PurchaseController. A purchase marked owned for the test, before the buy click or before
 * MainActivity starts, decides which state results.
 */
package ua.ralsalia.oratory.jobs

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import ua.ralsalia.oratory.AppTest
import ua.ralsalia.oratory.PremiumOwnedEvent
import ua.ralsalia.oratory.R
import ua.ralsalia.oratory.api.billing.PurchaseController
import ua.ralsalia.oratory.core.repositories.EventsRepo
import ua.ralsalia.oratory.core.repositories.PreferencesRepo
import ua.ralsalia.oratory.flow.main.MainActivity
import ua.ralsalia.oratory.flow.purchase.PremiumActivity

/** What the app reads as the user's premium state. */
fun userIsPremium(): Boolean {
    // The result is whatever LiveData hands the observer as soon as it is registered. When no
    // value has been set yet, the result stays false, and a null value makes it!! throw.
    var premium = false
    PreferencesRepo.isPremiumUser().observeForever { premium = it!! }
    return premium
}

@RunWith(RobolectricTestRunner::class)
class PremiumTest : AppTest() {
    /**
     * Owned flags of every PremiumOwnedEvent seen in this test, in arrival order.
     */
    private val owned = mutableListOf<Boolean>()

    @Before
    fun listen() {
        // The controller is a process-wide object: drop a client left by an earlier test's application.
        PurchaseController.kill()
        EventsRepo.listen(PremiumOwnedEvent::class.java).subscribe { owned.add(it.owned) }
    }

    @Test
    fun pagerShowsFourFeaturesAndBuyingAnOwnedPurchaseMakesPremium() {
        val activity = Robolectric.buildActivity(PremiumActivity::class.java).setup().get()
        val pager = activity.findViewById<RecyclerView>(R.id.premium_pager)
        // The exact 1080 by 1500 measure and layout make the pager create its first pages, so the
        // view holder at position 0 exists instead of being null.
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY))
        pager.layout(0, 0, 1080, 1500)
        assertEquals(4, pager.adapter!!.itemCount)
        assertEquals("Color styles", pager.findViewHolderForAdapterPosition(0)!!.itemView
                .findViewById<TextView>(R.id.feature_name).text.toString())

        // The purchase is owned before the click, so the buy flow finds it and turns premium on.
        BillingClient.ownPurchaseForTest(app, PurchaseController.SKU_PREMIUM)
        activity.findViewById<View>(R.id.btn_premium).performClick()
        idle()
        assertTrue(userIsPremium())
        assertEquals(true, owned.last())
    }

    @Test
    fun onlyAnOwnedPurchaseKeepsTheUserPremium() {
        // Connecting finds nothing owned, and the purchase screen is closed unpaid.
        val activity = Robolectric.buildActivity(PremiumActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.btn_premium).performClick()
        idle()
        assertFalse(userIsPremium())
        // Declining must produce exactly one event, and it must be false.
        assertEquals(listOf(false), owned)

        // Premium reached through an owned purchase can be taken back.
        BillingClient.ownPurchaseForTest(app, PurchaseController.SKU_PREMIUM)
        // Starting the main screen is enough to pick up the owned purchase; no buy click is made.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(userIsPremium())
        PreferencesRepo.setIsPremiumUser(false)
        assertFalse(userIsPremium())
    }
}
