/*
 * Declares the calculator form: the view gives each input as a raw string or flag, four callbacks
 * report an empty price, engine capacity, battery capacity or weight, and showCalculationResult
 * receives a Calculator.
 */
package ua.nordemex.mvp.contract

import ua.nordemex.base.IBaseView
import ua.nordemex.base.IPresenter
import ua.nordemex.mvp.model.entity.dto.calculator.Calculator
import ua.nordemex.mvp.model.entity.vo.CarType

interface CalculatorContract {

    interface View : IBaseView {

        fun showCalculationResult(result: Calculator)

        fun errorEmptyPrice()
        fun errorEmptyEngineCapacity()
        fun errorEmptyBatteryCapacity()
        fun errorEmptyWeight()

        fun price(): String
        fun year(): String
        fun month(): String
        fun euroCert(): Boolean
        fun petrol(): String
        fun type(): CarType.Type
        fun isFromUSA(): Boolean
        fun weight(): String
        fun engineCapacity(): String
        fun auctionFee(): String
        fun euDelivery(): String
        fun isNew(): Boolean
    }

    interface Presenter : IPresenter<View> {
        fun viewReady()
        /**
         * ignoreUsaDeliveryError is passed per call, so the same calculation can be requested both
         * with and without it.
         */
        fun fetchCalculate(ignoreUsaDeliveryError: Boolean)
    }
}
