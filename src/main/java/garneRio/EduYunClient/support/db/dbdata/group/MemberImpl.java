package garneRio.EduYunClient.support.db.dbdata.group;

import android.content.Context;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.SparseArray;

import java.io.IOException;
import java.util.List;

import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.person.ChildClassData;
import garneRio.EduYunClient.support.db.dbdata.person.ChildClassDataDBImpl;

/**
 * The children of the classes with their parents.
 */
public class MemberImpl {

    /**
     * Loads the children of the listed classes ("1,2,3") from the database into
     * DBCache.classChildrenArray, by class, then parent, then child.
     */
    public static void initClassChildren(Context context, StringBuilder classIds) {
        SparseArray<LongSparseArray<LongSparseArray<ChildClassData>>> array = new SparseArray<>();
        if (!TextUtils.isEmpty(classIds)) {
            List<ChildClassData> list = new ChildClassDataDBImpl(context).getChildren(classIds);
            for (ChildClassData data : list) {
                LongSparseArray<LongSparseArray<ChildClassData>> parents = array.get(data.class_id);
                if (parents == null) {
                    parents = new LongSparseArray<>();
                    array.put(data.class_id, parents);
                }
                LongSparseArray<ChildClassData> children = parents.get(data.uid_parent);
                if (children == null) {
                    children = new LongSparseArray<>();
                    parents.put(data.uid_parent, children);
                }
                children.put(data.uid_child, data);
            }
        }
        DBCache.classChildrenArray = array;
    }

    /**
     * Reads one child object of the server's answer into data; unknown keys are skipped.
     */
    public static void jsonChild(JsonReader reader, ChildClassData data) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            switch (name) {
                case "class_id":
                    data.class_id = reader.nextInt();
                    break;
                case "uid_parent":
                    data.uid_parent = reader.nextLong();
                    break;
                case "uid_child":
                    data.uid_child = reader.nextLong();
                    break;
                case "gereach_id":
                    data.gereach_id = reader.nextInt();
                    break;
                case "grade_id":
                    data.grade_id = reader.nextInt();
                    break;
                case "user_identity":
                    data.user_identity = reader.nextInt();
                    break;
                case "real_name":
                    data.real_name = reader.nextString();
                    break;
                case "nick_name":
                    data.nick_name = reader.nextString();
                    break;
                case "class_remark":
                    data.class_remark = reader.nextString();
                    break;
                case "class_name":
                    data.class_name = reader.nextString();
                    break;
                case "school_name":
                    data.school_name = reader.nextString();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
    }
}
