/*
 * Shows the members of a teacher group in a RecyclerView with sticky letter headers, a per-row
 * selection checkbox and a closing footer that counts the members. The full list stays in mLists
 * while the base adapter holds what is shown. search swaps in a name-filtered subset or restores
 * the full list, and reports each change to the group detail fragment through onItemChecked(null).
 * Binding a row reads the shared selection in ContactsSelectedUtils, and a checkbox tap updates
 * that store and then sets the box from it. The current user's row is locked, and a published
 * phone number opens one lazily created ContactCenterDialog.
 */
package garneRio.EduYunClient.plugin.plugin_contact.adapter;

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
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_contact.fragment.SchoolTeacherGroupDetailFragment;
import garneRio.EduYunClient.plugin.plugin_contact.view.ContactCenterDialog;
import garneRio.EduYunClient.plugin.plugin_contact.view.slidebar.StickyRecyclerHeadersAdapter;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;
import garneRio.EduYunClient.support.util.FileCacheForImage;

public class SchoolTeacherGroupContactAdapter extends BaseAdapter<SchoolTeacherGroupContactAdapter.ContactViewHolder> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * This is the full member list. A search filters from it and an empty query restores it, so it
     * must keep every member.
     */
    private ArrayList<PersonData> mLists;
    private boolean needCheckBox = true;
    /**
     * This marks that a filtered list is on screen, so only the first empty query after a search
     * rebuilds the list.
     */
    private boolean mSearch = false;
    private SchoolTeacherGroupDetailFragment mBaseFragment;
    /**
     * This is the member picked by the last phone tap, read by showSelectContact.
     */
    private PersonData selectPerson;
    private ContactCenterDialog contactPop;
    /**
     * The placeholder head drawable is fetched once and shared by every row's FileCacheForImage
     * call.
     */
    private Drawable mHead;

    public SchoolTeacherGroupContactAdapter(Context context, ArrayList<PersonData> lists, SchoolTeacherGroupDetailFragment baseFragment) {
        mBaseFragment = baseFragment;
        // The inherited mMainActivity is taken from the fragment's parent activity, and rows use
        // it for strings, the own-user check and profile navigation.
        mMainActivity = baseFragment.getParentActivity();
        mContext = context;
        mLists = lists;
        addAll(lists);
        mHead = context.getResources().getDrawable(R.drawable.default_head);
    }

    /**
     * 搜索事件
     */
    public void search(String str) {
        // When the query is null or empty, the full list comes back only if a search was active,
        // with a redraw and a null onItemChecked call. Otherwise this is a no-op.
        if (TextUtils.isEmpty(str)) {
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
        // Trimming makes a query of only spaces act like an empty one.
        String value = str.trim();
        if (TextUtils.isEmpty(value)) {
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
        // For example, "  Wang" becomes "Wang" and keeps every member whose real name or nick name
        // contains it. String.contains is case-sensitive, so "wang" would not match "Wang".
        mSearch = true;
        addAll(getSearchList(value));
        notifyDataSetChanged();
        if (mBaseFragment != null) {
            mBaseFragment.onItemChecked(null);
        }
    }

    /**
     * Members are checked in list order. A real-name match adds the member and skips the nick-name
     * test, so no member is added twice, and empty names are never matched.
     */
    private List<PersonData> getSearchList(String str) {
        List<PersonData> list = new ArrayList<>();
        for (PersonData person : mLists) {
            if (!TextUtils.isEmpty(person.getRealName()) && person.getRealName().contains(str)) {
                list.add(person);
                continue;
            }
            if (!TextUtils.isEmpty(person.nick_name) && person.nick_name.contains(str)) {
                list.add(person);
            }
        }
        return list;
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // Type 1 is the footer and gets the count layout, and all others get the teacher row. One
        // holder class wraps both, with null fields for views the layout lacks.
        if (viewType == 1) {
            v = LayoutInflater.from(mContext).inflate(R.layout.item_footer_member_count, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_school_teacher, parent, false);
        }
        return new ContactViewHolder(v);
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the footer no matter what the list contains.
        if (position == getItemCount() - 1) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        // Passing null for the last position makes setContent draw the count instead of a member.
        if (position != (getItemCount() - 1)) {
            PersonData entity = getItem(position);
            holder.setContent(entity);
        } else {
            holder.setContent(null);
        }
    }

    @Override
    public long getHeaderId(int position) {
        // Members are grouped by the letter from getChar(true), and its char value is the header
        // id; for example, 'A' gives 65. The footer and null items get -1, so they have no header.
        if (position == getItemCount() - 1) {
            return -1;
        } else if (getItem(position) == null) {
            return -1;
        }
        return (String.valueOf(getItem(position).getChar(true))).charAt(0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View item = LayoutInflater.from(mContext).inflate(R.layout.contact_header, parent, false);
        return new RecyclerView.ViewHolder(item) {
        };
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header text is not set for the footer or for the member whose uid is 111111.
        if (position != (getItemCount() - 1) && getItem(position).uid != 111111) {
            ((TextView) holder.itemView).setText(String.valueOf(getItem(position).getChar(true)));
        }
    }

    // 最后一项是人数统计的尾部，不参与查找
    @SuppressWarnings("unused")
    public int getPositionForSection(char section) {
        // This walks every row except the footer and returns the first index whose letter matches,
        // or -1.
        for (int i = 0; i < getItemCount() - 1; i++) {
            if (getItem(i).getChar(true) == section) {
                return i;
            }
        }
        return -1;
    }

    /**
     * This holder is shared by member rows and the footer. Its member views are null on the
     * footer, which only ever reaches the null branch of setContent.
     */
    public class ContactViewHolder extends RecyclerView.ViewHolder {
        private TextView mCountView;
        public ImageView mAvatar;
        public TextView mContactNameText;
        public TextView mContactPhoneText;
        private CheckBox mCheckBox;
        private RelativeLayout mSelectLayout;
        private RelativeLayout mInfoLayout;// 点击事件

        ContactViewHolder(View itemView) {
            super(itemView);
            mCountView = (TextView) itemView.findViewById(R.id.member_count);
            mAvatar = ((ImageView) itemView.findViewById(R.id.avatar));
            mContactNameText = ((TextView) itemView.findViewById(R.id.teacher_name));
            mContactPhoneText = ((TextView) itemView.findViewById(R.id.teacher_tel));
            mCheckBox = (CheckBox) itemView.findViewById(R.id.contact_checkbox);
            mSelectLayout = (RelativeLayout) itemView.findViewById(R.id.contact_checkbox_layout);
            mInfoLayout = (RelativeLayout) itemView.findViewById(R.id.info_layout);
        }

        public void setContent(final PersonData entity) {
            // For the footer, getItemCount() - 1 excludes the footer row from the total; for
            // example, 8 positions show 7.
            if (entity == null) {
                if (mCountView != null)
                    mCountView.setText(mMainActivity.getString(R.string.total_person_count_c, getItemCount() - 1));
                return;
            }
            if (!needCheckBox) {
                mSelectLayout.setVisibility(View.GONE);
            }
            // The signed-in user's row shows the disabled checkbox and can't open the profile.
            // Other rows get both reset, since holders are reused.
            if (entity.uid == BaseData.getInstance(mMainActivity).uid) {
                mCheckBox.setButtonDrawable(R.drawable.checkbox_rect_60_dis);
                mInfoLayout.setClickable(false);
            } else {
                mCheckBox.setButtonDrawable(R.drawable.selector_checkbox_rect_60);
                mInfoLayout.setClickable(true);
            }

            BaseData info = BaseData.getInstance(mContext);
            String url;
            // The user's own avatar comes from the signed-in account data, not from the list
            // entry.
            if (info.uid == entity.uid) {
                url = info.img_thumbnail;
            } else {
                url = entity.img_thumbnail;
            }
            FileCacheForImage.setImageUrl(mAvatar, url, mHead);

            mContactNameText.setText(entity.getRealName());
            mInfoLayout.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    HostImpl.getHostInterface(mMainActivity).goUserCenterActivity(mMainActivity, entity.uid);
                }
            });
            // setOnClickListener turns clicking back on, so this line must follow it to keep the
            // user's own row from opening the profile.
            mInfoLayout.setClickable(entity.uid != BaseData.getInstance(mMainActivity).uid);
            setChecked(entity);
            // The click handler reads the member from the tag, so after recycling it acts on the
            // row currently shown.
            mSelectLayout.setTag(entity);
            mSelectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both paths match: ignore the current user, flip the box, toggle the member
                    // in the shared selection, set the box from the store, and notify the
                    // fragment.
                    if (ContactsSelectedUtils.forGrowth() || ContactsSelectedUtils.forMall()) {
                        PersonData entity = (PersonData) v.getTag();
                        if (entity.uid == BaseData.getInstance(mMainActivity).uid) {
                            return;
                        }
                        mCheckBox.setChecked(!mCheckBox.isChecked());
                        if (entity.uid == BaseData.getInstance(mMainActivity).uid) {
                            mCheckBox.setChecked(false);
                            return;
                        }
                        ContactsSelectedUtils.addOrRemoveTarget(entity.uid, entity);
                        // The final box state comes from the store, so it matches the selection
                        // rather than just the toggle.
                        mCheckBox.setChecked(ContactsSelectedUtils.contains(entity.uid));
                        if (mBaseFragment != null) {
                            mBaseFragment.onItemChecked(entity);
                        }
                        return;
                    }
                    PersonData entity = (PersonData) v.getTag();
                    if (entity.uid == BaseData.getInstance(mMainActivity).uid) {
                        return;
                    }
                    mCheckBox.setChecked(!mCheckBox.isChecked());
                    if (entity.uid == BaseData.getInstance(mMainActivity).uid) {
                        mCheckBox.setChecked(false);
                        return;
                    }
                    ContactsSelectedUtils.addOrRemoveTarget(entity.uid, entity);
                    mCheckBox.setChecked(ContactsSelectedUtils.contains(entity.uid));
                    if (mBaseFragment != null) {
                        mBaseFragment.onItemChecked(entity);
                    }
                }
            });

            // A missing phone number or "0" hides the number and ends the bind here. Binding a
            // member who has a number shows it again.
            if (TextUtils.isEmpty(entity.tel) || entity.tel.equals("0")) {
                mContactPhoneText.setVisibility(View.GONE);
                return;
            }
            mContactPhoneText.setVisibility(View.VISIBLE);

            String tel = entity.tel;
            // Four middle characters become ****, with (length - 4) / 2 kept in front. For
            // example, 11 digits give 3 + **** + 4, and 8 digits give 2 + **** + 2. Fewer than 6
            // characters are not masked.
            if (entity.tel.length() >= 6) {
                tel = entity.tel.substring(0, (entity.tel.length() - 4) / 2) + "****" + entity.tel.substring((entity.tel.length() - 4) / 2 + 4);
            }

            // A published number is shown and opens the contact dialog when tapped. Otherwise the
            // do-not-disturb text is shown and clicking is disabled.
            if (entity.tel_published == 1) {
                mContactPhoneText.setText(tel);
                mContactPhoneText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The user's own number opens nothing.
                        if (entity.uid != BaseData.getInstance(mContext).uid) {
                            selectPerson = entity;
                            showSelectContact();
                        }
                    }
                });
            } else {
                mContactPhoneText.setText(R.string.str_not_disturb);
                mContactPhoneText.setClickable(false);
            }
        }


        private void setChecked(PersonData person) {
            mCheckBox.setChecked(ContactsSelectedUtils.contains(person.uid));
        }
    }

    /**
     * A single dialog is built on first use and then reused, showing selectPerson.
     */
    private void showSelectContact() {
        if (contactPop == null) {
            contactPop = new ContactCenterDialog(mMainActivity);
        }
        contactPop.show(selectPerson);
    }
}
