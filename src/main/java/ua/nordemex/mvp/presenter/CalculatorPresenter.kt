/*
 * Collects the calculator form values from the view, checks the required fields for the selected
 * vehicle type, and sends them as query parameters to the calculate endpoint. Validation and
 * request are one pass: the first missing required field shows its error on the view and stops the
 * method before any request. On success, the response data gets the parameters that produced it
 * and goes to the view; on failure, the shared error handling runs. The loading indicator is shown
 * just before the request and hidden on either outcome.
 */
package ua.nordemex.mvp.presenter

import ua.nordemex.base.BasePresenter
import ua.nordemex.mvp.contract.CalculatorContract
import ua.nordemex.mvp.model.api.Api
import ua.nordemex.mvp.model.entity.vo.CarFuel
import ua.nordemex.mvp.model.entity.vo.CarType
import java.util.concurrent.TimeUnit

class CalculatorPresenter : BasePresenter<CalculatorContract.View>(), CalculatorContract.Presenter {

    override fun viewReady() {}

    /**
     * The map gains fields by vehicle type. Only CAR takes auction fee, EU delivery and USA
     * origin. Every type except MOTO takes EUR.1. TRUCK also needs a weight, and
     * SEMI_TRAILER_TRUCK sends only price, condition, EUR.1 and fuel.
     */
    override fun fetchCalculate(ignoreUsaDeliveryError: Boolean) {

        // These "!!" reads throw a NullPointerException if the view is detached or any getter
        // returns null, before any validation runs.
        val year = rootView?.year()!!
        val month = rootView?.month()!!
        // Boolean options go to the API as the strings "1" and "0".
        val isNew = if (rootView?.isNew()!!) "1" else "0"
        val euroCert = if (rootView?.euroCert()!!) "1" else "0"
        val fromUSA = if (rootView?.isFromUSA()!!) "1" else "0"
        val petrol = rootView?.petrol()!!
        val engineCapacity = rootView?.engineCapacity()!!
        // A weight of "0" is sent as an empty string. Any other value passes through unchanged.
        val weight = if (rootView?.weight() == "0") "" else rootView?.weight()!!

        val queryParams = hashMapOf<String, String>()

        // The price enters the map before its emptiness check. On an empty price, the map is
        // dropped when the method returns.
        queryParams[Api.KEY_PRICE] = rootView?.price()!!
        queryParams[Api.KEY_IS_NEW] = isNew

        if (rootView?.price().isNullOrEmpty()) {
            rootView?.errorEmptyPrice()
            return
        }

        // Auction fee and EU delivery are sent only when a passenger car comes from the USA.
        if (rootView?.isFromUSA() == true && rootView?.type() == CarType.Type.CAR) {
            queryParams[Api.KEY_AUCTION_FEE] = rootView?.auctionFee()!!
            queryParams[Api.KEY_EU_DELIVERY] = rootView?.euDelivery()!!
        }

        if (rootView?.type() != CarType.Type.MOTO)
            queryParams[Api.KEY_IS_EUR1] = euroCert

        when (rootView?.type()) {
        //  --------------------------------  CAR  --------------------------------
            CarType.Type.CAR -> {
                queryParams[Api.KEY_FROM_US] = fromUSA
                queryParams[Api.KEY_YEAR] = year
                queryParams[Api.KEY_MONTH] = month
                queryParams[Api.KEY_PETROL] = petrol

                // For a car with empty capacity, the error shown depends on fuel: electric cars
                // get the battery-capacity error, all others the engine-capacity error.
                if (rootView?.engineCapacity().isNullOrEmpty()) {
                    if (petrol == CarFuel.Type.ELECTRO.toString())
                        rootView?.errorEmptyBatteryCapacity()
                    else
                        rootView?.errorEmptyEngineCapacity()
                    return
                }

                // The same capacity field goes under the battery key for electric fuel and under
                // the engine key otherwise.
                if (petrol == CarFuel.Type.ELECTRO.toString())
                    queryParams[Api.KEY_BATTERY_CAPACITY] = engineCapacity
                else
                    queryParams[Api.KEY_ENGINE_CAPACITY] = engineCapacity

            }
        //  ------------------------------  TRUCK  --------------------------------
            CarType.Type.TRUCK -> {
                queryParams[Api.KEY_YEAR] = year
                queryParams[Api.KEY_MONTH] = month
                queryParams[Api.KEY_PETROL] = petrol

                if (rootView?.engineCapacity().isNullOrEmpty()) {
                    rootView?.errorEmptyEngineCapacity()
                    return
                }

                when (petrol) {
                    CarFuel.Type.ELECTRO.toString() -> queryParams[Api.KEY_BATTERY_CAPACITY] = engineCapacity
                    else -> queryParams[Api.KEY_ENGINE_CAPACITY] = engineCapacity
                }


                // The empty check uses the raw weight, so "0" passes and is then sent as an empty
                // value.
                if (rootView?.weight().isNullOrEmpty()) {
                    rootView?.errorEmptyWeight()
                    return
                }


                queryParams[Api.KEY_WEIGHT] = weight
            }
        //  ---------------------------------  BUS  ---------------------------------
            CarType.Type.BUS -> {
                queryParams[Api.KEY_YEAR] = year
                queryParams[Api.KEY_MONTH] = month
                queryParams[Api.KEY_PETROL] = petrol

                if (rootView?.engineCapacity().isNullOrEmpty()) {
                    rootView?.errorEmptyEngineCapacity()
                    return
                }

                queryParams[Api.KEY_ENGINE_CAPACITY] = engineCapacity
            }
        //  ---------------------------------  MOTO  ---------------------------------
            CarType.Type.MOTO -> {
                queryParams[Api.KEY_YEAR] = year
                queryParams[Api.KEY_MONTH] = month
                queryParams[Api.KEY_PETROL] = petrol

                if (rootView?.engineCapacity().isNullOrEmpty()) {
                    rootView?.errorEmptyEngineCapacity()
                    return
                }

                queryParams[Api.KEY_ENGINE_CAPACITY] = engineCapacity
            }
        //  -----------------------------  SEMI TRAILER TRUCK  -----------------------------
            CarType.Type.SEMI_TRAILER_TRUCK -> {
                // SEMI_TRAILER and any other type fall to the empty branch and add no
                // type-specific fields.
                queryParams[Api.KEY_PETROL] = petrol
            }
            else -> {
            }
        }

        rootView?.showLoading()

        // The vehicle type's string form is passed to calculate together with the map. The request
        // is subscribed only after a one-second delay.
        addSubscription(
                w24Api.calculate(rootView?.type().toString(), queryParams)
                        .delaySubscription(1, TimeUnit.SECONDS)
                        .subscribe({
                            val result = it?.data

                            // The result keeps the exact parameters it was calculated from,
                            // alongside the response data.
                            result?.queryParams = queryParams

                            rootView?.let {
                                it.showCalculationResult(result!!)

                                it.hideLoading()
                            }
                        }, {
                            // hideLoading runs after the shared handleError, so the indicator
                            // clears on failure as well as on success.
                            handleError(it)
                            rootView?.hideLoading()
                        })
        )
    }

}
