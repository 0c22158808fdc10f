/*
 * Shows the classes of a multi-class exam so the teacher can choose one for grade entry. The exam
 * entity arrives as the "IntentData" extra. Its exam_id drives a single request whose class list
 * fills examList. Tapping a class writes that class_id into the same entity and forwards it to
 * ExamGradeRecordActivity.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.exam_grade;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_homeschool.bean.ExamTeacherHomepageEntity;
import garneRio.EduYunClient.plugin.plugin_homeschool.bean.ExamTeacherMutiClassEntity;
import garneRio.EduYunClient.plugin.plugin_homeschool.bean.ExamTeacherMutiInfoEntity;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.layout.DividerItemDecoration;
import garneRio.EduYunClient.ui.base.BaseRecyclerViewActivity;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.view.CircleImageView;

//老师-录入成绩-多班级列表
public class MuitClassActivity extends BaseRecyclerViewActivity {


    private List<ExamTeacherMutiClassEntity> examList;
    private MutiClassAdapter mAdapter;
    /**
     * Entity passed on to grade entry; its class_id is overwritten on each tap, so the last chosen
     * class is the one sent.
     */
    private ExamTeacherHomepageEntity mHomeEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHomeEntity = (ExamTeacherHomepageEntity) getIntent().getSerializableExtra("IntentData");
        // Without the entity the screen stops here, before the view is set up and before any
        // request, so the list stays empty.
        if (mHomeEntity == null) return;
        if (!TextUtils.isEmpty(mHomeEntity.name)){
            setTitleMiddle(mHomeEntity.name);
        }

        initView();
        initData();

    }

    private void initView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(new ColorDrawable(getResources().getColor(R.color.app_line_color)), 1));
        mAdapter = new MutiClassAdapter();
        mRecyclerView.setAdapter(mAdapter);
    }


    private void initData() {
        // The list is created here, before the request, so the adapter always has a list to count
        // and callbacks append to a fresh one.
        examList = new ArrayList<>();
        showLoad();
        ExamTeacherMutiClassEntity.getExamTeacherMutiClass(this, mHomeEntity.exam_id, new OnNetRequestListener<ExamTeacherMutiInfoEntity>() {
            @Override
            public void onRequest(ExamTeacherMutiInfoEntity result, String error_msg) {
                dismissLoad();
                // A non-empty error_msg is treated as failure and result is not read; an empty or
                // null list leaves the screen unchanged.
                if (!TextUtils.isEmpty(error_msg)) {
                    showMessage(error_msg);
                } else {
                    if (!ListUtil.isEmpty(result.list)) {
                        examList.addAll(result.list);
                        mAdapter.notifyDataSetChanged();
                    }
                }

            }
        });
    }

    private class MutiClassAdapter extends RecyclerView.Adapter<MutiClassViewHolder> {

        @Override
        public MutiClassViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MutiClassViewHolder(getLayoutInflater().inflate(R.layout.item_exam_grade_class, parent, false));
        }

        @Override
        public void onBindViewHolder(MutiClassViewHolder holder, int position) {
            final ExamTeacherMutiClassEntity mutiClassEntity = examList.get(position);
            if (!TextUtils.isEmpty(mutiClassEntity.class_name)) {
                holder.mTv_class_name.setText(mutiClassEntity.class_name);
            }
            // Every row uses the same class icon.
            holder.civ_header.setImageResource(R.drawable.exam_class);

            String text = getResources().getString(R.string.class_number, mutiClassEntity.count);
            SpannableString spannableString = new SpannableString(text);
            // Colors the characters from index 3 up to, but not including, the last one, which
            // assumes the formatted string puts exactly three characters before the count and one
            // after it; for example, a 10-character string is colored from 3 to 9.
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.app_common_color)), 3, text.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            holder.mTv_class_number.setText(spannableString);
            // A new listener is set on each bind so that the click captures the entity of the row
            // now shown.
            holder.mRl_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MuitClassActivity.this, ExamGradeRecordActivity.class);
                    // The class_id is set on the shared entity just before the intent is sent, so
                    // the next screen gets this row's class.
                    mHomeEntity.class_id = mutiClassEntity.class_id;
                    intent.putExtra("IntentData", mHomeEntity);
                    startActivity(intent);
                }
            });

        }

        @Override
        public int getItemCount() {
            return examList.size();
        }
    }

    private static class MutiClassViewHolder extends RecyclerView.ViewHolder {

        private TextView mTv_class_name;
        private TextView mTv_class_number;
        private RelativeLayout mRl_all;
        private CircleImageView civ_header;

        MutiClassViewHolder(View itemView) {
            super(itemView);
            mTv_class_name = (TextView) itemView.findViewById(R.id.tv_class_name);
            mTv_class_number = (TextView) itemView.findViewById(R.id.tv_class_number);
            mRl_all = (RelativeLayout) itemView.findViewById(R.id.rl_all);
            civ_header = (CircleImageView) itemView.findViewById(R.id.civ_header);
        }
    }
}
