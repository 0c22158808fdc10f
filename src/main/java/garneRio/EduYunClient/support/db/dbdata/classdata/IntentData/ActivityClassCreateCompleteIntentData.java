/*
 * Serializable holder for a newly created class's numeric id and name.
 */
package garneRio.EduYunClient.support.db.dbdata.classdata.IntentData;

import java.io.Serializable;

/**
 * 创建班级完成页面数据model
 *
 */
public class ActivityClassCreateCompleteIntentData implements Serializable {
    public int classID;
    public String className;
}
