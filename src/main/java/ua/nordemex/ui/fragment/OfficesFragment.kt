/*
 * Lists offices fetched by a presenter and opens a detail screen for the tapped office. The
 * presenter is created and attached when the fragment is constructed, and it is detached in
 * onDestroy. loadData asks it to fetch, and it answers through the OfficesContract.View callbacks:
 * showOffices fills the list, while emptyOffices and the error callbacks show a snackbar.
 */
package ua.nordemex.ui.fragment

import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import kotlinx.android.synthetic.main.fragment_offices.*

import ua.nordemex.R
import ua.nordemex.base.BaseFragment
import ua.nordemex.mvp.contract.OfficesContract
import ua.nordemex.mvp.model.entity.dto.office.Office
import ua.nordemex.mvp.presenter.OfficesPresenter
import ua.nordemex.ui.activity.OfficeDetailActivity
import ua.nordemex.ui.adapter.DepartmentAdapter
import ua.nordemex.utils.AppUtils
import ua.nordemex.utils.MessageUtils

class OfficesFragment : BaseFragment(), OfficesContract.View {

    private var presenter: OfficesPresenter = OfficesPresenter()
    /**
     * Starts with an empty list, and showOffices later replaces the data.
     */
    private val adapter: DepartmentAdapter by lazy {
        DepartmentAdapter(arrayListOf())
    }

    init {
        presenter.attachView(this)
    }

    override fun layoutId(): Int {
        return R.layout.fragment_offices
    }

    override fun initView() {
        initRecyclerView()
    }

    override fun loadData(savedInstanceState: Bundle?) {
        presenter.fetchOffices()
    }

    override fun onDestroy() {
        super.onDestroy()

        presenter.detachView()
    }

    override fun lang(): String? {
        return AppUtils.getLanguageCode()
    }

    override fun emptyOffices() {
        MessageUtils.snack(activity!!, R.string.empty_department_message)
    }

    override fun showOffices(list: List<Office>) {
        // Removing every header before adding the image keeps exactly one header above the list,
        // however often showOffices is called.
        adapter.removeAllHeaderView()

        val view = layoutInflater.inflate(R.layout.el_office_image, null, false)

        adapter.addHeaderView(view)
        adapter.setNewData(list)
    }

    override fun errorInternetConnection() {
        MessageUtils.snack(activity!!, R.string.error_no_internet_connection)
    }

    override fun errorServerConnection(code: Int, message: String?) {
        // A null or blank message falls back to the generic error text plus the code; for example,
        // code 500 shows that text followed by ": 500".
        if (message.isNullOrBlank()) {
            MessageUtils.snack(requireActivity(), getString(R.string.error_internal_server_error) + ": " + code)
        } else {
            MessageUtils.snack(requireActivity(), message)
        }
    }

    private fun initRecyclerView() {
        recycler_view.layoutManager = LinearLayoutManager(activity)
        recycler_view.adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.getItem(position)
            // requireContext throws if the fragment is no longer attached when the tap arrives.
            OfficeDetailActivity.start(requireContext(), item!!)
        }
    }

    /**
     * The loading callbacks are empty, so no progress indicator is shown while offices load.
     */
    override fun showLoading() {}

    override fun hideLoading() {}

    companion object {
        fun newInstance(): OfficesFragment {
            return OfficesFragment()
        }
    }

}
