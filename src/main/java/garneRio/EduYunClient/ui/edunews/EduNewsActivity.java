/*
 * Shows a module's news categories as swipeable tabs, each page a NewsFragment built from one
 * label bean and the module id. Labels cached in shared preferences under the module id are shown
 * at once, and a TCP request then fetches the current list. When the fetched list differs from the
 * shown one, it is saved and the pager is rebuilt. The same reply sets the publish page path and
 * whether the title bar shows a publish button, which opens that page in a WebViewActivity.
 */
package garneRio.EduYunClient.ui.edunews;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.androidkun.xtablayout.XTabLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.util.FrameSharePreferenceUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.edunews.beans.EduNewsLabelBean;
import garneRio.EduYunClient.ui.edunews.fragment.NewsFragment;
import garneRio.EduYunClient.ui.edunews.utils.EduNewsUtils;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.IntentData.RightOper;
import garneRio.EduYunClient.webView.WebViewActivity;

public class EduNewsActivity extends BaseTitleActivity {
    private XTabLayout mTablayout;
    private ViewPager mainPager;
    /**
     * Shared by the activity and the pager adapter: getCount, getItem and getPageTitle all read
     * this list, so it must change only together with a notifyDataSetChanged call.
     */
    private final List<EduNewsLabelBean> labelBeans = new ArrayList<>();
    private int intentTypeOrder;//标签位置
    private int moduleId;//模块id
    /**
     * Filled from the label reply's publish_request field and appended to the asset URL when the
     * publish button is pressed.
     */
    private String publishUrl = "";//发布的网页地址
    private static final String LABEL_BEAN_SP = "edu_news_label_bean_sp";//标签的sp存储
    private EduNewsFragmentPagerAdapter mPagerAdapter;

    /**
     * Uses module id 15, which is also the default onCreate falls back to when the intent has no
     * IntentData extra.
     */
    public static void goEduNewsActivity(Activity activity, int intentTypeOrder) {
        goEduNewsActivity(activity, 15, intentTypeOrder);
    }

    //intentTypeOrder 从0 开始位置
    public static void goEduNewsActivity(Activity activity, int moduleId, int intentTypeOrder) {
        Intent intent = new Intent(activity, EduNewsActivity.class);
        intent.putExtra("IntentData", moduleId);
        intent.putExtra("typeOrder", intentTypeOrder);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edu_news);
        Intent intent = getIntent();
        moduleId = intent.getIntExtra("IntentData", 15);
        intentTypeOrder = intent.getIntExtra("typeOrder", 0);
        // Cached labels are read before initView so that initView can size the offscreen page
        // limit from them.
        ArrayList<EduNewsLabelBean> saveList = (ArrayList<EduNewsLabelBean>) FrameSharePreferenceUtil.getObjectSpParams(this, LABEL_BEAN_SP, String.valueOf(moduleId));
        if (saveList != null && saveList.size() > 0) {
            labelBeans.addAll(saveList);
        }
        initView();
        int size = labelBeans.size();
        // With no cached labels, the loading indicator stays up until the label request's callback
        // dismisses it.
        if (size == 0) {
            showLoad();
        } else {
            if (size <= 1) {
                mTablayout.setVisibility(View.GONE);
            } else {
                mTablayout.setVisibility(View.VISIBLE);
            }
            // An out-of-range intent position is ignored here and the first tab stays selected.
            if (intentTypeOrder >= 0 && intentTypeOrder < labelBeans.size()) {
                mTablayout.getTabAt(intentTypeOrder).select();
            }
        }
        // The request always goes out, even with a cache, so stale cached labels get replaced.
        getNewsLabelRequest();
        if (moduleId == EduNewsUtils.MODULE_DANGJIAN) {
            setTitleMiddle(R.string.app_module_dang_build);
        } else {
            setTitleMiddle(getString(R.string.app_module_edu_news));
        }
    }

    @Override
    protected void onDestroy() {
        // recyclerPool is a static field on NewsFragment, shared by its instances, so it is
        // cleared when this screen is destroyed.
        NewsFragment.recyclerPool = null;
        super.onDestroy();
    }

    @Override
    public void initTitle() {
        setDefaultBack();
    }

    /**
     * The right button exists only after a reply with can_publish equal to 1, so publishUrl has
     * been set by the time it can be pressed.
     */
    @Override
    public void onClickRight() {
        ActivityWebIntentData intentData = new ActivityWebIntentData();
        intentData.title = getString(R.string.str_publish);
        intentData.url = "file:///android_asset" + publishUrl;
        RightOper preView = new RightOper();
        preView.rightOperType = 2;
        preView.rightTitle = getString(R.string.str_preview);
        preView.nextTitle = preView.rightTitle;
        preView.rightUrl = "viewMes()";
        preView.titleType = 0;
        preView.disable = false;
        intentData.rights.add(preView);
        WebViewActivity.webActivity(this, intentData);
    }

    private void initView() {
        mTablayout = (XTabLayout) findViewById(R.id.eduNewsAct_tab);
        mainPager = (ViewPager) findViewById(R.id.eduNewsAct_mainPager);
        mPagerAdapter = new EduNewsFragmentPagerAdapter(getSupportFragmentManager());
        mainPager.setAdapter(mPagerAdapter);
        mTablayout.setupWithViewPager(mainPager);
        int count = labelBeans.size();
        if (count > 0) {
            // Keeps every tab's fragment alive. With zero labels the call is skipped and the pager
            // keeps its default limit.
            mainPager.setOffscreenPageLimit(count);
        }
    }

    //useIntentPosition=true时，用意图指定的位置
    private void resetLabels(boolean useIntentPosition) {
        // useIntentPosition is true when labels arrive for the first time; the intent position is used then.
        // Otherwise the tab the user is on is kept.
        int position;
        // The position is read before notifyDataSetChanged, while the pager still reflects the old
        // list.
        if (useIntentPosition) {
            position = intentTypeOrder;
        } else {
            position = mainPager.getCurrentItem();
        }
        int count = labelBeans.size();
        mPagerAdapter.notifyDataSetChanged();
        mainPager.setOffscreenPageLimit(count);
        if (count <= 1) {
            mTablayout.setVisibility(View.GONE);
        } else {
            mTablayout.setVisibility(View.VISIBLE);
        }
        final int max = mPagerAdapter.getCount();
        // Clamps to the first tab when the old position no longer exists. For example, if the user
        // was on tab 4 and the new list has 3 labels, tab 0 is selected.
        if (position < 0 || position >= max) {
            position = 0;
        }
        if (count > 0) {
            mTablayout.getTabAt(position).select();
        }
    }

    /**
     * Being a state pager adapter, it may rebuild fragments from saved state. getItem always
     * creates a new NewsFragment from the label at that index.
     */
    private class EduNewsFragmentPagerAdapter extends FragmentStatePagerAdapter {

        EduNewsFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return NewsFragment.newInstance(labelBeans.get(position), moduleId);
        }

        @Override
        public int getCount() {
            return labelBeans.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return labelBeans.get(position).name;
        }

        /**
         * POSITION_NONE makes notifyDataSetChanged drop every existing page, so the fragments are
         * recreated from the new label list and no stale category stays on screen.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    private void getNewsLabelRequest() {
        // If building the params throws, the request is still sent with whatever fields were put
        // before the failure.
        JSONObject params = new JSONObject();
        try {
            params.put("uid", BaseData.getInstance(this).uid);
            params.put("module_id", EduNewsUtils.getTransformModuleId(moduleId));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TcpClient tcpClient = new TcpClient(this, 21, 6, params.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                // Runs on every reply, success or failure, so the loading shown in onCreate is
                // always dismissed.
                dismissLoad();
                if (result.isSuccessed()) {
                    String content = result.getContent();
                    try {
                        JSONObject object = new JSONObject(content);
                        if (!object.isNull("publish_request")) {
                            publishUrl = object.optString("publish_request");
                        }
                        // getJSONArray throws when list is missing, which skips the label update
                        // and the publish-button toggle, leaving the current tabs and button as
                        // they are.
                        JSONArray jsonArray = object.getJSONArray("list");
                        ArrayList<EduNewsLabelBean> newList = new ArrayList<EduNewsLabelBean>();
                        boolean useIntentPosition = false;
                        int length = jsonArray.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            EduNewsLabelBean bean = new EduNewsLabelBean(jsonObject);
                            newList.add(bean);
                        }
                        // An identical list changes nothing, so the user's current tab and pages
                        // are not disturbed by a refresh.
                        if (!EduNewsLabelBean.isListEquals(newList, labelBeans)) {
                            FrameSharePreferenceUtil.saveObjectToSp(EduNewsActivity.this, LABEL_BEAN_SP, String.valueOf(moduleId), newList);
                            // Only the first arrival of labels uses the position from the intent,
                            // because no tab could have been chosen from an empty list.
                            if (labelBeans.size() == 0) {//之前没有标签数据，useIntentPosition为true指定位置
                                useIntentPosition = true;
                            }
                            labelBeans.clear();
                            labelBeans.addAll(newList);
                            resetLabels(useIntentPosition);
                        }
                        if (object.optInt("can_publish") == 1) {
                            setTitleRight(getString(R.string.str_publish));
                        } else {
                            removeRight();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    showMessage(result.getContent());
                }
            }
        });
        tcpClient.start();
    }
}
