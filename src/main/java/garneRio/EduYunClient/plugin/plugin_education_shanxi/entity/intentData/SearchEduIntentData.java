package garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.intentData;

import java.io.Serializable;

/**
 * Where the education search was opened from: the module (FuncType) and the list's type.
 */
public class SearchEduIntentData implements Serializable {
    public int func_id;
    public int movies_type;
}
