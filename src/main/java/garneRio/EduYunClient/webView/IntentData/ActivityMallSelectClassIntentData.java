/*
 * Carries the classes already chosen into the class picker, and back out as its result, and
 * answers whether a given class ID is among them.
 */
package garneRio.EduYunClient.webView.IntentData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.webView.mall.Entity.MallClassEntity;

public class ActivityMallSelectClassIntentData implements Serializable {
    public List<MallClassEntity> hasSelected = new ArrayList<>();//已经被选中的班级
    /**
     * Scans hasSelected in order by classID and stops at the first match; a null or empty list
     * gives false.
     */
    public boolean isSelected(Integer id) {
        for (int i = 0; hasSelected != null && i < hasSelected.size(); i++) {
            if (hasSelected.get(i).classID == id) {
                return true;
            }
        }
        return false;
    }
}
