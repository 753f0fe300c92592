// Stand-in for richlinkpreview's MetaData: a page's title and image URL (null when the page names none).
package io.github.ponnamkarthik.richlinkpreview;

public class MetaData {

    private String title;
    private String imageurl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }
}
