package garneRio.EduYunClient.plugin.plugin_evaluate.request_bean;

import java.io.Serializable;

/**
 * Which score lines to show: the college, the province and the subject type (0 is all).
 */
public class PointLineRequest implements Serializable {
    public long id;
    public int province_id;
    public int type_id;
}
