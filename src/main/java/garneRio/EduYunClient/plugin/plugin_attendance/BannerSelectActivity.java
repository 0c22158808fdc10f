/*
 * Gives subclasses a title-bar screen built from the banner-select layout through view binding,
 * exposing its recycler and empty-state view. Both are assigned in onCreate, so subclasses can
 * read them only after calling super.onCreate.
 */
package garneRio.EduYunClient.plugin.plugin_attendance;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import garneRio.EduYunClient.databinding.ActivityBannerSelectBinding;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public abstract class BannerSelectActivity extends BaseTitleActivity {
    private ActivityBannerSelectBinding mBinding;
    protected RecyclerView mRecycler;
    protected View mLion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = ActivityBannerSelectBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());
        mRecycler = mBinding.recycler;
        mLion = mBinding.lion;
    }
}
