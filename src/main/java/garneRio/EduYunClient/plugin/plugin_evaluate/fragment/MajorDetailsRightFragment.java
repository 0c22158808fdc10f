/*
 * Shows a web page whose URL comes from the "request" argument, or a no-data text when that
 * argument is null or empty. onAttach reads the argument, then onCreateView inflates the views and
 * calls updateData once to pick which of the two is visible.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ScrollView;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_evaluate.request_bean.MajorRequest;
import garneRio.EduYunClient.ui.base.BaseFragment;

public class MajorDetailsRightFragment extends BaseFragment {

    private View view;
    private ScrollView sv_webdata;
    private WebView wv_webdata;
    private String request;
    private String url;
    private MajorRequest majorRequest = new MajorRequest();
    private TextView tv_nodata;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.tab_marjor_right_view, container, false);
        initView();
        updateData();
        return view;
    }

    private void initView() {
        sv_webdata = view.findViewById(R.id.sv_webdata);
        wv_webdata = view.findViewById(R.id.wv_webdata);
        tv_nodata = view.findViewById(R.id.tv_nodata);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle bundle = getArguments();
        // Read at attach time, so it is set before onCreateView uses it. A missing key leaves it
        // null, which shows the no-data text.
        request = bundle.getString("request");
    }

    private void updateData() {
        if (TextUtils.isEmpty(request)) {
            sv_webdata.setVisibility(View.GONE);
            tv_nodata.setVisibility(View.VISIBLE);
        } else {
            sv_webdata.setVisibility(View.VISIBLE);
            tv_nodata.setVisibility(View.GONE);
            wv_webdata.loadUrl(request);
            // The client is set after loadUrl is started, so it governs the links followed from
            // the loaded page.
            wv_webdata.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // the links open in the View rather than into the browser application
                    view.loadUrl(url);
                    // Returning true tells the WebView that the host already handled the URL,
                    // after loading it into this same view.
                    return true;
                }
            });
        }
    }
}
