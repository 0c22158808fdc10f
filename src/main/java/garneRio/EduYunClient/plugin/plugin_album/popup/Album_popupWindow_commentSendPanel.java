/*
 * A bottom, full-width popup for writing a photo comment or a reply, with an emoji area below the
 * text field. show chooses the hint and the reply target from the given comment and opens the
 * popup if it is closed. It forces the keyboard up in a posted task and, on its first call, adds
 * the host's emoji layout to that area. onClick routes the send button, the emoji icon and taps on
 * the field, the first two through OnSendListener. dismiss hides the keyboard and the emoji area
 * before closing.
 */
package garneRio.EduYunClient.plugin.plugin_album.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_album.entity.Album_entity_photoDetailComment;
import garneRio.EduYunClient.support.impl.HostImpl;

public class Album_popupWindow_commentSendPanel extends PopupWindow implements View.OnClickListener {

    private Album_entity_photoDetailComment mEntity;
    private EditText editText;
    private TextView button;
    private Activity context;
    private RelativeLayout relative;
    private OnSendListener listener;
    /**
     * Stays true until the host's emoji layout has been added, so later show calls do not add it
     * again.
     */
    private boolean showRelative = true;
    public Album_popupWindow_commentSendPanel(Activity context,OnSendListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        View popupContent = View.inflate(context, R.layout.view_growth_comment, null);
        //设置弹出窗体的View
        this.setContentView(popupContent);
        //设置弹出窗体的宽
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        //设置弹出窗体的高
        this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        //设置弹出窗体可点击
        this.setFocusable(true);

        //实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(0);
        //设置弹出窗体的背景
        this.setBackgroundDrawable(dw);

        this.setAnimationStyle(R.style.anim_slide_begin_bottom);

        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        editText = (EditText) popupContent.findViewById(R.id.comment_edittext);
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString().trim())) {
                    button.setText(R.string.str_cancel);
                } else {
                    button.setText(R.string.str_sending);
                }
            }
        });
        button = (TextView) popupContent.findViewById(R.id.comment_send);
        button.setOnClickListener(this);

        ImageView img = (ImageView) popupContent.findViewById(R.id.growth_emoji_face);
        img.setOnClickListener(this);

        relative = (RelativeLayout) popupContent.findViewById(R.id.growth_emoji_content);

        editText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With no listener every click is ignored, so even the send button leaves the popup open.
        if(listener != null) {
            if (v.getId() == R.id.comment_send) {
                String content = editText.getText().toString().trim();
                if(!TextUtils.isEmpty(content)) {
                    listener.send(content,mEntity);
                    // The draft is cleared only after it is handed over, so text left when the
                    // popup closes another way stays for the next show.
                    editText.setText("");
                }
                dismiss();
            } else if (v.getId() == R.id.growth_emoji_face) {
                listener.emoji(relative,editText);
            } else if (v.getId() == R.id.comment_edittext) {
                relative.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void dismiss() {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        relative.setVisibility(View.GONE);
        super.dismiss();
    }

    public void show(View parent, Album_entity_photoDetailComment entity) {
        // A reply target is kept only for a comment by another user. For uid 7 while the signed-in
        // uid is 3, the hint becomes the reply prefix plus the name and mEntity is set. A null
        // comment or one's own comment gives the generic hint and a null target, which send then
        // passes on.
        if (entity != null && entity.uid != BaseData.getInstance(context).uid) {
            if (!TextUtils.isEmpty(entity.name)) {
                editText.setHint(context.getString(R.string.str_reply)+entity.name);
            }
            // The draft is cleared only when switching from one target user to a different one,
            // e.g. from uid 7 to uid 9; the same user or no previous target keeps it.
            if (mEntity != null && mEntity.uid != entity.uid) {
                editText.setText("");
            }
        } else {
            editText.setHint(R.string.say_something);
        }
        if (entity != null && entity.uid != BaseData.getInstance(context).uid) {
            mEntity = entity;
        } else {
            mEntity = null;
        }

        if (!isShowing()) {
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        }


        // The posted task runs after the current message finishes, so after showAtLocation above.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager manager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                manager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
                editText.setSelection(editText.getText().length());
            }
        }, 0);

        if(showRelative) {
            relative.addView(HostImpl.getHostInterface(context).getEmojiLayout(editText));
            showRelative = false;
        }
    }

    public interface OnSendListener{
        void send(String content,Album_entity_photoDetailComment entity);
        void emoji(RelativeLayout relativeLayout,EditText editText);
    }
}
