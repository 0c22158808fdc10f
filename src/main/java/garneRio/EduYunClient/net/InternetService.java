/*
 * Declares the marking server's three calls for Retrofit, each posted as a form and returned as a
 * Call that the caller runs. login takes the school, account, password and app version. The two
 * detail calls send uid and login_key along with the subject.
 */
package garneRio.EduYunClient.net;

import garneRio.EduYunClient.plugin.plugin_mark.data.MarkPaperDetailResponse;
import garneRio.EduYunClient.plugin.plugin_mark.data.MarkPaperStudentListResponse;
import garneRio.EduYunClient.plugin.plugin_mark.data.UserResponse;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The marking server's calls (EduYunClientApp.getInternetService), posted as forms to
 * MarkNetWorkUtils.SERVER_BASE.
 */
public interface InternetService {
    @FormUrlEncoded
    @POST("login")
    Call<UserResponse> login(@Field("type") int type, @Field("school_id") String schoolId,
                             @Field("user_account") String userAccount, @Field("pwd") String pwd,
                             @Field("app_version") int appVersion);

    @FormUrlEncoded
    @POST("getMarkPaperDetail")
    Call<MarkPaperDetailResponse> getMarkPaperDetail(@Field("type") int type, @Field("uid") long uid,
                                                     @Field("subject_id") int subjectId,
                                                     @Field("login_key") String loginKey);

    /**
     * Sends the same keys as getMarkPaperDetail, plus exam_pager_pic_id.
     */
    @FormUrlEncoded
    @POST("getMarkDetailStudentList")
    Call<MarkPaperStudentListResponse> getMarkDetailStudentList(@Field("type") int type, @Field("uid") long uid,
                                                                @Field("subject_id") int subjectId,
                                                                @Field("exam_pager_pic_id") int examPagerPicId,
                                                                @Field("login_key") String loginKey);
}
