package garneRio.EduYunClient.net;

import android.content.Context;
import android.net.Uri;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;

/**
 * The resource centre's sign-in address: the user and school go along as query parameters.
 */
public class GanKaoConfig {
    public static final String GANKAO_HOST = "http://resource.school.example";

    /** Signs in and opens the centre's home page. */
    public static String getGanKaoLoginUrl(Context context) {
        return getGanKaoLoginUrl(context, "/");
    }

    /** Signs in and then opens page (a path of the centre). */
    public static String getGanKaoLoginUrl(Context context, String page) {
        BaseData baseData = BaseData.getInstance(context);
        IdentityBean identity = baseData.getIdentity();
        return Uri.parse(GANKAO_HOST + "/login").buildUpon()
                .appendQueryParameter("uid", String.valueOf(baseData.uid))
                .appendQueryParameter("school_id", String.valueOf(identity.school_id))
                .appendQueryParameter("user_type", String.valueOf(identity.user_type))
                .appendQueryParameter("redirect", page == null ? "/" : page)
                .build().toString();
    }
}
