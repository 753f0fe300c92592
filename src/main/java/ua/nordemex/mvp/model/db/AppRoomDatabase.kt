/*
 * Defines the Room database for offices, USA delivery destinations and VIN search history. It
 * hands out one shared instance through getDatabase, and each DAO is taken from that instance.
 */
package ua.nordemex.mvp.model.db

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import ua.nordemex.mvp.model.db.dao.CalculationDao
import ua.nordemex.mvp.model.db.dao.OfficeDao
import ua.nordemex.mvp.model.db.dao.VinHistoryDao
import ua.nordemex.mvp.model.db.entity.VinSearchHistory
import ua.nordemex.mvp.model.entity.dto.office.Office
import ua.nordemex.mvp.model.entity.dto.usa_destinations.DeliveryFromUsaDestination

@Database(entities = arrayOf(Office::class, DeliveryFromUsaDestination::class, VinSearchHistory::class), version = 5, exportSchema = false)
abstract class AppRoomDatabase : RoomDatabase() {

    abstract fun officeDao(): OfficeDao
    abstract fun calculationDao(): CalculationDao
    abstract fun vinSearchHistoryDao(): VinHistoryDao

    companion object {

        /**
         * Volatile lets other threads see a freshly assigned instance when they read it outside
         * the lock.
         */
        @Volatile
        private var INSTANCE: AppRoomDatabase? = null

        /**
         * Uses double-checked locking. The outer null check skips the lock once the database
         * exists. The inner check stops two threads that both saw null from each building a
         * database.
         */
        internal fun getDatabase(context: Context): AppRoomDatabase {
            if (INSTANCE == null) {
                synchronized(AppRoomDatabase::class.java) {
                    if (INSTANCE == null) {
                        // The application context keeps the singleton from holding an Activity.
                        // Destructive migration drops all tables when the version changes, and
                        // stored rows are lost.
                        INSTANCE = Room.databaseBuilder(context.applicationContext,
                                AppRoomDatabase::class.java, "app_database")
                                .fallbackToDestructiveMigration()
                                .build()
                    }
                }
            }
            return INSTANCE!!
        }

    }
}
