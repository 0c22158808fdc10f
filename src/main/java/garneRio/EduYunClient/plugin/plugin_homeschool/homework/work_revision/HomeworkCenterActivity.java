/*
 * Lists the signed-in identity's homework in a paged, pull-to-refresh RecyclerView and switches
 * between three panes: the native list, a JavaScript-bridged page for network homework, and a
 * training page. The two page URLs come from the most recent list response. getHomeWorkInfo
 * fetches one page keyed by class_ids, date and last_id; when the callback reports tips 0 the list
 * is rebuilt from that page, otherwise the page is appended. A delete mode, entered from the title
 * menu, keeps the chosen items in three parallel id sets. getHomeWorkOperate sends those sets to
 * the server to delete or clear, then drops the deleted rows locally or reloads from the first
 * page. Filtering goes through ScreenHomeWorkActivity, whose result resets paging and reloads.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.homework.work_revision;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.databinding.ActivityWorkCenterBinding;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.adapter.HomeworkListPicAdapter;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.data.HomeworkDetailIntentData;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.data.HomeworkListData;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.intentdata.ScreenHomeWorkResultIntentData;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.ui.HomeworkAssignActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.ui.HomeworkDetailActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.ui.HomeworkMoreDetailsActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.ui.LookResultNoNotationActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.ui.ScreenHomeWorkActivity;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.ui.base.TitleBar;
import garneRio.EduYunClient.ui.common.CommonBottomOperateDialog;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.MyDateUtils;
import garneRio.EduYunClient.util.MyTextUtils;
import garneRio.EduYunClient.util.RecyclerUtil;
import garneRio.EduYunClient.view.DragViewTouchListener;
import garneRio.EduYunClient.view.TriangleView;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.IntentData.RightOper;
import garneRio.EduYunClient.webView.WebViewActivity;
import garneRio.EduYunClient.webView.WebViewJavascriptBridge.BridgeHandler;
import garneRio.EduYunClient.webView.WebViewJavascriptBridge.BridgeWebView;
import garneRio.EduYunClient.webView.WebViewJavascriptBridge.BridgeWebViewClient;
import garneRio.EduYunClient.webView.WebViewJavascriptBridge.CallBackFunction;
import garneRio.EduYunClient.webnew.MyWebView;

public class HomeworkCenterActivity extends BaseActivity {
    /**
     * Operation codes passed as OPERATE_TYPE to getHomeWorkOperate. With DELETE_HOMEWORK the
     * callback removes only the returned order ids from the list; any other value reloads the
     * first page.
     */
    public static int DELETE_HOMEWORK = 0, CLEAR_HOMEWORK = 1;
    /**
     * Request code for the filter screen; onActivityResult acts only on this code.
     */
    private static final int SELECT_REQUEST = 1;
    /**
     * Payloads for notifyItemRangeChanged. HomeworkAdapter's payload overload rebinds only the
     * checkbox state for these instead of calling setContent again.
     */
    private static final int UPDATE_DELETE_STATE = 1, UPDATE_SELECT_STATE = 2;
    private ImageView allImage;
    private TextView allText;
    private ImageView leftI;
    private RelativeLayout leftR;
    private TextView leftT;
    private LinearLayout mAllSelectLayout;
    private ActivityWorkCenterBinding mBinding;
    private HomeworkAdapter mHomeworkAdapter;
    private IdentityBean mIdentityBean;
    private XRefreshView mRefreshView;
    private ImageView rightI;
    private RelativeLayout rightR;
    private TextView rightT;
    private View trainingLayout;
    private View webLayout;
    /**
     * Filter values returned by the filter screen, empty until one is chosen. They are sent with
     * every list request and handed back when the filter screen opens again.
     */
    private String class_ids = "", date = "";
    /**
     * Paging cursor: 0 asks for the first page, and onLoadMore sets it to the order_id of the last
     * loaded item. For example, if the last row has order_id 812, the next request carries last_id
     * 812.
     */
    private int last_id = 0;
    /**
     * Selection is kept three ways. selectIds holds order ids and drives the checkboxes, the
     * select-all state and the delete count. The send and get sets hold the matching message ids
     * that the server call needs. Every toggle, select-all and clear updates all three together.
     */
    private final Set<Integer> selectIds = new HashSet<>(), select_send_ids = new HashSet<>(), select_get_ids = new HashSet<>();
    /**
     * Backing list that HomeworkAdapter reads directly, so it must change only together with the
     * matching notify call.
     */
    private List<HomeworkListData.HomeWork> entityList = new ArrayList<>(); //作业列表
    /**
     * Last successful list response: web URLs, can_publish and can_send_sms. Null until the first
     * page arrives, which is why its readers check for null.
     */
    private HomeworkListData entity;
    private CommonBottomOperateDialog operateDialog;
    /**
     * Delete mode shows the checkboxes and turns item and thumbnail taps into selection toggles.
     * It also cancels pull-to-refresh and load-more at once and ignores long presses.
     */
    private boolean isDelete = false;
    private BridgeWebView mWebView;
    private MyWebView trainingWeb;
    private TextView no_info;
    /**
     * Chooses what the left tab shows: true for the native list, false for the network homework
     * web pane.
     */
    private boolean isHomework = true;
    private View shaixuanBtn;
    /**
     * Only carried between the filter screen's result and its next launch; it is never sent to the
     * server.
     */
    String class_names = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = ActivityWorkCenterBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());
        mIdentityBean = BaseData.getInstance(this).getIdentity();
        // The translucent status bar flag exists only from KitKat on, so older devices keep the
        // default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            setLightStatusBar(true);
        }
        // initView must run first, because the list callback touches mRefreshView, shaixuanBtn,
        // the adapter and the web views that initView sets up.
        initView();
        getHomeWorkInfo();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Resetting the cursor makes a return from another screen reload the first page, so
        // changes made elsewhere, such as a new or deleted homework, show up.
        last_id = 0;
        getHomeWorkInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == SELECT_REQUEST) {
            // The filter screen returns its choice under "IntentData". Its values replace the
            // current filter and paging restarts at 0.
            ScreenHomeWorkResultIntentData entity = (ScreenHomeWorkResultIntentData) data.getSerializableExtra("IntentData");
            class_ids = entity.class_ids;//选择的班级
            class_names = entity.class_names;
            date = entity.date;//月份时间
            last_id = 0;
            getHomeWorkInfo();  //重新获取列表
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through onClickLeft, so in delete mode it only leaves delete mode instead of
        // closing the screen.
        onClickLeft();
    }

    private void cancelDeleteState() {
        cancelDeleteState(true);
    }

    /**
     * Restores the normal title: a back icon on the left and a menu icon on the right. Both image
     * views are created once and reused, which lets setRelativeLayoutView see they are already
     * attached and skip the swap.
     */
    private void initTitleStyle() {
        if (leftI == null) {
            leftI = new ImageView(this);
            leftI.setImageResource(R.drawable.backgray);
        }
        setRelativeLayoutView(leftR, leftI);
        if(rightI==null){
            rightI = new ImageView(this);
            rightI.setImageResource(R.drawable.top_bar);
        }
        setRelativeLayoutView(rightR, rightI);
    }

    /**
     * In delete mode the left slot shows a cancel label instead of the back icon. The label is
     * created once and reused.
     */
    private void setLeft() {
        if (leftT == null) {
            leftT = TitleBar.newSecondaryTitleTextView(this);
            leftT.setText(R.string.str_cancel);
        }
        setRelativeLayoutView(leftR, leftT);
    }

    /**
     * Shows the delete button with the current selection count formatted into
     * R.string.str_delete_count. checkAll calls it with selectIds.size(), so 3 selected items give
     * a count of 3.
     */
    private void setRight(int index) {
        if (rightT == null)
            rightT = TitleBar.newSecondaryTitleTextView(this);
        setRelativeLayoutView(rightR, rightT);
        rightT.setText(getString(R.string.str_delete_count, index));//删除
    }

    /**
     * Replaces the container's content only when its first child is not already this view.
     * Repeated calls with the same view leave the layout untouched rather than removing and
     * re-adding it.
     */
    private void setRelativeLayoutView(RelativeLayout r, View view) {
        if (r.getChildAt(0) != view) {
            r.removeAllViews();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            r.addView(view, params);
        }
    }

    /**
     * With flush false the three selection sets survive leaving delete mode. deleteHomeWork relies
     * on this so getHomeWorkOperate can still copy the send and get ids after the mode is closed.
     */
    private void cancelDeleteState(boolean flush) {
        isDelete = false;
        mAllSelectLayout.setVisibility(View.GONE);
        initTitleStyle();
        if (flush) {
            selectIds.clear();
            select_send_ids.clear();
            select_get_ids.clear();
        }
        // The UPDATE_DELETE_STATE payload hides or shows each visible row's checkbox without
        // rebinding its text and pictures.
        mHomeworkAdapter.notifyItemRangeChanged(0, mHomeworkAdapter.getItemCount(), UPDATE_DELETE_STATE);
    }

    /**
     * Entering delete mode is refused on an empty list. Otherwise it always starts with nothing
     * selected, so checkAll shows the select-all box off and a count of 0.
     */
    private void batchDelete() {
        if (entityList.size() == 0) {
            showMessage(R.string.tips_no_msg_del);
        } else {
            isDelete = true;
            selectIds.clear();
            select_send_ids.clear();
            select_get_ids.clear();
            setLeft();
            mAllSelectLayout.setVisibility(View.VISIBLE);
            checkAll();
            mHomeworkAdapter.notifyItemRangeChanged(0, mHomeworkAdapter.getItemCount(), UPDATE_DELETE_STATE);
        }
    }

    /**
     * The left title slot is either cancel (in delete mode) or back.
     */
    public void onClickLeft() {
        if (isDelete) {
            cancelDeleteState();
        } else
            finish();
    }

    /**
     * In delete mode the right slot deletes the selection; otherwise it opens the clean-up /
     * batch-delete menu.
     */
    public void onClickRight() {
        if (isDelete) {
            //批量删除
            if (selectIds.size() == 0) {
                showMessage(R.string.tips_select_del_homework);
            } else {
                // A copy of the set is passed, so later changes to selectIds do not alter the list
                // being sent.
                deleteHomeWork(new ArrayList<>(selectIds));
            }
        } else {
            if (operateDialog == null) {
                // The menu is built once. The order of the labels fixes the indices in the switch
                // below: 0 is clean up and 1 is batch deletion.
                operateDialog = new CommonBottomOperateDialog(this, null, new String[]{getString(R.string.str_clean_up), getString(R.string.batch_deletion)}, true);
                operateDialog.setOnClickListener(new OperateDialog.OnOperateListener() {
                    @Override
                    public void OnClick(int index) {
                        switch (index) {
                            case 0://empty
                                if (entityList.size() == 0) {
                                    showMessage(R.string.tips_no_msg_clean);
                                    break;
                                }
                                CommonDialog.Build(HomeworkCenterActivity.this).setMessage(getString(R.string.tips_clean_up)).setConfirm(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        showLoad();
                                        // Clearing passes no order ids. The callback's non-delete
                                        // branch then reloads from the first page.
                                        getHomeWorkOperate(CLEAR_HOMEWORK, null);  //清空
                                    }
                                }).showconfirm();
                                break;
                            case 1:
                                batchDelete();
                                break;
                        }
                    }
                });
            }
            operateDialog.show(this);
        }
    }

    /**
     * Sets up the network homework page: JavaScript on, no cache so each load fetches fresh
     * content, and a bridge handler that lets the page open new screens.
     */
    private void initWebView() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 每次都重新加载页面
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(true);
        webSettings.setLoadsImagesAutomatically(true);
        mWebView.addJavascriptInterface(EduYunClientApp.getInstance(HomeworkCenterActivity.this).getWebInterface(), "AnalyticsWebInterface");  //传入对象和名称,h5调用对象的名称的方法。必须在h5前。
        // The page calls "jsredirect" with a JSON object describing a screen to open. Each call
        // opens a new WebViewActivity for a result.
        mWebView.registerHandler("jsredirect", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject o = new JSONObject(data);
                    ActivityWebIntentData entity = new ActivityWebIntentData();
                    entity.title = o.optString("title");
                    entity.needShut = o.optBoolean("isShut");
                    entity.hide_title = o.optBoolean("hideTitle");
                    entity.isHorizontal = o.optBoolean("isHorizontal", false);
                    if (o.optInt("urlType") != 3)
                        entity.url = "file:///android_asset" + o.optString("url");
                    else
                        entity.url = o.optString("url");
                    // Each child becomes a right-side title operation. A missing array skips the
                    // loop, and a child without urlType defaults to 2.
                    JSONArray array = o.optJSONArray("children");
                    for (int i = 0; array != null && i < array.length(); i++) {
                        RightOper right = new RightOper();
                        JSONObject child = array.getJSONObject(i);
                        right.rightOperType = child.optInt("urlType", 2);
                        right.rightTitle = child.optString("title");
                        right.nextTitle = right.rightTitle;
                        right.rightUrl = child.optString("url");
                        right.titleType = child.optInt("titleType");
                        right.disable = child.optBoolean("disabled");
                        entity.rights.add(right);
                    }
                    goNewWebActivity(entity, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new MyWebViewClient(mWebView, this));
        // The training views are looked up here, so initView must call initWebView before
        // updateLeftLayout and updateTraining touch trainingLayout.
        trainingLayout = findViewById(R.id.layout_training);
        trainingWeb = findViewById(R.id.web_training);
    }

    /**
     * Loads the network homework page only while its pane is visible and a list response has
     * supplied the URL.
     */
    private void updateWeb() {
        if (webLayout.getVisibility() != View.VISIBLE)
            return;
        if (entity != null)
            mWebView.loadUrl(entity.net_homework_url);//web网址
    }

    /**
     * Shows the training pane alone. If no list response has arrived yet, loadWeb loads the page
     * once the first one does.
     */
    private void updateTraining() {
        mBinding.layoutHomework.setVisibility(View.GONE);
        webLayout.setVisibility(View.GONE);
        trainingLayout.setVisibility(View.VISIBLE);
        if (entity == null)
            return;
        trainingWeb.loadUrl(entity.practice_camp_url);
    }

    /**
     * Routes the page through the bridge client, which handles the JavaScript bridge traffic. The
     * error overrides only pass each error on to it.
     */
    private class MyWebViewClient extends BridgeWebViewClient {

        MyWebViewClient(BridgeWebView webView, Context context) {
            super(webView, context);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    /**
     * Runs after every list response. It reloads whichever web pane is visible with the fresh
     * URLs, checking the two panes independently.
     */
    private void loadWeb() {
        if (entity == null)
            return;
        if (webLayout.getVisibility() == View.VISIBLE)
            mWebView.loadUrl(entity.net_homework_url);//web网址

        if (trainingLayout.getVisibility() == View.VISIBLE)
            trainingWeb.loadUrl(entity.practice_camp_url);
    }

    /**
     * With forResult true the page starts for a result. onActivityResult acts only on SELECT_REQUEST,
     * so that result gets no handling here.
     */
    public void goNewWebActivity(ActivityWebIntentData data, boolean forResult) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("IntentData", data);
        if (forResult == true) {
            startActivityForResult(intent, 65281);
        } else {
            startActivity(intent);
        }
    }

    /**
     * Looks up and wires every view. The order matters: the adapter must exist before any list
     * callback, and initWebView must run before the layout updates at the end.
     */
    private void initView() {
        no_info = (TextView) findViewById(R.id.no_info);
        webLayout = findViewById(R.id.layout_network);
        shaixuanBtn = findViewById(R.id.tv_shaixuan);
        // The filter button can be dragged and also clicked. Clicks go to this activity's click
        // handling.
        shaixuanBtn.setOnTouchListener(new DragViewTouchListener(shaixuanBtn));
        shaixuanBtn.setOnClickListener(this);
        findViewById(R.id.iv_seach).setOnClickListener(this);       //查询按钮
        findViewById(R.id.iv_publish).setOnClickListener(this);       //发布作业
        leftR = findViewById(R.id.iv_exit);
        leftR.setOnClickListener(this);
        rightR = findViewById(R.id.iv_more);
        rightR.setOnClickListener(this);
        mBinding.rLeft.setOnClickListener(this);
        mBinding.rRight.setOnClickListener(this);
        mWebView = findViewById(R.id.elephant_web_view);
        mAllSelectLayout = findViewById(R.id.check_all);
        // Select-all toggles between all and none. It does nothing on an empty list, since
        // isAllSelected is then false and selecting would add nothing.
        mAllSelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (entityList.size() > 0) {
                    if (isAllSelected())
                        cancelAll();
                    else
                        selecAll();
                    checkAll();
                }
            }
        });

        allImage = findViewById(R.id.all_select_image);
        allText = findViewById(R.id.all_select_text);

        //刷新组件
        mRefreshView = findViewById(R.id.homework_refresh);
        mRefreshView.setPullRefreshEnable(true);
        mRefreshView.setPullLoadEnable(true);
        mRefreshView.setCustomHeaderView(HostImpl.getHostInterface(this).getRefreshViewHeader());
        mRefreshView.setCustomFooterView(HostImpl.getHostInterface(this).getRefreshViewFooter());
        mRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // While selecting, refresh and load-more are stopped at once so the rows under the
                // selection do not change.
                if (isDelete) {
                    mRefreshView.stopRefresh();
                    mRefreshView.stopLoadMore();
                } else {
                    last_id = 0;
                    getHomeWorkInfo();
                }
            }

            @Override
            public void onLoadMore() {
                if (isDelete) {
                    mRefreshView.stopRefresh();
                    mRefreshView.stopLoadMore();
                } else {
                    // The cursor comes from the last loaded row. If the list is empty it keeps its
                    // current value, normally 0, so the first page is fetched again.
                    int index = entityList.size();
                    if (index > 0) {
                        last_id = entityList.get(index - 1).order_id;
                    }
                    getHomeWorkInfo();
                }
            }
        });
        RecyclerView recyclerView = findViewById(R.id.recycler_homework);
        recyclerView.setHasFixedSize(true);
        // Lets XRefreshView track the list's scroll position to decide when pull-to-refresh and
        // load-more can start.
        mRefreshView.setNestedScrollView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new MDefaultItemAnimator());
        mHomeworkAdapter = new HomeworkAdapter();
        recyclerView.setAdapter(mHomeworkAdapter);
        // initTitleStyle needs leftR and rightR found above. updateLeftLayout needs
        // trainingLayout, which initWebView finds.
        initWebView();
        initTitleStyle();
        updateLeftSelect(true);
        updateLeftLayout();
    }

    /**
     * The left tab shows either the native list or the network homework pane. The training pane is
     * always hidden here, because it belongs to the right tab.
     */
    private void updateLeftLayout() {
        mBinding.layoutHomework.setVisibility(isHomework ? View.VISIBLE : View.GONE);
        webLayout.setVisibility(isHomework ? View.GONE : View.VISIBLE);
        mBinding.leftText.setText(isHomework ? R.string.str_homework : R.string.str_net_homework);
        if (!isHomework)
            updateWeb();
        trainingLayout.setVisibility(View.GONE);
    }

    /**
     * Marks the left tab as selected or not and recolours its triangle, with the triangle base at
     * the top.
     */
    private void updateLeftSelect(boolean select) {
        mBinding.rLeft.setSelected(select);
        mBinding.leftText.setSelected(select);
        updateLeftIcon(select, false);
    }

    /**
     * The triangle is white when the tab is selected and the app colour otherwise. Its base is at
     * the bottom while the dropdown is open and at the top when closed.
     */
    private void updateLeftIcon(boolean select, boolean base) {
        mBinding.leftIcon.setColor(select ? Color.WHITE : getResources().getColor(R.color.app_common_color));
        mBinding.leftIcon.setBaseType(base ? TriangleView.BaseType.BOTTOM : TriangleView.BaseType.TOP);
    }

    /**
     * Created on the first tap of the already-selected left tab and reused afterwards.
     */
    private SelectDialog mSelect;

    /**
     * Dropdown under the title bar for choosing what the left tab shows: the left item for the
     * native list, the right item for network homework. Picking the current choice only closes the
     * dialog.
     */
    private class SelectDialog extends AppCompatDialog implements DialogInterface.OnDismissListener {

        private View dLeft, dRight;

        public SelectDialog() {
            super(HomeworkCenterActivity.this);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_homework_center_select);
            Window window = getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                params.windowAnimations = R.style.load_anim;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // Offsetting the window by the title height makes the dropdown open just below the
                // title bar instead of over it.
                params.y = getResources().getDimensionPixelSize(R.dimen.default_title_height);
                params.gravity = Gravity.TOP;
                window.setAttributes(params);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // The dim flag is cleared so the screen behind stays undimmed while the dropdown
                // is open.
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            setCanceledOnTouchOutside(true);
            setOnDismissListener(this);

            dLeft = findViewById(R.id.left);
            dRight = findViewById(R.id.right);
            dLeft.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    if (!isHomework) {
                        // isHomework is flipped only when it differs from the choice, so
                        // updateLeftLayout and the page reload run only on a real switch.
                        isHomework = !isHomework;
                        updateLeftLayout();
                    }
                    dismiss();
                }
            });
            dRight.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    if (isHomework) {
                        isHomework = !isHomework;
                        updateLeftLayout();
                    }
                    dismiss();
                }
            });
        }

        @Override
        public void show() {
            // dLeft and dRight are found in onCreate, which runs during the first show(), so the
            // selection is marked only after super.show().
            super.show();
            dLeft.setSelected(isHomework);
            dRight.setSelected(!isHomework);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // However the dropdown closes, the triangle points back to its closed direction.
            updateLeftIcon(true, false);
        }
    }

    /**
     * Tab clicks: tapping the already-selected left tab opens the dropdown, while tapping it from
     * the training tab switches back to the left pane. Other ids go to the base class.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.r_left:
                if (mBinding.rLeft.isSelected()) {
                    if (mSelect == null) {
                        mSelect = new SelectDialog();
                    }
                    updateLeftIcon(true, true);
                    mSelect.show();
                } else {
                    // Coming back from training: the menu button returns and the left pane is
                    // shown as isHomework last chose.
                    mBinding.rRight.setSelected(false);
                    rightR.setVisibility(View.VISIBLE);
                    updateLeftLayout();
                    updateLeftSelect(true);
                }
                break;
            case R.id.r_right:
                updateLeftSelect(false);
                mBinding.rRight.setSelected(true);
                // Delete mode applies only to the list, so switching to training ends it, clears
                // the selection and hides the menu button.
                cancelDeleteState();
                rightR.setVisibility(View.GONE);
                updateTraining();
                break;
            default:
                super.onClick(v);
        }
    }

    /**
     * Handles the title buttons, the filter button and the publish button.
     */
    @Override
    public void onUnDoubleClick(View v) {
        switch (v.getId()) {
            case R.id.iv_exit:
                onClickLeft();
                break;
            case R.id.iv_more:
                onClickRight();
                break;
            case R.id.tv_shaixuan:
            case R.id.iv_seach://查询
                // The current filter is passed in so the filter screen opens with it preselected.
                // Its result arrives in onActivityResult under SELECT_REQUEST.
                Intent intent = new Intent(this, ScreenHomeWorkActivity.class);
                intent.putExtra("date", date);
                intent.putExtra("class_names", class_names);
                intent.putExtra("class_ids", class_ids);
                startActivityForResult(intent, SELECT_REQUEST);
                break;
            case R.id.iv_publish:
                //发布作业
                Intent toPublish = new Intent(this, HomeworkAssignActivity.class);
                // The SMS flag is passed only after a list response has loaded.
                if (entity != null)
                    toPublish.putExtra("intent_data_anim", entity.can_send_sms);
                startActivity(toPublish);
                break;
        }
    }

    /**
     * Compares counts only. For example, 5 rows with 5 selected ids gives true, and an empty list
     * always gives false. It relies on selectIds holding only ids that are in the list, which the
     * refresh pruning in getHomeWorkInfo maintains.
     */
    private boolean isAllSelected() {
        int size = entityList.size();
        return size > 0 && size == selectIds.size();
    }

    /**
     * Keeps the select-all indicator and the delete count in step with selectIds. It is called
     * after every change to the selection.
     */
    private void checkAll() {
        MyTextUtils.updateSelectAllState(isAllSelected(), allText, allImage);
        setRight(selectIds.size());
    }

    /**
     * Adds each row's three ids. Because these are sets, rows that share a send or get id add it
     * only once. The payload refresh then redraws only the checkboxes.
     */
    private void selecAll() {
        for (HomeworkListData.HomeWork work : entityList) {
            selectIds.add(work.order_id);
            select_send_ids.add(work.mes_send_id);
            select_get_ids.add(work.mes_get_id);
        }
        mHomeworkAdapter.notifyItemRangeChanged(0, mHomeworkAdapter.getItemCount(), UPDATE_SELECT_STATE);
    }

    /**
     * Empties all three sets and redraws only the checkboxes.
     */
    private void cancelAll() {
        selectIds.clear();
        select_send_ids.clear();
        select_get_ids.clear();
        mHomeworkAdapter.notifyItemRangeChanged(0, mHomeworkAdapter.getItemCount(), UPDATE_SELECT_STATE);
    }

    /**
     * Single delete from a long press. The send and get sets are replaced with just this row's ids
     * and the order id list holds only this row, while selectIds is left unchanged.
     */
    private void deleteHomeWork(HomeworkListData.HomeWork homeWork) {
        List<Integer> list = new ArrayList<>();
        list.add(homeWork.order_id);
        select_send_ids.clear();
        select_get_ids.clear();
        select_get_ids.add(homeWork.mes_get_id);
        select_send_ids.add(homeWork.mes_send_id);
        deleteHomeWork(list);
    }

    /**
     * Asks for confirmation first. On confirm, delete mode is closed without clearing the sets, so
     * getHomeWorkOperate can still copy the send and get ids they hold.
     */
    private void deleteHomeWork(List<Integer> list) {
        CommonDialog.Build(this).setMessage(getString(R.string.sure_delete_w)).setConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoad();
                cancelDeleteState(false);
                getHomeWorkOperate(DELETE_HOMEWORK, list);
            }
        }).showconfirm();
    }

    /**
     * Removes the first row whose order_id matches and animates its removal. The send and get sets
     * are emptied because the deletion they served is finished.
     */
    private void deleteList(int order_id) {
        selectIds.remove(order_id);
        select_send_ids.clear();
        select_get_ids.clear();
        int index = entityList.size();
        for (int i = 0; i < index; i++) {
            if (entityList.get(i).order_id == order_id) {
                entityList.remove(i);
                mHomeworkAdapter.notifyItemRemoved(i);
                break;
            }
        }
    }

    /**
     * The send and get sets are copied at call time, so later selection changes do not alter the
     * request.
     */
    public void getHomeWorkOperate(final int OPERATE_TYPE, List<Integer> order_ids) {    //调用服务器的接口

        showLoad();
        List<Integer> send_ids = new ArrayList<>(select_send_ids);
        List<Integer> get_ids = new ArrayList<>(select_get_ids);
        HomeworkListData.getDeteleHomeWork(this, OPERATE_TYPE, mIdentityBean.user_type, order_ids, send_ids, get_ids, new HomeworkListData.OnDeteleHomeWorkListener() {
            @Override
            public void onDeteleHomeWork(List<Integer> order_ids, String msg) {
                dismissLoad();
                showMessage(msg);
                // A delete removes only the ids the server returns. A null or empty result removes
                // nothing and leaves the list as it was.
                if (OPERATE_TYPE == DELETE_HOMEWORK) {//批量删除
                    if (order_ids != null && order_ids.size() > 0) {
                        // Consumes the returned list from the front, removing one row per id.
                        while (order_ids.size() > 0) {
                            int id = order_ids.get(0);
                            order_ids.remove(0);
                            deleteList(id);
                        }
                        toastDeleteSuccess();
                        // If the deletion emptied the list, the first page is reloaded so the
                        // screen is not left blank while more items may exist.
                        if (mHomeworkAdapter.getItemCount() == 0) {
                            last_id = 0;
                            getHomeWorkInfo();
                        } else
                            dismissLoad();
                    }
                } else {
                    last_id = 0;
                    getHomeWorkInfo();
                }
            }
        });
    }

    /**
     * Fetches one page for the current filter and cursor, then updates the panes, the buttons and
     * the list from the response.
     */
    private void getHomeWorkInfo() {
        HomeworkListData.getHomeworkList(this, mIdentityBean.user_type, class_ids, date, last_id, new HomeworkListData.OnHomeworkListListener() {
            @Override
            public void onHomeworkList(HomeworkListData mHomeworkListData, int tips, String msg) {
                // tips 0 marks a first-page load, which ends the pull-to-refresh animation.
                if (tips == 0)
                    mRefreshView.stopRefresh();

                // A null response means failure: the load-more footer is stopped and the server
                // message is shown.
                if (mHomeworkListData == null) {
                    mRefreshView.stopLoadMore();
                    showMessage(msg);
                } else {
                    entity = mHomeworkListData;
                    loadWeb();
                    // can_publish 0 shows the floating filter button; any other value shows the
                    // title bar instead.
                    if (entity.can_publish == 0) {
                        shaixuanBtn.setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.title_layout).setVisibility(View.VISIBLE);
                    }
                    int size = mHomeworkListData.list.size();
                    // A page shorter than PAGE_SIZE ends load-more. With a page size of 10, a page
                    // of 7 items marks the list complete.
                    mRefreshView.loadCompleted(size < HomeworkListData.PAGE_SIZE);
                    if (tips == 0) {
                        // After a reload, only selected ids still present in the new page stay
                        // selected, and the send and get sets are rebuilt from those rows. For
                        // example, a selection of {4, 9} becomes {4} when the page holds 4 and 7.
                        if (size > 0 && selectIds.size() > 0) {
                            Set<Integer> old_ids = new HashSet<>(selectIds);
                            Set<Integer> new_ids = new HashSet<>();
                            for (HomeworkListData.HomeWork work : mHomeworkListData.list) {
                                new_ids.add(work.order_id);
                            }
                            selectIds.clear();
                            for (int id : old_ids) {
                                if (new_ids.contains(id))
                                    selectIds.add(id);
                            }
                            select_send_ids.clear();
                            select_get_ids.clear();
                            for (HomeworkListData.HomeWork work : mHomeworkListData.list) {
                                if (selectIds.contains(work.order_id)) {
                                    select_send_ids.add(work.mes_send_id);
                                    select_get_ids.add(work.mes_get_id);
                                }
                            }
                        }
                        // The first page replaces the old rows. RecyclerUtil also receives
                        // no_info, the view for the empty state.
                        RecyclerUtil.updateRecycler(mHomeworkAdapter, entityList, mHomeworkListData.list, no_info);
                        // An empty first page ends delete mode, which also clears all three sets,
                        // or else clears the order id selection.
                        if (size == 0) {
                            if (isDelete)
                                cancelDeleteState();
                            else
                                selectIds.clear();
                        }
                    } else {
                        // Load-more appends the page after the existing rows and notifies only the
                        // inserted range.
                        if (size > 0) {
                            int start = entityList.size();
                            entityList.addAll(mHomeworkListData.list);
                            mHomeworkAdapter.notifyItemRangeInserted(start, size);
                        }
                        mRefreshView.stopRefresh();
                        mRefreshView.stopLoadMore();
                    }
                }

            }
        });
    }

    /**
     * Opens the screen that matches the status. Statuses up to 3 open the content page of
     * HomeworkDetailActivity, status 4 opens LookResultNoNotationActivity for teachers, and
     * anything else opens HomeworkMoreDetailsActivity. For example, status 5 goes to the
     * more-details screen.
     */
    public static void goHomeworkDetail(Activity context, IdentityBean identity, int mes_status, int mes_get_id, int mes_send_id) {
        Intent intent;
        HomeworkDetailIntentData data = new HomeworkDetailIntentData();
        data.mes_get_id = mes_get_id;
        data.mes_send_id = mes_send_id;
        if (mes_status <= 3) {
            data.page = HomeworkMoreDetailsActivity.HOMEWORK_CONTENT;
            intent = new Intent(context, HomeworkDetailActivity.class);
        } else if (mes_status == 4 && identity.isTeacher()) {
            intent = new Intent(context, LookResultNoNotationActivity.class);
        } else {
            intent = new Intent(context, HomeworkMoreDetailsActivity.class);
        }
        intent.putExtra("IntentData", data);
        context.startActivity(intent);
    }

    /**
     * Reads entityList directly, so the count and positions always follow that list.
     */
    private class HomeworkAdapter extends RecyclerView.Adapter<HomeworkViewHolder> {

        @Override
        public int getItemCount() {
            return entityList.size();
        }

        @Override
        public void onBindViewHolder(HomeworkViewHolder holder, int position, List<Object> payloads) {
            // With no payload the row is bound fully. Otherwise each payload picks a partial
            // update and unknown values are ignored.
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                int i;
                for (Object o : payloads) {
                    i = (int) o;
                    switch (i) {
                        case UPDATE_DELETE_STATE:
                            holder.updateDeleteState();
                            break;
                        case UPDATE_SELECT_STATE:
                            holder.updateSelected();
                            break;
                    }
                }
            }
        }

        @Override
        public void onBindViewHolder(HomeworkViewHolder holder, int position) {
            // setContent also stores the item in mHomework, which the click handlers use.
            holder.setContent(entityList.get(position));
            holder.mHomework = entityList.get(position);
        }

        @Override
        public HomeworkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The item layout's root must be a LinearLayout, or this cast fails.
            LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_homework, parent, false);
            return new HomeworkViewHolder(v);
        }
    }

    /**
     * Holds one row's views and the item bound to it. Taps on the row and on its thumbnails act on
     * mHomework.
     */
    public class HomeworkViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView mContentText, mTitleText, mPublicText, mDateText;
        private ImageView mStateImage, checkImage;
        private RecyclerView rlv_pic;
        private HomeworkListPicAdapter adapter;
        private HomeworkListData.HomeWork mHomework;

        HomeworkViewHolder(View view) {
            super(view);
            mContentText = view.findViewById(R.id.item_homework_content);
            mTitleText = view.findViewById(R.id.item_homework_title);
            mPublicText = view.findViewById(R.id.item_homework_public);
            mDateText = view.findViewById(R.id.item_homework_date);
            mStateImage = view.findViewById(R.id.item_homework_state);
            checkImage = view.findViewById(R.id.iv_check_img);
            rlv_pic = view.findViewById(R.id.rlv_pic);
            view.setOnClickListener(this);
            // A long press deletes this single row after confirmation. It is ignored in delete
            // mode or before a bind, and returns true so the press is consumed.
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (isDelete || mHomework == null)
                        return false;
                    deleteHomeWork(mHomework);
                    return true;
                }
            });
        }

        @Override
        public void onClick(View v) {
            if (mHomework == null)
                return;
            // In delete mode a tap toggles this row's three ids and its checkbox directly, then
            // refreshes the count and the select-all state.
            if (isDelete) {
                if (selectIds.contains(mHomework.order_id)) {
                    selectIds.remove(mHomework.order_id);
                    select_send_ids.remove(mHomework.mes_send_id);
                    select_get_ids.remove(mHomework.mes_get_id);
                    checkImage.setImageResource(R.drawable.checkbox_rect_60_off);
                } else {
                    selectIds.add(mHomework.order_id);
                    select_send_ids.add(mHomework.mes_send_id);
                    select_get_ids.add(mHomework.mes_get_id);
                    checkImage.setImageResource(R.drawable.checkbox_rect_60_on);
                }
                checkAll();
            } else {
                // res 1 means the homework can be opened, by status as in goHomeworkDetail. Only
                // the content screen also gets the SMS flag from the last response.
                if (mHomework.res == 1) {
                    if (mHomework.mes_status <= 3) {
                        HomeworkDetailIntentData data = new HomeworkDetailIntentData();
                        data.mes_get_id = mHomework.mes_get_id;
                        data.mes_send_id = mHomework.mes_send_id;
                        data.page = HomeworkMoreDetailsActivity.HOMEWORK_CONTENT;
                        Intent intent = new Intent(HomeworkCenterActivity.this, HomeworkDetailActivity.class);
                        intent.putExtra("IntentData", data);
                        if (entity != null)
                            intent.putExtra("intent_data_anim", entity.can_send_sms);
                        startActivity(intent);
                    } else if (mHomework.mes_status == 4 && mIdentityBean.isTeacher()) {
                        HomeworkDetailIntentData data = new HomeworkDetailIntentData();
                        data.mes_get_id = mHomework.mes_get_id;
                        data.mes_send_id = mHomework.mes_send_id;
                        Intent intent = new Intent(HomeworkCenterActivity.this, LookResultNoNotationActivity.class);
                        intent.putExtra("IntentData", data);
                        startActivity(intent);
                    } else {
                        HomeworkDetailIntentData data = new HomeworkDetailIntentData();
                        data.mes_get_id = mHomework.mes_get_id;
                        data.mes_send_id = mHomework.mes_send_id;
                        Intent intent = new Intent(HomeworkCenterActivity.this, HomeworkMoreDetailsActivity.class);
                        intent.putExtra("IntentData", data);
                        startActivity(intent);
                    }
                } else if (mHomework.res == -2) {
                    noBuy(mHomework.reason, mHomework.gobuy);
                } else {
                    CommonDialog.Build(HomeworkCenterActivity.this).setMessage(mHomework.reason).showaffirm();
                }
            }
        }

        /**
         * Shows the reason with a view-service button that opens the given URL in WebViewActivity.
         */
        private void noBuy(String content, final String url) {
            CommonDialog.Build(HomeworkCenterActivity.this).setMessage(content).setConfirm(getString(R.string.str_view_service), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityWebIntentData data = new ActivityWebIntentData();
                    data.url = url;
                    data.title = getString(R.string.str_class_server);
                    WebViewActivity.webActivity(HomeworkCenterActivity.this, data);
                }
            }).showconfirm();
        }

        /**
         * Binds one row. Up to 5 thumbnail URLs are built from the comma-separated mes_pic, each
         * with suffix appended. For example, "a,b" with suffix "_s" gives "a_s" and "b_s", and 7
         * entries keep only the first 5.
         */
        public void setContent(HomeworkListData.HomeWork entity) {
            //小图
            List<String> smallPicUrl = new ArrayList<>();

            this.mHomework = entity;
            if (entity != null) {
                //这是个作业，那么把里面的图取出来
                if (smallPicUrl.size() != 0)
                    smallPicUrl.clear();
                String mes_pic = this.mHomework.mes_pic;
                if (!TextUtils.isEmpty(mes_pic)) {
                    String[] split = mes_pic.split(",");
                    if (split.length > 5) {
                        for (int k = 0; k < 5; k++) {
                            smallPicUrl.add(split[k] + this.mHomework.suffix);
                        }
                    } else {
                        for (int k = 0; k < split.length; k++) {
                            smallPicUrl.add(split[k] + this.mHomework.suffix);
                        }
                    }
                }
            }

            // Called after mHomework is set, so the checkbox reflects this row's selection in
            // delete mode.
            updateDeleteState();
            if (TextUtils.isEmpty(entity.content)) {
                mContentText.setVisibility(View.GONE);
            } else {
                mContentText.setVisibility(View.VISIBLE);
                mContentText.setText(entity.content);
            }

            mTitleText.setText(entity.title);
            // Rows sent by the current user are labelled as the user's own and marked selected;
            // other rows show the sender's name.
            if (entity.uid_send == BaseData.getInstance(getApplicationContext()).uid) {
                mPublicText.setText(R.string.str_my_published);
                mPublicText.setSelected(true);
            } else {
                mPublicText.setText(entity.uid_send_name);
                mPublicText.setSelected(false);
            }

            mDateText.setText(MyDateUtils.getSchoolLivelyDate(entity.get_date));

            // Each status from 1 to 5 has its own badge, and status 0 hides the badge.
            switch (entity.mes_status) {
                case 0:
                    mStateImage.setVisibility(View.GONE);
                    break;
                case 1:
                    mStateImage.setVisibility(View.VISIBLE);
                    mStateImage.setImageResource(R.drawable.icon_state_homewor_noaudit);
                    break;
                case 2:
                    mStateImage.setVisibility(View.VISIBLE);
                    mStateImage.setImageResource(R.drawable.icon_state_homewor_notpass);
                    break;
                case 3:
                    mStateImage.setVisibility(View.VISIBLE);
                    mStateImage.setImageResource(R.drawable.icon_state_homewor_nosubmit);
                    break;
                case 4:
                    mStateImage.setVisibility(View.VISIBLE);
                    mStateImage.setImageResource(R.drawable.icon_state_homewor_submited);

                    break;
                case 5:
                    mStateImage.setVisibility(View.VISIBLE);
                    mStateImage.setImageResource(R.drawable.icon_state_homewor_mark);
                    break;
            }

            if (smallPicUrl.size() == 0) {
                rlv_pic.setVisibility(View.GONE);
            } else {
                rlv_pic.setVisibility(View.VISIBLE);
                adapter = new HomeworkListPicAdapter(HomeworkCenterActivity.this, smallPicUrl);
                // The grid has one column per thumbnail, so all thumbnails share a single row.
                GridLayoutManager layoutManager = new GridLayoutManager(HomeworkCenterActivity.this, smallPicUrl.size());
                rlv_pic.setLayoutManager(layoutManager);
                // A thumbnail tap acts like a tap on the row: it toggles the selection in delete
                // mode, and otherwise opens the homework or shows why it cannot be opened.
                adapter.setOnItemClickListener(new HomeworkListPicAdapter.OnItemClickListener() {
                    //点击每个作业图片进入作业详情页
                    @Override
                    public void click() {
                        if (mHomework == null)
                            return;
                        if (isDelete) {
                            if (selectIds.contains(mHomework.order_id)) {
                                selectIds.remove(mHomework.order_id);
                                select_send_ids.remove(mHomework.mes_send_id);
                                select_get_ids.remove(mHomework.mes_get_id);
                                checkImage.setImageResource(R.drawable.checkbox_rect_60_off);
                            } else {
                                selectIds.add(mHomework.order_id);
                                select_send_ids.add(mHomework.mes_send_id);
                                select_get_ids.add(mHomework.mes_get_id);
                                checkImage.setImageResource(R.drawable.checkbox_rect_60_on);
                            }
                            checkAll();
                        } else {
                            if (mHomework.res == 1) {
                                goHomeworkDetail(HomeworkCenterActivity.this, mIdentityBean, mHomework.mes_status, mHomework.mes_get_id, mHomework.mes_send_id);
                            } else if (mHomework.res == -2) {
                                noBuy(mHomework.reason, mHomework.gobuy);
                            } else {
                                CommonDialog.Build(HomeworkCenterActivity.this).setMessage(mHomework.reason).showaffirm();
                            }
                        }
                    }
                });
                rlv_pic.setAdapter(adapter);
            }
        }

        /**
         * Shows the checkbox only in delete mode, and only then syncs its image with the
         * selection.
         */
        private void updateDeleteState() {
            checkImage.setVisibility(isDelete ? View.VISIBLE : View.GONE);
            if (isDelete)
                updateSelected();
        }

        /**
         * Sets the checkbox image from selectIds; it does nothing before a row is bound.
         */
        private void updateSelected() {
            if (mHomework != null)
                checkImage.setImageResource(selectIds.contains(mHomework.order_id) ? R.drawable.checkbox_rect_60_on : R.drawable.checkbox_rect_60_off);
        }


    }
}
