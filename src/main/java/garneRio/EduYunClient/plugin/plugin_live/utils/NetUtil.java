/*
 * Returns the image URL prefix, choosing the test or production host on each call.
 */
package garneRio.EduYunClient.plugin.plugin_live.utils;

import garneRio.EduYunClient.EduYunClientApp;

/**
 * Des:网络工具
 */

public class NetUtil {
    public static final String PIC_PREFIX_Test = "http://pic-test.example/live/";
    public static final String PIC_PREFIX = "http://pic.example/live/";

    public static String getPicPrefix() {
        return EduYunClientApp.isTest() ? PIC_PREFIX_Test : PIC_PREFIX;
    }
}
