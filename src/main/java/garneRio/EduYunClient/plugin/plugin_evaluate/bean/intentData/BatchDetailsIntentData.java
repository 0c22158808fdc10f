/*
 * Serializable pair holding a province id and a category type id.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.bean.intentData;

import java.io.Serializable;

public class BatchDetailsIntentData implements Serializable {
    public int province_id;
    public long type_id;//类别(文科)
}
