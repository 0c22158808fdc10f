package garneRio.EduYunClient.plugin.plugin_evaluate.work_life_plan.db;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

/**
 * One keyword of the score-line college search and when it was last searched. The keyword is the
 * key, so searching it again only renews the time.
 */
@db_table(name = "evaluate_fractionalline_record")
public class FractionallineBean {
    @db_primarykey
    @db_column(name = "name")
    public String name;
    @db_column(name = "mtime")
    public long mtime;

    public FractionallineBean() {
    }

    public FractionallineBean(String name) {
        this.name = name;
        this.mtime = System.currentTimeMillis();
    }
}
