// Stand-in for PRDownloader 0.6's OnStartOrResumeListener: the download has started, on the main thread.
package com.downloader;

public interface OnStartOrResumeListener {
    void onStartOrResume();
}
