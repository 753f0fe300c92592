/*
 * Gives Room access to the vin_history table. Records are keyed by VIN, and inserts overwrite any
 * earlier search of the same VIN.
 */
package ua.nordemex.mvp.model.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import io.reactivex.Single

import ua.nordemex.mvp.model.db.entity.VinSearchHistory

@Dao
interface VinHistoryDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(history: VinSearchHistory)

    @Update
    fun update(history: VinSearchHistory)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(historyList: List<VinSearchHistory>)

    @Query("SELECT * from vin_history")
    fun getAll(): Single<List<VinSearchHistory>>

    /**
     * VIN is the primary key, so at most one row matches. When none matches, the Single fails.
     */
    @Query("SELECT * from vin_history WHERE vin = :vin")
    fun getItemByVin(vin: String): Single<VinSearchHistory>
}
