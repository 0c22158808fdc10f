package garneRio.EduYunClient.plugin.plugin_growth.db;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

/** One of the user's schools with whether it is chosen for the feed filter (posts from this school are listed). */
@db_table(name = "GrowthSchoolR")
public class SchoolR {
    @db_primarykey
    @db_column(name = "school_id")
    public int school_id;
    /** Not 0: chosen. */
    @db_column(name = "flag")
    public int flag = 1;

    public SchoolR() {
    }

    public SchoolR(int school_id) {
        this.school_id = school_id;
    }
}
