package garneRio.EduYunClient.support.db.dbdata.chat;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

/**
 * The album notice state of a class: 1 while new pictures wait unseen.
 */
@db_table(name = "ClassAlbumChat")
public class ClassAlbumChat {
    @db_column(name = "class_id")
    @db_primarykey
    public int class_id;
    @db_column(name = "notify_type")
    public int notify_type;

    public ClassAlbumChat() {
    }

    public ClassAlbumChat(int class_id, int notify_type) {
        this.class_id = class_id;
        this.notify_type = notify_type;
    }
}
