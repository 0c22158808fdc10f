/*
 * Lets a member's admin level in a class be changed to one of two levels or to none, then sends
 * that choice to the server. The class id, the current level (postType, default 4) and the target
 * uid come from the intent. checkType starts equal to postType, and the two panels toggle it among
 * 1, 2 and 4 while keeping at most one box checked. Confirm sends a TCP request with main command
 * 20 and sub command 4 only when checkType differs from postType. A reply content of 1 writes the
 * new level to the local cache through DBCacheImpl and closes the screen.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui.classmember;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class ClassMemberSetAdminActivity extends BaseTitleActivity {
    private CheckBox one;
    private CheckBox two;
    private int classID;
    private int postType;
    private long targetUid;
    /**
     * Level currently selected on screen; it is compared with postType to decide whether anything
     * needs sending.
     */
    private int checkType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_member_admin_set);
        getIntentData();
        init();
    }

    public void getIntentData() {
        classID = getIntent().getIntExtra("classID", 0);
        // Defaults to 4, the same value the panels set when both boxes are cleared.
        postType = getIntent().getIntExtra("postType", 4);
        targetUid = getIntent().getLongExtra("uidTarget", 0);
        checkType = postType;
    }

    private void init() {
        one = (CheckBox) findViewById(R.id.class_member_setadmin_type_one);
        two = (CheckBox) findViewById(R.id.class_member_setadmin_type_two);
        setOne = (RelativeLayout) findViewById(R.id.class_member_setadmin_type_one_panel);
        setTwo = (RelativeLayout) findViewById(R.id.class_member_setadmin_type_two_panel);
        // The activity itself receives panel taps in onClick, so a tap anywhere on a panel toggles
        // its box.
        setOne.setOnClickListener(this);
        setTwo.setOnClickListener(this);
        setCheck();
    }

    private void setCheck() {
        // Only 1 and 2 map to a box; 4 or any other value leaves both boxes unchecked.
        switch (checkType) {
            case 1:
                one.setChecked(true);
                break;
            case 2:
                two.setChecked(true);
                break;
            default:
                one.setChecked(false);
                two.setChecked(false);
                break;
        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.select_admin_power);
        setDefaultBack();
        setTitleRight(getString(R.string.str_confirm));
    }

    @Override
    public void onClickRight() {
        // An unchanged selection just closes without a network call; for example, postType 2
        // followed by a tap on panel two gives checkType 4, so 4 is sent.
        if (checkType != postType)
            requestSetAdmin();
        else
            finish();
    }

    RelativeLayout setOne;
    RelativeLayout setTwo;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.class_member_setadmin_type_one_panel:
                // Tapping a checked panel clears it and sets 4; tapping an unchecked one selects
                // it and unchecks the other, so at most one box is ever checked.
                if (one.isChecked()) {
                    one.setChecked(false);
                    checkType = 4;
                } else {
                    two.setChecked(false);
                    one.setChecked(true);
                    checkType = 1;
                }
                break;
            case R.id.class_member_setadmin_type_two_panel:
                if (two.isChecked()) {
                    two.setChecked(false);
                    checkType = 4;
                } else {
                    one.setChecked(false);
                    two.setChecked(true);
                    checkType = 2;
                }
                break;
        }
    }

    private void requestSetAdmin() {
        try {
            JSONObject rootObject = new JSONObject();
            rootObject.put("uid", targetUid);
            rootObject.put("uid_from", BaseData.getInstance(this).uid);
            rootObject.put("class_id", classID);
            // A level of 0 is sent as 4.
            rootObject.put("user_identity", checkType == 0 ? 4 : checkType);
            // Dismissed first thing in request_SetAdmin_listener, whatever the result.
            showLoad();
            HostImpl.getHostInterface(this).startTcp(ClassMemberSetAdminActivity.this, 20, 4, rootObject.toString(), request_SetAdmin_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final onTcpListener request_SetAdmin_listener = new onTcpListener() {
        @Override
        public void onResult(Context context, TcpResult result) {
            dismissLoad();
            // A null or failed result just ends with the loading indicator dismissed and no toast.
            if (result == null) {
                return;
            }
            if (result.isSuccessed() == false) {
                return;
            }
            operationFun(result);
        }
    };

    private void operationFun(TcpResult result) {
        // Only replies to main command 20 are handled; others are ignored.
        if (result.getMaincommond() == 20) {
            operationFunForClass(result);
        }
    }

    private void operationFunForClass(TcpResult result) {
        int Subcommond = result.getSubcommond();
        switch (Subcommond) {
            case 4:
                try {
                    // ret stays 0 when the content is not an integer, so an unparseable reply is
                    // treated as a failure.
                    int ret = 0;
                    try {
                        ret = Integer.valueOf(result.getContent()).intValue();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (ret == 1) {
                        toastModifySuccess();
                        // Uses the same 0-to-4 mapping as the request, so the cached level matches
                        // what was sent.
                        DBCacheImpl.setUser_identity(getApplicationContext(), classID, targetUid, checkType == 0 ? 4 : checkType);
                        finish();
                    } else {
                        toastModifyFail();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
