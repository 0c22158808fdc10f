package garneRio.EduYunClient.plugin.plugin_homeschool.school_activity;

import java.io.Serializable;

import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.entity.ActivityQueryRows;

/**
 * Which activity the detail screen opens, whether the user sent it ("send") or got it ("get"),
 * and whether the user may publish.
 */
public class SchoolActivitiesDetailsIntent implements Serializable {
    public long id;
    public String message_type_name;
    public int has_publish_power;

    public SchoolActivitiesDetailsIntent() {
    }

    public SchoolActivitiesDetailsIntent(ActivityQueryRows rows) {
        id = rows.id;
        message_type_name = rows.message_type_name;
        has_publish_power = rows.has_publish_power;
    }
}
