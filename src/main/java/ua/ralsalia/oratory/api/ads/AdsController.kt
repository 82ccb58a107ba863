package ua.ralsalia.oratory.api.ads

import com.google.android.gms.ads.AdRequest

/**
 * The one ad request that every ad view of the app loads.
 */
object AdsController {
    val adRequest: AdRequest = AdRequest.Builder().build()
}
