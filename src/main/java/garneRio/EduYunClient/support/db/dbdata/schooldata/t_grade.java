/*
 * Maps one grade of a school onto a t_grade row, column by column, through the db_table and
 * db_column annotations.
 */
package garneRio.EduYunClient.support.db.dbdata.schooldata;

import java.io.Serializable;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

/**
 * A grade of a school.
 */
@db_table(name = "t_grade")
public class t_grade implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * grade_id is the primary key, so storing a grade with an existing id meets that row.
     */
    @db_column(name = "grade_id")
    @db_primarykey
    public int grade_id;
    @db_column(name = "school_id")
    public int school_id;
    @db_column(name = "grade_name")
    public String grade_name;
    /** Staff count. */
    @db_column(name = "count")
    public int count;
}
