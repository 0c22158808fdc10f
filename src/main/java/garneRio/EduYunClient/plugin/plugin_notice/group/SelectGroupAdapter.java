/*
 * Binds groups and their members to an expandable list and handles taps that choose whole groups
 * or single members. Choices live in a uid set shared by reference with the owning screen. After
 * each tap, updateGroupSelect has every group recompute its state from that set, then the optional
 * listener is told and the list redraws. A group row shows a check image, an expand arrow when the
 * group has members, and a chosen count when it is partly chosen.
 */
package garneRio.EduYunClient.plugin.plugin_notice.group;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;

public class SelectGroupAdapter extends BaseExpandableListAdapter {
    /**
     * The same list object the screen fills and reorders. The adapter reads it on every call and
     * does not copy it.
     */
    private final List<SelectGroupBean> mList;
    private Context mContext;
    /**
     * Shared uid set; changes made here are seen by the screen that passed it.
     */
    private Set<Long> mSelectSet;
    /**
     * May be null, as on the search screen.
     */
    private onSelectGroupItemListener mListener;

    SelectGroupAdapter(ExpandableListView listView, List<SelectGroupBean> list, HashSet<Long> selectSet, onSelectGroupItemListener listener) {
        this.mContext = listView.getContext();
        this.mList = list;
        this.mSelectSet = selectSet;
        mListener = listener;
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                boolean handled = false;
                SelectGroupBean group = mList.get(groupPosition);
                // A group with no members cannot expand, so tapping its row toggles it and
                // consumes the tap. For other groups false is returned, letting the list expand or
                // collapse.
                if (group.mPersions.size() == 0) {
                    clickGroup(group);
                    handled = true;
                }
                return handled;
            }
        });
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                SelectGroupBean group = mList.get(groupPosition);
                PersonData person = group.mPersions.get(childPosition);
                long uid = person.uid;
                // Toggles one uid. Every group is then rechecked, because the same uid may sit in
                // several groups and each of them can change.
                if (mSelectSet.contains(uid)) {
                    mSelectSet.remove(uid);
                } else {
                    mSelectSet.add(uid);
                }
                updateGroupSelect();
                if (mListener != null)
                    mListener.onSelectGroupItem();
                notifyDataSetChanged();
                return true;
            }
        });
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which shift when the list is sorted or filtered, so they are not
        // stable.
        return false;
    }

    @Override
    public int getGroupCount() {
        return mList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mList.get(groupPosition).mPersions.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mList.get(groupPosition).mPersions.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    void updateGroupSelect() {
        for (SelectGroupBean groupBean : mList) {
            groupBean.checkSelect(mSelectSet);
        }
    }

    private void clickGroup(SelectGroupBean group) {
        // A wholly chosen group is cleared; an empty or partly chosen one is chosen whole.
        if (group.isSelect()) {
            group.clearSelect(mSelectSet);
        } else {
            group.selectAll(mSelectSet);
        }
        updateGroupSelect();
        if (mListener != null)
            mListener.onSelectGroupItem();
        notifyDataSetChanged();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder = null;
        if (convertView == null) {
            holder = new GroupViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_select_group, parent, false);
            holder.imageView = convertView.findViewById(R.id.iv_select);
            holder.textView = convertView.findViewById(R.id.tv_group_name);
            holder.arrow = convertView.findViewById(R.id.iv_show_arrow);
            convertView.setTag(holder);
            // The listener is attached once per inflated row. It reads its bean from the tag set
            // at each bind, so a recycled row acts on its current group.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object tag = v.getTag();
                    if (tag instanceof SelectGroupBean)
                        clickGroup((SelectGroupBean) tag);
                }
            });
        } else {
            holder = (SelectGroupAdapter.GroupViewHolder) convertView.getTag();
        }
        SelectGroupBean bean = mList.get(groupPosition);
        holder.imageView.setTag(bean);
        // Empty groups get no arrow, matching the row tap that toggles them instead of expanding.
        if (bean.mPersions.size() == 0) {
            holder.arrow.setVisibility(View.GONE);
        } else {
            holder.arrow.setVisibility(View.VISIBLE);
            if (isExpanded) {
                holder.arrow.setImageResource(R.drawable.close_group);
            } else {
                holder.arrow.setImageResource(R.drawable.open_group);
            }
        }
        if (bean.isSelect()) {
            holder.imageView.setSelected(true);
            holder.textView.setText(bean.mGroup.name);
        } else {
            holder.imageView.setSelected(false);
            int selectCount = bean.selectCount;
            if (selectCount > 0) {
                // Partly chosen label, e.g. Math with 3 of 10 members chosen gives "Math(3/10)".
                String text = String.format("%s(%s/%s)", bean.mGroup.name, String.valueOf(selectCount), String.valueOf(bean.mPersions.size()));
                SpannableStringBuilder spannableString = new SpannableStringBuilder(text);
                // 只给已选数量着色
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ffa500")), text.lastIndexOf("(") + 1, text.lastIndexOf("/"), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                holder.textView.setText(spannableString);
            } else {
                holder.textView.setText(bean.mGroup.name);
            }
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Member rows reuse GroupViewHolder and leave arrow null.
        GroupViewHolder holder = null;
        if (convertView == null) {
            holder = new GroupViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_publish_select_group_item, parent, false);
            holder.imageView = convertView.findViewById(R.id.publish_select_group_item_image);
            holder.textView = convertView.findViewById(R.id.publish_select_group_item_text);
            convertView.setTag(holder);
        } else {
            holder = (SelectGroupAdapter.GroupViewHolder) convertView.getTag();
        }
        PersonData bean = mList.get(groupPosition).mPersions.get(childPosition);
        // Shows real_name, falling back to nick_name when it is empty. The check state comes from
        // the shared set, not from the bean.
        holder.textView.setText(TextUtils.isEmpty(bean.real_name) ? bean.nick_name : bean.real_name);
        holder.imageView.setSelected(mSelectSet.contains(bean.uid));
        return convertView;
    }

    class GroupViewHolder {
        public ImageView imageView;
        public TextView textView;
        public ImageView arrow;
    }

}
