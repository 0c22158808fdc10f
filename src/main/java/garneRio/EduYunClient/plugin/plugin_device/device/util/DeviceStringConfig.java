/*
 * Holds a compile-time switch that decides whether the unbind dialog shows its tip; it is
 * currently off.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.util;

public class DeviceStringConfig {

    /**
     * 解绑设备弹窗，是否显示提示
     */
    public static final boolean CONFIG_UNBIND_DIALOG_TITLE_SHOW = false;

}
