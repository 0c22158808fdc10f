/*
 * Serializable carrier for a group choice, passed between screens as the IntentData extra.
 * Equality compares the chosen group ids and member ids but ignores showText.
 */
package garneRio.EduYunClient.plugin.plugin_notice.group;

import java.io.Serializable;
import java.util.HashSet;

public class NoticeSelectGroupIntent implements Serializable {
    /**
     * 分组id，-1代表家长，-2代表老师
     */
    public final HashSet<Integer> groupIds = new HashSet<>();
    /**
     * 选择的用户id
     */
    public final HashSet<Long> childIds = new HashSet<>();
    /**
     * 所有选择的内容
     */
    public String showText;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NoticeSelectGroupIntent)) return false;
        NoticeSelectGroupIntent intentData = (NoticeSelectGroupIntent) o;
        return groupIds.equals(intentData.groupIds) && childIds.equals(intentData.childIds);
    }
}
