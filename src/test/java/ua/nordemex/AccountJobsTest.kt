/*
 * Drives the account flows end to end under Robolectric with native graphics. The flows cover
 * MainActivity's profile entry, phone sign-in with an SMS code delivered as an SMS Retriever
 * broadcast, My requests with its contact header, paging, push refresh and logout, and a request's
 * detail with its comments. Each test seeds clients, requests and comments through crm. It then
 * clicks views and uses waitFor until the lists or preferences reach the expected state. Screens
 * are chained by building the activity each started intent names, after checking that the intent
 * targets the expected class. Some tests let animations settle and then save a screenshot with
 * shot.
 */
package ua.nordemex

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.firebase.messaging.RemoteMessage
import kotlinx.android.synthetic.main.activity_auth.btn_send
import kotlinx.android.synthetic.main.activity_auth.edt_phone
import kotlinx.android.synthetic.main.activity_auth_confirm_by_otp.*
import kotlinx.android.synthetic.main.activity_edit_phone.btn_save
import kotlinx.android.synthetic.main.activity_edit_phone.edt_phone as newPhone
import kotlinx.android.synthetic.main.activity_my_orders.recycler_view as requestList
import kotlinx.android.synthetic.main.activity_order_detail.btn_new_comment
import kotlinx.android.synthetic.main.activity_order_detail.recycler_view as commentList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import ua.nordemex.push.FCMService
import ua.nordemex.ui.activity.AuthActivity
import ua.nordemex.ui.activity.AuthConfirmOtpActivity
import ua.nordemex.ui.activity.AuthPhoneEditActivity
import ua.nordemex.ui.activity.MainActivity
import ua.nordemex.ui.activity.MyOrdersActivity
import ua.nordemex.ui.activity.NewCommentActivity
import ua.nordemex.ui.activity.OrderDetailActivity
import ua.nordemex.ui.adapter.CommentsAdapter
import ua.nordemex.ui.adapter.RequestAdapter
import ua.nordemex.utils.AuthUtils
import ua.nordemex.utils.DateUtils
import java.time.Duration
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger

/** Issue 11: sign in by phone and SMS code, My requests, log out, a request's detail with comments. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AccountJobsTest {
    /**
     * The backend the tests seed with requests, statuses and comments, and query for sent SMS,
     * codes and push tokens.
     */
    private val crm = Backend.server.crm()

    /**
     * Fails if no intent was started or if it targets another class. Otherwise it builds and runs
     * that activity through setup with that same intent, so its extras arrive.
     */
    private fun <T : Activity> build(type: Class<T>, intent: Intent?): T {
        assertEquals(type.name, intent!!.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** The launcher's profile entry: the screen it opens, built. */
    private fun <T : Activity> openProfile(type: Class<T>): T {
        // A new MainActivity each time. Its profile item opens AuthActivity or MyOrdersActivity
        // depending on the stored sign-in state, so the caller names the screen it expects.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Clicking the profile item runs the navigation listener, which starts another screen
        // rather than selecting a tab.
        main.findViewById<View>(R.id.nav_profile).performClick()
        return build(type, shadowOf(main).nextStartedActivity)
    }

    /**
     * Builds whatever screen from last started, after checking it is of the given type.
     */
    private fun <T : Activity> next(from: Activity, type: Class<T>): T = build(type, nextStarted(from))

    /**
     * Broadcasts a successful SMS Retriever result carrying the last SMS the backend sent to
     * phone. It is sent with SmsRetriever.SEND_PERMISSION, and last() throws if no SMS was sent to
     * that number.
     */
    private fun sms(phone: String) = RuntimeEnvironment.getApplication().sendBroadcast(
        Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
            .putExtra(SmsRetriever.EXTRA_STATUS, Status(CommonStatusCodes.SUCCESS))
            .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, crm.sentSms(phone).last()), SmsRetriever.SEND_PERMISSION)

    /**
     * A substring match over every text under the window's decor view, so a snackbar shown over
     * the content view counts too.
     */
    private fun shows(activity: Activity, text: String) = screenTexts(activity.window.decorView).any { it.contains(text) }

    /**
     * Only the requests; the list also has a header row at adapter position 0, which is why the
     * row checks and openDetail add 1 to a request's index.
     */
    private fun rows(orders: MyOrdersActivity) = (orders.requestList.adapter as RequestAdapter).data

    /**
     * Only the comments; the detail's header sits at adapter position 0.
     */
    private fun comments(detail: OrderDetailActivity) = (detail.commentList.adapter as CommentsAdapter).data

    /** Lets the screen's animations (a refresh finishing) end. */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    /** A push about the request, a while after the screen settled (a refresh still finishing takes none). */
    private fun push(id: String) {
        settle()
        // Creates the app's FCMService and hands it a data message with category ORDER and the
        // request id, as a push about that request would carry.
        Robolectric.setupService(FCMService::class.java)
            .onMessageReceived(RemoteMessage(mapOf("title" to "Request", "body" to "News", "category" to "ORDER", "id" to id)))
    }

    /** The contact row of My requests' header that shows [text]. */
    private fun contactRow(header: View, text: String): View =
        header.findViewById<ViewGroup>(R.id.ll_empty_contacts).let { list ->
            (0 until list.childCount).map { list.getChildAt(it) }.first { screenTexts(it).contains(text) }
        }

    /**
     * position counts requests from 0, and the view holder is looked up at position + 1 because of
     * the header row. The new-comment button turning visible is the sign that the detail has
     * loaded.
     */
    private fun openDetail(orders: MyOrdersActivity, position: Int): OrderDetailActivity {
        orders.requestList.findViewHolderForAdapterPosition(position + 1)!!.itemView.performClick()
        val detail = next(orders, OrderDetailActivity::class.java)
        waitFor { detail.btn_new_comment.visibility == View.VISIBLE }
        return detail
    }

    @Test
    fun signInByPhoneAndSmsCode() {
        // seedRequest takes the phone in +380 form, the client's name, a city and the service
        // names, and returns the new request's id.
        crm.seedRequest("+380501110001", "Ivan Petrenko", "Kyiv", listOf("Customs clearance"))
        // A number without the country code is a Ukrainian one.
        assertTrue(AuthUtils.validatePhone("0501110001"))
        // Collects every message logged through java.util.logging's root logger during sign-in, so
        // that the token can be searched for below.
        val logged = mutableListOf<String>()
        val log = object : Handler() {
            override fun publish(record: LogRecord) { logged.add(record.message) }
            override fun flush() {}
            override fun close() {}
        }
        Logger.getLogger("").addHandler(log)
        val auth = openProfile(AuthActivity::class.java)
        // Send stays disabled until the field holds a valid phone number.
        assertFalse(auth.btn_send.isEnabled)
        auth.edt_phone.setText("0501110001")
        assertTrue(auth.btn_send.isEnabled)
        auth.btn_send.performClick()
        val confirm = next(auth, AuthConfirmOtpActivity::class.java)
        // On first open the confirmation screen shows the number in plain +380 form.
        assertEquals("+380501110001", confirm.tv_phone.text.toString())
        // No typing or confirm click follows: the broadcast code alone leads to My requests.
        sms("+380501110001")
        val orders = next(confirm, MyOrdersActivity::class.java)
        // Confirmation finishes itself, so going back from My requests does not return to it.
        assertTrue(confirm.isFinishing)
        // Sign-in leaves the auth flag set and a non-empty session token in preferences.
        assertTrue(prefs().getBoolean("pref_is_auth", false))
        assertTrue(prefs().getString("pref_wah_app_token", "")!!.isNotEmpty())
        waitFor { rows(orders).size == 1 }
        // Removed before the check, so nothing logged after the sign-in is collected.
        Logger.getLogger("").removeHandler(log)
        // This build is not debuggable, so the session token is never written to the log.
        assertTrue(logged.none { it.contains(prefs().getString("pref_wah_app_token", "")!!) })
        settle()
        shot(orders, "sign-in")
    }

    @Test
    fun unknownPhoneIsToldNoRequests() {
        // No request was seeded for this number, so the backend has no client with it.
        val auth = openProfile(AuthActivity::class.java)
        auth.edt_phone.setText("0501110002")
        auth.btn_send.performClick()
        waitFor { shows(auth, auth.getString(R.string.auth_not_found_data_by_phone)) }
        // Neither an SMS nor a next screen follows.
        assertTrue(crm.sentSms("+380501110002").isEmpty())
        assertTrue(shadowOf(auth).nextStartedActivity == null)
    }

    @Test
    fun wrongCodeIsClearedThenResendToEditedPhoneSignsIn() {
        crm.seedRequest("+380501110003", "Ivan Petrenko", "Kyiv", listOf("Customs clearance"))
        crm.seedRequest("+380501110004", "Ivan Petrenko", "Kyiv", listOf("Certification"))
        val auth = openProfile(AuthActivity::class.java)
        auth.edt_phone.setText("0501110003")
        auth.btn_send.performClick()
        // Kept as a controller so the test can stop and later restart this activity around the
        // phone edit.
        val screen = Robolectric.buildActivity(AuthConfirmOtpActivity::class.java, nextStarted(auth)).setup()
        val confirm = screen.get()
        val code = crm.lastCode("+380501110003")!!
        // Always a code other than the real one: 1111 when the real code is 0000, else 0000.
        confirm.edt_otp_code.setText(if (code == "0000") "1111" else "0000")
        confirm.btn_confirm.performClick()
        waitFor { shows(confirm, confirm.getString(R.string.auth_sms_otp_error_code)) }
        // A wrong code empties the field, which in turn disables confirm.
        assertEquals("", confirm.edt_otp_code.text.toString())
        assertFalse(confirm.btn_confirm.isEnabled)

        shot(confirm, "sms-code")
        confirm.img_edit_phone.performClick()
        // The confirmation screen is paused and stopped, as it would be behind the phone editor.
        screen.pause().stop()
        val edit = next(confirm, AuthPhoneEditActivity::class.java)
        // Eight digits are too few, so save stays disabled.
        edit.newPhone.setText("05011100")
        assertFalse(edit.btn_save.isEnabled)
        edit.newPhone.setText("0501110004")
        assertTrue(edit.btn_save.isEnabled)
        edit.btn_save.performClick()
        // Save closes the editor.
        assertTrue(edit.isFinishing)
        // The confirmation screen is brought back to the foreground and must pick up the edited
        // number.
        screen.restart().resume()
        // After the edit the number appears formatted, unlike the plain +380 form shown on first
        // open.
        assertEquals("+38 (050) 111 00 04", confirm.tv_phone.text.toString())
        // Resend goes to the edited number, so the code typed next is that number's latest code.
        confirm.tv_resend_otp.performClick()
        waitFor { shows(confirm, confirm.getString(R.string.auth_sms_otp_resended)) }
        confirm.edt_otp_code.setText(crm.lastCode("+380501110004"))
        confirm.btn_confirm.performClick()
        val orders = next(confirm, MyOrdersActivity::class.java)
        waitFor { rows(orders).size == 1 }
        // Adapter position 1 is the first request, shown with № before its id.
        assertEquals("№" + rows(orders)[0].id, orders.requestList.findViewHolderForAdapterPosition(1)!!
            .itemView.findViewById<TextView>(R.id.order_number).text.toString())
    }

    @Test
    fun myRequestsShowRowsContactsAndRefreshOnPush() {
        val first = crm.seedRequest("+380501110011", "Olha Bondar", "Lviv", listOf("Certification"))
        // The agreement status and the single manager comment give the row the Agreement label and
        // a message count of 1.
        crm.setStatus(first, "agreement")
        crm.addManagerComment(first, "Please confirm the <b>price</b>")
        // After signIn the profile entry opens My requests directly.
        signIn("+380501110011")
        val orders = openProfile(MyOrdersActivity::class.java)
        waitFor { rows(orders).size == 1 }
        val row = orders.requestList.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals(listOf("Service order", "№$first", "Agreement", "1"),
            listOf(R.id.title, R.id.order_number, R.id.status, R.id.tv_message_count).map { row.findViewById<TextView>(it).text.toString() })
        assertTrue(row.findViewById<TextView>(R.id.date_update).text.startsWith("Updated "))
        // formatted turns a null date into an empty string.
        assertEquals("", DateUtils.formatted(null))
        // By the time the rows load, the device's push token is registered for this client.
        assertTrue(crm.pushTokens("+380501110011").contains(prefs().getString("pref_push_token", "")))
        val header = orders.requestList.findViewHolderForAdapterPosition(0)!!.itemView
        // The header lists company contacts taken from preferences. Tapping the phone dials it,
        // and tapping the email opens a chooser.
        val phone = prefs().getString("pref_company_phone", "")!!
        contactRow(header, phone).performClick()
        assertEquals("tel:$phone", shadowOf(orders).nextStartedActivity.dataString)
        contactRow(header, prefs().getString("pref_company_email", "")!!).performClick()
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(orders).nextStartedActivity.action)
        settle()
        shot(orders, "my-requests")

        val second = crm.seedRequest("+380501110011", "Olha Bondar", "Kyiv", listOf("Customs clearance"))
        // A newer request announced by push appears at the top once the list refreshes.
        push(second)
        waitFor { rows(orders).size == 2 }
        assertEquals(second, rows(orders)[0].id)
    }

    @Test
    fun myRequestsPageToTheEnd() {
        // Seventeen requests are seeded in order; the list first loads 15 of them.
        val ids = (1..17).map { crm.seedRequest("+380501110012", "Taras Shevchuk", "Kyiv", listOf("Service $it")) }
        signIn("+380501110012")
        val orders = openProfile(MyOrdersActivity::class.java)
        waitFor { rows(orders).size == 15 }
        // Position 15 is the 15th request after the header; scrolling there loads the next page.
        orders.requestList.scrollToPosition(15)
        waitFor { rows(orders).size == 17 }
        // Eighteen rows are the header plus 17 requests, with no load-more footer left after the
        // last page.
        waitFor { orders.requestList.adapter!!.itemCount == 18 }
        // Newest first, so the rows come in the reverse of seeding order.
        assertEquals(ids.reversed(), rows(orders).map { it.id })
    }

    @Test
    fun myRequestsAnswered401SignOutAndOpenSignIn() {
        // A stored session the server rejects, so the profile entry still opens My requests.
        prefs().edit().putString("pref_wah_app_token", "expired").putBoolean("pref_is_auth", true).commit()
        val orders = openProfile(MyOrdersActivity::class.java)
        // The screen closes itself, clears the auth flag, shows the authentication error as a
        // toast and opens sign-in.
        waitFor { orders.isFinishing }
        assertFalse(prefs().getBoolean("pref_is_auth", true))
        assertEquals(orders.getString(R.string.error_authentication), ShadowToast.getTextOfLatestToast())
        assertEquals(AuthActivity::class.java.name, shadowOf(orders).nextStartedActivity.component!!.className)
    }

    @Test
    fun logoutUnsubscribesPushAndForgetsToken() {
        crm.seedRequest("+380501110013", "Iryna Koval", "Kyiv", listOf("Certification"))
        signIn("+380501110013")
        val orders = openProfile(MyOrdersActivity::class.java)
        waitFor { rows(orders).size == 1 }
        // Waits until the push token is registered, so logout has a token to unsubscribe.
        val token = prefs().getString("pref_push_token", "")!!
        waitFor { crm.pushTokens("+380501110013").contains(token) }
        val menu = orders.findViewById<Toolbar>(R.id.toolbar).menu
        // The logout item may appear only after loading, so the test waits for it.
        waitFor { menu.findItem(R.id.action_logout) != null }
        // Logout removes the push token from the backend, empties the session token and clears the
        // auth flag.
        menu.performIdentifierAction(R.id.action_logout, 0)
        waitFor { orders.isFinishing }
        assertFalse(crm.pushTokens("+380501110013").contains(token))
        assertEquals("", prefs().getString("pref_wah_app_token", null))
        assertFalse(prefs().getBoolean("pref_is_auth", true))
    }

    @Test
    fun logoutForgetsTokenWhenUnsubscribingFails() {
        crm.seedRequest("+380501110016", "Iryna Koval", "Kyiv", listOf("Certification"))
        signIn("+380501110016")
        val orders = openProfile(MyOrdersActivity::class.java)
        waitFor { rows(orders).size == 1 }
        val menu = orders.findViewById<Toolbar>(R.id.toolbar).menu
        waitFor { menu.findItem(R.id.action_logout) != null }
        // The server no longer knows this session, so the unsubscribe call fails.
        prefs().edit().putString("pref_wah_app_token", "revoked").commit()
        // Even when unsubscribing fails, logout still empties the session token.
        menu.performIdentifierAction(R.id.action_logout, 0)
        waitFor { orders.isFinishing }
        assertEquals("", prefs().getString("pref_wah_app_token", null))
    }

    /**
     * The tall screen qualifier gives room for the detail's header row and comment rows to be laid
     * out together.
     */
    @Test
    @Config(qualifiers = "w360dp-h1000dp")
    fun requestDetailShowsHeaderServicesCommentsAndHintOnce() {
        // Three services, two of them with the same name. setService then gives each service, by
        // index, a status, three amounts and a currency.
        val id = crm.seedRequest("+380501110014", "Petro Hnatiuk", "Odesa",
            listOf("Customs clearance", "Customs clearance", "Certification"))
        crm.setService(id, 0, "processing", 1000.0, 10.0, 600.0, "EUR")
        crm.setService(id, 1, "provided", 500.0, 0.0, 500.0, "EUR")
        crm.setService(id, 2, "provided", 200.0, 0.0, 200.0, "USD")
        crm.addManagerComment(id, "Documents received")
        signIn("+380501110014")
        val orders = openProfile(MyOrdersActivity::class.java)
        waitFor { rows(orders).size == 1 }
        val detail = openDetail(orders, 0)
        waitFor { comments(detail).size == 1 }
        settle()
        shot(detail, "request-detail")
        val header = screenTexts(detail.commentList.findViewHolderForAdapterPosition(0)!!.itemView)
        // Header row 0 must contain all these texts; on failure the message lists the texts it did
        // contain.
        assertTrue(header.toString(), header.containsAll(listOf("Service order", "№$id", "New", "Petro Hnatiuk", "50%",
            "Done 1 of 2", "€ 300", "To pay", "Discount 10%", "€ 500", "Paid", "$ 200", "Provided")))
        assertEquals(2, header.count { it.startsWith("€") })
        // Opening this request's detail shows a popup hint to write to the manager.
        val tooltip = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertEquals(detail.getString(R.string.order_started_write_to_manager_hint), (tooltip.contentView as TextView).text)

        crm.addManagerComment(id, "Customs paid")
        // A push about the open request reloads its comments while the detail is shown.
        push(id)
        waitFor { comments(detail).size == 2 }
        // The new-comment button starts NewCommentActivity for a result, passing the request id
        // under bundle_id.
        detail.btn_new_comment.performClick()
        val started = shadowOf(detail).nextStartedActivityForResult
        assertEquals(NewCommentActivity.RC_CREATED_COMMENT, started.requestCode)
        assertEquals(id, started.intent.getStringExtra("bundle_id"))
        // Opening the detail again shows no new hint: the latest popup is still the first one.
        openDetail(orders, 0)
        assertTrue(tooltip === shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow)
    }

    @Test
    fun requestCommentsPageOnScrollAndUnreadAreMarkedRead() {
        val id = crm.seedRequest("+380501110015", "Marta Lysenko", "Kyiv", listOf("Certification"))
        // Thirteen manager comments, added in order, all unread by the client.
        val texts = (1..13).map { "Manager note $it" }.onEach { crm.addManagerComment(id, it) }
        signIn("+380501110015")
        val orders = openProfile(MyOrdersActivity::class.java)
        waitFor { rows(orders).size == 1 }
        assertEquals(13, rows(orders)[0].unreadMessagesCount)
        val detail = openDetail(orders, 0)
        // Opening the detail sets the already loaded row's unread count to 0.
        assertEquals(0, rows(orders)[0].unreadMessagesCount)
        // The first page holds 10 comments; scrolling to position 10 loads the remaining 3.
        waitFor { comments(detail).size == 10 }
        detail.commentList.scrollToPosition(10)
        waitFor { comments(detail).size == 13 }
        // Newest comment first.
        assertEquals(texts.reversed(), comments(detail).map { it.content })
        // A fresh My requests screen also reads 0, so the read state comes back from the server
        // and not only from the old row.
        val again = openProfile(MyOrdersActivity::class.java)
        waitFor { rows(again).size == 1 }
        assertEquals(0, rows(again)[0].unreadMessagesCount)
    }

    @Test
    fun fullLastCommentsPageWithoutCursorEndsPaging() {
        val id = crm.seedRequest("+380501110017", "Marta Lysenko", "Kyiv", listOf("Certification"))
        (1..20).forEach { crm.addManagerComment(id, "Manager note $it") }
        signIn("+380501110017")
        val orders = openProfile(MyOrdersActivity::class.java)
        waitFor { rows(orders).size == 1 }
        val detail = openDetail(orders, 0)
        // Twenty comments make exactly two full pages of 10.
        waitFor { comments(detail).size == 10 }
        detail.commentList.scrollToPosition(10)
        // The header and the 20 comments, with no load-more row left to ask for more.
        waitFor { detail.commentList.adapter!!.itemCount == 21 }
        // No comment is loaded twice across the two pages.
        assertEquals(20, comments(detail).map { it.id }.distinct().size)
    }
}
