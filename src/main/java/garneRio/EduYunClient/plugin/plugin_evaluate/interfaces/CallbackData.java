package garneRio.EduYunClient.plugin.plugin_evaluate.interfaces;

/**
 * A major picked in the two-column list: either a subclass (both positions and ids) or a whole
 * class (its position and id).
 */
public interface CallbackData {
    void callBack(String str, int selectId_1, int selectId_2, long major_p_id, long major_s_id);

    void callBack(String str, int selectId_1, long major_p_id);
}
