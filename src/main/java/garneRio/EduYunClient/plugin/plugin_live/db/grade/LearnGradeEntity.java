/*
 * Represents a learning grade. It can be built empty, copied from another grade, or parsed from a
 * JSON object. It is stored in the LearnGradeEntity table with id as the primary key, and its name
 * is exposed through ShowNameInterface.
 */
package garneRio.EduYunClient.plugin.plugin_live.db.grade;

import java.io.Serializable;

import org.json.JSONObject;

import garneRio.EduYunClient.bean.ShowNameInterface;
import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

@db_table(name = "LearnGradeEntity")
public class LearnGradeEntity implements ShowNameInterface,Serializable{
    public LearnGradeEntity(){}
    /**
     * Copies the three fields one by one. Because name is a String, the copy shares the same
     * string object.
     */
    public LearnGradeEntity(LearnGradeEntity entity){
        this.id=entity.id;
        this.name=entity.name;
        this.phase_id=entity.phase_id;
    }


    /**
     * optString gives an empty string for a missing "name", and optInt gives 0 for a missing "id"
     * or "phase_id". Absent keys therefore never throw.
     */
    public LearnGradeEntity(JSONObject object){
        this.name=object.optString("name");
        this.id=object.optInt("id");
        this.phase_id=object.optInt("phase_id");
    }

    @db_column(name = "name")
    public String name;

    @db_column(name = "id")
    @db_primarykey
    public int id;

    @db_column(name = "phase_id")
    public int phase_id;

    /**
     * Equality depends only on id. Two grades with id 5 are equal even if their names or phases
     * differ.
     */
    @Override
    public boolean equals(Object obj) {
        if(this==obj){
            return true;
        }else if(obj instanceof LearnGradeEntity){
            LearnGradeEntity folder = (LearnGradeEntity)obj;
            return this.id==folder.id;
        }
        return false;
    }

    @Override
    public String getShowName() {
        return name;
    }
}
