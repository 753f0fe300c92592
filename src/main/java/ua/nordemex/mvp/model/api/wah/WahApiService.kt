/*
 * Declares the Retrofit endpoints whose base URL is set by whoever builds the proxy. Each call
 * returns an RxJava Observable of the parsed response body.
 */
package ua.nordemex.mvp.model.api.wah

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

import ua.nordemex.mvp.model.entity.dto.base.Response
import ua.nordemex.mvp.model.entity.dto.calculator.Calculation
import ua.nordemex.mvp.model.entity.dto.office.Office

interface WahApiService {

    @GET("/api/PublicData/GetOfficesList")
    fun getOffices(@Query("cultureName") lang: String): Observable<List<Office>>

    /**
     * The parameters go into the query string, not a request body, even though this is a POST.
     */
    @POST("/api/Proxy/CalculateCar")
    fun calculatePrice(@QueryMap params: Map<String, String>): Observable<Response<Calculation>>
}
