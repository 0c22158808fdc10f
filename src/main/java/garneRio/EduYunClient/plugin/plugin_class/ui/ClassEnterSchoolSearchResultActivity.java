/*
 * Shows one school found by the search screen: its address, its name, its id prefixed with "No.",
 * and a masked copy of the first owner entry. All values come from the serializable "IntentData"
 * extra. Confirm moves on to class selection when no class was given, or goes straight to the
 * apply screen with the given class id. A static needShut flag, checked in onResume, lets this
 * screen close itself when it returns to the foreground.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassSchoolEnterSearchResultIntentData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class ClassEnterSchoolSearchResultActivity extends BaseTitleActivity {
    private ActivityClassSchoolEnterSearchResultIntentData intentData;
    private TextView addr;
    private TextView schoolname;
    private TextView id;
    private TextView contact;
    private TextView confirm;
    /**
     * Static, so all instances share it; onResume clears it and finishes this screen whenever it
     * is set.
     */
    private static boolean needShut = false;
    String tel;


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_school_search_result);
        getIntentData();
        init();
    }

    protected void getIntentData() {
        intentData = (ActivityClassSchoolEnterSearchResultIntentData) getIntent().getSerializableExtra("IntentData");
        if (intentData.schoolOwnerBeans != null && intentData.schoolOwnerBeans.size() > 0 && !TextUtils.isEmpty(intentData.schoolOwnerBeans.get(0)) && intentData.schoolOwnerBeans.get(0).length() > 6) {
            // Masks four characters around the middle of the trimmed first entry. For example, the
            // 11-character "13800001111" gives start (11-2)/2 = 4 and end 8, producing
            // "1380****111". An entry of six characters or fewer leaves tel null.
            int start = (intentData.schoolOwnerBeans.get(0).trim().length() - 2) / 2;
            int end = start + 4;
            tel = intentData.schoolOwnerBeans.get(0).trim().substring(0, start) + "****" + intentData.schoolOwnerBeans.get(0).trim().substring(end);
        }
    }

    private void init() {
        addr = (TextView) findViewById(R.id.class_school_search_result_addr);
        schoolname = (TextView) findViewById(R.id.class_school_search_result_schoolname);
        id = (TextView) findViewById(R.id.class_school_search_result_id);
        contact = (TextView) findViewById(R.id.class_school_search_result_contact);
        confirm = (TextView) findViewById(R.id.class_school_search_result_comfirm);
        confirm.setOnClickListener(mUnDoubleClickListener);
        addr.setText(intentData.schoolAddr);
        // With no owner entries the contact line is blanked; otherwise it shows the masked value,
        // which may be null when the entry was too short.
        if (intentData.schoolOwnerBeans == null || intentData.schoolOwnerBeans.size() == 0) {
            contact.setText("");
        } else {
            contact.setText(tel);

        }
        schoolname.setText(intentData.schoolName);
        id.setText("No." + intentData.schoolID);
    }

    public void onResume() {
        super.onResume();
        if (needShut) {
            needShut = false;
            finish();
        }
    }

    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.class_school_search_result_comfirm:
                        // A classID of 0 means no class was chosen yet, so the user first selects
                        // classes for this school. Otherwise the single class id goes to the apply
                        // screen as its classIds string.
                        if (intentData.classID == 0) {//未指定班级时先选择班级
                            Intent intent = new Intent(ClassEnterSchoolSearchResultActivity.this, ClassEnterSchoolSelectClassActivity.class);
                            intent.putExtra("schoolID", intentData.schoolID);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(ClassEnterSchoolSearchResultActivity.this, ClassEnterSchoolApplyActivity.class);
                            intent.putExtra("classIds", intentData.classID+"");
                            intent.putExtra("schoolID", intentData.schoolID);
                            startActivity(intent);
                        }
                        break;
                }
            }
        };
    }

    public void initTitle() {
        setTitleMiddle(getString(R.string.join_school));
        setDefaultBack();
    }
}
