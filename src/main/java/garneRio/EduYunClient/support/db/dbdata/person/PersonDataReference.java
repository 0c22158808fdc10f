/*
 * Base for uid-keyed records that show a person: subclasses supply the uid and name variants, and
 * getPersonData reads the shared DBCache.personDataArray, returning null if it is unset or lacks
 * the uid.
 */
package garneRio.EduYunClient.support.db.dbdata.person;

import garneRio.EduYunClient.support.db.dbdata.DBCache;

/**
 * 和PersonData相关的数据的父类，主要是传递头像和名字
 */
public abstract class PersonDataReference {
    public abstract long getUid();

    public abstract String getShowName();

    public abstract String getShowNameReal();

    public abstract String getShowNameNick();

    public PersonData getPersonData() {
        return DBCache.personDataArray != null ? DBCache.personDataArray.get(getUid()) : null;
    }
}
