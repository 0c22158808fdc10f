package garneRio.EduYunClient.plugin.plugin_securitymap.neighborEdu;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Config;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.impl.HostImpl;

/**
 * The options of the nearby-tutor filter, fetched from the server (7/93): the ranks, grades and
 * subjects (TypeEnum, type 1/2/3, each grade under a rank and each subject under a grade by
 * par_id), the titles of the extra conditions (Category) and their choices (Item, with the value
 * sent for each).
 */
public class NbEdufilterSelectionData {

    public static class TypeEnum {
        public int id;
        public String name;
        /** 1 rank, 2 grade, 3 subject. */
        public int type;
        /** The id of the rank (for a grade) or grade (for a subject) above it; 0 for none. */
        public int par_id;
    }

    public static class Category {
        /** 1 cert, 2 age, 3 sex, 4 mode, 5 size, 6 per. */
        public int type;
        public String name;
    }

    public static class Item {
        /** The Category type this choice belongs to. */
        public int type;
        public String name;
        public int enum_value;
    }

    public interface OnfilterDataResultListener {
        void onResult(boolean successful, String description);
    }

    private List<TypeEnum> T_List;
    private List<Category> C_List;
    private List<Item> I_List;

    public List<TypeEnum> getT_List() {
        return T_List;
    }

    public List<Category> getC_List() {
        return C_List;
    }

    public List<Item> getI_List() {
        return I_List;
    }

    /**
     * Asks for the options; on success the three lists are replaced before the listener hears.
     */
    public void requestGetfilterSelectionData(Context context, final OnfilterDataResultListener listener) {
        HostImpl.getHostInterface(context).startTcp(7, Sub_Config.GET_HOME_TUTOR_ENUM, new JSONObject().toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                if (!result.isSuccessed()) {
                    listener.onResult(false, result.getContent());
                    return;
                }
                try {
                    JSONObject object = new JSONObject(result.getContent());
                    List<TypeEnum> types = new ArrayList<>();
                    JSONArray array = object.optJSONArray("types");
                    for (int i = 0; array != null && i < array.length(); i++) {
                        JSONObject o = array.getJSONObject(i);
                        TypeEnum t = new TypeEnum();
                        t.id = o.optInt("id");
                        t.name = o.optString("name");
                        t.type = o.optInt("type");
                        t.par_id = o.optInt("par_id");
                        types.add(t);
                    }
                    List<Category> categories = new ArrayList<>();
                    array = object.optJSONArray("categories");
                    for (int i = 0; array != null && i < array.length(); i++) {
                        JSONObject o = array.getJSONObject(i);
                        Category c = new Category();
                        c.type = o.optInt("type");
                        c.name = o.optString("name");
                        categories.add(c);
                    }
                    List<Item> items = new ArrayList<>();
                    array = object.optJSONArray("items");
                    for (int i = 0; array != null && i < array.length(); i++) {
                        JSONObject o = array.getJSONObject(i);
                        Item item = new Item();
                        item.type = o.optInt("type");
                        item.name = o.optString("name");
                        item.enum_value = o.optInt("enum_value");
                        items.add(item);
                    }
                    T_List = types;
                    C_List = categories;
                    I_List = items;
                    listener.onResult(true, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onResult(false, context.getString(R.string.data_parsing_exception_i));
                }
            }
        });
    }
}
