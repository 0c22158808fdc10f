/*
 * An EditText that clears its hint while focused and treats a tap on its right compound drawable
 * as an icon click. It registers itself as its own focus listener and text watcher. The public
 * setOnFocusChangeListener is overridden to store the caller's listener, which onFocusChange calls
 * after its own hint handling. onTouchEvent arms on a down inside the icon area and fires the
 * OnClickIconListener only if the up lands there too; the default listener empties the text.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 带放大镜图标可点击按钮
 */

public class SearchEdit extends EditText implements View.OnFocusChangeListener, TextWatcher {

    public interface OnClickIconListener {
        void onClickIcon(SearchEdit edit);
    }

    /**
     * Hint saved while the view is focused so it can be put back when focus leaves.
     */
    private String mHintStr;
    private Drawable mRightIcon;
    private boolean focusHideHint = true;
    private View.OnFocusChangeListener onFocusChangeListener;
    /**
     * True between a down inside the icon area and the matching up or cancel.
     */
    private boolean mTouchIcon;
    private OnClickIconListener iconListener;
    /**
     * Resource id of the current right icon, or 0 when the icon was set as a Drawable or came from
     * layout.
     */
    private int mRightIconRes;

    public SearchEdit(Context context) {
        super(context);
        initView();
    }

    public SearchEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SearchEdit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public SearchEdit(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        // The copy kept here is what focus loss and setFocusHideHint(false) restore.
        mHintStr = getHint() == null ? null : getHint().toString();
        Drawable[] drawables = getCompoundDrawables();
        // Index 2 of getCompoundDrawables is the right-side drawable.
        mRightIcon = drawables[2];
        if (mRightIcon != null) {
            mRightIcon.setBounds(0,0,mRightIcon.getIntrinsicWidth(),mRightIcon.getIntrinsicHeight());
        }
        // Calls super because this class's own setOnFocusChangeListener only stores the listener
        // instead of registering it.
        super.setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    /**
     * @return 是否拉起软键盘
     */
    public boolean requestFocusEx() {
        boolean requestEdit = false;
        // Nothing happens if the view already has focus or focus is refused; the keyboard is
        // forced open only when focus was newly taken.
        if (!hasFocus()) {
            if (requestFocus()) {
                requestEdit = true;
                Editable text = getText();
                if (!TextUtils.isEmpty(text)) {
                    // Places the cursor after the existing text instead of wherever focus put it.
                    setSelection(text.length());
                }
                InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(this, InputMethodManager.SHOW_FORCED);
            }
        }
        return requestEdit;
    }

    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener l) {
        onFocusChangeListener = l;
    }

    /**
     * 默认设置右侧图标为清空功能
     */
    public void setDefaultClickIconListener(){
        // Replaces any custom listener, but keeps an existing DefaultClickIcon so repeated calls
        // do not swap in a new instance.
        if (iconListener == null || !(iconListener instanceof DefaultClickIcon)) {
            setOnClickIconListener(new DefaultClickIcon());
        }
    }

    /**
     * 默认图标清空事件
     */
    private static class DefaultClickIcon implements OnClickIconListener {

        @Override
        public void onClickIcon(SearchEdit edit) {
            edit.setText("");
        }
    }

    /**
     * @param listener 设置点击监听
     */
    public void setOnClickIconListener(OnClickIconListener listener) {
        iconListener = listener;
    }

    /**
     * @param hide 设置获取焦点隐藏提示，失去焦点显示提示
     */
    public void setFocusHideHint(boolean hide) {
        // Turning the feature off while focused restores the hint that onFocusChange cleared;
        // turning it on while focused leaves the hint visible until the next focus gain.
        if (focusHideHint != hide) {
            focusHideHint = hide;
            if (!focusHideHint) {
                if (hasFocus()) {
                    setHint(mHintStr);
                }
            }
        }
    }

    /**
     * @param iconRes 设置右侧图标
     */
    public void setRightIcon(int iconRes) {
        // 0 is ignored, and the same id as the last one set is skipped without reloading.
        if (iconRes == 0) {
            return;
        }
        if (mRightIconRes != iconRes) {
            // The icon is set on the view as its right drawable, which touchRightIcon hit-tests,
            // read again from getCompoundDrawables().
            mRightIcon = getContext().getResources().getDrawable(iconRes);
            if (mRightIcon != null) {
                mRightIconRes = iconRes;
                // Bounds are set by hand because setCompoundDrawables draws with the drawable's
                // current bounds; the left, top and bottom drawables are kept as they were.
                mRightIcon.setBounds(0,0,mRightIcon.getIntrinsicWidth(),mRightIcon.getIntrinsicHeight());
                Drawable[] drawables = getCompoundDrawables();
                setCompoundDrawables(drawables[0], drawables[1], mRightIcon, drawables[3]);
            }
        }
    }

    /**
     * @param icon 设置右侧图标
     */
    public void setRightIcon(Drawable icon) {
        if (icon == null) {
            return;
        }
        if (mRightIcon != icon) {
            // Clearing the stored id lets a later setRightIcon(int) with the previously used
            // resource load it again instead of being skipped.
            mRightIconRes = 0;
            mRightIcon = icon;
            mRightIcon.setBounds(0,0,mRightIcon.getIntrinsicWidth(),mRightIcon.getIntrinsicHeight());
            Drawable[] drawables = getCompoundDrawables();
            setCompoundDrawables(drawables[0], drawables[1], mRightIcon, drawables[3]);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (focusHideHint) {
            if (hasFocus) {
                // The hint is read again on every focus gain, so a hint changed with setHint while
                // unfocused is the one that comes back on focus loss.
                mHintStr = getHint() == null ? null : getHint().toString();
                setHint(null);
            } else {
                setHint(mHintStr);
            }
        }
        if (onFocusChangeListener != null) {
            onFocusChangeListener.onFocusChange(v, hasFocus);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Disabled views skip icon tracking entirely and get plain EditText handling.
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }
        int action = event.getAction();
        switch (action){
            case MotionEvent.ACTION_DOWN: {
                mTouchIcon = touchRightIcon(event);
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (mTouchIcon) {
                    // Both the down and the up must fall inside the icon area, so a drag that
                    // starts on the icon and ends elsewhere is not a click.
                    if (touchRightIcon(event)) {
                        // Without a listener the gesture falls through and is handled as a normal
                        // up.
                        if (iconListener != null) {
                            iconListener.onClickIcon(this);
                            mTouchIcon = false;
                            //拦截touch事件
                            event.setAction(MotionEvent.ACTION_CANCEL);
                            // Once the icon click is handled, super receives a cancel instead of
                            // an up, so the tap does not also act as a normal tap on the text.
                            return super.onTouchEvent(event);
                        }
                    }
                    mTouchIcon = false;
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                mTouchIcon = false;
                break;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * @param event 判断是否触摸右侧图标
     */
    private boolean touchRightIcon(MotionEvent event){
        final Drawable rightDrawable = getCompoundDrawables()[2];
        if (rightDrawable != null) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            int paddingTop = getPaddingTop();
            int paddingBottom = getPaddingBottom();
            // The hit area is a square whose side is the content height, ending at the right
            // padding, regardless of the drawable's own size. Example: width 600, height 100 and
            // all paddings 10 give a content height of 80, so x must lie in (510, 590) and y in
            // (10, 90).
            int height = getHeight() - paddingTop - paddingBottom;
            int paddingRight = getPaddingRight();
            boolean rightRange = x > getWidth() - paddingRight - height && x < getWidth() - paddingRight;
            boolean bottomRange = y > paddingTop && y < height + paddingTop;
            return rightRange && bottomRange;
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
