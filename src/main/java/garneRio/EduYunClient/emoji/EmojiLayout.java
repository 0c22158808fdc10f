/*
 * Builds a scrollable emoji keyboard. The constructor fills an 8-column GridLayout with one square
 * key for each code point in EMOJI, followed by a delete key. Every key acts on whichever EditText
 * setTargetEdit last supplied, and all keys do nothing until one is set. Emoji keys go through
 * input, which overwrites the field's selection with the emoji. When limitNumInput is on, input
 * skips an emoji that would push the text past the field's limit.
 */
package garneRio.EduYunClient.emoji;

import android.content.Context;
import android.text.Editable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import garneRio.EduYunClient.util.MyTextUtils;

/**
 * An emoji keyboard: a grid of emoji that are typed into the target EditText at its caret, and a
 * delete key. With limitNumInput an emoji that would pass the field's length limit is not typed.
 */
public class EmojiLayout extends ScrollView {
    private static final int COLUMNS = 8;
    private static final int[] EMOJI = {
            0x1F600, 0x1F601, 0x1F602, 0x1F603, 0x1F604, 0x1F605, 0x1F606, 0x1F609,
            0x1F60A, 0x1F60B, 0x1F60D, 0x1F60E, 0x1F618, 0x1F61C, 0x1F61D, 0x1F622,
            0x1F62D, 0x1F620, 0x1F621, 0x1F631, 0x1F633, 0x1F637, 0x1F914, 0x1F44D,
            0x1F44E, 0x1F44F, 0x1F64F, 0x1F4AA, 0x1F339, 0x1F382, 0x1F381, 0x2764
    };

    private final boolean mLimitNumInput;
    /**
     * This stays null until setTargetEdit is called; both kinds of key check for null and then
     * ignore the click.
     */
    private EditText mTargetEdit;

    public EmojiLayout(Context context, boolean limitNumInput) {
        super(context);
        mLimitNumInput = limitNumInput;
        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(COLUMNS);
        // Keys are 40 dp square, converted to pixels; at density 2.0 that is 80 px.
        int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        for (int codePoint : EMOJI) {
            // Code points above 0xFFFF become a surrogate pair, so emoji.length() is 2 for most of
            // them and 1 for 0x2764. The length check in input counts these chars.
            final String emoji = new String(Character.toChars(codePoint));
            grid.addView(createKey(context, emoji, size, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    input(emoji);
                }
            }));
        }
        grid.addView(createKey(context, "\u232B", size, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTargetEdit != null) {
                    // A down event and then an up event of the delete key, so the field removes
                    // text as it would for a hardware backspace.
                    mTargetEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                    mTargetEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
                }
            }
        }));
        addView(grid);
    }

    private static TextView createKey(Context context, String text, int size, OnClickListener listener) {
        TextView key = new TextView(context);
        key.setText(text);
        key.setTextSize(22);
        key.setGravity(Gravity.CENTER);
        key.setLayoutParams(new GridLayout.LayoutParams(new android.view.ViewGroup.LayoutParams(size, size)));
        key.setOnClickListener(listener);
        return key;
    }

    public void setTargetEdit(EditText edit) {
        mTargetEdit = edit;
    }

    private void input(String emoji) {
        if (mTargetEdit == null)
            return;
        Editable editable = mTargetEdit.getText();
        if (editable == null)
            return;
        if (mLimitNumInput) {
            int max = MyTextUtils.getInputLength(mTargetEdit);
            // A limit of 0 or less counts as no limit. For example, with max 10 and 9 chars
            // already typed, a two-char emoji makes 11, so it is dropped.
            if (max > 0 && editable.length() + emoji.length() > max)
                return;
        }
        // getSelectionStart and getSelectionEnd give -1 when there is no selection, which is
        // clamped to 0. min and max put a backwards selection in order, and replace overwrites any
        // selected text.
        int start = Math.max(mTargetEdit.getSelectionStart(), 0);
        int end = Math.max(mTargetEdit.getSelectionEnd(), 0);
        editable.replace(Math.min(start, end), Math.max(start, end), emoji);
    }
}
