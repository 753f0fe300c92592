/*
 * Holds the string keys the app shares: preference keys read and written through Preference
 * delegates, an event name, and bundle keys for passing arguments to fragments. Only the string
 * values matter at run time. Changing a value breaks data stored or passed under the old one,
 * while renaming a constant does not.
 */
package ua.nordemex

class Constants {

    companion object {
        /** for auth */
        const val PREF_IS_LOADED_START_DATA = "pref_is_loaded_data"
        const val PREF_LANGUAGE = "pref_language"
        const val PREF_NAME = "pref_name"
        const val PREF_PHONE = "pref_phone"
        const val PREF_PUSH_TOKEN = "pref_push_token"

        /**
         * The stored key is the value string, not the constant name. The BasePresenter authToken
         * delegate reads and writes under it, so changing this value leaves a saved token under
         * the old key unread.
         */
        const val PREF_AUTH_TOKEN = "pref_wah_app_token"
        /**
         * BaseActivity and BasePresenter both use this key through Preference, so they see the
         * same stored flag.
         */
        const val PREF_IS_AUTH = "pref_is_auth"

        /** update the order list */
        const val EVENT_UPDATE_MY_ORDERS = "event_update_my_orders"

        const val PREF_COMPANY_PHONE = "pref_company_phone"
        const val PREF_COMPANY_EMAIL = "pref_company_email"

        /* For Sended Token to server (PUSH) */
        const val PREF_IS_SENDED_TOKEN_TO_SERVER = "pref_is_sended_token_to_server"
        const val PREF_IS_SUBSCRIBED_TO_PRIVACY_PUSH = "pref_is_subscribed_to_privacy_push"
        const val PREF_SESSION_TOKEN = "pref_session_token"

        /* extras for fragments */
        const val BUNDLE_ID = "bundle_id"
        /**
         * Unlike the other bundle keys, this value has no bundle_ prefix, so sender and receiver
         * must use this exact string.
         */
        const val BUNDLE_PUSH_CATEGORY = "push_category"
        const val BUNDLE_USED_CONDITION = "bundle_used_condition"
        const val BUNDLE_PRAMS_TAGS = "bundle_params_tag"
        const val BUNDLE_PRAMS_UPDATE = "bundle_params_update"
        const val BUNDLE_OFFICE_ID = "bundle_office_id"
        const val BUNDLE_OFFICE_TITLE = "bundle_office_title"
        const val BUNDLE_OFFICE_ADDRESS = "bundle_office_address"
        /**
         * The value string, not the constant name, is the key written into the bundle, so readers
         * must go through this constant.
         */
        const val BUNDLE_CALCULATION_RESULT = "bundle_calcylation_result"
        const val BUNDLE_CAR_IS_NEW = "bundle_car_is_new"
        const val BUNDLE_CAR_YEAR = "bundle_car_year"
        const val BUNDLE_CAR_PRICE = "bundle_car_price"
        const val BUNDLE_CAR_WEIGHT = "bundle_car_weight"
        const val BUNDLE_CAR_TYPE = "bundle_car_type"
        const val BUNDLE_CAR_ELECTRO_TYPE = "bundle_car_electro_type"
        const val BUNDLE_CAR_EURO_1 = "bundle_car_euro_1"
        const val BUNDLE_CAR_PETROL = "bundle_car_petrol"
        const val BUNDLE_CAR_FROM_USA = "bundle_car_from_usa"
        const val BUNDLE_CAR_FROM_USA_DESTINATION = "bundle_car_from_usa_destination"
        const val BUNDLE_CAR_BATTERY_CAPACITY = "bundle_car_battery_capacity"
        const val BUNDLE_CAR_ENGINE_CAPACITY = "bundle_car_engine_capacity"
        const val BUNDLE_CAR_FUEL_TYPE = "bundle_car_fuel_type"
        const val BUNDLE_AUCTION_FEE = "bundle_auction_fee"
        const val BUNDLE_PHONE = "bundle_phone"
        const val BUNDLE_VIN_CODE = "bundle_vin_code"
        const val BUNDLE_VIN_PAGE_POSITION = "bundle_vin_page_position"
        const val BUNDLE_VIN_IS_HISTORY = "bundle_vin_is_history"
        const val BUNDLE_VIN_BASE_TYPE = "bundle_vin_base_type"
        const val BUNDLE_SERVICE_ID = "bundle_service_id"
        const val BUNDLE_SERVICE_TITLE = "bundle_service_title"
        const val BUNDLE_SERVICE_ICON = "bundle_service_icon"
        const val BUNDLE_SERVICE_DESCRIPTION = "bundle_service_description"
        const val BUNDLE_SERVICE_IMAGE = "bundle_service_image"
        const val BUNDLE_SERVICE_TYPE = "bundle_service_type"
        const val BUNDLE_EU_DELIVERY = "bundle_eu_delivery"
    }
}
