/*
 * Callback interface with one no-argument method for group item selection.
 */
package garneRio.EduYunClient.plugin.plugin_notice.group;

public interface onSelectGroupItemListener {
    void onSelectGroupItem();
}
