package garneRio.EduYunClient.util;

import org.json.JSONArray;

import java.util.Collection;
import java.util.Map;

/**
 * Null-safe emptiness checks for the lists, arrays and maps that the screens read from the server.
 */
public class ListUtil {

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(JSONArray array) {
        return array == null || array.length() == 0;
    }
}
