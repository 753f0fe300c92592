// Stand-in for richlinkpreview's ResponseListener: the preview of a page, or why it failed, on the main thread.
package io.github.ponnamkarthik.richlinkpreview;

public interface ResponseListener {
    void onData(MetaData metaData);

    void onError(Exception e);
}
