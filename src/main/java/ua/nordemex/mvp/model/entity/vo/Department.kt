/*
 * Mutable holder for a department's title, image resource id and address, all with defaults.
 */
package ua.nordemex.mvp.model.entity.vo

data class Department(var title: String? = null,
                      var imageIdResource: Int = 0,
                      var address: String? = null)
