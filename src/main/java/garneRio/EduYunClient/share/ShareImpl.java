/*
 * Shares a ShareEntity (url, title, content) through the Umeng social SDK to QQ, QZone, WeChat,
 * WeChat Moments or Weibo, or hands it to in-app targets through the inherited listener. Callers
 * set the entity and an optional thumbnail first, then open the bottom SharePop dialog, whose
 * buttons route to the share methods. Each external share checks that the client app is installed
 * and falls back to the bundled icon when no thumbnail was set. Completion is reported through
 * finishCallBack, which the SDK triggers only on a successful result and the in-app buttons
 * trigger right after calling the listener.
 */
package garneRio.EduYunClient.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.List;
import java.util.Locale;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.ShareUtil;

public class ShareImpl extends ShareUtil{
	/**
	 * Edge in pixels of the square thumbnail produced by setBitmap.
	 */
	private static final int BITMAP_SIZE=100;
	private ShareEntity shareEntity;
	private Bitmap shareBitmap;
	private Bitmap defaultShareBitmap;
	private SharePop sharePop;
	/**
	 * Payload for the in-app targets; set only by openAppShare and kept across later openShare
	 * calls.
	 */
	private Object mAppParem;
	/**
	 * Only a successful result reaches finishCallBack; start, error and cancel are ignored, so a
	 * failed or cancelled share never reports completion.
	 */
	private UMShareListener umShareListener=new UMShareListener() {
		@Override
		public void onStart(SHARE_MEDIA share_media) {

		}

		@Override
		public void onResult(SHARE_MEDIA share_media) {
			finishCallBack();
		}

		@Override
		public void onError(SHARE_MEDIA share_media, Throwable throwable) {

		}

		@Override
		public void onCancel(SHARE_MEDIA share_media) {

		}
	};

	public ShareImpl(Activity activity){
		super(activity);
		sharePop=new SharePop();
		// Decoded once here and used by each share method when setBitmap was never called or was
		// given null.
		defaultShareBitmap=BitmapFactory.decodeResource(activity.getApplicationContext().getResources(),R.drawable.icon_share);
	}

    private boolean isSupportSina(){
        PackageManager pm = mActivity.getApplicationContext().getPackageManager();
        if(pm == null) {
            return false;
        }
        List<PackageInfo> installedPackages =pm.getInstalledPackages(0);
        for(PackageInfo packageInfo : installedPackages) {
            // Package names are lower-cased before comparing, so this check ignores case, unlike
            // the exact match in noQQClient.
            String pkg=packageInfo.packageName.toLowerCase(Locale.ENGLISH);
            if("com.sina.weibo".equals(pkg)) {
                return true;// 退出
            }
        }
        return false;
    }

	private void finishCallBack(){
		// finishListener and mFinishCallBack are inherited fields; with no listener set,
		// completion is silently dropped.
		if (finishListener!=null){
			finishListener.onFinish(mActivity.getApplicationContext(),mFinishCallBack);
		}
	}

	@Override
	public ShareUtil setShare(ShareEntity shareEntity) {
		return setShare(shareEntity,true);
	}

	@Override
	public ShareImpl setShare(ShareEntity shareEntity,boolean addFlavor) {
		this.shareEntity=shareEntity;
		// The marker check keeps a URL that already carries the version_dtl parameter from going
		// through addFlavorsParam again, for example when the same entity is set twice; a null
		// entity is stored as-is and makes each share method return after its client check.
		if (shareEntity!=null && addFlavor){
			if (!TextUtils.isEmpty(shareEntity.url) && !shareEntity.url.contains("&version_dtl=")){
				shareEntity.url= EduYunClientApp.addFlavorsParam(shareEntity.url);
			}
		}

		return this;
	}

	@Override
	public ShareImpl setBitmap(Bitmap bitmap) {
		if (bitmap==null){
			shareBitmap=null;
		}else {
			int width=bitmap.getWidth(),height=bitmap.getHeight();
			// Bitmaps no larger than 100 on either side are kept as given, without cropping or
			// scaling.
			if (width<=BITMAP_SIZE && height<=BITMAP_SIZE){
				shareBitmap=bitmap;
			}else {
				int x=0,y=0,dst_w=0,dst_h=0;
				// For a 400x200 image, scale is 0.5 and x is 0.5*(0.5*400-100)/0.5 = 100, which
				// equals (width-height)/2, so the square covers columns 100 to 300.
				if (width>height){
					float scale=BITMAP_SIZE/(float)height;
					// The offset centres a square of side height, cut from the wider image.
					x=Math.max(0,(int)(0.5f*(scale*width-BITMAP_SIZE)/scale));
					dst_w=height;
					dst_h=height;
				}else {
					float scale=BITMAP_SIZE/(float)width;
					// Portrait and square images get the same centred cut vertically; for a square
					// image y comes out 0.
					y=Math.max(0,(int)(0.5f*(scale*height-BITMAP_SIZE)/scale));
					dst_h=width;
					dst_w=width;
				}
				/*缩放矩阵*/
				Matrix matrix=new Matrix();
				// Scaling the cut square by 100 over its side yields a 100x100 bitmap, e.g. 200 *
				// 0.5 for the 400x200 case.
				float _scale=BITMAP_SIZE/(float)Math.min(width,height);
				matrix.setScale(_scale,_scale);
				shareBitmap=Bitmap.createBitmap(bitmap,x,y,dst_w,dst_h,matrix,false);
			}
		}
		return this;
	}

	@Override
	public Bitmap getShareBitmap() {
		return shareBitmap;
	}

	@Override
	public void openShare(){
		// pop must run before showAppLayout: the first show() triggers onCreate, which is what
		// assigns applayout.
		sharePop.pop();
		// Plain sharing hides the in-app row, leaving only the external platforms.
		sharePop.showAppLayout(false);
	}

	@Override
	public void openAppShare(Object appPerem) {
		this.mAppParem=appPerem;
		sharePop.pop();
		sharePop.showAppLayout(true);
	}

	@Override
	public void shareQQ() {
		if (noQQClient()){
			showMessage(R.string.tips_qq_not_support);
			return;
		}
		if (shareEntity==null){
			return;
		}

		Bitmap shareImg=shareBitmap==null?defaultShareBitmap:shareBitmap;

		UMWeb  web = new UMWeb(shareEntity.url);
		web.setTitle(shareEntity.title);//标题
		web.setThumb(new UMImage(mActivity,shareImg));  //缩略图
		web.setDescription(shareEntity.content);

		new ShareAction(mActivity)
				.setPlatform(SHARE_MEDIA.QQ)
				.setCallback(umShareListener)
				.withMedia(web)
				.share();
	}

	@Override
	public void shareQQZone() {
		if (noQQClient()){
			showMessage(R.string.tips_qq_not_support);
			return;
		}
		if (shareEntity==null){
			return;
		}

		Bitmap shareImg=shareBitmap==null?defaultShareBitmap:shareBitmap;

		UMWeb  web = new UMWeb(shareEntity.url);
		web.setTitle(shareEntity.title);//标题
		web.setThumb(new UMImage(mActivity,shareImg));  //缩略图
		web.setDescription(shareEntity.content);

		new ShareAction(mActivity)
				.setPlatform(SHARE_MEDIA.QZONE)
				.setCallback(umShareListener)
				.withMedia(web)
				.share();
	}

    /**
     * Returns true when no installed package is exactly com.tencent.mobileqq, including when the
     * package manager or its package list is null.
     */
    private boolean noQQClient(){
        final PackageManager packageManager = mActivity.getPackageManager();// 获取packagemanager
        if(packageManager == null){
        	return true;
		}
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if(packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String pn = packageInfos.get(i).packageName;
                if ("com.tencent.mobileqq".equals(pn)){
                    return false;
                }
            }
        }
        return true;
    }

	@Override
	public void shareWechat() {
		// Installation and API support are judged by the host interface, not by scanning packages
		// as the QQ and Weibo checks do.
		if (!HostImpl.getHostInterface(mActivity).isWXAppInstalledAndSupported()){
			showMessage(R.string.tips_wx_not_support);
			return;
		}
		if (shareEntity==null){
			return;
		}

		Bitmap shareImg=shareBitmap==null?defaultShareBitmap:shareBitmap;

        UMWeb  web = new UMWeb(shareEntity.url);
        web.setTitle(shareEntity.title);//标题
        web.setThumb(new UMImage(mActivity,shareImg));  //缩略图
        web.setDescription(shareEntity.content);

        new ShareAction(mActivity)
                .setPlatform(SHARE_MEDIA.WEIXIN)
                .setCallback(umShareListener)
                .withMedia(web)
                .share();
	}

	@Override
	public void shareWXcircle() {
		if (!HostImpl.getHostInterface(mActivity).isWXAppInstalledAndSupported()){
			showMessage(R.string.tips_wx_not_support);
			return;
		}
		if (shareEntity==null){
			return;
		}

		Bitmap shareImg=shareBitmap==null?defaultShareBitmap:shareBitmap;

        UMWeb  web = new UMWeb(shareEntity.url);
        web.setTitle(shareEntity.title);//标题
        web.setThumb(new UMImage(mActivity,shareImg));  //缩略图
        web.setDescription(shareEntity.content);

        new ShareAction(mActivity)
                .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                .setCallback(umShareListener)
                .withMedia(web)
                .share();
	}

	@Override
	public void shareSina() {
		if (!isSupportSina()){
			showMessage(R.string.tips_wei_bo_not_support);
			return;
		}
		if (shareEntity==null){
			return;
		}

		Bitmap shareImg=shareBitmap==null?defaultShareBitmap:shareBitmap;

        UMWeb  web = new UMWeb(shareEntity.url);
        // Weibo uses the entity content as the title and a formatted app-name string as the
        // description, unlike the other platforms, which use title and content.
        web.setTitle(shareEntity.content);//标题
        web.setThumb(new UMImage(mActivity,shareImg));  //缩略图
        web.setDescription(mActivity.getString(R.string.share_format,mActivity.getString(R.string.my_app_name_str)));

        new ShareAction(mActivity)
                .setPlatform(SHARE_MEDIA.SINA)
                .setCallback(umShareListener)
                .withMedia(web)
                .share();
	}

	private void showMessage(int res){
		EduYunClientApp.getInstance(mActivity).showMessage(mActivity.getString(res));
	}

	private class SharePop extends AlertDialog{
		private LinearLayout applayout;
		private SharePop(){
			super(mActivity);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The layout is inflated with the application context, and all buttons share one
			// UnDoubleClickListenerEx that forwards to onClick.
			setContentView(LayoutInflater.from(getContext().getApplicationContext()).inflate(R.layout.view_share_layout,null));
			UnDoubleClickListenerEx mClick=new UnDoubleClickListenerEx() {
				@Override
				public void onUnDoubleClick(View v) {
					SharePop.this.onClick(v);
				}
			};
			applayout=findViewById(R.id.share_app_layout);
			View share_sina=findViewById(R.id.share_sina);
			findViewById(R.id.share_class).setOnClickListener(mClick);
			findViewById(R.id.share_friend).setOnClickListener(mClick);
			findViewById(R.id.share_growth).setOnClickListener(mClick);
			findViewById(R.id.share_wechat).setOnClickListener(mClick);
			findViewById(R.id.share_space).setOnClickListener(mClick);
			findViewById(R.id.share_space_1).setOnClickListener(mClick);
			findViewById(R.id.share_wxcircle).setOnClickListener(mClick);
			findViewById(R.id.share_qzone).setOnClickListener(mClick);
			findViewById(R.id.share_qq).setOnClickListener(mClick);
			findViewById(R.id.share_cancel).setOnClickListener(mClick);
			share_sina.setOnClickListener(mClick);

			// Bottom gravity, full width and a transparent background make the dialog a bottom
			// sheet that slides in with the given animation.
			Window window = getWindow();
			if (window != null){
				WindowManager.LayoutParams layoutParams = window.getAttributes();
				layoutParams.gravity = Gravity.BOTTOM;
				layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
				layoutParams.windowAnimations = R.style.anim_slide_begin_bottom;
				window.setAttributes(layoutParams);
				window.setBackgroundDrawable(new ColorDrawable(0));
			}
			setCanceledOnTouchOutside(true);
		}

		private void showAppLayout(boolean show){
			applayout.setVisibility(show?View.VISIBLE:View.GONE);
		}

		private void hideSoftInput(Activity activity) {
			// peekDecorView returns null before the window's decor exists, in which case there is
			// no keyboard to hide.
			View focusView = activity.getWindow().peekDecorView();
			if (focusView != null && focusView.getWindowToken() != null) {
				InputMethodManager input = (InputMethodManager) activity
						.getSystemService(Activity.INPUT_METHOD_SERVICE);
				if (input != null) {
					input.hideSoftInputFromWindow(focusView.getWindowToken(),
							0);
				}
			}
		}

		private void pop(){
			if (!isShowing()) {
				hideSoftInput(mActivity);
				show();
			}
		}

		public void onClick(View v) {
			switch (v.getId()){
				case R.id.share_class:
					// In-app targets report completion right after the listener runs, while
					// external shares wait for the SDK result; with no listener the click only
					// closes the dialog.
					if (listener != null){
						listener.shareClass(mAppParem);
						finishCallBack();
					}
					break;
				case R.id.share_friend:
					if (listener != null){
						listener.shareFriend(mAppParem);
						finishCallBack();
					}
					break;
				case R.id.share_growth:
					if (listener != null){
						listener.shareGrowth(mAppParem);
						finishCallBack();
					}
					break;
				case R.id.share_wechat:
					shareWechat();
					break;
				case R.id.share_wxcircle:
					shareWXcircle();
					break;
				case R.id.share_sina:
					shareSina();
					break;
				case R.id.share_qq:
					shareQQ();
					break;
				case R.id.share_qzone:
					shareQQZone();
					break;
			}
			// Every click closes the dialog, including cancel and the two share_space buttons,
			// which have no case of their own.
			dismiss();
		}
	}
}
