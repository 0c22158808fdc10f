/*
 * Serializable holder for the class id, school id and user identity type.
 */
package garneRio.EduYunClient.support.db.dbdata.classdata.IntentData;

import java.io.Serializable;

public class ActivityClassSettingSchoolInfoActivityIntentData implements Serializable {

    public int classID;
    public int schoolID;
    public int identityType;
}
