package ua.nordemex.base

interface IBaseView {

    fun showLoading()

    fun hideLoading()

    /** show message about error connection */
    fun errorInternetConnection()

    /** show message about error server connection */
    fun errorServerConnection(code: Int, message: String? = null)
}
