/*
 * Integer codes, 1 and 2, that tell the two order kinds apart.
 */
package garneRio.EduYunClient.plugin.plugin_live.utils;

/**
 * Des:订单类型
 */

public class OrderType {
    public static final int ORDER_CLASS=1;//班课订单
    public static final int ORDER_OTO=2;//一对一订单
}
