/*
 * Same fields as Department plus an isActive flag, which defaults to false.
 */
package ua.nordemex.mvp.model.entity.vo

data class DepartmentService(var title: String? = null,
                             var imageIdResource: Int = 0,
                             var address: String? = null,
                             var isActive: Boolean = false)
