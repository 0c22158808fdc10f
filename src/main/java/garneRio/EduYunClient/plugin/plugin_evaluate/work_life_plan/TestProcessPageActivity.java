/*
 * Runs a multiple-choice test one question per screen, with all progress carried in a
 * TestDetailList passed from page to page. startTest passes only the test type, so initData
 * creates a new list and fetches the questions. Each later page receives the list under
 * "intent_data_push" and shows the question at answerIndex. Choosing an option stores its letter
 * in that question's bean, and nextStep either opens the next page or, on the last question,
 * uploads all answers. After a successful upload the report id and URL are stored, and one more
 * page is pushed whose answerIndex equals the question count, which shows the finish layout and
 * its see-report button.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.work_life_plan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.Serializable;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Evaluation;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.TestDetailBean;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.TestDetailList;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

public class TestProcessPageActivity extends BaseTitleActivity {

    /**
     * Holds the questions, the chosen answers, answerIndex, testType, and after upload the
     * reportId and request URL. It is set on every initData call.
     */
    private TestDetailList mTestData;

    /**
     * Only the type is put into the intent, so the new page has no pushed list and fetches its
     * questions from the server.
     */
    public static void startTest(Activity context, int testType) {
        Intent intent = new Intent(context, TestProcessPageActivity.class);
        intent.putExtra("IntentData", testType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_process_page);
        initView();
        initData(getIntent());
    }

    private void initData(Intent intent) {
        // Re-arms goNextPage each time new data arrives; this is the only place the guard is
        // cleared.
        mNextPage = false;
        // A pushed list means this page continues a test already in progress, so it is drawn right
        // away without a network request.
        Serializable serializable = intent.getSerializableExtra("intent_data_push");
        if (serializable != null) {
            mTestData = (TestDetailList) serializable;
            updateTestPage();
        } else {
            mTestData = new TestDetailList();
            // With no type extra the test defaults to type 1.
            mTestData.testType = intent.getIntExtra("IntentData", 1);
            requestTestDetails();
        }
        // Types 1 to 3 each have a title. Any other type leaves the middle title unset, because
        // initTitle only sets the back button.
        switch (mTestData.testType) {
            case 1:
                setTitleMiddle(R.string.work_plan_test);
                break;
            case 2:
                setTitleMiddle(R.string.more_clever_test);
                break;
            case 3:
                setTitleMiddle(R.string.study_power_test);
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // An intent delivered to an existing instance replaces all of its test state through the
        // same path onCreate uses.
        initData(intent);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
    }

    @Override
    public void onClickLeft() {
        // The page closes without asking when there is no data, no question has loaded yet, or
        // answerIndex equals the count, which is the finish page. Otherwise the test is mid-way
        // and a confirm dialog is shown.
        if (mTestData == null || mTestData.testDetailBeans.size() == 0 || mTestData.testDetailBeans.size() == mTestData.answerIndex) {
            super.onClickLeft();
            return;
        }
        CommonDialog.Build(this).setMessage(getString(R.string.tips_exit_this_test)).setConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).showconfirm();
    }

    @Override
    public void onBackPressed() {
        // The system back key goes through the same exit check as the title back button.
        onClickLeft();
    }

    @Override
    public void onClickRight() {
        // Advancing is allowed only after the current question has an answer from 'a' to 'd'; any
        // other stored value asks the user to choose.
        TestDetailBean bean = mTestData.testDetailBeans.get(mTestData.answerIndex);
        switch (bean.answer) {
            case 'a':
            case 'b':
            case 'c':
            case 'd':
                nextStep();
                break;
            default:
                showMessage(R.string.please_select);
                break;
        }
    }

    private void nextStep() {
        // The last question is the one where answerIndex + 1 equals the size. For example, with 10
        // questions, index 9 uploads the answers and indexes 0 to 8 open the next page.
        if (mTestData.answerIndex + 1 == mTestData.testDetailBeans.size()) {
            commitReport();
        } else {
            goNextPage();
        }
    }

    /**
     * Set by goNextPage so that repeated triggers on one page start at most one further page.
     */
    private boolean mNextPage;

    private void goNextPage() {
        if (mNextPage) {
            return;
        }
        mNextPage = true;
        Intent intent = new Intent(this, TestProcessPageActivity.class);
        //答案提交后，代表答题进度向前推进一步，即加1
        mTestData.answerIndex += 1;
        intent.putExtra("intent_data_push", mTestData);
        startActivity(intent);
    }

    private View mProgressLayout;
    private ProgressBar mProgress;
    private TextView mProgressText;
    private View mQuestionLayout;
    private TextView mQuestionNum;
    private TextView mQuestionContent;
    private View mFinishLayout;

    private View optionA;
    private ImageView optionAIcon;
    private TextView optionAText;

    private View optionB;
    private ImageView optionBIcon;
    private TextView optionBText;

    private View optionC;
    private ImageView optionCIcon;
    private TextView optionCText;

    private View optionD;
    private ImageView optionDIcon;
    private TextView optionDText;

    private void initView() {
        mProgressLayout = findViewById(R.id.test_process_progress_layout);
        mProgressText = (TextView) findViewById(R.id.test_process_text);
        mProgress = (ProgressBar) findViewById(R.id.test_process_progressbar);

        mQuestionLayout = findViewById(R.id.test_process_question_layout);
        mQuestionNum = (TextView) findViewById(R.id.test_process_question_content_num);
        mQuestionContent = (TextView) findViewById(R.id.test_process_question_content);

        optionA = findViewById(R.id.test_process_question_a_layout);
        optionA.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                // Each option listener records its letter on the current question, updates the
                // icons, and moves on at once, without waiting for the title's right button.
                TestDetailBean bean = mTestData.testDetailBeans.get(mTestData.answerIndex);
                bean.answer = 'a';
                checkSelect(bean.answer);
                nextStep();
            }
        });
        optionB = findViewById(R.id.test_process_question_b_layout);
        optionB.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                TestDetailBean bean = mTestData.testDetailBeans.get(mTestData.answerIndex);
                bean.answer = 'b';
                checkSelect(bean.answer);
                nextStep();
            }
        });
        optionC = findViewById(R.id.test_process_question_c_layout);
        optionC.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                TestDetailBean bean = mTestData.testDetailBeans.get(mTestData.answerIndex);
                bean.answer = 'c';
                checkSelect(bean.answer);
                nextStep();
            }
        });
        optionD = findViewById(R.id.test_process_question_d_layout);
        optionD.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                TestDetailBean bean = mTestData.testDetailBeans.get(mTestData.answerIndex);
                bean.answer = 'd';
                checkSelect(bean.answer);
                nextStep();
            }
        });
        optionAIcon = (ImageView) findViewById(R.id.test_process_question_a_icon);
        optionBIcon = (ImageView) findViewById(R.id.test_process_question_b_icon);
        optionCIcon = (ImageView) findViewById(R.id.test_process_question_c_icon);
        optionDIcon = (ImageView) findViewById(R.id.test_process_question_d_icon);

        optionAText = (TextView) findViewById(R.id.test_process_question_a_content);
        optionBText = (TextView) findViewById(R.id.test_process_question_b_content);
        optionCText = (TextView) findViewById(R.id.test_process_question_c_content);
        optionDText = (TextView) findViewById(R.id.test_process_question_d_content);

        mFinishLayout = findViewById(R.id.test_process_finish_layout);
        // The see-report button shares the listener returned by getUnDoubleClickListener below,
        // which checks the view id.
        findViewById(R.id.test_process_finish_see_report).setOnClickListener(mUnDoubleClickListener);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                int id = v.getId();
                // Only the see-report id is handled. Types 1 and 2 open the stored request URL in
                // a web page titled after the test. Type 3 opens StudyAbilityTestActivity with the
                // report id. Any other type does nothing, and the page stays open.
                if (id == R.id.test_process_finish_see_report) {
                    switch (mTestData.testType) {
                        case 1:
                        case 2:
                            ActivityWebIntentData data = new ActivityWebIntentData();
                            data.url = mTestData.request;
                            switch (mTestData.testType) {
                                case 1:
                                    data.title = getString(R.string.work_plan_test);
                                    break;
                                case 2:
                                    data.title = getString(R.string.more_clever_test);
                                    break;
                            }
                            WebViewActivity.webActivity(TestProcessPageActivity.this, data);
                            // The finish page closes once the report screen is started.
                            finish();
                            break;
                        case 3:
                            Intent intent = new Intent(TestProcessPageActivity.this, StudyAbilityTestActivity.class);
                            intent.putExtra("IntentData", mTestData.reportId);
                            startActivity(intent);
                            finish();
                            break;
                    }
                }
            }
        };
    }

    private void requestTestDetails() {
        try {
            JSONObject jsonObject = new JSONObject();
            // The request is keyed by the current user's uid and the test type.
            jsonObject.put("uid", BaseData.getInstance(this).uid);
            jsonObject.put("eval_type", mTestData.testType);
            showLoad();
            mHostInterface.startTcp(this, 29, Sub_Evaluation.SUB_GET_TEST, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    dismissLoad();
                    if (tcpResult.isSuccessed()) {
                        try {
                            JSONObject jsonObject = new JSONObject(tcpResult.getContent());
                            if (jsonObject.optInt("res") > 0) {
                                JSONArray jsonArray = jsonObject.optJSONArray("list");
                                if (jsonArray != null) {
                                    int length = jsonArray.length();
                                    if (length > 0) {
                                        for (int i = 0; i < length; i++) {
                                            // Each element of "list" becomes one question,
                                            // appended to the list created in initData. A missing
                                            // or empty array adds nothing.
                                            mTestData.testDetailBeans.add(new TestDetailBean(jsonArray.getJSONObject(i)));
                                        }
                                    }
                                }
                                // The page is drawn only when at least one question arrived;
                                // otherwise the user sees a failure message and the page stays
                                // blank.
                                if (mTestData.testDetailBeans.size() > 0) {
                                    updateTestPage();
                                } else {
                                    showMessage("get data fail");
                                }
                            } else {
                                showMessage(jsonObject.optString("reason"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(tcpResult.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * True while an upload is pending. A second commitReport call in that time only shows a wait
     * message.
     */
    private boolean mCommiting;

    private void commitReport() {
        if (mCommiting) {
            showMessage(R.string.tips_being_submit_wait);
            return;
        }
        mCommiting = true;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", BaseData.getInstance(this).uid);
            jsonObject.put("eval_type", mTestData.testType);
            // Every question's chosen letter goes up in one request, taken from getAnswerArray.
            jsonObject.put("answers", mTestData.getAnswerArray());
            showLoad();
            mHostInterface.startTcp(this, 29, Sub_Evaluation.SUB_UPLOAD_ANSWERS, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    // The pending flag clears on any reply, so a failed upload can be retried from
                    // the last question.
                    mCommiting = false;
                    dismissLoad();
                    if (tcpResult.isSuccessed()) {
                        try {
                            JSONObject jsonObject = new JSONObject(tcpResult.getContent());
                            // A positive "res" is the new report's id. The "reason" text is shown
                            // whether or not the upload succeeded.
                            int reportId = jsonObject.optInt("res");
                            showMessage(jsonObject.optString("reason"));
                            if (reportId > 0) {
                                mTestData.reportId = reportId;
                                // "request" is kept only when it is not JSON null. It is the URL
                                // the see-report button opens for types 1 and 2.
                                if (!jsonObject.isNull("request")) {
                                    mTestData.request = jsonObject.optString("request");
                                }
                                // Opens the finish page. Since answerIndex is the last index here,
                                // goNextPage raises it to the size.
                                goNextPage();
                                TestReportListActivity.updateReportList(TestProcessPageActivity.this);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(tcpResult.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void updateTestPage() {
        int size = mTestData.testDetailBeans.size();
        mProgressLayout.setVisibility(View.VISIBLE);
        // The percentage is truncated toward zero. For example, 3 answered out of 8 gives 3 / 8.0
        // * 100 = 37.5, shown as 37, and the finish page gives 100.
        int progress = (int) (mTestData.answerIndex / (float) size * 100);
        mProgress.setProgress(progress);
        mProgressText.setText(getString(R.string.finish_progress_with_percent, progress));
        if (size == mTestData.answerIndex) {//done
            mFinishLayout.setVisibility(View.VISIBLE);
            mQuestionLayout.setVisibility(View.GONE);
        } else {
            mFinishLayout.setVisibility(View.GONE);
            mQuestionLayout.setVisibility(View.VISIBLE);

            TestDetailBean bean = mTestData.testDetailBeans.get(mTestData.answerIndex);
            mQuestionNum.setText(String.format(Locale.getDefault(), "%d、", bean.num));
            mQuestionContent.setText(bean.content);
            optionAText.setText(bean.A);
            optionBText.setText(bean.B);
            // Options A and B are always shown. An empty C hides both C and D, and D appears only
            // when C and D both have text.
            if (TextUtils.isEmpty(bean.C)) {
                optionC.setVisibility(View.GONE);
                optionD.setVisibility(View.GONE);
            } else {
                optionC.setVisibility(View.VISIBLE);
                optionCText.setText(bean.C);
                if (TextUtils.isEmpty(bean.D)) {
                    optionD.setVisibility(View.GONE);
                } else {
                    optionD.setVisibility(View.VISIBLE);
                    optionDText.setText(bean.D);
                }
            }
            // Restores the highlight for an answer already chosen on this question, and clears it
            // for an unanswered one.
            checkSelect(bean.answer);
        }
    }

    private void checkSelect(char check) {
        // Each letter from 'a' to 'd' selects exactly one icon. Any other value, such as an
        // unanswered question, leaves all four icons unselected.
        switch (check) {
            case 'a':
                optionAIcon.setSelected(true);
                optionBIcon.setSelected(false);
                optionCIcon.setSelected(false);
                optionDIcon.setSelected(false);
                break;
            case 'b':
                optionAIcon.setSelected(false);
                optionBIcon.setSelected(true);
                optionCIcon.setSelected(false);
                optionDIcon.setSelected(false);
                break;
            case 'c':
                optionAIcon.setSelected(false);
                optionBIcon.setSelected(false);
                optionCIcon.setSelected(true);
                optionDIcon.setSelected(false);
                break;
            case 'd':
                optionAIcon.setSelected(false);
                optionBIcon.setSelected(false);
                optionCIcon.setSelected(false);
                optionDIcon.setSelected(true);
                break;
            default:
                optionAIcon.setSelected(false);
                optionBIcon.setSelected(false);
                optionCIcon.setSelected(false);
                optionDIcon.setSelected(false);
                break;
        }
    }
}
