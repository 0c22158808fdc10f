// Stand-in for the Umeng share SDK (com.umeng.socialize.media.UMWeb); not the SDK itself. A web page to
// share: its address, title, thumbnail and description.
package com.umeng.socialize.media;

public class UMWeb {
    final String url;
    String title;
    UMImage thumb;
    String description;

    public UMWeb(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
