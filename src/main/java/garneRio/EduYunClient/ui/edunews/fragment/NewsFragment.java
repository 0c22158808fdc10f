/*
 * Shows one tab of education news as a banner row above a paged article list, loaded from the
 * server and reloaded by pull gestures. Arguments set by newInstance give the article type and
 * module. onCreateView reads them and starts both requests, and their callbacks replace the banner
 * list or replace or extend the article list before notifying the adapter. The adapter always puts
 * the banner at position 0, so article positions are shifted by one. Page visibility reaches the
 * banner only through a payload rebind, which starts or stops its auto scroll without rebuilding
 * it.
 */
package garneRio.EduYunClient.ui.edunews.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_growth.util.GrowthDateUtils;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.common.CommonRefreshViewFooter;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.ui.edunews.beans.EduArticleBean;
import garneRio.EduYunClient.ui.edunews.beans.EduNewsLabelBean;
import garneRio.EduYunClient.ui.edunews.utils.EduNewsUtils;
import garneRio.EduYunClient.util.RecyclerUtil;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

public class NewsFragment extends Fragment {

    public static final String EDUNUES_FRAGMENT_TYPEID = "typeId";
    public static final String EDUNUES_FRAGMENT_MODULEID = "moduleId";
    /**
     * Used both as the banner's view type and as the offset from adapter position to article
     * index, because the banner takes exactly one row.
     */
    public static  final int EDUNUES_ITEM_BANNER = 1;
    public static  final int EDUNUES_ITEM_ARTICLE = 2;
    /**
     * Page size for article requests; also used to derive the next page number and to detect the
     * last page.
     */
    public static  final int EDUNUES_PAGE_SIZE = 10;
    /**
     * Filled from the arguments in onCreateView before the first request is sent, and read by both
     * requests.
     */
    private int typeId,moduleId;
    /**
     * Replaced as a whole by each successful banner response; the adapter reads it directly on a
     * full banner bind.
     */
    private final List<EduArticleBean> eduBannerBeans = new ArrayList<>();;
    /**
     * Rebuilt from page 1 on refresh and appended to on later pages; its size also decides which
     * page load-more asks for.
     */
    private final List<EduArticleBean> eduArticleBeans = new ArrayList<>();

    private View mRootView;
    private View nodataLion;
    private XRefreshView xRefreshView;

    private NewsAdapter mNewsAdapter;
    /**
     * Loaded once in initView and passed to the image loader for every article row.
     */
    private Drawable articleDefault;
    /**
     * Not assigned here; each NewsFragment keeps its own pool, so a tab never reuses another tab's
     * article holders.
     */
    public static RecyclerView.RecycledViewPool recyclerPool;
    public NewsFragment() {

    }

    /**
     * The label's id becomes the typeId that both requests send as article_type_id.
     */
    public static NewsFragment newInstance(EduNewsLabelBean eduNewsLabelBean, int moduleId) {
        NewsFragment fragment = new NewsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(EDUNUES_FRAGMENT_TYPEID, eduNewsLabelBean.id);
        bundle.putInt(EDUNUES_FRAGMENT_MODULEID, moduleId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept across onCreateView calls, so the list and its data survive when
        // the pager destroys and recreates the view; initView runs only the first time.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.edunews_fragment_layout_n, container, false);
            initView(mRootView);
        }
        if (mRootView != null) {
            // A cached view can still be attached to its old container, and returning it without
            // detaching would make the new parent's addView throw IllegalStateException.
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
        }

        Bundle args = getArguments();
        if (args != null) {
            typeId = args.getInt(EDUNUES_FRAGMENT_TYPEID);
            moduleId = args.getInt(EDUNUES_FRAGMENT_MODULEID);
        }
        // Runs on every onCreateView, so each view recreation reloads both the banner and page 1.
        udpateEduNews();
        return mRootView;
    }

    private void checkNodata(){
        if(nodataLion!=null){
            // The empty view shows only when banner and articles are both empty; banner items
            // alone are enough to hide it.
            if(eduBannerBeans.size()==0&&eduArticleBeans.size()==0){
                nodataLion.setVisibility(View.VISIBLE);
            }else{
                nodataLion.setVisibility(View.GONE);
            }
        }
    }

    private void initView(View rootView) {
        Context context = rootView.getContext();

        articleDefault = context.getResources().getDrawable(R.drawable.hotnews_placeholder_img);

        RecyclerView mRecyclerView = rootView.findViewById(R.id.eduNewsAct_List);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        // Each fragment's own pool allows up to 50 spare article views; the banner type keeps the
        // pool's default limit.
        mRecyclerView.getRecycledViewPool().setMaxRecycledViews(EDUNUES_ITEM_ARTICLE, 50);
        mRecyclerView.setItemAnimator(new MDefaultItemAnimator());
        //设置适配器
        mNewsAdapter = new NewsAdapter();
        mRecyclerView.setAdapter(mNewsAdapter);

        xRefreshView = (XRefreshView) rootView.findViewById(R.id.eduNewsAct_rfView);
        xRefreshView.setNestedScrollView(mRecyclerView);
        xRefreshView.setMoveForHorizontal(true);//设置了之后viewpager才能滑动
        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setCustomFooterView(new CommonRefreshViewFooter(context));//自定义footer

        xRefreshView.setPinnedTime(HostImpl.getHostInterface(context).getRefreshPinnedTime());//必须在setCustomHeaderView之前设置

        //自定义下拉时header样式
        xRefreshView.setCustomHeaderView(HostImpl.getHostInterface(context).getRefreshViewHeader());
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {//配置下拉刷新事件
            @Override
            public void onRefresh() {
                udpateEduNews();
            }

            @Override
            public void onLoadMore() {
                // Next page comes from the loaded count, e.g. 20 articles gives 20 / 10 + 1 = 3.
                int nowPage = (eduArticleBeans.size() / EDUNUES_PAGE_SIZE + 1);
                getEduNewsListRequest(nowPage);
            }
        });
        nodataLion = rootView.findViewById(R.id.eduNewsAct_EmptyDateView);

    }

    /**
     * The two requests are independent and either may answer first; each callback notifies the
     * adapter and checks the empty state itself.
     */
    private void udpateEduNews() {
        getEduNewsBannerRequest();
        getEduNewsListRequest( 1);
    }
    /**
     * 描述：获取banner栏目
     */
    private void getEduNewsBannerRequest() {
        FragmentActivity activity = getActivity();
        // With no activity the fragment is detached, so no request is sent and no callback will
        // run.
        if (activity == null) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("uid", BaseData.getInstance(activity).uid);
            json.put("article_type_id", typeId);
            // The banner asks for the first 5 articles of the same type and module as the list.
            json.put("size", 5);
            json.put("index", 1);
            json.put("module_id", EduNewsUtils.getTransformModuleId(moduleId));
            TcpClient tcpClient = new TcpClient(activity, 21, 4, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject jsonObject = new JSONObject(result.getContent());
                            List<EduArticleBean> beans = new ArrayList<>();
                            JSONArray jsonArray = jsonObject.optJSONArray("list");
                            // A response without a "list" array leaves beans empty, which clears
                            // the banner below.
                            if (jsonArray!= null){
                                int lengthArray = jsonArray.length();
                                for (int i = 0; i < lengthArray; i++) {
                                    JSONObject jsonObjectChild = jsonArray.getJSONObject(i);
                                    beans.add(new EduArticleBean(jsonObjectChild));
                                }
                            }

                            eduBannerBeans.clear();
                            eduBannerBeans.addAll(beans);
                            // A notify without payload leads to the full bind, which is where
                            // updateBanner reads the new list.
                            mNewsAdapter.notifyItemChanged(0);
                            checkNodata();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            tcpClient.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getEduNewsListRequest(int nowPage) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("uid", BaseData.getInstance(activity).uid);
            json.put("article_type_id", typeId);
            json.put("size", EDUNUES_PAGE_SIZE);
            json.put("index", nowPage);
            json.put("module_id",  EduNewsUtils.getTransformModuleId(moduleId));
            TcpClient tcpClient = new TcpClient(activity, 21, 5, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        String content = result.getContent();
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            List<EduArticleBean> beans = new ArrayList<>();
                            JSONArray jsonArray = jsonObject.optJSONArray("list");
                            if (jsonArray != null) {
                                int lengthArray = jsonArray.length();
                                for (int i = 0; i < lengthArray; i++) {
                                    JSONObject jsonObjectChild = jsonArray.getJSONObject(i);
                                    beans.add(new EduArticleBean(jsonObjectChild));
                                }
                            }
                            // Only page 1 comes from pull-to-refresh, so only it stops the refresh
                            // header.
                            if (nowPage == 1) {
                                xRefreshView.stopRefresh();
                            }
                            //是否加载更多
                            int listSize = beans.size();
                            // The flag is true when the page came back short, e.g. 7 items gives
                            // true and ends load-more, while a full 10 gives false.
                            xRefreshView.loadCompleted(listSize < EDUNUES_PAGE_SIZE);
                            if (nowPage == 1) {
                                // Page 1 goes through RecyclerUtil with the current list instead
                                // of the append path below, so a refresh does not add to the old
                                // articles.
                                RecyclerUtil.updateRecycler(mNewsAdapter, eduArticleBeans, beans,1,null);
                                checkNodata();
                            } else {
                                // An empty later page changes no data; only the load-completed
                                // flag above takes effect.
                                if (listSize > 0) {
                                    int oldSize = eduArticleBeans.size(); //插入之前的项数
                                    eduArticleBeans.addAll(beans);
                                    //通知新插入的项eduArticleBeans.size()+1 加1!!!!!!!!!!!!!
                                    mNewsAdapter.notifyItemRangeInserted(oldSize + 1, listSize);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // On failure the header and footer are both released so neither stays
                        // spinning, then the result content is shown as a message.
                        if (nowPage == 1) {
                            xRefreshView.stopRefresh();//取消加载
                        }
                        xRefreshView.stopLoadMore();//取消加载
                        HostImpl.getHostInterface(context).showMessage(result.getContent());
                    }
                }
            });
            tcpClient.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);//需要调用
        if(isVisibleToUser){
            //切换到这个页面时，因为fragment可能已经创建过（viewpager的频繁页面切换会保留关联的fragment即使不再显示，见OffscreenPageLimit）adapter不会调到onBindViewHolder的bind
            //固加上延时，见notifyItemChanged(0,这个参数相当于这个位置的payloads！
            //延时1秒，如果后面立即切换页面到其它fragment,这里延时刷新时就不会刷新到原来页面的了，
            //！！！注意：如果页面切换还没到延时的1秒，又切换到了原来的页面，那banner图就不会滚动
            new android.os.Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Visibility is checked again after 1000 ms, so a tab left before the delay
                    // ends sends no start.
                    if(getUserVisibleHint()&&mNewsAdapter!=null ){
                        // The payload 0 is non-empty, so the adapter takes its payload branch and
                        // only toggles scrolling instead of rebuilding the banner.
                        mNewsAdapter.notifyItemChanged(0,0);
                    }
                }
            },1000);
        }else{
            //不可见时刷新banner项以停止自动滚动
            if(mNewsAdapter!=null){
                // Sent at once when hidden so the banner stops scrolling while off screen.
                mNewsAdapter.notifyItemChanged(0,0);
            }
        }
    }
    private class NewsAdapter extends RecyclerView.Adapter<NewsHolder> {
        @Override
        public NewsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The banner row is a view built in code; article rows are inflated from a layout.
            if(viewType == EDUNUES_ITEM_BANNER){
                final FragmentActivity fragmentActivity = getActivity();
                NewsBannerView newsBannerView = new NewsBannerView(fragmentActivity);
                return new NewsHolder(newsBannerView);
            }else{
                View view = LayoutInflater.from(getContext()).inflate(R.layout.edunews_list_adapter_layout, parent, false);
                return new NewsHolder(view);
            }
        }
        //带payloads时只切换banner的自动滚动状态
        @Override
        public void onBindViewHolder(NewsHolder holder, int position, List<Object> payloads) {
            if (payloads.isEmpty())//不传参数调用onBindViewHolder。带payloads参数为空时调下面这个，为了不冲突
            {
                onBindViewHolder(holder,position);
            }else if(holder.bannerView != null){
                if(getUserVisibleHint()){
                    holder.bannerView.startAutoScroll();
                }else{
                    holder.bannerView.stopAutoScroll();
                }
            }
        }

        @Override
        public void onBindViewHolder(NewsHolder holder, int position) {
            if(holder.bannerView != null){
                holder.bannerView.updateBanner(eduBannerBeans);
                if(getUserVisibleHint()){
                    holder.bannerView.startAutoScroll();
                }else{
                    holder.bannerView.stopAutoScroll();
                }
            }else{
                // Article index is position minus the banner row, e.g. position 3 reads
                // eduArticleBeans index 2.
                EduArticleBean eduArticleBean = eduArticleBeans.get(position- EDUNUES_ITEM_BANNER);
                holder.articleBean = eduArticleBean;

                holder.title.setText(eduArticleBean.title);
                // Without a publish time the time text is cleared, so a recycled row keeps no
                // earlier article's date.
                if (eduArticleBean.publish_time == null) {
                    holder.time.setText(null);
                } else {
                    holder.time.setText(GrowthDateUtils.getGrowthListDateString(holder.time.getContext(), eduArticleBean.publish_time.getTime()));
                }
                holder.commentCount.setText(getString(R.string.read_person_with_count, eduArticleBean.browse_count));

                String articleImg = null;
                // Only the first image's thumbnail is shown, and only when the image list is
                // non-empty.
                if (eduArticleBean.imgs != null && eduArticleBean.imgs.size() > 0) {
                    articleImg = eduArticleBean.imgs.get(0).thumbnail_img;
                }
                // Rows without a thumbnail hide the image; the else branch must set VISIBLE again
                // because holders are recycled between rows with and without images.
                if (TextUtils.isEmpty(articleImg)) {
                    holder.img.setTag(null);
                    holder.img.setVisibility(View.GONE);
                } else {
                    holder.img.setVisibility(View.VISIBLE);
                    FileCacheForImage.setImageUrl(holder.img, articleImg, articleDefault);
                }
            }


        }

        @Override
        public int getItemCount() {
            // One extra row for the banner, so the count is at least 1 even with no articles and
            // the banner row always exists.
            return eduArticleBeans.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is always the banner, matching the one-row offset used in
            // onBindViewHolder and the insert notification.
            if(position == 0) return  EDUNUES_ITEM_BANNER;
            else return EDUNUES_ITEM_ARTICLE;
        }

    }

    private class NewsHolder extends RecyclerView.ViewHolder {

        private TextView title, time,commentCount;
        private ImageView img;

        /**
         * Non-null only for banner holders; the adapter tells holder types apart by this field,
         * not by view type.
         */
        private NewsBannerView bannerView;

        /**
         * Set on every bind, so the click handler always uses the article currently shown in this
         * row.
         */
        private EduArticleBean articleBean;

        NewsHolder(View itemView) {
            super(itemView);
            if(itemView instanceof NewsBannerView){
                bannerView = (NewsBannerView) itemView;
            }else{
                title = itemView.findViewById(R.id.eduNewsAct_ListAdapter_Title);
                time = itemView.findViewById(R.id.eduNewsAct_ListAdapter_Time);

                commentCount = itemView.findViewById(R.id.eduNewsAct_ListAdapter_CommentCount);
                img = itemView.findViewById(R.id.eduNewsAct_ListAdapter_Img);

            //UnDoubleClickListener 防止重复点击！！！
                itemView.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v){
                    final FragmentActivity activity = getActivity();
                    // articleBean stays null when a row is clicked before its first bind.
                    if (activity == null || articleBean == null) {
                        return;
                    }
                    // The count is raised and shown at once, so the row reflects the new read
                    // before the detail page opens.
                    articleBean.browse_count++;
                    commentCount.setText(getString(R.string.read_person_with_count,articleBean.browse_count));
                    ActivityWebIntentData intentData = new ActivityWebIntentData();
                    intentData.title = getString(R.string.information_detail);
                    // The detail page loads from the app's assets, with the article's request
                    // string appended to the asset base path.
                    intentData.url = "file:///android_asset" + articleBean.request;
                    WebViewActivity.webActivity(getActivity(), intentData);
                }
            });
            }

        }

    }

}
