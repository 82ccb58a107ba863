/*
 * Implements ScriptDao on the script table through Room. The constructor builds three statement
 * adapters (insert-or-replace, delete by id, update by id) that bind a Script's fields by
 * position, and each write method runs its adapter over all given scripts inside one transaction.
 * The reads run SELECT queries and turn each row into a Script through __entityScript. The
 * LiveData reads add an invalidation observer on the script table the first time they compute, so
 * a write to that table through this database makes them compute again.
 */
package ua.ralsalia.oratory.db.dao;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker.Observer;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ua.ralsalia.oratory.db.entity.Script;

@SuppressWarnings("unchecked")
public class ScriptDao_Impl implements ScriptDao {
    private final RoomDatabase __db;

    /**
     * Shared by every insertScripts call; its statement is prepared from createQuery and reused
     * for each script.
     */
    private final EntityInsertionAdapter __insertionAdapterOfScript;

    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfScript;

    private final EntityDeletionOrUpdateAdapter __updateAdapterOfScript;

    public ScriptDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // nullif(?, 0) lets an id of 0 through as NULL, so SQLite generates the id.
        this.__insertionAdapterOfScript = new EntityInsertionAdapter<Script>(__db) {
            @Override
            public String createQuery() {
                // With REPLACE, a script whose id already has a row overwrites that row instead of
                // failing on the key.
                return "INSERT OR REPLACE INTO `script`(`id`,`name`,`content`,`edited`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Script value) {
                // Indexes follow the column list: 1 id, 2 name, 3 content, 4 edited; a null name
                // or content is bound as SQL NULL.
                stmt.bindLong(1, value.getId());
                if (value.getName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getName());
                }
                if (value.getContent() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getContent());
                }
                stmt.bindLong(4, value.getEdited());
            }
        };
        this.__deletionAdapterOfScript = new EntityDeletionOrUpdateAdapter<Script>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `script` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Script value) {
                stmt.bindLong(1, value.getId());
            }
        };
        this.__updateAdapterOfScript = new EntityDeletionOrUpdateAdapter<Script>(__db) {
            @Override
            public String createQuery() {
                // The fifth placeholder is the WHERE id, bound from the same id as the first, so
                // each script rewrites the row with its own id; a script with no matching row
                // changes nothing, and a constraint failure aborts the statement.
                return "UPDATE OR ABORT `script` SET `id` = ?,`name` = ?,`content` = ?,`edited` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Script value) {
                stmt.bindLong(1, value.getId());
                if (value.getName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getName());
                }
                if (value.getContent() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getContent());
                }
                stmt.bindLong(4, value.getEdited());
                stmt.bindLong(5, value.getId());
            }
        };
    }

    @Override
    public long[] insertScripts(Script... script) {
        __db.beginTransaction();
        try {
            // One row id per given script, in the given order; inserting two scripts with id 0
            // gives the two ids SQLite generated.
            long[] _result = __insertionAdapterOfScript.insertAndReturnIdsArray(script);
            // Marked successful only after every insert; if the adapter throws, the finally ends
            // the transaction unmarked and all inserts in it roll back.
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteScripts(Script... script) {
        __db.beginTransaction();
        try {
            // Runs the delete once per script, all in the one transaction; an id with no row
            // deletes nothing.
            __deletionAdapterOfScript.handleMultiple(script);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updateScripts(Script... script) {
        __db.beginTransaction();
        try {
            __updateAdapterOfScript.handleMultiple(script);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public LiveData<List<Script>> getAllScriptsLive() {
        final String _sql = "SELECT * FROM script";
        // One acquired statement serves every computation of this LiveData, so it is released only
        // in finalize.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return new ComputableLiveData<List<Script>>() {
            private Observer _observer;

            @Override
            protected List<Script> compute() {
                // The observer is added on the first computation; any change to the script table
                // computes the list again.
                if (_observer == null) {
                    _observer = new Observer("script") {
                        @Override
                        public void onInvalidated(@NonNull Set<String> tables) {
                            // Marks the data stale so compute runs again and the new list is
                            // delivered.
                            invalidate();
                        }
                    };
                    // The tracker holds the observer weakly, so it does not keep this LiveData
                    // alive.
                    __db.getInvalidationTracker().addWeakObserver(_observer);
                }
                final Cursor _cursor = __db.query(_statement);
                try {
                    // Sized from the row count, so the list does not grow while rows are added.
                    final List<Script> _result = new ArrayList<Script>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        _result.add(__entityScript(_cursor));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        }.getLiveData();
    }

    @Override
    public LiveData<Script> getScriptLive(long id) {
        // The long and int lookups share one builder; an int id is widened to long, e.g. 7 binds
        // as 7L.
        return __scriptLiveData(id);
    }

    @Override
    public LiveData<Script> getScriptLiveData(int id) {
        return __scriptLiveData(id);
    }

    private LiveData<Script> __scriptLiveData(long id) {
        final String _sql = "SELECT * FROM script WHERE id = ? ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // Bound once here; every recomputation reuses the bound statement.
        _statement.bindLong(_argIndex, id);
        return new ComputableLiveData<Script>() {
            private Observer _observer;

            @Override
            protected Script compute() {
                if (_observer == null) {
                    _observer = new Observer("script") {
                        @Override
                        public void onInvalidated(@NonNull Set<String> tables) {
                            invalidate();
                        }
                    };
                    // As in getAllScriptsLive: registered once, on the first computation, and held
                    // weakly.
                    __db.getInvalidationTracker().addWeakObserver(_observer);
                }
                final Cursor _cursor = __db.query(_statement);
                try {
                    // No such row gives null.
                    return _cursor.moveToFirst() ? __entityScript(_cursor) : null;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        }.getLiveData();
    }

    @Override
    public Script getScript(long id) {
        final String _sql = "SELECT * FROM script WHERE id = ? ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        // Runs at once on the calling thread, with no observer.
        final Cursor _cursor = __db.query(_statement);
        try {
            return _cursor.moveToFirst() ? __entityScript(_cursor) : null;
        } finally {
            _cursor.close();
            // Released right after this single query, unlike the LiveData reads, which keep theirs
            // until finalized.
            _statement.release();
        }
    }

    private Script __entityScript(Cursor _cursor) {
        final Script _item = new Script();
        // getColumnIndexOrThrow throws when a column is missing, so the SELECT * must return all
        // four columns; name and content may come back null.
        _item.setId(_cursor.getLong(_cursor.getColumnIndexOrThrow("id")));
        _item.setName(_cursor.getString(_cursor.getColumnIndexOrThrow("name")));
        _item.setContent(_cursor.getString(_cursor.getColumnIndexOrThrow("content")));
        _item.setEdited(_cursor.getLong(_cursor.getColumnIndexOrThrow("edited")));
        return _item;
    }
}
