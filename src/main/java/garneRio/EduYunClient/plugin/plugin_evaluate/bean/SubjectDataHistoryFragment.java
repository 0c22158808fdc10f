/*
 * Hosts a WebView that opens a page address passed in through fragment arguments. newInstance
 * stores the string under the "url" key, and onCreateView reads it back, inflates the layout,
 * loads the page and then configures the WebView's settings.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.bean;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import garneRio.EduYunClient.R;

public class SubjectDataHistoryFragment extends Fragment {
    private String url;
    private WebView webView;

    /**
     * The value passed as type is stored under the "url" key, and onCreateView later loads it as
     * the page address.
     */
    public static SubjectDataHistoryFragment newInstance(String type) {
        Bundle args = new Bundle();
        args.putString("url", type);
        SubjectDataHistoryFragment fragment = new SubjectDataHistoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // Without arguments, url keeps its current value, which is null on a new instance.
        if (arguments!=null){
            url = arguments.getString("url");
        }
        View view = inflater.inflate(R.layout.activity_subject_history_fragment, null);
        webView = (WebView) view.findViewById(R.id.student_data_history);
        webView.loadUrl(url);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(false);//将图片调整到适合webview的大小
        settings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(true);
        settings.setLoadsImagesAutomatically(true); //支持自动加载图片
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        return view;
    }
}
