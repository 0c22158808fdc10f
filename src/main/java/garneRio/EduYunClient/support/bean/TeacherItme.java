/*
 * Teacher entry for a contact list, offering a display name, a cached index letter for
 * alphabetical grouping, and a substring search over names, phone and uid.
 */
package garneRio.EduYunClient.support.bean;

import android.text.TextUtils;

import java.util.Locale;

import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.util.PinyinUtils;

/**
 * 老师
 *
 */
public class TeacherItme{
    public int type;
    public long uid;
    public String real_name;    //真名
    public String tel;              //电话号码
    public String group_card;   //群名片
    public int tel_published;   //是否开放手机号
    public int change_mode;    //是否可以修改
    public String remark;
    public int class_id;

    public String nick_name;
    public String img;
    public String img_thumbnail;
    public int user_identity;
    public long version;

    /**
     * '1' marks the index letter as not yet computed.
     */
    private char firstChar='1';

    /**
     * 群卡片优先
     * 优先级：群卡片 》 真实姓名 》uid
     * @return
     * @param itme
     */
    public String getShowName(TeacherItme itme) {
        // When this item has no group card, the name is taken from the passed item, not this one:
        // its real_name, then its group_card, then its uid; with no item passed, this item's uid
        // is used.
        if (TextUtils.isEmpty(group_card)) {
            if(itme==null) return String.valueOf(uid);
            if(TextUtils.isEmpty(itme.real_name))
                return TextUtils.isEmpty(itme.group_card) ? String.valueOf(itme.uid) : itme.group_card;
            return itme.real_name;
        }
        return group_card;
    }

    public char getChar(TeacherItme itme) {
        // Computed on the first call only, using whichever item was passed then; later calls
        // ignore their argument. A result of '1' from PinyinUtils would be recomputed on every
        // call.
        if(firstChar=='1'){//仅需获取一次
            String showName = getShowName(itme);
            if(TextUtils.isEmpty(showName)){
                firstChar='#';
            } else {
                firstChar = PinyinUtils.getUppFirstHanyuPingyin(showName);
            }
        }
        return firstChar;
    }

    /**
     * Names are matched case-insensitively in the default locale, while tel and uid are plain
     * substring checks; an empty key matches every item because the uid string always contains it.
     */
    public boolean contains(String key){
        if(!StringFormatUtil.isStringEmpty(real_name)){
            if(real_name.toUpperCase(Locale.getDefault()).contains(
                    key.toUpperCase(Locale.getDefault()))){
                return true;
            }
        }
        if(!StringFormatUtil.isStringEmpty(nick_name)){
            if(nick_name.toUpperCase(Locale.getDefault()).contains(
                    key.toUpperCase(Locale.getDefault()))){
                return true;
            }
        }
        if(!StringFormatUtil.isStringEmpty(tel)){
            if(tel.contains(key)){
                return true;
            }
        }
        return String.valueOf(uid).contains(key);
    }

}
