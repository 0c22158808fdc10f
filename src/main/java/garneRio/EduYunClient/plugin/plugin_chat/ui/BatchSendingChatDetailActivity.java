/*
 * Shows one sent batch message: its text, how many contacts received it and their names, loaded
 * from a file saved under the message's id. The resend button copies that saved selection into the
 * static ContactsSelectedUtils and opens BatchSendingActivity with the class, school and text.
 * onCreate must read the intent, then load the file, then build the views, because initView reads
 * the loaded file object.
 */
package garneRio.EduYunClient.plugin.plugin_chat.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_chat.intentData.ActivityBatchChatIntentDetailData;
import garneRio.EduYunClient.plugin.plugin_chat.view.SendDetailCloudEditText;
import garneRio.EduYunClient.support.bean.ContactsSelectedFile;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;
import garneRio.EduYunClient.support.util.LocalCacheUtil;
import garneRio.EduYunClient.support.util.intent_data.ActivityBatchSendingIntentData;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class BatchSendingChatDetailActivity extends BaseTitleActivity {
    /**
     * Id of the batch message; 0 means no contact file is loaded.
     */
    private long mMsgId;
    private TextView mContactCountText;
    private TextView mContentEditText;
    private List<PersonData> mContacts = new ArrayList<>();
    private SendDetailCloudEditText mCloudEditText;
    private ContactsSelectedFile mContactsSelectedFile;
    private String mContent;
    private TextView mSawUpText;

    public static void go(Activity activity, Serializable serializable) {
        Intent intent = new Intent(activity, BatchSendingChatDetailActivity.class);
        intent.putExtra("IntentData", serializable);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts with an empty shared selection so only this message's saved contacts are copied
        // in on resend.
        ContactsSelectedUtils.clear();
        getIntentData();
        setContentView(R.layout.activity_batch_chat_detail);
        // Must come before initView, which reads mContactsSelectedFile to fill the count and
        // contact views.
        initData();
        initView();
    }

    protected void getIntentData() {
        ActivityBatchChatIntentDetailData data = (ActivityBatchChatIntentDetailData) getIntent()
                .getSerializableExtra("IntentData");
        mMsgId = data.msgId;
        mContent = data.content;
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.group_send_assistant);
        setDefaultBack();
        setTitleRight(R.string.send_to_detail);
    }

    @Override
    public void onClickRight() {
        // Passes the same payload this screen received on to the send-state screen.
        BatchSendingStateDetailActivity.go(BatchSendingChatDetailActivity.this, getIntent().getSerializableExtra("IntentData"));
    }

    private void initView() {
        mContactCountText = findViewById(R.id.tip_send_conut);
        // The count is the size of the saved selection map, so duplicate keys count once.
        mContactCountText.setText(getString(R.string.tips_you_have_send_to_count_person, mContactsSelectedFile.selectedData.size()));
        mContentEditText = findViewById(R.id.text_batch_msg_send);
        mContentEditText.setText(mContent);
        mCloudEditText = findViewById(R.id.contacts_batch_msg_send);
        mCloudEditText.setContacts(mContactsSelectedFile.selectedData, false);
        mCloudEditText.setClassId(mContactsSelectedFile.mClassId);
        mCloudEditText.setParentActivity(this);
        findViewById(R.id.message_batch_send).setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View view) {
                // putAll adds the saved contacts to the shared map; because onCreate emptied it,
                // the shared map usually ends up holding just these.
                ContactsSelectedUtils.selectedData.putAll(mContactsSelectedFile.selectedData);
                ActivityBatchSendingIntentData data = new ActivityBatchSendingIntentData();
                data.class_id = mContactsSelectedFile.mClassId;
                data.school_id = mContactsSelectedFile.mSchoolId;
                data.content = mContent;
                // The send type is static too, so BatchSendingActivity reads it from
                // ContactsSelectedUtils rather than from the intent data.
                ContactsSelectedUtils.sSendType = mContactsSelectedFile.mSendType;
                BatchSendingActivity.go(BatchSendingChatDetailActivity.this, data);
            }
        });
        // Looks up the collapse link and sets its listener only once; clicking it hides the link
        // again and calls showBack on the contact view.
        if (mSawUpText == null) {
            mSawUpText = findViewById(R.id.saw_display_up);
            mSawUpText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mSawUpText.setVisibility(View.GONE);
                    mCloudEditText.showBack();
                }
            });
        }
    }

    /**
     * Makes the collapse link visible; it needs initView to have run first, since mSawUpText is
     * only set there.
     */
    public void showMore() {
        mSawUpText.setVisibility(View.VISIBLE);
    }

    private void initData() {
        // With a zero id no file is read and mContactsSelectedFile stays unset.
        if (mMsgId != 0) {
            mContactsSelectedFile = getContactsSelectedFile();
            mContacts.addAll(mContactsSelectedFile.selectedData.values());
        }
    }

    private ContactsSelectedFile getContactsSelectedFile() {
        String path = LocalCacheUtil.getLocalPath(getApplicationContext());
        // The contact file is named after the message id: id 42 gives "<local cache path>/42.dat".
        String fileName = mMsgId + ".dat";
        path = path + "/" + fileName;
        File file = new File(path);
        if (!file.exists()) {
            showMessage(R.string.tips_contact_file_not_exist);
            // A missing file shows a tip and returns an empty selection object instead of failing.
            return new ContactsSelectedFile();
        }
        // Created before the read, so if deserializing throws, this empty object is what gets
        // returned.
        ContactsSelectedFile contactsSelectedFile = new ContactsSelectedFile();
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            ObjectInputStream ois = new ObjectInputStream(fis);
            // Reads one serialized ContactsSelectedFile; any I/O or class error is caught and only
            // printed.
            contactsSelectedFile = (ContactsSelectedFile) ois.readObject();
            ois.close();
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return contactsSelectedFile;
    }
}
