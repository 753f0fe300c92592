/*
 * Builds the list of labelled summary tags describing the vehicle options behind a customs
 * calculation, and passes both those tags and the calculation result to the view. All inputs come
 * from getters on the attached view, so the tags describe whatever the view reports when onCreate
 * runs. The tags follow a fixed order: vehicle type, from USA, condition and year, engine
 * capacity, fuel, and EUR.1. Options that are unset, false or blank add no tag.
 */
package ua.nordemex.mvp.presenter

import ua.nordemex.R
import ua.nordemex.base.BasePresenter
import ua.nordemex.mvp.contract.CalculationResultContract
import ua.nordemex.mvp.model.api.Api
import ua.nordemex.mvp.model.entity.vo.CalculationTag
import ua.nordemex.mvp.model.entity.vo.CarFuel
import ua.nordemex.mvp.model.entity.vo.CarType
import ua.nordemex.utils.string

class CalculationResultPresenter : BasePresenter<CalculationResultContract.View>(), CalculationResultContract.Presenter {

    /**
     * The tags are shown before the result, and the result is shown only when the view's
     * calculation() returns a non-null value.
     */
    override fun onCreate() {
        rootView?.showTags(createTags())
        rootView?.calculation()?.let { rootView?.showResult(it) }
    }

    /**
     * Each tag pairs a display text with an Api key, an optional title such as "Condition:" and an
     * icon resource id, where 0 means no icon. Example: a used diesel TRUCK with year "2015",
     * capacity "2000", not from the USA and no EUR.1 gives six tags: truck, full weight, condition
     * used, 2015, engine capacity, and diesel.
     */
    private fun createTags(): List<CalculationTag> {

        val list = mutableListOf<CalculationTag>()

        // A type not listed here, or a null view, adds no type tag, and the later tags are still
        // appended.
        when (rootView?.type()) {
            CarType.Type.CAR -> list.add(
                    CalculationTag(
                            title = null,
                            icon = R.drawable.ic_car,
                            text = string(R.string.car_type_light),
                            key = Api.KEY_CAR_TYPE
                    )
            )
            CarType.Type.TRUCK -> {
                list.add(
                        CalculationTag(
                                title = null,
                                icon = R.drawable.ic_truck,
                                text = string(R.string.car_type_truck),
                                key = Api.KEY_CAR_TYPE
                        )
                )

                // Only trucks get a second tag showing the full weight in kilograms. That weight
                // tag shares KEY_CAR_TYPE with the truck type tag.
                val weight = rootView?.weight()

                list.add(
                        CalculationTag(
                                title = "${string(R.string.calculator_full_weight)}:",
                                icon = 0,
                                text = "$weight${string(R.string.calculator_weight_kg)}",
                                key = Api.KEY_CAR_TYPE
                        )
                )
            }
            CarType.Type.BUS -> list.add(
                    CalculationTag(
                            title = null,
                            icon = R.drawable.ic_bus,
                            text = string(R.string.car_type_bus),
                            key = Api.KEY_CAR_TYPE
                    )
            )
            CarType.Type.MOTO -> list.add(
                    CalculationTag(
                            title = null,
                            icon = R.drawable.ic_motorcycle,
                            text = string(R.string.car_type_moto),
                            key = Api.KEY_CAR_TYPE
                    )
            )
            CarType.Type.SEMI_TRAILER_TRUCK -> list.add(
                    CalculationTag(
                            title = null,
                            icon = R.drawable.ic_truck_2,
                            text = string(R.string.car_type_semi_trailer_truck),
                            key = Api.KEY_CAR_TYPE
                    )
            )
            CarType.Type.SEMI_TRAILER -> list.add(
                    CalculationTag(
                            title = null,
                            icon = R.drawable.ic_trailer,
                            text = string(R.string.car_type_semi_trailer),
                            key = Api.KEY_CAR_TYPE
                    )
            )
            else -> {
            }
        }

        // The "== true" comparison treats both a null view and false as "not from the USA".
        if (rootView?.isFromUSA() == true) {
            list.add(
                    CalculationTag(
                            title = null,
                            icon = 0,
                            text = string(R.string.calculator_car_from_usa),
                            key = Api.KEY_FROM_US
                    )
            )
        }

        // Condition tags appear only when the view reports that condition applies. A new vehicle
        // gets a single "new" tag. A used one gets a "used" tag and possibly a year tag.
        if (rootView?.isUsedCondition() == true) {
            if (rootView?.isNew() == true) {
                list.add(
                        CalculationTag(
                                title = "${string(R.string.calculator_condition)}:",
                                icon = 0,
                                text = string(R.string.calculator_condition_new),
                                key = Api.KEY_IS_NEW
                        )
                )
            } else {
                list.add(
                        CalculationTag(
                                title = "${string(R.string.calculator_condition)}:",
                                icon = 0,
                                text = string(R.string.calculator_condition_used),
                                key = Api.KEY_IS_NEW
                        )
                )

                // The year tag carries no title, only a calendar icon, and is skipped when the
                // year is null, empty or whitespace.
                val year = rootView?.year()
                if (!year.isNullOrBlank()) {
                    list.add(
                            CalculationTag(
                                    title = null,
                                    icon = R.drawable.ic_calendar,
                                    text = rootView?.year(),
                                    key = Api.KEY_YEAR
                            )
                    )
                }
            }
        }

        // The engine-capacity tag is skipped for a null or blank capacity. Its text joins the
        // value and the unit with a space.
        val capacity = rootView?.capacity()
        if (!capacity.isNullOrBlank()) {
            list.add(
                    CalculationTag(
                            title = "${string(R.string.calculator_engine_capacity)}:",
                            icon = 0,
                            text = "${rootView?.capacity()} ${string(R.string.calculator_engine_capacity_sm)}",
                            key = Api.KEY_ENGINE_CAPACITY
                    )
            )
        }

        // Each known fuel type adds one fuel tag keyed KEY_PETROL. A null or unlisted fuel adds
        // none.
        when (rootView?.fuel()) {
            CarFuel.Type.DIESEL -> list.add(CalculationTag(
                    title = "${string(R.string.calculator_fuel_type)}:",
                    icon = 0,
                    text = string(R.string.fuel_type_diesel),
                    key = Api.KEY_PETROL
            ))
            CarFuel.Type.GAS -> list.add(CalculationTag(
                    title = "${string(R.string.calculator_fuel_type)}:",
                    icon = 0,
                    text = string(R.string.fuel_type_gas),
                    key = Api.KEY_PETROL
            ))
            CarFuel.Type.GASOLINE -> list.add(CalculationTag(
                    title = "${string(R.string.calculator_fuel_type)}:",
                    icon = 0,
                    text = string(R.string.fuel_type_gasoline),
                    key = Api.KEY_PETROL
            ))
            CarFuel.Type.ELECTRO -> {
                list.add(CalculationTag(
                        title = "${string(R.string.calculator_fuel_type)}:",
                        icon = 0,
                        text = string(R.string.car_type_electro),
                        key = Api.KEY_PETROL
                ))

                // For electric vehicles the battery tag takes its number from capacity(), the same
                // getter as the engine-capacity tag above, and shows it with the battery unit.
                list.add(CalculationTag(
                        title = "${string(R.string.calculator_battery_capacity)}:",
                        icon = 0,
                        text = "${rootView?.capacity()} ${string(R.string.calculator_battery_capacity_kw)}",
                        key = Api.KEY_CAR_TYPE
                ))
            }
            else -> {
            }
        }

        // The EUR.1 label is a fixed literal rather than a string resource, so it is not
        // localised.
        if (rootView?.euroCert() == true) {
            list.add(
                    CalculationTag(
                            title = null,
                            icon = 0,
                            text = "EUR.1",
                            key = Api.KEY_IS_EUR1
                    )
            )
        }

        // The list may be empty when the view is detached or reports no options.
        return list
    }

}
