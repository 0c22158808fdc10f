/*
 * Shows a bottom dialog offering two choices, picking an image from the gallery or taking a photo,
 * and starts the matching system activity for one of three picture slots. The constructor builds
 * the dialog and registers this object as its listener. show stores a non-empty path before
 * opening the dialog, and the camera branch writes its photo to that path. OnClick picks a request
 * code from the slot type and the chosen source, so the result reaches the host activity tagged
 * with both. getPath returns the same stored path.
 */
package garneRio.EduYunClient.plugin.plugin_live.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.util.PermissionUtils;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.common.CommonBottomOperateDialog;
import garneRio.EduYunClient.util.FileProviderUtils;
import garneRio.EduYunClient.util.ToastSampleUtils;

/**
 * 图片选择
 */
public class PicSelect implements OperateDialog.OnOperateListener {
    private OperateDialog dialog;
    private Activity activity;
    /**
     * Request codes come in camera, pick and crop groups, one group per slot, and OnClick passes
     * the camera and pick codes to startActivityForResult.
     */
    public final static short REQUEST_CODE_CARD_CAMERA = 0x54A2;
    public final static short REQUEST_CODE_CARD_PICK = 0x54A3;
    public final static short REQUEST_CODE_CARD_CROP = 0x54A4;

    public final static short REQUEST_CODE_EDU_CAMERA = 0x54A5;
    public final static short REQUEST_CODE_EDU_PICK = 0x54A6;
    public final static short REQUEST_CODE_EDU_CROP = 0x54A7;

    public final static short REQUEST_CODE_HONOR_CAMERA = 0x54A8;
    public final static short REQUEST_CODE_HONOR_PICK = 0x54A9;
    public final static short REQUEST_CODE_HONOR_CROP = 0x54A0;
    /**
     * Selects the slot; with a value other than the three handled in OnClick, neither option
     * starts an activity.
     */
    private int type;
    private String headTempPath;
    private String picturePath;
    public PicSelect(Activity activity, int type){
        this.activity = activity;
        this.type=type;
        // The option order sets the index OnClick receives: album is 0 and camera is 1.
        dialog = new CommonBottomOperateDialog(activity, new String[]{activity.getString(R.string.select_from_the_album), activity.getString(R.string.take_a_picture)});
        dialog.setOnClickListener(this);
    }

    public void show(Activity activity,String picturePath){
        // An empty path leaves the dialog hidden and keeps the previous path.
        if(TextUtils.isEmpty(picturePath)){
            return;
        }
        this.picturePath = picturePath;
        dialog.show(activity);
    }

    public String getPath(){
        return picturePath;
    }

    public void setTempPath(String headTempPath) {
        this.headTempPath = headTempPath;
    }

    // type: 6833 证件照, 6834 教育经历, 6835 荣誉
    @Override
    public void OnClick(int which) {
        switch (which) {
            case 0:
                //相册
                Intent pickIntent = new Intent(Intent.ACTION_PICK);
                // The gallery branch checks no permission and does not use picturePath.
                pickIntent.setType("image/*");
                if(type==6833){
                    activity.startActivityForResult(pickIntent, REQUEST_CODE_CARD_PICK);
                }else if(type==6834){
                    activity.startActivityForResult(pickIntent, REQUEST_CODE_EDU_PICK);
                }else if(type==6835){
                    activity.startActivityForResult(pickIntent, REQUEST_CODE_HONOR_PICK);
                }
                break;
            case 1:
                // With no camera present, the user gets a toast and no activity starts.
                if (Utility.getCameraNum() == 0) {
                    ToastSampleUtils.toastDeviceNotSupportFunction(activity);
                    return;
                }
                if (!PermissionUtils.checkPermission(activity, Manifest.permission.CAMERA)) {
                    // Without camera permission, this only asks for it and returns. The photo is
                    // taken only when the user taps the camera option again after granting.
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 65450);
                    return;
                }
                Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
                // Makes picturePath the capture output through FileProviderUtils, so the photo
                // lands at the path given to show.
                FileProviderUtils.putExtra_ACTION_IMAGE_CAPTURE(activity,getImageByCamera,picturePath);
                if(type==6833){
                    activity.startActivityForResult(getImageByCamera, REQUEST_CODE_CARD_CAMERA);
                }else if(type==6834){
                    activity.startActivityForResult(getImageByCamera, REQUEST_CODE_EDU_CAMERA);
                }else if(type==6835){
                    activity.startActivityForResult(getImageByCamera, REQUEST_CODE_HONOR_CAMERA);
                }
                break;
        }
    }
}
