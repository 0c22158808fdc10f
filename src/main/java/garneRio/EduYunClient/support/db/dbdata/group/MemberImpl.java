package garneRio.EduYunClient.support.db.dbdata.group;

import android.content.Context;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.SparseArray;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.db.DBUtils;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheChange;
import garneRio.EduYunClient.support.db.dbdata.person.ChildClassData;
import garneRio.EduYunClient.support.db.dbdata.person.ChildClassDataDBImpl;
import garneRio.EduYunClient.support.db.dbdata.person.MemberDBImpl;
import garneRio.EduYunClient.support.db.dbdata.person.MemberData;
import garneRio.EduYunClient.support.db.dbdata.person.PersonDBImpl;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;

/**
 * The members of the classes and chat groups, and the children of the classes with their parents.
 */
public class MemberImpl {

    /**
     * Fetches the members of each listed class (22/22) or chat group (22/34), asked with {uid, class_id} and
     * answered with {list:[...]}, each entry holding MemberData's fields and the person's (PersonData). The
     * answer replaces the room's entry in DBCache.groupMembers and its stored rows, adds the persons to
     * DBCache.personDataArray, and is told through DBCacheChange (5 a class, 7 a group, with the room's id).
     */
    public static void requestMembers(Context context, int sub, final int type, List<Integer> ids) {
        final Context app = context.getApplicationContext();
        final long uid = BaseData.getInstance(app).uid;
        for (final int classId : ids) {
            try {
                JSONObject json = new JSONObject();
                json.put("uid", uid);
                json.put("class_id", classId);
                new TcpClient(app, 22, sub, json.toString(), new onTcpListener() {
                    @Override
                    public void onResult(Context ctx, TcpResult result) {
                        if (!result.isSuccessed() || BaseData.getInstance(app).uid != uid)
                            return;
                        try {
                            putMembers(app, uid, classId, type, new JSONObject(result.getContent()).optJSONArray("list"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void putMembers(final Context context, final long uid, final int classId, int type, JSONArray list) {
        Gson gson = new Gson();
        LongSparseArray<MemberData> members = new LongSparseArray<>();
        final List<MemberData> memberList = new ArrayList<>();
        final List<PersonData> persons = new ArrayList<>();
        if (DBCache.personDataArray == null)
            DBCache.personDataArray = new LongSparseArray<>();
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item == null)
                continue;
            MemberData member = gson.fromJson(item.toString(), MemberData.class);
            member.class_id = classId;
            member.type = type;
            members.put(member.uid, member);
            memberList.add(member);
            PersonData person = gson.fromJson(item.toString(), PersonData.class);
            DBCache.personDataArray.put(person.uid, person);
            persons.add(person);
        }
        if (DBCache.groupMembers == null)
            DBCache.groupMembers = new SparseArray<>();
        DBCache.groupMembers.put(classId, members);
        DBCacheChange.dataChange(5 + type, classId, 0);
        DBUtils.DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                MemberDBImpl db = new MemberDBImpl(context, uid);
                db.delete("class_id=?", new String[]{String.valueOf(classId)});
                db.insert(memberList);
                new PersonDBImpl(context).replace(persons);
            }
        });
    }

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
