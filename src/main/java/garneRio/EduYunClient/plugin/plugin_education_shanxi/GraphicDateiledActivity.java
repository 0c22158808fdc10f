/*
 * Shows a detail page for one published item identified by the show id passed in the launching
 * intent. onCreate reads that intent data, sends a show-id message through mHostInterface, builds
 * the views, then fetches the item asynchronously. The fetch result is kept in moviesInfoResult,
 * which fills the header text views and a WebView holding its HTML body. The like button and the
 * title-bar share button both read that shared result and do nothing until it has arrived.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.AmazingCountResult;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.MoviesInfoResult;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.intentData.VideoDateiledIntentData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.ShareUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.MyDateUtils;

public class GraphicDateiledActivity extends BaseTitleActivity{
    private TextView tv_title;
    private TextView tv_producer;
    private TextView tv_time;
    private TextView tv_read;
    private WebView webview_content;
    /**
     * Stays null until the detail request succeeds; the like, share and render paths check it
     * first.
     */
    private MoviesInfoResult moviesInfoResult;
    private VideoDateiledIntentData intentData;
    private TextView tv_good;
    /**
     * Created on the first share tap and reused after that, so its title, content and url come
     * from the result present at that first tap.
     */
    private ShareUtil uMmanager;

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleRightImage(R.drawable.web_share_button);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first, because getWatchTimes and initGetData both read intentData.show_id.
        getIntentData();
        getWatchTimes();
        setContentView(R.layout.activity_graphic_dateiled);
        // Views are bound before the request starts, because its callback writes into them.
        initView();
        initGetData();
    }

    @Override
    public void onDestroy() {
        if(webview_content != null){
            // Child views are cleared and the WebView is destroyed before the base class finishes
            // tearing down the activity.
            webview_content.removeAllViews();
            webview_content.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onClickRight() {
        // Tapping share before the details load does nothing.
        if(moviesInfoResult == null)
            return;
        if (uMmanager==null){
            uMmanager=ShareUtil.build(this);
            ShareUtil.ShareEntity shareEntity=new ShareUtil.ShareEntity();
            shareEntity.url=moviesInfoResult.share_url;
            shareEntity.content=moviesInfoResult.share_content;
            shareEntity.title=moviesInfoResult.share_title;
            uMmanager.setShare(shareEntity);
        }
        uMmanager.openShare();
    }

    private void initView(){
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_producer = (TextView) findViewById(R.id.tv_producer);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_read = (TextView) findViewById(R.id.tv_read);
        tv_good = (TextView) findViewById(R.id.tv_good);
        tv_good.setOnClickListener(mUnDoubleClickListener);
        webview_content = (WebView) findViewById(R.id.webview_content);
        // WebView settings allow network images and resources, fit content to the screen width,
        // enable zoom and JavaScript.
        webview_content.setScrollContainer(false);
        /* 取得WebView设定 **/
        WebSettings webSettings = webview_content.getSettings();
        /* 允许显示网络图片 **/
        webSettings.setBlockNetworkImage(false);
        /* 允许加载网络资源 **/
        webSettings.setBlockNetworkLoads(false);
        /* 内容缩放至适应屏幕宽度 **/
        webSettings.setLoadWithOverviewMode(true);
        /* 代表显示缩放界面 **/
        webSettings.setBuiltInZoomControls(true);
        /* 支持缩放设定 **/
        webSettings.setSupportZoom(true);
        /* 网页图片加载显示 **/
        webSettings.setLoadsImagesAutomatically(true);
        /* 取得网页支援JavaScript **/
        webSettings.setJavaScriptEnabled(true);
        // 拦截滑动事件，WebView自身不滚动
        webview_content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only move events are consumed; down, up and other actions return false, so they
                // still reach the WebView's own handling.
                if (event.getAction() == MotionEvent.ACTION_MOVE)
                    return true;
                else
                    return false;
            }
        });
    }

    private void setGraphicData(){
        if(moviesInfoResult == null)
            return;
        tv_title.setText(moviesInfoResult.show_title);
        tv_time.setText(MyDateUtils.formatDate1(moviesInfoResult.date));
        tv_read.setText(getString(R.string.read_count,moviesInfoResult.watch_times));
        tv_producer.setText(moviesInfoResult.publish_dept);
        // The like count and selected state both come from the loaded result; is_amazing is
        // nonzero when the item is already liked.
        tv_good.setText(String.valueOf(moviesInfoResult.amazingcount));
        //将内容以HTML方式载入WebView
        webview_content.loadDataWithBaseURL(null, moviesInfoResult.content,
                "text/html", "UTF-8", null);
        tv_good.setSelected(moviesInfoResult.is_amazing != 0);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                // Only the like view is handled; clicks from other ids fall through and are
                // ignored.
                switch (v.getId()){
                    case R.id.tv_good:
                        likeUpdate();
                        break;
                }
            }
        };
    }

    private void getIntentData(){
        intentData = (VideoDateiledIntentData) getIntent().getSerializableExtra("IntentData");
    }

    private void initGetData(){
        showLoad();
        // The current user's uid goes with the show id; on failure the returned message is shown
        // and the views keep their empty state.
        MoviesInfoResult.getMoviesInfo(this, intentData.show_id,
                BaseData.getInstance(this).uid, new MoviesInfoResult.OngetMoviesInfoListener() {
                    @Override
                    public void result(MoviesInfoResult result, String msg) {
                        dismissLoad();
                        if(result == null) {
                            showMessage(msg);
                            return;
                        }
                        moviesInfoResult = result;
                        setGraphicData();
                    }
                });
    }

    private void likeUpdate(){
        if(moviesInfoResult == null)
            return;
        showLoad();
        // The request carries only the show id, so like versus unlike is decided locally from
        // is_amazing when the reply arrives.
        AmazingCountResult.getAmazingCount(this, intentData.show_id,
                new AmazingCountResult.OngetAmazingCountListener() {
                    @Override
                    public void result(AmazingCountResult result, String msg) {
                        dismissLoad();
                        if(result == null){
                            showMessage(msg);
                            return;
                        }
                        // Both branches show the server's reason and count and then flip the local
                        // state. For example, with is_amazing 0 the flag becomes 1 and the button
                        // is selected, and the count shown is the server's amazingcount, not a
                        // local plus one.
                        if(moviesInfoResult.is_amazing == 0) {
                            showMessage(result.reason);
                            tv_good.setText(String.valueOf(result.amazingcount));
                            moviesInfoResult.is_amazing = 1;
                            tv_good.setSelected(true);
                        }else{
                            showMessage(result.reason);
                            tv_good.setText(String.valueOf(result.amazingcount));
                            moviesInfoResult.is_amazing = 0;
                            tv_good.setSelected(false);
                        }
                    }
                });
    }

    private void getWatchTimes(){
        try {
            JSONObject jsonObject = new JSONObject();
            // The show id is wrapped as a JSON object and sent as a string; the JSON error path
            // only prints the stack trace and the screen still opens.
            jsonObject.put("show_id",intentData.show_id);
            mHostInterface.startTcp(30, 4,jsonObject.toString(), null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
