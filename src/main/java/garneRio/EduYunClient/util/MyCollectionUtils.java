/*
 * Converts between comma-separated strings and collections. parseStirngParam splits text on commas
 * into a caller's collection and drops empty pieces, and the list, int and long variants build on
 * it. getStringParam joins strings back together with commas. The int and long parsers share the
 * static TEMP_STRING_LIST as scratch space, which each call clears and refills before converting,
 * and pieces that fail to parse are skipped with a printed stack trace.
 */
package garneRio.EduYunClient.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MyCollectionUtils {

    private static final List<String> TEMP_STRING_LIST = new ArrayList<>();

    /**
     * 按逗号截取，
     * @param stringCollection 将字符串参数加入集合中，去除空的字符串，
     * @param param
     */
    public static void parseStirngParam(Collection<String> stringCollection, String param){
        // Clearing first means the collection holds only this call's pieces, and a null or empty
        // param leaves it empty. Example: "a,,b," gives [a, b], and spaces are kept, so " a" stays
        // as " a".
        stringCollection.clear();
        if(!TextUtils.isEmpty(param)) {
            String[] s = param.split(",");
            String ts;
            for (String str : s) {
                ts = str;
                if (!TextUtils.isEmpty(ts)) {
                    stringCollection.add(ts);
                }
            }
        }
    }

    public static List<String> parseParamToList(String param){
        ArrayList<String> list = new ArrayList<>();
        parseStirngParam(list, param);
        return list;
    }

    public static void parseParamToIntCollection(String param, Collection<Integer> intCollection){
        intCollection.clear();
        // TEMP_STRING_LIST is refilled here, replacing whatever an earlier call left in it.
        // Example: "1,x,3" yields [1, 3], and " 2" is skipped too because parseInt does not trim.
        parseStirngParam(TEMP_STRING_LIST,param);
        for(String str : TEMP_STRING_LIST){
            try{
                int i = Integer.parseInt(str);
                intCollection.add(i);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void parseParamToLongCollection(String param, Collection<Long> longCollection){
        longCollection.clear();
        parseStirngParam(TEMP_STRING_LIST, param);
        for(String str : TEMP_STRING_LIST){
            try{
                long i = Long.parseLong(str);
                longCollection.add(i);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static List<Integer> parseParamToIntList(String param){
        ArrayList<Integer> list = new ArrayList<>();
        parseParamToIntCollection(param,list);
        return list;
    }

    /**
     * 将集合转为字符串
     * @param collection
     * @return
     */
    public static String getStringParam(Collection<String> collection){
        if(collection.size() >0) {
            StringBuilder builder = new StringBuilder();
            for (String s : collection) {
                builder.append(s);
                builder.append(',');
            }
            // Drops the comma added after the last element, so ["a","b"] gives "a,b".
            builder.deleteCharAt(builder.length() - 1);
            return builder.toString();
        }
        return "";
    }

    public static String getStringParam(Collection<String> collection, int maxSize){
        if(collection.size() >0) {
            StringBuilder builder = new StringBuilder();
            int i = 0;
            for (String s : collection) {
                builder.append(s);
                builder.append(',');
                // The count is checked after appending, so ["a","b","c"] with maxSize 2 gives
                // "a,b", and a maxSize of 0 or less still keeps the first element.
                if(++i >= maxSize){
                    break;
                }
            }
            builder.deleteCharAt(builder.length() - 1);
            return builder.toString();
        }
        return "";
    }
}
