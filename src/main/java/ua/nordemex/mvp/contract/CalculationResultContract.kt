/*
 * Declares the calculation result screen: the view exposes the calculation inputs and a Calculator
 * value, and the presenter, started by onCreate, hands back a result and a list of tags.
 */
package ua.nordemex.mvp.contract

import ua.nordemex.base.IBaseView
import ua.nordemex.base.IPresenter
import ua.nordemex.mvp.model.entity.dto.calculator.Calculator
import ua.nordemex.mvp.model.entity.vo.CalculationTag
import ua.nordemex.mvp.model.entity.vo.CarFuel
import ua.nordemex.mvp.model.entity.vo.CarType

interface CalculationResultContract {

    interface View : IBaseView {

        /**
         * Most inputs here are nullable, unlike the non-null strings in CalculatorContract, so a
         * missing field reaches the presenter as null and must be handled there.
         */
        fun price(): String?
        fun year(): String?
        fun euroCert(): Boolean
        fun isNew(): Boolean
        fun isUsedCondition(): Boolean
        fun fuel(): CarFuel.Type?
        fun type(): CarType.Type?
        fun isFromUSA(): Boolean
        fun weight(): String?
        fun capacity(): String?
        fun auctionFee(): String?
        fun euDelivery(): String?
        fun calculation(): Calculator

        fun showResult(result: Calculator)
        fun showTags(list: List<CalculationTag>)
    }

    interface Presenter : IPresenter<View> {
        fun onCreate()
    }
}
