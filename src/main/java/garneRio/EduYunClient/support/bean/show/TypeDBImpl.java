/*
 * Reads every stored TypeID row through the base DAO on a BaseDBHelper database and indexes the
 * rows by type_id for quick lookup.
 */
package garneRio.EduYunClient.support.bean.show;

import android.content.Context;
import android.util.SparseArray;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;
import garneRio.EduYunClient.support.db.dbdata.BaseDBHelper;

/**
 * The stored show types.
 */
public class TypeDBImpl extends baseDAOImpl<TypeID> {
    public TypeDBImpl(Context context) {
        super(new BaseDBHelper(context));
    }

    /** The stored ones by id. */
    public SparseArray<TypeID> getArray() {
        SparseArray<TypeID> array = new SparseArray<>();
        // SparseArray.put replaces an entry with the same type_id, so the last row found wins.
        for (TypeID id : find())
            array.put(id.type_id, id);
        return array;
    }
}
