package garneRio.EduYunClient.util;

/**
 * Pinyin of Chinese names, for sorting and indexing lists by letter: whole pinyin (through the
 * system's Han-Latin transliteration where there is one), and the upper-case initial of a name.
 */
public class PinyinUtils {

    /**
     * GB2312 puts its first-level characters in pinyin order: the code where each initial's
     * characters start, and the end of that level.
     */
    private static final int[] GB_BOUNDARIES = {0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE,
            0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4,
            0xD1B9, 0xD4D1, 0xD7FA};
    private static final String LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";
    private static Object sTransliterator;
    private static boolean sTransliteratorTried;

    /** A CJK unified ideograph. */
    public static boolean isChineseChar(char c) {
        return c >= 0x4E00 && c <= 0x9FA5;
    }

    /** The upper-case pinyin initial of c (or c itself for a Latin letter), 0 when it has none. */
    private static char initialOf(char c) {
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
            return Character.toUpperCase(c);
        }
        if (!isChineseChar(c)) {
            return 0;
        }
        try {
            byte[] gb = String.valueOf(c).getBytes("GB2312");
            if (gb.length == 2) {
                int code = ((gb[0] & 0xFF) << 8) | (gb[1] & 0xFF);
                for (int i = 0; i < LETTERS.length(); i++) {
                    if (code >= GB_BOUNDARIES[i] && code < GB_BOUNDARIES[i + 1]) {
                        return LETTERS.charAt(i);
                    }
                }
            }
        } catch (Exception e) {
            // no GB2312 encoder: try the transliteration below
        }
        // a less common character: its transliterated pinyin
        String latin = transliterate(String.valueOf(c));
        if (latin != null && latin.length() > 0) {
            char first = Character.toUpperCase(latin.charAt(0));
            if (first >= 'A' && first <= 'Z') {
                return first;
            }
        }
        return 0;
    }

    /** The initial of a name's first character, or null when it has none. */
    public static Character getFirstUppChar(String name) {
        if (name == null || name.length() == 0) {
            return null;
        }
        char c = initialOf(name.trim().isEmpty() ? name.charAt(0) : name.trim().charAt(0));
        return c == 0 ? null : c;
    }

    /** The initial of a name's first character, '#' when it has none (or there is no name). */
    public static char getUppFirstHanyuPingyin(String name) {
        Character c = getFirstUppChar(name);
        return c == null ? '#' : c;
    }

    /**
     * The name in pinyin, syllables run together ("张三" gives "zhangsan"); characters without
     * pinyin stay as they are.
     */
    public static String getPinyin(String name) {
        if (name == null) {
            return "";
        }
        String latin = transliterate(name);
        if (latin != null) {
            return latin.replace(" ", "");
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            char initial = isChineseChar(c) ? initialOf(c) : 0;
            sb.append(initial != 0 ? Character.toLowerCase(initial) : c);
        }
        return sb.toString();
    }

    private static synchronized String transliterate(String text) {
        try {
            if (!sTransliteratorTried) {
                sTransliteratorTried = true;
                sTransliterator = android.icu.text.Transliterator.getInstance("Han-Latin; Latin-ASCII");
            }
            if (sTransliterator != null) {
                return ((android.icu.text.Transliterator) sTransliterator).transliterate(text);
            }
        } catch (Throwable e) {
            sTransliterator = null;
        }
        return null;
    }
}
