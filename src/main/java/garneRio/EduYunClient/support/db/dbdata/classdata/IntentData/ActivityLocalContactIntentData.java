/*
 * Serializable holder for a name, group type and class id.
 */
package garneRio.EduYunClient.support.db.dbdata.classdata.IntentData;

import java.io.Serializable;

public class ActivityLocalContactIntentData implements Serializable {
	public String name;
	public int groupType;
	public int classId;
}
