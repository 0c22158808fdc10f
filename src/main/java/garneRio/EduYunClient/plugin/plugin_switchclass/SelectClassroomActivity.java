/*
 * Lets the user pick a classroom from a list fetched over the network and returns it to the caller
 * as an activity result. onCreate reads the optional SelectRequestData extra, sets up the recycler
 * and starts the request. The response callback stores the entries in list and calls getData,
 * which toggles the empty view mLion and redraws the rows. Each row is bound by the holder's
 * setContent, which remembers its SDEnum and paints it orange when its id matches original_id from
 * the extra. Tapping a row puts that SDEnum under the "IntentData" key with RESULT_OK and finishes
 * the screen.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.plugin.plugin_attendance.BannerSelectActivity;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.LessonChangeClassRoomEntity;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.intentData.SelectRequestData;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

/**
 * 选择教室界面
 */
public class SelectClassroomActivity extends BannerSelectActivity {

    private SelectClassroomAdapter classroomAdapter;
    private SelectRequestData selectRequestData;
    /**
     * Starts empty so getItemCount returns 0 before the response arrives. The success callback
     * then replaces this reference, and the adapter reads the field on every call, so it sees the
     * new list.
     */
    private List<SDEnum> list = new ArrayList<>();

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.select_classroom);
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the request and before any binding, because setContent reads
        // selectRequestData to choose the highlight.
        getIntentData();
        initView();
        getLessonChangeSubject();                        //请求接口

    }

    private void getIntentData() {
        //接收intent传递的值
        selectRequestData = (SelectRequestData) getIntent().getSerializableExtra("IntentData");
    }

    /**
     * 初始化view
     */
    private void initView() {
        mRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        // A change duration of zero makes rows redrawn by notifyDataSetChanged update in place
        // without the cross-fade change animation.
        itemAnimator.setChangeDuration(0);
        mRecycler.setItemAnimator(itemAnimator);
        classroomAdapter = new SelectClassroomAdapter();
        mRecycler.setAdapter(classroomAdapter);
    }

    /**
     * 请求教室列表
     */
    public void getLessonChangeSubject(){
        LessonChangeClassRoomEntity.getLessonChangeClassRoom(this, new OnNetRequestListener<LessonChangeClassRoomEntity>() {
            @Override
            public void onRequest(LessonChangeClassRoomEntity entity, String msg) {
                // A null entity signals failure, and msg carries the text shown to the user. In
                // that case list keeps its earlier contents.
                if (entity == null) {
                    //请求失败
                    showMessage(msg);
                } else {
                    //请求成功
                    if (entity.list.size() == 0) {
                        //若列表为空，则显示空界面
                        mLion.setVisibility(View.VISIBLE);
                    } else {
                        //请求成功
                        list = entity.list;
                        // getData checks the size again, so on this path it hides the empty view
                        // and redraws with the new entries.
                        getData();
                    }
                }
            }
        });

    }

    /**
     * 刷新列表显示
     */
    private void getData() {
        // The empty-response branch never calls this method, so mLion is hidden here only after a
        // non-empty result.
        if (list.size() == 0) {
            mLion.setVisibility(View.VISIBLE);

        } else {
            mLion.setVisibility(View.GONE);
        }
        classroomAdapter.notifyDataSetChanged();

    }


    /**
     * viewholder，教室的列表
     */
    class SelectClassroomHolder extends RecyclerView.ViewHolder{

        private TextView item_chose_class;
        private SDEnum sdEnumEntity;


        SelectClassroomHolder(@NonNull View itemView) {
            super(itemView);
            //初始化数据
            item_chose_class = itemView.findViewById(R.id.item_chose_class);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Covers a holder clicked before setContent has bound it. A no-data message is
                    // shown instead of returning an empty result.
                    if (sdEnumEntity==null){
                        showMessage(R.string.str_no_data);
                        return;
                    }
                    Intent intent = new Intent();
                    // The caller reads the chosen classroom back from this same "IntentData" key.
                    intent.putExtra("IntentData", (Serializable) sdEnumEntity);
                    setResult(Activity.RESULT_OK,intent);
                    finish();
                }
            });

        }

        public void setContent(SDEnum sdEnumEntity) {
            this.sdEnumEntity=sdEnumEntity;
            item_chose_class.setText(sdEnumEntity.name);
            // original_id marks the classroom already in use, so the caller's current choice
            // stands out. Without the extra, every row stays black.
            if (selectRequestData != null && selectRequestData.original_id==sdEnumEntity.id){
                item_chose_class.setTextColor(getResources().getColor(R.color.orange));
            }else {
                item_chose_class.setTextColor(getResources().getColor(R.color.blacktext));
            }
        }
    }

    /**
     * adapter
     */
    class SelectClassroomAdapter extends RecyclerView.Adapter<SelectClassroomHolder>{

        @NonNull
        @Override
        public SelectClassroomHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater =LayoutInflater.from(SelectClassroomActivity.this);
            View itemView =inflater.inflate(R.layout.item_choseclass,parent,false);
            return new SelectClassroomHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull SelectClassroomHolder holder, int position) {
            holder.setContent(list.get(position));

        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }
}
