/*
 * Shows an import cost breakdown for a car, using values carried in the launching intent's extras,
 * and lets the user forward that result to a consultation request screen. The getters exposed
 * through the contract read those extras with fixed defaults. The presenter answers through
 * showResult and showTags. showResult builds one card: addCalculationBlock stacks rows made by
 * createParamsView into the card, then appends the card to the screen. The tag adapter is shared
 * between showTags, which fills it, and the send button, which forwards its current data.
 */
package ua.nordemex.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import java.io.Serializable
import java.math.BigDecimal
import java.text.NumberFormat
import java.util.Locale
import kotlinx.android.synthetic.main.activity_calculator_result.*
import ua.nordemex.R
import ua.nordemex.base.BaseActivity
import ua.nordemex.mvp.contract.CalculationResultContract
import ua.nordemex.mvp.model.entity.dto.calculator.Calculator
import ua.nordemex.mvp.model.entity.vo.CalculationTag
import ua.nordemex.mvp.model.entity.vo.CarFuel
import ua.nordemex.mvp.model.entity.vo.CarType
import ua.nordemex.mvp.presenter.CalculationResultPresenter
import ua.nordemex.ui.adapter.CalculationTagAdapter

class CalculationResultActivity : BaseActivity(), CalculationResultContract.View {
    /**
     * Declared above the init block so it is already set when attachView runs; Kotlin runs
     * property initializers and init blocks in source order.
     */
    private val presenter = CalculationResultPresenter()

    /**
     * Starts empty and is filled only through showTags. The send button reads its data, so the
     * tags forwarded are whatever was last shown.
     */
    private val adapterTag: CalculationTagAdapter by lazy {
        return@lazy CalculationTagAdapter(mutableListOf())
    }

    /**
     * The view is attached while the activity is being constructed, before any lifecycle callback,
     * so the presenter already holds it when loadData calls onCreate.
     */
    init {
        presenter.attachView(this)
    }

    override fun loadData(savedInstanceState: Bundle?) {
        presenter.onCreate()
    }

    override fun layoutId(): Int {
        return R.layout.activity_calculator_result
    }

    override fun initView() {
        initToolbar()
        initRecyclerViewTags()
        // Forwards calculation(), which reads the same intent extra again rather than the value
        // passed to showResult, together with the adapter's current tag list.
        btn_send_request.setOnClickListener {
            val intent = Intent(this, ConsultationRequestActivity::class.java)
            intent.putExtra("bundle_calcylation_result", calculation())
            intent.putExtra("bundle_params_tag", adapterTag.data as Serializable)
            startActivity(intent)
        }
    }

    /**
     * The home arrow uses the back action, and the event is still passed to super afterwards.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Defaults to "0" when the extra is missing. This keeps price()!! in addCalculationBlock from
     * failing and gives BigDecimal a number it can parse.
     */
    override fun price(): String? = intent.getStringExtra("bundle_car_price") ?: "0"

    /**
     * A missing extra gives null from the cast, and the elvis operator turns that into CAR, so
     * this never returns null.
     */
    override fun type(): CarType.Type? =
        intent.getSerializableExtra("bundle_car_type") as CarType.Type? ?: CarType.Type.CAR

    override fun year(): String? = intent.getStringExtra("bundle_car_year")

    /**
     * The boolean getters all default to false when the extra is absent.
     */
    override fun isNew(): Boolean = intent.getBooleanExtra("bundle_car_is_new", false)

    override fun euroCert(): Boolean = intent.getBooleanExtra("bundle_car_euro_1", false)

    /**
     * Also chooses the dollar or euro icon for every row and decides whether the auction fee and
     * delivery rows can appear.
     */
    override fun isFromUSA(): Boolean = intent.getBooleanExtra("bundle_car_from_usa", false)

    override fun auctionFee(): String? = intent.getStringExtra("bundle_auction_fee")

    override fun euDelivery(): String? = intent.getStringExtra("bundle_eu_delivery")

    override fun fuel(): CarFuel.Type? =
        intent.getSerializableExtra("bundle_car_fuel_type") as CarFuel.Type?

    override fun capacity(): String? = intent.getStringExtra("bundle_car_engine_capacity")

    override fun weight(): String? = intent.getStringExtra("bundle_car_weight")

    // Falls back to an empty calculation when none was passed in the intent
    override fun calculation(): Calculator =
        intent?.getParcelableExtra("bundle_calcylation_result") ?: Calculator()

    /**
     * Renders one block with the regular-result title and no hint, so the hint view is hidden.
     */
    override fun showResult(result: Calculator) {
        addCalculationBlock(getString(R.string.calc_result_regular), null, result)
    }

    /**
     * Replaces the adapter's whole list rather than adding to it.
     */
    override fun showTags(list: List<CalculationTag>) {
        adapterTag.setNewData(list)
    }

    override fun isUsedCondition(): Boolean = intent.getBooleanExtra("bundle_used_condition", false)

    override fun showLoading() {

    }

    override fun hideLoading() {

    }

    override fun errorServerConnection(code: Int, message: String?) {
    }

    override fun errorInternetConnection() {
    }

    /**
     * The flexbox manager places tag items side by side in rows, aligned to the start edge,
     * instead of in a single column.
     */
    private fun initRecyclerViewTags() {
        val layoutManager = FlexboxLayoutManager(this)
        layoutManager.flexDirection = FlexDirection.ROW
        layoutManager.justifyContent = JustifyContent.FLEX_START

        recycler_view.layoutManager = layoutManager
        recycler_view.adapter = adapterTag
    }

    private fun initToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close)
        supportActionBar?.title = getString(R.string.search_by_vin_result_title)
    }

    /**
     * Builds one labelled amount row. Colour arguments are resource IDs resolved through
     * ContextCompat. The flags control the divider and the extra title padding. value must be a
     * plain decimal string, or the BigDecimal constructor throws NumberFormatException.
     */
    private fun createParamsView(
        title: String,
        value: String,
        colorTitle: Int,
        colorValue: Int,
        colorIcon: Int,
        viewDividerEnabled: Boolean = false,
        topPaddingEnabled: Boolean = false,
        botPaddingEnabled: Boolean = false
    ): View {
        // French grouping and decimal rules apply, so "12345.5" is shown with a space as the
        // thousands separator and a comma as the decimal mark, as in 12 345,5.
        val format: NumberFormat = NumberFormat.getNumberInstance(Locale.FRANCE)
        // Inflated with no parent. Layout params are applied when the row is later added to the
        // card's LinearLayout.
        val view = LayoutInflater.from(this)
            .inflate(R.layout.el_calculation_result_card_item, null, false)
        view.findViewById<TextView>(R.id.title).apply {
            text = title
            setTextColor(ContextCompat.getColor(this.context, colorTitle))
        }
        view.findViewById<TextView>(R.id.value).apply {
            this.text = format.format(BigDecimal(value))
            setTextColor(ContextCompat.getColor(this.context, colorValue))
        }
        view.findViewById<ImageView>(R.id.icon).apply {
            if (isFromUSA())
                setImageResource(R.drawable.ic_dollar_symbol)
            else
                setImageResource(R.drawable.ic_euro_sign)

            // mutate() gives this icon its own drawable state, so the tint does not spread to
            // other views that share the same drawable resource.
            DrawableCompat.setTint(this.drawable.mutate(), ContextCompat.getColor(this.context, colorIcon))
        }
        view.findViewById<View>(R.id.view_divider).isVisible = viewDividerEnabled
        // The horizontal padding is set to 0 explicitly, and the 30 is in raw pixels, not dp.
        view.findViewById<TextView>(R.id.title).apply {
            setPadding(
                    0,
                    if (topPaddingEnabled) 30 else 0,
                    0,
                    if (botPaddingEnabled) 30 else 0
            )
        }

        return view
    }

    /**
     * A null title or hint hides the matching TextView, so the card collapses that space instead
     * of showing an empty line.
     */
    private fun createBlockView(title: String?, hint: String?): View {
        val view = LayoutInflater.from(this).inflate(R.layout.el_calculator_card, null, false)
        view.findViewById<TextView>(R.id.tv_card_title).apply {
            if (title == null) {
                isGone = true
            } else {
                text = title
            }
        }
        view.findViewById<TextView>(R.id.tv_card_hint).apply {
            if (hint == null) {
                isGone = true
            } else {
                text = hint
            }
            text = hint
        }
        return view
    }

    /**
     * Rows go in a fixed order: actual price, the US-only auction fee and delivery, duty, excise,
     * VAT, the customs-clearance subtotal, certificate, pension, registration, the taxes subtotal,
     * and the total. Subtotal rows use the primary colours and a divider.
     */
    private fun addCalculationBlock(title: String?, hint: String?, legal: Calculator) {
        val blockView = createBlockView(title, hint)

        blockView.findViewById<LinearLayout>(R.id.ll_card_items).apply {
            // The card's discount view is always hidden here.
            blockView.findViewById<View>(R.id.view_discount).visibility = View.GONE
            this.addView(
                createParamsView(
                    getString(R.string.calc_result_actual_price),
                    price()!!,
                    R.color.primary_text,
                    R.color.primary_light,
                    R.color.primary_light,
                    viewDividerEnabled = true
                )
            )

            if (isFromUSA()) {
                // These rows appear only for US cars and only when the string extra is present and
                // non-empty.
                if (!auctionFee().isNullOrEmpty()) {
                    this.addView(
                        createParamsView(
                            getString(R.string.calculator_auction_fee),
                            auctionFee()!!,
                            R.color.secondary_text,
                            R.color.primary_text,
                            R.color.secondary_text
                        )
                    )
                }

                if (!euDelivery().isNullOrEmpty()) {
                    this.addView(
                        createParamsView(
                            getString(R.string.calc_result_delivery),
                            euDelivery()!!,
                            R.color.secondary_text,
                            R.color.primary_text,
                            R.color.secondary_text
                        )
                    )
                }
            }

            // Duty, excise and VAT rows are skipped when their value is null or zero. For example,
            // toll = 0 adds no duty row. The !! re-reads the property after the null check.
            if (legal.toll != null && legal.toll!! > 0) {
                this.addView(
                    createParamsView(
                        getString(R.string.calc_result_duty),
                        legal.toll.toString(),
                        R.color.secondary_text,
                        R.color.primary_text,
                        R.color.secondary_text
                    )
                )
            }
            if (legal.excise != null && legal.excise!! > 0) {
                this.addView(
                    createParamsView(
                        getString(R.string.calc_result_excise_duty),
                        legal.excise.toString(),
                        R.color.secondary_text,
                        R.color.primary_text,
                        R.color.secondary_text
                    )
                )
            }
            if (legal.vat != null && legal.vat!! > 0) {
                this.addView(
                    createParamsView(
                        getString(R.string.calc_result_added_tax),
                        legal.vat.toString(),
                        R.color.secondary_text,
                        R.color.primary_text,
                        R.color.secondary_text
                    )
                )
            }
            // The subtotal row appears whenever the value is non-null, including zero, unlike the
            // duty-type rows above.
            legal.sum?.custom?.let {
                this.addView(
                    createParamsView(
                        getString(R.string.calc_result_custom_clearance),
                        it.toString(),
                        R.color.primary_text,
                        R.color.primary_light,
                        R.color.primary_light,
                        viewDividerEnabled = true
                    )
                )
            }
            // Certificate, pension and registration are shown whenever they are non-null, even at
            // zero. The certificate row adds top padding to separate this group from the customs
            // subtotal.
            if (legal.certificate != null) {
                this.addView(
                    createParamsView(
                        getString(R.string.calc_result_certificate),
                        legal.certificate.toString(),
                        R.color.secondary_text,
                        R.color.primary_text,
                        R.color.secondary_text,
                        topPaddingEnabled = true
                    )
                )
            }

            if (legal.pension != null)
                this.addView(
                    createParamsView(
                        getString(R.string.calc_result_pension_tax),
                        legal.pension.toString(),
                        R.color.secondary_text,
                        R.color.primary_text,
                        R.color.secondary_text
                    )
                )

            if (legal.registration != null) {
                this.addView(
                    createParamsView(
                        getString(R.string.calc_result_car_registration),
                        legal.registration.toString(),
                        R.color.secondary_text,
                        R.color.primary_text,
                        R.color.secondary_text
                    )
                )
            }

            legal.sum?.taxes?.let {
                this.addView(
                    createParamsView(
                        getString(R.string.calc_result_taxes),
                        it.toString(),
                        R.color.primary_text,
                        R.color.primary_light,
                        R.color.primary_light,
                        viewDividerEnabled = true
                    )
                )
            }
            // The total row is created with its divider enabled, then set to INVISIBLE. The
            // divider still reserves its layout space but is not drawn.
            legal.total?.let {
                this.addView(
                    createParamsView(
                        getString(R.string.calc_result_total_car_price_in_ukraine),
                        it.toString(),
                        R.color.primary_text,
                        R.color.primary_light,
                        R.color.primary_light,
                        viewDividerEnabled = true
                    ).apply {
                        this.findViewById<View>(R.id.view_divider).visibility = View.INVISIBLE
                    })
            }
        }
        // Each call appends a new card and never clears earlier ones, so calling showResult twice
        // shows two cards.
        findViewById<LinearLayout>(R.id.ll_block_items).addView(blockView)
    }
}
