// Stand-in for the XRefreshView library's header callback (com.andview.refreshview); not the
// library itself. A custom header view implements it and XRefreshView drives it through the
// refresh states.
package com.andview.refreshview.callback;

public interface IHeaderCallBack {
    /** Refresh finished; the header is about to close. */
    void onStateFinish();

    /** Idle or being pulled, not far enough to refresh yet. */
    void onStateNormal();

    /** Pulled far enough: releasing now starts a refresh. */
    void onStateReady();

    /** Refresh running. */
    void onStateRefreshing();

    int getHeaderHeight();

    /**
     * @param fraction           pulled distance divided by the header height
     * @param maxYOverseekRefresh pulled distance in pixels
     * @param headerViewHeight   the header height in pixels
     */
    void onHeaderMove(double fraction, int maxYOverseekRefresh, int headerViewHeight);

    void hide();

    void show();

    void setRefreshTime(long time);
}
