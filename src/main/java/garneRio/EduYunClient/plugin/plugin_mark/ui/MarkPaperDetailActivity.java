/*
 * Loads the questions and the saved marking position for one exam subject, then the answer sheets
 * of the current question, and lets the user draw on, flag and score each sheet in turn. Control
 * starts in getMarkList. Its response picks mCurrentMarkQuestion from the first mark record and
 * chains into getMarkStudentDetailList, which fills mStudentList and mStudentMap, makes the first
 * unmarked sheet mCurrentStudent and calls refreshStudentInfo to load its image and icons. After a
 * score or issue flag is accepted, onScoreCommitSuccess advances the progress counters and moves
 * to the next unmarked sheet or question. The current question, student and mark record are shared
 * fields that the dialogs and callbacks read and change, and each callback here that gets error
 * code 10001 returns to HomeFragmentActivity and clears login_key_mark.
 */
package garneRio.EduYunClient.plugin.plugin_mark.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_mark.adapter.IssueAdapter;
import garneRio.EduYunClient.plugin.plugin_mark.adapter.SpinnerAdapter;
import garneRio.EduYunClient.plugin.plugin_mark.data.ActivityMarkDetailIntentData;
import garneRio.EduYunClient.plugin.plugin_mark.data.GetIssueResponse;
import garneRio.EduYunClient.plugin.plugin_mark.data.MarkPaperDetailResponse;
import garneRio.EduYunClient.plugin.plugin_mark.data.MarkPaperListResponse;
import garneRio.EduYunClient.plugin.plugin_mark.data.MarkPaperStudentListResponse;
import garneRio.EduYunClient.plugin.plugin_mark.data.QuestionScore;
import garneRio.EduYunClient.plugin.plugin_mark.utils.ImageUtil;
import garneRio.EduYunClient.plugin.plugin_mark.utils.MarkNetWorkUtils;
import garneRio.EduYunClient.plugin.plugin_mark.utils.Upload_block;
import garneRio.EduYunClient.support.util.oss.OSSUtil;
import garneRio.EduYunClient.plugin.plugin_mark.view.BetterSpinner;
import garneRio.EduYunClient.plugin.plugin_mark.view.IssueSpinner;
import garneRio.EduYunClient.plugin.plugin_mark.view.MarkRecordPanel;
import garneRio.EduYunClient.plugin.plugin_mark.view.MarkScorePanel;
import garneRio.EduYunClient.plugin.plugin_mark.view.ProblemSelectMenu;
import garneRio.EduYunClient.plugin.plugin_mark.view.RoundCornerProgressBar;
import garneRio.EduYunClient.plugin.plugin_mark.view.patinView.PaintView;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FilePathUtil;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.util.RecyclerUtil;
import garneRio.EduYunClient.view.photoview.PhotoView;

/**
 * Implements PhotoView.OnPaintUpListener, and onPaintUp keeps the bitmap it receives in
 * mPaperBitmap, so refreshGoodMark later stamps over the drawn image rather than the downloaded
 * one.
 */
public class MarkPaperDetailActivity extends BaseMarkActivity implements PhotoView.OnPaintUpListener {
    /**
     * True while the question dropdown is expanded. Each path that collapses the dropdown also
     * resets this flag, because the toggle in onClick relies on it and not on the menu's
     * visibility.
     */
    private boolean mIsProblemNumSelect = false;
    /**
     * Overlay views shown behind the question dropdown and the record panel. Both are routed to
     * the same onClick case, which closes whichever of the two is open.
     */
    private View mMarkView,mRecordMarkView;
    private ImageView mArrowView;
    private TextView mProblemNumText,mSmallScoreText,mMarkProgressText;
    private RecyclerView mProblemNumRecyclerView;
    private ProblemSelectMenu mSelectMenu;
    private MarkScorePanel mScorePanel;
    private FrameLayout mScorePanelLayout;
    private MarkRecordPanel mRecordPanel;
    private FrameLayout mRecordPanelLayout;
    private AlphaAnimation scorePanelAnimation;
    private TranslateAnimation recordPanelAnimation;
    /**
     * These two flags are flipped next to the matching animation calls and are never read back
     * from the views. mIsScorePanelVisible starts true in initView because the score panel is laid
     * out visible.
     */
    private boolean mIsScorePanelVisible;
    private boolean mIsRecordPanelVisible;
    private RotateAnimation rotateAnimator ;
    private AlphaAnimation alphaAnimation;
    /**
     * Questions keyed by exam_pager_pic_id. SparseArray iterates in key order, so
     * ProblemNumAdapter keeps the server order in its own id list and only uses this map for
     * lookup.
     */
    private SparseArray<MarkPaperDetailResponse.PaperQuestion> mQuestionList = new SparseArray<>();
    /**
     * Sheets of the current question keyed by student_uid, used to turn a question's
     * current_student_uid into a Student. It is cleared and refilled together with mStudentList.
     */
    private HashMap<Long,MarkPaperStudentListResponse.Student> mStudentMap = new HashMap<>();
    private Dialog mSetStepDialog, mIssuesDialog;
    private View  mDialogView;
    private SpinnerAdapter stepAdapter;
    /**
     * Issue types are fetched the first time the issue button is pressed and kept for the
     * activity's lifetime. showIssueDialog reads element 0, so it is only called once the list
     * holds at least one entry.
     */
    private ArrayList<GetIssueResponse.IssueType> mIssueTypeList = new ArrayList<>();
    private GetIssueResponse.IssueType mIssueType;
    /**
     * Sent with every marking request for this subject.
     */
    private int mSubjectId;
    /**
     * Index into the application's paper list, used to update that paper's finished_count and
     * status after each submission.
     */
    private int mSubjectIndex;
    private PaintView mLargePaperView,mSmallPaperView;
    private AlphaAnimation largePaperAnimation,smallPaperAnimation;
    /**
     * The image last loaded for the current sheet or last drawn on it. refreshGoodMark reads its
     * height when adding the good stamp, so it has to be set before the stamp is drawn.
     */
    private Bitmap mPaperBitmap;
    private ImageView mGoodImage,mIssueImage,mPaintImage,mNoteDelImage;
    private Dialog mReviewDialog,mFinishDialog;

    /**
     * The message code on which mRefreshGoodMarkHandler redraws the good icon and stamp.
     */
    private final static int CODE_REFRESH_GOOD_MARK = 17;

    private ProblemNumAdapter mQuestionAdapter;
    /**
     * Returns the live mStudentList, not a copy, so changes made through it show up in the
     * activity's own navigation.
     */
    public SparseArray<MarkPaperStudentListResponse.Student> getStudentList() {
        return mStudentList;
    }

    /**
     * Sheets keyed by row_index. SparseArray keeps its keys sorted, so valueAt walks the sheets in
     * ascending row order, which is how onScoreCommitSuccess finds the next unmarked sheet. A
     * duplicate row_index replaces the earlier sheet.
     */
    private SparseArray<MarkPaperStudentListResponse.Student> mStudentList = new SparseArray<>();//保存定位关系

    /**
     * Starts as the first mark record from the server and is then updated in place whenever the
     * marking position moves. The review dialog uses its exam_pager_pic_id to return to the
     * question being marked.
     */
    private MarkPaperDetailResponse.MarkRecord mCurrentRecord;

    private MarkPaperDetailResponse.PaperQuestion mCurrentMarkQuestion;
    private MarkPaperStudentListResponse.Student mCurrentStudent;


    /**
     * Busy flag. uploadPicImg returns at once while it is true. It is set while the sheet list
     * loads and during an upload, and is cleared when the list loads or fails, and when a save or
     * upload fails.
     */
    public boolean bUploadPicImg = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before initData, because the getMarkList callback uses
        // mQuestionAdapter and mSelectMenu, which initView creates.
        setContentView(R.layout.activity_mark_paper_detail);
        initView();
        initData();
    }
    /**
     * Mirrored into both paper views and into the selected state of mPaintImage. Every reset in
     * this class sets all three so the button and the views cannot disagree.
     */
    private boolean isPaintMode = false;
    private void initView(){
        findViewById(R.id.fl_title_left).setOnClickListener(this);
        mArrowView = findViewById(R.id.img_center_arrow);
        findViewById(R.id.layout_problem_num).setOnClickListener(this);
        mProblemNumText = findViewById(R.id.text_problem_num);
        mMarkProgressText = findViewById(R.id.text_menu_mark_progress);
        mProblemNumRecyclerView = findViewById(R.id.recycler_problem_num_select);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mProblemNumRecyclerView.setLayoutManager(layoutManager);
        mQuestionAdapter = new ProblemNumAdapter();
        mProblemNumRecyclerView.setAdapter(mQuestionAdapter);
        mMarkView = findViewById(R.id.view_mark);
        mRecordMarkView = findViewById(R.id.view_record_mark);
        mMarkView.setOnClickListener(this);
        mRecordMarkView.setOnClickListener(this);
        mSelectMenu = findViewById(R.id.layout_problem_num_select);

        mScorePanel = new MarkScorePanel(this);
        mScorePanelLayout = findViewById(R.id.layout_set_score_panel);
        // The score panel is one third of ScreenlUtil.getScreenHeight wide, and further down the
        // small paper view gets that same height minus this width. For a height of 1200 px, the
        // panel is 400 px and the paper 800 px.
        mScorePanelLayout.getLayoutParams().width = ScreenlUtil.getScreenHeight(this)/3;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.MATCH_PARENT);
        mScorePanelLayout.addView(mScorePanel,layoutParams);
        mScorePanelLayout.requestLayout();

        mRecordPanel = new MarkRecordPanel(this);
        mRecordPanelLayout = findViewById(R.id.layout_mark_record_panel);
        FrameLayout.LayoutParams recordlayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        mRecordPanelLayout.addView(mRecordPanel,recordlayoutParams);
        // The score panel starts shown, so the first press on text_mark_panel hides it and
        // switches to the large paper.
        mIsScorePanelVisible = true;
        findViewById(R.id.text_mark_panel).setOnClickListener(this);
        // One stroke width, taken from common_dp_2, is given to both paper views so drawings look
        // the same at either size.
        int width =  getResources().getDimensionPixelSize(R.dimen.common_dp_2);      // 划线的宽度
        mLargePaperView = findViewById(R.id.img_problem_paper_large);
        mLargePaperView.setStrokeWidth(width);
        mSmallPaperView = findViewById(R.id.img_problem_paper_small);
        mSmallPaperView.setStrokeWidth(width);
        mGoodImage = findViewById(R.id.img_good_paper);
        mGoodImage.setOnClickListener(this);
        mIssueImage = findViewById(R.id.img_issue_paper);
        mIssueImage.setOnClickListener(this);
        mPaintImage = findViewById(R.id.img_note_paint);
        mPaintImage.setOnClickListener(this);
        mNoteDelImage = findViewById(R.id.img_note_delete);
        mNoteDelImage.setOnClickListener(this);
        findViewById(R.id.layout_open_record_panel).setOnClickListener(this);
        mSmallScoreText = findViewById(R.id.text_small_problem);
        mSmallScoreText.setOnClickListener(this);
        // Sizes the small paper view to fill what the score panel leaves. It reads
        // mScorePanelLayout's width, so it has to run after that width is set above.
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)mSmallPaperView.getLayoutParams();
        param.width = ScreenlUtil.getScreenHeight(getApplicationContext()) - mScorePanelLayout.getLayoutParams().width;
        mSmallPaperView.setLayoutParams(param);
        mSmallPaperView.requestLayout();
        // Only the small paper view is visible at start. showLargePaperAnim and showSmallPaperAnim
        // swap the two.
        mLargePaperView.setVisibility(View.GONE);

    }

    private void initData(){
        // The "IntentData" extra must be an ActivityMarkDetailIntentData, or the cast throws. It
        // is read twice, once for each field.
        mSubjectId = ((ActivityMarkDetailIntentData)getIntent().getSerializableExtra("IntentData")).exam_subject_id;
        mSubjectIndex = ((ActivityMarkDetailIntentData)getIntent().getSerializableExtra("IntentData")).exam_subject_index;
        getMarkList();
    }

    /**
     * Fetches the subject's questions and saved mark records and rebuilds the question menu. On
     * success it always chains into getMarkStudentDetailList, which reads mCurrentMarkQuestion as
     * set from the first record. The loading indicator is left showing for that second request.
     */
    private void getMarkList(){
        showLoad();
        try{
            // uid and login_key_mark come from BaseData. The leading 0 is passed as given.
            EduYunClientApp.getInstance(this).getInternetService().getMarkPaperDetail(0,BaseData.getInstance(this).uid
                    ,mSubjectId, BaseData.getInstance(this).login_key_mark).enqueue(new Callback<MarkPaperDetailResponse>() {
                @Override
                public void onResponse(Call<MarkPaperDetailResponse> call, Response<MarkPaperDetailResponse> response) {
                    // A response without a body counts as a server error. The user is told to wait
                    // and nothing else changes.
                    if(response.body() == null){
                        showMessage(R.string.tips_mark_server_error_and_wait);
                        dismissLoad();
                        return;
                    }
                    // Any nonzero error_code stops the chain. Only 10001 has an extra effect:
                    // returning to HomeFragmentActivity and clearing login_key_mark, the same
                    // handling used in every later callback.
                    if(response.body().error_code != 0){
                        dismissLoad();
                        if(response.body().error_code == 10001){
                            BackActivity(HomeFragmentActivity.class);
                            BaseData.getInstance(getApplicationContext()).login_key_mark = "";
                        }
                    }else{
                        // The old item count is kept before the list is rebuilt so that
                        // RecyclerUtil.notifyItemChanged can compare old and new sizes.
                        int oldItemCount =  mQuestionAdapter.getItemCount();
                        MarkPaperDetailResponse.PaperQuestion[] paperQuestions = response.body().result.data;
                        MarkPaperDetailResponse.MarkRecord[] markRecords = response.body().result.mark_record;
                        if(paperQuestions != null){
                            // The map and the adapter's id list are cleared and filled in the same
                            // loop. onBindViewHolder looks each id up in the map, so they must
                            // stay in step.
                            mQuestionList.clear();
                            mQuestionAdapter.exam_pager_pic_ids.clear();
                            for (MarkPaperDetailResponse.PaperQuestion paperQuestion : paperQuestions) {
                                mQuestionList.put(paperQuestion.exam_pager_pic_id, paperQuestion);
                                mQuestionAdapter.exam_pager_pic_ids.add(paperQuestion.exam_pager_pic_id);
                            }
                            //修改spinner的高度
                            if(mQuestionList.size() > 3){
                                // With more than three questions, the dropdown is 3.5 rows of
                                // common_dp_36 tall. Otherwise it is exactly three rows. If
                                // common_dp_36 is 72 px, that gives 252 px or 216 px.
                                ViewGroup.LayoutParams params = mSelectMenu.getLayoutParams();
                                params.height = (int) (getResources().getDimensionPixelOffset(R.dimen.common_dp_36) * 3.5);
                            }else{
                                mSelectMenu.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.common_dp_36) * 3;
                            }
                        }
                        // The first mark record chooses the starting question. With no records,
                        // mCurrentRecord and mCurrentMarkQuestion keep their previous values.
                        if(markRecords != null && markRecords.length > 0){
                            mCurrentRecord = markRecords[0];
                            mCurrentMarkQuestion =  mQuestionList.get(mCurrentRecord.exam_pager_pic_id);
                            refreshTopMenuInfo();
                        }
                        // Tells the adapter how the item count changed, from oldItemCount to the
                        // new size.
                        RecyclerUtil.notifyItemChanged(mQuestionAdapter,oldItemCount,mQuestionAdapter.getItemCount());
                        //拿到第一道题目的标记的记录之后，需要获取这道题目中所有试卷的信息，并将这些试卷信息保存在一个  SparseArray<MarkPaperStudentListResponse.Student> 数据结构中
                        //这样每次用户标记试卷的时候可以直接从中拿到下一张试卷
                        getMarkStudentDetailList();

                    }
                }

                @Override
                public void onFailure(Call<MarkPaperDetailResponse> call, Throwable t) {
                    dismissLoad();
                    showMessage(R.string.tips_mark_get_fail);
                }
            });
        }catch (Exception ex){
            // This catch only covers exceptions thrown while building or enqueueing the call.
            // Network failures arrive in onFailure.
            dismissLoad();
            showMessage(R.string.tips_mark_net_unusual);
        }
    }
    /**
     * Fetches every sheet for the current question and makes the first one with status 0 the
     * current sheet. It rebuilds mStudentList and mStudentMap, then shows that sheet through
     * refreshStudentInfo(false). Callers that want a spinner call showLoad first, because this
     * method only dismisses it.
     */
    private void getMarkStudentDetailList(){
        // Blocks uploadPicImg while the sheet list is being replaced, so a submission cannot
        // target a sheet from the old list.
        bUploadPicImg = true;
        try{
            EduYunClientApp.getInstance(this).getInternetService().getMarkDetailStudentList(0,BaseData.getInstance(this).uid
                    ,mSubjectId,mCurrentMarkQuestion.exam_pager_pic_id, BaseData.getInstance(this).login_key_mark).enqueue(new Callback<MarkPaperStudentListResponse>() {
                @Override
                public void onResponse(Call<MarkPaperStudentListResponse> call, Response<MarkPaperStudentListResponse> response) {
                    dismissLoad();
                    bUploadPicImg = false;
                    if(response.body() == null){
                        showMessage(R.string.tips_mark_server_error_and_wait);
                        return;
                    }
                    if(response.body().error_code != 0){
                        showMessage(response.body().reason);
                        if(response.body().error_code == 10001){
                            BackActivity(HomeFragmentActivity.class);
                            BaseData.getInstance(getApplicationContext()).login_key_mark = "";
                        }
                    }else{
                        MarkPaperStudentListResponse.Student[] students = response.body().result.data;
                        if(students != null){
                            mStudentList.clear();
                            mStudentMap.clear();
                            // Only the first unmarked sheet in response order is taken. Its uid is
                            // written both to mCurrentMarkQuestion and to the question stored in
                            // mQuestionList. If every sheet is marked, current_student_uid keeps
                            // its earlier value.
                            boolean mIsRefreshStudent = false;
                            for(int i = 0; i < students.length; i++){
                                if(students[i].status == 0 && !mIsRefreshStudent){
                                    mIsRefreshStudent = true;
                                    mCurrentMarkQuestion.current_student_uid = students[i].student_uid;
                                    mQuestionList.get(mCurrentMarkQuestion.exam_pager_pic_id).current_student_uid = students[i].student_uid;
                                }
                                // Fills both lookups with the same Student objects, so a change
                                // made through one is seen through the other.
                                mStudentList.put(students[i].row_index,students[i]);
                                mStudentMap.put(students[i].student_uid,students[i]);
                            }
                        }
                        // The current sheet is resolved by uid. If that uid is not among the
                        // returned sheets, the lookup gives null.
                        mCurrentStudent = mStudentMap.get(mCurrentMarkQuestion.current_student_uid);
                        refreshStudentInfo(false);
                    }
                }

                @Override
                public void onFailure(Call<MarkPaperStudentListResponse> call, Throwable t) {
                    dismissLoad();
                    bUploadPicImg = false;
                    showMessage(R.string.tips_login_fail);
                }
            });
        }catch (Exception ex){
            bUploadPicImg = false;
            dismissLoad();
            showMessage(R.string.tips_mark_net_unusual);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Paint mode is turned off on both views before finishing the activity.
            case R.id.fl_title_left:
                isPaintMode = false;
                mPaintImage.setSelected(isPaintMode);
                mSmallPaperView.setPaintMode(isPaintMode);
                mLargePaperView.setPaintMode(isPaintMode);
                finish();
                break;
            // Toggles the question dropdown and flips the flag after the animation call, so the
            // flag shows the state the user just asked for.
            case R.id.layout_problem_num:
                if(mIsProblemNumSelect){
                    collapseQuestionSelect();
                }else{
                    expandQuestionSelect();
                }
                mIsProblemNumSelect = !mIsProblemNumSelect;
                break;
            // Tapping either overlay closes the record panel and the dropdown, if open, and clears
            // both flags.
            case R.id.view_mark:
            case R.id.view_record_mark:
                if(mIsRecordPanelVisible){
                    collapseRecordView();
                }
                mIsRecordPanelVisible = false;
                if(mIsProblemNumSelect){
                    collapseQuestionSelect();
                }
                mIsProblemNumSelect = false;
                break;
            // Switches between the score panel with the small paper and the full-width large
            // paper, hiding stroke_mark_paper in large mode. Paint mode is turned off first so no
            // stroke starts during the swap.
            case R.id.text_mark_panel:
                isPaintMode = false;
                mPaintImage.setSelected(isPaintMode);
                mSmallPaperView.setPaintMode(isPaintMode);
                mLargePaperView.setPaintMode(isPaintMode);
                if(mIsScorePanelVisible){
                    hideScorePanel();
                    findViewById(R.id.stroke_mark_paper).setVisibility(View.GONE);
                    showLargePaperAnim();
                }else{
                    showScorePanel();
                    findViewById(R.id.stroke_mark_paper).setVisibility(View.VISIBLE);
                    showSmallPaperAnim();
                }
                mIsScorePanelVisible = !mIsScorePanelVisible;
                break;
            // Toggles the record panel and always closes the question dropdown, so at most one of
            // the two is open.
            case R.id.layout_open_record_panel:
                if(mIsRecordPanelVisible){
                    collapseRecordView();
                }else{
                    expandRecordView();
                }
                mIsRecordPanelVisible = !mIsRecordPanelVisible;
                if(mIsProblemNumSelect){
                    collapseQuestionSelect();
                }
                mIsProblemNumSelect = false;
                break;
            // Toggles drawing on both paper views together, with mPaintImage showing the state.
            case R.id.img_note_paint:
                isPaintMode = !isPaintMode;
                mPaintImage.setSelected(isPaintMode);
                mSmallPaperView.setPaintMode(isPaintMode);
                mLargePaperView.setPaintMode(isPaintMode);
                break;
            case R.id.img_note_delete:      //删除已标记的信息
                // Erases the drawings, then refreshStudentInfo(true) skips mark_pic_addr and
                // answer_path and reloads answer_pic, so the unmarked original image comes back.
                mSmallPaperView.clear();
                mLargePaperView.clear();
                refreshStudentInfo(true);
                break;
            // Digit and half-point keys from the small-question dialog all go through updateScore,
            // which edits the selected cell.
            case R.id.score_one:
                updateScore("1");
                break;
            case R.id.score_two:
                updateScore("2");
                break;
            case R.id.score_three:
                updateScore("3");
                break;
            case R.id.score_four:
                updateScore("4");
                break;
            case R.id.score_five:
                updateScore("5");
                break;
            case R.id.score_six:
                updateScore("6");
                break;
            case R.id.score_seven:
                updateScore("7");
                break;
            case R.id.score_eight:
                updateScore("8");
                break;
            case R.id.score_nine:
                updateScore("9");
                break;
            case R.id.score_zero:
                updateScore("0");
                break;
            case R.id.score_half:
                updateScore(".5");
                break;
            case R.id.score_next:
                // Moves the selected cell forward and wraps around. With three cells the position
                // goes 0, 1, 2, 0.
                if(mCurrentPosition < (mSmallScoreList.size() - 1)){
                    mCurrentPosition++;
                }else{
                    mCurrentPosition = 0;
                }
                mRefreshDialogHandler.sendEmptyMessage(1);
                break;
            case R.id.img_good_paper:
                // A sheet flagged as an issue (status 2) cannot be marked good unless it is
                // already good, which lets an existing good mark still be removed.
                if(mCurrentStudent.status == 2 && mCurrentStudent.isgood == 0){
                    showMessage(R.string.tips_mark_have_set_question_paper);
                }else{
                    MarkNetWorkUtils.MarkGoodAnswerListener markGoodAnswerListener =new MarkNetWorkUtils.MarkGoodAnswerListener() {
                        @Override
                        public void onMarkGoodResult(boolean result,int isgood, int errorCode) {
                            if (errorCode == 10001) {
                                BackActivity(HomeFragmentActivity.class);
                                BaseData.getInstance(getApplicationContext()).login_key_mark = "";
                                return;
                            }
                            if(result){
                                mCurrentStudent.isgood = isgood;
                                mRefreshGoodMarkHandler.sendEmptyMessage(CODE_REFRESH_GOOD_MARK);
                            }
                        }
                    };
                    // Sends the opposite of the current isgood, 1 to mark and 0 to unmark. The
                    // local isgood only changes once the server returns success, and the redraw
                    // goes through mRefreshGoodMarkHandler.
                    MarkNetWorkUtils.setMarkGoodAnswer(this,mCurrentStudent.student_uid,mCurrentMarkQuestion.exam_pager_pic_id,mCurrentStudent.isgood == 1 ? 0 : 1,markGoodAnswerListener);
                }
                break;
            case R.id.img_issue_paper:
                // Once a sheet is flagged as an issue, the flag cannot be set again from here.
                if(mCurrentStudent.status == 2){
                    showMessage(R.string.tips_mark_have_set_not_cancel);
                }else{
                    // Issue types are fetched only while the cache is empty. The dialog opens
                    // after the fetch, and only if at least one type came back.
                    if(mIssueTypeList.size() == 0){
                        MarkNetWorkUtils.getIssueTypeList(this, new MarkNetWorkUtils.GetIssueTypeListListener() {
                            @Override
                            public void onGetClassListResult(GetIssueResponse.IssueTypeData data,int errorCode) {
                                if (errorCode == 10001) {
                                    BackActivity(HomeFragmentActivity.class);
                                    BaseData.getInstance(getApplicationContext()).login_key_mark = "";
                                    return;
                                }
                                if(data != null){
                                    for(int i = 0; i < data.data.length; i++){
                                        mIssueTypeList.add(data.data[i]);
                                    }
                                    if(mIssueTypeList.size() > 0){
                                        mIssueType = mIssueTypeList.get(0);
                                        showIssueDialog();
                                    }

                                }
                            }
                        });
                    }else{
                        showIssueDialog();
                    }
                }
                break;
            case R.id.text_small_problem:
                showSmallProblemDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Slides the record panel down from one panel height above its place and fades in the overlay.
     * bottomMargin is reset to 0 when the animation starts, so the panel stays in view once the
     * translation ends.
     */
    public void expandRecordView(){
        mRecordPanelLayout.clearAnimation();
        mRecordMarkView.clearAnimation();
        // Any running animation on the panel and overlay is cleared first so a fast second tap
        // starts from a known state.
        recordPanelAnimation = new TranslateAnimation(0,0,-getResources().getDimension(R.dimen.height_mark_record_panel),0);
        recordPanelAnimation.setInterpolator(new DecelerateInterpolator());
        recordPanelAnimation.setDuration(100);
        recordPanelAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mRecordPanelLayout.getLayoutParams();
                params.bottomMargin = 0;
                mRecordPanelLayout.setLayoutParams(params);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mRecordPanelLayout.startAnimation(recordPanelAnimation);
        mRecordMarkView.setVisibility(View.VISIBLE);
        alphaAnimation = new AlphaAnimation(0f,1f);
        alphaAnimation.setDuration(100);
        mRecordMarkView.startAnimation(alphaAnimation);
    }
    /**
     * Slides the record panel up by its own height. Only when the slide ends is bottomMargin set
     * to that height, so the panel does not jump out of view before it moves.
     */
    public void collapseRecordView(){
        mRecordPanelLayout.clearAnimation();
        recordPanelAnimation = new TranslateAnimation(0,0,0,-getResources().getDimension(R.dimen.height_mark_record_panel));
        recordPanelAnimation.setInterpolator(new DecelerateInterpolator());
        recordPanelAnimation.setDuration(100);
        recordPanelAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mRecordPanelLayout.getLayoutParams();
                params.bottomMargin = (int) getResources().getDimension(R.dimen.height_mark_record_panel);
                mRecordPanelLayout.setLayoutParams(params);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mRecordPanelLayout.startAnimation(recordPanelAnimation);
        alphaAnimation = new AlphaAnimation(1f,0f);
        alphaAnimation.setDuration(100);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The fade-out also hides the question menu, so collapsing the record panel leaves
                // no dropdown showing.
                mSelectMenu.setVisibility(View.GONE);
                mRecordMarkView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mRecordMarkView.startAnimation(alphaAnimation);
    }

    /**
     * Rotates the arrow from 0 to 180 degrees around its measured centre, and fillAfter keeps it
     * turned. The menu and overlay are made visible before their shared fade-in starts.
     */
    public void expandQuestionSelect(){
        mSelectMenu.clearAnimation();
        mMarkView.clearAnimation();
        int pivitX = mArrowView.getMeasuredWidth() / 2;
        int pivityY = mArrowView.getMeasuredHeight() / 2;
        rotateAnimator = new RotateAnimation(0,180,pivitX,pivityY);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatCount(0);
        rotateAnimator.setDuration(150);
        rotateAnimator.setFillAfter(true);
        mArrowView.startAnimation(rotateAnimator);
        mSelectMenu.setVisibility(View.VISIBLE);
        mMarkView.setVisibility(View.VISIBLE);
        alphaAnimation = new AlphaAnimation(0f,1f);
        alphaAnimation.setDuration(100);
        mSelectMenu.startAnimation(alphaAnimation);
        mMarkView.startAnimation(alphaAnimation);
    }
    /**
     * Reverses the arrow rotation. The menu and overlay are hidden only after the shared fade-out
     * ends, so they remain tappable until then.
     */
    public void collapseQuestionSelect(){
        mSelectMenu.clearAnimation();
        mMarkView.clearAnimation();
        int pivitX = mArrowView.getMeasuredWidth() / 2;
        int pivityY = mArrowView.getMeasuredHeight() / 2;
        rotateAnimator = new RotateAnimation(180,0,pivitX,pivityY);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatCount(0);
        rotateAnimator.setFillAfter(true);
        rotateAnimator.setDuration(150);
        mArrowView.startAnimation(rotateAnimator);
        alphaAnimation = new AlphaAnimation(1f,0f);
        alphaAnimation.setDuration(100);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mSelectMenu.setVisibility(View.GONE);
                mMarkView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mSelectMenu.startAnimation(alphaAnimation);
        mMarkView.startAnimation(alphaAnimation);
    }
    /**
     * The panel is made visible before it fades in, or the fade would not show.
     */
    private void showScorePanel(){
        mScorePanelLayout.setVisibility(View.VISIBLE);
        scorePanelAnimation = new AlphaAnimation(0,1);
        scorePanelAnimation.setDuration(100);
       mScorePanelLayout.startAnimation(scorePanelAnimation);
    }
    /**
     * The panel stays visible during the fade and is set to GONE when it ends.
     */
    private void hideScorePanel(){
        scorePanelAnimation = new AlphaAnimation(1,0);
        scorePanelAnimation.setDuration(100);
        scorePanelAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mScorePanelLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mScorePanelLayout.startAnimation(scorePanelAnimation);
    }

    /**
     * Lists the questions in server order. It holds only ids and reads the PaperQuestion objects
     * from mQuestionList when binding.
     */
    private class ProblemNumAdapter extends RecyclerView.Adapter<ProblemNumViewHolder>{
        /**
         * The ids in the order the server sent them. Kept next to mQuestionList because that map
         * sorts by key.
         */
        final private List<Integer> exam_pager_pic_ids = new ArrayList<>();    //由于map的有序性低，需要使用该变量进行保存其有序性

        @Override
        public ProblemNumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_problem_num_select,parent,false);
            return new ProblemNumViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ProblemNumViewHolder holder, int position) {
            holder.setContent(exam_pager_pic_ids.get(position));
        }

        @Override
        public int getItemCount() {
            return exam_pager_pic_ids.size();
        }

    }

    /**
     * One dropdown row. Its click makes the bound question current and reloads that question's
     * sheets.
     */
    private class ProblemNumViewHolder extends RecyclerView.ViewHolder{
        private TextView mNumText;
        private MarkPaperDetailResponse.PaperQuestion mQuestion;
        private RoundCornerProgressBar mProgressBar;
        public ProblemNumViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //在刷新数据前，需要将之前的画框画板清除，防止一道题目中显示一份已经批改了的试题情况
                            isPaintMode = false;
                            mPaintImage.setSelected(isPaintMode);
                            mSmallPaperView.clear();
                            mLargePaperView.clear();
                            mSmallPaperView.setPaintMode(isPaintMode);
                            mLargePaperView.setPaintMode(isPaintMode);
                    // The question is switched before refreshTopMenuInfo and
                    // getMarkStudentDetailList, because both read mCurrentMarkQuestion.
                    mCurrentMarkQuestion = mQuestion;
                    refreshTopMenuInfo();
                    showLoad();
                    getMarkStudentDetailList();
                }
            });
            mNumText = itemView.findViewById(R.id.text_problem_num);
            mProgressBar = itemView.findViewById(R.id.progress_bar_question);

        }

        /**
         * Shows one number when start and end match, otherwise a range. Questions with status 2
         * get a green bar, others blue.
         */
        public void setContent(int question_id){
            mQuestion = mQuestionList.get(question_id);
            if(mQuestion.question_no_start == mQuestion.question_no_end){
                mNumText.setText(getString(R.string.index_question,mQuestion.question_no_start));
            }else {
                mNumText.setText(getString(R.string.from_index_to_index_question,mQuestion.question_no_start,mQuestion.question_no_end));
            }
            if(mQuestion.status == 2){
                mProgressBar.setProgressColor(getResources().getColor(R.color.custom_progress_green_progress));
            }else {
                mProgressBar.setProgressColor(getResources().getColor(R.color.custom_progress_blue_progress));
            }
            // Casting before the division keeps the fraction. With 15 of 40 done, the bar is set
            // to 37.5, where integer division would give 0.
            float percent = (float)mQuestion.finished_count / mQuestion.total_count;
            mProgressBar.setProgress(percent * 100);                                            // 移动进度条
        }
    }
    /**
     * Updates the header label and progress text for mCurrentMarkQuestion and closes the dropdown
     * if it is open. The small-question button shows only for a single-number question, because a
     * range has no breakdown to set.
     */
    private void refreshTopMenuInfo(){
        if(mCurrentMarkQuestion.question_no_start == mCurrentMarkQuestion.question_no_end){
            mProblemNumText.setText(getString(R.string.index_question,mCurrentMarkQuestion.question_no_start));
        }else{
            mProblemNumText.setText(getString(R.string.from_index_to_index_question,mCurrentMarkQuestion.question_no_start,mCurrentMarkQuestion.question_no_end));
        }
        if(mIsProblemNumSelect){
            collapseQuestionSelect();
            mIsProblemNumSelect = false;
        }
        mMarkProgressText.setText(getString(R.string.have_view_count_and_total,mCurrentMarkQuestion.finished_count,mCurrentMarkQuestion.total_count));
        if(mCurrentMarkQuestion.question_no_start != mCurrentMarkQuestion.question_no_end){
            mSmallScoreText.setVisibility(View.GONE);
        }else{
            mSmallScoreText.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Shows mCurrentStudent. It sets the good and issue icons, refreshes the score panel, loads
     * the sheet image, refreshes the record panel, and moves the server's marking position when
     * the sheet is unmarked. With isNewImgData false, the image is taken from mark_pic_addr, then
     * answer_path, then answer_pic, using the first that is not empty. With true, answer_pic is
     * used directly.
     */
    private void refreshStudentInfo(boolean isNewImgData){
        //先判断是否已经标记了good和issue
        if(mCurrentStudent.isgood == 1){
            mGoodImage.setImageResource(R.drawable.icon_good_paper_select);
        }else{
            mGoodImage.setImageResource(R.drawable.icon_good_paper);
        }
        // Status 2 means flagged as an issue and 1 means scored. Either hides the small-question
        // button. Status 0 shows it only for a single-number question.
        if(mCurrentStudent.status == 2){
            mIssueImage.setImageResource(R.drawable.icon_issue_paper_select);
            mSmallScoreText.setVisibility(View.GONE);
        }else if(mCurrentStudent.status == 1){
            mSmallScoreText.setVisibility(View.GONE);
            mIssueImage.setImageResource(R.drawable.icon_issue_paper);
        }else{
            mIssueImage.setImageResource(R.drawable.icon_issue_paper);
            if(mCurrentMarkQuestion.question_no_start != mCurrentMarkQuestion.question_no_end){
                mSmallScoreText.setVisibility(View.GONE);
            }else{
                mSmallScoreText.setVisibility(View.VISIBLE);
            }
        }
        // The score panel gets the current question and sheet before the image loads, so it does
        // not wait for the download.
        mScorePanel.refreshQuestion(mCurrentMarkQuestion,mCurrentStudent);

        String url = "";
        if (mCurrentStudent != null && mCurrentStudent.answer_list != null && mCurrentStudent.answer_list.length > 0) {
            if(!isNewImgData){
                if(!StringFormatUtil.isStringEmpty(mCurrentStudent.answer_list[0].mark_pic_addr)) {
                    url = mCurrentStudent.answer_list[0].mark_pic_addr;
                    FileCacheForImage.DownloadImage(url, mSmallPaperView, new FileCacheForImage.ImageCacheListener() {
                        @Override
                        public void onFailed(View pImageView, String pPhotoUrl) {
                        }

                        @Override
                        public void onCompleted(View pImageView, Bitmap pBitmap, String pPhotoUrl, String path) {
                            // Each finished download replaces mPaperBitmap, then refreshGoodMark
                            // pushes it to both paper views with or without the good stamp.
                            mPaperBitmap = pBitmap;
                            refreshGoodMark();
                        }

                        @Override
                        public void onStarted(View pImageView, String pPhotoUrl) {
                        }
                    });
                }else if (!StringFormatUtil.isStringEmpty(mCurrentStudent.answer_list[0].answer_path)){
                    url = mCurrentStudent.answer_list[0].answer_path;
                    FileCacheForImage.DownloadImage(url, mSmallPaperView, new FileCacheForImage.ImageCacheListener() {
                        @Override
                        public void onFailed(View pImageView, String pPhotoUrl) {
                        }

                        @Override
                        public void onCompleted(View pImageView, Bitmap pBitmap, String pPhotoUrl, String path) {
                            mPaperBitmap = pBitmap;
                            refreshGoodMark();
                        }

                        @Override
                        public void onStarted(View pImageView, String pPhotoUrl) {
                        }
                    });
                }
            }
            // An empty url here means neither marked image was used, either because both were
            // empty or because isNewImgData asked for the original.
            if(StringFormatUtil.isStringEmpty(url)){
                FileCacheForImage.DownloadImage(mCurrentStudent.answer_list[0].answer_pic, mSmallPaperView, new FileCacheForImage.ImageCacheListener() {
                    @Override
                    public void onFailed(View pImageView, String pPhotoUrl) {}

                    @Override
                    public void onCompleted(View pImageView, Bitmap pBitmap, String pPhotoUrl, String path) {
                        mPaperBitmap = pBitmap;
                        refreshGoodMark();
                    }

                    @Override
                    public void onStarted(View pImageView, String pPhotoUrl) {
                    }
                });
            }
        }
        //设置记录
        mRecordPanel.refreshRecord();
        // This listener only handles 10001. Other results of the position update are ignored.
        MarkNetWorkUtils.SetMarkRecordListener setMarkRecordListener =new MarkNetWorkUtils.SetMarkRecordListener() {

            @Override
            public void onMarkRecordSetting(boolean result, int errorCode) {
                if (errorCode == 10001) {
                    BackActivity(HomeFragmentActivity.class);
                    BaseData.getInstance(getApplicationContext()).login_key_mark = "";
                }
            }
        };
        // Only an unmarked sheet moves the marking position, so reviewing finished sheets keeps
        // the place where marking resumes.
        if(mCurrentStudent.status == 0){      // 表示该答题卡还没有被批改,那么才会修改mark_record
            mCurrentRecord.exam_pager_pic_id = mCurrentMarkQuestion.exam_pager_pic_id;
            mCurrentRecord.student_uid = mCurrentStudent.student_uid;
            MarkNetWorkUtils.setCurrentMarkRecord(this,mCurrentStudent.student_uid,mCurrentMarkQuestion.exam_pager_pic_id,mSubjectId,setMarkRecordListener);

        }
    }

    /**
     * Fades the large paper in and the small paper out, hiding the small one only when its fade
     * ends.
     */
    private void showLargePaperAnim(){
        mLargePaperView.setVisibility(View.VISIBLE);
        largePaperAnimation = new AlphaAnimation(0,1);
        largePaperAnimation.setDuration(100);
        mLargePaperView.startAnimation(largePaperAnimation);
        smallPaperAnimation = new AlphaAnimation(1,0);
        smallPaperAnimation.setDuration(100);
        smallPaperAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mSmallPaperView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mSmallPaperView.startAnimation(smallPaperAnimation);
    }
    /**
     * The reverse of showLargePaperAnim: fades the small paper in and the large paper out, then
     * sets the large one to GONE.
     */
    private void showSmallPaperAnim(){
        mSmallPaperView.setVisibility(View.VISIBLE);
        smallPaperAnimation = new AlphaAnimation(0,1);
        smallPaperAnimation.setDuration(100);
        mSmallPaperView.startAnimation(smallPaperAnimation);
        largePaperAnimation = new AlphaAnimation(1,0);
        largePaperAnimation.setDuration(100);
        largePaperAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mLargePaperView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mLargePaperView.startAnimation(largePaperAnimation);
    }

    @Override
    public void onPaintUp(Bitmap bm) {
        mPaperBitmap = bm;
    }

    /**
     * Scores of the small questions as strings, in order. An empty string means no score yet. It
     * is shared by the dialog, its grid and the keypad logic.
     */
    private ArrayList<QuestionScore> mSmallScoreList = new ArrayList<>();
    /**
     * Opens the small-question dialog for mCurrentMarkQuestion. Saved scores come from the
     * comma-separated small_num_str, so "3,4.5,2.5" gives three cells. When nothing is saved, two
     * blank cells are used. The selected cell starts at 0, and the keypad and cell taps redraw
     * through mRefreshDialogHandler.
     */
    public void showSmallProblemDialog(){
        mSmallScoreList.clear();
        mCurrentPosition = 0;
        if(mCurrentMarkQuestion == null){
            return;
        }
        if(TextUtils.isEmpty(mCurrentMarkQuestion.small_num_str)){
            for(int i = 0; i < 2; i++){     // 默认是有两小题的
                QuestionScore score = new QuestionScore();
                score.score = "";
                mSmallScoreList.add(score);
            }
        }else{                              // 使用已保存的小题分数
            String[] s = mCurrentMarkQuestion.small_num_str.split(",");
            for(int i = 0; i < s.length; i++){
                QuestionScore score = new QuestionScore();
                score.score = s[i];
                mSmallScoreList.add(score);
            }
        }
        mSetStepDialog = new AlertDialog.Builder(this).create();
        mDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_set_small_problem,null);
        BetterSpinner spinner = mDialogView.findViewById(R.id.spinner_step_select);   // 设置小题数量
        // Choosing a new count throws away the entered scores and creates blank cells.
        spinner.setOnItemClickListener(new BetterSpinner.onItemClickListener() {
                    @Override
                    public void onClick(int dataPosition) {
                        mSmallScoreList.clear();
                        // Spinner position p creates p + 2 cells, matching the labels below:
                        // position 0 gives 2 cells and position 8 gives 10.
                        for(int i = 0; i < dataPosition + 2; i++){
                            QuestionScore score = new QuestionScore();
                            score.score = "";
                            mSmallScoreList.add(score);
                        }
                        mCurrentPosition = 0;
                        mRefreshDialogHandler.sendEmptyMessage(1);
                    }
                }
        );
        // Nine labels, one for each count from 2 to 10, in the order the spinner listener expects.
        String[] step = new String[]{getString(R.string.index_step,2),getString(R.string.index_step,3),getString(R.string.index_step,4)
                ,getString(R.string.index_step,5),getString(R.string.index_step,6),getString(R.string.index_step,7)
                ,getString(R.string.index_step,8),getString(R.string.index_step,9),getString(R.string.index_step,10)};
        stepAdapter = new SpinnerAdapter(step,getApplicationContext());
        spinner.setText(getString(R.string.index_step,mSmallScoreList.size()));
        spinner.setAdapter(stepAdapter);

        ((TextView)mDialogView.findViewById(R.id.dialog_text_score_total)).setText(getString(R.string.total_score_c,mCurrentStudent.answer_list[0].max_score));
        TextView scoreAllText = mDialogView.findViewById(R.id.dialog_text_score_all_small);
        // The first sum is taken from the saved string and not from mSmallScoreList. Both hold the
        // same values at this point, and blank parts are skipped so Float.parseFloat is never
        // given an empty string.
        float count = 0;
        if(!TextUtils.isEmpty(mCurrentMarkQuestion.small_num_str)){
            String[] s = mCurrentMarkQuestion.small_num_str.split(",");
            for(int i = 0; i < s.length; i++){
                if(!TextUtils.isEmpty(s[i])){
                    count += Float.parseFloat(s[i]);
                }
            }
        }

        scoreAllText.setText(getString(R.string.score_sum_c,count));
        RecyclerView recyclerView = mDialogView.findViewById(R.id.recycler_set_step_score);
        // Two cells per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this,2));
        recyclerView.setAdapter(new StepScoreAdapter());
        mDialogView.findViewById(R.id.dialog_cancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mSetStepDialog.dismiss();
                    }
                }
        );
        final TextView confirmText = mDialogView.findViewById(R.id.dialog_confirm);
        confirmText.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The sum is taken again from the cells. Saving is allowed only when it
                        // equals max_score exactly. With a maximum of 10, 4.5 + 5.5 saves, and 4.5
                        // + 5 returns without any message. The button color shows which case
                        // applies.
                        float count = 0;
                        for(int i = 0; i < mSmallScoreList.size(); i++){
                            if(!TextUtils.isEmpty(mSmallScoreList.get(i).score)){
                                count += Float.parseFloat(mSmallScoreList.get(i).score);
                            }
                        }
                        if(count != mCurrentStudent.answer_list[0].max_score){
                            return;
                        }
                        // Joins the cells with commas. Cells set by updateScore hold Float text,
                        // so scores of 3 and 7 are sent as "3.0,7.0".
                        String small_num_str = "";
                        for(int i = 0; i < mSmallScoreList.size(); i++){
                            small_num_str += i == 0 ? mSmallScoreList.get(i).score : ("," + mSmallScoreList.get(i).score);
                        }
                        MarkNetWorkUtils.setSmallQuestion(MarkPaperDetailActivity.this, small_num_str, mCurrentMarkQuestion.exam_pager_pic_id, new MarkNetWorkUtils.SetSmallQuestionListener() {
                            @Override
                            public void onSmallQuestionSettingResult(boolean result, String small_num_str, int errorCode) {
                                if (errorCode == 10001) {
                                    BackActivity(HomeFragmentActivity.class);
                                    BaseData.getInstance(getApplicationContext()).login_key_mark = "";
                                    return;
                                }
                                if (result) {
                                    toastSetSuccess();
                                    // The string from the callback is stored, not the one that was
                                    // sent, and the score panel is refreshed with it.
                                    mCurrentMarkQuestion.small_num_str = small_num_str;
                                    mScorePanel.refreshQuestion(mCurrentMarkQuestion,mCurrentStudent);
                                    mSetStepDialog.dismiss();
                                }
                            }
                        });
                    }
                }
        );
        // The confirm button is green only when the saved sum already equals max_score, and grey
        // otherwise.
        if(mCurrentStudent.answer_list[0].max_score == count){          // 刷新确认按钮的颜色
            confirmText.setBackgroundResource(R.color.color_text_green);
        }else{
            confirmText.setBackgroundResource(R.color.color_btn_grey);
        }

        mDialogView.findViewById(R.id.dialog_cancel_setting).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends an empty string for this question, removing its breakdown. On
                        // success the stored small_num_str is replaced the same way as in confirm.
                        MarkNetWorkUtils.setSmallQuestion(MarkPaperDetailActivity.this, "", mCurrentMarkQuestion.exam_pager_pic_id, new MarkNetWorkUtils.SetSmallQuestionListener() {
                            @Override
                            public void onSmallQuestionSettingResult(boolean result, String small_num_str, int errorCode) {
                                if (errorCode == 10001) {
                                    BackActivity(HomeFragmentActivity.class);
                                    BaseData.getInstance(getApplicationContext()).login_key_mark = "";
                                    return;
                                }
                                if (result) {
                                    toastSetSuccess();
                                    mCurrentMarkQuestion.small_num_str = small_num_str;
                                    mScorePanel.refreshQuestion(mCurrentMarkQuestion,mCurrentStudent);
                                    mSetStepDialog.dismiss();
                                }
                            }
                        });
                    }
                }

        );
        // The keypad uses the activity's onClick, so updateScore and the next-cell key run there
        // and not in the dialog.
        mDialogView.findViewById(R.id.score_one).setOnClickListener(this);
        mDialogView.findViewById(R.id.score_two).setOnClickListener(this);
        mDialogView.findViewById(R.id.score_three).setOnClickListener(this);
        mDialogView.findViewById(R.id.score_four).setOnClickListener(this);
        mDialogView.findViewById(R.id.score_five).setOnClickListener(this);
        mDialogView.findViewById(R.id.score_six).setOnClickListener(this);
        mDialogView.findViewById(R.id.score_seven).setOnClickListener(this);
        mDialogView.findViewById(R.id.score_eight).setOnClickListener(this);
        mDialogView.findViewById(R.id.score_nine).setOnClickListener(this);
        mDialogView.findViewById(R.id.score_zero).setOnClickListener(this);
        mDialogView.findViewById(R.id.score_half).setOnClickListener(this);
        mDialogView.findViewById(R.id.score_next).setOnClickListener(this);
        // The dialog is shown before its content view is set. Its window is sized to 80% of the
        // longer screen side by 80% of the shorter one, so 1920 by 1200 gives 1536 by 960.
        mSetStepDialog.show();
        Window window = mSetStepDialog.getWindow();
        window.setContentView(mDialogView);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        int width = Math.max(ScreenlUtil.getScreenWidth(this), ScreenlUtil.getScreenHeight(this));
        layoutParams.height = (int) (Math.min(ScreenlUtil.getScreenWidth(this), ScreenlUtil.getScreenHeight(this)) * 0.8f);
        layoutParams.width = (int) (width * 0.8f);
        window.setAttributes(layoutParams);
    }


    /**
     * Has no data of its own. The count and each cell come from mSmallScoreList when read, so
     * notifyDataSetChanged is enough after any edit.
     */
    private class StepScoreAdapter extends RecyclerView.Adapter<StepScoreViewHolder>{

        @Override
        public StepScoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_step_score_setting,parent,false);
            return new StepScoreViewHolder(view);
        }

        @Override
        public void onBindViewHolder(StepScoreViewHolder holder, int position) {
            holder.setContent(position);
        }

        @Override
        public int getItemCount() {
            return mSmallScoreList.size();
        }

    }
    /**
     * The small-question cell that keypad input goes to. It is reset to 0 when the dialog opens
     * and when the count changes.
     */
    private int mCurrentPosition = 0;
    /**
     * Message 1 redraws the dialog: the grid, the sum of filled cells and the confirm color. It
     * looks views up through mSetStepDialog, so it relies on that dialog's content view being set.
     */
    private Handler mRefreshDialogHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1){
                RecyclerView recyclerView = mSetStepDialog.findViewById(R.id.recycler_set_step_score);
                StepScoreAdapter adapter = (StepScoreAdapter)recyclerView.getAdapter();
                adapter.notifyDataSetChanged();
                float count = 0;
                for(int i = 0; i < mSmallScoreList.size(); i++){
                    if(!TextUtils.isEmpty(mSmallScoreList.get(i).score)){
                        count += Float.parseFloat(mSmallScoreList.get(i).score);
                    }
                }
                TextView countText = mSetStepDialog.findViewById(R.id.dialog_text_score_all_small);
                countText.setText(getString(R.string.score_sum_c,count));

                final TextView confirmText = mSetStepDialog.findViewById(R.id.dialog_confirm);
                if(mCurrentStudent.answer_list[0].max_score == count){          // 刷新确认按钮的颜色
                    confirmText.setBackgroundResource(R.color.color_text_green);
                }else{
                    confirmText.setBackgroundResource(R.color.color_btn_grey);
                }
            }
        }
    };
    private class StepScoreViewHolder extends RecyclerView.ViewHolder{
        private TextView mNumText,mScoreText;
        private ImageView mClearView;
        private LinearLayout mContentLayout;
        public StepScoreViewHolder(View itemView) {
            super(itemView);
            mNumText = itemView.findViewById(R.id.text_step_num);
            mScoreText = itemView.findViewById(R.id.text_step_score_input);
            mScoreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a score field selects its cell and redraws, which moves the
                    // highlight there.
                    mCurrentPosition = getPosition();
                    mRefreshDialogHandler.sendEmptyMessage(1);
                }
            });
            mClearView = itemView.findViewById(R.id.image_clear);
            mClearView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The clear button selects its cell first, because clearScore empties the cell
                    // at mCurrentPosition.
                    mCurrentPosition = getPosition();
                    clearScore();
                }
            });
            mContentLayout = itemView.findViewById(R.id.layout_step_content);
        }

        /**
         * Labels are 1-based. Whole scores are shown without decimals, so "7.0" shows as "7" and
         * "4.5" stays as it is.
         */
        public void setContent(int position) {
            mNumText.setText(getString(R.string.little_question_index,position + 1));
            if (TextUtils.isEmpty(mSmallScoreList.get(position).score)) {
                mClearView.setVisibility(View.INVISIBLE);
            }else{
                mClearView.setVisibility(View.VISIBLE);
            }
            // The raw string is set first, then replaced below by the formatted value or an empty
            // string.
            mScoreText.setText(mSmallScoreList.get(position).score);                    // 设置分数
            if(TextUtils.isEmpty(mSmallScoreList.get(position).score)){
                mScoreText.setText("");
            }else{
                float score = Float.parseFloat(mSmallScoreList.get(position).score);
                int scoreI = (int) score;
                if((score - scoreI) == 0){
                    mScoreText.setText(scoreI + "");
                }else{
                    mScoreText.setText(String.valueOf(score));
                }

            }
            // Only the selected cell gets the highlighted background.
            if(position == mCurrentPosition){
                mContentLayout.setBackgroundResource(R.drawable.bg_spinner_menu_select);
            }else{
                mContentLayout.setBackgroundResource(R.drawable.bg_spinner_menu);
            }
        }
    }
    /**
     * Empties the selected cell and redraws so the sum and the confirm color update.
     */
    private void clearScore(){
        mSmallScoreList.get(mCurrentPosition).score = "";
        mRefreshDialogHandler.sendEmptyMessage(1);
    }
    /**
     * Builds the selected cell's score one key at a time. Starting blank, "5" becomes "05" and is
     * stored as "5.0". Then "3" makes "53.0", and ".5" makes "53.5". Pressing ".5" again rounds up
     * to "54.0". A digit after a half is ignored, so whole digits cannot follow the .5.
     */
    private void updateScore(String score){
        // Stops input when there is no selected cell.
        if(mCurrentPosition < 0){
            return;
        }
        String str = mSmallScoreList.get(mCurrentPosition).score;
        if (TextUtils.isEmpty(str)) {
            // A blank cell is treated as 0 so Float.parseFloat always gets a number.
            str = "0";
        }
        if(score.equals(".5")){
            if(str.contains(".5")){
                str = String.valueOf( ((int)Float.parseFloat(str)) + 1);
            }else{
                str =  ((int)Float.parseFloat(str)) + score;
            }
        }else{
            if(str.contains(".5")){
                return;
            }else{
                str =  ((int)Float.parseFloat(str)) + score;
            }
        }
        // Storing through Float.parseFloat keeps the text in Float form, with no leading zeros and
        // a ".0" on whole numbers, which the next key and the display both rely on.
        mSmallScoreList.get(mCurrentPosition).score = String.valueOf(Float.parseFloat(str));
        mRefreshDialogHandler.sendEmptyMessage(1);
    }
    /**
     * Opens the issue dialog with the first cached type preselected. Confirm sends the chosen type
     * for mCurrentStudent. Success, or error 10006, marks the sheet as an issue and hands off to
     * onScoreCommitSuccess with a score of 0.
     */
    public void showIssueDialog(){
        mIssuesDialog = new AlertDialog.Builder(this).create();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_set_issue,null);
        IssueSpinner spinner = view.findViewById(R.id.spinner_reason_select);
        spinner.setOnItemClickListener(new IssueSpinner.onItemClickListener() {
            @Override
            public void onClick(GetIssueResponse.IssueType issueType) {
                mIssueType = issueType;
            }
        });
        spinner.setAdapter(new IssueAdapter(mIssueTypeList,getApplicationContext()));
        mIssueType = mIssueTypeList.get(0);
        spinner.setText(mIssueType.name);
        view.findViewById(R.id.dialog_cancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel clears the selection, so a later confirm without a new choice
                        // shows the select-type message.
                        mIssueType = null;
                        mIssuesDialog.dismiss();
                    }
                }
        );
        view.findViewById(R.id.dialog_confirm).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mIssueType == null){
                            showMessage(R.string.tips_mark_select_question_type);
                            return;
                        }
                        MarkNetWorkUtils.setMarkIssueAnswer(MarkPaperDetailActivity.this,
                                mCurrentStudent.student_uid,
                                mCurrentMarkQuestion.exam_pager_pic_id,
                                mIssueType.id,
                                new MarkNetWorkUtils.MarkIssueAnswerListener(){
                                    @Override
                                    public void onIssueGoodResult(boolean result, int errorCode) {
                                        if (result) {
                                            showMessage(R.string.tips_mark_question_paper_set_success);
                                            // On success the sheet loses its good mark and gets
                                            // the issue icon. status is left as it is so that
                                            // onScoreCommitSuccess sees a first submission and
                                            // counts it.
                                            mCurrentStudent.isgood = 0;
                                            mGoodImage.setImageResource(R.drawable.icon_good_paper);
                                            refreshGoodMark();
                                            mIssueImage.setImageResource(R.drawable.icon_issue_paper_select);
                                            onScoreCommitSuccess(0,true,"");
                                        }else{
                                            if(errorCode == 10006){
                                                // On 10006, status is set to 2 here first.
                                                // onScoreCommitSuccess then sees an already-marked
                                                // sheet, shows the review dialog and leaves the
                                                // counters unchanged.
                                                mCurrentStudent.status = 2;
                                                mCurrentStudent.isgood = 0;
                                                mGoodImage.setImageResource(R.drawable.icon_good_paper);
                                                refreshGoodMark();
                                                mIssueImage.setImageResource(R.drawable.icon_issue_paper_select);
                                                onScoreCommitSuccess(0,true,"");
                                            }
                                            if (errorCode == 10001) {
                                                BackActivity(HomeFragmentActivity.class);
                                                BaseData.getInstance(getApplicationContext()).login_key_mark = "";
                                            }
                                        }
                                    }
                                }
                        );
                        // The dialog closes as soon as the request is sent, not when the answer
                        // returns.
                        mIssuesDialog.dismiss();
                    }
                }
        );
        mIssuesDialog.show();
        Window window = mIssuesDialog.getWindow();
        window.setContentView(view);

        WindowManager.LayoutParams layoutParams =  window.getAttributes();
        // Width is 80% of ScreenlUtil.getScreenHeight.
        layoutParams.width = (int)(ScreenlUtil.getScreenHeight(getApplicationContext()) * 0.8);
        window.setAttributes(layoutParams);
    }

    /**
     * Draws mPaperBitmap on both paper views. When the sheet is good, it first stamps icon_good in
     * the top-right corner with a common_dp_4 margin. The icon is scaled so its height is
     * common_dp_24 or the paper height, whichever is smaller. A 96 px icon with a 48 px target is
     * scaled by 0.5.
     */
    private void refreshGoodMark(){
        if(mCurrentStudent.isgood == 0){
            mSmallPaperView.setBitmap(mPaperBitmap);
            mLargePaperView.setBitmap(mPaperBitmap);
        }else{
            Drawable myImage = getResources().getDrawable(R.drawable.icon_good);
            Bitmap bitmap = ((BitmapDrawable)myImage).getBitmap();
            int margin = getResources().getDimensionPixelOffset(R.dimen.common_dp_4);
            int imageSize = getResources().getDimensionPixelOffset(R.dimen.common_dp_24);
            float scaleWidth=imageSize;
            if(imageSize > mPaperBitmap.getHeight()){
                scaleWidth = mPaperBitmap.getHeight();
            }
            scaleWidth = scaleWidth/bitmap.getHeight();
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleWidth);
            Bitmap newbmpLogBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            mSmallPaperView.setBitmap(ImageUtil.createWaterMaskRightTop(this,mPaperBitmap,newbmpLogBitmap,margin,margin));
            mLargePaperView.setBitmap(ImageUtil.createWaterMaskRightTop(this,mPaperBitmap,newbmpLogBitmap,margin,margin));
            mSmallPaperView.setBitmap(ImageUtil.createWaterMaskRightTop(this,mPaperBitmap,newbmpLogBitmap,margin,margin));
            mLargePaperView.setBitmap(ImageUtil.createWaterMaskRightTop(this,mPaperBitmap,newbmpLogBitmap,margin,margin));
        }
    }
    /**
     * Switches to the given sheet without reloading the list. It turns off paint mode, erases
     * drawings, closes the record panel and shows the sheet with its saved marked image.
     */
    public void toStudentStudent(MarkPaperStudentListResponse.Student student){
        isPaintMode = false;
        mPaintImage.setSelected(isPaintMode);
        mSmallPaperView.setPaintMode(isPaintMode);
        mLargePaperView.setPaintMode(isPaintMode);
        mSmallPaperView.clear();
        mLargePaperView.clear();
        mCurrentStudent = student;
        collapseRecordView();
        mIsRecordPanelVisible = false;
        refreshStudentInfo(false);
    }
    /**
     * The same handling as error 10001 elsewhere, for callers outside this class.
     */
    public void onOutLine(){
        BackActivity(HomeFragmentActivity.class);
        BaseData.getInstance(getApplicationContext()).login_key_mark = "";
    }
    /**
     *
     * @param score 此时的分数
     * @param status 是否为问题卷
     * @param small_score_str 小题的分数
     */
    public void onScoreCommitSuccess(float score,boolean status,String small_score_str){
        // Every submission first ends paint mode and erases the strokes, because the marked image
        // has already been saved separately.
        isPaintMode = false;
        mPaintImage.setSelected(isPaintMode);
        mSmallPaperView.setPaintMode(isPaintMode);
        mLargePaperView.setPaintMode(isPaintMode);
        mSmallPaperView.clear();
        mLargePaperView.clear();
       // Status 0 means this is the sheet's first submission, so the counters go up and marking
       // moves on. A sheet already marked goes to the review branch, where nothing is counted.
       if(mCurrentStudent.status == 0){     // 说明已经点击提交时，加1
           mCurrentStudent.status = status ? 2 : 1;
                mCurrentStudent.score =score;
                //更新当前题目的批改进度
                mCurrentMarkQuestion.finished_count += 1;
        ((MarkPaperListResponse.Paper)EduYunClientApp.getInstance(this).getPaperList().get(mSubjectIndex)).finished_count += 1;
                // The question has just been completed. It is marked done in mQuestionList and all
                // rows are redrawn. The search for the next question with status other than 2 runs
                // from the current position to the end, then from the start. With ids A, B and C,
                // if B has just finished and C is already done, marking moves to A.
                if(mCurrentMarkQuestion.finished_count == mCurrentMarkQuestion.total_count){
                    mQuestionList.get(mCurrentMarkQuestion.exam_pager_pic_id).status = 2;
                    mQuestionList.get(mCurrentMarkQuestion.exam_pager_pic_id).finished_count = mQuestionList.get(mCurrentMarkQuestion.exam_pager_pic_id).total_count;
                    int currentCount = mQuestionAdapter.getItemCount();
                    mQuestionAdapter.notifyItemRangeChanged(0,currentCount);
                    boolean isChange = false;
                    int position =  mQuestionAdapter.exam_pager_pic_ids.indexOf(mCurrentMarkQuestion.exam_pager_pic_id);
                    if(position >= 0){
                        for(int i = position; i < currentCount; i++ ){
                            MarkPaperDetailResponse.PaperQuestion question = mQuestionList.get(mQuestionAdapter.exam_pager_pic_ids.get(i));
                            if(question.status != 2){
                                isChange = true;
                                mCurrentMarkQuestion = question;
                                mCurrentRecord.exam_pager_pic_id = question.exam_pager_pic_id;
                                mCurrentRecord.student_uid = mCurrentMarkQuestion.current_student_uid;   // 修改数据
                                refreshTopMenuInfo();
                                getMarkStudentDetailList();
                              break;
                            }
                        }
                        if(!isChange){
                            for(int i = 0; i < position; i++){
                                MarkPaperDetailResponse.PaperQuestion question = mQuestionList.get(mQuestionAdapter.exam_pager_pic_ids.get(i));
                                if(question.status != 2){
                                    isChange = true;
                                    mCurrentMarkQuestion = question;
                                    mCurrentRecord.exam_pager_pic_id = question.exam_pager_pic_id;
                                    mCurrentRecord.student_uid = mCurrentMarkQuestion.current_student_uid;   // 修改数据
                                    refreshTopMenuInfo();
                                    mQuestionAdapter.notifyDataSetChanged();
                                    getMarkStudentDetailList();
                                    break;
                                }
                            }
                        }
                    }
                    // The subject's paper is set to status 1 while any question is left. When none
                    // is, it is set to 2 and the finish dialog is shown.
                    if(isChange){
                        ((MarkPaperListResponse.Paper)EduYunClientApp.getInstance(this).getPaperList().get(mSubjectIndex)).status = 1;
                    }else{// 说明这张试卷的所有试题均以被批阅完，则这张试卷批阅完成
                        ((MarkPaperListResponse.Paper)EduYunClientApp.getInstance(this).getPaperList().get(mSubjectIndex)).status = 2;
                        showFinishDialog();
                    }
                }else{
                    ((MarkPaperListResponse.Paper)EduYunClientApp.getInstance(this).getPaperList().get(mSubjectIndex)).status = 1;
                    // The question is not finished yet. Its new finished_count is copied into the
                    // stored question so the dropdown bar matches the header.
                    mQuestionList.get(mCurrentMarkQuestion.exam_pager_pic_id).finished_count = mCurrentMarkQuestion.finished_count;
                    mQuestionAdapter.notifyDataSetChanged();
                    refreshTopMenuInfo();
                    // The comma-separated small scores are copied onto the sheet's answers by
                    // index, so the i-th value becomes answer_list[i].score.
                    if(!TextUtils.isEmpty(small_score_str)){// 修改分数
                        String[] score_str = small_score_str.split(",");
                        for(int i = 0; i < mStudentList.get(mCurrentStudent.row_index).answer_list.length; i++){
                            mStudentList.get(mCurrentStudent.row_index).answer_list[i].score = Float.valueOf(score_str[i]);
                        }
                    }
                    // Looks for the next unmarked sheet in row order. The search starts at the
                    // current row, which is no longer status 0, goes to the end, then wraps to the
                    // start. With rows 1 to 5, current row 3, and rows 4 and 5 done, it moves to
                    // row 1. If nothing is found, mCurrentStudent is left as it is.
                    int startIndex = mStudentList.indexOfKey(mCurrentStudent.row_index);
                    boolean isExistNext = false;

                    for(int i = startIndex; i < mStudentList.size(); i++){
                        if(mStudentList.valueAt(i).status == 0){
                            isExistNext = true;
                            mCurrentStudent = mStudentList.valueAt(i);
                            mCurrentRecord.student_uid = mCurrentStudent.student_uid;   // 修改数据
                            refreshStudentInfo(false);
                            break;
                        }
                    }
                    if(!isExistNext){     // 从头开始查找未批改的试卷
                        for(int i = 0; i < mStudentList.indexOfKey(mCurrentStudent.row_index); i++ ){
                            if(mStudentList.valueAt(i).status == 0){
                                mCurrentStudent = mStudentList.valueAt(i);
                                mCurrentRecord.student_uid = mCurrentStudent.student_uid;   // 修改数据
                                refreshStudentInfo(false);
                                break;
                            }
                        }
                    }
                }
           }else{
           // Re-marking a finished sheet: the review dialog opens and the status and score are
           // updated. The answer's own score changes only when the sheet has exactly one answer.
           showReViewDialog();
           mCurrentStudent.status = !status ? 1 : 2;
                mCurrentStudent.score =score;
            if(mCurrentStudent.answer_list != null && mCurrentStudent.answer_list.length == 1){
                mCurrentStudent.answer_list[0].score = score;
            }
       }

    }
    /**
     * Confirm closes the dialog and the activity. Cancel only closes the dialog, so the user can
     * keep viewing the sheets.
     */
    public void showFinishDialog(){
        mFinishDialog = new AlertDialog.Builder(this).create();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_mark_finish,null);
        view.findViewById(R.id.dialog_cancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mFinishDialog.dismiss();
                    }
                }
        );
        view.findViewById(R.id.dialog_confirm).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mFinishDialog.dismiss();
                        finish();
                    }
                }
        );
        mFinishDialog.show();
        mFinishDialog.setContentView(view);
    }
    /**
     * 重新设置提示
     *
     */
    public void showReViewDialog(){
        // Shown after re-marking a finished sheet. "Continue review" redraws the sheet and opens
        // the record panel. "View normal" goes back to the question in mCurrentRecord and reloads
        // its sheets, where the first unmarked one becomes current.
        mReviewDialog = new AlertDialog.Builder(this).create();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_review,null);
        view.findViewById(R.id.dialog_continue_review).setOnClickListener(    // 接着批改
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        refreshStudentInfo(false);
                        mReviewDialog.dismiss();
                        expandRecordView();
                        mIsRecordPanelVisible = true;
                    }
                }
        );
        view.findViewById(R.id.dialog_view_normal).setOnClickListener(   // 回到当前批改记录
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mReviewDialog.dismiss();
                        mCurrentMarkQuestion = mQuestionList.get(mCurrentRecord.exam_pager_pic_id);
                        refreshTopMenuInfo();
                        getMarkStudentDetailList();
                    }
                }
        );
        // Touches outside do not dismiss the dialog, so one of its two buttons decides where
        // marking continues.
        mReviewDialog.setCanceledOnTouchOutside(false);
        mReviewDialog.show();
        mReviewDialog.setContentView(view);
    }
    /**
     * Redraws the good icon and the stamp right away, then does it again 100 ms later through
     * postDelayed. Both passes read mCurrentStudent.isgood at the moment they run.
     */
    private Handler mRefreshGoodMarkHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == CODE_REFRESH_GOOD_MARK){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(mCurrentStudent.isgood == 0){
                            mGoodImage.setImageResource(R.drawable.icon_good_paper);
                        }else{
                            mGoodImage.setImageResource(R.drawable.icon_good_paper_select);
                        }
                        refreshGoodMark();
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(mCurrentStudent.isgood == 0){
                                            mGoodImage.setImageResource(R.drawable.icon_good_paper);
                                        }else{
                                            mGoodImage.setImageResource(R.drawable.icon_good_paper_select);
                                        }
                                        refreshGoodMark();
                                    }
                                });

                            }
                        };
                        postDelayed(runnable,100);
                    }
                });

            }
        }

    };
    /**
     * Submits the current score. With strokes on the small paper, it saves the drawn bitmap under
     * the local cache, uploads it on a background thread, and on the main thread passes
     * "answercard/" plus the returned name to commitScore. With no strokes, it commits with an
     * empty image path. Any failure before commitScore clears bUploadPicImg so the user can try
     * again.
     */
    public void uploadPicImg(){
        if (bUploadPicImg)return;
        bUploadPicImg = true;
        if(mSmallPaperView.drawShaped()){// 有笔迹时先保存并上传批改后的图片
            // The file name is the student uid followed directly by the exam_pager_pic_id, so uid
            // 1001 and id 23 give "100123.jpg" in the "mark" folder.
            final String insideExternalCachePath = FilePathUtil.getLocalPath(getApplicationContext()) + File.separator + "mark/" + mCurrentStudent.student_uid + mCurrentMarkQuestion.exam_pager_pic_id + ".jpg";      // 图片的本地路径
            Bitmap finalBitmap = mSmallPaperView.getBitmap(false);
            boolean isSave = false;
            if(finalBitmap != null){
                isSave =  FilePathUtil.saveImage(finalBitmap, insideExternalCachePath);
            }

            if(!isSave) {
                bUploadPicImg = false;
                showMessage(R.string.tips_mark_note_upload_fail);
            }else{// 上传本地图片后提交分数
                // answer_path is pointed at the saved local file, so later redraws of this student
                // show the marked image.
                mStudentList.get(mCurrentStudent.row_index).answer_list[0].answer_path = insideExternalCachePath;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs off the main thread. An empty returned name counts as a failed
                        // upload.
                        String picName = Upload_block.upload(getApplicationContext(), "answercard/", OSSUtil.getOSSPictureName(insideExternalCachePath,false), insideExternalCachePath);
                        Handler handler = new Handler(Looper.getMainLooper());
                        // The result is posted to the main looper because the score panel and
                        // messages touch views.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(!StringFormatUtil.isStringEmpty(picName)){
                                    mScorePanel.commitScore("answercard/" + picName);
                                }else{
                                    bUploadPicImg = false;
                                    showMessage(R.string.tips_mark_note_upload_fail);
                                }
                            }
                        });
                    }
                }).start();
            }
        }else{
            mScorePanel.commitScore("");
        }
    }
    
}
