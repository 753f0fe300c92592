/*
 * Shows the answer one VIN provider gave for the VIN in the host activity's intent, as read back
 * from the search history store. loadData picks the provider from the fragment arguments and
 * fetches the history row through VinHistoryRepository. It parses that provider's stored JSON with
 * Gson into ProviderData and fills the shared VinResultAdapter with one or more VinResult blocks.
 * A code other than "200", or an empty payload, switches to an empty view that shows the page's
 * 1-based position. Both refresh gestures only close their indicator after a delay and never
 * reload.
 */
package ua.nordemex.ui.fragment

import android.os.Bundle
import android.util.Log

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.fragment_list.*

import ua.nordemex.R
import ua.nordemex.base.BaseActivity
import ua.nordemex.base.BaseFragment
import ua.nordemex.mvp.model.db.entity.VinSearchHistory
import ua.nordemex.mvp.model.entity.dto.vin.ProviderData
import ua.nordemex.mvp.model.entity.dto.vin.VinProvider
import ua.nordemex.mvp.model.entity.dto.vin.VindecoderBase
import ua.nordemex.mvp.model.entity.vo.VinResult
import ua.nordemex.mvp.model.repository.VinHistoryRepository
import ua.nordemex.ui.adapter.VinResultAdapter
import ua.nordemex.ui.custom.EmptyViewHelper
import ua.nordemex.ui.custom.WahPullToRefresh

class SearchVinResultFragment : BaseFragment() {

    private val TAG = "SearchVinResultFragment"

    companion object {

        /**
         * Builds the fragment with its two arguments, which loadData and showEmptyResult read back
         * by the same keys.
         */
        fun newInstance(type: VinProvider, position: Int) =
                SearchVinResultFragment().apply {
                    arguments = Bundle().apply {
                        putSerializable("bundle_vin_base_type", type)
                        // Stored one higher than the zero-based page index, so page 0 is shown as
                        // 1 in the empty message.
                        putInt("bundle_vin_page_position", position + 1)
                    }
                }
    }

    /**
     * ProviderData.code is compared as a string, so a numeric 200 in another type would not match.
     */
    private val OK = "200"
    private val NOT_FOUND = "404"
    /**
     * One adapter, starting from an empty mutable list, is shared by every branch; setNewData
     * replaces its whole content.
     */
    private val adapter by lazy { VinResultAdapter(mutableListOf()) }

    override fun layoutId(): Int = R.layout.fragment_list

    override fun initView() {
        initRefreshView()
        initRecyclerView()
    }

    override fun loadData(savedInstanceState: Bundle?) {
        // Expects the provider argument that newInstance sets.
        val base = arguments?.getSerializable("bundle_vin_base_type") as VinProvider
        // The VIN comes from the activity's intent, not the fragment arguments, so every provider
        // page in that activity reads the same VIN.
        val vin = activity?.intent?.getStringExtra("bundle_vin_code")

        val repo = VinHistoryRepository()

        // With a null or empty VIN nothing is requested, and the list stays empty without the
        // empty view.
        if (!vin.isNullOrEmpty()) {

            val gson = Gson()

            // Without a history row for this VIN, or with a stored answer that fails to read, the
            // empty result is shown.
            repo.getItemByVin(vin).subscribe(Consumer<VinSearchHistory> { history ->

                when (base) {
                    // The raw response keys are replaced by translated labels before display.
                    VinProvider.EXTERNAL -> {

                        // raw response keys mapped to their translated labels
                        val keys = arrayOf("body", "trans", "model",
                                "engine_number", "engine", "color",
                                "vin", "month", "year")
                        // The string array must hold at least nine entries, in the same order as
                        // keys, or the loop below goes out of bounds.
                        val values = requireActivity().resources.getStringArray(R.array.search_by_vin_result_keys)
                        val labels = HashMap<String, String>()
                        for (i in 0 until keys.size) {
                            labels[keys[i]] = values[i]
                        }

                        // A null external answer leaves the list as it was.
                        if (history.external != null) {
                            // The anonymous TypeToken subclass keeps the generic arguments at
                            // runtime, so Gson builds a Map<String, String> for data.
                            val type = object : TypeToken<ProviderData<Map<String, String>>>() {}.type
                            val data = gson.fromJson<ProviderData<Map<String, String>>>(history.external, type)

                            // A response with no code is an empty result, as in the ELCAT branch.
                            if (data.code == OK) {
                                val info = data.data
                                if (!info.isNullOrEmpty()) {
                                    // A HashMap does not keep response order; for example,
                                    // {"year": "2015"} becomes {label for year: "2015"}.
                                    val labelledInfo = HashMap<String, String>()
                                    info.forEach {
                                        // A key that is not one of the nine above keeps its own name
                                        // as its label.
                                        labelledInfo[labels[it.key] ?: it.key] = it.value
                                    }

                                    val list = mutableListOf<VinResult>()
                                    // All fields go into one block headed by the
                                    // search_by_vin_result_block string.
                                    list.add(VinResult(getString(R.string.search_by_vin_result_block), labelledInfo))
                                    adapter.setNewData(list)
                                } else {
                                    showEmptyResult()
                                }
                            } else {
                                showEmptyResult()
                            }

                            Log.i(TAG, " External = ${history.external}")
                        }
                    }
                    // Same parsing as EXTERNAL, but the map is shown with its raw keys.
                    VinProvider.ELCAT -> {

                        if (history.elcat != null) {
                            val type = object : TypeToken<ProviderData<Map<String, String>>>() {}.type
                            val data = gson.fromJson<ProviderData<Map<String, String>>>(history.elcat, type)

                            if (data.code == OK) {
                                val info = data.data
                                if (!info.isNullOrEmpty()) {
                                    val list = mutableListOf<VinResult>()
                                    list.add(VinResult(getString(R.string.search_by_vin_result_block), info))
                                    adapter.setNewData(list)
                                } else {
                                    showEmptyResult()
                                }
                            } else {
                                showEmptyResult()
                            }

                            Log.i(TAG, " Elcat = ${history.elcat}")
                        } else {
                            // Only this branch reacts to a missing answer, by replaying the
                            // refresh layout's layout animation instead of showing the empty view.
                            refresh_layout.startLayoutAnimation()
                        }
                    }
                    VinProvider.VINDECODER -> {

                        if (history.vindecoder != null) {

                            // Here data is a VindecoderBase, whose own data map holds named
                            // sections.
                            val type = object : TypeToken<ProviderData<VindecoderBase>>() {}.type
                            val data = gson.fromJson<ProviderData<VindecoderBase>>(history.vindecoder, type)

                            if (data.code == OK) {
                                val vindecoderBase = data.data
                                // The safe call lets a missing data object count as no sections.
                                val sections = vindecoderBase?.data
                                if (!sections.isNullOrEmpty()) {
                                    val list = mutableListOf<VinResult>()
                                    // Each section becomes its own block, titled by its key;
                                    // sections "Engine" and "Body" give two blocks in map
                                    // iteration order.
                                    sections.forEach {
                                        list.add(VinResult(it.key, it.value))
                                    }
                                    adapter.setNewData(list)
                                } else {
                                    showEmptyResult()
                                }
                            } else {
                                showEmptyResult()
                            }

                            Log.i(TAG, " Vindecoder = ${history.vindecoder}")
                        }
                    }
                    VinProvider.CARINFO -> {

                        if (history.carinfo != null) {

                            // CARINFO answers are read in the same VindecoderBase shape as
                            // VINDECODER.
                            val type = object : TypeToken<ProviderData<VindecoderBase>>() {}.type
                            val data = gson.fromJson<ProviderData<VindecoderBase>>(history.carinfo, type)

                            if (data.code == OK) {
                                val vindecoderBase = data.data
                                val sections = vindecoderBase?.data
                                if (!sections.isNullOrEmpty()) {
                                    val list = mutableListOf<VinResult>()
                                    sections.forEach {
                                        list.add(VinResult(it.key, it.value))
                                    }
                                    adapter.setNewData(list)
                                } else {
                                    showEmptyResult()
                                }
                            } else {
                                showEmptyResult()
                            }

                            Log.i(TAG, " Carinfo = ${history.carinfo}")
                        }
                    }
                }
            }, Consumer<Throwable> { showEmptyResult() })
        }
    }

    /**
     * Clears the list first, so the empty view replaces any earlier result.
     */
    private fun showEmptyResult() {
        adapter.setNewData(listOf<VinResult>())
        // getInt gives 0 for a missing key; the value is null only when arguments are null, which
        // the !! below turns into an exception.
        val position: Int? = arguments?.getInt("bundle_vin_page_position")
        val msg = getString(R.string.search_by_vin_empty)
        // The host activity must be a BaseActivity. Kotlin's replaceFirst with string arguments is
        // literal, so the first "$1!" in the message becomes the page number, for example "2" for
        // the second page.
        adapter.emptyView = EmptyViewHelper(activity as BaseActivity)
                .view(msg.replaceFirst("$1!", position!!.toString()), R.drawable.ic_cloud)
    }

    private fun initRefreshView() {

        // The custom pull header needs a non-null activity, so this runs only while the fragment
        // is attached.
        refresh_layout.setRefreshHeader(WahPullToRefresh(activity!!))
        refresh_layout.setHeaderHeight(50f)

        refresh_layout.setOnMultiPurposeListener(object : SimpleMultiPurposeListener() {
            override fun onHeaderMoving(header: RefreshHeader?, isDragging: Boolean, percent: Float, offset: Int, headerHeight: Int, maxDragHeight: Int) {
            }

            // Nothing is reloaded; the spinner just closes after 3000 ms.
            override fun onRefresh(refreshLayout: RefreshLayout) {
                refreshLayout.finishRefresh(3000)

            }

            // Load-more likewise loads nothing and closes after 2000 ms.
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                refreshLayout.finishLoadMore(2000)

            }
        })
    }

    private fun initRecyclerView() {
        // The default LinearLayoutManager lays the result blocks out in a vertical list.
        recycler_view.layoutManager = LinearLayoutManager(activity)
        recycler_view.adapter = adapter
    }
}
