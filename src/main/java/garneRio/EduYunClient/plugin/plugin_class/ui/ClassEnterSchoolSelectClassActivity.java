/*
 * Lets the user pick classes that have not yet joined a school and send them, with the school ID
 * received in the intent, to the apply screen. onCreate reads schoolID, wires the views and sends
 * a TCP request. The reply listener parses a JSON array into the static classList that the adapter
 * also holds. refresh then switches between the list and the no-class panel, and checkAllSelected
 * syncs the select-all checkbox. The select-all panel pushes one flag to every entry, and confirm
 * joins the chosen IDs into a comma-separated string for ClassEnterSchoolApplyActivity.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_class.adapter.ClassEnterSchoolSelectClassAdapter;
import garneRio.EduYunClient.plugin.plugin_class.entity.ClassNoEnterSchoolEntity;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.NoScrollListView;

/**
 * 加入学校-选择班级页面
 */
public class ClassEnterSchoolSelectClassActivity extends BaseTitleActivity {
    XRefreshView selectClassSwipeRefreshLayout;
    private ClassEnterSchoolSelectClassAdapter adapter = null;
    private LinearLayout noclass;
    private RelativeLayout allSelected;
    private NoScrollListView listView;
    private TextView back;
    private TextView confirm;
    private LinearLayout classListhint;
    private CheckBox allSelectSign;
    /**
     * Static, so the list outlives this activity and is the same object handed to the adapter in
     * init. Each entry's bChosed flag is the selection state that confirm reads.
     */
    public static List<ClassNoEnterSchoolEntity> classList = new ArrayList<ClassNoEnterSchoolEntity>();
    ScrollView listLayout;
    /**
     * Mirrors the select-all checkbox. The panel click toggles it, and checkAllSelected recomputes
     * it after each load.
     */
    private boolean bAllChecked = false;
    /**
     * Stays 0 when the intent has no "schoolID" extra, and is forwarded unchanged to the apply
     * screen on confirm.
     */
    private int schoolID = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_enter_school_select_class);
        getIntentData();
        init();
        requestGetAllClassNotEnterSchool();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    protected void getIntentData() {
        try {
            schoolID = getIntent().getIntExtra("schoolID", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {

        listView = findViewById(R.id.class_enter_school_select_class_listview);
        adapter = new ClassEnterSchoolSelectClassAdapter(this);
        // The adapter keeps this very list, so operationFunForClass can clear and refill it and
        // then call notifyDataSetChanged without setting a new list.
        adapter.setInfoList(ClassEnterSchoolSelectClassActivity.classList);
        listView.setAdapter(adapter);

        classListhint = findViewById(R.id.class_enter_school_select_class_hint);
        allSelected = findViewById(R.id.class_enter_school_select_class_all_panel);
        allSelected.setOnClickListener(mUnDoubleClickListener);

        noclass = findViewById(R.id.class_enter_school_no_class);
        // Despite the field name, this is the add-class view; clicking it opens
        // ClassCreateActivity.
        back = findViewById(R.id.class_enter_school_add_class);
        back.setOnClickListener(mUnDoubleClickListener);
        listLayout = (ScrollView) findViewById(R.id.class_enter_school_listlayout);

        allSelectSign = findViewById(R.id.class_enter_school_select_class_all_button);

        selectClassSwipeRefreshLayout = (XRefreshView) findViewById(R.id.class_enter_school_select_class_view);
        selectClassSwipeRefreshLayout.setNestedScrollView(R.id.class_enter_school_listlayout);//让ScrollView支持下拉刷新的设置方式
        selectClassSwipeRefreshLayout.setPullRefreshEnable(true);
        selectClassSwipeRefreshLayout.setPinnedTime(mHostInterface.getRefreshPinnedTime());
        selectClassSwipeRefreshLayout.setCustomHeaderView(HostImpl.getHostInterface(this).getRefreshViewHeader());
        selectClassSwipeRefreshLayout.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reruns the initial request, and its listener stops the refresh
                // indicator.
                requestGetAllClassNotEnterSchool();
            }
        });
        confirm = findViewById(R.id.class_enter_school_select_class_comfirm);
        confirm.setOnClickListener(mUnDoubleClickListener);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View view) {
                switch (view.getId()) {
                    case R.id.class_enter_school_select_class_comfirm: {
                        int count = 0;
                        String classIds = "";
                        // Collects each chosen classID followed by a comma, e.g. chosen IDs 12 and
                        // 15 give "12,15,".
                        for (int i = 0; i < ClassEnterSchoolSelectClassActivity.classList.size(); i++) {
                            if (ClassEnterSchoolSelectClassActivity.classList.get(i).bChosed) {
                                classIds += ClassEnterSchoolSelectClassActivity.classList.get(i).classID + ",";
                                count++;
                            }
                        }
                        // With nothing chosen, a prompt is shown and the screen stays open.
                        if (count == 0 || classIds.equals("")) {

                            showMessage(R.string.select_class_please);
                            return;
                        }
                        // Drops the trailing comma, turning "12,15," into "12,15".
                        classIds = classIds.substring(0, classIds.length() - 1);
                        Intent intent = new Intent(ClassEnterSchoolSelectClassActivity.this, ClassEnterSchoolApplyActivity.class);
                        intent.putExtra("classIds", classIds); //选择的班级ID
                        intent.putExtra("schoolID", schoolID); //选择的学校ID
                        startActivity(intent);
                        break;
                    }
                    case R.id.class_enter_school_select_class_all_panel:
                        // An empty list makes the click a no-op, so the checkbox cannot turn on
                        // with nothing to select.
                        if (ClassEnterSchoolSelectClassActivity.classList == null || ClassEnterSchoolSelectClassActivity.classList.size() == 0)
                            return;
                        bAllChecked = !bAllChecked;
                        setAllCheck();
                        break;
                    case R.id.class_enter_school_add_class: {
                        Utility.PAGE_TYPE = false;
                        Intent intent = new Intent(ClassEnterSchoolSelectClassActivity.this, ClassCreateActivity.class);
                        startActivity(intent);
                    }
                    break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Writes bAllChecked to the checkbox and to every entry's bChosed, then redraws the rows.
     */
    public void setAllCheck() {
        allSelectSign.setChecked(bAllChecked);
        for (int i = 0; ClassEnterSchoolSelectClassActivity.classList != null && i < ClassEnterSchoolSelectClassActivity.classList.size(); i++) {
            ClassEnterSchoolSelectClassActivity.classList.get(i).bChosed = bAllChecked;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * True only when the list is non-empty and every entry is chosen. An empty or null list gives
     * false.
     */
    public void checkAllSelected() {
        if (ClassEnterSchoolSelectClassActivity.classList == null || ClassEnterSchoolSelectClassActivity.classList.size() == 0) {
            bAllChecked = false;
        } else {
            bAllChecked = true;
            for (int i = 0; i < ClassEnterSchoolSelectClassActivity.classList.size(); i++) {
                if (!ClassEnterSchoolSelectClassActivity.classList.get(i).bChosed) {
                    bAllChecked = false;
                    break;
                }
            }
        }
        allSelectSign.setChecked(bAllChecked);
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getString(R.string.str_select_class));
        setDefaultBack();
    }

    /**
     * Redraws the rows first. The scroll list and hint then show only when at least one class
     * exists; otherwise only the no-class panel is visible.
     */
    private void refresh() {
        adapter.notifyDataSetChanged();
        if (ClassEnterSchoolSelectClassActivity.classList == null || ClassEnterSchoolSelectClassActivity.classList.size() == 0) {
            listLayout.setVisibility(View.GONE);
            classListhint.setVisibility(View.GONE);
            noclass.setVisibility(View.VISIBLE);
            return;
        }
        listLayout.setVisibility(View.VISIBLE);
        classListhint.setVisibility(View.VISIBLE);
        noclass.setVisibility(View.GONE);
    }

    /*
     * 获取未加入学校的所有班级
     * */
    private void requestGetAllClassNotEnterSchool() {
        try {
            JSONObject json = new JSONObject();
            // The uid is sent as a string, built by concatenation.
            json.put("uid", "" + BaseData.getInstance(this).uid);
            showLoad();
            // Sent with main command 20 and sub command 34; operationFun and operationFunForClass
            // accept only replies carrying those same two values.
            HostImpl.getHostInterface(this).startTcp(this, 20, 34, json.toString(), getAllClass_NotEnter_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final onTcpListener getAllClass_NotEnter_listener = new onTcpListener() {

        @Override
        public void onResult(Context context, TcpResult result) {
            // Both indicators are stopped before the checks, so they end even when the result is
            // null or failed; such results are ignored and the old list stays.
            dismissLoad();
            selectClassSwipeRefreshLayout.stopRefresh();
            if (result == null)
                return;
            if (!result.isSuccessed()) {
                return;
            }
            operationFun(result);
        }
    };

    private void operationFun(TcpResult result) {
        if (result.getMaincommond() == 20) {
            operationFunForClass(result);
        }
    }

    private void operationFunForClass(TcpResult result) {

        if (result.getSubcommond() == 34) {
            try {
                // The array is parsed before the list is cleared, so malformed content throws here
                // and keeps the old entries. A bad element later in the loop leaves a partial list
                // and skips refresh.
                JSONArray array = new JSONArray(result.getContent());
                ClassEnterSchoolSelectClassActivity.classList.clear();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    ClassNoEnterSchoolEntity entity = new ClassNoEnterSchoolEntity();
                    // optInt gives 0 for a missing class_id, and optString gives an empty name.
                    entity.classID = jsonObject.optInt("class_id");
                    entity.className = jsonObject.optString("name");
                    ClassEnterSchoolSelectClassActivity.classList.add(entity);
                }
                // refresh runs before checkAllSelected so the panels match the new list before the
                // checkbox is synced.
                refresh();
                checkAllSelected();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
