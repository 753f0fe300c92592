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
