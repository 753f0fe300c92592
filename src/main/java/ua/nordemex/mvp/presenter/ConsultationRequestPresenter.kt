/*
 * Sends a consultation request built from the view's name and phone, a fixed CRM source slug and
 * the view's query parameters, through w24Api.createRequestWithAuth. Each query parameter becomes
 * an indexed key/value pair, and an optional car link is appended after them. On success, any
 * returned token is stored as the auth token and the view receives the created id. A RETRY_WITH
 * error asks the view to confirm the phone, and the overload that takes a code adds it to the
 * data.
 */
package ua.nordemex.mvp.presenter

import ua.nordemex.base.BasePresenter
import ua.nordemex.mvp.contract.ConsultationContract
import ua.nordemex.mvp.model.api.Api
import ua.nordemex.mvp.model.api.HttpCode

class ConsultationRequestPresenter : BasePresenter<ConsultationContract.View>(), ConsultationContract.Presenter {

    fun sendConsultationRequest() {
        sendConsultationRequest(null)
    }

    fun sendConsultationRequest(code: String?) {
        val queryParams = rootView?.params()?.getQueryParams()
        // With a null view or no query parameters nothing is sent and no loading indicator
        // appears.
        if (queryParams.isNullOrEmpty()) return

        rootView?.showLoading()
        val data = HashMap<String, String>()
        data["client_full_name"] = rootView?.name()!!
        data["client_phone"] = rootView?.phone()!!
        data["crm_source_slug"] = "kalkulyator-rozmitnennya"
        if(!code.isNullOrEmpty()){
            data["code"] = code
        }
        // After the loop, i equals the parameter count, so car_link takes the next free slot: with
        // 3 parameters they use indices 0 to 2 and car_link uses 3.
        var i = 0
        val fromUs = rootView?.params()?.getQueryParams()?.get(Api.KEY_FROM_US) == "1"
        rootView?.params()?.getQueryParams()?.forEach {
            data["crm_request_input_data[$i][key]"] = it.key
            data["crm_request_input_data[$i][value]"] = it.value
            // Units are added only when from_us is "1" and the key is the price, auction fee or EU
            // delivery key.
            if(fromUs && arrayOf(Api.KEY_PRICE, Api.KEY_AUCTION_FEE, Api.KEY_EU_DELIVERY).contains(it.key)) {
                data["crm_request_input_data[$i][unit]"] = "USD"
            }

            i++
        }
        if(!rootView?.webLink().isNullOrEmpty()){
            data["crm_request_input_data[$i][key]"] = "car_link"
            data["crm_request_input_data[$i][value]"] = rootView?.webLink()!!
        }

        val subscribe = w24Api
            .createRequestWithAuth(data)
            .subscribe(
                {
                    // Auth state changes only when the response carries a token.
                    it?.data?.token?.let {
                        setAuth(true)
                        authToken = it
                    }
                    rootView?.hideLoading()
                    rootView?.successRequest(it?.data?.id)
                },
                {
                    // Only RETRY_WITH leads to phone confirmation. The loading indicator is hidden
                    // for every error.
                    if (handleError(it) == HttpCode.RETRY_WITH) {
                        rootView?.confirmPhone(rootView?.phone()!!)
                    }
                    rootView?.hideLoading()
                }
            )
        addSubscription(subscribe)
    }
}
