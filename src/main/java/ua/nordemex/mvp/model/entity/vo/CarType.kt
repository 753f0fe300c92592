/*
 * Models a selectable vehicle category: a localized title, a drawable icon id, a slug enum and an
 * active flag. carList builds the full fixed set from resources through the given Context, with
 * the light car marked active.
 */
package ua.nordemex.mvp.model.entity.vo

import android.content.Context

import ua.nordemex.R

class CarType (
        var title: String,
        var imageIdResource: Int,
        var slug: Type,
        var isActive: Boolean
) {

    enum class Type(private val type: String) {
        CAR("car"),
        TRUCK("truck"),
        BUS("bus"),
        MOTO("moto"),
        SEMI_TRAILER_TRUCK("tractor"),
        SEMI_TRAILER("semitrailer");

        /**
         * Yields the wire slug, which differs from the constant name for the semi-trailer pair:
         * SEMI_TRAILER_TRUCK prints tractor and SEMI_TRAILER prints semitrailer.
         */
        override fun toString(): String {
            return type
        }
    }


    companion object {
        /**
         * Returns six entries in a fixed order as a new list on each call; only the first, CAR,
         * has isActive true.
         */
        fun carList(context: Context): List<CarType> {
            val list = ArrayList<CarType>()

            list.add(
                CarType(
                    context.getString(R.string.car_type_light),
                    R.drawable.ic_car,
                    Type.CAR,
                    true
                )
            )
            list.add(
                CarType(
                    context.getString(R.string.car_type_truck),
                    R.drawable.ic_truck,
                    Type.TRUCK,
                    false
                )
            )
            list.add(
                CarType(
                    context.getString(R.string.car_type_bus),
                    R.drawable.ic_bus,
                    Type.BUS,
                    false
                )
            )
            list.add(
                CarType(
                    context.getString(R.string.car_type_moto),
                    R.drawable.ic_motorcycle,
                    Type.MOTO,
                    false
                )
            )
            // Uses ic_truck_2 rather than ic_truck, so its icon differs from the plain truck
            // entry.
            list.add(
                CarType(
                    context.getString(R.string.car_type_semi_trailer_truck),
                    R.drawable.ic_truck_2,
                    Type.SEMI_TRAILER_TRUCK,
                    false
                )
            )
            list.add(
                CarType(
                    context.getString(R.string.car_type_semi_trailer),
                    R.drawable.ic_trailer,
                    Type.SEMI_TRAILER,
                    false
                )
            )

            return list
        }
    }
}
