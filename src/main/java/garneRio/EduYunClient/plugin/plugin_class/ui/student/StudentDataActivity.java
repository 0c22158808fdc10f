/*
 * Shows the students of one class in a pull-to-refresh list and opens a detail screen for a tapped
 * row. onCreate reads the class id and creator id from the intent, and init wires the refresh view
 * so that every refresh, whether pulled or started in code, calls getStudentData. That method
 * sends a TCP request, and get_StudentData_listener parses the JSON array reply into a new list,
 * swaps it into studentDatas, and calls updateNum to switch between the empty layout and the
 * head-count summary. A static needUpdate flag, set from other screens through setUpdateStatus,
 * makes onResume start one more refresh. Row clicks pass class, creator and child fields to
 * StudentDataDetailActivity.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui.student;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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
import garneRio.EduYunClient.support.bean.StudentData;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityStudentIntentData;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.DividerItemDecoration;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 班级内学生资料列表页面
 */
public class StudentDataActivity extends BaseTitleActivity {

    /**
     * Its onRefresh callback is the only place getStudentData is called, so startRefresh in
     * onCreate and onResume is how the list gets loaded.
     */
    XRefreshView refreshView;
    RecyclerView studentRecyclerView;
    StudentAdapter studentAdapter;
    /**
     * Stays null until the first successful reply, which the adapter reports as zero rows; each
     * reply replaces the whole list rather than changing it in place.
     */
    List<StudentData> studentDatas;
    int class_id;//班级id
    long creator_id;//创建者ID
    LinearLayout textLayout;//人数汇总布局
    View nodataLayout;//空数据布局
    TextView numView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_data);
        // The "classid" extra defaults to 0 when absent, and 0 is treated below as having no
        // class.
        class_id = getIntent().getIntExtra("classid", 0);
        // Not used on this screen except to be passed on to the detail screen, where it decides
        // who may edit remarks.
        creator_id = getIntent().getLongExtra("creatorid", 0);
        if (class_id == 0) {
            showMessage("no class id");
            finish();
        }

        init();
        // Starting the refresh in code fires the same onRefresh listener as a manual pull, so the
        // first load takes the same path.
        refreshView.startRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared after use, so one setUpdateStatus(true) causes exactly one extra
        // refresh.
        if (needUpdate) {
            refreshView.startRefresh();
            needUpdate = false;
        }
    }

    /**
     * 用于当子页面修改数据后，要求刷新当前页面
     */
    private static boolean needUpdate;

    /**
     * StudentRemarkActivity calls this with true after a remark is saved.
     */
    public static void setUpdateStatus(boolean needUpdate) {
        StudentDataActivity.needUpdate = needUpdate;
    }

    private void init() {
        refreshView = (XRefreshView) findViewById(R.id.student_refreshview);
        refreshView.setNestedScrollView(R.id.student_recyclerview);
        refreshView.setPullRefreshEnable(true);
        refreshView.setPinnedTime(mHostInterface.getRefreshPinnedTime());
        refreshView.setCustomHeaderView(mHostInterface.getRefreshViewHeader());
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                getStudentData();
            }
        });
        studentRecyclerView = (RecyclerView) findViewById(R.id.student_recyclerview);
        studentRecyclerView.setHasFixedSize(true);
        studentRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        studentAdapter = new StudentAdapter();
        studentRecyclerView.setAdapter(studentAdapter);
        studentRecyclerView.setItemAnimator(new DefaultItemAnimator());
        studentRecyclerView.addItemDecoration(new DividerItemDecoration(new ColorDrawable(getResources().getColor(R.color.app_line_color)), 1));
        textLayout = (LinearLayout) findViewById(R.id.text_layout);
        numView = (TextView) findViewById(R.id.student_number);
        nodataLayout = findViewById(R.id.student_nodata);
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_student_data);
        setDefaultBack();
    }

    /**
     * Handles replies to the request built in getStudentData.
     */
    final onTcpListener get_StudentData_listener = new onTcpListener() {

        @Override
        public void onResult(Context context, TcpResult result) {
            if (result == null)
                return;

            // Only the 20/30 command pair sent by getStudentData is handled, so replies to other
            // commands through this listener are ignored.
            if (result.getMaincommond() == 20
                    && result.getSubcommond() == 30) {
                // The refresh animation is stopped before the success check, so it ends on both
                // success and failure replies.
                refreshView.stopRefresh();
                if (result.isSuccessed()) {
                    try {
                        // The rows are gathered into a fresh list and only swapped in after all of
                        // them parse, so a parse error partway leaves the old rows and count on
                        // screen.
                        List<StudentData> list = new ArrayList<>();
                        JSONArray array = new JSONArray(result.getContent());
                        int length = array.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject object = array.getJSONObject(i);
                            StudentData bean = new StudentData(object);
                            list.add(bean);
                        }
                        studentDatas = list;
                        studentAdapter.notifyDataSetChanged();
                        // Runs after the adapter is told of the change, so getItemCount already
                        // reflects the new list.
                        updateNum();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // On failure the reply content is shown as the message and the previous list
                    // is kept.
                    showMessage(result.getContent());
                }
            }
        }
    };

    /**
     * Sends the class id and the logged-in user's uid under the 20/30 command.
     */
    private void getStudentData() {
        try {
            JSONObject object = new JSONObject();
            object.put("class_id", class_id);
            object.put("uid", BaseData.getInstance(this).uid);
            HostImpl.getHostInterface(this).startTcp(this,
                    20, 30,
                    object.toString(), get_StudentData_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: 12 rows show the summary layout with "12" followed by the str_char_person text; 0
     * rows show the empty layout and hide the summary.
     */
    private void updateNum() {
        int num = studentAdapter.getItemCount();
        if (num == 0) {
            nodataLayout.setVisibility(View.VISIBLE);
            textLayout.setVisibility(View.GONE);
        } else {
            nodataLayout.setVisibility(View.GONE);
            textLayout.setVisibility(View.VISIBLE);
            numView.setText(num + getString(R.string.str_char_person));
        }
    }

    final class StudentAdapter extends RecyclerView.Adapter<StudentHolder> {

        @Override
        public int getItemCount() {
            // Reports zero rows before the first successful reply.
            if (studentDatas == null)
                return 0;
            return studentDatas.size();
        }

        @Override
        public void onBindViewHolder(StudentHolder holder, int position) {
            StudentData data = studentDatas.get(position);
            // Row numbers are 1-based, so position 0 shows "1".
            holder.id.setText((position + 1) + "");
            // The shown name is chosen in order remark_name, child_name, nick_name. The final else
            // sets an empty string so a recycled holder does not keep the previous row's name.
            if (!StringFormatUtil.isStringEmpty(data.remark_name)) {
                holder.name.setText(data.remark_name);
            } else if (!StringFormatUtil.isStringEmpty(data.child_name)) {
                holder.name.setText(data.child_name);
            } else if (!StringFormatUtil.isStringEmpty(data.nick_name)) {
                holder.name.setText(data.nick_name);
            } else {
                holder.name.setText("");
            }
            holder.parent.setText(data.parent_name);
            // The parent's account id is turned into text by string concatenation.
            holder.pid.setText(data.uid_parent + "");
        }

        @Override
        public StudentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with the parent for layout params but not attached, since RecyclerView
            // attaches item views itself.
            return new StudentHolder(LayoutInflater.from(StudentDataActivity.this).inflate(R.layout.item_student_data, parent, false));
        }
    }

    final class StudentHolder extends RecyclerView.ViewHolder {

        public TextView id;
        public TextView name;
        public TextView parent;
        public TextView pid;

        public StudentHolder(View itemView) {
            super(itemView);
            id = (TextView) itemView.findViewById(R.id.item_id);
            name = (TextView) itemView.findViewById(R.id.item_name);
            parent = (TextView) itemView.findViewById(R.id.item_parent);
            pid = (TextView) itemView.findViewById(R.id.item_pid);

            // The listener is set once per holder; getLayoutPosition is read at click time so it
            // resolves to whichever row the holder currently shows.
            itemView.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    // Carries the class id, creator id, child name and child uid. The "IntentData"
                    // key must match the one read in StudentDataDetailActivity.getIntentData.
                    ActivityStudentIntentData intentdata = new ActivityStudentIntentData();
                    intentdata.classID = class_id;
                    intentdata.creator_id = creator_id;
                    intentdata.child_name = studentDatas.get(getLayoutPosition()).child_name;
                    intentdata.child_uid = studentDatas.get(getLayoutPosition()).uid_child;
                    Intent intent = new Intent(StudentDataActivity.this, StudentDataDetailActivity.class);
                    intent.putExtra("IntentData", intentdata);
                    startActivity(intent);
                }
            });
        }
    }
}
