/*
 * Builds and shows a modal dialog from one of two layouts, using values collected by chained
 * setters. Each show method creates a new AlertDialog, inflates a fresh view, applies the title,
 * message, spacing and button labels, and hides the parts that variant does not use. Every button
 * wired to this object goes through onClick, which runs the matching stored listener and then
 * dismisses the dialog. Setters must be called before a show method: values are read only while
 * the view is built, so later changes do not reach a dialog already on screen.
 */
package garneRio.EduYunClient.ui.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.view.RoundFrameLayout;

/**
 * Acts as its own click listener, so one dispatch method serves the confirm, cancel, close and
 * message-type views of every variant.
 */
public class CommonDialogImpl extends CommonDialog implements android.view.View.OnClickListener {

    private Activity activity;
    /**
     * Holds the dialog most recently shown; onClick sets it back to null, which makes later clicks
     * no-ops until another show call.
     */
    private Dialog alertDialog;

    /**
     * Defaults to true; when false the title view is hidden and the message gets a taller minimum
     * height instead.
     */
    private boolean hasTitle = true;
    private CharSequence title;
    private CharSequence message;
    /**
     * Line-spacing multiplier for the message; 1 keeps the layout's spacing, while 1.5 leads to
     * setLineSpacing(0, 1.5), giving lines one and a half times their normal height with nothing
     * added.
     */
    private float messageMult = 1;
    private CharSequence confirm;
    private View.OnClickListener confirmOnClickListener;
    private CharSequence cancel;
    private View.OnClickListener cancelOnClickListener;
    private CharSequence close;
    private View.OnClickListener closeOnClickListener;
    private DialogInterface.OnDismissListener dismissListener;

    private View.OnClickListener checkBoxOnClickListener;

    private View.OnClickListener systemMsgOnClistener;
    private View.OnClickListener selfMsgOnClistener;

    /**
     * The activity is the dialog's context; its application context is used for inflation and
     * resource lookups.
     */
    public CommonDialogImpl(Activity activity) {
        this.activity = activity;
    }

    @Override
    public CommonDialog setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    @Override
    public CommonDialog setTitle(boolean haveTitle) {
        this.hasTitle = haveTitle;
        return this;
    }

    @Override
    public CommonDialog setMessage(CharSequence msg) {
        this.message = msg;
        return this;
    }

    @Override
    public CommonDialog setMessageMultiplied(float multiplied) {
        this.messageMult = multiplied;
        return this;
    }

    @Override
    public CommonDialog setConfirm(CharSequence confirm, View.OnClickListener confirmOnClickListener) {
        this.confirm = confirm;
        this.confirmOnClickListener = confirmOnClickListener;
        return this;
    }

    @Override
    public CommonDialog setCancel(CharSequence cancel, View.OnClickListener cancelOnClickListener) {
        this.cancel = cancel;
        this.cancelOnClickListener = cancelOnClickListener;
        return this;
    }

    @Override
    public CommonDialog setClose(CharSequence close, View.OnClickListener closeOnClickListener) {
        this.close = close;
        this.closeOnClickListener = closeOnClickListener;
        return this;
    }

    /**
     * Replaces only the listener and keeps any label set before; with no label set, the layout's
     * own button text stays.
     */
    @Override
    public CommonDialog setConfirm(View.OnClickListener confirmOnClickListener) {
        this.confirmOnClickListener = confirmOnClickListener;
        return this;
    }

    @Override
    public CommonDialog setCancel(View.OnClickListener cancelOnClickListener) {
        this.cancelOnClickListener = cancelOnClickListener;
        return this;
    }

    @Override
    public CommonDialog setClose(View.OnClickListener closeOnClickListener) {
        this.closeOnClickListener = closeOnClickListener;
        return this;
    }

    @Override
    public CommonDialog setCheckBox(View.OnClickListener checkBoxOnClickListener) {
        this.checkBoxOnClickListener = checkBoxOnClickListener;
        return this;
    }

    @Override
    public CommonDialog setSystemMsg(View.OnClickListener systemMsgOnClistener) {
        this.systemMsgOnClistener = systemMsgOnClistener;
        return this;
    }

    @Override
    public CommonDialog setSelfMsg(View.OnClickListener selfMsgOnClistener) {
        this.selfMsgOnClistener = selfMsgOnClistener;
        return this;
    }

    @Override
    public CommonDialog setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
        return this;
    }

    @Override
    public void showclose() {
        // Each call makes a new dialog and replaces the stored reference, so onClick acts on
        // whichever dialog was shown last.
        AlertDialog alertDialog = new AlertDialog.Builder(activity, AlertDialog.THEME_TRADITIONAL).create();
        this.alertDialog = alertDialog;
        if (dismissListener != null) {
            // This listener runs on every dismissal, including the one onClick performs after a
            // button press.
            alertDialog.setOnDismissListener(dismissListener);
        }

        Context context = activity.getApplicationContext();
        Resources resources = context.getResources();
        // Inflated with a null parent, so the view gets no parent layout params until it becomes
        // the dialog's content.
        View dailogView = View.inflate(context, R.layout.view_common_dialog, null);
        RoundFrameLayout container = dailogView.findViewById(R.id.round_layout);
        // Corner radius is the common_dp_5 dimension converted to pixels.
        container.setRoundRadius(resources.getDimension(R.dimen.common_dp_5));

        Button closeButton = dailogView.findViewById(R.id.close);
        closeButton.setOnClickListener(this);
        // A null or empty label keeps the button text defined in the layout; the same rule applies
        // to every text below.
        if (!TextUtils.isEmpty(close)) {
            closeButton.setText(close);
        }

        TextView titleTextView = dailogView.findViewById(R.id.title);
        TextView messageTextView = dailogView.findViewById(R.id.message);
        // With a title the message is at least 70dp tall; without one, 80dp, so the dialog does
        // not shrink when the title row is gone.
        if (hasTitle) {
            if (!TextUtils.isEmpty(title)) {
                titleTextView.setText(title);
            }
            messageTextView.setMinHeight(resources.getDimensionPixelSize(R.dimen.common_dp_70));
        } else {
            titleTextView.setVisibility(View.GONE);
            messageTextView.setMinHeight(resources.getDimensionPixelSize(R.dimen.common_dp_80));
        }
        // Skipped at the default of 1 so the spacing from the layout is left untouched.
        if (messageMult != 1.0f) {
            messageTextView.setLineSpacing(0, messageMult);
        }
        if (!TextUtils.isEmpty(message)) {
            messageTextView.setText(message);
        }

        // The close variant hides the whole confirm/cancel row, which leaves the close button as
        // the only action.
        dailogView.findViewById(R.id.button_layout).setVisibility(View.GONE);

        // setContentView comes after show because an AlertDialog installs its own layout when
        // first shown; calling it afterwards swaps that layout for the custom view.
        alertDialog.show();
        alertDialog.setContentView(dailogView);//设置内容
    }

    @Override
    public void showaffirm() {
        AlertDialog alertDialog = new AlertDialog.Builder(activity, AlertDialog.THEME_TRADITIONAL).create();
        this.alertDialog = alertDialog;
        if (dismissListener != null) {
            alertDialog.setOnDismissListener(dismissListener);
        }

        Context context = activity.getApplicationContext();
        Resources resources = context.getResources();
        View dailogView = View.inflate(context, R.layout.view_common_dialog, null);
        RoundFrameLayout container = dailogView.findViewById(R.id.round_layout);
        container.setRoundRadius(resources.getDimension(R.dimen.common_dp_5));

        Button confirmButton = dailogView.findViewById(R.id.confirm);
        confirmButton.setOnClickListener(this);
        if (!TextUtils.isEmpty(confirm)) {
            confirmButton.setText(confirm);
        }

        Button cancelButton = dailogView.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);
        // Cancel is wired and labelled but hidden, so this variant offers a single confirm action.
        cancelButton.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(cancel)) {
            cancelButton.setText(cancel);
        }

        TextView titleTextView = dailogView.findViewById(R.id.title);
        TextView messageTextView = dailogView.findViewById(R.id.message);
        if (hasTitle) {
            if (!TextUtils.isEmpty(title)) {
                titleTextView.setText(title);
            }
            messageTextView.setMinHeight(resources.getDimensionPixelSize(R.dimen.common_dp_70));
        } else {
            titleTextView.setVisibility(View.GONE);
            messageTextView.setMinHeight(resources.getDimensionPixelSize(R.dimen.common_dp_80));
        }
        if (messageMult != 1.0f) {
            messageTextView.setLineSpacing(0, messageMult);
        }
        if (!TextUtils.isEmpty(message)) {
            messageTextView.setText(message);
        }
        // The close button is hidden so that only the button row acts.
        dailogView.findViewById(R.id.close).setVisibility(View.GONE);

        alertDialog.show();
        alertDialog.setContentView(dailogView);//设置内容
    }

    @Override
    public void showconfirm() {
        AlertDialog alertDialog = new AlertDialog.Builder(activity, AlertDialog.THEME_TRADITIONAL).create();
        this.alertDialog = alertDialog;
        if (dismissListener != null) {
            alertDialog.setOnDismissListener(dismissListener);
        }

        Context context = activity.getApplicationContext();
        Resources resources = context.getResources();
        View dailogView = View.inflate(context, R.layout.view_common_dialog, null);
        RoundFrameLayout container = dailogView.findViewById(R.id.round_layout);
        container.setRoundRadius(resources.getDimension(R.dimen.common_dp_5));

        Button confirmButton = dailogView.findViewById(R.id.confirm);
        confirmButton.setOnClickListener(this);
        if (!TextUtils.isEmpty(confirm)) {
            confirmButton.setText(confirm);
        }

        Button cancelButton = dailogView.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);
        if (!TextUtils.isEmpty(cancel)) {
            cancelButton.setText(cancel);
        }

        TextView titleTextView = dailogView.findViewById(R.id.title);
        TextView messageTextView = dailogView.findViewById(R.id.message);
        if (hasTitle) {
            if (!TextUtils.isEmpty(title)) {
                titleTextView.setText(title);
            }
            messageTextView.setMinHeight(resources.getDimensionPixelSize(R.dimen.common_dp_70));
        } else {
            titleTextView.setVisibility(View.GONE);
            messageTextView.setMinHeight(resources.getDimensionPixelSize(R.dimen.common_dp_80));
        }
        if (messageMult != 1.0f) {
            messageTextView.setLineSpacing(0, messageMult);
        }
        if (!TextUtils.isEmpty(message)) {
            messageTextView.setText(message);
        }
        dailogView.findViewById(R.id.close).setVisibility(View.GONE);

        alertDialog.show();
        alertDialog.setContentView(dailogView);//设置内容
    }

    @Override
    public void showCheckBox() {
        AlertDialog alertDialog = new AlertDialog.Builder(activity, AlertDialog.THEME_TRADITIONAL).create();
        this.alertDialog = alertDialog;
        if (dismissListener != null) {
            alertDialog.setOnDismissListener(dismissListener);
        }

        Context context = activity.getApplicationContext();
        Resources resources = context.getResources();
        // Unlike the other variants, this one sets no corner radius and applies no line spacing;
        // without a title the message minimum is 100dp instead of 80dp.
        View dailogView = View.inflate(context, R.layout.view_common_dialog, null);

        Button confirmButton = dailogView.findViewById(R.id.confirm);
        confirmButton.setOnClickListener(this);
        if (!TextUtils.isEmpty(confirm)) {
            confirmButton.setText(confirm);
        }

        Button cancelButton = dailogView.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);
        if (!TextUtils.isEmpty(cancel)) {
            cancelButton.setText(cancel);
        }

        TextView titleTextView = dailogView.findViewById(R.id.title);
        TextView messageTextView = dailogView.findViewById(R.id.message);
        if (hasTitle) {
            if (!TextUtils.isEmpty(title)) {
                titleTextView.setText(title);
            }
            messageTextView.setMinHeight(resources.getDimensionPixelSize(R.dimen.common_dp_70));
        } else {
            titleTextView.setVisibility(View.GONE);
            messageTextView.setMinHeight(resources.getDimensionPixelSize(R.dimen.common_dp_100));
        }

        if (!TextUtils.isEmpty(message)) {
            messageTextView.setText(message);
        }
        dailogView.findViewById(R.id.close).setVisibility(View.GONE);

        CheckBox checkBox = dailogView.findViewById(R.id.dialog_checkbox);
        checkBox.setVisibility(View.VISIBLE);
        // The checkbox does not go through onClick, so toggling it runs the listener without
        // dismissing the dialog.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBoxOnClickListener != null) {
                    checkBoxOnClickListener.onClick(v);
                }
            }
        });

        alertDialog.show();
        alertDialog.setContentView(dailogView);//设置内容
    }

    @Override
    public void showChooseMsgType() {
        AlertDialog alertDialog = new AlertDialog.Builder(activity, AlertDialog.THEME_TRADITIONAL).create();
        this.alertDialog = alertDialog;
        if (dismissListener != null) {
            alertDialog.setOnDismissListener(dismissListener);
        }

        Context context = activity.getApplicationContext();
        Resources resources = context.getResources();
        // Uses a separate layout with two choice views and no message text.
        View dailogView = View.inflate(context, R.layout.view_choose_msg_type_dialog, null);

        TextView titleTextView = dailogView.findViewById(R.id.title);
        if (hasTitle) {
            if (!TextUtils.isEmpty(title)) {
                titleTextView.setText(title);
            }
        } else {
            titleTextView.setVisibility(View.GONE);
        }
        Button closeButton = dailogView.findViewById(R.id.close);
        closeButton.setOnClickListener(this);
        if (!TextUtils.isEmpty(close)) {
            closeButton.setText(close);
        }

        TextView systemMsgView = dailogView.findViewById(R.id.btn_system_msg);
        // Both choice views get the same 70dp minimum height.
        systemMsgView.setMinHeight(resources.getDimensionPixelSize(R.dimen.common_dp_70));
        systemMsgView.setOnClickListener(this);

        TextView selfMsgView = dailogView.findViewById(R.id.btn_self_msg);
        selfMsgView.setMinHeight(resources.getDimensionPixelSize(R.dimen.common_dp_70));
        selfMsgView.setOnClickListener(this);

        alertDialog.show();
        alertDialog.setContentView(dailogView);//设置内容
    }

    @Override
    public void onClick(View view) {
        // A null reference means a click was already handled, so repeat taps on the same dialog do
        // nothing.
        if (alertDialog != null) {
            switch (view.getId()) {
                case R.id.confirm:
                    if (confirmOnClickListener != null) {
                        confirmOnClickListener.onClick(view);
                    }
                    break;
                case R.id.cancel:
                    if (cancelOnClickListener != null) {
                        cancelOnClickListener.onClick(view);
                    }
                    break;
                case R.id.close:
                    if (closeOnClickListener != null) {
                        closeOnClickListener.onClick(view);
                    }
                    break;
                case R.id.btn_system_msg:
                    if (systemMsgOnClistener != null) {
                        systemMsgOnClistener.onClick(view);
                    }
                    break;
                case R.id.btn_self_msg:
                    if (selfMsgOnClistener != null) {
                        selfMsgOnClistener.onClick(view);
                    }
                    break;
            }
            // The listener runs before dismissal, so it still sees the dialog on screen; dismiss
            // then triggers the dismiss listener, if one is set.
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

}
