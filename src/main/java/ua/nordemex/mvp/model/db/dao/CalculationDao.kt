/*
 * Gives Room access to the delivery_from_usa_destinations table. It has overwriting inserts, a
 * key-matched update and reads that return RxJava Singles.
 */
package ua.nordemex.mvp.model.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import io.reactivex.Single

import ua.nordemex.mvp.model.entity.dto.usa_destinations.DeliveryFromUsaDestination

@Dao
interface CalculationDao{
    /**
     * REPLACE removes any row with a clashing key before the new row is inserted.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(destination: DeliveryFromUsaDestination)

    @Update
    fun update(destination: DeliveryFromUsaDestination)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(destinations: List<DeliveryFromUsaDestination>)

    @Query("SELECT * from delivery_from_usa_destinations")
    fun getAll(): Single<List<DeliveryFromUsaDestination>>

    /**
     * If no row has this id, the Single fails instead of emitting.
     */
    @Query("SELECT * from delivery_from_usa_destinations WHERE id = :id")
    fun getItemById(id: String): Single<DeliveryFromUsaDestination>
}
