/*
 * Stores and reads Office rows, including a list of Service objects that is kept as JSON text in
 * one column. The constructor prepares insert and update adapters, which bind fields to numbered
 * slots and turn the services list into JSON with a shared Gson instance. insert, insertAll and
 * update run these adapters in a Room transaction on the caller's thread. getAll and getItemById
 * return Singles that run the SELECT on subscription, fill a new Office through its setters and
 * parse the JSON back with the stored list type. Writing and reading must use the same Gson and
 * type.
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Single;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import ua.nordemex.mvp.model.entity.dto.office.Office;
import ua.nordemex.mvp.model.entity.dto.office.Service;

/**
 * Room data access for the offices table. The services list is kept in the services column as
 * Gson JSON text.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class OfficeDao_Impl implements OfficeDao {
    // Shared by both adapters, every transaction and both queries.
    private final RoomDatabase __db;

    // Its INSERT OR REPLACE overwrites any row that has the same id.
    private final EntityInsertionAdapter<Office> __insertionAdapterOfOffice;

    // Serves update only, because no delete query is given to it.
    private final EntityDeletionOrUpdateAdapter<Office> __updateAdapterOfOffice;

    // This one instance writes the services column in both adapters and reads it in both queries,
    // so both directions follow the same rules.
    private final Gson __gson = new Gson();

    // The anonymous TypeToken subclass keeps the List<Service> type at run time, so Gson builds
    // Service objects rather than generic maps when reading.
    private final Type __typeOfServices = new TypeToken<List<Service>>() {}.getType();

    public OfficeDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfOffice = new EntityInsertionAdapter<Office>(__db) {
            @Override
            public String createQuery() {
                // Inserting an office whose id is already stored replaces the whole row, services
                // included.
                return "INSERT OR REPLACE INTO `offices` (`id`,`title`,`address`,`phone`,`email`,`workTime`,`latitue`,`longitude`,`services`) VALUES (?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Office value) {
                // The text key takes slot 1, and the other eight columns follow in the order of
                // the column list.
                stmt.bindString(1, value.getId());
                // Each null string binds SQL NULL, which reads back as null.
                if (value.getTitle() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getTitle());
                }
                if (value.getAddress() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getAddress());
                }
                if (value.getPhone() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getPhone());
                }
                if (value.getEmail() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getEmail());
                }
                if (value.getWorkTime() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getWorkTime());
                }
                // Coordinates are nullable Doubles, and a null binds NULL rather than 0.0, so an
                // office with no position is not placed at latitude 0.
                if (value.getLatitue() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindDouble(7, value.getLatitue());
                }
                if (value.getLongitude() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindDouble(8, value.getLongitude());
                }
                if (value.getServices() == null) {
                    stmt.bindNull(9);
                } else {
                    // Stored as a JSON array: an empty list becomes "[]" and a null list becomes
                    // NULL, and the two read back differently.
                    stmt.bindString(9, __gson.toJson(value.getServices()));
                }
            }
        };
        this.__updateAdapterOfOffice = new EntityDeletionOrUpdateAdapter<Office>(__db) {
            @Override
            public String createQuery() {
                // An office whose id is not in the table matches no row, so nothing is written and
                // nothing fails.
                return "UPDATE OR ABORT `offices` SET `id` = ?,`title` = ?,`address` = ?,`phone` = ?,`email` = ?,`workTime` = ?,`latitue` = ?,`longitude` = ?,`services` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Office value) {
                // The same id goes into slot 1 and the WHERE slot, so an update never changes an
                // office's key.
                stmt.bindString(1, value.getId());
                if (value.getTitle() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getTitle());
                }
                if (value.getAddress() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getAddress());
                }
                if (value.getPhone() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getPhone());
                }
                if (value.getEmail() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getEmail());
                }
                if (value.getWorkTime() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getWorkTime());
                }
                if (value.getLatitue() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindDouble(7, value.getLatitue());
                }
                if (value.getLongitude() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindDouble(8, value.getLongitude());
                }
                if (value.getServices() == null) {
                    stmt.bindNull(9);
                } else {
                    // Same JSON form as the insert, so rows written by either path read back
                    // alike.
                    stmt.bindString(9, __gson.toJson(value.getServices()));
                }
                // The tenth slot is the WHERE key.
                stmt.bindString(10, value.getId());
            }
        };
    }

    @Override
    public void insert(final Office office) {
        // Fails fast if this blocking call is made inside a suspending transaction.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // An exception from insert skips setTransactionSuccessful, so endTransaction rolls the
            // row back.
            __insertionAdapterOfOffice.insert(office);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(final Office office) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The row count that handle returns is not passed on to the caller.
            __updateAdapterOfOffice.handle(office);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertAll(final List<Office> officeList) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The whole list shares one transaction, so a failure on any office keeps none of
            // them. If an id repeats within the list, the last office with that id is the one
            // stored.
            __insertionAdapterOfOffice.insert(officeList);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public Single<List<Office>> getAll() {
        final String _sql = "SELECT * from offices";
        // A pooled query object with no arguments, held until finalize releases it.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Nothing is read until subscription, and each subscriber triggers a fresh query on its
        // own thread.
        return RxRoom.createSingle(new Callable<List<Office>>() {
            @Override
            public List<Office> call() throws Exception {
                // The cursor is read as returned, with no copy and no cancellation signal.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Columns are found by name, so a column missing from the table throws and the
                    // Single fails.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
                    final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
                    final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
                    final int _cursorIndexOfWorkTime = CursorUtil.getColumnIndexOrThrow(_cursor, "workTime");
                    final int _cursorIndexOfLatitue = CursorUtil.getColumnIndexOrThrow(_cursor, "latitue");
                    final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
                    final int _cursorIndexOfServices = CursorUtil.getColumnIndexOrThrow(_cursor, "services");
                    final List<Office> _result = new ArrayList<Office>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final Office _item;
                        // The Office is built empty and filled through its setters, one column at
                        // a time.
                        _item = new Office();
                        final String _tmpId;
                        _tmpId = _cursor.getString(_cursorIndexOfId);
                        _item.setId(_tmpId);
                        final String _tmpTitle;
                        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        _item.setTitle(_tmpTitle);
                        final String _tmpAddress;
                        _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
                        _item.setAddress(_tmpAddress);
                        final String _tmpPhone;
                        _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
                        _item.setPhone(_tmpPhone);
                        final String _tmpEmail;
                        _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
                        _item.setEmail(_tmpEmail);
                        final String _tmpWorkTime;
                        _tmpWorkTime = _cursor.getString(_cursorIndexOfWorkTime);
                        _item.setWorkTime(_tmpWorkTime);
                        final Double _tmpLatitue;
                        // getDouble would turn NULL into 0.0, so the isNull check keeps a missing
                        // latitude as null.
                        if (_cursor.isNull(_cursorIndexOfLatitue)) {
                            _tmpLatitue = null;
                        } else {
                            _tmpLatitue = _cursor.getDouble(_cursorIndexOfLatitue);
                        }
                        _item.setLatitue(_tmpLatitue);
                        final Double _tmpLongitude;
                        // Same check for longitude, so a NULL cell stays null instead of becoming
                        // 0.0.
                        if (_cursor.isNull(_cursorIndexOfLongitude)) {
                            _tmpLongitude = null;
                        } else {
                            _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                        }
                        _item.setLongitude(_tmpLongitude);
                        // A stored "[]" parses back to an empty list.
                        final List<Service> _tmpServices;
                        // A NULL column gives a null string, which Gson reads as a null list.
                        _tmpServices = __gson.fromJson(_cursor.getString(_cursorIndexOfServices), __typeOfServices);
                        _item.setServices(_tmpServices);
                        _result.add(_item);
                    }
                    // The result holds one Office per row, and an empty table yields an empty list
                    // rather than an error.
                    return _result;
                } finally {
                    // Closed in finally, so a Gson parse error on bad JSON still frees the cursor.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Gives the statement back to Room's pool only once the Callable is collected,
                // because every subscription reruns the same bound query.
                _statement.release();
            }
        });
    }

    @Override
    public Single<Office> getItemById(String id) {
        final String _sql = "SELECT * from offices WHERE id = ?";
        // One slot, for the id placeholder.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (id == null) {
            // A null id binds NULL, and id = NULL matches no row, so the Single fails with the
            // empty-result error below.
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, id);
        }
        return RxRoom.createSingle(new Callable<Office>() {
            @Override
            public Office call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
                    final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
                    final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
                    final int _cursorIndexOfWorkTime = CursorUtil.getColumnIndexOrThrow(_cursor, "workTime");
                    final int _cursorIndexOfLatitue = CursorUtil.getColumnIndexOrThrow(_cursor, "latitue");
                    final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
                    final int _cursorIndexOfServices = CursorUtil.getColumnIndexOrThrow(_cursor, "services");
                    final Office _result;
                    // Reads at most the first row, and because id is the key, no second row can
                    // match.
                    if(_cursor.moveToFirst()) {
                        _result = new Office();
                        final String _tmpId;
                        _tmpId = _cursor.getString(_cursorIndexOfId);
                        _result.setId(_tmpId);
                        final String _tmpTitle;
                        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        _result.setTitle(_tmpTitle);
                        final String _tmpAddress;
                        _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
                        _result.setAddress(_tmpAddress);
                        final String _tmpPhone;
                        _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
                        _result.setPhone(_tmpPhone);
                        final String _tmpEmail;
                        _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
                        _result.setEmail(_tmpEmail);
                        final String _tmpWorkTime;
                        _tmpWorkTime = _cursor.getString(_cursorIndexOfWorkTime);
                        _result.setWorkTime(_tmpWorkTime);
                        final Double _tmpLatitue;
                        if (_cursor.isNull(_cursorIndexOfLatitue)) {
                            _tmpLatitue = null;
                        } else {
                            _tmpLatitue = _cursor.getDouble(_cursorIndexOfLatitue);
                        }
                        _result.setLatitue(_tmpLatitue);
                        final Double _tmpLongitude;
                        if (_cursor.isNull(_cursorIndexOfLongitude)) {
                            _tmpLongitude = null;
                        } else {
                            _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                        }
                        _result.setLongitude(_tmpLongitude);
                        // Same parse as in getAll, using the shared Gson and list type.
                        final List<Service> _tmpServices;
                        // A NULL column gives a null string, which Gson reads as a null list.
                        _tmpServices = __gson.fromJson(_cursor.getString(_cursorIndexOfServices), __typeOfServices);
                        _result.setServices(_tmpServices);
                    } else {
                        _result = null;
                    }
                    if(_result == null) {
                        // When no office has that id, the Single fails with
                        // EmptyResultSetException rather than emitting null.
                        throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
                    }
                    return _result;
                } finally {
                    // Freed in finally whether the read succeeds or throws.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Same release as in getAll, tied to the Callable being collected.
                _statement.release();
            }
        });
    }
}
