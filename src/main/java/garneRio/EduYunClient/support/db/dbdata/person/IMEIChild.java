/*
 * Stores which child a watch, keyed by its IMEI, is bound to, with the child's names as saved.
 * Naming methods prefer the saved real name, then the person data for the child, then the saved
 * nick name.
 */
package garneRio.EduYunClient.support.db.dbdata.person;

import android.text.TextUtils;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

/**
 * The child a watch (by its IMEI) is bound to; the watch chats as "t_" plus its IMEI.
 */
@db_table(name = "IMEIChild")
public class IMEIChild extends PersonDataReference {
    @db_column(name = "imei")
    @db_primarykey
    public String imei;
    @db_column(name = "uid_child")
    public long uid_child;
    @db_column(name = "real_name")
    public String real_name;
    @db_column(name = "nick_name")
    public String nick_name;

    @Override
    public long getUid() {
        // The uid given to PersonDataReference is the child's, not anything of the watch.
        return uid_child;
    }

    @Override
    public String getShowName() {
        // Order of choice: saved real name, the person's show name, saved nick name, the IMEI,
        // then uid_child as text.
        if (!TextUtils.isEmpty(real_name))
            return real_name;
        PersonData data = getPersonData();
        if (data != null)
            return data.getShowName();
        if (!TextUtils.isEmpty(nick_name))
            return nick_name;
        return TextUtils.isEmpty(imei) ? String.valueOf(uid_child) : imei;
    }

    @Override
    public String getShowNameReal() {
        PersonData data = getPersonData();
        // Without person data this falls back to getShowName, which may answer with the IMEI or
        // the uid.
        return data != null ? data.getRealName() : getShowName();
    }

    @Override
    public String getShowNameNick() {
        PersonData data = getPersonData();
        // Same fallback as getShowNameReal when no person data is found.
        return data != null ? data.getNickName() : getShowName();
    }
}
