/*
 * Pairs a required tag with an optional id; both stay reassignable.
 */
package ua.nordemex.mvp.model.entity.vo

data class RemoteEvent(var tag: String,
                       var id: String?)
