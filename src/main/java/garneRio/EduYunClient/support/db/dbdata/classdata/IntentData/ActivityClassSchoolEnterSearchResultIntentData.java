/*
 * Serializable holder for class and school ids, the school's name and address, and a list of
 * strings.
 */
package garneRio.EduYunClient.support.db.dbdata.classdata.IntentData;

import java.io.Serializable;
import java.util.List;

public class ActivityClassSchoolEnterSearchResultIntentData implements
		Serializable {
	public int classID;
	public int schoolID;
	public String schoolName;
	public String schoolAddr;
	public List<String> schoolOwnerBeans;
}
