package garneRio.EduYunClient.support.db.dbdata.chat.utils;

/**
 * The kinds of chat.
 */
public class ChatTypeUtils {
    public enum ChatType {
        /** One-to-one. */
        SINGLE,
        /** A class. */
        CLASS,
        /** A family (parents and child). */
        FAMILY,
        /** A chat group. */
        GROUP
    }
}
