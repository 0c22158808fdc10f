/*
 * Shows the teachers of one school group through SchoolTeacherGroupDetailFragment, with a search
 * field that filters the fragment on each text change. The title comes from the cached group name.
 * A DBCacheChange listener is registered in onCreate and removed in onDestroy, and reloads the
 * group's teachers when the cache reports op 11. The right button follows the same rules as the
 * group list. With type 0 it submits the selected uids as a meeting attendance and opens the
 * sign-in QR screen. Otherwise it returns the static selection for a forResult session or opens a
 * single or batch chat menu.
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

import java.util.Collection;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_contact.fragment.SchoolTeacherGroupDetailFragment;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.MeettingAttendanceAddActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.SignInQuickMarkActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.bean.MeetingAttendanceAddResult;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.bean.MeettingIntentBean;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.OnResultListener;
import garneRio.EduYunClient.support.bean.ContactsSelectedFile;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheChange;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;
import garneRio.EduYunClient.support.util.intent_data.ActivityBatchSendingIntentData;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.TitleRightMenu;
import garneRio.EduYunClient.util.ActivityListUtil;
import garneRio.EduYunClient.util.MyTextUtils;

/**
 * 单个分组的详情
 */
public class SchoolTeacherGroupDetailActivity extends BaseTitleActivity {

    /**
     * Kept as a field so the cache listener and the text watcher can reach it; null until initView
     * runs.
     */
    SchoolTeacherGroupDetailFragment fragment;

    /**
     * Defaults to 0 and is not checked here; it is used for the title lookup and the batch menu.
     */
    int school_id;//学校id
    /**
     * Required: 0, the getIntExtra default, finishes the screen in onCreate.
     */
    int group_id;//分组id
    /**
     * Read with default 1; 0 selects the sign-in path and hides the search bar.
     */
    int type;
    MeettingIntentBean meettingIntentBean;

    private TitleRightMenu singleMenu;//单选进入通讯录的菜单
    private TitleRightMenu groupMenu;//多选进入通讯录的菜单

    /**
     * Opens the normal contact mode, since type then defaults to 1 and no meeting bean is passed.
     */
    public static void go(Activity activity, int school_id, int group_id) {
        Intent intent = new Intent(activity, SchoolTeacherGroupDetailActivity.class);
        intent.putExtra("schoolid", school_id);
        intent.putExtra("IntentData", group_id);
        activity.startActivity(intent);
    }

    /**
     * type 0 with a meeting bean opens the group in sign-in mode.
     */
    public static void go(Activity activity, int school_id, int group_id, int type, MeettingIntentBean meettingIntentBean) {
        Intent intent = new Intent(activity, SchoolTeacherGroupDetailActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("meettingIntentBean", meettingIntentBean);
        intent.putExtra("schoolid", school_id);
        intent.putExtra("IntentData", group_id);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_teacher_group_detail);
        type = getIntent().getIntExtra("type", 1);
        meettingIntentBean = (MeettingIntentBean) getIntent().getSerializableExtra("meettingIntentBean");
        school_id = getIntent().getIntExtra("schoolid", 0);
        group_id = getIntent().getIntExtra("IntentData", 0);
        // An absent group id returns before the listener is registered or any view is built.
        if (group_id == 0) {
            showMessage("group_id null");
            finish();
            return;
        }
        //添加监听
        DBCacheChange.addDBCacheChangeListener(listener);
        // initView must come first: it creates the fragment, and the listener ignores changes
        // while fragment is null.
        initView();
        // Runs after initView so the title is set once the fragment exists.
        initData();
    }

    @Override
    public void onResume() {
        // completeChosed(true) is raised when a forResult selection is confirmed, so this screen
        // closes when it is brought back to the front.
        if (ContactsSelectedUtils.completeChosed()) {
            finish();
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate; otherwise the static registry keeps calling a
        // listener that refers to this destroyed activity.
        DBCacheChange.removeDBCacheChangeListener(listener);
        super.onDestroy();
    }

    /**
     * Created by the field initializer before onCreate, so it already exists when it is
     * registered.
     */
    DBCacheChange.onDBCacheChangeListener listener = new DBCacheChange.onDBCacheChangeListener() {
        @Override
        public void change(int op, int type, long data) {
            //是否要更新
            if (op == 11 && fragment != null) {
                // Only op 11 triggers a reload, and the type and data arguments are ignored; the
                // fragment re-reads this group by id.
                fragment.setTeacherData(group_id);
            }
        }
    };

    private void initView() {
        // Sign-in mode hides the search bar, matching the group list screen.
        if (type == 0) {
            findViewById(R.id.contact_search_layout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.contact_search_layout).setVisibility(View.VISIBLE);
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        fragment = new SchoolTeacherGroupDetailFragment();
        fragment.setParentActivity(this);
        transaction.add(R.id.contact_container, fragment, fragment.getClass().getName());
        transaction.show(fragment);
        transaction.commit();
        // commit() only schedules the transaction, so the data is set on the instance directly.
        fragment.setTeacherData(group_id);
        EditText editText = findViewById(R.id.contact_search_et);
        // Every edit reruns the fragment search with the full current text; clearing the field
        // passes an empty string.
        editText.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                fragment.search(s.toString());
            }
        });
    }

    private void initData() {
        // Looks up the school, then the group inside it, in the cached group array, using the
        // extras read in onCreate.
        setTitleMiddle(DBCache.schoolGroupArray.get(school_id).get(group_id).name);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        // Selection-count header for forResult or sign-in mode; otherwise the fixed "contact"
        // label.
        if (ContactsSelectedUtils.forResult() || type == 0) {
            //通讯录发送名片状态或者用于签到
            MyTextUtils.setTitleRightFinishPersonCount(this, ContactsSelectedUtils.selectedData.size());
        } else {
            setTitleRight(R.string.str_contact_ta);
        }
    }

    @Override
    public void onClickRight() {
        int count = ContactsSelectedUtils.selectedData.size();
        // Nothing selected: a dialog asks for one contact and no action runs.
        if (count == 0) {
            CommonDialog.Build(this).setMessage(getString(R.string.tips_last_select_one_contact)).
                    showclose();
            return;
        }
        if (type == 0) {
            // Captured by the confirm listener, so the uid list is built only when the dialog is
            // confirmed.
            StringBuilder stringBuilder = new StringBuilder();
            Collection<PersonData> contactConnection = ContactsSelectedUtils.selectedData.values();
            CommonDialog.Build(this).setMessage(getString(R.string.tips_sure_person_and_create_qr))
                    .setConfirm(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Example: uids 5, 8 and 9 give "5,8,9,", and the substring trims the
                            // final comma to "5,8,9".
                            for (PersonData personData : contactConnection) {
                                stringBuilder.append(personData.uid).append(",");
                            }
                            String uid = stringBuilder.toString();
                            meettingIntentBean.uid = uid.substring(0, uid.length() - 1);
                            MeetingAttendanceAddResult.addMeetingAttendance(SchoolTeacherGroupDetailActivity.this, BaseData.getInstance(SchoolTeacherGroupDetailActivity.this).getIdentity(), meettingIntentBean, new OnResultListener<MeetingAttendanceAddResult>() {
                                @Override
                                public void onResult(MeetingAttendanceAddResult meetingAttendanceAddResult, String resultTip) {
                                    // A null result is a failure: resultTip is shown and the
                                    // selection is kept.
                                    if (meetingAttendanceAddResult != null) {
                                        // Clears the shared selection before leaving, so later
                                        // pickers start empty.
                                        ContactsSelectedUtils.selectedData.clear();
                                        showMessage(meetingAttendanceAddResult.reason);
                                        int res = (int) meetingAttendanceAddResult.res;
                                        // Closes the add-attendance and contact detail screens so
                                        // that Back from the QR screen skips the finished flow.
                                        ActivityListUtil.finishActivity(SchoolTeacherGroupDetailActivity.this, MeettingAttendanceAddActivity.class);
                                        ActivityListUtil.finishActivity(SchoolTeacherGroupDetailActivity.this, SchoolContactsDetailActivity.class);
                                        startActivity(new Intent(SchoolTeacherGroupDetailActivity.this, SignInQuickMarkActivity.class).putExtra("IntentData", res).putExtra("select_type", 1));
                                        finish();
                                    } else {
                                        showMessage(resultTip);
                                    }
                                }
                            });
                        }
                    }).showconfirm();
        }else {
            if (ContactsSelectedUtils.forResult()) {
                // The flag makes each contact screen still open finish when it resumes.
                ContactsSelectedUtils.completeChosed(true);
                Intent intent = new Intent();
                ContactsSelectedFile selectedFile = new ContactsSelectedFile();
                // Passes the shared map object itself, not a copy.
                selectedFile.selectedData = ContactsSelectedUtils.selectedData;
                intent.putExtra("result", selectedFile);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                // One person opens the single-contact menu; two or more open the batch menu built
                // once with this school id.
                if (count == 1) {
                    if (singleMenu == null) {
                        singleMenu = new TitleRightMenu.ContactMenu(this);
                    }
                    //进入单独聊天
                    PersonData personData = null;
                    // Takes the first value only, which is the sole entry when count is 1.
                    for (PersonData person : ContactsSelectedUtils.selectedData.values()) {
                        personData = person;
                        break;
                    }

                    ((TitleRightMenu.ContactMenu) singleMenu).show(personData);
                } else {
                    if (groupMenu == null) {
                        ActivityBatchSendingIntentData groupSendingChatData = new ActivityBatchSendingIntentData();
                        groupSendingChatData.school_id = school_id;
                        groupMenu = new TitleRightMenu.BatchMenu(this, groupSendingChatData);
                    }
                    //批量聊天
                    groupMenu.show();
                }
            }
        }
    }

    /**
     * In chat mode, 0 or 1 selected shows the "contact" label and 2 or more shows the count;
     * forResult and sign-in mode always show the count.
     */
    public void updateSelectContacts() {
        int count = ContactsSelectedUtils.selectedData.size();
        if (ContactsSelectedUtils.forResult() || type == 0) {
            MyTextUtils.setTitleRightFinishPersonCount(this, count);
        } else {
            if (count <= 1) {
                setTitleRight(R.string.str_contact_ta);
            } else {
                MyTextUtils.setTitleRightFinishPersonCount(this, count);
            }
        }
    }
}
