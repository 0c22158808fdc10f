package garneRio.EduYunClient.plugin.plugin_evaluate.bean;

import java.io.Serializable;

/**
 * Parameters of the major library list: level, major class and subclass (0 is all) and paging.
 */
public class MajorLibRequestData implements Serializable {
    public int level_id;
    public int major_p_id;
    public int major_s_id;
    public int last_order_id;
    public int page_size = 10;
}
