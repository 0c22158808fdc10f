/*
 * Shows the statistics name list, one row per StatisticsSingleNameBean, with the person's name, an
 * optional child name and a status button. When getView draws a row whose status is 0 and whose
 * cou is below 5, it makes the button an active remind button. Clicking it calls remindRequest,
 * which sends the bean's fields over the host's TCP interface. The reply then writes status and
 * cou back into that same bean and calls notifyDataSetChanged, so the row is drawn again from the
 * changed data. The list is kept by reference, and every getView reads it, so the caller and the
 * adapter share it.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.entity.StatisticsSingleNameBean;
import garneRio.EduYunClient.support.impl.HostImpl;

// 统计详情
public class StatisticsTeacherListAdapter extends BaseAdapter {
    private ArrayList<StatisticsSingleNameBean> teacherInfoList;
    private Activity activity;
    /**
     * Only the three-argument constructor sets this; the two-argument constructor leaves it false,
     * so the child name row is hidden.
     */
    private boolean ShowChildName;
    public StatisticsTeacherListAdapter(Activity activity, ArrayList<StatisticsSingleNameBean> teacherInfoList) {
        this.activity = activity;
        this.teacherInfoList = teacherInfoList;
    }

    public StatisticsTeacherListAdapter(Activity activity, ArrayList<StatisticsSingleNameBean> teacherInfoList, boolean showChildName) {
        this.activity = activity;
        this.teacherInfoList = teacherInfoList;
        ShowChildName = showChildName;
    }

    @Override
    public int getCount() {
        // A null list counts as an empty list instead of causing a crash.
        return teacherInfoList == null ? 0 : teacherInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new view gets a ViewHolder stored as its tag, and a recycled view reuses it, so
        // findViewById runs only when a row is first inflated.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.statistics_fragment_teach_list_layout, parent, false);
            holder.Name = (TextView) convertView.findViewById(R.id.StatisticsAct_Teach_List_Name);
            holder.Btn = (TextView) convertView.findViewById(R.id.StatisticsAct_Teach_List_Btn);
            holder.childName = (TextView) convertView.findViewById(R.id.StatisticsAct_Teach_List_ChildName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final StatisticsSingleNameBean bean = teacherInfoList.get(position);
        holder.Name.setText(bean.real_name);
        // Both branches set visibility because a recycled view keeps whatever the row before it
        // had.
        if (ShowChildName) {
            holder.childName.setVisibility(View.VISIBLE);
            holder.childName.setText(bean.child_real_name);
        } else {
            holder.childName.setVisibility(View.GONE);
        }
        if (bean.status == 0) { // 0 未查看
            // With cou at 4 the row offers a reminder, and with cou at 5 it shows the unread
            // label. The listener is cleared here because a recycled view may still hold the
            // listener of an earlier row.
            if (bean.cou >= 5) { // 超出5次
                holder.Btn.setText(R.string.str_unread);
                holder.Btn.setTextColor(Color.BLACK);
                holder.Btn.setBackgroundResource(R.drawable.defaut_btn_bg);
                holder.Btn.setOnClickListener(null);
            } else { // 未超出
                holder.Btn.setText(R.string.str_remind_see);
                holder.Btn.setTextColor(Color.WHITE);
                holder.Btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With class_ids "12", split gives one part and "12" is sent. With "12,15"
                        // there are two parts, so "0" is kept. An empty string splits to one empty
                        // part, so "" is sent.
                        String[] s = bean.class_ids.split(",");
                        String classId = "0";
                        if (s.length == 1) {    // 只有一个班级时直接传递classid
                            classId = s[0];
                        }
                        remindRequest(bean, classId);
                    }
                });
                holder.Btn.setBackgroundResource(R.drawable.orange_btn_bg);
            }
        } else {
            holder.Btn.setText(R.string.str_have_see);
            holder.Btn.setTextColor(Color.BLACK);
            // Colour 0 is fully transparent ARGB, so the button loses its background.
            holder.Btn.setBackgroundColor(0);
            holder.Btn.setOnClickListener(null);
        }
        return convertView;
    }

    /**
     * If putting a field throws, the error is only printed and the request still goes out with the
     * fields put before it.
     */
    private void remindRequest(final StatisticsSingleNameBean bean, String classid) {
        JSONObject object = new JSONObject();
        try {
            object.put("uid", bean.uid_get);
            object.put("user_type", bean.get_type);
            object.put("uid_child", bean.uid_child);
            object.put("class_id", classid);
            object.put("school_id", bean.school_id);    // 学校id
            object.put("mes_send_id", bean.mes_send_id);    // 消息来源id
            object.put("message_type_id", bean.message_type_id);    // 消息类型
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply comes back to onResult. For example, a bean with cou 4 that gets res 1 moves
        // to cou 5, and after the redraw its row shows the unread label with no click action.
        HostImpl.getHostInterface(activity).startTcp(activity, 21, 10, object.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                String msg = result.getContent();
                if (result.isSuccessed()) {
                    try {
                        JSONObject object = new JSONObject(msg);
                        int res = object.optInt("res");
                        // Status is taken from the reply before res is checked, so a reply with no
                        // status resets it to 0 (not viewed).
                        bean.status = object.optInt("status");
                        switch (res) {
                            case 1:
                                showMessage(activity.getString(R.string.tips_remind_success));
                                bean.cou++;
                                break;
                            case 2:
                                showMessage(activity.getString(R.string.tips_remind_times_out));
                                bean.cou++;
                                break;
                            default:
                                showMessage(activity.getString(R.string.tips_remind_fail));
                                break;
                        }
                        notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // On failure the reply's own content is shown as the message.
                    showMessage(msg);
                }
            }
        });
    }

    private void showMessage(String msg) {
        HostImpl.getHostInterface(activity).showMessage(msg);
    }

    class ViewHolder {
        TextView Name, Btn;
        TextView childName;
    }
}
