package garneRio.EduYunClient.support.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * A dialog at the bottom of the screen listing operations; a tap reports the operation's index to
 * the OnOperateListener. Subclasses build the content in doSetContentView, which runs when the
 * dialog is first shown.
 */
public abstract class OperateDialog extends android.app.Dialog {

    public OperateDialog(Activity context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        doSetContentView();
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
    }

    /**
     * Shows the dialog unless the activity is finishing.
     */
    public void show(Activity activity) {
        if (activity == null || !activity.isFinishing()) {
            show();
        }
    }

    protected abstract void doSetContentView();

    public abstract void setOnClickListener(OnOperateListener lis);

    @Override
    public abstract void setTitle(CharSequence title);

    /** Sets the text of operation i. */
    public abstract void setText(int i, CharSequence text);

    /** Shows every operation. */
    public abstract void showOperate();

    /** Shows operation i alone. */
    public abstract void showOperate(int i);

    /** Shows the listed operations alone. */
    public abstract void showOperate(int[] ints);

    /** View.VISIBLE or View.GONE for operation i. */
    public abstract void setVisibility(int i, int visibility);

    public interface OnOperateListener {
        /**
         * @param index the operation's index, -1 for cancel
         */
        void OnClick(int index);
    }
}
