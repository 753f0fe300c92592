/*
 * Runs VIN tab tests under Robolectric: each test opens MainActivity on the VIN tab, either
 * searches through the UI or seeds Room history rows, then opens SearchByVinResultActivity and
 * reads the texts of its three provider tabs. The helpers vinTab, search, open and page run in
 * that order. vinTab, search and the history test go through the shared launcher field. History
 * lives in Room, which is wiped before each test, and the session token lives in preferences under
 * pref_session_token.
 */
package ua.nordemex

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.activity_vin_search_result.*
import kotlinx.android.synthetic.main.fragment_search_by_vin.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import ua.nordemex.mvp.model.db.entity.VinSearchHistory
import ua.nordemex.ui.activity.MainActivity
import ua.nordemex.ui.activity.SearchByVinResultActivity
import ua.nordemex.ui.adapter.VinResultAdapter
import ua.nordemex.ui.fragment.SearchByVinFragment
import ua.nordemex.ui.fragment.SearchVinResultFragment

/** Issue 9: VIN search, its result tabs, and the search history. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class VinJobsTest {

    /**
     * Set only by vinTab, so home is usable only after vinTab has run; the stored-answers test
     * never calls it.
     */
    private lateinit var launcher: ActivityController<MainActivity>
    private val home get() = launcher.get()

    @Before
    fun clearHistory() {
        Backend.server
        // Wiping every table keeps history rows stored by one test out of the next test's list.
        onIo { WAHApplication.dataBase.clearAllTables() }
    }

    /** The launcher with its session, on the VIN tab. */
    private fun vinTab(): SearchByVinFragment {
        launcher = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The tab is opened only once a session token is stored, so a search always has a session
        // behind it.
        waitFor { prefs().getString("pref_session_token", "")!!.isNotEmpty() }
        home.bottom_navigation.findViewById<View>(R.id.nav_vin).performClick()
        // Waits for the fragment's view as well, because callers read its widgets right away.
        waitFor { (home.supportFragmentManager.findFragmentById(R.id.container) as? SearchByVinFragment)?.view != null }
        return home.supportFragmentManager.findFragmentById(R.id.container) as SearchByVinFragment
    }

    /** Types the VIN, taps Search and follows to the result screen once the search has ended. */
    private fun search(tab: SearchByVinFragment, vin: String): SearchByVinResultActivity {
        tab.edt_vin_code.setText(vin)
        // Search is enabled only for a valid VIN; asserting it here makes a bad VIN fail before
        // the click rather than start nothing.
        assertTrue(tab.btn_search.isEnabled)
        tab.btn_search.performClick()
        val next = nextStarted(home)
        // The VIN reaches the result screen only as the bundle_vin_code extra.
        assertEquals(vin, next.getStringExtra("bundle_vin_code"))
        return open(next)
    }

    private fun open(intent: Intent): SearchByVinResultActivity =
            Robolectric.buildActivity(SearchByVinResultActivity::class.java, intent).setup().get()

    /** The texts of the result tab at [position] once it has rendered its list or its empty state. */
    private fun page(result: SearchByVinResultActivity, position: Int): List<String> {
        result.tab_layout.getTabAt(position)!!.view.performClick()
        // Tabs count from 0 but each fragment's page argument counts from 1, so tab 2 pairs with
        // the fragment whose argument is 3.
        val fragment = result.supportFragmentManager.fragments.filterIsInstance<SearchVinResultFragment>()
                .first { it.arguments!!.getInt("bundle_vin_page_position") == position + 1 }
        // The pager's smooth scroll advances when it is drawn, which the test host does not do by itself.
        waitFor {
            result.view_pager.computeScroll()
            // The page is ready when it shows text and the pager has scrolled whole pages: for
            // position 2 in a 1080-pixel-wide pager, scrollX must reach 2160.
            screenTexts(fragment.view!!).isNotEmpty() && result.view_pager.scrollX == position * result.view_pager.width
        }
        return screenTexts(fragment.view!!)
    }

    @Test
    fun searchStoresTheAnswerAndShowsEachProvidersSectionsThenListsIt() {
        val vin = "WVWZZZ1KZAW000901"
        val tab = vinTab()
        val result = search(tab, vin)
        // The three titles in this order are what page indexes 0 to 2 rely on.
        assertEquals(listOf("Carinfo", "VIN Decoder", "Elcat"), (0 until 3).map { result.tab_layout.getTabAt(it)!!.text.toString() })

        val carinfo = page(result, 0)
        assertTrue(carinfo.containsAll(listOf("Vehicle", "Make", "Volkswagen", "Production", "Serial number", "000901")))
        shot(result, "vin-result-carinfo")
        // A section's row, recycled for the next section, shows only that section's info rows.
        val list = result.supportFragmentManager.fragments.filterIsInstance<SearchVinResultFragment>()
                .first { it.arguments!!.getInt("bundle_vin_page_position") == 1 }.view!!.findViewById<RecyclerView>(R.id.recycler_view)
        val sections = list.adapter as VinResultAdapter
        // Binding one holder to section 0 and then section 1 reproduces recycling; the child count
        // must match section 1's info size, so rows left over from section 0 would fail it.
        val holder = sections.createViewHolder(list, sections.getItemViewType(0))
        sections.bindViewHolder(holder, 0)
        sections.bindViewHolder(holder, 1)
        assertEquals(sections.data[1].info!!.size, holder.getView<LinearLayout>(R.id.ll_section_info).childCount)
        assertTrue(page(result, 1).containsAll(listOf("WMI", "VDS", "VIS", "Europe")))
        // The stand-in answers "pending" first: the search repeats until elcat has its data.
        val elcat = page(result, 2)
        assertTrue(elcat.containsAll(listOf("Make", "Volkswagen", "Serial number", "000901")))
        assertFalse(elcat.contains("pending"))
        shot(result, "vin-result-elcat")

        // Reads the history row back by VIN; with no row the Single fails with
        // EmptyResultSetException and blockingGet throws.
        val row = onIo { WAHApplication.dataBase.vinSearchHistoryDao().getItemByVin(vin).blockingGet() }
        assertEquals("Volkswagen", row.brand)
        assertEquals("", tab.edt_vin_code.text.toString())
        // History is checked only after the launcher is paused and resumed.
        launcher.pause().resume()
        waitFor { tab.card_history.visibility == View.VISIBLE }
        // A history entry shows the brand upper-cased above its VIN, and the hint card hides once
        // there is history.
        assertEquals(listOf("VOLKSWAGEN", vin), screenTexts(tab.recycler_view))
        assertEquals(View.GONE, tab.card_vin_hint.visibility)
    }

    @Test
    fun historyListsTheFourNewestAndReopensOneFromRoom() {
        val tab = vinTab()
        waitFor { tab.card_vin_hint.visibility == View.VISIBLE }
        // With no history the hint card lists four hints and the history card is hidden.
        assertEquals(4, tab.ll_hints.childCount)
        assertEquals(View.GONE, tab.card_history.visibility)
        shot(home, "vin-no-history")

        // The stored answer's make differs from what a new search would return, so seeing it
        // proves the stored answer was shown.
        val stored = """{"code":"200","message":"OK","data":{"code":"X","data":{"Vehicle":{"Make":"Stored make"}}}}"""
        onIo {
            (1..5).forEach {
                // Five rows with times 1000 to 5000; only the four newest are listed, newest
                // first, so row 1 is left out.
                WAHApplication.dataBase.vinSearchHistoryDao().insert(VinSearchHistory("JTDBR32E00000000$it",
                        "Toyota $it", false, null, stored, null, stored, 1000L * it))
            }
        }
        launcher.pause().resume()
        waitFor { tab.card_history.visibility == View.VISIBLE }
        // 5 downTo 2 gives TOYOTA 5 and its VIN, then 4, 3 and 2 in turn.
        assertEquals((5 downTo 2).flatMap { listOf("TOYOTA $it", "JTDBR32E00000000$it") }, screenTexts(tab.recycler_view))
        assertEquals(View.GONE, tab.card_vin_hint.visibility)
        shot(home, "vin-history")

        // Adapter position 1 is the second-newest row, the VIN ending in 4.
        tab.recycler_view.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val intent = shadowOf(home).nextStartedActivity
        assertEquals("JTDBR32E000000004", intent.getStringExtra("bundle_vin_code"))
        // The stored answer, not a new search: the stand-in would decode this VIN as "Toyota".
        assertTrue(page(open(intent), 0).containsAll(listOf("Vehicle", "Make", "Stored make")))
    }

    @Test
    fun storedAnswersWithoutCodeOrCutShortShowTheEmptyState() {
        val vin = "JTDBR32E000000006"
        onIo {
            // The first stored answer has no code field and the second is JSON cut off mid-object;
            // both must give the empty state.
            WAHApplication.dataBase.vinSearchHistoryDao().insert(VinSearchHistory(vin, "Toyota", false, null,
                    """{"message":"OK","data":{"code":"X","data":{"Vehicle":{"Make":"Toyota"}}}}""", null, """{"code":"200","data":{""", 1000L))
        }
        // Built straight from an intent carrying only the VIN, so the screen must take its answers
        // from Room.
        val result = open(Intent(RuntimeEnvironment.getApplication(), SearchByVinResultActivity::class.java).putExtra("bundle_vin_code", vin))
        // The empty-state text names the source by its 1-based page number.
        assertEquals(listOf("Nothing found in source 1"), page(result, 0))
        assertEquals(listOf("Nothing found in source 2"), page(result, 1))
    }

    @Test
    fun invalidVinKeepsSearchDisabled() {
        val tab = vinTab()
        // Rejected in turn: 16 characters, a letter O, which VINs never use, and a hyphen.
        listOf("WVWZZZ1KZAW00090", "WVWZZZ1KZAW00090O", "WVWZZZ1KZAW0009-1").forEach {
            tab.edt_vin_code.setText(it)
            assertFalse(it, tab.btn_search.isEnabled)
        }
        tab.edt_vin_code.setText("wvwzzz1kzaw000902")
        // Lower-case input is accepted; vinCode gives it upper-cased.
        assertEquals("WVWZZZ1KZAW000902", tab.vinCode())
        assertTrue(tab.btn_search.isEnabled)
    }

    @Test
    fun expiredSessionGetsANewTokenAndTheRetrySendsIt() {
        val tab = vinTab()
        // The stored token is swapped before the search so the first request carries it; a new
        // token afterwards and Audi on page 0 show that the retry went through.
        prefs().edit().putString("pref_session_token", "expired").commit()
        val result = search(tab, "WAUZZZ8K9BA000903")
        assertNotEquals("expired", prefs().getString("pref_session_token", ""))
        assertTrue(page(result, 0).contains("Audi"))
    }

    @Test
    fun providerWithoutDataShowsEmptyStateWithItsPage() {
        val result = search(vinTab(), "XTA210990Y0000904")
        // This VIN has data only from the second provider: pages 1 and 3 show their empty state,
        // and page 2 lists Unknown.
        assertEquals(listOf("Nothing found in source 1"), page(result, 0))
        assertTrue(page(result, 1).contains("Unknown"))
        assertEquals(listOf("Nothing found in source 3"), page(result, 2))
        shot(result, "vin-result-empty")
    }
}
