/*
 * Serves Office rows from the local database the same way: reads run on io and emit on the main
 * thread, and writes run in the background with only a log line on success. Write methods return
 * nothing, so callers cannot wait for them or observe their failure.
 */
package ua.nordemex.mvp.model.repository

import android.util.Log

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import ua.nordemex.WAHApplication
import ua.nordemex.mvp.model.api.wah.WahApiModel
import ua.nordemex.mvp.model.db.dao.OfficeDao
import ua.nordemex.mvp.model.entity.dto.office.Office

class OfficeRepository {

    private val TAG = "OfficeRepository"
    private val wahApi: WahApiModel = WahApiModel()
    private val officeDao: OfficeDao = WAHApplication.dataBase.officeDao()

    fun getItemById(id: String): Observable<Office> {
        return officeDao.getItemById(id)
            .toObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun getAll(): Observable<List<Office>> {
        return officeDao.getAll()
            .toObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun insert(office: Office) {
        Observable.fromCallable { officeDao.insert(office) }
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe {
                Log.i(TAG, "Inserted ${office.title} in DB...")
            }
    }

    /**
     * The whole list is passed to one insertAll call rather than inserted office by office.
     */
    fun insertList(offices: List<Office>) {
        Observable.fromCallable { officeDao.insertAll(offices) }
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe {
                Log.i(TAG, "Inserted list in DB...")
            }
    }
}
