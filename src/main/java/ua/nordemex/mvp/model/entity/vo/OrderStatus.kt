/*
 * One order status step; its completion and current flags both default to false.
 */
package ua.nordemex.mvp.model.entity.vo

data class OrderStatus(var id: String? = null,
                       var title: String? = null,
                       var isComplete: Boolean = false,
                       var isCurrent: Boolean = false)
