// Stand-in for richlinkpreview's RichPreview: getPreview(url) fetches the page with jsoup on a background thread and
// reads its og:title (else <title>) and og:image (else the first <img>, as an absolute URL), then hands the MetaData,
// or the exception, to the ResponseListener on the main thread.
package io.github.ponnamkarthik.richlinkpreview;

import android.os.Handler;
import android.os.Looper;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class RichPreview {

    private final ResponseListener responseListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RichPreview(ResponseListener responseListener) {
        this.responseListener = responseListener;
    }

    public void getPreview(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final MetaData metaData = read(Jsoup.connect(url).get());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            responseListener.onData(metaData);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            responseListener.onError(e);
                        }
                    });
                }
            }
        }).start();
    }

    private static MetaData read(Document document) {
        MetaData metaData = new MetaData();

        String title = document.select("meta[property=og:title]").attr("content");
        if (title.isEmpty()) title = document.title();
        metaData.setTitle(title.isEmpty() ? null : title);

        String image = "";
        Element ogImage = document.selectFirst("meta[property=og:image]");
        if (ogImage != null) image = ogImage.absUrl("content");
        if (image.isEmpty()) {
            Element img = document.selectFirst("img[src]");
            if (img != null) image = img.absUrl("src");
        }
        metaData.setImageurl(image.isEmpty() ? null : image);
        return metaData;
    }
}
