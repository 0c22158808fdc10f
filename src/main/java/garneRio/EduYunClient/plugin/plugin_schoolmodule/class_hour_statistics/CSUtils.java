/*
 * Reads, edits and uploads single cells of class-hour detail rows, each cell identified by an
 * integer type code. Types 1 to 9 cycle through the three base fields m, c and n, and types 10 to
 * 15 address the six extra fields of CSDetailOtherTable. Every field has an _e copy that holds the
 * edited value beside the committed one. csUpload sends a cell's edited value and, once the reply
 * arrives on the main thread, either commits it with setTableValue or discards it with
 * resetTableValue; isTableValueChange reports whether an edit is still pending.
 */
package garneRio.EduYunClient.plugin.plugin_schoolmodule.class_hour_statistics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.OnRequestObjectListener;

public class CSUtils {

    /**
     * Returns the edited (_e) value of a cell. Codes repeat every three: 1, 4 and 7 all read m_e,
     * so type 5 reads c_e. Codes 10 to 15 resolve only on a CSDetailOtherTable; any other code, or
     * those codes on a base row, give an empty string.
     */
    public static String getTableValue(CSDetailTable item, int type) {
        switch (type) {
            case 1:
            case 4:
            case 7:
                return item.m_e;
            case 2:
            case 5:
            case 8:
                return item.c_e;
            case 3:
            case 6:
            case 9:
                return item.n_e;
            default:
                if (item instanceof CSDetailOtherTable) {
                    CSDetailOtherTable otherTable = (CSDetailOtherTable) item;
                    switch (type) {
                        case 10:
                            return otherTable.test_time_e;
                        case 11:
                            return otherTable.second_course_e;
                        case 12:
                            return otherTable.overtimer_e;
                        case 13:
                            return otherTable.substitute_e;
                        case 14:
                            return otherTable.leave_e;
                        case 15:
                            return otherTable.remark_e;
                    }
                }
                return "";
        }
    }

    /**
     * Commits a value into the plain field of a cell and leaves its _e copy as it is; codes that
     * match no field change nothing.
     */
    public static void setTableValue(CSDetailTable item, int type, String value) {
        switch (type) {
            case 1:
            case 4:
            case 7:
                item.m = value;
                break;
            case 2:
            case 5:
            case 8:
                item.c = value;
                break;
            case 3:
            case 6:
            case 9:
                item.n = value;
                break;
            default:
                if (item instanceof CSDetailOtherTable) {
                    CSDetailOtherTable otherTable = (CSDetailOtherTable) item;
                    switch (type) {
                        case 10:
                            otherTable.test_time = value;
                            break;
                        case 11:
                            otherTable.second_course = value;
                            break;
                        case 12:
                            otherTable.overtimer = value;
                            break;
                        case 13:
                            otherTable.substitute = value;
                            break;
                        case 14:
                            otherTable.leave = value;
                            break;
                        case 15:
                            otherTable.remark = value;
                            break;
                    }
                }
                break;
        }
    }

    /**
     * Discards an edit by copying the committed field back into its _e copy, using the same code
     * mapping as getTableValue.
     */
    public static void resetTableValue(CSDetailTable item, int type) {
        switch (type) {
            case 1:
            case 4:
            case 7:
                item.m_e = item.m;
                break;
            case 2:
            case 5:
            case 8:
                item.c_e = item.c;
                break;
            case 3:
            case 6:
            case 9:
                item.n_e = item.n;
                break;
            default:
                if (item instanceof CSDetailOtherTable) {
                    CSDetailOtherTable otherTable = (CSDetailOtherTable) item;
                    switch (type) {
                        case 10:
                            otherTable.test_time_e = otherTable.test_time;
                            break;
                        case 11:
                            otherTable.second_course_e = otherTable.second_course;
                            break;
                        case 12:
                            otherTable.overtimer_e = otherTable.overtimer;
                            break;
                        case 13:
                            otherTable.substitute_e = otherTable.substitute;
                            break;
                        case 14:
                            otherTable.leave_e = otherTable.leave;
                            break;
                        case 15:
                            otherTable.remark_e = otherTable.remark;
                            break;
                    }
                }
                break;
        }
    }

    /**
     * Reports whether the edited copy differs from the committed field; codes that match no field
     * report no change.
     */
    public static boolean isTableValueChange(CSDetailTable item, int type) {
        switch (type) {
            case 1:
            case 4:
            case 7:
                return isValueChange(item.m_e, item.m);
            case 2:
            case 5:
            case 8:
                return isValueChange(item.c_e, item.c);
            case 3:
            case 6:
            case 9:
                return isValueChange(item.n_e, item.n);
            default:
                if (item instanceof CSDetailOtherTable) {
                    CSDetailOtherTable otherTable = (CSDetailOtherTable) item;
                    switch (type) {
                        case 10:
                            return isValueChange(otherTable.test_time_e, otherTable.test_time);
                        case 11:
                            return isValueChange(otherTable.second_course_e, otherTable.second_course);
                        case 12:
                            return isValueChange(otherTable.overtimer_e, otherTable.overtimer);
                        case 13:
                            return isValueChange(otherTable.substitute_e, otherTable.substitute);
                        case 14:
                            return isValueChange(otherTable.leave_e, otherTable.leave);
                        case 15:
                            return isValueChange(otherTable.remark_e, otherTable.remark);
                    }
                }
                return false;
        }
    }

    private static boolean isValueChange(String currentValue, String originValue) {
        // Null and the empty string count as equal, so clearing a field whose committed value is
        // null is not a change. Examples: current "" with origin null gives false, current "3"
        // with origin "3" gives false, and current null with origin "2" gives true.
        if (TextUtils.isEmpty(currentValue)) {
            return !TextUtils.isEmpty(originValue);
        } else {
            return !currentValue.equals(originValue);
        }
    }

    public static void csUpload(Context context, final int type, final CSDetailTable table, final OnRequestObjectListener<CSDetailTable> listener) {
        try {
            // The request carries the signed-in identity plus the row's id, the cell's type code
            // and the row's phase_id. If a JSONException occurs while building it, it is only
            // printed, nothing is sent and the listener is never called.
            IdentityBean identity = BaseData.getInstance(context).getIdentity();
            JSONObject json = new JSONObject();
            json.put("uid", identity.uid);
            json.put("school_id", identity.school_id);
            json.put("user_type", identity.user_type);
            json.put("class_id", identity.class_id);
            json.put("id", table.id);
            json.put("type", type);
            json.put("phase_id", table.phase_id);

            final String value;
            // The edited value is captured once before sending. The callback therefore commits
            // exactly what was uploaded, even if the _e field is edited again in the meantime.
            value = getTableValue(table, type);

            json.put("value", value);

            HostImpl.getHostInterface(context).startTcp(4, 63, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    // The reply is handled on the main looper, so the row updates and the listener
                    // call run on the UI thread whichever thread delivers the result.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            String content = tcpResult.getContent();
                            if (tcpResult.isSuccessed()) {
                                try {
                                    JSONObject json = new JSONObject(content);
                                    int res = json.optInt("res");
                                    String reason = json.optString("reason");

                                    // Any positive res counts as success; zero, a negative value
                                    // or a missing res (optInt gives 0) counts as failure.
                                    int successed = res > 0 ? 1 : 0;

                                    // Success commits the uploaded value into the committed field;
                                    // failure rolls the edited copy back to the committed value.
                                    if (successed != 0) {
                                        setTableValue(table, type, value);
                                    } else {
                                        resetTableValue(table, type);
                                    }

                                    if (listener != null) {
                                        // On success the listener gets null as the row, and on
                                        // failure the row itself; in both cases it also gets the
                                        // server's reason text.
                                        listener.onRequestObject(successed == 0 ? table : null, reason);
                                    }
                                } catch (Exception e) {
                                    // An unparsable reply is treated as a failure: the edit is
                                    // rolled back and the raw reply text goes to the listener in
                                    // place of a reason.
                                    e.printStackTrace();
                                    resetTableValue(table, type);
                                    if (listener != null) {
                                        listener.onRequestObject(table, content);
                                    }
                                }
                            } else {
                                // A failed transport result also rolls back the edit and passes
                                // the raw content along as the message.
                                resetTableValue(table, type);
                                if (listener != null) {
                                    listener.onRequestObject(table, content);
                                }
                            }
                        }
                    });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
