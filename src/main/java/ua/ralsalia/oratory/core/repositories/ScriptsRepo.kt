/*
 * Passes script data from the DAO to callers as LiveData, which Room refreshes whenever the script
 * table changes.
 */
package ua.ralsalia.oratory.core.repositories

import android.arch.lifecycle.LiveData
import ua.ralsalia.oratory.db.dao.ScriptDao
import ua.ralsalia.oratory.db.entity.Script

class ScriptsRepo(
        val scriptDao: ScriptDao
) {

    fun getAllScripts(): LiveData<List<Script>> = scriptDao.getAllScriptsLive()

    fun getScriptLive(id: Long): LiveData<Script> = scriptDao.getScriptLive(id)
}
