/*
 * Shows a centred, full-width dialog of a student's recent card swipes for
 * AttendanceStudentActivity. The activity calls showData, which opens the dialog if needed, sets
 * the heading and passes the new records to RecyclerUtil.updateRecycler together with the attBeans
 * list that RecordAdapter reads. Tapping a row's photo icon calls the activity's showPhote with
 * that record's photo. Dismissing the dialog passes null to updateRecycler for the same list.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.stu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.AttOriginalLogBean;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.util.MyDateUtils;
import garneRio.EduYunClient.util.RecyclerUtil;

public class NearRecordPanel extends AlertDialog implements View.OnClickListener, DialogInterface.OnDismissListener {
    /**
     * Caps the recycled-view pool for view type 0. RecordAdapter declares no other view type, so
     * this cap applies to every row.
     */
    static final int MAX_SHOW_NUM=10;
    private TextView mName;
    private RecordAdapter mAdapter;
    private AttendanceStudentActivity mActivity;
    /**
     * The backing list that RecordAdapter reads. It is final and is only changed through
     * RecyclerUtil.updateRecycler, so the adapter and that helper always work on the same
     * instance.
     */
    private final List<AttOriginalLogBean> attBeans=new ArrayList<>();

    NearRecordPanel(AttendanceStudentActivity activity) {
        super(activity);
        this.mActivity=activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_near_record);
        initView();
        // Outside touches do not close the panel. The close view calls dismiss instead.
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        if(window != null){
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.CENTER_VERTICAL;
            params.width =  WindowManager.LayoutParams.MATCH_PARENT;
            params.height =  WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);

            // The window fills the screen width. A transparent InsetDrawable with this dimension
            // as its left and right insets is what leaves a side margin around the panel.
            int i = getContext().getResources().getDimensionPixelOffset(R.dimen.attendance_activity_padding_left_right);
            Drawable drawable = new InsetDrawable(new ColorDrawable(Color.TRANSPARENT),i,0,i,0);
            window.setBackgroundDrawable(drawable);
        }
        setOnDismissListener(this);
    }

    private void initView() {
        mName=findViewById(R.id.record_user_name);
        findViewById(R.id.record_close).setOnClickListener(this);
        RecyclerView recyclerView=findViewById(R.id.record_recycleview);
        RecyclerView.RecycledViewPool pool=recyclerView.getRecycledViewPool();
        pool.setMaxRecycledViews(0,MAX_SHOW_NUM);
        LinearLayoutManager manager=new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
        mAdapter=new RecordAdapter();
        recyclerView.setAdapter(mAdapter);
        recyclerView.setItemAnimator(new MDefaultItemAnimator());
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    class RecordItem extends RecyclerView.ViewHolder{
        TextView number;
        TextView type;
        TextView time;
        ImageView photo;
        AttOriginalLogBean mBean;
        RecordItem(View itemView) {
            super(itemView);
            number=itemView.findViewById(R.id.item_number);
            type=itemView.findViewById(R.id.item_type);
            time=itemView.findViewById(R.id.item_time);
            photo=itemView.findViewById(R.id.item_photo);
            // This listener ignores double taps. mBean is set on every bind, so a tap opens the
            // photo of the record this row currently shows. Before the first bind the tap does
            // nothing.
            photo.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    if (mBean!=null){
                        mActivity.showPhote(mBean.photo);
                    }
                }
            });
        }
    }
    private class RecordAdapter extends RecyclerView.Adapter<RecordItem>{

        @NonNull
        @Override
        public RecordItem onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView= LayoutInflater.from(getContext()).inflate(R.layout.view_near_record_item, parent, false);
            return new RecordItem(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecordItem holder, int position) {
            AttOriginalLogBean bean=attBeans.get(position);
            holder.mBean=bean;
            holder.number.setText(bean.machine_name);
            holder.type.setText(bean.io);
            // A missing swing date shows as empty text and is not passed to the formatter.
            if (bean.swing_date==null){
                holder.time.setText("");
            }else {
                holder.time.setText(MyDateUtils.formatDateTime(bean.swing_date));
            }
            // INVISIBLE, not GONE, hides the photo icon and keeps its space, so rows without a
            // photo stay aligned with the others.
            if (TextUtils.isEmpty(bean.photo)){
                holder.photo.setVisibility(View.INVISIBLE);
            }else {
                holder.photo.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return ListUtil.isEmpty(attBeans) ? 0:attBeans.size();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // On dismiss a null list is passed to updateRecycler. mAdapter is still null if the dialog
        // was never shown.
        if (mAdapter!=null){
            RecyclerUtil.updateRecycler(mAdapter,attBeans,null);
        }
    }

    public void showData(String name,List<AttOriginalLogBean> list){
        // A null list is ignored and the dialog does not open. An empty list still opens it.
        if (list==null){
            return;
        }
        // Showing first makes the first call run onCreate, which creates mName and mAdapter before
        // the lines below use them.
        if (!isShowing()) {
            show();
        }
        if (TextUtils.isEmpty(name)){
            mName.setText(R.string.user_recent_card_record);
        }else {
            // With a name, the heading is built from a format string that takes the name as its
            // argument. An empty or null name uses the generic heading.
            mName.setText(mActivity.getString(R.string.someone_recent_card_record,name));
        }
        if (mAdapter!=null){
            RecyclerUtil.updateRecycler(mAdapter,attBeans,list);
        }
    }
}
