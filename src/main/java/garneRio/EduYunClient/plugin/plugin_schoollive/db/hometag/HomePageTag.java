package garneRio.EduYunClient.plugin.plugin_schoollive.db.hometag;

import org.json.JSONObject;

import java.util.List;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

/**
 * A tab of the school live home page (a list of lives by tag); cached in the live database.
 */
@db_table(name = HomePageTag.TABLE_NAME)
public class HomePageTag {
    static final String TABLE_NAME = "HomePageTag";

    @db_primarykey
    @db_column(name = "id")
    public int id;

    @db_column(name = "name")
    public String name;

    public HomePageTag() {
    }

    public HomePageTag(JSONObject object) {
        id = object.optInt("id");
        if (!object.isNull("name")) {
            name = object.optString("name");
        }
    }

    /** Same size and, in order, the same ids and names. */
    public static boolean isListEquals(List<HomePageTag> a, List<HomePageTag> b) {
        if (a == b) return true;
        if (a == null || b == null || a.size() != b.size()) return false;
        for (int i = 0; i < a.size(); i++) {
            HomePageTag x = a.get(i);
            HomePageTag y = b.get(i);
            if (x.id != y.id) return false;
            if (x.name == null ? y.name != null : !x.name.equals(y.name)) return false;
        }
        return true;
    }
}
