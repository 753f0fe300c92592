/*
 * Flattens a destination map into a list of its values, in key-iteration order.
 */
package ua.nordemex.mvp.model.entity.dto.usa_destinations

fun mapToArr(map: Map<String, DeliveryFromUsaDestination>): List<DeliveryFromUsaDestination>{
    val array = ArrayList<DeliveryFromUsaDestination>()
    map.keys.forEach {
        array.add(map[it]!!)
    }

    return array
}
