package garneRio.EduYunClient.support.db.dbdata.init;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

/**
 * How far an account's contact data has been fetched: one state for each part (school, class,
 * circle, group, friends); 2 means the part is fetched.
 */
@db_table(name = "DataInit")
public class DataInit {
    public static final int STATE_FINISHED = 2;

    @db_column(name = "uid")
    @db_primarykey
    public long uid;
    @db_column(name = "data_school")
    public int data_school;
    @db_column(name = "data_class")
    public int data_class;
    @db_column(name = "data_circle")
    public int data_circle;
    @db_column(name = "data_group")
    public int data_group;
    @db_column(name = "data_friend")
    public int data_friend;

    /** True when every part is fetched. */
    public boolean isInitFinish() {
        return data_school == STATE_FINISHED && data_class == STATE_FINISHED && data_circle == STATE_FINISHED
                && data_group == STATE_FINISHED && data_friend == STATE_FINISHED;
    }
}
