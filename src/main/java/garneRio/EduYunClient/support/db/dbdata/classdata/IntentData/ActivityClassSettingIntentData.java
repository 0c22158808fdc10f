/*
 * Serializable holder for a page identity, class id, user identity type and group type.
 */
package garneRio.EduYunClient.support.db.dbdata.classdata.IntentData;

import java.io.Serializable;

public class ActivityClassSettingIntentData implements Serializable {
	
	public int pageIdentity;
	public int classID;
	/**
	 * 用户身份
	 */
	public int identityType;
	public int groupType;
}
