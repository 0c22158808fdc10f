/*
 * Shows a bottom dialog for the user's avatar with three options: pick from the album, take a
 * photo, or view the large picture. Each choice becomes an activity start. Pick and camera results
 * return to the host activity under the request codes declared here, and the static crop helpers
 * reuse the crop code. setTempPath supplies the file path that the camera option passes to the
 * capture helper; until it is called that path is null.
 */
package garneRio.EduYunClient.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.util.HeadPortraitUtil;
import garneRio.EduYunClient.ui.common.CommonBottomOperateDialog;
import garneRio.EduYunClient.ui.picture.PictureShowActivity;

public class UserHeadPanel implements OperateDialog.OnOperateListener {
    /**
     * Three consecutive codes: 27313 camera, 27314 pick, 27315 crop.
     */
    public final static short REQUEST_CODE_CAMERA = 27313;
    public final static short REQUEST_CODE_PICK = REQUEST_CODE_CAMERA + 1;
    public final static short REQUEST_CODE_CROP = REQUEST_CODE_CAMERA + 2;

    private OperateDialog dialog;
    private Activity activity;
    private String headTempPath;
    //头像路径
    private String picturePath;

    public UserHeadPanel(Activity activity) {
        this.activity = activity;
        // Each label's index is the type later passed to OnClick: 0 album, 1 camera, 2 view large
        // picture.
        String[] stringArray = { activity.getString(R.string.select_from_the_album),activity.getString(R.string.take_a_picture),activity.getString(R.string.see_big_pic)};
        dialog = new CommonBottomOperateDialog(activity, stringArray);
        dialog.setOnClickListener(this);
    }

    public void show(Activity activity, String picturePath) {
        // The dialog is shown against the activity given here, while OnClick starts activities
        // from the one passed to the constructor.
        this.picturePath = picturePath;
        dialog.show(activity);
        //如果头像路径为空,则根据用户头像决定是否显示查看头像选项
        if (TextUtils.isEmpty(this.picturePath)) {
            //头像路径和用户头像都为空时,隐藏"查看头像"选项
            if (TextUtils.isEmpty(BaseData.getInstance(activity).img)) {
                // Option 2 is hidden only when there is neither an explicit path nor a stored
                // avatar image, since there would be nothing to view.
                dialog.setVisibility(2, View.GONE);
            } else {
                dialog.setVisibility(2, View.VISIBLE);
            }
        } else {
            dialog.setVisibility(2, View.VISIBLE);
        }
    }

    public static boolean needCrop(String srcPath){
        return HeadPortraitUtil.needCrop(srcPath);
    }

    public static String cropPicture(Uri imagefileUri, Activity activity) {
        return HeadPortraitUtil.cropPicture(activity, imagefileUri, REQUEST_CODE_CROP);
    }

    public static String cropPicture(Activity activity, String filePath) {
        return HeadPortraitUtil.cropPicture(activity, filePath, REQUEST_CODE_CROP);
    }

    public void setTempPath(String tempPath) {
        this.headTempPath = tempPath;
    }

    @Override
    public void OnClick(int type) {
        switch (type) {
            case 0:
                Intent pickIntent = new Intent(Intent.ACTION_PICK);
                pickIntent.setType("image/*");
                activity.startActivityForResult(pickIntent, REQUEST_CODE_PICK);
                break;
            case 1:
                //提供一个临时文件的路径用于存放拍摄的头像
                HeadPortraitUtil.image_capture(activity, headTempPath, REQUEST_CODE_CAMERA);
                break;
            case 2:
                // An explicit path takes precedence; otherwise the stored avatar is shown with its
                // thumbnail, and with neither nothing happens.
                if (TextUtils.isEmpty(picturePath)) {
                    BaseData baseData = BaseData.getInstance(activity);
                    if (!TextUtils.isEmpty(baseData.img)) {
                        PictureShowActivity.showPicture(activity, baseData.img, baseData.img_thumbnail);
                    }
                } else {
                    PictureShowActivity.showPicture(activity, picturePath, null);
                }
                break;
        }
    }

}
