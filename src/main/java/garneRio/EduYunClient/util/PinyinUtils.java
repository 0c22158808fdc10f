package garneRio.EduYunClient.util;

import java.text.Collator;
import java.util.Locale;

/**
 * Pinyin of Chinese names, for sorting and indexing lists by letter: whole pinyin (through the
 * system's Han-Latin transliteration where there is one), and the upper-case initial of a name.
 */
public class PinyinUtils {

    /** The first character of each initial in pinyin order (no I, U or V start a syllable). */
    private static final String BOUNDARIES = "阿八嚓哒妸发旮哈讥咔垃妈拏噢妑七呥仨他屲夕丫帀";
    private static final String LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";
    private static final Collator COLLATOR = Collator.getInstance(Locale.CHINA);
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
        String s = String.valueOf(c);
        for (int i = BOUNDARIES.length() - 1; i >= 0; i--) {
            if (COLLATOR.compare(s, String.valueOf(BOUNDARIES.charAt(i))) >= 0) {
                return LETTERS.charAt(i);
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
