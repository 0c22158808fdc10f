package garneRio.EduYunClient.support.db.dbdata.person;

import android.content.Context;
import java.util.ArrayList;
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
        String[] args = toArgs(classIds);
        if (args.length == 0)
            return new ArrayList<>();
        return find("class_id in (" + placeholders(args.length) + ")", args, null);
    }

    /**
     * Deletes the rows of the listed parents in the listed classes; both are comma-separated
     * numbers.
     */
    public void deleteChild(StringBuilder classIds, StringBuilder parentUids) {
        String[] classes = toArgs(classIds);
        String[] parents = toArgs(parentUids);
        if (classes.length == 0 || parents.length == 0)
            return;
        String[] args = new String[classes.length + parents.length];
        System.arraycopy(classes, 0, args, 0, classes.length);
        System.arraycopy(parents, 0, args, classes.length, parents.length);
        delete("class_id in (" + placeholders(classes.length) + ") and uid_parent in ("
                + placeholders(parents.length) + ")", args);
    }
}
