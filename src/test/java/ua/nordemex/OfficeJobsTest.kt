/*
 * Robolectric tests of the Offices tab, an office's detail (contacts, map marker, services), a
 * service's description, and ordering services at an office with a confirmation code, run on a 360
 * by 800 dp screen. Helpers open the Offices tab, then the detail of the office at a given index,
 * then the order screen for it, each step built from the intent the previous screen started. Lists
 * are read by scrolling RecyclerView items into view and collecting TextView texts by id; database
 * state is read through the office DAO and cleared with raw SQL.
 */
package ua.nordemex

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.activity_office_detail.*
import kotlinx.android.synthetic.main.activity_service_detail.*
import kotlinx.android.synthetic.main.activity_service_request.*
import okhttp3.FormBody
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
import org.robolectric.shadows.ShadowToast
import ua.nordemex.mvp.model.entity.dto.office.Office
import ua.nordemex.ui.activity.MainActivity
import ua.nordemex.ui.activity.MyOrdersActivity
import ua.nordemex.ui.activity.OfficeDetailActivity
import ua.nordemex.ui.activity.OrderDetailActivity
import ua.nordemex.ui.activity.ServiceDetailActivity
import ua.nordemex.ui.activity.ServiceRequestActivity
import ua.nordemex.ui.dialog.SelectOfficeBottomDialog
import ua.nordemex.ui.adapter.OfficeServiceSelectAdapter
import ua.nordemex.ui.fragment.OfficesFragment

/** Issue 10: offices, an office's detail, a service's description and ordering a service (J5 to J8, J16). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
class OfficeJobsTest {

    /**
     * Activity screens and fragments both keep their list under R.id.recycler_view; the fragment
     * version looks inside its view, so it needs the view to exist.
     */
    private fun Activity.list(): RecyclerView = findViewById(R.id.recycler_view)
    private fun Fragment.list(): RecyclerView = requireView().findViewById(R.id.recycler_view)
    private fun Activity.orderButton(): View = findViewById(R.id.btn_order_service)
    private fun dbOffices(): List<Office> = onIo { WAHApplication.dataBase.officeDao().getAll().blockingGet() }
    /**
     * Writes through the open helper's database directly, outside the DAO, for deletes that the
     * tests need.
     */
    private fun sql(statement: String, vararg args: Any) = WAHApplication.dataBase.openHelper.writableDatabase.execSQL(statement, args)

    /**
     * A holder exists only for a position that has been laid out, so the list is scrolled there
     * and the condition waits for the holder before its view is returned.
     */
    private fun item(list: RecyclerView, position: Int): View {
        list.scrollToPosition(position)
        waitFor { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Collects depth first, in child order, the text of every TextView with the given id; for a
     * row holding one title view it returns a one-element list, for a view with no match an empty
     * list.
     */
    private fun texts(v: View, id: Int): List<String> = when {
        v is TextView && v.id == id -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it), id) }
        else -> emptyList()
    }

    private fun offices(): Pair<MainActivity, OfficesFragment> {
        // Read only to have the backend set up before the activity starts its calls.
        Backend.server
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.bottom_navigation.findViewById<View>(R.id.nav_offices).performClick()
        waitFor { main.supportFragmentManager.findFragmentById(R.id.container) is OfficesFragment }
        val f = main.supportFragmentManager.findFragmentById(R.id.container) as OfficesFragment
        waitFor { f.list().adapter!!.itemCount == 4 }                  // a header, then the offices
        return main to f
    }

    private fun officeDetail(index: Int): OfficeDetailActivity {
        val (main, f) = offices()
        // Position 0 is the list's header, so the office at index 0 sits at adapter position 1.
        item(f.list(), index + 1).performClick()
        val d = Robolectric.buildActivity(OfficeDetailActivity::class.java, nextStarted(main)).setup().get()
        // The detail is ready once its contacts are filled and the services section is shown.
        waitFor { d.ll_contacts.childCount > 0 && d.rl_service.visibility == View.VISIBLE }
        return d
    }

    private fun map(d: OfficeDetailActivity): GoogleMap {
        // The getMapAsync callback must have run before the return, otherwise map!! throws.
        var map: GoogleMap? = null
        (d.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { map = it }
        return map!!
    }

    @Test
    fun officesTabListsOfficesFromServerAndStoresThemAndCompanyContacts() {
        Backend.server
        // Clearing the offices and setting the loaded flag leave the Offices tab's own fetch as
        // the only way the offices can appear and be stored.
        sql("DELETE FROM offices")
        prefs().edit().putBoolean("pref_is_loaded_data", true).commit()   // a later start: home loads no offices
        val (main, f) = offices()
        shot(main, "offices")
        // Positions 1 to 3 skip the header; each row gives its title followed by its address.
        val rows = (1..3).map { i -> item(f.list(), i).let { texts(it, R.id.title) + texts(it, R.id.address) } }
        assertEquals(listOf(listOf("Киев, главный офис", "Киев, ул. Примерная, 1"), listOf("Львов", "Львов, ул. Образцовая, 12"),
            listOf("Одесса, таможенный пост", "Одесса, Портовая дорога, 5")), rows)
        // The fetched offices are also stored, with the Lviv office under id 2.
        waitFor { dbOffices().size == 3 }
        assertEquals("Львов", dbOffices().first { it.id == "2" }.title)
        // The same fetch stores the company phone and email.
        assertEquals("+380 44 000 00 01" to "kyiv@company.example",
            prefs().getString("pref_company_phone", "") to prefs().getString("pref_company_email", ""))
    }

    @Test
    fun officeDetailShowsContactsMarkerAndServices() {
        val d = officeDetail(0)
        shot(d, "office-detail")
        assertEquals("Киев, главный офис", d.supportActionBar!!.title)
        // The contacts list address, phone, email and hours, in that order, which the clicks below
        // rely on.
        assertEquals(listOf("Киев, ул. Примерная, 1", "+380 44 000 00 01", "kyiv@company.example", "Пн–Пт 9:00–18:00, Сб 10:00–15:00"),
            texts(d.ll_contacts, R.id.title))
        d.ll_contacts.getChildAt(1).performClick()
        // The phone row starts a dial intent with the tel: number, not a call.
        assertEquals(Intent.ACTION_DIAL to "tel:+380 44 000 00 01", nextStarted(d).let { it.action to it.data.toString() })
        d.ll_contacts.getChildAt(2).performClick()
        // The email row starts an intent that carries the mail intent in EXTRA_INTENT.
        val mail = nextStarted(d).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // schemeSpecificPart leaves the address after the mailto: scheme.
        assertEquals(Intent.ACTION_SENDTO to "kyiv@company.example", mail.action to mail.data!!.schemeSpecificPart)
        d.ll_contacts.getChildAt(3).performClick()
        // The hours row starts nothing.
        assertNull(shadowOf(d).peekNextStartedActivity())

        val marker = map(d).markers.single()
        assertEquals(LatLng(50.4501, 30.5234) to "Киев, главный офис", marker.position to marker.title)
        // The office's own list holds three items, while the other-services list shows two titles.
        assertEquals(3, d.list().adapter!!.itemCount)
        assertEquals(listOf("Страхование", "Регистрация"), (0..1).flatMap { texts(item(d.recycler_view_other, it), R.id.title) })
        assertEquals(View.VISIBLE, d.orderButton().visibility)
    }

    @Test
    fun serviceDescriptionShowsTitleImagesAndHtmlAndOrdersThatService() {
        val d = officeDetail(0)
        // The first service sits at position 1 of the office's list.
        item(d.list(), 1).performClick()
        val s = Robolectric.buildActivity(ServiceDetailActivity::class.java, nextStarted(d)).setup().get()
        // Both images have to be loaded before the screenshot.
        waitFor { s.img_service.drawable != null && s.icon_service.drawable != null }
        shot(s, "service-detail")
        assertEquals("Доставка из США", s.tv_service_name.text.toString())
        assertEquals("Покупка на аукционе, доставка в порт и в Украину.", s.tv_service_info.text.lines().first().trim())
        assertTrue(s.tv_service_info.text.contains("IAAI"))

        s.orderButton().performClick()
        val r = Robolectric.buildActivity(ServiceRequestActivity::class.java, nextStarted(s)).setup().get()
        waitFor { r.list().adapter!!.itemCount == 3 }
        // On the request screen only index 1, the service just described, starts selected.
        assertEquals(setOf(1), (r.list().adapter as OfficeServiceSelectAdapter).selectedArray.filterValues { it }.keys)
    }

    // ---------------------------------------------------------------- ordering a service

    private fun orderScreen(index: Int): ServiceRequestActivity {
        val d = officeDetail(index)
        d.orderButton().performClick()
        val r = Robolectric.buildActivity(ServiceRequestActivity::class.java, nextStarted(d)).setup().get()
        // The list has content only once the office's services have been loaded.
        waitFor { r.list().adapter!!.itemCount > 0 }
        return r
    }

    @Test
    fun orderServicesAtOfficeConfirmsByTypedCodeAndOpensTheRequest() {
        // Index 1 is the Lviv office, whose services are the two titles checked next.
        val r = orderScreen(1)
        assertEquals(listOf("Растаможка", "Сертификация"), (0..1).flatMap { texts(item(r.list(), it), R.id.title) })
        r.edt_name.setText("Olha Bondar")
        r.edt_phone.setText("0501112301")
        item(r.list(), 0).performClick()
        item(r.list(), 1).performClick()
        // Running pending main-looper work lets the screen catch up with the texts and clicks
        // before the screenshot.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        shot(r, "service-request")
        r.btn_send.performClick()
        val dialog = otpDialog()
        // The code entered is the last one the backend issued for that phone.
        dialog.findViewById<TextView>(R.id.edt_otp).text = Backend.server.crm().lastCode("0501112301")
        dialog.findViewById<View>(R.id.btn_confirm).performClick()

        val detail = nextStarted(r)
        assertEquals(OrderDetailActivity::class.java.name, detail.component!!.className)
        assertTrue(r.isFinishing)
        // The phone is stored formatted, not as typed.
        assertEquals("Olha Bondar" to "+38 (050) 111 23 01", prefs().getString("pref_name", "") to prefs().getString("pref_phone", ""))
        assertTrue(prefs().getBoolean("pref_is_auth", false))
        // The request created on the backend names the office as affiliate and both chosen
        // services.
        assertEquals(listOf("affiliate=Львов", "service=Растаможка", "service=Сертификация"), requestInput(detail.getStringExtra("bundle_id")!!))
        val o = Robolectric.buildActivity(OrderDetailActivity::class.java, detail).setup().get()
        waitFor { o.findViewById<View>(R.id.btn_new_comment).visibility == View.VISIBLE }
        shot(o, "service-request-detail")
    }

    @Test
    fun sendNeedsNameLongerThanTwoValidPhoneAndAService() {
        val r = orderScreen(0)
        // With "Al " the button stays off while "Ali" turns it on, so the trailing space does not
        // count toward the name length.
        r.edt_name.setText("Al ")
        r.edt_phone.setText("0501112302")
        item(r.list(), 2).performClick()
        assertFalse(r.btn_send.isEnabled)
        r.edt_name.setText("Ali")
        assertTrue(r.btn_send.isEnabled)
        // Nine digits are not a valid phone; ten are.
        r.edt_phone.setText("050111230")
        assertFalse(r.btn_send.isEnabled)
        r.edt_phone.setText("0501112302")
        assertTrue(r.btn_send.isEnabled)
        item(r.list(), 2).performClick()                             // unchecks the only service
        assertFalse(r.btn_send.isEnabled)
    }

    @Test
    fun wrongCodeAsksAgainThenTheSmsCodeSendsTheRequest() {
        val r = orderScreen(0)
        r.edt_name.setText("Petro Melnyk")
        r.edt_phone.setText("0501112303")
        item(r.list(), 0).performClick()
        r.btn_send.performClick()
        val first = otpDialog()
        // The wrong code is chosen to differ from the real one: "1111" if the real code is "0000",
        // otherwise "0000".
        first.findViewById<TextView>(R.id.edt_otp).text = if (Backend.server.crm().lastCode("0501112303") == "0000") "1111" else "0000"
        first.findViewById<View>(R.id.btn_confirm).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "Wrong code" }
        // After a wrong code a new dialog instance is shown, not the first one again.
        assertTrue(otpDialog() !== first && otpDialog().isShowing)
        // A wrong code creates nothing and opens no screen.
        assertNull(shadowOf(r).peekNextStartedActivity())

        // The code arriving by SMS finishes the confirmation without typing.
        deliverSms(r, "0501112303")
        assertEquals(OrderDetailActivity::class.java.name, nextStarted(r).component!!.className)
    }

    @Test
    fun officeWithoutCoordinatesHasNoMarker() {
        // Index 2 is the office served without coordinates.
        val d = officeDetail(2)
        assertEquals(View.GONE, d.card_maps.visibility)
        assertTrue(map(d).markers.isEmpty())
    }

    @Test
    fun officeWithoutServicesHidesServicesAndOrderButton() {
        Backend.server
        // An office with an empty service list is inserted straight into the database, so the
        // detail reads it from there.
        val bare = Office().apply { id = "no-services"; title = "Kharkiv"; address = "Kharkiv, 3 Sample St"; services = emptyList() }
        onIo { WAHApplication.dataBase.officeDao().insert(bare) }
        try {
            val intent = Intent(org.robolectric.RuntimeEnvironment.getApplication(), OfficeDetailActivity::class.java)
                .putExtra("bundle_office_title", bare.title).putExtra("bundle_office_id", bare.id)
            val d = Robolectric.buildActivity(OfficeDetailActivity::class.java, intent).setup().get()
            // Only one contact row is built for this office.
            waitFor { d.ll_contacts.childCount == 1 }
            shot(d, "office-without-services")
            assertEquals(listOf(View.GONE, View.GONE, View.GONE),
                listOf(d.rl_service.visibility, d.rl_other_service.visibility, d.orderButton().visibility))
        } finally {
            // The row is deleted in finally so other tests still see only the backend's three
            // offices.
            sql("DELETE FROM offices WHERE id = ?", bare.id)
        }
    }

    @Test
    fun officeChosenFromEmptyMyRequestsOpensItsServiceRequest() {
        Backend.server
        // A client signed in without requests: the phone confirmed by a code, no request created.
        val http = OkHttpClient()
        val phone = "0501112304"
        // Posts a form to the backend's API under the given path and returns the response unread.
        fun post(path: String, form: FormBody.Builder) =
            http.newCall(Request.Builder().url(Backend.server.baseUrl() + "/api/v3/" + path).post(form.build()).build()).execute()
        post("crm-requests/verified-store", FormBody.Builder().add("client_full_name", "Iryna").add("client_phone", phone)
            .add("crm_source_slug", "zamovlennya-poslugi")).close()
        val reply = post("wah/auth/verify", FormBody.Builder().add("phone", phone).add("code", Backend.server.crm().lastCode(phone)!!))
        // The token is read from the JSON reply's data.token field.
        val token = com.google.gson.JsonParser.parseString(reply.body!!.string()).asJsonObject["data"].asJsonObject["token"].asString
        // Both values are stored, so the profile tab treats the client as signed in with that
        // token.
        prefs().edit().putBoolean("pref_is_auth", true).putString("pref_wah_app_token", token).commit()

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.bottom_navigation.findViewById<View>(R.id.nav_profile).performClick()
        // The controller is kept so the screen can be recreated later.
        val screen = Robolectric.buildActivity(MyOrdersActivity::class.java, nextStarted(main)).setup()
        val orders = screen.get()
        // The create button is looked for until it appears.
        waitFor { orders.findViewById<View>(R.id.btn_create) != null }
        orders.findViewById<View>(R.id.btn_create).performClick()
        waitFor { orders.supportFragmentManager.findFragmentByTag("SelectOfficeBottomDialog")?.view != null }
        // Position 1 of the office dialog's list is then expected to open the Lviv office.
        item(orders.supportFragmentManager.findFragmentByTag("SelectOfficeBottomDialog")!!.list(), 1).performClick()
        // Lviv's office, id 2, must be stored before the request screen reads it.
        waitFor { dbOffices().any { it.id == "2" } }
        val r = Robolectric.buildActivity(ServiceRequestActivity::class.java, nextStarted(orders)).setup().get()
        // Two items, the Lviv office's two services.
        waitFor { r.list().adapter!!.itemCount == 2 }
        assertEquals("Львов", r.officeTitle())

        // The office list shown while the screen turns: the system recreates the dialog.
        orders.findViewById<View>(R.id.btn_create).performClick()
        waitFor { orders.supportFragmentManager.findFragmentByTag("SelectOfficeBottomDialog")?.view != null }
        // Recreating the activity makes the fragment manager restore the dialog that was showing.
        screen.recreate()
        // The restored fragment under the dialog's tag must again be a SelectOfficeBottomDialog.
        assertTrue(screen.get().supportFragmentManager.findFragmentByTag("SelectOfficeBottomDialog") is SelectOfficeBottomDialog)
    }
}
