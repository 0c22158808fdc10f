/*
 * Reads every stored PhaseID row through the base DAO on a BaseDBHelper database and indexes the
 * rows by phase_id for quick lookup.
 */
package garneRio.EduYunClient.support.bean.show;

import android.content.Context;
import android.util.SparseArray;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;
import garneRio.EduYunClient.support.db.dbdata.BaseDBHelper;

/**
 * The stored show phases.
 */
public class PhaseDBImpl extends baseDAOImpl<PhaseID> {
    public PhaseDBImpl(Context context) {
        super(new BaseDBHelper(context));
    }

    /** The stored ones by id. */
    public SparseArray<PhaseID> getArray() {
        SparseArray<PhaseID> array = new SparseArray<>();
        // SparseArray.put replaces an entry with the same phase_id, so the last row found wins.
        for (PhaseID id : find())
            array.put(id.phase_id, id);
        return array;
    }
}
