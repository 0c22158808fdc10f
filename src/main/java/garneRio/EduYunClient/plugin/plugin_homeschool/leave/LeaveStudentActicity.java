/*
 * Lists student leave requests in a pull-to-refresh list, with paging, two status tabs and
 * deletion. Each onResume, pull or tab switch reloads the first page through command 21/64.
 * Load-more sends the last_id cursor that the previous reply returned. Each reply is parsed into
 * tempList, which replaces the shown list for a first page or is appended for later pages, and is
 * then cleared. The newest first page of each tab is cached in leftList/rightList, so a tab switch
 * shows it at once while a fresh refresh runs. The floating button opens AddRequestActivity unless
 * user_type is 2, and a confirmed delete goes through LeaveRequestDelResult.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.leave;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioGroup;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_homeschool.leave.adapter.LeaveAdapter;
import garneRio.EduYunClient.plugin.plugin_homeschool.leave.listdata.LeaveQueryTitle;
import garneRio.EduYunClient.plugin.plugin_homeschool.leave.listdata.LeaveRequestDelResult;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.OnResultListener;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.RecyclerUtil;
import garneRio.EduYunClient.view.DragViewTouchListener;

/**
 * 学生请假
 */
public class LeaveStudentActicity extends BaseTitleActivity {

    /**
     * last_id is the paging cursor from the latest reply, sent on load-more. last_status is the
     * status filter picked for a first page (0 for the left tab, 1 for the right) and reused for
     * that tab's later pages.
     */
    private int last_id = 0, last_status = 0;
    private XRefreshView refreshView;
    private LeaveAdapter leaveAdapter;
    /**
     * This list backs the adapter directly. It is changed in place and the adapter is then
     * notified.
     */
    private final List<LeaveQueryTitle> leaveList = new ArrayList<>();
    private View power_title, bottomButton;
    private IdentityBean identityBean;
    private View nodata;
    private RadioGroup lRadioGroup;
    private View tagLeft;
    private View tagRight;
    /**
     * A reply with fewer than this many items ends paging.
     */
    private static final int LEAVE_PAGE_SIZE = 10;
    /**
     * A tab's cache is null until its first page has loaded. So null means never loaded, while
     * empty means loaded with no rows.
     */
    private List<LeaveQueryTitle> leftList=null,rightList=null;
    /**
     * Records which tab the latest first-page request was for. The listener compares it with the
     * value captured at send time to drop stale replies.
     */
    private boolean bLeftList=false;
    /**
     * A scratch buffer for the items of one reply. It is cleared after each successful reply.
     */
    private final List<LeaveQueryTitle> tempList = new ArrayList<>();

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.str_student_leave);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homeschool_leave);
        // The identity is read once and used for every list request and for the add-button check.
        identityBean = BaseData.getInstance(this).getIdentity();
        initView();
        // The first reply, from the load in onResume, dismisses this indicator.
        showLoad();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the first page every time the screen returns to the foreground, for example
        // after AddRequestActivity closes.
        getLeaveList(0);
    }

    private void initView() {
        refreshView = findViewById(R.id.homeschool_refresh);
        RecyclerView homeschool_teacher = findViewById(R.id.homeschool_teacher);
        homeschool_teacher.setLayoutManager(new LinearLayoutManager(this));
        // The adapter holds leaveList itself, so changes to it appear once the adapter is
        // notified.
        leaveAdapter = new LeaveAdapter(this, leaveList, 0);
        homeschool_teacher.setAdapter(leaveAdapter);
        bottomButton = findViewById(R.id.bottom_button);
        power_title = findViewById(R.id.leave_radio_layout);
        nodata = findViewById(R.id.nodata_teacher);
        bottomButton.setOnTouchListener(new DragViewTouchListener(bottomButton));
        bottomButton.setOnClickListener(this);

        lRadioGroup=findViewById(R.id.leave_radio_group);
        tagLeft=findViewById(R.id.bottomView_left);
        tagRight=findViewById(R.id.bottomView_right);

        lRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A tab that has never loaded hides the no-data view and goes to the
                // three-argument updateRecycler. A loaded tab shows its cache, with nodata passed
                // along. In both cases startRefresh then begins a pull refresh, whose onRefresh
                // reloads the first page for the newly checked tab.
                if (checkedId==R.id.leave_radio_left){
                    tagLeft.setVisibility(View.VISIBLE);
                    tagRight.setVisibility(View.INVISIBLE);
                    if (leftList==null){
                        nodata.setVisibility(View.GONE);
                        RecyclerUtil.updateRecycler(leaveAdapter, leaveList, leftList);
                    }else{
                        RecyclerUtil.updateRecycler(leaveAdapter, leaveList, leftList, nodata);
                    }
                }else{
                    tagLeft.setVisibility(View.INVISIBLE);
                    tagRight.setVisibility(View.VISIBLE);
                    if (rightList==null){
                        nodata.setVisibility(View.GONE);
                        RecyclerUtil.updateRecycler(leaveAdapter, leaveList, rightList);
                    }else{
                        RecyclerUtil.updateRecycler(leaveAdapter, leaveList, rightList, nodata);
                    }
                }
                refreshView.startRefresh();
            }
        });

        // A pull reloads page one. Load-more fetches the next page from the stored cursor.
        refreshView.setPullRefreshEnable(true);
        refreshView.setPullLoadEnable(true);
        refreshView.setCustomFooterView(HostImpl.getHostInterface(this).getRefreshViewFooter());
        refreshView.setCustomHeaderView(HostImpl.getHostInterface(this).getRefreshViewHeader());
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                getLeaveList(0);
            }

            @Override
            public void onLoadMore() {
                // If the last reply had no last_id, optInt stored 0, and this call is then handled
                // as a first-page load.
                getLeaveList(last_id);
            }
        });
        refreshView.setNestedScrollView(homeschool_teacher);

        leaveAdapter.setOnRemoveLeaveDataListener(new LeaveAdapter.OnRemoveLeaveDataListener() {
            @Override
            public void onRemove(final LeaveQueryTitle leaveQueryTitle) {
                CommonDialog.Build(LeaveStudentActicity.this).setMessage(getString(R.string.tips_del_leave)).setConfirm(getString(R.string.str_confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Leave type 0 marks a student request. The row is removed from the shown
                        // list when the server confirms the delete (res 1). The tab caches keep it
                        // until the next first-page load.
                        LeaveRequestDelResult.getLeaveRequestDelResultData(LeaveStudentActicity.this, leaveQueryTitle.leave_id, 0, new OnResultListener<LeaveRequestDelResult>() {
                            @Override
                            public void onResult(LeaveRequestDelResult leaveRequestDelResult, String errmsg) {
                                // The server's err_msg is shown whenever a result object exists.
                                // Otherwise the callback's errmsg is shown.
                                showMessage(leaveRequestDelResult != null ? leaveRequestDelResult.err_msg : errmsg);
                                if (leaveRequestDelResult != null && leaveRequestDelResult.res == 1) {
                                    leaveList.remove(leaveQueryTitle);
                                    leaveAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                }).showconfirm();
            }
        });
    }

    @Override
    public void onUnDoubleClick(View v) {
        switch (v.getId()) {
            case R.id.bottom_button:
                // Example: user_type 2 gets only a message. user_type 0 opens the add screen with
                // IntentData 0, and any other type with 3.
                if (identityBean.user_type == 2) {
                    showMessage(R.string.tips_leave_power);
                    return;
                }
                Intent intent = new Intent(this, AddRequestActivity.class);
                intent.putExtra("IntentData",identityBean.user_type ==0?0:3);
                startActivity(intent);
                break;
        }
    }

    private void getLeaveList(final int lastId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", identityBean.uid);
            jsonObject.put("user_type", identityBean.user_type);
            jsonObject.put("leave_type", 0);
            jsonObject.put("class_id", identityBean.class_id);
            jsonObject.put("school_id", identityBean.school_id);
            // user_type 1 and 2 always request status 2 and count as the left tab, so the radio
            // tabs do not change their filter.
            if (identityBean.user_type == 1 || identityBean.user_type == 2) {
                bLeftList=true;
                jsonObject.put("status", 2);
            } else {
                // The filter is chosen only on a first page. Later pages reuse last_status, so
                // paging stays on the tab where it began.
                if (lastId==0) {
                    if (lRadioGroup.getCheckedRadioButtonId() == R.id.leave_radio_left) {
                        bLeftList=true;
                        last_status = 0;
                    } else {
                        bLeftList=false;
                        last_status = 1;
                    }
                }
                jsonObject.put("status", last_status);
            }
            jsonObject.put("last_id", lastId);
            jsonObject.put("page_size", LEAVE_PAGE_SIZE);
            // Captures the tab at send time, so the listener can tell whether bLeftList has
            // changed since.
            final boolean isLeft=bLeftList;
            mHostInterface.startTcp(this, 21, 64, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    // dismissLoad runs before the stale check, so a dropped reply still clears the
                    // indicator.
                    dismissLoad();
                    // A first-page reply for a tab that is no longer the one requested is dropped.
                    if (lastId == 0 && isLeft != bLeftList) return;
                    // Only first pages end the pull refresh. Load-more ends through loadCompleted
                    // or stopLoadMore below.
                    if (lastId == 0) refreshView.stopRefresh();
                    if (tcpResult.isSuccessed()) {
                        try {
                            JSONObject jsonObject = new JSONObject(tcpResult.getContent());
                            // The cursor is updated from every successful reply before its list is
                            // read.
                            last_id = jsonObject.optInt("last_id");
                            JSONArray list = jsonObject.optJSONArray("list");
                            int length = 0;
                            if (list != null) {
                                length = list.length();
                                for (int i = 0; i < length; i++) {
                                    JSONObject item = list.optJSONObject(i);
                                    LeaveQueryTitle leaveQueryTitle = new LeaveQueryTitle(item);
                                    tempList.add(leaveQueryTitle);
                                }
                            }
                            if (lastId == 0) {
                                // Audit and add permissions are read only from first-page replies.
                                // Missing keys count as 0 and hide the views.
                                if (jsonObject.optInt("has_audit_power") == 0) {
                                    power_title.setVisibility(View.GONE);
                                } else {
                                    power_title.setVisibility(View.VISIBLE);
                                }

                                if (jsonObject.optInt("has_add_power") == 0) {
                                    bottomButton.setVisibility(View.GONE);
                                } else {
                                    bottomButton.setVisibility(View.VISIBLE);
                                }

                                //再放到页面数据
                                RecyclerUtil.updateRecycler(leaveAdapter, leaveList, tempList, nodata);

                                // The cache is copied from leaveList after the update, so it holds
                                // only the first page. Example: 10 rows loaded on the left and 5
                                // more by load-more leave leftList at 10.
                                if (isLeft){
                                    if (leftList==null){
                                        leftList=new ArrayList<>();
                                    }else{
                                        leftList.clear();
                                    }
                                    leftList.addAll(leaveList);
                                }else{
                                    if (rightList==null){
                                        rightList=new ArrayList<>();
                                    }else{
                                        rightList.clear();
                                    }
                                    rightList.addAll(leaveList);
                                }

                            } else {
                                // start is the row count before appending, so with 10 shown and 4
                                // new, rows 10 to 13 are reported as inserted.
                                if (length > 0) {
                                    int start = leaveAdapter.getItemCount();
                                    leaveList.addAll(tempList);
                                    leaveAdapter.notifyItemRangeInserted(start, length);
                                }
                            }
                            // Passes true when fewer than LEAVE_PAGE_SIZE items arrived (for
                            // example 7), marking that no further pages follow.
                            refreshView.loadCompleted(length < LEAVE_PAGE_SIZE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // tempList is also cleared after a JSON error, so a half-parsed reply
                        // never leaks into the next one.
                        tempList.clear();

                    } else {
                        // On failure the current rows stay and tempList is untouched, since
                        // nothing was added to it.
                        refreshView.stopLoadMore();
                        showMessage(tcpResult.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
