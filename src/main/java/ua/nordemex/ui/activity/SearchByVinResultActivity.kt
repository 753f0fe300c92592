/*
 * Shows the results of a search by VIN code as tabbed pages: a pager adapter supplies the pages,
 * the tab layout mirrors them, and the toolbar's close icon navigates back. A presenter is
 * attached to this activity as its view, and vinCode gives it the VIN from the launching intent.
 * The remaining view callbacks do nothing here.
 */
package ua.nordemex.ui.activity

import android.os.Bundle
import android.view.MenuItem

import kotlinx.android.synthetic.main.activity_vin_search_result.*

import ua.nordemex.R
import ua.nordemex.base.BaseActivity
import ua.nordemex.mvp.contract.VinSearchContract
import ua.nordemex.mvp.model.entity.dto.vin.VinSearchResult
import ua.nordemex.mvp.presenter.VinSearchResultPresenter
import ua.nordemex.ui.adapter.pager.VinResultPageAdapter

/**
 * The activity with result search vin code
 */
class SearchByVinResultActivity : BaseActivity(), VinSearchContract.View {

    private val presenter by lazy { VinSearchResultPresenter() }
    private val adapter by lazy { VinResultPageAdapter(supportFragmentManager, this) }

    /**
     * Runs during construction, so touching presenter here creates it before onCreate.
     */
    init { presenter.attachView(this) }

    override fun layoutId() = R.layout.activity_vin_search_result

    override fun loadData(savedInstanceState: Bundle?) {
        initToolbar()
    }

    override fun initView() {
        initViewPager()
    }

    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        android.R.id.home -> {
            onBackPressed()
            super.onOptionsItemSelected(item)
        }
        else -> super.onOptionsItemSelected(item)
    }

    /**
     * Throws a NullPointerException if the activity was started without the bundle_vin_code extra.
     */
    override fun vinCode(): String = intent.getStringExtra("bundle_vin_code")!!

    override fun showLoading() {}

    private fun initToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_close)
            title = getString(R.string.search_by_vin_result_title)
        }
    }

    private fun initViewPager() {
        with(view_pager) {
            adapter = this@SearchByVinResultActivity.adapter
            // Keeps up to four pages on each side of the current one alive instead of recreating
            // them on swipes.
            offscreenPageLimit = 4
        }
        tab_layout.setupWithViewPager(view_pager)
    }

    override fun showResult(result: VinSearchResult) {}

    override fun errorInternetConnection() {}

    override fun hideLoading() {}

    override fun errorServerConnection(code: Int, message: String?) {}
}
