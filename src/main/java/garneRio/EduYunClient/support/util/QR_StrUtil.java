package garneRio.EduYunClient.support.util;

import android.content.Context;
import android.text.TextUtils;

/**
 * The texts of the app's QR codes: "class_" and a class id, "group_" and a group id, "person_"
 * and a uid, "school_id=" and a school id.
 */
public class QR_StrUtil {
    private static final String CLASS = "class_";
    private static final String GROUP = "group_";
    private static final String PERSON = "person_";

    public static String getClassQrStr(Context context, int classId) {
        return CLASS + classId;
    }

    public static String getGroupQrStr(Context context, int groupId) {
        return GROUP + groupId;
    }

    public static String getPersionQrStr(Context context, long uid) {
        return PERSON + uid;
    }

    /** True when text starts with prefix. */
    public static boolean isMatching(String text, String prefix) {
        return text != null && prefix != null && text.startsWith(prefix);
    }

    private static boolean isNumberAfter(String text, String prefix) {
        return isMatching(text, prefix) && text.substring(prefix.length()).trim().matches("\\d+");
    }

    public static boolean isClass(String text) {
        return isNumberAfter(text, CLASS);
    }

    public static boolean isGroup(String text) {
        return isNumberAfter(text, GROUP);
    }

    public static boolean isPersion(String text) {
        return isNumberAfter(text, PERSON);
    }

    public static int decodeClassQrStr(String text) {
        return (int) decodeQrStrNumber(text, CLASS);
    }

    public static int decodeGroupQrStr(String text) {
        return (int) decodeQrStrNumber(text, GROUP);
    }

    public static long decodePersionQrStr(String text) {
        return decodeQrStrNumber(text, PERSON);
    }

    /** The number that follows key in text, 0 when there is none. */
    public static long decodeQrStrNumber(String text, String key) {
        if (TextUtils.isEmpty(text) || key == null)
            return 0;
        int i = text.indexOf(key);
        if (i < 0)
            return 0;
        return leadingNumber(text.substring(i + key.length()));
    }

    /** The number at the end of text (after its last '_' or '='), 0 when there is none. */
    public static long getNumber(String text) {
        if (TextUtils.isEmpty(text))
            return 0;
        int i = Math.max(text.lastIndexOf('_'), text.lastIndexOf('='));
        return leadingNumber(text.substring(i + 1));
    }

    private static long leadingNumber(String s) {
        int end = 0;
        while (end < s.length() && Character.isDigit(s.charAt(end)))
            end++;
        if (end == 0)
            return 0;
        try {
            return Long.parseLong(s.substring(0, end));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
