/*
 * Backs the script list screen: it exposes every script as LiveData, holds the scripts marked as
 * selected while action mode is on, and deletes that selection on a background thread. Premium
 * state and the tablet flag are passed through for the view. Factory wires it to the application's
 * repositories.
 */
package ua.ralsalia.oratory.flow.scripts

import android.app.Application
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider

import org.jetbrains.anko.doAsync

import ua.ralsalia.oratory.MyApplication
import ua.ralsalia.oratory.core.repositories.PreferencesRepo
import ua.ralsalia.oratory.core.repositories.ResourcesRepo
import ua.ralsalia.oratory.core.repositories.ScriptsRepo
import ua.ralsalia.oratory.db.entity.Script

class ScriptsViewModel(private val scriptsRepo: ScriptsRepo,
                       private val prefsRepo: PreferencesRepo,
                       resourcesRepo: ResourcesRepo) : ViewModel() {

    var actionModeActive = false
    val scripts: LiveData<List<Script>> = scriptsRepo.getAllScripts()
    /**
     * Not changed anywhere in this class; deleteSelected reads it without clearing it.
     */
    val selectedScripts: MutableList<Script> = mutableListOf()

    fun deleteSelected() {
        // Snapshot the selection before deleting in the background
        val arrayOfScripts = selectedScripts.toTypedArray()
        // Returns at once; the delete runs on Anko's background executor.
        doAsync {
            scriptsRepo.scriptDao.deleteScripts(*arrayOfScripts)
        }
    }

    val isPremium: LiveData<Boolean> = prefsRepo.isPremiumUser
    /**
     * Read once when the model is built, not observed.
     */
    val isTablet = resourcesRepo.isTablet()

    class Factory(private val application: Application): ViewModelProvider.NewInstanceFactory() {

        private val scriptsRepo = (application as MyApplication).scriptsRepository
        private val prefsRepo = (application as MyApplication).preferencesRepository
        private val resourcesRepo = (application as MyApplication).resourcesRepository

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>) = ScriptsViewModel(scriptsRepo, prefsRepo, resourcesRepo) as T
    }

}
