/*
 * Stores and reads rows of the vin_search_history table through Room's RoomDatabase. The
 * constructor builds two statement adapters: one inserts or replaces a row, and the other updates
 * a row matched by vin. The three write methods each run their adapter call inside a transaction
 * on the same database. The two reads return RxJava Single values that run their query in a
 * Callable on subscription. getAll yields the four newest rows, and getItemByVin yields one row or
 * fails with EmptyResultSetException.
 */
package ua.nordemex.mvp.model.db.dao;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import ua.nordemex.mvp.model.db.entity.VinSearchHistory;

@SuppressWarnings({"unchecked", "deprecation"})
public final class VinHistoryDao_Impl implements VinHistoryDao {
    // Database shared by both adapters and both queries; every write opens and ends its own
    // transaction on it.
    private final RoomDatabase __db;

    // Built once in the constructor; it compiles the SQL from createQuery and calls bind once per
    // entity before executing.
    private final EntityInsertionAdapter<VinSearchHistory> __insertionAdapterOfVinSearchHistory;

    private final EntityDeletionOrUpdateAdapter<VinSearchHistory> __updateAdapterOfVinSearchHistory;

    public VinHistoryDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfVinSearchHistory = new EntityInsertionAdapter<VinSearchHistory>(__db) {
            @Override
            public String createQuery() {
                // With OR REPLACE, a new row that clashes with an existing unique or key value
                // deletes the old row instead of failing, so saving the same search again
                // overwrites it.
                return "INSERT OR REPLACE INTO `vin_search_history` (`vin`,`brand`,`is_finded`,`elcat`,`vindecoder`,`external`,`carinfo`,`created_at`) VALUES (?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, VinSearchHistory value) {
                // Parameters are 1-based and follow the column list above; each nullable string
                // getter that returns null is bound as SQL NULL.
                if (value.getVin() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getVin());
                }
                if (value.getBrand() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getBrand());
                }
                final int _tmp;
                // SQLite has no boolean type, so the flag is stored as 1 or 0; the reads turn any
                // nonzero value back into true.
                _tmp = value.isFindedResult() ? 1 : 0;
                stmt.bindLong(3, _tmp);
                if (value.getElcat() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getElcat());
                }
                if (value.getVindecoder() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getVindecoder());
                }
                if (value.getExternal() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getExternal());
                }
                if (value.getCarinfo() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getCarinfo());
                }
                // created_at has no null branch; getAll sorts on this value, so it decides which
                // rows count as newest.
                stmt.bindLong(8, value.getCreatedAt());
            }
        };
        this.__updateAdapterOfVinSearchHistory = new EntityDeletionOrUpdateAdapter<VinSearchHistory>(__db) {
            @Override
            public String createQuery() {
                // With OR ABORT, a constraint violation fails this statement and undoes its
                // changes, and the exception leaves update before the transaction is marked
                // successful.
                return "UPDATE OR ABORT `vin_search_history` SET `vin` = ?,`brand` = ?,`is_finded` = ?,`elcat` = ?,`vindecoder` = ?,`external` = ?,`carinfo` = ?,`created_at` = ? WHERE `vin` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, VinSearchHistory value) {
                if (value.getVin() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getVin());
                }
                if (value.getBrand() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getBrand());
                }
                final int _tmp;
                _tmp = value.isFindedResult() ? 1 : 0;
                stmt.bindLong(3, _tmp);
                if (value.getElcat() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getElcat());
                }
                if (value.getVindecoder() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getVindecoder());
                }
                if (value.getExternal() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getExternal());
                }
                if (value.getCarinfo() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getCarinfo());
                }
                stmt.bindLong(8, value.getCreatedAt());
                // Parameter 9 is the WHERE key, and it comes from the same getter as parameter 1.
                // An update can therefore change every column but cannot move a row to another
                // vin: for vin "A" it runs SET vin = "A" ... WHERE vin = "A".
                if (value.getVin() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getVin());
                }
            }
        };
    }

    @Override
    public void insert(final VinSearchHistory item) {
        // setTransactionSuccessful is reached only if the adapter call returns normally;
        // endTransaction in the finally block then commits, or rolls back after an exception.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfVinSearchHistory.insert(item);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertAll(final List<VinSearchHistory> list) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The whole list shares one transaction, so one failing row discards every row of the
            // call; an empty list commits nothing.
            __insertionAdapterOfVinSearchHistory.insert(list);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(final VinSearchHistory history) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handle's row count is dropped, so a history whose vin matches no row changes nothing
            // and raises no error.
            __updateAdapterOfVinSearchHistory.handle(history);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public Single<List<VinSearchHistory>> getAll() {
        // Newest first by created_at, cut to four rows. A table with two rows gives a two-element
        // list, and an empty table gives an empty list rather than an error.
        final String _sql = "SELECT * FROM vin_search_history ORDER BY created_at DESC LIMIT 4";
        // The statement is acquired once per getAll call and reused by every subscription to the
        // returned Single until finalize releases it.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return RxRoom.createSingle(new Callable<List<VinSearchHistory>>() {
            @Override
            public List<VinSearchHistory> call() throws Exception {
                // Passing false reads this cursor directly without copying it first.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // If a column is missing, this throws, so a schema mismatch reaches the
                    // subscriber as an error of the Single instead of as wrong values.
                    final int _cursorIndexOfVin = CursorUtil.getColumnIndexOrThrow(_cursor, "vin");
                    final int _cursorIndexOfBrand = CursorUtil.getColumnIndexOrThrow(_cursor, "brand");
                    final int _cursorIndexOfIsFinded = CursorUtil.getColumnIndexOrThrow(_cursor, "is_finded");
                    final int _cursorIndexOfElcat = CursorUtil.getColumnIndexOrThrow(_cursor, "elcat");
                    final int _cursorIndexOfVindecoder = CursorUtil.getColumnIndexOrThrow(_cursor, "vindecoder");
                    final int _cursorIndexOfExternal = CursorUtil.getColumnIndexOrThrow(_cursor, "external");
                    final int _cursorIndexOfCarinfo = CursorUtil.getColumnIndexOrThrow(_cursor, "carinfo");
                    final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
                    // getCount pre-sizes the list, which holds at most four items under this
                    // query.
                    final List<VinSearchHistory> _result = new ArrayList<VinSearchHistory>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final VinSearchHistory _item;
                        final String _tmpVin;
                        _tmpVin = _cursor.getString(_cursorIndexOfVin);
                        final String _tmpBrand;
                        _tmpBrand = _cursor.getString(_cursorIndexOfBrand);
                        final boolean _tmpIsFindedResult;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsFinded);
                        // Any nonzero stored value reads as true, matching the 1 or 0 written by
                        // both adapters.
                        _tmpIsFindedResult = _tmp != 0;
                        final String _tmpElcat;
                        _tmpElcat = _cursor.getString(_cursorIndexOfElcat);
                        final String _tmpVindecoder;
                        _tmpVindecoder = _cursor.getString(_cursorIndexOfVindecoder);
                        final String _tmpExternal;
                        _tmpExternal = _cursor.getString(_cursorIndexOfExternal);
                        final String _tmpCarinfo;
                        _tmpCarinfo = _cursor.getString(_cursorIndexOfCarinfo);
                        final long _tmpCreatedAt;
                        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
                        // Constructor arguments follow the same column order that both adapters
                        // bind, so reordering fields must change all three places together.
                        _item = new VinSearchHistory(_tmpVin,_tmpBrand,_tmpIsFindedResult,_tmpElcat,_tmpVindecoder,_tmpExternal,_tmpCarinfo,_tmpCreatedAt);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // The cursor is closed on both the normal and the exception path, including
                    // when column lookup throws.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The pooled statement is returned only when this Callable is garbage-collected,
                // not after each query.
                _statement.release();
            }
        });
    }

    @Override
    public Single<VinSearchHistory> getItemByVin(String vin) {
        final String _sql = "SELECT * FROM vin_search_history WHERE vin = ?";
        // The vin is bound here, before the Single exists, so every subscription queries the value
        // given at call time.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null vin binds NULL, and since vin = NULL is never true in SQL, that query finds no
        // row and the Single fails.
        if (vin == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, vin);
        }
        return RxRoom.createSingle(new Callable<VinSearchHistory>() {
            @Override
            public VinSearchHistory call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfVin = CursorUtil.getColumnIndexOrThrow(_cursor, "vin");
                    final int _cursorIndexOfBrand = CursorUtil.getColumnIndexOrThrow(_cursor, "brand");
                    final int _cursorIndexOfIsFinded = CursorUtil.getColumnIndexOrThrow(_cursor, "is_finded");
                    final int _cursorIndexOfElcat = CursorUtil.getColumnIndexOrThrow(_cursor, "elcat");
                    final int _cursorIndexOfVindecoder = CursorUtil.getColumnIndexOrThrow(_cursor, "vindecoder");
                    final int _cursorIndexOfExternal = CursorUtil.getColumnIndexOrThrow(_cursor, "external");
                    final int _cursorIndexOfCarinfo = CursorUtil.getColumnIndexOrThrow(_cursor, "carinfo");
                    final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
                    final VinSearchHistory _result;
                    // Only the first row is read; if several rows share the vin, the rest are
                    // ignored.
                    if(_cursor.moveToFirst()) {
                        final String _tmpVin;
                        _tmpVin = _cursor.getString(_cursorIndexOfVin);
                        final String _tmpBrand;
                        _tmpBrand = _cursor.getString(_cursorIndexOfBrand);
                        final boolean _tmpIsFindedResult;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsFinded);
                        _tmpIsFindedResult = _tmp != 0;
                        final String _tmpElcat;
                        _tmpElcat = _cursor.getString(_cursorIndexOfElcat);
                        final String _tmpVindecoder;
                        _tmpVindecoder = _cursor.getString(_cursorIndexOfVindecoder);
                        final String _tmpExternal;
                        _tmpExternal = _cursor.getString(_cursorIndexOfExternal);
                        final String _tmpCarinfo;
                        _tmpCarinfo = _cursor.getString(_cursorIndexOfCarinfo);
                        final long _tmpCreatedAt;
                        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
                        _result = new VinSearchHistory(_tmpVin,_tmpBrand,_tmpIsFindedResult,_tmpElcat,_tmpVindecoder,_tmpExternal,_tmpCarinfo,_tmpCreatedAt);
                    } else {
                        _result = null;
                    }
                    // An RxJava Single cannot emit null, so a missing row becomes an
                    // EmptyResultSetException whose message carries the SQL text.
                    if(_result == null) {
                        throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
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
        });
    }
}
