/*
 * Stores and reads DeliveryFromUsaDestination rows. The constructor prepares an insert adapter and
 * an update adapter, which bind an object's fields to numbered SQL slots. insert, insertAll and
 * update run these adapters inside a Room transaction on the calling thread. getAll and
 * getItemById return Singles whose Callable runs the SELECT when subscribed and rebuilds each
 * object through its full constructor. Both bindings use one slot order, which must match the
 * column lists in their SQL and the table that AppRoomDatabase_Impl creates.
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

import ua.nordemex.mvp.model.entity.dto.usa_destinations.DeliveryFromUsaDestination;

/**
 * Room data access for the delivery_from_usa_destinations table. destinationId is stored in the
 * key column id; the other columns carry the property names.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CalculationDao_Impl implements CalculationDao {
    // All adapters, transactions and queries in this class go through this database.
    private final RoomDatabase __db;

    // Built once in the constructor and reused for every insert, single or batch.
    private final EntityInsertionAdapter<DeliveryFromUsaDestination> __insertionAdapterOfDeliveryFromUsaDestination;

    // Used only by update, because only an UPDATE query is given to it.
    private final EntityDeletionOrUpdateAdapter<DeliveryFromUsaDestination> __updateAdapterOfDeliveryFromUsaDestination;

    public CalculationDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfDeliveryFromUsaDestination = new EntityInsertionAdapter<DeliveryFromUsaDestination>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE makes an insert with an existing id overwrite that row: inserting id
                // 7 twice leaves one row holding the second values.
                return "INSERT OR REPLACE INTO `delivery_from_usa_destinations` (`id`,`stateName`,`stateShortName`,`cityName`,`zip`,`zipAlt`,`title`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DeliveryFromUsaDestination value) {
                // Slot numbers follow the column list above, starting at 1, so id is slot 1 and
                // title is slot 7.
                stmt.bindLong(1, value.getDestinationId());
                // Each text field binds NULL when absent, so a missing state name is stored as SQL
                // NULL and reads back as null.
                if (value.getStateName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getStateName());
                }
                if (value.getStateShortName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getStateShortName());
                }
                if (value.getCityName() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getCityName());
                }
                if (value.getZip() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getZip());
                }
                if (value.getZipAlt() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getZipAlt());
                }
                if (value.getTitle() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getTitle());
                }
            }
        };
        this.__updateAdapterOfDeliveryFromUsaDestination = new EntityDeletionOrUpdateAdapter<DeliveryFromUsaDestination>(__db) {
            @Override
            public String createQuery() {
                // OR ABORT stops just this statement on a constraint conflict. A destination whose
                // id is not in the table matches no row, so nothing is written.
                return "UPDATE OR ABORT `delivery_from_usa_destinations` SET `id` = ?,`stateName` = ?,`stateShortName` = ?,`cityName` = ?,`zip` = ?,`zipAlt` = ?,`title` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DeliveryFromUsaDestination value) {
                // The same id fills slot 1 and the WHERE slot, so update rewrites a row in place
                // and cannot move it to a new id.
                stmt.bindLong(1, value.getDestinationId());
                if (value.getStateName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getStateName());
                }
                if (value.getStateShortName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getStateShortName());
                }
                if (value.getCityName() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getCityName());
                }
                if (value.getZip() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getZip());
                }
                if (value.getZipAlt() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getZipAlt());
                }
                if (value.getTitle() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getTitle());
                }
                // The eighth slot is the WHERE key.
                stmt.bindLong(8, value.getDestinationId());
            }
        };
    }

    @Override
    public void insert(final DeliveryFromUsaDestination destination) {
        // Fails fast if this blocking call is made inside a suspending transaction.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // If insert throws, setTransactionSuccessful is skipped, and endTransaction in the
            // finally block rolls the write back.
            __insertionAdapterOfDeliveryFromUsaDestination.insert(destination);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(final DeliveryFromUsaDestination destination) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The changed-row count that handle returns is not passed on to the caller.
            __updateAdapterOfDeliveryFromUsaDestination.handle(destination);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertAll(final List<DeliveryFromUsaDestination> destinations) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // All rows go in under one transaction, so if the third of five fails, none of the
            // five are kept. An empty list writes nothing.
            __insertionAdapterOfDeliveryFromUsaDestination.insert(destinations);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public Single<List<DeliveryFromUsaDestination>> getAll() {
        final String _sql = "SELECT * from delivery_from_usa_destinations";
        // Takes a pooled query object with zero arguments, which stays held until finalize
        // releases it.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The Callable runs when the Single is subscribed, on the subscriber's thread, and runs
        // again for each new subscription. It does not run when getAll is called.
        return RxRoom.createSingle(new Callable<List<DeliveryFromUsaDestination>>() {
            @Override
            public List<DeliveryFromUsaDestination> call() throws Exception {
                // The false and null arguments mean the cursor is read as returned, with no copy
                // and no cancellation signal.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Looking columns up by name lets SELECT * return them in any order, and a
                    // missing column throws and fails the Single.
                    final int _cursorIndexOfDestinationId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfStateName = CursorUtil.getColumnIndexOrThrow(_cursor, "stateName");
                    final int _cursorIndexOfStateShortName = CursorUtil.getColumnIndexOrThrow(_cursor, "stateShortName");
                    final int _cursorIndexOfCityName = CursorUtil.getColumnIndexOrThrow(_cursor, "cityName");
                    final int _cursorIndexOfZip = CursorUtil.getColumnIndexOrThrow(_cursor, "zip");
                    final int _cursorIndexOfZipAlt = CursorUtil.getColumnIndexOrThrow(_cursor, "zipAlt");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    // The list is sized by the row count, and an empty table gives an empty list
                    // rather than an error.
                    final List<DeliveryFromUsaDestination> _result = new ArrayList<DeliveryFromUsaDestination>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final DeliveryFromUsaDestination _item;
                        final long _tmpDestinationId;
                        // id is NOT NULL in the schema, so getLong reads a stored number here.
                        _tmpDestinationId = _cursor.getLong(_cursorIndexOfDestinationId);
                        final String _tmpStateName;
                        // getString returns null for a NULL cell, so absent fields come back as
                        // null.
                        _tmpStateName = _cursor.getString(_cursorIndexOfStateName);
                        final String _tmpStateShortName;
                        _tmpStateShortName = _cursor.getString(_cursorIndexOfStateShortName);
                        final String _tmpCityName;
                        _tmpCityName = _cursor.getString(_cursorIndexOfCityName);
                        final String _tmpZip;
                        _tmpZip = _cursor.getString(_cursorIndexOfZip);
                        final String _tmpZipAlt;
                        _tmpZipAlt = _cursor.getString(_cursorIndexOfZipAlt);
                        final String _tmpTitle;
                        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        // Arguments follow the constructor order, with id first and title last.
                        _item = new DeliveryFromUsaDestination(_tmpDestinationId,_tmpStateName,_tmpStateShortName,_tmpCityName,_tmpZip,_tmpZipAlt,_tmpTitle);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Closed in finally, so an exception while reading still frees the cursor.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Returns the query to Room's pool only when the Callable is collected, because
                // every subscription reuses the same bound statement.
                _statement.release();
            }
        });
    }

    @Override
    public Single<DeliveryFromUsaDestination> getItemById(String id) {
        final String _sql = "SELECT * from delivery_from_usa_destinations WHERE id = ?";
        // One argument slot, for the id placeholder.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // The text argument is compared as a number, since the id column is INTEGER.
        if (id == null) {
            // A null id binds NULL, and id = NULL matches no row, so this case ends in the
            // empty-result error below.
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, id);
        }
        return RxRoom.createSingle(new Callable<DeliveryFromUsaDestination>() {
            @Override
            public DeliveryFromUsaDestination call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfDestinationId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfStateName = CursorUtil.getColumnIndexOrThrow(_cursor, "stateName");
                    final int _cursorIndexOfStateShortName = CursorUtil.getColumnIndexOrThrow(_cursor, "stateShortName");
                    final int _cursorIndexOfCityName = CursorUtil.getColumnIndexOrThrow(_cursor, "cityName");
                    final int _cursorIndexOfZip = CursorUtil.getColumnIndexOrThrow(_cursor, "zip");
                    final int _cursorIndexOfZipAlt = CursorUtil.getColumnIndexOrThrow(_cursor, "zipAlt");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final DeliveryFromUsaDestination _result;
                    // moveToFirst reads at most one row, and because id is the primary key, no
                    // second row can match.
                    if(_cursor.moveToFirst()) {
                        final long _tmpDestinationId;
                        _tmpDestinationId = _cursor.getLong(_cursorIndexOfDestinationId);
                        final String _tmpStateName;
                        _tmpStateName = _cursor.getString(_cursorIndexOfStateName);
                        final String _tmpStateShortName;
                        _tmpStateShortName = _cursor.getString(_cursorIndexOfStateShortName);
                        final String _tmpCityName;
                        _tmpCityName = _cursor.getString(_cursorIndexOfCityName);
                        final String _tmpZip;
                        _tmpZip = _cursor.getString(_cursorIndexOfZip);
                        final String _tmpZipAlt;
                        _tmpZipAlt = _cursor.getString(_cursorIndexOfZipAlt);
                        final String _tmpTitle;
                        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        _result = new DeliveryFromUsaDestination(_tmpDestinationId,_tmpStateName,_tmpStateShortName,_tmpCityName,_tmpZip,_tmpZipAlt,_tmpTitle);
                    } else {
                        _result = null;
                    }
                    if(_result == null) {
                        // When no row matches, the Single fails with EmptyResultSetException
                        // instead of emitting null.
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
