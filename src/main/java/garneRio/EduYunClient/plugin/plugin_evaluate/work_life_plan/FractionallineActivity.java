/*
 * Lists one school's score lines, given by the school_id and school_name extras, using
 * PointLineResult.getPointLine filtered by province_id and type_id (both 0 on the first load),
 * shown through FractionallineAdapter. Each response also carries the provinces and categories the
 * filters can take, kept in province_list and type_list. Tapping a filter button opens a
 * FloatPopWindow of those names. Picking a name looks up its id, restyles the button and calls
 * getData again, so every filter change reloads the rows, labels and filter lists from the server.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.work_life_plan;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.plugin.plugin_evaluate.adapter.FractionallineAdapter;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.PointLineResult;
import garneRio.EduYunClient.plugin.plugin_evaluate.request_bean.PointLineRequest;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.CallBackStr;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.view.FloatPopWindow;

/**
 * 高校分数线
 */
public class FractionallineActivity extends BaseTitleActivity {

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_college_score_line);
        setDefaultBack();
    }

    private TextView tv_university;
    /**
     * Defaults to 0 when the extra is missing.
     */
    private long school_id = 0;
    private String school_name = "";
    private TextView address_rb;       // 省份/地区
    private TextView subject_rb;       // 科类
    /**
     * Starts at 0 for the first request and changes only when a province is picked in the popup,
     * not from the response.
     */
    private int province_id = 0;    // 地区ID
    /**
     * Starts at 0 and changes only when a category is picked in the popup.
     */
    private int type_id = 0 ;           // 科类ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        school_id = getIntent().getLongExtra("school_id", 0);
        school_name = getIntent().getStringExtra("school_name");
        // The extras are read before initView, which puts school_name into tv_university.
        setContentView(R.layout.activity_fractionlline);
        initView();
        getData();
    }

    private void initView() {
        tv_university = findViewById(R.id.tv_university);
        tv_university.setText(school_name);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rlv_fractionlline_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new MDefaultItemAnimator());
        mAdapter = new FractionallineAdapter(this, entityList);
        recyclerView.setAdapter(mAdapter);
        address_rb = findViewById(R.id.address_rb);
        subject_rb = findViewById(R.id.subject_rb);
        address_rb.setOnClickListener(mUnDoubleClickListener);
        subject_rb.setOnClickListener(mUnDoubleClickListener);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.address_rb:
                        showPopWindow(true);
                        break;
                    case R.id.subject_rb:
                        showPopWindow(false);
                        break;
                }
            }
        };
    }

    /**
     * Kept as a field so the selection callback can dismiss it; each showPopWindow call replaces
     * it.
     */
    private FloatPopWindow floatPopWindow;

    /**
     * These lists are final and only cleared and refilled, so the adapter built with entityList
     * keeps the same list object.
     */
    private final List<PointLineResult.PointLine> entityList = new ArrayList<>();
    private final List<SDEnum> province_list = new ArrayList<>();
    private final List<SDEnum> type_list = new ArrayList<>();
    private FractionallineAdapter mAdapter;

    private void getData() {
        showLoad();
        // The filter bar is shown when each request starts, not only after it succeeds.
        findViewById(R.id.select_details).setVisibility(View.VISIBLE);
        PointLineRequest pointLineRequest=new PointLineRequest();
        pointLineRequest.id=school_id;
        pointLineRequest.province_id=province_id;
        pointLineRequest.type_id=type_id;
        PointLineResult.getPointLine(this, pointLineRequest, new PointLineResult.onPointLineListener() {
            @Override
            public void onPointLine(PointLineResult result, long code, String msg) {
                dismissLoad();
                // A zero code counts as failure just like a null result; msg is shown and the
                // current rows and filter lists stay.
                if (result == null || code == 0) {
                    showMessage(msg);
                    return;
                }
                findViewById(R.id.rlv_fractionlline_list).setVisibility(ListUtil.isEmpty(result.list) ? View.GONE : View.VISIBLE);
                findViewById(R.id.no_data).setVisibility(ListUtil.isEmpty(result.list) ? View.VISIBLE : View.GONE);
                // Falls back to the generic area and no-limit labels when the response leaves the
                // names empty.
                address_rb.setText(TextUtils.isEmpty(result.province_name) ? getString(R.string.str_area) : result.province_name);
                subject_rb.setText(TextUtils.isEmpty(result.type_name) ? getString(R.string.str_no_limit) : result.type_name);
                if (!ListUtil.isEmpty(entityList)) {
                    entityList.clear();
                }
                if (!ListUtil.isEmpty(province_list)) {
                    province_list.clear();
                }
                if (!ListUtil.isEmpty(type_list)) {
                    type_list.clear();
                }
                // When the response has no rows, msg is shown and entityList stays empty after the
                // clear above.
                if (result.list != null) {
                    entityList.addAll(result.list);
                    mAdapter.updataList(entityList);
                    mAdapter.notifyDataSetChanged();
                } else {
                    showMessage(msg);
                }
                // The filter lists are rebuilt from each response, so the popups always offer the
                // latest server choices.
                if (!ListUtil.isEmpty(result.province)) {
                    province_list.addAll(result.province);
                }
                if (!ListUtil.isEmpty(result.type)) {
                    type_list.addAll(result.type);
                }
            }
        });
    }

    /**
     * 展示popWindow选择
     * true：地区 false：科类
     *
     * @param isAddress
     */

    private void showPopWindow(boolean isAddress) {
        // Both name lists are built in server order on every call, whichever popup is opened.
        List<String> name_list = new ArrayList<>();
        List<String> subject_list = new ArrayList<>();
        if (!ListUtil.isEmpty(province_list)) {
            for (SDEnum sdEnum : province_list) {
                name_list.add(sdEnum.name);
            }
        }
        if (!ListUtil.isEmpty(type_list)) {
            for (SDEnum sdEnum : type_list) {
                subject_list.add(sdEnum.name);
            }
        }
        if (isAddress) {
            // The button's current text goes to the popup along with the names and a title.
            floatPopWindow = new FloatPopWindow(this, name_list
                    , (String) address_rb.getText(), getString(R.string.str_choice_area));
            floatPopWindow.setCallBackStr(new CallBackStr() {
                @Override
                public void callBack(String s) {
                    // Matching is by name. If two entries share a name, each match runs the block,
                    // so getData runs once per match and the last match's id remains.
                    for (SDEnum sdEnum : province_list) {
                        if (sdEnum.name.equals(s)) {
                            // The id is narrowed to int to match the province_id field.
                            province_id = (int) sdEnum.id;
                            address_rb.setText(s);
                            address_rb.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.choice_down, 0);
                            address_rb.setTextColor(getResources().getColor(R.color.orange_button_normal));
                            getData();
                        }
                    }
                    // The popup is dismissed whether or not a name matched.
                    floatPopWindow.dismiss();
                }
            });
        } else {
            floatPopWindow = new FloatPopWindow(this, subject_list
                    , (String) subject_rb.getText(), getString(R.string.select_subject));
            floatPopWindow.setCallBackStr(new CallBackStr() {
                @Override
                public void callBack(String s) {
                    for (SDEnum sdEnum : type_list) {
                        if (sdEnum.name.equals(s)) {
                            // The id is narrowed to int to match the type_id field.
                            type_id = (int) sdEnum.id;
                            subject_rb.setText(s);
                            subject_rb.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.choice_down, 0);
                            subject_rb.setTextColor(getResources().getColor(R.color.orange_button_normal));
                            getData();
                        }
                    }
                    // The popup is dismissed whether or not a name matched.
                    floatPopWindow.dismiss();
                }
            });
        }
        // Either popup opens anchored to the title bar.
        floatPopWindow.showDownPopupWindow(getTitleBar());
    }
}
