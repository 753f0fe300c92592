// Stand-in for PRDownloader 0.6's PRDownloader: initialize(context) sets up the background threads; download(url,
// dirPath, fileName) gives the builder of a request that fetches the URL to dirPath/fileName.
package com.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PRDownloader {

    static ExecutorService executor;
    static Handler mainHandler;

    private PRDownloader() {
    }

    /** The stand-in keeps no download database, so it needs nothing from the context. */
    public static void initialize(Context context) {
        executor = Executors.newCachedThreadPool();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }
}
