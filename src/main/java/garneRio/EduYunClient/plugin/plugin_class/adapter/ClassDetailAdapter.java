/*
 * Binds class member rows and pinned section headers for a PinnedSectionListView inside
 * ClassDetailActivity. setInfoList supplies the ordered entities and setCloseness supplies a
 * uid-to-percentage map. getView reads both to choose each row's divider style, display name, role
 * badge, closeness text and avatar. Taps on the row panel and on the sign icon are routed back to
 * the activity with the entity captured at bind time. getItemViewType exposes each entity's type,
 * so section rows are recycled separately from member rows and can be pinned.
 */
package garneRio.EduYunClient.plugin.plugin_class.adapter;

import android.graphics.drawable.Drawable;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_class.entity.ClassDetailEntity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassDetailActivity;
import garneRio.EduYunClient.plugin.plugin_class.view.PinnedSectionListView;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.StringFormatUtil;

public class ClassDetailAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
    private ClassDetailActivity activity;
    private List<ClassDetailEntity> infoList;
    private LayoutInflater inflater;
    /**
     * Closeness percentages keyed by member uid; while this is null, identity-3 rows show 0%.
     */
    private LongSparseArray<Integer> Closenesses;
    private int classid;

    public ClassDetailAdapter(ClassDetailActivity activity, int classid) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        this.classid = classid;
    }

    /**
     * Keeps the caller's list by reference and redraws; later changes to that list need another
     * notifyDataSetChanged.
     */
    public void setInfoList(List<ClassDetailEntity> infoList) {
        this.infoList = infoList;
        notifyDataSetChanged();
    }

    /**
     * Only stores the map without notifying, so new values appear on the next bind or refresh.
     */
    public void setCloseness(LongSparseArray<Integer> Closeness) {
        this.Closenesses = Closeness;
    }

    @Override
    public int getCount() {
        return infoList == null ? 0 : infoList.size();
    }

    @Override
    public Object getItem(int i) {

        // Throws if infoList is null; ListView only asks for positions below getCount, which is 0
        // in that case.
        return infoList.get(i);
    }

    class ViewHolder {
        TextView name, childrenName, post, intimacy;
        ImageView avatar, intimacySign;
        RelativeLayout section, item;
        View divider, padding, top;
        LinearLayout clickPanel;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup viewGroup) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_class_detail, viewGroup, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.item_class_detail_name);
            holder.childrenName = (TextView) convertView.findViewById(R.id.item_class_detail_children_name);
            holder.post = (TextView) convertView.findViewById(R.id.item_class_detail_post);
            holder.avatar = (ImageView) convertView.findViewById(R.id.item_class_detail_avatar);
            holder.intimacySign = (ImageView) convertView.findViewById(R.id.item_class_detail_intimacy_sign);
            holder.intimacy = (TextView) convertView.findViewById(R.id.item_class_detail_intimacy_percent);
            holder.clickPanel = (LinearLayout) convertView.findViewById(R.id.class_detail_click_panel);
            holder.section = (RelativeLayout) convertView.findViewById(R.id.class_detail_section);
            holder.item = (RelativeLayout) convertView.findViewById(R.id.class_detail_item);
            holder.divider = convertView.findViewById(R.id.class_detail_divider_nopadding);
            holder.padding = convertView.findViewById(R.id.class_detail_divider_padding);
            holder.top = convertView.findViewById(R.id.class_detail_divider_nopadding_top);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ClassDetailEntity entity = (ClassDetailEntity) getItem(index);
        // Divider choice: the last row gets the full-width divider, and so does a row whose
        // identity is not 3 when the next row's identity is 3; all others get the indented one.
        // Example with identities [0, 1, 3, 3]: row 0 is indented, row 1 is full (next is 3), row
        // 2 is indented, and row 3 is full (last).
        if (getCount() == index + 1) {
            holder.padding.setVisibility(View.GONE); //最后一个使用无缩进分割线
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            if (entity.user_identity != 3) {
                ClassDetailEntity entityAfter = (ClassDetailEntity) getItem(index + 1);
                if (entityAfter.user_identity == 3) {
                    holder.padding.setVisibility(View.GONE);
                    holder.divider.setVisibility(View.VISIBLE);
                } else {
                    holder.padding.setVisibility(View.VISIBLE);
                    holder.divider.setVisibility(View.GONE);
                }
            } else {
                holder.padding.setVisibility(View.VISIBLE);
                holder.divider.setVisibility(View.GONE);
            }
        }
        if (entity.type == ClassDetailEntity.SECTION) { //分组标题
            holder.item.setVisibility(View.GONE);
            holder.section.setVisibility(View.VISIBLE);
        } else {
            // Name fallback order is group name, then mark name (skipped on the signed-in user's
            // own row), real name, nick name, and finally the uid as text. Example: on the user's
            // own row, an empty groupName and realName with a nickName set shows the nickName even
            // if a markName exists.
            String name = entity.groupName;
            if (StringFormatUtil.isStringEmpty(name) && entity.uid != BaseData.getInstance(activity).uid) {
                name = entity.markName;
            }
            if (StringFormatUtil.isStringEmpty(name)) {
                name = entity.realName;
            }
            if (StringFormatUtil.isStringEmpty(name)) {
                name = entity.nickName;
            }
            if (StringFormatUtil.isStringEmpty(name)) {
                name = "" + entity.uid;
            }
            holder.name.setText(name);
            boolean hideSign = false;
            // The top divider appears only above the first row. There the sign is hidden when the
            // list has one row or when the next row has identity 3.
            if (index == 0) {
                holder.top.setVisibility(View.VISIBLE);
                if (getCount() == 1) {
                    hideSign = true;
                } else {
                    ClassDetailEntity entityAfter = (ClassDetailEntity) getItem(index + 1);
                    if (entityAfter.user_identity == 3) { //只有一个教师角色
                        hideSign = true;
                    }
                }

            } else {
                holder.top.setVisibility(View.GONE);
            }
            // Identities 0, 1 and 2 show a badge with its own text and background. Identity 3
            // shows the child name and the closeness instead, and 4 shows neither. A value outside
            // 0 to 4 matches no case and leaves these views as they were last bound.
            switch (entity.user_identity) {
                case 0:
                    holder.post.setVisibility(View.VISIBLE);
                    holder.post.setText(R.string.str_creator);
                    holder.post.setBackgroundResource(R.drawable.shape_class_member_manager_yellow);
                    holder.childrenName.setVisibility(View.GONE);
                    holder.intimacy.setVisibility(View.GONE);
                    holder.intimacySign.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    holder.post.setVisibility(View.VISIBLE);
                    holder.post.setText(R.string.str_first_admin);
                    holder.post.setBackgroundResource(R.drawable.shape_class_member_manager_green);
                    holder.childrenName.setVisibility(View.GONE);
                    holder.intimacy.setVisibility(View.GONE);
                    holder.intimacySign.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    holder.post.setVisibility(View.VISIBLE);
                    holder.post.setText(R.string.str_second_admin);
                    holder.post.setBackgroundResource(R.drawable.shape_class_member_manager_blue);
                    holder.childrenName.setVisibility(View.GONE);
                    holder.intimacy.setVisibility(View.GONE);
                    holder.intimacySign.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    holder.post.setVisibility(View.GONE);
                    if (StringFormatUtil.isStringEmpty(entity.childrenName)) {
                        holder.childrenName.setVisibility(View.GONE);
                    } else {
                        holder.childrenName.setVisibility(View.VISIBLE);
                        holder.childrenName.setText(activity.getString(R.string.str_student_c, entity.childrenName));
                    }
                    holder.intimacy.setVisibility(View.VISIBLE);
                    // A uid absent from the map reads as 0, so that member shows 0%.
                    holder.intimacy.setText(((Closenesses != null ? Closenesses.get(entity.uid, 0) : 0) + "%")); //显示亲密值
                    holder.intimacySign.setVisibility(View.GONE);
                    break;
                case 4:
                    holder.post.setVisibility(View.GONE);
                    holder.childrenName.setVisibility(View.GONE);
                    holder.intimacy.setVisibility(View.GONE);
                    holder.intimacySign.setVisibility(View.VISIBLE);
                    break;
            }
            // Applied after the switch so it overrides the VISIBLE set for identities 0, 1, 2 and
            // 4.
            if (hideSign) {
                holder.intimacySign.setVisibility(View.GONE);
            }
            // Listeners are recreated on every bind so the captured entity matches the member a
            // recycled view currently shows.
            holder.intimacySign.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View view) {
                    activity.goIntimacySign(classid, entity);
                }
            });

            holder.clickPanel.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    activity.goClickPanel(entity.uid);
                }
            });

            // The avatar's tag holds the URL already requested for this view. An empty URL clears
            // the tag and shows the default head. A download starts only when the tag differs from
            // the entity's URL, so rebinding the same member skips a reload, while a recycled view
            // now showing another member loads anew.
            if (TextUtils.isEmpty(entity.avatarThumbnai)) {
                holder.avatar.setTag(null);
                holder.avatar.setImageResource(R.drawable.default_head);
            } else {
                String url = (String) holder.avatar.getTag();
                if (TextUtils.isEmpty(url) || !url.equals(entity.avatarThumbnai)) {
                    //加载缓存底图
                    holder.avatar.setTag(entity.avatarThumbnai);
                    Drawable defaultDrawable = activity.getResources().getDrawable(R.drawable.default_head);
                    FileCacheForImage.DownloadImage(entity.avatarThumbnai, holder.avatar, new FileCacheForImage.SimpleDownCaCheListener(defaultDrawable, defaultDrawable));
                }
            }
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types, so every entity type must be 0 or 1, because ListView requires
        // getItemViewType to return a value below this count.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return ((ClassDetailEntity) getItem(position)).type;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only section rows are pinned by PinnedSectionListView.
        return viewType == ClassDetailEntity.SECTION;
    }

}
