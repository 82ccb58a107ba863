/*
 * Room database holding only the Script table at schema version 1. Room generates the
 * implementation and the scriptDao accessor.
 */
package ua.ralsalia.oratory.db

import android.arch.persistence.room.RoomDatabase
import ua.ralsalia.oratory.db.dao.ScriptDao
import ua.ralsalia.oratory.db.entity.Script

@android.arch.persistence.room.Database(entities = [Script::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun scriptDao(): ScriptDao
}
