package garneRio.EduYunClient.support.util;

import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;

/**
 * Who the rules for chatting with strangers do not apply to: service accounts and the staff of the
 * user's schools.
 */
public class StrangerChatUtil {

    public static boolean isNoForbidUser(long uid) {
        PersonData data = DBCache.personDataArray != null ? DBCache.personDataArray.get(uid) : null;
        if (data != null && data.isService == 1)
            return true;
        return DBCache.schoolmemberuids != null && DBCache.schoolmemberuids.contains(uid);
    }
}
