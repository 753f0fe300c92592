/*
 * Reads DeliveryFromUsaDestination records from the app database as RxJava streams and writes them
 * back in the background. Each read wraps the DAO query with toObservable, runs it on the io
 * scheduler and delivers results on the Android main thread, so subscribers can update views
 * directly. Each write builds its own Observable, subscribes at once on io and only logs on
 * success.
 */
package ua.nordemex.mvp.model.repository

import android.util.Log

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import ua.nordemex.WAHApplication
import ua.nordemex.mvp.model.db.dao.CalculationDao
import ua.nordemex.mvp.model.entity.dto.usa_destinations.DeliveryFromUsaDestination

class CalculatorRepository {

    private val TAG = "CalculatorRepository"

    private val calcDao: CalculationDao = WAHApplication.dataBase.calculationDao()

    fun getItemById(id: String): Observable<DeliveryFromUsaDestination> {
        return calcDao.getItemById(id)
                .toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun getAll(): Observable<List<DeliveryFromUsaDestination>> {
        return calcDao.getAll()
                .toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Callers get no completion signal, so a read issued right after this may run before the row
     * is stored.
     */
    fun insert(destination: DeliveryFromUsaDestination) {
        Observable.fromCallable { calcDao.insert(destination) }
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe {
                    Log.i(TAG, "Inserted ${destination.title} in DB...")
                }
    }

    fun insertList(dests: List<DeliveryFromUsaDestination>) {
        Observable.fromCallable { calcDao.insertAll(dests) }
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe {
                    Log.i(TAG, "Inserted list in DB...")
                }
    }
}
