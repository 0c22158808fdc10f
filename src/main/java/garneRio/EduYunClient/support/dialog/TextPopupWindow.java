/*
 * Shows a small dark popup of text items above an anchor view, with rounded corners and a downward
 * notch at the bottom centre. The constructor builds a TextMenuLayout holding one fixed-size
 * TextView per menu string, each tagged with its index. It measures the layout once so show can
 * centre the popup. A click sends the item index and the param from the latest show call to the
 * listener, then dismisses. TextClipPopup and TextClipDeletePopup act as their own listener: index
 * 0 copies through clipString, and index 1 of the second raises a delete callback.
 */
package garneRio.EduYunClient.support.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;

/**
 * 选中文字后长按显示的可复制的弹出窗口
 */
public class TextPopupWindow extends PopupWindow implements View.OnClickListener {

    /**
     * Horizontal row that draws its children into an offscreen layer, then erases everything
     * outside a rounded box with a bottom notch, so the item backgrounds take that shape.
     */
    private final static class TextMenuLayout extends LinearLayout {

        private float mRadius = 0;
        final RectF mRectF = new RectF();
        private final Path mPath = new Path();
        private final Paint roundPaint = new Paint();
        private final Paint mLayerPaint = new Paint();

        public TextMenuLayout(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public TextMenuLayout(Context context) {
            super(context);
            init();
        }

        public TextMenuLayout(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            init();
        }

        private void init() {
            setOrientation(HORIZONTAL);
            mRadius = getContext().getResources().getDimension(R.dimen.common_dp_8);
            roundPaint.setAntiAlias(true);
            roundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            mLayerPaint.setXfermode(null);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            mRectF.set(0, 0, canvas.getWidth(), canvas.getHeight());
            // The separate layer keeps the DST_OUT erasing confined to this view's own pixels;
            // restore then composites the shaped result onto the window.
            canvas.saveLayer(mRectF, mLayerPaint, Canvas.ALL_SAVE_FLAG);
            super.dispatchDraw(canvas);
            drawTopLeft(canvas);
            drawTopRight(canvas);
            drawBottomLeft(canvas);
            drawBottomRight(canvas);
            canvas.restore();
        }

        private void drawTopLeft(Canvas canvas) {
            mPath.reset();
            mPath.moveTo(0, mRadius);
            mPath.lineTo(0, 0);
            mPath.lineTo(mRadius, 0);
            mRectF.set(0, 0, mRadius * 2, mRadius * 2);
            // Starting at the top point (r, 0) and sweeping -90 degrees ends at (0, r), so the
            // closed path is the sliver between the square corner and the arc.
            mPath.arcTo(mRectF, -90, -90);
            mPath.close();
            canvas.drawPath(mPath, roundPaint);
        }

        private void drawTopRight(Canvas canvas) {
            mPath.reset();
            final int width = getWidth();
            mPath.moveTo(width - mRadius, 0);
            mPath.lineTo(width, 0);
            mPath.lineTo(width, mRadius);
            mRectF.set(width - mRadius * 2, 0, width, mRadius * 2);
            mPath.arcTo(mRectF, 0, -90);
            mPath.close();
            canvas.drawPath(mPath, roundPaint);
        }

        /**
         * Erases, left of centre, the bottom strip of height mRadius, then rounds the body's
         * lower-left corner, whose bottom edge now sits at height - mRadius.
         */
        private void drawBottomLeft(Canvas canvas) {
            float height = getHeight();
            float midWidth = getWidth() / 2.0f;

            //左下角三角形
            mPath.reset();
            mPath.moveTo(0, height);//起始位置
            mPath.lineTo(midWidth, height);//到底边中点
            // Slanting back from the bottom midpoint to (midWidth - r, height - r) leaves, with
            // the mirror piece on the right, a triangle of base 2r whose apex is the bottom
            // centre.
            mPath.lineTo(midWidth - mRadius, height - mRadius);//到中间点
            mPath.lineTo(0, height - mRadius);//从中间点到左边点
            mPath.close();
            canvas.drawPath(mPath, roundPaint);

            //left bottom
            mPath.reset();
            mPath.moveTo(0, height - mRadius * 2);//起始位置
            mPath.lineTo(0, height - mRadius);//左边点
            mPath.lineTo(mRadius, height - mRadius);//中间点
            // The arc box spans height - 3r to height - r because the rounded body ends one radius
            // above the view's bottom edge.
            mRectF.set(0, height - mRadius * 3, mRadius * 2, height - mRadius);
            mPath.arcTo(mRectF, 90, 90);
            mPath.close();
            canvas.drawPath(mPath, roundPaint);
        }

        private void drawBottomRight(Canvas canvas) {
            float height = getHeight();
            float width = getWidth();
            float midWidth = width / 2;

            //right bottom
            //右下角三角形
            mPath.reset();
            mPath.moveTo(midWidth + mRadius, height - mRadius);//起始位置
            mPath.lineTo(midWidth, height);//从中间点到顶点
            mPath.lineTo(width + 0.5f, height);//从顶点到右顶点
            mPath.lineTo(width + 0.5f, height - mRadius);//右顶点到右边点
            mPath.close();
            canvas.drawPath(mPath, roundPaint);

            //right bottom arc
            mPath.reset();
            mPath.moveTo(width - mRadius, height - mRadius);//起始位置
            mPath.lineTo(width, height - mRadius);//右边点
            mPath.lineTo(width, height - mRadius * 2);//右边点顶端
            // The arc from 0 to 90 degrees runs from the right side down to the bottom of this
            // box, rounding the body's lower-right corner above the notch.
            mRectF.set(width - mRadius * 2, height - mRadius * 3, width, height - mRadius);
            mPath.arcTo(mRectF, 0, 90);
            mPath.close();
            canvas.drawPath(mPath, roundPaint);
        }
    }

    private final int[] mLocation = new int[2];
    private OnClickTextListener listener;
    /**
     * Value given to the last show call; onClick forwards it to the listener until the next show
     * replaces it.
     */
    private Object mParam;
    /**
     * Width measured once in the constructor and used by show to centre the popup over the anchor.
     */
    private int viewwidth;
    /**
     * Static, so the first getWindowHeight call fixes this value for every instance; it is both
     * the item height and the upward offset in show.
     */
    private static int viewheight;
    private Context mContext;

    public TextPopupWindow(Context context, String[] menus, OnClickTextListener listener) {
        super(context);
        // Null or empty menus throw an Error, not an Exception, so catch (Exception) blocks will
        // not catch it.
        if (menus == null || menus.length == 0) {
            throw new Error("menus null");
        }
        mContext = context;
        this.listener = listener;

        TextMenuLayout layout = new TextMenuLayout(context);

        final Resources res = context.getResources();

        final int height = getWindowHeight(context);
        final int padding = res.getDimensionPixelSize(R.dimen.common_dp_8);
        final float textSize = res.getDimensionPixelSize(R.dimen.small_text_size);
        final int itemWidth = res.getDimensionPixelSize(R.dimen.common_dp_70);
        GradientDrawable line = new GradientDrawable();
        line.setSize(1, -1);
        line.setColor(0xff5d6160);
        layout.setDividerDrawable(line);
        layout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        final int length = menus.length;
        for (int i = 0; i < length; i++) {
            TextView view = getView(context, padding, textSize, itemWidth, height);
            view.setText(menus[i]);
            // The tag is the item's index in menus; onClick passes it back as the click value, for
            // example 0 for the first string.
            view.setTag(i);
            view.setOnClickListener(this);
            layout.addView(view);
        }
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setContentView(layout);
        setFocusable(true);
        setAnimationStyle(R.style.anim_growth_text_menu);
        // Measuring with spec 0, an unspecified size, gives the natural width: the item widths
        // plus the dividers between them. Without this call, getMeasuredWidth would return 0.
        layout.measure(0, 0);

        viewwidth = layout.getMeasuredWidth();
    }

    TextPopupWindow(Context context, String[] menus) {
        this(context, menus, null);
    }

    void setOnClickTextListener(OnClickTextListener l) {
        listener = l;
    }

    public Context getContext() {
        return mContext;
    }

    private TextView getView(Context context, int padding, float textSize, int itemWidth, int height) {
        TextView view = new TextView(context);
        // The only padding is at the bottom and uses the same 8dp dimension as the carve radius,
        // which lifts the text above the strip the notch drawing erases.
        view.setPadding(0, 0, 0, padding);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setSingleLine();
        StateListDrawable selector = new StateListDrawable();
        // The pressed state is added before the empty state set because StateListDrawable uses the
        // first matching entry, and the empty set matches every state.
        selector.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(0xff393a3a));
        selector.addState(new int[]{}, new ColorDrawable(0xff292a2a));
        view.setBackgroundDrawable(selector);
        view.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, height));
        return view;

    }

    public static int getWindowHeight(Context cxt) {
        if (viewheight == 0)
            viewheight = cxt.getResources().getDimensionPixelSize(R.dimen.common_dp_48);
        return viewheight;
    }

    /**
     * Reports the tapped item's index and mParam when a listener is set, and dismisses in every
     * case.
     */
    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag != null && listener != null) {
            listener.onClickText((Integer) tag, mParam);
        }
        dismiss();
    }

    public void show(View anchor, Object param) {
        mParam = param;
        anchor.getLocationOnScreen(mLocation);
        // Centres the popup horizontally on the anchor with integer division: an anchor at x=100
        // with width 200 and a popup width of 140 gives x = 100 + 30 = 130. A wider popup near the
        // left edge gives a negative x, which is clamped to 0.
        int x = mLocation[0] + (anchor.getWidth() - viewwidth) / 2;
        if (x < 0)
            x = 0;
        // Y is the anchor's screen top minus the popup height, so the notch tip at the popup's
        // bottom meets the anchor's top.
        showAtLocation(anchor, Gravity.NO_GRAVITY, x, mLocation[1] - viewheight);// 弹出窗体紧贴文字上方
    }

    public static interface OnClickTextListener {
        void onClickText(int click, Object param);
    }

    /**
     * 只提供复制功能的PopupWindow
     */
    public static final class TextClipPopup extends TextPopupWindow implements OnClickTextListener {
        /**
         * There is a single copy item, so the only index ever delivered is 0; the popup registers
         * itself as the listener.
         */
        public TextClipPopup(Context context) {
            super(context, new String[]{context.getString(R.string.str_copy)});
            setOnClickTextListener(this);
        }

        /**
         * Copies the param given to show only when it is a String; other types are ignored.
         */
        @Override
        public void onClickText(int click, Object param) {
            if (click == 0 && param instanceof String) {
                String content = (String) param;
                clipString(getContext(), content);
            }
        }

        public void show(View anchor, String param) {
            super.show(anchor, param);
        }
    }

    public static interface OnTextClipDeletePopupDeleteListener {
        void onTextClipDeletePopupDelete(Object param);
    }

    /**
     * 用于复制删除功能的PopupWindow
     */
    public static final class TextClipDeletePopup extends TextPopupWindow implements OnClickTextListener {

        private TextPopupWindow.OnTextClipDeletePopupDeleteListener mTListener;
        /**
         * Text copied on index 0, kept apart from the param that index 1 passes to the delete
         * listener.
         */
        private String str;

        public TextClipDeletePopup(Context context, OnTextClipDeletePopupDeleteListener tListener) {
            super(context, new String[]{context.getString(R.string.str_copy), context.getString(R.string.str_delete)});
            setOnClickTextListener(this);
            mTListener = tListener;
        }

        /**
         * Index 0 copies the str set by show; index 1 hands the show param to the delete listener
         * if one is set.
         */
        @Override
        public void onClickText(int click, Object param) {
            if (click == 0) {
                clipString(getContext(), str);
            } else if (click == 1) {
                if (mTListener != null)
                    mTListener.onTextClipDeletePopupDelete(param);
            }
        }

        /**
         * Sets str before showing; the inherited show(View, Object) leaves str unchanged, so a
         * copy would use an older or null value.
         */
        public void show(View anchor, String str, Object param) {
            this.str = str;
            super.show(anchor, param);
        }

    }

    static void clipString(Context context, String content) {
        // Null or empty text is skipped, with no clipboard change and no message.
        if (TextUtils.isEmpty(content)) return;
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(ClipData.newPlainText(null, content));
        EduYunClientApp.getInstance(context).showMessage(R.string.tips_has_copy_text);
    }

}
