package garneRio.EduYunClient.plugin.plugin_switchclass.bean.intentData;

import java.io.Serializable;

/**
 * Hands a picker the id of the entry that is already chosen, so it can mark that row.
 */
public class SelectIdIntentData implements Serializable {
    public int mSelectId;

    public SelectIdIntentData(int selectId) {
        mSelectId = selectId;
    }
}
