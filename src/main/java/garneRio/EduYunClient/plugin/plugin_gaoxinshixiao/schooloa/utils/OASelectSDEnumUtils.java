package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import garneRio.EduYunClient.bean.SDEnum;

/**
 * The chosen classes, teachers or subjects of a form field. The field keeps the ids joined with
 * commas in value and the names joined with commas in show_value; this holds them as a list.
 */
public class OASelectSDEnumUtils {
    private final ArrayList<SDEnum> mSelect = new ArrayList<>();

    public OASelectSDEnumUtils(String value, String showValue) {
        if (TextUtils.isEmpty(value))
            return;
        String[] ids = value.split(",");
        String[] names = TextUtils.isEmpty(showValue) ? new String[0] : showValue.split(",");
        for (int i = 0; i < ids.length; i++) {
            try {
                SDEnum sdEnum = new SDEnum();
                sdEnum.id = Long.parseLong(ids[i].trim());
                sdEnum.name = i < names.length ? names[i] : "";
                mSelect.add(sdEnum);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    public ArrayList<SDEnum> getSelect() {
        return mSelect;
    }

    public HashSet<Long> getSelectIds() {
        HashSet<Long> ids = new HashSet<>();
        for (SDEnum sdEnum : mSelect) {
            ids.add(sdEnum.id);
        }
        return ids;
    }

    /**
     * Replaces the choice with the list a picker sent back; null clears it.
     */
    public void resetSelect(List<SDEnum> select) {
        mSelect.clear();
        if (select != null)
            mSelect.addAll(select);
    }

    public String getValueStr() {
        StringBuilder builder = new StringBuilder();
        for (SDEnum sdEnum : mSelect) {
            if (builder.length() > 0)
                builder.append(',');
            builder.append(sdEnum.id);
        }
        return builder.toString();
    }

    public String getShowStr() {
        StringBuilder builder = new StringBuilder();
        for (SDEnum sdEnum : mSelect) {
            if (builder.length() > 0)
                builder.append(',');
            builder.append(sdEnum.name);
        }
        return builder.toString();
    }
}
