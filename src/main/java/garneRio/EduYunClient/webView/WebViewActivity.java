/*
 * Hosts one web page per screen, either a local page under the app's assets or a remote URL, and
 * links it to native features through named JavaScript bridge handlers. onCreate reads the
 * ActivityWebIntentData, sets up the WebView, registers the handlers, and loads the page only
 * after HtmlCopyUtil reports that the local HTML is copied. Handlers and activity results write
 * shared fields such as intentData, uploadUrl, needUpdate and isStarting, and onResume,
 * reloadWebView and the main-looper handler read them to decide when to reload or redraw the title
 * bar. Native answers go back to the page by loading "javascript:" URLs that call page functions
 * such as setReceiveUser, showImage or setDate. Child web screens opened with goNewWebActivity
 * report back under request code 65281, so a page can close itself, close a chain of screens, or
 * redirect its parent.
 */
package garneRio.EduYunClient.webView;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.bean.ActivityAnimationBean;
import garneRio.EduYunClient.bean.AppShareInformation;
import garneRio.EduYunClient.net.IPUtil;
import garneRio.EduYunClient.net.NetUtils;
import garneRio.EduYunClient.pay.AliPayResult;
import garneRio.EduYunClient.pay.OnAliPayResultListener;
import garneRio.EduYunClient.pay.PayUtils;
import garneRio.EduYunClient.pay.WxPayH5Bean;
import garneRio.EduYunClient.plugin.plugin_album.Album_activity_albumBrowse;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassCreateActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassEnterSchoolActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassListActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassUserEnterSearchActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.student.StudentDataDetailActivity;
import garneRio.EduYunClient.plugin.plugin_commonutils.picture.ImageDetailActivity;
import garneRio.EduYunClient.plugin.plugin_commonutils.picture.select.PictureSelectActivity;
import garneRio.EduYunClient.plugin.plugin_commonutils.popwindow.PictureShowPanel;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsClassActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsFriendActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.InviteActivity;
import garneRio.EduYunClient.plugin.plugin_growth.GrowthActivity;
import garneRio.EduYunClient.plugin.plugin_growth.GrowthDetailActivity;
import garneRio.EduYunClient.plugin.plugin_growth.GrowthpublishActivity;
import garneRio.EduYunClient.plugin.plugin_growth.someone.GrowthPublishedBySomebodyActivity;
import garneRio.EduYunClient.plugin.plugin_securitymap.MapSelectAddressActivity;
import garneRio.EduYunClient.plugin.plugin_show.ShowActivity;
import garneRio.EduYunClient.plugin.plugin_show.ShowPublishActivity;
import garneRio.EduYunClient.support.bean.ContactsSelectedFile;
import garneRio.EduYunClient.support.bean.PhotoBean;
import garneRio.EduYunClient.support.bean.growth.GrowthShareData;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_albumBrowseActivity;
import garneRio.EduYunClient.support.db.dbdata.chat.IntentData.ActivityChatIntentDataForGroup;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassContactIntentData;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassEnterSchoolIntentData;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityStudentIntentData;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.dialog.SelectDateTime;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.CommonUtilsManager;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.HeadPortraitUtil;
import garneRio.EduYunClient.support.util.LocalCacheUtil;
import garneRio.EduYunClient.support.util.PictureCompress;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.support.util.ShareUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForSingle;
import garneRio.EduYunClient.support.util.intent_data.ConsultingShareInfo;
import garneRio.EduYunClient.support.util.intent_data.MapSelectAddressData;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.edunews.EduNewsActivity;
import garneRio.EduYunClient.ui.user.NewUserDataActivity;
import garneRio.EduYunClient.util.MyDateUtils;
import garneRio.EduYunClient.util.TelUtils;
import garneRio.EduYunClient.webView.IntentData.ActivityMallSelectClassIntentData;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.IntentData.RightOper;
import garneRio.EduYunClient.webView.WebSet.WebAlertSetEntity;
import garneRio.EduYunClient.webView.WebViewJavascriptBridge.BridgeHandler;
import garneRio.EduYunClient.webView.WebViewJavascriptBridge.BridgeWebView;
import garneRio.EduYunClient.webView.WebViewJavascriptBridge.BridgeWebViewClient;
import garneRio.EduYunClient.webView.WebViewJavascriptBridge.CallBackFunction;
import garneRio.EduYunClient.webView.WebViewJavascriptBridge.DefaultHandler;
import garneRio.EduYunClient.webView.mall.Entity.MallClassEntity;
import garneRio.EduYunClient.webView.mall.MallSelectClasslActivity;
import garneRio.EduYunClient.webView.popwindow.ContactSchoolCommonOperPanel;
import garneRio.EduYunClient.webView.popwindow.ContactSchoolRightOperPanel;
import garneRio.EduYunClient.webView.popwindow.ContactSchoolUploadPicturesPopWindow;
import garneRio.EduYunClient.webView.util.HtmlCopyUtil;

/**
 * The title bar comes from BaseTitleActivity, whose initTitle, onClickLeft, onClickMiddle and
 * onClickRight are filled in here from intentData. The class is also the Alipay result listener
 * that payV2 passes to PayUtils, so Alipay outcomes arrive in onAliPayResultListener.
 */
public class WebViewActivity extends BaseTitleActivity implements OnAliPayResultListener {
    /**
     * One uploaded picture as the page knows it. result is the name sent to the page's showImage
     * and later matched by clearPicturesUseless; targetUrl must equal the current uploadUrl for
     * that match to remove the record.
     */
    public static class PicturesUploadResult {
        public String targetUrl;
        public String originalPath;
        public String result;

    }

    /**
     * Turns main-frame load failures into the native reload view. The main-frame checks mean a
     * broken image or script inside an otherwise loaded page does not replace the page.
     */
    private class MyWebViewClient extends BridgeWebViewClient {
        MyWebViewClient(BridgeWebView webView, Context context) {
            super(webView, context);
        }

        /**
         * Only status 404 or 500 on the main frame counts as a failure; other statuses, such as
         * 403, leave the WebView showing whatever the server returned.
         */
        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            if (request.isForMainFrame()) {
                int statusCode = errorResponse.getStatusCode();
                if (404 == statusCode || 500 == statusCode) {
                    mWebError = true;
                    webViewLoadError();
                }
            }
        }

        /**
         * Network failures on Android 6.0 and later. The four-argument overload below covers
         * earlier versions, and each overload checks the SDK level, so one failure is handled by
         * just one of them.
         */
        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (request.isForMainFrame()) {
                    int errorCode = error.getErrorCode();
                    // Only DNS lookup, timeout and connect errors switch to the reload view; other
                    // error codes leave the WebView as it is.
                    if (errorCode == ERROR_HOST_LOOKUP || errorCode == ERROR_TIMEOUT || errorCode == ERROR_CONNECT) {
                        mWebError = true;
                        webViewLoadError();
                    }
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // This overload carries no request object, so no main-frame check is possible here;
            // any matching error code switches to the reload view.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (errorCode == ERROR_HOST_LOOKUP || errorCode == ERROR_TIMEOUT || errorCode == ERROR_CONNECT) {
                    mWebError = true;
                    webViewLoadError();
                }
            }
        }
    }

    /**
     * Set by any detected load failure. While it is true, onProgressChanged leaves the progress
     * bar and WebView visibility alone and operBack simply closes the screen; clickReload clears
     * it.
     */
    private boolean mWebError = false;
    /**
     * Built on first use by showPicturesEditPanel and then reused for later calls.
     */
    private PictureShowPanel pictureShowPanel;

    /**
     * The "no network" layout with its reload button; webViewLoadError shows it and clickReload
     * hides it again.
     */
    private View mReloadView;

    /**
     * Request code of the contact picker started by selectContactsForJS; onActivityResult turns
     * its result into a setReceiveUser call on the page.
     */
    public static final int GET_CONTACT_REQUEST_CODE = 0x0001;
    /**
     * Describes the page: url, title, title-bar flags and right-hand actions. resetTitle and
     * several onActivityResult cases change it in place, so later reloads and title redraws use
     * the changed values.
     */
    public ActivityWebIntentData intentData;
    public BridgeWebView mWebView;
    /**
     * When true, the next onResume skips its reload. It starts true so the first resume does not
     * reload the page onCreate is loading; onProgressChanged keeps it true while a load is below
     * 100 percent, and reloadWebView sets it after starting a load.
     */
    public boolean isStarting = true;
    private ProgressBar mProgressBar;
    /**
     * URL fragment registered by the page through registerClickBack. When the current url contains
     * it, operBack hands the back action to the page's onClickBack instead of closing the screen.
     */
    private String clickBackUrl = "";

    /**
     * Opens a web screen with the system's default transition.
     */
    public static void webActivity(Activity activity, ActivityWebIntentData intentData) {
        webActivity(activity, intentData, null);
    }

    /**
     * Puts intentData under "IntentData" and the optional animation bean under "intent_data_anim".
     * The bean's open animations are applied here; the new screen keeps the bean so its finish()
     * can play the matching close animations.
     */
    public static void webActivity(Activity activity, ActivityWebIntentData intentData, ActivityAnimationBean animBean) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("IntentData", intentData);
        if (animBean != null)
            intent.putExtra("intent_data_anim", animBean);
        activity.startActivity(intent);
        if (animBean != null)
            activity.overridePendingTransition(animBean.mOpenEnterAnim, animBean.mOpenExitAnim);

    }

    /**
     * For callers that hold only a Context, such as a receiver or service. Android needs
     * FLAG_ACTIVITY_NEW_TASK to start an activity from a non-activity context; no animation bean
     * can be applied on this path.
     */
    public static void webActivityTask(Context context, ActivityWebIntentData intentData) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("IntentData", intentData);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens another web screen from this one. With forResult the child runs under request code
     * 65281, and the result its jsredirect close sends (shutAll, urlType, new_url, title) is
     * applied in onActivityResult; without it nothing comes back.
     */
    public void goNewWebActivity(ActivityWebIntentData intentData, boolean forResult) {
        Intent intent = new Intent(WebViewActivity.this, WebViewActivity.class);
        intent.putExtra("IntentData", intentData);
        if (forResult)
            startActivityForResult(intent, 65281);
        else
            startActivity(intent);
    }

    /**
     * Registers every name the page can call on the bridge; calls without a registered name go to
     * DefaultHandler. onCreate calls this after mWebView is found and before any page is loaded,
     * so the handlers exist when page scripts first run.
     */
    private void registerHandler() {
        mWebView.setDefaultHandler(new DefaultHandler());
        // Navigation requested by the page. With close true this screen ends, optionally leaving
        // instructions for its parent; otherwise a child web screen is opened for result.
        mWebView.registerHandler("jsredirect", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject json = new JSONObject(data);
                    if (json.optBoolean("close", false)) {
                        // A plain close with no url and no shutAll finishes without setting a
                        // result, so the parent receives RESULT_CANCELED, skips its result switch
                        // and only runs its reloadWebView check.
                        if (StringFormatUtil.isStringEmpty(json.optString("url")) && !json.optBoolean("shutAll")) {
                            WebViewActivity.this.finish();
                            return;
                        }
                        // This intent is read by the parent's 65281 case. When urlType is absent
                        // there it defaults to 1, which replaces the parent's url with new_url and
                        // reloads; 2 runs new_url as script in the parent; 65535 asks the parent
                        // to reload its current url.
                        Intent i = new Intent();
                        i.putExtra("shutAll", json.optBoolean("shutAll"));
                        i.putExtra("title", json.optString("title"));
                        // urlType 3 means an absolute url, passed on unchanged; with no url the
                        // parent is only asked to reload.
                        if (json.optInt("urlType") == 3) {
                            if (!StringFormatUtil.isStringEmpty(json.optString("url"))) {
                                i.putExtra("new_url", json.optString("url"));
                            } else {
                                i.putExtra("urlType", 65535);
                            }
                        } else if (json.optInt("urlType") == 2) {
                            // urlType 2 sends url as a script body; the parent loads it as
                            // "javascript:" plus that text and does not reload.
                            i.putExtra("urlType", 2);
                            i.putExtra("new_url", json.optString("url"));
                        } else {
                            if (!StringFormatUtil.isStringEmpty(json.optString("url"))) {
                                i.putExtra("new_url", "file:///android_asset" + json.optString("url"));
                            } else {
                                i.putExtra("urlType", 65535);
                            }
                        }
                        setResult(RESULT_OK, i);
                        WebViewActivity.this.finish();
                    } else {
                        // isShut becomes the child's needShut, which decides whether a later
                        // shutAll from a screen above it closes the child too or only makes it
                        // reload its own page.
                        ActivityWebIntentData intentData = new ActivityWebIntentData();
                        intentData.title = json.optString("title");
                        intentData.needShut = json.optBoolean("isShut");
                        intentData.hide_title = json.optBoolean("hideTitle");
                        intentData.isHorizontal = json.optBoolean("isHorizontal", false);
                        if (json.optInt("urlType") == 3) {
                            intentData.url = json.optString("url");
                        } else {
                            intentData.url = "file:///android_asset" + json.optString("url");
                            if (intentData.url.contains("choiceclass.html?")) {
                                mHostInterface.switchIdentity();
                                return;
                            }
                        }

                        // children become the child's right-hand title-bar actions. urlType
                        // defaults to 2, where onClickRight runs url as JavaScript, and 1 opens
                        // url as an asset page. titleType picks how rightTitle is drawn: 1 a
                        // drawable name, 2 a remote image, 3 an asset image, anything else plain
                        // text.
                        JSONArray rightOpers = json.optJSONArray("children");
                        for (int i = 0; rightOpers != null && i < rightOpers.length(); i++) {
                            RightOper oper = new RightOper();
                            JSONObject rightOper = rightOpers.getJSONObject(i);
                            oper.rightOperType = rightOper.optInt("urlType", 2);
                            oper.rightTitle = rightOper.optString("title");
                            oper.nextTitle = oper.rightTitle;
                            oper.rightUrl = rightOper.optString("url");
                            oper.titleType = rightOper.optInt("titleType");
                            oper.disable = rightOper.optBoolean("disabled");
                            intentData.rights.add(oper);
                        }
                        goNewWebActivity(intentData, true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Lets the page collect pictures: the user chooses camera or album, and once that screen
        // returns, onActivityResult starts ContactSchoolUploadPicturesPopWindow with the pictures,
        // uploadUrl and uploadTargetType.
        mWebView.registerHandler("selectImgForJS", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject json = new JSONObject(data);
                    final int resultCount = json.optInt("resultCount");
                    final int targetType = json.optInt("targetType", 0);
                    final String uploadUrl;
                    // targetType 0 takes the destination from school_id and any other value from
                    // folder. The value ends up in uploadUrl, which also limits which records
                    // clearPicturesUseless may remove.
                    if (targetType == 0) {
                        uploadUrl = json.optString("school_id");
                    } else {
                        uploadUrl = json.optString("folder");
                    }
                    OperateDialog operateDialog = mHostInterface.getBottomOperateDialog(
                            WebViewActivity.this, new String[]{getString(R.string.take_a_picture), getString(R.string.select_from_the_album)});
                    operateDialog.setOnClickListener(new OperateDialog.OnOperateListener() {
                        @Override
                        public void OnClick(int position) {
                            switch (position) {
                                // Camera needs at least one camera and mounted external storage.
                                // Each photo goes to a fresh UUID-named .jpg in the image cache,
                                // so an earlier capture is never overwritten, and request code
                                // 65521 brings control back to onActivityResult.
                                case 0:
                                    //拍照选取图片
                                    if (Utility.getCameraNum() <= 0) {
                                        toastDeviceNotSupportFunction();
                                        return;
                                    }
                                    String status = Environment.getExternalStorageState();
                                    try {
                                        if (status.equals(Environment.MEDIA_MOUNTED)) {
                                            // uploadUrl and uploadTargetType are fields because
                                            // onActivityResult needs them after the camera or
                                            // picker returns. They are written only when an option
                                            // is chosen, so closing the dialog without a choice
                                            // keeps the earlier values.
                                            WebViewActivity.this.uploadUrl = uploadUrl;
                                            uploadTargetType = targetType;
                                            mTempCameraPath = LocalCacheUtil.getImagePath(WebViewActivity.this) + File.separator + UUID.randomUUID() + ".jpg";
                                            HeadPortraitUtil.image_capture(WebViewActivity.this, mTempCameraPath, 65521);
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();

                                    }
                                    break;
                                // resultCount is the page's maximum number of pictures and becomes
                                // the picker's maxCount; 0 means the page accepts none, so no
                                // picker opens.
                                case 1:
                                    //本地选取图片
                                    if (resultCount == 0) {
                                        return;
                                    }
                                    WebViewActivity.this.uploadUrl = uploadUrl;
                                    uploadTargetType = targetType;
                                    Intent intent = new Intent(WebViewActivity.this, PictureSelectActivity.class);
                                    intent.putExtra("maxCount", resultCount);
                                    startActivityForResult(intent, INPUT_PICTURE_SELECT_REQUEST_CODE);
                                    break;
                            }
                        }
                    });
                    operateDialog.show(WebViewActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
        // Hides the title text, tints the title bar and blocks the hardware back key;
        // removeHeaderMaskView undoes all three.
        mWebView.registerHandler("addHeaderMaskView", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject json = new JSONObject(data);
                    mBackPressedEnable = false;
                    getTitleBar().setTitleShow(false);
                    // color_a is an opacity from 0 to 1 that becomes the top byte, and color
                    // supplies the RGB part. Example: color_a 0.5 gives (int) 127.5 = 127 = 0x7F,
                    // so color 0xFFFFFF yields 0x7FFFFFFF, half-transparent white. A missing
                    // color_a gives NaN, which the cast turns into 0, fully transparent.
                    setTitleBarBackground((((int) (json.optDouble("color_a") * 255.0) & 0xff) << 24) + json.optInt("color"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mWebView.registerHandler("removeHeaderMaskView", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                getTitleBar().setTitleShow(true);
                getTitleBar().resetBackgroundColor();
                mBackPressedEnable = true;
            }
        });
        // Opens the share panel with url, title and content; absent keys become empty strings
        // through optString.
        mWebView.registerHandler("startShare", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject json = new JSONObject(data);
                    String shareUrl = json.optString("shareUrl");
                    String shareTitle = json.optString("shareTitle");
                    String shareContent = json.optString("shareContent");
                    // shareUtil is built once and shared with shareInformation, so both handlers
                    // work on the same share instance and its listener.
                    if (shareUtil == null) {
                        //分享工具初始化
                        shareUtil = ShareUtil.build(WebViewActivity.this);
                    }
                    ShareUtil.ShareEntity shareEntity = new ShareUtil.ShareEntity();
                    shareEntity.url = shareUrl;
                    shareEntity.title = shareTitle;
                    shareEntity.content = shareContent;
                    shareUtil.setShare(shareEntity);
                    shareUtil.openShare();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Like startShare, but absent or JSON-null keys stay unset, and the raw data also goes to
        // openAppShare, which offers the in-app targets handled by the listener below. Data that
        // is not JSON does nothing.
        mWebView.registerHandler("shareInformation", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                JSONObject json;
                try {
                    json = new JSONObject(data);
                } catch (Exception e) {
                    return;
                }
                if (shareUtil == null) {
                    //分享工具初始化
                    shareUtil = ShareUtil.build(WebViewActivity.this);
                }
                ShareUtil.ShareEntity shareEntity = new ShareUtil.ShareEntity();
                if (!json.isNull("shareUrl")) {
                    shareEntity.url = json.optString("shareUrl");
                }
                if (!json.isNull("shareTitle")) {
                    shareEntity.title = json.optString("shareTitle");
                }
                if (!json.isNull("shareContent")) {
                    shareEntity.content = json.optString("shareContent");
                }
                shareUtil.setShare(shareEntity);

                // The in-app listener is created and attached once. Each callback accepts only a
                // String payload that parses as JSON, wraps it in AppShareInformation, and opens
                // the class list, the friend list or the growth publisher; other payloads are
                // ignored.
                if (appShareListener == null) {
                    appShareListener = new ShareUtil.onAppShareListener() {
                        @Override
                        public void shareClass(Object data) {
                            if (data instanceof String) {
                                JSONObject json;
                                try {
                                    json = new JSONObject((String) data);
                                } catch (Exception e) {
                                    return;
                                }
                                ConsultingShareInfo shareInfo = new ConsultingShareInfo(new AppShareInformation(json));
                                Intent intent = new Intent(WebViewActivity.this, ContactsClassActivity.class);
                                intent.putExtra("share_info_data", shareInfo);
                                startActivity(intent);
                            }
                        }

                        @Override
                        public void shareFriend(Object data) {
                            if (data instanceof String) {
                                JSONObject json;
                                try {
                                    json = new JSONObject((String) data);
                                } catch (Exception e) {
                                    return;
                                }
                                ConsultingShareInfo shareInfo = new ConsultingShareInfo(new AppShareInformation(json));
                                Intent intent = new Intent(WebViewActivity.this, ContactsFriendActivity.class);
                                intent.putExtra("share_info_data", shareInfo);
                                startActivity(intent);
                            }
                        }

                        @Override
                        public void shareGrowth(Object data) {
                            if (data instanceof String) {
                                JSONObject json;
                                try {
                                    json = new JSONObject((String) data);
                                } catch (Exception e) {
                                    return;
                                }
                                GrowthShareData shareInfo = new GrowthShareData(new AppShareInformation(json));
                                GrowthpublishActivity.publish(WebViewActivity.this, shareInfo);
                            }
                        }
                    };
                    shareUtil.setAppShareListener(appShareListener);
                }
                shareUtil.openAppShare(data);
            }
        });
        // Opens the contact picker in mall mode with the uids the page already selected; the
        // choice comes back under GET_CONTACT_REQUEST_CODE and is sent to the page's
        // setReceiveUser.
        mWebView.registerHandler("selectContactsForJS", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                ArrayList<String> mSelectedUids = new ArrayList<>();
                try {
                    JSONObject json = new JSONObject(data);
                    // A missing param array throws, the catch logs it, and the picker still opens
                    // with nothing preselected. Each uid is stored as a decimal string, and an
                    // entry without uid becomes "0".
                    JSONArray receivers = json.getJSONArray("param");
                    for (int i = 0; receivers != null && i < receivers.length(); i++) {
                        JSONObject receiver = receivers.getJSONObject(i);
                        mSelectedUids.add(receiver.optLong("uid") + "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ActivityClassContactIntentData intentData = new ActivityClassContactIntentData();
                intentData.class_id = 0;
                intentData.selectedId = mSelectedUids;
                intentData.forMall = true;
                Intent intent = new Intent(WebViewActivity.this, ContactsActivity.class);
                intent.putExtra("IntentData", intentData);
                startActivityForResult(intent, GET_CONTACT_REQUEST_CODE);
            }
        });
        // Opens the class picker with the page's current class ids preselected; if param is
        // missing the picker still opens with nothing preselected.
        mWebView.registerHandler("selectClassForJS", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                ActivityMallSelectClassIntentData intentData = new ActivityMallSelectClassIntentData();
                try {
                    JSONObject json = new JSONObject(data);
                    JSONArray receivers = json.getJSONArray("param");
                    for (int i = 0; receivers != null && i < receivers.length(); i++) {
                        JSONObject receiver = receivers.getJSONObject(i);
                        MallClassEntity entity = new MallClassEntity();
                        entity.classID = receiver.optInt("classid");
                        intentData.hasSelected.add(entity);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                MallSelectClasslActivity.go(WebViewActivity.this, intentData);
            }
        });
        // Captures one photo for the page's uploadUrl. uploadTargetType is not set here, so it
        // keeps the value from the last selectImgForJS choice, or 0 if there was none.
        mWebView.registerHandler("takePhotoForJS", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                //拍照选取图片
                if (Utility.getCameraNum() <= 0) {
                    toastDeviceNotSupportFunction();
                    return;
                }
                try {
                    JSONObject json = new JSONObject(data);
                    uploadUrl = json.optString("uploadUrl");
                    mTempCameraPath = LocalCacheUtil.getImagePath(WebViewActivity.this) + File.separator + UUID.randomUUID() + ".jpg";
                    HeadPortraitUtil.image_capture(WebViewActivity.this, mTempCameraPath, 65521);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // Shows picture urls starting at index, either in the editable panel, which reports
        // deletions back to the page, or in the read-only full-screen viewer.
        mWebView.registerHandler("showPicsDetail", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject json = new JSONObject(data);
                    JSONArray urls = json.getJSONArray("url");
                    ArrayList<String> list = new ArrayList<>();
                    // Empty urls are dropped before index is checked, so index counts positions in
                    // the filtered list: urls ["a", "", "b"] with index 1 show "b". An index below
                    // 0 or at or past the list size, or a list with no usable url, does nothing.
                    for (int i = 0; urls != null && i < urls.length(); i++) {
                        if (!StringFormatUtil.isStringEmpty(urls.getString(i))) {
                            list.add(urls.getString(i));
                        }
                    }
                    if (list.size() == 0 || list.size() <= json.optInt("index") || json.optInt("index") < 0)
                        return;
                    if (json.optBoolean("isEditable")) {
                        showPicturesEditPanel(list, json.optInt("index"));
                    } else {
                        //查看图片
                        Intent intent = new Intent(WebViewActivity.this, ImageDetailActivity.class);
                        intent.putStringArrayListExtra(EXTRA_IMAGE_URL_LIST, list);
                        intent.putExtra(EXTRA_IMAGE_INDEX, json.optInt("index"));
                        intent.putExtra(EXTRA_POSITION_VISIBLE, true);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
        // Saves one module's reminder switch. The whole WebAlertSetEntity is read, updated and
        // written back to WebAlert.dat, so the settings of other modules are kept.
        mWebView.registerHandler("setScoreReminder", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                String path = LocalCacheUtil.getLocalPath(WebViewActivity.this) + "/WebAlert.dat";
                File file = new File(path);
                // A missing file is created empty here, so getScoreReminder takes its read path,
                // fails to deserialize the empty file, and returns a fresh entity, which this
                // handler then fills and saves.
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                WebAlertSetEntity entity = getScoreReminder();
                try {
                    JSONObject json = new JSONObject(data);
                    // module defaults to 0 and is_remind to 1. If data is not JSON the entity is
                    // left unchanged but is still written back.
                    entity.webAlert.put(json.optInt("module", 0), json.optInt("is_remind", 1));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    FileOutputStream fos = new FileOutputStream(file);
                    ObjectOutputStream oos = new ObjectOutputStream(fos);
                    oos.writeObject(entity);
                    oos.close();
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
        // Answers {"is_remind": n} for the requested module; a module never saved answers 1, the
        // same default setScoreReminder uses.
        mWebView.registerHandler("getScoreReminder", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject json = new JSONObject(data);
                    JSONObject json_result = new JSONObject();
                    int module = json.optInt("module");
                    WebAlertSetEntity entity = getScoreReminder();
                    if (entity.webAlert.containsKey(module)) {
                        json_result.put("is_remind", entity.webAlert.get(module));
                        function.onCallBack(json_result.toString());
                    } else {
                        json_result.put("is_remind", 1);
                        function.onCallBack(json_result.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

        mWebView.registerHandler("setUserInfo", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
            }

        });

        mWebView.registerHandler("getUserInfo", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                BaseData baseData = BaseData.getInstance(WebViewActivity.this);
                IdentityBean identityBean = baseData.getIdentity();
                try {
                    JSONObject json = new JSONObject();
                    json.put("school_id", identityBean.school_id);
                    json.put("class_id", identityBean.class_id);
                    json.put("user_type", identityBean.user_type);
                    json.put("uid", baseData.uid);
                    // the school server the app's own pages ask for their data (the server.ip/port setting)
                    IPUtil.getIP(null, null, 0);
                    json.put("server", "http://" + IPUtil.mIP + ":" + IPUtil.mPort);
                    function.onCallBack(json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });

        // Opens native class creation. needUpdate makes onResume reload this page when the user
        // comes back, so the new class shows up.
        mWebView.registerHandler("goCreateClass", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                Utility.PAGE_TYPE = false;
                Intent intent = new Intent(WebViewActivity.this, ClassCreateActivity.class);
                startActivity(intent);
                setNeedUpdate(true);
            }
        });

        // Opens the class search screen with pageIdentity 1; as with goCreateClass, the page
        // reloads when the user returns.
        mWebView.registerHandler("goEnterClass", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                Intent intent = new Intent(WebViewActivity.this, ClassUserEnterSearchActivity.class);
                intent.putExtra("pageIdentity", 1);
                startActivity(intent);
                setNeedUpdate(true);
            }
        });

        // Lets the page change intentData's title, flags and right-hand actions, then posts a
        // message so mHandler redraws the title bar on the main looper.
        mWebView.registerHandler("resetTitle", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject json = new JSONObject(data);

                    if (!json.isNull("title")) {
                        intentData.title = json.optString("title");
                    }
                    intentData.hide_title = json.optBoolean("hideTitle");
                    intentData.isHorizontal = json.optBoolean("isHorizontal", false);
                    JSONArray rightOpers = json.optJSONArray("children");
                    // A non-empty children array replaces the current actions, while an empty or
                    // absent one keeps them. clearRightOpers is applied afterwards and empties the
                    // list whatever children held.
                    if (rightOpers != null) {
                        List<RightOper> rights = new ArrayList<>();
                        for (int i = 0; i < rightOpers.length(); i++) {
                            RightOper oper = new RightOper();
                            JSONObject rightOper = rightOpers.getJSONObject(i);
                            oper.rightOperType = rightOper.optInt("urlType", 2);
                            oper.rightTitle = rightOper.optString("title");
                            oper.nextTitle = oper.rightTitle;
                            oper.rightUrl = rightOper.optString("url");
                            oper.titleType = rightOper.optInt("titleType");
                            oper.disable = rightOper.optBoolean("disabled");
                            rights.add(oper);
                        }
                        if (rights.size() != 0) {
                            intentData.rights.clear();
                            intentData.rights.addAll(rights);
                        }
                    }
                    if (json.optBoolean("clearRightOpers")) {
                        intentData.rights.clear();
                    }
                    // With a title, UPDATE_TITLE also sets the middle text; without one,
                    // UPDATE_TITLE_BUT_NOT_HEADER redraws the rest and leaves the shown title.
                    // Both reset operPanel, so a menu of several actions is rebuilt from the new
                    // list on the next tap.
                    if (!json.isNull("title")) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = UPDATE_TITLE;
                        msg.sendToTarget();
                    } else {
                        Message msg = mHandler.obtainMessage();
                        msg.what = UPDATE_TITLE_BUT_NOT_HEADER;
                        msg.sendToTarget();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        // Shows a bottom menu built from jsonArray, together with mWebView; an empty array shows
        // nothing, and a missing one throws and is logged.
        mWebView.registerHandler("showMenuForJS", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject json = new JSONObject(data);
                    JSONArray array = json.getJSONArray("jsonArray");
                    if (array != null && array.length() > 0) {
                        ContactSchoolCommonOperPanel operPanel = new ContactSchoolCommonOperPanel(WebViewActivity.this, array, mWebView);
                        operPanel.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        // Opens a one-to-one chat with the user in uid_to; a missing uid_to gives target 0.
        mWebView.registerHandler("talkToFriendForJS", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject json = new JSONObject(data);
                    ActivityChatIntentDataForSingle intentData = new ActivityChatIntentDataForSingle();
                    intentData.uid_target = json.optLong("uid_to");
                    Intent intent = new Intent(WebViewActivity.this, ChatActivity.class);
                    intent.putExtra("IntentData", intentData);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Opens a class group chat from class_id, user_type and class_name; groupType is always 0
        // here.
        mWebView.registerHandler("talkForJS", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject json = new JSONObject(data);
                    ActivityChatIntentDataForGroup intentData = new ActivityChatIntentDataForGroup();
                    intentData.classID = json.optInt("class_id");
                    intentData.identityType = json.optInt("user_type");
                    intentData.className = json.optString("class_name");
                    intentData.groupType = 0;
                    Intent intent = new Intent(WebViewActivity.this, ChatActivity.class);
                    intent.putExtra("IntentData", intentData);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Opens the SMS composer. tel and context are optional and stay null when absent or when
        // data is not JSON; the composer opens either way.
        mWebView.registerHandler("sendMesForJS", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                String tel = null, text = null;
                try {
                    JSONObject json = new JSONObject(data);
                    if (!json.isNull("tel")) {
                        tel = json.getString("tel");
                    }
                    if (!json.isNull("context")) {
                        text = json.getString("context");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                TelUtils.startSendto(WebViewActivity.this, tel, text);
            }
        });

        // Opens the dialer with tel; a missing key passes an empty string.
        mWebView.registerHandler("telForJS", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                JSONObject json;
                try {
                    json = new JSONObject(data);
                    TelUtils.startDial(WebViewActivity.this, json.optString("tel"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // Opens a student's detail screen from student_name, uid and class_id.
        mWebView.registerHandler("goStudentDetail", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                JSONObject json;
                try {
                    json = new JSONObject(data);
                    ActivityStudentIntentData intentData = new ActivityStudentIntentData();
                    intentData.child_name = json.optString("student_name");
                    intentData.child_uid = json.optLong("uid");
                    intentData.classID = json.optInt("class_id");
                    Intent intent = new Intent(WebViewActivity.this, StudentDataDetailActivity.class);
                    intent.putExtra("IntentData", intentData);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Removes upload records whose result name appears in imgs and whose targetUrl equals the
        // current uploadUrl; null or empty data does nothing.
        mWebView.registerHandler("clearPicturesUseless", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject json = new JSONObject(data);
                        JSONArray result = json.getJSONArray("imgs");
                        for (int i = 0; i < result.length(); i++) {
                            // n steps back after each removal because remove shifts the next
                            // record into slot n; without that, two neighbouring matches would
                            // leave the second behind. Example: records [x, x] with imgs ["x"]
                            // lose both.
                            for (int n = 0; n < picsUploadResults.size(); n++) {
                                PicturesUploadResult uploadResult = picsUploadResults.get(n);
                                if (uploadResult.result.equals(result.getString(i)) && uploadResult.targetUrl.equals(uploadUrl)) {
                                    picsUploadResults.remove(n);
                                    n--;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Shows a native date or time picker and returns the choice by calling the page's
        // setDate(id, value). id goes through JSONObject.quote, so any characters in it still form
        // one valid JavaScript string.
        mWebView.registerHandler("selectDatetime", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject json = new JSONObject(data);
                    final int type = json.optInt("type");//0：时分 1：年月日 2：年月日时分 4：年月
                    final String seldate = json.optString("seldate");
                    final String id = json.optString("id");
                    // The picker is shown from the UI thread. selectTimePop is created once and
                    // shared by all four types, and an empty seldate opens the picker with no
                    // preset date.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Date date = null;
                            // Each type uses its own MyDateUtils parse and format pair for the
                            // preset and the answer; types other than 0, 1, 2 and 4 do nothing.
                            switch (type) {
                                case 0://时分
                                    if (selectTimePop == null) {
                                        selectTimePop = HostImpl.getHostInterface(WebViewActivity.this)
                                                .getSelectDateTime(WebViewActivity.this);
                                    }
                                    if (!TextUtils.isEmpty(seldate))
                                        date = MyDateUtils.parseTime1(seldate);
                                    selectTimePop.SelectOnlyTime(getTitleBar(), date,
                                            new SelectDateTime.OnComfirm() {

                                                @Override
                                                public void comfirm(Date date) {
                                                    mWebView.loadUrl("javascript: setDate(" + JSONObject.quote(id) + ",'" + MyDateUtils.formatTime1(date) + "')");
                                                }
                                            });
                                    break;
                                case 1://年月日
                                    if (selectTimePop == null) {
                                        selectTimePop = HostImpl.getHostInterface(WebViewActivity.this)
                                                .getSelectDateTime(WebViewActivity.this);
                                    }
                                    if (!TextUtils.isEmpty(seldate))
                                        date = MyDateUtils.parseDate(seldate);
                                    selectTimePop.SelectData(getTitleBar(), date,
                                            new SelectDateTime.OnComfirm() {

                                                @Override
                                                public void comfirm(Date date) {
                                                    mWebView.loadUrl("javascript: setDate(" + JSONObject.quote(id) + ",'" + MyDateUtils.formatDate(date) + "')");
                                                }
                                            });
                                    break;
                                case 2://年月日时分
                                    if (selectTimePop == null) {
                                        selectTimePop = HostImpl.getHostInterface(WebViewActivity.this)
                                                .getSelectDateTime(WebViewActivity.this);
                                    }
                                    if (!TextUtils.isEmpty(seldate))
                                        date = MyDateUtils.parseDateTime4(seldate);
                                    selectTimePop.SelectDataTime(getTitleBar(), date,
                                            new SelectDateTime.OnComfirm() {

                                                @Override
                                                public void comfirm(Date date) {
                                                    mWebView.loadUrl("javascript: setDate(" + JSONObject.quote(id) + ",'" + MyDateUtils.formatDateTime4(date) + "')");
                                                }
                                            });
                                    break;
                                case 4://年月

                                    if (selectTimePop == null) {
                                        selectTimePop = HostImpl.getHostInterface(WebViewActivity.this)
                                                .getSelectDateTime(WebViewActivity.this);
                                    }
                                    if (!TextUtils.isEmpty(seldate))
                                        date = MyDateUtils.parseDate2(WebViewActivity.this, seldate);
                                    selectTimePop.SelectYearMonth(getTitleBar(), date,
                                            new SelectDateTime.OnComfirm() {
                                                @Override
                                                public void comfirm(Date date) {
                                                    mWebView.loadUrl("javascript: setDate(" + JSONObject.quote(id) + ",'" + MyDateUtils.formatDate2(WebViewActivity.this, date) + "')");
                                                }
                                            });
                                    break;
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Opens a user's profile; a uid that is 0, negative or absent is ignored.
        mWebView.registerHandler("goHisCenter", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject json = new JSONObject(data);
                    long uid = json.optLong("uid");
                    if (uid > 0) {
                        HostImpl.getHostInterface(WebViewActivity.this).goUserCenterActivity(WebViewActivity.this, uid);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Keeps the page's orderNumber in orderNum; an absent key stores an empty string.
        mWebView.registerHandler("setOrderNum", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject json = new JSONObject(data);
                    orderNum = json.optString("orderNumber");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Opens a growth post and remembers its id in growth_id. Back on mypublished.html,
        // onResume calls the page's groupRefresh for that id and resets growth_id to 0.
        mWebView.registerHandler("goGrowthDetail", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject json = new JSONObject(data);
                    Intent mIntent = new Intent(WebViewActivity.this, GrowthDetailActivity.class);
                    growth_id = json.optInt("id");
                    mIntent.putExtra("id", growth_id);
                    mIntent.putExtra("sender_id", BaseData.getInstance(WebViewActivity.this).uid);
                    startActivity(mIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Maps a task id to a native screen or web page. Ids 4 to 7 open the home-school page, 9
        // and 10 the growth list, 11 and 12 the mall; ids without a case, such as 14, do nothing.
        mWebView.registerHandler("goTask", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject json = new JSONObject(data);
                    switch (json.optInt("id")) {
                        case 3:
                            Intent userData = new Intent(WebViewActivity.this, NewUserDataActivity.class);
                            startActivity(userData);
                            break;
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                            ActivityWebIntentData intentData = new ActivityWebIntentData();
                            intentData.url = "file:///android_asset/homeschoolcommunication/index.html?uid=" + BaseData.getInstance(WebViewActivity.this).uid + "&type=0";
                            intentData.title = WebViewActivity.this.getString(R.string.app_module_home_school_communication);
                            goNewWebActivity(intentData, false);
                            break;
                        case 8:
                            Intent growthIntent = new Intent(WebViewActivity.this, GrowthpublishActivity.class);
                            startActivity(growthIntent);
                            break;
                        case 9:
                        case 10:
                            Intent growth = new Intent(WebViewActivity.this, GrowthActivity.class);
                            startActivity(growth);
                            break;
                        case 11:
                        case 12:
                            ActivityWebIntentData mallData = new ActivityWebIntentData();
                            mallData.url = "file:///android_asset/mall/productlist.html?uid=" + BaseData.getInstance(WebViewActivity.this).uid + "&type=0";
                            mallData.title = WebViewActivity.this.getString(R.string.app_module_mall);
                            // The mall screen gets the same "my order" action initTitle adds to
                            // productlist.html; rightOperType 1 makes onClickRight open
                            // orderlist.html as an asset page for result.
                            RightOper oper = new RightOper();
                            oper.rightTitle = WebViewActivity.this.getString(R.string.str_my_order);
                            oper.nextTitle = oper.rightTitle;
                            oper.rightUrl = "/mall/orderlist.html?uid=" + BaseData.getInstance(WebViewActivity.this).uid + "&type=0";
                            oper.rightOperType = 1;
                            mallData.rights.add(oper);
                            goNewWebActivity(mallData, false);
                            break;
                        case 13:
                            EduNewsActivity.goEduNewsActivity(WebViewActivity.this, 0);
                            break;
                        case 15:
                            Intent classlistIntent = new Intent(WebViewActivity.this, ClassListActivity.class);
                            startActivity(classlistIntent);
                            break;
                        case 16:
                            Intent inviteIntent = new Intent(WebViewActivity.this, InviteActivity.class);
                            startActivity(inviteIntent);
                            break;
                        case 19:
                            Intent showIntent = new Intent(WebViewActivity.this, ShowPublishActivity.class);
                            startActivity(showIntent);
                            break;
                        case 20:
                            Intent intent = new Intent(WebViewActivity.this, ShowActivity.class);
                            startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Starts WeChat H5 pay and remembers out_trade_no in weixin_tran_no, which PayReceiver
        // later shows and passes to the page's GetWeiXinPayResult.
        mWebView.registerHandler("startWeiXinPay", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject json = new JSONObject(data);
                    WxPayH5Bean token = new WxPayH5Bean(json);
                    weixin_tran_no = token.out_trade_no;
                    PayUtils.doWXPayH5(token);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // payParameter goes to payV2, and the outcome returns through onAliPayResultListener as
        // GetAliPayResult. A missing payParameter throws, so no payment starts.
        mWebView.registerHandler("startAlipay", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject json = new JSONObject(data);
                    String payInfo = json.getString("payParameter");
                    payV2(payInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // The raw data, not JSON, becomes the url fragment operBack looks for; an empty string
        // turns the check off.
        mWebView.registerHandler("registerClickBack", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                clickBackUrl = data;
            }
        });
        mWebView.registerHandler("goUserEduAlbum", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject json = new JSONObject(data);
                    IntentData_album_albumBrowseActivity intentData = new IntentData_album_albumBrowseActivity();
                    intentData.albumType = 2;
                    intentData.targetUid = json.optLong("uid");
                    intentData.targetName = json.optString("name");
                    Intent intent = new Intent(WebViewActivity.this, Album_activity_albumBrowse.class);
                    intent.putExtra("IntentData", intentData);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Opens the map picker with the page's coordinates and address; request code 65522 returns
        // the chosen point to the page's resetAddress. Data that is not JSON still opens the
        // picker with empty data.
        mWebView.registerHandler("goResetAddress", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject json = new JSONObject(data);
                    MapSelectAddressData intentData = new MapSelectAddressData();
                    intentData.lat = json.optDouble("latitude");
                    intentData.lng = json.optDouble("longitude");
                    intentData.address = json.optString("address");
                    Intent intent = new Intent(WebViewActivity.this, MapSelectAddressActivity.class);
                    intent.putExtra("IntentData", intentData);
                    startActivityForResult(intent, 65522);
                } catch (Exception e) {
                    MapSelectAddressData intentData = new MapSelectAddressData();
                    Intent intent = new Intent(WebViewActivity.this, MapSelectAddressActivity.class);
                    intent.putExtra("IntentData", intentData);
                    startActivityForResult(intent, 65522);
                }
            }
        });
        // Passes the raw data to the navigation helper and shows a tip when it reports failure.
        mWebView.registerHandler("startBaiduNavigation", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                if (!CommonUtilsManager.openBaiduMapNavi(WebViewActivity.this, data)) {
                    showMessage(R.string.tips_bai_du_map_not_support);
                }
            }
        });
        // Opens the growth posts published by uid.
        mWebView.registerHandler("goToMyGrowUp", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject json = new JSONObject(data);
                    Intent intent = new Intent(WebViewActivity.this, GrowthPublishedBySomebodyActivity.class);
                    intent.putExtra("uid", json.optLong("uid"));
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Takes a snapshot of mWebView.
        mWebView.registerHandler("printScreen", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                ScreenlUtil.getSnapshot(WebViewActivity.this, mWebView);
            }
        });

        // Opens the host's phone-binding screen.
        mWebView.registerHandler("goBindPhone", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                mHostInterface.goResetphoneActivity(WebViewActivity.this);
            }
        });

        // Answers the string "true" or "false"; only network state 0 counts as offline.
        mWebView.registerHandler("isNetConnected", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                int netState = NetUtils.getNetworkState(WebViewActivity.this);
                if (netState == 0)
                    function.onCallBack("false");
                else
                    function.onCallBack("true");
            }
        });

        mWebView.registerHandler("getNetStatus", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                NetUtils.getNetworkState(WebViewActivity.this);
            }
        });

        // Answers the status bar height as a decimal string; before KitKat the answer is "0".
        mWebView.registerHandler("getStatusBarHeight", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                int statusHeight = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? ScreenlUtil.getStatusBarHeight(WebViewActivity.this) : 0;
                function.onCallBack(String.valueOf(statusHeight));
            }
        });
    }

    /**
     * Reads reminder settings from WebAlert.dat in the local cache directory. A missing file is
     * created holding an empty entity and a fresh entity is returned; a file that cannot be read
     * or deserialized also yields a fresh entity.
     */
    public WebAlertSetEntity getScoreReminder() {
        String path = LocalCacheUtil.getLocalPath(this) + "/WebAlert.dat";
        File file = new File(path);
        if (!file.exists()) {
            try {
                file.createNewFile();
                FileOutputStream fos;
                fos = new FileOutputStream(file);
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                oos.writeObject(new WebAlertSetEntity());
                oos.close();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return new WebAlertSetEntity();
        } else {
            WebAlertSetEntity entity = new WebAlertSetEntity();
            FileInputStream fis = null;
            ObjectInputStream ois = null;
            try {
                fis = new FileInputStream(file);
                ois = new ObjectInputStream(fis);
                entity = (WebAlertSetEntity) ois.readObject();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Each stream is closed in its own try, so a failure closing one still lets the
                // other close.
                try {
                    if (ois != null)
                        ois.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (fis != null)
                        fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return entity;
        }
    }

    /**
     * Shows the editable picture panel at targetPosition. The panel is built once, and each
     * deletion calls the page's delImagesCallback with the removed position.
     */
    public void showPicturesEditPanel(List<String> picturesList, int targetPosition) {
        if (pictureShowPanel == null) {
            pictureShowPanel = new PictureShowPanel(this, new PictureShowPanel.onDataChangeListener() {
                @Override
                public void dataChange(int position, String url) {
                    mWebView.loadUrl("javascript:delImagesCallback('" + position + "')");
                }
            }, false);
        }
        pictureShowPanel.show(this, picturesList, targetPosition);
    }

    /**
     * Animation bean from the starting intent, or null; finish() plays its close animations.
     */
    private ActivityAnimationBean mAnimBean;

    /**
     * Order matters: intentData is read before anything that uses it, mHandler must exist before
     * handlers such as resetTitle post to it, and the page is loaded only once HtmlCopyUtil
     * finishes; a failed copy closes the screen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intentData = (ActivityWebIntentData) getIntent().getSerializableExtra("IntentData");
        mAnimBean = (ActivityAnimationBean) getIntent().getSerializableExtra("intent_data_anim");
        // checkversion defaults to true and is only passed on to HtmlCopyUtil.copyHtml.
        boolean checkVersion = getIntent().getBooleanExtra("checkversion", true);
        setContentView(R.layout.activity_webview);
        AndroidBug5497Workaround.assistActivity(this);
        getmHandler();
        // picsUploadResults is static, so opening any web screen also clears the upload records of
        // web screens still open below it.
        picsUploadResults.clear();
        mProgressBar = (ProgressBar) findViewById(R.id.base_base_web_view_progress);
        mWebView = (BridgeWebView) findViewById(R.id.base_webview);
        WebSettings webSettings = mWebView.getSettings();
        // 启用JS
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // LOAD_NO_CACHE makes each load, including the reloads from onResume and reloadWebView,
        // fetch the content again instead of reusing cached copies.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        // Pages may load http resources inside https pages from API 22 up; the check is strictly
        // greater than 21.
        if (Build.VERSION.SDK_INT > 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Downloads are handed to any app that can view the URL; if none exists the exception is
        // logged and nothing else happens.
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (android.content.ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        registerHandler();
        mWebView.setWebViewClient(new MyWebViewClient(mWebView, this));
        mWebView.setWebChromeClient(new WebChromeClient() {
            // Before Android 6.0 there is no HTTP error callback, so a main page whose title
            // contains "404" or "500", such as "404 Not Found", is treated as a failed load.
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    //先判断是否使用的是低于Android 6.0版本的api，如果低于6.0的时候，错误的返回值和标题捕获，使用原来的逻辑，如果高于6.0就已经在其他回调得到了结果不能在跟着走这个逻辑了
                    if (title.contains("404") || title.contains("500")) {
                        mWebError = true;
                        webViewLoadError();
                        return;
                    }
                }
            }

            // After a reload from the error view the WebView stays hidden until progress passes
            // 40, so the user sees the progress bar rather than an empty page; at 100 the bar
            // hides.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                isStarting = newProgress < 100;
                if (!mWebError) {
                    if (newProgress == 100) {
                        mProgressBar.setVisibility(View.GONE);
                    } else {
                        if (newProgress > 40 && mWebView.getVisibility() != View.VISIBLE) {
                            mWebView.setVisibility(View.VISIBLE);
                        }
                        mProgressBar.setProgress(newProgress);
                    }
                }
            }
        });

        mReloadView = findViewById(R.id.webview_no_network_layout);
        View reloadBtn = findViewById(R.id.webview_no_network_reload_btn);
        // UnDoubleClickListener keeps a rapid double tap from starting two reloads.
        reloadBtn.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                clickReload();
            }
        });
        // Listens on the in-process LocalBroadcastManager for growth-publish results; when one
        // carries data and this screen shows mytask.html, the page reloads.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_PUBLISH_RESULT_GROWTH);
        broadcastReceiver = new

                BroadcastReceiver() {
                    public void onReceive(Context context, Intent intent) {
                        String action = intent.getAction();
                        if (ACTION_PUBLISH_RESULT_GROWTH.equals(action)) {
                            String result = intent.getStringExtra(ACTION_PUBLISH_RESULT_GROWTH_DATA);
                            String url_name = intentData.url;
                            if (intentData.url.lastIndexOf("/") > 0) {
                                url_name = intentData.url.substring(intentData.url.lastIndexOf("/") + 1);
                                if (url_name.indexOf("?") > 0) {
                                    url_name = url_name.substring(0, url_name.indexOf("?"));
                                }
                            }
                            if (!TextUtils.isEmpty(result) && url_name.equals("mytask.html")) {
                                mWebView.loadUrl(intentData.url);
                            }
                        }
                    }
                };
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, filter);
        // PayReceiver uses a global receiver for the WXPay action; both receivers are unregistered
        // in onDestroy.
        payReceiver = new PayReceiver();
        IntentFilter pay_filter = new IntentFilter();
        pay_filter.addAction("garneRio.EduYunClient.WXPay");
        registerReceiver(payReceiver, pay_filter);
        // Landscape is requested here and again on every title redraw while isHorizontal is set.
        if (intentData.isHorizontal) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // The loading indicator stays up until the copy callback reports success.
        showLoad();
        HtmlCopyUtil.getInstance(this).copyHtml(this, intentData, checkVersion, new HtmlCopyUtil.onCopyHtmlListener() {
            @Override
            public void onCopyHtml(boolean success) {
                if (success) {
                    dismissLoad();
                    mWebView.loadUrl(intentData.url);
                } else {
                    finish(); //拷贝失败 直接关闭当前页
                }
            }
        });
    }

    /**
     * Plays the close animations of the bean this screen was opened with; the transition is set
     * after super.finish() so it applies to this closing.
     */
    @Override
    public void finish() {
        super.finish();
        if (mAnimBean != null)
            overridePendingTransition(mAnimBean.mCloseEnterAnim, mAnimBean.mCloseExitAnim);
    }

    /**
     * Replaces the page with the reload view. The WebView stays GONE until a later load passes 40
     * percent in onProgressChanged.
     */
    private void webViewLoadError() {
        mWebView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        mReloadView.setVisibility(View.VISIBLE);
    }

    /**
     * needUpdate is set first because reloadWebView loads only when it is true or the url is one
     * of its fixed pages.
     */
    private void clickReload() {
        mWebError = false;
        mProgressBar.setVisibility(View.VISIBLE);
        mReloadView.setVisibility(View.GONE);
        needUpdate = true;
        reloadWebView();
    }

    /**
     * The page is reloaded on the next onResume so it shows data for the new identity.
     */
    @Override
    public void onIdentityChange(IdentityBean identity) {
        needUpdate = true;
    }

    /**
     * Skips one resume after creation, after reloadWebView, or while a load is still running.
     * Otherwise it reloads when needUpdate is set or the page's file name is on the listed pages,
     * which reload every time the user comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        mWebView.onResume();
        if (isStarting) {
            isStarting = false;
            return;
        }
        // Same file-name extraction as the growth receiver: ".../board_list.html?type=0" gives
        // "board_list.html", so query strings do not affect the match, and "index.html" matches
        // any page of that name.
        String url_name = intentData.url;
        if (intentData.url.lastIndexOf("/") > 0) {
            url_name = intentData.url.substring(intentData.url.lastIndexOf("/") + 1);
            if (url_name.indexOf("?") > 0) {
                url_name = url_name.substring(0, url_name.indexOf("?"));
            }
        }
        if (needUpdate || url_name.equals("board_list.html")
                || url_name.equals("mytask.html") ||
                url_name.equals("taskdetail.html") || url_name.equals("index.html")
                || url_name.equals("attendanceindex.html") || url_name.equals("myscore.html")
                || url_name.equals("classmsg.html") || url_name.equals("trainingcenterdetail.html")) {
            needUpdate = false;
            mWebView.loadUrl(intentData.url);
        }
        // Follows goGrowthDetail: the edited post is refreshed inside the page instead of
        // reloading the whole list.
        if (intentData.url.contains("mypublished.html") && growth_id != 0) {
            mWebView.loadUrl("javascript:groupRefresh('" + growth_id + "')");
            growth_id = 0;
        }
    }

    /**
     * The WebView is paused before the activity's own pause handling.
     */
    @Override
    public void onPause() {
        mWebView.onPause();
        super.onPause();
    }

    /**
     * Called after every onActivityResult and from clickReload. onActivityResult runs before
     * onResume, so setting isStarting here makes that onResume skip a second load of the same url.
     */
    protected void reloadWebView() {
        if (needUpdate || intentData.url.contains("customer/myscore.html")
                || intentData.url.contains("classmsg.html")) {
            isStarting = true;
            mWebView.loadUrl(intentData.url);
        }
    }

    /**
     * A pending request to reload intentData.url, set by native screens opened from here, by child
     * results and by identity changes; onResume clears it when it reloads.
     */
    private boolean needUpdate = false;


    /**
     * The WebView is detached from its parent before destroy(), since a destroyed WebView must no
     * longer sit in the view tree.
     */
    @Override
    public void onDestroy() {
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        }
        if (payReceiver != null) {
            unregisterReceiver(payReceiver);
        }
        if (mWebView != null) {
            ViewGroup parent = (ViewGroup) mWebView.getParent();
            if (parent != null) {
                parent.removeView(mWebView);
            }
            mWebView.removeAllViews();
            mWebView.destroy();
        }
        needUpdate = false;
        super.onDestroy();
    }

    private void setNeedUpdate(boolean update) {
        needUpdate = update;
    }

    /**
     * The title-bar back arrow runs the same operBack as the hardware key, but is not blocked by
     * mBackPressedEnable.
     */
    @Override
    public void onClickLeft() {
        operBack();
    }

    /**
     * A tap on the title asks the page to scroll to its top through scrollTotop.
     */
    @Override
    public void onClickMiddle() {
        if (mWebView != null) {
            mWebView.loadUrl("javascript:scrollTotop()");
        }
    }

    /**
     * Decides what back means. After a load error the screen closes. When the url contains
     * clickBackUrl or one of the listed pages, the page's onClickBack handles it and the screen
     * stays open. messageadd.html first calls the page's deleteImages, then closes.
     */
    private void operBack() {
        if (mWebError) {
            finish();
        } else if ((!TextUtils.isEmpty(clickBackUrl) && intentData.url.contains(clickBackUrl))
                || intentData.url.contains("publishclassnews.html")
                || intentData.url.contains("updatepwd.html")
                || intentData.url.contains("forgetpwd.html")
                || intentData.url.contains("bankcardadd.html")
                || intentData.url.contains("idealmoneywithdrawals.html")
                || intentData.url.contains("giftdetail.html")
                || intentData.url.contains("bankcard.html")
                || intentData.url.contains("idealmoneywithdrawalsfinish.html")
                || intentData.url.contains("paysuccess.html")
                || intentData.url.contains("mastuattendancelogadd.html")
                || intentData.url.contains("manualattendancereport.html")
                || intentData.url.contains("examlist.html")
                || intentData.url.contains("resultstatistics.html")
                || intentData.url.contains("scoreset.html")
                || intentData.url.contains("orderdetail.html")
                || intentData.url.contains("homeworklist.html")
                || intentData.url.contains("noticelist.html")
                || intentData.url.contains("activelist.html")
                || intentData.url.contains("examresultadd.html")
                || intentData.url.contains("contactor.html")
                || intentData.url.contains("messagedetail.html")) {
            mWebView.loadUrl("javascript:onClickBack()");
        } else if (intentData.url.contains("messageadd.html")) {
            mWebView.loadUrl("javascript:deleteImages()");
            finish();
        } else {
            finish();
        }
    }

    /**
     * False while addHeaderMaskView's mask is shown; onBackPressed then ignores the hardware back
     * key.
     */
    private boolean mBackPressedEnable = true;

    @Override
    public void onBackPressed() {
        if (!mBackPressedEnable) {
            return;
        }
        operBack();
    }

    /**
     * Builds the title bar once from intentData. On the right, the home-school index gets a menu
     * icon, exactly one action is drawn by its titleType, several actions share a menu icon, and
     * with none a share icon appears only on the student score page with a share url.
     */
    @Override
    public void initTitle() {
        if (intentData.hide_title) {
            setTitleVisibility(View.GONE);
        } else {
            setTitleVisibility(View.VISIBLE);
            setTitleMiddle(intentData.title);
            if (!intentData.hide_left)
                setDefaultBack();
            // productlist.html with no actions gets a default "my order" action that opens
            // orderlist.html as an asset page.
            if (intentData.rights.size() == 0 && intentData.url.contains("productlist.html")) {
                RightOper oper = new RightOper();
                oper.rightTitle = WebViewActivity.this.getString(R.string.str_my_order);
                oper.nextTitle = oper.rightTitle;
                oper.rightUrl = "/mall/orderlist.html?uid=" + BaseData.getInstance(this).uid + "&type=0";
                oper.rightOperType = 1;
                intentData.rights.add(oper);
            }

            if (intentData.url.contains("homeschoolcommunication/index.html")) {
                ImageView view = new ImageView(this);
                view.setImageResource(R.drawable.top_bar);
                view.setDuplicateParentStateEnabled(true);
                setTitleRight(view);
            } else {
                if (intentData.rights.size() == 1) {
                    // Cases 1, 2 and 3 break only when rightTitle is non-empty; with an empty
                    // title control falls through to default, which clears the right view.
                    switch (intentData.rights.get(0).titleType) {
                        case 1:
                            if (!StringFormatUtil.isStringEmpty(intentData.rights.get(0).rightTitle)) {
                                // titleType 1 treats rightTitle as a drawable resource name looked
                                // up in this package.
                                setTitleRightImage(getResources().getIdentifier(intentData.rights.get(0).rightTitle, "drawable", getPackageName()));
                                if (intentData.rights.get(0).disable) {
                                    setRightEnabled(false);
                                } else {
                                    setRightEnabled(true);
                                }
                                break;
                            }
                        case 2:
                            if (!StringFormatUtil.isStringEmpty(intentData.rights.get(0).rightTitle)) {
                                setTitleRightByUrl(intentData.rights.get(0).rightTitle);
                                if (intentData.rights.get(0).disable) {
                                    setRightEnabled(false);
                                } else {
                                    setRightEnabled(true);
                                }
                                break;
                            }
                        case 3:
                            if (!StringFormatUtil.isStringEmpty(intentData.rights.get(0).rightTitle)) {
                                setTitleRightByLocalResource(intentData.rights.get(0).rightTitle);
                                if (intentData.rights.get(0).disable) {
                                    setRightEnabled(false);
                                } else {
                                    setRightEnabled(true);
                                }
                                break;
                            }
                        default:
                            if (!StringFormatUtil.isStringEmpty(intentData.rights.get(0).rightTitle)) {
                                setTitleRight(intentData.rights.get(0).rightTitle);
                                if (intentData.rights.get(0).disable) {
                                    setRightEnabled(false);
                                } else {
                                    setRightEnabled(true);
                                }
                            } else {
                                setTitleRight((View) null);
                            }
                            break;
                    }
                } else if (intentData.rights.size() > 1) {
                    setTitleRightImage(R.drawable.top_bar);
                } else {
                    // The share icon depends on both the title matching the student score text and
                    // a non-empty share_url.
                    if (getResources().getString(R.string.student_score).equals(intentData.title) && !TextUtils.isEmpty(intentData.share_url)) {
                        setTitleRightImage(R.drawable.share_gray);
                    }
                }
            }
        }
    }

    /**
     * Class menu of the home-school index page; built on first tap and reused.
     */
    private OperateDialog classOperatorPanel;

    /**
     * Right-hand tap, checked in the same order initTitle draws the right side: home-school index,
     * one action, several actions, then the student score share.
     */
    @Override
    public void onClickRight() {
        if (intentData.url.contains("homeschoolcommunication/index.html")) {
            if (classOperatorPanel == null) {
                classOperatorPanel = HostImpl.getHostInterface(this).getBottomOperateDialog(this, new String[]{getString(R.string.create_new_class),
                        getString(R.string.join_class), getString(R.string.join_school)});

                classOperatorPanel.setOnClickListener(new OperateDialog.OnOperateListener() {
                    @Override
                    public void OnClick(int position) {
                        switch (position) {
                            case 0:
                                //创建班级
                                Utility.PAGE_TYPE = false;
                                Intent intent = new Intent(WebViewActivity.this, ClassCreateActivity.class);
                                startActivity(intent);
                                setNeedUpdate(true);
                                break;
                            case 1:
                                //加入班级
                                intent = new Intent(WebViewActivity.this, ClassUserEnterSearchActivity.class);
                                intent.putExtra("pageIdentity", 1);
                                startActivity(intent);
                                setNeedUpdate(true);
                                break;
                            case 2:
                                ActivityClassEnterSchoolIntentData intentData = new ActivityClassEnterSchoolIntentData();
                                intent = new Intent(WebViewActivity.this, ClassEnterSchoolActivity.class);
                                intent.putExtra("IntentData", intentData);
                                startActivity(intent);
                                setNeedUpdate(true);
                                break;
                        }
                    }
                });
            }
            classOperatorPanel.show(this);
        } else if (intentData.rights.size() == 1) {
            // A disabled single action ignores taps. Type 2 runs rightUrl as JavaScript in this
            // page; type 1 opens it as an asset page with nextTitle as the child's title.
            if (intentData.rights.get(0).disable) return;
            if (intentData.rights.get(0).rightOperType == 2) {
                mWebView.loadUrl("javascript:" + intentData.rights.get(0).rightUrl);
            } else if (intentData.rights.get(0).rightOperType == 1) {
                ActivityWebIntentData intentData2 = new ActivityWebIntentData();
                intentData2.url = "file:///android_asset" + intentData.rights.get(0).rightUrl;
                intentData2.title = intentData.rights.get(0).nextTitle;
                goNewWebActivity(intentData2, true);
            }
        } else if (intentData.rights.size() > 1) {
            // operPanel is built lazily from the current intentData; title redraws reset it so the
            // next tap rebuilds it with the new actions.
            if (operPanel == null) {
                CreateOperatorPanel();
            }
            operPanel.show();
        } else {
            // uMmanager is built on first tap from the share fields and reused.
            if (intentData.title.equals(getResources().getString(R.string.student_score))) {
                if (uMmanager == null) {
                    uMmanager = mHostInterface.getShareUtil(this);
                    ShareUtil.ShareEntity shareEntity = new ShareUtil.ShareEntity();
                    shareEntity.url = intentData.share_url;
                    shareEntity.title = intentData.share_title;
                    shareEntity.content = intentData.share_content;
                    uMmanager.setShare(shareEntity);
                }
                uMmanager.openShare();
            }
        }
    }

    /**
     * Share tool for the student score page, taken from the host; shareUtil below serves
     * page-driven shares.
     */
    ShareUtil uMmanager;
    private ShareUtil.onAppShareListener appShareListener;
    private ShareUtil shareUtil;
    /**
     * Date and time picker shared by every selectDatetime call; created on first use.
     */
    SelectDateTime selectTimePop;

    /**
     * Menu for several right-hand actions; set to null on title redraws so it is rebuilt with the
     * current list.
     */
    private ContactSchoolRightOperPanel operPanel;

    private void CreateOperatorPanel() {
        operPanel = new ContactSchoolRightOperPanel(this, intentData, mWebView);
    }

    private BroadcastReceiver broadcastReceiver;
    private PayReceiver payReceiver;
    /**
     * Action and extra key of growth-publish broadcasts; the receiver reloads mytask.html only
     * when the extra is non-empty.
     */
    public static final String ACTION_PUBLISH_RESULT_GROWTH = "action:publish_result_growth";
    public static final String ACTION_PUBLISH_RESULT_GROWTH_DATA = "growth";

    /**
     * Only RESULT_OK results are handled, but reloadWebView runs for every result, cancelled ones
     * included, so a pending needUpdate still takes effect.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case GET_CONTACT_REQUEST_CODE:
                    try {
                        JSONArray receivers = new JSONArray();
                        // The url must carry receive_uids=, &receive_names= and &type= in that
                        // order. Example: "...receive_uids=12&receive_names=A%20B&type=1" gives
                        // uid "12" and name "A B". If a marker is missing, substring throws and
                        // the catch drops the whole contact result.
                        if (Utility.CHECK) {
                            int start = intentData.url.indexOf("receive_uids=");
                            int end = intentData.url.indexOf("&receive_names=");
                            int endEnd = intentData.url.indexOf("&type=");
                            String uids = intentData.url.substring(start, end).trim();
                            String names = intentData.url.substring(end, endEnd).trim();
                            String uid = uids.replace("receive_uids=", "");
                            String name = Uri.decode(names.replace("&receive_names=", ""));
                            JSONObject json = new JSONObject();
                            json.put("uid", uid);
                            json.put("name", name);
                            receivers.put(json);
                            Utility.CHECK = false;
                        }
                        // Picker entries are deduplicated by uid, so one person chosen through
                        // several groups is sent once; the array then becomes the argument of the
                        // page's setReceiveUser.
                        ContactsSelectedFile result = (ContactsSelectedFile) data.getSerializableExtra("result");
                        Iterator iterator = result.selectedData.entrySet().iterator();
                        List<Long> idList = new ArrayList<>();
                        while (iterator.hasNext()) {
                            Map.Entry next = (Map.Entry) iterator.next();
                            PersonData obj = (PersonData) next.getValue();
                            if (idList.contains(obj.uid)) {
                                continue;
                            }
                            idList.add(obj.uid);
                            JSONObject json = new JSONObject();
                            json.put("uid", obj.uid);
                            json.put("name", obj.getShowName());
                            receivers.put(json);
                        }

                        mWebView.loadUrl("javascript:setReceiveUser(" + receivers.toString() + ")");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                case INPUT_PICTURE_SELECT_REQUEST_CODE:
                    // The picker's input type is mapped for the upload window: 0 becomes 1, 1
                    // becomes 2, and any other value 0. mHandler is the handler whose picture
                    // upload cases update the page.
                    List<PhotoBean> selectList = data.getParcelableArrayListExtra(INPUT_PICTURE_SELECT_EXTRA);
                    int inputType = data.getIntExtra(INPUT_PICTURE_TYPE_EXTRA, 0);
                    int getType;
                    switch (inputType) {
                        case 0:
                            getType = 1;
                            break;
                        case 1:
                            getType = 2;
                            break;
                        default:
                            getType = 0;
                            break;
                    }
                    List<String> pathList = new ArrayList<>();
                    for (PhotoBean photoBean : selectList) {
                        pathList.add(photoBean.getPath());
                    }
                    ContactSchoolUploadPicturesPopWindow uploadPicturesPopWindow
                            = new ContactSchoolUploadPicturesPopWindow(WebViewActivity.this, pathList, mHandler, uploadUrl, getType, uploadTargetType);
                    uploadPicturesPopWindow.showAtLocation(WebViewActivity.this.getTitleBar(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                // The camera may return without writing a file, so the path is checked as an image
                // first; a single photo is uploaded with type 0.
                case 65521:
                    if (!PictureCompress.isImage(mTempCameraPath)) {
                        showMessage("photo error");
                        return;
                    }
                    List<String> mPicturesPath = new ArrayList<>();
                    mPicturesPath.add(mTempCameraPath);
                    ContactSchoolUploadPicturesPopWindow cameraUploadPopWindow
                            = new ContactSchoolUploadPicturesPopWindow(WebViewActivity.this, mPicturesPath, mHandler, uploadUrl, 0, uploadTargetType);
                    cameraUploadPopWindow.showAtLocation(WebViewActivity.this.getTitleBar(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;

                // Missing coordinates become 0, and the point goes to the page's resetAddress as
                // one JSON object.
                case 65522:
                    try {
                        JSONObject json = new JSONObject();
                        json.put("latitude", data.getDoubleExtra("latitude", 0));
                        json.put("longitude", data.getDoubleExtra("longitude", 0));
                        json.put("address", data.getStringExtra("address"));
                        mWebView.loadUrl("javascript:resetAddress(" + json.toString() + ")");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Result of a child web screen started by goNewWebActivity.
                case 65281:
                    boolean shut = data.getBooleanExtra("shutAll", false);
                    if (shut) {
                        // needShut passes the result up and closes, letting a shutAll climb the
                        // stack. Example: A opens B with isShut, B opens C; when C closes with
                        // shutAll, B closes too, and A, without needShut, reloads its own page.
                        if (intentData.needShut) {
                            setResult(RESULT_OK, data);
                            finish();
                        } else {
                            isStarting = true;
                            String title = data.getStringExtra("title");
                            if (!StringFormatUtil.isStringEmpty(title)) {
                                setTitleMiddle(title);
                            }
                            mWebView.loadUrl(intentData.url);
                        }
                        // The return skips the final reloadWebView because the page was just
                        // loaded.
                        return;
                    } else {
                        // urlType 1, the default, adopts new_url as this page's url and sets
                        // needUpdate so the final reloadWebView loads it; 2 runs new_url as script
                        // without reloading; 65535 only reloads.
                        if (data.getIntExtra("urlType", 1) == 1) {
                            String title = data.getStringExtra("title");
                            if (!StringFormatUtil.isStringEmpty(title)) {
                                setTitleMiddle(title);
                            }
                            if (!StringFormatUtil.isStringEmpty(data.getStringExtra("new_url"))) {
                                intentData.url = data.getStringExtra("new_url");
                                needUpdate = true;
                            }
                        } else if (data.getIntExtra("urlType", 1) == 2) {
                            needUpdate = false;
                            if (!StringFormatUtil.isStringEmpty(data.getStringExtra("new_url")))
                                mWebView.loadUrl("javascript:" + data.getStringExtra("new_url"));
                        } else if (data.getIntExtra("urlType", 1) == 65535) {
                            needUpdate = true;
                        }
                    }
                    break;
                case 65286:
                    // Adopts new_url as this page's url; the final reloadWebView loads it.
                    intentData.url = data.getStringExtra("new_url");
                    needUpdate = true;
                    break;
                case 65288:
                    // This local intentData is the class picker's data and hides the activity's
                    // field within this case; the chosen classes go to the page's setClass, and an
                    // empty choice calls nothing.
                    ActivityMallSelectClassIntentData intentData = (ActivityMallSelectClassIntentData) data.getSerializableExtra("IntentData");
                    JSONArray classids = new JSONArray();
                    for (int i = 0; intentData != null && i < intentData.hasSelected.size(); i++) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("classid", intentData.hasSelected.get(i).classID);
                            json.put("classname", intentData.hasSelected.get(i).className);
                            classids.put(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (classids.length() != 0) {
                        mWebView.loadUrl("javascript:setClass(" + classids.toString() + ")");
                    }
                    break;

            }
        }
        reloadWebView();
    }

    /**
     * Main-looper handler built in getmHandler; upload windows and resetTitle post to it.
     */
    Handler mHandler;

    /**
     * Builds a fresh main-looper handler, stores it in mHandler and returns it. onCreate calls it
     * before any handler can post.
     */
    public Handler getmHandler() {
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void dispatchMessage(Message msg) {
                switch (msg.what) {
                    // A successful upload is recorded in picsUploadResults for
                    // clearPicturesUseless, then sent as a one-element [{"name": ...}] array
                    // string to the page's showImage.
                    case MSG_FOR_PICTURE_UPLOAD_SUCCESS:
                        PicturesUploadResult result = (PicturesUploadResult) msg.obj;
                        picsUploadResults.add(result);
                        JSONArray resultData = new JSONArray();
                        try {
                            JSONObject json = new JSONObject();
                            json.put("name", result.result);
                            resultData.put(json);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (resultData.length() == 0)
                            return;
                        mWebView.loadUrl("javascript: showImage('" + resultData.toString() + "')");
                        break;
                    case MSG_FOR_PICTURE_UPLOAD_FAILED:
                        showMessage(R.string.tips_picture_upload_fail);
                        break;
                    // Case 1 is UPDATE_TITLE from resetTitle: the full title-bar redraw, middle
                    // text included.
                    case 1:
                        if (intentData.hide_title) {
                            setTitleVisibility(View.GONE);
                        } else {
                            setTitleVisibility(View.VISIBLE);
                            if (intentData.isHorizontal)
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            setTitleMiddle(intentData.title);
                            // Dropping operPanel forces onClickRight to rebuild the menu from the
                            // new actions.
                            operPanel = null;
                            if (intentData.url.contains("homeschoolcommunication/index.html")) {
                                ImageView view = new ImageView(WebViewActivity.this);
                                view.setImageResource(R.drawable.top_bar);
                                view.setDuplicateParentStateEnabled(true);
                                setTitleRight(view);
                            } else if (intentData.rights.size() == 0) {
                                setTitleRight((View) null);
                            } else if (intentData.rights.size() == 1) {
                                switch (intentData.rights.get(0).titleType) {
                                    case 1:
                                        if (!StringFormatUtil.isStringEmpty(intentData.rights.get(0).rightTitle)) {
                                            int resID = getResources().getIdentifier(intentData.rights.get(0).rightTitle, "drawable", getPackageName());
                                            setTitleRightImage(resID);
                                            if (intentData.rights.get(0).disable) {
                                                setRightEnabled(false);
                                            } else {
                                                setRightEnabled(true);
                                            }
                                            break;
                                        }
                                    case 2:
                                        if (!StringFormatUtil.isStringEmpty(intentData.rights.get(0).rightTitle)) {
                                            setTitleRightByUrl(intentData.rights.get(0).rightTitle);
                                            if (intentData.rights.get(0).disable) {
                                                setRightEnabled(false);
                                            } else {
                                                setRightEnabled(true);
                                            }
                                            break;
                                        }
                                    case 3:
                                        if (!StringFormatUtil.isStringEmpty(intentData.rights.get(0).rightTitle)) {
                                            setTitleRightByLocalResource(intentData.rights.get(0).rightTitle);
                                            if (intentData.rights.get(0).disable) {
                                                setRightEnabled(false);
                                            } else {
                                                setRightEnabled(true);
                                            }
                                            break;
                                        }
                                    default:
                                        if (!StringFormatUtil.isStringEmpty(intentData.rights.get(0).rightTitle)) {
                                            setTitleRight(intentData.rights.get(0).rightTitle);

                                            if (intentData.rights.get(0).disable) {
                                                setRightEnabled(false);
                                            }
                                        } else {
                                            setTitleRight((View) null);
                                        }
                                        break;
                                }
                            } else {
                                // Several actions show the menu icon as an ImageView here, while
                                // initTitle uses setTitleRightImage.
                                ImageView view = new ImageView(WebViewActivity.this);
                                view.setImageResource(R.drawable.top_bar);
                                view.setDuplicateParentStateEnabled(true);
                                setTitleRight(view);
                            }
                        }
                        break;
                    // Case 2 is UPDATE_TITLE_BUT_NOT_HEADER: the same redraw without touching the
                    // middle text.
                    case 2:
                        if (intentData.hide_title) {
                            setTitleVisibility(View.GONE);
                        } else {
                            setTitleVisibility(View.VISIBLE);
                            if (intentData.isHorizontal)
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            operPanel = null;
                            if (intentData.url.contains("homeschoolcommunication/index.html")) {
                                ImageView view = new ImageView(WebViewActivity.this);
                                view.setImageResource(R.drawable.top_bar);
                                view.setDuplicateParentStateEnabled(true);
                                setTitleRight(view);
                            } else if (intentData.rights.size() == 0) {
                                setTitleRight((View) null);
                            } else if (intentData.rights.size() == 1) {
                                switch (intentData.rights.get(0).titleType) {
                                    case 1:
                                        if (!StringFormatUtil.isStringEmpty(intentData.rights.get(0).rightTitle)) {
                                            int resID = getResources().getIdentifier(intentData.rights.get(0).rightTitle, "drawable", getPackageName());
                                            setTitleRightImage(resID);
                                            if (intentData.rights.get(0).disable) {
                                                setRightEnabled(false);
                                            } else {
                                                setRightEnabled(true);
                                            }
                                            break;
                                        }
                                    case 2:
                                        if (!StringFormatUtil.isStringEmpty(intentData.rights.get(0).rightTitle)) {
                                            setTitleRightByUrl(intentData.rights.get(0).rightTitle);
                                            if (intentData.rights.get(0).disable) {
                                                setRightEnabled(false);
                                            } else {
                                                setRightEnabled(true);
                                            }
                                            break;
                                        }
                                    case 3:
                                        if (!StringFormatUtil.isStringEmpty(intentData.rights.get(0).rightTitle)) {
                                            setTitleRightByLocalResource(intentData.rights.get(0).rightTitle);
                                            if (intentData.rights.get(0).disable) {
                                                setRightEnabled(false);
                                            } else {
                                                setRightEnabled(true);
                                            }
                                            break;
                                        }
                                    default:
                                        if (!StringFormatUtil.isStringEmpty(intentData.rights.get(0).rightTitle)) {
                                            setTitleRight(intentData.rights.get(0).rightTitle);

                                            if (intentData.rights.get(0).disable) {
                                                setRightEnabled(false);
                                            } else {
                                                setRightEnabled(true);
                                            }
                                        } else {
                                            setTitleRight((View) null);
                                        }
                                        break;
                                }
                            } else {
                                ImageView view = new ImageView(WebViewActivity.this);
                                view.setImageResource(R.drawable.top_bar);
                                view.setDuplicateParentStateEnabled(true);
                                setTitleRight(view);
                            }
                        }
                        break;
                }
            }
        };
        return mHandler;
    }

    /**
     * Puts a blank ImageView on the right at once and fills it when the download completes; an
     * empty url does nothing and a failed download leaves the view blank.
     */
    public void setTitleRightByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final ImageView rightView = new ImageView(this);
        rightView.setDuplicateParentStateEnabled(true);
        setTitleRight(rightView);
        FileCacheForImage.DownloadImage(url, rightView, new FileCacheForImage.ImageCacheListener() {
            @Override
            public void onCompleted(View view, Bitmap bitmap, String imageUri, String path) {
                rightView.setImageBitmap(bitmap);
                // Example: title height 48 and a 100x50 bitmap give width 48 / 50 * 100 = 96.
                ViewGroup.LayoutParams params = rightView.getLayoutParams();
                params.height = getTitleHeight();
                // keep the image's aspect ratio at title bar height
                params.width = (int) ((float) params.height / bitmap.getHeight() * bitmap.getWidth());
                rightView.setLayoutParams(params);
                rightView.setScaleType(ImageView.ScaleType.FIT_END);
            }

            @Override
            public void onFailed(View view, String imageUri) {
            }

            @Override
            public void onStarted(View view, String imageUri) {
            }
        });
    }

    /**
     * Decodes a file from the app's assets; returns null when it cannot be opened.
     */
    private Bitmap getImageFromAssetsFile(String fileName) {
        Bitmap image = null;
        try {
            InputStream is = getAssets().open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * An empty name clears the right view. A missing or undecodable asset leaves the blank view in
     * place; otherwise it is sized like setTitleRightByUrl, at title height with its width scaled.
     */
    public void setTitleRightByLocalResource(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            setTitleRight((View) null);
            return;
        }
        ImageView rightView = new ImageView(this);
        rightView.setDuplicateParentStateEnabled(true);
        setTitleRight(rightView);
        Bitmap bitmap = getImageFromAssetsFile(fileName);
        if (bitmap == null) {
            return;
        }
        rightView.setImageBitmap(bitmap);
        ViewGroup.LayoutParams params = rightView.getLayoutParams();
        params.height = getTitleHeight();
        // keep the image's aspect ratio at title bar height
        params.width = (int) ((float) params.height / bitmap.getHeight() * bitmap.getWidth());
        rightView.setLayoutParams(params);
        rightView.setScaleType(ImageView.ScaleType.FIT_END);
    }

    /**
     * Reports a WeChat payment result to the page through GetWeiXinPayResult.
     */
    public class PayReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            List<Activity> activities = HostImpl.getHostInterface(WebViewActivity.this).getActivities();
            if (activities != null && activities.size() > 0) {
                // When several screens are open, only the topmost one reacts, so one broadcast
                // calls the page of a single web screen.
                if (activities.get(activities.size() - 1) != WebViewActivity.this) {
                    return;
                }
            }
            if ("garneRio.EduYunClient.WXPay".equals(intent.getAction())) {
                // broadcastTime must exceed the last one handled; a repeat with the same time, or
                // a broadcast without the extra (read as 0), is ignored.
                long time = intent.getLongExtra("broadcastTime", 0);
                if (time <= lastPayInfoTime) {
                    return;
                }
                lastPayInfoTime = time;
                showMessage(getString(R.string.order_number_c, weixin_tran_no));
                mWebView.loadUrl("javascript: GetWeiXinPayResult('" + weixin_tran_no + "')");
            }
        }
    }

    /**
     * Trade number of the last WeChat pay started by startWeiXinPay.
     */
    public String weixin_tran_no;
    public String orderNum;
    /**
     * Time of the last handled pay broadcast; starts at 0, so only positive times are accepted.
     */
    private long lastPayInfoTime = 0;

    /**
     * Loads any url, including "javascript:" urls, in this screen's WebView.
     */
    public void loadingMyWebView(String url) {
        this.mWebView.loadUrl(url);
    }

    /**
     * Starts Alipay with this activity as the listener, so the result arrives in
     * onAliPayResultListener.
     */
    public void payV2(String payInfo) {
        PayUtils.doAliPay(this, payInfo, this);
    }

    /**
     * Sends memo, result and resultStatus as one JSON object to the page's GetAliPayResult.
     */
    @Override
    public void onAliPayResultListener(AliPayResult payResult) {
        try {
            JSONObject result = new JSONObject();
            result.put("memo", payResult.getMemo());
            result.put("result", payResult.getResult());
            result.put("resultStatus", payResult.getResultStatus());
            mWebView.loadUrl("javascript: GetAliPayResult(" + result.toString() + ")");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Growth post opened from the page; onResume refreshes it on mypublished.html and resets it to
     * 0.
     */
    private int growth_id = 0;

    /**
     * Upload destination set by selectImgForJS or takePhotoForJS and read when the picker or
     * camera returns.
     */
    private String uploadUrl;
    /**
     * Path the camera writes to; onActivityResult checks it is an image before uploading.
     */
    private String mTempCameraPath;
    /**
     * Extra keys under which the picture picker returns its selection and input type.
     */
    public final static String INPUT_PICTURE_SELECT_EXTRA
            = "input_picture_select_extra";
    public final static String INPUT_PICTURE_TYPE_EXTRA
            = "input_picture_type_extra";
    public final static int INPUT_PICTURE_SELECT_REQUEST_CODE = 34;
    /**
     * Message codes the upload window can send to mHandler.
     */
    public final static int MSG_FOR_PICTURE_UPLOAD_SUCCESS = 0xF0002;
    public final static int MSG_FOR_PICTURE_UPLOAD_FAILED = 0xF0003;
    public final static long LOCAL_WEB_VERSION = 20191122135100000L;
    /**
     * Shared by all web screens because it is static; onCreate clears it and clearPicturesUseless
     * prunes it.
     */
    public static List<PicturesUploadResult> picsUploadResults = new ArrayList<>();

    /**
     * Extra keys read by ImageDetailActivity: url list, start index and whether the position
     * indicator is shown.
     */
    public final static String EXTRA_IMAGE_URL_LIST = "extra_image_url_list";
    public final static String EXTRA_IMAGE_INDEX = "extra_image_index";
    public final static String EXTRA_POSITION_VISIBLE = "extra_position_visible";

    /**
     * Target type of the current upload, passed to the upload window; 0 until selectImgForJS sets
     * it.
     */
    private int uploadTargetType = 0;
    /**
     * These values match the literal cases 1 and 2 in mHandler, so changing them means changing
     * those cases too.
     */
    private final int UPDATE_TITLE = 1;
    private final int UPDATE_TITLE_BUT_NOT_HEADER = 2;
    private final int UPDATE_SIGN = 0xFFFF;
}
