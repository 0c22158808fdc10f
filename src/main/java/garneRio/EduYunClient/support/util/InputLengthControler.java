/*
 * Caps an EditText at max characters and keeps an optional counter view showing the current length
 * against the cap.
 */
package garneRio.EduYunClient.support.util;

import android.text.Editable;
import android.text.InputFilter;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Locale;

import garneRio.EduYunClient.support.inf.MTextWatcher;

/**
 * Limits a text field to max characters and shows "typed/max" in a counter view.
 */
public class InputLengthControler {

    public static void config(EditText editText, final int max, final TextView counter) {
        // setFilters replaces any filters the field already had.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
        if (counter != null)
            counter.setText(String.format(Locale.getDefault(), "%d/%d", editText.length(), max));
        // The counter is refreshed after every change; a null counter leaves only the limit.
        editText.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (counter != null)
                    counter.setText(String.format(Locale.getDefault(), "%d/%d", s.length(), max));
            }
        });
    }
}
