package garneRio.EduYunClient.util;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.bean.ShowNameInterface;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.OnCommonSelectCallBackExListener;

/**
 * Text helpers shared by the screens: input filters for edit fields (length, decimals, emoji,
 * blanks, line breaks), and the small texts built from counts (select all, read statistics,
 * gender, temperature).
 */
public class MyTextUtils {

    /** Appends filter to the filters that textView already has. */
    public static void addInputFilter(TextView textView, InputFilter filter) {
        if (textView == null || filter == null) {
            return;
        }
        InputFilter[] old = textView.getFilters();
        List<InputFilter> filters = new ArrayList<>(old == null ? new ArrayList<InputFilter>() : Arrays.asList(old));
        filters.add(filter);
        textView.setFilters(filters.toArray(new InputFilter[0]));
    }

    /** Caps the input at maxLength characters, replacing any earlier length cap and keeping the other filters. */
    public static void setInputLength(TextView textView, int maxLength) {
        if (textView == null) {
            return;
        }
        List<InputFilter> filters = new ArrayList<>();
        InputFilter[] old = textView.getFilters();
        if (old != null) {
            for (InputFilter f : old) {
                if (!(f instanceof InputFilter.LengthFilter)) {
                    filters.add(f);
                }
            }
        }
        if (maxLength > 0) {
            filters.add(new InputFilter.LengthFilter(maxLength));
        }
        textView.setFilters(filters.toArray(new InputFilter[0]));
    }

    /** Caps the input at maxLength characters and cuts text already longer than that. */
    public static void ensureInputLength(TextView textView, int maxLength) {
        if (textView == null) {
            return;
        }
        setInputLength(textView, maxLength);
        CharSequence text = textView.getText();
        if (maxLength > 0 && text != null && text.length() > maxLength) {
            textView.setText(text.subSequence(0, maxLength));
        }
    }

    /** The length cap set on textView, or -1 when it has none. */
    public static int getInputLength(TextView textView) {
        if (textView != null && textView.getFilters() != null) {
            for (InputFilter f : textView.getFilters()) {
                if (f instanceof InputFilter.LengthFilter) {
                    return ((InputFilter.LengthFilter) f).getMax();
                }
            }
        }
        return -1;
    }

    /** Allows at most count digits after the decimal point. */
    public static void setDecimalCount(TextView textView, final int count) {
        addInputFilter(textView, new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
                        + dest.subSequence(dend, dest.length());
                int dot = result.indexOf('.');
                if (dot >= 0 && (count <= 0 || result.length() - dot - 1 > count)) {
                    return "";
                }
                return null;
            }
        });
    }

    /** Removes emoji (characters outside the basic plane and pictographic symbols) as they are typed. */
    public static void wipe_Emoji(TextView textView) {
        addInputFilter(textView, new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder sb = null;
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if (isEmojiChar(c)) {
                        if (sb == null) {
                            sb = new StringBuilder(source.subSequence(start, i));
                        }
                    } else if (sb != null) {
                        sb.append(c);
                    }
                }
                return sb == null ? null : sb.toString();
            }
        });
    }

    private static boolean isEmojiChar(char c) {
        return Character.isSurrogate(c)
                || (c >= 0x2600 && c <= 0x27BF)
                || (c >= 0x2B00 && c <= 0x2BFF)
                || c == 0xFE0F || c == 0x200D || c == 0x20E3;
    }

    /** Removes blanks as they are typed. */
    public static void wipe_Space(TextView textView) {
        addInputFilter(textView, new RemoveFilter(" \t\u3000"));
    }

    /** Removes line breaks as they are typed. */
    public static void wipe_NewlineSign(TextView textView) {
        addInputFilter(textView, new RemoveFilter("\r\n"));
    }

    private static class RemoveFilter implements InputFilter {
        private final String chars;

        RemoveFilter(String chars) {
            this.chars = chars;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder sb = null;
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (chars.indexOf(c) >= 0) {
                    if (sb == null) {
                        sb = new StringBuilder(source.subSequence(start, i));
                    }
                } else if (sb != null) {
                    sb.append(c);
                }
            }
            return sb == null ? null : sb.toString();
        }
    }

    /** Like TextUtils.equals, but null and empty text count as equal. */
    public static boolean equals(CharSequence a, CharSequence b) {
        return TextUtils.equals(a == null ? "" : a, b == null ? "" : b);
    }

    /** The text of a "select all" row: select all, or cancel when everything is selected. */
    public static String getSelectAllString(Context context, boolean allSelect) {
        return allSelect ? "取消全选" : "全选";
    }

    /** "selected/total", as shown beside a group of a selection list. */
    public static String getSelectSizeText(int selectCount, int total) {
        return selectCount + "/" + total;
    }

    /** The name an item shows in a selection list: the listener's, the item's show name, or its own text. */
    public static <T> String getShowName(T data, Object listener) {
        if (listener instanceof OnCommonSelectCallBackExListener) {
            @SuppressWarnings("unchecked")
            OnCommonSelectCallBackExListener<T> ex = (OnCommonSelectCallBackExListener<T>) listener;
            return ex.getShowName(data);
        }
        if (data instanceof ShowNameInterface) {
            return ((ShowNameInterface) data).getShowName();
        }
        return data == null ? "" : data.toString();
    }

    /** A body temperature with one decimal and the degree sign; no value gives "-". */
    public static String getTemperatureString(double value) {
        if (value <= 0) {
            return "-";
        }
        return String.format(Locale.getDefault(), "%.1f℃", value);
    }

    /** "total, read, unread" statistics of a notice, homework or message. */
    public static void setStatisticeReadText(TextView textView, int all, int read, int unread) {
        setStatisticeReadText(textView, all, read, unread, 0);
    }

    /** As above; failed (when above 0) adds the number that could not be reached. */
    public static void setStatisticeReadText(TextView textView, int all, int read, int unread, int failed) {
        if (textView == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("共").append(all).append("人，已读").append(read).append("人，未读").append(unread).append("人");
        if (failed > 0) {
            sb.append("，失败").append(failed).append("人");
        }
        textView.setText(sb);
    }

    /** "total, submitted, not submitted, marked" statistics of a homework. */
    public static void setHomeworkResultText(TextView textView, int all, int did, int didnot, int marked) {
        if (textView == null) {
            return;
        }
        textView.setText("共" + all + "人，已提交" + did + "人，未提交" + didnot + "人，已批改" + marked + "人");
    }

    /** Shows the gender coded 1 man, 0 woman; any other value shows the "gender" label. */
    public static void setTextGender(TextView textView, int gender) {
        if (textView == null) {
            return;
        }
        switch (gender) {
            case 0:
                textView.setText(R.string.str_gender_woman);
                break;
            case 1:
                textView.setText(R.string.str_gender_man);
                break;
            default:
                textView.setText(R.string.str_gender);
                break;
        }
    }

    /**
     * The course choice limits: resId is a text taking (min, max), 0 for the default one.
     */
    public static void setTimeChooseClassCountText(TextView textView, int resId, int min, int max) {
        if (textView == null) {
            return;
        }
        if (resId != 0) {
            textView.setText(textView.getContext().getString(resId, min, max));
        } else if (min == max) {
            textView.setText("请选择" + max + "门课程");
        } else {
            textView.setText("最少选" + min + "门，最多选" + max + "门");
        }
    }

    /** The title bar's right text: "done", with the number of people picked when there are any. */
    public static void setTitleRightFinishPersonCount(BaseTitleActivity activity, int count) {
        if (activity == null) {
            return;
        }
        activity.setTitleRight(count > 0 ? "完成(" + count + ")" : "完成");
    }

    public static void updateSelectAllState(boolean select, View view) {
        updateSelectAllState(select, view, null, true);
    }

    public static void updateSelectAllState(boolean select, View view, View icon) {
        updateSelectAllState(select, view, icon, true);
    }

    public static void updateSelectAllState(boolean select, View view, boolean setChecked) {
        updateSelectAllState(select, view, null, setChecked);
    }

    /**
     * Marks a "select all" control: its views are selected when everything is; a check box is
     * also checked unless setChecked is false (the user just toggled it).
     */
    public static void updateSelectAllState(boolean select, View view, View icon, boolean setChecked) {
        if (view != null) {
            if (view instanceof CompoundButton) {
                if (setChecked && ((CompoundButton) view).isChecked() != select) {
                    ((CompoundButton) view).setChecked(select);
                }
            } else {
                view.setSelected(select);
            }
        }
        if (icon != null) {
            icon.setSelected(select);
        }
    }
}
