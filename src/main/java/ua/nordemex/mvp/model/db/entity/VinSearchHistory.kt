/*
 * Stores one vin_history row per VIN. createdAt has no default, so every caller must supply it.
 */
package ua.nordemex.mvp.model.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "vin_history")
data class VinSearchHistory(
        @PrimaryKey var vin: String,
        var brand: String? = null,
        var isFindedResult: Boolean = false,
        var elcat: String? = null,
        var vindecoder: String? = null,
        var external: String? = null,
        var carinfo: String? = null,
        var createdAt: Long
)
