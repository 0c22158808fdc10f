/*
 * onCreate reads the intent data, builds the view tree in code and sends a single statistics
 * request. The answer refills the three lists held by the activity and sets the read-count line,
 * then showPage puts the fragment for the checked tab into the container. Switching tabs only
 * calls showPage again, so both tabs reuse the data from that one answer and send no further
 * requests. A tab switch before the answer arrives shows a fragment built from empty lists.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.school_activity;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.IntentData.MessageStatisticsIntentData;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_HomeSchool;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.entity.StatisticsParentBean;
import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.entity.StatisticsSingleNameBean;
import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.fragment.SchoolActivityParentsFragment;
import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.fragment.SchoolActivityTeacherFragment;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.MyTextUtils;

/**
 * Read statistics of one school activity ("IntentData" holds its MessageStatisticsIntentData),
 * from the statistics request (21,9): the read counts, then a parents tab (by grade and class, or
 * a flat name list when the answer's type is not 0) and a teachers tab.
 */
public class SchoolActivitiesStatisticsActivity extends BaseTitleActivity {
    /**
     * Required: onCreate finishes when it is missing. It supplies the request ids and is passed on
     * to the parents fragment.
     */
    private MessageStatisticsIntentData mMsg;
    private TextView mCountText;
    /**
     * A generated id, because fragment transactions find their container by id and this container
     * comes from no layout file.
     */
    private int mContainerId;
    /**
     * Filled from "parent_list"; each answer clears and refills this list and the two below, and
     * showPage hands them to the fragments.
     */
    private final ArrayList<StatisticsParentBean> mParents = new ArrayList<>();
    private final ArrayList<StatisticsSingleNameBean> mParentNames = new ArrayList<>();
    private final ArrayList<StatisticsSingleNameBean> mTeachers = new ArrayList<>();
    /**
     * Taken from the answer's "type": 0 shows mParents grouped by grade, and any other value shows
     * the flat mParentNames.
     */
    private int mParentType;
    /**
     * Starts false, matching the parents tab that buildContent checks first.
     */
    private boolean mShowTeachers;

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.str_statistical_detail);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMsg = (MessageStatisticsIntentData) getIntent().getSerializableExtra("IntentData");
        if (mMsg == null) {
            finish();
            return;
        }
        setContentView(buildContent(this));
        requestStatistics();
    }

    private View buildContent(Context context) {
        // dp values are converted by hand with this factor, e.g. 16dp at density 3.0 gives 48 px
        // of padding.
        float density = getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        mCountText = new TextView(context);
        mCountText.setPadding((int) (16 * density), (int) (12 * density), (int) (16 * density), (int) (12 * density));
        mCountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        root.addView(mCountText);
        RadioGroup tabs = new RadioGroup(context);
        tabs.setOrientation(RadioGroup.HORIZONTAL);
        RadioButton parents = new RadioButton(context);
        parents.setId(View.generateViewId());
        parents.setText(R.string.str_parent);
        RadioButton teachers = new RadioButton(context);
        teachers.setId(View.generateViewId());
        teachers.setText(R.string.str_teacher);
        tabs.addView(parents, new RadioGroup.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        tabs.addView(teachers, new RadioGroup.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        // The first tab is checked before the listener is attached, so this first check does not
        // call showPage before any data exists.
        tabs.check(parents.getId());
        final int teachersId = teachers.getId();
        tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than the teachers button means the parents tab.
                mShowTeachers = checkedId == teachersId;
                showPage();
            }
        });
        root.addView(tabs);
        FrameLayout container = new FrameLayout(context);
        mContainerId = View.generateViewId();
        container.setId(mContainerId);
        // Height 0 with weight 1 gives the container all the height left below the count line and
        // the tabs.
        root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    private void showPage() {
        // The answer can arrive after the screen has started closing; fragment work is skipped
        // then.
        if (isFinishing())
            return;
        if (mShowTeachers) {
            // commitAllowingStateLoss lets the replace run from the network callback even after
            // the activity's state has been saved, where commit would throw.
            getSupportFragmentManager().beginTransaction()
                    .replace(mContainerId, SchoolActivityTeacherFragment.newInstance(mTeachers)).commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .replace(mContainerId, SchoolActivityParentsFragment.newInstance(mParentType == 0 ? mParents : mParentNames, mParentType, mMsg))
                    .commitAllowingStateLoss();
        }
    }

    private void requestStatistics() {
        JSONObject json = new JSONObject();
        try {
            json.put("mes_send_id", mMsg.mes_send_id);
            json.put("class_id", 0);
            json.put("school_id", mMsg.school_id);
            json.put("index", 1);
            json.put("size", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Every path of the callback calls dismissLoad first, so the loading indicator closes on
        // failure, on parse errors and on success alike.
        showLoad();
        mHostInterface.startTcp(this, 21, Sub_HomeSchool.LOOK_STATISTICS, json.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                dismissLoad();
                if (!result.isSuccessed()) {
                    showMessage(result.getContent());
                    return;
                }
                try {
                    JSONObject object = new JSONObject(result.getContent());
                    // A missing "type" reads as 0, which selects the grade-grouped parents list.
                    mParentType = object.optInt("type");
                    // The lists are cleared only after the content has parsed as JSON, so an
                    // unparseable answer leaves the earlier data in place; clearing also stops a
                    // repeated answer from duplicating rows.
                    mParents.clear();
                    mParentNames.clear();
                    mTeachers.clear();
                    JSONArray parents = object.optJSONArray("parent_list");
                    if (parents != null) {
                        for (int i = 0; i < parents.length(); i++) {
                            JSONObject o = parents.optJSONObject(i);
                            if (o != null)
                                mParents.add(new StatisticsParentBean(o));
                        }
                    }
                    readNames(object.optJSONArray("genearch_list"), mParentNames);
                    readNames(object.optJSONArray("teacher_list"), mTeachers);
                    // Guardian and teacher figures are added together, e.g. g_count 30 + t_count 4
                    // = 34 in total and g_read 20 + t_read 3 = 23 read. A missing key counts as 0.
                    MyTextUtils.setStatisticeReadText(mCountText, object.optInt("g_count") + object.optInt("t_count"),
                            object.optInt("g_read") + object.optInt("t_read"), object.optInt("g_noread") + object.optInt("t_noread"));
                    showPage();
                } catch (JSONException e) {
                    e.printStackTrace();
                    showMessage(R.string.json_execute_exception_i);
                }
            }
        });
    }

    /**
     * Skips a missing array and any entry that is not an object. It appends without clearing, so
     * the caller clears out first.
     */
    private static void readNames(JSONArray array, ArrayList<StatisticsSingleNameBean> out) {
        if (array == null)
            return;
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null)
                out.add(new StatisticsSingleNameBean(o));
        }
    }
}
