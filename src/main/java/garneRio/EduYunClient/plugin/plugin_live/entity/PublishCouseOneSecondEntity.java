package garneRio.EduYunClient.plugin.plugin_live.entity;

import java.util.Date;

/**
 * A one-to-one course being published, after step 2: the step-1 choices plus the course name,
 * price per lesson, the daily window (begin/end, only hour and minute count), the lesson length
 * and the break between lessons in minutes.
 */
public class PublishCouseOneSecondEntity extends PublishCouseEntity {
    public String courseName;
    public double coursePrise;
    public Date beginTime, endTime;
    public int classTime;
    public int restTime;

    public PublishCouseOneSecondEntity(PublishCouseEntity couseEntity) {
        super(couseEntity);
    }
}
