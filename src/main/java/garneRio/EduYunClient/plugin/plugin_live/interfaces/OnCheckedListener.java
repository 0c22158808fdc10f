package garneRio.EduYunClient.plugin.plugin_live.interfaces;

/**
 * Told when a check box (such as the agreement box) changes state.
 */
public interface OnCheckedListener {
    void onChecked(boolean isChecked);
}
