/*
 * Shows the students of one class as a list sorted by name, and opens the leave-request screen for
 * the student the user taps. The class comes in as a parcelable intent extra. getListData sends
 * the user id and class id over TCP. Its callback parses the JSON array reply into templist and
 * sorts it by child name. Then, on the UI thread, it passes list, templist and the hint view to
 * RecyclerUtil.updateRecycler. The adapter only ever reads list. The request runs in onCreate and
 * again on every onResume, so coming back from the request screen reloads the roster. Each row
 * holder keeps its bound student and forwards it, along with the class, when clicked.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.leave;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_homeschool.leave.listdata.LeaveClassStudentResult;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_class;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.ui.base.BaseRecyclerViewActivity;
import garneRio.EduYunClient.util.ComparatorUtils;
import garneRio.EduYunClient.util.RecyclerUtil;

public class    LeaveStudentDataActivity extends BaseRecyclerViewActivity {
    /**
     * Rows the adapter draws; it is touched only inside UI-thread runnables.
     */
    private final List<LeaveClassStudentResult> list = new ArrayList<>();
    /**
     * Scratch buffer that the TCP callback fills and sorts before it is handed over with list.
     */
    private final List<LeaveClassStudentResult> templist = new ArrayList<>();

    private LeaveStudentDataAdapter leaveStudentDataAdapter;

    /**
     * Class read from the launching intent; its class_id goes into every request, and the whole
     * object is forwarded to AddRequestActivity.
     */
    private t_class class_data;
    //初始化title
    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_choose_student);
        setDefaultBack();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must be read before getListData, which dereferences class_data.class_id; a missing
        // "IntentData" extra leaves it null and the request line throws a NullPointerException.
        class_data = getIntent().getParcelableExtra("IntentData");
        initView();
        getListData();
    }

    @Override
    public void initLionText(TextView textView) {
        super.initLionText(textView);
        // Replaces the base class's placeholder text with the no-students hint.
        textView.setText(R.string.hint_class_no_student);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getListData();
    }

    private void initView() {
        leaveStudentDataAdapter = new LeaveStudentDataAdapter();
        mRecyclerView.setAdapter(leaveStudentDataAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        // Lets up to 15 scrapped holders of view type 0 be pooled; the adapter declares no other
        // view type, so every row uses this pool.
        mRecyclerView.getRecycledViewPool().setMaxRecycledViews(0, 15);
    }

    private void getListData() {
        try {
            showLoad();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", BaseData.getInstance(this).uid);
            jsonObject.put("class_id",class_data.class_id);
            // startTcp gets two numeric codes, the JSON payload and a listener; everything that
            // follows happens in the listener once a result arrives.
            mHostInterface.startTcp(20, 30, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    // On failure the loading indicator is closed on the UI thread and the server's
                    // content is shown as the message; list and the rows stay as they were.
                    if (!tcpResult.isSuccessed()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoad();
                            }
                        });
                        showMessage(tcpResult.getContent());
                        return;
                    }
                    try {
                        // Cleared first so that a repeated request, for example after onResume,
                        // replaces the buffer instead of appending duplicates.
                        templist.clear();
                        JSONArray jsonArray = new JSONArray(tcpResult.getContent());
                        int length = jsonArray.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject jo = jsonArray.getJSONObject(i);
                            // Each array element is turned into a student by
                            // LeaveClassStudentResult's JSON constructor.
                            LeaveClassStudentResult leaveClassStudentResult = new LeaveClassStudentResult(jo);
                            templist.add(leaveClassStudentResult);
                        }
                        // Sorting is skipped for zero or one entries, where the order cannot
                        // change.
                        if (templist.size() > 1) {
                            Collections.sort(templist, new Comparator<LeaveClassStudentResult>() {
                                @Override
                                public int compare(LeaveClassStudentResult leftStudent, LeaveClassStudentResult rightStudent) {
                                    // Order comes from ComparatorUtils.compareUserName applied to
                                    // child_name.
                                    return ComparatorUtils.compareUserName(leftStudent.child_name, rightStudent.child_name);
                                }
                            });
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoad();
                                // Only here does the fetched data reach the adapter; it runs on
                                // the UI thread after the indicator is closed.
                                RecyclerUtil.updateRecycler(leaveStudentDataAdapter, list, templist, mLionText);
                            }
                        });
                    } catch (JSONException e) {
                        // A parse error leaves list untouched, so the previously shown rows stay
                        // while templist may be partly filled.
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoad();
                            }
                        });
                        showMessage(R.string.json_execute_exception_i);
                    }
                }
            });
        } catch (JSONException e) {
            // Reached only when building the payload fails; startTcp is then never called.
            e.printStackTrace();
        }
    }

    @Override
    public int getBackgroundColor() {
        return Color.WHITE;
    }

    private class LeaveStudentDataAdapter extends RecyclerView.Adapter<ItemLeaveStudent>{

        @Override
        public ItemLeaveStudent onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_homeschool_leave_choosestudent, viewGroup, false);
            return new ItemLeaveStudent(view);
        }

        @Override
        public void onBindViewHolder(ItemLeaveStudent itemLeaveStudent, int i) {
            LeaveClassStudentResult leaveClassStudentResult = list.get(i);
            itemLeaveStudent.textView.setText(leaveClassStudentResult.child_name);
            // The holder keeps the bound student so that its click handler can forward it.
            itemLeaveStudent.student = leaveClassStudentResult;
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }

    private class ItemLeaveStudent extends RecyclerView.ViewHolder{
        public TextView textView;
        private LeaveClassStudentResult student;
        ItemLeaveStudent(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.every_item);
            itemView.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    // A holder that has not yet been bound has no student, so the click is
                    // ignored.
                    if(student == null){
                        return;
                    }
                    Intent intent = new Intent(LeaveStudentDataActivity.this,AddRequestActivity.class);
                    // Extras "child_data" and "class_data" carry the tapped student and this
                    // screen's class to AddRequestActivity.
                    intent.putExtra("child_data", student);
                    intent.putExtra("class_data",(Parcelable) class_data);
                    startActivity(intent);
                }
            });
        }
    }
}
