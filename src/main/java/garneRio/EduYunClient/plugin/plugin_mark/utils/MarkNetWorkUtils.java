/*
 * Wraps the marking server's form POST calls: each public method starts from params(context), adds
 * its own fields, and hands the map, a Gson response class and a callback to post, which sends it
 * through one lazily built OkHttpClient. The parsed answer, or null on failure, goes through
 * deliver to the main thread, where code turns null into ERROR_NET and the wrapper tells its
 * listener whether error_code was 0. Calls share no state besides the client, the Gson instance
 * and the main-thread Handler.
 */
package garneRio.EduYunClient.plugin.plugin_mark.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_mark.data.BaseResponse;
import garneRio.EduYunClient.plugin.plugin_mark.data.GetIssueResponse;
import garneRio.EduYunClient.plugin.plugin_mark.data.OriginalAnswerResponse;
import garneRio.EduYunClient.plugin.plugin_mark.data.OriginalPicResponse;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The marking server's calls that are not in InternetService: each posts a form (with the
 * teacher's uid and marking login key) to SERVER_BASE + its name and reads the JSON answer with
 * Gson. Listeners are called on the main thread; errorCode is the server's error_code, or -1
 * when the server could not be reached.
 *
 * The server addresses are the settings mark.server and mark.web (see EduYunClientApp).
 */
public class MarkNetWorkUtils {
    /**
     * Read once when the class loads; each call name is appended directly to it, with no separator
     * added.
     */
    public static final String SERVER_BASE = EduYunClientApp.getSetting("mark.server", "http://mark.school.example/api/");
    public static final String SERVER_WEB_HOST = EduYunClientApp.getSetting("mark.web", "http://mark.school.example/web/");

    /**
     * Reported as errorCode when no readable answer came back, so it stays apart from 0 for
     * success.
     */
    private static final int ERROR_NET = -1;
    private static OkHttpClient sClient;
    private static final Gson sGson = new Gson();
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    /**
     * Each wrapper receives the parsed answer here and must handle null.
     */
    private interface ResponseCallback<T extends BaseResponse> {
        /**
         * body is null when the server could not be reached or answered nothing readable.
         */
        void onResponse(T body);
    }

    /**
     * Built once under the class lock and shared by all calls, with a 15 second connect and 30
     * second read timeout.
     */
    private static synchronized OkHttpClient client() {
        if (sClient == null)
            sClient = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
        return sClient;
    }

    /**
     * A fresh map per call, so fields one call adds never reach another; LinkedHashMap keeps the
     * form in insertion order: type, uid, login_key, then the call's own fields. A missing marking
     * login key is sent as an empty string.
     */
    private static Map<String, String> params(Context context) {
        BaseData baseData = BaseData.getInstance(context);
        Map<String, String> params = new LinkedHashMap<>();
        params.put("type", "0");
        params.put("uid", String.valueOf(baseData.uid));
        params.put("login_key", baseData.login_key_mark == null ? "" : baseData.login_key_mark);
        return params;
    }

    /**
     * Generic over the response class so Gson builds the right subtype and each wrapper reads
     * typed fields without casting.
     */
    private static <T extends BaseResponse> void post(String name, Map<String, String> params, final Class<T> type, final ResponseCallback<T> callback) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet())
            form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        Request request = new Request.Builder().url(SERVER_BASE + name).post(form.build()).build();
        // enqueue runs the request on OkHttp's own threads, so these methods return at once, and
        // both outcomes reach the callback through deliver.
        client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure or timeout delivers null, which code reports as ERROR_NET.
                deliver(callback, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Any HTTP status is parsed: an error page that is not this JSON throws inside
                // fromJson, is caught, and leaves body null, which also gives ERROR_NET.
                T body = null;
                try {
                    if (response.body() != null)
                        body = sGson.fromJson(response.body().string(), type);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closing in finally frees the connection whether parsing worked or not.
                    response.close();
                }
                deliver(callback, body);
            }
        });
    }

    private static <T extends BaseResponse> void deliver(final ResponseCallback<T> callback, final T body) {
        // Posting to the main looper lets each listener update views directly, on failure as well.
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(body);
            }
        });
    }

    /**
     * A null body means nothing readable arrived; otherwise the server's error_code passes through
     * unchanged.
     */
    private static int code(BaseResponse body) {
        return body == null ? ERROR_NET : body.error_code;
    }

    /**
     * result is true only for error_code 0; errorCode carries the server code or ERROR_NET.
     */
    public interface MarkGoodAnswerListener {
        void onMarkGoodResult(boolean result, int isgood, int errorCode);
    }

    /**
     * Marks (isgood 1) or unmarks (0) a sheet as a good answer.
     */
    public static void setMarkGoodAnswer(Context context, long student_uid, int exam_pager_pic_id, final int isgood, final MarkGoodAnswerListener listener) {
        Map<String, String> params = params(context);
        params.put("student_uid", String.valueOf(student_uid));
        params.put("exam_pager_pic_id", String.valueOf(exam_pager_pic_id));
        params.put("isgood", String.valueOf(isgood));
        // The requested isgood is echoed back so the listener knows which state the call tried to
        // set, even when it failed.
        post("setMarkGoodAnswer", params, BaseResponse.class, new ResponseCallback<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse body) {
                listener.onMarkGoodResult(code(body) == 0, isgood, code(body));
            }
        });
    }

    public interface GetIssueTypeListListener {
        void onGetClassListResult(GetIssueResponse.IssueTypeData data, int errorCode);
    }

    public static void getIssueTypeList(Context context, final GetIssueTypeListListener listener) {
        post("getIssueTypeList", params(context), GetIssueResponse.class, new ResponseCallback<GetIssueResponse>() {
            @Override
            public void onResponse(GetIssueResponse body) {
                // Success needs code 0 and both result and data present; otherwise the listener
                // gets null data, possibly with errorCode 0 when data is absent.
                boolean ok = code(body) == 0 && body.result != null && body.result.data != null;
                listener.onGetClassListResult(ok ? body.result : null, code(body));
            }
        });
    }

    public interface SetMarkRecordListener {
        void onMarkRecordSetting(boolean result, int errorCode);
    }

    /**
     * Remembers the sheet the marker is on, so marking resumes there.
     */
    public static void setCurrentMarkRecord(Context context, long student_uid, int exam_pager_pic_id, int subject_id, final SetMarkRecordListener listener) {
        Map<String, String> params = params(context);
        params.put("student_uid", String.valueOf(student_uid));
        params.put("exam_pager_pic_id", String.valueOf(exam_pager_pic_id));
        params.put("subject_id", String.valueOf(subject_id));
        post("setCurrentMarkRecord", params, BaseResponse.class, new ResponseCallback<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse body) {
                listener.onMarkRecordSetting(code(body) == 0, code(body));
            }
        });
    }

    public interface SetSmallQuestionListener {
        void onSmallQuestionSettingResult(boolean result, String small_num_str, int errorCode);
    }

    /**
     * Splits a question into small questions with the given full marks ("" removes the split).
     */
    public static void setSmallQuestion(Context context, final String small_num_str, int exam_pager_pic_id, final SetSmallQuestionListener listener) {
        Map<String, String> params = params(context);
        // small_num_str is sent unchanged and echoed to the listener, so the caller can store the
        // split it sent once result is true.
        params.put("small_num_str", small_num_str);
        params.put("exam_pager_pic_id", String.valueOf(exam_pager_pic_id));
        post("setSmallQuestion", params, BaseResponse.class, new ResponseCallback<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse body) {
                listener.onSmallQuestionSettingResult(code(body) == 0, small_num_str, code(body));
            }
        });
    }

    public interface MarkIssueAnswerListener {
        void onIssueGoodResult(boolean result, int errorCode);
    }

    /**
     * Flags a sheet as a problem paper of the given kind.
     */
    public static void setMarkIssueAnswer(Context context, long student_uid, int exam_pager_pic_id, int issue_type_id, final MarkIssueAnswerListener listener) {
        Map<String, String> params = params(context);
        params.put("student_uid", String.valueOf(student_uid));
        params.put("exam_pager_pic_id", String.valueOf(exam_pager_pic_id));
        params.put("issue_type_id", String.valueOf(issue_type_id));
        post("setMarkIssueAnswer", params, BaseResponse.class, new ResponseCallback<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse body) {
                listener.onIssueGoodResult(code(body) == 0, code(body));
            }
        });
    }

    public interface CommitScoreListener {
        void onCommitScoreResult(boolean result, String reason, int errorCode);
    }

    /**
     * Gives a sheet its score (and small-question scores, comma separated) with the address of
     * the marked picture, "" when nothing was drawn.
     */
    public static void commitMarkScore(Context context, long student_uid, int exam_pager_pic_id, float score, String small_score_str,
                                       String mark_pic_addr, final CommitScoreListener listener) {
        Map<String, String> params = params(context);
        params.put("student_uid", String.valueOf(student_uid));
        params.put("exam_pager_pic_id", String.valueOf(exam_pager_pic_id));
        // String.valueOf gives whole scores a decimal part too: 4.5 is sent as 4.5 and 5 as 5.0.
        params.put("score", String.valueOf(score));
        params.put("small_score_str", small_score_str);
        params.put("mark_pic_addr", mark_pic_addr);
        post("setMarkScore", params, BaseResponse.class, new ResponseCallback<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse body) {
                // reason is passed on only when an answer was parsed; a network failure gives a
                // null reason and ERROR_NET.
                listener.onCommitScoreResult(code(body) == 0, body == null ? null : body.reason, code(body));
            }
        });
    }

    public interface GetOriginalPicListener {
        void onOriginalPic(boolean isSuccess, OriginalPicResponse.OriginalPicData responseData, int code);
    }

    public static void getOriginalPicList(Context context, int class_id, int exam_subject_id, final GetOriginalPicListener listener) {
        Map<String, String> params = params(context);
        params.put("class_id", String.valueOf(class_id));
        params.put("exam_subject_id", String.valueOf(exam_subject_id));
        post("getOriginalPicList", params, OriginalPicResponse.class, new ResponseCallback<OriginalPicResponse>() {
            @Override
            public void onResponse(OriginalPicResponse body) {
                boolean ok = code(body) == 0 && body.result != null && body.result.data != null;
                // ok also decides isSuccess, so a code 0 answer without data still reports
                // failure.
                listener.onOriginalPic(ok, ok ? body.result : null, code(body));
            }
        });
    }

    public interface GetOriginalAnswerListener {
        void onOriginalAnswer(boolean isSuccess, OriginalAnswerResponse.OriginalAnswerData responseData, int code);
    }

    public static void getOriginalAnswerList(Context context, int class_id, int exam_subject_id, float question_no, int score_level,
                                             final GetOriginalAnswerListener listener) {
        Map<String, String> params = params(context);
        params.put("class_id", String.valueOf(class_id));
        params.put("exam_subject_id", String.valueOf(exam_subject_id));
        // The float question number is sent as its decimal text, such as 3.0 for question 3.
        params.put("question_no", String.valueOf(question_no));
        params.put("score_level", String.valueOf(score_level));
        post("getOriginalAnswerList", params, OriginalAnswerResponse.class, new ResponseCallback<OriginalAnswerResponse>() {
            @Override
            public void onResponse(OriginalAnswerResponse body) {
                boolean ok = code(body) == 0 && body.result != null && body.result.data != null;
                // Same rule as getOriginalPicList: isSuccess holds only with code 0 and data
                // present.
                listener.onOriginalAnswer(ok, ok ? body.result : null, code(body));
            }
        });
    }
}
