/*
 * Lists child entries for selection in ClassUserEnterBindChildActivity. setChildListInfo supplies
 * ChildBean items. getView shows each child's avatar, nick name and real name, with a checkbox
 * reflecting the bean's bChosed flag. Tapping the select panel flips bChosed on the bean itself
 * and redraws, so selection state lives in the beans and can be read back from the list. Tapping
 * the detail area hands the bean to goBindChild.
 */
package garneRio.EduYunClient.plugin.plugin_class.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassUserEnterBindChildActivity;
import garneRio.EduYunClient.support.bean.ChildBean;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.view.CircleImageView;

public class ClassUserEnterBindChildAdapter extends BaseAdapter {
    private Context context;
    private ClassUserEnterBindChildActivity mActivity;
    private List<ChildBean> list;
    private Drawable drawable;

    public ClassUserEnterBindChildAdapter(ClassUserEnterBindChildActivity activity) {
        this.context = activity;
        this.mActivity = activity;
        // One default avatar drawable is loaded here and passed to every avatar load.
        drawable = activity.getResources().getDrawable(R.drawable.defaulthead);
    }

    /**
     * Stores the list without notifyDataSetChanged, so the caller must trigger a refresh for it to
     * show.
     */
    public void setChildListInfo(List<ChildBean> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public ChildBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    class ViewHolder {
        TextView childName, realName;
        CircleImageView childAvatar;
        CheckBox selectedSign;
        LinearLayout selectPanel;
        RelativeLayout detail;
        View padding;
        View divider;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_class_bind_child, parent, false);
            holder = new ViewHolder();
            holder.childName = (TextView) convertView.findViewById(R.id.item_class_bind_child_name);
            holder.childAvatar = (CircleImageView) convertView.findViewById(R.id.item_class_bind_child_avatar);
            holder.selectedSign = (CheckBox) convertView.findViewById(R.id.item_class_bind_child_selected_sign);
            holder.selectPanel = (LinearLayout) convertView.findViewById(R.id.item_class_bind_child_select_panel);
            holder.detail = (RelativeLayout) convertView.findViewById(R.id.item_class_bind_child_detail);
            holder.padding = convertView.findViewById(R.id.class_child_divider_padding);
            holder.divider = convertView.findViewById(R.id.class_child_divider_nopadding);
            holder.realName = (TextView) convertView.findViewById(R.id.item_class_bind_child_real_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Only the last row gets the full-width divider; every other row uses the indented one.
        if (getCount() == position + 1) {
            holder.padding.setVisibility(View.GONE);
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.padding.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.GONE);

        }

        final ChildBean entity = getItem(position);
        FileCacheForImage.setImageUrl(holder.childAvatar, entity.img_thumbnail, drawable);
        holder.childName.setText(mActivity.getString(R.string.str_nick_name_c, entity.nick_name));
        // Setting null stops a recycled view from keeping the previous child's real name.
        if (TextUtils.isEmpty(entity.real_name)) {
            holder.realName.setText(null);
        } else {
            holder.realName.setText(mActivity.getString(R.string.str_real_name_c, entity.real_name));
        }
        // The listener looks the bean up by position at click time, toggles bChosed and redraws,
        // so the checkbox is rebound from the new flag. When the child has no real name, a tip is
        // shown as well, but the toggle still happens.
        holder.selectPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChildBean entity = getItem(position);
                entity.bChosed = !entity.bChosed;
                if (StringFormatUtil.isStringEmpty(entity.real_name)) {
                    HostImpl.getHostInterface(context).showMessage(R.string.tips_child_name_can_not_modify);
                }
                ClassUserEnterBindChildAdapter.this.notifyDataSetChanged();
            }
        });
        // The checkbox is set from bChosed on every bind, so the bean's flag decides what it
        // shows.
        holder.selectedSign.setChecked(entity.bChosed);
        // Detail taps pass the bean captured at bind time to goBindChild.
        holder.detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.goBindChild(1, entity);
            }
        });
        return convertView;
    }
}
