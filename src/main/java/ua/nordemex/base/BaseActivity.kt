/*
 * Base screen that inflates the layout from layoutId, builds a progress dialog, then calls
 * initView and loadData in that order. Subclasses supply those three hooks. Login state, phone and
 * name are read and written through Preference delegates. fragmentTransaction swaps the shown
 * fragment, skipping a tag that matches the last one committed.
 */
package ua.nordemex.base

import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.transition.Fade
import androidx.transition.Slide
import androidx.transition.TransitionSet
import com.google.android.material.R
import ua.selnovo.gp.ui.custom.TransparentProgressDialog
import ua.nordemex.Constants
import ua.nordemex.utils.Preference

abstract class BaseActivity : AppCompatActivity() {

    lateinit var progressDialog: TransparentProgressDialog
    lateinit var handler: Handler

    /**
     * The JvmName annotations move the property accessors off isAuth and setAuth, so they do not
     * clash on the JVM with the explicit functions below.
     */
    @get:JvmName("isAuthValue") @set:JvmName("setIsAuth") var isAuth by Preference(Constants.PREF_IS_AUTH, false)
    @get:JvmName("userPhone") @set:JvmName("userPhone") var userPhone by Preference(Constants.PREF_PHONE, "")
    @get:JvmName("userName") @set:JvmName("userName") var userName by Preference(Constants.PREF_NAME, "")

    fun isAuth() = isAuth
    fun setAuth(value: Boolean) { isAuth = value }
    fun getUserPhone() = userPhone
    fun setUserPhone(value: String) { userPhone = value }
    fun getUserName() = userName
    fun setUserName(value: String) { userName = value }

    private var fragmentTag = "fragment_selected"

    /**
     * The dialog is created after setContentView and before initView and loadData, so both hooks
     * may use it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId())
        progressDialog = TransparentProgressDialog(this)
        initView()
        loadData(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        val dialog = progressDialog
        if (dialog.isShowing) dialog.dismiss()
    }

    abstract fun layoutId(): Int
    abstract fun initView()
    abstract fun loadData(savedInstanceState: Bundle?)

    fun fragmentTransaction(fragment: Fragment?, tag: String) {
        handler = Handler()
        fragment?.let {
            val enterTransitionSet = TransitionSet()
            enterTransitionSet.addTransition(Slide(android.view.Gravity.BOTTOM))
            enterTransitionSet.addTransition(Fade(Fade.IN))
            enterTransitionSet.setDuration(500)
            fragment.enterTransition = enterTransitionSet

            // fragmentTag only changes inside the posted block, so two calls with a new tag made
            // before it runs both commit.
            if (tag != fragmentTag) {
                handler.postDelayed({
                    fragmentTag = tag
                    supportFragmentManager.beginTransaction()
                            .replace(R.id.container, fragment, tag)
                            .commitNowAllowingStateLoss()
                }, 0)
            }
        }
    }
}
