/*
 * Maps a WeChat profile to one row of the WeiXinUserInfoEntity table through the db_table and
 * db_column annotations, keyed by uid.
 */
package garneRio.EduYunClient.model;

import org.json.JSONObject;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

/**
 * The WeChat profile of a linked account (sns/userinfo), stored per app user (uid).
 */
@db_table(name = "WeiXinUserInfoEntity")
public class WeiXinUserInfoEntity {
    /**
     * The primary key is the app user's uid, which the JSON constructor does not fill. Set it with
     * setUid before storing, or every row gets uid 0.
     */
    @db_primarykey
    @db_column(name = "uid")
    private long uid;
    @db_column(name = "openid")
    private String openid;
    @db_column(name = "nickname")
    private String nickname;
    @db_column(name = "sex")
    private int sex;
    @db_column(name = "headimgurl")
    private String headimgurl;
    @db_column(name = "unionid")
    private String unionid;

    public WeiXinUserInfoEntity() {
    }

    public WeiXinUserInfoEntity(JSONObject json) {
        // A missing key gives "" for the string fields and 0 for sex, through optString and
        // optInt.
        openid = json.optString("openid");
        nickname = json.optString("nickname");
        sex = json.optInt("sex");
        headimgurl = json.optString("headimgurl");
        unionid = json.optString("unionid");
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }
}
