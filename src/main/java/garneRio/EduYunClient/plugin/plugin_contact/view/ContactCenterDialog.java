/*
 * Shows a small centred popup with three actions for one contact: start a chat, send an SMS or
 * make a call. Callers pick the contact with show(PersonData) or show(TeacherItme), which copy uid
 * and tel into fields and then open the dialog. The click handlers read those fields when clicked,
 * so the latest show call decides the target. onCreate builds the view in code: a rounded frame
 * holding a vertical list of menu items with dividers. Every show also hides the host activity's
 * soft keyboard.
 */
package garneRio.EduYunClient.plugin.plugin_contact.view;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.support.bean.TeacherItme;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForSingle;
import garneRio.EduYunClient.ui.common.TitleRightMenu;
import garneRio.EduYunClient.util.TelUtils;
import garneRio.EduYunClient.view.RoundFrameLayout;

public class ContactCenterDialog extends AppCompatDialog {
    /**
     * The host activity is used for resources, inflation, starting the chat, SMS or dial screens,
     * and finding the keyboard's window token.
     */
    protected Activity mActivity;

    /**
     * Set by the show overloads. A uid of 0 means no chat target.
     */
    private long uid;
    /**
     * A null or empty tel makes the SMS and call items do nothing.
     */
    private String tel;

    public ContactCenterDialog(Activity activity) {
        super(activity);
        mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources res = mActivity.getResources();
        RoundFrameLayout frameLayout = new RoundFrameLayout(mActivity);
        // The rounded frame's corner radius is common_dp_8.
        frameLayout.setRoundRadius(res.getDimension(R.dimen.common_dp_8));
        setContentView(frameLayout);
        //对话框宽
        Window w = getWindow();
        // The window gets a fixed width of common_dp_160, wraps its height, uses the load_anim
        // animation and dims the activity behind it.
        if (w != null) {
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.windowAnimations = R.style.load_anim;
            lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            lp.width = res.getDimensionPixelSize(R.dimen.common_dp_160);
            lp.gravity = Gravity.CENTER;
            w.setAttributes(lp);
            // ColorDrawable(0) is fully transparent, so no default dialog background shows past
            // the rounded corners.
            w.setBackgroundDrawable(new ColorDrawable(0));
            w.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        // Tapping outside the popup dismisses it.
        setCanceledOnTouchOutside(true);
        LinearLayout layout = new LinearLayout(mActivity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setDividerDrawable(res.getDrawable(R.drawable.shape_divider_h));
        // SHOW_DIVIDER_MIDDLE draws dividers only between items, not above the first or below the
        // last.
        layout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        frameLayout.addView(layout, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        View menuView;
        //发起会话
        menuView = TitleRightMenu.getItemView(R.drawable.menu_faqihuihua, R.string.initiation_session, inflater, layout);
        menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the check, so a tap always closes it even when no
                // chat can be started.
                dismiss();
                if (uid == 0) {
                    return;
                }
                ActivityChatIntentDataForSingle intentData = new ActivityChatIntentDataForSingle();
                intentData.uid_target = uid;
                Intent intent = new Intent(mActivity, ChatActivity.class);
                // ChatActivity receives the target uid in the "IntentData" extra.
                intent.putExtra("IntentData", intentData);
                mActivity.startActivity(intent);
            }
        });
        layout.addView(menuView);
        //发送短信
        menuView = TitleRightMenu.getItemView(R.drawable.menu_sendmessage, R.string.sending_sms, inflater, layout);
        menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // With no number, the tap only closes the dialog.
                if (TextUtils.isEmpty(tel)) {
                    return;
                }
                TelUtils.startSendto(mActivity, tel);
            }
        });
        layout.addView(menuView);
        //拨打电话
        menuView = TitleRightMenu.getItemView(R.drawable.menu_call, R.string.call_up, inflater, layout);
        menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Same empty-number guard as the SMS item, before opening the dialer.
                if (TextUtils.isEmpty(tel)) {
                    return;
                }
                TelUtils.startDial(mActivity, tel);
            }
        });
        layout.addView(menuView);
    }

    @Override
    public void show() {
        super.show();
        // peekDecorView returns null if the activity's decor view does not exist yet. A window
        // token is needed to hide the keyboard.
        View view = mActivity.getWindow().peekDecorView();
        if (view != null && view.getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Null data is ignored. The dialog stays hidden and the previous uid and tel are kept.
     */
    public void show(PersonData data) {
        if (data == null) {
            return;
        }
        uid = data.uid;
        tel = data.tel;
        show();
    }

    /**
     * Same as the PersonData overload, for teacher list items.
     */
    public void show(TeacherItme data) {
        if (data == null) {
            return;
        }
        uid = data.uid;
        tel = data.tel;
        show();
    }
}
