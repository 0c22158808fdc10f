/*
 * Backs a RecyclerView that lists a class's members, adds one footer row showing a member count,
 * and provides sticky letter headers. Checkbox state is not kept in the adapter. It is read from
 * and written to ContactsSelectedUtils. mLists keeps the full list passed to the constructor,
 * while items holds the rows on screen. search filters mLists into items, and an empty query
 * restores it. In mall and growth modes selection is keyed by uid alone, and otherwise by uid, 0
 * and class_id; isAllChecked, setAllCheck, setChecked and the row click handlers all follow this
 * split.
 */
package garneRio.EduYunClient.plugin.plugin_contact.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_contact.fragment.TeacherClassMemberFragment;
import garneRio.EduYunClient.plugin.plugin_contact.view.ContactCenterDialog;
import garneRio.EduYunClient.plugin.plugin_contact.view.slidebar.StickyRecyclerHeadersAdapter;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.group.base.BaseClass;
import garneRio.EduYunClient.support.db.dbdata.person.ChildClassData;
import garneRio.EduYunClient.support.db.dbdata.person.MemberData;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.util.RecyclerUtil;

@SuppressWarnings("All")
public class ClassContactAdapter extends RecyclerView.Adapter<ClassContactAdapter.ContactViewHolder> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * These are the displayed rows. getItemCount adds one for the footer, so member positions run
     * from 0 to items.size() - 1 and position items.size() is the footer.
     */
    private ArrayList<MemberData> items = new ArrayList<>();
    private Activity mMainActivity;

    private boolean needCheckBox = true;
    private Drawable mHead;
    private int class_id;
    private PersonData selectPerson;
    private ContactCenterDialog contactPop;
    /**
     * Unfiltered list from the constructor. It is stored as the same reference, not copied. search
     * always filters this list and restores items from it, so rows added only through add() are
     * dropped by the next search.
     */
    private ArrayList<MemberData> mLists;
    /**
     * When true, rows show nick names and header letters from getCharNick, and uid 111111 rows are
     * bound as ordinary member rows. When false, real names and getChar are used, and uid 111111
     * rows get the LABEL_PARENT layout.
     */
    private boolean mIsCircle;
    private TeacherClassMemberFragment mBaseFragment;
    /**
     * True while a non-empty query is applied. It also tells search whether an empty query has a
     * filter to undo, and it makes the footer count every displayed row.
     */
    private boolean mSearch = false;
    /**
     * When true, and the adapter is neither in circle mode nor searching, the footer count leaves
     * out one displayed row besides the footer itself.
     */
    private boolean mParentLabel;
    /**
     * View types returned by getItemViewType. The footer is always at the last position, and
     * LABEL_PARENT is used only outside circle mode, for rows with uid 111111.
     */
    private final static int ITEM_GENERAL = 0;
    private final static int FOOTER_COUNT = 1;
    private final static int LABEL_PARENT = 2;

    /**
     * fragment must be non-null, because its parent activity is read here. That activity is then
     * used for string lookups, the account uid and starting screens. memberDatas is copied into
     * items through addAll, and the same list is also kept as mLists.
     */
    public ClassContactAdapter(Context c, ArrayList<MemberData> memberDatas, TeacherClassMemberFragment fragment, int class_id) {
        mBaseFragment=fragment;
        mMainActivity = mBaseFragment.getParentActivity();
        mContext = c;
        mLists = memberDatas;
        addAll(memberDatas);
        this.class_id = class_id;
        mHead = c.getResources().getDrawable(R.drawable.default_head);
    }

    /**
     * Changes only the displayed rows, not mLists, and refreshes the whole list.
     */
    public void add(MemberData object) {
        items.add(object);
        notifyDataSetChanged();
    }

    public void add(int index, MemberData object) {
        items.add(index, object);
        notifyDataSetChanged();
    }

    /**
     * 替换全部数据
     *
     * @param collection model
     */

    public void addAll(Collection<MemberData> collection) {


        // A null collection leaves the list unchanged. The old count, which includes the footer,
        // is read before clearing and passed to RecyclerUtil with the new count. Example: going
        // from 5 members to 3 passes 6 and 4.
        if (collection != null) {
            int oldSize = getItemCount();
            items.clear();
            items.addAll(collection);

            RecyclerUtil.notifyItemChanged(this, oldSize, getItemCount());

        }


    }

    /**
     * Wraps the array with Arrays.asList and replaces the displayed rows with it through the
     * Collection overload.
     */
    public void addAll(MemberData... items) {
        addAll(Arrays.asList(items));
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void remove(MemberData object) {
        items.remove(object);
        notifyDataSetChanged();
    }

    /**
     * Returns null for the footer position and for any position past it. A negative position is
     * not checked and goes straight to ArrayList.get.
     */
    public MemberData getItem(int position) {
        if (position == items.size()) {
            return null;
        }
        if (position > items.size()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The footer has no member, so its id is -1. Every other row uses the member's uid, read
        // through getItem.
        if (position == items.size()) {
            return -1;
        }
        return getItem(position).getUid();
    }

    @Override
    public int getItemCount() {


        // One extra position for the footer. An empty list therefore still has one row, the
        // footer, and getItemCount() - 1 is always the footer position.
        return items.size() + 1;


    }

    public boolean isAllChecked() {//选项为空 或者选项中只有自己 也不能算作全部选择
        if (this.items == null || this.items.size() == 0) {
            return false;
        }
        // Counts only rows that can be checked. If every row has uid 111111 or the user's own uid,
        // the count stays 0 and the result is false. Example: rows [111111, self] give false; rows
        // [111111, self, 42] give true only when uid 42 is selected.
        int visibleCheckableItemCount = 0;
        for (int i = 0; i < this.items.size(); i++) {
            MemberData sixinPersonInfo = this.items.get(i);
            long uid = this.items.get(i).uid;

            if (uid == 111111 || uid == BaseData.getInstance(mMainActivity).uid) {
                continue;
            } else {
                visibleCheckableItemCount++;
                // Mall and growth modes key the selection by uid alone; otherwise it uses uid, 0 and
                // class_id. This must match the keys used by setAllCheck and setChecked.
                if (ContactsSelectedUtils.forMall() || ContactsSelectedUtils.forGrowth()) {
                    if (!ContactsSelectedUtils.contains(uid)) {
                        return false;
                    }
                } else {
                    if (!ContactsSelectedUtils.contains(uid, 0, sixinPersonInfo.class_id)) {
                        return false;
                    }
                }
            }
        }
        if (visibleCheckableItemCount == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 选择或者取消全部的
     *
     * @param check
     */
    public void setAllCheck(boolean check) {

        // Skips uid 111111 rows, rows whose getPersonData() is null, and the user's own row.
        // Selecting all therefore never stores those in ContactsSelectedUtils. isAllChecked does
        // not skip rows without PersonData.
        for (int i = 0; items != null && i < items.size(); i++) {
            MemberData memberData = items.get(i);
            if (memberData.uid == 111111 || memberData.getPersonData() == null ) {
                continue;
            }
            if (memberData.uid == BaseData.getInstance(mMainActivity).uid) {
                continue;
            }

            if (check) {

                if (ContactsSelectedUtils.forMall() || ContactsSelectedUtils.forGrowth()) {
                    ContactsSelectedUtils.addSelected(memberData.uid, memberData.getPersonData());
                } else {
                    ContactsSelectedUtils.addSelected(memberData.uid, 0, memberData.class_id, memberData.getPersonData());
                }

            }

            else {
                // 移除
                if (ContactsSelectedUtils.forMall() || ContactsSelectedUtils.forGrowth()) {
                    ContactsSelectedUtils.removeSelected(memberData.uid);
                } else {
                    ContactsSelectedUtils.removeSelected(memberData.uid, 0, memberData.class_id);
                }

            }




        }
        // A single full refresh is enough, because setChecked reads each row's state from
        // ContactsSelectedUtils on bind.
        notifyDataSetChanged();//刷新列表
    }

    /**
     * Changes view types, header ids and names, but does not refresh the list. The new value shows
     * only when rows are next bound.
     */
    public void setIsCircle(boolean circle) {
        mIsCircle = circle;
    }

    public void setParentLabel(boolean parentLabel) {
        mParentLabel = parentLabel;
    }


    /**
     * A null, empty or whitespace-only query restores mLists only if a search was active, so
     * repeated empty queries do nothing. A non-empty query is trimmed and matched with
     * String.contains, which is case-sensitive. Example: "  Li " becomes "Li", which matches a
     * real_name containing "Li" but not one containing "li".
     */
    public void search(String info) {
        if (TextUtils.isEmpty(info)) {
            if (mSearch) {
                mSearch = false;
                addAll(mLists);
                notifyDataSetChanged();
                if (mBaseFragment != null) {
                    mBaseFragment.onItemChecked(null);
                }
            }
        } else {
            info = info.trim();
            // Input made only of whitespace trims to empty here and is treated like an empty
            // query.
            if (TextUtils.isEmpty(info)) {

                if (mSearch) {
                    mSearch = false;
                    addAll(mLists);
                    notifyDataSetChanged();

                    if (mBaseFragment != null) {
                        mBaseFragment.onItemChecked(null);
                    }
                }
                return;
            }
            // Whenever search changes the list, the fragment is called with onItemChecked(null).
            mSearch = true;
            addAll(getSearchList(info));
            notifyDataSetChanged();
            if (mBaseFragment != null) {
                mBaseFragment.onItemChecked(null);
            }
        }
    }


    /**
     * Scans mLists in order and adds each member at most once, because every match ends with
     * continue or with a break out of the children loop. Each member is tested on group_card, then
     * PersonData real_name, then nick_name. Members with is_student 0 and user_identity 3 can also
     * match on a child's class_remark or real_name.
     */
    private List<MemberData> getSearchList(String info) {
        List<MemberData> searchList = new ArrayList<>();
        for (MemberData entity : mLists) {
            if (entity.is_student == 0 && entity.user_identity == 3) {//家长还可按孩子的备注名或姓名搜索
                if (!TextUtils.isEmpty(entity.group_card)) {
                    if (entity.group_card.contains(info)) {
                        searchList.add(entity);
                        continue;
                    }
                }
                if (entity.getPersonData() != null && !TextUtils.isEmpty(entity.getPersonData().real_name)) {
                    if (entity.getPersonData().real_name.contains(info)) {
                        searchList.add(entity);
                        continue;
                    }
                }
                if (entity.getPersonData() != null && !TextUtils.isEmpty(entity.getPersonData().nick_name)) {
                    if (entity.getPersonData().nick_name.contains(info)) {
                        searchList.add(entity);
                        continue;
                    }
                }

                // This database lookup runs for such a member on every search, and only when none
                // of the member's own fields matched.
                List<ChildClassData> children=DBCacheImpl.getClassParentChildren(entity.class_id,entity.uid);
                if(children!=null && !children.isEmpty()){
                    for(ChildClassData childClassData:children){
                        if(!TextUtils.isEmpty(childClassData.class_remark)){
                            if(childClassData.class_remark.contains(info)){
                                searchList.add(entity);
                                break;
                            }
                        }
                        if(!TextUtils.isEmpty(childClassData.real_name)){
                            if(childClassData.real_name.contains(info)){
                                searchList.add(entity);
                                break;
                            }
                        }
                    }
                }




            } else {
                if (!TextUtils.isEmpty(entity.group_card)) {
                    if (entity.group_card.contains(info)) {
                        searchList.add(entity);
                        continue;
                    }
                }
                if (entity.getPersonData() != null && !TextUtils.isEmpty(entity.getPersonData().real_name)) {
                    if (entity.getPersonData().real_name.contains(info)) {
                        searchList.add(entity);
                        continue;
                    }
                }
                if (entity.getPersonData() != null && !TextUtils.isEmpty(entity.getPersonData().nick_name)) {
                    if (entity.getPersonData().nick_name.contains(info)) {
                        searchList.add(entity);
                        continue;
                    }
                }
            }
        }
        return searchList;
    }

    public void setNeedCheckBox(boolean needCheckBox) {
        this.needCheckBox = needCheckBox;
    }

    /**
     * The LABEL_PARENT row's texts are set once here, when the view is created, from the
     * class_type of class_id. A class_type other than 0 shows the student label and hides tv_item.
     * A class_type of 0, or a class not found, shows the parent label with tv_item visible.
     */
    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View root;
        if (i == FOOTER_COUNT) {
            root = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_footer_member_count, viewGroup, false);
        } else if (i == LABEL_PARENT) {
            root = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.contact_laber_parent, viewGroup, false);
            TextView class_type = (TextView) root.findViewById(R.id.class_type);
            TextView tv_item = (TextView) root.findViewById(R.id.tv_item);
            BaseClass group = DBCacheImpl.getBaseClass(class_id);
            if (group != null && group.class_type != 0) {
                class_type.setText(R.string.str_student);
                tv_item.setVisibility(View.GONE);
            } else {
                class_type.setText(R.string.str_parent);
                tv_item.setVisibility(View.VISIBLE);
            }

        } else {
            // ContactViewHolder serves all three layouts. findViewById returns null for any id
            // that a layout does not contain, and setContent checks mCountView for null before
            // using it.
            root = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_class_member, viewGroup, false);
        }
        return new ContactViewHolder(root);
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is checked first. getItem returns null at that position, and reading uid from
        // it would throw.
        if (position == getItemCount() - 1) {
            return FOOTER_COUNT;
        }
        if (!mIsCircle && getItem(position).uid == 111111) {
            return LABEL_PARENT;
        } else {
            return ITEM_GENERAL;
        }
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {

        // The footer is bound with null, which setContent treats as the member-count row.
        if (position != getItemCount() - 1) {
            holder.setContent(getItem(position));
        } else {
            holder.setContent(null);
        }
    }

    @Override
    public long getHeaderId(int position) {

        // -1 means the row gets no header. Outside circle mode only rows with user_identity 3 get
        // a letter header; in circle mode every member row except uid 111111 does. Consecutive
        // rows that return the same value share one header.
        if (position == getItemCount() - 1) {
            return -1;
        }
        MemberData element = getItem(position);
        if (element == null) {
            return -1;
        }

        if (element.uid == 111111) {//家长群组分组不显示头标题
            return -1;
        }
        if (!mIsCircle && element.user_identity != 3) {
            return -1;
        }
        return mIsCircle ? element.getCharNick() : element.getChar();

    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.contact_header, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {


        // The footer, and uid 111111 rows outside circle mode, get no text here; getHeaderId
        // returns -1 for those rows. The text is the same char that getHeaderId used for the row.
        if (position != getItemCount() - 1 && (mIsCircle || getItem(position).uid != 111111)) {
            ((TextView) holder.itemView).setText(String.valueOf(mIsCircle ? getItem(position).getCharNick() : getItem(position).getChar()));
        }

    }

    /**
     * Returns the first displayed index whose section char equals title, skipping uid 111111 rows,
     * or -1 when nothing matches. The loop stops before the footer. Example: rows [Adams 'A',
     * Brown 'B'] with title 'B' return 1.
     */
    public int getPositionForSection(char title) {
        for (int i = 0; i < getItemCount() - 1; i++) {
            // Reads the displayed list, so the index matches the row shown on screen.
            MemberData element = items.get(i);
            if ((mIsCircle ? element.getCharNick() : element.getChar()) == title && element.uid != 111111) {
                return i;
            }
        }
        return -1;
    }


    /**
     * Holds the views for all three row types. Fields for views a layout lacks stay null.
     * setContent binds either a member or, when given null, the footer count.
     */
    public class ContactViewHolder extends RecyclerView.ViewHolder {
        public ImageView mAvatar;
        public TextView mContactNameText;
        public TextView mContactPhoneText;
        private TextView mCountView;
        private CheckBox mCheckBox;
        private TextView mRealNameText;
        private RelativeLayout mSelectLayout;
        private RelativeLayout mInfoLayout;

        public ContactViewHolder(View view) {
            super(view);
            mCountView = (TextView) view.findViewById(R.id.member_count);
            mAvatar = (ImageView) view.findViewById(R.id.avatar);
            mContactNameText = (TextView) view.findViewById(R.id.teacher_name);
            mContactPhoneText = (TextView) view.findViewById(R.id.teacher_tel);
            mCheckBox = (CheckBox) view.findViewById(R.id.contact_checkbox);
            mRealNameText = (TextView) view.findViewById(R.id.teacher_realname);
            mSelectLayout = (RelativeLayout) view.findViewById(R.id.contact_checkbox_layout);
            mInfoLayout = (RelativeLayout) view.findViewById(R.id.info_layout);
        }

        public void setContent(final MemberData entity) {
            // Footer case. Example: 10 displayed rows make getItemCount 11. With a parent label
            // set, outside circle mode and with no active search, 11 - 2 = 9 is shown; otherwise
            // 10 is shown.
            if (entity == null) {
                if (mCountView != null) {
                    int count;
                    if (mIsCircle || !mParentLabel || mSearch) {
                        count = getItemCount() - 1;
                    } else {
                        count = getItemCount() - 2;
                    }
                    mCountView.setText(mMainActivity.getString(R.string.total_person_count_c, count));
                }
                return;
            }

            // Outside circle mode, a uid 111111 row keeps the texts set in onCreateViewHolder and
            // gets no member binding.
            if (!mIsCircle) {
                if (entity.uid == 111111) {
                    return;
                }
            }
            // This method only hides the checkbox area and never makes it visible.
            if (!needCheckBox) {
                mSelectLayout.setVisibility(View.GONE);
            }

            //自己不可选中
            if (entity.uid == BaseData.getInstance(mMainActivity).uid) {
                // The user's own row gets a disabled checkbox drawable and an info area that
                // cannot be clicked. Other rows get the normal selector and are clickable, which
                // undoes state left on a recycled view.
                mCheckBox.setButtonDrawable(R.drawable.checkbox_rect_60_dis);
                mInfoLayout.setClickable(false);

            } else {
                mCheckBox.setButtonDrawable(R.drawable.selector_checkbox_rect_60);
                mInfoLayout.setClickable(true);

            }
            String thumb;
            BaseData mAccount = BaseData.getInstance(mContext);

            // The user's own avatar comes from the account data. Every other member's
            // getPersonData() must be non-null here, and it is read again further down for the
            // phone number.
            if (mAccount.uid == entity.uid) {
                thumb = mAccount.img_thumbnail;
            } else {
                thumb = entity.getPersonData().img_thumbnail;
            }

            FileCacheForImage.setImageUrl(mAvatar, thumb, mHead);

            mContactNameText.setText(mIsCircle ? entity.getShowNameNick() : entity.getShowNameReal());
            // Clicking the info area opens the user center for this member through the host
            // interface.
            mInfoLayout.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View view) {
                    HostImpl.getHostInterface(mMainActivity).goUserCenterActivity(mMainActivity,entity.uid);

                }
            });
            // setOnClickListener just above made the view clickable again. This line sets it back
            // so the user's own row cannot be clicked.
            mInfoLayout.setClickable(entity.uid != BaseData.getInstance(mMainActivity).uid);
            // The checkbox is read from ContactsSelectedUtils on every bind, so a recycled row
            // never keeps another member's check.
            setChecked(entity);
            // The tag holds the member bound at click time, and onClick reads the member from it.
            mSelectLayout.setTag(entity);
            mSelectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each branch first flips the box so the tap shows at once. It then toggles
                    // the member in ContactsSelectedUtils and sets the box from what
                    // ContactsSelectedUtils reports, so the box ends up matching the stored
                    // selection. Mall mode keys by uid only.
                    if (ContactsSelectedUtils.forMall()) {
                        MemberData info = (MemberData) v.getTag();
                        if (info.uid == BaseData.getInstance(mMainActivity).uid) {
                            return;
                        }
                        mCheckBox.setChecked(!mCheckBox.isChecked());
                        ContactsSelectedUtils.addOrRemoveTarget(info.uid, info.getPersonData());
                        mCheckBox.setChecked(ContactsSelectedUtils.contains(info.uid));
                        if (mBaseFragment != null) {
                            mBaseFragment.onItemChecked(info.getPersonData());
                        }
                    } else {

                        if (ContactsSelectedUtils.forGrowth()) {
                            MemberData entity = (MemberData) v.getTag();
                            if (entity.uid == BaseData.getInstance(mMainActivity).uid) {
                                return;
                            }

                            mCheckBox.setChecked(!mCheckBox.isChecked());

                            if (entity.uid == BaseData.getInstance(mMainActivity).uid) {
                                mCheckBox.setChecked(false);
                                return;
                            }

                            // Both branches do the same uid-keyed toggle and check.
                            if (entity.user_identity == 3) {
                                ContactsSelectedUtils.addOrRemoveTarget(entity.uid, entity.getPersonData());
                                mCheckBox.setChecked(ContactsSelectedUtils.contains(entity.uid));
                            } else {
                                ContactsSelectedUtils.addOrRemoveTarget(entity.uid, entity.getPersonData());
                                mCheckBox.setChecked(ContactsSelectedUtils.contains(entity.uid));
                            }
                            if (mBaseFragment != null) {
                                mBaseFragment.onItemChecked(entity.getPersonData());
                            }
                        } else {
                            MemberData entity = (MemberData) v.getTag();
                            if (entity.uid == BaseData.getInstance(mMainActivity).uid) {
                                return;
                            }
                            mCheckBox.setChecked(!mCheckBox.isChecked());
                            if (entity.uid == BaseData.getInstance(mMainActivity).uid) {
                                mCheckBox.setChecked(false);
                                return;
                            }
                            // Outside mall and growth modes, the toggle and the check both use
                            // uid, 0 and class_id, matching setChecked and setAllCheck.
                            ContactsSelectedUtils.addOrRemoveTarget(entity.uid, 0, entity.class_id, entity.getPersonData());
                            mCheckBox.setChecked(ContactsSelectedUtils.contains(entity.uid, 0, entity.class_id));
                            if (mBaseFragment != null) {
                                mBaseFragment.onItemChecked(entity.getPersonData());
                            }
                        }




                    }
                }
            });

            // In circle mode only user_identity 0 gets a badge, and every other member has its
            // text, background, padding and color reset.
            if (mIsCircle) {
                if (entity.user_identity == 0) {
                    mRealNameText.setText(R.string.str_creator);
                    mRealNameText.setTextColor(mContext.getResources().getColor(android.R.color.white));
                    mRealNameText.setBackgroundResource(R.drawable.shape_class_member_manager_yellow);
                } else {
                    //赋值为null 防止多条ITEM的问题
                    mRealNameText.setText("");
                    mRealNameText.setBackgroundResource(0);
                    mRealNameText.setPadding(0, 0, 0, 0);

                    mRealNameText.setTextColor(mContext.getResources().getColor(android.R.color.black));
                }
            } else {
                // Outside circle mode, user_identity 0, 1 and 2 get colored role badges. A value
                // of 3 shows the children's names from DBCacheImpl, or empty text when there are
                // none. Any other value clears the badge.
                switch (entity.user_identity) {
                    case 0:
                        mRealNameText.setText(R.string.str_creator);
                        mRealNameText.setTextColor(mContext.getResources().getColor(android.R.color.white));
                        mRealNameText.setBackgroundResource(R.drawable.shape_class_member_manager_yellow);
                        break;
                    case 1:
                        mRealNameText.setText(R.string.str_first_admin);
                        mRealNameText.setTextColor(mContext.getResources().getColor(android.R.color.white));
                        mRealNameText.setBackgroundResource(R.drawable.shape_class_member_manager_green);
                        break;
                    case 2:
                        mRealNameText.setText(R.string.str_second_admin);
                        mRealNameText.setTextColor(mContext.getResources().getColor(android.R.color.white));
                        mRealNameText.setBackgroundResource(R.drawable.shape_class_member_manager_blue);
                        break;
                    case 3:
                        String childName=DBCacheImpl.getClassParentChildrenNames(entity.class_id,entity.uid);
                        if(!TextUtils.isEmpty(childName)) {
                            mRealNameText.setText(mContext.getString(R.string.str_student_c, childName));
                        }else{
                            mRealNameText.setText("");
                        }
                        mRealNameText.setBackgroundResource(0);
                        mRealNameText.setPadding(0, 0, 0, 0);
                        mRealNameText.setTextColor(mContext.getResources().getColor(android.R.color.black));
                        break;
                    default:
                        //赋值为null 防止多条ITEM的问题
                        mRealNameText.setText("");
                        mRealNameText.setBackgroundResource(0);
                        mRealNameText.setPadding(0, 0, 0, 0);

                        mRealNameText.setTextColor(mContext.getResources().getColor(android.R.color.black));
                        break;
                }
            }
            // The number is masked by getHideMobileNumber before it is shown, and an empty result
            // hides the phone view.
            final String tel = StringFormatUtil.getHideMobileNumber(entity.getPersonData().tel);
            if (!TextUtils.isEmpty(tel)) {
                mContactPhoneText.setVisibility(View.VISIBLE);
                if (entity.getPersonData().tel_published == 1) {//可点拨打
                    mContactPhoneText.setText(tel);
                    // A tap opens the contact dialog for this member, except on the user's own
                    // row. The person is stored in selectPerson, which showSelectContact reads.
                    mContactPhoneText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (entity.uid != BaseData.getInstance(mContext).uid) {
                                selectPerson = entity.getPersonData();
                                showSelectContact();
                            }

                        }
                    });
                } else {//不可点拨打
                    // When tel_published is not 1, a do-not-disturb string is shown in place of
                    // the masked number.
                    mContactPhoneText.setText(R.string.str_not_disturb);
                    mContactPhoneText.setClickable(false);
                }

            } else {
                mContactPhoneText.setVisibility(View.GONE);
            }


        }

        /**
         * Uses the same selection keys as setAllCheck: uid alone in mall and growth modes, otherwise
         * uid, 0 and class_id.
         */
        private void setChecked(MemberData data) {
            if (ContactsSelectedUtils.forMall() || ContactsSelectedUtils.forGrowth()) {
                mCheckBox.setChecked(ContactsSelectedUtils.contains(data.uid));
            } else {
                mCheckBox.setChecked(ContactsSelectedUtils.contains(data.uid, 0, data.class_id));
            }
        }
    }

    /**
     * Creates the dialog on first use and reuses it after that, showing whichever person was last
     * stored in selectPerson.
     */
    private void showSelectContact() {

        if (contactPop == null) {
            contactPop = new ContactCenterDialog(mMainActivity);
        }
        contactPop.show(selectPerson);
    }
}
