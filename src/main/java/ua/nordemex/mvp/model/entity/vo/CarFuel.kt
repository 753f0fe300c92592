/*
 * Models a selectable fuel option with a localized title, a slug enum whose toString gives the
 * wire string, and an active flag. The companion's fuelList builds the options allowed for a given
 * vehicle type. It reads each title from string resources through the supplied Context, so it
 * needs a usable Context, and it returns a new list on every call.
 */
package ua.nordemex.mvp.model.entity.vo

import android.content.Context

import ua.nordemex.R

class CarFuel {

    enum class Type(private val type: String) {
        GAS("gas"),
        DIESEL("diesel"),
        GASOLINE("gasoline"),
        ELECTRO("electro"),
        HYBRID("hybrid");

        /**
         * Returns the lower-case slug rather than the constant name, e.g. GASOLINE prints as
         * gasoline, so string templates and concatenation yield the slug.
         */
        override fun toString(): String {
            return type
        }
    }

    var title: String
    /**
     * Neither constructor sets this, so it stays 0 unless assigned afterwards.
     */
    var imageIdResource: Int = 0
    var isActive: Boolean = false
    var slug: Type = Type.GAS

    /**
     * Leaves isActive false; the three-argument constructor is the only way to start an option
     * active.
     */
    constructor(title: String, slug: Type) {
        this.title = title
        this.slug = slug
    }

    constructor(title: String, slug: Type, isActive: Boolean) {
        this.title = title
        this.isActive = isActive
        this.slug = slug
    }


    companion object {
        /**
         * Order is fixed per type: CAR gives four entries, TRUCK two, BUS three and MOTO one, and
         * none of them is marked active.
         */
        fun fuelList(context: Context, carType: CarType.Type): List<CarFuel> {
            val list = ArrayList<CarFuel>()

            when (carType) {
                CarType.Type.CAR -> {
                    list.add(
                        CarFuel(
                            context.getString(R.string.fuel_type_gasoline),
                            Type.GASOLINE
                        )
                    )
                    list.add(
                        CarFuel(
                            context.getString(R.string.fuel_type_diesel),
                            Type.DIESEL
                        )
                    )
                    list.add(
                        CarFuel(
                            context.getString(R.string.fuel_type_hybrid),
                            Type.HYBRID
                        )
                    )
                    list.add(
                        CarFuel(
                            context.getString(R.string.fuel_type_electro),
                            Type.ELECTRO
                        )
                    )
                }
                CarType.Type.TRUCK -> {
                    list.add(
                        CarFuel(
                            context.getString(R.string.fuel_type_gasoline),
                            Type.GASOLINE
                        )
                    )
                    list.add(
                        CarFuel(
                            context.getString(R.string.fuel_type_diesel),
                            Type.DIESEL
                        )
                    )
                }
                // Only buses are offered GAS, and it comes first in their list.
                CarType.Type.BUS -> {
                    list.add(
                        CarFuel(
                            context.getString(R.string.fuel_type_gas),
                            Type.GAS
                        )
                    )
                    list.add(
                        CarFuel(
                            context.getString(R.string.fuel_type_gasoline),
                            Type.GASOLINE
                        )
                    )
                    list.add(
                        CarFuel(
                            context.getString(R.string.fuel_type_diesel),
                            Type.DIESEL
                        )
                    )
                }
                CarType.Type.MOTO -> {
                    list.add(
                        CarFuel(
                            context.getString(R.string.fuel_type_gasoline),
                            Type.GASOLINE
                        )
                    )
                }
                else -> {}
            }

            // Empty for SEMI_TRAILER_TRUCK and SEMI_TRAILER, because the else branch adds nothing.
            return list
        }
    }
}
