package ua.ralsalia.oratory.api.billing

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import ua.ralsalia.oratory.BillingBadResponseEvent
import ua.ralsalia.oratory.MyApplication
import ua.ralsalia.oratory.PremiumOwnedEvent
import ua.ralsalia.oratory.ProblemWithGooglePlayServiceEvent
import ua.ralsalia.oratory.PurchasesUpdatedEvent
import ua.ralsalia.oratory.core.repositories.EventsRepo
import ua.ralsalia.oratory.core.repositories.PreferencesRepo

/**
 * Holds the billing client between initialize() and kill(). Whether the premium product is owned
 * is read on connecting and after each purchase; only an owned premium purchase makes the user
 * premium.
 */
object PurchaseController : BillingClient.PurchasesUpdatedListener {

    const val SKU_PREMIUM = "premium"

    private var client: BillingClient? = null

    fun initialize() {
        val billingClient = BillingClient(MyApplication.instance, this)
        client = billingClient
        billingClient.startConnection(object : BillingClient.BillingClientStateListener {
            override fun onBillingSetupFinished(responseCode: Int) {
                if (responseCode == BillingClient.BillingResponse.OK) {
                    premiumOwned(billingClient.queryPurchases())
                } else {
                    EventsRepo.post(ProblemWithGooglePlayServiceEvent())
                }
            }
        })
    }

    fun isAlive() = client != null

    fun kill() {
        client?.endConnection()
        client = null
    }

    fun buyPremium(activity: Activity) {
        client?.launchBillingFlow(activity, SKU_PREMIUM)
    }

    override fun onPurchasesUpdated(responseCode: Int, purchases: List<Purchase>?) {
        when (responseCode) {
            BillingClient.BillingResponse.OK -> {
                EventsRepo.post(PurchasesUpdatedEvent())
                premiumOwned(purchases.orEmpty())
            }
            // The user closed the purchase screen: nothing changes.
            BillingClient.BillingResponse.USER_CANCELED -> {}
            else -> EventsRepo.post(BillingBadResponseEvent())
        }
    }

    private fun premiumOwned(purchases: List<Purchase>) {
        val owned = purchases.any { it.sku == SKU_PREMIUM && it.purchaseState == Purchase.PURCHASED }
        // Whether it is owned is stored, so no other answer can make the user premium.
        PreferencesRepo.setIsPremiumUser(owned)
        EventsRepo.post(PremiumOwnedEvent(owned))
    }
}
