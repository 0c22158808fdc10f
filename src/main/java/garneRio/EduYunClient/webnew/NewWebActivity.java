/*
 * Hosts a web page in a MyWebView and answers the page's requests with native screens and
 * services: picking photos, contacts, classes, dates and addresses, opening other modules,
 * starting WeChat or Alipay payments, and downloading a file to open it. Most request methods take
 * a JSONObject from the page and start an activity, dialog or download. The answer comes back
 * later through onActivityResult, the upload Handler, the pay receiver, the Alipay listener or the
 * download callback. It is handed to the page by loading a javascript: URL that calls a page
 * function such as setDate, showImage or setReceiveUser. Fields such as uploadUrl,
 * uploadTargetType, mTempCameraPath, growth_id and mDownFileUrl are written by the request method
 * and read by the later callback, so a newer request of the same kind replaces the pending one.
 */
package garneRio.EduYunClient.webnew;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.pay.AliPayResult;
import garneRio.EduYunClient.pay.OnAliPayResultListener;
import garneRio.EduYunClient.pay.PayUtils;
import garneRio.EduYunClient.pay.WxPayH5Bean;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassListActivity;
import garneRio.EduYunClient.plugin.plugin_commonutils.picture.select.PictureSelectActivity;
import garneRio.EduYunClient.plugin.plugin_commonutils.popwindow.PictureShowPanel;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.InviteActivity;
import garneRio.EduYunClient.plugin.plugin_growth.GrowthActivity;
import garneRio.EduYunClient.plugin.plugin_growth.GrowthDetailActivity;
import garneRio.EduYunClient.plugin.plugin_growth.GrowthpublishActivity;
import garneRio.EduYunClient.plugin.plugin_securitymap.MapSelectAddressActivity;
import garneRio.EduYunClient.plugin.plugin_show.ShowActivity;
import garneRio.EduYunClient.plugin.plugin_show.ShowPublishActivity;
import garneRio.EduYunClient.support.bean.ContactsSelectedFile;
import garneRio.EduYunClient.support.bean.PhotoBean;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassContactIntentData;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.dialog.SelectDateTime;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.FileCacheUtil;
import garneRio.EduYunClient.support.util.FilePathUtil;
import garneRio.EduYunClient.support.util.FileTypeUtil;
import garneRio.EduYunClient.support.util.FileUtil;
import garneRio.EduYunClient.support.util.HeadPortraitUtil;
import garneRio.EduYunClient.support.util.LocalCacheUtil;
import garneRio.EduYunClient.support.util.PictureCompress;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.support.util.intent_data.MapSelectAddressData;
import garneRio.EduYunClient.support.util.oss.OSSUtil;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.ui.edunews.EduNewsActivity;
import garneRio.EduYunClient.ui.user.NewUserDataActivity;
import garneRio.EduYunClient.util.MyDateUtils;
import garneRio.EduYunClient.webView.IntentData.ActivityMallSelectClassIntentData;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.IntentData.RightOper;
import garneRio.EduYunClient.webView.WebViewActivity;
import garneRio.EduYunClient.webView.mall.Entity.MallClassEntity;
import garneRio.EduYunClient.webView.mall.MallSelectClasslActivity;
import garneRio.EduYunClient.webView.popwindow.ContactSchoolUploadPicturesPopWindow;

/**
 * Serves as listener for web-view callbacks, Alipay results and FileCacheUtil downloads; the pay
 * receiver and the download listener are added in onCreate and removed in onDestroy.
 */
public class NewWebActivity extends BaseActivity implements WebInterfaceListener, OnAliPayResultListener, FileCacheUtil.onDownloadListener {
    protected MyWebView mWebView;
    private PictureShowPanel pictureShowPanel;
    private ProgressBar pbProgress;
    private final static int GET_CONTACT_REQUEST_CODE = 1;
    /**
     * Tag for the loading indicator shown while openPdf downloads; result() only acts while this
     * tag is still loading.
     */
    private final static int DOWN_FILE_LOAD = 0xb1;
    private final static int INPUT_PICTURE_SELECT_REQUEST_CODE = 34;//相册选择
    /**
     * Written before every camera launch and read back in onActivityResult, because the camera
     * result carries no path of its own.
     */
    private String mTempCameraPath;//拍照存放的路径
    /**
     * selectImgForJS sets this, and 0 makes it take school_id as the upload location instead of
     * folder; takePhotoForJS leaves it unchanged, so it keeps the last value, 0 by default.
     */
    private int uploadTargetType = 0;//图片的目标所在模块类型
    private String uploadUrl;//保存图片的目标目录
    /**
     * Nonzero only between goGrowthDetail and a later onResume; onResume sends it to groupRefresh
     * and clears it only when the page URL contains mypublished.html.
     */
    private int growth_id = 0;//根据id进入成长纪录详情后，返回时需要用到
    /**
     * broadcastTime of the last WXPay broadcast handled; a broadcast whose time is not newer is
     * dropped, so a repeated broadcast reaches the page once.
     */
    private long lastPayInfoTime = 0;
    /**
     * out_trade_no of the latest WeChat payment started here; the pay receiver reports this value
     * because the broadcast itself is read only for its time.
     */
    private String weixin_tran_no;
    private PayReceiver payReceiver;//微信充值结果广播接收者
    /**
     * Set through setNeedUpdate; onResume reloads the page once and resets it.
     */
    private boolean needUpdate = false;//是否刷新网页
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_web);
        initView();
        // Registered before the page loads so a WeChat pay result can arrive at any time while
        // this activity lives.
        payReceiver = new PayReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("garneRio.EduYunClient.WXPay");
        registerReceiver(payReceiver, intentFilter);
        mWebData = (WebRedirectData) getIntent().getSerializableExtra("IntentData");
        // With no IntentData the activity finishes when isMustIntent() is true, which is the
        // default here; a subclass returning false keeps an empty web view and a null mWebData.
        if (null == mWebData) {
            if (isMustIntent())
                finish();
        }else {
            // Hands the intent data and the web view to WebRedirectData to set the page up.
            WebRedirectData.doWebData(this, mWebView, mWebData);
        }
        // Needed so result() receives the file that openPdf asks FileCacheUtil to download.
        FileCacheUtil.addDownloadListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mWebView.onResume();
        if (needUpdate) {
            mWebView.reload();
            needUpdate = false;
        }
        // The null check comes first because mWebData may be absent; on the published-list page a
        // pending growth_id asks the page to refresh that entry.
        if (mWebData != null && mWebData.url.contains("mypublished.html")){
            if (growth_id != 0){
                mWebView.loadUrl("javascript:groupRefresh('" + growth_id + "')");
                growth_id = 0;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Full-screen mode is applied again on every start, not only at creation.
        if (mWebData != null && mWebData.isFullScreen != null) {
            WebRedirectData.checkFullScreen(this, mWebData.isFullScreen);
        }
    }

    /**
     * Null only when the launch had no IntentData and isMustIntent() returned false; onStart and
     * onResume both check for null.
     */
    private WebRedirectData mWebData;

    private void initView() {
        mWebView = (MyWebView) findViewById(R.id.elephant_web_view);
        pbProgress = (ProgressBar) findViewById(R.id.elephant_web_view_progress);
        // The web view drives this bar; onBackPressed treats a visible bar as a page still
        // loading.
        mWebView.setWebProgress(pbProgress);
    }

    @Override
    public void onDestroy() {
        if (payReceiver != null) {
            unregisterReceiver(payReceiver);
        }
        // Child views go before destroy, and the download listener is removed so FileCacheUtil no
        // longer calls back into this finished activity.
        mWebView.removeAllViews();
        mWebView.destroy();
        FileCacheUtil.removeDownloadListener(this);
        super.onDestroy();
    }

    /**
     * Lets other code request one reload on the next onResume.
     */
    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is consumed on both down and up, and onBackPressed runs only on ACTION_UP, so one
        // press triggers it once and the default key handling never sees it.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                onBackPressed();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 配合onClickBack()
     */
    @Override
    public void onBackPressed() {
        // Back goes to the page only when it loaded without error and the progress bar is hidden;
        // during loading or after an error the normal activity back behavior runs.
        if (!mWebView.isError() && pbProgress.getVisibility() != View.VISIBLE) {
            StringBuilder sb = new StringBuilder();
            sb.append("javascript:");
            sb.append("function androidBack(){");
            // The script prefers the page's own onClickBack(); a page without it gets a jsRedirect
            // message with isOnclickBack "true" posted to AnalyticsWebInterface.
            sb.append("if(typeof onClickBack != \"undefined\" && typeof onClickBack == \"function\"){");
            sb.append("onClickBack();");
            sb.append("}else{");
            sb.append("var toNativeData = {\"jsRedirect\": {\"isOnclickBack\" : \"true\"}}; ");
            sb.append("toNativeData = JSON.stringify(toNativeData); ");
            sb.append("AnalyticsWebInterface['postMessage'](toNativeData);}");
            sb.append("};");
            sb.append("androidBack()");

            mWebView.loadUrl(sb.toString());
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Returns true here, so a launch without IntentData is closed in onCreate; being public and
     * non-final, a subclass can override it.
     */
    public boolean isMustIntent() {
        return true;
    }

    @Override
    public void onWebLoadError() {
        // Hiding the bar matters beyond looks: with the bar hidden and isError() true, back falls
        // through to the activity.
        pbProgress.setVisibility(View.GONE);
    }

    //WebInterface start
    public void selectImgForJS(JSONObject param) {
        final int resultCount = param.optInt("resultCount");
        final int targetType = param.optInt("targetType", 0);
        final String uploadUrl = targetType == 0 ? param.optString("school_id") : param.optString("folder");

        OperateDialog operateDialog = mHostInterface.getBottomOperateDialog(this, new String[]{getString(R.string.take_a_picture), getString(R.string.select_from_the_album)});
        operateDialog.setOnClickListener(new OperateDialog.OnOperateListener() {

            @Override
            public void OnClick(int which) {
                switch (which) {
                    case 0:
                        if (Utility.getCameraNum() <= 0) {
                            toastDeviceNotSupportFunction();
                            return;
                        }
                        // The location is copied into the fields only once an option is taken, so
                        // cancelling the dialog keeps the previous upload target.
                        NewWebActivity.this.uploadUrl = uploadUrl;
                        NewWebActivity.this.uploadTargetType = targetType;
                        // A fresh UUID file name per capture keeps earlier photos from being
                        // overwritten; onActivityResult reads the same path for request code
                        // 65521.
                        mTempCameraPath = getTempCameraPath();
                        HeadPortraitUtil.image_capture(NewWebActivity.this, mTempCameraPath, 65521);
                        break;
                    case 1:
                        if (resultCount == 0) {
                            return;
                        }
                        NewWebActivity.this.uploadUrl = uploadUrl;
                        NewWebActivity.this.uploadTargetType = targetType;
                        Intent intent = new Intent(NewWebActivity.this, PictureSelectActivity.class);
                        intent.putExtra("maxCount", resultCount);
                        startActivityForResult(intent, INPUT_PICTURE_SELECT_REQUEST_CODE);
                        break;
                }
            }
        });
        operateDialog.show(this);
    }

    public void selectContactsForJS(JSONObject param) {
        // Already chosen uids go as strings so ContactsActivity can preselect them, e.g.
        // [{"uid":12},{"uid":7}] becomes ["12","7"]; a missing array gives an empty list, and an
        // object without uid gives "0".
        ArrayList<String> selectedId = new ArrayList<String>();
        JSONArray selectedJSONArray = param.optJSONArray("param");
        for (int i = 0; selectedJSONArray != null && i < selectedJSONArray.length(); i++) {
            selectedId.add(selectedJSONArray.optJSONObject(i).optLong("uid") + "");
        }
        ActivityClassContactIntentData intentData = new ActivityClassContactIntentData();
        intentData.class_id = 0;
        intentData.selectedId = selectedId;
        intentData.forMall = true;
        Intent intent = new Intent(this, ContactsActivity.class);
        intent.putExtra("IntentData", intentData);
        startActivityForResult(intent, GET_CONTACT_REQUEST_CODE);
    }

    public void selectClassForJS(JSONObject param) {
        ActivityMallSelectClassIntentData intentData = new ActivityMallSelectClassIntentData();
        JSONArray selectedArray = param.optJSONArray("param");
        for (int i = 0; selectedArray != null && i < selectedArray.length(); i++) {
            JSONObject selectedClass = selectedArray.optJSONObject(i);
            MallClassEntity selectedClasslData = new MallClassEntity();
            // Only classid is filled in for preselected entries; the onActivityResult branch that
            // reads ActivityMallSelectClassIntentData back sends both classid and classname to the
            // page.
            selectedClasslData.classID = selectedClass.optInt("classid");
            intentData.hasSelected.add(selectedClasslData);
        }
        MallSelectClasslActivity.go(NewWebActivity.this, intentData);
    }

    public void takePhotoForJS(JSONObject param) {
        if (Utility.getCameraNum() <= 0) {
            toastDeviceNotSupportFunction();
            return;
        }
        // Only uploadUrl is set here; uploadTargetType keeps whatever the last selectImgForJS
        // left.
        uploadUrl = param.optString("uploadUrl");
        mTempCameraPath = getTempCameraPath();
        HeadPortraitUtil.image_capture(NewWebActivity.this, mTempCameraPath, 65521);
    }

    /**
     * 云相册图片查看
     */
    public void showPicsDetail(JSONObject param) {
        JSONArray urls = param.optJSONArray("url");
        List<String> array = new ArrayList<>();
        // Empty URLs are dropped before the index check, so index counts only non-empty entries:
        // ["a","","b"] with index 1 shows "b".
        for (int i = 0; urls != null && i < urls.length(); i++) {
            if (!StringFormatUtil.isStringEmpty(urls.optString(i))) {
                array.add(urls.optString(i));
            }
        }

        // No URLs, or an index outside 0..size-1, returns without showing anything; a missing
        // index reads as 0.
        if (array.size() == 0 || array.size() <= param.optInt("index") || param.optInt("index") < 0) {
            return;
        }

        if (param.optBoolean("isEditable")) {
            //可编辑
            showPicturesEditPanel(array, param.optInt("index"));
        } else {
            //不可编辑
            mHostInterface.imageDetail(this, array, param.optInt("index"), true);
        }
    }

    /**
     * The panel is built once and reused for later calls; its listener passes only the reported
     * index to the page's delImagesCallback, and ignores img_url.
     */
    public void showPicturesEditPanel(final List<String> list, int index) {
        if (pictureShowPanel == null) {
            pictureShowPanel = new PictureShowPanel(this, new PictureShowPanel.onDataChangeListener() {
                @Override
                public void dataChange(int index, String img_url) {
                    mWebView.loadUrl("javascript:delImagesCallback('" + index + "')");
                }
            }, false);
        }
        pictureShowPanel.show(mWebView, list, index);
    }

    /**
     * type picks a matching parser and formatter pair, so the value sent back to setDate(id, text)
     * has the same format as seldate; an empty seldate opens the picker with no preset date.
     */
    public void selectDatetime(JSONObject param) {
        int type = param.optInt("type");
        // type  0选择“时分“  1选择 采用”年月日“  2选择“年月日时分” 4选择“年月”
        String seldate = param.optString("seldate");
        final String id = param.optString("id");
        // Created lazily on first use and reused afterwards; a type other than 0, 1, 2 or 4 still
        // creates it but shows nothing.
        if (selectTimePop == null) {
            selectTimePop = HostImpl.getHostInterface(this).getSelectDateTime(this);
        }
        switch (type) {
            case 0:
                Date selectedTime = null;
                if (!TextUtils.isEmpty(seldate)) {
                    selectedTime = MyDateUtils.parseTime1(seldate);
                }
                selectTimePop.SelectOnlyTime(mWebView, selectedTime, new SelectDateTime.OnComfirm() {
                    @Override
                    public void comfirm(Date date) {
                        mWebView.loadUrl("javascript: setDate('" + id + "','" + MyDateUtils.formatTime1(date) + "')");
                    }
                });
                break;
            case 1:
                Date selectedDate = null;
                if (!TextUtils.isEmpty(seldate)) {
                    selectedDate = MyDateUtils.parseDate(seldate);
                }
                selectTimePop.SelectData(mWebView, selectedDate, new SelectDateTime.OnComfirm() {
                    @Override
                    public void comfirm(Date date) {
                        mWebView.loadUrl("javascript: setDate('" + id + "','" + MyDateUtils.formatDate(date) + "')");
                    }
                });
                break;
            case 2:
                Date selectedDateTime = null;
                if (!TextUtils.isEmpty(seldate)) {
                    selectedDateTime = MyDateUtils.parseDateTime4(seldate);
                }
                selectTimePop.SelectDataTime(mWebView, selectedDateTime, new SelectDateTime.OnComfirm() {
                    @Override
                    public void comfirm(Date date) {
                        mWebView.loadUrl("javascript: setDate('" + id + "','" + MyDateUtils.formatDateTime4(date) + "')");
                    }
                });
                break;
            case 4:
                Date selectedMonth = null;
                if (!TextUtils.isEmpty(seldate)) {
                    selectedMonth = MyDateUtils.parseDate2(this, seldate);
                }
                selectTimePop.SelectYearMonth(mWebView, selectedMonth, new SelectDateTime.OnComfirm() {
                    @Override
                    public void comfirm(Date date) {
                        mWebView.loadUrl("javascript: setDate('" + id + "','" + MyDateUtils.formatDate2(NewWebActivity.this, date) + "')");
                    }
                });
                break;
        }
    }

    SelectDateTime selectTimePop;//时间

    public void goGrowthDetail(JSONObject param) {
        // The id is kept in growth_id before launch so that, back on the published list, onResume
        // can ask the page to refresh that entry.
        int id = param.optInt("id");
        Intent intent = new Intent(NewWebActivity.this, GrowthDetailActivity.class);
        growth_id = id;
        intent.putExtra("id", growth_id);
        intent.putExtra("sender_id", BaseData.getInstance(NewWebActivity.this).uid);
        startActivity(intent);
    }

    public void goTask(JSONObject param) {
        // Several ids share a screen: 4 to 7 open the home-school page, 9 and 10 the growth list,
        // 11 and 12 the mall list; any other id, including a missing one read as 0, does nothing.
        switch (param.optInt("id")) {
            case 3:// 个人资料
                startActivity(new Intent(NewWebActivity.this, NewUserDataActivity.class));
                break;
            case 4:// 家校沟通才，通知
            case 5://通知已读
            case 6:// 家校沟通才，作业
            case 7:
                ActivityWebIntentData webData = new ActivityWebIntentData();
                // The local asset page receives the current uid and type=0 in its query string.
                webData.url = "file:///android_asset/homeschoolcommunication/index.html?uid=" + BaseData.getInstance(this).uid + "&type=0";
                webData.title = getString(R.string.app_module_home_school_communication);
                WebViewActivity.webActivity(NewWebActivity.this, webData);
                break;
            case 8: // 成长足迹发布
                startActivity(new Intent(NewWebActivity.this, GrowthpublishActivity.class));
                break;
            case 9: // 成长足迹-老师审核
            case 10:// 成长足迹-老师未审核
                startActivity(new Intent(NewWebActivity.this, GrowthActivity.class));
                break;
            case 11: // 商城-我的订单
            case 12:// 商城-商品详情
                ActivityWebIntentData webData1 = new ActivityWebIntentData();
                webData1.url = "file:///android_asset/mall/productlist.html?uid=" + BaseData.getInstance(this).uid + "&type=0";
                webData1.title = getString(R.string.app_module_mall);
                // Adds a right-hand button to the mall page that opens the order list, reusing its
                // title for the next page.
                RightOper oper = new RightOper();
                oper.rightTitle = getString(R.string.str_my_order);
                oper.nextTitle = oper.rightTitle;
                oper.rightUrl = "/mall/orderlist.html?uid=" + BaseData.getInstance(this).uid + "&type=0";
                oper.rightOperType = 1;
                webData1.rights.add(oper);
                WebViewActivity.webActivity(NewWebActivity.this, webData1);
                break;
            case 13: // 家校资讯
                EduNewsActivity.goEduNewsActivity(this, 0);
                break;
            case 15:
                startActivity(new Intent(this, ClassListActivity.class));
                break;
            case 16: // 邀请家长
                startActivity(new Intent(this, InviteActivity.class));
                break;
            case 19: // 云相册发布
                startActivity(new Intent(this, ShowPublishActivity.class));
                break;
            case 20: // 云相册审核消息和未审核
                startActivity(new Intent(this, ShowActivity.class));
                break;
        }
    }

    public void startWeiXinPay(JSONObject param) {
        // The trade number is stored before the payment starts; the WXPay broadcast later reports
        // it back to the page.
        WxPayH5Bean bean = new WxPayH5Bean(param);
        this.weixin_tran_no = bean.out_trade_no;
        PayUtils.doWXPayH5(bean);
    }

    public void startAlipay(JSONObject param) {
        // The result arrives in onAliPayResultListener because this activity is passed as the
        // listener.
        PayUtils.doAliPay(this, param.optString("payParameter"), this);
    }

    @Override
    public void onAliPayResultListener(AliPayResult result) {
        try {
            // memo, result and resultStatus are inlined as a JSON object literal argument to
            // GetAliPayResult; if put or loadUrl throws, the trace is printed and the page gets no
            // call.
            JSONObject callresult = new JSONObject();
            callresult.put("memo", result.getMemo());
            callresult.put("result", result.getResult());
            callresult.put("resultStatus", result.getResultStatus());
            mWebView.loadUrl("javascript: GetAliPayResult(" + callresult.toString() + ")");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void goResetAddress(JSONObject param) {
        //跳转到选择地址Activity
        MapSelectAddressData intentData = new MapSelectAddressData();
        // optDouble gives NaN when a coordinate is missing; the picked address comes back under
        // request code 65522.
        intentData.lat = param.optDouble("latitude");
        intentData.lng = param.optDouble("longitude");
        intentData.address = param.optString("address");
        Intent intent1 = new Intent(this, MapSelectAddressActivity.class);
        intent1.putExtra("IntentData", intentData);
        startActivityForResult(intent1, 65522);
    }

    public void clearPicturesUseless(JSONObject param) {
        JSONArray array = param.optJSONArray("imgs");
        // Removes from the shared WebViewActivity.picsUploadResults every entry whose name is in
        // imgs and whose targetUrl equals the current uploadUrl; e.g. [a, a, b] with imgs [a]
        // leaves [b].
        for (int i = 0; array != null && i < array.length(); i++) {
            for (int j = 0; j < WebViewActivity.picsUploadResults.size(); j++) {
                WebViewActivity.PicturesUploadResult result = WebViewActivity.picsUploadResults.get(j);
                if (result.result.equals(array.optString(i)) && result.targetUrl.equals(uploadUrl)) {
                    WebViewActivity.picsUploadResults.remove(j);
                    // Stepping j back after remove stops the loop from skipping the element that
                    // slides into index j.
                    j--;
                }
            }
        }
    }

    private String getTempCameraPath() {
        // A UUID name in the app's image cache folder, so every call gives a new file path.
        return LocalCacheUtil.getImagePath(this) + File.separator + UUID.randomUUID() + ".jpg";
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="PDF">
    private String mDownFileUrl;
    /**
     * Together with mDownFileUrl holds the pending download; result() matches incoming URLs
     * against mDownFileUrl, so a later openPdf replaces the one being awaited.
     */
    private String mDownFileName;

    /**
     * Despite the name, the downloaded file is opened through FileTypeUtil by its type. An empty
     * filePath shows the raw request only in test builds and returns.
     */
    public void openPdf(JSONObject param) {
        mDownFileUrl = param.optString("filePath");
        mDownFileName = param.optString("fileName");

        if (TextUtils.isEmpty(mDownFileUrl)) {
            if (EduYunClientApp.isTest()) {
                showMessage(param.toString());
            }
            return;
        }
        // The loader must be shown before the download starts, since result() ignores any
        // completion while DOWN_FILE_LOAD is not loading.
        showLoad(DOWN_FILE_LOAD);
        FileCacheUtil.DownloadFile(this, mDownFileUrl);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="回调">
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; a cancelled pick leaves the page untouched.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 65521) {
                // 拍照
                if (!PictureCompress.isImage(mTempCameraPath)) {
                    showMessage("photo error");
                    return;
                } else {
                    List<String> picture = new ArrayList<String>();
                    picture.add(mTempCameraPath);
                    // One path with select type 0, plus the stored uploadUrl and uploadTargetType;
                    // the popup reports success or failure through mHandler.
                    ContactSchoolUploadPicturesPopWindow uploadPop = new ContactSchoolUploadPicturesPopWindow(this, picture, mHandler, uploadUrl, 0, uploadTargetType);
                    uploadPop.showAtLocation(mWebView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            } else if (requestCode == 65522) {
                // 选择地址
                try {
                    JSONObject address = new JSONObject();
                    // Missing extras read as 0 coordinates; the object is inlined as a JS literal
                    // argument to resetAddress.
                    address.put("latitude", data.getDoubleExtra("latitude", 0));
                    address.put("longitude", data.getDoubleExtra("longitude", 0));
                    address.put("address", data.getStringExtra("address"));
                    mWebView.loadUrl("javascript:resetAddress(" + address.toString() + ")");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == GET_CONTACT_REQUEST_CODE) {
                try {
                    JSONArray resultArray = new JSONArray();
                    if (Utility.CHECK) {
                        Utility.CHECK = false;
                    }
                    ContactsSelectedFile selectedFile = (ContactsSelectedFile) data.getSerializableExtra("result");
                    // Entries are reduced to one per uid, keeping the first name seen: two keys
                    // both holding uid 5 yield a single {uid:5,name:...}.
                    Iterator<Map.Entry<String, PersonData>> iter = selectedFile.selectedData.entrySet().iterator();
                    List<Long> resultUid = new ArrayList<>();
                    while (iter.hasNext()) {
                        Map.Entry<String, PersonData> entry = iter.next();
                        PersonData entryValue = entry.getValue();
                        if (resultUid.contains(entryValue.uid)) {
                            continue;
                        }
                        resultUid.add(entryValue.uid);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("uid", entryValue.uid);
                        jsonObject.put("name", entryValue.getShowName());
                        resultArray.put(jsonObject);
                    }
                    // Called even when nothing was selected, in which case the page gets an empty
                    // array.
                    mWebView.loadUrl("javascript:setReceiveUser(" + resultArray.toString() + ")");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 65288) {
                // 选择班级
                JSONArray resultArray = new JSONArray();
                ActivityMallSelectClassIntentData result = (ActivityMallSelectClassIntentData) data.getSerializableExtra("IntentData");
                // A null result skips the loop, and an entry whose put fails is skipped, so
                // setClass is called only when at least one class was built.
                for (int i = 0; result != null && i < result.hasSelected.size(); i++) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("classid", result.hasSelected.get(i).classID);
                        jsonObject.put("classname", result.hasSelected.get(i).className);
                        resultArray.put(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (resultArray.length() != 0) {
                    mWebView.loadUrl("javascript:setClass(" + resultArray.toString() + ")");
                }
            } else if (requestCode == INPUT_PICTURE_SELECT_REQUEST_CODE) {
                List<PhotoBean> pictures = data.getParcelableArrayListExtra("input_picture_select_extra");
                int selectType0 = data.getIntExtra("input_picture_type_extra", 0);
                int selectType = 0;
                // Picker type 0 becomes 1 and 1 becomes 2; any other value stays 0, the same value
                // the camera upload uses.
                switch (selectType0) {
                    case 0:
                        selectType = 1;//普通
                        break;
                    case 1:
                        selectType = 2;//原图
                        break;
                }
                List<String> result = new ArrayList<>();
                for (int i = 0; i < pictures.size(); i++) {
                    result.add(pictures.get(i).getPath());
                }
                // Only file paths go to the uploader, with the upload location stored when the
                // album was chosen.
                ContactSchoolUploadPicturesPopWindow uploadPop = new ContactSchoolUploadPicturesPopWindow(this, result, mHandler, uploadUrl, selectType, uploadTargetType);
                uploadPop.showAtLocation(mWebView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        }
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="上传图片回调处理">
    Handler mHandler = new Handler(Looper.getMainLooper()) {

        // Overrides dispatchMessage rather than handleMessage, so messages are processed directly
        // here on the main looper. A success is recorded in the shared picsUploadResults so
        // clearPicturesUseless can drop it later.
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 983042:// 上传成功
                    WebViewActivity.PicturesUploadResult result = (WebViewActivity.PicturesUploadResult) msg.obj;
                    WebViewActivity.picsUploadResults.add(result);
                    JSONArray array = new JSONArray();
                    try {
                        JSONObject object = new JSONObject();
                        object.put("name", result.result);
                        // The path comes from the current uploadTargetType and uploadUrl when the
                        // message arrives, not when the upload began; a missing trailing separator
                        // is added, e.g. target "a/b" and name "x.jpg" give header + "a/b/x.jpg".
                        String targetPath = ContactSchoolUploadPicturesPopWindow.getTargetDirectory(uploadTargetType,
                                uploadUrl);
                        if (!targetPath.endsWith(File.separator)) {
                            targetPath += File.separator;
                        }
                        object.put("fullName", OSSUtil.getInstance(NewWebActivity.this).getOSSImageHeader() + targetPath + result.result);
                        array.put(object);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // If building the object threw, the array stays empty and the page is not
                    // called.
                    if (array.length() == 0)
                        return;
                    // The array is passed inside quotes, so showImage receives it as a string.
                    mWebView.loadUrl("javascript: showImage('" + array.toString() + "')");
                    break;
                case 983043:// 上传失败
                    showMessage(R.string.tips_picture_upload_fail);
                    break;
            }
        }
    };
    // </editor-fold>

    private class PayReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // When the host's activity list is non-empty, only the topmost activity handles the
            // broadcast, so of several open NewWebActivity instances just the front one reports; a
            // null or empty list lets this one handle it.
            List<Activity> activities = mHostInterface.getActivities();
            if (activities != null && activities.size() > 0){
                if (activities.get(activities.size() - 1) != NewWebActivity.this){
                    return;
                }
            }

            if ("garneRio.EduYunClient.WXPay".equals(intent.getAction())) {
                // A missing broadcastTime reads as 0, which is never greater than lastPayInfoTime,
                // since that starts at 0 and only grows, so such broadcasts are dropped.
                long brocastTime = intent.getLongExtra("broadcastTime", 0l);
                if (brocastTime <= lastPayInfoTime) {//广播已接收过 无需处理
                    return;
                }
                lastPayInfoTime = brocastTime;
                // Shows the stored order number and passes the same number to the page's
                // GetWeiXinPayResult.
                showMessage(getString(R.string.order_number_c, weixin_tran_no));
                mWebView.loadUrl("javascript: GetWeiXinPayResult('" + weixin_tran_no + "')");
            }
        }
    }

    @Override
    public void progress(String url, float progress, long total, long length) {

    }

    @Override
    public void result(String url, String fileCache) {
        // Acts only while the DOWN_FILE_LOAD loader is showing and the URL is the pending one, so
        // downloads started by other listeners pass by; an empty fileCache means the download
        // failed.
        if (isloading(DOWN_FILE_LOAD) && url.equals(mDownFileUrl)) {
            dismissLoad();
            if (TextUtils.isEmpty(fileCache)) {
                showMessage(R.string.tips_download_fail);
            } else {
                String fileName = mDownFileName;
                // Without a fileName from the page, the name is taken from the URL.
                if (TextUtils.isEmpty(fileName)) {
                    fileName = FileUtil.getName(url);
                }

                //复制文件
                final String downloadPath = FilePathUtil.getDownloadPath(this);
                final String path = downloadPath + File.separator + fileName;
                // Rejects names that resolve outside the download folder, such as one containing
                // "../".
                if (!isInsideFolder(new File(downloadPath), new File(path))) {
                    showMessage(R.string.tips_download_fail);
                    return;
                }
                // Copying runs off the main thread; opening has to return to it through
                // runOnUiThread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        File file = new File(path);
                        FilePathUtil.makeFile(file);
                        try {
                            FileUtil.copy(new File(fileCache), file);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // On a copy failure the trace is printed and the file is not opened.
                            return;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                openFile(path);
                            }
                        });
                    }
                }).start();
            }
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links; the trailing separator
     * keeps a sibling folder such as "Download2" from matching "Download". Example:
     * "/x/Download/../a.pdf" becomes "/x/a.pdf" and fails. An I/O error counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base += File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private void openFile(String path) {
        // An empty path returns silently; the toast appears only when FileTypeUtil.openFile
        // reports it could not open the file.
        if (TextUtils.isEmpty(path) || FileTypeUtil.openFile(this, path)) {
            return;
        }
        showMessage(R.string.tips_can_not_open_file);
    }
}
