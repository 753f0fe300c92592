// Stand-in for PRDownloader 0.6's Error: why a download failed, either the server's answer (a status outside 2xx)
// or the exception of the connection or the file.
package com.downloader;

public class Error {

    private final int responseCode;
    private final Exception connectionException;

    Error(int responseCode, Exception connectionException) {
        this.responseCode = responseCode;
        this.connectionException = connectionException;
    }

    /** The server's status code, or 0 when the request failed before an answer. */
    public int getResponseCode() {
        return responseCode;
    }

    public Exception getConnectionException() {
        return connectionException;
    }
}
