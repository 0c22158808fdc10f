/*
 * Lets a teacher pick a group from a list fetched over TCP and returns the choice to the caller.
 * onCreate reads the group already chosen from the "IntentData" extra, sets up the list, shows a
 * loading state and sends the request. The response fills groupList, and an empty result opens a
 * dialog that closes the screen when dismissed. Tapping a row puts that group into the result
 * under "IntentData" with RESULT_OK and closes through super.finish(). Every other exit goes
 * through the overridden finish(), which sets RESULT_OK with no data.
 */
package garneRio.EduYunClient.plugin.plugin_notice;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_notice.beans.TeacherGroupEntity;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.ui.base.BaseRecyclerViewActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.RecyclerUtil;

public class SchoolNoticeTeacherGroupActivity extends BaseRecyclerViewActivity{

    private final List<TeacherGroupEntity> groupList=new ArrayList<>();
    /**
     * Group the caller already had chosen; it is null when the extra is absent. Its row is drawn
     * selected by matching id.
     */
    private TeacherGroupEntity currentEntity;
    private TeacherGroupAdapter teacherGroupAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentEntity = (TeacherGroupEntity) getIntent().getSerializableExtra("IntentData");
        initRecyclerView();
        // The loading state is shown before the request, and the callback dismisses it first,
        // whether the request succeeded or failed.
        showLoad();
        getTeacherGroupList();
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.str_select_group);
    }

    private void getTeacherGroupList() {
        JSONObject paramsJson = new JSONObject();
        try {
            BaseData mBaseData = BaseData.getInstance(this);
            final IdentityBean mIdentity = mBaseData.getIdentity();
            paramsJson.put("user_type", mIdentity.user_type);                                //登陆用户类型
            paramsJson.put("uid", mBaseData.uid);                                            //登陆用户id，老师
            paramsJson.put("school_id", mIdentity.school_id);                     //学校id

            // Parameters are sent as a JSON string, and the callback receives the TcpResult with
            // the reply content.
            mHostInterface.startTcp(this, 21, 91, paramsJson.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject object = new JSONObject(result.getContent());
                            JSONArray array = object.optJSONArray("list");
                            List<TeacherGroupEntity> entityList=new ArrayList<>();
                            // A reply without a "list" array is treated as an empty list, which
                            // leads to the closing dialog below.
                            if(array!=null) {
                                for (int i = 0, length = array.length(); i < length; i++) {
                                    entityList.add(new TeacherGroupEntity(array.getJSONObject(i)));
                                }
                            }
                            // Replaces the contents of groupList with the parsed entities.
                            RecyclerUtil.updateRecycler(teacherGroupAdapter,groupList,entityList);
                            // With no groups there is nothing to pick, so dismissing the dialog
                            // finishes the activity through the overridden finish(), returning
                            // RESULT_OK without a group.
                            if (teacherGroupAdapter.getItemCount() == 0) {
                                CommonDialog.Build(SchoolNoticeTeacherGroupActivity.this)
                                        .setDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                finish();
                                            }
                                        })
                                        .setMessage(getString(R.string.tips_no_teacher_group_select))
                                        .showclose();
                            }
                        } catch (JSONException e) {
                            // A parse failure is only logged; the list stays as it was and no
                            // dialog is shown.
                            e.printStackTrace();
                        }
                    } else {
                        // On failure the result content is shown as the message.
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initRecyclerView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setItemAnimator(new MDefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(teacherGroupAdapter = new TeacherGroupAdapter());
    }

    private class TeacherGroupAdapter extends RecyclerView.Adapter<TeacherGroupHolder> {

        @Override
        public int getItemCount() {
            return groupList.size();
        }

        @Override
        public void onBindViewHolder(TeacherGroupHolder holder, int position) {
            holder.setContent(groupList.get(position));
        }

        @Override
        public TeacherGroupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TeacherGroupHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_teacher_group_listitem, parent, false));
        }
    }

    private class TeacherGroupHolder extends RecyclerView.ViewHolder {

        private TextView tv_group_name;

        private TeacherGroupEntity entity;

        TeacherGroupHolder(View itemView) {
            super(itemView);
            tv_group_name = (TextView) itemView.findViewById(R.id.tv_group_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Guards taps that arrive before the first bind.
                    if (entity != null) {
                        selectGroup();
                    }
                }
            });
        }

        private void setContent(TeacherGroupEntity entity) {
            this.entity = entity;
            tv_group_name.setText(entity.name);
            // Ids are compared rather than references, so the passed-in group matches its freshly
            // parsed copy.
            if (currentEntity != null && currentEntity.id == entity.id) {
                tv_group_name.setSelected(true);
            } else {
                tv_group_name.setSelected(false);
            }
        }

        private void selectGroup() {
            Intent intent = new Intent();
            intent.putExtra("IntentData", entity);
            setResult(Activity.RESULT_OK, intent);
            // bypass the overridden finish() so the selected group result is kept
            SchoolNoticeTeacherGroupActivity.super.finish();
        }
    }

    @Override
    public void finish() {
        // Any exit other than picking a row reports RESULT_OK with no intent, so the caller sees
        // success without an "IntentData" extra.
        setResult(Activity.RESULT_OK);
        super.finish();
    }
}
