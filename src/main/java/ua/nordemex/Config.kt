package ua.nordemex

class Config {

    companion object {
        /** url to main service; the system property nordemex.url.wah replaces it when set */
        val BASE_URL_WAH = System.getProperty("nordemex.url.wah") ?: "https://main-service.example"
        /**
         * The trailing slash keeps relative paths resolving beneath the base URL.
         */
        val API_WAH = "$BASE_URL_WAH/"
        /** url to exchange service; the system property nordemex.url.w24 replaces it when set */
        private val BASE_URL_W24 = System.getProperty("nordemex.url.w24") ?: "https://exchange-service.example"
        val API_W24 = "$BASE_URL_W24/api/v3/"
        /**
         * Same host as API_W24, but an older path.
         */
        val API_W24_OLD = "$BASE_URL_W24/ru/api2/"
        const val BASE_URL_W24_STAGE = "https://stage.exchange-service.example"

        const val APP_ID = "APP_ID_PLACEHOLDER"
        const val APP_KEY = "APP_KEY_PLACEHOLDER"

        /**
         * Z yields an offset without a colon, like +0200; 'T' is a literal.
         */
        const val TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ"

        const val LANGUAGE_UK = "uk"
        const val LANGUAGE_RU = "ru"
        const val LANGUAGE_ENG = "en"

        /** notification channel id */
        const val NOTIFICATION_CHANNEL_ID = "ua.nordemex.channel"
        /** notification channel name */
        const val NOTIFICATION_CHANNEL_NAME = "notifications"
        /** notification channel id upload */
        const val NOTIFICATION_UPLOAD_CHANNEL_ID = "ua.nordemex.channel.upload"
    }
}
