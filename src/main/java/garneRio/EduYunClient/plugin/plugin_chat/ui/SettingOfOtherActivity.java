/*
 * Chat settings screen for a group member, opened with a serialized ActivityChatIntentDataForGroup
 * under the key "IntentData". onCreate loads the launch data and the cached CircleData before
 * initView, which draws the do-not-disturb switch from mMessageAvoid. A scanChatroomQrcode reply
 * and each onResume then refresh the forbid-talk label. Taps go through one handler that opens
 * members or record search, clears local history, toggles do-not-disturb, or leaves the group.
 * Toggling flips the switch before the TCP request and flips it back on failure. While a leave
 * request is pending, isLeaving blocks every tap, and a confirmed leave wipes the group's local
 * data and closes related screens.
 */
package garneRio.EduYunClient.plugin.plugin_chat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.db.DBUtils;
import garneRio.EduYunClient.net.NetworkRequest;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ClassMemberActivity;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.ChatDBImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.IntentData.ActivityChatIntentDataForGroup;
import garneRio.EduYunClient.support.db.dbdata.chat.IntentData.ActivitySearchChatRecordIntentData;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatTypeUtils;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatUtils;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.MessageUtil;
import garneRio.EduYunClient.support.db.dbdata.group.base.BaseClass;
import garneRio.EduYunClient.support.db.dbdata.group.circle.CircleData;
import garneRio.EduYunClient.support.db.dbdata.group.circle.CircleDataDBImpl;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ActivityListUtil;

/**
 * 非创建者
 */

public class SettingOfOtherActivity extends BaseTitleActivity {
    /**
     * Cached group record for this user. It is null when the cache has nothing for classID; the
     * label, the toggle's cache write and the leave-time cache delete then skip it.
     */
    private CircleData circleUserData;
    /**
     * Launch data whose classID drives every request, lookup and deletion here.
     */
    private ActivityChatIntentDataForGroup intentData;
    private ImageView mAvoidSwitchView;
    /**
     * Do-not-disturb flag shown by the switch. It starts true only when cached mode_type is 1, and
     * it is flipped on tap and flipped back when the server does not confirm.
     */
    private boolean mMessageAvoid;
    private TextView mForbidStatusText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before initView so the switch image reflects the cached mode_type.
        getIntentData();
        setContentView(R.layout.activity_family_other_setting);
        initView();
        // Only a successful reply refreshes the forbid label; data and error are ignored.
        NetworkRequest.scanChatroomQrcode(this, intentData.classID, false, new NetworkRequest.onScanChatroomQrcodeListener() {
            @Override
            public void result(NetworkRequest.ScanChatroomQrcodeBean data, String error, boolean isSuccess) {
                if (isSuccess) {
                    setGagStatus();
                }
            }
        });
    }

    /**
     * 显示
     *
     * @param chathost  活动
     * @param classData
     */
    public static void go(Activity chathost, Serializable classData) {
        // Launches this screen for a result with request code 48, the code onActivityResult
        // forwards to the caller.
        Intent it = new Intent(chathost, SettingOfOtherActivity.class);
        it.putExtra("IntentData", classData);
        chathost.startActivityForResult(it, 48);
    }

    /**
     * Shows "opened" when the cached BaseClass has a nonzero is_gag, for example 1, otherwise
     * "closed". Without cached data the label keeps its layout text.
     */
    private void setGagStatus() {
        if (circleUserData != null) {
            BaseClass baseClass = circleUserData.getBaseClass();
            mForbidStatusText.setText((baseClass != null && baseClass.is_gag != 0) ? R.string.str_has_open : R.string.str_close);
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the cached gag state each time the screen comes back to the front.
        setGagStatus();
    }

    private RelativeLayout other_family_members_layout, other_family_select_chat_content_layout, other_family_clearn_chat_content_layout, leave_family_layout;

    private void initView() {
        other_family_members_layout = (RelativeLayout) findViewById(R.id.other_family_members_layout);
        other_family_select_chat_content_layout = (RelativeLayout) findViewById(R.id.other_family_select_chat_content_layout);
        other_family_clearn_chat_content_layout = (RelativeLayout) findViewById(R.id.other_family_clearn_chat_content_layout);
        leave_family_layout = (RelativeLayout) findViewById(R.id.leave_family_layout);

        RelativeLayout msgAvoidLayout = (RelativeLayout) findViewById(R.id.message_avoid);
        msgAvoidLayout.setOnClickListener(mUnDoubleClickListener);
        mAvoidSwitchView = (ImageView) msgAvoidLayout.findViewById(R.id.checkbox_img);
        // The open image stands for on and the down image for off; every later redraw uses the
        // same mapping.
        mAvoidSwitchView.setImageResource(mMessageAvoid ? R.drawable.open : R.drawable.down);
        ((TextView) msgAvoidLayout.findViewById(R.id.preference_title)).setText(R.string.str_msg_no_disturb);


        other_family_members_layout.setOnClickListener(mUnDoubleClickListener);
        other_family_select_chat_content_layout.setOnClickListener(mUnDoubleClickListener);
        other_family_clearn_chat_content_layout.setOnClickListener(mUnDoubleClickListener);
        leave_family_layout.setOnClickListener(mUnDoubleClickListener);


        // Only the forbid status text is looked up; no click listener is set for a forbid panel on
        // this screen.
        mForbidStatusText = (TextView) findViewById(R.id.family_setting_forbid_talk_status);
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_chat_setting);
        setDefaultBack();
    }

    /**
     * True from the moment the leave request is sent until its reply arrives.
     */
    private boolean isLeaving = false;

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                // Every tap is ignored while leaving, so no second leave request or other action
                // starts before the reply.
                if (isLeaving) return;
                switch (v.getId()) {

                    case R.id.other_family_members_layout:
                        CircleMembersActivity.go(SettingOfOtherActivity.this, intentData.classID);
                        break;
                    case R.id.other_family_select_chat_content_layout:
                        ActivitySearchChatRecordIntentData data = new ActivitySearchChatRecordIntentData();
                        // Record search for this group: target is classID as text, for example 105
                        // becomes "105", with chat type FAMILY.
                        data.uid_target = "" + intentData.classID;
                        data.chat_type = ChatTypeUtils.ChatType.FAMILY;
                        SearchChatRecordActivity.go(SettingOfOtherActivity.this, data);
                        break;
                    case R.id.leave_family_layout:
                        showLeaveDialog();
                        break;
                    case R.id.other_family_clearn_chat_content_layout:
                        showClearnDialog();
                        break;
                    case R.id.message_avoid:
                        // Switch image and flag change before the request; setMsgAvoid gets the
                        // new state.
                        mAvoidSwitchView.setImageResource(mMessageAvoid ? R.drawable.down : R.drawable.open);//这里先改变试图显示
                        mMessageAvoid = !mMessageAvoid;
                        setMsgAvoid(mMessageAvoid);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Sends uid, class_id and mode_type (1 for on, 0 for off) over TCP. A reply counts as
     * confirmed only when it succeeds and its content parses to 1.
     */
    private void setMsgAvoid(final boolean state) {
        try {
            JSONObject object = new JSONObject();
            object.put("uid", BaseData.getInstance(this).uid);
            object.put("class_id", intentData.classID);
            object.put("mode_type", state ? 1 : 0);
            mHostInterface.startTcp(this, 20, 3, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {

                    // Request failed: put the flag back, redraw from it, and show the returned
                    // text.
                    if (!result.isSuccessed()) {//返回失败
                        mMessageAvoid = !mMessageAvoid;
                        mAvoidSwitchView.setImageResource(!mMessageAvoid ? R.drawable.down : R.drawable.open);
                        showMessage(result.getContent());
                        return;
                    }
                    // Unparsable content leaves status 0 and so falls into the rollback branch.
                    int status = 0;
                    try {
                        status = Integer.valueOf(result.getContent());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (status == 1) {//成功
                        toastSetSuccess();
                        if (circleUserData != null) {
                            // Cached mode_type is toggled (1 becomes 0, anything else becomes 1).
                            // Only that column is written, on DB_THREAD.
                            if (circleUserData.mode_type == 1) {
                                circleUserData.mode_type = 0;
                            } else {
                                circleUserData.mode_type = 1;
                            }
                            DBUtils.DB_THREAD.execute(new Runnable() {
                                @Override
                                public void run() {
                                    new CircleDataDBImpl(SettingOfOtherActivity.this, BaseData.getInstance(SettingOfOtherActivity.this).uid).update(circleUserData, new String[]{"mode_type"});

                                }
                            });
                        }
                    } else {//失败，客户端设置状态回退
                        // Server replied with something other than 1: undo the earlier flip so
                        // switch and flag agree.
                        toastSetFails();
                        mMessageAvoid = !mMessageAvoid;
                        mAvoidSwitchView.setImageResource(!mMessageAvoid ? R.drawable.down : R.drawable.open);
                    }
                }
            });
        } catch (Exception e) {
            // A JSON error means no request was sent; only the stack trace is logged.
            e.printStackTrace();
        }
    }

    private void showClearnDialog() {
        // Local history is deleted only after confirmation: this user's chat info for the group,
        // then the group's message list.
        CommonDialog.Build(this).setMessage(getString(R.string.tips_clear_msg_record)).setConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMessage(R.string.tips_msg_record_clear);
                new ChatDBImpl(SettingOfOtherActivity.this, BaseData.getInstance(SettingOfOtherActivity.this).uid).deleteGroupInfo("" + intentData.classID, "" + BaseData.getInstance(SettingOfOtherActivity.this).uid);
                ChatUtils.deleteGroupMessageListForUser("" + intentData.classID);
            }
        }).showconfirm();
    }

    private void showLeaveDialog() {
        // The leave request starts only from the dialog's confirm button.
        CommonDialog.Build(SettingOfOtherActivity.this).setMessage(getString(R.string.tips_out_family)).setConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLeaveCircles();
            }
        }).showconfirm();
    }

    protected void getIntentData() {
        intentData = (ActivityChatIntentDataForGroup) getIntent().getSerializableExtra("IntentData");
        // classID picks the cached CircleData. mode_type 1 turns the flag on; any other value
        // leaves it false.
        circleUserData = DBCacheImpl.getCircleUserData(intentData.classID);
        if (circleUserData != null) {
            mMessageAvoid = circleUserData.mode_type == 1;
        }

    }

    /*********退群*****************************************************/

    public void requestLeaveCircles() {
        // Sends uid and class_id. The loading view and isLeaving are set just before the request,
        // and the callback clears both whatever the outcome, so taps work again after a failure.
        try {
            JSONObject object = new JSONObject();
            object.put("uid", BaseData.getInstance(this).uid);
            object.put("class_id", intentData.classID);
            showLoad();
            // Set after the JSON is built, so a JSON error never blocks later taps.
            isLeaving = true;
            mHostInterface.startTcp(this, 20, 38, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    isLeaving = false;
                    String content = result.getContent();
                    if (result.isSuccessed()) {
                        // On a successful request the content carries the server's answer and is
                        // decided in showResult.
                        showResult(content);

                    } else {
                        showMessage(content);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the reply content as an integer, and only 1 counts as having left; any other number
     * shows the generic failure toast and the screen stays open. On success, local state is torn
     * down before finish().
     */
    protected void showResult(String result) {
        int results = Integer.parseInt(result);
        if (results == 1) {
            showMessage(R.string.tips_out_success);

            // The cached record is removed only when it was found at startup.
            MessageUtil.updateGroupMsgRead(this, String.valueOf(intentData.classID));
            if (circleUserData != null) {
                DBCacheImpl.deleteUserCircle(this, circleUserData.class_id);
            }
            // This user's chat info and the group's message list are removed, the same cleanup the
            // clear-history dialog does.
            new ChatDBImpl(this, BaseData.getInstance(this).uid).deleteGroupInfo("" + intentData.classID, "" + BaseData.getInstance(this).uid);
            ChatUtils.deleteGroupMessageListForUser("" + intentData.classID);
            //退群成功，关闭相关页面
            ActivityListUtil.finishActivity(this, ChatActivity.class);
            ActivityListUtil.finishActivity(this, ClassMemberActivity.class);
            DBCache.circleUserArray.delete(intentData.classID);//从缓存移除

            // This screen closes last, after every local record and the in-memory entry are gone.
            finish();
        } else {
            toastFail();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A result for request 48 that carries data is forwarded to this screen's caller as
        // RESULT_OK and the screen closes; any other result is ignored here.
        if (resultCode == Activity.RESULT_OK && requestCode == 48 && data != null) {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }
}
