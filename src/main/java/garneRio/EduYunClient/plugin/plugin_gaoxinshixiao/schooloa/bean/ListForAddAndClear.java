/*
 * Clears a list in place; a null list is ignored.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean;

import java.util.List;

public class ListForAddAndClear {

    public static<V> void clearList(List<V> list) {
        if (list != null)
            list.clear();
    }
}
