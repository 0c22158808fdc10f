/*
 * Holds one search result with its name, image, numeric id and idtype code, plus a nested
 * SearchData reference.
 */
package garneRio.EduYunClient.plugin.plugin_contact.data;

public class SearchData {
    public static final int ID_TYPE_SCHOOL = 0;
    public static final int ID_TYPE_CLASS = 1;
    public static final int ID_TYPE_TEACHERGROUP = 2;
    public static final int ID_TYPE_UID = 3;

    public String name;
    public int idtype;
    public String img;
    public long id;

    public SearchData searchData;

    public SearchData() {
    }

    public SearchData(SearchData data) {
        id = data.id;
        name = data.name;
        idtype = data.idtype;
        img = data.img;
        // The nested searchData object is shared with the source, not duplicated, so copy() is
        // only one level deep.
        searchData = data.searchData;
    }

    public SearchData copy() {
        return new SearchData(this);
    }

}
