package garneRio.EduYunClient.plugin.plugin_securitymap;

import java.io.Serializable;

/**
 * The point whose street panorama PanoramaActivity shows, passed as the "IntentData" extra.
 */
public class ActivityPanoramaIntentData implements Serializable {
    private static final long serialVersionUID = 1L;

    public double lat;
    public double lon;
}
