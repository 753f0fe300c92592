/*
 * Robolectric tests that start the home screen against a local backend and check what its first
 * calls store (session, push token, offices, company contacts), how the bottom tabs open screens,
 * the unread badge, failures when every call fails or a proxy answers with an HTML error page, the
 * About screen, and push notifications. Most tests build an activity, drive it by clicks, then
 * check through waitFor conditions the shared preferences, the Room database or the CRM state of
 * Backend.server.
 */
package ua.nordemex

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import com.google.firebase.messaging.RemoteMessage
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.fragment_about.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import ua.nordemex.push.FCMService
import ua.nordemex.ui.activity.AuthActivity
import ua.nordemex.ui.activity.MainActivity
import ua.nordemex.ui.activity.MyOrdersActivity
import ua.nordemex.ui.activity.OrderDetailActivity
import ua.nordemex.ui.fragment.AboutFragment
import ua.nordemex.ui.fragment.CalculatorFragment
import ua.nordemex.ui.fragment.OfficesFragment
import ua.nordemex.ui.fragment.SearchByVinFragment
import com.sun.net.httpserver.HttpServer
import io.reactivex.plugins.RxJavaPlugins
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.ServerSocket
import java.net.SocketAddress
import java.net.URI
import java.util.Locale

/** Issue 7: app start and home, About, push notifications. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeJobsTest {

    /**
     * Backend.server is read only for the side effect of evaluating it, so whatever it sets up
     * exists before MainActivity is created and makes its first calls.
     */
    private fun home(): MainActivity {
        Backend.server
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /** Taps the tab and returns the fragment it shows once its view is up. */
    private inline fun <reified F : Fragment> MainActivity.tap(itemId: Int): F {
        // Clicks the menu item's view itself, as a user tap would, rather than setting the
        // selected id.
        bottom_navigation.findViewById<View>(itemId).performClick()
        // The type check needs F to be reified; the condition holds only once the container holds
        // a fragment of that type whose view has been created.
        waitFor { (supportFragmentManager.findFragmentById(R.id.container) as? F)?.view != null }
        // Looked up again after the wait, so the cast sees the fragment that the condition found.
        return supportFragmentManager.findFragmentById(R.id.container) as F
    }

    /** True once the screen's pull-to-refresh has settled, so that a new refresh can start. */
    private fun settled(activity: android.app.Activity) =
            activity.findViewById<View>(R.id.recycler_view).translationY == 0f

    @Test
    fun startStoresSessionPushAndOfficesAndTabsOpenTheirScreens() {
        // Emptying the tables first means the three offices counted below can only come from this
        // start's loading.
        onIo { WAHApplication.dataBase.clearAllTables() }
        val activity = home()
        // The company phone is stored only once the start's call has answered, so this wait orders
        // the checks that follow.
        waitFor { prefs().getString("pref_company_phone", "") == "+380 44 000 00 01" }
        waitFor { prefs().getString("pref_session_token", "")!!.isNotEmpty() }
        assertEquals(Locale.getDefault().language, prefs().getString("pref_language", ""))
        assertEquals("kyiv@company.example", prefs().getString("pref_company_email", ""))
        // Three offices are stored in the database, matching the offices the backend serves.
        assertEquals(3, onIo { WAHApplication.dataBase.officeDao().getAll().blockingGet() }.size)
        val pushToken = prefs().getString("pref_push_token", "")!!
        // The token stored on the device must also have reached the backend's list of push tokens.
        waitFor { Backend.server.crm().pushTokens(null).contains(pushToken) }

        activity.tap<SearchByVinFragment>(R.id.nav_vin)
        activity.tap<OfficesFragment>(R.id.nav_offices)
        activity.tap<AboutFragment>(R.id.nav_about)
        activity.tap<CalculatorFragment>(R.id.nav_calculator)
        shot(activity, "home")

        // pref_is_auth has not been set yet, so the profile tab starts AuthActivity instead of
        // switching tabs.
        activity.bottom_navigation.findViewById<View>(R.id.nav_profile).performClick()
        assertEquals(AuthActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // commit writes synchronously, so the next click already reads the signed-in flag.
        prefs().edit().putBoolean("pref_is_auth", true).commit()
        activity.bottom_navigation.findViewById<View>(R.id.nav_profile).performClick()
        // nextStartedActivity removes the intent it returns, so this call sees the second start
        // rather than the AuthActivity one.
        assertEquals(MyOrdersActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Neither profile click changes the selected tab.
        assertEquals(R.id.nav_calculator, activity.bottom_navigation.selectedItemId)
    }

    @Test
    fun unreadCountShowsOnProfileAndZeroWhenTheCallFails() {
        val phone = "+380671110701"
        // One request with two manager comments is the source of the badge count of 2 below.
        val id = Backend.server.crm().seedRequest(phone, "Ivan", "Kyiv", listOf("Customs"))
        Backend.server.crm().addManagerComment(id, "Documents received")
        Backend.server.crm().addManagerComment(id, "Please call us")
        signIn(phone)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val badge = controller.get().bottom_navigation.getOrCreateBadge(R.id.nav_profile)
        waitFor { badge.isVisible && badge.number == 2 }
        shot(controller.get(), "home-unread")

        // A revoked app token makes the unread call fail, which must reset the badge rather than
        // keep the old count.
        prefs().edit().putString("pref_wah_app_token", "revoked").commit()
        // pause then resume makes the activity ask for the count again with the revoked token.
        controller.pause().resume()
        waitFor { !badge.isVisible }
        assertEquals(0, badge.number)
    }

    /** Runs [work] with every call of the app going through the HTTP proxy at [port] of this machine. */
    private fun behind(port: Int, work: () -> Unit) {
        val before = ProxySelector.getDefault()
        ProxySelector.setDefault(object : ProxySelector() {
            // Every URI is sent to the same local proxy; connectFailed ignores the failure, so the
            // app's own error handling is what gets tested.
            override fun select(uri: URI) = listOf(Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", port)))
            override fun connectFailed(uri: URI, sa: SocketAddress, e: java.io.IOException) {}
        })
        try {
            work()
        } finally {
            // Restored in finally so later tests in the same JVM do not go through the proxy, even
            // when work throws.
            ProxySelector.setDefault(before)
        }
    }

    @Test
    fun sessionCallFailingShowsTheErrorAndStoresNoToken() {
        // A later start, offline: the offices were loaded on the first one. Every call fails to connect.
        prefs().edit().putBoolean("pref_is_loaded_data", true).commit()
        // The socket is bound to a free port and closed at once, so nothing is expected to listen
        // there and each call through the proxy fails to connect.
        behind(ServerSocket(0).use { it.localPort }) {
            val activity = home()
            // The no-connection message must appear somewhere in the window's view tree.
            waitFor { screenTexts(activity.window.decorView).contains(activity.getString(R.string.error_no_internet_connection)) }
            shot(activity, "home-offline")
            // A failed session call leaves the token empty.
            assertEquals("", prefs().getString("pref_session_token", ""))
        }
    }

    @Test
    fun firstStartBehindAProxyAnsweringAnHtmlErrorPageShowsTheServerError() {
        val page = "<html><body><h1>502 Bad Gateway</h1></body></html>".toByteArray()
        val proxy = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Every path gets status 502 with the HTML page; the length sent in the headers equals the
        // bytes then written.
        proxy.createContext("/") { call -> call.sendResponseHeaders(502, page.size.toLong()); call.responseBody.use { it.write(page) } }
        proxy.start()
        val unhandled = mutableListOf<Throwable>()
        // Errors that reach RxJava's global handler are collected here instead of being rethrown,
        // so an error left unhandled shows up in the list.
        RxJavaPlugins.setErrorHandler { unhandled.add(it) }
        try {
            behind(proxy.address.port) {
                val activity = home()
                // A 502 answered with HTML must map to the internal-server-error message, not to
                // the no-connection one.
                waitFor { screenTexts(activity.window.decorView).contains(activity.getString(R.string.error_internal_server_error)) }
                // Session and offices both fail; neither error may be left unhandled.
                runCatching { waitFor(2000) { unhandled.isNotEmpty() } }
                // Comparing with an empty list makes a failure print the unhandled errors
                // themselves.
                assertEquals(listOf<Throwable>(), unhandled)
                assertEquals("", prefs().getString("pref_session_token", ""))
            }
        } finally {
            // Resetting the plugins and stopping the proxy at once keep both from reaching other
            // tests.
            RxJavaPlugins.reset()
            proxy.stop(0)
        }
    }

    @Test
    fun aboutShowsVersionServicesAndOpensTheStudioSite() {
        val activity = home()
        val about = activity.tap<AboutFragment>(R.id.nav_about)
        // The version label shows the app version with a "v" prefix.
        assertEquals("v1.0.0", about.tv_app_version.text.toString())
        val rows = screenTexts(about.ll_service)
        listOf(R.string.about_service_item_calculator, R.string.about_service_item_clearance,
                R.string.about_service_item_vin, R.string.about_service_item_location)
                .forEach { assertTrue(rows.contains(activity.getString(it))) }
        // Exactly four rows, so besides the four expected services no extra row is shown.
        assertEquals(4, about.ll_service.childCount)
        // Scrolling the fragment's root to its own height brings the bottom of the screen into
        // view for the screenshot.
        about.view!!.scrollTo(0, about.view!!.height)
        shot(activity, "about")

        // Tapping the image opens the studio's site through an ACTION_VIEW intent.
        about.img_ideil.performClick()
        val browser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://www.studio.example", browser.dataString)
    }

    @Test
    fun orderPushOpensTheOrderAndRefreshesTheOpenListAndDetail() {
        val phone = "+380671110702"
        val id = Backend.server.crm().seedRequest(phone, "Petro", "Lviv", listOf("Certification"))
        signIn(phone)
        val list = Robolectric.buildActivity(MyOrdersActivity::class.java).setup().get()
        // Settled is required so that the refresh caused by the push below can start and is not
        // swallowed by a refresh still running.
        waitFor { screenTexts(list.window.decorView).contains("\u2116$id") && settled(list) }

        push(mapOf("title" to "Request №$id", "body" to "A new comment", "category" to "ORDER", "id" to id))
        // The ORDER push builds a notification whose content intent opens the order named by its
        // id.
        val opened = lastNotificationIntent()
        assertEquals(OrderDetailActivity::class.java.name, opened.component!!.className)
        assertEquals(id, opened.getStringExtra("bundle_id"))
        // The detail is built from the notification's own intent, as a tap on it would do.
        val detail = Robolectric.buildActivity(OrderDetailActivity::class.java, opened).setup().get()
        waitFor { detail.findViewById<View>(R.id.btn_new_comment).visibility == View.VISIBLE && settled(detail) }

        // The backend changes first, so the second push has new data to refresh to.
        Backend.server.crm().addManagerComment(id, "Your car has arrived")
        Backend.server.crm().setStatus(id, "processing")
        push(mapOf("title" to "Request №$id", "body" to "Your car has arrived", "category" to "ORDER", "id" to id))
        // The stored language is the default "uk" here: the launcher, which sets it, did not run.
        waitFor { screenTexts(detail.window.decorView).contains("В обробці") && settled(detail) }
        val comments = detail.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler_view)
        // RecyclerView only binds items near the visible area, so the list is scrolled to the last
        // comment before its text is looked for.
        comments.scrollToPosition(comments.adapter!!.itemCount - 1)
        waitFor { screenTexts(detail.window.decorView).contains("Your car has arrived") }
        // The same push also refreshes the order list opened earlier.
        waitFor { screenTexts(list.window.decorView).contains("В обробці") }
        shot(detail, "push-order-detail")
    }

    @Test
    fun pushOfAnotherCategoryOpensHome() {
        // The body holds HTML tags.
        push(mapOf("title" to "Spring offer", "body" to "Customs clearance <b>-10%</b>", "category" to "NEWS"))
        val notification = shadowOf(notifications()).allNotifications.last()
        assertEquals("Spring offer", shadowOf(notification).contentTitle.toString())
        // The tags are stripped from the notification text, so the body is rendered as HTML and
        // not shown raw.
        assertEquals("Customs clearance -10%", shadowOf(notification).contentText.toString())
        // Any category other than ORDER, NEWS here, opens the home screen.
        assertEquals(MainActivity::class.java.name, lastNotificationIntent().component!!.className)
    }

    private fun notifications() =
            RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    private fun push(data: Map<String, String>) {
        // The service is created and its message handler called directly with the data map,
        // without going through Firebase delivery.
        Robolectric.buildService(FCMService::class.java).create().get().onMessageReceived(RemoteMessage(data))
    }

    /**
     * The intent stored in the latest notification's PendingIntent is read from its shadow without
     * sending it.
     */
    private fun lastNotificationIntent(): Intent =
            shadowOf(shadowOf(notifications()).allNotifications.last().contentIntent).savedIntent
}
