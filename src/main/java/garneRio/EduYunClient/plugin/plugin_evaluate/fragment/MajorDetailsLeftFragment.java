/*
 * Shows one HTML snippet, taken from the "h5" argument, in a WebView inside a ScrollView, or shows
 * a no-data label when the snippet is empty. onAttach reads the argument before onCreateView runs.
 * onCreateView then inflates the layout, configures the WebView in initView, and lets setData
 * choose which view to display.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.ui.base.BaseFragment;

public class MajorDetailsLeftFragment extends BaseFragment {
    private WebView webview;
    private TextView nodata;
    private ScrollView sv_data;
    /**
     * Root view kept so that initView can look up its children.
     */
    private View view;
    private String h5;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.tab_marjor_left_view, container, false);
        initView();
        setData(h5);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreateView, so h5 is set by the time setData uses it. The
        // fragment must have arguments.
        h5 = getArguments().getString("h5");
    }

    public void initView() {
        sv_data = (ScrollView) view.findViewById(R.id.sv_data);
        nodata = (TextView) view.findViewById(R.id.nodata);
        webview = (WebView) view.findViewById(R.id.webview);
        // The WebView is not treated as a scroll container, so the surrounding ScrollView does the
        // scrolling.
        webview.setScrollContainer(false);
        WebSettings settings = webview.getSettings();
        // Network images and loads stay allowed so remote resources referenced by the HTML can
        // load.
        settings.setBlockNetworkImage(false);
        settings.setBlockNetworkLoads(false);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        settings.setLoadsImagesAutomatically(true);
        //消费移动事件，WebView自身不滚动
        webview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_MOVE is consumed. Down and up events still reach the WebView, so
                // taps keep working.
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });
    }

    private void setData(String data) {
        // A null or empty snippet hides the whole scroll area and shows the label instead.
        if (TextUtils.isEmpty(data)) {
            sv_data.setVisibility(View.GONE);
            nodata.setVisibility(View.VISIBLE);
        } else {
            sv_data.setVisibility(View.VISIBLE);
            nodata.setVisibility(View.GONE);
            // With a null base URL, the HTML is rendered from the string itself, so relative links
            // have nothing to resolve against.
            webview.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
        }
    }
}
