/*
 * Collects the inputs for a vehicle import-cost calculation, hands them to a presenter on request
 * and opens a result screen with the answer. initView wires listeners on the type list, fuel list,
 * condition tags, date picker and USA switch. Each change re-runs showOrHideFields, which decides
 * which input cards are visible for the selected vehicle type. The presenter reads values back
 * through the getter overrides and replies through showCalculationResult or one of the error
 * callbacks. The fragment-level date fields, condition flag and adapter selections hold the state
 * that survives between these calls, and showCalculationResult reads card visibility to decide
 * which values to forward.
 */
package ua.nordemex.ui.fragment

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.animation.AnimationUtils
import androidx.recyclerview.widget.LinearLayoutManager
import com.tsongkha.spinnerdatepicker.DatePicker
import com.tsongkha.spinnerdatepicker.DatePickerDialog
import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.android.synthetic.main.fragment_calculator.*
import ua.nordemex.R
import ua.nordemex.base.BaseFragment
import ua.nordemex.mvp.contract.CalculatorContract
import ua.nordemex.mvp.model.entity.dto.calculator.Calculator
import ua.nordemex.mvp.model.entity.vo.CarFuel
import ua.nordemex.mvp.model.entity.vo.CarType
import ua.nordemex.mvp.presenter.CalculatorPresenter
import ua.nordemex.ui.activity.CalculationResultActivity
import ua.nordemex.ui.adapter.FuelCarAdapter
import ua.nordemex.ui.adapter.SelectCarAdapter
import ua.nordemex.utils.CarPriceInputFilter
import ua.nordemex.utils.color
import ua.nordemex.utils.drawable
import ua.nordemex.utils.focus
import ua.nordemex.utils.MessageUtils
import ua.nordemex.utils.ViewTooltip

/**
 * Acts as the presenter's view and as the callback for the spinner date picker dialog.
 */
class CalculatorFragment : BaseFragment(), DatePickerDialog.OnDateSetListener, CalculatorContract.View {

    /**
     * Lazy, but first touched in the init block, so it is created when the fragment is
     * constructed.
     */
    private val presenter by lazy { CalculatorPresenter() }
    private val carTypeAdapter by lazy { SelectCarAdapter(arrayListOf()) }
    private val fuelTypeAdapter by lazy { FuelCarAdapter(arrayListOf()) }
    /**
     * Holds the selected date in Calendar form, so month runs 0 to 11. A year of 0 means no date
     * has been chosen yet, and initSelectedDate relies on that.
     */
    private var day = 0
    private var month = 0
    private var year = 0
    /**
     * Starts as "new", so the new tag is highlighted when the view first appears.
     */
    private var isNewAuto = true
    /**
     * Picks which of the two electro tags changeElectroCarColors highlights. It starts true, so
     * the truck tag is active.
     */
    private var isElectroCarTruck = true
    /**
     * While false, initCarTypeList schedules the delayed, animated fill of the vehicle type list.
     */
    private var isSplashScreenLoading = false

    /**
     * Attaches during construction, before any view exists. The attachment lasts until onDetach.
     */
    init {
        presenter.attachView(this)
    }

    override fun layoutId(): Int = R.layout.fragment_calculator

    /**
     * Each init call registers its listeners and sets its initial look. The explicit
     * showOrHideFields(CAR) afterwards sets the first card layout, because the type list is only
     * filled after a delay.
     */
    override fun initView() {
        initCarTypeList()
        initPriceLimitations()
        initFuelTypeList()
        initCarCondition()
        initSelectedDate()
        initInputHints()
        initCurrency()
        showOrHideFields(CarType.Type.CAR)
        initElectroCarType()
        // The presenter pulls every value through the getter overrides below and answers through
        // showCalculationResult or an error callback.
        btn_calculate.setOnClickListener {
            presenter.fetchCalculate(false)
        }

        // The tooltip stays open until the user taps it, since auto-hide is off.
        img_tooltip_euro1.setOnClickListener {
            ViewTooltip
                .on(img_tooltip_euro1)
                .text(R.string.calc_result_euro_tooltip)
                .position(ViewTooltip.Position.TOP)
                .arrowSourceMargin(0)
                .arrowTargetMargin(0)
                .distanceWithView(10)
                .clickToHide(true)
                .autoHide(false, 0)
                .color(Color.WHITE)
                .show()
        }
    }

    override fun onDetach() {
        super.onDetach()
        presenter.detachView()
    }

    override fun loadData(savedInstanceState: Bundle?) {
        presenter.viewReady()
    }

    override fun price(): String {
        return edt_price.text.toString()
    }

    override fun type(): CarType.Type {
        return carTypeAdapter.selectedCar
    }

    /**
     * Returns "0" if called before initSelectedDate has stored the current date.
     */
    override fun year(): String {
        return year.toString()
    }

    // Calendar months are zero-based
    override fun month(): String {
        // For example, a stored value of 2 is returned as "3".
        return month.inc().toString()
    }

    override fun isNew(): Boolean {
        return isNewAuto
    }

    override fun euroCert(): Boolean {
        return switch_eur1.isChecked
    }

    override fun isFromUSA(): Boolean {
        return switch_from_usa.isChecked
    }

    override fun auctionFee(): String {
        return edt_auction_fee.text.toString()
    }

    override fun euDelivery(): String {
        return edt_eu_delivery.text.toString()
    }

    override fun petrol(): String {
        // Sends the selected fuel's toString form, whatever the fuel card's visibility.
        return fuelTypeAdapter.selectedFuel.toString()
    }

    override fun engineCapacity(): String {
        return edt_engine_capacity.text.toString()
    }

    override fun weight(): String {
        return edt_full_mass.text.toString()
    }

    /**
     * Adds an extra only for the cards visible at the moment of the call, so the result screen
     * receives just the inputs that applied to the chosen type. Type, price and the result object
     * are always added. The result goes through putExtra, so Calculator must be Serializable or
     * Parcelable.
     */
    override fun showCalculationResult(result: Calculator) {
        val calculationResultIntent = Intent(activity, CalculationResultActivity::class.java)
        // This is true whenever the condition card is shown, whether new or used is selected.
        calculationResultIntent.putExtra("bundle_used_condition", card_condition.visibility == View.VISIBLE)

        if (card_condition.visibility == View.VISIBLE) {
            calculationResultIntent.putExtra("bundle_car_is_new", isNewAuto)
        }

        if (card_engine_capacity.visibility == View.VISIBLE) {
            calculationResultIntent.putExtra("bundle_car_engine_capacity", engineCapacity())
        }

        if (card_eur1.visibility == View.VISIBLE) {
            calculationResultIntent.putExtra("bundle_car_euro_1", euroCert())
        }

        // The switch card is visible for every car, so for a car the fee and delivery texts are
        // sent even when the switch is off and their own cards are hidden.
        if (card_from_usa.visibility == View.VISIBLE) {
            calculationResultIntent.putExtra("bundle_car_from_usa", isFromUSA())
            calculationResultIntent.putExtra("bundle_auction_fee", auctionFee())
            calculationResultIntent.putExtra("bundle_eu_delivery", euDelivery())
        }

        if (card_full_mass.visibility == View.VISIBLE) {
            calculationResultIntent.putExtra("bundle_car_weight", weight())
        }

        if (card_fuel_type.visibility == View.VISIBLE) {
            calculationResultIntent.putExtra("bundle_car_fuel_type", fuelTypeAdapter.selectedFuel)
        }

        // Sends the formatted label text, not the numeric value from year().
        if (card_graduation_year.visibility == View.VISIBLE) {
            calculationResultIntent.putExtra("bundle_car_year", tv_graduation_year.text.toString())
        }

        calculationResultIntent.putExtra("bundle_car_type", type())
        calculationResultIntent.putExtra("bundle_car_price", price())
        calculationResultIntent.putExtra("bundle_calcylation_result", result)
        startActivity(calculationResultIntent)
    }

    override fun showLoading() {
        progressDialog.show()
    }

    override fun hideLoading() {
        progressDialog.dismiss()
    }

    override fun errorInternetConnection() {
        MessageUtils.snack(requireActivity(), R.string.error_no_internet_connection)
    }

    /**
     * A non-blank server message is shown as is. Otherwise the generic error text gets the code
     * appended, so code 502 shows the text followed by ": 502".
     */
    override fun errorServerConnection(code: Int, message: String?) {
        if (!message.isNullOrBlank()) {
            MessageUtils.snack(requireActivity(), message)
        } else {
            MessageUtils.snack(requireActivity(), getString(R.string.error_internal_server_error) + ": " + code)
        }
    }

    override fun errorEmptyPrice() {
        MessageUtils.snack(requireActivity(), R.string.calc_error_empty_price)
    }

    override fun errorEmptyEngineCapacity() {
        MessageUtils.snack(requireActivity(), R.string.calc_error_empty_engine_capacity)
    }

    override fun errorEmptyBatteryCapacity() {
        MessageUtils.snack(requireActivity(), R.string.calc_error_empty_battery_capacity)
    }

    override fun errorEmptyWeight() {
        MessageUtils.snack(requireActivity(), R.string.calc_error_empty_weight)
    }

    /**
     * The day spinner is hidden, but the dialog still reports a day, and it is stored for
     * updateDate and the next dialog default.
     */
    override fun onDateSet(view: DatePicker?, selectedYear: Int, selectedMonth: Int, selectedDay: Int) {
        year = selectedYear
        month = selectedMonth
        day = selectedDay
        updateDate()
    }

    /**
     * Each watcher tints its field's unit label or currency icon. The hint color is used while the
     * text is empty or whitespace only, and the primary color otherwise.
     */
    private fun initInputHints() {
        edt_engine_capacity.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {}

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                if (p0.isNullOrBlank()) {
                    tv_engine_capacity_unit.setTextColor(color(R.color.edit_hint))
                } else {
                    tv_engine_capacity_unit.setTextColor(color(R.color.primary))
                }
            }
        })

        edt_full_mass.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {}

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                if (p0.isNullOrBlank()) {
                    tv_hint_full_mass.setTextColor(color(R.color.edit_hint))
                } else {
                    tv_hint_full_mass.setTextColor(color(R.color.primary))
                }
            }
        })

        edt_price.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {}

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                if (p0.isNullOrBlank()) {
                    img_hint_price.setColorFilter(color(R.color.edit_hint))
                } else {
                    img_hint_price.setColorFilter(color(R.color.primary))
                }
            }
        })

        edt_auction_fee.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {}

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                if (p0.isNullOrBlank()) {
                    img_hint_auction_fee.setColorFilter(color(R.color.edit_hint))
                } else {
                    img_hint_auction_fee.setColorFilter(color(R.color.primary))
                }
            }
        })

        edt_eu_delivery.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {}

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                if (p0.isNullOrBlank()) {
                    img_hint_eu_delivery.setColorFilter(color(R.color.edit_hint))
                } else {
                    img_hint_eu_delivery.setColorFilter(color(R.color.primary))
                }
            }
        })

        // Makes the whole card a tap target that moves focus into its field.
        card_price.setOnClickListener { edt_price.focus(requireActivity()) }
        card_engine_capacity.setOnClickListener { edt_engine_capacity.focus(requireActivity()) }
        card_full_mass.setOnClickListener { edt_full_mass.focus(requireActivity()) }
        card_auction_fee.setOnClickListener { edt_auction_fee.focus(requireActivity()) }
        card_eu_delivery.setOnClickListener { edt_eu_delivery.focus(requireActivity()) }
    }

    /**
     * Only fills in today's date when year is still 0. If the view is rebuilt while this instance
     * lives, the earlier choice is kept, but the click listener is always registered again.
     */
    private fun initSelectedDate() {
        with(Calendar.getInstance()) {
            if (year == 0) {
                year = get(Calendar.YEAR)
                month = get(Calendar.MONTH)
                day = get(Calendar.DAY_OF_MONTH)
                updateDate()
            }
        }
        card_graduation_year.setOnClickListener {
            showDatePicker()
        }
    }

    /**
     * Opens on the stored date and allows months from January 1930 up to the current month. Both
     * limits use the zero-based month that Calendar expects.
     */
    private fun showDatePicker() {
        with(Calendar.getInstance()) {
            SpinnerDatePickerDialogBuilder()
                .context(activity)
                .callback(this@CalculatorFragment)
                .spinnerTheme(R.style.NumberPicker)
                .showTitle(false)
                .showDaySpinner(false)
                .defaultDate(year, month, day)
                .maxDate(get(Calendar.YEAR), get(Calendar.MONTH), get(Calendar.DAY_OF_MONTH))
                .minDate(1930, 0, 1)
                .build()
                .show()
        }
    }

    /**
     * Builds a Calendar from the stored fields and formats it as a short month name and four-digit
     * year in the device locale. The day takes part in set but does not appear in the label.
     */
    private fun updateDate() {
        with(Calendar.getInstance()) {
            set(year, month, day)
            val sdf = SimpleDateFormat("MMM yyyy", Locale.getDefault())
            tv_graduation_year.text = sdf.format(this.timeInMillis)
        }
    }

    /**
     * Assigning a new array replaces any filters already on these fields, such as a length limit
     * from the layout.
     */
    private fun initPriceLimitations() {
        edt_price.filters = arrayOf(CarPriceInputFilter())
        edt_auction_fee.filters = arrayOf(CarPriceInputFilter())
        edt_eu_delivery.filters = arrayOf(CarPriceInputFilter())
    }

    /**
     * Lays out the fuel options in a horizontal row. A tap selects the option and swaps the
     * capacity wording between engine and battery. The list starts with the car options.
     */
    private fun initFuelTypeList() {
        recycler_view_fuel.layoutManager =
        LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        recycler_view_fuel.adapter = fuelTypeAdapter

        fuelTypeAdapter.setOnItemClickListener { _, _, position ->
            val fuel = fuelTypeAdapter.getItem(position) as CarFuel
            fuelTypeAdapter.select(fuel)
            changeHintForElectro()
        }
        checkShowFuel(CarType.Type.CAR)
    }

    /**
     * A tap updates the divider title and the active item, then re-runs field visibility and the
     * capacity wording for the new type.
     */
    private fun initCarTypeList() {
        recycler_view_cars.layoutManager =
        LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        recycler_view_cars.adapter = carTypeAdapter

        carTypeAdapter.setOnItemClickListener { _, _, position ->
            tv_divider_title.text = carTypeAdapter.data[position].title
            carTypeAdapter.setActiveItem(position)
            showOrHideFields(carTypeAdapter.getSelectedCar())
            changeHintForElectro()
        }

        if (!isSplashScreenLoading) {
            // The activity null check skips the fill if the fragment is detached during the 200 ms
            // delay.
            recycler_view_cars.postDelayed({
                if (activity != null) {
                    updateCarListWithAnimation()
                }
            }, 200)
        }
    }

    /**
     * The layout animation is set before the new data arrives, so scheduleLayoutAnimation slides
     * in the fresh rows. Taking the title from data[0] requires CarType.carList to return at least
     * one entry.
     */
    private fun updateCarListWithAnimation() {
        val animation = AnimationUtils.loadLayoutAnimation(requireActivity(), R.anim.layout_animation_slide)
        recycler_view_cars.layoutAnimation = animation
        carTypeAdapter.setNewData(CarType.carList(requireActivity()))
        tv_divider_title.text = carTypeAdapter.data[0].title
        recycler_view_cars.scheduleLayoutAnimation()
        isSplashScreenLoading = false
    }

    /**
     * The closing changeCondition applies the tag styling for the current flag, which is "new" on
     * first display.
     */
    private fun initCarCondition() {
        tv_condition_new.setOnClickListener {
            isNewAuto = true
            changeCondition()
        }

        tv_condition_used.setOnClickListener {
            isNewAuto = false
            changeCondition()
        }

        changeCondition()
    }

    /**
     * Only the tag styling changes here. card_electro_type itself is set to GONE by
     * showOrHideFields.
     */
    private fun initElectroCarType() {
        tv_electro_car.setOnClickListener {
            isElectroCarTruck = false
            changeElectroCarColors()
        }

        tv_electro_truck.setOnClickListener {
            isElectroCarTruck = true
            changeElectroCarColors()
        }

        changeElectroCarColors()
    }

    private fun changeElectroCarColors() {
        if (!isElectroCarTruck) {
            tv_electro_car.background = drawable(R.drawable.draw_tag_active)
            tv_electro_car.setTextColor(color(android.R.color.white))

            tv_electro_truck.background = drawable(R.drawable.draw_tag_inactive)
            tv_electro_truck.setTextColor(color(R.color.secondary_text))
        } else {
            tv_electro_truck.background = drawable(R.drawable.draw_tag_active)
            tv_electro_truck.setTextColor(color(android.R.color.white))

            tv_electro_car.background = drawable(R.drawable.draw_tag_inactive)
            tv_electro_car.setTextColor(color(R.color.secondary_text))
        }
    }

    /**
     * Besides restyling the tags, this re-runs showOrHideFields for the type selected in the
     * adapter.
     */
    private fun changeCondition() {
        if (isNewAuto) {
            tv_condition_new.background = drawable(R.drawable.draw_tag_active)
            tv_condition_new.setTextColor(color(android.R.color.white))

            tv_condition_used.background = drawable(R.drawable.draw_tag_inactive)
            tv_condition_used.setTextColor(color(R.color.edit_hint))
        } else {
            tv_condition_used.background = drawable(R.drawable.draw_tag_active)
            tv_condition_used.setTextColor(color(android.R.color.white))

            tv_condition_new.background = drawable(R.drawable.draw_tag_inactive)
            tv_condition_new.setTextColor(color(R.color.edit_hint))
        }
        showOrHideFields(carTypeAdapter.getSelectedCar())
    }

    /**
     * The order of these calls matters. checkShowFuel may show the fuel card, and the semi-trailer
     * branch then hides it again. changeCurrencyUi sets the fee and delivery cards inside each
     * branch, and checkShowUSA at the end overwrites them, so its rule is the one that holds. Bus
     * and motorcycle leave the capacity wording as it was.
     */
    private fun showOrHideFields(type: CarType.Type) {
        checkShowFuel(type)
        checkShowCondition(type)
        card_electro_type.visibility = GONE
        checkShowGraduationYear(type)
        checkShowEuro1(type)
        when (type) {
            CarType.Type.CAR -> {
                card_full_mass.visibility = GONE
                card_engine_capacity.visibility = VISIBLE
                changeHintForElectro()
                // For a car the price icon follows the switch. Every other type falls back to the
                // euro icon.
                changeCurrencyUi(switch_from_usa.isChecked)
            }
            CarType.Type.TRUCK -> {
                changeCurrencyUi(false)
                card_engine_capacity.visibility = VISIBLE
                card_full_mass.visibility = VISIBLE
                changeHintForElectro()
            }
            CarType.Type.BUS -> {
                changeCurrencyUi(false)
                card_engine_capacity.visibility = VISIBLE
                card_full_mass.visibility = GONE
            }
            CarType.Type.MOTO -> {
                changeCurrencyUi(false)
                card_engine_capacity.visibility = VISIBLE
                card_full_mass.visibility = GONE
            }
            CarType.Type.SEMI_TRAILER_TRUCK -> {
                changeCurrencyUi(false)
                card_engine_capacity.visibility = GONE
                card_full_mass.visibility = GONE
            }
            CarType.Type.SEMI_TRAILER -> {
                changeCurrencyUi(false)
                card_fuel_type.visibility = GONE
                card_engine_capacity.visibility = GONE
                card_full_mass.visibility = GONE
            }
        }
        checkShowUSA(type)
    }

    /**
     * If the USA switch stays on and the type changes from car to truck, the card reappears,
     * because the switch only counts for cars.
     */
    private fun checkShowEuro1(type: CarType.Type) {
        // Euro-1 is offered for every type but motorcycles, except for a car imported from the USA.
        card_eur1.visibility =
                if ((!switch_from_usa.isChecked || type != CarType.Type.CAR) && type != CarType.Type.MOTO) {
                    VISIBLE
                } else {
                    GONE
                }
    }

    /**
     * Semi-trailer trucks, semi-trailers and motorcycles hide both the year card and, in
     * checkShowCondition, the condition card.
     */
    private fun checkShowGraduationYear(type: CarType.Type) {
        when (type) {
            CarType.Type.SEMI_TRAILER_TRUCK, CarType.Type.SEMI_TRAILER, CarType.Type.MOTO -> {
                card_graduation_year.visibility = GONE
            }
            else -> {
                card_graduation_year.visibility = VISIBLE
            }
        }
    }

    private fun checkShowCondition(type: CarType.Type) {
        when (type) {
            CarType.Type.SEMI_TRAILER_TRUCK, CarType.Type.SEMI_TRAILER, CarType.Type.MOTO -> {
                card_condition.visibility = GONE
            }
            else -> {
                card_condition.visibility = VISIBLE
            }
        }
    }

    /**
     * The switch card is shown only for cars, and fee and delivery need both car and switch on. A
     * checked switch keeps its state while hidden and takes effect again when the user returns to
     * car.
     */
    private fun checkShowUSA(type: CarType.Type) {
        val isUSA = switch_from_usa.isChecked && type == CarType.Type.CAR
        card_from_usa.visibility = if (type == CarType.Type.CAR) VISIBLE else GONE
        card_auction_fee.visibility = if (isUSA) VISIBLE else GONE
        card_eu_delivery.visibility = if (isUSA) VISIBLE else GONE
    }

    /**
     * Battery wording applies only when the selected fuel is electric. Every other fuel shows the
     * engine wording.
     */
    private fun changeHintForElectro() {
        if (fuelTypeAdapter.selectedFuel == CarFuel.Type.ELECTRO) {
            tv_engine_capacity_unit.setText(R.string.calculator_battery_capacity_kw)
            tv_engine_capacity_hint.setText(R.string.calculator_battery_capacity)
        } else {
            tv_engine_capacity_unit.setText(R.string.calculator_engine_capacity_sm)
            tv_engine_capacity_hint.setText(R.string.calculator_engine_capacity)
        }
    }

    /**
     * Zero or one option hides the card. A single option is still loaded and selected, so petrol()
     * reports it.
     */
    private fun checkShowFuel(carType: CarType.Type) {
        val list = CarFuel.fuelList(requireActivity(), carType)
        card_fuel_type.visibility = if (list.size <= 1) GONE else VISIBLE
        fuelTypeAdapter.setNewData(list)

        if (list.isNotEmpty()) {
            // Applies the adapter's selectedItem to the new data. An empty list skips this call.
            fuelTypeAdapter.select(fuelTypeAdapter.selectedItem)
        }
    }

    /**
     * Toggling only recolors the currency UI and re-checks Euro-1. The fee and delivery visibility
     * is set directly by changeCurrencyUi rather than through checkShowUSA.
     */
    private fun initCurrency() {
        switch_from_usa.setOnCheckedChangeListener { _, isChecked ->
            changeCurrencyUi(isChecked)
            checkShowEuro1(carTypeAdapter.selectedCar)
        }
    }

    /**
     * The price icon switches between dollar and euro. The fee and delivery icons are always
     * dollars.
     */
    private fun changeCurrencyUi(isUsa: Boolean) {
        card_auction_fee.visibility = if (isUsa) VISIBLE else GONE
        card_eu_delivery.visibility = if (isUsa) VISIBLE else GONE
        img_hint_price.setImageResource(if (isUsa) R.drawable.ic_dollar_symbol else R.drawable.ic_euro_sign)
        img_hint_auction_fee.setImageResource(R.drawable.ic_dollar_symbol)
        img_hint_eu_delivery.setImageResource(R.drawable.ic_dollar_symbol)
    }

    companion object {
        /**
         * Creates the fragment with no arguments. All state starts from the field defaults.
         */
        fun newInstance() = CalculatorFragment()
    }
}
