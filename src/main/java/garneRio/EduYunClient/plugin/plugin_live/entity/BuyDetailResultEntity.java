package garneRio.EduYunClient.plugin.plugin_live.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Totals of a course's buyers (25,46): how many bought and the money taken in.
 */
public class BuyDetailResultEntity implements Serializable {
    public int buy_num;
    public double total_money;
    public List<BuyStudent> buy_list;
}
