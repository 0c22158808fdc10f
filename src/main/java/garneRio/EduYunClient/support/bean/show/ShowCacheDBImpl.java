package garneRio.EduYunClient.support.bean.show;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.support.db.base.baseDAOImpl;
import garneRio.EduYunClient.support.db.dbdata.BaseDBHelper;

/**
 * The stored show lists of the functions.
 */
public class ShowCacheDBImpl extends baseDAOImpl<ShowDataCache> {
    public ShowCacheDBImpl(Context context) {
        super(new BaseDBHelper(context));
    }

    @Override
    public List<ShowDataCache> find() {
        return find(null, null, "func_id asc, idx asc");
    }

    /**
     * Makes the stored list of func_id the shows of list that the server has (show_id set), in
     * order.
     */
    public void saveData(int func_id, List<ShowDataReference> list) {
        delete("func_id = ?", new String[]{String.valueOf(func_id)});
        List<ShowDataCache> rows = new ArrayList<>();
        int idx = 0;
        for (ShowDataReference ref : list) {
            if (ref.show_id == 0)
                continue;
            ShowDataCache cache = new ShowDataCache();
            cache.func_id = func_id;
            cache.show_id = ref.show_id;
            cache.idx = idx++;
            rows.add(cache);
        }
        replace(rows);
    }
}
