// Stand-in for gotev uploadservice 4.x's UploadError: the error an upload reports when the server answers with a
// status outside 2xx; it carries that response.
package net.gotev.uploadservice.exceptions

import net.gotev.uploadservice.network.ServerResponse

class UploadError(val serverResponse: ServerResponse) : Throwable("Upload error: HTTP ${serverResponse.code}")
