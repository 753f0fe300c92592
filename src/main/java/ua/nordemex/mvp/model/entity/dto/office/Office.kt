package ua.nordemex.mvp.model.entity.dto.office

import androidx.room.Entity
import androidx.room.PrimaryKey

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Also the row of the offices table. The columns carry the property names, and services is kept
 * there as one JSON text column (see OfficeDao_Impl).
 */
@Entity(tableName = "offices")
class Office {

    @PrimaryKey
    @SerializedName("id")
    @Expose
    var id: String = ""

    @SerializedName("title")
    @Expose
    var title: String? = null

    @SerializedName("address")
    @Expose
    var address: String? = null

    @SerializedName("phone")
    @Expose
    var phone: String? = null

    @SerializedName("email")
    @Expose
    var email: String? = null

    @SerializedName("work_time")
    @Expose
    var workTime: String? = null

    @SerializedName("latitude")
    @Expose
    var latitue: Double? = null

    @SerializedName("longitude")
    @Expose
    var longitude: Double? = null

    @SerializedName("services")
    @Expose
    var services: List<Service>? = null
}
