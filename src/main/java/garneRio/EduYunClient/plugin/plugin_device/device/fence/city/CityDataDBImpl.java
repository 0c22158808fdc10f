package garneRio.EduYunClient.plugin.plugin_device.device.fence.city;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import garneRio.EduYunClient.support.db.base.DBHelper;
import garneRio.EduYunClient.support.db.base.baseDAOImpl;

/**
 * The local table of provinces and cities. It is filled once from the asset city/cities.csv
 * (lines "code,name,province code", 0 for a province) the first time it is read. Reads belong on
 * DB_THREAD.
 */
public class CityDataDBImpl extends baseDAOImpl<CityData> {
    public static final ExecutorService DB_THREAD = Executors.newSingleThreadExecutor();
    private static final String ASSET = "city/cities.csv";

    private final Context context;

    public CityDataDBImpl(Context context) {
        super(new CityDBHelper(context.getApplicationContext()));
        this.context = context.getApplicationContext();
    }

    /** Every city (not the provinces), or null when the table can't be read. */
    public List<CityData> getCity() {
        if (!load())
            return null;
        return find("province_code != ?", new String[]{"0"}, "code");
    }

    /** Every province, in code order, or null when the table can't be read. */
    public List<CityData> getProvince() {
        if (!load())
            return null;
        return find("province_code = ?", new String[]{"0"}, "code");
    }

    private boolean load() {
        if (getCount() > 0)
            return true;
        List<CityData> list = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(ASSET), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.trim().split(",");
                if (parts.length == 3)
                    list.add(new CityData(Integer.parseInt(parts[0]), parts[1], Integer.parseInt(parts[2])));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return insert(list);
    }

    private static class CityDBHelper extends DBHelper {
        private static final String DB_NAME = "eduyunclient_city_db";
        private static final int DB_VERSION = 1;

        CityDBHelper(Context context) {
            super(context, DB_VERSION, null, DB_NAME);
        }

        @Override
        public Class<?>[] getModelClasses() {
            return new Class[]{CityData.class};
        }
    }
}
