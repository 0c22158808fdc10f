/*
 * Shows a bottom dialog built in code when doSetContentView runs. An optional title and one row
 * per operate are stacked inside a rounded frame with dividers, followed by an optional separate
 * cancel button. Each row is tagged with its index and the cancel button with -1. onClick
 * dismisses the dialog and then passes that tag to the listener. The index-based methods setText,
 * showOperate and setVisibility work through views, which is filled only during the build, so they
 * do nothing before it.
 */
package garneRio.EduYunClient.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.view.RoundFrameLayout;

/**
 * 带标题和边缘圆角的通用操作弹框
 */
public class CommonBottomOperateDialog extends OperateDialog implements View.OnClickListener {
    /**
     * The rows are kept in operates order, so a list index equals the index reported on click.
     */
    private final List<TextView> views = new ArrayList<>();
    /**
     * This stays null unless a non-empty title was present at build time or is later set through
     * setTitle.
     */
    private TextView titleView;
    private LinearLayout layout;
    private CharSequence[] operates;
    private CharSequence title;
    private boolean cancel;
    private OnOperateListener lis;
    /**
     * 0 means the default height is used at build time, so setButtonHeight has to come before the
     * content is built.
     */
    private int buttonHeight = 0;

    /**
     *
     * @param context 上下文
     * @param title 标题
     * @param operates 选项列表
     * @param cancel 是否显示取消按钮
     */
    public CommonBottomOperateDialog(Activity context, CharSequence title, CharSequence[] operates, boolean cancel) {
        super(context);
        this.title = title;
        this.operates = operates;
        this.cancel = cancel;
    }

    public void setButtonHeight(int height) {
        this.buttonHeight = height;
    }
    /**
     * @param context 上下文
     * @param operates 选项列表
     */
    public CommonBottomOperateDialog(Activity context, CharSequence[] operates) {
        // This version has no title and always shows the cancel button.
        this(context, null, operates, true);
    }

    @Override
    public void setOnClickListener(OnOperateListener lis) {
        this.lis = lis;
    }

    @Override
    protected void doSetContentView() {
        Context context = getContext().getApplicationContext();
        Resources r = context.getResources();
        int space = r.getDimensionPixelSize(R.dimen.common_dp_10);
        int colorFont = r.getColor(R.color.common_text_black_color);
        int fontSize = r.getDimensionPixelSize(R.dimen.small_text_size);
        // The default height is written back into the field, so a title created later by setTitle
        // gets the same height.
        if (buttonHeight == 0) {
            buttonHeight = r.getDimensionPixelSize(R.dimen.common_dp_40);
        }
        LinearLayout ll = new LinearLayout(context);
        ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ll.setOrientation(LinearLayout.VERTICAL);
        // 四周留空
        ll.setPadding(space, space, space, space);

        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setDividerDrawable(r.getDrawable(R.drawable.shape_divider_h));
        // Dividers appear only between children, never above the first or below the last.
        layout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

        // The title row has a plain white background and no click listener, so tapping it does
        // nothing.
        if (!TextUtils.isEmpty(title)) {
            titleView = getView(context, colorFont, buttonHeight, fontSize);
            titleView.setBackgroundColor(Color.WHITE);
            titleView.setText(title);
            layout.addView(titleView);
        }

        if (operates != null && operates.length > 0) {
            int i = 0;
            for (int l = operates.length; i < l; i++) {
                TextView tv = getView(context, colorFont, buttonHeight, fontSize);
                tv.setBackgroundResource(R.drawable.selector_white_button_mid);
                tv.setText(operates[i]);
                tv.setOnClickListener(this);
                views.add(tv);
                // The index tag is what onClick passes to the listener.
                tv.setTag(i);
                layout.addView(tv);
            }

            // The frame rounds the title and rows as one block, and it is attached only in this
            // branch.
            RoundFrameLayout frame = new RoundFrameLayout(context);
            frame.setRoundRadius(r.getDimension(R.dimen.common_dp_5));
            frame.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ll.addView(frame, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            if (cancel) {
                TextView tv = getView(context, colorFont, buttonHeight, fontSize);
                tv.setBackgroundResource(R.drawable.selector_white_button_corners);
                tv.setText(R.string.str_cancel);
                // getView has already set LinearLayout.LayoutParams, so the cast holds, and the
                // top margin separates the cancel button from the frame.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tv.getLayoutParams();
                lp.topMargin = space;
                tv.setTag(-1);
                tv.setOnClickListener(this);
                ll.addView(tv);
            }
        } else {
            // With no operates, only the cancel button is attached. layout, and any title in it,
            // is added to ll only in the branch above.
            TextView tv = getView(context, colorFont, buttonHeight, fontSize);
            tv.setBackgroundResource(R.drawable.selector_white_button_corners);
            tv.setText(R.string.str_cancel);
            tv.setTag(-1);
            tv.setOnClickListener(this);
            ll.addView(tv);
        }
        setContentView(ll);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Before the build, layout is null and the title is only stored for doSetContentView to
        // use.
        this.title = title;
        if (layout != null) {
            if (TextUtils.isEmpty(title)) {
                if (titleView != null) {
                    titleView.setText(this.title);
                    if (titleView.getVisibility() != View.GONE) {
                        titleView.setVisibility(View.GONE);
                    }
                }
            } else {
                if (titleView == null) {
                    Resources r = getContext().getApplicationContext().getResources();
                    int colorFont = r.getColor(R.color.common_text_black_color);
                    int fontSize = r.getDimensionPixelSize(R.dimen.small_text_size);
                    titleView = getView(getContext(), colorFont, buttonHeight, fontSize);
                    titleView.setBackgroundColor(Color.WHITE);
                    titleView.setText(title);
                    // Index 0 puts the new title above the rows that are already there.
                    layout.addView(titleView, 0);
                } else {
                    titleView.setText(this.title);
                    if (titleView.getVisibility() != View.VISIBLE) {
                        titleView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * The height is an exact pixel value, and the text stays on one centred line.
     */
    private TextView getView(Context context, int colorFont, int tvHeight, int fontSize) {
        TextView tv = new TextView(context);
        tv.setTextColor(colorFont);
        tv.setGravity(Gravity.CENTER);
        tv.setSingleLine();
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, tvHeight));
        return tv;
    }

    @Override
    public void setText(int i, CharSequence text) {
        // An out-of-range index is ignored.
        if (i >= 0 && i < views.size()) {
            TextView tv = views.get(i);
            tv.setText(text);
        }
    }

    @Override
    public void showOperate() {
        if (views.size() > 0) {
            for (TextView tv : views) {
                tv.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void showOperate(int i) {
        showOperate(new int[]{i});
    }

    @Override
    public void showOperate(int[] ints) {
        // Invalid indices are dropped. If none remain, nothing changes instead of every row being
        // hidden. For example, with 3 rows and {1, 5}, row 1 is shown and rows 0 and 2 are set to
        // GONE, without the canGone check.
        if (ints == null || ints.length == 0 || views.isEmpty()) return;
        Set<Integer> set = new HashSet<>();
        for (int i : ints) {
            if (i >= 0 && i < views.size()) {
                set.add(i);
            }
        }
        if (set.size() == 0) return;
        for (int j = 0; j < views.size(); j++) {
            TextView tv = views.get(j);
            if (set.contains(j)) {
                tv.setVisibility(View.VISIBLE);
            } else {
                tv.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setVisibility(int i, int visibility) {
        if (i >= 0 && i < views.size()) {
            // Only GONE and VISIBLE are handled, so INVISIBLE is ignored.
            switch (visibility) {
                case View.GONE:
                    TextView tv = views.get(i);
                    if (tv.getVisibility() != View.GONE) {
                        // Hiding is refused when this row is the last visible item.
                        if (canGone(i)) {
                            tv.setVisibility(View.GONE);
                        }
                    }
                    break;
                case View.VISIBLE:
                    tv = views.get(i);
                    if (tv.getVisibility() != View.VISIBLE) {
                        tv.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }

    // 隐藏后是否仍有其他可见项
    private boolean canGone(int i) {
        // A visible title, or any other visible row, counts as something left to show. The cancel
        // button is not counted. For example, if row 1 is already gone and there is no title,
        // hiding row 0 is refused.
        if (titleView != null && titleView.getVisibility() == View.VISIBLE) {
            return true;
        }
        for (int j = 0; j < views.size(); j++) {
            if (j != i) {
                TextView tv = views.get(j);
                if (tv.getVisibility() == View.VISIBLE) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        // The dialog is dismissed before the callback, and the cancel button reports -1.
        dismiss();
        if (lis != null) {
            Object o = view.getTag();
            if (o instanceof Integer) {
                lis.OnClick((Integer) o);
            }
        }
    }
}
