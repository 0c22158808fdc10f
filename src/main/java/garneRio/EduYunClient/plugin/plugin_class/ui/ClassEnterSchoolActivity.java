/*
 * Lets the user search for schools by typing a key and pressing the keyboard's search action, then
 * lists the matches. A key made only of digits is sent as a school id, and any other key is sent
 * as a name, over TCP request 20/26. The key itself is passed along as the reply tag. The reply
 * listener parses the JSON array into mSchoolList, which the adapter displays, and checkSchool
 * switches the no-result view on or off. key_code holds the latest search key, so only the reply
 * that matches it updates the list; emptying the field resets both the list and the key.
 * goClickPanel opens the result screen for a single school.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_class.adapter.ClassEnterSchoolAdapter;
import garneRio.EduYunClient.plugin.plugin_class.entity.ClassEnterSchoolListInfo;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassEnterSchoolIntentData;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassSchoolEnterSearchResultIntentData;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.MyTextUtils;

/**
 * 搜索学校
 */
public class ClassEnterSchoolActivity extends BaseTitleActivity {
    /**
     * Set in getIntentData; init passes its classID to the adapter, so it must be set before init
     * runs.
     */
    private ActivityClassEnterSchoolIntentData intentData;
    /**
     * The adapter reads this same list, which is only cleared and refilled in place and never
     * replaced, so the adapter keeps showing current contents.
     */
    private final List<ClassEnterSchoolListInfo> mSchoolList = new ArrayList<>();
    private ClassEnterSchoolAdapter adapter;
    private View noresult;
    /**
     * Key of the latest submitted search, or null after the field is emptied; the reply listener
     * compares each reply's tag with it.
     */
    private String key_code;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before init, which reads intentData.classID.
        getIntentData();
        setContentView(R.layout.activity_class_enter_school);
        init();
    }

    protected void getIntentData() {
        intentData = (ActivityClassEnterSchoolIntentData) getIntent().getSerializableExtra("IntentData");
    }

    private void init() {
        EditText search = (EditText) findViewById(R.id.class_enter_school_search_content);
        MyTextUtils.wipe_Emoji(search);
        search.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed. A blank or whitespace-only key sends nothing
                // but still returns true, so the keyboard action counts as handled.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String key = v.getText().toString().trim();
                    if (!TextUtils.isEmpty(key)) {
                        key_code = key;
                        requestGetSchoolInfo(key);
                    }
                    return true;
                } else
                    return false;
            }
        });
        search.addTextChangedListener(new MTextWatcher(){
            public void afterTextChanged(Editable s) {
                // Emptying the field forgets the current key, so a late reply no longer matches,
                // then clears the list and hides the no-result view. adapter and noresult are
                // assigned further down in init, before the user can edit the field.
                if (TextUtils.isEmpty(s)) {
                    key_code = null;
                    mSchoolList.clear();
                    adapter.notifyDataSetChanged();
                    noresult.setVisibility(View.INVISIBLE);
                }
            }
        });
        noresult = findViewById(R.id.school_no_result);
        ListView list = (ListView) findViewById(R.id.class_enter_school_list);
        adapter = new ClassEnterSchoolAdapter(this, mSchoolList);
        adapter.setClassID(intentData.classID);
        list.setAdapter(adapter);
    }

    /**
     * 检查列表是否有数据
     */
    private void checkSchool() {
        // Called after each successful reply; an empty list shows the no-result view.
        if (mSchoolList.size() == 0)
            noresult.setVisibility(View.VISIBLE);
        else
            noresult.setVisibility(View.INVISIBLE);
        adapter.notifyDataSetChanged();
    }

    private void requestGetSchoolInfo(String key) {
        //搜索学校 协议20 - 26
        try {
            JSONObject json = new JSONObject();
            // The pattern also matches an empty string, but callers only pass non-empty keys. For
            // example, "1024" sends school_id "1024" with an empty name, while "Sunrise" sends
            // school_id 0 with name "Sunrise".
            Pattern pattern = Pattern.compile("[0-9]*"); // 判断字符串是否为数字
            Matcher isNum = pattern.matcher(key);
            if (isNum.matches()) {
                json.put("school_id", key);
                json.put("name", "");
            } else {
                json.put("school_id", 0);
                json.put("name", key);
            }
            showLoad();
            // The key is passed as the extend value so the listener can match the reply against
            // key_code.
            mHostInterface.startTcp(this, 20, 26, json.toString(), key, request_getSchoolInfo_listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    final onTcpListener request_getSchoolInfo_listener = new onTcpListener() {
        public void onResult(Context context, TcpResult result) {
            // Only the reply to the current key_code is handled. Once the field is cleared
            // (key_code null) a reply still dismisses the loading view.
            if (key_code == null)
                dismissLoad();
            // A reply for an older key falls through with no change, so the loading view stays
            // until a matching reply arrives.
            if (result.getExtend().equals(key_code)) {
                dismissLoad();
                if (result.isSuccessed()) {
                    // The list is cleared before parsing. If parsing fails partway, the entries
                    // read before the failure remain and are still shown.
                    mSchoolList.clear();
                    try {
                        JSONArray array = new JSONArray(result.getContent());
                        for (int x = 0; x < array.length(); x++) {
                            ClassEnterSchoolListInfo schoolInfo = new ClassEnterSchoolListInfo();
                            JSONObject object = array.getJSONObject(x);
                            schoolInfo.schoolId = object.optInt("id");
                            schoolInfo.schoolName = object.optString("name");
                            schoolInfo.schoolAddress = object.optString("address");
                            JSONArray arr = object.optJSONArray("list");
                            List<String> contacts = new ArrayList<>();
                            // A missing "list" array gives an empty contacts list. Each contact is
                            // the user_name and tel values joined by a full-width space.
                            for (int i = 0; arr != null && i < arr.length(); i++) {
                                JSONObject obj = arr.getJSONObject(i);
                                contacts.add(obj.optString("user_name") + "　" + obj.optString("tel"));
                            }
                            schoolInfo.contacts = contacts;
                            mSchoolList.add(schoolInfo);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    checkSchool();
                } else
                    showMessage(result.getContent());
            }
        }
    };

    /**
     * Opens the result screen with the given data under the "IntentData" extra, which that screen
     * reads in its getIntentData.
     */
    public void goClickPanel(ActivityClassSchoolEnterSearchResultIntentData intentData) {
        Intent intent = new Intent(this, ClassEnterSchoolSearchResultActivity.class);
        intent.putExtra("IntentData", intentData);
        startActivity(intent);
    }

    public void initTitle() {
        setTitleMiddle(getString(R.string.search_school));
        setDefaultBack();
    }
}
