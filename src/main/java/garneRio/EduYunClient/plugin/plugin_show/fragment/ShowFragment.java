package garneRio.EduYunClient.plugin.plugin_show.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.andview.refreshview.XRefreshView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_show.ShowActivity;
import garneRio.EduYunClient.plugin.plugin_show.view.ViewFooter;
import garneRio.EduYunClient.support.bean.show.ShowDataReference;
import garneRio.EduYunClient.support.inf.OnRequestListener;

/**
 * One page of the show screen: a pull-to-refresh list of the shows of one function (func_id),
 * with an empty text when there are none. Subclasses fill the list (onRefresh) and ask for pages
 * (startRequest for the first, startLoadmore for the next); the screen reports the replies back
 * through stopRefresh, loadComplete and stopLoadMore.
 */
public class ShowFragment extends FrameLayout implements OnRequestListener {
    protected Activity mActivity;
    protected ShowActivity showActivity;
    protected ListView listView;
    protected View nodate;
    protected XRefreshView refreshView;
    /** The shows of func_id, taken from the cache when first needed; null until then. */
    protected List<ShowDataReference> showDatas;
    /** -1: no function yet. */
    protected int func_id = -1;

    public ShowFragment(Context context) {
        super(context);
        init(context);
    }

    public ShowFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ShowFragment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ShowFragment(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        mActivity = (Activity) context;
        // Opaque, as a page the pager keeps attached but no longer lays out must not show through.
        setBackgroundResource(R.color.app_body_background);
        refreshView = new XRefreshView(context);
        listView = new ListView(context);
        listView.setDividerHeight(0);
        refreshView.addView(listView, new XRefreshView.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        refreshView.setNestedScrollView(listView);
        refreshView.setPullRefreshEnable(true);
        refreshView.setPullLoadEnable(true);
        refreshView.setCustomFooterView(new ViewFooter(context));
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                startRequest();
            }

            @Override
            public void onLoadMore() {
                startLoadmore();
            }
        });
        addView(refreshView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        TextView empty = new TextView(context);
        empty.setText(R.string.str_no_data);
        empty.setTextColor(Color.parseColor("#FF888888"));
        empty.setGravity(Gravity.CENTER);
        empty.setVisibility(GONE);
        nodate = empty;
        addView(empty, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setShowActivity(ShowActivity activity) {
        showActivity = activity;
    }

    public void setFunc_id(int func_id) {
        if (this.func_id != func_id) {
            this.func_id = func_id;
            showDatas = null;
        }
    }

    public int getFunc_id() {
        return func_id;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachView();
    }

    /** Called when the page is put on screen; shows the current data. */
    public void attachView() {
        onRefresh();
    }

    /** Shows the data again. */
    public void refresh() {
        onRefresh();
    }

    /** Drops the data held, so it is taken from the cache again. */
    public void onRefresh() {
        showDatas = null;
    }

    /** Forgets the function and its data (the page is kept for reuse). */
    public void resetData() {
        func_id = -1;
        showDatas = null;
        refreshView.stopRefresh();
        refreshView.stopLoadMore();
    }

    /** Shows the pull-down refresh and asks for the first page; false when it can't be shown. */
    public boolean startRefresh() {
        if (getWindowToken() == null || getVisibility() != VISIBLE) {
            return false;
        }
        refreshView.startRefresh();
        return true;
    }

    /** Asks for the first page. */
    public void startRequest() {
    }

    /** Asks for the next page. */
    public void startLoadmore() {
    }

    public void stopRefresh() {
        refreshView.stopRefresh();
    }

    /** @param noMore true when the last page was short, so there is nothing more to load */
    public void loadComplete(boolean noMore) {
        refreshView.loadCompleted(noMore);
    }

    public void stopLoadMore() {
        refreshView.stopLoadMore();
    }

    /** A row's request (follow, like) failed: says why. */
    @Override
    public void onResult(boolean b, String errormsg) {
        if (!b && !TextUtils.isEmpty(errormsg)) {
            Toast.makeText(getContext(), errormsg, Toast.LENGTH_SHORT).show();
        }
    }
}
