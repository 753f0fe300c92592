/*
 * Declares the home screen: the view shows an unread count and initialisation and push results,
 * and the presenter initialises the app and refreshes on resume.
 */
package ua.nordemex.mvp.contract

import ua.nordemex.base.IBaseView
import ua.nordemex.base.IPresenter

interface HomeContract {

    interface View : IBaseView {

        fun showUnread(count: Int = 0)
        fun successAppInit()
        fun errorAppInit()
        fun successPushSubscribe()
    }

    interface Presenter : IPresenter<HomeContract.View> {
        fun onResume()
        fun initApp()
    }
}
