/*
 * Searches students by name and opens the matching evaluation detail screen for a tapped result.
 * The launching intent's "IntentData" int sets searchType, which is sent with the query and
 * decides which screen a result opens. A search runs from the keyboard's search action or the find
 * icon. Each successful reply replaces the contents of mBeans and refreshes the adapter, and the
 * no-data view appears only when the reply is empty. Clearing the text box empties the list and
 * hides the no-data view.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.StudentAppraiseInfoBean;
import garneRio.EduYunClient.plugin.plugin_evaluate.grade_revision.GradeListDetailsActivity;
import garneRio.EduYunClient.plugin.plugin_evaluate.utils.EvaluateSearchType;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ListUtil;

public class StudentReportSearchActivity extends BaseTitleActivity {
    private EditText mSearch_edit;     //搜索框
    private RecyclerView mSearch_recycler;
    private SearchStudentAdapter mAdapter;
    /**
     * Backing list for the adapter; it is changed in place and followed by notifyDataSetChanged so
     * the adapter always reads the current list.
     */
    private List<StudentAppraiseInfoBean> mBeans;
    private ImageView mIv_find;

    /**
     * Defaults to 0 when the extra is absent. Any value matching neither EvaluateSearchType
     * constant checked by the row click opens the grade list details.
     */
    private int searchType = 0;//跳转类型
    private LinearLayout mNodata_layout;

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.str_search);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_report_search);
        // initData runs first because the adapter built in initView reads mBeans.
        initData();
        initView();
    }

    private void initData() {
        searchType = getIntent().getIntExtra("IntentData", 0);//跳转类型
        mBeans = new ArrayList<>();
    }

    private void initView() {
        mSearch_edit = (EditText) findViewById(R.id.Edu_NoticeSearchAct_Ed);
        mSearch_recycler = (RecyclerView) findViewById(R.id.search_recycler);
        mIv_find = (ImageView) findViewById(R.id.iv_find);
        mNodata_layout = (LinearLayout) findViewById(R.id.nodata_layout);
        mSearch_edit.setHint(getResources().getString(R.string.input_student_name));
        mSearch_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action with non-blank text runs a search and hides the keyboard.
                // Returning false leaves the editor's default handling of the action in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //完成具体搜索
                    if (!TextUtils.isEmpty(v.getText().toString().trim())) {
                        search();
                        RetractKeyBoard();
                    }
                }
                return false;
            }
        });
        mSearch_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only blank text acts here: typing never starts a search, but clearing the box
                // drops the old results.
                if (s.toString().trim().length() == 0) {//输入为空时清空搜索结果
                    mBeans.clear();
                    mAdapter.notifyDataSetChanged();
                    mNodata_layout.setVisibility(View.GONE);
                }
            }
        });
        mIv_find.setOnClickListener(mUnDoubleClickListener);
        mSearch_recycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mSearch_recycler.setHasFixedSize(true);
        mAdapter = new SearchStudentAdapter();
        mSearch_recycler.setAdapter(mAdapter);

    }

    private void RetractKeyBoard() {
        InputMethodManager imm = (InputMethodManager) StudentReportSearchActivity.this
                .getSystemService(INPUT_METHOD_SERVICE);

        if (imm != null) {
            // This toggles rather than hides; it is called just after a keyboard search action,
            // when the keyboard is open.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.iv_find:
                        // The find icon calls search without checking the text first, so a blank
                        // box gets the prompt message from search.
                        search();
                        break;
                }
            }
        };
    }

    private void search() {
        // Blank input stops with a prompt and sends no request.
        String name = mSearch_edit.getText().toString().trim();
        //执行搜索
        if (TextUtils.isEmpty(name)) {
            showMessage(R.string.tips_input_student_name_search);
            return;
        }

        // The query sends the name, searchType, and the user's uid and user_type.
        StudentAppraiseInfoBean.queryStudent(this, name, searchType, BaseData.getInstance(this).uid, BaseData.getInstance(this).getIdentity().user_type, new OnNetRequestListener<List<StudentAppraiseInfoBean>>() {
            @Override
            public void onRequest(List<StudentAppraiseInfoBean> list, String error) {
                // An empty error string marks success. On error only a message is shown, and the
                // previous results stay in the list.
                if (TextUtils.isEmpty(error)) {
                    //展示搜索结果
                    if (ListUtil.isEmpty(list)) {
                        mBeans.clear();
                        mAdapter.notifyDataSetChanged();
                        mNodata_layout.setVisibility(View.VISIBLE);
                    } else {
                        mNodata_layout.setVisibility(View.GONE);
                        mBeans.clear();
                        mBeans.addAll(list);
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    showMessage(error);
                }
            }

        });
    }

    private class SearchStudentAdapter extends RecyclerView.Adapter<SearchStudentViewHolder> {
        @Override
        public SearchStudentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SearchStudentViewHolder(LayoutInflater.from(StudentReportSearchActivity.this).inflate(R.layout.item_seach_student_report, parent, false));
        }

        @Override
        public void onBindViewHolder(SearchStudentViewHolder holder, int position) {
            StudentAppraiseInfoBean bean = mBeans.get(position);
            // The bean is stored in the holder so the row's click handler can pass it to the next
            // screen.
            holder.setData(bean);
            holder.mTv_name.setText(bean.stu_name);
        }

        @Override
        public int getItemCount() {
            return mBeans.size();
        }
    }

    private class SearchStudentViewHolder extends RecyclerView.ViewHolder {
        private TextView mTv_name;
        private StudentAppraiseInfoBean mBean;
        private ImageView mSelect_arrow;

        SearchStudentViewHolder(View itemView) {
            super(itemView);
            mTv_name = (TextView) itemView.findViewById(R.id.tv_name);
            mSelect_arrow = (ImageView) itemView.findViewById(R.id.select_arrow);
            // The row arrow is hidden for every result in this list.
            mSelect_arrow.setVisibility(View.GONE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Attendance and grade results pass the bean under "IntentData", and subject
                    // assessment uses "search_data". putExtra needs the bean to be Serializable or
                    // Parcelable.
                    if (searchType == EvaluateSearchType.ATTENDANCE_EVALUATION) {
                        //考勤评价
                        Intent intent = new Intent(StudentReportSearchActivity.this, AttendanceEvaluationDetailsActivity.class);
                        intent.putExtra("IntentData", mBean);
                        StudentReportSearchActivity.this.startActivity(intent);
                    } else if (searchType == EvaluateSearchType.SUBJECT_ASSESSMENT) {
                        //分科评价
                        Intent intent = new Intent(StudentReportSearchActivity.this, SubjectAssessmentDataActivity.class);
                        intent.putExtra("search_data", mBean);
                        StudentReportSearchActivity.this.startActivity(intent);
                    } else {
                        Intent intent = new Intent(StudentReportSearchActivity.this, GradeListDetailsActivity.class);
                        intent.putExtra("IntentData", mBean);
                        StudentReportSearchActivity.this.startActivity(intent);
                    }

                }
            });

        }

        private void setData(StudentAppraiseInfoBean bean) {
            mBean = bean;
        }
    }
}
