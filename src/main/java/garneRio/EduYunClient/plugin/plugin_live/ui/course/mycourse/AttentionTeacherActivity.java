/*
 * Shows the user's followed teachers in a pull-to-refresh list, pages through them from the
 * server, and lets the user unfollow a teacher or open a teacher's detail screen. getMyTeacherList
 * is the only loader: an argument of 0 replaces the list, and any other value appends the next
 * page after that id. teacherList is shared by the adapter, the click handlers and both network
 * callbacks, and each change to it is followed by notifyDataSetChanged. The list reloads from the
 * start on create, on pull-to-refresh and whenever the activity restarts.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.adapter.AttentionTeacherAdapter;
import garneRio.EduYunClient.plugin.plugin_live.entity.MyTeacherEntity;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.TeacherDetailAcitivty;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 描述：我的关注老师列表
 */

public class AttentionTeacherActivity extends BaseTitleActivity {
    /**
     * Backing list handed to the adapter by reference; it is changed in place and never replaced,
     * so the adapter keeps seeing the same data.
     */
    private final List<MyTeacherEntity> teacherList = new ArrayList<>();
    private View nodataView;
    private XRefreshView xRefreshView;
    /**
     * Index of the row whose unfollow action fired; the adapter callback sets it, and it is read
     * both when building the request and when removing the row on success.
     */
    private int attentPosition;
    private   AttentionTeacherAdapter attentAdapter;
    /**
     * Page size sent to the server and also the last-page test: a reply with fewer rows than this
     * ends load-more.
     */
    private static final int PAGE_SIZE = 10;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attention_teacher);
        initUI();
        getMyTeacherList(0);
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloading on restart refreshes the list after returning from another screen, such as the
        // teacher detail opened below.
        getMyTeacherList(0);
    }
    public void initTitle() {
        setTitleMiddle(getString(R.string.attent_teacher));
        setDefaultBack();
    }
    private void initUI(){
        ListView attent_list=(ListView)findViewById(R.id.attent_list);
         attentAdapter = new AttentionTeacherAdapter(this,unfriendedlistener,teacherList);
        attent_list.setAdapter(attentAdapter);
        xRefreshView = (XRefreshView) findViewById(R.id.attent_rfView);
        xRefreshView.setNestedScrollView(attent_list);
        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setPinnedTime(2000);
        xRefreshView.setCustomHeaderView(mHostInterface.getRefreshViewHeader());
        xRefreshView.setCustomFooterView(mHostInterface.getRefreshViewFooter());
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                getMyTeacherList(0);
            }
            @Override
            public void onLoadMore() {
                // Paging is keyed on ids, not offsets: the last loaded row's id becomes min_id, so
                // if the last row has id 57 the next request asks from 57. With an empty list it
                // falls back to 0, which makes this call act like a refresh and clear the list.
                int start = teacherList.size() > 0 ? teacherList.get(teacherList.size() - 1).id : 0;
                getMyTeacherList(start);
            }
        });
        attent_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position equal to the list size is a row past the data, such as a footer, and
                // has no teacher to open.
                if(position == teacherList.size())
                    return;
                Intent intent = new Intent(AttentionTeacherActivity.this, TeacherDetailAcitivty.class);
                intent.putExtra("type",1);
                MyTeacherEntity collectionTeacherEntity = teacherList.get(position);
                intent.putExtra("teacher_id",collectionTeacherEntity.teacher_id);
                intent.putExtra("teacher_uid",collectionTeacherEntity.uid);
                startActivity(intent);
            }
        });
        nodataView=findViewById(R.id.not_teacherList);
    }
    //取消关注
    AttentionTeacherAdapter.AttentOnListener unfriendedlistener =new AttentionTeacherAdapter.AttentOnListener(){
        @Override
        public void onListenrt(boolean flag, int lasitItem, final TextView textView) {
            attentPosition = lasitItem;
            UnAttentTeacher();
        }
    };
    /**
     * Sends an unfollow request for the teacher at attentPosition. The row is removed and the list
     * redrawn only when the body's res is 1; any other res shows the server's reason and keeps the
     * row.
     */
    public void UnAttentTeacher(){
        try {
            MyTeacherEntity myTeacherEntity=teacherList.get(attentPosition);
            JSONObject json = new JSONObject();
            json.put("uid", BaseData.getInstance(this).uid);
            json.put("teacher_id",myTeacherEntity.teacher_id);
            showLoad();
            mHostInterface.startTcp(this,25,10,json.toString(),myTeacherEntity,new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject json=new JSONObject(result.getContent());
                            int res = json.optInt("res");
                            if(res == 1){
                                teacherList.remove(attentPosition);
                                attentAdapter.notifyDataSetChanged();
                            }else{
                                showMessage(json.optString("reason"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Loads one page of followed teachers, asking the server for up to PAGE_SIZE rows from min_id
     * = lastid. A lastid of 0 marks a refresh: the refresh header is stopped, the list is cleared
     * before the new rows are added, and the empty view is updated. A non-zero lastid appends and
     * leaves the empty view as it was.
     */
    public void  getMyTeacherList(final int lastid){
        try {
            showLoad();
            JSONObject json=new JSONObject();
            json.put("uid",BaseData.getInstance(this).uid);
            json.put("min_id",lastid);
            json.put("size",PAGE_SIZE);
            mHostInterface.startTcp(this, 25, 8, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    // Refresh is stopped before the success check, so the header also closes when
                    // the request fails.
                    if(lastid == 0){
                        xRefreshView.stopRefresh();
                    }
                    if(result.isSuccessed()){
                        try {
                            JSONObject jsonObject=new JSONObject(result.getContent());
                            JSONArray array=jsonObject.getJSONArray("list");
                            // The list is cleared only after the reply's list array has been read,
                            // so a failed refresh keeps the old rows on screen.
                            if(lastid == 0){
                                teacherList.clear();
                            }
                            int length = array.length();
                            // For example, a reply with 7 rows is below PAGE_SIZE 10, so
                            // loadCompleted(true) marks the end of the data; exactly 10 rows
                            // leaves loading on.
                            xRefreshView.loadCompleted(length < PAGE_SIZE);
                            for(int i= 0; i < length; i++) {
                                // Each field is read with opt methods, so a missing field does not
                                // fail the page: ids become 0, strings become empty and
                                // applause_rate becomes NaN.
                                JSONObject jsonObj= (JSONObject) array.opt(i);
                                MyTeacherEntity myTeacherEntity=new MyTeacherEntity();
                                myTeacherEntity.uid=jsonObj.optLong("uid");
                                myTeacherEntity.id=jsonObj.optInt("id");
                                myTeacherEntity.applause_rate=jsonObj.optDouble("applause_rate");
                                myTeacherEntity.teacher_name=jsonObj.optString("teacher_name");
                                myTeacherEntity.img_thumbnail=jsonObj.optString("img_thumbnail");
                                myTeacherEntity.img=jsonObj.optString("img");
                                myTeacherEntity.grade_names=jsonObj.optString("grade_names");
                                myTeacherEntity.teacher_id=jsonObj.optInt("teacher_id");
                                myTeacherEntity.subject_name=jsonObj.optString("subject_name");
                                teacherList.add(myTeacherEntity);
                            }
                            attentAdapter.notifyDataSetChanged();
                            if(lastid == 0){
                                // The empty view follows only the first page: an empty refresh
                                // shows it, and an empty later page leaves it as it was.
                                nodataView.setVisibility(length == 0 ? View.VISIBLE : View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Failure paths call stopLoadMore instead of loadCompleted, so later
                            // load-more attempts stay possible.
                            xRefreshView.stopLoadMore();
                        }
                    }else{
                        xRefreshView.stopLoadMore();
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
