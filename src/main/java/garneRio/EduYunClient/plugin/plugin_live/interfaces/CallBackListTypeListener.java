package garneRio.EduYunClient.plugin.plugin_live.interfaces;

import java.util.List;

/**
 * Hands back a list picked in a dialog together with the kind of the list (2 = learning phase).
 */
public interface CallBackListTypeListener<T> {
    void callBack(List<T> list, int type);
}
