/*
 * Gives Room access to the offices table. It has overwriting inserts, a key-matched update and
 * Single-returning reads.
 */
package ua.nordemex.mvp.model.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import io.reactivex.Single

import ua.nordemex.mvp.model.entity.dto.office.Office

@Dao
interface OfficeDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(office: Office)

    /**
     * This matches rows by primary key only, and it does not insert an office that is missing.
     */
    @Update
    fun update(office: Office)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(officeList: List<Office>)

    @Query("SELECT * from offices")
    fun getAll(): Single<List<Office>>

    @Query("SELECT * from offices WHERE id = :id")
    fun getItemById(id: String): Single<Office>
}
