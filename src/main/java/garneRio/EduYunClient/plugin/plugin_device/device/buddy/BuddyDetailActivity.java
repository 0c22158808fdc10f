/*
 * Shows one friend's profile for a device and lets the user save a remark name for that friend.
 * onCreate takes the device and the friend from the launching intent and closes at once if either
 * is absent; init then fills the views and picks the title. Tapping the title's save button checks
 * the remark and passes it to setMark. setMark sends it over TCP together with the friend id and
 * the device imei. When the server accepts it, the new remark and the caller-supplied index are
 * returned as RESULT_OK and the page closes.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.buddy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.MyDateUtils;
import garneRio.EduYunClient.util.MyTextUtils;

//好友详情页面
public class BuddyDetailActivity extends BaseTitleActivity {

    /**
     * Required "device" extra; only its imei is used, in the remark request.
     */
    DeviceData deviceData;
    /**
     * Required "buddy" extra; it supplies every displayed field, and its friendid goes into the
     * remark request.
     */
    BuddyData buddyData;
    /**
     * Row index from the caller, or -1 when the extra is absent; it is not used here, only echoed
     * back in the result so the caller can find the row to update.
     */
    int index;

    ImageView headImage;
    TextView nameText;
    TextView nicknameText;
    TextView genderText;
    TextView birthText;
    EditText remarkEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buddy_detail);
        Intent intent = getIntent();
        deviceData = intent.getParcelableExtra("device");
        if (deviceData == null) {
            showMessage("data null");
            // finish() alone would not stop onCreate; the return keeps init from running with a
            // null device.
            finish();
            return;
        }
        buddyData = intent.getParcelableExtra("buddy");
        if (buddyData == null) {
            showMessage("buddy null");
            finish();
            return;
        }
        index = intent.getIntExtra("index", -1);
        init();
    }

    private void init() {
        headImage = findViewById(R.id.detail_head);
        nameText = findViewById(R.id.detail_name);
        nicknameText = findViewById(R.id.detail_nickname);
        genderText = findViewById(R.id.detail_gender);
        birthText = findViewById(R.id.detail_birth);
        remarkEdit = findViewById(R.id.buddy_remark);
        FileCacheForImage.DisplayImage(buddyData.img, headImage, FileCacheForImage.Options.getDefaultHeadOptions(this));
        nameText.setText(buddyData.real_name);
        nicknameText.setText(buddyData.nick_name);
        MyTextUtils.setTextGender(genderText, buddyData.gender);
        // A missing birth date shows the "not set" string instead of being passed to the date
        // formatter.
        if (buddyData.birth == null) {
            birthText.setText(R.string.str_not_set);
        } else {
            birthText.setText(MyDateUtils.formatDate(buddyData.birth));
        }
        remarkEdit.setText(buddyData.relation);
        // Title priority is remark, then nickname, then real name, then a generic string; e.g. an
        // empty relation and a nick_name of "Tom" give the title "Tom".
        if (!TextUtils.isEmpty(buddyData.relation)) {
            setTitleMiddle(buddyData.relation);
        } else if (!TextUtils.isEmpty(buddyData.nick_name)) {
            setTitleMiddle(buddyData.nick_name);
        } else if (!TextUtils.isEmpty(buddyData.real_name)) {
            setTitleMiddle(buddyData.real_name);
        } else {
            setTitleMiddle(R.string.str_buddy);
        }
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleRight(R.string.str_save);
    }

    @Override
    public void onClickRight() {
        String text = remarkEdit.getText().toString();
        // An empty remark is rejected here, so no request is ever sent with a blank relation.
        if (TextUtils.isEmpty(text)) {
            showMessage(R.string.tips_please_input_remark_name);
            return;
        }
        setMark(text);
    }

    private void setMark(final String markName) {
        try {
            JSONObject child = new JSONObject();
            child.put("friendid", buddyData.friendid);
            child.put("imei", deviceData.imei);
            child.put("relation", markName);
            showLoad();
            // markName goes along as the request's extend value and comes back through
            // result.getExtend(), so the callback returns exactly the text that was sent.
            mHostInterface.startTcp(this, 7, 57, child.toString(), markName, new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        // A successful transport still needs the content to parse as 0; any other
                        // number means the server refused the remark and the page stays open.
                        int res = Integer.parseInt(result.getContent());
                        if (res != 0) {//没有设置成功
                            showMessage(R.string.tips_remark_fail);
                            return;
                        }
                        showMessage(R.string.tips_remark_success);
                        Intent intent = new Intent();
                        intent.putExtra("relation", (String)result.getExtend());
                        intent.putExtra("index", index);
                        // The caller receives "relation" (the saved remark) and "index" (the row
                        // it passed in).
                        setResult(Activity.RESULT_OK,intent);
                        finish();
                    } else {
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
