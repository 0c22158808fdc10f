/*
 * Builds the two actions offered on a single show: opening a gift or mall web page, and sharing
 * the show. Both public actions first unwrap the ShowDataReference. They show the SHOW_LOADING
 * message and stop when the show has no data or a show_id of 0. jumpGift picks one of two bundled
 * HTML pages by comparing the show's owner with the signed-in uid, then opens it in
 * WebViewActivity with one right-hand action. shareShow fills a ShareUtil with title, text, link
 * and a thumbnail, and tags it with the show_id. getShareUtil supplies a ShareUtil whose finish
 * listener sends a Long it receives to ShowUtil.requestAddShare.
 */
package garneRio.EduYunClient.plugin.plugin_show.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.util.List;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.NetworkUtils;
import garneRio.EduYunClient.support.bean.show.ShowData;
import garneRio.EduYunClient.support.bean.show.ShowDataReference;
import garneRio.EduYunClient.support.bean.show.ShowPic;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.ShareUtil;
import garneRio.EduYunClient.support.util.oss.OSSUtil;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.IntentData.RightOper;
import garneRio.EduYunClient.webView.WebViewActivity;

/**
 * show jump util.
 */

public class ShowJumpUtil {

    /**
     * Message resource shown by both actions when the referenced show has no data or still has a
     * show_id of 0.
     */
    public static final int SHOW_LOADING = R.string.tips_show_in_publish;

    /**
     * Silently returns for a null reference, but shows a message for a reference whose data is
     * null or unnumbered.
     */
    public static void jumpGift(Activity activity, ShowDataReference showDataReference){
        if (showDataReference == null)
            return;
        ShowData showData = showDataReference.getShowData();
        if(showData == null || showData.show_id == 0){
            EduYunClientApp.getInstance(activity).showMessage(SHOW_LOADING);
            return;
        }
        ActivityWebIntentData activityWebIntentData = new ActivityWebIntentData();
        long uid = BaseData.getInstance(activity).uid;
        // Owner check decides the page. For signed-in uid 5, a show by uid 5 opens mygift.html
        // with a mall shortcut, while a show by uid 7 opens productlist.html with receive_uids=7
        // and an order-list shortcut.
        if(showData.uid == uid){//自己分享给好友
            //分享页面
            activityWebIntentData.url = "file:///android_asset/customer/mygift.html?uid="+uid+"&from_type=6&original_id="+showData.show_id+"&type=0";
            activityWebIntentData.title = activity.getString(R.string.str_my_gift);
            RightOper rightOper = new RightOper();
            rightOper.rightTitle = activity.getString(R.string.app_module_mall);
            // nextTitle reuses the button text, so the page opened by the right action carries the
            // same title as the button.
            rightOper.nextTitle = rightOper.rightTitle;
            rightOper.rightUrl = "/mall/productlist.html?uid="+uid+"&defaultsel=0&type=0";
            rightOper.rightOperType = 1;
            activityWebIntentData.rights.add(rightOper);
        }else{
            //购买页面
            activityWebIntentData.url = "file:///android_asset/mall/productlist.html?uid="+uid+"&from_type=6&original_id="+showData.show_id+"&receive_uids="+showData.uid+"&receive_names="+Uri.encode(showData.nick_name)+"&type=0";
            activityWebIntentData.title = activity.getString(R.string.app_module_mall);
            RightOper rightOper = new RightOper();
            rightOper.rightTitle = activity.getString(R.string.str_my_order);
            rightOper.nextTitle = rightOper.rightTitle;
            rightOper.rightUrl = "/mall/orderlist.html?uid="+uid+"&type=0";
            rightOper.rightOperType = 1;
            activityWebIntentData.rights.add(rightOper);
        }
        // The page is opened before ShowUtil.updateAddShowId is called with the same show_id.
        WebViewActivity.webActivity(activity,activityWebIntentData);
        ShowUtil.updateAddShowId(showData.show_id);
    }

    /**
     * share must already be bound to a Context, since getContext supplies the strings, the uid and
     * the image cache.
     */
    public static void shareShow(ShareUtil share, ShowDataReference showDataReference){
        if (showDataReference == null)
            return;
        Context context = share.getContext();
        ShowData showData = showDataReference.getShowData();
        if(showData == null || showData.show_id == 0){
            EduYunClientApp.getInstance(context).showMessage(SHOW_LOADING);
            return;
        }
        ShareUtil.ShareEntity shareEntity = new ShareUtil.ShareEntity();
        shareEntity.title = context.getString(R.string.app_module_show);
        shareEntity.content = context.getString(R.string.tips_show_share,showData.nick_name);
        // The link carries the signed-in user's uid, not the show owner's. For uid 5 and show 42
        // it is SHARE_SHOW_URL followed by "5&show_id=42".
        shareEntity.url = NetworkUtils.SHARE_SHOW_URL + BaseData.getInstance(context).uid + "&show_id=" + showData.show_id;
        share.setShare(shareEntity);

        // The bitmap stays null when the show has no pictures or its pic_type is neither 0 nor 1,
        // and setBitmap is still called with that null.
        Bitmap bitmap = null;
        List<ShowPic> showPics = ShowPic.getList(showData.pics);
        if(showPics != null && showPics.size() >0){
            ShowPic showPic = showPics.get(0);
            // Only the first picture is used. Type 0 loads its thumbnail URL, and type 1 loads the
            // first-frame URL that OSSUtil derives from the video URL.
            switch(showData.pic_type){
                case 0://图片
                    bitmap = FileCacheForImage.getInstance(context).getBitmap(showPic.img_thumbnail);
                    break;
                case 1://视频
                    String videoUrl = OSSUtil.getVideoFirstFrameUrl(showPic.img);
                    bitmap = FileCacheForImage.getInstance(context).getBitmap(videoUrl);
                    break;
            }
        }
        share.setBitmap(bitmap);
        // The show_id registered here is a long. getShareUtil's listener acts only on Long
        // objects.
        share.setFinishCallBack(showData.show_id);
        share.openShare();
    }

    /**
     * Wraps the host's ShareUtil so that a finished share can be reported back through
     * ShowUtil.requestAddShare.
     */
    public static ShareUtil getShareUtil(Activity activity) {
        ShareUtil shareUtil = HostImpl.getHostInterface(activity).getShareUtil(activity);
        shareUtil.setOnFinishListener(new ShareUtil.onFinishListener() {
            @Override
            public void onFinish(Context context, Object object) {
                // Any finish object that is not a Long, including null, is ignored, so no share is
                // recorded for it.
                if (object instanceof Long) {
                    Long show_id = (Long) object;
                    ShowUtil.requestAddShare(context, show_id);
                }
            }
        });
        return shareUtil;
    }
}
