package garneRio.EduYunClient.plugin.plugin_switchclass.db;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

/**
 * One teacher-search keyword and when it was last searched. The keyword is the key, so searching
 * it again only renews the time.
 */
@db_table(name = "switchclass_teacher_record")
public class TeacherRecordBean {
    @db_primarykey
    @db_column(name = "name")
    public String name;
    @db_column(name = "mtime")
    public long mtime;

    public TeacherRecordBean() {
    }

    public TeacherRecordBean(String name) {
        this.name = name;
        this.mtime = System.currentTimeMillis();
    }
}
