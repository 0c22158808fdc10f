/*
 * Shows a school's introduction in three WebViews, filled from the strength, situation and
 * location HTML of a SchoolDetailBean. newInstance serializes the bean under "data", and
 * onCreateView reads it back before initView runs. initView passes each WebView, with a section
 * code, to setSdatus. setSdatus either loads that section's HTML or makes the single no-data label
 * visible, and then applies the same display settings. All three sections share that one label.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.SchoolDetailBean;

//学校介绍
public class CollegeIntroductionFragment extends Fragment{
    private SchoolDetailBean schoolDetailBean;
    private TextView nodata;

    /**
     * The bean travels as a Serializable argument, so it is restored when the system recreates the
     * fragment.
     */
    public static CollegeIntroductionFragment newInstance(SchoolDetailBean schoolDetailBean) {
        Bundle args = new Bundle();
        args.putSerializable("data", schoolDetailBean);
        CollegeIntroductionFragment fragment = new CollegeIntroductionFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_college_introduction_view, container, false);
        Bundle arguments = getArguments();
        // setSdatus reads its fields directly, so the arguments and the bean must be present here.
        schoolDetailBean = (SchoolDetailBean) arguments.getSerializable("data");
        initView(view);
        return view;
    }

    /**
     * nodata is looked up first because every setSdatus call may show it. Codes 1, 0 and 2 select
     * situation, strength and location.
     */
    private void initView(View view) {
        nodata = (TextView) view.findViewById(R.id.web_nodata);
        WebView college_status= (WebView) view.findViewById(R.id.college_status);
        setSdatus(college_status,1);
        WebView college_power= (WebView) view.findViewById(R.id.college_power);
        setSdatus(college_power,0);
        WebView college_live= (WebView) view.findViewById(R.id.college_live);
        setSdatus(college_live,2);
    }
    //显示内容  0：实力1：状况2：位置
    private void setSdatus(WebView webView,int type){
            switch (type){
                case 1:
                    if (!TextUtils.isEmpty(schoolDetailBean.situation)) {
                        // A null base URL renders the string directly as UTF-8 HTML, so relative
                        // links in it have no base to resolve against.
                        webView.loadDataWithBaseURL(null, schoolDetailBean.situation, "text/html", "utf-8", null);
                    } else {
                        // The label is shared and nothing here hides it again, so one empty
                        // section leaves it visible for the whole tab.
                        nodata.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2:
                    if (!TextUtils.isEmpty(schoolDetailBean.location)) {
                        webView.loadDataWithBaseURL(null, schoolDetailBean.location, "text/html", "utf-8", null);
                    } else {
                        nodata.setVisibility(View.VISIBLE);
                    }
                    break;
                case 0:
                    if (!TextUtils.isEmpty(schoolDetailBean.strength)) {
                        webView.loadDataWithBaseURL(null, schoolDetailBean.strength, "text/html", "utf-8", null);
                    } else {
                        nodata.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    nodata.setVisibility(View.VISIBLE);
                    break;
            }
            // Settings are applied whether or not content was loaded, after the load call above.
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setUseWideViewPort(false);//将图片调整到适合webview的大小
            settings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
            settings.setBuiltInZoomControls(true);
            // Pinch zoom stays on through built-in controls, but the on-screen zoom buttons are
            // hidden.
            settings.setDisplayZoomControls(false);
            settings.setLoadsImagesAutomatically(true); //支持自动加载图片
            webView.setWebViewClient(new WebViewClient());
    }
}
