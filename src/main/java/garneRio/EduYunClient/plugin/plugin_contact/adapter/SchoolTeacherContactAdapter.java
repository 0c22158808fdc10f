/*
 * Shows the teachers of one group in a RecyclerView with sticky letter headers, a selection
 * checkbox on each row and a last footer row with the member count. The constructor keeps the full
 * list in mLists and passes it to the base adapter. search either filters mLists by name or puts
 * it back, and it tells the fragment with onItemChecked(null) each time the shown list changes.
 * Row binding reads and writes the shared selection in ContactsSelectedUtils, so each bind and
 * each click leaves the checkbox matching that store. The signed-in user's own row can't be
 * selected or opened, and tapping a published phone number opens a single reused
 * ContactCenterDialog.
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
import garneRio.EduYunClient.plugin.plugin_contact.fragment.SchoolTeacherFragment;
import garneRio.EduYunClient.plugin.plugin_contact.view.ContactCenterDialog;
import garneRio.EduYunClient.plugin.plugin_contact.view.slidebar.StickyRecyclerHeadersAdapter;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;
import garneRio.EduYunClient.support.util.FileCacheForImage;

public class SchoolTeacherContactAdapter extends BaseAdapter<SchoolTeacherContactAdapter.ContactViewHolder> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * This is the unfiltered list that search filters from and later restores, so it has to keep
     * holding the full data.
     */
    private ArrayList<PersonData> mLists;
    private boolean needCheckBox = true;
    /**
     * This is true while a filtered list is shown, so repeated empty queries do nothing after the
     * first one restores the list.
     */
    private boolean mSearch = false;
    private SchoolTeacherFragment mBaseFragment;
    /**
     * This holds the person whose phone was tapped last. It is set just before showSelectContact
     * reads it.
     */
    private PersonData selectPerson;
    private ContactCenterDialog contactPop;
    /**
     * The default head drawable is loaded once here and passed to FileCacheForImage for every row.
     */
    private Drawable mHead;

    public SchoolTeacherContactAdapter(Context context, ArrayList<PersonData> lists, SchoolTeacherFragment baseFragment) {
        mBaseFragment = baseFragment;
        // mMainActivity comes from BaseAdapter. It is set from the fragment's parent activity and
        // used for strings, the own-user check and navigation.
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
        // A null or empty query ends a search. Only when a filter is active is the full list put
        // back, redrawn and reported to the fragment with null; otherwise nothing changes.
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
        // Input made only of spaces, such as "  ", trims to empty and is treated like no query.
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
        // For example, the query " Li " trims to "Li" and shows every person whose real name or
        // nick name contains "Li". The case-sensitive String.contains does the matching.
        mSearch = true;
        addAll(getSearchList(value));
        notifyDataSetChanged();
        if (mBaseFragment != null) {
            mBaseFragment.onItemChecked(null);
        }
    }

    /**
     * The result keeps the order of mLists. The continue adds a person who matches on real name
     * only once, even if the nick name also matches, and empty names never match.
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
        // View type 1 marks the footer, which gets the member-count layout, and every other row
        // gets the teacher layout. Both use ContactViewHolder, and findViewById returns null for
        // views that a layout lacks.
        if (viewType == 1) {
            v = LayoutInflater.from(mContext).inflate(R.layout.item_footer_member_count, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_school_teacher, parent, false);
        }
        return new ContactViewHolder(v);
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is treated as the footer whatever the data holds.
        if (position == getItemCount() - 1) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        // The footer is bound with null, which setContent reads as the signal to show the count.
        if (position != (getItemCount() - 1)) {
            PersonData entity = getItem(position);
            holder.setContent(entity);
        } else {
            holder.setContent(null);
        }
    }

    @Override
    public long getHeaderId(int position) {
        // The id is the char value of the letter from getChar(true), so rows with the same letter
        // share one header; for example, 'Z' gives 90. The footer and null items return -1.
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
        // The footer and the row whose uid is 111111 leave the header text as it was.
        if (position != (getItemCount() - 1) && getItem(position).uid != 111111) {
            ((TextView) holder.itemView).setText(String.valueOf(getItem(position).getChar(true)));
        }
    }

    // 最后一项是人数统计的尾部，不参与查找
    @SuppressWarnings("unused")
    public int getPositionForSection(char section) {
        // This scans in order, stops before the footer, and returns the first row with the given
        // letter, or -1 when no row has it.
        for (int i = 0; i < getItemCount() - 1; i++) {
            if (getItem(i).getChar(true) == section) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The same holder serves both row types. Views the footer layout lacks stay null, so only the
     * null branch of setContent can run on a footer holder.
     */
    public class ContactViewHolder extends RecyclerView.ViewHolder {
        private TextView mCountView;
        public ImageView mAvatar;
        public TextView mContactNameText;
        public TextView mContactPhoneText;
        private CheckBox mCheckBox;
        private RelativeLayout mSelectLayout;
        private RelativeLayout mInfoLayout;// 点击事件

        public ContactViewHolder(View itemView) {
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
            // Null means the footer. The count is getItemCount() - 1 so the footer is not counted;
            // for example, 21 positions show 20.
            if (entity == null) {
                if (mCountView != null)
                    mCountView.setText(mMainActivity.getString(R.string.total_person_count_c, getItemCount() - 1));
                return;
            }
            if (!needCheckBox) {
                mSelectLayout.setVisibility(View.GONE);
            }
            // The current user's row gets the disabled checkbox image and no profile tap. The else
            // branch resets both because holders are recycled across rows.
            if (entity.uid == BaseData.getInstance(mMainActivity).uid) {
                mCheckBox.setButtonDrawable(R.drawable.checkbox_rect_60_dis);
                mInfoLayout.setClickable(false);
            } else {
                mCheckBox.setButtonDrawable(R.drawable.selector_checkbox_rect_60);
                mInfoLayout.setClickable(true);
            }

            BaseData info = BaseData.getInstance(mContext);
            String url;
            // For the current user, the thumbnail comes from the signed-in account data instead of
            // the list entry.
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
            // This has to come after setOnClickListener, which makes a View clickable again.
            // Without it, the user's own row would open the profile.
            mInfoLayout.setClickable(entity.uid != BaseData.getInstance(mMainActivity).uid);
            setChecked(entity);
            // The tag carries the bound person into the click handler, so a recycled holder acts
            // on the row it now shows.
            mSelectLayout.setTag(entity);
            mSelectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both branches run the same steps: skip the current user, flip the box, add
                    // or remove the person in the shared selection, set the box from the store,
                    // and tell the fragment.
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
                        // The box ends up showing what the store holds for this uid, not just the
                        // flipped value.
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

            // An empty phone number or "0" hides the number. Returning here skips the phone setup
            // below, and a later bind of a row with a number makes the view visible again.
            if (TextUtils.isEmpty(entity.tel) || entity.tel.equals("0")) {
                mContactPhoneText.setVisibility(View.GONE);
                return;
            }
            mContactPhoneText.setVisibility(View.VISIBLE);

            String tel = entity.tel;
            // This masks four middle characters and keeps (length - 4) / 2 of them in front. For
            // example, 11 digits keep 3, then ****, then the last 4; 6 digits keep 1, ****, and
            // the last 1. Numbers under 6 characters are shown whole.
            if (entity.tel.length() >= 6) {
                tel = entity.tel.substring(0, (entity.tel.length() - 4) / 2) + "****" + entity.tel.substring((entity.tel.length() - 4) / 2 + 4);
            }

            // Only a published number is shown and can be tapped to open the contact dialog.
            // Otherwise a do-not-disturb text takes its place and taps are turned off.
            if (entity.tel_published == 1) {
                mContactPhoneText.setText(tel);
                mContactPhoneText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping your own number does nothing.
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
     * The dialog is created on first use and reused afterwards, and it shows selectPerson each
     * time.
     */
    private void showSelectContact() {
        if (contactPop == null) {
            contactPop = new ContactCenterDialog(mMainActivity);
        }
        contactPop.show(selectPerson);
    }
}
