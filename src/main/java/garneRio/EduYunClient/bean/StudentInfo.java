/*
 * Serializable student record, filled from JSON or left at default values by the no-argument
 * constructor.
 */
package garneRio.EduYunClient.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class StudentInfo implements Serializable {
    public long stu_uid;
    public String stu_name;
    public String img;
    public String img_thumbnail;
    public StudentInfo(){

    }
    /**
     * Missing keys give a uid of 0 and empty strings instead of throwing.
     */
    public StudentInfo(JSONObject jsonObject){
        stu_uid = jsonObject.optLong("stu_uid");
        stu_name = jsonObject.optString("stu_name");
        img = jsonObject.optString("img");
        img_thumbnail = jsonObject.optString("img_thumbnail");
    }
}
