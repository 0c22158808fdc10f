/*
 * Binds the name, ID number and ID picture fields to the shared Common.authEntity. onCreateView
 * wires the views and their text watchers first, then fills them from the entity, and every later
 * keystroke writes the trimmed text back. The picture comes from the camera or gallery through
 * PicSelect. Its result, which must reach this fragment's onActivityResult, triggers an upload
 * under "live/"; a successful upload stores the full address and sets the ID's audit status to 1.
 * setActivity must run before a picture is chosen, because the upload uses that activity for the
 * loading dialog and messages.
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

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.TeacherDetailEntity;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.PersonalAuthInfoActivity;
import garneRio.EduYunClient.plugin.plugin_live.utils.NetUtil;
import garneRio.EduYunClient.plugin.plugin_live.utils.PicSelect;
import garneRio.EduYunClient.support.util.Common;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FilePathUtil;
import garneRio.EduYunClient.support.util.ImageUtils;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.UriUtil;
import garneRio.EduYunClient.support.util.oss.OSSUtil;

/**
 * First step of the teacher authentication form: real name, ID number and an ID picture. Every
 * edit goes straight into the shared Common.authEntity. A rejected ID shows the reason.
 */
public class FragmentStepOne extends Fragment implements View.OnClickListener {
    private EditText mEt_name, mEt_card_num;
    private ImageView mIv_add, mIv_delete;
    private LinearLayout mll_id;
    private TextView mTv_reason;
    private PicSelect selectHeadPanel;
    /**
     * Local file of the picture to upload: each tap sets a fresh camera path before the picker
     * opens, and a gallery pick replaces it with the chosen file's path.
     */
    private String headTempPath;
    private Drawable drawable;
    private TeacherDetailEntity teacher;
    private PersonalAuthInfoActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment1, container, false);
        Bundle bundle = getArguments();
        // Without arguments, teacher stays null and setData never shows the rejection reason.
        teacher = bundle == null ? null : (TeacherDetailEntity) bundle.getSerializable("auth");
        drawable = getResources().getDrawable(R.drawable.picture_defaut);
        initView(view);
        // setData runs after initView, so its setText calls fire the watchers and write trimmed
        // values back: a stored " abc " becomes "abc", and a null name becomes "" in the entity.
        setData();
        return view;
    }

    public void setActivity(PersonalAuthInfoActivity activity) {
        this.activity = activity;
    }

    private void initView(View v) {
        mEt_name = (EditText) v.findViewById(R.id.et_real_name);
        mEt_card_num = (EditText) v.findViewById(R.id.et_card_num);
        mIv_add = (ImageView) v.findViewById(R.id.iv_add);
        mIv_delete = (ImageView) v.findViewById(R.id.iv_delete);
        mll_id = (LinearLayout) v.findViewById(R.id.ll_id);
        mTv_reason = (TextView) v.findViewById(R.id.tv_reason);
        mIv_add.setOnClickListener(this);
        mIv_delete.setOnClickListener(this);
        mEt_name.addTextChangedListener(new SimpleWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                Common.authEntity.IDC_name = s.toString().trim();
            }
        });
        mEt_card_num.addTextChangedListener(new SimpleWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                Common.authEntity.card_num = s.toString().trim();
            }
        });
    }

    private void setData() {
        mEt_name.setText(Common.authEntity.IDC_name);
        mEt_card_num.setText(Common.authEntity.card_num);
        if (!StringFormatUtil.isStringEmpty(Common.authEntity.card_pic)) {
            // A bare picture name is on the picture server under the live prefix.
            String pic = Common.authEntity.card_pic.contains("/") ? Common.authEntity.card_pic
                    : NetUtil.getPicPrefix() + Common.authEntity.card_pic;
            FileCacheForImage.DisplayImage(pic, mIv_add, new FileCacheForImage.Options(drawable));
            mIv_delete.setVisibility(View.VISIBLE);
        } else {
            mIv_delete.setVisibility(View.GONE);
        }
        // The reason row shows only when the teacher's status is 2 and the ID's audit status is 2;
        // any other pair hides it.
        if (teacher != null && teacher.status == 2 && Common.authEntity.id_audit_status == 2) {
            mll_id.setVisibility(View.VISIBLE);
            mTv_reason.setText(Common.authEntity.id_failure_reason);
        } else {
            mll_id.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add:
                selectHeadPanel = new PicSelect(getActivity(), 6833);
                selectHeadPanel.setTempPath(headTempPath);
                headTempPath = FilePathUtil.getCameraPath();
                // The camera writes to headTempPath, which uploadCard reads when the camera result
                // comes back.
                selectHeadPanel.show(getActivity(), headTempPath);
                break;
            case R.id.iv_delete:
                // Only the stored picture address is emptied, so the next setData shows the empty
                // state.
                Common.authEntity.card_pic = "";
                mIv_add.setImageResource(R.drawable.addpicture);
                mIv_delete.setVisibility(View.GONE);
                break;
        }
    }

    private void uploadCard() {
        activity.showLoad();
        OSSUtil.onUploadListener listener = new OSSUtil.onUploadListener() {
            @Override
            public void result(String url, String fileName, String tip) {
                activity.dismissLoad();
                // An empty url means the upload failed: the old picture and audit state stay, and
                // a retry message is shown.
                if (!StringFormatUtil.isStringEmpty(url)) {
                    // The full address with the picture prefix is stored, so setData later finds a
                    // "/" and shows it unchanged.
                    Common.authEntity.card_pic = NetUtil.getPicPrefix() + url;
                    // Shows the local file scaled to the image view's size rather than loading the
                    // uploaded copy.
                    Bitmap bmp = ImageUtils.decodeStream(headTempPath, mIv_add.getWidth(), mIv_add.getHeight());
                    mIv_add.setImageBitmap(bmp);
                    mIv_delete.setVisibility(View.VISIBLE);
                    // A new picture goes to review again.
                    Common.authEntity.id_audit_status = 1;
                    mll_id.setVisibility(View.GONE);
                } else {
                    activity.showMessage(R.string.tips_id_photo_upload_fail_repeat);
                }
            }

            @Override
            public void progress(int progress, long current, long pTotal) {
            }
        };
        // OSSUtil builds the object name from the local path, and the file goes under the "live/"
        // folder.
        String picName = OSSUtil.getOSSPictureName(headTempPath, false);
        OSSUtil.getInstance(activity).upload_ex("live/", picName, headTempPath, listener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick does nothing, and the previous picture stays.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case PicSelect.REQUEST_CODE_CARD_CAMERA:
                // The camera has already written to the headTempPath set in onClick.
                uploadCard();
                break;
            case PicSelect.REQUEST_CODE_CARD_PICK:
                Uri selectedImage = data.getData();
                // A gallery pick replaces headTempPath with the chosen image's file path before
                // the upload.
                headTempPath = UriUtil.getImageAbsolutePath(getActivity(), selectedImage);
                uploadCard();
                break;
        }
    }

    /**
     * Leaves the before and on-change callbacks empty, so the watchers above only implement
     * afterTextChanged.
     */
    private abstract static class SimpleWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
