/*
 * Names HTTP status codes as compile-time constants, including the non-standard 449 Retry With.
 */
package ua.nordemex.mvp.model.api

class HttpCode {
    companion object {
        const val OK = 200
        const val NOT_ACCEPTABLE = 406
        const val NOT_FOUND = 404
        const val FORBIDDEN = 403
        const val INTERNAL_SERVER_ERROR = 500
        const val UNAUTHORIZE = 401
        const val RETRY_WITH = 449
        const val UNPROCESSABLE_ENTITY = 422
    }
}
