/*
 * A ShowFragment that lists the posts of one func_id, with each row drawn by a FuncItem.
 * startRequest asks ShowUtil.requestFuncShowList for the first page with start id 0. startLoadmore
 * passes the last loaded show id instead. The adapter takes its list from ShowDBImpl.funcShowDatas
 * keyed by func_id the first time it is asked for a count. onRefresh attaches the adapter, toggles
 * the empty view and notifies the list. The fragment is also each row's request listener for like
 * and follow requests.
 */
package garneRio.EduYunClient.plugin.plugin_show.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_show.util.ShowJumpUtil;
import garneRio.EduYunClient.plugin.plugin_show.util.ShowUtil;
import garneRio.EduYunClient.plugin.plugin_show.video.ShowVideoListActivity;
import garneRio.EduYunClient.support.bean.show.ShowDBImpl;
import garneRio.EduYunClient.support.bean.show.ShowDataReference;

/**
 * 每一个功能显示页都显示同样的页面
 */
public class FuncShowFragment extends ShowFragment {
    private ShowAdapter mAdapter = null;
    private Drawable mDrawable=null;

    public FuncShowFragment(Context context) {
        super(context);
    }

    public FuncShowFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FuncShowFragment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FuncShowFragment(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void attachView() {
        // The default avatar is loaded once and shared by every row created later.
        super.attachView();
        if(mDrawable==null)
            mDrawable=mActivity.getResources().getDrawable(R.drawable.default_head);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // The adapter is created and attached on the first refresh only; later refreshes just
        // notify it.
        if (mAdapter == null)
            mAdapter = new ShowAdapter();
        if (listView.getAdapter() == null)
            listView.setAdapter(mAdapter);
        // getCount may load showDatas from the cache here, so the empty view reflects the cached
        // list.
        if (mAdapter.getCount() == 0)
            nodate.setVisibility(View.VISIBLE);
        else
            nodate.setVisibility(View.GONE);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void startRequest() {
        super.startRequest();
        ShowUtil.requestFuncShowList(mActivity,func_id,0);
    }

    @Override
    public void startLoadmore() {
        super.startLoadmore();
        // Load-more passes the last loaded id so the request continues after the current list.
        ShowUtil.requestFuncShowList(mActivity,func_id, ShowUtil.getLastShowId(showDatas));
    }

    private class ShowAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // showDatas is looked up only while it is null. func_id -1 and a missing entry both
            // give 0. Once found, the list is kept and read directly.
            if (showDatas == null) {
                if (func_id == -1)
                    return 0;
                if (ShowDBImpl.funcShowDatas != null)
                    showDatas = ShowDBImpl.funcShowDatas.get(func_id,null);
                if (showDatas == null)
                    return 0;
            }
            return showDatas.size();
        }

        @Override
        public ShowDataReference getItem(int position) {
            return showDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            FuncItem item;
            // A new row is set up once with the placeholder, activity, request listener and click
            // callbacks. Recycled rows are only rebound through setData.
            if (convertView == null) {
                item = new FuncItem(mActivity);
                item.setHeadDrawable(mDrawable);
                item.setPluginActivity(showActivity);
                item.setOnRequestListener(FuncShowFragment.this);
                item.setOnClickItemListener(new FuncItem.onClickItemListener() {
                    @Override
                    public void onClickVideo(ShowDataReference data, int position) {
                        // Opens the video list for this func_id, starting at the tapped row's
                        // position.
                        ShowVideoListActivity.showVideoList(mActivity,func_id,position);
                    }

                    @Override
                    public void onClickShare(ShowDataReference data, int position) {
                        ShowJumpUtil.shareShow(showActivity.mShare,data);
                    }
                });
                view = item;
            } else {
                item = (FuncItem) convertView;
            }
            item.setData(getItem(position),position);
            return view;
        }
    }
}
