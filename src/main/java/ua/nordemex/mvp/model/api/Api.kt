/*
 * Holds the relative path for adding a comment to a CRM request and the parameter names used by
 * calculator and comment requests.
 */
package ua.nordemex.mvp.model.api

class Api {
    companion object{
        /**
         * The braces mark a path placeholder that Retrofit fills from a parameter named id.
         */
        const val ADD_COMMENT = "crm-requests/{id}/add-comment"

        /**
         * Unlike ADD_COMMENT these are plain vals, so they are not compile-time constants and
         * cannot appear in annotations.
         */
        val KEY_CAR_TYPE = "car_type"
        val KEY_PRICE = "price"
        val KEY_IS_EUR1 = "is_eur1"
        val KEY_FROM_US = "from_us"
        val KEY_USA_DESTINATION = "usa_destination"
        val KEY_YEAR = "year"
        val KEY_MONTH = "month"
        val KEY_IS_NEW = "is_new"
        val KEY_PETROL = "fuel"
        val KEY_ENGINE_CAPACITY = "capacity"
        val KEY_WEIGHT = "weight"
        /**
         * This has the same value as KEY_ENGINE_CAPACITY, so both capacities go out under one
         * parameter name.
         */
        val KEY_BATTERY_CAPACITY = "capacity"
        val KEY_CORTYARD_ID = "cortyard_id"
        val KEY_CONTENT = "content"
        val KEY_AUCTION_FEE = "auction_fee"
        val KEY_EU_DELIVERY = "eu_delivery"
    }
}
