/*
 * Fills a ListView with one row per StatisticsSingleNameBean, showing real_name, optionally
 * child_real_name, and a status button. getView reuses rows through a ViewHolder kept as the view
 * tag. Every branch resets the button's text, colour, background and click handler, so a recycled
 * row keeps nothing from the bean it showed before. Clicks on the remind button go to the
 * onClickRemindListener given at construction.
 */
package garneRio.EduYunClient.plugin.plugin_notice.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.entity.StatisticsSingleNameBean;
import garneRio.EduYunClient.plugin.plugin_notice.onClickRemindListener;

/**
 * Binds one row per StatisticsSingleNameBean. The button's text, colour and click handler
 * depend on status and cou.
 */
public class StatisticeListAdapter extends BaseAdapter {
    private Context context;
    private final List<StatisticsSingleNameBean> statisticeList;
    private onClickRemindListener remindListener;
    /**
     * Fixed at construction; when false the child-name view is set to GONE so it takes no space in
     * the row.
     */
    private boolean ShowChildName;

    public StatisticeListAdapter(Context context, List<StatisticsSingleNameBean> statisticeList, onClickRemindListener remindListener) {
        // The child-name column stays hidden with this constructor.
        this(context, statisticeList, remindListener, false);
    }

    public StatisticeListAdapter(Context context, List<StatisticsSingleNameBean> statisticeList, onClickRemindListener remindListener, boolean showChildName) {
        this.context = context;
        this.statisticeList = statisticeList;
        this.remindListener = remindListener;
        ShowChildName = showChildName;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView is never asked for a row.
        return statisticeList == null ? 0 : statisticeList.size();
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
    public View getView(int position, View convertView, ViewGroup p) {
        ViewHolder vh;
        // Only a freshly inflated row looks up its three TextViews; a reused row takes them from
        // its tag.
        if (convertView == null) {
            vh = new ViewHolder();
            // Passing the parent with attachToRoot false lets the row layout's params apply
            // without the view being added to the parent here.
            convertView = LayoutInflater.from(context).inflate(R.layout.statistics_fragment_teach_list_layout, p, false);
            vh.Name = (TextView) convertView.findViewById(R.id.StatisticsAct_Teach_List_Name);
            vh.Btn = (TextView) convertView.findViewById(R.id.StatisticsAct_Teach_List_Btn);
            vh.childName = (TextView) convertView.findViewById(R.id.StatisticsAct_Teach_List_ChildName);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        final StatisticsSingleNameBean bean = statisticeList.get(position);
        vh.Name.setText(bean.real_name);
        if (ShowChildName) {
            vh.childName.setVisibility(View.VISIBLE);
            vh.childName.setText(bean.child_real_name);
        } else {
            vh.childName.setVisibility(View.GONE);
        }
        // With status 0 and cou 3 the button is the orange, clickable remind button; with status 0
        // and cou 5 or more it is a black unread label with no handler; with any other status it
        // is a black have-seen label.
        if (bean.status == 0) {
            if (bean.cou >= 5) {
                vh.Btn.setText(R.string.str_unread);
                vh.Btn.setTextColor(Color.BLACK);
                vh.Btn.setBackgroundResource(R.drawable.defaut_btn_bg);
                vh.Btn.setOnClickListener(null);
            } else {
                vh.Btn.setText(R.string.str_remind_see);
                vh.Btn.setTextColor(Color.WHITE);
                vh.Btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is read at click time, so a null listener leaves the button
                        // inert instead of throwing.
                        if (remindListener != null) {
                            remindListener.onClickRemind(bean);
                        }
                    }
                });
                vh.Btn.setBackgroundResource(R.drawable.orange_btn_bg);
            }
        } else {
            vh.Btn.setText(R.string.str_have_see);
            vh.Btn.setOnClickListener(null);
            vh.Btn.setTextColor(Color.BLACK);
            vh.Btn.setBackgroundColor(0);//透明
        }


        return convertView;

    }

    /**
     * Keeps a row's views so findViewById runs once per inflated row.
     */
    private static class ViewHolder {
        private TextView Name;
        private TextView Btn;
        private TextView childName;
    }

}
