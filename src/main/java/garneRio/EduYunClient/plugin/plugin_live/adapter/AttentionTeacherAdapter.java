/*
 * Feeds a ListView with followed teachers from a list the caller owns, binding each row through a
 * ViewHolder cached in the row's tag. Each bind installs a click listener on the unfollow button.
 * That listener reports the row position and the button to AttentOnListener, so the adapter itself
 * never changes the list. Any removal is made by the caller on the shared list, which getCount and
 * getView read directly.
 */
package garneRio.EduYunClient.plugin.plugin_live.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.entity.MyTeacherEntity;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.MyTextUtil;
import garneRio.EduYunClient.view.CircleImageView;

/**
 * Rows of followed teachers: picture, name, grades and subject, applause rate and an unfollow
 * button that tells the listener which row it belongs to. The list is held by reference.
 */
public class AttentionTeacherAdapter extends BaseAdapter {

    public interface AttentOnListener {
        /**
         * @param flag     always true: the row asks to be unfollowed
         * @param lasitItem the row's position
         * @param textView the unfollow button
         */
        void onListenrt(boolean flag, int lasitItem, TextView textView);
    }

    private final Context mContext;
    private final AttentOnListener mListener;
    private final List<MyTeacherEntity> mList;
    private final Drawable mDefaultHead;

    public AttentionTeacherAdapter(Context context, AttentOnListener listener, List<MyTeacherEntity> list) {
        mContext = context;
        mListener = listener;
        mList = list;
        // Loaded once here and passed as the fallback picture for every row, so it is not fetched
        // again on each bind.
        mDefaultHead = context.getResources().getDrawable(R.drawable.care_default_head);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable across insertions or removals in
        // the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new row inflates its layout and looks up its views. A recycled row reuses the
        // holder stored in its tag, so each bind must set every view it shows.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_attention_teacher, parent, false);
            holder = new ViewHolder();
            holder.head = (CircleImageView) convertView.findViewById(R.id.attent_teacher_head);
            holder.name = (TextView) convertView.findViewById(R.id.attent_teacher_name);
            holder.info = (TextView) convertView.findViewById(R.id.attent_teacher_info);
            holder.rate = (TextView) convertView.findViewById(R.id.attent_teacher_rate);
            holder.cancel = (TextView) convertView.findViewById(R.id.attent_cancel);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MyTeacherEntity entity = mList.get(position);
        FileCacheForImage.setImageUrl(holder.head, entity.img_thumbnail, mDefaultHead);
        holder.name.setText(entity.teacher_name);
        holder.info.setText(mContext.getString(R.string.phase_subject, entity.grade_names, entity.subject_name));
        // NaN or negative rates show as 0. For example, -1 becomes 0, while 98.5 passes through
        // unchanged.
        double rate = Double.isNaN(entity.applause_rate) || entity.applause_rate < 0 ? 0 : entity.applause_rate;
        holder.rate.setText(mContext.getString(R.string.applause_rate_percent, MyTextUtil.double2TwoDecimalDouble(rate)));
        final TextView cancel = holder.cancel;
        // The listener is replaced on every bind, so a recycled button reports the position it is
        // showing now, not the one it was first built for.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onListenrt(true, position, cancel);
                }
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        CircleImageView head;
        TextView name, info, rate, cancel;
    }
}
