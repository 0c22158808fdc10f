/*
 * Serializable holder for a class id, class type and child ids.
 */
package garneRio.EduYunClient.support.db.dbdata.classdata.IntentData;

import java.io.Serializable;

public class ActivityClassUserEnterApplyIntentData implements Serializable {
	public int classID;
	public int class_type;
	public String childIDs;
}
