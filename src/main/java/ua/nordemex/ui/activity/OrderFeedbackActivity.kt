/*
 * Shows the order feedback screen: it inflates its layout, makes the toolbar the action bar with a
 * close icon and a title, and goes back when that icon is tapped. loadData does no work here.
 */
package ua.nordemex.ui.activity

import android.os.Bundle
import android.view.MenuItem

import kotlinx.android.synthetic.main.el_order_feedback.*

import ua.nordemex.R
import ua.nordemex.base.BaseActivity

class OrderFeedbackActivity : BaseActivity() {

    override fun layoutId() = R.layout.el_order_feedback

    override fun loadData(savedInstanceState: Bundle?) {

    }

    override fun initView() {
        initToolbar()
    }

    /**
     * The home (close) item triggers back navigation and then still returns the superclass result.
     */
    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        android.R.id.home -> {
            onBackPressed()
            super.onOptionsItemSelected(item)
        }
        else -> super.onOptionsItemSelected(item)
    }

    private fun initToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_close)
            title = getString(R.string.feedback_title)
        }
    }
}
