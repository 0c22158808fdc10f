/*
 * Chainable share builder: build returns a ShareImpl, and each setter returns this so calls can be
 * chained. In this class setShare and setBitmap store nothing, the share and open methods have
 * empty bodies, and getShareBitmap returns null. Only the app-share listener, finish listener and
 * callback setters keep state, in protected fields that a subclass can read.
 */
package garneRio.EduYunClient.support.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import garneRio.EduYunClient.share.ShareImpl;

public class ShareUtil {
    protected Activity mActivity;
    protected onFinishListener finishListener;
    protected Object mFinishCallBack;
    protected onAppShareListener listener;

    /**
     * Plain holder for a title, content text and link, taken by setShare.
     */
    public static class ShareEntity {
        public String title;
        public String content;
        public String url;
    }

    /**
     * Callbacks for sharing inside the app, one per target, each handed an untyped object.
     */
    public interface onAppShareListener {
        void shareFriend(Object object);

        void shareGrowth(Object object);

        void shareClass(Object object);
    }

    public interface onFinishListener {
        void onFinish(Context context, Object callBack);
    }

    /**
     * Factory used in place of the constructor; the concrete type it returns is ShareImpl.
     */
    public static ShareUtil build(Activity context) {
        return new ShareImpl(context);
    }

    public ShareUtil(Activity context) {
        mActivity = context;
    }

    public Context getContext() {
        return mActivity;
    }

    public ShareUtil setAppShareListener(onAppShareListener listener) {
        this.listener = listener;
        return this;
    }


    public ShareUtil setOnFinishListener(onFinishListener finishListener) {
        this.finishListener = finishListener;
        return this;
    }

    public ShareUtil setFinishCallBack(Object callBack) {
        this.mFinishCallBack = callBack;
        return this;
    }

    public ShareUtil setShare(ShareEntity entity) {
        return this;
    }

    public ShareUtil setShare(ShareEntity entity, boolean groupShare) {
        return this;
    }

    public ShareUtil setBitmap(Bitmap bitmap) {
        return this;
    }

    public void openShare() {
    }

    public void openAppShare(Object id) {
    }

    public void shareWechat() {
    }

    public void shareWXcircle() {
    }

    public void shareQQZone() {
    }

    public void shareQQ() {
    }

    public void shareSina() {
    }

    public Bitmap getShareBitmap() {
        return null;
    }
}
