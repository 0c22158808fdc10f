package garneRio.EduYunClient.ui.edunews.beans;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.List;

/**
 * One article category (a tab of the news screen): its id and name. Kept in the preferences
 * between runs, so it is Serializable.
 */
public class EduNewsLabelBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public int id;
    public String name;

    public EduNewsLabelBean(JSONObject object) {
        id = object.optInt("id");
        name = object.optString("name");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof EduNewsLabelBean)) {
            return false;
        }
        EduNewsLabelBean other = (EduNewsLabelBean) o;
        return id == other.id && (name == null ? other.name == null : name.equals(other.name));
    }

    @Override
    public int hashCode() {
        return 31 * id + (name == null ? 0 : name.hashCode());
    }

    /** Whether both lists hold the same categories in the same order. */
    public static boolean isListEquals(List<EduNewsLabelBean> a, List<EduNewsLabelBean> b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.equals(b);
    }
}
