package garneRio.EduYunClient.plugin.plugin_evaluate.request_bean;

import java.io.Serializable;

/**
 * Parameters of the college library requests: who asks, the four filter ids (0 is all), the
 * paging key, and id for one college's detail.
 */
public class SchoolLibRequest implements Serializable {
    public long uid;
    public int school_id;
    public int user_type;
    public int class_id;
    public int last_order_id;
    public int page_size = 20;
    public int area_id;
    public int type_id;
    public int level_id;
    public int attribute_id;
    public int id;
}
