package ua.nordemex

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import backend.BackendServer
import org.robolectric.Shadows.shadowOf
import java.io.FileOutputStream
import java.time.Duration

/** The backend stand-in (stubs/server), started once per test JVM; Config reads its URL from the system properties. */
object Backend {
    val server: BackendServer by lazy {
        BackendServer(0).also {
            it.start()
            System.setProperty("nordemex.url.w24", it.baseUrl())
            System.setProperty("nordemex.url.wah", it.baseUrl())
        }
    }
}

/** Runs the main looper (and its clock) until [done] holds, while the app's network threads work. */
fun waitFor(timeoutMs: Long = 15000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out waiting" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(10)
    }
}

/** Draws the activity's window into target/<name>.png (tests with GraphicsMode NATIVE). */
fun shot(activity: Activity, name: String) {
    val v = activity.window.decorView
    val bmp = Bitmap.createBitmap(v.width.coerceAtLeast(1), v.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
    v.draw(Canvas(bmp))
    FileOutputStream("target/$name.png").use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
}

/** The app's preferences file, as utils.Preference stores it. */
fun prefs(): android.content.SharedPreferences =
    org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("wah_preferences", 0)

/** Runs [work] on another thread and returns its result (Room refuses the main thread). */
fun <T> onIo(work: () -> T): T = java.util.concurrent.Executors.newSingleThreadExecutor().let { pool ->
    try { pool.submit(java.util.concurrent.Callable { work() }).get() } finally { pool.shutdown() }
}

/** The texts of all visible TextViews under [view], as shown on screen. */
fun screenTexts(view: android.view.View): List<String> = when {
    view.visibility != android.view.View.VISIBLE -> emptyList()
    view is android.widget.TextView -> listOf(view.text.toString())
    view is android.view.ViewGroup -> (0 until view.childCount).flatMap { screenTexts(view.getChildAt(it)) }
    else -> emptyList()
}

/** Signs [phone] in at the stand-in (register, SMS code, verify) and stores the token as the app does after sign-in. */
fun signIn(phone: String): String {
    val http = okhttp3.OkHttpClient()
    fun post(path: String, vararg form: Pair<String, String>): String {
        val body = okhttp3.FormBody.Builder().apply { form.forEach { add(it.first, it.second) } }.build()
        val request = okhttp3.Request.Builder().url(Backend.server.baseUrl() + path).post(body).build()
        return http.newCall(request).execute().use { it.body!!.string() }
    }
    post("/api/v3/wah/auth/register", "phone" to phone)
    val reply = post("/api/v3/wah/auth/verify", "phone" to phone, "code" to Backend.server.crm().lastCode(phone))
    val token = com.google.gson.JsonParser.parseString(reply).asJsonObject["data"].asJsonObject["token"].asString
    prefs().edit().putString("pref_wah_app_token", token).putBoolean("pref_is_auth", true).putString("pref_phone", phone).commit()
    return token
}

/** The intent of the activity that [from] started next, once it has started one. */
fun nextStarted(from: Activity): android.content.Intent {
    waitFor { shadowOf(from).peekNextStartedActivity() != null }
    return shadowOf(from).nextStartedActivity
}

/** The SMS-code dialog (dialog_confirm_service_by_otp), once it is the latest dialog shown. */
fun otpDialog(): android.app.Dialog {
    waitFor { org.robolectric.shadows.ShadowDialog.getLatestDialog()?.findViewById<android.view.View>(R.id.edt_otp) != null }
    return org.robolectric.shadows.ShadowDialog.getLatestDialog()
}

/** Delivers the last SMS the stand-in sent to [phone] as the SMS Retriever's broadcast. */
fun deliverSms(context: android.content.Context, phone: String) {
    val status = com.google.android.gms.common.api.Status(com.google.android.gms.common.api.CommonStatusCodes.SUCCESS)
    context.sendBroadcast(android.content.Intent(com.google.android.gms.auth.api.phone.SmsRetriever.SMS_RETRIEVED_ACTION)
        .putExtra(com.google.android.gms.auth.api.phone.SmsRetriever.EXTRA_STATUS, status)
        .putExtra(com.google.android.gms.auth.api.phone.SmsRetriever.EXTRA_SMS_MESSAGE, Backend.server.crm().sentSms(phone).last()))
}

/** The input data of request [id] as the stand-in keeps it ("key=value" or "key=value(unit)"), read with the app's token. */
fun requestInput(id: String): List<String> {
    val request = okhttp3.Request.Builder().url("${Backend.server.baseUrl()}/api/v3/crm-requests/$id")
        .header("Authorization", "Bearer " + prefs().getString("pref_wah_app_token", "")).build()
    val body = okhttp3.OkHttpClient().newCall(request).execute().use { it.body!!.string() }
    return com.google.gson.JsonParser.parseString(body).asJsonObject["data"].asJsonObject["crm_request_input_data"].asJsonArray.map {
        val o = it.asJsonObject
        o["key"].asString + "=" + o["value"].asString + if (o["unit"].isJsonNull) "" else "(${o["unit"].asString})"
    }
}
