/*
 * Turns failures from network calls into callbacks on an IBaseView and returns a status code to
 * the caller. route(contract, Throwable) sorts the throwable by type. HTTP and upload failures
 * have their body parsed through parseError into an ErrorItem, which route(contract, ErrorItem)
 * hands to the view. Host and socket failures go to errorInternetConnection. HTTP errors from 500
 * up and every UploadError reaching sendHttpErrorToCrashlytics are recorded in Crashlytics.
 */
package ua.nordemex.mvp.model.api.error

import android.util.Log

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.JsonParseException

import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import net.gotev.uploadservice.exceptions.UploadError

import retrofit2.HttpException

import ua.nordemex.base.IBaseView
import ua.nordemex.mvp.model.api.HttpCode

class ErrorRouteHelper {
    companion object {
        private const val TAG = "ErrorRouteHelper"

        /**
         * Only the first error in the list is returned. Null or empty input, a body without
         * errors, or a body that is not JSON, such as an HTML error page, gives null.
         */
        @JvmStatic
        fun parseError(response: String?, code: Int = 0): ErrorItem? = try {
            Gson().fromJson(response, ErrorResponse::class.java)?.errors?.firstOrNull()
        } catch (e: JsonParseException) {
            null
        }

        @JvmStatic
        fun route(contract: IBaseView?, throwable: Throwable?): Int {
            // Returns the HTTP or upload status code when there is one; network failures, other
            // throwables and null all give 0.
            return if (throwable != null) {
                if (throwable is HttpException) {
                    route(
                        contract, parseBodyError(throwable)
                    )
                    sendHttpErrorToCrashlytics(throwable)
                    return throwable.code()
                } else if (throwable is UnknownHostException) {
                    // These four branches do not return, so network failures also fall through to
                    // the log line below and return 0.
                    contract?.errorInternetConnection()
                } else if (throwable is SocketTimeoutException) {
                    contract?.errorInternetConnection()
                } else if (throwable is ConnectException) {
                    contract?.errorInternetConnection()
                } else if (throwable is SocketException) {
                    contract?.errorInternetConnection()
                } else if (throwable is UploadError) {
                    route(
                        contract, parseError(
                            throwable.serverResponse.bodyString, 0
                        )
                    )
                    // The upload status is returned here without logging and without a Crashlytics
                    // call.
                    return throwable.serverResponse.code
                }
                Log.e(TAG, "Handle error: ${throwable.message}")
                0
            } else {
                0
            }
        }

        @JvmStatic
        fun route(contract: IBaseView?, errorItem: ErrorItem?): Unit {
            errorItem?.run {
                // A non-empty first message in the first group of meta.failed overwrites title on
                // the passed item itself, so the view gets that more specific text.
                meta?.failed?.values?.firstOrNull()?.firstOrNull()?.let {
                    if (it.isNotEmpty()) {
                        title = it
                    }
                }
                // Errors with code RETRY_WITH reach no view callback.
                if (code != HttpCode.RETRY_WITH) {
                    contract?.errorServerConnection(code, title)
                }
            }
        }

        private fun parseBodyError(throwable: Throwable?): ErrorItem? {
            if (throwable != null && throwable is HttpException) {
                val body = throwable.response()?.errorBody()
                var errorItem: ErrorItem? = null
                if (body != null) {
                    // string() consumes the error body, so it can be read only once.
                    errorItem = parseError(body.string(), throwable.code())
                }
                // A missing or unparsable body, such as an HTML 502 page, still yields
                // ErrorItem(code = 502, title = null). An item parsed from JSON keeps the code
                // from its own JSON, not the HTTP one.
                return errorItem ?: ErrorItem(code = throwable.code())
            }
            return null
        }

        @JvmStatic
        fun sendHttpErrorToCrashlytics(throwable: Throwable): Unit {
            if (throwable is HttpException) {
                // For example, 503 is recorded and 404 is not.
                if (throwable.code() >= 500) {
                    FirebaseCrashlytics.getInstance().recordException(throwable)
                }
            } else if (throwable is UploadError) {
                FirebaseCrashlytics.getInstance().recordException(throwable)
            }
        }
    }
}
