/*
 * Maps a school onto a t_school row, one field per column, with school_id as the key.
 */
package garneRio.EduYunClient.support.db.dbdata.schooldata;

import java.io.Serializable;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

/**
 * A school of the account's school contacts.
 */
@db_table(name = "t_school")
public class t_school implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * school_id is the primary key; t_grade rows point back to it through their school_id.
     */
    @db_column(name = "school_id")
    @db_primarykey
    public int school_id;
    @db_column(name = "school_name")
    public String school_name;
    /** Staff count. */
    @db_column(name = "count")
    public int count;
}
