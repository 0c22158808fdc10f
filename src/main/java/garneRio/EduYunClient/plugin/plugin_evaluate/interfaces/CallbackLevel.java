package garneRio.EduYunClient.plugin.plugin_evaluate.interfaces;

/**
 * A level picked in a list: its name and id.
 */
public interface CallbackLevel {
    void callbackLevel(String str, int level_id);
}
