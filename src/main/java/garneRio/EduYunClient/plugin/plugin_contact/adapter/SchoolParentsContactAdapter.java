/*
 * RecyclerView adapter that lists a class's parent members, with selection checkboxes, a text
 * filter, sticky letter headers and one trailing footer row that shows how many members are
 * listed. The constructor and search fill the shown list "items" from the full list mLists.
 * onBindViewHolder passes each row's member to ContactViewHolder.setContent, or null for the
 * footer. Selection state is not kept here: rows read and write it through the static
 * ContactsSelectedUtils, and they report each change to the fragment through onItemChecked. Every
 * position below items.size() is a member; position items.size() is the footer.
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
import garneRio.EduYunClient.plugin.plugin_contact.fragment.SchoolParentsDetailFragment;
import garneRio.EduYunClient.plugin.plugin_contact.view.ContactCenterDialog;
import garneRio.EduYunClient.plugin.plugin_contact.view.slidebar.StickyRecyclerHeadersAdapter;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_member;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;
import garneRio.EduYunClient.support.util.FileCacheForImage;

//通讯录家长
public class SchoolParentsContactAdapter extends RecyclerView.Adapter<SchoolParentsContactAdapter.ContactViewHolder> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {
    /**
     * Rows currently shown. addAll replaces its contents and never appends, so a search result
     * fully swaps what is displayed.
     */
    protected final ArrayList<t_member> items = new ArrayList<>();
    private Drawable mHead;
    private Context mContext;
    private SchoolParentsDetailFragment mBaseFragment;
    protected Activity mMainActivity;
    /**
     * Unfiltered source list kept by reference; search always filters from here and restores from
     * here.
     */
    private ArrayList<t_member> mLists;
    /**
     * When false, setContent hides each row's checkbox layout.
     */
    private boolean needCheckBox = true;
    /**
     * True while a non-blank query is applied; it makes clearing the query restore mLists only
     * once, not on every empty call.
     */
    private boolean mSearch = false;

    /**
     * baseFragment must be non-null here because getParentActivity is called on it at once, even
     * though later methods test mBaseFragment for null.
     */
    public SchoolParentsContactAdapter(Context context, ArrayList<t_member> lists, SchoolParentsDetailFragment baseFragment) {
        mBaseFragment = baseFragment;
        mMainActivity = mBaseFragment.getParentActivity();
        mContext = context;
        mLists = lists;
        addAll(mLists);
        mHead = context.getResources().getDrawable(R.drawable.default_head);
    }


    public void add(t_member item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void add(int pos, t_member item) {
        items.add(pos, item);
        notifyDataSetChanged();
    }


    /**
     * A null collection is ignored and the current rows stay unchanged; otherwise the old rows are
     * cleared first.
     */
    public void addAll(Collection<t_member> items) {
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void addAll(t_member... items) {
        addAll(Arrays.asList(items));
    }

    public void clear() {
        this.items.clear();
        notifyDataSetChanged();
    }

    public void remove(t_member object) {
        this.items.remove(object);
        notifyDataSetChanged();
    }

    /**
     * Position items.size() is the footer slot and yields null; any other index outside the list
     * throws from ArrayList.get.
     */
    public t_member getItem(int position) {
        if (position == items.size()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The footer gets -1; members use their hashCode as the id.
        if (position == items.size()) {
            return -1;
        }
        return getItem(position).hashCode();
    }


    @Override
    public int getItemCount() {
        // One extra row for the footer, so an empty list still shows one row with a count of 0.
        return items.size() + 1;
    }


    /**
     * Counts only selectable members, skipping uid 111111 and the logged-in user. Example: rows
     * [self, A, B] with A and B selected gives size 2 and returns true; rows [self] gives size 0
     * and returns false, so a list with nothing to pick never reads as all checked.
     */
    public boolean isAllChecked() {
        int size = items.size();
        if (size == 0)
            return false;
        size = 0;
        for (int i = 0; i < items.size(); i++) {
            t_member entity = items.get(i);
            long uid = items.get(i).uid;
            if (uid != 111111 && uid != BaseData.getInstance(mMainActivity).uid) {
                size++;
                if (!ContactsSelectedUtils.contains(uid, entity.getChildUid(), entity.class_group_id)) {
                    return false;
                }
            }
        }
        return size != 0;
    }

    /**
     * Applies the same skip rule as isAllChecked and keys each entry by uid, child uid and the
     * member's own class_group_id, then redraws every row so the checkboxes reread the stored
     * state.
     */
    public void setAllCheck(boolean isAllCheck) {
        for (int i = 0; i < items.size(); i++) {
            t_member entity = items.get(i);
            if (entity.uid != 111111 && entity.uid != BaseData.getInstance(mMainActivity).uid) {
                long childUid = entity.getChildUid();
                if (isAllCheck) {
                    ContactsSelectedUtils.addSelected(entity.uid, childUid, entity.class_group_id, entity.getPersonData());
                } else {
                    ContactsSelectedUtils.removeSelected(entity.uid, childUid, entity.class_group_id);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * An empty or whitespace-only query restores the full list, but only if a filter was active. A
     * non-blank query always refilters from mLists, so filters never narrow each other. Example: "
     * " trims to "" and restores. The fragment is told with null after each real change.
     */
    public void search(String search) {
        if (TextUtils.isEmpty(search)) {
            if (mSearch) {
                mSearch = false;
                addAll(mLists);
                notifyDataSetChanged();
                if (mBaseFragment != null) {
                    mBaseFragment.onItemChecked(null);
                }
            }
        } else {
            search = search.trim();
            if (TextUtils.isEmpty(search)) {
                if (mSearch) {
                    mSearch = false;
                    addAll(mLists);
                    notifyDataSetChanged();
                    if (mBaseFragment != null) {
                        mBaseFragment.onItemChecked(null);
                    }
                }
            } else {
                mSearch = true;
                addAll(getSearchList(search));
                notifyDataSetChanged();
                if (mBaseFragment != null) {
                    mBaseFragment.onItemChecked(null);
                }
            }
        }
    }

    /**
     * Matching is a case-sensitive substring test. The else-if adds each member at most once, even
     * when both the shown name and the nick name match.
     */
    private List<t_member> getSearchList(String search) {
        List<t_member> list = new ArrayList<>();
        for (t_member entity : mLists) {
            //先比较显示名称，不匹配时再比较昵称
            if (!TextUtils.isEmpty(entity.getShowName()) && entity.getShowName().contains(search)) {
                list.add(entity);
            } else if (!TextUtils.isEmpty(entity.getPersonData().nick_name) &&
                    entity.getPersonData().nick_name.contains(search)) {
                list.add(entity);
            }
        }
        return list;
    }

    /**
     * Serves both row types. findViewById gives null for views that are not in the inflated
     * layout, so a footer holder has only mCountView set, and a member holder may lack it.
     */
    public class ContactViewHolder extends RecyclerView.ViewHolder {
        public TextView mContactPhoneText;
        private TextView mCountView;
        public ImageView mAvatar;
        public TextView mContactNameText;
        private RelativeLayout mSelectLayout;
        private RelativeLayout mInfoLayout;
        private TextView mRealNameText;
        private CheckBox mCheckBox;

        ContactViewHolder(View itemView) {
            super(itemView);
            mCountView = (TextView) itemView.findViewById(R.id.member_count);
            mAvatar = (ImageView) itemView.findViewById(R.id.avatar);
            mContactNameText = (TextView) itemView.findViewById(R.id.teacher_name);
            mContactPhoneText = (TextView) itemView.findViewById(R.id.teacher_tel);
            mCheckBox = (CheckBox) itemView.findViewById(R.id.contact_checkbox);
            mSelectLayout = (RelativeLayout) itemView.findViewById(R.id.contact_checkbox_layout);
            mInfoLayout = (RelativeLayout) itemView.findViewById(R.id.info_layout);
            mRealNameText = (TextView) itemView.findViewById(R.id.teacher_realname);
        }

        public void setContent(final t_member entity) {
            if (entity == null) {
                //底部显示总人数
                if (mCountView != null) {
                    // getItemCount() - 1 is the number of member rows now shown, so during a
                    // search it is the filtered count.
                    mCountView.setText(mMainActivity.getString(R.string.total_person_count_c, getItemCount() - 1));
                }
            } else {
                if (!needCheckBox) {//隐藏checkbox
                    mSelectLayout.setVisibility(View.GONE);
                }
                // The logged-in user's row gets a disabled checkbox drawable and a non-clickable
                // info area.
                if (entity.uid == BaseData.getInstance(mMainActivity).uid) //自己不允许选取
                {
                    mCheckBox.setButtonDrawable(R.drawable.checkbox_rect_60_dis);
                    mInfoLayout.setClickable(false);
                } else {
                    mCheckBox.setButtonDrawable(R.drawable.selector_checkbox_rect_60);
                    mInfoLayout.setClickable(true);
                }
                //设置个人头像
                String img_thumb;
                // The user's own avatar comes from BaseData, not from the member record.
                BaseData baseData = BaseData.getInstance(mContext);
                if (baseData.uid == entity.uid) {//自己的特殊处理一下
                    img_thumb = baseData.img_thumbnail;
                } else {
                    img_thumb = entity.getPersonData().img_thumbnail;
                }
                FileCacheForImage.setImageUrl(mAvatar, img_thumb, mHead);
                //设置名称
                mContactNameText.setText(entity.getShowName());
                // setOnClickListener makes the view clickable again, so the call after it
                // reapplies the rule that the user's own row stays non-clickable.
                mInfoLayout.setOnClickListener(new UnDoubleClickListener() {
                    @Override
                    public void onUnDoubleClick(View v) {
                        HostImpl.getHostInterface(mMainActivity).goUserCenterActivity(mMainActivity, entity.uid);
                    }
                });
                mInfoLayout.setClickable(entity.uid != BaseData.getInstance(mMainActivity).uid);
                setChecked(entity);
                // The tag carries the bound member, so the click handler reads the row that is
                // bound at click time, not a captured one.
                mSelectLayout.setTag(entity);
                mSelectLayout.setOnClickListener(new View.OnClickListener() {//按下之后
                    @Override
                    public void onClick(View v) {
                        // In growth-record or mall mode, selection is keyed by uid alone;
                        // otherwise it is keyed by uid, child uid and the fragment's class id.
                        if (ContactsSelectedUtils.forGrowth() || ContactsSelectedUtils.forMall()) {//成长记录或商城
                            final PersonData data = ((t_member) v.getTag()).getPersonData();
                            if (data.uid == BaseData.getInstance(mMainActivity).uid) //多发送人的话显示不能选择自己
                            {
                                return;
                            }
                            // The box is toggled at once and then set from
                            // ContactsSelectedUtils.contains, so the checkbox always ends up
                            // matching the stored selection.
                            mCheckBox.setChecked(!mCheckBox.isChecked());
                            if (data.uid == BaseData.getInstance(mMainActivity).uid) {
                                mCheckBox.setChecked(false);
                            } else {
                                ContactsSelectedUtils.addOrRemoveTarget(data.uid, data);
                                mCheckBox.setChecked(ContactsSelectedUtils.contains(data.uid));
                                if (mBaseFragment != null) {
                                    mBaseFragment.onItemChecked(data);
                                }
                            }
                        } else {//群组
                            final PersonData data = ((t_member) v.getTag()).getPersonData();//逐个数据更新
                            if (data.uid == BaseData.getInstance(mMainActivity).uid) //多发送人的话显示不能选择自己
                            {
                                return;
                            }
                            mCheckBox.setChecked(!mCheckBox.isChecked());
                            if (data.uid == BaseData.getInstance(mMainActivity).uid) {
                                mCheckBox.setChecked(false);
                            } else {
                                // The class id comes from the fragment, the same key setChecked
                                // uses, so the toggle and the redraw agree.
                                long childUid = ((t_member) v.getTag()).getChildUid();
                                ContactsSelectedUtils.addOrRemoveTarget(data.uid, childUid, mBaseFragment.getClassId(), data);
                                mCheckBox.setChecked(ContactsSelectedUtils.contains(data.uid, childUid, mBaseFragment.getClassId()));
                                if (mBaseFragment != null) {
                                    mBaseFragment.onItemChecked(data);
                                }
                            }
                        }
                    }
                });
                //设置学生真实名字
                String childName = entity.getChildName();
                if (TextUtils.isEmpty(childName)) {
                    mRealNameText.setText("");
                } else {
                    mRealNameText.setText(mMainActivity.getString(R.string.str_student_c, childName));
                }
                // Passing 0 removes any background left on this recycled view.
                mRealNameText.setBackgroundResource(0);//清除原有背景，用于设置文字颜色
                mRealNameText.setTextColor(mMainActivity.getResources().getColor(android.R.color.black));

                //设置电话
                if (TextUtils.isEmpty(entity.getPersonData().tel) || entity.getPersonData().tel.equals("0")) {
                    mContactPhoneText.setVisibility(View.GONE);
                } else {
                    mContactPhoneText.setVisibility(View.VISIBLE);
                    //号码中间四位用*遮挡
                    String phoneNum = entity.getPersonData().tel;
                    // For 6 or more characters, keeps the first (len-4)/2 characters, puts "****"
                    // in place of the next four and keeps the rest. Example: "12345678901" has
                    // (11-4)/2 = 3, giving "123" + "****" + "8901". Shorter numbers are shown
                    // unmasked.
                    if (entity.getPersonData().tel.length() >= 6) {
                        phoneNum = entity.getPersonData().tel.substring(0, (entity.getPersonData().tel.length() - 4) / 2) +
                                "****" + entity.getPersonData().tel.substring((entity.getPersonData().tel.length() - 4) / 2 + 4);
                    }
                    // Only numbers marked published (tel_published == 1) are shown; tapping one
                    // opens the contact dialog, except on the user's own row.
                    if (entity.getPersonData().tel_published == 1) {//公开号码
                        mContactPhoneText.setText(phoneNum);
                        mContactPhoneText.setOnClickListener(new View.OnClickListener() {//弹出联系人对话框
                            @Override
                            public void onClick(View v) {
                                if (entity.uid != BaseData.getInstance(mContext).uid) {
                                    selectPerson = entity.getPersonData();
                                    showSelectContact();
                                }
                            }
                        });
                    } else {
                        mContactPhoneText.setText(R.string.str_not_disturb);
                        mContactPhoneText.setClickable(false);
                    }
                }
            }
        }

        /**
         * Reads the stored selection with the fragment's class id, so mBaseFragment must be
         * non-null whenever a member row is bound.
         */
        private void setChecked(t_member entity) {
            long childUid = entity.getChildUid();
            mCheckBox.setChecked(ContactsSelectedUtils.contains(entity.uid, childUid, mBaseFragment.getClassId()));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the footer, view type 1; every other position is type 0.
        if (position == getItemCount() - 1) {
            return 1;
        }
        return 0;
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v;
        // Type 1 inflates the count footer; type 0 inflates the member row.
        if (i == 1) {
            v = LayoutInflater.from(mContext).inflate(R.layout.item_footer_member_count, viewGroup, false);
        } else {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_class_member, viewGroup, false);
        }
        ContactViewHolder mViewHolder = new ContactViewHolder(v);
        return mViewHolder; //只需传入一个 itemView
    }

    @Override
    public void onBindViewHolder(ContactViewHolder contactViewHolder, int i) {
        // The footer is bound with null, which makes setContent show the count.
        if (i != getItemCount() - 1) {
            contactViewHolder.setContent(getItem(i));
        } else {
            contactViewHolder.setContent(null);
        }
    }

    /**
     * Rows with the same leading character share a header id, so they group under one sticky
     * header. The footer, and any null item, return -1.
     */
    @Override
    public long getHeaderId(int position) {
        if (position == getItemCount() - 1) {
            return -1;
        }
        if (getItem(position) == null) {
            return -1;
        }
        // The first character of getChar(false) is widened to a long to serve as the id.
        return String.valueOf(getItem(position).getPersonData().getChar(false)).charAt(0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.contact_header, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        // For the footer and for uid 111111, the header text is not set, so the view keeps
        // whatever text it already had.
        if (position != getItemCount() - 1 && getItem(position).uid != 111111) {
            ((TextView) holder.itemView).setText(String.valueOf(getItem(position).getPersonData().getChar(false)));
        }
    }

    /**
     * Scans the rows now shown. Returns -1 when no member starts with
     * the section.
     */
    public int getPositionForSection(char section) {
        // Scans only member rows, in the current possibly filtered order, so the index returned is
        // also the adapter position; the first match wins.
        for (int i = 0; i < getItemCount() - 1; i++) {
            if (items.get(i).getPersonData().getChar(false) == section) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The dialog is created on first use and reused afterwards.
     */
    private ContactCenterDialog contactPop;
    /**
     * Set by the phone click handler just before showSelectContact reads it.
     */
    private PersonData selectPerson;

    private void showSelectContact() {
        if (contactPop == null)
            contactPop = new ContactCenterDialog(mMainActivity);
        contactPop.show(selectPerson);
    }
}
