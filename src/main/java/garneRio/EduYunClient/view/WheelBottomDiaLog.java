/*
 * Bottom-anchored picker dialog that shows a list of strings on a wheel and reports the chosen
 * one. The list from the constructor is read both by the inner adapter, for item text and count,
 * and by the confirm click. So the wheel's current index maps straight to an entry of that same
 * list. Confirm passes that entry to the registered listener and closes the dialog. Cancel only
 * closes it.
 */
package garneRio.EduYunClient.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.view.wheel.AbstractWheelTextAdapter;
import garneRio.EduYunClient.view.wheel.WheelView;

public class WheelBottomDiaLog extends Dialog implements View.OnClickListener {

    private onClickYesButtonListener onClickYesButtonListener;
    private TextView cancle;
    private TextView yes;
    private WheelView wheelView;
    private WheelBottomAdapter wheelBottomAdapter;
    /**
     * Single source of the wheel's items and of the value returned on confirm; it is held by
     * reference, not copied.
     */
    private List<String> list;

    public WheelBottomDiaLog(Context context, List<String> mList) {
        super(context, R.style.dialog_parent);
        this.list = mList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_rapor_dialog);
        cancle = findViewById(R.id.bottom_dialog_cancle);
        yes = findViewById(R.id.dialog_yes);
        wheelView = findViewById(R.id.dialog_wheelview);
        // Styles the wheel and its adapter before attaching the adapter, so the first layout
        // already uses these text settings.
        wheelView.setShowShadow(false);


        wheelBottomAdapter = new WheelBottomAdapter(getContext());
        wheelBottomAdapter.setTextColorCenter(getContext().getResources().getColor(R.color.blacktext));
        wheelBottomAdapter.setTextColor(getContext().getResources().getColor(R.color.gray7));
        wheelBottomAdapter.setGravity(Gravity.CENTER);
        wheelBottomAdapter.setIfBold(false);
        wheelBottomAdapter.setTextSize(50);


        cancle.setOnClickListener(this);
        yes.setOnClickListener(this);

        wheelView.setViewAdapter(wheelBottomAdapter);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.bottom_dialog_cancle:
                dismiss();
                break;
            case R.id.dialog_yes:
                // The wheel's current index selects the string from the same list the adapter
                // displays, then the dialog closes.
                onClickYesButtonListener.onResult(list.get(wheelView.getCurrentItem()));
                dismiss();
                break;


        }
    }

    public void setOnClickYesButtonListener(WheelBottomDiaLog.onClickYesButtonListener onClickYesButtonListener) {
        this.onClickYesButtonListener = onClickYesButtonListener;
    }

    /**
     * Callback receiving the selected string when the confirm button is pressed.
     */
    public interface onClickYesButtonListener {
        void onResult(String content);
    }

    @Override
    public void show() {
        super.show();

        DisplayMetrics outMetric = new DisplayMetrics();
        // Screen metrics supply the width used below; for a 1080 px wide screen the dialog becomes
        // 1026 px wide.
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(outMetric);
        //获取窗体
        WindowManager.LayoutParams dialog_window = getWindow().getAttributes();
        //设置窗体显示的位置(底部)
        dialog_window.gravity = Gravity.BOTTOM;
        //设置对话框布局高度
        dialog_window.height = WindowManager.LayoutParams.WRAP_CONTENT;
        //设置对话框布局宽度
        dialog_window.width = (int) (outMetric.widthPixels * 0.95);

        //设置属性
        getWindow().setAttributes(dialog_window);
    }

    class WheelBottomAdapter extends AbstractWheelTextAdapter {

        protected WheelBottomAdapter(Context context) {
            super(context);
        }

        @Override
        protected CharSequence getItemText(int index) {
            // Reads the enclosing dialog's list directly, so item text and count always follow
            // that list's current contents.
            return list.get(index);
        }

        @Override
        public int getItemsCount() {
            return list.size();
        }
    }
}
