/*
 * Holds the app's single Room database. init must run before getScriptDao or destroy, because db
 * is lateinit and throws until it is assigned.
 */
package ua.ralsalia.oratory.db

import android.arch.persistence.room.Room
import android.content.Context
import ua.ralsalia.oratory.db.dao.ScriptDao

object Database {

    private val DB_NAME = "oratory-db"

    lateinit var db: AppDatabase

    fun init(applicationContext: Context) {
        db = Room.databaseBuilder(applicationContext,
                AppDatabase::class.java, DB_NAME).build()
    }

    fun getScriptDao(): ScriptDao = db.scriptDao()

    fun destroy() {
        db.close()
    }
}
