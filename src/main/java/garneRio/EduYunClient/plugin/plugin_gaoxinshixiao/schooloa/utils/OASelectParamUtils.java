/*
 * Keeps a set of selected option strings and toggles them on click. In single-select mode
 * clickParam refuses a second selection, shows a message and returns false. Because the set is a
 * HashSet, duplicates from parseParam collapse, and getStringParam may order items differently
 * from the parsed text.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.utils;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.util.MyCollectionUtils;

public class OASelectParamUtils{
    private final Set<String> selectSet = new HashSet<>();
    public boolean isSelect(String param) {
        return selectSet.contains(param);
    }

    public boolean clickParam(Context context, String param,boolean isMultiSelect) {
        if (isSelect(param)) {
            // Deselecting is allowed in both modes and counts as a handled click.
            selectSet.remove(param);
            return true;
        }else if (!isMultiSelect) {
            // In single-select mode the user must deselect the current item before picking
            // another.
            if (selectSet.size() >= 1) {
                EduYunClientApp.getInstance(context).showMessage(R.string.tips_max_select_one);
                return false;
            }
        }
        selectSet.add(param);
        return true;
    }

    public void parseParam(String param) {
        selectSet.clear();
        selectSet.addAll(MyCollectionUtils.parseParamToList(param));
    }

    public String getStringParam() {
        return MyCollectionUtils.getStringParam(selectSet);
    }
}
