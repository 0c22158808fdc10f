/*
 * Gives dialogs a fixed creation sequence: no title, subclass content, then optional window
 * attribute changes and window styling. onCreate is final, so subclasses take part only through
 * doSetContentView, updateAttributes and updateDialogWindow. It also sends messages through the
 * application instance.
 */
package garneRio.EduYunClient.ui.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import garneRio.EduYunClient.EduYunClientApp;

public abstract class BaseDialog extends Dialog {
    public BaseDialog(Context context) {
        this(context, android.R.style.Theme_Dialog);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before content is set, which is why it comes
        // ahead of doSetContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        doSetContentView();
        Window window = getWindow();
        if(window != null){
            WindowManager.LayoutParams lp = window.getAttributes();
            // Subclasses edit lp in place and return true to have it applied; the default false
            // leaves the window attributes untouched.
            if(updateAttributes(lp)){
                window.setAttributes(lp);
            }
            updateDialogWindow(window);
        }
    }

    protected void updateDialogWindow(Window window) {
        // Dims what lies behind and makes the window background transparent, so only the content
        // view's own background shows.
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);//显示对话框后，背景变灰暗
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    };

    protected abstract void doSetContentView();

    protected boolean updateAttributes(WindowManager.LayoutParams attributes){
        return false;
    }

    protected void showMessage(String message) {
        EduYunClientApp.getInstance(getContext()).showMessage(message);
    }

    protected void showMessage(int messageID) {
        EduYunClientApp.getInstance(getContext()).showMessage(messageID);
    }
}
