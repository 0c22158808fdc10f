package garneRio.EduYunClient.plugin.plugin_evaluate.request_bean;

import java.io.Serializable;

/**
 * Which major to show: its class and subclass, its id, and the college it is seen from (0 none).
 */
public class MajorRequest implements Serializable {
    public int major_id;
    public int major_p_id;
    public int major_s_id;
    public int school_lib_id;
    public String major_name;
}
