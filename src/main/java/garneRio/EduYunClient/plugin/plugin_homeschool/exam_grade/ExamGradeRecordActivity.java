/*
 * Shows an editable grade table for one exam and class, taken from the ExamTeacherHomepageEntity
 * passed in the intent, and saves the edited scores. Data loads once, into paired lists: the "All"
 * lists keep the server copy, and the working lists feed a student-number list and a score grid
 * whose span count equals the current column count. Typing in the search box filters both working
 * lists locally, and the two rank checkboxes add or remove the class (-1) and grade (-2) rank
 * columns. Score edits collect in a SparseArray that the title-bar save action sends. The intent
 * entity must be non-null before any view setup runs.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.exam_grade;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_homeschool.adapter.ExamGradeRecordNumAdapter;
import garneRio.EduYunClient.plugin.plugin_homeschool.adapter.ExamGradeRecordScoreAdapter;
import garneRio.EduYunClient.plugin.plugin_homeschool.bean.ExamGetRecordEntity;
import garneRio.EduYunClient.plugin.plugin_homeschool.bean.ExamTeacherHomepageEntity;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.view.NoScrollRecyclerView;

/*************************************************************************
 *
 * 成绩录入
 *
 *
 ************************************************************************/
public class ExamGradeRecordActivity extends BaseTitleActivity implements CompoundButton.OnCheckedChangeListener {

    private HorizontalScrollView horSroll;
    private ScrollView scroll;
    private EditText mEt_find;
    private ImageView mIv_find;

    private NoScrollRecyclerView mGrade_record_rv;
    private NoScrollRecyclerView mGrade_score_rv;

    /**
     * mExamGetRecordStudents is the filtered list bound to the number adapter;
     * mExamGetRecordStudentAll keeps every loaded student so the search can rebuild the filtered
     * list.
     */
    private List<ExamGetRecordEntity.ExamGetRecordStudent> mExamGetRecordStudents, mExamGetRecordStudentAll;//名单总集合
    /**
     * mExamStudies holds the header columns now shown and sets the grid span count;
     * mExamStudiesAll keeps every subject, including the rank columns, so they can be added back.
     */
    private List<ExamGetRecordEntity.ExamGetRecordStudy> mExamStudies, mExamStudiesAll;//科目集合
    /**
     * mExamScores is the search-filtered list bound to the score adapter, mExamScoresShow holds
     * every row with the current columns, and mExamScoresAll holds rows with all columns. The
     * first two are filled with the same row objects, so editing a row's columns through
     * mExamScoresShow also changes what mExamScores shows.
     */
    private List<ExamGetRecordEntity.ExamGetRecordScoreRow> mExamScores, mExamScoresAll, mExamScoresShow;//成绩集合
    /**
     * Edited scores keyed by the id the adapter reports; put replaces earlier entries, so only the
     * latest edit per id is sent on save.
     */
    private SparseArray<ExamGetRecordEntity.ExamGetRecordScore> mExamRecordScore;//保存成绩数据
    private Paint mPaint, mExam_singlePaint, mExam_doublePaint, mPaint_word, mPaint_title;

    private ExamGradeRecordNumAdapter mNumAdapter;
    private ExamGradeRecordScoreAdapter mScoreAdapter;
    private GridLayoutManager mScoreManager;

    private ExamTeacherHomepageEntity mHomePageEntity;

    private TextView mTv_class;//班级显示
    private LinearLayout mLl_check, mLl_all;//排名按钮是否显示
    private CheckBox mCb_rank_class, mCb_rank_grade;


    /**
     * Neither lastId nor txt changes anywhere in this class, so every load sends the same request
     * and fetches up to 9999 entries at once; search works only on the local lists.
     */
    private int lastId = 0, page_size = 9999;
    private String txt = "";

    @Override
    public void initTitle() {
        // The title is set only when the entity and its name are present, so a missing entity
        // leaves the middle title empty.
        if (mHomePageEntity != null && !TextUtils.isEmpty(mHomePageEntity.name)) {
            setTitleMiddle(mHomePageEntity.name);
        }
        setDefaultBack();
        setTitleRight(R.string.str_save);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // IntentData must run first because it creates the "All" and Show lists that setData
        // fills; initRec creates the remaining working lists.
        IntentData();
        setContentView(R.layout.activity_exam_grade_record);
        // Without the intent entity, no views are bound and no data loads, leaving only the
        // inflated layout.
        if(mHomePageEntity == null){
            return;
        }
        initView();
        initData();
    }


    @Override
    public void onClickLeft() {
        setBack();
    }

    @Override
    public void onBackPressed() {
        setBack();
    }

    //返回提示信息
    public void setBack() {
        // Both the title back button and the system back key come here, so leaving always asks for
        // confirmation and finishes only when the user confirms.
        CommonDialog.Build(this).setMessage(getString(R.string.tips_being_input_exams)).setConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).showconfirm();
    }

    @Override
    public void onClickRight() {
        showLoad();
        // Sends every collected edit for this exam and class; the loader is dismissed on both
        // outcomes, and only success closes the screen.
        ExamGetRecordEntity.saveRecord(this, mHomePageEntity.exam_id, mHomePageEntity.class_id, mExamRecordScore, new OnNetRequestListener<String>() {
            @Override
            public void onRequest(String result, String error_msg) {
                dismissLoad();
                if (!TextUtils.isEmpty(error_msg)) {
                    showMessage(error_msg);
                } else {
                    showMessage(result);
                    // A static flag on the adapter class, raised from 0 to 1 after a successful
                    // save and left unchanged if it already holds another value.
                    if (ExamGradeRecordScoreAdapter.isChanged == 0)
                        ExamGradeRecordScoreAdapter.isChanged = 1;
                    finish();
                }
            }
        });
    }

    //数据加载
    private void initData() {
        // A fresh SparseArray on every load, so edits made before a reload are not sent.
        mExamRecordScore = new SparseArray<>();
        showLoad();
        ExamGetRecordEntity.getExamRecord(this, mHomePageEntity.exam_id, mHomePageEntity.class_id, lastId, page_size, txt, new OnNetRequestListener<ExamGetRecordEntity>() {
            @Override
            public void onRequest(ExamGetRecordEntity entity, String error_msg) {
                dismissLoad();
                if (TextUtils.isEmpty(error_msg)) {
                    // setData runs only when no error message came back; on failure the lists stay
                    // as they were.
                    setData(entity);
                } else {
                    showMessage(error_msg);
                }
            }
        });
    }

    private void setData(ExamGetRecordEntity entity) {
        //是否显示排名按钮
        if (entity.can_edit_rank == 0) {
            mLl_check.setVisibility(View.GONE);
        } else {
            mLl_check.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(entity.title)) {
            mTv_class.setText(entity.title);
        }
        // Both lists are cleared before refilling, so a reload never duplicates students.
        mExamGetRecordStudents.clear();
        mExamGetRecordStudentAll.clear();
        //名单
        if (!ListUtil.isEmpty(entity.student_list)) {
            mExamGetRecordStudents.addAll(entity.student_list);
            mExamGetRecordStudentAll.addAll(entity.student_list);
            mNumAdapter.notifyDataSetChanged();
        }

        mExamScores.clear();
        mExamStudies.clear();
        mExamStudiesAll.clear();
        mExamScoresAll.clear();
        mExamScoresShow.clear();
        //科目
        if (!ListUtil.isEmpty(entity.study_list)) {
            mExamStudies.addAll(entity.study_list);
            mExamStudiesAll.addAll(entity.study_list);
        }
        //成绩
        if (!ListUtil.isEmpty(entity.score_list)) {
            // mExamScores and mExamScoresShow receive the same row objects from score_list, while
            // the "All" list comes from score_list_all.
            mExamScores.addAll(entity.score_list);//默认显示
            mExamScoresShow.addAll(entity.score_list);
            // mExamScoresAll is filled only when score_list is non-empty, so checking a rank box
            // later finds nothing to add if score_list was empty.
            mExamScoresAll.addAll(entity.score_list_all);//控制
        }
        //默认不显示班级与年级排名
        listDataControl(false, -1);
        listDataControl(false, -2);
        // The span count must match the header size after stripping, or each row would wrap into
        // the wrong number of cells.
        mScoreManager.setSpanCount(mExamStudies.size());
        mScoreAdapter.notifyDataSetChanged();
        // The main content row is made visible only after the data is in place.
        mLl_all.setVisibility(View.VISIBLE);
    }

    private void IntentData() {
        // The activity expects a Serializable ExamTeacherHomepageEntity under the "IntentData"
        // key; a missing extra gives null, which onCreate checks.
        mHomePageEntity = (ExamTeacherHomepageEntity) getIntent().getSerializableExtra("IntentData");

        mExamGetRecordStudentAll = new ArrayList<>();
        mExamScoresAll = new ArrayList<>();
        mExamScoresShow = new ArrayList<>();
        mExamStudiesAll = new ArrayList<>();
    }


    private void initView() {
        scroll = findViewById(R.id.scroll);
        horSroll = findViewById(R.id.horSroll);
        mEt_find = findViewById(R.id.et_find);
        mIv_find = findViewById(R.id.iv_find);
        mTv_class = findViewById(R.id.tv_class);
        mGrade_record_rv = findViewById(R.id.grade_record_rv);
        mGrade_score_rv = findViewById(R.id.grade_score_rv);
        mLl_check = findViewById(R.id.ll_check);
        mLl_all = findViewById(R.id.ll_all);
        mCb_rank_class = findViewById(R.id.cb_rank_class);
        mCb_rank_grade = findViewById(R.id.cb_rank_grade);

        mCb_rank_class.setOnCheckedChangeListener(this);
        mCb_rank_grade.setOnCheckedChangeListener(this);

        //清除输入内容
        mIv_find.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which resets the icon and restores the
                // full lists.
                mEt_find.setText("");
            }
        });
        //输入搜索
        mEt_find.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                //输入内容
                String find_txt = s.toString().trim();
                // The query is trimmed first, so input that is only spaces counts as empty and
                // shows the search icon with the button disabled.
                int length = find_txt.length();
                // 当输入内容大于0时，显示清除按钮，可操作
                if (length > 0) {
                    mIv_find.setImageResource(R.drawable.clear_edit);
                    mIv_find.setEnabled(true);
                } else {
                    mIv_find.setImageResource(R.drawable.find);
                    mIv_find.setEnabled(false);
                }

                // The list is rebuilt from the full copy on each keystroke and matches on name or
                // student number. An empty query matches everyone, because contains("") is true.
                mExamGetRecordStudents.clear();
                for (int i = 0; i < mExamGetRecordStudentAll.size(); i++) {
                    ExamGetRecordEntity.ExamGetRecordStudent student = mExamGetRecordStudentAll.get(i); //原缓存数据
                    if (student.name.contains(find_txt) || student.student_num.contains(find_txt)) { //缓存数据包含输入内容就显示
                        mExamGetRecordStudents.add(student);
                    }
                }


                mExamScores.clear();
                // The score filter starts from mExamScoresShow rather than mExamScoresAll, so rank
                // columns the user turned off stay hidden while searching.
                for (int i = 0; i < mExamScoresShow.size(); i++) {
                    ExamGetRecordEntity.ExamGetRecordScoreRow score = mExamScoresShow.get(i); //原缓存数据
                    if (score.name.contains(find_txt) || score.student_num.contains(find_txt))
                        mExamScores.add(score);
                }

                // Both adapters are refreshed together so the number list and the score grid
                // change in the same frame.
                mNumAdapter.notifyDataSetChanged();
                mScoreAdapter.notifyDataSetChanged();
            }
        });

        initRec();
    }

    private void initRec() {
        // The number list is a plain vertical list; its backing list is created here, so initRec
        // must run before setData.
        LinearLayoutManager numManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mGrade_record_rv.setLayoutManager(numManager);
        mGrade_record_rv.setHasFixedSize(true);
        mExamGetRecordStudents = new ArrayList<>();
        mNumAdapter = new ExamGradeRecordNumAdapter(this, mExamGetRecordStudents);
        mGrade_record_rv.setAdapter(mNumAdapter);


        mExamStudies = new ArrayList<>();
        mExamScores = new ArrayList<>();
        // Span count 1 is a placeholder until setData sets it to the number of subject columns.
        mScoreManager = new GridLayoutManager(this, 1);
        mScoreManager.setOrientation(LinearLayoutManager.VERTICAL);
        mGrade_score_rv.setLayoutManager(mScoreManager);
        mGrade_score_rv.setHasFixedSize(true);

        mPaint = new Paint();
        mPaint.setColor(getResources().getColor(R.color.gray_content));
        mExam_singlePaint = new Paint();
        mExam_singlePaint.setColor(getResources().getColor(R.color.white_exam_record_bg));
        mExam_doublePaint = new Paint();
        mExam_doublePaint.setColor(getResources().getColor(R.color.grey_exam_record_bg));
        mPaint_word = new Paint();
        mPaint_word.setColor(getResources().getColor(R.color.grey_exam_record_word));
        mPaint_title = new Paint();
        mPaint_title.setColor(getResources().getColor(R.color.custom_orange_bg));

        // Draws 1px separator lines under the student rows in the paint colour gray_content.
        mGrade_record_rv.addItemDecoration(new RecyclerView.ItemDecoration() {  //绘制分割线
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
                int childCount = parent.getChildCount();
                int Starting_x = parent.getPaddingLeft();
                int Ending_x = parent.getWidth() - parent.getPaddingRight();
                //画线
                for (int i = 1; i < childCount; i++) {
                    View temp = parent.getChildAt(i);
                    c.drawRect(Starting_x, temp.getBottom(), Ending_x, temp.getBottom() + 1, mPaint);
                }
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                //偏移量
                outRect.bottom = 1;
            }
        });
        mGrade_score_rv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
                int childCount = parent.getChildCount();
                int Starting_x = parent.getPaddingLeft();
                int Ending_x = parent.getWidth() - parent.getPaddingRight();

                // With no columns there is no header to find, so nothing is drawn.
                if (ListUtil.isEmpty(mExamStudies)) return;
                //表头最后一列右侧填充
                View title = parent.getChildAt(mExamStudies.size() - 1);
                c.drawRect(title.getRight(), title.getTop(), parent.getRight(), title.getBottom(), mPaint_title);
                //成绩单元格边线
                for (int i = mExamStudies.size(); i < childCount; i++) {
                    View temp = parent.getChildAt(i);

                    //下边线
                    c.drawRect(Starting_x, temp.getBottom(), Ending_x, temp.getBottom() + 1, mPaint);

                    //左边线
                    c.drawRect(temp.getLeft(), temp.getTop(), temp.getLeft() + 1, temp.getBottom() + 1, mPaint);

                    if (i % (mExamStudies.size()) == 0) {
                        //右边边线
                        c.drawRect(temp.getRight(), temp.getTop(), temp.getRight() + 1, temp.getBottom(), mPaint);
                    }
                }
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.bottom = 1;
            }
        });

        setAdapter();
    }

    //坐标
    int x, y;

    //渲染
    private void setAdapter() {
        // A new adapter is built on every call, wrapping the same mExamScores and mExamStudies
        // lists, and both listeners are attached before setAdapter.
        mScoreAdapter = new ExamGradeRecordScoreAdapter(this, mExamScores, mExamStudies);
        //新增提示
        mScoreAdapter.setOnEditTextScoreListener(new ExamGradeRecordScoreAdapter.OnEditTextScoreListener() {
            @Override
            public void onResultScore(String score, String study, int position, int type) {
                // Type 0 uses the exam_score_tip message; any other type uses exam_score_tip_text.
                // Both show the student's name, number, subject and entered score.
                if (type == 0) {
                    // position indexes the filtered student list, which matches the filtered score
                    // rows only while both source lists hold the same students in the same order.
                    ExamGetRecordEntity.ExamGetRecordStudent student = mExamGetRecordStudents.get(position);
                    showMessage(getResources().getString(R.string.exam_score_tip, student.name, student.student_num, study, score));
                } else {
                    ExamGetRecordEntity.ExamGetRecordStudent student = mExamGetRecordStudents.get(position);
                    showMessage(getResources().getString(R.string.exam_score_tip_text, student.name, student.student_num, study, score));
                }
            }
        });
        //分数保存
        mScoreAdapter.setOnSavetScoreListener(new ExamGradeRecordScoreAdapter.OnSaveScoreListener() {
            @Override
            public void onSaveScore(ExamGetRecordEntity.ExamGetRecordScore score, int id) {
                // Keyed by id, so a later save for the same cell overwrites the earlier one.
                mExamRecordScore.put(id, score);
            }
        });
        mGrade_score_rv.setAdapter(mScoreAdapter);


        //控制嵌套滑动
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scroll.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // y is the outer vertical scroll offset and x is the horizontal offset
                    // recorded by horSroll. The if-else chain sets the nested scrolling state on
                    // every scroll event.
                    setY(scrollY);
                    // For example, y=120 and x=40 turns nested scrolling off, while y=30 and
                    // x=200, or y=0, turns it back on.
                    if (getY() > 0 && getY() > getX()) {
                        mGrade_score_rv.setNestedScrollingEnabled(false);
                    } else if (getY() < 0 && getY() < getX()) {
                        mGrade_score_rv.setNestedScrollingEnabled(false);
                    } else {
                        mGrade_score_rv.setNestedScrollingEnabled(true);
                    }
                }
            });
            horSroll.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // Only records the horizontal offset; it takes effect at the next vertical
                    // scroll event.
                    setX(scrollX);
                }
            });
        }
    }

    /**
     * x is written only by the horizontal listener and y only by the vertical one; both are read
     * only in the vertical listener.
     */
    public void setX(int x) {
        this.x = x;
    }

    public int getX() {
        return x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getY() {
        return y;
    }

    //排名checkBox控制
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each box passes both checkbox states to the adapter, so toggling one rank keeps the
        // other's current state.
        switch (buttonView.getId()) {
            case R.id.cb_rank_class:
                // After setCheck, the column is added or removed and the span count is reset to
                // the new column count before the grid is rebuilt.
                mScoreAdapter.setCheck(isChecked, mCb_rank_grade.isChecked());
                listDataControl(isChecked, -1);
                mScoreManager.setSpanCount(mExamStudies.size());
                // setAdapter builds a fresh adapter over the same lists, which forces a full
                // relayout with the new span count.
                setAdapter();
                break;
            case R.id.cb_rank_grade:
                mScoreAdapter.setCheck(mCb_rank_class.isChecked(), isChecked);
                listDataControl(isChecked, -2);
                mScoreManager.setSpanCount(mExamStudies.size());
                setAdapter();
                break;
        }
    }

    //按钮选中控制集合显示
    private void listDataControl(boolean isChecked, int id) {
        // The unchecked branch removes the column from every student's displayed rows and from the header. The
        // checked branch appends it from the full lists.
        if (!isChecked) { //排除该数据
            // Index-based loop over each row's columns, removing entries whose study_id equals the
            // given rank id. Because the rows are shared, the change also shows in mExamScores.
            for (int i = 0; i < mExamScoresShow.size(); i++) { //外循环
                ExamGetRecordEntity.ExamGetRecordScoreRow row = mExamScoresShow.get(i); //外层集合
                for (int j = 0; j < row.rows.size(); j++) { //内循环
                    ExamGetRecordEntity.ExamGetRecordScore score = row.rows.get(j);//内层集合
                    if (score.study_id == id) {//默认显示集合有该内容
                        row.rows.remove(score);
                    }
                }
            }

            //表头科目
            for (int i = 0; i < mExamStudies.size(); i++) {
                ExamGetRecordEntity.ExamGetRecordStudy study = mExamStudies.get(i);
                if (study.study_id == id) {
                    mExamStudies.remove(study);
                }
            }

        } else { //加入该数据
            // Appends matching columns at the end of the header and of each row, so a re-added
            // rank column appears last.
            for (int i = 0; i < mExamStudiesAll.size(); i++) {  //表头科目
                ExamGetRecordEntity.ExamGetRecordStudy study = mExamStudiesAll.get(i);
                if (study.study_id == id) {
                    mExamStudies.add(study);
                }
            }
            // Walks the full rows and appends each matching rank score to the displayed row at the
            // same index.
            for (int i = 0; i < mExamScoresAll.size(); i++) {//外循环
                ExamGetRecordEntity.ExamGetRecordScoreRow rows = mExamScoresAll.get(i); //控制层集合
                // mExamScoresShow.get(i) is indexed with positions from the full list, so both lists
                // must have the same size and order when a rank is checked.
                ExamGetRecordEntity.ExamGetRecordScoreRow row = mExamScoresShow.get(i); //外层集合
                for (int j = 0; j < rows.rows.size(); j++) {  //内循环
                    ExamGetRecordEntity.ExamGetRecordScore score = rows.rows.get(j); //控制层集合
                    if (score.study_id == id) {
                        row.rows.add(score);
                    }
                }
            }
        }
    }
}
