/*
 * Starts MainActivity under Robolectric, waits until the calculator fragment fills the container
 * and a session token is stored in preferences, saves a screenshot named start, and checks that
 * the calculator item is selected in the bottom navigation.
 */
package ua.nordemex

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import kotlinx.android.synthetic.main.activity_main.*
import ua.nordemex.ui.activity.MainActivity
import ua.nordemex.ui.fragment.CalculatorFragment

/** The README's start: the launcher against the backend stand-in, its first screen saved to target/start.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    @Test
    fun launcherShowsHomeWithTabs() {
        // Reading Backend.server initializes that object before the activity is built.
        Backend.server
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { activity.supportFragmentManager.findFragmentById(R.id.container) is CalculatorFragment }
        // This check runs after the fragment check, so the screenshot is taken only once the
        // session exists too.
        waitFor { prefs().getString("pref_session_token", "")!!.isNotEmpty() }
        shot(activity, "start")
        assertEquals(R.id.nav_calculator, activity.bottom_navigation.selectedItemId)
    }
}
