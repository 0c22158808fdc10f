/*
 * Shows a QR code for the signed-in user's personal string from QR_StrUtil with their nickname and
 * remark, and shares it from the title bar. When the user has an avatar thumbnail, it is
 * downloaded into headBitmap, which onClickRight passes to the share helper as its image; until it
 * arrives the default head drawable is used.
 */
package garneRio.EduYunClient.ui.user;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.share.ShareImpl;
import garneRio.EduYunClient.support.util.CommonUtilsManager;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.QR_StrUtil;
import garneRio.EduYunClient.support.util.ShareUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class QrCodeActivity extends BaseTitleActivity {

	private ImageView image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qr_code);
		init();
		shareUrl = QR_StrUtil.getPersionQrStr(this,
				BaseData.getInstance(this).uid);
		// Generated at once so a code shows before any avatar download; a null bitmap leaves the
		// view empty.
		final Bitmap qrcode = CommonUtilsManager.getQRCodeBitmap(shareUrl, null);
		if (qrcode != null)
			image.setImageBitmap(qrcode);
		final String img_thumnail =BaseData.getInstance(this).img_thumbnail;
		if (!TextUtils.isEmpty(img_thumnail)) {
			FileCacheForImage.DownloadImage(img_thumnail, image,
					new FileCacheForImage.ImageCacheListener() {

						@Override
						public void onStarted(View v, String imageUrl) {

						}

						@Override
						public void onFailed(View v, String imageUrl) {

						}

						@Override
						public void onCompleted(View v, Bitmap bitmap,
								String imageUrl, String filePath) {
							// Kept for sharing; it may arrive after the share panel was first
							// opened, which the setBitmap flag handles.
							headBitmap = bitmap;
							Bitmap newQrcode = CommonUtilsManager.getQRCodeBitmap(
									shareUrl, null);
							if (newQrcode != null) {
								// The first code is recycled only after the new one is on screen.
								image.setImageBitmap(newQrcode);
								// 释放之前显示的二维码
								if (qrcode != null)
									qrcode.recycle();
							}
						}
					});
		}
	}

	private ShareImpl uMmanager;
	private String shareUrl;

	private void init() {
		image = (ImageView) findViewById(R.id.user_qr_code);
		TextView nick_name = (TextView) findViewById(R.id.user_nick_name);
		TextView sign = (TextView) findViewById(R.id.user_singna_true);
		nick_name
				.setText(BaseData.getInstance(this).nick_name);
		sign.setText(BaseData.getInstance(this).remark);
	}

	@Override
	public void initTitle() {
		setTitleMiddle(R.string.str_my_qr);
		setDefaultBack();
		setTitleRightImage(R.drawable.web_share_button);
	}

	private Bitmap headBitmap;
	/**
	 * True once the share helper holds its final image: the avatar, or the default when the user
	 * has no avatar.
	 */
	private boolean setBitmap = false;

	@Override
	public void onClickRight() {
		// Configured once on first click with URL, title and "nickname  id" content; if the avatar
		// has not loaded yet, the default head is set and setBitmap stays false.
		if (uMmanager == null) {
			uMmanager = new ShareImpl(this);
			ShareUtil.ShareEntity entity = new ShareUtil.ShareEntity();
			entity.url = shareUrl;
			entity.title = getString(R.string.tips_share_personal_card);
			entity.content = String.format("%s  %s", BaseData.getInstance(this).nick_name,getString(R.string.app_id_c, BaseData.getInstance(this).uid));
			uMmanager.setShare(entity);
			Bitmap bitmap = null;
			if (TextUtils.isEmpty(BaseData.getInstance(this).img_thumbnail))
				setBitmap = true;
			else {
				bitmap = headBitmap;
				if (bitmap != null)
					setBitmap = true;
			}
			if (bitmap == null)
				bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.default_head);
			uMmanager.setBitmap(bitmap);
		}
		if (!setBitmap) {// 还未设置bitmap
			// Later clicks swap in the avatar once it has downloaded.
			if (headBitmap != null) {
				setBitmap = true;
				uMmanager.setBitmap(headBitmap);
			}
		}
		uMmanager.openShare();
	}

}
