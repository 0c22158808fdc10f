package garneRio.EduYunClient.db;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one thread that the local database caches are read and written on, so writes happen in
 * order and never on the main thread.
 */
public class DBUtils {
    public static final ExecutorService DB_THREAD = Executors.newSingleThreadExecutor();
}
