/*
 * Wraps each subclass's content in a BaseLayout that adds a title bar, and offers helpers that
 * fill its left, middle and right slots with views, images or text that shrinks to fit. Both
 * setContentView overloads build that layout, run contentInit, then call the subclass's initTitle,
 * so the title helpers can only be used after setContentView. contentInit handles status bar
 * fitting, the bar click listener and the default text sizes. Layout changes of the BaseLayout
 * always fire onActivityVisibleDisplayChange, and a bottom shift larger than a screen-based
 * threshold is reported through onKeyboardPopListener. A left click finishes the activity by
 * default.
 */
package garneRio.EduYunClient.ui.base;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.util.ScreenlUtil;

/**
 * 包含标题的的activity基类<br/>
 * 默认无返回按钮，其它常用方法参考TitleBar<br/>
 * BaseTitleActivity自带setContentView，请勿再添加重复的setContentView<br/>
 */
public abstract class BaseTitleActivity extends BaseActivity implements
		TitleBar.BarClickListener, View.OnLayoutChangeListener {

	/**
	 * Root view handed to super.setContentView; it is null until a setContentView overload runs,
	 * and every title helper goes through it.
	 */
	private BaseLayout mBaseLayout;
	/**
	 * Pixel size that middle text starts shrinking from; it stays zero until contentInit loads it.
	 */
	private int mDefualtTitleTextSize;
	/**
	 * Starting pixel size for left and right title text, also loaded in contentInit.
	 */
	private int mDefualtLeftTextSize;

	public BaseTitleActivity() {
		mDefualtTitleTextSize = 0;
		mDefualtLeftTextSize = 0;
		mKeyBoardFlag=0;
	}

	@Override
	public final void setContentView(int layoutResID) {
		// The field is assigned inside the call so it is set before contentInit and initTitle use
		// it. initTitle must come after contentInit because the text helpers read the default
		// sizes that contentInit loads.
		super.setContentView(mBaseLayout = new BaseLayout(this, layoutResID));
		contentInit();
		initTitle();
		// The matching removal is done in onDestroy.
		mBaseLayout.addOnLayoutChangeListener(this);
	}

	@Override
	public final void setContentView(View view) {
		super.setContentView(mBaseLayout = new BaseLayout(this, view));
		contentInit();
		initTitle();
		mBaseLayout.addOnLayoutChangeListener(this);
	}

	/**
	 * 设置标题左边的view，返回按钮可使用setDefaultBack()
	 */
	public void setTitleLeft(View view) {
		mBaseLayout.setTitleLeft(view);
	}

	/**
	 * 标题左边添加default返回按钮
	 */
	public void setDefaultBack() {
		ImageView backButton = new ImageView(this);
		backButton.setImageResource(R.drawable.backgray);
		// 使父容器按下时子控件也遵循父容器的状态
		backButton.setDuplicateParentStateEnabled(true);
		setTitleLeft(backButton);
	}

	/**
	 * 标题的右边添加图片按钮，resid为0时移除右边按钮
	 */
	public void setTitleRightImage(int resid) {
		if (resid == 0) {
			setTitleRight((View) null);
		} else {
			ImageView imageView;
			// An ImageView already in the right slot is reused, so repeated calls only swap the
			// drawable.
			if (mBaseLayout.getRightView() instanceof ImageView) {
				imageView = (ImageView) mBaseLayout.getRightView();
			} else {
				imageView = new ImageView(this);
				// 使父容器按下时子控件也遵循父容器的状态
				imageView.setDuplicateParentStateEnabled(true);
				setTitleRight(imageView);
			}
			imageView.setImageResource(resid);
		}
	}

	/**
	 * 添加标题右边按钮
	 *
	 * @param view 右边的view
	 */
	public void setTitleRight(View view) {
		mBaseLayout.setTitleRight(view);
	}

	public void setTitleRight(CharSequence title) {
		// Null or empty text clears the slot instead of showing an empty label.
		if (TextUtils.isEmpty(title)) {
			mBaseLayout.setTitleRight(null);
			return;
		}

		TextView textView;
		// An existing TextView is reused; any other view in the slot is replaced by a new
		// secondary-style label.
		if (mBaseLayout.getRightView() instanceof TextView) {
			textView = (TextView) mBaseLayout.getRightView();
		} else {
			textView = TitleBar.newSecondaryTitleTextView(this);
			mBaseLayout.setTitleRight(textView);
		}

		adjustTvTextSize(textView, mBaseLayout.getTitleBarLeftMaxWidth(),
				title, mDefualtLeftTextSize);
	}

	public void setTitleRight(int resid) {
		if (resid == 0) {
			mBaseLayout.setTitleRight(null);
			return;
		}

		// Resolves the string and delegates, so the resource and text forms share the same reuse
		// and shrink logic.
		setTitleRight(getString(resid));
	}

	public void setTitleLeft(CharSequence title) {
		if (TextUtils.isEmpty(title)) {
			mBaseLayout.setTitleLeft(null);
			return;
		}

		TextView textView;
		if (mBaseLayout.getLeftView() instanceof TextView) {
			textView = (TextView) mBaseLayout.getLeftView();
		} else {
			textView = TitleBar.newSecondaryTitleTextView(this);
			mBaseLayout.setTitleLeft(textView);
		}

		adjustTvTextSize(textView, mBaseLayout.getTitleBarLeftMaxWidth(),
				title, mDefualtLeftTextSize);
	}

	public void setTitleLeft(int resid) {
		if (resid == 0) {
			mBaseLayout.setTitleLeft(null);
			return;
		}

		setTitleLeft(getString(resid));
	}

	/**
	 * 添加标题中间按钮
	 *
	 * @param view 中间view
	 */
	public void setTitleMiddle(View view) {
		mBaseLayout.setTitleMiddle(view);
	}

	public void setTitleMiddle(CharSequence title) {
		if (TextUtils.isEmpty(title)) {
			mBaseLayout.setTitleMiddle(null);
			return;
		}

		TextView textView;
		if (mBaseLayout.getMidView() instanceof TextView) {
			textView = (TextView) mBaseLayout.getMidView();
		} else {
			textView = TitleBar.newTitleTextView(this);
			mBaseLayout.setTitleMiddle(textView);
			// Only a newly created middle label turns the middle slot's enabled state off; a
			// reused label keeps whatever state the slot had.
			setMidEnabled(false);
		}
		adjustTvTextSize(textView, mBaseLayout.getTitleBarMidMaxWidth(),
				title, mDefualtTitleTextSize);
	}

	public void setTitleMiddle(int resid) {
		if (resid == 0) {
			mBaseLayout.setTitleMiddle(null);
			return;
		}

		setTitleMiddle(getString(resid));
	}

	/**
	 * 从默认字号开始逐步缩小，直到文字宽度不超过最大宽度
	 */
	public static void adjustTvTextSize(TextView tv, int maxWitdh,
			CharSequence title, int defaultSize) {
		// Trial sizes are measured on a copy of the view's paint, so the view itself changes only
		// when the final size is applied.
		TextPaint textPaint = new TextPaint(tv.getPaint());
		float triallySize = defaultSize;
		textPaint.setTextSize(triallySize);

		if (title instanceof String) {
			// Steps down one pixel at a time. For example, with a 20 px default and text 130 px
			// wide at that size against a 120 px limit, 19 px gives about 123.5 px and 18 px about
			// 117 px, so the loop stops at 18.
			while (textPaint.measureText((String) title) > maxWitdh) {
				triallySize--;
				textPaint.setTextSize(triallySize);
			}
		} else {
			// Non-String text, such as spanned text, is measured by character range with the same
			// one-pixel steps.
			while (textPaint.measureText(title, 0, title.length()) > maxWitdh) {
				triallySize--;
				textPaint.setTextSize(triallySize);
			}
		}
		// Applied in raw pixels because the defaults come from getDimensionPixelSize.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, triallySize);
		tv.setText(title);
	}

	/**
	 * 设置标题栏背景色
	 *
	 * @param titleColor 背景色
	 */
	public void setTitleBarBackground(int titleColor) {
		mBaseLayout.setTitleBarBackground(titleColor);
	}

	public void setTitleVisibility(int visibility) {
		mBaseLayout.setTitleVisibility(visibility);
	}

	/**
	 * 移除标题栏左边按钮
	 */
	public void removeLeft() {
		mBaseLayout.removeLeft();
	}

	/**
	 * 移除标题栏右边按钮
	 */
	public void removeRight() {
		mBaseLayout.removeRight();
	}

	/**
	 * 移除标题栏中间按钮
	 */
	public void removeMid() {
		mBaseLayout.removeMid();
	}

	/**
	 * 初始化界面的内容(标题)
	 */
	public abstract void initTitle();

	private void contentInit() {
		// 适应状态栏,透明后状态栏需要改变状态栏文字与图标的颜色
		if (Build.VERSION.SDK_INT >= 19) {
			setViewFitStatusBar(getWindow(), getTitleBar());
			setLightStatusBar(true);
		}

		mBaseLayout.setBarClickListener(this);
		Resources resources = getResources();
		// Both defaults are read again on every setContentView call.
		mDefualtTitleTextSize = resources
				.getDimensionPixelSize(R.dimen.title_text_size);
		mDefualtLeftTextSize = resources
				.getDimensionPixelSize(R.dimen.medium_text_size);
	}

	public TitleBar getTitleBar() {
		return mBaseLayout.getTitleBar();
	}

	public int getTitleHeight() {
		return mBaseLayout.getTitleBar().getTitleHeight();
	}

	@Override
	public void onClickLeft() {
		finish();
	}

	@Override
	public void onClickMiddle() {

	}

	@Override
	public void onClickRight() {

	}

	public void setLeftEnabled(boolean enabled){
		// Passes the change to the layout only when the requested state differs from the current
		// one.
		if(enabled != mBaseLayout.isLeftEnabled()){
			mBaseLayout.setLeftEnabled(enabled);
		}
	}

	public void setRightEnabled(boolean enabled){
		if(enabled != mBaseLayout.isRightEnabled()){
			mBaseLayout.setRightEnabled(enabled);
		}
	}

	public void setMidEnabled(boolean enabled){
		if(enabled != mBaseLayout.isMidEnabled()){
			mBaseLayout.setMidEnabled(enabled);
		}
	}

	public boolean isLeftEnabled(){
		return mBaseLayout.isLeftEnabled();
	}

	public boolean isRightEnabled(){
		return mBaseLayout.isRightEnabled();
	}

	public boolean isMidEnabled(){
		return mBaseLayout.isMidEnabled();
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right,
							   int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// Runs on every layout change, before the zero checks, so subclasses are notified even on
		// passes that give no keyboard decision.
		onActivityVisibleDisplayChange();
		// A zero bottom, as on a first pass where the old bounds are all zero, gives no usable
		// difference, so no keyboard event is raised.
		if (oldBottom == 0 || bottom == 0) {
			return;
		}

		if (mKeyBoardFlag == 0) {// 初始化阀值：竖屏取屏幕长边、横屏取短边的三分之一
			int s = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? Math.max(
					ScreenlUtil.getScreenHeight(this),
					ScreenlUtil.getScreenWidth(this)) : Math.min(
					ScreenlUtil.getScreenHeight(this),
					ScreenlUtil.getScreenWidth(this));
			// Computed once and kept. A 1080x1920 portrait screen gives 1920 / 3 = 640 px; in
			// landscape it gives 1080 / 3 = 360 px.
			mKeyBoardFlag = s / 3;
		}

		// oldBottom和bottom是布局变化前后的底部位置，两者之差即可见高度的变化（单位：像素）

		// 如果两次的底部位置相差大于阀值，这里认为是软键盘弹出或隐藏
		if (oldBottom - bottom > mKeyBoardFlag) {
			// The bottom moved up by more than the threshold, for example from 1700 to 900 with a
			// 640 px threshold, so the keyboard is reported as shown.
			onKeyboardPopListener(true);
		} else if (bottom - oldBottom > mKeyBoardFlag) {
			// The bottom moved down by more than the threshold, so the keyboard is reported as
			// hidden; smaller shifts raise nothing.
			onKeyboardPopListener(false);
		}
	}

	/**
	 * 软键盘弹出或者隐藏时的回调
	 * @param isPop 是否弹出
	 */
	protected void onKeyboardPopListener(boolean isPop){

	}

	protected void onActivityVisibleDisplayChange() {
	}

	/**
	 * Keyboard threshold in pixels; zero means it has not been computed yet.
	 */
	private int mKeyBoardFlag;
	@Override
	protected void onDestroy() {
		// Null when setContentView never ran, in which case no listener was registered.
		if (mBaseLayout != null) {
			mBaseLayout.removeOnLayoutChangeListener(this);
		}
		super.onDestroy();
	}
}
