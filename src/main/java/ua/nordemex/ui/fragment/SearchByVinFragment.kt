/*
 * A screen for entering a VIN and reopening past VIN searches. The presenter is attached when the
 * fragment is built and detached in onDetach. On each resume it is asked for history and answers
 * with either showVinSearchHistory or showEmptyHistory. A tap on search hands control to the
 * presenter, which reads vinCode() and calls back into openResultPage, the loading methods or the
 * error methods. Both a new search and a tap on a history row open SearchByVinResultActivity with
 * the VIN under "bundle_vin_code".
 */
package ua.nordemex.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import java.util.ArrayList

import kotlinx.android.synthetic.main.fragment_search_by_vin.*
import kotlinx.android.synthetic.main.list_item_about_service.view.*

import ua.nordemex.R
import ua.nordemex.base.BaseFragment
import ua.nordemex.mvp.contract.VinHistoryContract
import ua.nordemex.mvp.model.db.entity.VinSearchHistory
import ua.nordemex.mvp.presenter.VinHistoryPresenter
import ua.nordemex.ui.activity.SearchByVinResultActivity
import ua.nordemex.ui.adapter.VinHistoryAdapter
import ua.nordemex.utils.DividerItemDecorator
import ua.nordemex.utils.MessageUtils
import ua.nordemex.utils.VIN

class SearchByVinFragment : BaseFragment(), VinHistoryContract.View {

    private val presenter = VinHistoryPresenter()
    /**
     * Starts with an empty list and is filled only through setNewData in showVinSearchHistory.
     */
    private val adapter by lazy {
        VinHistoryAdapter(ArrayList())
    }

    /**
     * Attaching in init means the presenter already holds this view before initView or onResume
     * runs.
     */
    init {
        presenter.attachView(this)
    }

    override fun initView() {
        initRecyclerView()
        initInputVin()

        btn_search.setOnClickListener {
            presenter.searchByVin()
        }
    }

    /**
     * Shows history and hides the hint card; showEmptyHistory does the reverse and rebuilds the
     * hint rows.
     */
    override fun showVinSearchHistory(list: List<VinSearchHistory>) {
        card_vin_hint.visibility = View.GONE
        card_history.visibility = View.VISIBLE
        adapter.setNewData(list)
    }

    override fun showEmptyHistory() {
        card_history.visibility = View.GONE
        initServicesItems()
    }

    override fun loadData(savedInstanceState: Bundle?) {
        // Do nothing
    }

    override fun layoutId(): Int = R.layout.fragment_search_by_vin

    override fun vinCode(): String = edt_vin_code.text.toString()

    override fun openResultPage(vin: String) {
        // Clearing the field fires the text watcher, which disables the search button again before
        // the result screen opens.
        edt_vin_code.setText("")
        val intent = Intent(activity, SearchByVinResultActivity::class.java)
        intent.putExtra("bundle_vin_code", vin)
        startActivity(intent)
    }

    override fun showLoading() {
        progressDialog.show()
    }

    override fun hideLoading() {
        progressDialog.dismiss()
    }

    override fun errorInternetConnection() {
        MessageUtils.snack(activity!!, R.string.error_no_internet_connection)
    }

    /**
     * A blank or null message falls back to the generic server error text with the code appended,
     * so code 500 shows that text followed by ": 500".
     */
    override fun errorServerConnection(code: Int, message: String?) {
        if (!message.isNullOrBlank()) {
            MessageUtils.snack(requireActivity(), message)
        } else {
            MessageUtils.snack(requireActivity(), getString(R.string.error_internal_server_error) +": $code")
        }
    }

    /**
     * Runs on every resume, so returning from the result screen reloads the list.
     */
    override fun onResume() {
        super.onResume()
        presenter.listVinSearchHistory()
    }

    override fun onDetach() {
        super.onDetach()
        presenter.detachView()
    }

    private fun initRecyclerView() {
        val divider = ContextCompat.getDrawable(activity!!, R.drawable.divider)
        val itemDecorator = DividerItemDecorator(divider)
        recycler_view.layoutManager = LinearLayoutManager(activity!!)
        recycler_view.addItemDecoration(itemDecorator)
        recycler_view.adapter = adapter
        // Uses the same VIN key as openResultPage and adds "bundle_vin_is_history" set to true,
        // which marks the search as coming from history.
        adapter.setOnItemClickListener { _, _, position ->
            val intent = Intent(activity, SearchByVinResultActivity::class.java)
            val item = adapter.getItem(position)
            intent.putExtra("bundle_vin_code", item?.vin)
            intent.putExtra("bundle_vin_is_history", true)
            startActivity(intent)
        }
    }

    private fun initInputVin() {
        // The AllCaps filter upper-cases typed text before the watcher reads it.
        edt_vin_code.filters = arrayOf<InputFilter>(InputFilter.AllCaps())

        img_hint_name.setOnClickListener {
            edt_vin_code.setText("")
        }

        edt_vin_code.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Do nothing
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Do nothing
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Reads the field rather than s, and trims it, so input made only of spaces hides
                // the clear icon and fails validation.
                val vin = edt_vin_code.text.toString().trim()

                if (vin.isNotBlank()) {
                    img_hint_name.visibility = View.VISIBLE
                    img_hint_name.setImageResource(R.drawable.ic_close)
                } else {
                    img_hint_name.visibility = View.INVISIBLE
                }

                checkVin(vin)
            }
        })
        // Sets the button state for any text already in the field before the first edit happens.
        checkVin(edt_vin_code.text.toString().trim())
    }

    private fun initServicesItems() {
        card_vin_hint.visibility = View.VISIBLE
        val count = ll_hints.childCount
        // showEmptyHistory can run on every resume, so old rows are removed first; otherwise the
        // four hint rows would pile up.
        if (count > 0) {
            ll_hints.removeAllViews()
        }
        ll_hints.addView(createServiceView(R.string.about_service_item_calculator))
        ll_hints.addView(createServiceView(R.string.about_service_item_clearance))
        ll_hints.addView(createServiceView(R.string.about_service_item_vin))
        ll_hints.addView(createServiceView(R.string.about_service_item_location))
    }

    private fun createServiceView(titleRes: Int): View {
        val view = LayoutInflater.from(activity).inflate(R.layout.list_item_about_service, null, false)
        view.title.text = resources.getString(titleRes)
        return view
    }

    /**
     * The only place the button's enabled state is set, and its background is swapped to match.
     */
    private fun checkVin(vin: String) {
        if (VIN.isVinValid(vin)) {
            btn_search.isEnabled = true
            btn_search.setBackgroundResource(R.drawable.button_primary_active)
        } else {
            btn_search.isEnabled = false
            btn_search.setBackgroundResource(R.drawable.button_primary_inactive)
        }
    }

    companion object {
        fun newInstance(): SearchByVinFragment {
            return SearchByVinFragment()
        }
    }
}
