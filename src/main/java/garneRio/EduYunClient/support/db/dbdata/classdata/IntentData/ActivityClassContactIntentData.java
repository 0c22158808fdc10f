/*
 * Serializable holder for a friend id, a class id, two boolean mode flags and a list of selected
 * id strings.
 */
package garneRio.EduYunClient.support.db.dbdata.classdata.IntentData;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 班级通讯录传递参数model
 *
 */
public class ActivityClassContactIntentData implements Serializable {
    public long friend_id;
    public long class_id;
    public boolean forGrowth;
    public boolean forMall;
    public ArrayList<String> selectedId;
}
