package garneRio.EduYunClient.plugin.plugin_growth.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import garneRio.EduYunClient.support.impl.HostImpl;

/**
 * The emoji keyboard under the growth text: emoji tapped are typed into the edit text. While it
 * is shown the soft keyboard is put away; the listener hears when the panel's size changes.
 */
public class GrowthEmojiFrameLayout extends FrameLayout {

    public GrowthEmojiFrameLayout(Activity activity, View.OnLayoutChangeListener listener, EditText editText) {
        super(activity);
        addView(HostImpl.getHostInterface(activity).getEmojiLayout(editText),
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        if (listener != null) {
            addOnLayoutChangeListener(listener);
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
