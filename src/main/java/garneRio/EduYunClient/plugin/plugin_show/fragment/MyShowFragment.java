/*
 * Lists the user's own shows as one page of the show screen. The adapter reads its rows lazily
 * from ShowDBImpl.funcShowDatas for this page's func_id into the inherited showDatas. onRefresh
 * clears showDatas first, so each refresh reads the cache again. startRequest asks for the first
 * page with id 0, and startLoadmore asks for the page after the last show held.
 */
package garneRio.EduYunClient.plugin.plugin_show.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
 * The "mine" page of the show screen: the user's own shows (function 0 of the show cache),
 * including the ones still being published.
 */
public class MyShowFragment extends ShowFragment {
    private MyAdapter mAdapter;
    /**
     * Default head image shared by all rows; loaded once, on the first attach.
     */
    private Drawable mDrawable;

    public MyShowFragment(Context context) {
        super(context);
    }

    @Override
    public void attachView() {
        // Set before super.attachView, whose onRefresh can bind new rows that need this drawable.
        if (mDrawable == null)
            mDrawable = mActivity.getResources().getDrawable(R.drawable.default_head);
        super.attachView();
    }

    @Override
    public void onRefresh() {
        // Clears showDatas, so the getCount below reads the cache again.
        super.onRefresh();
        if (mAdapter == null)
            mAdapter = new MyAdapter();
        // The adapter is set once; later refreshes only notify it.
        if (listView.getAdapter() == null)
            listView.setAdapter(mAdapter);
        // getCount runs here and loads showDatas from the cache, so the empty text follows what
        // the cache holds now.
        nodate.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void startRequest() {
        super.startRequest();
        // An id of 0 asks for the first page.
        ShowUtil.requestMyShowList(mActivity, 0L);
    }

    @Override
    public void startLoadmore() {
        super.startLoadmore();
        ShowUtil.requestMyShowList(mActivity, ShowUtil.getLastShowId(showDatas));
    }

    private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Lazy load: showDatas stays null while the cache has no list for func_id, and each
            // later call tries again.
            if (showDatas == null) {
                if (ShowDBImpl.funcShowDatas != null)
                    showDatas = ShowDBImpl.funcShowDatas.get(func_id, null);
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FuncItem item;
            if (convertView == null) {
                // Head, activity and listeners are set only on a new row; a recycled FuncItem
                // keeps them, and only setData changes per position.
                item = new FuncItem(mActivity);
                item.setHeadDrawable(mDrawable);
                item.setPluginActivity(showActivity);
                item.setOnRequestListener(MyShowFragment.this);
                item.setOnClickItemListener(new FuncItem.onClickItemListener() {
                    @Override
                    public void onClickVideo(ShowDataReference data, int position) {
                        // Opens the video list of this page's function at the tapped row.
                        ShowVideoListActivity.showVideoList(mActivity, func_id, position);
                    }

                    @Override
                    public void onClickShare(ShowDataReference data, int position) {
                        ShowJumpUtil.shareShow(showActivity.mShare, data);
                    }
                });
            } else {
                item = (FuncItem) convertView;
            }
            item.setData(getItem(position), position);
            return item;
        }
    }
}
