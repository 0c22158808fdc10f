/*
 * Adapter for a list of leave requests. Each row shows an avatar, user name, leave time, remark
 * and a status label coloured by status. Tapping a row opens LeaveExamainActivity with the record
 * under an extra key chosen by userType. Long-pressing a record whose status is 0 hands it to the
 * removal listener. Each holder keeps the record it was last bound to, and both handlers act on
 * that record. The holder also remembers the thumbnail URL it last requested, in the ImageView's
 * tag, so that rebinding the same URL skips another download.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.leave.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_homeschool.leave.LeaveExamainActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.leave.listdata.LeaveQueryTitle;
import garneRio.EduYunClient.support.util.FileCacheForImage;

public class LeaveAdapter extends RecyclerView.Adapter<LeaveAdapter.LeaveViewHolder> {
    /**
     * Default avatar, loaded once in the constructor and shared by every row as the placeholder
     * and fallback.
     */
    private Drawable drawable;
    /**
     * The caller's list is kept by reference, so later changes to it show after the caller
     * notifies the adapter.
     */
    private List<LeaveQueryTitle> list;
    private int userType;
    private Activity context;
    public LeaveAdapter(Activity context, List<LeaveQueryTitle> list, int userType) {
        this.context = context;
        this.list = list;
        this.userType = userType;
        drawable = context.getResources().getDrawable(R.drawable.default_head);
    }


    @Override
    public LeaveViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_leave_quest, parent, false);
        return new LeaveViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LeaveViewHolder holder, int position) {
            holder.setData(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class LeaveViewHolder extends RecyclerView.ViewHolder {
        private ImageView pic;
        private TextView name;
        private TextView time;
        private TextView leave_user_content;
        private TextView leave_user_type;
        private LeaveQueryTitle leaveQueryTitle;
        public  LinearLayout linearLayout;
        LeaveViewHolder(View itemView) {
            super(itemView);
            pic = (ImageView)itemView.findViewById(R.id.leave_img);
            name = (TextView)itemView.findViewById(R.id.leave_user);
            time = (TextView)itemView.findViewById(R.id.leave_time);
            leave_user_content = (TextView)itemView.findViewById(R.id.leave_user_content);
            leave_user_type = (TextView)itemView.findViewById(R.id.leave_user_type);
            linearLayout = (LinearLayout)itemView.findViewById(R.id.leave_liner);
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(leaveQueryTitle != null){
                        Intent intent = new Intent(context, LeaveExamainActivity.class);
                        // userType 0 sends the record as "student_data"; any other value sends it
                        // as "teacher_data".
                        if(userType == 0){
                            intent.putExtra("student_data",(Parcelable) leaveQueryTitle);
                        }else{
                            intent.putExtra("teacher_data",(Parcelable) leaveQueryTitle);
                        }
                        context.startActivity(intent);
                    }
                }
            });
            linearLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(leaveQueryTitle != null){
                        // Only status 0, the value shown as to-be-audited, can be removed.
                        // Returning true consumes the long press; every other case returns false
                        // and lets it through.
                        if((leaveQueryTitle.status == 0)){
                            // setOnRemoveLeaveDataListener must have been called by now, or this
                            // long press throws a NullPointerException.
                            onRemoveLeaveDataListener.onRemove(leaveQueryTitle);
                            return true;
                        }
                    }
                    return false;
                }
            });
        }

        public void setData(LeaveQueryTitle i) {
            leaveQueryTitle = i;
            // An empty or null thumbnail clears the tag, so that a later non-empty URL always
            // triggers a download, and shows the default avatar.
            if (TextUtils.isEmpty(i.img_thumbnail)) {
                pic.setTag(null);
                pic.setImageDrawable(drawable);
            } else {
                // The tag holds the URL last requested for this ImageView. For example, a holder
                // bound to URL a and then rebound to a downloads nothing more, but one recycled to
                // URL b sets the tag to b and starts a new download.
                if(!i.img_thumbnail.equals(pic.getTag())){
                    pic.setTag(i.img_thumbnail);
                    FileCacheForImage.DownloadImage(i.img_thumbnail,pic,new FileCacheForImage.SimpleDownCaCheListener(drawable));
                }
            }
            name.setText(i.user_name);
            time.setText(i.leave_time);
            leave_user_content.setText(i.leave_remark);
            // Status 0 shows to-be-audited in orange, 1 shows agreed in gray, and any other value
            // shows disagree in orange.
            if(i.status == 0){
                leave_user_type.setText(R.string.str_to_be_audited);
                leave_user_type.setTextColor(context.getResources().getColor(R.color.orange));
            }else if(i.status == 1){
                leave_user_type.setText(R.string.str_agreed);
                leave_user_type.setTextColor(context.getResources().getColor(R.color.gray_content));
            }else {
                leave_user_type.setText(R.string.str_disagree);
                leave_user_type.setTextColor(context.getResources().getColor(R.color.orange));
            }
        }
    }
    /**
     * Receives status-0 records that were long-pressed; it must be set before any such press.
     */
    private OnRemoveLeaveDataListener onRemoveLeaveDataListener;

    public void setOnRemoveLeaveDataListener(OnRemoveLeaveDataListener onRemoveLeaveDataListener) {
        this.onRemoveLeaveDataListener = onRemoveLeaveDataListener;
    }

    public interface OnRemoveLeaveDataListener{
        void onRemove(LeaveQueryTitle leaveQueryTitle);
    }
}
