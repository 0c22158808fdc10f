// Stand-in for the XRefreshView library's footer callback (com.andview.refreshview); not the
// library itself. A custom load-more footer implements it and XRefreshView drives it.
package com.andview.refreshview.callback;

public interface IFooterCallBack {
    void show();

    void hide();

    /** Idle: pulling up may load more. */
    void onStateNormal();

    /** Pulled far enough: releasing now loads more. */
    void onStateReady();

    /** Loading more. */
    void onStateLoading();

    /** One load-more finished. */
    void onStateFinish();

    /** Everything is loaded; nothing more will come. */
    void onCompleted();

    int getFooterHeight();
}
