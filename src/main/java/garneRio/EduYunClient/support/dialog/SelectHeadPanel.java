/*
 * Offers a bottom sheet for getting a picture from the camera or from the album, and starts the
 * chosen action through HeadPortraitUtil. The caller first supplies the target file path with
 * show. needCrop and cropPicture let the caller continue with a crop. The public request codes
 * tell apart the results of the camera, album and crop actions.
 */
package garneRio.EduYunClient.support.dialog;

import android.app.Activity;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.HeadPortraitUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.util.ToastSampleUtils;

public class SelectHeadPanel implements OperateDialog.OnOperateListener {
	/**
	 * Declared as short and widened to int when passed as request codes.
	 */
	public static final short REQUEST_CODE_CAMERA = 0x6AB1;
	public static final short REQUEST_CODE_PICK = 0x6AB2;
	public static final short REQUEST_CODE_CROP = 0x6AB3;
	private Activity activity;
	private OperateDialog dialog;
	/**
	 * Set only by show. It is passed to the camera capture as its target, and getPath returns it
	 * afterwards.
	 */
	private String picturePath;

	public SelectHeadPanel(Activity activity) {
		this.activity = activity;
		int textSize = activity.getResources().getDimensionPixelSize(R.dimen.medium_text_size);
		CharSequence[] operates = new CharSequence[2];
		operates[0] = new SpannableString(activity.getString(R.string.take_a_picture));
		((SpannableString)operates[0]).setSpan(new AbsoluteSizeSpan(textSize), 0,operates[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		operates[1] = new SpannableString(activity.getString(R.string.select_from_the_album));
		((SpannableString)operates[1]).setSpan(new AbsoluteSizeSpan(textSize), 0,operates[1].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		dialog = HostImpl.getHostInterface(activity).getBottomOperateDialog(activity,operates);
		dialog.setOnClickListener(this);
	}

	/**
	 * A null or empty path leaves the dialog hidden and keeps the previously stored path.
	 */
	public void show(Activity activity, String picturePath) {
		if (TextUtils.isEmpty(picturePath)) {
			return;
		}
		this.picturePath = picturePath;
		dialog.show(activity);
	}

	public String getPath() {
		return picturePath;
	}

	/**
	 * The camera option first checks the device's camera count and shows a toast instead when
	 * there is none. Both actions use the activity given to the constructor, not the one passed to
	 * show.
	 */
	@Override
	public void OnClick(int which) {
		switch (which) {
		case 0:// 拍照
			if (Utility.getCameraNum() == 0) {
				ToastSampleUtils.toastDeviceNotSupportFunction(activity);
				return;
			}
			HeadPortraitUtil.image_capture(activity, picturePath, REQUEST_CODE_CAMERA);
			break;
		case 1:// 从相册选择
			HeadPortraitUtil.action_pick(activity, REQUEST_CODE_PICK);
			break;
		}
	}

	/**
	 * Delegates to HeadPortraitUtil. Both cropPicture overloads use REQUEST_CODE_CROP and return
	 * the path the utility returns.
	 */
	public boolean needCrop(String filePath) {
		return HeadPortraitUtil.needCrop(filePath);
	}
	public String cropPicture(Uri source) {
		return HeadPortraitUtil.cropPicture(activity, source, REQUEST_CODE_CROP);
	}

	public String cropPicture(String filePath) {
		return HeadPortraitUtil.cropPicture(activity, filePath, REQUEST_CODE_CROP);
	}
}
