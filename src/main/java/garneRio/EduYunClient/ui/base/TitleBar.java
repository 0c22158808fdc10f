/*
 * Builds a title bar entirely in code: one inner bar of fixed height holds a middle slot, a
 * fixed-width holder on each side with a content-wrapping slot inside, and a one-pixel divider
 * along the bottom. The whole view starts hidden, and setTitleLeft, setTitleRight and
 * setTitleMiddle reveal it whenever they receive a non-null view. Each of those setters first
 * empties its slot, so a slot holds at most one child and the getters read child 0. A tap on a
 * slot reaches the BarClickListener only while the inner bar is visible and that slot has a child.
 * The value mMidpadding sets both the side holders' width and the middle slot's side margins,
 * which keeps the three areas from overlapping.
 */
package garneRio.EduYunClient.ui.base;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.ScreenlUtil;

/**
 * 标题栏
 */
public class TitleBar extends RelativeLayout {
	public static final int DEFAULT_TITLEBAR_COLOR = Color.WHITE;
	/**
	 * This is an instance field despite its constant-style name, because it is read from resources
	 * in setDefaultSize, which has to run before initLayout paints the divider with it.
	 */
	private int DEFAULT_TITLEBAR_LINE_COLOR; // 分割线颜色

	/**
	 * These sizes are pixel values from getDimensionPixelOffset, which truncates them to ints.
	 */
	private int mTitleHeight;
	// 两边偏移
	private int mPadding;
	// 两块占位区
	private int mMidpadding;

	/**
	 * The inner bar is what setTitleShow toggles, and every slot's click handler checks its
	 * visibility.
	 */
	private RelativeLayout mBarLayout;
	private RelativeLayout mLeft, mRight, mMiddle;
	private View mLine;

	/**
	 * This may be null, and clicks are then dropped.
	 */
	private BarClickListener barClickListener;

	public interface BarClickListener {
		void onClickLeft();

		void onClickRight();

		void onClickMiddle();
	}

	public TitleBar(Context context) {
		super(context);
		initLayout();
	}

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout();
	}

	public TitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayout();
	}

	private void setDefaultSize(Context context) {
		Resources r = context.getResources();
		mTitleHeight = r.getDimensionPixelOffset(R.dimen.default_title_height);
		mPadding = r.getDimensionPixelOffset(R.dimen.default_title_padding);
		mMidpadding = r.getDimensionPixelOffset(R.dimen.common_dp_80);
		DEFAULT_TITLEBAR_LINE_COLOR = r.getColor(R.color.app_title_line);
	}

	private void initLayout() {
		setDefaultSize(getContext());
		setVisibility(View.GONE);
		// The super call is needed because the overridden setBackgroundColor also colours mLine,
		// which is still null at this point.
		super.setBackgroundColor(DEFAULT_TITLEBAR_COLOR);
		mBarLayout = new RelativeLayout(getContext());
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, mTitleHeight);
		addView(mBarLayout, lp);

		// 通过左右margin留出两侧占位区的宽度
		mMiddle = new RelativeLayout(getContext());
		lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The margins equal the side holders' width, so the middle never sits under them. For
		// example, a 1080 px bar with 240 px margins leaves a 600 px middle.
		lp.leftMargin = lp.rightMargin = mMidpadding;
		mBarLayout.addView(mMiddle, lp);
		mMiddle.setOnClickListener(new UnDoubleClickListener() {
			@Override
			public void onUnDoubleClick(View v) {
				// After setTitleShow(false) the inner bar is INVISIBLE, so taps are ignored; taps
				// on an empty slot are ignored too.
				if (mBarLayout.getVisibility() == VISIBLE && mMiddle.getChildCount() > 0) {
					if (barClickListener != null) {
						barClickListener.onClickMiddle();
					}
				}
			}
		});

		// 左对齐
		mLeft = new RelativeLayout(getContext());
		// The side padding widens the tap area by mPadding on each side of the child.
		mLeft.setPadding(mPadding, 0, mPadding, 0);
		LayoutParams leftParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		// 左占位区
		RelativeLayout ll = new RelativeLayout(getContext());
		// The holder has a fixed width, and the slot inside it wraps its content and sits at the
		// left by default.
		lp = new LayoutParams(mMidpadding, LayoutParams.MATCH_PARENT);
		mBarLayout.addView(ll, lp);
		ll.addView(mLeft, leftParam);
		mLeft.setOnClickListener(new UnDoubleClickListener() {
			@Override
			public void onUnDoubleClick(View v) {
				if (mBarLayout.getVisibility() == VISIBLE && mLeft.getChildCount() > 0) {
					if (barClickListener != null) {
						barClickListener.onClickLeft();
					}
				}
			}
		});

		// 右对齐
		mRight = new RelativeLayout(getContext());
		mRight.setPadding(mPadding, 0, mPadding, 0);
		ll = new RelativeLayout(getContext());
		lp = new LayoutParams(mMidpadding, LayoutParams.MATCH_PARENT);
		// The holder is pinned to the bar's right edge, and the slot is pinned to the holder's
		// right edge below.
		lp.addRule(ALIGN_PARENT_RIGHT);
		mBarLayout.addView(ll, lp);
		leftParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		leftParam.addRule(ALIGN_PARENT_RIGHT);
		ll.addView(mRight, leftParam);
		mRight.setOnClickListener(new UnDoubleClickListener() {
			@Override
			public void onUnDoubleClick(View v) {
				if (mBarLayout.getVisibility() == VISIBLE && mRight.getChildCount() > 0) {
					if (barClickListener != null) {
						barClickListener.onClickRight();
					}
				}
			}
		});

		// 分割线
		mLine = new View(getContext());
		mLine.setBackgroundColor(DEFAULT_TITLEBAR_LINE_COLOR);
		// The divider is added last, so it draws over the slots along the bar's bottom pixel row.
		lp = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		lp.addRule(ALIGN_PARENT_BOTTOM);
		mBarLayout.addView(mLine, lp);
	}

	public int getMidMaxWidth() {
		// This uses the screen width, not the view's width. For example, 1080 - 2 * 240 = 600.
		return ScreenlUtil.getScreenWidth(getContext()) - mMidpadding * 2;
	}

	public int getLeftMaxWidth() {
		// This is the room for a side child inside its holder after the slot padding, for example
		// 240 - 2 * 24 = 192. The right side has the same dimensions.
		return mMidpadding - mPadding * 2;
	}

	@Override
	public void setBackgroundColor(int color) {
		// With one argument, the divider gets the background colour too, so it no longer stands
		// out.
		setBackgroundColor(color, color);
	}

	public void setBackgroundColor(int color, int lineColor) {
		super.setBackgroundColor(color);
		mLine.setBackgroundColor(lineColor);
	}

	/*
	 * 重新设置为默认颜色
	 */
	public void resetBackgroundColor() {
		// This restores white and the divider colour read from resources.
		setBackgroundColor(DEFAULT_TITLEBAR_COLOR, DEFAULT_TITLEBAR_LINE_COLOR);
	}

	public int getTitleHeight() {
		return mTitleHeight;
	}

	/**
	 * 设置左边视图
	 *
	 * @param view 要显示的视图
	 */
	public void setTitleLeft(View view) {
		// 先执行删除，保证新显示的view只有一个。
		mLeft.removeAllViews();
		// Passing null only empties the slot; the bar's visibility is left unchanged.
		if (view != null) {
			if (getVisibility() != VISIBLE) {
				setVisibility(VISIBLE);
			}
			// The child wraps its content and is centred vertically within the full-height slot.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(CENTER_VERTICAL);
			mLeft.addView(view, lp);
		}
	}

	/**
	 * 设置右边视图
	 *
	 * @param view 要显示的视图
	 */
	public void setTitleRight(View view) {
		mRight.removeAllViews();
		if (view != null) {
			if (getVisibility() != VISIBLE) {
				setVisibility(VISIBLE);
			}
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(CENTER_VERTICAL);
			mRight.addView(view, lp);
		}
	}

	/**
	 * 设置中间视图
	 *
	 * @param view 要显示的视图
	 */
	public void setTitleMiddle(View view) {
		mMiddle.removeAllViews();
		if (view != null) {
			if (getVisibility() != VISIBLE) {
				setVisibility(VISIBLE);
			}
			// The middle child takes the full slot width, so horizontal centring of the text
			// depends on the child's own gravity.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(CENTER_VERTICAL);
			lp.addRule(CENTER_HORIZONTAL);
			mMiddle.addView(view, lp);
		}
	}

	public void setTitleShow(boolean show) {
		// INVISIBLE rather than GONE keeps the bar's height reserved while its content is hidden.
		mBarLayout.setVisibility(show ? VISIBLE : INVISIBLE);
	}

	public void setBarClickListener(BarClickListener l) {
		this.barClickListener = l;
	}

	/**
	 * Only the first child is changed, since the setters keep one child. A disabled clickable slot
	 * does not fire its click, so this also blocks onClickLeft.
	 */
	public void setLeftEnabled(boolean enabled) {
		View view = this.mLeft.getChildAt(0);
		if (view != null) {
			view.setEnabled(enabled);
		}
		mLeft.setEnabled(enabled);
	}

	public void setRightEnabled(boolean enabled) {
		View view = this.mRight.getChildAt(0);
		if (view != null) {
			view.setEnabled(enabled);
		}
		mRight.setEnabled(enabled);
	}

	public void setMidEnabled(boolean enabled) {
		View view = this.mMiddle.getChildAt(0);
		if (view != null) {
			view.setEnabled(enabled);
		}
		mMiddle.setEnabled(enabled);
	}

	/**
	 * This reports the slot's flag, not the child's.
	 */
	public boolean isLeftEnabled() {
		return mLeft.isEnabled();
	}

	public boolean isRightEnabled() {
		return mRight.isEnabled();
	}

	public boolean isMidEnabled() {
		return mMiddle.isEnabled();
	}

	/**
	 * This removes the child without hiding the bar.
	 */
	public void removeLeft() {
		mLeft.removeAllViews();
	}

	public void removeRight() {
		mRight.removeAllViews();
	}

	public void removeMid() {
		mMiddle.removeAllViews();
	}

	/**
	 * These return null when the slot is empty.
	 */
	public View getRightView() {
		return mRight.getChildAt(0);
	}

	public View getLeftView() {
		return mLeft.getChildAt(0);
	}

	public View getMidView() {
		return mMiddle.getChildAt(0);
	}

	public static TextView newTitleTextView(Context context) {
		Resources r = context.getResources();
		TextView titleMiddle = new TextView(context);
		titleMiddle.setTextColor(r.getColor(R.color.app_text_color_title));
		titleMiddle.setGravity(Gravity.CENTER);
		titleMiddle.setMaxLines(1);
		titleMiddle.setEllipsize(TextUtils.TruncateAt.END);// 如果文字太长，以省略形式显示
		// The size is given in pixels because the dimension is already resolved, so it is not
		// scaled a second time.
		titleMiddle.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimensionPixelSize(R.dimen.title_text_size));
		return titleMiddle;
	}

	public static TextView newSecondaryTitleTextView(Context context) {
		Resources r = context.getResources();
		TextView newSecondaryTitleTextView = new TextView(context);
		newSecondaryTitleTextView.setTextColor(r.getColorStateList(R.color.titlebar_text_color));
		newSecondaryTitleTextView.setGravity(Gravity.CENTER_VERTICAL);
		// Because this view duplicates its parent's state, the colour list follows the pressed and
		// enabled state of the slot it is placed in. setLeftEnabled and setRightEnabled therefore
		// restyle it as well.
		newSecondaryTitleTextView.setDuplicateParentStateEnabled(true);
		newSecondaryTitleTextView.setMaxLines(1);
		newSecondaryTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimensionPixelSize(R.dimen.medium_text_size));
		return newSecondaryTitleTextView;
	}
}
