package garneRio.EduYunClient.support.bean.show;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

/**
 * A show in the stored list of a function (the lists of the show home screen), at position idx.
 */
@db_table(name = "ShowDataCache")
public class ShowDataCache {
    @db_column(name = "func_id")
    @db_primarykey
    public int func_id;
    @db_column(name = "show_id")
    @db_primarykey
    public long show_id;
    @db_column(name = "idx")
    public int idx;
}
