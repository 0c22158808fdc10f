/*
 * Binds a list of signing records (EducationSpResult) into item_auth_four rows, each showing a
 * description, a validity period and a failure icon. getView builds the period text from the
 * record's begin and end strings, either parsed and reformatted as dates or shown as they are. The
 * list passed in is kept by reference and read on every getCount and getView call.
 */
package garneRio.EduYunClient.plugin.plugin_live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.db.certification.EducationSpResult;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.util.MyDateUtils;

/**
 * 签约信息adapter
 */

public class AuthFourAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Kept exactly as given and must not be null, because getCount and getItem use it without a
     * check.
     */
    private List<EducationSpResult> list;

    public AuthFourAdapter(Context mContext, List<EducationSpResult> list) {
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
        this.list = list;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FourViewHolder holder;
        // Views are looked up once per inflated row and cached in the row's tag, so a recycled row
        // skips findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_auth_four, null);
            holder = new FourViewHolder();
            holder.mTv_period = convertView.findViewById(R.id.teach_tv_period);
            holder.mTv_teacher = convertView.findViewById(R.id.teacher_tv);
            holder.iv_fail = convertView.findViewById(R.id.iv_fail);  //签约审核未通过，才显示为fail状态
            convertView.setTag(holder);
        } else {
            holder = (FourViewHolder) convertView.getTag();
        }

        EducationSpResult bean = (EducationSpResult) getItem(position);
        // The record's desc goes into the view named teacher_tv.
        holder.mTv_teacher.setText(bean.desc);

        // A begin value containing "T" is treated as a date-time string: both ends are parsed with
        // StringFormatUtil.getDate and reformatted with formatDate6. Any other begin value, and
        // its end, go into the text unchanged.
        if (bean.begin.contains("T")) {
            String startTime = MyDateUtils.formatDate6(StringFormatUtil.getDate(bean.begin));
            String endTime = MyDateUtils.formatDate6(StringFormatUtil.getDate(bean.end));
            // An end whose formatted text contains "9999" is shown as open-ended, with only the
            // start passed to sometime_up_to_now.
            if (endTime.contains("9999")) { //至今
                holder.mTv_period.setText(mContext.getString(R.string.sometime_up_to_now, startTime));
            } else {
                holder.mTv_period.setText(mContext.getString(R.string.from_some_to_some, startTime, endTime));
            }
        } else {
            // This is the same open-ended rule, but it is checked on the raw end string because no
            // parsing happened in this branch.
            if (bean.end.contains("9999")) {
                holder.mTv_period.setText(mContext.getResources().getString(R.string.sometime_up_to_now, bean.begin));
            } else {
                holder.mTv_period.setText(mContext.getResources().getString(R.string.from_some_to_some, bean.begin, bean.end));
            }
        }

        //审核未通过显示状态
        if(bean.audit_status==2){
            // Visibility is set in both branches, so a recycled row never keeps the icon from an
            // earlier record.
            holder.iv_fail.setVisibility(View.VISIBLE);
        }else{
            holder.iv_fail.setVisibility(View.GONE);
        }
        return convertView;
    }

    private static class FourViewHolder {
        private TextView mTv_period, mTv_teacher;
        private ImageView iv_fail;
    }
}
