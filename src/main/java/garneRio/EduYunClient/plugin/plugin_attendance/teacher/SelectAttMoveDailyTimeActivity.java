/*
 * Shows the SDEnum options passed in a SelectAttMoveDailyIntentData, lets the user tick any of
 * them, and returns the chosen ids and names as result extras when the title's right button is
 * pressed. An option_type of 1 labels the title and the empty state as time intervals; any other
 * value labels them as user groups. The id set is handed to SelectDailyTimeAdapter, which receives
 * select-all and cancel-all calls from here. This activity reads the set to draw the select-all
 * state and to build the result. Ids preselected in the intent are added to the set before the
 * adapter is created.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.plugin.plugin_attendance.teacher.adapter.SelectDailyTimeAdapter;
import garneRio.EduYunClient.plugin.plugin_attendance.teacher.intentdata.SelectAttMoveDailyIntentData;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.MyTextUtils;

/***
 *@interface 每日打卡类型
 */
public class SelectAttMoveDailyTimeActivity extends BaseTitleActivity implements SelectDailyTimeAdapter.onDailyTimeClickListener {
    /**
     * Result extra key for the comma-joined selected ids.
     */
    private static final String selectedIdSetName = "selectedIdSet";
    /**
     * Result extra key for the comma-joined names, given in the same order as the ids.
     */
    private static final String selectedNameStrName =  "selectedIdSet_name";
    private ImageView allImage;//全选 按钮
    private TextView allText;
    TextView no_info;
    /**
     * Final and passed to the adapter, so the activity and the adapter work on one shared set.
     */
    private final Set<Long> selectedIdSet = new HashSet<>();
    private final List<SDEnum> list = new ArrayList<>();
    private SelectAttMoveDailyIntentData intentData;
    private SelectDailyTimeAdapter timeAdapter;

    @Override
    public void initTitle() {
        if(intentData.option_type == 1) {
            setTitleMiddle(R.string.select_time_interval);
        }else {
            setTitleMiddle(R.string.select_user_group);
        }
        setDefaultBack();
        setTitleRight(R.string.str_complete);
    }

    // 1 确定返回的数据为 selectedIdSet_name   值为 用半角逗号分割的数据，
    @Override
    public void onClickRight() {

        StringBuilder idSb = new StringBuilder();
        StringBuilder nameSb = new StringBuilder();
        // With nothing selected, both extras are empty strings. Otherwise ids are joined in list
        // order, not set order, and the trailing comma is removed, so picking ids 3 and 7 gives
        // "3,7".
        if(selectedIdSet.size() != 0){
            for (SDEnum sde : list){
                if(selectedIdSet.contains(sde.id)){
                    idSb.append(sde.id).append(',');
                    nameSb.append(sde.name).append(',');
                }
            }
            idSb.deleteCharAt(idSb.length() - 1);
            nameSb.deleteCharAt(nameSb.length() - 1);
        }
        Intent intent = new Intent();
        intent.putExtra(selectedIdSetName, idSb.toString());
        intent.putExtra(selectedNameStrName, nameSb.toString());
        setResult(RESULT_OK, intent);
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the payload there is nothing to show, so the screen closes at once.
        SelectAttMoveDailyIntentData data = (SelectAttMoveDailyIntentData) getIntent().getSerializableExtra("IntentData");
        intentData = data;
        if (data == null) {
            showMessage("data null");
            finish();
            return;
        }
        list.addAll(data.list);
        // Adding the preselected ids before initView lets the adapter and checkAll show earlier
        // picks right away.
        selectedIdSet.addAll(data.listids);
        setContentView(R.layout.activity_select_attmovedaily_time);
        initView();
        // getData uses no_info, which initView looks up, so it must run after initView.
        getData();
    }
    private void getData() {
        // An empty option list hides the list frame and shows a hint that matches option_type.
        if(list.size() == 0) {
            findViewById(R.id.fl_info).setVisibility(View.GONE);
            no_info.setVisibility(View.VISIBLE);
            if(intentData.option_type == 1){
                no_info.setText(R.string.tips_no_att_time_interval);
            }else{
                no_info.setText(R.string.tips_no_user_group);
            }
        }else {
            findViewById(R.id.fl_info).setVisibility(View.VISIBLE);
            no_info.setVisibility(View.GONE);
        }
    }

    private void initView() {
        allImage = findViewById(R.id.attdaily_time_selectAll);
        findViewById(R.id.all_check_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickAll();
            }
        });

        allText = findViewById(R.id.attdaily_time_selectAll_text);
        no_info = findViewById(R.id.no_info);

        RecyclerView recyclerView = findViewById(R.id.rv_attdaily_time);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        // A zero change duration stops rows from flashing when a tick toggles.
        itemAnimator.setChangeDuration(0);//取消闪烁现象
        recyclerView.setItemAnimator(itemAnimator);
        timeAdapter = new SelectDailyTimeAdapter(this, this, selectedIdSet, list);
        recyclerView.setAdapter(timeAdapter);
        checkAll();
    }

    private void clickAll(){
        // With no rows, tapping select-all does nothing.
        if (timeAdapter.getItemCount() > 0) {
            if(isSelectedAll()) {
                timeAdapter.cancelAll();
            }else{
                timeAdapter.selectedAll();
            }
            checkAll();
        }
    }

    private boolean isSelectedAll(){
        int count = timeAdapter.getItemCount();
        if(count > 0){
            // Compares counts only, so with 4 rows and 4 ids in the set it reports everything
            // selected.
            if(selectedIdSet.size() == count){
                return true;
            }
        }
        return false;
    }

    /**
     * 更新 全选/全不选 的图片样式
     */
    private void checkAll() {
        // Called after each change to the selection, so the select-all image and text follow the
        // set.
        MyTextUtils.updateSelectAllState(isSelectedAll(), allText, allImage);
    }

    @Override
    public void onDailyTimeClick(int pos, SDEnum sde) {
        // Each row tap only redraws the select-all state from the current set.
        checkAll();
    }
}
