/*
 * Backs a RecyclerView contact list with sticky first-character headers and a last row that shows
 * the member count. The constructor copies each relation's person into the base adapter's items,
 * which header ids and section lookups read through getItem, while rows are bound from mLists or a
 * filtered copy of it; search() keeps both in the same order. A row click opens the user center,
 * forwards a message or opens a chat with share info, depending on the parent activity's
 * mForwardData and mShareInfo. The checkbox toggles membership in the shared ContactsSelectedUtils
 * selection and reports it to the fragment.
 */
package garneRio.EduYunClient.plugin.plugin_contact.adapter;

import android.content.Context;
import android.content.Intent;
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
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.plugin.plugin_contact.fragment.ContactFriendFragment;
import garneRio.EduYunClient.plugin.plugin_contact.view.ContactCenterDialog;
import garneRio.EduYunClient.plugin.plugin_contact.view.slidebar.StickyRecyclerHeadersAdapter;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.MessageUtil;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.db.dbdata.person.RelationData;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForSingle;

/**
 * Every method treats position getItemCount()-1 as the footer, so contact rows run from 0 to
 * getItemCount()-2.
 */
public class ContactAdapter extends BaseAdapter<ContactAdapter.ContactViewHolder> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private ArrayList<RelationData> mLists;
    private Drawable mHead;
    private ContactFriendFragment mBaseFragment;
    /**
     * Set only in the constructor; false hides every row's checkbox while the parent activity is
     * sharing or forwarding.
     */
    private boolean needCheckBox = true;

    public ContactAdapter(Context context, ArrayList<RelationData> lists, ContactFriendFragment baseFragment) {
        this.mBaseFragment = baseFragment;
        mMainActivity = baseFragment.getParentActivity();
        mContext = context;
        // In forward or share mode a row click sends to that contact directly, and the selection
        // checkboxes are hidden.
        if (mBaseFragment.getParentActivity().mShareInfo != null || mBaseFragment.getParentActivity().mForwardData != null) {
            needCheckBox = false;
        }
        mLists = lists;
        ArrayList<PersonData> personDataArrayList = new ArrayList<>();
        for (RelationData relationData : lists) {
            personDataArrayList.add(relationData.getPersonData());
        }
        // The base items must keep the same order as mLists, because header ids come from
        // getItem(position) while rows are bound from mLists.get(position).
        addAll(personDataArrayList);
        mHead = context.getResources().getDrawable(R.drawable.default_head);
    }

    /**
     * True while a non-blank key filters the list; searchKey keeps the trimmed key so
     * onBindViewHolder can rebuild the same filtered list.
     */
    private boolean mSearch = false;
    private String searchKey;

    /**
     * A null, empty or whitespace-only key restores the full list only when a search is active, so
     * repeated clears do nothing; each real change resets the base items, redraws, and calls
     * onItemChecked(null) so the fragment can refresh.
     */
    public void search(String key) {
        if (TextUtils.isEmpty(key)) {
            if (mSearch) {
                mSearch = false;
                ArrayList<PersonData> personDataArrayList = new ArrayList<>();
                for (RelationData relationData:mLists){
                    personDataArrayList.add(relationData.getPersonData());
                }
                addAll(personDataArrayList);
                notifyDataSetChanged();
                if (mBaseFragment != null) {
                    mBaseFragment.onItemChecked(null);
                }
            }
        } else {
            // After trimming, a key of only spaces is treated like an empty key, and " Li "
            // searches for "Li".
            key = key.trim();
            if (TextUtils.isEmpty(key)) {
                if (mSearch) {
                    mSearch = false;
                    ArrayList<PersonData> personDataArrayList = new ArrayList<>();
                    for (RelationData relationData:mLists){
                        personDataArrayList.add(relationData.getPersonData());
                    }
                    addAll(personDataArrayList);
                    notifyDataSetChanged();
                    if (mBaseFragment != null) {
                        mBaseFragment.onItemChecked(null);
                    }
                }
            } else {
                mSearch = true;
                searchKey = key;
                ArrayList<PersonData> personDataArrayList = new ArrayList<>();
                for (RelationData relationData:getSearchList(key)){
                    personDataArrayList.add(relationData.getPersonData());
                }
                addAll(personDataArrayList);
                notifyDataSetChanged();
                if (mBaseFragment != null) {
                    mBaseFragment.onItemChecked(null);
                }
            }
        }
    }

    /**
     * Keeps mLists order and adds each relation at most once, when its non-empty remark or,
     * failing that, its non-empty nickname contains the key. String.contains is case-sensitive, so
     * key "Li" matches remark "Li Lei" or nickname "Lily" but not "lily".
     */
    private List<RelationData> getSearchList(String key) {
        List<RelationData> personDataArrayList = new ArrayList<>();
        //首先按备注整理
        for (RelationData relationData:mLists){
            if (!TextUtils.isEmpty(relationData.remark) && relationData.remark.contains(key)){
                personDataArrayList.add(relationData);
            }else{
                if (!TextUtils.isEmpty(relationData.getPersonData().nick_name)){
                    if (relationData.getPersonData().nick_name.contains(key)){
                        personDataArrayList.add(relationData);
                    }
                }
            }
        }
        return personDataArrayList;
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // viewType 1 comes from getItemViewType for the last position and inflates the
        // member-count footer; every other row uses the contact layout.
        if(viewType==1){
            view = LayoutInflater.from(mContext).inflate(R.layout.item_footer_member_count, parent, false);
        }else{
            view = LayoutInflater.from(mContext).inflate(R.layout.item_class_member, parent, false);
        }
        return new ContactViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        if(position == getItemCount()-1){
           return 1;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        // The filtered list is rebuilt from mLists on each bind, so it matches the items search()
        // gave the base adapter; a position beyond its size leaves the holder's previous content
        // in place.
        if(position != getItemCount() - 1){
            if (mSearch && !TextUtils.isEmpty(searchKey)) {
                if (position < getSearchList(searchKey).size()) {
                    holder.setContent(getSearchList(searchKey).get(position));
                }
            } else {
                holder.setContent(mLists.get(position));
            }
        }else{
            // A null contact tells setContent to draw the footer.
            holder.setContent(null);
        }
    }

    public class ContactViewHolder extends RecyclerView.ViewHolder {
        public ImageView mAvatar;
        public TextView mContactNameText, mContactPhoneText;
        private TextView mRealNameText, mCountView;
        private CheckBox mCheckBox;
        private RelativeLayout mSelectLayout;

        private RelativeLayout mInfoLayout;

        /**
         * Both layouts share this holder, and findViewById returns null for views the inflated
         * layout lacks, which is why the footer path null-checks mCountView.
         */
        ContactViewHolder(View view) {
            super(view);
            mCountView = view.findViewById(R.id.member_count);
            mAvatar = view.findViewById(R.id.avatar);
            mContactNameText = view.findViewById(R.id.teacher_name);
            mContactPhoneText = view.findViewById(R.id.teacher_tel);
            mCheckBox = view.findViewById(R.id.contact_checkbox);
            mRealNameText = view.findViewById(R.id.teacher_realname);
            mSelectLayout = view.findViewById(R.id.contact_checkbox_layout);
            mInfoLayout = view.findViewById(R.id.info_layout);
        }


        public void setContent(final RelationData contact) {
            if(contact==null){
                if (null != mCountView) {
                    // Counts every row except the footer itself: with getItemCount() of 6 the text
                    // is formatted with 5.
                    mCountView.setText(
                            mMainActivity.getString(R.string.total_person_count_c, getItemCount()-1));
                }
                return;
            }
            final PersonData entity = contact.getPersonData();
            // needCheckBox never changes after construction, so the layout is only ever hidden
            // here, never shown again.
            if (!needCheckBox) {
                mSelectLayout.setVisibility(View.GONE);
            }
            // The signed-in user's own row gets the disabled checkbox drawable; the select click
            // below also returns early for it.
            if (entity.uid == BaseData.getInstance(mMainActivity).uid) {
                mCheckBox.setButtonDrawable(R.drawable.checkbox_rect_60_dis);
                mInfoLayout.setClickable(false);
            } else {
                mCheckBox.setButtonDrawable(R.drawable.selector_checkbox_rect_60);
                mInfoLayout.setClickable(true);
            }
            BaseData myInfo = BaseData.getInstance(mContext);
            String thumbnail = null;
            // For the user's own row the avatar comes from the local BaseData thumbnail, not the
            // relation's copy; mHead is the fallback image.
            if (myInfo.uid == entity.uid) {
                thumbnail = myInfo.img_thumbnail;
            } else {
                thumbnail = entity.img_thumbnail;
            }
            FileCacheForImage.setImageUrl(mAvatar, thumbnail, mHead);
            mContactNameText.setText(contact.getShowName());
            // Own row opens the user center. Otherwise forward mode sends the pending forward
            // message to this uid, share mode opens ChatActivity with the target uid and share
            // info and then marks that single chat as read, and plain mode opens the user center.
            // Forward is checked before share.
            mInfoLayout.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    if (BaseData.getInstance(mMainActivity).uid == entity.uid) {
                        //如果点击到自己的头像，那么就进入用户中心
                        HostImpl.getHostInterface(mMainActivity).goUserCenterActivity(mMainActivity, entity.uid);
                    } else {
                        if (mBaseFragment.getParentActivity().mForwardData != null) {
                            mBaseFragment.getParentActivity().sendForwardMessage(entity.uid);
                        } else if (mBaseFragment.getParentActivity().mShareInfo != null) {
                            ActivityChatIntentDataForSingle data = new ActivityChatIntentDataForSingle();
                            data.uid_target = entity.uid;
                            data.sharInfo = mBaseFragment.getParentActivity().mShareInfo;
                            Intent intent = new Intent(mMainActivity, ChatActivity.class);
                            intent.putExtra("IntentData", data);
                            mMainActivity.startActivity(intent);
                            MessageUtil.updateSingleMsgRead(mMainActivity, String.valueOf(entity.uid));
                        } else {
                            //进入用户中心
                            HostImpl.getHostInterface(mMainActivity).goUserCenterActivity(mMainActivity, entity.uid);
                        }
                    }
                }
            });
            setChecked(entity);
            // The entity is stored as the tag so the click handler reads whatever person this
            // recycled holder was last bound to.
            mSelectLayout.setTag(entity);
            mSelectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ContactsSelectedUtils.forGrowth() || ContactsSelectedUtils.forMall()) {
                        PersonData person = (PersonData) v.getTag();
                        if (person.uid == BaseData.getInstance(mMainActivity).uid) {
                            //自己
                            return;
                        }
                        // The toggle is only provisional: after addOrRemoveTarget the checkbox is
                        // set again from ContactsSelectedUtils.contains, so it ends up matching
                        // the shared selection.
                        mCheckBox.setChecked(!mCheckBox.isChecked());
                        if (person.uid == BaseData.getInstance(mMainActivity).uid) {
                            mCheckBox.setChecked(false);
                        } else {
                            ContactsSelectedUtils.addOrRemoveTarget(person.uid, person);
                            mCheckBox.setChecked(ContactsSelectedUtils.contains(person.uid));
                            if (null != mBaseFragment) {
                                mBaseFragment.onItemChecked(person);
                            }
                        }
                    } else {
                        PersonData person = (PersonData) v.getTag();
                        if (person.uid == BaseData.getInstance(mMainActivity).uid) {
                            //自己
                            return;
                        }
                        mCheckBox.setChecked(!mCheckBox.isChecked());
                        if (person.uid == BaseData.getInstance(mMainActivity).uid) {
                            mCheckBox.setChecked(false);
                        } else {
                            ContactsSelectedUtils.addOrRemoveTarget(person.uid, person);
                            mCheckBox.setChecked(ContactsSelectedUtils.contains(person.uid));
                            if (null != mBaseFragment) {
                                mBaseFragment.onItemChecked(person);
                            }
                        }
                    }
                }
            });

            // Reset on every bind so a recycled holder starts from the same look.
            mRealNameText.setText("");
            mRealNameText.setBackgroundResource(0);
            mRealNameText.setTextColor(mContext.getResources().getColor(android.R.color.black));

            // A missing tel or the value "0" hides the phone line.
            if (TextUtils.isEmpty(entity.tel) || entity.tel.equals("0")) {
                mContactPhoneText.setVisibility(View.GONE);
            } else {
                mContactPhoneText.setVisibility(View.VISIBLE);
                String tel = entity.tel;
                // Masks four middle characters after a prefix of (length-4)/2. For the
                // 11-character "13812345678" the prefix is 3, giving "138" + "****" + "5678"; a
                // 6-character number keeps one character at each end, and numbers under 6
                // characters stay unmasked.
                if (entity.tel.length() >= 6) {
                    tel = entity.tel.substring(0, (entity.tel.length() - 4) / 2) + "****" + entity.tel.substring((entity.tel.length() - 4) / 2 + 4);
                }
                // Only tel_published == 1 shows the masked number and makes it tappable; any other
                // value shows the not-disturb text instead.
                if (entity.tel_published == 1) {
                    mContactPhoneText.setText(tel);
                    mContactPhoneText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (entity.uid != BaseData.getInstance(mContext).uid) {
                                // selectPerson is adapter-wide state read by showSelectContact, so
                                // it must be set before the call.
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
        }

        /**
         * Reads only the shared ContactsSelectedUtils selection, so checks survive searching and
         * holder recycling.
         */
        private void setChecked(PersonData entity) {
            PersonData person = entity;
            mCheckBox.setChecked(ContactsSelectedUtils.contains(person.uid));
        }

    }


    @Override
    public long getHeaderId(int position) {
        // The footer and missing items return -1 so they join no character group.
        if(position==getItemCount()-1){
            return -1;
        }
        PersonData personData = getItem(position);
        if(personData==null){
            return -1;
        }
        // Persons sharing the first character of getChar(false) get the same id, which groups them
        // under one sticky header; the char widens to a long, so 'A' gives 65.
        return String.valueOf(personData.getChar(false)).charAt(0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.contact_header, parent, false);
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass; the header
        // layout's root must be a TextView because onBindHeaderViewHolder casts itemView to it.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        // The footer and the uid 111111 entry get no header text, leaving the view as it was last
        // bound.
        if(position == getItemCount()-1 || getItem(position).uid==111111){
            return;
        }
        ((TextView) viewholder.itemView).setText(String.valueOf(getItem(position).getChar(false)));
    }

    /**
     * 定位使用
     */
    public int getPositionForSection(char section) {
        // Returns an index into the displayed contact list, or -1 when no contact starts with the
        // section char.
        for (int i = 0; i < getItemCount()-1; i++){
            // Scans displayed items only, stopping before the footer, and returns the first match,
            // which is the top of that character group when items are grouped by initial.
            if (getItem(i).getChar(false) == section) {
                return i;
            }
        }
        return -1;
    }

    private PersonData selectPerson;
    private ContactCenterDialog contactPop;

    private void showSelectContact() {
        // Created on first use and reused for later taps, each time showing the current
        // selectPerson.
        if (null == contactPop) {
            contactPop = new ContactCenterDialog(mMainActivity);
        }
        contactPop.show(selectPerson);
    }

}
