/*
 * Two screens of a teacher's page. One lists the teacher's courses on sale, fetched from the
 * server, and opens a detail screen when a row is tapped. The fragment reads the teacher from the
 * "teacher" argument in onCreateView. It only requests courses when that teacher is present. The
 * tap handler and the network callback share the courseEntities list, so row positions map
 * straight onto the list the adapter was built from.
 */
package garneRio.EduYunClient.plugin.plugin_live.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.adapter.SalingCourseAdapter;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.TeacherDetailEntity;
import garneRio.EduYunClient.plugin.plugin_live.entity.CourseEntity;
import garneRio.EduYunClient.plugin.plugin_live.ui.CourseDetailActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.TeacherDetailAcitivty;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.util.ListUtil;

public class SalingFragment extends Fragment {
    /**
     * Holds the list of courses on sale; its adapter is only attached once a non-empty result
     * arrives.
     */
    private ListView saling_course_lv;
    private SalingCourseAdapter mAdapter;
    private Activity activity;
    /**
     * Set by the network callback and read by the tap handler; it stays null until the first
     * successful response, so taps before then do nothing.
     */
    private List<CourseEntity> courseEntities;
    private TeacherDetailEntity mTeacher;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_saling_course,container,false);
        // getArguments() must be non-null here; a missing "teacher" entry only leaves mTeacher
        // null, which skips both the fetch and the one-to-one branch.
        mTeacher = (TeacherDetailEntity) getArguments().getSerializable("teacher");
        saling_course_lv= (ListView) view.findViewById(R.id.saling_course_lv);
        saling_course_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if(!ListUtil.isEmpty(courseEntities)){
                    // Position i indexes this same list because the adapter was created from
                    // courseEntities.
                    CourseEntity entity = courseEntities.get(i);
                    // Type 1 opens the course detail by id, and type 2 opens the teacher's
                    // one-to-one page for this course; any other type is ignored.
                    if(entity.coursetype == 1){
                        Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
                        intent.putExtra("course_id", entity.course_id);
                        startActivity(intent);
                    }else  if(entity.coursetype == 2){
                        // The one-to-one screen needs the teacher's id and uid, so without a
                        // teacher the tap is dropped.
                        if(mTeacher !=null){
                            Intent intent = new Intent(getActivity(), TeacherDetailAcitivty.class);
                            intent.putExtra("type", entity.coursetype);
                            intent.putExtra("teacher_id", mTeacher.teacher_id);
                            intent.putExtra("teacher_uid", mTeacher.uid);
                            intent.putExtra("oto_course_id", entity.course_id);
                            intent.putExtra("course_name",entity.name);
                            startActivity(intent);
                        }
                    }
                }

            }
        });
        if(mTeacher !=null){
            getSaleCourse();
        }
        return view;
    }

    /**
     * 获取该老师的在售课程
     */
    private void getSaleCourse() {
        // Sends the teacher id as a JSON body through the host's TCP call; the reply arrives later
        // in onResult.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("teacher_id",mTeacher.teacher_id);
            HostImpl.getHostInterface(getActivity()).startTcp(getActivity(), 25,
                    41, jsonObject.toString(),
                    new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult tcpResult) {
                            if (tcpResult.isSuccessed()) {
                                // On success the reply content is parsed into course entities and
                                // replaces any earlier list.
                                courseEntities = CourseEntity.parseJson(tcpResult.getContent());
                                // An empty or null parse leaves the list without an adapter, so
                                // the screen stays blank rather than showing an empty adapter.
                                if (!ListUtil.isEmpty(courseEntities)) {
                                    mAdapter = new SalingCourseAdapter(getActivity(),courseEntities);
                                    saling_course_lv.setAdapter(mAdapter);
                                }
                            } else {
                                // On failure the reply content is shown to the user as a message.
                                EduYunClientApp.getInstance(context).showMessage(tcpResult.getContent());
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    public void setActivity(Activity activity){
        this.activity = activity;
    }
}
