/*
 * Exposes application-wide services to other parts of the app through one object built on the
 * application instance. It keeps shared state: the topic list with its publishable subset and
 * change listeners, a weak reference to the current top activity, and the last school-live
 * personal result. Most other members delegate. Some hand out singletons held by the application
 * (OSS, resources, activity list, video cache proxy). Others create dialogs, refresh views and
 * emoji panels, start TCP requests, open user, report or image screens, decode images and compress
 * video. Results of video compression come back to the caller as Handler messages.
 */
package garneRio.EduYunClient.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.danikula.videocache.HttpProxyCacheServer;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import pl.droidsonroids.gif.GifImageView;

import garneRio.EduYunClient.AppKeyConfig;
import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.emoji.EmojiLayout;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_commonutils.picture.ImageDetailActivity;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.PersonalCenterResult;
import garneRio.EduYunClient.share.ShareImpl;
import garneRio.EduYunClient.support.bean.ImageBean;
import garneRio.EduYunClient.support.db.dbdata.person.FriendImpl;
import garneRio.EduYunClient.support.db.dbdata.person.onPersonListener;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.dialog.Loading;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.dialog.PicturePanel;
import garneRio.EduYunClient.support.dialog.SelectDateTime;
import garneRio.EduYunClient.support.inf.OnDecodeDrawableListener;
import garneRio.EduYunClient.support.util.ResourcesUtil;
import garneRio.EduYunClient.support.util.ShareUtil;
import garneRio.EduYunClient.support.util.oss.OSSUtil;
import garneRio.EduYunClient.topic.TopicBean;
import garneRio.EduYunClient.topic.onTopicBeanChangeListener;
import garneRio.EduYunClient.ui.common.CommonBottomOperateDialog;
import garneRio.EduYunClient.ui.common.CommonDialogImpl;
import garneRio.EduYunClient.ui.common.CommonRefreshViewFooter;
import garneRio.EduYunClient.ui.common.CommonRefreshViewHeader;
import garneRio.EduYunClient.plugin.plugin_notice.ui.PicturePanelImpl;
import garneRio.EduYunClient.ui.common.SelectDateTimeImpl;
import garneRio.EduYunClient.ui.home.SwitchIdentityActivity;
import garneRio.EduYunClient.ui.picture.PictureShowActivity;
import garneRio.EduYunClient.ui.user.HeTipsOffActivity;
import garneRio.EduYunClient.ui.user.HeaddfriendActivity;
import garneRio.EduYunClient.ui.user.HecenterActivity;
import garneRio.EduYunClient.ui.user.ResetphoneActivity;
import garneRio.EduYunClient.ui.user.UserCenterActivity;
import garneRio.EduYunClient.util.video.CompressListener;
import garneRio.EduYunClient.util.video.CompressorUtils;

/**
 * 外部接口发布
 */

public class HostInterfaceImpl {
    /**
     * The application instance doubles as the Context for views created here that are not tied to
     * a screen.
     */
    private EduYunClientApp mContext;

    public HostInterfaceImpl(EduYunClientApp mContext) {
        this.mContext = mContext;
    }

    /**
     * mTopicBeans holds every topic, and mPublishTopicBeans only those whose canPublish() is true.
     * resetTopicBeans replaces both together.
     */
    private final List<TopicBean> mTopicBeans = new ArrayList<>();
    private final List<TopicBean> mPublishTopicBeans = new ArrayList<>();
    private final ArrayList<onTopicBeanChangeListener> mTopicChangeListeners = new ArrayList<>();

    public void addTopicChangeListener(onTopicBeanChangeListener listener) {
        // The contains check means registering the same listener twice still produces one callback
        // per change.
        if (listener != null && !mTopicChangeListeners.contains(listener)) {
            mTopicChangeListeners.add(listener);
        }
    }

    public void removeTopicChangeListener(onTopicBeanChangeListener listener) {
        if (listener != null) {
            mTopicChangeListeners.remove(listener);
        }
    }

    /**
     * For example, topics A (publishable) and B (not) give mTopicBeans [A, B] and
     * mPublishTopicBeans [A]. A null or empty list clears both, and listeners are still notified.
     */
    public void resetTopicBeans(List<? extends TopicBean> beans) {
        mTopicBeans.clear();
        mPublishTopicBeans.clear();
        if (beans != null && beans.size() > 0) {
            mTopicBeans.addAll(beans);
            for (TopicBean bean : beans) {
                if (bean.canPublish()) {
                    mPublishTopicBeans.add(bean);
                }
            }
        }
        // Iterating a clone lets a listener remove itself inside onTopicBeanChange without a
        // ConcurrentModificationException.
        for (onTopicBeanChangeListener listener : (ArrayList<onTopicBeanChangeListener>) mTopicChangeListeners.clone()) {
            listener.onTopicBeanChange();
        }
    }

    public List<TopicBean> getTopicBeans() {
        // Returns the internal list itself, so a later resetTopicBeans changes what callers hold.
        return mTopicBeans;
    }

    public List<TopicBean> getPublishTopicBeans() {
        return mPublishTopicBeans;
    }

    public void switchIdentity() {
        // 0 means no topic id is put into the intent.
        switchIdentity(0);
    }

    public void switchIdentity(int topicId) {
        // Nothing is started if no top activity was recorded or it has since been collected.
        if (mTopActivity == null) {
            return;
        }
        Activity activity = mTopActivity.get();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, SwitchIdentityActivity.class);
        if (topicId != 0) {
            intent.putExtra("IntentData", topicId);
        }
        activity.startActivity(intent);
    }

    /**
     * Weak so that tracking the top screen does not keep a finished activity alive.
     */
    private WeakReference<Activity> mTopActivity;

    public void setTopActivity(Activity activity) {
        // A null argument is ignored and the previous top activity remains recorded.
        if (activity != null) {
            mTopActivity = new WeakReference<>(activity);
        }
    }

    public boolean isTopActivity(Activity activity) {
        // Compared by identity, and false once the recorded activity has been collected.
        if (activity != null && mTopActivity != null && activity == mTopActivity.get()) {
            return true;
        } else {
            return false;
        }
    }

    public Activity getTopActivity() {
        if (mTopActivity != null) {
            return mTopActivity.get();
        } else {
            return null;
        }
    }

    public OSSUtil getOSSUtil() {
        return mContext.ossImpl;
    }

    public ResourcesUtil getResourcesUtil() {
        return mContext.resourcesUtil;
    }

    public String MD5Encrypt(String content) {
        return EduYunClientApp.MD5Encrypt(content);
    }

    public String MD5(String content) {
        return EduYunClientApp.GetMD5(content);
    }

    public void activityCreate(Activity activity) {
        // Keeps the application's activity list in step, so each create call needs a matching
        // destroy call.
        mContext.mAppActivities.add(activity);
    }

    public void activityDestroy(Activity activity) {
        mContext.mAppActivities.remove(activity);
    }

    public List<Activity> getActivities() {
        return mContext.mAppActivities;
    }

    public int getRefreshPinnedTime() {
        return 0;
    }

    public View getDefauleBackView() {
        ImageView imageView = new ImageView(mContext);
        imageView.setImageResource(R.drawable.backgray);
        // Duplicating the parent state lets the icon follow the pressed state of the view it sits
        // in.
        imageView.setDuplicateParentStateEnabled(true);
        return imageView;
    }

    public View getRefreshViewHeader() {
        return new CommonRefreshViewHeader(mContext);
    }

    public View getRefreshViewFooter() {
        return new CommonRefreshViewFooter(mContext);
    }


    public View getFootGifview() {
        GifImageView footView = new GifImageView(mContext);
        footView.setImageResource(R.drawable.bottomloading);
        return footView;
    }

    public OperateDialog getBottomOperateDialog(Activity activity, CharSequence[] items) {
        return getBottomOperateDialog(activity, null, items, true);
    }

    public OperateDialog getBottomOperateDialog(Activity activity, CharSequence title, CharSequence[] items, boolean cancel) {
        return new CommonBottomOperateDialog(activity, title, items, cancel);
    }

    public OperateDialog getCameraAndSelecAlbumDialog(Activity activity){
        // The title "please select" is drawn in the smaller text size and hint colour. The items
        // are, in order, take a picture and select from the album.
        SpannableString string = new SpannableString(activity.getString(R.string.please_select));
        Resources resources = activity.getResources();
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(resources.getDimensionPixelOffset(R.dimen.smaller_text_size));
        string.setSpan(sizeSpan, 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        string.setSpan(new ForegroundColorSpan(resources.getColor(R.color.app_text_color_hint)), 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return getBottomOperateDialog(activity, string,
                new String[]{resources.getString(R.string.take_a_picture),
                        resources.getString(R.string.select_from_the_album)}, true);
    }

    public OperateDialog getSmallVideoAndCameraAndSelecAlbumDialog(Activity activity){
        // Same styled title as the camera/album dialog, with a small-video item placed before the
        // two picture items.
        SpannableString string = new SpannableString(activity.getString(R.string.please_select));
        Resources resources = activity.getResources();
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(resources.getDimensionPixelOffset(R.dimen.smaller_text_size));
        string.setSpan(sizeSpan, 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        string.setSpan(new ForegroundColorSpan(resources.getColor(R.color.app_text_color_hint)), 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return getBottomOperateDialog(activity, string,
                new String[]{resources.getString(R.string.str_small_video),
                        resources.getString(R.string.take_a_picture),
                        resources.getString(R.string.select_from_the_album)}, true);
    }

    public void startTcp(int address, int funcode, String json, onTcpListener listener) {
        // Without an Activity the request is built on the application context, and extra defaults
        // to null.
        startTcp(address, funcode, json, null, listener);
    }

    public void startTcp(int address, int funcode, String json, Object extra, onTcpListener listener) {
        new TcpClient(mContext, address, funcode, json, extra, listener).start();
    }

    public void startTcp(Activity activity, int address, int funcode, String json, onTcpListener listener) {
        startTcp(activity, address, funcode, json, null, listener);
    }

    public void startTcp(Activity activity, int address, int funcode, String json, Object extra, onTcpListener listener) {
        // A new TcpClient is created and started for every request, and results go to the
        // listener.
        new TcpClient(activity, address, funcode, json, extra, listener).start();
    }

    public void getPersonInfo(long uid,
                              onPersonListener personListener) {
        // Looks up the person by uid using the application context.
        FriendImpl.getPersonInfo(mContext, personListener, uid);
    }

    public CommonDialog getCommonDialog(Activity activity) {
        return new CommonDialogImpl(activity);
    }

    public SelectDateTime getSelectDateTime(Activity activity){
        return new SelectDateTimeImpl(activity);
    }

    public void decodeDrawables(ImageView imageView, int sign, String path, OnDecodeDrawableListener listener, int width) {
        // Starts one new decode thread per call, and width bounds both dimensions of the decoded
        // bitmap.
        DecodeDrawablesUtil task = new DecodeDrawablesUtil(imageView, sign, path, listener, width);
        task.start();
    }

    public void goUserCenterActivity(Activity activity, long uid) {
        BaseData baseData = BaseData.getInstance(activity);
        // The logged-in user's own uid opens their own centre. Any other uid opens the other-user
        // centre with the uid as an extra.
        if (baseData.uid == uid) {
            Intent intent = new Intent(activity, UserCenterActivity.class);
            activity.startActivity(intent);
        } else {
            Intent intent = new Intent(activity, HecenterActivity.class);
            intent.putExtra("uid", uid);
            activity.startActivity(intent);
        }
    }

    public void goResetphoneActivity(Activity activity) {
        activity.startActivity(new Intent(activity, ResetphoneActivity.class));
    }

    public void goApplyFriendActivity(Activity activity, long friendUid) {
        Intent intent = new Intent();
        intent.putExtra("heuid", friendUid);
        intent.setClass(activity, HeaddfriendActivity.class);
        activity.startActivity(intent);
    }

    public void goReportActivity(Activity activity, long uid) {
        Intent intent = new Intent(activity, HeTipsOffActivity.class);
        intent.putExtra("uid", uid);
        activity.startActivity(intent);
    }

    public ShareUtil getShareUtil(Activity activity){
        return new ShareImpl(activity);
    }

    public void imageDetail(Activity activity, List<String> imagePaths, int imageIndex, boolean showPosition) {
        // A null or empty list opens nothing.
        if (imagePaths != null && !imagePaths.isEmpty()) {
            Intent intent = new Intent(activity, ImageDetailActivity.class);
            intent.putStringArrayListExtra(
                    "extra_image_url_list",
                    imagePaths instanceof ArrayList ? (ArrayList<String>) imagePaths : new ArrayList<>(imagePaths)
            );
            intent.putExtra("extra_image_index", imageIndex);
            intent.putExtra("extra_position_visible", showPosition);
            activity.startActivity(intent);
        }
    }

    public void showPicture(Activity activity, String path, String imgeName) {
        PictureShowActivity.showPicture(activity, path, imgeName);
    }

    public void launchWebShare(Activity activity, Loading.LoadUtil loadUtil, int share_type){
        Utils_WebShare.launchWebShare(activity,loadUtil,share_type);
    }

    public void showMessage(String message) {
        mContext.showMessage(message);
    }

    public void showMessage(int messageResId) {
        mContext.showMessage(messageResId);
    }

    public int getAppVersionCode() {
        return mContext.getAppVersionCode();
    }

    public String getAppVersionName() {
        return mContext.getAppVersionName();
    }

    public void compressVideo(String inputVideoPath, String currentOutputVideoPath, Context context, final Handler mHandler) {
        // context must be an Activity, since it is cast here and anything else throws
        // ClassCastException.
        new CompressorUtils(inputVideoPath,currentOutputVideoPath,(Activity) context).execCommand(new CompressListener() {
            @Override
            public void onExecSuccess(String message) {
                Message sendMessage = mHandler.obtainMessage();
                // On success the handler receives this code with the output path as obj, and the
                // receiving handler must check for the same constant.
                sendMessage.what = 303317920;
                sendMessage.obj = currentOutputVideoPath;
                mHandler.sendMessage(sendMessage);
            }

            @Override
            public void onExecFail(String reason) {
                Message sendMessage = mHandler.obtainMessage();
                // On failure the handler receives this code with the failure reason as obj.
                sendMessage.what = 303317921;
                sendMessage.obj = reason;
                mHandler.sendMessage(sendMessage);
            }

            @Override
            public void onExecProgress(String message) {

            }
        });
    }

    public PicturePanel getPicturePanel(Activity activity,List<ImageBean> imageList, Map<UUID, Integer> selectedIndices) {
        return new PicturePanelImpl(activity,imageList,selectedIndices,true);
    }

    public HttpProxyCacheServer getHttpProxyCacheServer(){
        return mContext.mHttpServer;
    }

    public boolean isWXAppInstalledAndSupported() {
        IWXAPI wxapi = WXAPIFactory.createWXAPI(mContext, null);
        // The app id is registered on every call before the install and API-support checks.
        wxapi.registerApp(AppKeyConfig.WECHAT_ID);
        return wxapi.isWXAppInstalled() && wxapi.isWXAppSupportAPI();
    }

    private PersonalCenterResult mSchoolLivePersonal;

    public PersonalCenterResult getSchoolLivePersonal() {
        return mSchoolLivePersonal;
    }

    public void setSchoolLivePersonal(PersonalCenterResult schoolLivePersonal) {
        // A null result is ignored, so the last non-null result is kept.
        if (schoolLivePersonal != null) {
            mSchoolLivePersonal = schoolLivePersonal;
        }
    }

    public View getEmojiLayout(EditText edit) {
        // By default no number-input limit is applied to the emoji panel.
        return getEmojiLayout(edit, false);
    }

    public View getEmojiLayout(EditText edit, boolean limitNumInput){
        EmojiLayout layout = new EmojiLayout(mContext, limitNumInput);
        layout.setTargetEdit(edit);
        return layout;
    }
}
