/*
 * An EditText that shows its right (or end) compound drawable as a tappable icon only while it is
 * enabled and focused and, by default, only while it holds text. A second mode keeps the icon
 * shown whenever the field is focused. The view listens to its own focus and text changes, and
 * both feed checkRightIcon. That method hides or shows the icon by resizing its bounds rather than
 * removing it. A tap that both starts and ends inside the icon area either clears the text or goes
 * to OnClickIconListener. While focused, the hint can be stashed and cleared, then put back when
 * focus leaves.
 */
package garneRio.EduYunClient.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class EditTextWithIcon extends AppCompatEditText implements View.OnFocusChangeListener, TextWatcher {
    /**
     * Hidden means zero bounds, not null; touchRightIcon relies on the bounds to ignore taps on a
     * hidden icon.
     */
    private Drawable mRightIcon;
    private String mHintStr;
    /**
     * Outside focus listener, called after this view's own focus handling because the real
     * listener slot holds this view.
     */
    private View.OnFocusChangeListener onFocusChangeListener;
    private OnClickIconListener iconListener;
    private boolean iconTextVisible=true;
    private boolean focusHideHint = true;
    private int mRightIconRes;
    /**
     * Set on ACTION_DOWN inside the icon area; a click fires on ACTION_UP only if it is still set.
     */
    private boolean mTouchIcon;

    public EditTextWithIcon(Context context) {
        super(context);
        initView();
    }

    public EditTextWithIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public EditTextWithIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
    private void initView() {
        // Reads the hint now so onFocusChange has a value to restore if focus is lost before it is
        // ever gained.
        mHintStr = getHint() == null ? null : getHint().toString();//获取hint
        //获取androi:drawableRight的icon
        {
            Drawable[] drawables = getCompoundDrawables();
            // Index 2 is the right slot; the relative array is tried next so an end drawable also
            // counts.
            mRightIcon = drawables[2];
            if (mRightIcon == null){
                drawables = getCompoundDrawablesRelative();
                mRightIcon = drawables[2];
            }
        }
        // Starts hidden; onAttachedToWindow and focus changes decide later whether to show it.
        setRightIconVisible(false);
        // Goes through super because the public setter below only stores an outside listener.
        super.setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        checkRightIcon(hasFocus());
    }
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        checkRightIcon(hasFocus());
    }
    //请求焦点，移动光标到最后，显示输入法
    public boolean requestFocusEx(){
        boolean requestSuccess = false;
        // Returns false without doing anything if the view already has focus.
        if (!hasFocus()) {
            requestSuccess = requestFocus();
            if (requestSuccess) {
                //移动光标到最后
                Editable text=getText();
                if (!TextUtils.isEmpty(text))
                    setSelection(text.length());
                //输入法
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(this, InputMethodManager.SHOW_FORCED);
            }
        }
        return requestSuccess;
    }
    //检查右边的icon状态
    private void checkRightIcon(boolean hasFocus){
        // Disabled or unfocused hides the icon. Focused with iconTextVisible shows it only for
        // non-empty text. Focused otherwise always shows it.
        if (!isEnabled() || !hasFocus){//没有焦点，或者禁用
            setRightIconVisible(false);
        } else {//获取焦点
            if (iconTextVisible){
                Editable text = getText();
                setRightIconVisible(text.length() > 0);
            } else {//一直显示
                setRightIconVisible(true);
            }
        }
    }
    public void setRightIconVisible(boolean visible){
        if (mRightIcon != null){
            if (visible) {
                // Restoring intrinsic bounds makes the drawable paint and makes touchRightIcon
                // accept taps on it.
                mRightIcon.setBounds(0, 0, mRightIcon.getIntrinsicWidth(),
                        mRightIcon.getIntrinsicHeight());
            }else{
                mRightIcon.setBounds(0, 0, 0, 0);
            }
            invalidate();
        }
    }
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener){
        this.onFocusChangeListener = onFocusChangeListener;
    }
    public void setOnClickIconListener(OnClickIconListener iconListener){
        this.iconListener = iconListener;
    }

    public void setIconTextVisible(boolean iconTextVisible) {
        if (this.iconTextVisible != iconTextVisible){
            this.iconTextVisible = iconTextVisible;
            checkRightIcon(hasFocus());//重新检查icon
        }
    }
    public void setFocusHideHint(boolean focusHideHint){
        if (this.focusHideHint != focusHideHint){
            this.focusHideHint = focusHideHint;
            // Turning the option off while focused restores the hint that onFocusChange cleared.
            // Turning it on while focused waits for the next focus change.
            if (!focusHideHint && hasFocus())
                setHint(mHintStr);
        }
    }
    public void setRightIcon(int resId) {
        // Ignores resource 0 and a repeat of the last loaded id, so the same resource is not
        // reloaded.
        if ((resId != 0) && (mRightIconRes != resId)){
            mRightIcon = getContext().getResources().getDrawable(resId);
           if (mRightIcon != null){
               mRightIconRes = resId;
               setRightDrawable();
               checkRightIcon(hasFocus());
           }
        }
    }
    public void setRightIcon(Drawable drawable) {
        if ((drawable != null) && (mRightIcon != drawable)){
            // Clears the cached id so a later setRightIcon(resId) with the previous id loads
            // again.
            mRightIconRes = 0;
            mRightIcon = drawable;
            setRightDrawable();
            checkRightIcon(hasFocus());
        }
    }
    private void setRightDrawable(){
        if (mRightIcon != null) {
            Drawable[] compoundDrawables = getCompoundDrawables();
            // Keeps the left, top and bottom drawables and swaps only the right slot.
            setCompoundDrawables(compoundDrawables[0], compoundDrawables[1], mRightIcon, compoundDrawables[3]);
        }
    }
    /**
     * 焦点改变
     * 如果绑定了自己的onFocusChangeListener，就先处理完自己的。再处理OnFocusChangeListener。
     **/
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (focusHideHint) {
            //获取焦点时，保存hint的内容；失去焦点时恢复hint
            if (hasFocus) {
                // Re-reads the hint on each focus gain so any setHint made while unfocused is the
                // one restored.
                mHintStr = getHint() == null ? null : getHint().toString();
                setHint(null);
            } else {
                setHint(mHintStr);
            }
        }
        checkRightIcon(hasFocus);
        if (onFocusChangeListener != null){
            onFocusChangeListener.onFocusChange(v, hasFocus);
        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()){
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only presses that begin inside the icon area can turn into an icon click.
                mTouchIcon = touchRightIcon(event);
                break;
            case MotionEvent.ACTION_CANCEL:
                mTouchIcon = false;
                break;
            case MotionEvent.ACTION_UP:
                if (mTouchIcon && touchRightIcon(event)) {
                    if (iconListener == null) {
                        // With no listener the icon acts as a clear button.
                        setText("");
                    } else {
                        iconListener.onClickIcon(EditTextWithIcon.this);
                    }
                    mTouchIcon = false;
                    //取消这次事件
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    return super.onTouchEvent(event);
                } else {
                    mTouchIcon = false;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }
    //是否点击了右边的icon（右侧边长为内容高度的方形区域）
    private boolean touchRightIcon(MotionEvent event){
        boolean clickRight = false;
        if (mRightIcon != null){
            Rect b = mRightIcon.getBounds();
            if (b.width() > 0 && b.height() > 0){
                int eventX = (int) event.getX();
                int eventY = (int) event.getY();
                int top = getPaddingTop();
                // The hit area is a square whose side is the content height, against the right
                // padding, whatever the drawable's size. Example: width 600, height 100,
                // top/bottom padding 10, right padding 20 gives x in (500,580) and y in (10,90),
                // edges excluded.
                int contentHeight = getHeight() - top - getPaddingBottom();
                int left = getWidth() - getPaddingRight() - contentHeight;
                int right = getWidth() - getPaddingRight();
                int bottom = contentHeight + top;
                clickRight = (eventX > left && eventX < right)
                        && (eventY > top && eventY < bottom);
            }
        }
        return clickRight;
    }
    //TextWatcher
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // When the icon is always shown, text changes cannot alter it, so no recheck is needed.
        if (iconTextVisible){
            checkRightIcon(hasFocus());
        }
    }
    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * Setting one replaces the default clear-text action for icon taps.
     */
    public interface OnClickIconListener{
        void onClickIcon(EditTextWithIcon editext);
    }
}
