// Stand-in for gotev uploadservice 4.x's ServerResponse: the HTTP status code and body the server answered an upload
// with.
package net.gotev.uploadservice.network

class ServerResponse(val code: Int, val body: ByteArray) {

    val bodyString: String
        get() = String(body, Charsets.UTF_8)
}
