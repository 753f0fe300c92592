/*
 * Fetches VIN search results from the W24 API.
 */
package ua.nordemex.mvp.model.repository

import io.reactivex.Observable

import ua.nordemex.WAHApplication
import ua.nordemex.mvp.model.api.w24.W24ApiModel
import ua.nordemex.mvp.model.db.dao.VinHistoryDao
import ua.nordemex.mvp.model.entity.dto.base.Response
import ua.nordemex.mvp.model.entity.dto.vin.VinSearchResult

class VinResultRepository {

    private val api = W24ApiModel()
    private val db: VinHistoryDao = WAHApplication.dataBase.vinSearchHistoryDao()

    /**
     * No schedulers are applied here, so the caller chooses the threads.
     */
    fun fetchFromApi(vin: String): Observable<Response<VinSearchResult>> {
        return api.searchByVin(vin)
    }
}
