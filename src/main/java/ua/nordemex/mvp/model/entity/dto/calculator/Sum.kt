/*
 * Holds two optional amounts, read from the JSON keys custom and taxes, and moves them between
 * Android components as a Parcelable. writeToParcel and the nested Creator must use the same
 * sequence: custom first, then taxes, each written as an int flag followed by a double only when
 * the flag is 1.
 */
package ua.nordemex.mvp.model.entity.dto.calculator

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Sum(
        @SerializedName("custom") var custom: Double? = null,
        @SerializedName("taxes") var taxes: Double? = null
) : Parcelable {

    override fun describeContents(): Int = 0
    /**
     * For custom=null and taxes=5.0 this writes 0, then 1, then 5.0. Reordering these writes would
     * break createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each nullable value is preceded by a presence flag
        if (custom != null) {
            parcel.writeInt(1)
            parcel.writeDouble(custom!!)
        } else parcel.writeInt(0)
        if (taxes != null) {
            parcel.writeInt(1)
            parcel.writeDouble(taxes!!)
        } else parcel.writeInt(0)
    }

    class Creator : Parcelable.Creator<Sum> {
        /**
         * The Sum arguments are evaluated in order, so the first flag and double fill custom and
         * the second fill taxes. A 0 flag gives null without reading a double.
         */
        override fun createFromParcel(input: Parcel): Sum = Sum(
                if (input.readInt() != 0) input.readDouble() else null,
                if (input.readInt() != 0) input.readDouble() else null)

        override fun newArray(size: Int): Array<Sum?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Sum> = Creator()
    }
}
