// Stand-in for PRDownloader 0.6's OnProgressListener: bytes received so far, on the main thread.
package com.downloader;

public interface OnProgressListener {
    void onProgress(Progress progress);
}
