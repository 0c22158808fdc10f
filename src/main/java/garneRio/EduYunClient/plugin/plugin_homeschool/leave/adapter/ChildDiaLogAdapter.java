/*
 * Adapter for a child-picker dialog. It draws its rows straight from ChildDiaLog's public list,
 * showing each child's avatar and name. Tapping a row records that child as selected, reports it
 * to the optional listener and dismisses the dialog. Both the row count and each bind read
 * childDiaLog.list at the moment they run, so the dialog must fill that list before the adapter is
 * asked for rows.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.leave.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_homeschool.leave.listdata.ClassChildInfo;
import garneRio.EduYunClient.plugin.plugin_homeschool.leave.selectdate.ChildDiaLog;
import garneRio.EduYunClient.support.util.FileCacheForImage;

public class ChildDiaLogAdapter extends RecyclerView.Adapter<ChildDiaLogAdapter.ChildDiaLogViewHolder> {
    private ChildDiaLog childDiaLog;
    private Context context;
    /**
     * Child from the most recent tap; it is overwritten on each click.
     */
    private ClassChildInfo selectedChild;
    private OnClickItemListener listener;
    public interface OnClickItemListener{
        void clickResult(ClassChildInfo selectedChild);
    }
    public ChildDiaLogAdapter(Context context, ChildDiaLog childDiaLog){
        this.context = context;
        this.childDiaLog = childDiaLog;
    }

    @Override
    public ChildDiaLogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_leave_quest, parent, false);
        return new ChildDiaLogViewHolder(context,view);
    }

    @Override
    public void onBindViewHolder(ChildDiaLogViewHolder holder, final int position) {
        // The holder gets the whole list plus an index rather than a single child, and picks its
        // own entry.
        holder.setData(childDiaLog.list,position);
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured when the row was bound selects the child from the dialog's
                // list.
                selectedChild = childDiaLog.list.get(position);
                // The listener is optional; the dialog is dismissed whether or not one is set.
                if(listener != null){
                    listener.clickResult(selectedChild);
                }
                childDiaLog.dismiss();
            }
        });
    }

    @Override
    public int getItemCount() {
        return childDiaLog.list.size();
    }
    public void setOnClickItemListener(OnClickItemListener listener) {
        this.listener = listener;
    }

    class ChildDiaLogViewHolder extends RecyclerView.ViewHolder {
        private Context context;
        private ImageView pic;
        private TextView name;
        public LinearLayout linearLayout;
        public ChildDiaLogViewHolder(Context context, View itemView) {
            super(itemView);
            this.context = context;
            pic = (ImageView)itemView.findViewById(R.id.leave_img);
            name = (TextView)itemView.findViewById(R.id.leave_user);
            // The shared leave-row layout also has time and remark views; a picker row needs
            // neither, so both are hidden.
            itemView.findViewById(R.id.leave_time).setVisibility(View.GONE);
            itemView.findViewById(R.id.leave_user_content).setVisibility(View.GONE);
            linearLayout = (LinearLayout)itemView.findViewById(R.id.leave_liner);

        }
        public void setData(List<ClassChildInfo> list,int i ){
            // FileCacheForImage.DisplayImage loads the child's image, with default_head as the
            // fallback drawable.
            FileCacheForImage.DisplayImage(list.get(i).img,pic, new FileCacheForImage.Options(context.getResources().getDrawable(R.drawable.default_head)));
            name.setText(list.get(i).child_name);
        }
    }
}
