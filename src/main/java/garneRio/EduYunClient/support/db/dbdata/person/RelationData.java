/*
 * Holds one relation row to another person, keyed by uid, with flags, a remark and a creation time
 * stored as epoch milliseconds. Display names use the remark only when friend is nonzero and the
 * remark is non-empty. Otherwise they come from the cached PersonData, or from the uid text if
 * that person is not cached.
 */
package garneRio.EduYunClient.support.db.dbdata.person;

import android.text.TextUtils;

import java.util.Date;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;
import garneRio.EduYunClient.util.PinyinUtils;

@db_table(name = "RelationData")
public class RelationData extends PersonDataReference {

    @db_column(name = "uid")
    @db_primarykey
    public long uid;
    @db_column(name = "friend")
    public int friend;
    @db_column(name = "relation_time_db")
    public long relation_time_db;// 关系创建时间
    @db_column(name = "status")
    public int status;
    @db_column(name = "remark")
    public String remark;
    @db_column(name = "message_allowed")
    public int message_allowed;
    @db_column(name = "view_allowed")
    public int view_allowed;
    @db_column(name = "mode_type")
    public int mode_type;
    @db_column(name = "version")
    public long version;
    private char firstChar = '1';

    public RelationData() {

    }

    /**
     * Copies every column plus firstChar; copy below fills the same columns but leaves this
     * object's firstChar as it was.
     */
    public RelationData(RelationData data) {
        this.uid = data.uid;
        this.friend = data.friend;
        this.relation_time_db = data.relation_time_db;
        this.status = data.status;
        this.remark = data.remark;
        this.message_allowed = data.message_allowed;
        this.view_allowed = data.view_allowed;
        this.mode_type = data.mode_type;
        this.version = data.version;
        this.firstChar = data.firstChar;
    }

    public void copy(RelationData data) {
        this.uid = data.uid;
        this.friend = data.friend;
        this.relation_time_db = data.relation_time_db;
        this.status = data.status;
        this.remark = data.remark;
        this.message_allowed = data.message_allowed;
        this.view_allowed = data.view_allowed;
        this.mode_type = data.mode_type;
        this.version = data.version;
    }

    /**
     * 0 stands for no time in both directions, so a Date at exactly the epoch reads back as null.
     */
    public Date getRelation_time() {
        return relation_time_db == 0 ? null : new Date(relation_time_db);
    }

    public void setRelation_time(Date relation_time) {
        if (relation_time == null) {
            this.relation_time_db = 0L;
        } else {
            this.relation_time_db = relation_time.getTime();
        }
    }

    @Override
    public long getUid() {
        return uid;
    }

    /**
     * Example: friend 1 with remark "Mom" gives "Mom", while friend 0 ignores the remark and uses
     * the person's getShowName, which puts that person's own remark first.
     */
    @Override
    public String getShowName() {
        if (friend == 0 || TextUtils.isEmpty(remark)) {
            PersonData personData = getPersonData();
            return personData == null ? String.valueOf(uid) : personData.getShowName();
        }
        return remark;
    }

    @Override
    public String getShowNameReal() {
        if (friend == 0 || TextUtils.isEmpty(remark)) {
            PersonData personData = getPersonData();
            return personData == null ? String.valueOf(uid) : personData.getRealName();
        }
        return remark;
    }

    /**
     * Returns the same value as getShowName.
     */
    @Override
    public String getShowNameNick() {
        if (friend == 0 || TextUtils.isEmpty(remark)) {
            PersonData personData = getPersonData();
            return personData == null ? String.valueOf(uid) : personData.getShowName();
        }
        return remark;
    }

    /**
     * Unlike MemberData, nothing is cached here: the letter is computed from getShowName on every
     * call, and firstChar just holds the latest result.
     */
    public char getChar() {
        String name = getShowName();
        if (TextUtils.isEmpty(name)) {
            firstChar = '#';
        } else {
            firstChar = PinyinUtils.getUppFirstHanyuPingyin(name);
        }
        return firstChar;
    }

}
