package garneRio.EduYunClient.plugin.plugin_growth.db;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

/** One of the user's classes with whether it is chosen for the feed filter and for publishing. */
@db_table(name = "GrowthClassSelect")
public class ClassSelectData {
    @db_primarykey
    @db_column(name = "class_id")
    public int class_id;
    /** Not 0: the feed shows this class's posts when the filter is a part. */
    @db_column(name = "flag_list")
    public int flag_list = 1;
    /** Not 0: a post visible to a part may be seen by this class. */
    @db_column(name = "flag_publish")
    public int flag_publish = 1;

    public ClassSelectData() {
    }

    public ClassSelectData(int class_id) {
        this.class_id = class_id;
    }
}
