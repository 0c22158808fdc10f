/*
 * Serializable holder for a device's imei, sos, center and viberate values, matching the
 * same-named DeviceEntity fields.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.entity.intentdata;

import java.io.Serializable;

public class PhoneNumberIntentData implements Serializable {
    public String imei;
    public String sos1;
    public String sos2;
    public String sos3;
    public String sos_count;
    public String center_count;
    public String center;
    public int viberate;
}
