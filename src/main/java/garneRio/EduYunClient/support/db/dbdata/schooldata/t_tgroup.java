/*
 * Maps a teacher group onto a t_tgroup row. The version column records which member list was last
 * stored for the group.
 */
package garneRio.EduYunClient.support.db.dbdata.schooldata;

import java.io.Serializable;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

/**
 * A teacher group of a school.
 */
@db_table(name = "t_tgroup")
public class t_tgroup implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * teacher_group_id is the primary key and the key that t_tgroupDBImpl.getVersions returns
     * versions under.
     */
    @db_column(name = "teacher_group_id")
    @db_primarykey
    public int teacher_group_id;
    /**
     * The school the group belongs to.
     */
    @db_column(name = "school_id")
    public int school_id;
    @db_column(name = "name")
    public String name;
    /** Member count. */
    @db_column(name = "count")
    public int count;
    /** Sync version of the members. */
    @db_column(name = "version")
    public long version;
}
