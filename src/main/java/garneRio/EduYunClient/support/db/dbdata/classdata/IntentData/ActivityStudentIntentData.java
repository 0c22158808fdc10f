/*
 * Serializable holder for a child's uid and name, a creator id and class id.
 */
package garneRio.EduYunClient.support.db.dbdata.classdata.IntentData;

import java.io.Serializable;

public class ActivityStudentIntentData implements Serializable{
    public long child_uid;
    public long creator_id;
    public int classID;
    public String child_name;
}
