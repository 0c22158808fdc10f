/*
 * Comparators for grade and class names. They rank by the first character's grade index, then by
 * the digits in the name, with empty strings first. compareGradeName and compareGradeClassName use
 * compareNoEmpty for empties, getGradeCompareIndex for the rank, and a default-locale Collator to
 * order different first characters of equal rank. compareGradeClassName falls back to
 * ComparatorUtils.compareUserName when neither name splits into three non-empty parts. getInstance
 * builds a new object on every call.
 */
package garneRio.EduYunClient.util;

import android.content.Context;
import android.text.TextUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class ClassNameSortUtils {
	private final Collator collator = Collator.getInstance(Locale.getDefault());
	/**
	 * Matches any non-digit, so splitting keeps digit runs and empty strings, e.g. "3年级12班" gives
	 * [3, "", "", 12].
	 */
	private final Pattern patternUnnum = Pattern.compile("[^0-9]");
	private final Pattern patternNum = Pattern.compile("");
    private Context mContext;

	public static ClassNameSortUtils getInstance(Context mContext) {
		return new ClassNameSortUtils(mContext);
	}

    private ClassNameSortUtils(Context context) {
        mContext=context.getApplicationContext();
    }

	// 年级名称排序，不含班数字
	public int compareGradeName(String o1, String o2) {
        // compareNoEmpty returns 2 for two empty strings, which means equal here; -1 or 1 puts the
        // empty one first.
        int emptyResult = compareNoEmpty(o1, o2);
        if (emptyResult != 0) {
            if (emptyResult == 2)
                return 0;
            else
                return emptyResult;
        }

        char ch_1 = o1.charAt(0);
        int index_1 = getGradeCompareIndex(mContext,ch_1);

        char ch_2 = o2.charAt(0);
        int index_2 = getGradeCompareIndex(mContext,ch_2);
        // With the same rank and the same first character, all digits are compared as one number,
        // e.g. "高2" vs "高10" gives 2 − 10 = −8. Different first characters of equal rank fall to
        // collation.
        if (index_1 == index_2) {
            if (ch_1 == ch_2) {
                return getNumber(o1) - getNumber(o2);
            } else {
                String cn_1=String.valueOf(ch_1);
                String cn_2=String.valueOf(ch_2);
                return collator.compare(cn_1, cn_2);
            }
        } else
            return index_1 - index_2;//根据小幼中高进行排序
    }

    /**
     * Same rank logic as compareGradeName, but identical first characters compare equal, leaving
     * the numbers to compareGradeClassName.
     */
    private int compareGradeFlagStr(String o1, String o2) {
        int emptyResult = compareNoEmpty(o1, o2);
        if (emptyResult != 0) {
            if (emptyResult == 2)
                return 0;
            else
                return emptyResult;
        }

        char ch_1 = o1.charAt(0);
        int index_1 = getGradeCompareIndex(mContext,ch_1);

        char ch_2 = o2.charAt(0);
        int index_2 = getGradeCompareIndex(mContext,ch_2);
        if (index_1 == index_2) {
            if (ch_1 == ch_2) {
                return 0;
            } else {
                String cn_1=String.valueOf(ch_1);
                String cn_2=String.valueOf(ch_2);
                return collator.compare(cn_1, cn_2);
            }
        } else
            return index_1 - index_2;//根据小幼中高进行排序
    }

    // 根据年级名称首字取排序序号
    private static int getGradeCompareIndex(Context context,char ch_1) {
        // Returns 0 for every character when the locale's country differs from the checked value,
        // so all grades tie on rank. Otherwise 幼 is 0, 小, 初, 高 and 职 are 1 to 4, 其 is 99, and any
        // other character is 98.
        String country = context.getResources().getConfiguration().locale.getCountry();
        if (!"".equalsIgnoreCase(country)) {
            return 0;
        }
        switch (ch_1) {
            case'小':return 1;
            case'初':return 2;
            case'高':return 3;
            case'职':return 4;
            case'幼':return 0;
            case'其':return 99;
            default:return 98;
        }
    }

	/**
	 * 班名称按照数字排序
	 */
	public int compareClassName(String o1, String o2) {
		// Compares the joined digits, e.g. "2班" vs "10班" gives 2 − 10 = −8; a name with no digits
		// counts as 0.
		int result = getNumber(o1) - getNumber(o2);//返回差值
		return result;
	}

	/**
	 * 带班数字的年级班排序， 一年级1，一年级2.... 一年级10 一年级20 二年级1，二年级2 二年第10..
	 */
	public int compareGradeClassName(String o1, String o2) {
		int emptyResult = compareNoEmpty(o1, o2);
		if (emptyResult != 0) {
            if (emptyResult == 2)
                return 0;
            else
			    return emptyResult;
		}

        List<String> gradeList1=getValidStrings(splitStringWithNum(o1));
        List<String> gradeList2=getValidStrings(splitStringWithNum(o2));
        // A well-formed name splits into exactly three non-empty parts, and the first part's
        // leading character gives the grade rank.
        if (gradeList1.size() == 3 && gradeList2.size() == 3) {
            int flagResult=compareGradeFlagStr(gradeList1.get(0),gradeList2.get(0));
            if (flagResult == 0) {
                //年级标志相等，比较名称中的数字
                List<Integer> classList1=getValidNums(splitNumString(o1));
                List<Integer> classList2=getValidNums(splitNumString(o2));
                if (classList1.size() == 2 && classList2.size() == 2) {
                    int gradeFlag1 = classList1.get(0).intValue();
                    int gradeFlag2 = classList2.get(0).intValue();
                    if (gradeFlag1 == gradeFlag2) {//年级标志相等，然后比较班级数字
                        return classList1.get(1) - classList2.get(1);
                    } else {
                        return gradeFlag1-gradeFlag2;
                    }
                } else if (classList1.size() == 2) {//优先数字较多的排前
                    return -1;
                } else {
                    return classList2.size() == 2 ? 1 : 0;
                }
            } else {
                return flagResult;
            }
        } else if(gradeList1.size() == 3){//优先名字规范的排前
            return -1;
        } else if (gradeList2.size() == 3) {
            return 1;
        } else {
            //都是不规范的，使用普通的排序方式
            return ComparatorUtils.compareUserName(o1,o2);
        }

	}

	private List<String> getValidStrings(String[] array) {
        List<String> result=new ArrayList<>();
        if (array != null) {
            for (String tmp : array) {
                if (!TextUtils.isEmpty(tmp))
                    result.add(tmp);
            }
        }
        return result;
    }

    /**
     * A run that fails to parse or equals zero stays 0 and is dropped, so a value of 0 is never
     * returned in the list.
     */
    private List<Integer> getValidNums(String[] array) {
        List<Integer> result=new ArrayList<>();
        if (array != null) {
            for (String tmp : array) {
                if (!TextUtils.isEmpty(tmp)) {
                    int value=0;
                    try {
                        value=Integer.parseInt(tmp);
                    } catch (Exception e) {}
                    if (value != 0)
                        result.add(value);
                }
            }
        }
        return result;
    }

	private String[] splitNumString(String gradeClassName) {
		return patternUnnum.split(gradeClassName);
	}

    private String[] splitStringWithNum(String gradeClassName) {
        return patternNum.split(gradeClassName);
    }

	/**
	 * Strips every non-digit and parses the rest, so "3年级12班" yields 312, not 12.
	 */
	private int getNumber(String str) {
		if (TextUtils.isEmpty(str))
			return 0;
		str = patternUnnum.matcher(str).replaceAll("").trim();
		return TextUtils.isEmpty(str) ? 0 : Integer.parseInt(str);
	}
	
	/**
	 * Returns 2 when both are empty, which callers turn into 0; -1 or 1 puts the empty argument
	 * first; 0 means both are present and comparison goes on.
	 */
	private static int compareNoEmpty(String o1, String o2) {
        if (TextUtils.isEmpty(o1)) {
            if (TextUtils.isEmpty(o2))
                return 2;
            else
                return -1;
        } else if (TextUtils.isEmpty(o2))
            return 1;
        else
            return 0;
    }
}
