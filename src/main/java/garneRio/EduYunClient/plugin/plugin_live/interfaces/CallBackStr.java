package garneRio.EduYunClient.plugin.plugin_live.interfaces;

/**
 * Hands back the text of the item picked in a popup list.
 */
public interface CallBackStr {
    void callBack(String str);
}
