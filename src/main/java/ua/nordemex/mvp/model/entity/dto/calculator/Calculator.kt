/*
 * Parcelable bundle of nullable calculation amounts, a Sum and a string map, filled from JSON by
 * the SerializedName keys. writeToParcel emits each amount as a presence flag, 1 or 0, followed by
 * the double only when present, then the map as a count plus key and value strings.
 * Creator.createFromParcel reads that sequence back in the same order, so any change on one side
 * must be mirrored on the other.
 */
package ua.nordemex.mvp.model.entity.dto.calculator

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Calculator(
    @SerializedName("toll")
    var toll: Double? = null,
    @SerializedName("excise")
    var excise: Double? = null,
    @SerializedName("vat")
    var vat: Double? = null,
    @SerializedName("certificate")
    var certificate: Double? = null,
    @SerializedName("pension")
    var pension: Double? = null,
    @SerializedName("registration")
    var registration: Double? = null,
    @SerializedName("total")
    var total: Double? = null,
    @SerializedName("rate")
    var rate: Double? = null,
    @SerializedName("sum")
    var sum: Sum? = null,
    @JvmField var queryParams: Map<String, String> = HashMap()
) : Parcelable {
  fun getQueryParams() = queryParams

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    // Example: toll = 12.5 writes 1 then 12.5, while a null toll writes only 0, so the reader must
    // check the flag before reading a double.
    if (toll != null) {
      parcel.writeInt(1)
      parcel.writeDouble(toll!!)
    } else {
      parcel.writeInt(0)
    }
    if (excise != null) {
      parcel.writeInt(1)
      parcel.writeDouble(excise!!)
    } else {
      parcel.writeInt(0)
    }
    if (vat != null) {
      parcel.writeInt(1)
      parcel.writeDouble(vat!!)
    } else {
      parcel.writeInt(0)
    }
    if (certificate != null) {
      parcel.writeInt(1)
      parcel.writeDouble(certificate!!)
    } else {
      parcel.writeInt(0)
    }
    if (pension != null) {
      parcel.writeInt(1)
      parcel.writeDouble(pension!!)
    } else {
      parcel.writeInt(0)
    }
    if (registration != null) {
      parcel.writeInt(1)
      parcel.writeDouble(registration!!)
    } else {
      parcel.writeInt(0)
    }
    if (total != null) {
      parcel.writeInt(1)
      parcel.writeDouble(total!!)
    } else {
      parcel.writeInt(0)
    }
    if (rate != null) {
      parcel.writeInt(1)
      parcel.writeDouble(rate!!)
    } else {
      parcel.writeInt(0)
    }
    // Sum writes its own fields right after the flag, and Sum.CREATOR must read them back at that
    // same position.
    if (sum != null) {
      parcel.writeInt(1)
      sum!!.writeToParcel(parcel, 0)
    } else {
      parcel.writeInt(0)
    }

    // The map goes last as its size followed by alternating key and value strings; an empty map
    // writes just 0.
    parcel.writeInt(queryParams.size)
    for (entry in queryParams.entries){
      parcel.writeString(entry.key)
      parcel.writeString(entry.value)
    }
  }

  class Creator : Parcelable.Creator<Calculator> {
    override fun createFromParcel(parcel: Parcel): Calculator {
      // Any non-zero flag counts as present, and a mismatch with the write order shifts every
      // later read.
      val toll = if (parcel.readInt() != 0) parcel.readDouble() else null
      val excise = if (parcel.readInt() != 0) parcel.readDouble() else null
      val vat = if (parcel.readInt() != 0) parcel.readDouble() else null
      val certificate = if (parcel.readInt() != 0) parcel.readDouble() else null
      val pension = if (parcel.readInt() != 0) parcel.readDouble() else null
      val registration = if (parcel.readInt() != 0) parcel.readDouble() else null
      val total = if (parcel.readInt() != 0) parcel.readDouble() else null
      val rate = if (parcel.readInt() != 0) parcel.readDouble() else null
      val sum = if (parcel.readInt() != 0) Sum.CREATOR.createFromParcel(parcel) else null

      val size = parcel.readInt()
      val queryParams = LinkedHashMap<String, String>(size)

      for (i in 0 until size) {
        // The key is read before the value, matching the write order.
        queryParams[parcel.readString()] = parcel.readString()
      }

      return Calculator(
          toll, excise, vat,
          certificate, pension, registration,
          total, rate, sum, queryParams
      )
    }

    override fun newArray(size: Int): Array<Calculator?> {
      return arrayOfNulls(size)
    }
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<Calculator> = Creator()
  }
}
