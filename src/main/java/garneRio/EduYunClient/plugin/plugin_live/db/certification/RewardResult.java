/*
 * Describes one reward audit record for the RewardResult table. Each public field is bound by
 * @db_column to a same-named column that RewardDBImpl reads back.
 */
package garneRio.EduYunClient.plugin.plugin_live.db.certification;

import java.io.Serializable;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_table;

@db_table(name="RewardResult")
public class RewardResult implements Serializable {
    @db_column(name="audit_status")
    public int audit_status;

    @db_column(name="audit_time")
    public String audit_time;

    @db_column(name="desc")
    public String desc;

    @db_column(name="failure_reason")
    public String failure_reason;

    @db_column(name="pic")
    public String pic;
}
