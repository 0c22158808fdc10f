/*
 * Shows the user's course orders (MyOrderResultEntity) as activity_myorder_listitem rows, each
 * with a tagged course name, a date and a total. Data arrives through setInfoList, which replaces
 * the list and refreshes; before that, getCount returns zero. getView picks the title icon from
 * operate_status and order_status, takes the date from the order time or the pay time, and formats
 * the total as points or money depending on is_score_course.
 */
package garneRio.EduYunClient.plugin.plugin_live.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.entity.MyOrderResultEntity;
import garneRio.EduYunClient.support.util.MyTextUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.util.MyDateUtils;

/**
 * 我购买的课程的订单适配器
 */

public class MyOrderAdapter extends BaseAdapter {

    LayoutInflater inflater;
    Context context;
    List<MyOrderResultEntity> infoList;
    /**
     * This field is rebuilt on every getView call before it is rendered, and it carries no meaning
     * between rows.
     */
    String orderTitle;

    public MyOrderAdapter(Context mContext){
        this.context = mContext;
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * A null list is accepted, and getCount treats it as empty.
     */
    public void setInfoList(List<MyOrderResultEntity> infoList) {
        this.infoList = infoList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (infoList == null) ? 0 : infoList.size();
    }

    @Override
    public Object getItem(int position) {
        return infoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // Inflating with the parent and false gives the row the parent's layout params without
            // attaching it, because the list view adds the row itself.
            convertView = inflater.inflate(R.layout.activity_myorder_listitem, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tv_orderName = convertView.findViewById(R.id.tv_orderName);
            viewHolder.tv_detailsinfo = convertView.findViewById(R.id.tv_detailsinfo);
            viewHolder.tv_money = convertView.findViewById(R.id.tv_money);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        MyOrderResultEntity bean = infoList.get(position);
        //课程标签
        if (bean.operate_status != 1) {
            // When operate_status is not 1, order_status 0 gets the unpaid icon, 1 gets the bought
            // icon, and any other value gets the expired icon. When operate_status is 1, the row
            // always gets the expired icon.
            if (bean.order_status == 0) { //未付款
                // The icon's resource id goes into img src for Utility.ImageGetter. The course
                // name is HTML-encoded so its characters are not read as markup.
                orderTitle = "<img src=\"" +  R.drawable.icon_corner_unpay + "\" /> " + TextUtils.htmlEncode(String.valueOf(bean.course_name));
            } else if (bean.order_status == 1) { //购买成功
                orderTitle = "<img src=\"" +  R.drawable.icon_corner_buy_success + "\" /> " + TextUtils.htmlEncode(String.valueOf(bean.course_name));
            } else { //已失效
                orderTitle = "<img src=\"" + R.drawable.corner_expired + "\" /> " + TextUtils.htmlEncode(String.valueOf(bean.course_name));
            }
        } else {
            orderTitle = "<img src=\"" + R.drawable.corner_expired + "\" /> " + TextUtils.htmlEncode(String.valueOf(bean.course_name));
        }
        viewHolder.tv_orderName.setText(Html.fromHtml(orderTitle, Utility.ImageGetter(context), null));

        //购买时间
        Date date;
        // Unpaid orders show order_time, and every other status shows pay_time. Both are parsed by
        // StringFormatUtil.getDate before formatDateTime5 formats them.
        if (bean.order_status == 0) { //0未付款
            date = StringFormatUtil.getDate(bean.order_time);
        } else { //已支付
            date = StringFormatUtil.getDate(infoList.get(position).pay_time);
        }
        viewHolder.tv_detailsinfo.setText(MyDateUtils.formatDateTime5(context, date));

        boolean isScoreCourse = bean.is_score_course != 0;
        //当前订单总金额
        if (isScoreCourse) {
            // Point totals are truncated by the int cast, so 120.9 shows as 120. Money totals keep
            // two decimals via double2TwoDecimal.
            viewHolder.tv_money.setText(context.getString(R.string.count_s_score, String.valueOf((int) bean.order_total)));
        } else {
            viewHolder.tv_money.setText(context.getString(R.string.str_char_money_sign_with_count, MyTextUtil.double2TwoDecimal(bean.order_total)));
        }
        return convertView;
    }

    class ViewHolder {
        TextView tv_orderName;
        TextView tv_detailsinfo;
        TextView tv_money;
    }
}
