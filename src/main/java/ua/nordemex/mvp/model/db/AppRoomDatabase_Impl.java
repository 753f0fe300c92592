/*
 * Describes the database Room opens. createOpenHelper builds the SQLite helper, whose delegate
 * creates or drops the three tables and stamps the identity hash. createInvalidationTracker names
 * the same three tables for change observation. Each DAO accessor hands out one lazily built
 * implementation, while clearAllTables empties all three tables in one transaction.
 */
package ua.nordemex.mvp.model.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.Set;

import ua.nordemex.mvp.model.db.dao.CalculationDao;
import ua.nordemex.mvp.model.db.dao.CalculationDao_Impl;
import ua.nordemex.mvp.model.db.dao.OfficeDao;
import ua.nordemex.mvp.model.db.dao.OfficeDao_Impl;
import ua.nordemex.mvp.model.db.dao.VinHistoryDao;
import ua.nordemex.mvp.model.db.dao.VinHistoryDao_Impl;

/**
 * The schema of AppRoomDatabase, loaded by Room.databaseBuilder in place of generated code. The
 * table and column names here must match the SQL of the three DAO implementations.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppRoomDatabase_Impl extends AppRoomDatabase {
    /**
     * Stored in room_master_table. Room refuses to open a file written with another hash, so change
     * it together with the schema (and the version).
     */
    private static final String IDENTITY_HASH = "e99161ca99da4ac3f8d04dc46028dac2";

    // Volatile so the unlocked first check in the accessor sees a fully built DAO written by
    // another thread.
    private volatile OfficeDao _officeDao;

    private volatile CalculationDao _calculationDao;

    private volatile VinHistoryDao _vinHistoryDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The delegate's argument is the schema version, 5. RoomOpenHelper compares it with the
        // file's version to decide between creating, migrating or dropping and recreating the
        // tables, and it checks the hash on open.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(5) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // IF NOT EXISTS lets createAllTables run on a file that already has the table
                // without failing. id is a text key, the coordinates are REAL, and services holds
                // JSON text.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `offices` (`id` TEXT NOT NULL, `title` TEXT, `address` TEXT, `phone` TEXT, `email` TEXT, `workTime` TEXT, `latitue` REAL, `longitude` REAL, `services` TEXT, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `delivery_from_usa_destinations` (`id` INTEGER NOT NULL, `stateName` TEXT, `stateShortName` TEXT, `cityName` TEXT, `zip` TEXT, `zipAlt` TEXT, `title` TEXT, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `vin_search_history` (`vin` TEXT NOT NULL, `brand` TEXT, `is_finded` INTEGER NOT NULL, `elcat` TEXT, `vindecoder` TEXT, `external` TEXT, `carinfo` TEXT, `created_at` INTEGER NOT NULL, PRIMARY KEY(`vin`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, ?)", new Object[]{IDENTITY_HASH});
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Used by fallbackToDestructiveMigration when the version changes.
                _db.execSQL("DROP TABLE IF EXISTS `offices`");
                _db.execSQL("DROP TABLE IF EXISTS `delivery_from_usa_destinations`");
                _db.execSQL("DROP TABLE IF EXISTS `vin_search_history`");
            }

            // Nothing extra is needed on first creation, since createAllTables already made the
            // tables.
            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // Keeps the open connection in mDatabase and starts change tracking on that same
                // connection.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
            }
        }, IDENTITY_HASH);
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        // The factory comes from the builder configuration, so this class does not choose the
        // helper type.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // No shadow tables and no views are used, so both maps stay empty.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // Only the tables listed here are watched, so a new table must be added here or its
        // observers never hear of writes.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "offices", "delivery_from_usa_destinations", "vin_search_history");
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, unless the builder allowed main-thread queries.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The three deletes share one transaction: if one fails, endTransaction runs without
            // setTransactionSuccessful and rolls them all back. The table definitions stay.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `offices`");
            _db.execSQL("DELETE FROM `delivery_from_usa_destinations`");
            _db.execSQL("DELETE FROM `vin_search_history`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    @Override
    public OfficeDao officeDao() {
        // Double-checked creation: the fast path skips the lock once the DAO exists, and the
        // second check inside the lock stops two threads from each building one.
        if (_officeDao != null) {
            return _officeDao;
        } else {
            synchronized(this) {
                if(_officeDao == null) {
                    _officeDao = new OfficeDao_Impl(this);
                }
                return _officeDao;
            }
        }
    }

    @Override
    public CalculationDao calculationDao() {
        // Same lazy pattern as officeDao, so each call after the first returns the same
        // CalculationDao_Impl.
        if (_calculationDao != null) {
            return _calculationDao;
        } else {
            synchronized(this) {
                if(_calculationDao == null) {
                    _calculationDao = new CalculationDao_Impl(this);
                }
                return _calculationDao;
            }
        }
    }

    @Override
    public VinHistoryDao vinSearchHistoryDao() {
        if (_vinHistoryDao != null) {
            return _vinHistoryDao;
        } else {
            synchronized(this) {
                if(_vinHistoryDao == null) {
                    _vinHistoryDao = new VinHistoryDao_Impl(this);
                }
                return _vinHistoryDao;
            }
        }
    }
}
