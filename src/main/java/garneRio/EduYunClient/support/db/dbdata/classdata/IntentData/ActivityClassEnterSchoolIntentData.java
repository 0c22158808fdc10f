/*
 * Serializable holder for a single class id and nothing more.
 */
package garneRio.EduYunClient.support.db.dbdata.classdata.IntentData;

import java.io.Serializable;

public class ActivityClassEnterSchoolIntentData implements Serializable {
	/**
	 * 班级id
	 */
	public int classID;
}
