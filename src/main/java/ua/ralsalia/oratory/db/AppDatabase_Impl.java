/*
 * Implements the database with a single `script` table. It builds the SQLite open helper, whose
 * callback creates, drops and validates the schema. It also tracks changes to `script` for
 * invalidation, clears all rows on request, and lazily creates one shared ScriptDao. On a fresh
 * database the callback runs createAllTables. On open it records the database and starts the
 * invalidation tracker before running user callbacks, and validateMigration compares the live
 * table against the expected columns.
 */
package ua.ralsalia.oratory.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

import ua.ralsalia.oratory.db.dao.ScriptDao;
import ua.ralsalia.oratory.db.dao.ScriptDao_Impl;

@SuppressWarnings("unchecked")
public class AppDatabase_Impl extends AppDatabase {
    /**
     * Volatile so the unsynchronized fast-path read in scriptDao sees an instance fully published
     * by another thread.
     */
    private volatile ScriptDao _scriptDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Schema version 1; the identity string passed below is also written into
        // room_master_table by createAllTables, and RoomOpenHelper compares the two on open.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // `id` auto-increments, so new rows get increasing keys; all four columns are NOT
                // NULL.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `script` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `content` TEXT NOT NULL, `edited` INTEGER NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE with the fixed id 42 keeps a single master row, however often
                // this runs.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"620f4ca5a60862d7f57f2b33f4590eb7\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Only `script` is dropped here; room_master_table is left in place.
                _db.execSQL("DROP TABLE IF EXISTS `script`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // mCallbacks may be null when none were registered, so each loop is guarded.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The database is stored before the tracker and user callbacks run, so they see an
                // open instance.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                // Each Column takes a name, a type, a not-null flag and a primary-key position;
                // `id` has position 1, and the others have 0, meaning they are not part of the
                // key.
                final HashMap<String, TableInfo.Column> _columnsScript = new HashMap<String, TableInfo.Column>(4);
                _columnsScript.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsScript.put("name", new TableInfo.Column("name", "TEXT", true, 0));
                _columnsScript.put("content", new TableInfo.Column("content", "TEXT", true, 0));
                _columnsScript.put("edited", new TableInfo.Column("edited", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysScript = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesScript = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoScript = new TableInfo("script", _columnsScript, _foreignKeysScript, _indicesScript);
                // Reads the actual columns, foreign keys and indices of `script` from the opened
                // database.
                final TableInfo _existingScript = TableInfo.read(_db, "script");
                // Any difference, for example `edited` stored as TEXT, aborts opening, and the
                // message shows both schemas.
                if (!_infoScript.equals(_existingScript)) {
                    throw new IllegalStateException("Migration didn't properly handle script(ua.ralsalia.oratory.db.entity.Script).\n"
                            + " Expected:\n" + _infoScript + "\n"
                            + " Found:\n" + _existingScript);
                }
            }
        }, "620f4ca5a60862d7f57f2b33f4590eb7");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        // The configured factory chooses the concrete helper; the callback above drives the
        // create, open and migration checks.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Only `script` is observed, so writes to it notify observers of queries on that table.
        return new InvalidationTracker(this, "script");
    }

    @Override
    public void clearAllTables() {
        // Throws if called on the main thread, because deleting and vacuuming block.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            // Deleting inside a transaction makes the clear all-or-nothing.
            _db.execSQL("DELETE FROM `script`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Runs after endTransaction even when the delete fails; a full WAL checkpoint moves
            // logged pages into the main file before VACUUM.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite cannot VACUUM inside a transaction, so this is skipped while an outer
            // transaction is still open.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public ScriptDao scriptDao() {
        // Double-checked locking: the first check avoids the lock once the DAO exists, and the
        // second, under the lock, stops two threads from creating separate DAOs.
        if (_scriptDao != null) {
            return _scriptDao;
        } else {
            synchronized (this) {
                if (_scriptDao == null) {
                    _scriptDao = new ScriptDao_Impl(this);
                }
                return _scriptDao;
            }
        }
    }
}
