/*
 * Contract to attach a view of type V and detach it.
 */
package ua.nordemex.base

interface IPresenter<V: IBaseView> {

    fun attachView(view: V)

    fun detachView()
}
