/*
 * Lets the user narrow a list of student timetable entries with three dependent selectors (grade,
 * class, student) and page through the matches. On create, getQueryCondition asks the server for
 * the filter options and current selection. Its reply stores the options in resultEntity, copies
 * the chosen ids into enum_one to enum_three, relabels the selectors, and then either shows the
 * empty view or loads the first page through getData. Pull-to-refresh and load-more both go
 * through getData, with last_order_id as the paging cursor. entityList is shared between the
 * paging code and the adapter, and tapping a row opens StudentTimeTableActivity for that entry.
 */
package garneRio.EduYunClient.plugin.plugin_timetable.student;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.CallBackStr;
import garneRio.EduYunClient.plugin.plugin_timetable.SearchCourseActivity;
import garneRio.EduYunClient.plugin.plugin_timetable.StudentTimeTableActivity;
import garneRio.EduYunClient.plugin.plugin_timetable.bean.QueryTimetableFilterResult;
import garneRio.EduYunClient.plugin.plugin_timetable.bean.QueryTimetableResult;
import garneRio.EduYunClient.plugin.plugin_timetable.bean.intentData.StudentTimeTableIntentData;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.util.RecyclerUtil;
import garneRio.EduYunClient.view.FloatPopWindow;

/**
 * Screen state lives in fields that both network callbacks and the popup callbacks read and write,
 * so the order in which replies arrive decides what the selectors and list show.
 */
public class QueryStudentTimeTableActivity extends BaseTitleActivity {
    private BaseData baseData;
    private IdentityBean identity;
    private TextView grade_rb;
    private TextView class_rb;
    private TextView studentname_rb;
    /**
     * Stays 0 in this class and is sent as "type" in both the filter request and the list request.
     */
    private int type = 0;
    private TimetableAdapter mAdapter;
    private XRefreshView xfv_timetable;
    /**
     * Page length sent as page_size. A reply with fewer items than this marks loading as complete.
     */
    public static int PAGE_SIZE = 20;
    /**
     * Selected grade id. It is also overwritten by each filter reply, so the server can adjust the
     * choice.
     */
    private int enum_one =0;
    /**
     * Selected class id. It is reset to 0 when a new grade is picked so the server can choose a
     * class for that grade.
     */
    private int enum_two =0;
    /**
     * Selected student id. It is reset to 0 when a higher level changes.
     */
    private int enum_three =0;
    /**
     * Not changed anywhere in this class, so both requests always send 0.
     */
    private int enum_four =0;
    /**
     * Sent as "txt" in list requests. It keeps its initial value because nothing here assigns it.
     */
    private String txt = "";
    /**
     * Paging cursor: 0 means "first page", otherwise it is the order_id of the last loaded item.
     */
    private int last_order_id = 0;
    /**
     * Backing list for TimetableAdapter. Appends must be followed by notifyItemRangeInserted so
     * the RecyclerView stays in step with it.
     */
    private List<QueryTimetableResult.QueryItem> entityList = new ArrayList<>();
    private FloatPopWindow floatPopWindow;
    /**
     * Starts as an empty result so showPopWindow can build its lists before the first filter reply
     * arrives.
     */
    private QueryTimetableFilterResult resultEntity = new QueryTimetableFilterResult();

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_student_table);
        setDefaultBack();
        setTitleRightImage(R.drawable.search_icon);
    }

    /**
     * The search icon set in initTitle opens SearchCourseActivity, which is separate from the
     * filters on this screen.
     */
    @Override
    public void onClickRight() {
        super.onClickRight();
        startActivity(new Intent(this,SearchCourseActivity.class));
    }

    /**
     * Views must be bound and the refresh view configured before getQueryCondition, because its
     * reply writes to the selectors and may call getData, which touches xfv_timetable and
     * mAdapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_timetable_list);
        initView();
        initRefreshView();
        getQueryCondition();
    }

    private void initView() {
        baseData = BaseData.getInstance(this);
        identity = baseData.getIdentity();
        grade_rb = (TextView) findViewById(R.id.grade_rb);
        class_rb = (TextView) findViewById(R.id.class_rb);
        studentname_rb = (TextView) findViewById(R.id.studentname_rb);
        grade_rb.setOnClickListener(mUnDoubleClickListener);
        class_rb.setOnClickListener(mUnDoubleClickListener);
        studentname_rb.setOnClickListener(mUnDoubleClickListener);
        xfv_timetable = ((XRefreshView) findViewById(R.id.xfv_timetable));

    }

    /**
     * Sets up both refresh gestures, the header and footer from the host, and a vertical list
     * backed by entityList.
     */
    private void initRefreshView() {
        xfv_timetable.setPullRefreshEnable(true);
        xfv_timetable.setPullLoadEnable(true);
        xfv_timetable.setCustomHeaderView(HostImpl.getHostInterface(this).getRefreshViewHeader());
        xfv_timetable.setCustomFooterView(HostImpl.getHostInterface(this).getRefreshViewFooter());
        xfv_timetable.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to 0 makes getData treat the reply as a fresh first page rather than
                // an append.
                last_order_id = 0;
                getData();
            }

            @Override
            public void onLoadMore() {
                // With an empty list the cursor keeps its current value. After a refresh or filter
                // change that value is 0, so the load is handled as a first page.
                if (entityList.size() > 0) {
                    // For example, if the last loaded item has order_id 345, the next request
                    // sends last_order_id 345 and the server returns the entries after it.
                    last_order_id = entityList.get(entityList.size() - 1).order_id;
                }
                getData();
            }
        });

        RecyclerView recyclerView = ((RecyclerView) findViewById(R.id.rv_content));
        recyclerView.setHasFixedSize(true);
        // The refresh view needs the RecyclerView as its nested scroll target to tell when the
        // list is at its top or bottom for pull gestures.
        xfv_timetable.setNestedScrollView(recyclerView);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new MDefaultItemAnimator());
        mAdapter = new TimetableAdapter();
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Clicks on the three selector labels go through this listener instead of a plain
     * OnClickListener, and each id maps to a popup flag from 1 to 3.
     */
    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View view) {
                switch (view.getId()){
                    case R.id.grade_rb:
                        showPopWindow(1);
                        break;
                    case R.id.class_rb:
                        showPopWindow(2);
                        break;
                    case R.id.studentname_rb:
                        showPopWindow(3);
                        break;
                }
            }
        };
    }

    /**
     * 内容弹出框
     *
     */
    private void showPopWindow(int flag) {
        // Any new selection restarts paging, so the list loaded after the filter reply is a first
        // page.
        last_order_id = 0;
        List<String> list = new ArrayList<>();
        List<String> list_two = new ArrayList<>();
        List<String> list_three = new ArrayList<>();
        // Names are taken in the order of resultEntity's lists. Each callback then maps the chosen
        // name back to an id by searching the same list for an equal name.
        if(resultEntity != null){
            if(!ListUtil.isEmpty(resultEntity.list_one)){
                for (SDEnum data:resultEntity.list_one){
                    list.add(data.name);
                }
            }
            if(!ListUtil.isEmpty(resultEntity.list_two)){
                for (SDEnum data:resultEntity.list_two){
                    list_two.add(data.name);
                }
            }
            if(!ListUtil.isEmpty(resultEntity.list_three)){
                for (SDEnum data:resultEntity.list_three){
                    list_three.add(data.name);
                }
            }
        }
        if (flag == 1) {
            floatPopWindow = new FloatPopWindow(this, list, (String) grade_rb.getText(), getString(R.string.str_choose_grade));
            floatPopWindow.setCallBackStr(new CallBackStr() {
                @Override
                public void callBack(String dataId) {
                    // If several entries share the chosen name, each match sets the ids and starts
                    // its own filter request.
                    for (SDEnum data:resultEntity.list_one){
                        if(data.name.equals(dataId)){
                            enum_one = (int) data.id;
                            // Class and student are cleared because they belong to the previous
                            // grade. Sending 0 lets the server choose defaults for the new grade.
                            enum_two = 0;
                            enum_three = 0;
                            grade_rb.setText(dataId);
                            getQueryCondition();
                        }
                    }

                    floatPopWindow.dismiss();
                }
            });
        } else if (flag == 2) {
            floatPopWindow = new FloatPopWindow(this, list_two, class_rb.getText().toString(),getString(R.string.str_select_class));
            floatPopWindow.setCallBackStr(new CallBackStr() {
                @Override
                public void callBack(String dataId) {
                    for (SDEnum data:resultEntity.list_two){
                        if(data.name.equals(dataId)){
                            enum_two = (int) data.id;
                            // Only the student is cleared when the class changes. The grade stays
                            // as selected.
                            enum_three = 0;
                            class_rb.setText(dataId);
                            getQueryCondition();
                        }
                    }

                    floatPopWindow.dismiss();
                }
            });
        } else if (flag == 3) {
            floatPopWindow = new FloatPopWindow(this, list_three, (String) studentname_rb.getText(),getString(R.string.str_choose_student));
            floatPopWindow.setCallBackStr(new CallBackStr() {
                @Override
                public void callBack(String dataId) {
                    for (SDEnum data:resultEntity.list_three){
                        if(data.name.equals(dataId)){
                            enum_three = (int) data.id;
                            // Remembering the name tells upDataQuery that a specific student was
                            // chosen, so the label shows the name instead of "all".
                            student_name = data.name;
                            studentname_rb.setText(dataId);
                            getQueryCondition();
                        }
                    }
                    floatPopWindow.dismiss();
                }
            });
        }
        // The popup is anchored below the title bar, whichever selector opened it.
        floatPopWindow.showDownPopupWindow(getTitleBar());
    }

    /**
     * Sends identity and the current ids to the server, which replies with option lists and a
     * resolved selection.
     */
    private void getQueryCondition(){
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("uid",baseData.uid);
            jsonObject.put("school_id",identity.school_id);
            jsonObject.put("user_type",identity.user_type);
            jsonObject.put("class_id",identity.class_id);

            jsonObject.put("type",type);
            jsonObject.put("enum_one",enum_one);
            jsonObject.put("enum_two",enum_two);
            jsonObject.put("enum_three",enum_three);
            jsonObject.put("enum_four",enum_four);
            QueryTimetableFilterResult.getQueryTimetableFilter(this, jsonObject, new OnNetRequestListener<QueryTimetableFilterResult>() {
                @Override
                public void onRequest(QueryTimetableFilterResult result, String msg) {
                    // On failure the selector row is hidden and the server message is shown. The
                    // list is left as it was.
                    if (result == null) {
                        findViewById(R.id.pop_ll).setVisibility(View.GONE);
                        showMessage(msg);
                        return;
                    } else {
                        resultEntity = result;
                        // The server's resolved ids replace the local ones. A 0 sent for class
                        // after a grade change can therefore come back as a concrete class id.
                        enum_one = resultEntity.enum_one;
                        enum_two = resultEntity.enum_two;
                        enum_three = resultEntity.enum_three;
                        upDataQuery();
                        // A list is loaded only when all three levels have a name. If any is
                        // empty, the selectors and list are hidden and only the empty view is
                        // shown.
                        if(TextUtils.isEmpty(resultEntity.enum_one_name) || TextUtils.isEmpty(resultEntity.enum_two_name)
                                || TextUtils.isEmpty(resultEntity.enum_three_name)){
                            findViewById(R.id.pop_ll).setVisibility(View.GONE);
                            findViewById(R.id.xfv_timetable).setVisibility(View.GONE);
                            findViewById(R.id.no_data).setVisibility(View.VISIBLE);
                        }else{
                            getData();
                        }
                    }
                }
            });
        }catch (JSONException e){
            e.printStackTrace();
        }

    }

    /**
     * Each selector shows its resolved name in orange with a down arrow, or the "all" text in
     * black with a different icon when the name is empty.
     */
    private void upDataQuery(){
        if(!TextUtils.isEmpty(resultEntity.enum_one_name)){
            grade_rb.setText(resultEntity.enum_one_name);
            grade_rb.setTextColor(getResources().getColor(R.color.orange_button_normal));
            grade_rb.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.choice_down, 0);
        }else{
            grade_rb.setText(getString(R.string.str_all));
            grade_rb.setTextColor(getResources().getColor(R.color.common_text_black_color));
            grade_rb.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.assessment_chose, 0);
        }
        if(!TextUtils.isEmpty(resultEntity.enum_two_name)){
            class_rb.setText(resultEntity.enum_two_name);
            class_rb.setTextColor(getResources().getColor(R.color.orange_button_normal));
            class_rb.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.choice_down, 0);
        }else{
            class_rb.setText(getString(R.string.str_all));
            class_rb.setTextColor(getResources().getColor(R.color.common_text_black_color));
            class_rb.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.assessment_chose, 0);
        }
        // The student label changes only when the server names a student. It reads "all" until the
        // user picks a specific student, because student_name is filled only in the student popup
        // callback.
        if(!TextUtils.isEmpty(resultEntity.enum_three_name)){
            if(TextUtils.isEmpty(student_name)){
                studentname_rb.setText(getString(R.string.str_all));
                studentname_rb.setTextColor(getResources().getColor(R.color.common_text_black_color));
                studentname_rb.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.assessment_chose, 0);
            }else{
                studentname_rb.setText(resultEntity.enum_three_name);
                studentname_rb.setTextColor(getResources().getColor(R.color.orange_button_normal));
                studentname_rb.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.choice_down, 0);
            }

        }

    }

    /**
     * Empty until a student is picked in the popup, and it is not cleared when grade or class
     * changes.
     */
    String student_name = "";

    /**
     * Requests one page of entries for the current filters, starting after last_order_id.
     */
    private void getData() {
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("uid",baseData.uid);
            jsonObject.put("school_id",identity.school_id);
            jsonObject.put("user_type",identity.user_type);
            jsonObject.put("class_id",identity.class_id);
            jsonObject.put("type",type);
            jsonObject.put("enum_one",enum_one);
            jsonObject.put("enum_two",enum_two);
            jsonObject.put("enum_three",enum_three);
            jsonObject.put("enum_four",enum_four);

            jsonObject.put("txt",txt);
            jsonObject.put("last_order_id",last_order_id);
            jsonObject.put("page_size",PAGE_SIZE);

            QueryTimetableResult.getTimeTableData(this, jsonObject, new QueryTimetableResult.onTimeTableDataListener() {
                @Override
                public void onTimeTableData(QueryTimetableResult result, long total,String msg) {
                    showMessage(msg);
                    // A null result or a total of 0 swaps the list for the empty view and ends
                    // both refresh animations, whether this was a first page or a later one.
                    if (result == null ||total == 0) {
                        findViewById(R.id.no_data).setVisibility(View.VISIBLE);
                        findViewById(R.id.xfv_timetable).setVisibility(View.GONE);
                        xfv_timetable.stopRefresh();
                        xfv_timetable.stopLoadMore();
                        return;
                    } else {
                        findViewById(R.id.no_data).setVisibility(View.GONE);
                        findViewById(R.id.xfv_timetable).setVisibility(View.VISIBLE);

                        // On a first page only the pull-to-refresh animation needs stopping here.
                        if(last_order_id == 0)
                            xfv_timetable.stopRefresh();

                        if (result != null) {
                            int size = result.list.size();
                            // For example, with PAGE_SIZE 20, a page of 20 items keeps load-more
                            // available, while a page of 7 marks loading as complete.
                            xfv_timetable.loadCompleted(size < PAGE_SIZE);
                            if (last_order_id == 0) {
                                // A first page is handed to RecyclerUtil together with entityList
                                // and the no_info view, rather than appended.
                                RecyclerUtil.updateRecycler(mAdapter, entityList, result.list, findViewById(R.id.no_info));
                                } else {
                                if(size > 0){
                                    // The insertion index is read before addAll. With 40 items and
                                    // 20 new ones, the notification covers positions 40 to 59.
                                    int start = entityList.size();
                                    entityList.addAll(result.list);
                                    mAdapter.notifyItemRangeInserted(start, size);
                                }
                                xfv_timetable.stopRefresh();
                                xfv_timetable.stopLoadMore();
                            }
                        } else {
                            xfv_timetable.stopRefresh();
                            xfv_timetable.stopLoadMore();
                        }
                    }
                }
            });

        }catch (JSONException e){
            e.printStackTrace();
        }

    }

    /**
     * Reads entityList directly, so item count and binding always reflect the activity's current
     * list.
     */
    class TimetableAdapter extends RecyclerView.Adapter<TimetableHolder> {

        @Override
        public int getItemCount() {
            return entityList.size();
        }

        /**
         * Payloads are ignored, so a partial update is bound in full.
         */
        @Override
        public void onBindViewHolder(TimetableHolder holder, int position, List<Object> payloads) {
            onBindViewHolder(holder,position);
        }

        @Override
        public void onBindViewHolder(TimetableHolder holder, int position) {
            holder.setContent(entityList.get(position));
        }

        @Override
        public TimetableHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with the parent but not attached (attachToRoot false), since the
            // RecyclerView attaches the view itself.
            View view = LayoutInflater.from(QueryStudentTimeTableActivity.this).inflate(R.layout.activity_student_timetable_list_item, parent, false);
            return new TimetableHolder(view);
        }

    }

    /**
     * Holds the row title view and the bound entry, which the click handler reads to build the
     * next screen's arguments.
     */
    class TimetableHolder extends RecyclerView.ViewHolder{
        TextView textView;
        QueryTimetableResult.QueryItem entity;
        TimetableHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.tv__timetable_title);

            // The listener is created once per holder and reads entity at click time, so recycled
            // holders open the entry most recently bound by setContent.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only identity fields and the name are passed. The target activity receives
                    // them under the "IntentData" extra.
                    StudentTimeTableIntentData studentTimeTableIntentData = new StudentTimeTableIntentData();
                    studentTimeTableIntentData.uid = entity.uid;
                    studentTimeTableIntentData.class_id = entity.class_id;
                    studentTimeTableIntentData.school_id = entity.school_id;
                    studentTimeTableIntentData.user_type = entity.user_type;
                    studentTimeTableIntentData.name = entity.name;

                    startActivity(new Intent(QueryStudentTimeTableActivity.this,StudentTimeTableActivity.class)
                            .putExtra("IntentData",studentTimeTableIntentData));
                }
            });
        }
        /**
         * Stores the entry for the click handler and shows its "show" text as the row title.
         */
        private void setContent(QueryTimetableResult.QueryItem entity){
            this.entity = entity;
            textView.setText(entity.show);
        }
    }
}
