/*
 * Lists the teacher's exams for entering and publishing grades, with keyword search,
 * pull-to-refresh and paged load-more. Pages are fetched by cursor: a request carries the exam_id
 * of the last loaded item, or 0 for the first page. Results arrive in onNetRequestList, which
 * either replaces or appends to homepageEntityList, the list the adapter reads. Tapping an
 * unpublished exam opens its action panel, and the adapter tracks that panel so only one is open
 * at a time. Tapping a published exam opens its statistics instead.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.exam_grade;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_homeschool.bean.ExamTeacherHomepageEntity;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.OnNetRequestListListener;
import garneRio.EduYunClient.support.layout.DividerItemDecoration;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.RecyclerUtil;

//老师录入成绩的时候
public class ExamTeacherListActivity extends BaseTitleActivity implements OnNetRequestListListener<ExamTeacherHomepageEntity> {
    /**
     * Backing list for the adapter, shared by the paging callback, the load-more cursor and
     * onBindViewHolder.
     */
    private final List<ExamTeacherHomepageEntity> homepageEntityList = new ArrayList<>();
    private IdentityBean mIdentityBean;
    private ExamGradeAdapter mAdapter;
    private EditText mEt_find;
    private View mRl_no_exam;
    /**
     * Trimmed search keyword sent with every request, so refresh and load-more keep filtering by
     * the last search until a new one is made.
     */
    private String txt = "";
    private XRefreshView xr_fv;

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.app_module_exam_result);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_teacher_list);
        // The identity is read before initView and initData because every list request passes it.
        mIdentityBean = BaseData.getInstance(this).getIdentity();
        initView();
        showLoad();
        initData();
    }

    private void initData() {
        getTeacherInfo(0);
    }

    /**
     * exam_id is the paging cursor: 0 asks for the first page, and any other value asks for the
     * items after that exam.
     */
    private void getTeacherInfo(int exam_id) {
        ExamTeacherHomepageEntity.getExamTeacherHomePage(this, mIdentityBean, exam_id, txt, this);
    }

    @Override
    public void onNetRequestList(List<ExamTeacherHomepageEntity> result, int exam_id, String error_msg) {
        // An exam_id of 0 marks a first-page load, matching the 0 sent by initData and onRefresh,
        // so only those loads stop the refresh header.
        dismissLoad();
        if (exam_id == 0)
            xr_fv.stopRefresh();
        if (result == null) {//获取失败
            // On failure the footer is stopped as well, so a failed load-more does not leave its
            // spinner running.
            xr_fv.stopLoadMore();
            showMessage(error_msg);
        } else {//获取成功
            int size = result.size();
            // A short page means the end has been reached: for example, 13 results sets completed
            // to true, while exactly 20 keeps load-more enabled.
            xr_fv.loadCompleted(size < 20);//每页20条，判断是否全部加载完成
            if (exam_id == 0) {
                // A first page replaces the whole list, and mRl_no_exam is passed in as the
                // empty-state view.
                RecyclerUtil.updateRecycler(mAdapter, homepageEntityList, result, mRl_no_exam);
            } else {
                if (size > 0) {
                    // Appends are announced as a range: with 20 rows already loaded and 7 new
                    // ones, this inserts at 20 with a count of 7.
                    int start = homepageEntityList.size();
                    homepageEntityList.addAll(result);
                    mAdapter.notifyItemRangeInserted(start, size);
                }
            }
        }
    }

    private void initView() {
        mEt_find = (EditText) findViewById(R.id.et_find);
        mRl_no_exam = findViewById(R.id.rl_no_exam);
        findViewById(R.id.iv_find).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyword is stored before loading so that later pull-to-refresh and load-more
                // calls reuse it.
                txt = mEt_find.getText().toString().trim();
                showLoad();
                initData();
            }
        });
        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.exam_grade_rv);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(new ColorDrawable(getResources().getColor(R.color.divder_gray)), 1));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setItemAnimator(new MDefaultItemAnimator());
        mAdapter = new ExamGradeAdapter();
        mRecyclerView.setAdapter(mAdapter);
        xr_fv = (XRefreshView) findViewById(R.id.xr_fv);
        xr_fv.setCustomHeaderView(HostImpl.getHostInterface(this).getRefreshViewHeader());
        xr_fv.setCustomFooterView(HostImpl.getHostInterface(this).getRefreshViewFooter());
        xr_fv.setPullRefreshEnable(true);
        xr_fv.setPullLoadEnable(true);
        xr_fv.setPinnedTime(2000);
        xr_fv.setNestedScrollView(mRecyclerView);
        xr_fv.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                getTeacherInfo(0);
            }

            @Override
            public void onLoadMore() {
                int exam_id;
                int size = homepageEntityList.size();
                if (size > 0) {
                    // The cursor is the exam_id of the last row; with an empty list it falls back
                    // to 0, which loads a first page and is handled as a refresh.
                    exam_id = homepageEntityList.get(size - 1).exam_id;
                } else {
                    exam_id = 0;
                }
                getTeacherInfo(exam_id);
            }
        });
    }

    @Override
    public void onKeyboardPopListener(boolean isShowing) {//键盘显示隐藏监听，隐藏时让refreshView获取焦点
        if (!isShowing && xr_fv != null) {
            xr_fv.requestFocus();
        }
    }

    //发布成绩
    private void publishExam(final ExamTeacherHomepageEntity entity) {
        // The request body holds only the exam id; the local entity is changed only after the
        // server confirms.
        try {
            JSONObject json = new JSONObject();
            json.put("exam_id", entity.exam_id);
            showLoad();
            mHostInterface.startTcp(this, 21, 61, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            // Only res == 1 marks the exam published; the server's reason text is
                            // shown in every case.
                            if (json.optInt("res") == 1) {
                                entity.result_published = 1;
                                // All rows are rebound, not just one, so the published row hides
                                // its action panel and switches its state icon.
                                mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount());
                            }
                            showMessage(json.optString("reason"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // On transport failure the result content is shown as the message.
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private class ExamGradeViewHolder extends RecyclerView.ViewHolder {
        private TextView mStudent_name_tv, mStudent_time_tv;
        private ImageView mExam_state_iv;
        /**
         * Entity bound by onBindViewHolder; click handlers read it at click time, so they always
         * act on the row's current data.
         */
        private ExamTeacherHomepageEntity mEntity;
        private LinearLayout ll_publsh;
        private Button btn_publish_grade;

        ExamGradeViewHolder(View itemView) {
            super(itemView);
            mExam_state_iv = (ImageView) itemView.findViewById(R.id.exam_state_iv);
            mStudent_name_tv = (TextView) itemView.findViewById(R.id.student_name_tv);
            mStudent_time_tv = (TextView) itemView.findViewById(R.id.student_time_tv);
            itemView.findViewById(R.id.ll_exam_grade).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mEntity != null) {
                        if (mEntity.result_published == 0) {//未发布
                            // Opening this panel closes the one recorded in the adapter, if it
                            // belongs to another row, then records this panel and exam. Closing
                            // clears only the exam id.
                            if (ll_publsh.getVisibility() == View.GONE) {
                                ll_publsh.setVisibility(View.VISIBLE);
                                if (mAdapter.mOpenView != null && mAdapter.mOpenView != ll_publsh) {
                                    mAdapter.mOpenView.setVisibility(View.GONE);
                                }
                                mAdapter.mOpenView = ll_publsh;
                                mAdapter.mOpenExamId = mEntity.exam_id;
                            } else {
                                ll_publsh.setVisibility(View.GONE);
                                mAdapter.mOpenExamId = 0;
                            }
                        } else {//已经发布
                            Intent intent = new Intent(ExamTeacherListActivity.this, StatisticalGradeActivity.class);
                            intent.putExtra("IntentData", mEntity);
                            startActivity(intent);
                        }
                    }
                }
            });
            // The panel is looked up after the click listener is attached, but that is safe
            // because the listener reads it only when clicked.
            ll_publsh = (LinearLayout) itemView.findViewById(R.id.ll_publish);
            btn_publish_grade = (Button) itemView.findViewById(R.id.btn_publish_grade);
            btn_publish_grade.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    // Publishing is offered only while the exam is unpublished; the
                    // UnDoubleClickListener guards against a repeated tap sending twice.
                    if (mEntity != null && mEntity.result_published == 0) {//未发布
                        publishExam(mEntity);//发布成绩
                    }
                }
            });
            itemView.findViewById(R.id.btn_school_grade).setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    if (mEntity != null && mEntity.result_published == 0) {
                        // Single-class exams go straight to grade entry, while multi-class exams
                        // first open the class picker.
                        if (mEntity.is_muti_class == 0) {
                            Intent intent = new Intent(ExamTeacherListActivity.this, ExamGradeRecordActivity.class);
                            intent.putExtra("IntentData", mEntity);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(ExamTeacherListActivity.this, MuitClassActivity.class);
                            intent.putExtra("IntentData", mEntity);
                            startActivity(intent);
                        }
                    }
                }
            });
        }
    }

    private class ExamGradeAdapter extends RecyclerView.Adapter<ExamGradeViewHolder> {
        /**
         * Exam id of the open action panel, or 0 for none; it is kept by id so the open state
         * survives view recycling.
         */
        private int mOpenExamId;
        /**
         * Panel view currently shown as open; it is reassigned whenever the matching exam is
         * rebound into another holder.
         */
        private View mOpenView;

        @Override
        public ExamGradeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ExamGradeViewHolder(LayoutInflater.from(ExamTeacherListActivity.this).inflate(R.layout.view_exam_teacher_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ExamGradeViewHolder holder, int position) {
            ExamTeacherHomepageEntity entity = homepageEntityList.get(position);
            holder.mEntity = entity;
            holder.mStudent_name_tv.setText(entity.name);
            holder.mStudent_time_tv.setText(entity.date);
            // The selected state on the icon and name switches their look between published and
            // unpublished.
            boolean isHasShow = entity.result_published != 0;
            holder.mExam_state_iv.setSelected(isHasShow);//已公布，未公布
            holder.mStudent_name_tv.setSelected(isHasShow);
            if (entity.result_published == 0) {//未发布，按钮可用
                // can_publish 0 hides only the publish button; the grade-entry button in the panel
                // stays available.
                if (entity.can_publish == 0) {//不可发布时隐藏发布按钮
                    holder.btn_publish_grade.setVisibility(View.GONE);
                } else {
                    holder.btn_publish_grade.setVisibility(View.VISIBLE);
                }
                // Recycled holders must be reset here, otherwise a panel opened for one exam would
                // appear on whatever row reuses the view.
                if (mOpenExamId == entity.exam_id) {
                    holder.ll_publsh.setVisibility(View.VISIBLE);
                    mOpenView = holder.ll_publsh;
                } else {
                    holder.ll_publsh.setVisibility(View.GONE);
                }
            } else {//已经发布，隐藏操作栏
                holder.ll_publsh.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return homepageEntityList.size();
        }
    }
}
