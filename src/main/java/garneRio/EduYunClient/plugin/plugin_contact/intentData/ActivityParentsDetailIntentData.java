/*
 * Serializable bundle of a school id, class id and class name, so it can travel as an Intent
 * extra.
 */
package garneRio.EduYunClient.plugin.plugin_contact.intentData;

import java.io.Serializable;

public class ActivityParentsDetailIntentData implements Serializable {
    public int school_id;
    public int class_id;
    public String class_name;
}
