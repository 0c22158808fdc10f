/*
 * Lets the user pick a subject from a list fetched over the network and hands it back as an
 * activity result. onCreate reads the optional SelectSubjectIntentData extra, which can override
 * the title and names the preselected id. It then sets up the recycler and starts the request
 * between showLoad and dismissLoad. On success, RecyclerUtil.updateRecycler receives the adapter,
 * the sdEnums backing list, the fetched list and the empty view mLion. Rows show the selected
 * state for the preselected id, and tapping one returns its SDEnum under "IntentData" with
 * RESULT_OK and finishes.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.plugin.plugin_attendance.BannerSelectActivity;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.intentData.SelectSubjectIntentData;
import garneRio.EduYunClient.plugin.plugin_switchclass.utils.SwitchClassRequestUtils;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.RecyclerUtil;

/**
 * 选择科目
 */
public class SelectSubjectActivity extends BannerSelectActivity {

    private SelectSubjectAdapter subjectAdapter;
    /**
     * Final, so the adapter always reads this one list object; new data has to change its contents
     * rather than replace it.
     */
    private final List<SDEnum> sdEnums = new ArrayList<>();
    /**
     * Null when the caller sent no extra. Every use checks for null, so the screen then keeps the
     * default title and marks no row.
     */
    private SelectSubjectIntentData mIntent = null;

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.select_subject);
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mIntent = (SelectSubjectIntentData) getIntent().getSerializableExtra("IntentData");
        // A non-empty mTitle replaces the default subject title; a null or empty one leaves it
        // unchanged.
        if (mIntent!=null && !TextUtils.isEmpty(mIntent.mTitle)){
            setTitleMiddle(mIntent.mTitle);
        }
        initView();
        getLessonChangeSubject();//请求接口

    }


    /**
     * 初始化科目列表
     */
    private void initView() {
        mRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        mRecycler.setItemAnimator(new MDefaultItemAnimator());
        subjectAdapter = new SelectSubjectAdapter();
        mRecycler.setAdapter(subjectAdapter);
    }

    /**
     * 获取数据
     */
    public void getLessonChangeSubject() {
        showLoad();
        // The subject list is requested for the identity that BaseData holds for this context.
        SwitchClassRequestUtils.getLessonChangeSubject(this,BaseData.getInstance(this).getIdentity(),new OnNetRequestListener<List<SDEnum>>() {
            @Override
            public void onRequest(List<SDEnum> list, String msg) {
                // Called before the result is checked, so the loading indicator closes on both
                // failure and success.
                dismissLoad();
                // A null list means the request failed, and sdEnums keeps its earlier entries.
                if (list == null) {
                    //请求失败
                    showMessage(msg);
                } else {
                    //请求成功
                    RecyclerUtil.updateRecycler(subjectAdapter,sdEnums,list,mLion);
                }
            }
        });

    }

    /**
     * adapter
     */
    class SelectSubjectAdapter extends RecyclerView.Adapter<SelectSubjectAdapter.SelectClassroomHolder> {

        @NonNull
        @Override
        public SelectClassroomHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(SelectSubjectActivity.this);
            View itemView = inflater.inflate(R.layout.item_choseclass, parent, false);
            return new SelectClassroomHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull SelectClassroomHolder holder, int position) {
            holder.setContent(sdEnums.get(position));

        }

        @Override
        public int getItemCount() {
            return sdEnums.size();
        }

        /**
         * viewholder，科目的列表
         */
        class SelectClassroomHolder extends RecyclerView.ViewHolder {

            private TextView item_chose_class;
            private SDEnum sdEnumEntity;


            SelectClassroomHolder(@NonNull View itemView) {
                super(itemView);
                //初始化数据
                item_chose_class = itemView.findViewById(R.id.item_chose_class);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A holder with no bound data ignores the tap, so the screen stays open.
                        if (sdEnumEntity != null) {
                            Intent intent = new Intent();
                            intent.putExtra("IntentData", (Serializable) sdEnumEntity);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    }
                });

            }

            public void setContent(SDEnum sdEnumEntity) {
                this.sdEnumEntity = sdEnumEntity;
                item_chose_class.setText(sdEnumEntity.name);
                // The row is marked through the view's selected state rather than a text color, so
                // its look depends on how the row's text view styles that state. Both branches set
                // it because recycled holders would otherwise keep a previous row's selection.
                if (mIntent!=null && mIntent.mSelectId == sdEnumEntity.id) {
                    item_chose_class.setSelected(true);
                } else {
                    item_chose_class.setSelected(false);
                }

            }
        }


    }


}
