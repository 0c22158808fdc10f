/*
 * One shared single-thread executor, so live-module work runs one task at a time, in submission
 * order.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.db;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SchoolLiveDBThread {

    //直播线程
    public static final ExecutorService LIVE_SEXEC = Executors.newSingleThreadExecutor();
}
