/*
 * Offers a bottom menu for picking an image from the album or taking one with the camera, then
 * starts the matching activity for result. show stores the file path that a camera shot is to be
 * written to before opening the menu. The caller handles onActivityResult by request code and can
 * read the path back with getPath.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.PermissionUtils;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.util.FileProviderUtils;
import garneRio.EduYunClient.util.ToastSampleUtils;

public class PicSelectDialog implements OperateDialog.OnOperateListener {
    private Activity activity;
    private OperateDialog dialog;
    //调用相机
    public final static short REQUEST_CODE_CARD_CAMERA = 0x54A2;
    //调用相册
    public final static short REQUEST_CODE_CARD_PICK = 0x54A3;
    private String picturePath;

    public PicSelectDialog(Activity activity) {
        this.activity = activity;
        // The option order fixes the positions OnClick receives: 0 is the album and 1 is the
        // camera.
        dialog = HostImpl.getHostInterface(activity).getBottomOperateDialog(activity, new String[]{activity.getString(R.string.select_from_the_album), activity.getString(R.string.take_a_picture)});
        dialog.setOnClickListener(this);
    }

    public void show(String picturePath) {
        // A null or empty path shows nothing and keeps the earlier path.
        if (TextUtils.isEmpty(picturePath))
            return;
        this.picturePath = picturePath;
        dialog.show(activity);
    }

    public String getPath() {
        return picturePath;
    }

    @Override
    public void OnClick(int position) {
        switch (position) {
            case 0:
                Intent albumIntent = new Intent(Intent.ACTION_PICK);
                albumIntent.setType("image/*");
                // The album pick ignores picturePath; the chosen image comes back in the result
                // data.
                activity.startActivityForResult(albumIntent, REQUEST_CODE_CARD_PICK);
                break;
            case 1:
                if (Utility.getCameraNum() == 0) {
                    ToastSampleUtils.toastDeviceNotSupportFunction(activity);
                    return;
                }
                if (!PermissionUtils.checkPermission(activity, Manifest.permission.CAMERA)) {
                    // After asking for permission it returns without starting the camera, so the
                    // user has to pick the option again.
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 65450);
                    return;
                }
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // picturePath is handed to FileProviderUtils together with the capture intent
                // before the camera starts.
                FileProviderUtils.putExtra_ACTION_IMAGE_CAPTURE(activity, intent, picturePath);
                activity.startActivityForResult(intent, REQUEST_CODE_CARD_CAMERA);
                break;
        }
    }
}
