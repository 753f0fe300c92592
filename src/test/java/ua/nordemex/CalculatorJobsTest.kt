/*
 * Drives the customs calculator in MainActivity under Robolectric, then its result screen and the
 * consultation request opened from it, checking each against the backend server that Backend
 * starts. Helpers open the calculator fragment, tap list rows, press calculate and capture the
 * intent it starts, then read result rows, tag chips and snackbar texts out of the view trees.
 * Expected amounts are never hard-coded: the same query is sent to the server again and its
 * figures are formatted as the screen should show them. The consultation tests confirm with the
 * SMS code the server records, either typed into the dialog or delivered as an SMS Retriever
 * broadcast, and then read back the input data the created request holds.
 */
package ua.nordemex

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.TextView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import kotlinx.android.synthetic.main.activity_calculator_result.*
import kotlinx.android.synthetic.main.activity_consultation_request.*
import kotlinx.android.synthetic.main.fragment_calculator.*
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import ua.nordemex.mvp.model.entity.dto.calculator.Calculator
import ua.nordemex.mvp.model.entity.vo.CalculationTag
import ua.nordemex.ui.activity.CalculationResultActivity
import ua.nordemex.ui.activity.ConsultationRequestActivity
import ua.nordemex.ui.activity.MainActivity
import ua.nordemex.ui.activity.OrderDetailActivity
import ua.nordemex.ui.fragment.CalculatorFragment
import java.math.BigDecimal
import java.text.NumberFormat
import java.util.Locale

/** Issue 8: the customs calculator, its result screen and the consultation request (J1, J2). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
class CalculatorJobsTest {

    /**
     * Set by calculator(); calculate() and the snackbar checks read it, so every test must call
     * calculator() first.
     */
    private lateinit var main: MainActivity

    /**
     * Reading Backend.server first starts the server and sets its URL properties before
     * MainActivity is built. The fragment's fields are usable only once the container shows
     * CalculatorFragment and the vehicle-type list has laid out its position-1 row.
     */
    private fun calculator(): CalculatorFragment {
        Backend.server
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { main.supportFragmentManager.findFragmentById(R.id.container) is CalculatorFragment }
        val f = main.supportFragmentManager.findFragmentById(R.id.container) as CalculatorFragment
        waitFor { f.recycler_view_cars.findViewHolderForAdapterPosition(1) != null }
        return f
    }

    /**
     * findViewHolderForAdapterPosition returns null for rows that are not laid out, so the list is
     * scrolled and waited on first; the final wait lets the layout pass triggered by the selection
     * finish.
     */
    private fun tap(list: androidx.recyclerview.widget.RecyclerView, position: Int) {
        list.scrollToPosition(position)
        waitFor { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        waitFor { !list.isComputingLayout }
    }

    /**
     * Returns the intent the calculate button started; if validation stops the fragment from
     * starting anything, nextStarted times out and the test fails.
     */
    private fun calculate(f: CalculatorFragment): Intent {
        f.btn_calculate.performClick()
        return nextStarted(main)
    }

    /** What the stand-in answers for these parameters (the rows the result screen must show). */
    private fun server(type: String, params: Map<String, String>): JsonObject {
        // Keys and values are joined as key=value without URL encoding; the maps passed here hold
        // only digits and plain words.
        val query = params.entries.joinToString("&") { "${it.key}=${it.value}" }
        val url = "${Backend.server.baseUrl()}/api/v3/calculator/$type?$query"
        OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use {
            // Returning inside use closes the response; only the "data" object is kept for
            // comparison with the rows.
            return JsonParser.parseString(it.body!!.string()).asJsonObject["data"].asJsonObject
        }
    }

    /**
     * Going through value.toString() into BigDecimal keeps the decimal digits as written, e.g.
     * 12000.0 becomes "12000" after the zero fraction is dropped, then French grouping yields "12
     * 000" with that locale's space separator.
     */
    private fun shown(value: Double) = NumberFormat.getNumberInstance(Locale.FRANCE).format(BigDecimal(value.toString()))

    /**
     * Only the first card of the result block is read, and only children that contain a value view
     * count as rows, each turned into its title and value text.
     */
    private fun rows(r: CalculationResultActivity): List<Pair<String, String>> {
        val items = r.ll_block_items.getChildAt(0).findViewById<ViewGroup>(R.id.ll_card_items)
        return (0 until items.childCount).map { items.getChildAt(it) }.filter { it.findViewById<View>(R.id.value) != null }
            .map { it.findViewById<TextView>(R.id.title).text.toString() to it.findViewById<TextView>(R.id.value).text.toString() }
    }

    /**
     * Chips are read from attached child views, so this waits until every adapter item has one;
     * visible title and value texts are joined without a separator, which gives strings such as
     * "Condition:Used".
     */
    private fun tags(list: androidx.recyclerview.widget.RecyclerView): List<String> {
        waitFor { list.childCount == list.adapter!!.itemCount }
        return (0 until list.childCount).map { list.getChildAt(it) }.map { v ->
            listOf(R.id.title, R.id.value).map { v.findViewById<TextView>(it) }.filter { it.visibility == View.VISIBLE }
                .joinToString("") { it.text.toString() }
        }
    }

    /**
     * Children are searched from last to first so the view added most recently, drawn on top, is
     * found first; null means no snackbar text is shown.
     */
    private fun snack(a: Activity): String? {
        fun find(v: View): String? = when {
            v is TextView && v.id == com.google.android.material.R.id.snackbar_text -> v.text.toString()
            v is ViewGroup -> (v.childCount - 1 downTo 0).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        return find(a.window.decorView)
    }

    /**
     * The graduation-year card opens an AlertDialog holding a DatePicker, found by a depth-first
     * search of its window. month is zero-based as DatePicker takes it, so 2 is March, and the day
     * is always 1. Waiting for the dialog to close lets the positive button's handler finish.
     */
    private fun pickDate(f: CalculatorFragment, year: Int, month: Int) {
        f.card_graduation_year.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        fun picker(v: View): DatePicker? = v as? DatePicker
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { picker(g.getChildAt(it)) } }
        picker(dialog.window!!.decorView)!!.updateDate(year, month, 1)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { !dialog.isShowing }
    }

    @Test
    fun calculateUsedDieselCarShowsTagsAndServerBreakdown() {
        val f = calculator()
        tap(f.recycler_view_fuel, 1)                      // diesel
        f.tv_condition_used.performClick()
        pickDate(f, 2018, 2)                              // March 2018
        f.edt_price.setText("9000000")
        f.edt_price.text.replace(0, 7, "12000")           // the whole price selected and typed over
        assertEquals("12000", f.edt_price.text.toString())
        f.edt_engine_capacity.setText("1995")
        f.switch_eur1.performClick()
        val intent = calculate(f)

        // month is 3 because the picker's zero-based 2 is sent one-based; is_new is 0 from the
        // Used toggle and is_eur1 is 1 from the switch.
        val sent = mapOf("price" to "12000", "is_new" to "0", "is_eur1" to "1", "from_us" to "0", "year" to "2018",
            "month" to "3", "fuel" to "diesel", "capacity" to "1995")
        // The query parameters the fragment sends travel inside this Calculator extra; comparing
        // maps ignores their order.
        assertEquals(sent, intent.getParcelableExtra<Calculator>("bundle_calcylation_result")!!.queryParams)
        // Robolectric records started activities without creating them, so the result screen is
        // built here from the captured intent.
        val r = Robolectric.buildActivity(CalculationResultActivity::class.java, intent).setup().get()
        shot(r, "calculator-result")
        val tagTexts = tags(r.findViewById(R.id.recycler_view))
        // The date tag is taken from the fragment's own label, so its formatting is not fixed by
        // this test.
        assertEquals(listOf("Car", "Condition:Used", f.tv_graduation_year.text.toString(), "Engine capacity:1995 cm³",
            "Fuel type:Diesel", "EUR.1"), tagTexts)
        // The same parameters are sent to the server again; every row must equal these figures
        // after shown() formats them.
        val data = server("car", sent)
        val sum = data["sum"].asJsonObject
        // The whole row list is compared in order; totals sit under "sum", the other figures
        // directly in data.
        assertEquals(listOf(
            "Car price" to shown(12000.0),
            "Excise duty" to shown(data["excise"].asDouble),     // no duty row: EUR.1 makes it 0
            "VAT" to shown(data["vat"].asDouble),
            "Clearance services" to shown(sum["custom"].asDouble),
            "Certification" to shown(data["certificate"].asDouble),
            "Pension fund fee" to shown(data["pension"].asDouble),
            "Registration" to shown(data["registration"].asDouble),
            "Total taxes" to shown(sum["taxes"].asDouble),
            "Total price in Ukraine" to shown(data["total"].asDouble)), rows(r))
    }

    @Test
    fun carFromUsaShowsFeeDeliveryRowsAndUsaTag() {
        val f = calculator()
        // Turning the USA switch on must hide the EUR.1 card for a car.
        f.switch_from_usa.performClick()
        assertEquals(View.GONE, f.card_eur1.visibility)
        f.edt_price.setText("15000")
        f.edt_auction_fee.setText("800")
        f.edt_eu_delivery.setText("1200")
        f.edt_engine_capacity.setText("2400")
        val intent = calculate(f)
        // Here the expected parameters are taken from the intent itself, and only from_us and
        // auction_fee are checked directly.
        val sent = intent.getParcelableExtra<Calculator>("bundle_calcylation_result")!!.queryParams
        assertEquals("1" to "800", sent["from_us"] to sent["auction_fee"])

        val r = Robolectric.buildActivity(CalculationResultActivity::class.java, intent).setup().get()
        shot(r, "calculator-result-usa")
        assertEquals(listOf("Car", "Car from the USA", "Condition:New", "Engine capacity:2400 cm³", "Fuel type:Petrol"),
            tags(r.findViewById(R.id.recycler_view)))
        val data = server("car", sent)
        // The USA case adds auction fee and delivery rows after the price plus an import duty row;
        // only these first five rows and the last one are fixed.
        assertEquals(listOf("Car price" to shown(15000.0), "Auction fee" to shown(800.0), "Delivery" to shown(1200.0),
            "Import duty" to shown(data["toll"].asDouble), "Excise duty" to shown(data["excise"].asDouble)),
            rows(r).take(5))
        assertEquals("Total price in Ukraine" to shown(data["total"].asDouble), rows(r).last())

        tap(f.recycler_view_cars, 1)                      // truck: the from-USA switch, still on, is not its own
        // Switching to a truck brings the EUR.1 card back although the USA switch is still on.
        assertEquals(View.VISIBLE, f.card_eur1.visibility)
        f.edt_full_mass.setText("12000")
        val truck = calculate(f)
        // For the truck an EUR.1 extra is added and auction_fee is left out of the query.
        assertTrue(truck.hasExtra("bundle_car_euro_1"))
        assertNull(truck.getParcelableExtra<Calculator>("bundle_calcylation_result")!!.queryParams["auction_fee"])
    }

    @Test
    fun emptyFieldsShowTheirOwnMessageAndSendNothingAndA422ShowsTheServerMessage() {
        val f = calculator()
        // Each empty-field case must show its own snackbar without opening the progress dialog;
        // the checks follow the fragment's field order: price, capacity, battery, weight.
        fun check(expected: String) {
            f.btn_calculate.performClick()
            assertFalse(f.progressDialog.isShowing)
            waitFor { snack(main) == expected }
        }
        check("Enter the price")
        f.edt_price.setText("9000")
        check("Enter the engine capacity")
        tap(f.recycler_view_fuel, 3)                      // electro: the field asks for the battery
        assertEquals("Battery capacity", f.tv_engine_capacity_hint.text.toString())
        check("Enter the battery capacity")
        // A truck adds the full-mass field, which is checked only after the capacity is filled.
        tap(f.recycler_view_cars, 1)                      // truck
        f.edt_engine_capacity.setText("6700")
        check("Enter the weight")

        f.edt_full_mass.setText("12000")
        // With every field filled, a zero price passes the empty checks above; the asserted
        // message must still appear and no activity may start.
        f.edt_price.setText("0")
        f.btn_calculate.performClick()
        waitFor { snack(main) == "The price must be greater than 0" }
        assertNull(shadowOf(main).peekNextStartedActivity())
    }

    // ---------------------------------------------------------------- consultation

    private fun fillContacts(c: ConsultationRequestActivity, phone: String) {
        // Send must be enabled by name and phone alone; the link field stays optional.
        c.edt_name.setText("Taras Shevchuk")
        c.edt_phone.setText(phone)
        assertTrue(c.btn_send.isEnabled)
    }

    @Test
    fun consultationFromResultWithLinkPreviewConfirmsByTypedCodeAndOpensTheRequest() {
        val f = calculator()
        f.edt_price.setText("7000")
        f.edt_engine_capacity.setText("1600")
        val result = Robolectric.buildActivity(CalculationResultActivity::class.java, calculate(f)).setup().get()
        result.btn_send_request.performClick()
        // The send-request button opens the consultation form with the calculation extras the
        // result screen received.
        val c = Robolectric.buildActivity(ConsultationRequestActivity::class.java, nextStarted(result)).setup().get()

        val phone = "0671112201"
        fillContacts(c, phone)
        // A page on the test server: the form must fetch and show a title and a preview image for
        // it.
        c.edt_link.setText("${Backend.server.baseUrl()}/car/bmw-x5-2019")
        waitFor { c.tv_link_title.visibility == View.VISIBLE && c.img_link_preview.drawable != null }
        assertEquals("Bmw X5 2019", c.tv_link_title.text.toString())
        shot(c, "consultation-form")

        c.btn_send.performClick()
        val dialog = otpDialog()
        // The code the server recorded for this phone is typed in, as a user would copy it from
        // the SMS.
        dialog.findViewById<TextView>(R.id.edt_otp).text = Backend.server.crm().lastCode(phone)
        dialog.findViewById<View>(R.id.btn_confirm).performClick()

        // Confirming starts the new request's detail screen and finishes the form; bundle_id is
        // used to read the stored input back.
        val detail = nextStarted(c)
        assertEquals(OrderDetailActivity::class.java.name, detail.component!!.className)
        val id = detail.getStringExtra("bundle_id")!!
        assertTrue(c.isFinishing)
        // After confirmation the app stores the name and the phone in formatted form, e.g.
        // 0671112201 as +38 (067) 111 22 01, and marks the user signed in.
        assertEquals("Taras Shevchuk" to "+38 (067) 111 22 01", prefs().getString("pref_name", "") to prefs().getString("pref_phone", ""))
        assertTrue(prefs().getBoolean("pref_is_auth", false))
        // year and month are filtered out because no date was picked here; price carries EUR for a
        // car not from the USA, and the link is stored as car_link.
        assertEquals(listOf("price=7000(EUR)", "is_new=1", "is_eur1=0", "from_us=0", "fuel=gasoline", "capacity=1600(cm³)",
            "car_link=${Backend.server.baseUrl()}/car/bmw-x5-2019").sorted(),
            requestInput(id).filter { !it.startsWith("year=") && !it.startsWith("month=") }.sorted())
        val d = Robolectric.buildActivity(OrderDetailActivity::class.java, detail).setup().get()
        waitFor { d.findViewById<View>(R.id.btn_new_comment).visibility == View.VISIBLE }
        shot(d, "consultation-request-detail")
    }

    /**
     * Builds the form directly with a minimal Calculator and one tag, skipping the calculator;
     * params is what the request's input data must echo back.
     */
    private fun consultation(params: Map<String, String>): ConsultationRequestActivity {
        Backend.server
        val tags = arrayListOf(CalculationTag(null, 0, "Car", "car_type"))
        val intent = Intent(org.robolectric.RuntimeEnvironment.getApplication(), ConsultationRequestActivity::class.java)
            .putExtra("bundle_calcylation_result", Calculator(toll = 1.0, total = 2.0, queryParams = params))
            .putExtra("bundle_params_tag", tags)
        return Robolectric.buildActivity(ConsultationRequestActivity::class.java, intent).setup().get()
    }

    @Test
    fun codeArrivingAsSmsSendsAgainWithUsdUnitsForUsaCar() {
        val c = consultation(linkedMapOf("price" to "9000", "from_us" to "1", "auction_fee" to "500", "is_new" to "1"))
        val phone = "0671112202"
        fillContacts(c, phone)
        c.btn_send.performClick()
        otpDialog()

        // The code arrives as a broadcast instead of being typed; the form must confirm by itself
        // and open the detail.
        deliverSms(c, phone)
        val id = nextStarted(c).getStringExtra("bundle_id")!!
        // from_us=1 turns the units of price and auction fee to USD, unlike the EUR in the
        // typed-code test.
        assertEquals(listOf("price=9000(USD)", "from_us=1", "auction_fee=500(USD)", "is_new=1").sorted(), requestInput(id).sorted())
    }

    @Test
    fun wrongCodeShowsServerMessageAndCreatesNothing() {
        val c = consultation(linkedMapOf("price" to "9000", "is_new" to "1"))
        val phone = "0671112203"
        fillContacts(c, phone)
        c.btn_send.performClick()
        val dialog = otpDialog()
        // Chooses a code that surely differs from the recorded one: 0000, or 1111 when 0000 is the
        // real code.
        val wrong = if (Backend.server.crm().lastCode(phone) == "0000") "1111" else "0000"
        dialog.findViewById<TextView>(R.id.edt_otp).text = wrong
        dialog.findViewById<View>(R.id.btn_confirm).performClick()
        waitFor { snack(c) == "Invalid confirmation code" }
        assertNull(shadowOf(c).peekNextStartedActivity())
        // A refused code must leave the user signed out and start no screen.
        assertFalse(prefs().getBoolean("pref_is_auth", false))
    }
}
