/*
 * Renders each ChildBean as a row with avatar, name, gender and birth date, and id, reading
 * directly from the activity's childBeans list. In tab mode, each row shows a checkbox and the
 * adapter keeps one selected position, written by setSelectedChild and read by getSelectedLove.
 * Otherwise, rows show an arrow instead. The selection is stored as a position, not a bean, so
 * after the list changes it points at whatever row now sits there.
 */
package garneRio.EduYunClient.plugin.plugin_device.child;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.bean.ChildBean;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.util.MyDateUtils;
import garneRio.EduYunClient.view.CircleImageView;

/**
 * 设备关爱人
 */
class ChildrenAdapter extends BaseAdapter {
    private ChildrenActivity mActivity;

    /**
     * This is the activity's list object itself; changes made there show once notifyDataSetChanged
     * runs.
     */
    private final List<ChildBean> childBeens;
    private boolean isTab = false;
    private Drawable avatarD;
    /**
     * -1 means no selection; getSelectedLove treats any out-of-range value the same way.
     */
    private int selectIndex = -1;
    /**
     * Secondary text (real name, gender and birth line, id) is drawn at 0.85 of the view's text
     * size.
     */
    private static final float RELATIVE_SIZE = 0.85f;

    ChildrenAdapter(ChildrenActivity activity, List<ChildBean> beans, boolean tab) {
        mActivity = activity;
        isTab = tab;
        childBeens = beans;
        Resources resources = activity.getResources();
        avatarD = resources.getDrawable(R.drawable.care_default_head);
    }

    @Override
    public int getCount() {
        return childBeens.size();
    }

    @Override
    public ChildBean getItem(int arg0) {
        return childBeens.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int arg0, View arg1, ViewGroup arg2) {
        final ChildrenAdapter.ViewHolder holder;
        View view = arg1;
        if (view == null) {
            holder = new ChildrenAdapter.ViewHolder();
            view = LayoutInflater.from(mActivity).inflate(
                    R.layout.view_love_list_device, arg2, false);
            holder.nameText = (TextView) view.findViewById(R.id.love_name);
            holder.tabImg = (ImageView) view
                    .findViewById(R.id.love_tab_image);
            holder.arrow = (ImageView) view.findViewById(R.id.love_arrow);
            holder.loveImg = (CircleImageView) view
                    .findViewById(R.id.love_img);
            holder.birthText = (TextView) view
                    .findViewById(R.id.love_gender_birth);
            holder.idText = (TextView) view.findViewById(R.id.love_id);
            holder.divider = view.findViewById(R.id.item_divider);
            holder.line_top = view.findViewById(R.id.item_line_top);

            // Set only when a row is inflated, because isTab is fixed for the adapter's life and
            // recycled rows already carry the right state.
            if (isTab) {
                holder.tabImg.setVisibility(View.VISIBLE);
                holder.arrow.setVisibility(View.GONE);
            } else {
                holder.tabImg.setVisibility(View.GONE);
                holder.arrow.setVisibility(View.VISIBLE);
            }

            view.setTag(holder);
        } else {
            holder = (ChildrenAdapter.ViewHolder) view.getTag();
        }
        //item的第一个和最后一个条目需要单独处理
        holder.index = arg0;
        //单独处理第一个条目
        if (arg0 == 0) {
            // line_top shows only on the first row and divider is hidden only on the last, so
            // recycled views are reset in both directions; a single row gets both.
            if (holder.line_top.getVisibility() != View.VISIBLE) {
                holder.line_top.setVisibility(View.VISIBLE);
            }
        } else {
            if (holder.line_top.getVisibility() != View.GONE) {
                holder.line_top.setVisibility(View.GONE);
            }
        }
        if (arg0 == getCount() - 1) {
            if (holder.divider.getVisibility() != View.GONE) {
                holder.divider.setVisibility(View.GONE);
            }
        } else {
            if (holder.divider.getVisibility() != View.VISIBLE) {
                holder.divider.setVisibility(View.VISIBLE);
            }
        }
        //设置关爱人信息
        ChildBean bean = getItem(arg0);
        SpannableStringBuilder nameBuilder = new SpannableStringBuilder(bean.nick_name);
        // Example: nick_name "x" and real_name "ab" give "x  (ab)", length 7. len is 2+2=4, so the
        // span covers 3 to 7: the part in parentheses, but not the two spaces.
        if (!TextUtils.isEmpty(bean.real_name)) {//关爱人真实姓名
            nameBuilder.append("  ").append('(').append(bean.real_name).append(')');
            int len = bean.real_name.length() + 2;
            int end = nameBuilder.length();
            nameBuilder.setSpan(new RelativeSizeSpan(RELATIVE_SIZE), end - len, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        holder.nameText.setText(nameBuilder);
        nameBuilder.clear();

        //性别生日
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // Only gender 0 and 1 produce text. With any other value and no birth date, builder stays
        // empty and the whole line is hidden.
        switch (bean.gender) {
            case 0:
                builder.append(mActivity.getString(R.string.str_gender_woman)).append("  ");
                break;
            case 1:
                builder.append(mActivity.getString(R.string.str_gender_man)).append("  ");
                break;
        }
        Date birth = bean.getBirth();
        if (birth != null) {
            builder.append(MyDateUtils.formatDate(birth));
        }
        if (builder.length() > 0) {
            builder.setSpan(new RelativeSizeSpan(RELATIVE_SIZE), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.birthText.setText(builder);
            holder.birthText.setVisibility(View.VISIBLE);
        } else
            holder.birthText.setVisibility(View.GONE);
        SpannableString id = new SpannableString(mActivity.getString(R.string.app_id_c, bean.uid_child));
        id.setSpan(new RelativeSizeSpan(RELATIVE_SIZE), 0, id.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.idText.setText(id);

        if (isTab) {
            // The checkbox image is reset on every bind, since recycled views may still show
            // another row's state.
            if (selectIndex == arg0)
                holder.tabImg.setImageResource(R.drawable.checkbox_1_on);
            else
                holder.tabImg.setImageResource(R.drawable.checkbox_1_off);
        }
        // avatarD, loaded once in the constructor, is given as the default drawable for the
        // thumbnail.
        FileCacheForImage.setImageUrl(holder.loveImg, bean.img_thumbnail, avatarD);
        return view;
    }

    void setSelectedChild(int index) {
        selectIndex = index;
        // Rebinds every visible row, so the old checkbox clears and the new one turns on.
        notifyDataSetChanged();
    }

    ChildBean getSelectedLove() {
        if (selectIndex >= 0 && selectIndex < childBeens.size()) {
            return childBeens.get(selectIndex);
        } else
            return null;
    }

    private static class ViewHolder {
        TextView nameText, birthText, idText;
        CircleImageView loveImg;
        View divider, line_top;
        ImageView tabImg, arrow;
        int index;
    }

}
