package garneRio.EduYunClient.support.db.dbdata.group.base;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;
import garneRio.EduYunClient.support.util.StringFormatUtil;

/**
 * A class, circle or group as the server describes it (the JSON keys are the field names). Its
 * head is drawn from the pictures in imgs; in the database they are kept as one comma-separated
 * column.
 */
@db_table(name = "BaseClass")
public class BaseClass implements Serializable {
    private static final long serialVersionUID = 1L;

    @db_column(name = "class_id")
    @db_primarykey
    public int class_id;
    /** 0 a class, other values circles and groups (3 a school group). */
    @db_column(name = "class_type")
    public int class_type;
    @db_column(name = "name")
    public String name;
    @db_column(name = "class_remark")
    public String class_remark;
    @db_column(name = "news")
    public String news;
    /** The chat topic it was made with. */
    @db_column(name = "topic")
    public String topic;
    /** The uid of the user who made it. */
    @db_column(name = "creator")
    public long creator;
    @db_column(name = "creator_name")
    public String creator_name;
    @db_column(name = "creator_tel")
    public String creator_tel;
    @db_column(name = "create_date")
    public String create_date;
    /** Non-zero while members are muted. */
    @db_column(name = "is_gag")
    public int is_gag;
    @db_column(name = "chatroom_user_count")
    public int chatroom_user_count;
    @db_column(name = "school_id")
    public int school_id;
    @db_column(name = "school_name")
    public String school_name;
    @db_column(name = "class_addr")
    public String class_addr;
    @db_column(name = "qr_code")
    public String qr_code;
    @db_column(name = "version")
    public long version;
    @db_column(name = "imgs_str")
    public String imgs_str;

    public List<Imgs> imgs;

    /** The name, else the remark, else the id as text. */
    public String getClassName() {
        if (!TextUtils.isEmpty(name))
            return name;
        return TextUtils.isEmpty(class_remark) ? String.valueOf(class_id) : class_remark;
    }

    public Date getCreate_date() {
        return StringFormatUtil.getDate(create_date);
    }

    /**
     * The addresses of the head pictures: from imgs, else from the stored column.
     */
    public List<String> getImgs() {
        List<String> list = new ArrayList<>();
        if (imgs != null) {
            for (Imgs i : imgs) {
                if (i != null && !TextUtils.isEmpty(i.img))
                    list.add(i.img);
            }
        } else if (!TextUtils.isEmpty(imgs_str)) {
            for (String s : imgs_str.split(",")) {
                if (!TextUtils.isEmpty(s))
                    list.add(s);
            }
        }
        return list;
    }
}
