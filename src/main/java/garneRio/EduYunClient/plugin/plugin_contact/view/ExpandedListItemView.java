/*
 * Shows one class as a row in a contact picker: the class name, how many of its members are
 * selected out of the total (both leaving out the current user), and a checkbox that selects or
 * clears every member at once in the shared ContactsSelectedUtils store. setItem binds a class and
 * loads its members from DBCacheImpl. Both click listeners use the fragment and class that setItem
 * stores, so it must run before any click. checkCheckedStatus and updates re-read the store to
 * bring the row in line with changes made elsewhere.
 */
package garneRio.EduYunClient.plugin.plugin_contact.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_contact.fragment.SchoolParentsFragment;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_class;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_member;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;

public class ExpandedListItemView extends RelativeLayout {
    private TextView mText;
    private CheckBox mCheckbox;
    private SchoolParentsFragment mParentFragment;
    /**
     * Members of the bound class, refilled on each setItem call; every count and selection loop
     * walks this list.
     */
    private final ArrayList<t_member> items = new ArrayList<>();
    /**
     * Part of the selection key, so the same member selected under another class is tracked
     * separately.
     */
    private int mClassId;
    private t_class mClassInfo;
    private TextView mSelectedCount;
    private TextView mCount;

    public ExpandedListItemView(Context context) {
        super(context);
        init();
    }

    public ExpandedListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExpandedListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.expandable_list_item_view, this);
        RelativeLayout expandable_list_item_view_root = (RelativeLayout) findViewById(R.id.expandable_list_item_view_root);
        mText = (TextView) findViewById(R.id.expandable_list_item_view_text);
        mSelectedCount = (TextView) findViewById(R.id.expandable_list_item_selected_count);
        mCount = (TextView) findViewById(R.id.expandable_list_item_count);
        mCheckbox = (CheckBox) findViewById(R.id.expandable_list_item_view_checkbox);
        if(ContactsSelectedUtils.forGrowth()){
            mCheckbox.setVisibility(GONE);
        }else {
            mCheckbox.setVisibility(VISIBLE);
        }

        mCheckbox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // onClick runs after the checkbox has toggled, so this is the new state to apply
                // to every member.
                boolean ischeck = mCheckbox.isChecked();
                setAllChecked(ischeck);
                // Runs after the store is updated, so the fragment refreshes from the new
                // selections.
                mParentFragment.updateSelectCheck();
            }
        });
        expandable_list_item_view_root.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the row opens the class's member detail, independent of the
                // checkbox.
                mParentFragment.toParentDetail(mClassInfo);
            }
        });
    }

    public void setItem(t_class class_info, SchoolParentsFragment mParentFragment) {
        mClassInfo = class_info;
        mClassId = class_info.class_id;
        items.clear();
        items.addAll(DBCacheImpl.getSchoolClassMembers(class_info.class_id));
        this.mParentFragment = mParentFragment;
        String class_name = class_info.getClassSingleName();
        // The header is split over three views. Example: 5 members including the current user,
        // with 2 of them selected, gives "name(", "2" and "/4)".
        mText.setText(class_name + "(");
        mSelectedCount.setText(""+getSelectedCount());
        mCount.setText("/"+getCount()+")");

        mCheckbox.setChecked(isAllChecked());
    }

    /**
     * Refreshes only the selected number; the total stays as setItem wrote it, since the member
     * list does not change here.
     */
    public void updates(){
        mSelectedCount.setText(String.valueOf(getSelectedCount()));
    }

    int getCount(){
        int count = 0;
        for(t_member mMember : items){
            if(BaseData.getInstance(getContext()).uid != mMember.uid){//跳过自己
                count++;
            }
        }
        return count;
    }

    int getSelectedCount(){
        int count = 0;
        for(t_member mMember : items){
            if(BaseData.getInstance(getContext()).uid == mMember.uid){//跳过自己
                continue;
            }
            // Selection is looked up by uid, child uid and class id together, so only picks made
            // under this class count.
            if(ContactsSelectedUtils.contains(mMember.uid,mMember.getChildUid(),mClassId)){
                count++;
            }
        }
        return count;
    }

    public boolean isChecked(){
        return mCheckbox.isChecked();
    }

    /**
     * Re-syncs the checkbox and selected count with the store, for use after selections change
     * outside this row.
     */
    public void checkCheckedStatus() {
        mCheckbox.setChecked(isAllChecked());
        updates();
    }

    //判断班级所有成员是否全部选中，是就应该勾选当前view
    private boolean isAllChecked() {
        if (items.size() == 0) {
            return false;//当一个班级人都没有的时候也是false
        }
        int count = 0;
        for (t_member mMember : items) {
            if(BaseData.getInstance(getContext()).uid == mMember.uid){
                //跳过自己
                continue;
            }
            count++;
            // Returns at the first unselected member, so a single missing pick leaves the class
            // unchecked.
            if (!ContactsSelectedUtils.contains(mMember.uid, mMember.getChildUid(), mClassId)) {
                return false;
            }
        }
        if(count==0){
            //有个特殊情况，要排除自己，可能班级只有教师自己，教师自己已经被排除，那么全部选中应该是false
            return false;
        }
        return true;
    }

    //设置成员选中状态
    private void setAllChecked(boolean isChecked) {
        for (t_member mMember : items) {
            if(BaseData.getInstance(getContext()).uid == mMember.uid){
                //跳过自己
                continue;
            }
            long uid = mMember.uid;
            long childUid = mMember.getChildUid();
            if (isChecked) {
                // Adding passes the member's person data along with the key; removal needs only
                // uid, child uid and class id.
                ContactsSelectedUtils.addSelected(uid, childUid, mClassId,mMember.getPersonData());
            } else {
                ContactsSelectedUtils.removeSelected(uid, childUid, mClassId);
            }
        }
    }

}
