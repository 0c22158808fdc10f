/*
 * Represents a school subject stored in the SubjectEntity table, with subject_id as the primary
 * key. It can be built empty, copied, or parsed from JSON. The getShowName method returns its name
 * for display.
 */
package garneRio.EduYunClient.plugin.plugin_live.db.subject;

import java.io.Serializable;

import org.json.JSONObject;

import garneRio.EduYunClient.bean.ShowNameInterface;
import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

@db_table(name = "SubjectEntity")
public class SubjectEntity implements Serializable, ShowNameInterface {
    public SubjectEntity(){}
    public SubjectEntity(SubjectEntity entity){
        this.subject_id =entity. subject_id;
        this.name=entity.name;
        this.phase_ids=entity.phase_ids;
    }
    /**
     * The JSON key "id" fills subject_id. phase_ids stays a raw string, and optString turns a
     * missing key into an empty string rather than null.
     */
    public SubjectEntity(JSONObject object){
        this.name=object.optString("name");
        this.subject_id=object.optInt("id");
        this.phase_ids=object.optString("phase_ids");
    }

    @db_column(name = "name")
    public String name;

    @db_column(name = "subject_id")
    @db_primarykey
    public int subject_id;

    @db_column(name = "phase_ids")
    public String phase_ids;

    /**
     * Two subjects are equal when their subject_id values match. name and phase_ids are not
     * compared.
     */
    @Override
    public boolean equals(Object obj) {
        if(this==obj){
            return true;
        }else if(obj instanceof SubjectEntity){
            return this.subject_id ==((SubjectEntity)obj). subject_id;
        }
        return false;
    }

    @Override
    public String getShowName() {
        return name;
    }
}
