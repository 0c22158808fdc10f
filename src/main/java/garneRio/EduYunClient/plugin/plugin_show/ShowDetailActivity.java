/*
 * Shows a single show in a FuncItem view. The show comes from the "data" parcelable extra or,
 * failing that, the "show_id" extra. If no ShowData is loaded yet, the detail is requested from
 * ShowDBImpl; onResult only ends the loading state and shows any message. The view is filled only
 * by update(), which the ShowDBImpl change callbacks call, and a matching deletion closes the
 * screen.
 */
package garneRio.EduYunClient.plugin.plugin_show;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_growth.VideoPreviewActivity;
import garneRio.EduYunClient.plugin.plugin_show.fragment.FuncItem;
import garneRio.EduYunClient.plugin.plugin_show.util.ShowJumpUtil;
import garneRio.EduYunClient.plugin.plugin_show.util.ShowUtil;
import garneRio.EduYunClient.support.bean.show.ShowDBImpl;
import garneRio.EduYunClient.support.bean.show.ShowData;
import garneRio.EduYunClient.support.bean.show.ShowDataReference;
import garneRio.EduYunClient.support.bean.show.ShowPic;
import garneRio.EduYunClient.support.inf.OnRequestListener;
import garneRio.EduYunClient.support.util.ShareUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class ShowDetailActivity extends BaseTitleActivity implements OnRequestListener,ShowDBImpl.onShowChangeListener{

    private ShowDataReference mData;
    private FuncItem mFuncItem;

    private ShareUtil mShare;//分享工具

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_detail);

        initView();
        Intent intent = getIntent();
        // The parcelable takes priority; a show_id of 0, the default, means no show was given, so
        // the screen closes.
        mData = (ShowDataReference) intent.getParcelableExtra("data");
        if (mData==null){
            long show_id = intent.getLongExtra("show_id",0);
            if (show_id==0){
                showMessage("show_id 0");
                finish();
                return;
            }
            mData = new ShowDataReference(show_id);
            showLoad();
            ShowDBImpl.requestShowDetail(this,show_id,this);
        }else{
            // update() returns false when the reference has no ShowData yet, so the detail must be
            // fetched.
            if (!update()){
                if (mData.show_id==0){
                    showMessage("data show_id 0");
                    finish();
                    return;
                }
                showLoad();
                ShowDBImpl.requestShowDetail(this,mData.show_id,this);
            }
        }
        //注册简介消息变更监听器
        ShowDBImpl.addOnShowChangeListener(this);

        mShare = ShowJumpUtil.getShareUtil(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        //更新简介
        ShowUtil.updateShows(this);
    }

    @Override
    public void onDestroy() {
        ShowDBImpl.removeOnShowChangeListener(this);
        super.onDestroy();
    }

    private void initView() {
        mFuncItem = (FuncItem) findViewById(R.id.show_detial_item);
        mFuncItem.setHeadDrawable(getResources().getDrawable(R.drawable.default_head));
        mFuncItem.setPluginActivity(this);
        mFuncItem.setOnRequestListener(this);
        mFuncItem.setOnClickItemListener(new FuncItem.onClickItemListener() {
            @Override
            public void onClickVideo(ShowDataReference item, int position) {
                ShowData data = item.getShowData();
                if (data!=null){
                    List<ShowPic> list = ShowPic.getList(data.pics);
                    if (list!=null && list.size()>0){
                        ShowPic show = list.get(0);
                        if (data.show_id==0){
                            //草稿
                            VideoPreviewActivity.play(ShowDetailActivity.this, show.img, null, 0);
                        }else{
                            VideoPreviewActivity.play(ShowDetailActivity.this, show.img, show.img, 0);
                        }
                    }
                }
            }

            @Override
            public void onClickShare(ShowDataReference item, int position) {
                ShowJumpUtil.shareShow(mShare,item);
            }
        });
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.str_detail);
    }

    /**
     * The result flag is ignored; the loading indicator is always dismissed, and a message appears
     * only when msg is non-empty.
     */
    @Override
    public void onResult(boolean result, String msg) {
        dismissLoad();
        if (!TextUtils.isEmpty(msg)){
            showMessage(msg);
        }
    }

    /**
     * Shows and fills the item only once ShowData is present; otherwise the view is left as it is.
     */
    private boolean update(){
        if (mData.getShowData()!=null){
            mFuncItem.setVisibility(View.VISIBLE);
            mFuncItem.setData(mData);
            return true;
        }
        return false;
    }

    @Override
    public void showAll() {
        update();
    }

    @Override
    public void showFuncChange(int func_id) {
        update();
    }

    @Override
    public void showChange(long id, String key) {
        //本地简介变更
        if (mData.show_id!=0 && mData.show_id==id || !TextUtils.isEmpty(key) && key.equals(mData.show_key)){
            update();
        }
    }

    @Override
    public void showDelete(long show_id, String show_key) {
        //本地简介删除
        if (mData.show_id!=0 && mData.show_id==show_id){
            showMessage(R.string.tips_show_has_del);
            finish();
        }else if (!TextUtils.isEmpty(show_key) && show_key.equals(mData.show_key)){
            showMessage(R.string.tips_show_has_del);
            finish();
        }
    }
}
