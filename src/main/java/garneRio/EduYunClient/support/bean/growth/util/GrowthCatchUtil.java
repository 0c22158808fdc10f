/*
 * Stores growth records per account as JSON array files: unfinished publishes in send.json, the
 * home list in list.json and each person's list in someone_<uid>.json. Each call reads or rewrites
 * a whole file, so a change to the send list is a read, modify and save of the full list. Instance
 * methods are synchronized on the single instance, and the static send-list methods lock that same
 * instance, so these read-modify-write steps don't interleave. addLocalData merges pending
 * publishes into a loaded list, and sortGrowthDatas orders a list by create_time.
 */
package garneRio.EduYunClient.support.bean.growth.util;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.bean.growth.GrowthData;
import garneRio.EduYunClient.support.bean.growth.GrowthData_p;
import garneRio.EduYunClient.support.util.FilePathUtil;

/**
 * Keeps the growth records of the signed-in account on the phone, as JSON files in its own folder:
 * the publishes not yet finished (send list), the first page of the home list and of each
 * person's list. Call it on GROWTH_CACHE_THREAD.
 */
public class GrowthCatchUtil {
    /**
     * One worker thread, so cache tasks submitted to it run one at a time in the order given.
     */
    public static final ExecutorService GROWTH_CACHE_THREAD = Executors.newSingleThreadExecutor();
    private static GrowthCatchUtil instance;
    private final Context context;

    private GrowthCatchUtil(Context context) {
        // The application context is kept so the long-lived singleton holds no screen.
        this.context = context.getApplicationContext();
    }

    /**
     * Later calls return the first instance; their context argument is not used.
     */
    public static synchronized GrowthCatchUtil getInstance(Context context) {
        if (instance == null)
            instance = new GrowthCatchUtil(context);
        return instance;
    }

    private File file(String name) {
        // The folder is worked out on each call from the current uid, so after a sign-in change
        // the next call uses the new account's folder, e.g. uid 1234 gives growth/1234/send.json
        // under the local path.
        File dir = new File(FilePathUtil.getLocalPath(context), "growth" + File.separator + BaseData.getInstance(context).uid);
        if (!dir.exists())
            dir.mkdirs();
        return new File(dir, name);
    }

    private static JSONArray read(File file) {
        // A missing file reads as an empty array, so callers see no entries instead of an error.
        if (!file.exists())
            return new JSONArray();
        try {
            InputStream in = new FileInputStream(file);
            try {
                // The buffer is sized from the file length; the loop repeats because read may
                // return fewer bytes than asked, and it stops at end of stream, so only the off
                // bytes read are decoded.
                byte[] bytes = new byte[(int) file.length()];
                int off = 0, n;
                while (off < bytes.length && (n = in.read(bytes, off, bytes.length - off)) > 0)
                    off += n;
                return new JSONArray(new String(bytes, 0, off, "UTF-8"));
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // An unreadable file or bad JSON also yields an empty array.
            e.printStackTrace();
            return new JSONArray();
        }
    }

    private static void write(File file, JSONArray array) {
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(array.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (Exception e) {
            // Write errors are only printed; callers are not told.
            e.printStackTrace();
        }
    }

    // ------------------------------------------------------------- publishes

    private static final String SEND_FILE = "send.json";

    /** The publishes kept, oldest first. */
    public synchronized List<GrowthData_p> getSendList() {
        List<GrowthData_p> list = new ArrayList<>();
        JSONArray array = read(file(SEND_FILE));
        for (int i = 0; i < array.length(); i++) {
            try {
                // An entry that fails to parse is skipped, so it doesn't lose the rest of the
                // list.
                list.add(new GrowthData_p(array.getJSONObject(i)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    private synchronized void saveSendList(List<GrowthData_p> list) {
        JSONArray array = new JSONArray();
        for (GrowthData_p p : list)
            array.put(p.toJSON());
        write(file(SEND_FILE), array);
    }

    /**
     * Reads the file on every call; null when no kept publish has this sign.
     */
    public synchronized GrowthData_p getGrowthData_p(int client_sign) {
        for (GrowthData_p p : getSendList()) {
            if (p.client_sign == client_sign)
                return p;
        }
        return null;
    }

    /** Stores the publish, in place of the one with its client sign. */
    public static void UpdateGrowth_p(Context context, GrowthData_p growthData_p) {
        // Locks the same instance the synchronized methods use; the lock is reentrant, so
        // getSendList and saveSendList inside still run.
        GrowthCatchUtil util = getInstance(context);
        synchronized (util) {
            List<GrowthData_p> list = util.getSendList();
            boolean found = false;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).client_sign == growthData_p.client_sign) {
                    list.set(i, growthData_p);
                    found = true;
                    break;
                }
            }
            // An unknown sign is appended, keeping the list oldest first.
            if (!found)
                list.add(growthData_p);
            util.saveSendList(list);
        }
    }

    /**
     * Removes only the first entry with the sign; when none matches, the unchanged list is still
     * written back.
     */
    public static void deleteGrowth_p(Context context, GrowthData_p growthData_p) {
        GrowthCatchUtil util = getInstance(context);
        synchronized (util) {
            List<GrowthData_p> list = util.getSendList();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).client_sign == growthData_p.client_sign) {
                    list.remove(i);
                    break;
                }
            }
            util.saveSendList(list);
        }
    }

    /** Sets the state of the publish with the client sign (7 cancels it). */
    public synchronized void UpdateGrowthState(int client_sign, int state) {
        // Changes a copy read from the file and stores it back through UpdateGrowth_p under the
        // lock already held.
        GrowthData_p p = getGrowthData_p(client_sign);
        if (p != null) {
            p.state = state;
            UpdateGrowth_p(context, p);
        }
    }

    // ------------------------------------------------------------- lists

    private static void saveList(File file, List<GrowthData> list) {
        JSONArray array = new JSONArray();
        if (list != null) {
            for (GrowthData d : list) {
                JSONObject o = d.toJSON();
                if (o != null) {
                    try {
                        // The record's id is put in beside the fields of toJSON.
                        o.put("id", d.id);
                    } catch (Exception ignored) {
                    }
                    // A record whose toJSON gives null is left out of the file.
                    array.put(o);
                }
            }
        }
        write(file, array);
    }

    private static List<GrowthData> readList(File file) {
        List<GrowthData> list = new ArrayList<>();
        JSONArray array = read(file);
        for (int i = 0; i < array.length(); i++) {
            // Elements that are not objects are skipped.
            JSONObject o = array.optJSONObject(i);
            if (o != null)
                list.add(new GrowthData(o));
        }
        return list;
    }

    /** Keeps the first page of the home list. */
    public synchronized void CatchList(List<GrowthData> list) {
        saveList(file("list.json"), list);
    }

    /** Keeps the first page of a person's list. */
    public synchronized void catchSomeoneList(long uid, List<GrowthData> list) {
        // Each person has a file of their own, e.g. uid 56 is kept in someone_56.json.
        saveList(file("someone_" + uid + ".json"), list);
    }

    public synchronized List<GrowthData> getSomeoneCatchList(long uid) {
        return readList(file("someone_" + uid + ".json"));
    }

    /**
     * Puts the unfinished publishes (neither published nor cancelled) that list lacks at its top;
     * true when one was added.
     */
    public static boolean addLocalData(List<GrowthData> list, List<GrowthData_p> sendList) {
        if (list == null || sendList == null)
            return false;
        boolean added = false;
        for (GrowthData_p p : sendList) {
            // Publishes in state 6 (published) or 7 (cancelled), or without a record, are not
            // shown.
            if (p.growthData == null || p.state == 6 || p.state == 7)
                continue;
            boolean present = false;
            for (GrowthData d : list) {
                // A match on either the client sign or the server id counts, so a record already
                // in the list under either id isn't added twice.
                if (d.id == p.client_sign || d.id == p.growthData.id) {
                    present = true;
                    break;
                }
            }
            if (!present) {
                // Each insert goes to index 0, so later entries of sendList end up above earlier
                // ones: missing A then B give a list starting B, A.
                list.add(0, p.growthData);
                added = true;
            }
        }
        return added;
    }

    /** Newest first. */
    public static void sortGrowthDatas(List<GrowthData> list) {
        if (list == null || list.size() < 2)
            return;
        Collections.sort(list, new Comparator<GrowthData>() {
            @Override
            public int compare(GrowthData a, GrowthData b) {
                // Comparing b against a orders by create_time descending; records with equal times
                // keep their order, since Collections.sort is stable.
                return Long.compare(b.create_time, a.create_time);
            }
        });
    }
}
