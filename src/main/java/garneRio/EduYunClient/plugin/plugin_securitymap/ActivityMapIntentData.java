package garneRio.EduYunClient.plugin.plugin_securitymap;

import java.io.Serializable;

/**
 * Which device the security map selects: its imei and the uid of the child it is bound to.
 */
public class ActivityMapIntentData implements Serializable {
    private static final long serialVersionUID = 1L;

    public String imei;
    public long selectChild_uid;
}
