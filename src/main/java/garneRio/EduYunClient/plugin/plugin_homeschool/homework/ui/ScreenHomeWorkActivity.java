/*
 * Lets the user filter homework by class and date, then hands the choice back to the caller.
 * Preset date, class names and comma-separated class ids arrive as intent extras; they are shown,
 * and the ids are parsed into a set of integers. Tapping the class field opens a class picker
 * seeded with that set and takes back a new set and a display name; tapping the date field opens a
 * date picker. The title's right button packs ids, names and date into a result object and
 * finishes with RESULT_OK.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.homework.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.Date;
import java.util.HashSet;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.intentdata.ScreenHomeWorkResultIntentData;
import garneRio.EduYunClient.plugin.plugin_notice.PublishSelectClassActivity;
import garneRio.EduYunClient.support.dialog.SelectDateTime;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.MyDateUtils;

public class ScreenHomeWorkActivity extends BaseTitleActivity {
    /**
     * Request code for the class picker, matched again in onActivityResult.
     */
    public static final int CHOSE_CLASS_FLAG = 0X111;
    private String plan_time = "";
    /**
     * Values sent back as the result; classids and classnames below hold the intent's input
     * unchanged.
     */
    String class_ids = "", class_names = "";
    String classids = "", classnames = "";
    private TextView select_class, select_time;
    private SelectDateTime selectTimePop;
    private Date datatime;
    /**
     * Becomes true once the class picker returns RESULT_OK, even without data, and decides whether
     * onClickRight rebuilds ids from the set or reuses the intent's values.
     */
    private boolean isUpdataClass;
    private HashSet<Integer> newClassSet;
    private HashSet<Integer> oldClassSet;

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.str_filter_homework);
        setTitleRight(R.string.str_complete);
    }

    /**
     * Joins the set into a comma string, e.g. {3, 7} gives "3,7" in HashSet order. Names are read
     * from the label, not derived from the set. A null or empty set clears both values.
     */
    private void putClassIds() {
        if (newClassSet != null && newClassSet.size() != 0) {
            StringBuilder idBuilder = new StringBuilder();
            for (Integer id : newClassSet) {
                idBuilder.append(id);
                idBuilder.append(',');
            }
            // The loop leaves one trailing comma, and the size check ensures there is a character
            // to remove.
            idBuilder.deleteCharAt(idBuilder.length() - 1);
            class_ids = idBuilder.toString();
            class_names = select_class.getText().toString().trim();
        } else {
            class_ids = "";
            class_names = "";
        }
    }

    /**
     * Parses "3,,x,7" into {3, 7}: empty pieces are skipped, and pieces that fail to parse stay 0
     * and are dropped, so 0 never enters the set. With empty input oldClassSet keeps its earlier
     * value.
     */
    private void getClassIds(String ids) {
        if (!TextUtils.isEmpty(ids)) {
            String[] idarr = ids.split(",");
            oldClassSet = new HashSet<>();
            for (String id : idarr) {
                if (TextUtils.isEmpty(id)) continue;
                int intid = 0;
                try {
                    intid = Integer.parseInt(id);
                } catch (Exception e) {
                }
                if (intid == 0) continue;
                oldClassSet.add(intid);
            }
        }
        // Both fields then refer to the same set object, so later in-place refills change both.
        newClassSet = oldClassSet;

    }

    @Override
    public void onClickRight() {
        super.onClickRight();
        // When the picker never returned, the result repeats the intent's ids and names; the set
        // is only reparsed.
        if (!isUpdataClass) {
            class_ids = classids;
            class_names = classnames;
            getClassIds(class_ids);
        } else {
            putClassIds();
        }
        ScreenHomeWorkResultIntentData intentData = new ScreenHomeWorkResultIntentData();
        intentData.class_ids = class_ids;
        intentData.class_names = class_names;
        intentData.date = plan_time;
        Intent intent = new Intent();
        intent.putExtra("IntentData", intentData);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras come back as null, which initView treats as empty.
        plan_time = getIntent().getStringExtra("date");
        classnames = getIntent().getStringExtra("class_names");
        classids = getIntent().getStringExtra("class_ids");
        setContentView(R.layout.activity_screen_homework);
        initView();
    }

    private void initView() {
        if (BaseData.getInstance(this).getIdentity().user_type == 1) {
            findViewById(R.id.layout_select_class).setVisibility(View.GONE);
        } else {
            findViewById(R.id.layout_select_class).setVisibility(View.VISIBLE);
        }
        select_class = (TextView) findViewById(R.id.homework_select_class);
        select_time = (TextView) findViewById(R.id.homework_select_time);
        select_class.setOnClickListener(mUnDoubleClickListener);
        select_time.setOnClickListener(mUnDoubleClickListener);
        if (!TextUtils.isEmpty(classnames)) {
            select_class.setText(classnames);
            // Ids are parsed only when names were given.
            getClassIds(classids);
        }
        if (!TextUtils.isEmpty(plan_time)) {
            select_time.setText(plan_time);
            // Seeds the date picker's starting value.
            datatime = MyDateUtils.parseDate(plan_time);
        }

    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.homework_select_class:
                        Intent intent = new Intent(ScreenHomeWorkActivity.this, PublishSelectClassActivity.class);
                        // The current set is passed only when non-empty; otherwise the picker gets
                        // no preselection.
                        if (newClassSet != null && newClassSet.size() > 0) {
                            intent.putExtra("IntentData", newClassSet);
                        }
                        startActivityForResult(intent, CHOSE_CLASS_FLAG);
                        break;
                    case R.id.homework_select_time:
                        // Created on first use and reused afterwards.
                        if (selectTimePop == null) {
                            selectTimePop = mHostInterface.getSelectDateTime(ScreenHomeWorkActivity.this);
                        }
                        selectTimePop.SelectData(getTitleBar(), datatime, new SelectDateTime.OnComfirm() {
                            @Override
                            public void comfirm(Date date) {
                                // Storing the date in datatime makes the next picker open at the
                                // last confirmed value.
                                plan_time = MyDateUtils.formatDate(date);
                                select_time.setText(plan_time);
                                datatime = date;
                            }
                        });
                        break;
                }
            }
        };
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case CHOSE_CLASS_FLAG:
                    // Set before the data check, so even a null intent makes onClickRight use
                    // putClassIds.
                    isUpdataClass = true;
                    if (data != null) {
                        HashSet<Integer> classIdList = (HashSet<Integer>) data.getSerializableExtra("IntentData");
                        // A null list empties the set instead of dropping it; a non-null list
                        // refills the existing object in place, keeping it shared with
                        // oldClassSet.
                        if (classIdList == null) {
                            if (newClassSet != null) {
                                newClassSet.clear();
                            }
                        } else {
                            if (newClassSet == null) {
                                newClassSet = classIdList;
                            } else {
                                newClassSet.clear();
                                newClassSet.addAll(classIdList);
                            }
                        }
                        String name = data.getStringExtra("name");
                        // putClassIds later reads class names from this label.
                        select_class.setText(name);
                    }
                    break;
            }
        }
    }
}
