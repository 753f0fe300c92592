/*
 * Hosts a bottom navigation that swaps the calculator, VIN search, offices and about fragments.
 * The profile entry instead opens My requests or sign-in, depending on isAuth. It serves as
 * HomeContract.View for a lazily built HomePresenter: loadData attaches the view and calls
 * initApp, onResume forwards to the presenter, and onDestroy detaches it. The presenter calls back
 * into showUnread, which keeps a numbered badge on the profile item. It also calls the loading and
 * error callbacks, which show or dismiss the progress dialog or a snackbar.
 */
package ua.nordemex.ui.activity

import android.os.Bundle
import kotlinx.android.synthetic.main.activity_main.*
import ua.nordemex.R
import ua.nordemex.base.BaseActivity
import ua.nordemex.mvp.contract.HomeContract
import ua.nordemex.mvp.presenter.HomePresenter
import ua.nordemex.ui.fragment.AboutFragment
import ua.nordemex.ui.fragment.CalculatorFragment
import ua.nordemex.ui.fragment.OfficesFragment
import ua.nordemex.ui.fragment.SearchByVinFragment
import ua.nordemex.utils.MessageUtils

class MainActivity : BaseActivity(), HomeContract.View {

    /**
     * Created on first access, then kept for the activity's lifetime.
     */
    private val presenter: HomePresenter by lazy { HomePresenter() }

    override fun layoutId() = R.layout.activity_main

    override fun initView() {
        // Each tap on a tab builds a new fragment through newInstance and passes it, with a fixed
        // tag, to fragmentTransaction. Returning true marks the tapped item as selected.
        bottom_navigation.setOnItemSelectedListener { item ->
            when (item.itemId) {
                R.id.nav_calculator -> fragmentTransaction(CalculatorFragment.newInstance(), "fragment_calculator")
                R.id.nav_vin -> fragmentTransaction(SearchByVinFragment.newInstance(), "fragment_vin")
                R.id.nav_offices -> fragmentTransaction(OfficesFragment.newInstance(), "fragment_offices")
                R.id.nav_about -> fragmentTransaction(AboutFragment.newInstance(), "fragment_about")
                R.id.nav_profile -> {
                    // Profile opens its own screen, so it never becomes the selected tab.
                    if (isAuth) MyOrdersActivity.start(this) else AuthActivity.start(this)
                    return@setOnItemSelectedListener false
                }
            }
            true
        }
    }

    override fun loadData(savedInstanceState: Bundle?) {
        // The view is attached before initApp so that the results of initApp can reach this
        // activity.
        presenter.attachView(this)
        presenter.initApp()
        // After a recreation the fragment manager and the navigation restore the shown tab.
        if (savedInstanceState == null) bottom_navigation.selectedItemId = R.id.nav_calculator
    }

    override fun onResume() {
        super.onResume()
        // Forwarded on every return to this screen, including when a screen opened from the
        // profile entry closes.
        presenter.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detached so the presenter stops calling into a destroyed activity.
        presenter.detachView()
    }

    override fun showUnread(count: Int) {
        // getOrCreateBadge reuses the profile item's badge. For example, a count of 3 shows 3,
        // while a count of 0 hides the badge and only keeps the number.
        val badge = bottom_navigation.getOrCreateBadge(R.id.nav_profile)
        badge.number = count
        badge.isVisible = count > 0
    }

    override fun successAppInit() {}

    // The error itself is already shown through errorServerConnection or errorInternetConnection.
    override fun errorAppInit() {}

    override fun successPushSubscribe() {}

    override fun showLoading() {
        progressDialog.show()
    }

    override fun hideLoading() {
        progressDialog.dismiss()
    }

    override fun errorInternetConnection() {
        MessageUtils.snack(this, R.string.error_no_internet_connection)
    }

    override fun errorServerConnection(code: Int, message: String?) {
        // A null or blank message, e.g. "  ", falls back to the generic server error text. The
        // code is never shown.
        if (!message.isNullOrBlank()) {
            MessageUtils.snack(this, message)
        } else {
            MessageUtils.snack(this, R.string.error_internal_server_error)
        }
    }
}
