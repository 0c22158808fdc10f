package garneRio.EduYunClient.support.db.dbdata.chat;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

/**
 * The information notice state of a class: 1 while new information waits unseen.
 */
@db_table(name = "ClassInformationChat")
public class ClassInformationChat {
    @db_column(name = "class_id")
    @db_primarykey
    public int class_id;
    @db_column(name = "notify_type")
    public int notify_type;

    public ClassInformationChat() {
    }

    public ClassInformationChat(int class_id, int notify_type) {
        this.class_id = class_id;
        this.notify_type = notify_type;
    }
}
