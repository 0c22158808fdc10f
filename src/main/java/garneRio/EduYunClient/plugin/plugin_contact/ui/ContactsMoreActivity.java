/*
 * Serves the add screen of the contacts area: a search box plus panels that open class creation,
 * group creation, the code scanner, the family invite and the school application screens. initView
 * registers each clickable view with the shared mUnDoubleClickListener, and the handler from
 * getUnDoubleClickListener dispatches clicks by view id. A search sends the trimmed text and the
 * user's uid over TCP. When the reply still matches the box, it opens a screen chosen by how many
 * results came back and by the type of a single result.
 */
package garneRio.EduYunClient.plugin.plugin_contact.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassCreateActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassEnterSchoolActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassSettingNoticeActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassUserEnterSearchResultActivity;
import garneRio.EduYunClient.plugin.plugin_commonutils.CaptureActivity;
import garneRio.EduYunClient.plugin.plugin_contact.data.SearchResultItem;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassEnterSchoolIntentData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.IntentBundleUtils;

public class ContactsMoreActivity extends BaseTitleActivity {
    /**
     * Search box; its text is read when the search is sent and read again when the reply arrives.
     */
    private EditText editText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_contact);
        // initView must run after setContentView, since every view it looks up comes from that
        // layout.
        initView();
    }

    /**
     * Wires the search button and all five panels to one listener, so every click goes through the
     * same id switch.
     */
    private void initView() {
        editText = (EditText) findViewById(R.id.contact_search_more);
        findViewById(R.id.btn_search).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.create_class_panel).setOnClickListener(mUnDoubleClickListener);//创建班级
        findViewById(R.id.create_group_panel).setOnClickListener(mUnDoubleClickListener);//创建群组
        findViewById(R.id.scan_panel).setOnClickListener(mUnDoubleClickListener);//扫一扫
        findViewById(R.id.invite_Family_panel).setOnClickListener(mUnDoubleClickListener);//邀请家人
        findViewById(R.id.joinSchool_panel).setOnClickListener(mUnDoubleClickListener);//申请加入学校
    }

    /**
     * Handles the views registered in initView; any other id falls through the switch and does
     * nothing.
     */
    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.create_class_panel:
                        // Both create panels set the shared static Utility.PAGE_TYPE to true
                        // before opening, while doSearch sets it to false.
                        Utility.PAGE_TYPE = true;
                        Intent intent = new Intent(ContactsMoreActivity.this, ClassCreateActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.create_group_panel:
                        Utility.PAGE_TYPE = true;
                        Intent intent1 = new Intent(ContactsMoreActivity.this, GroupCreateActivity.class);
                        startActivity(intent1);
                        break;
                    case R.id.scan_panel:
                        // When no camera is reported, the scanner is not opened and a
                        // not-supported toast is shown instead.
                        if (Utility.getCameraNum() == 0) {
                            toastDeviceNotSupportFunction();
                        } else {
                            Intent intent2 = new Intent(ContactsMoreActivity.this, CaptureActivity.class);
                            startActivity(intent2);
                        }
                        break;
                    case R.id.btn_search:
                        doSearch();
                        break;
                    case R.id.invite_Family_panel:
                        Intent intent4 = new Intent(ContactsMoreActivity.this, InviteActivity.class);
                        startActivity(intent4);
                        break;
                    case R.id.joinSchool_panel:
                        // A new, empty intent data object is passed under "IntentData" to the
                        // school application screen.
                        ActivityClassEnterSchoolIntentData intentData = new ActivityClassEnterSchoolIntentData();
                        Intent intent5 = new Intent(ContactsMoreActivity.this, ClassEnterSchoolActivity.class);
                        intent5.putExtra("IntentData", intentData);
                        startActivity(intent5);
                        break;
                }
            }
        };
    }

    /**
     * Validates the query and sends it, then routes the user by result count in the callback: none
     * shows a message, one opens a detail screen, and two or more open the result list.
     */
    private void doSearch() {
        Utility.PAGE_TYPE = false;
        // A blank query trims to empty, so the message is shown and no request is sent.
        final String str = editText.getText().toString().trim();
        if (TextUtils.isEmpty(str)) {
            showMessage(R.string.please_enter_search_content);
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("key", str);
            jsonObject.put("uid", BaseData.getInstance(this).uid);
            showLoad();
            // The query itself is passed as the extra value, so the reply carries it back in
            // getExtend for the staleness check below.
            mHostInterface.startTcp(this, 22, 24, jsonObject.toString(), str, new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    String string = editText.getText().toString().trim();
                    // Drops the reply unless loading is still shown and the box holds exactly the
                    // query that was sent; for example, if "abc" was sent and the box now reads
                    // "abd", the reply is ignored.
                    if (!isloading() || TextUtils.isEmpty(string) || !string.equals(tcpResult.getExtend())) {
                        return;
                    }
                    dismissLoad();
                    if (tcpResult.isSuccessed()) {
                        try {
                            JSONObject jsonObject1 = new JSONObject(tcpResult.getContent());
                            JSONArray array = jsonObject1.optJSONArray("list");
                            List<SearchResultItem> list = new ArrayList<>();
                            // A missing "list" array is treated like an empty one and leads to the
                            // not-found message.
                            if (array != null) {
                                int size = array.length();
                                if (size > 0) {
                                    for (int i = 0; i < size; i++)
                                        list.add(new SearchResultItem(array.getJSONObject(i)));
                                }
                            }
                            if (list.size() == 0) {
                                showMessage(R.string.tips_tel_not_exist);
                            } else if (list.size() == 1) {
                                SearchResultItem item = list.get(0);
                                Class<? extends Activity> intentClass;
                                // An is_related of 0 selects the search result screen and any
                                // other value selects the notice screen; class and group results
                                // both use this choice.
                                if (item.is_related == 0)
                                    intentClass = ClassUserEnterSearchResultActivity.class;
                                else
                                    intentClass = ClassSettingNoticeActivity.class;
                                // Type 0 opens the chosen screen with pageIdentify 1 and type 1
                                // opens it with pageIdentify 2, each with original_id narrowed to
                                // int as classId. Type 2 opens the user center with the full id,
                                // and any other type opens nothing.
                                switch (item.type) {
                                    case 0: {
                                        Intent intent = new Intent(ContactsMoreActivity.this, intentClass);
                                        intent.putExtra("pageIdentify", 1);
                                        intent.putExtra("classId", (int) item.original_id);
                                        startActivity(intent);
                                        break;
                                    }
                                    case 1: {
                                        Intent intent = new Intent(ContactsMoreActivity.this, intentClass);
                                        intent.putExtra("classId", (int) item.original_id);
                                        intent.putExtra("pageIdentify", 2);
                                        startActivity(intent);
                                        break;
                                    }
                                    case 2:
                                        mHostInterface.goUserCenterActivity(ContactsMoreActivity.this, item.original_id);
                                        break;
                                }
                            } else {
                                Intent intent = new Intent(ContactsMoreActivity.this, ContactSearchResultActivity.class);
                                IntentBundleUtils intentBundleUtils = IntentBundleUtils.getInstance(ContactsMoreActivity.this);
                                // Multiple results are held by IntentBundleUtils, and the key it
                                // returns travels under "IntentData".
                                String bundle = intentBundleUtils.putExtra(list);
                                intent.putExtra("IntentData", bundle);
                                startActivity(intent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // On a failed reply, its content is shown as the message text.
                        showMessage(tcpResult.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The title shows the add label and a default back button.
     */
    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.str_add);
    }

}
