/*
 * A list row whose item type, fixed at construction, lets a multi-type adapter pick its layout; it
 * can also carry order statuses.
 */
package ua.nordemex.mvp.model.entity.vo

import com.chad.library.adapter.base.entity.MultiItemEntity

class Order : MultiItemEntity {
    private val viewType: Int
    /**
     * Stays an empty list when the single-argument constructor is used.
     */
    var statusList: List<OrderStatus> = ArrayList()

    constructor(type: Int, list: List<OrderStatus>) {
        this.viewType = type
        this.statusList = list
    }

    constructor(type: Int) {
        this.viewType = type
    }

    override fun getItemType(): Int {
        return viewType
    }

    companion object {

        const val TYPE_NEW = 0
        const val TYPE_PROGRESS = 1
    }
}
