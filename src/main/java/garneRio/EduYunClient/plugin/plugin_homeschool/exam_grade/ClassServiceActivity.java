/*
 * Shows one row per child handed over by the launching screen, telling which home-school service
 * that child has and offering a purchase path when it has none. onCreate reads the child list and
 * the service-rule URL from the intent before building the adapter, and the adapter reads that
 * child list directly. The title's right button opens the rule page in the web view. A child row
 * without a service shows a buy link that asks for confirmation and then opens that child's
 * purchase URL.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.exam_grade;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_homeschool.bean.ExamPatriarchHomeEntity;
import garneRio.EduYunClient.support.layout.DividerItemDecoration;
import garneRio.EduYunClient.ui.base.BaseRecyclerViewActivity;
import garneRio.EduYunClient.ui.common.CommonDialogImpl;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

public class ClassServiceActivity extends BaseRecyclerViewActivity {
    /**
     * Rule page URL taken from the "service_rule" extra; while it is null or empty the right title
     * button opens nothing.
     */
    private String mService_rule;
    /**
     * Children from the "IntentData" extra; the adapter reports zero rows when ListUtil.isEmpty
     * holds for this list.
     */
    private ArrayList<ExamPatriarchHomeEntity.ExamParentsHomepageChild> children;

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.str_class_server);
        setTitleRight(R.string.str_service_regulations);
    }

    @Override
    public void onClickRight() {
        super.onClickRight();
        if(!TextUtils.isEmpty(mService_rule)){
            ActivityWebIntentData data=new ActivityWebIntentData();
            data.url=mService_rule;
            data.title=getString(R.string.str_service_regulations);
            WebViewActivity.webActivity(this,data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the adapter is attached, because the adapter reads children when it
        // binds rows and counts them.
        getIntentData();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new DividerItemDecoration(new ColorDrawable(getResources().getColor(R.color.app_line_color)), 30));
        mRecyclerView.setHasFixedSize(true);
        ChlidServiceAdapter adapter = new ChlidServiceAdapter();
        mRecyclerView.setAdapter(adapter);
    }
    private void getIntentData(){
        // Unchecked cast: the caller has to put an ArrayList of ExamParentsHomepageChild under
        // this key, as ExamGradeListActivity does.
        children= (ArrayList<ExamPatriarchHomeEntity.ExamParentsHomepageChild>) getIntent().getSerializableExtra("IntentData");
        mService_rule = getIntent().getStringExtra("service_rule");
    }
    private class ChlidServiceAdapter extends RecyclerView.Adapter<ChildServiceViewHolder>{

        @Override
        public ChildServiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ChildServiceViewHolder(LayoutInflater.from(ClassServiceActivity.this).inflate(R.layout.item_child_service,parent,false));
        }

        @Override
        public void onBindViewHolder(ChildServiceViewHolder holder, int position) {
            final ExamPatriarchHomeEntity.ExamParentsHomepageChild child=children.get(position);
            holder.mTv_name.setText(getResources().getString(R.string.student_name,child.name));
            // An empty service string counts as "no service": the row shows the "nothing" text and
            // exposes the buy link.
            if (TextUtils.isEmpty(child.service)){
                holder.mTv_service.setText(getResources().getString(R.string.home_school_service,getString(R.string.str_single_nothing)));
                holder.mTv_buy.setVisibility(View.VISIBLE);
                // The listener is set again on every bind, so a recycled row always captures the
                // child at its current position.
                holder.mTv_buy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CommonDialogImpl.Build(ClassServiceActivity.this).setMessage(getResources().getString(R.string.buy_service_tip)).setConfirm(getString(R.string.str_confirm_1), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Confirming does nothing when the child has no purchase URL; the
                                // dialog simply closes.
                                if (!TextUtils.isEmpty(child.gobuy)){
                                    ActivityWebIntentData data=new ActivityWebIntentData();
                                    data.url=child.gobuy;
                                    data.title=getString(R.string.str_buy_month_server);
                                    WebViewActivity.webActivity(ClassServiceActivity.this,data);
                                }
                            }
                        }).showconfirm();
                    }
                });
            }else {
                holder.mTv_service.setText(getResources().getString(R.string.home_school_service,child.service));
                // The buy link is hidden explicitly because a recycled row may have shown it for a
                // child without a service.
                holder.mTv_buy.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return ListUtil.isEmpty(children)?0:children.size();
        }
    }
    static class  ChildServiceViewHolder extends RecyclerView.ViewHolder{
        private TextView mTv_name,mTv_service,mTv_buy;
        ChildServiceViewHolder(View itemView) {
            super(itemView);
            mTv_name = itemView.findViewById(R.id.tv_name);
            mTv_service = itemView.findViewById(R.id.tv_service);
            mTv_buy = itemView.findViewById(R.id.tv_to_buy);
        }
    }
}
