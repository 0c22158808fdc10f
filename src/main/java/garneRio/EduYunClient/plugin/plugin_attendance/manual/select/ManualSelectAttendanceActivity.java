/*
 * Lists the attendance types fetched from the server and lets the user pick one. A boolean
 * "IntentData" extra selects the mode. When it is true, the picked bean is returned to the caller.
 * When it is false, a help button is shown and picking opens ManualSelectStructActivity with the
 * choice. onCreate builds the list, then sends the request. The reply is parsed into beans and
 * passed with itemDatas to RecyclerUtil.updateRecycler, and an empty result opens a dialog that
 * closes the screen. Only types with target 2 (class) or 3 (dormitory) respond to taps.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.manual.select;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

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
import garneRio.EduYunClient.plugin.plugin_attendance.bean.AttendanceManualBean;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceManualSelectIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.AttendanceManualHelpActivity;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.RecyclerUtil;

/*一级页面，选择考勤项目*/
public class ManualSelectAttendanceActivity extends BaseTitleActivity {
    private AttendanceAdapter mAdapter;
    private final List<AttendanceManualBean> itemDatas = new ArrayList<>();
    /**
     * True when started for a result; decides both whether the help button appears and what a tap
     * does.
     */
    private boolean mForResult = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_manual_select_recycler);
        mForResult = getIntent().getBooleanExtra("IntentData", false);
        if (!mForResult) {
            setTitleRight(R.string.str_help);//只有单独进入的页面才有帮助选项，如果是通过选择返回的，不要。
        }
        initLayout();
        requestAttendances();
    }

    private void requestAttendances() {
        try {
            JSONObject object = new JSONObject();
            // The request body carries the user id and the school and class of the current
            // identity from BaseData.
            object.put("uid", BaseData.getInstance(this).uid);
            IdentityBean bean = BaseData.getInstance(this).getIdentity();
            object.put("school_id", bean.school_id);
            object.put("class_id", bean.class_id);
            showLoad();
            // The loader shown just before this call is dismissed first thing in the callback, on
            // both success and failure.
            mHostInterface.startTcp(this, 21, 29, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            List<AttendanceManualBean> temp = new ArrayList<>();
                            JSONObject json = new JSONObject(result.getContent());
                            // A missing "list" array or non-object entries are skipped, which can
                            // leave temp empty.
                            JSONArray array = json.optJSONArray("list");
                            if (array != null) {
                                for (int i = 0, length = array.length(); i < length; i++) {
                                    JSONObject object = array.optJSONObject(i);
                                    if (object != null) {
                                        temp.add(new AttendanceManualBean(object));
                                    }
                                }
                            }
                            RecyclerUtil.updateRecycler(mAdapter, itemDatas, temp);
                            // Checked after the update, so the count reflects the new data; zero
                            // types leads to the closing dialog.
                            if (mAdapter.getItemCount() == 0) {
                                noAtt();
                            }
                        } catch (Exception e) {
                            // Parse errors are only printed; the loader is already gone and the
                            // list keeps its previous contents.
                            e.printStackTrace();
                        }
                    } else {
                        // On failure the result content is shown as the error message and the list
                        // stays as it was.
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            // Only building the request body can throw here; if it does, no request is sent and no
            // loader is shown.
            e.printStackTrace();
        }
    }

    /**
     * Dismissing the dialog finishes the activity, so the user is never left on an empty list.
     */
    private void noAtt() {
        CommonDialog.Build(this)
                .setMessage(getString(R.string.tips_no_att_type_select))
                .setDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                }).showclose();
    }

    private void initLayout() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.manual_select_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 15);
        recyclerView.setItemAnimator(new MDefaultItemAnimator());
        recyclerView.setAdapter(mAdapter = new AttendanceAdapter());
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.select_att_type);
    }

    @Override
    public void onClickRight() {
        startActivity(new Intent(this, AttendanceManualHelpActivity.class));
    }

    private class AttendanceAdapter extends RecyclerView.Adapter<ManualSelectItem> {
        @Override
        public ManualSelectItem onCreateViewHolder(ViewGroup parent, int viewType) {
            ManualSelectItem item = new ManualSelectItem(LayoutInflater.from(ManualSelectAttendanceActivity.this).inflate(R.layout.view_attendance_manual_select_primary_item, parent, false));
            // The listener is attached once per holder when it is created; the bean it receives
            // comes from setData at bind time.
            item.setOnClickItemListener(new ManualSelectItem.onClickItemListener() {
                @Override
                public void onClickItem(ManualSelectItem item, Object data) {
                    if (data instanceof AttendanceManualBean) {
                        AttendanceManualBean bean = (AttendanceManualBean) data;
                        // 只处理班级(2)和宿舍(3)考勤
                        switch (bean.target) {
                            // Types for class (2) and dormitory (3) fall through; taps on any
                            // other target are silently ignored.
                            case 2:
                            case 3:
                                break;
                            default:
                                return;
                        }
                        if (mForResult) {
                            // Returns the bean under the same "IntentData" key that
                            // ManualSelectActivity reads in its REQUEST_ATTENDANCE branch.
                            Intent result = new Intent();
                            result.putExtra("IntentData", bean);
                            setResult(RESULT_OK, result);
                            finish();//如果是返回的，直接关掉自己，返回结果
                        } else {
                            Intent intent = new Intent(ManualSelectAttendanceActivity.this, ManualSelectStructActivity.class);
                            // Forwards the target, id, name and merge flag of the picked type to
                            // the structure selection screen.
                            AttendanceManualSelectIntentData data1 = new AttendanceManualSelectIntentData();
                            data1.mTarget = bean.target;
                            data1.mAttendanceId = bean.id;
                            data1.mAttendanceName = bean.name;
                            data1.is_merge = bean.is_merge;
                            intent.putExtra("IntentData", data1);
                            startActivity(intent);
                        }
                    }
                }
            });
            item.setArrow(false);
            item.setDivider(true);
            return item;
        }

        @Override
        public void onBindViewHolder(ManualSelectItem holder, int position) {
            holder.setData(itemDatas.get(position));
        }

        @Override
        public int getItemCount() {
            return itemDatas.size();
        }
    }

}
