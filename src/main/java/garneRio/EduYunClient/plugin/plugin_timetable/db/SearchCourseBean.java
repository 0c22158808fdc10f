package garneRio.EduYunClient.plugin.plugin_timetable.db;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

/**
 * Student-timetable search keyword and when it was last searched. The keyword is the key, so searching it again only renews
 * the time.
 */
@db_table(name = "timetable_search_course")
public class SearchCourseBean {
    @db_primarykey
    @db_column(name = "name")
    public String name;
    @db_column(name = "mtime")
    public long mtime;

    public SearchCourseBean() {
    }

    public SearchCourseBean(String name) {
        this.name = name;
        this.mtime = System.currentTimeMillis();
    }
}
