/*
 * Lists manual attendance records for one class. The class comes from the MAttClass in the
 * "IntentData" extra, or from the user's identity when that extra is missing. onCreate sets up the
 * list, then getList sends a JSON request through mHostInterface.startTcp. The "list" array in the
 * reply is turned into beans and merged into attList through RecyclerUtil.updateRecycler. Tapping
 * a row opens AttendanceManualStatisticsActivity with that record's id.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.manual;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import garneRio.EduYunClient.plugin.plugin_attendance.bean.AttendanceManualMyBean;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.bean.MAttClass;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.statistics.AttendanceManualStatisticsActivity;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.ui.base.BaseRecyclerViewActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.MyDateUtils;
import garneRio.EduYunClient.util.RecyclerUtil;

public class AttendanceManualListActivity extends BaseRecyclerViewActivity {
    /**
     * A null value means the screen shows the user's own published records for the identity's
     * class.
     */
    private MAttClass mAttClass;
    /**
     * Intrinsic height of the repeat_circle drawable, copied onto each row's circle view when the
     * holder is created.
     */
    private int circleHeight;
    private AttAdapter mAdapter;
    /**
     * Backing list for AttAdapter. Here it only changes through RecyclerUtil.updateRecycler.
     */
    private final List<AttendanceManualMyBean> attList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter has to be attached before getList, because its callback updates the adapter.
        initLayout();
        mAttClass = (MAttClass) getIntent().getSerializableExtra("IntentData");
        if (mAttClass == null) {
            setTitleMiddle(R.string.str_my_published);
        } else {
            setTitleMiddle(mAttClass.name);
        }
        getList();
    }

    private void initLayout() {
        Drawable drawable = getResources().getDrawable(R.drawable.repeat_circle);
        circleHeight = drawable.getIntrinsicHeight();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setItemAnimator(new MDefaultItemAnimator());
        // AttAdapter does not override the view type, so every row is type 0, and up to 15 spare
        // rows are kept for reuse.
        mRecyclerView.getRecycledViewPool().setMaxRecycledViews(0, 15);
        mRecyclerView.setHasFixedSize(true);
        mAdapter = new AttAdapter();
        mRecyclerView.setAdapter(mAdapter);
    }

    private void getList() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", BaseData.getInstance(this).uid);
            IdentityBean identityBean = BaseData.getInstance(this).getIdentity();
            jsonObject.put("user_type", identityBean.user_type);
            jsonObject.put("school_id", identityBean.school_id);
            // The class from the intent wins. Without it the identity's own class_id is sent.
            jsonObject.put("class_id", mAttClass == null ? identityBean.class_id : mAttClass.class_id);
            jsonObject.put("manual_attendance_id", 0);
            // Paired with dismissLoad, which runs first in the callback whether or not the request
            // succeeds.
            showLoad();
            // The two integers and the JSON string are passed to startTcp unchanged, and the
            // listener handles the reply.
            mHostInterface.startTcp(AttendanceManualListActivity.this,
                    21, 33,
                    jsonObject.toString(), new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult result) {
                            dismissLoad();
                            if (result.isSuccessed()) {
                                try {
                                    // optJSONArray returns null when "list" is missing or not an
                                    // array. In that case manuals stays empty and is still passed
                                    // on for the update.
                                    JSONArray jsonArray = new JSONObject(result.getContent()).optJSONArray("list");
                                    List<AttendanceManualMyBean> manuals = new ArrayList<>();
                                    if (jsonArray != null) {
                                        int len = jsonArray.length();
                                        if (len > 0) {
                                            AttendanceManualMyBean manualBean;
                                            JSONObject obj;
                                            for (int i = 0; i < len; i++) {
                                                obj = jsonArray.optJSONObject(i);
                                                manualBean = new AttendanceManualMyBean(obj);
                                                manuals.add(manualBean);
                                            }
                                        }
                                    }
                                    // Passes the adapter, the current list and the fresh list to
                                    // RecyclerUtil.updateRecycler, along with mLionText from the
                                    // base class.
                                    RecyclerUtil.updateRecycler(mAdapter, attList, manuals, mLionText);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // On failure the result content is shown as the message.
                                showMessage(result.getContent());
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the bean bound last, so a tap always opens the record currently shown in the row.
     */
    private class AttHolder extends RecyclerView.ViewHolder {
        TextView attname, teacher, content1, content2;
        AttendanceManualMyBean mBean;

        AttHolder(View itemView) {
            super(itemView);
            attname = (TextView) itemView.findViewById(R.id.item_attendance_type_name);
            teacher = (TextView) itemView.findViewById(R.id.item_attendance_creater_name);
            content1 = (TextView) itemView.findViewById(R.id.item_attendance_content_1);
            content2 = (TextView) itemView.findViewById(R.id.item_attendance_content_2);
            View dian = itemView.findViewById(R.id.item_attendance_circle);
            ViewGroup.LayoutParams layoutParams = dian.getLayoutParams();
            // Sizing the circle view to the drawable's intrinsic height keeps every row's marker
            // the same size.
            layoutParams.height = circleHeight;
            dian.setLayoutParams(layoutParams);
            itemView.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    // mBean is null until the first bind, so taps before then do nothing.
                    if (mBean != null) {
                        Intent intent = new Intent(AttendanceManualListActivity.this, AttendanceManualStatisticsActivity.class);
                        // Only the record id is passed. The statistics screen gets everything else
                        // itself.
                        intent.putExtra("IntentData", mBean.id);
                        startActivity(intent);
                    }
                }
            });
        }
    }

    private class AttAdapter extends RecyclerView.Adapter<AttHolder> {

        AttAdapter() {
        }

        @Override
        public AttHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AttHolder(LayoutInflater.from(AttendanceManualListActivity.this).inflate(R.layout.view_attendance_manual_mylist_item, parent, false));
        }

        @Override
        public void onBindViewHolder(AttHolder holder, int position) {
            AttendanceManualMyBean mBean = attList.get(position);
            holder.mBean = mBean;
            holder.attname.setText(mBean.manual_attendance_name);
            holder.teacher.setText(mBean.creator_name);
            // Both times go through MyDateUtils.formatDateTime. create_time fills the att_time_c
            // label and check_attendance_time fills the submit_time_c label.
            holder.content1.setText(getString(R.string.att_time_c, MyDateUtils.formatDateTime(mBean.create_time)));
            holder.content2.setText(getString(R.string.submit_time_c, MyDateUtils.formatDateTime(mBean.check_attendance_time)));
        }

        @Override
        public int getItemCount() {
            return attList.size();
        }
    }
}
