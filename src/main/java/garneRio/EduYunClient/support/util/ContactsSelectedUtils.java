package garneRio.EduYunClient.support.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.person.ChildClassData;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;

/**
 * The contact selection shared by the screens of one picking flow. Each picked person is stored
 * under the key "uid-childUid-classId": a parent picked for a child of a class carries that child's
 * uid and the class id, anyone else 0 and 0.
 */
public class ContactsSelectedUtils {
    public static LinkedHashMap<String, PersonData> selectedData = new LinkedHashMap<>();
    /**
     * The selection as it was when picking began, restored when the user discards the changes.
     */
    public static LinkedHashMap<String, PersonData> tempSelectedData = new LinkedHashMap<>();
    /**
     * What the selection is for: 1 and 2 class messages, 3 a circle, 4 friends, 5 others.
     */
    public static int sSendType;

    private static boolean sForResult;
    private static boolean sForGrowth;
    private static boolean sForMall;
    private static boolean sCompleteChosed;

    public static String getKey(long uid, long childUid, int classId) {
        // a parent picked from the class's member list (no child named) is picked for their child there
        List<ChildClassData> children = childUid == 0 && classId != 0 ? DBCacheImpl.getClassParentChildren(classId, uid) : null;
        if (children != null && !children.isEmpty())
            childUid = children.get(0).uid_child;
        return uid + "-" + childUid + "-" + classId;
    }

    private static long part(String key, int index) {
        if (key == null)
            return 0;
        String[] parts = key.split("-");
        if (parts.length <= index)
            return 0;
        try {
            return Long.parseLong(parts[index]);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static long getUid(String key) {
        return part(key, 0);
    }

    public static long getChildUid(String key) {
        return part(key, 1);
    }

    public static int getClassId(String key) {
        return (int) part(key, 2);
    }

    /** True when the person is picked under any key. */
    public static boolean contains(long uid) {
        for (String key : selectedData.keySet()) {
            if (getUid(key) == uid)
                return true;
        }
        return false;
    }

    public static boolean contains(long uid, long childUid, int classId) {
        return selectedData.containsKey(getKey(uid, childUid, classId));
    }

    public static void addSelected(long uid, PersonData data) {
        addSelected(uid, 0, 0, data);
    }

    public static void addSelected(long uid, long childUid, int classId, PersonData data) {
        if (data == null) {
            data = new PersonData();
            data.uid = uid;
        }
        selectedData.put(getKey(uid, childUid, classId), data);
    }

    /** Removes the person under every key. */
    public static void removeSelected(long uid) {
        Iterator<String> it = selectedData.keySet().iterator();
        while (it.hasNext()) {
            if (getUid(it.next()) == uid)
                it.remove();
        }
    }

    public static void removeSelected(long uid, long childUid, int classId) {
        selectedData.remove(getKey(uid, childUid, classId));
    }

    /** Picks the person when not picked, else drops them. */
    public static void addOrRemoveTarget(long uid, PersonData data) {
        if (contains(uid))
            removeSelected(uid);
        else
            addSelected(uid, data);
    }

    /** Picks the parent for the child of the class when not picked, else drops that entry. */
    public static void addOrRemoveTarget(long uid, long childUid, int classId, PersonData data) {
        if (contains(uid, childUid, classId))
            removeSelected(uid, childUid, classId);
        else
            addSelected(uid, childUid, classId, data);
    }

    /**
     * Starts a picking flow with the given uids (as text) picked, and remembers that selection so
     * hasSelectedChanged can tell whether the user changed it.
     */
    public static void checkChosed(List<String> selectedIds) {
        selectedData.clear();
        if (selectedIds != null) {
            for (String id : selectedIds) {
                try {
                    long uid = Long.parseLong(id.trim());
                    PersonData data = DBCache.personDataArray != null ? DBCache.personDataArray.get(uid) : null;
                    addSelected(uid, data);
                } catch (NumberFormatException ignored) {
                }
            }
        }
        tempSelectedData = new LinkedHashMap<>(selectedData);
    }

    public static boolean hasSelectedChanged() {
        return !new ArrayList<>(selectedData.keySet()).equals(new ArrayList<>(tempSelectedData.keySet()));
    }

    /** Empties the selection and ends every mode. */
    public static void clear() {
        selectedData.clear();
        tempSelectedData.clear();
        sSendType = 0;
        sForResult = false;
        sForGrowth = false;
        sForMall = false;
        sCompleteChosed = false;
    }

    /**
     * Marks the picking as finished (or not); the screens of the flow close themselves as they
     * come back while it is set.
     */
    public static void completeChosed(boolean complete) {
        sCompleteChosed = complete;
    }

    public static boolean completeChosed() {
        return sCompleteChosed;
    }

    /** The selection goes back as a screen result rather than starting a message. */
    public static boolean forResult() {
        return sForResult;
    }

    public static void setForResult(boolean forResult) {
        sForResult = forResult;
    }

    /** The selection names who sees a growth record. */
    public static boolean forGrowth() {
        return sForGrowth;
    }

    public static void setForGrowth(boolean forGrowth) {
        sForGrowth = forGrowth;
    }

    /** The selection is made for the mall. */
    public static boolean forMall() {
        return sForMall;
    }

    public static void setForMall(boolean forMall) {
        sForMall = forMall;
    }
}
