package garneRio.EduYunClient.plugin.plugin_switchclass.bean.intentData;

import java.io.Serializable;

/**
 * Hands the subject picker the chosen subject id and, optionally, a title.
 */
public class SelectSubjectIntentData implements Serializable {
    public int mSelectId;
    public String mTitle;

    public SelectSubjectIntentData(int selectId) {
        mSelectId = selectId;
    }
}
