/*
 * Lists the parents of one class, chosen from the school contacts, and lets the user search them
 * and pick contacts into the shared static selection. Onecreate reads the class and school ids
 * from the intent and adds a single SchoolParentsDetailFragment. Text typed in the search box is
 * forwarded to that fragment. The right title button either returns the selection to the caller or
 * opens a single-contact or batch menu, following the same rules as the school contacts screen.
 */
package garneRio.EduYunClient.plugin.plugin_contact.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import java.io.Serializable;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_contact.fragment.SchoolParentsDetailFragment;
import garneRio.EduYunClient.plugin.plugin_contact.intentData.ActivityParentsDetailIntentData;
import garneRio.EduYunClient.support.bean.ContactsSelectedFile;
import garneRio.EduYunClient.support.db.dbdata.DBCacheChange;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;
import garneRio.EduYunClient.support.util.intent_data.ActivityBatchSendingIntentData;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.TitleRightMenu;
import garneRio.EduYunClient.util.MyTextUtils;

public class SchoolParentsDetailActivity extends BaseTitleActivity {
    /**
     * Copied from the intent in getIntentData and used to load the fragment's data and the batch
     * menu's school id.
     */
    private int mClassId, mSchoolId;
    private String mClassName;
    private SchoolParentsDetailFragment mFragment;
    private TitleRightMenu singleMenu, groupMenu;// 点击标题右侧 联系Ta

    /**
     * intentData must be an ActivityParentsDetailIntentData, since getIntentData casts the extra
     * to that type.
     */
    public static void go(Activity activity, Serializable intentData) {
        Intent intent = new Intent(activity, SchoolParentsDetailActivity.class);
        intent.putExtra("IntentData", intentData);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate, so the fields already hold values by the time
        // base-class creation runs.
        getIntentData();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_teacher_group_detail);
        initView();
        // Paired with the removal in onDestroy.
        DBCacheChange.addDBCacheChangeListener(listener);
    }

    @Override
    public void onDestroy() {
        DBCacheChange.removeDBCacheChangeListener(listener);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // When returning to this screen, the selection count in the title is refreshed. The screen
        // closes if the selection was already flagged complete.
        if (ContactsSelectedUtils.forResult())
            MyTextUtils.setTitleRightFinishPersonCount(this, ContactsSelectedUtils.selectedData.size());
        if (ContactsSelectedUtils.completeChosed())
            finish();
        super.onResume();
    }

    public int getClassID() {
        return mClassId;
    }

    private void initView() {
        setTitleMiddle(mClassName);
        View view = findViewById(R.id.contact_search_layout);
        // The search row is hidden in growth mode and shown in any other mode.
        if (ContactsSelectedUtils.forGrowth())
            view.setVisibility(View.GONE);
        else
            view.setVisibility(View.VISIBLE);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        mFragment = new SchoolParentsDetailFragment();
        mFragment.setParentActivity(this);
        // The fragment gets its ids before it is added, so it has them when it first loads.
        mFragment.setParentData(mSchoolId, mClassId);
        ft.add(R.id.contact_container, mFragment, mFragment.getClass().getName());
        ft.show(mFragment);
        ft.commit();
        EditText mContactSearchEt = findViewById(R.id.contact_search_et);
        mContactSearchEt.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Every text change, including clearing the box, sends the full current text to
                // the fragment's search.
                mFragment.search(s.toString());
            }
        });
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        if (ContactsSelectedUtils.forResult())
            MyTextUtils.setTitleRightFinishPersonCount(this, ContactsSelectedUtils.selectedData.size());
        else setTitleRight(R.string.str_contact_ta);
    }


    public void getIntentData() {
        ActivityParentsDetailIntentData intentData = (ActivityParentsDetailIntentData) getIntent().getSerializableExtra("IntentData");
        mClassName = intentData.class_name;
        mClassId = intentData.class_id;
        mSchoolId = intentData.school_id;
    }

    @Override
    public void onClickRight() {
        // Result mode flags completion so that the screens behind this one close on resume, then
        // returns the whole selection map.
        if (ContactsSelectedUtils.forResult()) {
            ContactsSelectedUtils.completeChosed(true);
            Intent intent = new Intent();
            ContactsSelectedFile contactsSelectedFile = new ContactsSelectedFile();
            contactsSelectedFile.selectedData = ContactsSelectedUtils.selectedData;
            intent.putExtra("result", contactsSelectedFile);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            int size = ContactsSelectedUtils.selectedData.size();
            if (size == 0) {
                CommonDialog.Build(this).setMessage(getString(R.string.tips_last_select_one_contact)).showclose();//请至少选择一位联系人。
            } else if (size == 1) {
                if (singleMenu == null)
                    singleMenu = new TitleRightMenu.ContactMenu(this);
                for (PersonData personData : ContactsSelectedUtils.selectedData.values()) {//只有一个
                    ((TitleRightMenu.ContactMenu) singleMenu).show(personData, true);
                    break;
                }
            } else {
                // The batch menu is built once with the school id and reused after that.
                if (groupMenu == null) {
                    ActivityBatchSendingIntentData data = new ActivityBatchSendingIntentData();
                    data.school_id = mSchoolId;
                    groupMenu = new TitleRightMenu.BatchMenu(this, data);
                }
                groupMenu.show();
            }
        }
    }

    public void updateSelectContacts() {
        // A count of 0 or 1 shows the "contact" label, and a higher count shows the finish button
        // with the count. Result mode always shows the count.
        int size = ContactsSelectedUtils.selectedData.size();
        if (ContactsSelectedUtils.forResult()) {
            MyTextUtils.setTitleRightFinishPersonCount(this, size);
        } else {
            if (size <= 1) {
                setTitleRight(R.string.str_contact_ta);
            } else {
                MyTextUtils.setTitleRightFinishPersonCount(this, size);
            }
        }
    }

    DBCacheChange.onDBCacheChangeListener listener = new DBCacheChange.onDBCacheChangeListener() {
        @Override
        public void change(int type, int id, long outId) {
            // A cache change of type 11 makes the fragment reload the same class. Other change
            // types are ignored.
            if (type == 11) {
                if (mFragment != null)
                    mFragment.setParentData(mSchoolId, mClassId);
            }
        }
    };
}
