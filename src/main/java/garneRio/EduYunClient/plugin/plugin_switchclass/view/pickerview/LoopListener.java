package garneRio.EduYunClient.plugin.plugin_switchclass.view.pickerview;

/**
 * Told the index of the entry the wheel settles on.
 */
public interface LoopListener {
    void onItemSelect(int item);
}
