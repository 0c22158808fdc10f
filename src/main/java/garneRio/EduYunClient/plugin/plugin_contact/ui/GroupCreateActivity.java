/*
 * Creates a group from a name, an optional remark and an optional address picked on a map screen.
 * The confirm click checks the name, disables the button against repeat submits and calls
 * creatGroup, which sends the fields over TCP; a failed reply or a negative result re-enables the
 * button. The address text view also holds the stored address: hasLocation tells whether its text
 * is a picked address or the placeholder, and onActivityResult keeps the two in step. On success
 * the group list is requested again and the new group's notice screen replaces this one.
 */
package garneRio.EduYunClient.plugin.plugin_contact.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassSettingNoticeActivity;
import garneRio.EduYunClient.plugin.plugin_securitymap.MapSelectAddressActivity;
import garneRio.EduYunClient.support.db.dbdata.group.groupImpl;
import garneRio.EduYunClient.support.inf.OnRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.intent_data.MapSelectAddressData;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.MyTextUtils;

public class GroupCreateActivity extends BaseTitleActivity {

    /**
     * Request code that ties the map picker's result back to onActivityResult.
     */
    private final int CHANG_GROUP_ADDRESS = 1;
    private EditText groupName;
    private EditText groupState;
    private TextView group, group_create_addr;
    private boolean hasLocation = false;//是否已获取位置

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_create);
        init();
    }

    private void init() {
        groupName = (EditText) findViewById(R.id.group_create_name);
        // Both text inputs are passed to MyTextUtils.wipe_Emoji as soon as they are found.
        MyTextUtils.wipe_Emoji(groupName);
        groupState = (EditText) findViewById(R.id.group_create_state);
        MyTextUtils.wipe_Emoji(groupState);
        group = (TextView) findViewById(R.id.group_create_comfirm);
        group.setOnClickListener(mUnDoubleClickListener);
        group_create_addr = (TextView) findViewById(R.id.group_create_addr);
        group_create_addr.setOnClickListener(mUnDoubleClickListener);
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.create_new_group);
        setDefaultBack();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.group_create_comfirm:
                        String name = groupName.getText().toString().trim();
                        // A name that trims to empty shows a prompt and leaves the button enabled.
                        if (TextUtils.isEmpty(name)) {
                            showMessage(R.string.tips_please_input_group_name);
                            return;
                        }
                        // The button is disabled before the request so a second tap cannot send
                        // another create; the reply handler enables it again on failure.
                        group.setClickable(false);
                        creatGroup(name);
                        break;
                    case R.id.group_create_addr:
                        MapSelectAddressData mapSelectAddressData = new MapSelectAddressData();
                        // The picker is given the current address only when one was picked, so the
                        // placeholder text is never passed as an address.
                        mapSelectAddressData.returnNull = true;
                        mapSelectAddressData.address = hasLocation ? group_create_addr.getText().toString() : "";
                        Intent signIntent = new Intent(GroupCreateActivity.this, MapSelectAddressActivity.class);
                        signIntent.putExtra("IntentData", mapSelectAddressData);
                        startActivityForResult(signIntent, CHANG_GROUP_ADDRESS);
                        break;
                }
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for this request code is handled; a cancelled pick leaves the
        // current address unchanged.
        if (resultCode == RESULT_OK && requestCode == CHANG_GROUP_ADDRESS) {
            MapSelectAddressData mapSelectAddressData = (MapSelectAddressData) data.getSerializableExtra("IntentData");
            // A missing or empty address resets the view to the placeholder icon, text and color
            // and clears hasLocation. Otherwise the address is shown in black and hasLocation is
            // set.
            if (mapSelectAddressData == null || TextUtils.isEmpty(mapSelectAddressData.address)) {
                Drawable drawable = getResources().getDrawable(R.drawable.class_location);
                group_create_addr.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                group_create_addr.setText(R.string.str_location_in);
                hasLocation = false;
                group_create_addr.setTextColor(getResources().getColor(R.color.class_sign_text));
            } else {
                Drawable drawable = getResources().getDrawable(R.drawable.class_positioning);
                group_create_addr.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                group_create_addr.setText(mapSelectAddressData.address);
                hasLocation = true;
                group_create_addr.setTextColor(getResources().getColor(android.R.color.black));
            }
        }
    }

    /**
     * The remark is sent untrimmed, and the address is sent empty unless hasLocation is set.
     */
    private void creatGroup(String name) {
        try {
            JSONObject up = new JSONObject();
            up.put("name", name);
            up.put("creator", BaseData.getInstance(this).uid);
            up.put("creator_name", BaseData.getInstance(this).realName);
            up.put("remark", groupState.getText().toString());
            up.put("addr", hasLocation ? group_create_addr.getText().toString() : "");
            showLoad();
            mHostInterface.startTcp(this, 22, 26, up.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    dismissLoad();
                    // A failed reply shows its content as the message and re-enables the button.
                    if (!tcpResult.isSuccessed()) {
                        group.setClickable(true);
                        showMessage(tcpResult.getContent());
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(tcpResult.getContent());
                        if (tcpResult.isSuccessed()) {
                            // A positive res is passed on as the classId of the new group's notice
                            // screen, with pageIdentify 2. A res of -1 shows the create-failed
                            // message and -2 shows the over-limit message, and any negative value
                            // re-enables the button.
                            int res = jsonObject.optInt("res");
                            if (res < 0)
                                group.setClickable(true);
                            if (res > 0) {
                                showMessage(R.string.tips_create_success);
                                // The group list is requested again, and listener reports only
                                // replies that did not come from the network.
                                groupImpl.requestGroups(GroupCreateActivity.this, listener);
                                Intent intent = new Intent(GroupCreateActivity.this, ClassSettingNoticeActivity.class);
                                intent.putExtra("classId", res);
                                intent.putExtra("pageIdentify", 2);
                                startActivity(intent);
                                // finish closes this screen, so going back from the notice screen
                                // does not return to the filled form.
                                finish();
                            } else if (res == -1)
                                showMessage(R.string.tips_create_fail);
                            else if (res == -2)
                                showMessage(R.string.tips_group_count_over_limit);
                        } else {
                            group.setClickable(true);
                            showMessage(jsonObject.optString("reason"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows data as a message only when isNet is false; network results are not shown.
     */
    OnRequestListener listener = new OnRequestListener() {
        @Override
        public void onResult(boolean isNet, String data) {
            if (!isNet) {
                showMessage(data);
            }
        }
    };

}
