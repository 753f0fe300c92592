// Stand-in for PRDownloader 0.6's DownloadRequest: start() fetches the URL with HttpURLConnection on a background
// thread into dirPath/fileName, telling the listeners on the main thread: start, progress after each chunk written,
// then completion, or an Error for a status outside 2xx or an IOException.
package com.downloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadRequest {

    private static final AtomicInteger nextId = new AtomicInteger(1);

    private final String url;
    private final String dirPath;
    private final String fileName;
    private OnStartOrResumeListener onStartOrResumeListener;
    private OnProgressListener onProgressListener;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener onStartOrResumeListener) {
        this.onStartOrResumeListener = onStartOrResumeListener;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener onProgressListener) {
        this.onProgressListener = onProgressListener;
        return this;
    }

    /** Returns the id of this download. */
    public int start(final OnDownloadListener onDownloadListener) {
        // Each start() gets the next number from a per-process counter starting at 1, while
        // PRDownloader derives the id from the URL, folder and file name, so the same request
        // keeps the same id there.
        int id = nextId.getAndIncrement();
        PRDownloader.executor.execute(new Runnable() {
            @Override
            public void run() {
                download(onDownloadListener);
            }
        });
        return id;
    }

    private void download(final OnDownloadListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                if (onStartOrResumeListener != null) onStartOrResumeListener.onStartOrResume();
            }
        });
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            final int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(new Error(code, null));
                    }
                });
                return;
            }
            long total = connection.getContentLengthLong();
            File dir = new File(dirPath);
            dir.mkdirs();
            long current = 0;
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(new File(dir, fileName))) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    current += read;
                    final Progress progress = new Progress(current, total);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (onProgressListener != null) onProgressListener.onProgress(progress);
                        }
                    });
                }
            }
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onDownloadComplete();
                }
            });
        } catch (final IOException e) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(new Error(0, e));
                }
            });
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private static void post(Runnable runnable) {
        PRDownloader.mainHandler.post(runnable);
    }
}
