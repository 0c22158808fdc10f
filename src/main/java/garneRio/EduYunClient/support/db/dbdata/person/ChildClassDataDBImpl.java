package garneRio.EduYunClient.support.db.dbdata.person;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;
import garneRio.EduYunClient.support.db.dbdata.BaseDBHelper;

/**
 * The children of classes with their parents, in the shared database.
 */
public class ChildClassDataDBImpl extends baseDAOImpl<ChildClassData> {
    public ChildClassDataDBImpl(Context context) {
        super(new BaseDBHelper(context));
    }

    /**
     * The rows of the listed classes ("1,2,3" of numbers, as SchoolImpl builds it).
     */
    public List<ChildClassData> getChildren(StringBuilder classIds) {
        return find("class_id in (" + toNumberList(classIds) + ")", null, null);
    }

    /**
     * Deletes the rows of the listed parents in the listed classes; both are comma-separated
     * numbers.
     */
    public void deleteChild(StringBuilder classIds, StringBuilder parentUids) {
        if (TextUtils.isEmpty(classIds) || TextUtils.isEmpty(parentUids))
            return;
        delete("class_id in (" + toNumberList(classIds) + ") and uid_parent in (" + toNumberList(parentUids) + ")", null);
    }

    /**
     * Keeps only the numbers of a comma-separated list, so nothing else reaches the SQL.
     */
    static String toNumberList(CharSequence ids) {
        StringBuilder sb = new StringBuilder();
        if (ids != null) {
            for (String s : ids.toString().split(",")) {
                s = s.trim();
                if (s.matches("-?\\d+")) {
                    if (sb.length() > 0)
                        sb.append(',');
                    sb.append(s);
                }
            }
        }
        return sb.length() == 0 ? "-1" : sb.toString();
    }
}
