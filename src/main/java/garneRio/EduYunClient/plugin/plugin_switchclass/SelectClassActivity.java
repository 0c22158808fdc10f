/*
 * Shows the classes fetched for the current user's identity and marks the one whose id the caller
 * passed in. Tapping a row returns that SDEnum to the caller as an OK result under "IntentData"
 * and closes the screen. The fetched entries are kept in sdEnums, which the adapter reads for both
 * count and binding.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass;

import android.content.Intent;
import android.os.Bundle;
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
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.plugin.plugin_attendance.BannerSelectActivity;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.intentData.SelectIdIntentData;
import garneRio.EduYunClient.plugin.plugin_switchclass.utils.SwitchClassRequestUtils;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.RecyclerUtil;

/**
 * 选择班级
 */
public class SelectClassActivity extends BannerSelectActivity {
    /**
     * Sent by the caller as its current original_id; it may be null if the extra is missing, which
     * setContent allows for.
     */
    private SelectIdIntentData mIntent;//选择的班级ID
    private SelectClassAdapter classAdapter;
    private List<SDEnum> sdEnums = new ArrayList<>();

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_select_class);
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must be read before the list is bound, because setContent compares each row against
        // it.
        mIntent = (SelectIdIntentData) getIntent().getSerializableExtra("IntentData");
        initView();
        getLessonChangeSubject();
    }

    private void initView() {
        mRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        mRecycler.setItemAnimator(new MDefaultItemAnimator());
        classAdapter = new SelectClassAdapter();
        mRecycler.setAdapter(classAdapter);
    }

    /**
     * 获得老师的班级
     */
    public void getLessonChangeSubject() {
        showLoad();
        // The class list is requested for the identity held by BaseData.
        SwitchClassRequestUtils.getLessonChangeClass(this, BaseData.getInstance(this)
                .getIdentity(), new OnNetRequestListener<List<SDEnum>>() {
            @Override
            public void onRequest(List<SDEnum> result, String msg) {
                dismissLoad();
                // On failure only the message is shown and the list stays as it was.
                if (result == null) {
                    showMessage(msg);
                    return;
                }
                // RecyclerUtil receives the adapter, the backing list sdEnums that the adapter
                // reads, and the fetched result.
                RecyclerUtil.updateRecycler(classAdapter, sdEnums, result, mLion);
            }
        });
    }


    class SelectClassAdapter extends RecyclerView.Adapter<SelectClassAdapter.SelectClassHolder> {

        @Override
        public SelectClassHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(SelectClassActivity.this).inflate(R.layout.item_choseclass, parent, false);
            return new SelectClassHolder(view);
        }

        @Override
        public void onBindViewHolder(SelectClassHolder holder, int position) {
            holder.setContent(sdEnums.get(position));
        }

        @Override
        public int getItemCount() {
            return sdEnums.size();
        }

        class SelectClassHolder extends RecyclerView.ViewHolder {
            private TextView item_chose_class;
            /**
             * Set on each bind so the click listener returns whichever entry the recycled holder
             * currently shows; it is null before the first bind.
             */
            private SDEnum sdEnumEntity;

            SelectClassHolder(View itemView) {
                super(itemView);
                item_chose_class = (TextView) itemView.findViewById(R.id.item_chose_class);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (sdEnumEntity == null)
                            return;
                        Intent intent = new Intent();
                        intent.putExtra("IntentData", (Serializable) sdEnumEntity);
                        // -1 is Activity.RESULT_OK, which the caller's onActivityResult requires
                        // before it reads the extra.
                        setResult(-1, intent);
                        finish();
                    }
                });
            }

            public void setContent(SDEnum sdEnumEntity) {
                this.sdEnumEntity = sdEnumEntity;
                item_chose_class.setText(sdEnumEntity.name);
                // Ids are compared directly, so a caller that has not picked yet (id 0) marks no
                // row unless some class has id 0.
                if (mIntent != null && mIntent.mSelectId == sdEnumEntity.id) {
                    item_chose_class.setSelected(true);
                } else {
                    item_chose_class.setSelected(false);
                }
            }
        }
    }
}
