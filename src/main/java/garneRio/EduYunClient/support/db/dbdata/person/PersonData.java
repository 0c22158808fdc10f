/*
 * Holds one person's profile row, keyed by uid, and derives display names and their first pinyin
 * letters from it. Each name getter falls back step by step and ends at the uid as text, so none
 * of them returns an empty string. The letter getters compute their letter once and cache it, and
 * equality and hashing use only uid.
 */
package garneRio.EduYunClient.support.db.dbdata.person;

import android.text.TextUtils;

import java.io.Serializable;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;
import garneRio.EduYunClient.util.PinyinUtils;

@db_table(name = "PersonData")
public class PersonData implements Serializable {
    private static final long serialVersionUID = 1L;

    @db_column(name = "uid")
    @db_primarykey
    public long uid;
    @db_column(name = "nick_name")
    public String nick_name;
    @db_column(name = "real_name")
    public String real_name;
    @db_column(name = "img")
    public String img;
    @db_column(name = "img_thumbnail")
    public String img_thumbnail;
    @db_column(name = "tel")
    public String tel;
    @db_column(name = "tel_published")
    public int tel_published;
    @db_column(name = "isService")
    public int isService=0;//是否是EDU云服务账号
    /**
     * This field is not a table column, so ClassFromCursor leaves it null; when set, it outranks
     * nick_name in getShowName.
     */
    public String remark;
    /**
     * '1' marks a letter not yet computed; because the field is public, a caller can set it back
     * to '1' to make getChar compute it again.
     */
    public char firstChar = '1';

    private Character realNameFirstUpperPingyin = null;

    public PersonData() {
        super();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof PersonData) {
            PersonData pd = (PersonData) o;
            return this.uid == pd.uid;
        }
        return false;
    }

    /**
     * Uses the same formula as Long.hashCode, which matches equals comparing only uid; for
     * example, uid 42 hashes to 42.
     */
    @Override
    public int hashCode() {
        return (int) (uid ^ (uid >>> 32));
    }

    /**
     * useRealName picks the real name over the show name only on the first call; the letter is then
     * cached, so later calls return it whatever useRealName is passed.
     */
    public char getChar(boolean useRealName) {
        if (firstChar == '1') {
            String name = useRealName ? getRealName() : getShowName();
            if (TextUtils.isEmpty(name)) {
                firstChar = '#';
            } else {
                firstChar = PinyinUtils.getUppFirstHanyuPingyin(name);
            }
        }
        return firstChar;
    }

    /**
     * Example: uid 42 with no remark and an empty nick_name gives "42".
     */
    public String getShowName() {
        return TextUtils.isEmpty(remark) ? (TextUtils.isEmpty(nick_name) ? String.valueOf(uid) : nick_name) : remark;
    }

    public String getRealName() {
        return TextUtils.isEmpty(real_name) ? (TextUtils.isEmpty(nick_name) ? String.valueOf(uid) : nick_name) : real_name;
    }

    public String getNickName() {
        return TextUtils.isEmpty(nick_name) ? String.valueOf(uid) : nick_name;
    }

    /**
     * A null Character means not yet computed; getRealName is never empty, so the stored letter
     * always comes from a real name, a nick name or the uid text.
     */
    public char getRealNameFirstUpperPingyin() {
        if (realNameFirstUpperPingyin == null) {
            realNameFirstUpperPingyin = PinyinUtils.getUppFirstHanyuPingyin(getRealName());
        }
        return realNameFirstUpperPingyin;
    }

}
