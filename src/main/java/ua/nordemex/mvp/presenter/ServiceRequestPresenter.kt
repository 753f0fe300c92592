/*
 * Fetches an office's services for a service-request form and submits the request.
 * getOfficeServices reads from OfficeRepository, either by the view's officeId or from the first
 * stored office, and passes the services to showServices. sendServiceRequest builds flat form
 * options from the view's name, phone, office title and selected services, plus an optional code.
 * A token in the response enables auth, and the UNAUTHORIZE, NOT_ACCEPTABLE and RETRY_WITH error
 * codes send the user to phone confirmation.
 */
package ua.nordemex.mvp.presenter

import ua.nordemex.base.BasePresenter
import ua.nordemex.mvp.contract.ServiceRequestContract
import ua.nordemex.mvp.model.api.HttpCode
import ua.nordemex.mvp.model.entity.dto.office.Service
import ua.nordemex.mvp.model.repository.OfficeRepository

class ServiceRequestPresenter : BasePresenter<ServiceRequestContract.View>(), ServiceRequestContract.Presenter {

    private val repository = OfficeRepository()

    override fun getOfficeServices() {
        // With no officeId, the services come from the first office that getAll returns.
        if (this.rootView?.officeId() == null) {
            addSubscription(
                repository
                    .getAll()
                    .subscribe(
                        {
                            // An empty office list leaves the view unchanged.
                            if (it.isNotEmpty()) {
                                val services = it[0].services!!
                                if (services.isNotEmpty()) {
                                    showServices(services)
                                } else {
                                    this.rootView?.showEmptyServices()
                                }
                            }
                        },
                        {
                            this.rootView?.showEmptyServices()
                            handleError(it)
                        }
                    )
            )
        } else {
            addSubscription(
                repository
                    .getItemById(this.rootView?.officeId()!!)
                    .subscribe(
                        {
                            val services = it.services!!
                            if (services.isNotEmpty()) {
                                showServices(services)
                            } else {
                                this.rootView?.showEmptyServices()
                            }
                        },
                        {
                            this.rootView?.showEmptyServices()
                            handleError(it)
                        }
                    )
            )
        }
    }

    /**
     * The first submission is sent without a code.
     */
    fun sendServiceRequest() {
        sendServiceRequest(null)
    }


    /**
     * A non-empty code is added to the options under the "code" key.
     */
    fun sendServiceRequest(code: String?) {
        val services = rootView?.services()
        // The method returns before showing loading when no services are selected.
        if (services.isNullOrEmpty()) {
            return
        }

        this.rootView?.showLoading()

        val options: MutableMap<String, String> = hashMapOf()
        options["client_full_name"] = this.rootView?.name()!!
        options["client_phone"] = this.rootView?.phone()!!
        options["crm_source_slug"] = "zamovlennya-poslugi"
        if (!code.isNullOrEmpty()) {
            options["code"] = code
        }

        // For example, a title "A" with services ["X","Y"] gives entries [0] affiliate=A, [1]
        // service=X and [2] service=Y, each split into [key] and [value] fields.
        val inputData = arrayListOf(
            Pair("affiliate", this.rootView?.officeTitle()!!)
        )
        for (service in services) {
            inputData.add(Pair("service", service))
        }
        inputData.forEachIndexed { index, pair ->
            options["crm_request_input_data[$index][key]"] = pair.first
            options["crm_request_input_data[$index][value]"] = pair.second
        }

        addSubscription(
            w24Api.createRequestWithAuth(options)
                .subscribe(
                    { response ->
                        response?.data?.token?.let {
                            // A returned token is stored, and auth is set before the view is told
                            // of success.
                            setAuth(true)
                            authToken = it
                        }

                        this.rootView?.hideLoading()
                        this.rootView?.successRequest(response?.data?.id)
                    },
                    {
                        // UNAUTHORIZE and NOT_ACCEPTABLE also show an OTP error before phone
                        // confirmation. RETRY_WITH only asks for confirmation, and other codes get
                        // only handleError.
                        when (handleError(it)) {
                            HttpCode.UNAUTHORIZE, HttpCode.NOT_ACCEPTABLE -> {
                                this.rootView?.showErrorOtpCode()
                                this.rootView?.confirmPhone(this.rootView?.phone()!!)
                            }
                            HttpCode.RETRY_WITH -> {
                                this.rootView?.confirmPhone(this.rootView?.phone()!!)
                            }
                            else -> {
                                // ignore
                            }
                        }


                        // Loading is hidden after every error branch.
                        this.rootView?.hideLoading()
                    }
                )
        )
    }

    /**
     * Services are split by isSecondary, and the view receives only the non-secondary list, with
     * its first item marked active. If every service is secondary, nothing is shown.
     */
    private fun showServices(list: List<Service>) {
        val services = arrayListOf<Service>()
        val additionalServices = arrayListOf<Service>()

        for (service in list) {
            if (service.isSecondary!!) {
                additionalServices.add(service)
            } else {
                services.add(service)
            }
        }

        if (services.isNotEmpty()) {
            services[0].setActive(true)
            this.rootView?.showServices(services)
        }
    }

}
