/*
 * Full-screen, focusable popup for picking an hour and minute on two cyclic wheels, with the
 * choice returned through a callback. The constructor builds and styles both wheels once. show()
 * stores the callback, seeds the wheels with a starting time and displays the popup centred over
 * the activity's title bar. A shared change listener keeps the hour and min fields in step with
 * the wheels, and onClick reports them only for the confirm button.
 */
package garneRio.EduYunClient.plugin.plugin_device.device;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.wheel.NumericWheelAdapter;
import garneRio.EduYunClient.view.wheel.OnWheelChangedListener;
import garneRio.EduYunClient.view.wheel.WheelView;

public class SelectTime extends PopupWindow implements View.OnClickListener {
    private WheelView hours = null;
    private WheelView mins = null;
    /**
     * The wheel index is used directly as the value. This works because both adapters start at 0,
     * so index 7 on the hour wheel is 7 o'clock.
     */
    private int hour;
    private int min;

    public SelectTime(Activity context) {
        super(context);
        View view = View.inflate(context, R.layout.view_time_pop, null);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // A non-null transparent background plus focusability lets the full-screen popup draw over
        // the activity and take touch and key focus while shown.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(view);
        setFocusable(true);
        Resources resources = context.getResources();
        int item_text_mor_color = resources.getColor(R.color.common_text_black_color);
        int item_text_check_color = resources.getColor(R.color.app_common_color);
        int item_text_size = (int) resources.getDimension(R.dimen.title_text_size);
        int item_height = resources.getDimensionPixelSize(R.dimen.common_dp_40);
        hours = (WheelView) view.findViewById(R.id.timepop_datechose_hours);
        Drawable val = resources.getDrawable(R.drawable.wheel_val);
        hours.setCenterDrawable(val);
        mins = (WheelView) view.findViewById(R.id.timepop_datechose_mins);
        mins.setCenterDrawable(resources.getDrawable(R.drawable.wheel_val));

        // Hours run 0 to 23 and minutes 0 to 59. Cyclic wheels let scrolling past 23 wrap back to
        // 0.
        NumericWheelAdapter houradapter = new NumericWheelAdapter(context, 0, 23, resources.getString(R.string.format_str_02d_hour));
        houradapter.setTextColor(item_text_mor_color);
        houradapter.setTextSize(item_text_size);
        houradapter.setTextColorCenter(item_text_check_color);
        houradapter.setHeight(item_height);
        hours.setViewAdapter(houradapter);
        hours.setCyclic(true);
        NumericWheelAdapter minadapter = new NumericWheelAdapter(context, 0, 59, resources.getString(R.string.format_str_02d_min));
        minadapter.setTextColor(item_text_mor_color);
        minadapter.setTextSize(item_text_size);
        minadapter.setTextColorCenter(item_text_check_color);
        minadapter.setHeight(item_height);
        mins.setViewAdapter(minadapter);
        mins.setCyclic(true);

        // One listener serves both wheels and tells them apart by identity, so each scroll updates
        // only its own field.
        OnWheelChangedListener listener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue,
                                  int newValue) {
                if (hours == wheel) {
                    hour = newValue;
                } else if (mins == wheel) {
                    min = newValue;
                }
            }
        };
        hours.addChangingListener(listener);
        mins.addChangingListener(listener);
        view.findViewById(R.id.timepop_cancel_button).setOnClickListener(this);
        view.findViewById(R.id.timepop_comfirm_button).setOnClickListener(this);
    }

    private OnComfirmListener listener;

    public interface OnComfirmListener {
        void comfirm(int hour, int min);
    }

    /**
     * The callback and starting time are replaced on every call, even when the popup is already
     * showing. The soft keyboard is hidden first so it does not cover the wheels.
     */
    public void show(BaseTitleActivity context, OnComfirmListener listener, int hour, int min) {
        this.listener = listener;
        initTime(hour, min);
        if (!isShowing()) {//防止重复弹出框
            View view = context.getWindow().peekDecorView();
            if (view != null && view.getWindowToken() != null) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            showAtLocation(context.getTitleBar(), Gravity.CENTER, 0, 0);
        }
    }

    /**
     * The fields are set directly as well as through the wheels, so confirm still returns the
     * passed time if moving the wheel raises no change event.
     */
    private void initTime(int hour, int min) {
        this.hour = hour;
        this.min = min;
        hours.setCurrentItem(hour);
        mins.setCurrentItem(min);
    }

    /**
     * Both buttons dismiss the popup. Only the confirm button, and only with a callback
     * registered, delivers the selected hour and minute.
     */
    @Override
    public void onClick(View v) {
        if (listener != null && v.getId() == R.id.timepop_comfirm_button) {
            listener.comfirm(hour, min);
        }
        dismiss();
    }
}
