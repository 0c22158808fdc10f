/*
 * Shows how many recipients of one exam in one class have read or not read the results, and lets
 * the teacher remind each one or all of them. The exam and class ids come from intent extras, and
 * a single request loads an ExamStatisticalEntity. That entity's totals fill the summary text, and
 * its list fills mList for RemindSampleAdapter. Successful reminders increase each affected item's
 * cou counter and refresh the adapter's remind display.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.exam_grade;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_homeschool.adapter.remind.RemindSampleAdapter;
import garneRio.EduYunClient.plugin.plugin_homeschool.adapter.remind.RemindSampleListener;
import garneRio.EduYunClient.plugin.plugin_homeschool.bean.ExamStatisticalEntity;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.inf.OnRequestBooleanListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.MyTextUtils;
import garneRio.EduYunClient.util.RecyclerUtil;

/**
 * 统计--统计记录
 */

public class StatisticalDetailActivity extends BaseTitleActivity implements OnNetRequestListener<ExamStatisticalEntity>, RemindSampleListener<ExamStatisticalEntity.ExamStatistics> {
    private final List<ExamStatisticalEntity.ExamStatistics> mList = new ArrayList<>();
    /**
     * Both default to 0 when the extra is missing, and are then sent to the server as 0.
     */
    private int exam_id, class_id;
    private TextView mStatisticsText;
    private RemindSampleAdapter<ExamStatisticalEntity.ExamStatistics> mAdapter;
    private ExamStatisticalEntity mExamEntity;

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_statistical_detail);
        setDefaultBack();
        setTitleRight(R.string.str_all_remind);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ids are read first because initData uses them to build the request.
        getIntentData();
        setContentView(R.layout.activity_statistical_detail);
        initView();
        initData();
    }

    private void getIntentData() {
        exam_id = getIntent().getIntExtra("exam_id", 0);
        class_id = getIntent().getIntExtra("class_id", 0);
    }

    private void initData() {
        showLoad();
        ExamStatisticalEntity.getExamStatisical(this, class_id, exam_id, this);
    }

    @Override
    public void onRequest(ExamStatisticalEntity result, String error_msg) {
        dismissLoad();
        // A null result means failure, and the previous data is kept on screen.
        if (result == null) {
            showMessage(error_msg);
        } else {
            mExamEntity = result;
            updateData();
        }
    }

    private void initView() {
        mStatisticsText = (TextView) findViewById(R.id.rec_statistical_detal_text);
        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.rec_statistical_detail);
        mAdapter = new RemindSampleAdapter<>(this, mList, this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new MDefaultItemAnimator());
        mRecyclerView.setAdapter(mAdapter);
    }

    private void updateData() {
        if (mExamEntity == null) {
            // With no entity the summary shows zeros for total, read and unread.
            MyTextUtils.setStatisticeReadText(mStatisticsText, 0, 0, 0);
        } else {
            MyTextUtils.setStatisticeReadText(mStatisticsText, mExamEntity.count, mExamEntity.read, mExamEntity.unread);
            // The list is replaced with the server's list; the counts come from the entity itself,
            // not from the list size.
            RecyclerUtil.updateRecycler(mAdapter, mList, mExamEntity.list);
        }
    }

    @Override
    public void onClickRight() {
        showLoad();
        IdentityBean identityBean = BaseData.getInstance(this).getIdentity();
        // Remind-all uses the class_id from the intent and the logged-in identity's school_id.
        ExamStatisticalEntity.remindCheck(this, exam_id, class_id, identityBean.school_id, new OnRequestBooleanListener() {
            @Override
            public void onRequestBooleanResult(boolean success, String message) {
                dismissLoad();
                if (success) {
                    // A successful remind-all raises cou on every loaded item, so each row's
                    // reminder state updates without reloading.
                    for (ExamStatisticalEntity.ExamStatistics item : mList) {
                        item.cou++;
                    }
                    mAdapter.updateRemindStatus();
                }
                showMessage(message);
            }
        });
    }

    @Override
    public void onClickRemind(final ExamStatisticalEntity.ExamStatistics item, final int position) {
        showLoad();
        ExamStatisticalEntity.remindCheck(this, item, new OnRequestBooleanListener() {
            @Override
            public void onRequestBooleanResult(boolean success, String message) {
                dismissLoad();
                if (success) {
                    // The counter is increased only on success; the message is shown either way.
                    item.cou++;
                    mAdapter.updateRemindStatus(position);
                }
                showMessage(message);
            }
        });
    }

    @Override
    public boolean isShowChildName() {
        return true;
    }
}
