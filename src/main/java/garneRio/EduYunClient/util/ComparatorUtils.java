/*
 * Name comparators that put non-Chinese characters before Chinese ones and order each group with a
 * Chinese-locale Collator, one character at a time. comparePersonDataUserName first groups people
 * by the upper-case pinyin initial of their real name, with '#' last, and uses compareUserName
 * only within one initial.
 */
package garneRio.EduYunClient.util;

import android.text.TextUtils;

import java.text.Collator;
import java.util.Locale;

import garneRio.EduYunClient.support.db.dbdata.person.PersonData;

public class ComparatorUtils {
    private static final Collator collator_china = Collator.getInstance(Locale.CHINA);

    public static int comparePersonDataUserName(PersonData o1, PersonData o2) {
        char o1index = o1.getRealNameFirstUpperPingyin();
        char o2index = o2.getRealNameFirstUpperPingyin();
        if (o1index == o2index) {
            return ComparatorUtils.compareUserName(o1.getRealName(), o2.getRealName());
        } else if (o1index == '#') {//非英文字母在最后
            return 1;
        } else if (o2index == '#') {
            return -1;
        } else {
            // Different letter initials compare by character code, so 'A' sorts before 'B'.
            return String.valueOf(o1index).compareTo(String.valueOf(o2index));
        }
    }

    /**
     * 进行用户姓名排序
     */
    public static int compareUserName(String name1, String name2) {
        // Empty names sort first, and two empty names are equal.
        if (TextUtils.isEmpty(name1)) {
            if (TextUtils.isEmpty(name2))
                return 0;
            else
                return -1;//o2 greater
        } else if (TextUtils.isEmpty(name2))
            return 1;//o2 lower
        else {
            return _compareUserName(name1, name2);
        }
    }

    private static int _compareUserName(String name1, String name2) {
        // Compares position by position up to the shorter length; if all those match, the shorter
        // name sorts first, e.g. "张" before "张三".
        int o1Length = name1.length();
        int o2Length = name2.length();
        int length = Math.min(o1Length, o2Length);
        for (int i = 0; i < length; i++) {
            char iCh1 = name1.charAt(i);
            char iCh2 = name2.charAt(i);
            int compare = compareUserNameChar(iCh1, iCh2);
            if (compare != 0)
                return compare;
        }
        return o1Length - o2Length;
    }

    private static int compareUserNameChar(char iCh1, char iCh2) {
        // A Chinese character always sorts after a non-Chinese one, so 'A' vs '张' gives -1.
        if (PinyinUtils.isChineseChar(iCh1)) {
            if (PinyinUtils.isChineseChar(iCh2)) {
                return collator_china.compare(String.valueOf(iCh1), String.valueOf(iCh2));
            } else {
                return 1;//1 表示中文在后面
            }
        } else {//非中文排在前面
            if (PinyinUtils.isChineseChar(iCh2)) {
                return -1;
            } else {
                return collator_china.compare(String.valueOf(iCh1), String.valueOf(iCh2));
            }
        }
    }
}
