/*
 * Loads and shows the sign-in QR code for a meeting. It takes the meeting id and a select_type
 * from the launching intent, and MeettingAttendanceAddActivity passes the new meeting's id with
 * select_type 1. On create it posts those two values with the user's identity fields, then turns
 * the returned QR_code_info into a bitmap, scales it to a 270dp square and shows it. The save
 * button is wired only after a QR code is shown, so tapping it before then does nothing. The
 * title-bar confirm returns to MeetingAttendanceListActivity through ActivityListUtil.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean.UserDateBean;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.bean.MeetingAttendanceOperate;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.OnResultListener;
import garneRio.EduYunClient.support.util.CommonUtilsManager;
import garneRio.EduYunClient.support.util.FileCacheUtil;
import garneRio.EduYunClient.support.util.ImageUtils;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ActivityListUtil;

public class SignInQuickMarkActivity extends BaseTitleActivity {
    private ImageView iv_sign_in_icon;//签到二维码
    private int id; //Insert_id返回二维码
    private int select_type;//add:1,todo:0


    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_sign_in_qr);
        setDefaultBack();
        setTitleRight(getString(R.string.str_confirm));
    }

    @Override
    public void onClickRight() {
        super.onClickRight();
        ActivityListUtil.BackActivity(this, MeetingAttendanceListActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras are read before the request below, which sends id and select_type. Missing
        // extras default to 0.
        getIntentData();
        setContentView(R.layout.activity_sign_in_quickmark);
        iv_sign_in_icon = (ImageView) findViewById(R.id.iv_sign_in_icon);
        getMeetingAttendanceOperate();
    }

    private void getIntentData() {
        Intent intentData = getIntent();
        id = intentData.getIntExtra("IntentData", 0);
        select_type = intentData.getIntExtra("select_type", 0);
    }

    private void getMeetingAttendanceOperate() {
        showLoad();
        try {
            JSONObject jsonObject = new JSONObject();
            // The user's identity fields are written into the request body first, then the meeting
            // id and select_type are added.
            UserDateBean.updateAlldate(jsonObject, BaseData.getInstance(this).getIdentity());
            jsonObject.put("id", id);
            jsonObject.put("select_type", select_type);
            MeetingAttendanceOperate.getMeetingAttendanceOperate(this, jsonObject, new OnResultListener<MeetingAttendanceOperate>() {
                @Override
                public void onResult(MeetingAttendanceOperate attendance, String reason) {
                    dismissLoad();
                    // A missing result or a res of zero or below counts as failure, and the reason
                    // text is shown instead of a code.
                    if (attendance == null || attendance.res <= 0) {
                        showMessage(reason);
                        return;
                    }
                    if (!TextUtils.isEmpty(attendance.QR_code_info)) {
                        // The QR text is used both as the content and to derive the cache file
                        // path, so the same text maps to the same file.
                        Bitmap bitmap = CommonUtilsManager.getQRCodeBitmap(attendance.QR_code_info, FileCacheUtil.getDownloadFilePath(SignInQuickMarkActivity.this, attendance.QR_code_info));
                        int width = bitmap.getWidth();//获得实际宽度
                        int height = bitmap.getHeight(); //获得实际高度
                        //图片大小270dp
                        int extraw = getResources().getDimensionPixelSize(R.dimen.common_dp_270);
                        int extrah = getResources().getDimensionPixelSize(R.dimen.common_dp_270);
                        Matrix matrix = new Matrix();
                        // The scale factors are worked out separately per axis, so any source size
                        // ends up exactly 270dp square. Example: a 540px bitmap with 270dp equal
                        // to 810px gives a factor of 1.5 on each axis.
                        matrix.postScale(((float) extraw) / width, ((float) extrah) / height); //长和宽放大缩小的比例
                        final Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                        if (resizeBmp != null) {
                            iv_sign_in_icon.setImageBitmap(resizeBmp);
                        }
                        // The save listener is set only inside this branch. If there is no QR
                        // text, the button stays without a listener.
                        findViewById(R.id.btn_saveQR).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (resizeBmp != null) {
                                    // Saves the scaled copy, not the original bitmap, so the saved
                                    // image matches what is on screen.
                                    ImageUtils.saveImageToGallery(SignInQuickMarkActivity.this, resizeBmp, 2);
                                }
                            }
                        });
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
