package garneRio.EduYunClient.plugin.plugin_chat.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import garneRio.EduYunClient.R;

/**
 * The bottom panel of the chat's phone button: call, net call (shown only when IP calls are
 * open), text message, cancel. The three actions go to the given listener by view id; cancel and
 * a tap outside close it.
 */
public class ChatCallOperatorPanel extends PopupWindow {

    public ChatCallOperatorPanel(Activity activity, View.OnClickListener listener, boolean ipCallOpen) {
        super(LayoutInflater.from(activity).inflate(R.layout.chat_call_operator_panel, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View content = getContentView();
        content.findViewById(R.id.call).setOnClickListener(listener);
        View callNet = content.findViewById(R.id.callnet);
        callNet.setOnClickListener(listener);
        callNet.setVisibility(ipCallOpen ? View.VISIBLE : View.GONE);
        content.findViewById(R.id.send_message).setOnClickListener(listener);
        content.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x55000000));
    }
}
