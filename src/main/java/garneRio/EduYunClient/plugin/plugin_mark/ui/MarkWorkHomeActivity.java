/*
 * Opens the marking system's exam center in the inherited web view, logging in first when needed.
 * A login key cached in BaseData lets the page load at once. Otherwise an asynchronous login call
 * fetches the user info, caches its login key and then loads the same page. Any failure shows a
 * message and finishes the activity.
 */
package garneRio.EduYunClient.plugin.plugin_mark.ui;

import android.os.Bundle;
import android.text.TextUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_mark.data.LoginRequest;
import garneRio.EduYunClient.plugin.plugin_mark.data.UserResponse;
import garneRio.EduYunClient.plugin.plugin_mark.utils.MarkNetWorkUtils;
import garneRio.EduYunClient.webnew.NewWebActivity;

public class MarkWorkHomeActivity extends NewWebActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, which this code relies on to have set up mWebView.
        loginMarkSystem();
    }

    private void loginMarkSystem() {
        BaseData baseData = BaseData.getInstance(this);
        IdentityBean identity = baseData.getIdentity();
        if (!TextUtils.isEmpty(baseData.login_key_mark)) {//如果已登录过阅卷系统，直接拼接url重载页面
            // Example: uid 7, school 3 and key k1 give
            // examcenter/index.html#/?uid=7&school_id=3&login_key=k1 after SERVER_BASE.
            String homeUrl = MarkNetWorkUtils.SERVER_BASE + "examcenter/index.html#/?uid="
                    + identity.uid + "&school_id=" + identity.school_id + "&login_key=" + baseData.login_key_mark;
            mWebView.loadUrl(homeUrl);
            return;
        }
        // The request object only gathers values, and login below receives its fields one by one.
        LoginRequest request = new LoginRequest();
        request.user_account = String.valueOf(identity.uid);
        request.school_id = String.valueOf(identity.school_id);
        request.app_version = 1001;
        // Every exit path below calls dismissLoad, matching this showLoad.
        showLoad();
        try {
            EduYunClientApp.getInstance(this).getInternetService()
                    .login(0, request.school_id, request.user_account, request.pwd, request.app_version)
                    .enqueue(new Callback<UserResponse>() {
                        @Override
                        public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                            dismissLoad();
                            // Retrofit leaves the body null for unsuccessful HTTP responses, so
                            // this check also covers server errors.
                            if (response.body() == null) {
                                showMessage(R.string.tips_mark_server_error_and_wait);
                                finish();
                                return;
                            }
                            // A nonzero error_code means the server rejected the login, and its
                            // reason text is shown as is.
                            if (response.body().error_code != 0) {
                                showMessage(response.body().reason);
                                finish();
                                return;
                            }
                            UserResponse.UserInfo[] data = response.body().result.data;
                            if (data == null || data.length <= 0) {
                                showMessage(R.string.tips_mark_user_info_fail);
                                finish();
                                return;
                            }
                            // Only the first user record is used.
                            UserResponse.UserInfo loginResult = data[0];
                            //登录成功
                            BaseData baseData = BaseData.getInstance(MarkWorkHomeActivity.this);
                            IdentityBean identity = baseData.getIdentity();
                            // Caching the key lets later launches skip this call and take the
                            // direct path above.
                            baseData.login_key_mark = loginResult.login_key;//保存阅卷检验码
                            // This URL uses the school id returned by the server, whereas the
                            // cached path uses the one in the local identity.
                            String homeUrl = getHomeUrl(loginResult, identity);
                            mWebView.loadUrl(homeUrl);
                        }

                        @Override
                        public void onFailure(Call<UserResponse> call, Throwable t) {
                            // Network and parsing failures end here, showing the message and
                            // closing the screen.
                            dismissLoad();
                            showMessage(R.string.tips_login_fail);
                            finish();
                        }
                    });
        } catch (Exception e) {
            // Catches exceptions raised while building or enqueuing the call. Errors during the
            // request itself arrive in onFailure instead.
            dismissLoad();
            showMessage(R.string.tips_mark_net_unusual);
            finish();
        }
    }

    @Override
    public boolean isMustIntent() {
        return false;
    }

    /**
     * Same URL shape as the cached path, but built from the login result.
     */
    private String getHomeUrl(UserResponse.UserInfo loginResult, IdentityBean identity) {
        return MarkNetWorkUtils.SERVER_BASE + "examcenter/index.html#/?uid=" + identity.uid +
                "&school_id=" + loginResult.school_id + "&login_key=" + loginResult.login_key;
    }

}
