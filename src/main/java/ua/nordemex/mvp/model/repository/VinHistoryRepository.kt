/*
 * Stores and reads VIN search history in the local database, running queries on io and delivering
 * results on the main thread. Inserts run in the background without a handle returned to the
 * caller.
 */
package ua.nordemex.mvp.model.repository

import android.util.Log

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import ua.nordemex.WAHApplication
import ua.nordemex.mvp.model.db.dao.VinHistoryDao
import ua.nordemex.mvp.model.db.entity.VinSearchHistory

class VinHistoryRepository {

    private val TAG = "VinHistoryRepository"

    private val vinSearchDao: VinHistoryDao = WAHApplication.dataBase.vinSearchHistoryDao()

    /**
     * Rows are looked up by the VIN string itself; what is emitted when no row matches depends on
     * the DAO's return type.
     */
    fun getItemByVin(vin: String): Observable<VinSearchHistory> {
        return vinSearchDao.getItemByVin(vin)
                .toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun getAll(): Observable<List<VinSearchHistory>> {
        return vinSearchDao.getAll()
                .toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun insert(vinSearch: VinSearchHistory) {
        Observable.fromCallable { vinSearchDao.insert(vinSearch) }
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe {
                    Log.i(TAG, "Inserted ${vinSearch.vin} in DB...")
                }
    }
}
