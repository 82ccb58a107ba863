/*
 * Application subclass that, on creation, initializes the database and the ads SDK, exposes itself
 * through a static instance, and wires the repositories. It also starts the clipboard monitor
 * service when that preference is enabled.
 */
package ua.ralsalia.oratory

import android.content.Intent
import android.support.multidex.MultiDexApplication

import com.google.android.gms.ads.MobileAds

import ua.ralsalia.oratory.api.android.service.ClipboardMonitorService
import ua.ralsalia.oratory.core.repositories.PreferencesRepo
import ua.ralsalia.oratory.core.repositories.ResourcesRepo
import ua.ralsalia.oratory.core.repositories.ScriptsRepo
import ua.ralsalia.oratory.db.Database

class MyApplication: MultiDexApplication() {
    companion object {
        /**
         * Reading this before onCreate has run throws UninitializedPropertyAccessException.
         */
        lateinit var instance: MyApplication
    }
    lateinit var preferencesRepository: PreferencesRepo
    lateinit var scriptsRepository: ScriptsRepo
    lateinit var resourcesRepository: ResourcesRepo
    var database: Database = Database

    override fun onCreate() {
        super.onCreate()
        // Must come before scriptsRepository, which takes its DAO from the database.
        database.init(this)
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID")
        instance = this
        preferencesRepository = PreferencesRepo
        scriptsRepository = ScriptsRepo(database.getScriptDao())
        resourcesRepository = ResourcesRepo
        // blockingFirst holds the main thread until the preference stream emits its first value.
        if (preferencesRepository.getIsSuggestToCopyEnabled().blockingFirst()) {
            startService(Intent(this, ClipboardMonitorService::class.java))
        }
    }
}
