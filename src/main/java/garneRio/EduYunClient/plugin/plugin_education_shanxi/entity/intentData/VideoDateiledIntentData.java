package garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.intentData;

import java.io.Serializable;

/**
 * Which video or article to show (show_id), from which module (FuncType) and list type, with its
 * cover when known.
 */
public class VideoDateiledIntentData implements Serializable {
    public int show_id;
    public int func_id;
    public int movies_type;
    public String img;
}
