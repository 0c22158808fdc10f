/*
 * Holds one person's membership row in a class, keyed by the pair uid and class_id, and works out
 * the name to show for that member. Name lookups prefer the per-class group_card. Otherwise they
 * fall back to the person record that getPersonData finds in the shared cache, and finally to the
 * uid as text. The index letters used for sorting are computed from those names once and then
 * kept.
 */
package garneRio.EduYunClient.support.db.dbdata.person;

import android.text.TextUtils;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;
import garneRio.EduYunClient.util.PinyinUtils;

@db_table(name = "MemberData")
public class MemberData extends PersonDataReference {
    /**
     * uid and class_id together form the primary key, so one person can have one row per class.
     */
    @db_column(name = "uid")
    @db_primarykey
    public long uid;
    @db_column(name = "class_id")
    @db_primarykey
    public int class_id;
    @db_column(name = "version")
    public long version;
    @db_column(name = "group_card")
    public String group_card;//群名片
    @db_column(name = "user_identity")
    public int user_identity;
    @db_column(name = "type")
    public int type;
    @db_column(name = "is_student")
    public int is_student;
    /**
     * '1' marks a letter that is not yet computed; getChar and getCharNick replace it on first
     * use, and nothing in this class sets it back.
     */
    private char firstChar = '1';
    private char firstCharNick = '1';

    public MemberData() {
    }

    public MemberData(long uid, int class_id, long version, String group_card, int user_identity, int type, int is_student) {
        this.uid = uid;
        this.class_id = class_id;
        this.version = version;
        this.group_card = group_card;
        this.user_identity = user_identity;
        this.type = type;
        this.is_student = is_student;
    }

    /**
     * Carries over the cached firstChar so the copy need not compute it again.
     */
    public MemberData(MemberData data) {
        this.uid = data.uid;
        this.class_id = data.class_id;
        this.version = data.version;
        this.group_card = data.group_card;
        this.user_identity = data.user_identity;
        this.type = data.type;
        this.is_student = data.is_student;
        this.firstChar = data.firstChar;
    }

    @Override
    public long getUid() {
        return uid;
    }

    /**
     * The order is group_card, then the cached person's real_name, then that person's getShowName
     * (remark, nick name, uid), and the uid itself when the person is not cached; for example, an
     * empty group_card and real_name with nick_name "Li" gives "Li".
     */
    @Override
    public String getShowName() {
        if (TextUtils.isEmpty(group_card)) {
            PersonData data = getPersonData();
            if (data == null)
                return String.valueOf(uid);
            if (TextUtils.isEmpty(data.real_name)) {
                return data.getShowName();
            }
            return data.real_name;
        } else {
            return group_card;
        }
    }

    @Override
    public String getShowNameReal() {
        if (TextUtils.isEmpty(group_card)) {
            PersonData data = getPersonData();
            if (data == null)
                return String.valueOf(uid);
            return data.getRealName();
        } else {
            return group_card;
        }
    }

    /**
     * Ignores group_card and uses only the person's nick name, or the uid when the person is not
     * cached.
     */
    @Override
    public String getShowNameNick() {
        PersonData data = getPersonData();
        if (data == null)
            return String.valueOf(uid);
        return data.getNickName();
    }

    /**
     * The letter is computed once, so if the person is not in the cache at the first call, the
     * letter comes from the uid text and stays.
     */
    public char getChar() {
        if (firstChar == '1') {
            String name = getShowName();
            if (TextUtils.isEmpty(name)) {
                firstChar = '#';
            } else {
                firstChar = PinyinUtils.getUppFirstHanyuPingyin(name);
            }
        }
        return firstChar;
    }

    public char getCharNick() {
        if (firstCharNick == '1') {
            String name = getShowNameNick();
            if (TextUtils.isEmpty(name)) {
                firstCharNick = '#';
            } else {
                firstCharNick = PinyinUtils.getUppFirstHanyuPingyin(name);
            }
        }
        return firstCharNick;
    }
}
