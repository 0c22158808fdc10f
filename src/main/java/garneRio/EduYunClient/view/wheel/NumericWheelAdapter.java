/*
 * Serves the integers minValue through maxValue as wheel items. Item index i shows minValue + i,
 * formatted with format when given, or plain otherwise. For 1..12 with "%02d", index 0 reads "01".
 */
package garneRio.EduYunClient.view.wheel;

import android.content.Context;

import java.util.Locale;

/**
 * The numbers minValue..maxValue as wheel items, each written with format (String.format) when
 * one is given.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

    private final int minValue;
    private final int maxValue;
    private final String format;

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, null);
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        super(context);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    @Override
    public int getItemsCount() {
        // Range size including both ends. For 1..12 it is 12; if maxValue is below minValue it is
        // 0, not negative.
        return Math.max(0, maxValue - minValue + 1);
    }

    @Override
    protected CharSequence getItemText(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        int value = minValue + index;
        // format is applied with the default locale and must accept one int argument.
        return format != null ? String.format(Locale.getDefault(), format, value) : Integer.toString(value);
    }
}
