/*
 * Shows a full-width picker over a copy of the caller's items, on a cyclic wheel. The wheel's
 * position is tracked in mIndex. Pressing confirm closes the dialog and reports the item at that
 * position, with its index, to the registered callback. The views only exist after the first
 * show(), because the dialog's onCreate builds them then, so the title and the items are kept in
 * fields and pushed into the views once they appear. show(int) clamps the starting index and moves
 * the wheel only after the views exist.
 */
package garneRio.EduYunClient.plugin.plugin_live.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.ui.common.OnCommonSelectCallBackListener;
import garneRio.EduYunClient.util.MyTextUtils;
import garneRio.EduYunClient.view.wheel.AbstractWheelTextAdapter;
import garneRio.EduYunClient.view.wheel.OnWheelChangedListener;
import garneRio.EduYunClient.view.wheel.WheelView;

public class WheelDialog<T> extends AlertDialog {
    /**
     * Owned copy of the items. Later changes to the caller's list do not reach the wheel until
     * setSelectDatas is called again.
     */
    private final List<T> mDataList = new ArrayList<>();
    private TextView mTitle;
    private CharSequence title;
    private WheelView wheel_view;
    private AbstractWheelTextAdapter mAdapter;
    /**
     * Position reported to the callback; it is set by show(int) and by every wheel change.
     */
    private int mIndex = 0;
    private OnCommonSelectCallBackListener<T> mCallBackListener;

    public WheelDialog(Context context, List<T> mDataList) {
        super(context, R.style.dialog_default_style);
        setSelectDatas(mDataList);
    }

    /**
     * Replaces the items, and null gives an empty list. Before onCreate the adapter is null, so
     * only the copy changes. After onCreate the adapter is set again, and the wheel redraws from
     * the new list.
     */
    public void setSelectDatas(List<T> mSelectedDatas) {
        mDataList.clear();
        if (mSelectedDatas != null) {
            mDataList.addAll(mSelectedDatas);
        }
        if (mAdapter != null) {
            wheel_view.setViewAdapter(mAdapter);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_wheel_one);
        Window window = getWindow();
        if (null != window) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.windowAnimations = R.style.load_anim;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        mTitle = findViewById(R.id.tv_title);
        mTitle.setText(title);
        wheel_view = findViewById(R.id.wheel_view);
        // Cancel only closes the dialog; the callback is not called.
        findViewById(R.id.cancel_button).setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.comfirm_button).setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                // The dialog closes even when no callback is set or the index is outside the list;
                // in those cases nothing is reported.
                dismiss();
                if (mCallBackListener == null) {
                    return;
                }
                if (mIndex >= 0 && mIndex < mDataList.size()) {
                    T t = mDataList.get(mIndex);
                    mCallBackListener.onCommonSelect(t, mIndex);
                }
            }
        });
        initWheelView();
    }

    /**
     * Keeps the title in a field so onCreate can apply it when the views did not exist yet.
     */
    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
        if (mTitle != null) {
            mTitle.setText(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getString(titleId));
    }

    /**
     * Text colours, text size and row height come from resources, and the centre row uses the app
     * colour.
     */
    private void initWheelView() {
        Resources resources = getContext().getResources();
        int textNorColor = resources.getColor(R.color.common_text_black_color);
        int textSelecColor = resources.getColor(R.color.app_common_color);
        int textSize = resources.getDimensionPixelOffset(R.dimen.common_dp_22);
        int item_height = resources.getDimensionPixelSize(R.dimen.common_dp_40);
        mAdapter = new AbstractWheelTextAdapter(getContext()) {
            @Override
            public int getItemsCount() {
                // The count reads mDataList directly, so setting the adapter again is enough to
                // show a new list.
                return mDataList.size();
            }

            @Override
            protected CharSequence getItemText(int index) {
                T t = mDataList.get(index);
                return MyTextUtils.getShowName(t, mCallBackListener);
            }
        };
        mAdapter.setTextColor(textNorColor);
        mAdapter.setTextSize(textSize);
        mAdapter.setTextColorCenter(textSelecColor);
        mAdapter.setHeight(item_height);
        wheel_view.setViewAdapter(mAdapter);
        // Scrolling past the last item wraps around to the first.
        wheel_view.setCyclic(true);
        wheel_view.setCenterDrawable(getContext().getResources().getDrawable(R.drawable.wheel_val));
        wheel_view.setCurrentItem(mIndex);
        // Keeps mIndex in step with scrolling so that confirm reads the row currently in the
        // centre.
        wheel_view.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                mIndex = newValue;
            }
        });
    }

    public void show(List<T> mSelectedDatas, int index) {
        setSelectDatas(mSelectedDatas);
        show(index);
    }

    /**
     * With no items the dialog is not shown at all. An index outside the list falls back to 0:
     * with 3 items, show(5) opens on the first item.
     */
    public void show(int index) {
        mIndex = index;
        int size = mDataList.size();
        if (size == 0) {
            return;
        }
        if (mIndex < 0 || mIndex >= size) {
            mIndex = 0;
        }
        // The first super.show() runs onCreate, which creates wheel_view, so the wheel can only be
        // moved after this call.
        super.show();
        wheel_view.setCurrentItem(mIndex);
    }

    public void setOnCommonSelectCallBackListener(OnCommonSelectCallBackListener<T> callBackListener) {
        mCallBackListener = callBackListener;
    }
}
