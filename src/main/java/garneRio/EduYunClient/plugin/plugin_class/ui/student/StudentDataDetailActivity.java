/*
 * Shows one student's profile and lets the class creator open the remark editor for that student.
 * onCreate reads the intent object first, then builds the views, then sends a 20/49 request with
 * the class id, user uid and child uid. A successful reply is parsed into studentData, and setData
 * fills the avatar, names, gender, birth date, parent and title. If the reply cannot be parsed,
 * the screen reports that the student is not in the class and closes. After StudentRemarkActivity
 * saves a remark it sets the static needUpdate flag, and onResume then requests the data again.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui.student;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.bean.StudentData;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityStudentIntentData;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.MyDateUtils;
import garneRio.EduYunClient.util.MyTextUtils;
import garneRio.EduYunClient.view.CircleImageView;

/**
 * 学生资料详情页
 */
public class StudentDataDetailActivity extends BaseTitleActivity {
    StudentData studentData;
    TextView nameText;//姓名
    TextView nicknameText;//昵称
    TextView genderText;
    TextView birthText;
    TextView parentText;//家长
    CircleImageView headImage;
    Button remark_student;

    int class_id;//班级id
    long creator_id;//创建者ID
    long child_uid;//学生账号id
    String childName;//学生姓名

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before init, which reads creator_id to hide the remark button and childName for
        // the first title.
        getIntentData();
        setContentView(R.layout.activity_student_data_detail);
        init();
        requestStudentData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared after use so a single setUpdateStatus(true) triggers a single reload.
        if (needUpdate) {
            requestStudentData();
            needUpdate = false;
        }
    }

    /**
     * 用于当子页面修改数据后，要求刷新当前页面
     */
    private static boolean needUpdate;

    public static void setUpdateStatus(boolean needUpdate) {
        StudentDataDetailActivity.needUpdate = needUpdate;
    }

    protected void getIntentData() {
        // The cast depends on StudentDataActivity having stored an ActivityStudentIntentData under
        // the same "IntentData" key.
        ActivityStudentIntentData intentData = (ActivityStudentIntentData) getIntent()
                .getSerializableExtra("IntentData");
        class_id = intentData.classID;
        creator_id = intentData.creator_id;
        child_uid = intentData.child_uid;
        childName = intentData.child_name;
    }

    private void init() {
        headImage = (CircleImageView) findViewById(R.id.detail_head);
        nameText = (TextView) findViewById(R.id.detail_name);
        nicknameText = (TextView) findViewById(R.id.detail_nickname);
        genderText = (TextView) findViewById(R.id.detail_gender);
        birthText = (TextView) findViewById(R.id.detail_birth);
        parentText = (TextView) findViewById(R.id.detail_parent);
        remark_student = (Button) findViewById(R.id.remark_student);
        // Only the class creator keeps the remark button. For anyone else it is GONE, so its
        // listener never gets a click.
        if (creator_id != BaseData.getInstance(this).uid) {
            remark_student.setVisibility(View.GONE);
        }
        remark_student.setOnClickListener(mUnDoubleClickListener);
        // Shows the name passed in the intent until the reply arrives; setData may replace it with
        // the remark name.
        setTitleMiddle(childName);
    }

    private void setData() {
        // Guards calls made before a reply has been parsed.
        if (studentData == null)
            return;
        Drawable default_drawable = getResources().getDrawable(R.drawable.defaulthead);
        // The same default head drawable is passed for both Options arguments, with the thumbnail
        // URL from the reply.
        FileCacheForImage.DisplayImage(studentData.img_thumbnail, headImage, new FileCacheForImage.Options(default_drawable, default_drawable));
        // Empty names are written as "" explicitly so that a reload clears any earlier text.
        if (!StringFormatUtil.isStringEmpty(studentData.child_name)) {
            nameText.setText(studentData.child_name);
        } else {
            nameText.setText("");
        }
        if (!StringFormatUtil.isStringEmpty(studentData.nick_name)) {
            nicknameText.setText(studentData.nick_name);
        } else {
            nicknameText.setText("");
        }
        MyTextUtils.setTextGender(genderText, studentData.gender);
        birthText.setText(MyDateUtils.formatDate(studentData.birth));
        if (!StringFormatUtil.isStringEmpty(studentData.parent_name)) {
            parentText.setText(studentData.parent_name);
        } else {
            parentText.setText("");
        }
        // Title priority is remark_name, child_name, then nick_name; if all are empty the earlier
        // title stays.
        if (!StringFormatUtil.isStringEmpty(studentData.remark_name)) {
            setTitleMiddle(studentData.remark_name);
        } else if (!StringFormatUtil.isStringEmpty(studentData.child_name)) {
            setTitleMiddle(studentData.child_name);
        } else if (!StringFormatUtil.isStringEmpty(studentData.nick_name)) {
            setTitleMiddle(studentData.nick_name);
        }
    }

    @Override
    public void initTitle() {
        setDefaultBack();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                // Only the remark button is handled by this listener.
                if (v.getId() == R.id.remark_student) {
                    //备注学生信息
                    if (studentData != null) {
                        Intent intent = new Intent(StudentDataDetailActivity.this, StudentRemarkActivity.class);
                        intent.putExtra("classid", class_id);
                        // An empty string is passed instead of a missing remark, so the editor
                        // starts with blank text.
                        if (!StringFormatUtil.isStringEmpty(studentData.remark_name))
                            intent.putExtra("remark", studentData.remark_name);
                        else
                            intent.putExtra("remark", "");
                        // The student id comes from the server reply, not from the child_uid in
                        // the intent.
                        intent.putExtra("studentid", studentData.uid_child);
                        startActivity(intent);
                    }
                }
            }
        };
    }


    private void requestStudentData() {
        try {
            JSONObject object = new JSONObject();
            object.put("class_id", class_id);
            object.put("uid", BaseData.getInstance(this).uid);
            object.put("child_uid", child_uid);
            // The loading indicator is dismissed first thing in the callback, whatever the
            // outcome.
            showLoad();
            HostImpl.getHostInterface(this).startTcp(this,
                    20, 49,
                    object.toString(), new onTcpListener() {
                        @Override
                        public void onResult(Context context,
                                             TcpResult result) {
                            dismissLoad();
                            if (!result.isSuccessed()) {
                                showMessage(result.getContent());
                                return;
                            }
                            try {
                                // The reply is expected to be a JSON object. Any parse or
                                // construction failure is taken to mean the student is not in the
                                // class, and the screen closes.
                                JSONObject object = new JSONObject(result.getContent());
                                studentData = new StudentData(object);
                                setData();
                            } catch (Exception e) {
                                showMessage(R.string.tips_student_not_in_class);
                                finish();
                            }

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
