/*
 * Serves one popup item layout in two modes, chosen by the constructor. With a StudentInfo list,
 * each row shows a student's name and thumbnail, and a tap reports the StudentInfo through
 * ChildData. With a list of strings plus the current text, each row shows a string and hides the
 * picture, the entry equal to the current text is drawn in orange, and a tap reports the string
 * through GetOtherData. getItemCount and onBindViewHolder each choose the mode by which list is
 * non-null.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.bean.StudentInfo;
import garneRio.EduYunClient.support.util.FileCacheForImage;

public class BaseSubjectPopupWindowAdapter extends RecyclerView.Adapter<BaseSubjectPopupWindowAdapter.BaseSubjectViewHolder> {

    /**
     * String items for the text mode; it stays null in student mode.
     */
    private List<String> list_item;
    /**
     * Student items for the student mode; it stays null in text mode.
     */
    private List<StudentInfo> list;
    private Activity context;
    /**
     * Default head drawable, loaded only by the student constructor and used only when binding
     * student rows.
     */
    private Drawable head;
    /**
     * The currently chosen string; the matching row is highlighted, so text must be non-null in
     * text mode.
     */
    private String text;

    public BaseSubjectPopupWindowAdapter(List<StudentInfo> list, Activity context){
        this.list=list;
        this.context=context;
        head = context.getResources().getDrawable(R.drawable.vote_head_defult);
    }
    /**
     * Text-mode constructor; it does not load head, which only student rows read.
     */
    public BaseSubjectPopupWindowAdapter(Activity context,List<String> list_item,String text){
        this.list_item=list_item;
        this.context=context;
        this.text=text;
    }

    @Override
    public BaseSubjectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_base_subject_pop, parent, false);
        return new BaseSubjectViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseSubjectViewHolder holder, final int position) {
        // Mode test: a non-null student list means student rows, and anything else falls through
        // to the string rows.
        if (list!=null){
            final StudentInfo studentInfo=list.get(position);
            holder.name.setText(studentInfo.stu_name);
            // Sends the row's ImageView, the thumbnail URL and the default head drawable to
            // FileCacheForImage to set the picture.
            FileCacheForImage.setImageUrl(holder.pic_head,studentInfo.img_thumbnail,head);
            holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callBackChildData.ChildData(list.get(position));
                }
            });
        }else {
            holder.name.setText(list_item.get(position));
            // Text rows hide the picture, and since views are recycled inside this one adapter
            // instance the mode never changes, so it is never shown again.
            holder.pic_head.setVisibility(View.GONE);
            // Color is set on both branches so that a recycled row which was highlighted earlier
            // goes back to the normal text color.
            if (text.equals(list_item.get(position))){
                holder.name.setTextColor(Color.parseColor("#FF8000"));
            }else {
                holder.name.setTextColor(context.getResources().getColor(R.color.blacktext));
            }
            holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callBackChildData.GetOtherData(list_item.get(position));
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Counts list_item when it exists, otherwise list, matching the mode check in
        // onBindViewHolder.
        return list_item!=null?list_item.size():list.size();
    }

    /**
     * The callback must be set before any row is tapped, since both click handlers call it
     * directly.
     */
    public void setCallBackChildData(CallBackChildData callBackChildData) {
        this.callBackChildData = callBackChildData;
    }

    private CallBackChildData callBackChildData;

    /**
     * ChildData gets taps in student mode and GetOtherData gets taps in text mode; an implementer
     * receives only the one matching the constructor used.
     */
    public interface CallBackChildData{
        void ChildData(StudentInfo studentInfo);
        void GetOtherData(String string);
    }
    static class BaseSubjectViewHolder extends RecyclerView.ViewHolder{
        TextView name;
        ImageView pic_head;
        LinearLayout linearLayout;
        BaseSubjectViewHolder(View itemView) {
            super(itemView);
            name=(TextView) itemView.findViewById(R.id.child_name);
            pic_head=(ImageView) itemView.findViewById(R.id.child_head);
            linearLayout=(LinearLayout) itemView.findViewById(R.id.child_liner_layout);
        }
    }
}
