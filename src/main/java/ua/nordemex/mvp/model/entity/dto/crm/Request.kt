/*
 * Gson model of a request as listed for the client. Each field is nullable and stays null when its
 * key is missing from the JSON.
 */
package ua.nordemex.mvp.model.entity.dto.crm

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Open for RequestInfo, which must not declare any of these JSON keys again.
 */
open class Request {

    @SerializedName("id")
    @Expose
    var id: String? = null

    @SerializedName("title")
    @Expose
    var title: String? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("status")
    @Expose
    var status: Status? = null

    @SerializedName("chat_messages_count")
    @Expose
    var chatMessagesCount: Int? = null

    /**
     * The tests expect this to read 0 once the request's detail has been opened.
     */
    @SerializedName("unread_messages_count")
    @Expose
    var unreadMessagesCount: Int? = null
}
