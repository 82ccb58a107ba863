/*
 * Backs the screen that edits one script: it loads or creates the script row through the scripts
 * DAO, keeps it in memory, writes each name or content edit straight back, and can delete it.
 * getCurrentScript must run before the update and delete methods, since they use the lateinit
 * script. Factory builds it from the application's repositories and the chosen id.
 */
package ua.ralsalia.oratory.flow.scripts

import android.app.Application
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider

import ua.ralsalia.oratory.MyApplication
import ua.ralsalia.oratory.core.repositories.PreferencesRepo
import ua.ralsalia.oratory.core.repositories.ScriptsRepo
import ua.ralsalia.oratory.db.entity.Script

class ScriptDetailViewModel(private val scriptsRepo: ScriptsRepo,
                            private val prefsRepo: PreferencesRepo,
                            val id: Long) : ViewModel() {

    /**
     * Set by getCurrentScript; reading it before that throws UninitializedPropertyAccessException.
     */
    lateinit var script: Script
    /**
     * Copy of the name and content as first loaded; stays null when the script was newly created
     * (id -1).
     */
    var scriptOriginal: Script? = null
    // Set when the user deletes the script, so leaving the screen does not report it saved.
    var deleted = false

    fun getCurrentScript(): Script? {
        // Loads only once, so repeated calls return the same instance, including any edits made
        // since.
        if (!::script.isInitialized) {
            // An id of -1 means a new script, which is inserted first
            val scriptId = if (id != -1L) id else scriptsRepo.scriptDao.insertScripts(Script()).first()

            // For a new script the id returned from the insert is read back, so script holds the
            // stored row.
            script = scriptsRepo.scriptDao.getScript(scriptId)
            if (id != -1L) {
                val original = Script()
                original.name = script.name
                original.content = script.content
                scriptOriginal = original
            }
        }
        return script
    }

    fun updateScriptName(name: String) {
        // Mutates the held script in place, then writes it, so the in-memory copy and the database
        // match.
        scriptsRepo.scriptDao.updateScripts(script.apply { this.name = name })
    }

    fun updateScriptContent(content: String) {
        scriptsRepo.scriptDao.updateScripts(script.apply { this.content = content })
    }

    fun deleteScript() = scriptsRepo.scriptDao.deleteScripts(script)

    val isPremium: LiveData<Boolean> = prefsRepo.isPremiumUser

    class Factory(application: Application, private val scriptId: Long): ViewModelProvider.NewInstanceFactory() {

        /**
         * Casts the application to MyApplication, so any other Application type fails with
         * ClassCastException.
         */
        private val scriptsRepo = (application as MyApplication).scriptsRepository
        private val prefsRepo = (application as MyApplication).preferencesRepository

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>) = ScriptDetailViewModel(scriptsRepo, prefsRepo, scriptId) as T
    }

}
