/*
 * Room DAO for the script table. The LiveData queries re-emit when the table changes, while
 * getScript and the write methods run synchronously on the calling thread.
 */
package ua.ralsalia.oratory.db.dao

import android.arch.lifecycle.LiveData
import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import android.arch.persistence.room.Update
import ua.ralsalia.oratory.db.entity.Script

@Dao
interface ScriptDao {

    @Query("SELECT * FROM script")
    fun getAllScriptsLive(): LiveData<List<Script>>

    @Query("SELECT * FROM script WHERE id = :id ")
    fun getScriptLive(id: Long): LiveData<Script>

    @Query("SELECT * FROM script WHERE id = :id ")
    fun getScriptLiveData(id: Int): LiveData<Script>

    @Query("SELECT * FROM script WHERE id = :id ")
    fun getScript(id: Long): Script

    /**
     * A script whose id already exists replaces that row. A script with id 0 gets a generated id.
     * The returned row ids follow the argument order.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertScripts(vararg script: Script): LongArray

    /**
     * Update and delete match rows by primary key id.
     */
    @Update
    fun updateScripts(vararg script: Script)

    @Delete
    fun deleteScripts(vararg script: Script)
}
