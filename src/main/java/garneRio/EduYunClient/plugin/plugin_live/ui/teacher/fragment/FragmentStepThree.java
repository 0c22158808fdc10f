/*
 * Fills and edits the education part of a shared authentication record held in Common.authEntity:
 * education level, school, start and end months, and a certificate picture. Every choice is
 * written straight into that shared object rather than kept in this fragment. onCreateView reads a
 * TeacherDetailEntity from the "auth" argument, binds the views in initTitle, then setData fills
 * them according to teacher.status. Clicks open a wheel dialog, a year-month picker or a picture
 * picker. A picked picture comes back through onActivityResult, UploadHead uploads it, and the
 * resulting URL lands in education_pic. setPersonalActivity must be called before any date pick or
 * upload, because both call into that activity.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.teacher.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.util.Date;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.TeacherDetailEntity;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.PersonalAuthInfoActivity;
import garneRio.EduYunClient.plugin.plugin_live.utils.LiveTextUtils;
import garneRio.EduYunClient.plugin.plugin_live.utils.NetUtil;
import garneRio.EduYunClient.plugin.plugin_live.utils.PicSelect;
import garneRio.EduYunClient.plugin.plugin_live.view.dialog.WheelDialog;
import garneRio.EduYunClient.support.dialog.SelectDateTime;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.Common;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FilePathUtil;
import garneRio.EduYunClient.support.util.ImageUtils;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.UriUtil;
import garneRio.EduYunClient.support.util.oss.OSSUtil;
import garneRio.EduYunClient.ui.common.OnCommonSelectCallBackListener;
import garneRio.EduYunClient.util.MyDateUtils;

public class FragmentStepThree extends Fragment implements View.OnClickListener {
    private EditText mEt_educatioin,mEt_school,mEt_select_time,mEt_end_time;
    private WheelDialog<SDEnum> eduWheelDialog;
    /**
     * Wheel position of the last education choice. It starts at 0, and the dialog reopens on it.
     */
    private int eduIndex = 0;
    private ImageView mIv_add,mIv_delete;
    private LinearLayout mll_edu;
    private TextView mTv_reason;
    PicSelect selectHeadPanel;
    /**
     * Local file that UploadHead sends and previews. It gets a fresh camera path each time the add
     * image is tapped, and a gallery pick replaces it with the resolved path of the chosen image.
     */
    String headTempPath;
    /**
     * Placeholder image, loaded once in onCreateView and passed to every DisplayImage call in
     * setData.
     */
    Drawable drawable;
    private TeacherDetailEntity teacher;
    private PersonalAuthInfoActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment3, container, false);
        Bundle bundle=getArguments();
        // Requires an arguments bundle with a TeacherDetailEntity under "auth", since getArguments
        // is dereferenced directly. Only its status is read later.
        teacher=(TeacherDetailEntity) bundle.getSerializable("auth");
        drawable= getResources().getDrawable(R.drawable.picture_defaut);
        // initTitle must run first because setData writes into the views it binds. The school
        // watcher is already attached by then, so setData's setText on the school field also
        // stores the trimmed school back into Common.authEntity.
        initTitle(view);
        setData();
        return view;
    }

    private void setData() {
        // Statuses 1 and 2 copy every field unconditionally and always show the delete button. Any
        // status other than 1, 2 or 3 leaves the views as the layout made them.
        if(teacher.status==1){
            mEt_educatioin.setText(LiveTextUtils.getEdu(getActivity(),Common.authEntity.education));
            mEt_school.setText(Common.authEntity.school);
            mEt_select_time.setText(getDateString(Common.authEntity.in_school_begin));
            mEt_end_time.setText(getDateString(Common.authEntity.in_school_end));
            // A picture value containing a slash is loaded as given. A bare name such as "a.jpg"
            // is first prefixed with NetUtil.getPicPrefix().
            boolean isContains= Common.authEntity.education_pic.contains("/");
            if(isContains){
                FileCacheForImage.DisplayImage(Common.authEntity.education_pic, mIv_add, new FileCacheForImage.Options(drawable));
            }else{
                FileCacheForImage.DisplayImage(NetUtil.getPicPrefix() + Common.authEntity.education_pic, mIv_add, new FileCacheForImage.Options(drawable));
            }
            mIv_delete.setVisibility(View.VISIBLE);
        }else if(teacher.status==2){
            // Only when education_audit_status is 2 is the panel shown, carrying
            // education_failure_reason. Otherwise it is hidden.
            if(Common.authEntity.education_audit_status==2){
                mll_edu.setVisibility(View.VISIBLE);
                mTv_reason.setText(Common.authEntity.education_failure_reason);
            }else{
                mll_edu.setVisibility(View.GONE);
            }
            mEt_educatioin.setText(LiveTextUtils.getEdu(getActivity(),Common.authEntity.education));
            mEt_school.setText(Common.authEntity.school);
            mEt_select_time.setText(getDateString(Common.authEntity.in_school_begin));
            mEt_end_time.setText(getDateString(Common.authEntity.in_school_end));
            boolean isContains= Common.authEntity.education_pic.contains("/");
            if(isContains){
                FileCacheForImage.DisplayImage(Common.authEntity.education_pic, mIv_add, new FileCacheForImage.Options(drawable));
            }else{
                FileCacheForImage.DisplayImage(NetUtil.getPicPrefix() + Common.authEntity.education_pic, mIv_add, new FileCacheForImage.Options(drawable));
            }
            mIv_delete.setVisibility(View.VISIBLE);
        }else if(teacher.status==3){
            if(!StringFormatUtil.isStringEmpty(Common.authEntity.school)) {
                mEt_school.setText(Common.authEntity.school);
            }//end if
            if(Common.authEntity.education!=0) {
                mEt_educatioin.setText(LiveTextUtils.getEdu(getActivity(),Common.authEntity.education));
            }//end if
            mEt_select_time.setText(getDateString(Common.authEntity.in_school_begin));
            mEt_end_time.setText(getDateString(Common.authEntity.in_school_end));
            if(!StringFormatUtil.isStringEmpty(Common.authEntity.education_pic)){
                boolean isContains= Common.authEntity.education_pic.contains("/");
                if(isContains){
                    FileCacheForImage.DisplayImage(Common.authEntity.education_pic, mIv_add, new FileCacheForImage.Options(drawable));
                }else{
                    FileCacheForImage.DisplayImage(NetUtil.getPicPrefix() + Common.authEntity.education_pic, mIv_add, new FileCacheForImage.Options(drawable));
                }
                mIv_delete.setVisibility(View.VISIBLE);
            }//end if
        }//end if else
    }

    public void initTitle(View v){
        mEt_educatioin=(EditText)v.findViewById(R.id.et_education);
        mEt_school=(EditText)v.findViewById(R.id.et_school);
        mEt_select_time=(EditText)v.findViewById(R.id.et_start_time);
        mEt_end_time=(EditText)v.findViewById(R.id.et_end_time);
        mIv_add=(ImageView)v.findViewById(R.id.iv_add);
        mIv_delete=(ImageView)v.findViewById(R.id.iv_delete);
        mll_edu=(LinearLayout)v.findViewById(R.id.ll_edu);
        mTv_reason=(TextView)v.findViewById(R.id.tv_reason);
        mEt_educatioin.setOnClickListener(this);
        mIv_add.setOnClickListener(this);
        mEt_school.setOnClickListener(this);
        mEt_select_time.setOnClickListener(this);
        mEt_end_time.setOnClickListener(this);
        mIv_delete.setOnClickListener(this);
        mEt_school.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed on every edit, so surrounding spaces stay in the field but never reach
                // authEntity.school.
                String str=s.toString().trim();
               Common.authEntity.school=str;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.et_education:
                // Built once with the list from LiveTextUtils.getEduList. Later taps only call
                // show with the remembered index.
                if(eduWheelDialog==null){
                    eduWheelDialog=new WheelDialog<SDEnum>(getActivity(),LiveTextUtils.getEduList(getActivity()));
                    eduWheelDialog.setTitle(R.string.str_education);
                    eduWheelDialog.setOnCommonSelectCallBackListener(new OnCommonSelectCallBackListener<SDEnum>() {
                        @Override
                        public void onCommonSelect(SDEnum data, int position) {
                            eduIndex=position;
                            mEt_educatioin.setText(data.name);
                            // The item id is narrowed to int because the education field is an
                            // int.
                            Common.authEntity.education= (int) data.id;
                        }
                    });
                }
                eduWheelDialog.show(eduIndex);
                break;
            case R.id.et_start_time:
                // One SelectDateTime, obtained through the host interface, serves both date
                // fields. Whichever field is tapped first creates it.
                if (selectTimePop == null) {
                    selectTimePop = HostImpl.getHostInterface(getContext()).getSelectDateTime(getActivity());
                }
                String date=mEt_select_time.getText().toString();
                Date timeDate=null;
                // Chooses the picker's starting month. An empty field starts at today. Text that
                // does not parse with yyyy_mm prints the trace and also starts at today. Otherwise
                // the parsed month is used.
                if(StringFormatUtil.isStringEmpty(date)){
                    timeDate=new Date();
                }else{
                    try {
                        timeDate=StringFormatUtil.yyyy_mm.parse(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        timeDate=new Date();
                    }//end try catch
                }//end if else
                // Anchored to the activity's title bar, so setPersonalActivity must already have
                // run. The confirmed date is formatted with the same yyyy_mm pattern, so the field
                // text parses back on the next tap.
                selectTimePop.SelectYearMonth(activity.getTitleBar(), timeDate, new SelectDateTime.OnComfirm() {
                    @Override
                    public void comfirm(Date date) {
                        String strTime = StringFormatUtil.yyyy_mm.format(date);
                        mEt_select_time.setText(strTime);
                        Common.authEntity.in_school_begin=strTime;
                    }
                });
                break;
            // Mirrors the start-time branch, but reads and writes the end field and in_school_end.
            case R.id.et_end_time:
                if (selectTimePop == null) {
                    selectTimePop = HostImpl.getHostInterface(getContext()).getSelectDateTime(getActivity());
                }
                String date1=mEt_end_time.getText().toString();
                Date timeDate1=null;
                if(StringFormatUtil.isStringEmpty(date1)){
                    timeDate1=new Date();
                }else{
                    try {
                        timeDate1=StringFormatUtil.yyyy_mm.parse(date1);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        timeDate1=new Date();
                    }//end try catch
                }//end if else
                selectTimePop.SelectYearMonth(activity.getTitleBar(), timeDate1, new SelectDateTime.OnComfirm() {
                    @Override
                    public void comfirm(Date date) {
                        String strTime = StringFormatUtil.yyyy_mm.format(date);
                        mEt_end_time.setText(strTime);
                        Common.authEntity.in_school_end=strTime;
                    }
                });
                break;
            case R.id.iv_add:
                // A new picker is made on each tap. setTempPath receives the previous
                // headTempPath, and a fresh camera path is then generated and passed to show.
                // Camera and crop results later upload that new path.
                selectHeadPanel = new PicSelect(getActivity(), 6834);
                selectHeadPanel.setTempPath(headTempPath);
                headTempPath = FilePathUtil.getCameraPath();
                selectHeadPanel.show(getActivity(),headTempPath);
                break;
            case R.id.iv_delete:
                // Clears the stored picture to an empty string, so a later status-3 setData skips
                // the image. The audit status is left as it was.
                Common.authEntity.education_pic="";
                mIv_add.setImageResource(R.drawable.addpicture);
                mIv_delete.setVisibility(View.GONE);
                break;
        }
    }

    private void UploadHead() {
        // The loading indicator is dismissed in the callback whether or not a URL came back.
        activity.showLoad();
        OSSUtil.onUploadListener listener = new OSSUtil.onUploadListener() {
            @Override
            public void result(String url, String fileName, String tip) {
                activity.dismissLoad();
                // A non-empty URL means success. Anything else only shows the retry message,
                // leaving authEntity unchanged.
                if (!StringFormatUtil.isStringEmpty(url)) {
                    Common.authEntity.education_pic= NetUtil.getPicPrefix() + url;
                    // The preview is decoded from the local file, scaled to the image view's
                    // current size, rather than downloaded from the URL.
                    Bitmap bmp = ImageUtils.decodeStream(headTempPath, mIv_add.getWidth(), mIv_add.getHeight());
                    mIv_add.setImageBitmap(bmp);
                    mIv_delete.setVisibility(View.VISIBLE);
                    // A fresh upload sets education_audit_status to 1 and hides any failure panel
                    // shown by setData.
                    Common.authEntity.education_audit_status=1;
                    mll_edu.setVisibility(View.GONE);
                } else {
                    activity.showMessage(R.string.tips_education_upload_fail_repeat);
                }//end if else
            }

            @Override
            public void progress(int progress, long current, long pTotal) {
            }
        };
        // The object name is derived from the local path, and the file is uploaded under the
        // "live/" folder.
        String picName = OSSUtil.getOSSPictureName(headTempPath, false);
        OSSUtil.getInstance(activity).upload_ex("live/", picName, headTempPath, listener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored. REQUEST_CODE_EDU_CAMERA and REQUEST_CODE_EDU_CROP
        // upload the file already at headTempPath, while REQUEST_CODE_EDU_PICK first resolves the
        // returned Uri to a file path.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PicSelect.REQUEST_CODE_EDU_CAMERA:
                    UploadHead();
                    break;
                case PicSelect.REQUEST_CODE_EDU_PICK:
                    Uri selectedImage = data.getData();
                    // Overwrites headTempPath so UploadHead sends, and previews, the chosen
                    // gallery file instead of the camera path.
                    headTempPath = UriUtil.getImageAbsolutePath(getActivity(), selectedImage);
                    UploadHead();
                    break;
                case PicSelect.REQUEST_CODE_EDU_CROP:
                    UploadHead();
                    break;
            }
        }//end if
    }

    /**
     * Date picker shared by the start and end fields, created lazily in onClick.
     */
    SelectDateTime selectTimePop;
    public void setPersonalActivity( PersonalAuthInfoActivity activity){
        this.activity=activity;
    }

    /**
     * Converts a stored date string through StringFormatUtil.getDate and MyDateUtils.formatDate6
     * for display.
     */
    private static String getDateString(String date) {
        return MyDateUtils.formatDate6(StringFormatUtil.getDate(date));
    }
}
